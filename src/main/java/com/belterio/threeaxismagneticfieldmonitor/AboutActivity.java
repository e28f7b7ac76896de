package com.belterio.threeaxismagneticfieldmonitor;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the About screen: the app's name and what the monitor shows.
 */
public class AboutActivity extends Activity {
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        //
    }
    //
}
//
