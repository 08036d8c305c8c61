/*
 * Sync adapter whose run only checks login state: it adds to numAuthExceptions when the current
 * user is not logged in, resets it to zero otherwise, and counts any exception as a parse
 * exception. The marker helpers keep a long in the account's user data under SYNC_MARKER_KEY,
 * written and read as a decimal string.
 */
package com.pelnoren.chunk.controller.activity.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.LogUtil;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private final Context mContext;
    private final AccountManager mAccountManager;

    private final String SYNC_MARKER_KEY = "com.pelnoren.android.sync.marker";

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
        mAccountManager = AccountManager.get(context);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        try {
            BaseUserConfig userConfig = BaseUserConfig.ins();
            if (!userConfig.isLogin(userConfig.getUserId())) {
                // The SyncResult stats are how the run's outcome reaches the sync framework; no
                // data is exchanged in this run.
                ++syncResult.stats.numAuthExceptions;
            } else {
                syncResult.stats.numAuthExceptions = 0;
            }
        } catch (Exception e) {
            LogUtil.d("SyncAdapter", e);
            ++syncResult.stats.numParseExceptions;
        }
    }

    private long getServerSyncMarker(Account account) {
        String markerString = mAccountManager.getUserData(account, SYNC_MARKER_KEY);
        // A missing or empty marker reads as 0, while a stored "42" reads as 42; a non-numeric
        // string makes parseLong throw.
        if (!TextUtils.isEmpty(markerString)) {
            return Long.parseLong(markerString);
        }
        return 0;
    }

    private void setServerSyncMarker(Account account, long marker) {
        // Written with Long.toString so getServerSyncMarker can read it back with Long.parseLong.
        mAccountManager.setUserData(account, SYNC_MARKER_KEY, Long.toString(marker));
    }
}
