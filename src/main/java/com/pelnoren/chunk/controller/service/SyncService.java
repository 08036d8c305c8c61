package com.pelnoren.chunk.controller.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelnoren.chunk.controller.activity.auth.SyncAdapter;

import java.lang.ref.WeakReference;

public final class SyncService extends Service {

    static SyncAdapter init(Context context) {
        // Double-checked: a new adapter is built when there is none, or its weak referent was
        // cleared or enqueued. The re-check under the lock stops two threads from each building
        // one.
        if(gAdapter == null || gAdapter.get() == null || gAdapter.isEnqueued()) {
            synchronized (gSyncAdapterLocker) {
                if(gAdapter == null || gAdapter.get() == null || gAdapter.isEnqueued()) {
                    // Only this weak reference holds the adapter.
                    gAdapter = new WeakReference<>(new SyncAdapter(context, true));
                }
            }
        }
        // Read again outside the lock, so this can be null if the adapter was collected meanwhile;
        // onBind then returns null.
        return gAdapter.get();
    }

    private static WeakReference<SyncAdapter> gAdapter = null;
    private static final Object gSyncAdapterLocker = new Object();

    @Override
    public void onCreate() {
        init(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        final SyncAdapter adapter = init(getApplicationContext());
        return adapter != null ? adapter.getSyncAdapterBinder() : null;
    }
}
