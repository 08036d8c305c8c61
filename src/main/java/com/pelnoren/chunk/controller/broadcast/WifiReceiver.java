/*
 * Receiver that turns two Wi-Fi system broadcasts into one boolean callback. On a network-state
 * change it reports false for DISCONNECTED, and true for CONNECTED once WifiManager returns
 * connection info. On the Wi-Fi on/off broadcast it reports false only when Wi-Fi is disabled;
 * enabling is just logged. The listener is optional, and without one the events are only logged.
 */
package com.pelnoren.chunk.controller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.LogUtil;

public class WifiReceiver extends BroadcastReceiver {
    private final String TAG = "WifiReceiver";

    /**
     * Optional and replaced by each setListener call. Null means no callbacks.
     */
    private WifiConnectListener mWifiConnectListener;


    /**
     * wif链接情况监听
     */
    public interface WifiConnectListener {
        /**
         * wifi链接状态变化
         *
         * @param wifiEnabled true 链接成功  false 断开链接
         */
        void onConnect(boolean wifiEnabled);
    }

    public void setListener(WifiConnectListener listener) {
        mWifiConnectListener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // Null input is ignored rather than treated as a disconnect.
        if(intent == null|| context == null){
            return;
        }

        String action = intent.getAction();


        //网络连接监听
        if (TextUtils.equals(action, WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // Only DISCONNECTED and CONNECTED trigger callbacks. States such as CONNECTING fall
            // through silently.
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                LogUtil.i(TAG, "wifi断开");
                if (mWifiConnectListener != null) {
                    mWifiConnectListener.onConnect(false);
                }
            } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {

                // The application context is used to look up the Wi-Fi system service.
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null) {

                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // True is reported only when connection info is available. The SSID is logged
                    // and not passed to the listener.
                    if (wifiInfo != null) {
                        LogUtil.i(TAG, "连接到网络 " + wifiInfo.getSSID());
                        if (mWifiConnectListener != null) {
                            mWifiConnectListener.onConnect(true);
                        }
                    }
                }
            }
        }

        //wifi状态改变监听
        if (TextUtils.equals(action, WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // wifi打开与否
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            // A missing state extra defaults to DISABLED and so reports false. Transitional states
            // such as ENABLING or DISABLING produce nothing.
            if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                LogUtil.i(TAG, "系统关闭wifi");
                if (mWifiConnectListener != null) {
                    mWifiConnectListener.onConnect(false);
                }
            } else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                // Turning Wi-Fi on only logs. The true callback waits for an actual CONNECTED
                // network state.
                LogUtil.i(TAG, "系统开启wifi");
            }
        }
    }
}
