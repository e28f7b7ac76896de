package com.belterio.threeaxismagneticfieldmonitor;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tells the user that the device has no magnetic field sensor.
 */
public class MagError extends Activity {
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mag_error);
        //
    }
    //
}
//
