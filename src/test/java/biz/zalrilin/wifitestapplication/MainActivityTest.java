/*
 * Robolectric tests that start MainActivity against shadowed connectivity and Wi-Fi services, feed
 * it fake scan results and check the static slots that ScanWiFiTask fills and WiFiGraphView draws.
 * Because those slots and the graph view are static and outlive each activity, every test starts
 * from cleared slots with SSIDs shown. The first test lets the activity's own timer run, while the
 * others pause the activity at once and call ScanWiFiTask.run() by hand so that each pass happens
 * at a known point.
 */
package biz.zalrilin.wifitestapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A connected Wi-Fi network, built once and shared by the tests that need a normal connection.
     */
    private static final NetworkInfo WIFI = network(ConnectivityManager.TYPE_WIFI, true);

    private ActivityController<MainActivity> controller;

    @Before
    public void resetSlots() {
        MainActivity.clearArrays();
        MainActivity.showSSID = true;
    }

    @After
    public void stopTimer() {
        if (controller != null) {
            controller.pause();
        }
    }

    /**
     * Builds an available NetworkInfo of the given type whose detailed state has the same name as
     * its plain state, so CONNECTED pairs with CONNECTED.
     */
    private static NetworkInfo network(int type, boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0,
                true, state);
    }

    /**
     * Every fake result shares one BSSID, so the tests tell networks apart only by SSID, frequency
     * and level.
     */
    private static ScanResult network(String ssid, int frequency, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:55";
        result.frequency = frequency;
        result.level = level;
        return result;
    }

    /**
     * The results go onto the shadow of the application's WifiManager, the service MainActivity
     * fetches from the application context.
     */
    private static void scan(ScanResult... results) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(results));
    }

    /**
     * The active network must be set before setup, because onResume reads it into Info and
     * mobileData.
     */
    private MainActivity start(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // setup runs create, start and resume, so the one-second timer is already scheduled on
        // return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    // Stops the activity's timer so that passes run only by hand.
    private void startPaused(NetworkInfo network) {
        start(network);
        controller.pause();
        // Clearing the controller keeps stopTimer from pausing the activity a second time.
        controller = null;
    }

    @Test
    public void startShowsTheGraphAndItsTimerFillsTheSlots() throws InterruptedException {
        scan(network("home", 2437, -55));
        MainActivity activity = start(WIFI);

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(MainActivity.myWiFiGraphView, content.getChildAt(0));
        // The timer's first pass has no delay but runs on its own thread, so this polls for up to
        // 50 × 100 ms = 5 s.
        for (int wait = 0; wait < 50 && MainActivity.wiFiChannels[0] == 0; wait++) {
            Thread.sleep(100);
        }
        // 2437 MHz gives (2437 − 2407) / 5 = 6.
        assertEquals(6, MainActivity.wiFiChannels[0]);
        assertEquals(-55, MainActivity.wiFiLevels[0]);
        assertEquals("home", MainActivity.wiFiNames[0]);
    }

    @Test
    public void passFillsTheSlotsAndDropsNetworksGoneFromTheScan() {
        startPaused(WIFI);
        scan(network("home", 2412, -40), network("next door", 2472, -80));
        new ScanWiFiTask().run();
        // 2412 and 2472 MHz map to channels 1 and 13, and slot 2 stays at 0, the empty marker.
        assertArrayEquals(new int[]{1, 13, 0}, Arrays.copyOf(MainActivity.wiFiChannels, 3));
        assertArrayEquals(new int[]{-40, -80, 0}, Arrays.copyOf(MainActivity.wiFiLevels, 3));
        assertEquals("next door", MainActivity.wiFiNames[1]);

        // With "next door" gone from the next scan, the pass must empty slot 1 and update the
        // level in slot 0.
        scan(network("home", 2412, -45));
        new ScanWiFiTask().run();
        assertEquals(-45, MainActivity.wiFiLevels[0]);
        assertEquals(0, MainActivity.wiFiChannels[1]);
        assertNull(MainActivity.wiFiNames[1]);
    }

    @Test
    public void passChangesNothingOnMobileDataWithoutNetworkOrWhenDisconnected() {
        scan(network("home", 2412, -40));
        // The three cases are connected mobile data, no active network and disconnected Wi-Fi;
        // each restarts the activity so onResume recomputes Info.
        for (NetworkInfo network : new NetworkInfo[]{network(ConnectivityManager.TYPE_MOBILE, true),
                null, network(ConnectivityManager.TYPE_WIFI, false)}) {
            startPaused(network);
            // A value planted in slot 3 would be wiped by any pass that clears the slots, so it
            // shows that the pass left them alone.
            MainActivity.wiFiChannels[3] = 7;
            new ScanWiFiTask().run();
            assertEquals(0, MainActivity.wiFiChannels[0]);
            assertEquals(7, MainActivity.wiFiChannels[3]);
        }
    }

    /**
     * Native graphics mode makes the canvas draw real pixels that getPixel can read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawPutsAPeakAtChannelAndLevelWithItsSsidWhileShown() {
        startPaused(WIFI);
        WiFiGraphView view = MainActivity.myWiFiGraphView;
        MainActivity.wiFiChannels[0] = 6;
        MainActivity.wiFiLevels[0] = -60;
        MainActivity.wiFiNames[0] = "WWWWWW";
        // The test expects channel 6 at −60 to put the apex six cells right and six cells down.
        int cell = view.cellSize;
        int x = 6 * cell;
        int y = 6 * cell;

        Bitmap shown = draw(view);
        assertEquals(Color.YELLOW, shown.getPixel(x, y));
        // The left edge runs down from the apex to the grid's base, half a cell left of the channel.
        int edge = shown.getPixel(x - cell / 4, (y + 12 * cell) / 2);
        // Halfway between the apex and the base at 12 cells, the edge has moved half of that
        // half-cell, so cell / 4, and it is drawn green rather than red.
        assertTrue(Color.green(edge) > 2 * Color.red(edge));
        assertTrue(yellowRightOfApex(shown, x, y, cell));

        // Hiding SSIDs must keep the yellow peak but drop its label.
        MainActivity.showSSID = false;
        Bitmap hidden = draw(view);
        assertEquals(Color.YELLOW, hidden.getPixel(x, y));
        assertFalse(yellowRightOfApex(hidden, x, y, cell));
    }

    private static Bitmap draw(WiFiGraphView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.gridSize, view.gridSize, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean yellowRightOfApex(Bitmap bitmap, int x, int y, int cell) {
        // The search skips the first 6 pixels right of the apex, keeping clear of the peak's own
        // lines, and looks only in the half cell above it.
        for (int px = x + 6; px < x + cell; px++) {
            for (int py = y - cell / 2; py < y; py++) {
                int pixel = bitmap.getPixel(px, py);
                // High red with low blue picks out yellowish label pixels from the green, black
                // and white around them.
                if (Color.red(pixel) > 0xA0 && Color.blue(pixel) < 0x60) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void channelFromFrequencyCoversTheBandAndLeavesOutTheRest() {
        assertEquals(1, MainActivity.getChannelFromFrequency(2412));
        assertEquals(13, MainActivity.getChannelFromFrequency(2472));
        assertEquals(14, MainActivity.getChannelFromFrequency(2484));
        // 2477 lies past 2472 but is not 2484, 2413 is off the 5 MHz steps, and 5180 is outside
        // the band.
        assertEquals(-1, MainActivity.getChannelFromFrequency(2477));
        assertEquals(-1, MainActivity.getChannelFromFrequency(2413));
        assertEquals(-1, MainActivity.getChannelFromFrequency(5180));
    }
}
