/*
 * Two shortcuts named m: one writes a debug log under a fixed tag, the other shows a long toast in
 * the given context.
 */
package com.raldetro.dailygold;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class L {
    public static void m(String message){
        Log.d("LoadingImage",message);
    }
    public static void m(Context context, String messsage){
        Toast.makeText(context, messsage, Toast.LENGTH_LONG).show();
    }
}
