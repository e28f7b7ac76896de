/*
 * Drives the monitor activity through Robolectric, with a shadow sensor manager standing in for
 * the hardware, and checks what the screen shows after each magnetometer event. Each test calls
 * start first, which builds the activity, optionally registers the magnetometer and runs the
 * lifecycle up to resumed. After that, send pushes readings to the registered listeners, and the
 * helpers read back labels, progress bars, bar colours and graph pixels. The tests cover readings,
 * sign colours, automatic and manual ranges and the graph's scale. They also cover listener pause
 * and resume, unrelated sensors, the About menu and the missing-sensor screen.
 */
package com.belterio.threeaxismagneticfieldmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowView;

/**
 * Starts the monitor as a phone would and feeds it magnetometer events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThreeAxisMagneticFieldMonitorTest {

    /**
     * Solid colour of the bar's progress layer for positive readings; NEGATIVE is the colour
     * expected once the axis goes below zero.
     */
    private static final int POSITIVE = 0xFF333333;
    private static final int NEGATIVE = 0xFFFF8800;

    private ActivityController<ThreeAxisMagneticFieldMonitor> controller;
    private ThreeAxisMagneticFieldMonitor activity;
    private ShadowSensorManager sensors;
    /**
     * A single sensor instance serves both registration and events, so the events reach the
     * listener the activity registered for it.
     */
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    private void start(boolean withMagnetometer) {
        controller = Robolectric.buildActivity(ThreeAxisMagneticFieldMonitor.class);
        sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        if (withMagnetometer) {
            // The sensor has to be added before setup runs the activity's create step, or the
            // activity sees no magnetometer.
            sensors.addSensor(magnetometer);
        }
        activity = controller.setup().get();
    }

    private void send(Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).build());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ProgressBar bar(int id) {
        return (ProgressBar) activity.findViewById(id);
    }

    /**
     * Walks the progress drawable down to the progress layer's clip, then the gradient inside it,
     * and reads its solid colour; the casts fail if the bar uses another drawable structure.
     */
    private int barColour(int id) {
        LayerDrawable layers = (LayerDrawable) bar(id).getProgressDrawable();
        ClipDrawable progress = (ClipDrawable) layers.findDrawableByLayerId(android.R.id.progress);
        return ((GradientDrawable) progress.getDrawable()).getColor().getDefaultColor();
    }

    /** Anti-aliasing may leave a line's pixels a step or two off its paint colour. */
    private static void assertColour(int expected, int actual) {
        // Compares each of the four colour bytes separately, lowest first, within a tolerance of
        // 2; a failure message shows the actual colour in hex.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 2);
        }
    }

    private void clickRange(int index) {
        ((RadioGroup) activity.findViewById(R.id.radioRange)).getChildAt(index).performClick();
    }

    @Test
    public void readingsShowWholeMilligaussAndLargestAxis() {
        start(true);
        // Readings arrive in µT and show as rounded absolute mG: 25.34 → 253.4 → " 253", -30.06 →
        // 300.6 → " 301"; textView4 keeps one decimal of the largest axis.
        send(magnetometer, 25.34f, -30.06f, 0.04f);
        assertEquals(" 253 mG", text(R.id.textX));
        assertEquals(" 301 mG", text(R.id.textY));
        assertEquals(" 0 mG", text(R.id.textZ));
        assertEquals("300.6", text(R.id.textView4));
    }

    @Test
    public void barsShowMagnitudeAndSwapDrawableOnSign() {
        start(true);
        send(magnetometer, -12.7f, -30f, 5f);
        // Progress is the whole-µT magnitude, so -12.7 gives 12, and the sign only picks the
        // colour.
        assertEquals(12, bar(R.id.emfXm).getProgress());
        assertEquals(30, bar(R.id.emfYm).getProgress());
        assertEquals(NEGATIVE, barColour(R.id.emfXm));
        assertEquals(NEGATIVE, barColour(R.id.emfYm));
        assertEquals(POSITIVE, barColour(R.id.emfZm));
        send(magnetometer, 12.7f, 30f, -5f);
        assertEquals(POSITIVE, barColour(R.id.emfXm));
        assertEquals(POSITIVE, barColour(R.id.emfYm));
        assertEquals(NEGATIVE, barColour(R.id.emfZm));
    }

    @Test
    public void autoRangePicksSmallestStepHoldingLargestAxis() {
        start(true);
        // largest axis in µT -> bar max in µT; above 2000 no step matches and the last one stays
        float[][] cases = {{0.5f, 1}, {-5f, 10}, {50f, 100}, {500f, 1000}, {1500f, 2000}, {2500f, 2000}};
        for (float[] c : cases) {
            send(magnetometer, 0f, c[0], 0f);
            // The label gives the bar maximum in mG, ten times the µT value, e.g. 100 µT → "RANGE:
            // 0 - 1000 mG".
            assertEquals("RANGE: 0 - " + (int) (c[1] * 10) + " mG", text(R.id.textRange));
            assertEquals((int) c[1], bar(R.id.emfXm).getMax());
        }
    }

    @Test
    public void manualRangeAppliesOnNextEventUntilAutoIsClicked() {
        start(true);
        send(magnetometer, 50f, 0f, 0f);
        // Index 2 changes the label at once to 100 mG, but the bar maximum stays at the auto value
        // of 100 µT until the next event.
        clickRange(2);
        assertEquals("RANGE: 0 - 100 mG", text(R.id.textRange));
        assertEquals(100, bar(R.id.emfXm).getMax());
        send(magnetometer, 50f, 0f, 0f);
        assertEquals("RANGE: 0 - 100 mG", text(R.id.textRange));
        // A 10 µT maximum clamps the 50 µT reading, so progress reads 10.
        assertEquals(10, bar(R.id.emfXm).getMax());
        assertEquals(10, bar(R.id.emfXm).getProgress());
        // Index 0 is AUTO; the label says so right away, and the next 50 µT reading picks the 100
        // µT step again.
        clickRange(0);
        assertEquals("AUTO", text(R.id.textRange));
        send(magnetometer, 50f, 0f, 0f);
        assertEquals("RANGE: 0 - 1000 mG", text(R.id.textRange));
        assertEquals(100, bar(R.id.emfXm).getMax());
    }

    @Test
    public void graphDrawsTracesAtScaledRows() {
        start(true);
        // Focus is given before the graph's bitmap background is read.
        controller.windowFocusChanged(true);
        Bitmap graph = ((BitmapDrawable) activity.findViewById(R.id.imageView).getBackground()).getBitmap();
        int w = graph.getWidth();
        int h = graph.getHeight();
        // AUTO scales the graph to 2000 µT; a manual range scales it to that range
        float[][] runs = {{2000f, 1000f, -500f, 0f}, {100f, 25f, -50f, 0f}};
        for (float[] run : runs) {
            if (run[0] != 2000f) {
                // Index 3 is the 1000 mG (100 µT) range, which matches the 100 µT scale of the
                // second run.
                clickRange(3);
            }
            for (int i = 0; i < 10; i++) {
                send(magnetometer, run[1], run[2], run[3]);
            }
            int[] colours = {0xFFFF3333, 0xFF33FF33, 0xFF3333FF};
            for (int axis = 0; axis < 3; axis++) {
                // The row is the centre minus the value over the full span of twice the scale,
                // times the height; with h = 400, 1000 of 2000 gives 200 - 0.25 × 400 = 100. The
                // colours follow the X, Y, Z order.
                float row = (h / 2) - (run[axis + 1] / (2f * run[0])) * h;
                assertColour(colours[axis], graph.getPixel(w - 5, (int) row));
            }
            // No reading in these runs reaches the bottom row, so it must still hold the
            // background colour.
            assertColour(0xFFEEEEEE, graph.getPixel(w - 5, h - 1));
        }
    }

    @Test
    @Config(qualifiers = "w1100dp-h600dp-land-xxhdpi")
    public void graphWiderThan3000PixelsScrollsAtRightEdge() {
        start(true);
        controller.windowFocusChanged(true);
        Bitmap graph = ((BitmapDrawable) activity.findViewById(R.id.imageView).getBackground()).getBitmap();
        assertTrue(graph.getWidth() > 3000);
        for (int i = 0; i < 10; i++) {
            send(magnetometer, 1000f, 0f, 0f);
        }
        // At the 2000 µT auto scale, 1000 µT on X sits a quarter of the way down: h/2 - h/4.
        assertColour(0xFFFF3333, graph.getPixel(graph.getWidth() - 5, graph.getHeight() / 4));
    }

    @Test
    public void listenerStopsWhilePausedAndStartsAgainOnResume() {
        start(true);
        controller.pause();
        // Pausing must leave no listener registered; after resume, a 25 µT reading shows again as
        // " 250 mG".
        assertTrue(sensors.getListeners().isEmpty());
        controller.resume();
        send(magnetometer, 25f, 0f, 0f);
        assertEquals(" 250 mG", text(R.id.textX));
    }

    @Test
    public void otherSensorChangesNothing() {
        start(true);
        // An accelerometer event must leave the start state: X label empty and range "AUTO".
        send(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), 50f, 50f, 50f);
        assertEquals("", text(R.id.textX));
        assertEquals("AUTO", text(R.id.textRange));
    }

    @Test
    public void aboutMenuItemOpensAboutScreen() {
        start(true);
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_about);
        assertEquals("About", item.getTitle());
        // The handler returns true, and the shadow records the started intent instead of launching
        // it, so the test builds the About screen from that intent.
        assertTrue(activity.onOptionsItemSelected(item));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // innerText gathers text from the whole content tree, so the check holds wherever the
        // layout puts the string.
        String shown = ShadowView.innerText(about.findViewById(android.R.id.content));
        assertTrue(shown.contains(about.getString(R.string.about_text)));
    }

    @Test
    public void noMagnetometerOpensErrorScreen() {
        // Without the magnetometer, the monitor starts the error screen during setup.
        start(false);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagError.class.getName(), started.getComponent().getClassName());
        MagError error = Robolectric.buildActivity(MagError.class, started).setup().get();
        String shown = ShadowView.innerText(error.findViewById(android.R.id.content));
        assertTrue(shown.contains(error.getString(R.string.mag_error_text)));
    }
}
