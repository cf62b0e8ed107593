/*
 * Robolectric tests of AboutApp. Each test reaches the activity as a user would: it starts
 * Countries, clicks the about icon, and builds the activity from the intent that Countries fired.
 * Button tests turn on activity checking and add packages with intent filters to the shadow
 * package manager, which controls which intents resolve. Installs pile up within a test, so the
 * order of install and tap decides what each tap sees.
 */
package com.raldetro.dailygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutAppTest {
    /**
     * Shadow of the application's package manager. install adds activities and filters to it, and
     * these decide which of AboutApp's intents find an app.
     */
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        // Looked up before each test, so it belongs to that test's application.
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** AboutApp, or a test subclass of it, as Countries' about icon opens it. */
    private static <T extends AboutApp> T open(Class<T> type) throws Exception {
        Countries countries = CountriesTest.countries();
        countries.findViewById(R.id.about).performClick();
        // buildActivity takes the class separately from the intent, so a subclass such as
        // UpRecordingAboutApp runs with the same intent and extras that Countries sent. setup
        // drives it through create, start and resume.
        return Robolectric.buildActivity(type, shadowOf(countries).getNextStartedActivity()).setup().get();
    }

    /** Taps the button; with no app for an intent, starting it fails as on a device. */
    private static Intent tap(AboutApp about, int button) {
        // With checking on, startActivity throws when no activity matches. Without it, Robolectric
        // records every intent, and the no-app cases could not be seen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(button).performClick();
        // Returns null when nothing started; each call takes the oldest recorded intent off the
        // queue.
        return shadowOf(about).getNextStartedActivity();
    }

    /** An app with an activity that takes this intent filter. */
    private void install(String pkg, IntentFilter filter) {
        // The activity name comes from the package, for example "com.example.browser" gives
        // "com.example.browser.Main"; a repeat install keeps one activity and adds the filter.
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    private static IntentFilter chooser() {
        // Installed under "android" so that chooser intents resolve; an implicit start matches
        // only filters that carry CATEGORY_DEFAULT.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    private static IntentFilter view(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With a data scheme, the filter matches only URIs of that scheme: "https" takes web links
        // and "market" takes store links.
        filter.addDataScheme(scheme);
        return filter;
    }

    @Test
    public void showsItsTitleAndHidesRefresh() throws Exception {
        AboutApp about = open(AboutApp.class);
        assertEquals("About", ((TextView) about.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.refresh).getVisibility());
    }

    /** The button opens the market link, or the web page when no market app takes it. */
    private void assertOpensStoreOrElseWeb(int button, String market, String web) throws Exception {
        AboutApp about = open(AboutApp.class);
        // With only an https app present, the market intent finds no app, so the tap ends on the
        // web link; the market app is installed after that, so the same button's store intent then
        // resolves.
        install("com.example.browser", view("https"));
        assertEquals(web, tap(about, button).getDataString());
        install("com.example.market", view("market"));
        assertEquals(market, tap(about, button).getDataString());
    }

    @Test
    public void rateOpensTheStoreOrElseItsWebPage() throws Exception {
        assertOpensStoreOrElseWeb(R.id.btn_rate, "market://details?id=com.raldetro.dailygold",
                "https://play.google.com/store/apps/details?id=com.raldetro.dailygold");
    }

    @Test
    public void myAppsOpensTheDeveloperPageInTheStoreOrElseOnTheWeb() throws Exception {
        assertOpensStoreOrElseWeb(R.id.btn_myapps, "market://developer?q=Sample+Developer",
                "https://play.google.com/store/apps/developer?id=Sample+Developer");
    }

    @Test
    public void shareOffersEveryTextAppTheMessageAndStoreLink() throws Exception {
        AboutApp about = open(AboutApp.class);
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addCategory(Intent.CATEGORY_DEFAULT);
        text.addDataType("text/plain");
        install("com.example.chat", text);
        install("com.example.notes", text);
        install("android", chooser());

        Intent chooser = tap(about, R.id.btn_share);
        // A chooser carries its first target as EXTRA_INTENT and any further targets in
        // EXTRA_INITIAL_INTENTS; with two text apps there is one of each.
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, others.length);
        Intent second = (Intent) others[0];
        // The targets are expected in install order, chat before notes.
        assertEquals("com.example.chat,com.example.notes", first.getPackage() + "," + second.getPackage());
        for (Intent target : new Intent[] {first, second}) {
            assertEquals(Intent.ACTION_SEND, target.getAction());
            assertEquals("text/plain", target.getType());
            assertEquals("Follow the price of gold every day with Daily Gold\n"
                    + "https://play.google.com/store/apps/details?id=com.raldetro.dailygold",
                    target.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void suggestOpensAMailChooserOrSaysThereIsNoMailApp() throws Exception {
        AboutApp about = open(AboutApp.class);
        // With neither a mail app nor a chooser installed, the tap starts nothing and a toast says
        // so.
        assertNull(tap(about, R.id.btn_suggest));
        assertEquals("There are no email clients installed", ShadowToast.getTextOfLatestToast());

        // Only the chooser is installed; the mail intent is read from inside it.
        install("android", chooser());
        Intent mail = tap(about, R.id.btn_suggest).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Daily Gold-Suggest", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** AboutApp recording the platform's navigateUpTo, which Robolectric's host leaves undone. */
    public static class UpRecordingAboutApp extends AboutApp {
        /**
         * The intent of each navigateUpTo call, in call order.
         */
        final List<Intent> upIntents = new ArrayList<>();

        @Override
        public boolean navigateUpTo(Intent upIntent) {
            upIntents.add(upIntent);
            // Returning true reports that up navigation succeeded.
            return true;
        }
    }

    @Test
    public void upReturnsToCountries() throws Exception {
        UpRecordingAboutApp about = open(UpRecordingAboutApp.class);
        // Advances the main looper's clock by 100 ms, running tasks posted or delayed up to then,
        // before the toolbar is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Toolbar toolbar = (Toolbar) about.findViewById(R.id.title_bar);
        // Finds the up button by type: every ImageButton child of the toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The handler navigates up, then falls through to AppCompat's default, which does too.
        assertEquals(2, about.upIntents.size());
        for (Intent up : about.upIntents) {
            // Each recorded up intent must name Countries explicitly.
            assertEquals(Countries.class.getName(), up.getComponent().getClassName());
        }
    }
}
