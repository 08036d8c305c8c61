/*
 * Turns a latitude and longitude into a short, readable address by reverse geocoding with the map
 * SDK's GeoCoder. BD.request attaches a listener to its single GeoCoder and starts the lookup.
 * When the reverse result comes back, onAnalyzeReverseGeo builds the address text from
 * administrative parts and the first nearby point of interest, and the caller's ICallback gets
 * either that text or a failure. An empty result and an exception while starting the lookup both
 * end in onFail. destroy releases this GeoCoder, while the static destory shuts down BMapManager
 * for the whole app.
 */
package com.pelnoren.chunk.app.common.location;

import android.text.TextUtils;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

public final class LocationGEO {

    public static class BD {

        private final GeoCoder mGeoCoder;

        public BD() {
            mGeoCoder = GeoCoder.newInstance();
        }

        /**
         * The result comes through listener, not as a return value; the GeoCoder listener is set
         * again on every call, so the one attached is the one from the latest request.
         */
        public void request(double latitude, double longitude, ICallback listener) {
            LatLng ll = new LatLng(latitude, longitude);
            ReverseGeoCodeOption option = new ReverseGeoCodeOption();
            option.location(ll);
            try {
                mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult result) {
                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                        String address = onAnalyzeReverseGeo(result);
                        if (TextUtils.isEmpty(address)) {
                            listener.onFail();
                        } else {
                            listener.onSuccess(address);
                        }
                    }
                });
                mGeoCoder.reverseGeoCode(option);
            } catch (Exception e) {
                listener.onFail();
            }
        }

        /**
         * Returns null unless the result reports NO_ERROR and at least one non-blank part
         * survives; parts are gathered from broad to narrow, duplicates are dropped, and the rest
         * are joined with a full-width comma.
         */
        private String onAnalyzeReverseGeo(ReverseGeoCodeResult result) {
            String address = null;
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                // This is not a cap of three: the check after appending breaks only once the count
                // exceeds 3. Up to four parts are joined, e.g. city, district, town and street out
                // of a list of six, and the others are dropped.
                int addressNumberMax = 3;
                ArrayList<String> tmpAddressList = new ArrayList<>();
                ReverseGeoCodeResult.AddressComponent addrInfo = result.getAddressDetail();
                if (addrInfo != null) {
                    // Province names ending with "省" are left out
                    String province = addrInfo.province;
                    if (!TextUtils.isEmpty(province) && !province.endsWith("省")) {
                        addWithoutSame(tmpAddressList, province);
                    }

                    String city = addrInfo.city;
                    if (!TextUtils.isEmpty(city)) {
                        addWithoutSame(tmpAddressList, city);
                    }

                    String district = addrInfo.district;
                    if (!TextUtils.isEmpty(district)) {
                        addWithoutSame(tmpAddressList, district);
                    }

                    String town = addrInfo.town;
                    if (!TextUtils.isEmpty(town)) {
                        addWithoutSame(tmpAddressList, town);
                    }

                    String street = addrInfo.street;
                    if (!TextUtils.isEmpty(street)) {
                        addWithoutSame(tmpAddressList, street);
                    }

                    String streetNumber = addrInfo.streetNumber;
                    if (!TextUtils.isEmpty(streetNumber)) {
                        addWithoutSame(tmpAddressList, streetNumber);
                    }
                }

                // Only the first point of interest is used, and its name goes last, so it is kept
                // only when fewer than four non-blank parts come before it.
                List<PoiInfo> poiList = result.getPoiList();
                if (poiList != null && poiList.size() > 0) {
                    PoiInfo poiInfo = poiList.get(0);
                    if (poiInfo != null) {
                        String poiAddress = poiInfo.getName();
                        if (!TextUtils.isEmpty(poiAddress)) {
                            addWithoutSame(tmpAddressList, poiAddress);
                        }
                    }
                }

                StringBuilder tmpAddressText = new StringBuilder();
                int addCount = 0;
                for (String addr : tmpAddressList) {
                    if (addr == null) {
                        continue;
                    }

                    // Entries were checked as non-empty when added but may still be whitespace
                    // only; those are skipped without counting toward the limit.
                    addr = addr.trim();
                    if (addr.length() == 0) {
                        continue;
                    }

                    if (tmpAddressText.length() > 0) {
                        tmpAddressText.append("，");
                    }
                    tmpAddressText.append(addr);

                    if (++addCount > addressNumberMax) {
                        break;
                    }
                }

                if (tmpAddressText.length() > 0) {
                    address = tmpAddressText.toString();
                    tmpAddressText.setLength(0);
                }
            }

            return address;
        }

        /**
         * Appends text only if it is non-empty and not already present by exact string match, so a
         * city equal to the province is kept once; returns whether it was added.
         */
        private boolean addWithoutSame(ArrayList<String> texts, String text) {
            boolean result = false;
            if (texts != null && !TextUtils.isEmpty(text)) {
                boolean same = false;
                for (String t : texts) {
                    same = TextUtils.equals(t, text);
                    if (same) {
                        break;
                    }
                }

                if (!same) {
                    texts.add(text);
                    result = true;
                }
            }

            return result;
        }

        public interface ICallback {

            void onSuccess(String address);

            void onFail();

        }

        /**
         * Shuts down the SDK manager shared by the whole app, unlike destroy, which releases only
         * this instance's GeoCoder.
         */
        public static void destory() {
            BMapManager.destroy();
        }

        /**
         * mGeoCoder is final and created only in the constructor, so after this a new BD is needed
         * for further lookups.
         */
        public void destroy() {
            mGeoCoder.destroy();
        }
    }

}
