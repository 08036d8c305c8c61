// Stand-in for the Baidu Map SDK's GeoCoder (not served by Maven Central): reverse geocoding is handed to the platform's android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GeoCoder {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        final Context context = SDKInitializer.getContext();
        if (option == null || option.location == null || context == null || executor.isShutdown()) {
            return false;
        }
        executor.execute(() -> {
            ReverseGeoCodeResult result = new ReverseGeoCodeResult();
            try {
                List<Address> addresses = Geocoder.isPresent()
                        ? new Geocoder(context, Locale.getDefault()).getFromLocation(option.location.latitude, option.location.longitude, 1)
                        : null;
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    ReverseGeoCodeResult.AddressComponent component = new ReverseGeoCodeResult.AddressComponent();
                    component.province = address.getAdminArea();
                    component.city = address.getLocality();
                    component.district = address.getSubLocality();
                    component.town = address.getSubAdminArea();
                    component.street = address.getThoroughfare();
                    component.streetNumber = address.getSubThoroughfare();
                    result.addressDetail = component;
                    if (address.getFeatureName() != null) {
                        result.poiList.add(new PoiInfo(address.getFeatureName()));
                    }
                    result.error = SearchResult.ERRORNO.NO_ERROR;
                }
            } catch (IOException | IllegalArgumentException e) {
                result.error = SearchResult.ERRORNO.NETWORK_ERROR;
            }
            main.post(() -> {
                OnGetGeoCoderResultListener l = listener;
                if (l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            });
        });
        return true;
    }

    public void destroy() {
        listener = null;
        executor.shutdownNow();
    }
}
