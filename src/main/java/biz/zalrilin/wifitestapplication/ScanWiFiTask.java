/*
 * Periodically refreshes the shared Wi-Fi slots in MainActivity. While a non-mobile connection is
 * up, it copies each scan result's channel, level and SSID into the slot with the same index,
 * holding the class lock. It then requests a redraw of the graph view.
 */
package biz.zalrilin.wifitestapplication;

import android.net.wifi.ScanResult;
import android.util.Log;

import java.util.List;
import java.util.TimerTask;

public class ScanWiFiTask extends TimerTask {

    @Override
    public void run() {
        if (MainActivity.Info != null && MainActivity.Info.isConnectedOrConnecting()
                && !MainActivity.mobileData) {
            // The view draws the slots on the UI thread under the same lock.
            synchronized (MainActivity.class) {
                MainActivity.clearArrays();
                List<ScanResult> results = MainActivity.wifiManager
                        .getScanResults();
                for (int i = 0; i < results.size(); i++) {
                    Log.d("WiFi Info", results.get(i).BSSID);
                    MainActivity.wiFiChannels[i] = MainActivity.getChannelFromFrequency(results.get(i).frequency) ;
                    MainActivity.wiFiLevels[i] = results.get(i).level;
                    MainActivity.wiFiNames[i] = results.get(i).SSID;
                }
            }
            // postInvalidate can be called from this timer thread, and the redraw runs after the
            // lock is released.
            MainActivity.myWiFiGraphView.postInvalidate();
        }
    }
}
