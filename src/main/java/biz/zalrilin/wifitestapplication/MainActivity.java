package biz.zalrilin.wifitestapplication;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.Timer;

/**
 * The launcher activity: shows WiFiGraphView and, while in front, runs ScanWiFiTask every second.
 * The latest scan is kept in fixed slots that the task fills and the view draws.
 */
public class MainActivity extends Activity {

    public static NetworkInfo Info;
    public static boolean mobileData;
    public static WifiManager wifiManager;
    public static WiFiGraphView myWiFiGraphView;
    public static int screenWidth;
    public static int screenHeight;

    // Well above a crowded scan list: ScanWiFiTask indexes the slots by scan position.
    public static final int arraySize = 256;
    public static int[] wiFiChannels = new int[arraySize]; // 0 marks an empty slot
    public static int[] wiFiLevels = new int[arraySize];
    public static String[] wiFiNames = new String[arraySize];
    public static boolean showSSID = true;

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Scan results come only with the location permission; Android 12+ wants coarse asked with fine.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
        myWiFiGraphView = new WiFiGraphView(this, null);
        setContentView(myWiFiGraphView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectivityManager connectivity =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Info = connectivity.getActiveNetworkInfo();
        mobileData = Info != null && Info.getType() == ConnectivityManager.TYPE_MOBILE;
        wifiManager.startScan();
        timer = new Timer();
        timer.schedule(new ScanWiFiTask(), 0, 1000);
    }

    @Override
    protected void onPause() {
        timer.cancel();
        super.onPause();
    }

    public static void clearArrays() {
        Arrays.fill(wiFiChannels, 0);
        Arrays.fill(wiFiLevels, 0);
        Arrays.fill(wiFiNames, null);
    }

    /** 2412..2472 MHz in 5 MHz steps are channels 1..13, 2484 is 14; any other frequency is -1. */
    public static int getChannelFromFrequency(int frequency) {
        if (frequency == 2484) {
            return 14;
        }
        if (frequency >= 2412 && frequency <= 2472 && (frequency - 2412) % 5 == 0) {
            return (frequency - 2407) / 5;
        }
        return -1;
    }
}
