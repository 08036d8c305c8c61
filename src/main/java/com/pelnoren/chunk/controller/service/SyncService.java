/*
 * Hands out one SyncAdapter per process, shared through a static weak reference and created on
 * demand with the application context. Each service instance holds it strongly, keeping it alive
 * while the service exists, and onBind returns its sync binder.
 */
package com.pelnoren.chunk.controller.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelnoren.chunk.controller.activity.auth.SyncAdapter;

import java.lang.ref.WeakReference;

public final class SyncService extends Service {

    /**
     * Double-checked: the unlocked read is the fast path, and the check repeats under the lock so
     * two threads cannot each create an adapter; an enqueued reference counts as cleared.
     */
    static SyncAdapter init(Context context) {
        SyncAdapter adapter = gAdapter != null ? gAdapter.get() : null;
        if(adapter == null || gAdapter.isEnqueued()) {
            synchronized (gSyncAdapterLocker) {
                adapter = gAdapter != null ? gAdapter.get() : null;
                if(adapter == null || gAdapter.isEnqueued()) {
                    // The local variable holds the adapter strongly while the weak reference is set.
                    adapter = new SyncAdapter(context, true);
                    gAdapter = new WeakReference<>(adapter);
                }
            }
        }
        // The local strong reference keeps the adapter alive, so this is never null.
        return adapter;
    }

    private static WeakReference<SyncAdapter> gAdapter = null;
    private static final Object gSyncAdapterLocker = new Object();

    private SyncAdapter mAdapter = null;

    @Override
    public void onCreate() {
        mAdapter = init(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        final SyncAdapter adapter = init(getApplicationContext());
        return adapter != null ? adapter.getSyncAdapterBinder() : null;
    }
}
