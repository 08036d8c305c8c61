package com.megvii.licensemanager.sdk;

/**
 * A Megvii SDK's licence side: the machine context a licence is made for, storing a licence, the
 * expiry of the stored one, and the SDK version.
 */
public interface ILicenseManager {

    String getContext(String context);

    int setLicense(String license, String image);

    /**
     * Expiry time of the stored licence in milliseconds, 0 when there is none or it is invalid.
     */
    long checkCachedLicense();

    String getVersion();
}
