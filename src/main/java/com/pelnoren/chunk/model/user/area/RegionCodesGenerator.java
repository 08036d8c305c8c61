package com.pelnoren.chunk.model.user.area;

import android.text.TextUtils;

import com.pelnoren.chunk.model.login.CountryCallingCodesEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The regions a user can pick (ISO 3166 two-letter codes, with their name and currency symbol
 * resources), and the countries with their telephone calling codes for phone login.
 */
public class RegionCodesGenerator {

    /**
     * The selectable regions; the special "others" entry is added at the end when asked for.
     */
    public List<RegionCodesEntity> generateRegionCodes(boolean includeOthers) {
        List<RegionCodesEntity> list = new ArrayList<>();
        list.add(new RegionCodesEntity("CN", R.string.region_name_cn, R.string.region_currency_cn));
        list.add(new RegionCodesEntity("HK", R.string.region_name_hk, R.string.region_currency_hk));
        list.add(new RegionCodesEntity("TW", R.string.region_name_tw, R.string.region_currency_tw));
        list.add(new RegionCodesEntity("MO", R.string.region_name_mo, R.string.region_currency_mo));
        list.add(new RegionCodesEntity("SG", R.string.region_name_sg, R.string.region_currency_sg));
        list.add(new RegionCodesEntity("MY", R.string.region_name_my, R.string.region_currency_my));
        list.add(new RegionCodesEntity("ID", R.string.region_name_id, R.string.region_currency_id));
        list.add(new RegionCodesEntity("TH", R.string.region_name_th, R.string.region_currency_th));
        list.add(new RegionCodesEntity("PH", R.string.region_name_ph, R.string.region_currency_ph));
        list.add(new RegionCodesEntity("VN", R.string.region_name_vn, R.string.region_currency_vn));
        list.add(new RegionCodesEntity("JP", R.string.region_name_jp, R.string.region_currency_jp));
        list.add(new RegionCodesEntity("KR", R.string.region_name_kr, R.string.region_currency_kr));
        list.add(new RegionCodesEntity("US", R.string.region_name_us, R.string.region_currency_us));
        list.add(new RegionCodesEntity("CA", R.string.region_name_ca, R.string.region_currency_ca));
        list.add(new RegionCodesEntity("GB", R.string.region_name_gb, R.string.region_currency_gb));
        list.add(new RegionCodesEntity("AU", R.string.region_name_au, R.string.region_currency_au));
        if (includeOthers) {
            list.add(new RegionCodesEntity(RegionCodesEntity.SPECIAL_BREVITY_CODE_OTHERS, R.string.region_name_others, R.string.region_currency_others));
        }
        return list;
    }

    /**
     * The region of a user who has not chosen one.
     */
    public RegionCodesEntity generateDefaultRegionCode() {
        return new RegionCodesEntity(RegionCodesEntity.SPECIAL_BREVITY_CODE_IN_COMPLETE, R.string.region_name_others, R.string.region_currency_others);
    }

    /**
     * The region with the given code, case ignored (the special codes included); null for an
     * empty or unknown code.
     */
    public RegionCodesEntity findRegionCodeByBrevityCode(String brevityCode) {
        if (TextUtils.isEmpty(brevityCode)) {
            return null;
        }
        for (RegionCodesEntity entity : generateRegionCodes(true)) {
            if (entity.brevityCode.equalsIgnoreCase(brevityCode)) {
                return entity;
            }
        }
        RegionCodesEntity incomplete = generateDefaultRegionCode();
        return incomplete.brevityCode.equalsIgnoreCase(brevityCode) ? incomplete : null;
    }

    /**
     * The region of the SIM card's country (ISO code, any case); without a match, the "others"
     * entry when othersIfNotFound is set, else null.
     */
    public RegionCodesEntity findRegionCodeByDeviceICC(boolean othersIfNotFound, String deviceICC) {
        List<RegionCodesEntity> codes = generateRegionCodes(true);
        RegionCodesEntity others = null;
        for (RegionCodesEntity entity : codes) {
            if (entity.isOthers()) {
                others = entity;
            } else if (!TextUtils.isEmpty(deviceICC) && entity.brevityCode.equalsIgnoreCase(deviceICC)) {
                return entity;
            }
        }
        return othersIfNotFound ? others : null;
    }

