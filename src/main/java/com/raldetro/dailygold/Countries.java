/*
 * Shows the country list and passes the chosen country to Price. onCreate loads the font, an ad
 * and a toolbar whose about icon opens AboutApp, then runs three steps in order.
 * setDataOfCountries fills data from the name and flag arrays, populateListView binds data through
 * MyListAdapter, and registerClickCallback sends the tapped country to Price. A country's id is
 * its index in list_countries, and Price uses that index for its own arrays.
 */
package com.raldetro.dailygold;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Countries extends ActionBarActivity {
    private Context context;
    Typeface typeface;
    String[] countries_array;
    private ListView listView;
    ArrayList<FillCountries> data2=new ArrayList<>();
    ArrayList<FillCountries> data;
    ArrayAdapter<FillCountries> adapter;
    /**
     * Counter used by setDataOfCountries as both the country id and the flag index; it starts at 0
     * so ids match array positions.
     */
    int index=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface= Typeface.createFromAsset(getAssets(),"fonts/simpo.ttf");
        setContentView(R.layout.countries);
        context=this;

        AdView mAdView=(AdView)findViewById(R.id.adView);
        AdRequest mRequest=new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mAdView.loadAd(mRequest);

        Toolbar toolbar=(Toolbar)findViewById(R.id.title_bar);
        setSupportActionBar(toolbar);
        TextView toolbar_title=(TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(typeface);
        toolbar_title.setText(R.string.select_country);
        ImageView about=(ImageView)toolbar.findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context,AboutApp.class);
                startActivity(i);
            }
        });
        setDataOfCountries();
        populateListView();
        registerClickCallback();
    }

    private void setDataOfCountries() {
        data=new ArrayList<>();
        String[] countries_names = context.getResources().getStringArray(R.array.list_countries);
        context.getResources().getStringArray(R.array.flags_countryies);
        // Reads the flag array as resource ids; it is recycled once the loop has copied them.
        // Names and flags pair by index, so the third name gets id 2 and the flag at position 2; a
        // missing flag gives resource id 0.
        TypedArray imgs=getResources().obtainTypedArray(R.array.flags_countryies);
        for (String val:countries_names){
            data.add(new FillCountries(index,imgs.getResourceId(index,0),val));
            index++;
        }
        imgs.recycle();

    }
    private void  populateListView(){
        // The adapter wraps the same list that getView and the click listener read from data, so
        // positions in all three agree.
        adapter=new MyListAdapter(data);
        ListView list=(ListView)findViewById(R.id.listview_countries);
        list.setAdapter(adapter);

    }
    private class MyListAdapter extends ArrayAdapter<FillCountries>{
        public MyListAdapter(ArrayList<FillCountries> datas) {
            super(context, R.layout.item_list,datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=convertView;
            // convertView is a recycled row when non-null; a new row is inflated only when none is
            // offered.
            if (view==null){
                view=getLayoutInflater().inflate(R.layout.item_list,parent,false);
            }
            FillCountries currentCountry=data.get(position);
            ImageView img=(ImageView)view.findViewById(R.id.country_flag);
            img.setImageResource(currentCountry.getCountry_flag());

            TextView country_name=(TextView)view.findViewById(R.id.country_name);
            country_name.setText(currentCountry.getCountry_name());
            country_name.setTypeface(typeface);
            return view;
        }
    }
    private void registerClickCallback(){
        ListView list=(ListView)findViewById(R.id.listview_countries);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                // The list keeps array order, so the position equals the country id. Price reads
                // the id from extra "data" and the name from "data2".
                FillCountries clickedCountry=data.get(position);
                L.m("countryid="+clickedCountry.getCountryID());
                L.m("countryName="+clickedCountry.getCountry_name());
                Intent i=new Intent(context,Price.class);
                i.putExtra("data",clickedCountry.getCountryID());
                i.putExtra("data2",clickedCountry.getCountry_name());
                startActivity(i);
            }
        });
    }
}
