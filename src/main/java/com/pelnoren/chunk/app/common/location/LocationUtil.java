/*
 * Turns stored country, province and city strings into a short display label, with a deprecated
 * path that instead formats the distance to the user's saved coordinates, plus a check whether the
 * GPS provider is on. For the three China names the city wins when present, a province matching
 * the Taiwan pattern yields an empty label, and otherwise the country is shown.
 */
package com.pelnoren.chunk.app.common.location;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.model.room.LocationEntity;

import java.util.Locale;
import java.util.regex.Pattern;

public class LocationUtil {

    /**
     * find() matches any of these spellings anywhere in the text, ignoring case for the Latin one,
     * so a province such as "Taiwan Province" matches.
     */
    private static final Pattern taiwanPattern = Pattern.compile("(台湾|台灣|臺灣|臺湾|taiwan)+", Pattern.CASE_INSENSITIVE);

    public static String getDisplayLocation(String countryInfo, String provinceInfo, String cityInfo) {
        String country = countryInfo;
        // A null country fails every equalsIgnoreCase test and is returned as null.
        if ("中国".equalsIgnoreCase(country) || "中國".equalsIgnoreCase(country) || "china".equalsIgnoreCase(country)) {
            // Example: ("China", "Guangdong", "Shenzhen") gives "Shenzhen", and ("China",
            // "Guangdong", "") gives "China".
            if (!TextUtils.isEmpty(cityInfo)) {
                country = cityInfo;
            } else if (!TextUtils.isEmpty(provinceInfo)) {
                final Pattern taiwanPattern = LocationUtil.taiwanPattern;
                if (taiwanPattern != null) {
                    if (taiwanPattern.matcher(provinceInfo).find()) {
                        country = "";
                    }
                }
            }
        }
        return country;
    }

    /**
     * Same rules as the string version, except that a null entity gives an empty string.
     */
    public static String getDisplayLocation(LocationEntity locationInfo) {
        String city = "";
        if (locationInfo != null) {
            String country = locationInfo.getCountry();
            if ("中国".equalsIgnoreCase(country) || "中國".equalsIgnoreCase(country) || "china".equalsIgnoreCase(country)) {
                String cityName = locationInfo.getCity();
                if (!TextUtils.isEmpty(cityName)) {
                    return cityName;
                }
                String province = locationInfo.getProvince();
                if (!TextUtils.isEmpty(province)) {
                    final Pattern taiwanPattern = LocationUtil.taiwanPattern;
                    if (taiwanPattern != null) {
                        if (taiwanPattern.matcher(province).find()) {
                            // city is still the empty string here.
                            return city;
                        }
                    }
                }
            }

            // A non-China country, or a China entry with no city and a province not matching the
            // pattern, shows the country, which may be null.
            city = country;
        }
        return city;
    }

    /**
     * 距离之间的计算已经不再使用。但逻辑未删。
     */
    @Deprecated
    public static String convertLocationToDistanceDeprecated(LocationEntity locationInfo) {
        // Null entity gives null; otherwise a distance label, or the city, then the country as
        // fallback.
        String city = null;
        if (locationInfo != null) {
            String country = locationInfo.getCountry();
            city = locationInfo.getCity();
            String longitude = locationInfo.getLongitude();
            String latitude = locationInfo.getLatitude();
            boolean isOK = !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude);

            // 用户的经纬度
            String userLongitude = BaseUserConfig.ins().getUserLongitude();
            String userLatitude = BaseUserConfig.ins().getUserLatitude();
            boolean isUserLoactionOK = !TextUtils.isEmpty(userLatitude) && !TextUtils.isEmpty(userLongitude);

            if ("中国".equalsIgnoreCase(country) || "中國".equalsIgnoreCase(country)
                    || "china".equalsIgnoreCase(country)) {
                if (isUserLoactionOK && BaseUserConfig.ins().isLogin() && BaseUserConfig.ins().isUserLocationSwitchOn() && isOK) {
                    // A parse failure leaves the values not yet parsed at 0, so the distance is
                    // measured from or to 0,0.
                    double lon = 0d, lat = 0d;
                    double uLongitude = 0d, uLatitude = 0d;
                    try {
                        lon = Double.parseDouble(longitude);
                        lat = Double.parseDouble(latitude);

                        uLongitude = Double.parseDouble(userLongitude);
                        uLatitude = Double.parseDouble(userLatitude);
                    } catch (NumberFormatException e) {
                        // 解析失败的值按0处理
                    }
                    // Metres become km; example: 1234 m gives 1.234, shown as "1.2km", anything up
                    // to 0.1 km shows "0.1km", and 99.9 km or more falls back to the city, then
                    // the country.
                    float distance = getDistanceBetween(uLatitude, uLongitude, lat, lon);
                    //距离单位换成千米
                    distance = distance * 0.001f;
                    //保留1位小数
                    if (distance <= 0.1f) {
                        city = "0.1km";
                    } else if (distance < 99.9f) {
                        city = String.format(Locale.ENGLISH, "%.1fkm", distance);
                    } else if (TextUtils.isEmpty(city)) {
                        city = country;
                    }
                } else {
                    if (TextUtils.isEmpty(city)) {
                        city = country;
                    }
                }
            } else {
                city = country;
            }
        }
        return city;
    }

    /**
     * Despite the name, returns the plain display label with no distance.
     */
    public static String convertLocationToDistance(LocationEntity locationInfo) {
        return getDisplayLocation(locationInfo);
    }

    private static float getDistanceBetween(double lat1, double lon1, double lat2, double lon2) {
        // distanceBetween writes the distance in metres to index 0 and bearings to the later
        // slots, so three slots are allocated.
        float[] results = new float[3];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    public static boolean hasLocationProvider(Context context) {
        if (context != null) {
            Object obj = context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (obj != null) {
                android.location.LocationManager locationManager = (android.location.LocationManager) obj;
                try {
                    // Only the GPS provider is checked; a null context, a missing service or a
                    // thrown exception all give false.
                    return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
                } catch (Exception e) {
                    // 查询失败视为不可用
                }
            }
        }
        return false;
    }
}
