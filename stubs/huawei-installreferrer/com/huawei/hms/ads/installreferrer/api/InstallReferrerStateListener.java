// Stand-in for the Huawei Ads install referrer SDK's listener type (com.huawei.hms:ads-installreferrer,
// not served by Maven Central). Only this type is here: the Branch SDK names it in a class that the
// JVM verifies when Branch reads its referrer stores, while Branch itself asks for
// InstallReferrerClient before using the SDK; that stays absent, as on a device without AppGallery.
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
