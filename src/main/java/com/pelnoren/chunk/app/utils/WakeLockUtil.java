/*
 * Holds one full wake lock, which keeps the screen and CPU on; it is created on the first acquire
 * and discarded by release.
 */
package com.pelnoren.chunk.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.MainThread;

import com.pelnoren.party.PelnoRenApplication;

public class WakeLockUtil {
    /**
     * Null means no lock; acquire creates it, and release and creation failures set it back to
     * null.
     */
    private static volatile PowerManager.WakeLock gWakeLock = null;

    @SuppressLint({"WakelockTimeout"})
    @MainThread
    public static void acquire() {
        Context context = PelnoRenApplication.getContext();
        if (gWakeLock == null && context != null) {
            Object service = context.getSystemService(Context.POWER_SERVICE);
            if (service instanceof PowerManager) {
                PowerManager pm = (PowerManager) service;

                try {
                    gWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "pelnoren.party.g");
                    // Not reference counted, so any number of acquire calls is undone by one
                    // release.
                    gWakeLock.setReferenceCounted(false);
                } catch (Exception e) {
                    if (gWakeLock != null) {
                        try {
                            gWakeLock.release();
                        } catch (Exception releaseError) {
                        } finally {
                            gWakeLock = null;
                        }
                    }
                }
            }
        }

        // Held with no timeout until release; acquire errors are ignored.
        if (gWakeLock != null) {
            try {
                gWakeLock.acquire();
            } catch (Exception e) {
            }
        }

    }

    @MainThread
    public static void release() {
        if (gWakeLock != null) {
            try {
                // The finally clears the field even when release throws, so the next acquire
                // builds a new lock.
                gWakeLock.release();
            } catch (Exception e) {
                return;
            } finally {
                gWakeLock = null;
            }

        }
    }
}
