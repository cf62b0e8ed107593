/*
 * Builds the about screen: it loads three asset fonts, starts two banner ads, sets up a toolbar
 * with an up arrow and a title, and applies the fonts to its text. onCreate passes four button ids
 * to setBtnNavigation. That method styles each button and attaches a listener that switches on the
 * captured id to rate the app, share it, open the developer's store page or email a suggestion.
 * Sharing goes through shareMethod, which builds one chooser from every app that accepts plain
 * text. onOptionsItemSelected handles the up arrow.
 */
package com.raldetro.dailygold;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AboutApp extends ActionBarActivity {
    /**
     * Set in onCreate before setBtnNavigation runs, because each button reads it when it is wired;
     * the simpo font styles the title, the header, the target text and all four buttons.
     */
    Typeface typeFace_inner;
    Typeface typeface;
    Context context;
    Typeface typeface_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This local holds the cac font and is the one applied to app_name further down.
        Typeface typeface= Typeface.createFromAsset(getAssets(),"fonts/cac.ttf");
        typeFace_inner= Typeface.createFromAsset(getAssets(),"fonts/simpo.ttf");
        Typeface typeface_nona=Typeface.createFromAsset(getAssets(),"fonts/nona.ttf");

        setContentView(R.layout.about_app);
        // admob
        AdView mAdView=(AdView)findViewById(R.id.adView);
        // Marking the emulator as a test device makes ad loads there return test ads; each of the
        // two banners gets its own request.
        AdRequest request=new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mAdView.loadAd(request);
        // admob
        // admob
        AdView mAdView2=(AdView)findViewById(R.id.adView2);
        AdRequest request2=new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mAdView2.loadAd(request2);
        // admob

        context=this;
        Toolbar toolbar=(Toolbar)findViewById(R.id.title_bar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; a tap on it reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbar_title=(TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.title_activity_about_app);
        toolbar_title.setTypeface(typeFace_inner);
        // getDimension already returns pixels scaled for the screen, so the size is applied with
        // COMPLEX_UNIT_PX to keep it from being scaled a second time.
        float title_size=getResources().getDimension(R.dimen.inner_title);
        toolbar_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_size);
        ImageView refresh=(ImageView)toolbar.findViewById(R.id.refresh);
        // The toolbar layout includes a refresh icon; GONE hides it and frees its space on this
        // screen.
        refresh.setVisibility(View.GONE);
        TextView nona=(TextView) findViewById(R.id.nona);
        nona.setTypeface(typeface_nona);
        TextView app_name=(TextView) findViewById(R.id.app_name);
        app_name.setTypeface(typeface);
        TextView tv_about_app_header=(TextView) findViewById(R.id.tv_about_app_header);
        TextView App_target=(TextView) findViewById(R.id.App_target);
        tv_about_app_header.setTypeface(typeFace_inner);
        App_target.setTypeface(typeFace_inner);

        // click button
        setBtnNavigation(R.id.btn_rate);
        setBtnNavigation(R.id.btn_share);
        setBtnNavigation(R.id.btn_myapps);
        setBtnNavigation(R.id.btn_suggest);
        // click button
    }
    /**
     * Finds the button, gives it the inner font and attaches a listener. The listener switches on
     * the id captured from this call, so this one method serves all four buttons.
     */
    private void setBtnNavigation(int btn){
        Button press_btn=(Button )findViewById(btn);
        press_btn.setTypeface(typeFace_inner);
        press_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (btn){
                    case R.id.btn_share:
                        shareMethod();
                        break;
                    case R.id.btn_rate:
                        try {
                            // The market scheme opens the store app. If no activity handles it,
                            // ActivityNotFoundException sends the same details page to its web URL
                            // instead.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                        break;
                    case R.id.btn_suggest:
                        Intent i = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type narrows the chooser to email apps. The subject
                        // is the app name, a hyphen, then the suggest string.
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@mail.example"});
                        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+"-"+getResources().getString(R.string.suggest));
                        try {
                            // When no app accepts the intent, a long toast reports it instead of
                            // the activity failing.
                            startActivity(Intent.createChooser(i, "Send mail..."));
                        } catch (ActivityNotFoundException ex) {
                            L.m(context,"There are no email clients installed");
                        }
                        break;
                    case R.id.btn_myapps:
                        try {
                            // Uses the same store-then-web fallback as rating, but for the
                            // developer page; the plus stands for a space in the query.
                            String devId="Sample+Developer";
                            Uri uri = Uri.parse("market://developer?q=" + devId);
                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                        break;
                }

            }
        });
    }
    /**
     * Asks the PackageManager for every activity that accepts an ACTION_SEND of text/plain. It
     * builds one intent per match, each carrying the share message followed by a line with the
     * store link to this package, then hands them all to a single chooser.
     */
    private void shareMethod() {
        String text_share = getResources().getString(R.string.share_msg)+"\nhttps://play.google.com/store/apps/details?id="+getPackageName();
        final PackageManager pm = getPackageManager();
        final List<Intent> matches = new ArrayList<>();
        final Intent toMatch = new Intent(Intent.ACTION_SEND);
        toMatch.setType("text/plain");

        final List<ResolveInfo> resInfos = pm.queryIntentActivities(toMatch, 0);
        for (ResolveInfo resInfo : resInfos)
        {
            final String pkg = resInfo.activityInfo.packageName;
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text_share);
            // setPackage ties each intent to one app, so the chooser lists the queried apps and
            // not a fresh resolution.
            intent.setPackage(pkg);
            matches.add(intent);
        }
        // the first target opens the chooser, the rest are offered as extra choices

        final Intent finalIntent = Intent.createChooser(matches.remove(0), "Share");
        finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                matches.toArray(new Parcelable[matches.size()]));
        startActivity(finalIntent);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to this activity's parent and finishes this one; the call still falls
                // through to super, whose result is returned.
                NavUtils.navigateUpFromSameTask(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
