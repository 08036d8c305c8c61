// Stand-in for the WhatsApp OTP Android SDK's WhatsAppOtpHandler (not served by Maven Central): finds an installed WhatsApp and tells it a code is wanted.
package com.whatsapp.otp.android.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class WhatsAppOtpHandler {

    static final String[] WHATSAPP_PACKAGES = {"com.whatsapp", "com.whatsapp.w4b"};
    static final String EXTRA_CALLER_INFO = "_ci_";
    private static final String ACTION_OTP_REQUESTED = "com.whatsapp.otp.OTP_REQUESTED";

    private static List<String> installedPackages(Context context) {
        List<String> installed = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (String pkg : WHATSAPP_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                installed.add(pkg);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return installed;
    }

    public boolean isWhatsAppInstalled(Context context) {
        return context != null && !installedPackages(context).isEmpty();
    }

    public void sendOtpIntentToWhatsApp(Context context) {
        if (context == null) {
            return;
        }
        for (String pkg : installedPackages(context)) {
            Intent intent = new Intent(ACTION_OTP_REQUESTED);
            intent.setPackage(pkg);
            PendingIntent callerInfo = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            intent.putExtra(EXTRA_CALLER_INFO, callerInfo);
            context.sendBroadcast(intent);
        }
    }
}
