/*
 * Tracks whether a wired or Bluetooth headset is connected, and which of them counts as in use.
 * Each state change goes to one listener given to the constructor and to any number of extra
 * subscribers. register() clears the flags and probes the Bluetooth profile and the audio outputs
 * on a background Task. It then posts an initial snapshot to the UI thread and registers the inner
 * BroadcastReceiver there for plug and Bluetooth broadcasts. Each handled broadcast updates the
 * flags and fans the same nine-argument callback out to everyone. On API 23+, new connections also
 * trigger an output-device report to the log service, deduplicated by a stored hash.
 * registerTimestamp lets stale async work detect a later register or unregister.
 */
package com.pelnoren.chunk.controller.broadcast;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

@SuppressWarnings("deprecation")
public class HeadsetStatusBroadcastReceiver {
    /**
     * Static, so shared by every instance and guarded by the class lock. These hold the connection
     * states seen by the last device scan, and scanDevicesAndReport compares against them to
     * decide whether to scan again.
     */
    private static boolean isWiredHeadsetConnectedForLog = false;
    private static boolean isWirelessHeadsetConnectedForLog = false;
    private final HeadsetStatusListener mListener;
    /**
     * The subscriber queue allows iteration while other threads add or remove entries. The same
     * listener offered twice is stored, and notified, twice.
     */
    private final LinkedBlockingQueue<HeadsetStatusListener> mExtraSubscribers;
    private final IntentFilter mIntentFilter;
    private final BroadcastReceiver mReceiver;
    /**
     * Identity of the context the receiver is registered with. register() compares it to skip
     * repeat calls, and it is null while unregistered.
     */
    private Context mCurrentContext;
    private boolean isWiredHeadsetUsing;
    private boolean isWiredHeadsetConnected;
    private boolean isBluetoothHeadsetUsing;
    private boolean isBluetoothHeadsetConnected;
    /**
     * Set only by the register-time probe, when a wired output is found while Bluetooth also
     * looked connected. Every broadcast handler clears it.
     */
    private boolean isDefaultWiredHeadsetUsing;
    /**
     * Token for one register() call. Both posted tasks capture it and bail out if it changed, and
     * unregister() zeroes it.
     */
    private long registerTimestamp;

