// Stand-in for the Baidu Location SDK's LocationClient (not served by Maven Central): fixes come from the platform's android.location.LocationManager (last known location, WGS84) and addresses from android.location.Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationClient {

    private static final int REQUEST_OK = 0;
    private static final int REQUEST_NOT_STARTED = 1;
    private static final int MIN_SCAN_SPAN = 1000;

    private static volatile boolean sAgreePrivacy;

    private final Context context;
    private final LocationClientOption option;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Runnable scan = this::scanAgain;
    private volatile boolean started;

    public static void setAgreePrivacy(boolean agree) {
        sAgreePrivacy = agree;
    }

    public LocationClient(Context context, LocationClientOption option) {
        if (!sAgreePrivacy) {
            throw new IllegalStateException("privacy agreement not set");
        }
        this.context = context.getApplicationContext();
        this.option = option == null ? new LocationClientOption() : option;
    }

    public String getVersion() {
        return "stand-in";
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        locate();
    }

    public void stop() {
        started = false;
        main.removeCallbacks(scan);
    }

    public int requestLocation() {
        if (!started) {
            return REQUEST_NOT_STARTED;
        }
        locate();
        return REQUEST_OK;
    }

    private void scanAgain() {
        if (started) {
            locate();
        }
    }

    private void locate() {
        executor.execute(() -> {
            final BDLocation location = fix();
            main.post(() -> {
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
                main.removeCallbacks(scan);
                if (option.scanSpan >= MIN_SCAN_SPAN) {
                    main.postDelayed(scan, option.scanSpan);
                }
            });
        });
    }

    private BDLocation fix() {
        BDLocation result = new BDLocation();
        result.timeStamp = System.currentTimeMillis();
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    Location known = manager.getLastKnownLocation(provider);
                    if (known != null && (best == null || known.getTime() > best.getTime())) {
                        best = known;
                    }
                }
            }
        } catch (SecurityException e) {
            result.locTypeDescription = "no location permission";
            return result;
        }
        if (best == null) {
            result.locTypeDescription = "no location fix";
            return result;
        }
        result.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.latitude = best.getLatitude();
        result.longitude = best.getLongitude();
        result.locationID = best.getProvider() + ":" + best.getTime();
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    result.country = address.getCountryName();
                    result.province = address.getAdminArea();
                    result.city = address.getLocality();
                    result.addrStr = address.getAddressLine(0);
                }
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
        return result;
    }
}
