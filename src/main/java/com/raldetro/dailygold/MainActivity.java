package com.raldetro.dailygold;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

public class MainActivity extends ActionBarActivity {
    private Thread MyThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Typeface typeface= Typeface.createFromAsset(getAssets(),"fonts/cac.ttf");
        TextView promo_first=(TextView) findViewById(R.id.promo_first);
        promo_first.setTypeface(typeface);

        createSplash();
    }
    /**
     * Shows the splash for 2000 ms on a worker thread, then opens Countries and finishes so Back
     * does not return here. onDestroy interrupts the sleep, so a splash left by Back or a rotation
     * opens nothing; the exception is swallowed.
     */
    private void createSplash() {
        MyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    Intent intent = new Intent(getApplicationContext(), Countries.class);
                    startActivity(intent);
                    MainActivity.this.finish();// step remove from stack
                } catch (Exception ex) {

                }
            }
        });
        MyThread.start();
    }

    @Override
    protected void onDestroy() {
        MyThread.interrupt();
        super.onDestroy();
    }
}