    /**
     * The listener may be null, since every call to it is null-checked.
     */
    public HeadsetStatusBroadcastReceiver(HeadsetStatusListener listener) {
        mListener = listener;
        mExtraSubscribers = new LinkedBlockingQueue<>();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mIntentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent is ignored; unknown actions fall through every branch and do
                // nothing.
                if (intent == null) {
                    return;
                }

                // Change markers stay false unless a branch actually flips state. An event
                // matching the current state, such as a plug while already plugged, therefore
                // produces no callback.
                boolean isWiredHeadsetUsingChange = false;
                boolean isBluetoothHeadsetUsingChange = false;
                boolean isDefaultWiredHeadsetUsingChange = false;
                String action = intent.getAction();
                // Turning the adapter off is handled exactly like a Bluetooth headset disconnect.
                // Every other adapter state is ignored.
                if (TextUtils.equals(BluetoothAdapter.ACTION_STATE_CHANGED, action)) {
                    if (intent.hasExtra(BluetoothAdapter.EXTRA_STATE)) {
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        if (state == BluetoothAdapter.STATE_OFF) {
                            if (isBluetoothHeadsetConnected) {
                                //蓝牙断开
                                isBluetoothHeadsetUsingChange = isBluetoothHeadsetUsing;
                                // Wired use counts as changed only when a wired headset was
                                // plugged in but idle, because it now takes over. Example:
                                // Bluetooth in use with wired connected gives Bluetooth false and
                                // wired using true, with both change markers true.
                                isWiredHeadsetUsingChange = !isWiredHeadsetUsing && isWiredHeadsetConnected;
                                isDefaultWiredHeadsetUsingChange = isDefaultWiredHeadsetUsing;

                                isBluetoothHeadsetConnected = isBluetoothHeadsetUsing = false;
                                isWiredHeadsetUsing = isWiredHeadsetConnected;
                                isDefaultWiredHeadsetUsing = false;
                                if (mListener != null) {
                                    mListener.onHeadsetConnectStatusChanged(false, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, isWiredHeadsetUsingChange, isBluetoothHeadsetUsingChange, isDefaultWiredHeadsetUsingChange, isDefaultWiredHeadsetUsing);
                                }
                                notifyExtraSubscribers(false, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, isWiredHeadsetUsingChange, isBluetoothHeadsetUsingChange, isDefaultWiredHeadsetUsingChange, isDefaultWiredHeadsetUsing);
                                // Resets the shared log flag, so the next Bluetooth connection
                                // differs from it and triggers a scan.
                                markWirelessHeadsetDisconnectForLog();
                            }
                        }
                    }
                } else if (TextUtils.equals(Intent.ACTION_HEADSET_PLUG, action)) {
                    // The "state" extra is 1 for plugged; any other value takes the unplug branch.
                    if (intent.hasExtra("state")) {
                        int state = intent.getIntExtra("state", 0);
                        //判断是否有线耳机接入
                        if (state == 1) {
                            //有线耳机连接
                            if (!isWiredHeadsetConnected) {
                                // A newly plugged wired headset always becomes the one in use.
                                // Bluetooth stays connected but loses use, and it is reported as
                                // changed only if it was both used and connected.
                                isBluetoothHeadsetUsingChange = isBluetoothHeadsetUsing && isBluetoothHeadsetConnected;
                                isWiredHeadsetUsingChange = !isWiredHeadsetUsing;
                                isDefaultWiredHeadsetUsingChange = isDefaultWiredHeadsetUsing;

                                isWiredHeadsetConnected = isWiredHeadsetUsing = true;
                                isDefaultWiredHeadsetUsing = isBluetoothHeadsetUsing = false;
                                if (mListener != null) {
                                    mListener.onHeadsetConnectStatusChanged(false, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, isWiredHeadsetUsingChange, isBluetoothHeadsetUsingChange, isDefaultWiredHeadsetUsingChange, isDefaultWiredHeadsetUsing);
                                }
                                notifyExtraSubscribers(false, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, isWiredHeadsetUsingChange, isBluetoothHeadsetUsingChange, isDefaultWiredHeadsetUsingChange, isDefaultWiredHeadsetUsing);
                                // The scan runs after all listeners were notified, and runs only
                                // if the connection flags differ from the last scan.
                                scanDevicesAndReport(false);
                            }
                        } else {
                            //有线耳机断开
                            if (isWiredHeadsetConnected) {
                                // On unplug, use falls back to Bluetooth if it is still connected.
                                // That fallback is the only way this branch marks Bluetooth use as
                                // changed.
                                isBluetoothHeadsetUsingChange = !isBluetoothHeadsetUsing && isBluetoothHeadsetConnected;
                                isWiredHeadsetUsingChange = isWiredHeadsetUsing;
                                isDefaultWiredHeadsetUsingChange = isDefaultWiredHeadsetUsing;

                                isWiredHeadsetConnected = isWiredHeadsetUsing = false;
                                isDefaultWiredHeadsetUsing = false;
                                isBluetoothHeadsetUsing = isBluetoothHeadsetConnected;
                                if (mListener != null) {
                                    mListener.onHeadsetConnectStatusChanged(false, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, isWiredHeadsetUsingChange, isBluetoothHeadsetUsingChange, isDefaultWiredHeadsetUsingChange, isDefaultWiredHeadsetUsing);
                                }
                                notifyExtraSubscribers(false, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, isWiredHeadsetUsingChange, isBluetoothHeadsetUsingChange, isDefaultWiredHeadsetUsingChange, isDefaultWiredHeadsetUsing);
                                markWiredHeadsetDisconnectForLog();
                            }
                        }
                    }
                } else if (TextUtils.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, action)) {
                    // A missing extra (-1), CONNECTING and DISCONNECTING all take the disconnect
                    // branch, which acts only if a connection was recorded.
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                    if (state == BluetoothHeadset.STATE_CONNECTED) {
                        if (!isBluetoothHeadsetConnected) {
                            //蓝牙连接
                            isBluetoothHeadsetUsingChange = !isBluetoothHeadsetUsing;
                            isWiredHeadsetUsingChange = isWiredHeadsetUsing;
                            isDefaultWiredHeadsetUsingChange = isDefaultWiredHeadsetUsing;

                            isBluetoothHeadsetConnected = isBluetoothHeadsetUsing = true;
                            isWiredHeadsetUsing = false;
                            isDefaultWiredHeadsetUsing = false;
                            if (mListener != null) {
                                // Broadcast callbacks pass firstCall false; only the register
                                // snapshot and fireNow pass true.
                                mListener.onHeadsetConnectStatusChanged(false, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, isWiredHeadsetUsingChange, isBluetoothHeadsetUsingChange, isDefaultWiredHeadsetUsingChange, isDefaultWiredHeadsetUsing);
                            }
                            notifyExtraSubscribers(false, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, isWiredHeadsetUsingChange, isBluetoothHeadsetUsingChange, isDefaultWiredHeadsetUsingChange, isDefaultWiredHeadsetUsing);
                            scanDevicesAndReport(false);
                        }
                    } else {
                        if (isBluetoothHeadsetConnected) {
                            //蓝牙断开
                            isBluetoothHeadsetUsingChange = isBluetoothHeadsetUsing;
                            isWiredHeadsetUsingChange = !isWiredHeadsetUsing && isWiredHeadsetConnected;
                            isDefaultWiredHeadsetUsingChange = isDefaultWiredHeadsetUsing;

                            isBluetoothHeadsetConnected = isBluetoothHeadsetUsing = false;
                            isWiredHeadsetUsing = isWiredHeadsetConnected;
                            isDefaultWiredHeadsetUsing = false;
                            if (mListener != null) {
                                mListener.onHeadsetConnectStatusChanged(false, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, isWiredHeadsetUsingChange, isBluetoothHeadsetUsingChange, isDefaultWiredHeadsetUsingChange, isDefaultWiredHeadsetUsing);
                            }
                            notifyExtraSubscribers(false, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, isWiredHeadsetUsingChange, isBluetoothHeadsetUsingChange, isDefaultWiredHeadsetUsingChange, isDefaultWiredHeadsetUsing);
                            markWirelessHeadsetDisconnectForLog();
                        }
                    }
                }
            }
        };

    }

    /**
     * The listener is queued before the optional immediate call, which sends the current flags
     * with firstCall true and every change marker false. A null listener is not queued, but a
     * subscription wrapping null is still returned.
     */
    public Subscription subscribeHeadsetStatusChanged(HeadsetStatusListener listener, boolean fireNow) {
        if (listener != null) {
            mExtraSubscribers.offer(listener);
            if (fireNow) {
                listener.onHeadsetConnectStatusChanged(true, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, false, false, false, isDefaultWiredHeadsetUsing);
            }
        }
        return new ExtraHeadsetStatusSubscription(this, listener);
    }

    /**
     * Reports a headset in use, not merely connected. The broadcast handlers fall back to the
     * other connected headset on a disconnect, so in their states this is false only when neither
     * is connected.
     */
    public boolean isHeadsetConnected() {
        return isWiredHeadsetUsing() || isBluetoothHeadsetUsing();
    }

    public boolean isWiredHeadsetUsing() {
        return isWiredHeadsetUsing;
    }

    /**
     * Excludes the case where wired was chosen at register time while Bluetooth also appeared
     * connected.
     */
    public boolean isSurelyWiredHeadsetUsing() {
        return isWiredHeadsetUsing && !isDefaultWiredHeadsetUsing;
    }

    public boolean isWiredHeadsetConnected() {
        return isWiredHeadsetConnected;
    }

    public boolean isBluetoothHeadsetUsing() {
        return isBluetoothHeadsetUsing;
    }

    public boolean isBluetoothHeadsetConnected() {
        return isBluetoothHeadsetConnected;
    }

    public boolean isDefaultWiredHeadsetUsing() {
        return isDefaultWiredHeadsetUsing;
    }

    /**
     * Calling again with the same context does nothing, so the state is not re-probed. A different
     * context first unregisters the old one. The flags read false until the background probe fills
     * them in.
     */
    public void register(final Context context) {
        if (mCurrentContext != context) {
            unregister();
            final long currentTimeStamp = registerTimestamp = System.currentTimeMillis();
            mCurrentContext = context;
            isBluetoothHeadsetConnected = isBluetoothHeadsetUsing = isWiredHeadsetConnected = isWiredHeadsetUsing = isDefaultWiredHeadsetUsing = false;
            BaseApplication.getAppStatusConfig();
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int requestCode, Object[] params) {
                    // A later register() or unregister() has replaced the token, so this probe
                    // must not touch the flags.
                    if (registerTimestamp != currentTimeStamp) {
                        return;
                    }
                    boolean bluetoothPermissionGranted = false;
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // Bluetooth is probed only when the adapter is enabled. When it is off,
                    // bluetoothPermissionGranted stays false, which later forces a device report.
                    if (adapter != null && adapter.isEnabled()) {
                        bluetoothPermissionGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
                        try {
                            int profile = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                            // A SecurityException thrown for a missing permission is swallowed,
                            // and the Bluetooth flags stay false.
                            isBluetoothHeadsetConnected = isBluetoothHeadsetUsing = (profile == BluetoothProfile.STATE_CONNECTED);
                        } catch (SecurityException ex) {
                        }
                    }

                    Object audioService = context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioService instanceof AudioManager) {
                        // The first matching output wins via break. Wired types match directly,
                        // and a generic USB device matches only if its product name mentions a
                        // headset or earphones.
                        if (Build.VERSION.SDK_INT >= 23) {
                            AudioDeviceInfo[] devices = ((AudioManager) audioService).getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                            if (devices != null && devices.length > 0) {
                                for (AudioDeviceInfo info : devices) {
                                    if (info == null) {
                                        continue;
                                    }
                                    int type = info.getType();
                                    CharSequence productName = info.getProductName();
                                    if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                                            || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                                            || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                                        isWiredHeadsetConnected = isWiredHeadsetUsing = true;
                                        // Wired always wins here. The default flag records that
                                        // Bluetooth had looked connected and was overridden.
                                        isDefaultWiredHeadsetUsing = isBluetoothHeadsetUsing;
                                        isBluetoothHeadsetUsing = false;
                                        break;
                                    } else if (type == AudioDeviceInfo.TYPE_USB_DEVICE && productName != null) {
                                        // An English locale keeps the lower-casing independent of
                                        // the device locale.
                                        String name = productName.toString().toLowerCase(Locale.ENGLISH);
                                        if (name.length() > 0 && (name.contains("headset") || name.contains("earphones"))) {
                                            isWiredHeadsetConnected = isWiredHeadsetUsing = true;
                                            isDefaultWiredHeadsetUsing = isBluetoothHeadsetUsing;
                                            isBluetoothHeadsetUsing = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Before API 23, only the boolean wired check is available and USB
                            // devices are not considered.
                            boolean isWiredHeadsetOn = ((AudioManager) audioService).isWiredHeadsetOn();
                            if (isWiredHeadsetOn) {
                                isWiredHeadsetConnected = isWiredHeadsetUsing = true;
                                isDefaultWiredHeadsetUsing = isBluetoothHeadsetUsing;
                                isBluetoothHeadsetUsing = false;
                            }
                        }
                    }

                    // Snapshot and receiver registration both run on the UI thread, and the
                    // receiver is registered only after the snapshot is sent. If unregister() ran
                    // in between, the stale check keeps the receiver unregistered.
                    new Task(-1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int requestCode, Object[] params) {
                            if (registerTimestamp != currentTimeStamp) {
                                return;
                            }
                            if (mListener != null) {
                                // The initial snapshot marks both usage flags as changed, and it
                                // marks the default-wired flag as changed exactly when that flag
                                // is set.
                                mListener.onHeadsetConnectStatusChanged(true, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, true, true, isDefaultWiredHeadsetUsing, isDefaultWiredHeadsetUsing);
                            }
                            notifyExtraSubscribers(true, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, true, true, isDefaultWiredHeadsetUsing, isDefaultWiredHeadsetUsing);
                            // ACTION_HEADSET_PLUG is sticky and may be delivered right away. If it
                            // repeats the probed state, the transition guards in onReceive produce
                            // no second callback.
                            context.registerReceiver(mReceiver, mIntentFilter);
                        }
                    }).postToUI();

                    // Runs on the background thread right after posting, so it may finish before
                    // the UI snapshot. It is forced when the adapter was off or the permission was
                    // denied.
                    scanDevicesAndReport(!bluetoothPermissionGranted);
                }
            }).postToBackground();
        }
    }

    /**
     * The IllegalArgumentException covers a receiver that was never registered, for example when
     * this runs before the UI task. The flags are left as they were; only the context and token
     * are cleared.
     */
    public void unregister() {
        if (mCurrentContext != null) {
            try {
                mCurrentContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException ex) {
            }
        }
        mCurrentContext = null;
        registerTimestamp = 0;
    }

    /**
     * Called right after the main listener in every path, with identical arguments.
     */
    private void notifyExtraSubscribers(boolean firstNotify, boolean isWiredHeadsetUsing, boolean isBluetoothHeadsetUsing, boolean isWiredHeadsetConnected, boolean isBluetoothHeadsetConnected, boolean isWiredHeadsetUsingChange, boolean isBluetoothHeadsetUsingChange, boolean isDefaultWiredHeadsetUsingChange, boolean isDefaultWiredHeadsetUsing) {
        Iterator<HeadsetStatusListener> it = mExtraSubscribers.iterator();
        while (it.hasNext()) {
            HeadsetStatusListener item = it.next();
            if (item == null) {
                it.remove();
            } else {
                item.onHeadsetConnectStatusChanged(firstNotify, isWiredHeadsetUsing, isBluetoothHeadsetUsing, isWiredHeadsetConnected, isBluetoothHeadsetConnected, isWiredHeadsetUsingChange, isBluetoothHeadsetUsingChange, isDefaultWiredHeadsetUsingChange, isDefaultWiredHeadsetUsing);
            }
        }
    }

    /**
     * Reads mCurrentContext once, so an unregister that runs concurrently makes this a no-op
     * instead of a null dereference.
     */
    private void scanDevicesAndReport(boolean force) {
        Context context = mCurrentContext;
        if (Build.VERSION.SDK_INT >= 23 && context != null) {
            // The class lock is shared with the mark methods and across instances, because the
            // compared fields are static.
            synchronized (HeadsetStatusBroadcastReceiver.class) {
                // Runs only on a forced call or when a connection flag differs from the last scan.
                // Example: after a wired plug, wired is true and its log flag is false, so a scan
                // runs. A disconnect resets the log flag to match, so it never scans.
                if (force || isBluetoothHeadsetConnected != isWirelessHeadsetConnectedForLog || isWiredHeadsetConnected != isWiredHeadsetConnectedForLog) {
                    isWirelessHeadsetConnectedForLog = isBluetoothHeadsetConnected;
                    isWiredHeadsetConnectedForLog = isWiredHeadsetConnected;
                    Object audioService = context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioService instanceof AudioManager) {
                        asyncReport((AudioManager) audioService);
                    }
                }
            }
        }
    }

    private void asyncReport(final AudioManager am) {
        // On the main thread, the work is re-posted to the background. There the same method runs
        // again and takes the else branch, so the device query stays off the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task task = new Task(-1, (task1, requestCode, params) -> asyncReport(am));
            task.postToBackground();
        } else {
            JSONObject data = null;
            AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (devices != null && devices.length > 0) {
                JSONArray deviceList = new JSONArray();
                // Only headset-like, Bluetooth and generic USB outputs are listed. Any exception
                // while reading a device, including a null entry, skips just that device.
                for (AudioDeviceInfo info : devices) {
                    try {
                        int type = info.getType();
                        if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                                || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                                || type == AudioDeviceInfo.TYPE_USB_HEADSET
                                || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                                || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                                || type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                            CharSequence productName = info.getProductName();
                            JSONObject deviceData = new JSONObject();
                            deviceData.put("type", type);
                            // A null product name removes the "name" key, so such entries carry
                            // only the type.
                            deviceData.put("name", productName);
                            deviceList.put(deviceData);
                        }
                    } catch (Exception ex) {
                    }
                }
                if (deviceList.length() > 0) {
                    String deviceListString = deviceList.toString();
                    // The MD5 hex of the JSON list is reduced to its String hash code and compared
                    // with the stored code. The same devices in the same order yield no report.
                    String reportCode = new HashUtils().md5String(deviceListString);
                    int reportCodeHash = reportCode.hashCode();
                    XMLSPHelperExtend xmlspHelperExtend = HelperUtils.getHelperAppInstance();
                    if (xmlspHelperExtend.getDeviceOutputReportCode() != reportCodeHash) {
                        try {
                            data = new JSONObject();
                            data.put("devices", deviceList);
                            // The new code is stored before reporting, and only when building the
                            // payload succeeded. A JSONException therefore leaves the old code, so
                            // a later scan retries.
                            xmlspHelperExtend.setDeviceOutputReportCode(reportCodeHash);
                        } catch (JSONException ex) {
                        }
                    }
                }
            }
            if (data != null) {
                LogApi.ins().report("DEVICES_OUTPUTS", data);
            }
        }
    }

    /**
     * Clearing the log flag on disconnect means the next wired plug differs from it and rescans.
     */
    private void markWiredHeadsetDisconnectForLog() {
        synchronized (HeadsetStatusBroadcastReceiver.class) {
            isWiredHeadsetConnectedForLog = false;
        }
    }

    private void markWirelessHeadsetDisconnectForLog() {
        synchronized (HeadsetStatusBroadcastReceiver.class) {
            isWirelessHeadsetConnectedForLog = false;
        }
    }

    /**
     * The first four flags give the state after the event. The three change markers say which
     * usage flags flipped, and the last flag is the current default-wired value.
     */
    public interface HeadsetStatusListener {
        void onHeadsetConnectStatusChanged(boolean firstCall, boolean isWiredHeadsetUsing, boolean isBluetoothHeadsetUsing, boolean isWiredHeadsetConnected, boolean isBluetoothHeadsetConnected, boolean isWiredHeadsetUsingChange, boolean isBluetoothHeadsetUsingChange, boolean isDefaultWiredHeadsetUsingChange, boolean isDefaultWiredHeadsetUsing);
    }


    /**
     * Ties a subscriber to this receiver's queue, so the subscription's state always reflects
     * queue membership.
     */
    private static final class ExtraHeadsetStatusSubscription extends SubscriptionImpl<HeadsetStatusBroadcastReceiver, HeadsetStatusListener> {
        private ExtraHeadsetStatusSubscription(HeadsetStatusBroadcastReceiver obj, HeadsetStatusListener listener) {
            super(obj, listener);
        }

        @Override
        protected boolean isUnsubscribed(HeadsetStatusBroadcastReceiver obj, HeadsetStatusListener listener) {
            // With duplicates queued, one unsubscribe removes a single copy, so this still reports
            // subscribed.
            return !obj.mExtraSubscribers.contains(listener);
        }

        @Override
        protected void unsubscribe(HeadsetStatusBroadcastReceiver obj, HeadsetStatusListener listener) {
            obj.mExtraSubscribers.remove(listener);
        }
    }

}
