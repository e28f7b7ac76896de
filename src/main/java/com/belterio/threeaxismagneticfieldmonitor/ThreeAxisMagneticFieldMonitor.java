/*
 * Reads the device magnetometer and shows each axis reading in three ways: as milligauss text, as
 * a progress bar whose colour drawable flips with the sign, and as a scrolling three-colour line
 * graph. The graph is drawn into an offscreen bitmap. onCreate finds the views and registers the
 * sensor listener, onResume and onPause re-register and remove it, and onWindowFocusChanged sizes
 * the graph arrays and creates the bitmap and canvas. Every sensor event updates the range, text,
 * bars and graph from one reading. The listener draws on the graph only after onWindowFocusChanged
 * has set GraphicWindowInitFlag, because canvas is null until then.
 */
package com.belterio.threeaxismagneticfieldmonitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ThreeAxisMagneticFieldMonitor extends Activity {

    /**
     * Bars for the X, Y and Z magnitudes. Their maximum is first set from the sensor's range and
     * then reset on every event to rangeSetting, which is in the sensor's microtesla units.
     */
    ProgressBar emfxm;
    ProgressBar emfym;
    ProgressBar emfzm;
    //
    // true while the matching bar shows the negative drawable
    boolean xRange;
    boolean yRange;
    boolean zRange;
    //
    RadioGroup radioRangeGroup;
    RadioButton radioRangeButton;
    //
    Button autoRangeCHK;
    /**
     * Starts in automatic mode, so the first sensor event picks rangeSetting from the reading
     * itself. The CLK10 to CLK20000 handlers clear this flag and store a fixed rangeSetting.
     */
    boolean rangeAuto = true;
    //
    int rangeSetting;
    //
    public ImageView GraphCanvas;
    //
    public int graphcount;
    //
    public int graphHeight;
    /**
     * Measured pixel size of the graph view, copied in onWindowFocusChanged. The listener uses
     * graphHeight to scale values and graphWidth as the number of columns it scrolls.
     */
    public int graphWidth;
    //
    public boolean GraphicWindowInitFlag = false;
    //
    public Paint paint = new Paint();
    /**
     * Shared by all three traces; its colour is reset before each drawLine to red, green or blue
     * for X, Y and Z.
     */
    public Paint pixpaint;
    //
    public Bitmap bg;
    //
    public Canvas canvas;
    //
    // Room for 3,000 pixels; onWindowFocusChanged widens them for a wider graph
    //
    public float[] graphvalX = new float[3000];
    /**
     * Each array holds one pixel row per column of the graph, all starting at 0, which is the top
     * row.
     */
    public float[] graphvalY = new float[3000];
    public float[] graphvalZ = new float[3000];
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, otherwise the lookups find no
        // views.
        setContentView(R.layout.three_axis_magnetic_field_monitor);
        //
        GraphCanvas = (ImageView)findViewById(R.id.imageView);
        //
        pixpaint = new Paint();
        pixpaint.setColor(Color.parseColor("#3333FF"));
        pixpaint.setAntiAlias(true);
        pixpaint.setStrokeWidth(2f);
        pixpaint.setStyle(Paint.Style.FILL);
        pixpaint.setStrokeJoin(Paint.Join.ROUND);
        pixpaint.setStrokeCap(Paint.Cap.ROUND);
        //
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // An ad request is built with default settings and loaded into the banner from the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //
        LinearLayout ll=(LinearLayout)findViewById(R.id.mainlayout); //handle to your LinearLayout
        int MainLayoutBackgroundColor = Color.parseColor("#AACCEE");
        ll.setBackgroundColor(MainLayoutBackgroundColor);
        //
        emfxm = (ProgressBar)findViewById(R.id.emfXm);
        emfym = (ProgressBar)findViewById(R.id.emfYm);
        emfzm = (ProgressBar)findViewById(R.id.emfZm);
        //
        radioRangeGroup = (RadioGroup) findViewById(R.id.radioRange);
        int selectedId = radioRangeGroup.getCheckedRadioButtonId();
        radioRangeButton = (RadioButton) findViewById(selectedId);
        //
        SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without a magnetometer, which sends control to
        // ShowMagError instead of registering.
        Sensor EMFSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        //
        if (EMFSensor == null) {
            //
            ShowMagError();
            //
        } else {
            //
            float max = EMFSensor.getMaximumRange();
            //
            emfxm.setMax((int)max);
            emfym.setMax((int)max);
            // getMaximumRange is in microtesla and is truncated to int. The first event replaces
            // these maximums with rangeSetting.
            emfzm.setMax((int)max);
            //
            sensorManager.registerListener(magneticFieldSensorEventListener, EMFSensor, SensorManager.SENSOR_DELAY_NORMAL);
            //
        }
    }
    //
    @Override
    protected void onResume() {
        super.onResume();
        // Registers again after onPause. On the first start the listener from onCreate is already
        // in place and this changes nothing; without a magnetometer the sensor is null and nothing
        // is registered.
        SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(magneticFieldSensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
    }
    //
    @Override
    protected void onPause() {
        // Stops sensor events while the activity is paused, so nothing is drawn while it is not in
        // front; onResume registers the listener again.
        super.onPause();
        ((SensorManager)getSystemService(SENSOR_SERVICE)).unregisterListener(magneticFieldSensorEventListener);
    }
    //
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.three_axis_magnetic_field_monitor, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }
    /***
     * Called when an item in the options menu has been selected.
     *
     * @param item The selected menu item
     * @return true if the About item was handled, otherwise the superclass result
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_about:
                ShowAbout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //
    /***
     * When the AUTO range option is selected for the range indicator.
     *
     * @param v The clicked view
     */
    public void CLKAuto(View v) {
        TextView txf = (TextView)findViewById(R.id.textRange);
        // The label "AUTO" lasts only until the next sensor event, which overwrites textRange with
        // the range chosen automatically.
        txf.setText("AUTO");
        rangeAuto = true;
    }
    //
    /***
     * When the 10 mG range option is selected for the range indicator.
     *
     * @param v The clicked view
     */
    public void CLK10(View v) {
        TextView txf = (TextView)findViewById(R.id.textRange);
        txf.setText("RANGE: 0 - 10 mG");
        rangeAuto = false;
        // rangeSetting is in microtesla and 1 µT equals 10 mG, so 1 here matches the "0 - 10 mG"
        // label. The other handlers follow the same factor of ten.
        rangeSetting = 1;
    }
    //
    /***
     * When the 100 mG range option is selected for the range indicator.
     *
     * @param v The clicked view
     */
    public void CLK100(View v) {
        TextView txf = (TextView)findViewById(R.id.textRange);
        txf.setText("RANGE: 0 - 100 mG");
        rangeAuto = false;
        // 10 µT is 100 mG; a 7 µT reading then fills the bars to 70 percent.
        rangeSetting = 10;
    }
    //
    /***
     * When the 1000 mG range option is selected for the range indicator.
     *
     * @param v The clicked view
     */
    public void CLK1000(View v) {
        TextView txf = (TextView)findViewById(R.id.textRange);
        txf.setText("RANGE: 0 - 1000 mG");
        rangeAuto = false;
        rangeSetting = 100;
    }
    //
    /***
     * When the 10,000 mG range option is selected for the range indicator.
     *
     * @param v The clicked view
     */
    public void CLK10000(View v) {
        TextView txf = (TextView)findViewById(R.id.textRange);
        txf.setText("RANGE: 0 - 10000 mG");
        rangeAuto = false;
        // 1000 µT is 10,000 mG.
        rangeSetting = 1000;
    }
    //
    /***
     * When the 20,000 mG range option is selected for the range indicator.
     *
     * @param v The clicked view
     */
    public void CLK20000(View v) {
        TextView txf = (TextView)findViewById(R.id.textRange);
        txf.setText("RANGE: 0 - 20000 mG");
        rangeAuto = false;
        // 2000 µT is 20,000 mG, the same bound the graph uses in automatic mode.
        rangeSetting = 2000;
    }
    //
    /***
     * Start the About screen activity.
     *
     */
    public void ShowAbout() {
        Intent intent = new Intent(this,AboutActivity.class);
        startActivity(intent);
    }
    //
    /***
     * Start the Magnetic Field Error display activity.
     *
     */
    public void ShowMagError() {
        //
        Intent intent = new Intent(this,MagError.class);
        // Opens on top of this activity, which stays alive with no listener registered.
        startActivity(intent);
        //
    }
    //
    SensorEventListener magneticFieldSensorEventListener = new SensorEventListener(){
        //
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
        //
        @Override
        public void onSensorChanged(SensorEvent event) {
            //
            if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
                //
                // X: FF3333 (red), Y: 33FF33 (green), Z: 3333FF (blue)
                //
                float gmiliX = event.values[0];
                // values[0..2] are the field along X, Y and Z in microtesla. Their sign gives the
                // direction, which the bar drawable and the graph keep.
                float gmiliY = event.values[1];
                float gmiliZ = event.values[2];
                //
                float hiVal = 0;
                //
                float absgmiliX;
                float absgmiliY;
                float absgmiliZ;
                //
                float graphRange;
                //
                if(gmiliX < 0) {
                    // Each axis's absolute value is taken by negating negatives. Text and bars
                    // show only magnitudes, and the sign is carried by the bar drawable.
                    absgmiliX = 0f - gmiliX;
                } else {
                    absgmiliX = gmiliX;
                }
                if(gmiliY < 0) {
                    absgmiliY = 0f - gmiliY;
                } else {
                    absgmiliY = gmiliY;
                }
                if(gmiliZ < 0) {
                    absgmiliZ = 0f - gmiliZ;
                } else {
                    absgmiliZ = gmiliZ;
                }
                // hiVal becomes the largest of the three magnitudes and stays 0 for an all-zero
                // reading. It drives both the displayed peak and the automatic range.
                if(hiVal < absgmiliX) {
                    hiVal = absgmiliX;
                }
                if(hiVal < absgmiliY) {
                    hiVal = absgmiliY;
                }
                if(hiVal < absgmiliZ) {
                    hiVal = absgmiliZ;
                }
                //
                String dispHiVal = String.format("%.01f",hiVal*10);
                //
                TextView txhv = (TextView)findViewById(R.id.textView4);
                // hiVal is shown in mG with one decimal; 45.27 µT becomes "452.7".
                txhv.setText(dispHiVal );
                //
                //
                if(rangeAuto == false) {
                    // In manual mode the bars are scaled to the fixed setting; with rangeSetting
                    // 10, a 7.8 µT axis becomes progress 7 of 10.
                    emfxm.setMax(rangeSetting);
                    emfym.setMax(rangeSetting);
                    emfzm.setMax(rangeSetting);
                } else {
                    if (hiVal < 1) {
                        rangeSetting = 1;
                    }
                    // Automatic mode picks the smallest step among 1, 10, 100, 1000 and 2000 µT
                    // that holds hiVal. For example, hiVal 45 gives 100, and the label reads
                    // "RANGE: 0 - 1000 mG".
                    if ((hiVal > 1) && (hiVal <= 10)) {
                        rangeSetting = 10;
                    }
                    if ((hiVal > 10) && (hiVal <= 100)) {
                        rangeSetting = 100;
                    }
                    if ((hiVal > 100) && (hiVal <= 1000)) {
                        rangeSetting = 1000;
                    }
                    if ((hiVal > 1000) && (hiVal <= 2000)) {
                        rangeSetting = 2000;
                    }
                    //
                    TextView txf = (TextView)findViewById(R.id.textRange);
                    // The label multiplies by 10 to turn the microtesla setting into mG.
                    txf.setText("RANGE: 0 - "+(rangeSetting * 10)+" mG" );
                    //
                    emfxm.setMax(rangeSetting);
                    emfym.setMax(rangeSetting);
                    emfzm.setMax(rangeSetting);
                }
                //
                if (GraphicWindowInitFlag) {
                    //
                    canvas.drawRect(0, 0, GraphCanvas.getMeasuredWidth(), GraphCanvas.getMeasuredHeight(), paint);
                    //
                    if (rangeAuto) {
                        // In automatic mode the graph scale stays at ±2000 µT whatever
                        // rangeSetting was picked, so the graph and the bars use different scales.
                        graphRange = 2000f;
                    } else {
                        graphRange = rangeSetting;
                    }
                    //
                    float vertpointX = (graphHeight / 2) - ((gmiliX / (2f*graphRange)) * graphHeight);
                    // Maps a signed value to a pixel row: the centre row minus
                    // value/(2·range)·height. With height 400, range 100 and value 50, that gives
                    // 200 − 0.25·400 = 100. +range reaches row 0, −range reaches the bottom row,
                    // and larger values fall outside the view. graphHeight/2 is integer division.
                    float vertpointY = (graphHeight / 2) - ((gmiliY / (2f*graphRange)) * graphHeight);
                    float vertpointZ = (graphHeight / 2) - ((gmiliZ / (2f*graphRange)) * graphHeight);
                    //
                    //
                    for (graphcount = 1; graphcount < (graphWidth-1); graphcount++) {
                        //
                        graphvalX[graphcount] = graphvalX[graphcount + 1];
                        // Shifts each sample one column left and joins it to its left neighbour.
                        // Index 0 is never written, so it keeps its initial value of 0.
                        //
                        pixpaint.setColor(Color.parseColor("#FF3333"));
                        // Each segment joins the column to its left, so the whole trace is redrawn
                        // on the cleared canvas every event.
                        canvas.drawLine(graphcount - 1, graphvalX[graphcount - 1], graphcount, graphvalX[graphcount], pixpaint);
                        //
                        graphvalY[graphcount] = graphvalY[graphcount + 1];
                        //
                        pixpaint.setColor(Color.parseColor("#33FF33"));
                        canvas.drawLine(graphcount - 1, graphvalY[graphcount - 1], graphcount, graphvalY[graphcount], pixpaint);
                        //
                        graphvalZ[graphcount] = graphvalZ[graphcount + 1];
                        //
                        pixpaint.setColor(Color.parseColor("#3333FF"));
                        canvas.drawLine(graphcount - 1, graphvalZ[graphcount - 1], graphcount, graphvalZ[graphcount], pixpaint);
                    }
                    //
                    graphvalX[graphWidth-1] = vertpointX;
                    // The newest sample goes in the last column and is joined to column
                    // graphWidth−2. This needs graphWidth of at least 2 so both indices are valid.
                    // GraphCanvas.invalidate afterwards makes the view show the changed bitmap.
                    pixpaint.setColor(Color.parseColor("#FF3333"));
                    canvas.drawLine( (graphWidth-2), graphvalX[graphWidth-2], (graphWidth-1), graphvalX[graphWidth-1], pixpaint);
                    //
                    graphvalY[graphWidth-1] = vertpointY;
                    //
                    pixpaint.setColor(Color.parseColor("#33FF33"));
                    canvas.drawLine( (graphWidth-2), graphvalY[graphWidth-2], (graphWidth-1), graphvalY[graphWidth-1], pixpaint);
                    //
                    graphvalZ[graphWidth-1] = vertpointZ;
                    //
                    pixpaint.setColor(Color.parseColor("#3333FF"));
                    canvas.drawLine( (graphWidth-2), graphvalZ[graphWidth-2], (graphWidth-1), graphvalZ[graphWidth-1], pixpaint);
                    //
                    GraphCanvas.invalidate();
                    //
                }
                //
                //
                TextView txX = (TextView)findViewById(R.id.textX);
                // %.0f rounds the mG value to a whole number, so 4.56 µT shows " 46 mG".
                String rX = String.format("%.0f",absgmiliX*10);
                txX.setText(" "+rX+" mG");
                //
                TextView txY = (TextView)findViewById(R.id.textY);
                String rY = String.format("%.0f",absgmiliY*10);
                txY.setText(" "+rY+" mG");
                //
                TextView txZ = (TextView)findViewById(R.id.textZ);
                String rZ = String.format("%.0f",absgmiliZ*10);
                txZ.setText(" "+rZ+" mG");
                //
                //
                if (gmiliX < 0) {
                    // The drawable is swapped only when the sign changes, tracked by xRange. The
                    // old bounds are copied onto the new drawable so it keeps the bar's size
                    // without waiting for a new layout pass.
                    if(xRange == false) {
                        xRange = true;
                        Rect bounds = emfxm.getProgressDrawable().getBounds();
                        emfxm.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarnegative));
                        emfxm.getProgressDrawable().setBounds(bounds);
                    }
                    // The cast truncates, so 0.9 µT gives progress 0. ProgressBar clamps values
                    // above the current maximum, so a reading past the range shows a full bar.
                    emfxm.setProgress((int) (absgmiliX));
                    //
                } else {
                    if(xRange == true) {
                        xRange = false;
                        Rect bounds = emfxm.getProgressDrawable().getBounds();
                        emfxm.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
                        emfxm.getProgressDrawable().setBounds(bounds);
                    }
                    emfxm.setProgress((int) (absgmiliX));
                }
                //
                //
                if (gmiliY < 0) {
                    // Same sign-change swap as for X, using yRange and emfym.
                    if(yRange == false) {
                        //
                        yRange = true;
                        //
                        Rect bounds = emfym.getProgressDrawable().getBounds();
                        //
                        emfym.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarnegative));
                        //
                        emfym.getProgressDrawable().setBounds(bounds);
                        //
                    }
                    // Truncated magnitude as for X; the bar colour, not the value, shows a
                    // negative Y.
                    emfym.setProgress((int) (absgmiliY));
                    //
                } else {
                    //
                    if(yRange == true) {
                        //
                        yRange = false;
                        //
                        Rect bounds = emfym.getProgressDrawable().getBounds();
                        //
                        emfym.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
                        //
                        emfym.getProgressDrawable().setBounds(bounds);
                        //
                    }
                    //
                    emfym.setProgress((int) (absgmiliY));
                    //
                }
                //
                //
                if (gmiliZ < 0) {
                    // Same pattern again for Z with zRange.
                    if(zRange == false) {
                        //
                        zRange = true;
                        //
                        Rect bounds = emfzm.getProgressDrawable().getBounds();
                        //
                        emfzm.setProgressDrawable(getResources().getDrawable(R.drawable.progressbarnegative));
                        //
                        emfzm.getProgressDrawable().setBounds(bounds);
                        //
                    }
                    //
                    emfzm.setProgress((int) (absgmiliZ));
                    //
                } else {
                    //
                    if(zRange == true) {
                        //
                        zRange = false;
                        //
                        Rect bounds = emfzm.getProgressDrawable().getBounds();
                        //
                        emfzm.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
                        //
                        emfzm.getProgressDrawable().setBounds(bounds);
                        //
                    }
                    //
                    emfzm.setProgress((int) (absgmiliZ));
                    //
                }
                //
            }
            //
        }
        //
    };
    //
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //
        graphHeight = GraphCanvas.getMeasuredHeight();
        // Called both when focus is gained and when it is lost, after layout, so the measured
        // sizes are valid. Each call rebuilds the bitmap and clears what is drawn, while the
        // sample arrays keep their values.
        graphWidth = GraphCanvas.getMeasuredWidth();
        //
        if (graphWidth > graphvalX.length) {
            // Arrays grow only when the view is wider than their length. copyOf keeps the existing
            // samples and pads new columns with 0, so indices up to graphWidth−1 stay valid in the
            // drawing loop.
            graphvalX = Arrays.copyOf(graphvalX, graphWidth);
            graphvalY = Arrays.copyOf(graphvalY, graphWidth);
            graphvalZ = Arrays.copyOf(graphvalZ, graphWidth);
        }
        //
        String lheight = Integer.toString(GraphCanvas.getMeasuredHeight());
        // Logs the measured graph size at verbose level.
        Log.v("CANVAS HEIGHT: ", lheight);
        //
        String lwidth = Integer.toString(GraphCanvas.getMeasuredWidth());
        Log.v("CANVAS WIDTH: ", lwidth);
        //
        paint.setColor(Color.parseColor("#EEEEEE"));
        //
        bg = Bitmap.createBitmap(GraphCanvas.getMeasuredWidth(), GraphCanvas.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Replaces the canvas the listener draws on, so later events draw into the new bitmap.
        canvas = new Canvas(bg);
        canvas.drawRect(1, 1, GraphCanvas.getMeasuredWidth(), GraphCanvas.getMeasuredHeight(), paint);
        // The bitmap becomes the ImageView's background, which makes drawing on canvas visible
        // after invalidate. GraphicWindowInitFlag is set only after this, so the listener never
        // draws before a canvas exists.
        GraphCanvas.setBackgroundDrawable(new BitmapDrawable(bg));
        //
        GraphicWindowInitFlag = true;
        //
    }
    //
}
//
