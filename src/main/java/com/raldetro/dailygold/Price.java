/*
 * Shows gold prices for one country. onCreate reads the country's list position and name from the
 * intent, binds the views, sets the currency and flag from resource arrays by that position, then
 * calls thereAreNetwork; both refresh icons and the settings item call it too. With a network up
 * it runs MyTask, which posts the country id to showUrl through Volley and waits for the reply,
 * and the response listener writes each returned price into its text view. With no network the
 * price area is hidden and a network notice is shown.
 */
package com.raldetro.dailygold;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Price extends ActionBarActivity {

    private Context context;
    TextView caliber_24;
    TextView caliber_22;
    TextView caliber_21;
    TextView caliber_18;
    TextView caliber_14;
    TextView caliber_10;
    TextView pound;
    TextView kilo;
    TextView wqya;
    TextView last_update;
    TextView currency;
    ImageView country_flag;
    ProgressBar progressBar24;
    ProgressBar progressBar22;
    ProgressBar progressBar21;
    ProgressBar progressBar18;
    ProgressBar progressBar14;
    ProgressBar progressBar10;
    ProgressBar progressBar_pound;
    ProgressBar progressBar_kilo;
    ProgressBar progressBar_wqya;
    /**
     * Zero-based list position received from Countries; the server gets it plus one, so position 0
     * is sent as "1".
     */
    int countryID = 0;
    TypedArray imgs;
    String[] currency_array ;
    private ProgressDialog dialog;
    ImageView refresh2;
    RelativeLayout update_detailes;
    RelativeLayout layout_network;
    ScrollView container;
    JsonObjectRequest jsonObjectRequest;
    private RequestQueue requestQueue;
    String showUrl="http://prices.example/dailygold/get_all_prices.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Typeface typeFace_inner=Typeface.createFromAsset(getAssets(),"fonts/w.ttf");
        Typeface typeface_content=Typeface.createFromAsset(getAssets(),"fonts/simpo.ttf");

        setContentView(R.layout.price);

        AdView mAdView=(AdView)findViewById(R.id.adView);
        AdRequest mRequest=new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mAdView.loadAd(mRequest);

        // Falls back to -1 when the extra is absent.
        countryID=getIntent().getIntExtra("data", -1);
        String countryName=getIntent().getStringExtra("data2");
        L.m("country=="+countryName);
        container=(ScrollView)findViewById(R.id.container);
        layout_network=(RelativeLayout)findViewById(R.id.layout_network);
        update_detailes=(RelativeLayout)findViewById(R.id.update_detailes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.title_bar);
        setSupportActionBar(toolbar);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(typeface_content);
        toolbar_title.setText(getString(R.string.price_gold_in)+" "+countryName);
        ImageView refresh = (ImageView) toolbar.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thereAreNetwork();
            }
        });
        // Not cancelable, so the user cannot close it; only onPostExecute or onDestroy dismisses
        // it.
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage("Loading. Please waite.....");

        context = this;
        caliber_24 = (TextView) findViewById(R.id.caliber_24);
        caliber_22 = (TextView) findViewById(R.id.caliber_22);
        caliber_21 = (TextView) findViewById(R.id.caliber_21);
        caliber_18 = (TextView) findViewById(R.id.caliber_18);
        caliber_14 = (TextView) findViewById(R.id.caliber_14);
        caliber_10 = (TextView) findViewById(R.id.caliber_10);
        pound = (TextView) findViewById(R.id.pound);
        kilo = (TextView) findViewById(R.id.kilo);
        wqya = (TextView) findViewById(R.id.wqya);
        last_update = (TextView) findViewById(R.id.last_update);
        currency = (TextView) findViewById(R.id.currency);
        country_flag = (ImageView) findViewById(R.id.country_flag);

        progressBar24 = (ProgressBar) findViewById(R.id.progressBar24);
        progressBar22 = (ProgressBar) findViewById(R.id.progressBar22);
        progressBar21 = (ProgressBar) findViewById(R.id.progressBar21);
        progressBar18 = (ProgressBar) findViewById(R.id.progressBar18);
        progressBar14 = (ProgressBar) findViewById(R.id.progressBar14);
        progressBar10 = (ProgressBar) findViewById(R.id.progressBar10);
        progressBar_pound = (ProgressBar) findViewById(R.id.progressBar_pound);
        progressBar_kilo = (ProgressBar) findViewById(R.id.progressBar_kilo);
        progressBar_wqya = (ProgressBar) findViewById(R.id.progressBar_wqya);
        currency_array= context.getResources().getStringArray(R.array.currency_countryies);
        imgs=getResources().obtainTypedArray(R.array.flags_countryies);
        // The currency and flag arrays are indexed by the same position as list_countries, so the
        // arrays must share the same order and cover every country in the list.
        currency.setText(getString(R.string.currency)+" "+currency_array[countryID]);
        country_flag.setImageResource(imgs.getResourceId(countryID, 0));
        // Recycled right after the single flag id is read.
        imgs.recycle();
        refresh2 = (ImageView) findViewById(R.id.refresh2);
        refresh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thereAreNetwork();
            }
        });
        // One queue serves the whole activity and is created before the first thereAreNetwork
        // call, which needs it.
        requestQueue = Volley.newRequestQueue(context);
        thereAreNetwork();

    }

    @Override
    protected void onDestroy() {
        // A fetch can outlast the screen (a rotation, say): its dialog is closed here, not leaked.
        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Toggles between the price area and the network notice. Each online call starts a new MyTask,
     * so repeated taps start more fetches.
     */
    private void thereAreNetwork() {
        if (isOnLine()) {
            container.setVisibility(View.VISIBLE);
            update_detailes.setVisibility(View.VISIBLE);
            layout_network.setVisibility(View.GONE);
            // The string passed is countryID plus one, the same value getParams sends.
            new MyTask().execute(String.valueOf(countryID+1));
        } else {
            container.setVisibility(View.GONE);
            update_detailes.setVisibility(View.GONE);
            layout_network.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A network that is still connecting counts as online; a null active network means offline.
     */
    protected boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_price, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            thereAreNetwork();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * doInBackground enqueues the Volley request and waits until one of its listeners has run on
     * the main thread, so the dialog and progress bars stay until the response or error arrives.
     */
    class MyTask extends AsyncTask<String,String,String> {
        String vals;
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog and all nine bars are
            // visible before the request leaves.
            dialog.show();
            progressBar24.setVisibility(View.VISIBLE);
            progressBar22.setVisibility(View.VISIBLE);
            progressBar21.setVisibility(View.VISIBLE);
            progressBar18.setVisibility(View.VISIBLE);
            progressBar14.setVisibility(View.VISIBLE);
            progressBar10.setVisibility(View.VISIBLE);
            progressBar_pound.setVisibility(View.VISIBLE);
            progressBar_kilo.setVisibility(View.VISIBLE);
            progressBar_wqya.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Count of one, released by whichever listener runs first.
            final CountDownLatch replied=new CountDownLatch(1);
            CustomRequest jsonArrayRequest=new CustomRequest(Request.Method.POST, showUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Counted down first, but onPostExecute is posted to the main thread, which is
                    // still busy in this listener. So the prices are written before the bars are
                    // hidden.
                    replied.countDown();
                    try {

                        JSONArray caliber_array=response.getJSONArray("calibers");

                        // An empty array shows a toast and leaves the views with their previous
                        // text.
                        if (caliber_array.length()==0)
                            L.m(context,"server busy...");
                        else{
                            for (int i=0;i<caliber_array.length();i++){
                                JSONObject caliber=caliber_array.getJSONObject(i);
                                String caliber_id=caliber.getString("caliber_id");
                                String country_id=caliber.getString("country_id");
                                String price=caliber.getString("price");
                                String date_enter=caliber.getString("date_enter");
                                // Each caliber_id picks one view: "1" to "6" fill caliber_24 down
                                // to caliber_10, "7" fills wqya, "8" pound and "9" kilo. Any other
                                // id changes nothing but the date.
                                if (caliber_id.equalsIgnoreCase("1"))
                                    caliber_24.setText(price);
                                if (caliber_id.equalsIgnoreCase("2"))
                                    caliber_22.setText(price);
                                if (caliber_id.equalsIgnoreCase("3"))
                                    caliber_21.setText(price);
                                if (caliber_id.equalsIgnoreCase("4"))
                                    caliber_18.setText(price);
                                if (caliber_id.equalsIgnoreCase("5"))
                                    caliber_14.setText(price);
                                if (caliber_id.equalsIgnoreCase("6"))
                                    caliber_10.setText(price);
                                if (caliber_id.equalsIgnoreCase("7"))
                                    wqya.setText(price);
                                if (caliber_id.equalsIgnoreCase("8"))
                                    pound.setText(price);
                                if (caliber_id.equalsIgnoreCase("9"))
                                    kilo.setText(price);
                                // Set on every element, so the date from the last element is the
                                // one shown.
                                last_update.setText(getString(R.string.last_update)+" "+date_enter);
                            }//end of for loop
                        }//end of else

                    } catch (JSONException e) {
                        e.printStackTrace();

                        try {
                            // Reached when "calibers" or a field is missing: the body's "error"
                            // string goes to last_update and a toast. If that key is absent too,
                            // only stack traces are printed.
                            last_update.setText(response.getString("error"));
                            L.m(context,response.getString("error"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request also releases the latch, so the task ends and the dialog
                    // closes on error as well.
                    replied.countDown();
                    L.m(context,"server busy...");
                }
            }

            ){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params=new HashMap<String,String>();
                    // Position 0 is posted as country_id "1".
                    params.put("country_id",String.valueOf(countryID+1));
                    return params;
                }

            };

            requestQueue.add(jsonArrayRequest);
            try {
                // Blocks only the AsyncTask worker thread. If interrupted, it returns early and
                // onPostExecute may hide the bars before the reply arrives.
                replied.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar24.setVisibility(View.GONE);
            progressBar22.setVisibility(View.GONE);
            progressBar21.setVisibility(View.GONE);
            progressBar18.setVisibility(View.GONE);
            progressBar14.setVisibility(View.GONE);
            progressBar10.setVisibility(View.GONE);
            progressBar_pound.setVisibility(View.GONE);
            progressBar_kilo.setVisibility(View.GONE);
            progressBar_wqya.setVisibility(View.GONE);
            dialog.dismiss();
        }
    }

}
