/*
 * Robolectric tests of the launcher's splash screen and the Countries list, including the intents
 * its rows and about icon fire. start and countries are package-level helpers that AboutAppTest
 * and PriceTest also use to create activities from intents, as the host would.
 */
package com.raldetro.dailygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountriesTest {

    /** The activity that the intent names, created and shown as the host would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so only explicit intents work. A missing
        // component throws NullPointerException, and an unknown class name throws
        // ClassNotFoundException. The cast to T is unchecked, so a wrong caller type fails only
        // where the result is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Countries countries() throws ClassNotFoundException {
        return start(new Intent(RuntimeEnvironment.getApplication(), Countries.class));
    }

    @Test
    public void launcherShowsSplashThenOpensCountriesAndFinishes() throws Exception {
        // The same intent the home screen uses; the test expects it to name MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.raldetro.dailygold");
        MainActivity splash = start(launch);
        TextView promo = (TextView) splash.findViewById(R.id.promo_first);
        assertEquals("Daily Gold", promo.getText().toString());

        // Right after setup nothing has been started, so Countries has to open later.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Stops as soon as the splash is finishing, or after 100 × 50 ms = 5 s; the main looper is
        // not idled here.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Countries.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void listsEveryCountryWithItsNameAndFlag() throws Exception {
        Countries activity = countries();
        assertEquals("Select a country",
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.listview_countries);
        String[] names = activity.getResources().getStringArray(R.array.list_countries);
        TypedArray flags = activity.getResources().obtainTypedArray(R.array.flags_countryies);
        // Names and flags are parallel resource arrays, so row i pairs name i with flag i.
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            // A null convertView makes the adapter build each row afresh.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.country_name)).getText().toString());
            ImageView flag = row.findViewById(R.id.country_flag);
            // Compares flags by the resource the drawable was created from, not by pixels.
            assertEquals(flags.getResourceId(i, 0), shadowOf(flag.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tappingARowOpensPriceWithItsPositionAndName() throws Exception {
        Countries activity = countries();
        ListView list = (ListView) activity.findViewById(R.id.listview_countries);
        // Clicks the fourth row. Extra "data" must hold the position 3 and "data2" that row's
        // name; the default of -1 makes a missing extra fail.
        shadowOf(list).performItemClick(3);
        Intent price = shadowOf(activity).getNextStartedActivity();
        assertEquals(Price.class.getName(), price.getComponent().getClassName());
        assertEquals(3, price.getIntExtra("data", -1));
        assertEquals("Kuwait", price.getStringExtra("data2"));
    }

    @Test
    public void aboutIconOpensAboutApp() throws Exception {
        Countries activity = countries();
        activity.findViewById(R.id.about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutApp.class.getName(), about.getComponent().getClassName());
    }
}