    /**
     * Countries with their calling codes, in the international form ("00" and the code).
     */
    public List<CountryCallingCodesEntity> generateCountryCallingCodes() {
        List<CountryCallingCodesEntity> list = new ArrayList<>();
        list.add(new CountryCallingCodesEntity("CN", "0086", R.string.region_name_cn, R.string.region_currency_cn));
        list.add(new CountryCallingCodesEntity("HK", "00852", R.string.region_name_hk, R.string.region_currency_hk));
        list.add(new CountryCallingCodesEntity("TW", "00886", R.string.region_name_tw, R.string.region_currency_tw));
        list.add(new CountryCallingCodesEntity("MO", "00853", R.string.region_name_mo, R.string.region_currency_mo));
        list.add(new CountryCallingCodesEntity("SG", "0065", R.string.region_name_sg, R.string.region_currency_sg));
        list.add(new CountryCallingCodesEntity("MY", "0060", R.string.region_name_my, R.string.region_currency_my));
        list.add(new CountryCallingCodesEntity("ID", "0062", R.string.region_name_id, R.string.region_currency_id));
        list.add(new CountryCallingCodesEntity("TH", "0066", R.string.region_name_th, R.string.region_currency_th));
        list.add(new CountryCallingCodesEntity("PH", "0063", R.string.region_name_ph, R.string.region_currency_ph));
        list.add(new CountryCallingCodesEntity("VN", "0084", R.string.region_name_vn, R.string.region_currency_vn));
        list.add(new CountryCallingCodesEntity("JP", "0081", R.string.region_name_jp, R.string.region_currency_jp));
        list.add(new CountryCallingCodesEntity("KR", "0082", R.string.region_name_kr, R.string.region_currency_kr));
        list.add(new CountryCallingCodesEntity("US", "001", R.string.region_name_us, R.string.region_currency_us));
        list.add(new CountryCallingCodesEntity("CA", "001", R.string.region_name_ca, R.string.region_currency_ca));
        list.add(new CountryCallingCodesEntity("GB", "0044", R.string.region_name_gb, R.string.region_currency_gb));
        list.add(new CountryCallingCodesEntity("AU", "0061", R.string.region_name_au, R.string.region_currency_au));
        return list;
    }

    /**
     * China's calling code.
     */
    public CountryCallingCodesEntity generateDefaultCountryCallingCode() {
        return generateCountryCallingCodes().get(0);
    }

    /**
     * The country with the given calling code, written with or without "+" or leading zeros; the
     * first country sharing it when several do. Null when none matches.
     */
    public CountryCallingCodesEntity findCountryCallingCodeByCallingCode(String callingCode) {
        String wanted = stripCallingCode(callingCode);
        if (TextUtils.isEmpty(wanted)) {
            return null;
        }
        for (CountryCallingCodesEntity entity : generateCountryCallingCodes()) {
            if (wanted.equals(entity.displayCallingCode)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * The country of the SIM card (ISO code, any case); null when none matches.
     */
    public CountryCallingCodesEntity findCountryCallingCodeByDeviceICC(String deviceICC) {
        if (TextUtils.isEmpty(deviceICC)) {
            return null;
        }
        for (CountryCallingCodesEntity entity : generateCountryCallingCodes()) {
            if (entity.brevityCode.equalsIgnoreCase(deviceICC)) {
                return entity;
            }
        }
        return null;
    }

    private static String stripCallingCode(String callingCode) {
        if (callingCode == null) {
            return null;
        }
        String code = callingCode.trim();
        int start = 0;
        while (start < code.length() && (code.charAt(start) == '+' || code.charAt(start) == '0')) {
            start++;
        }
        return code.substring(start);
    }
}
