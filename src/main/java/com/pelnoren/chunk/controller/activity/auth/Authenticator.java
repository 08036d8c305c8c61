/*
 * Account authenticator plus static helpers for a single app account, named by the app_name string
 * and typed ACCOUNT_TYPE. add stores the access token as the account password and enables
 * automatic and periodic sync. has looks for a cached auth token or a stored password; check adds
 * only when has finds neither, update replaces, remove deletes, and requestSync asks for an
 * immediate sync. Each helper does nothing below API 22 or with a null context, and catches
 * exceptions rather than throwing. The overridden methods answer the system: getAuthToken returns
 * the stored password as the token, or an intent to AuthenticatorActivity.
 */
package com.pelnoren.chunk.controller.activity.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.pelnoren.chunk.PelnoRenApplication;
import com.pelnoren.chunk.analysis.BuglyManager;
import com.pushsdk.R;

import party.xlog.android.sdk.LogApi;

public final class Authenticator extends AbstractAccountAuthenticator {
    public static final String ACCOUNT_TYPE = "com.pelnoren.party.account.type";
    /**
     * getAuthToken rejects any token type other than this one with an error bundle.
     */
    public static final String AUTH_TOKEN_TYPE = "com.pelnoren.party.account.token.type";

    private final Context mContext;

    final String TAG = "Authenticator";

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    public static void add(Context context, String accessToken) {
        add(context, accessToken, null);
    }

    public static void add(Context context, String accessToken, Bundle userData) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && context != null) {
            try {
                AccountManager accountManager = AccountManager.get(context);
                // Every helper builds the same Account from app_name and ACCOUNT_TYPE, so they all
                // address one account.
                Account account = new Account(context.getResources().getString(R.string.app_name), ACCOUNT_TYPE);
                boolean result = true;
                try {
                    // Only an exception marks failure; the boolean returned by
                    // addAccountExplicitly is not checked, so the sync settings are applied
                    // whenever the call returns.
                    accountManager.addAccountExplicitly(account, accessToken, userData);
                } catch (Exception e) {
                    result = false;
                }
                if (result) {
                    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                    Bundle bundle = new Bundle();
                    ContentResolver.setIsSyncable(account, "com.pelnoren.party.account.provider", 1);
                    ContentResolver.setSyncAutomatically(account, "com.pelnoren.party.account.provider", true);
                    // The periodic sync interval is given in seconds: 1200 s from API 24 (N) up,
                    // and 3600 s below that, with empty extras.
                    ContentResolver.addPeriodicSync(account, "com.pelnoren.party.account.provider", bundle, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? (20 * 60) : (60 * 60));
                }
            } catch (Exception e) {
                BuglyManager.report(e);
            }
        }
    }

    @Deprecated
    public static void update(String accessToken) {
        Context context = PelnoRenApplication.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && context != null) {
            // Removing first means add writes the new token into a fresh account instead of
            // leaving the old password in place.
            if (has(context)) {
                remove(context);
            }
            add(context, accessToken);
        }
    }

    private static boolean has(Context context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && context != null) {
            try {
                AccountManager accountManager = AccountManager.get(context);
                Account account = new Account(context.getResources().getString(R.string.app_name), ACCOUNT_TYPE);
                String accessToken = null;
                try {
                    // peekAuthToken reads only a cached token and does not call the authenticator;
                    // an empty or failed read falls through to the password.
                    accessToken = accountManager.peekAuthToken(account, AUTH_TOKEN_TYPE);
                } catch (Exception e) {
                    // fall back to the stored password below
                }
                if (!TextUtils.isEmpty(accessToken)) {
                    result = true;
                } else {
                    accessToken = accountManager.getPassword(account);
                    if (!TextUtils.isEmpty(accessToken)) {
                        result = true;
                    }
                }
            } catch (SecurityException e) {
                // A SecurityException is wrapped so it is reported under its own type and only to
                // LogApi; other exceptions go to both reporters. Either way the result stays
                // false.
                IllegalHCSecurityException exception = new IllegalHCSecurityException(e);
                LogApi.ins().report(exception);
            } catch (Exception e) {
                BuglyManager.report(e);
                LogApi.ins().report(e);
            }
        }
        return result;
    }

    public static void remove() {
        remove(PelnoRenApplication.getContext());
    }

    public static void remove(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && context != null) {
            try {
                AccountManager accountManager = AccountManager.get(context);
                Account account = new Account(context.getResources().getString(R.string.app_name), ACCOUNT_TYPE);
                // removeAccountExplicitly exists only from API 22, which is the reason for the
                // version guard shared by all the helpers.
                accountManager.removeAccountExplicitly(account);
            } catch (Exception e) {
                BuglyManager.report(e);
            }
        }
    }

    public static void check(Context context, String accessToken) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && context != null) {
            // An account that already holds any token or password is left untouched, even if
            // accessToken differs.
            boolean isNeed = !has(context);
            if (isNeed) {
                add(context, accessToken);
            }
        }
    }

    public static void requestSync(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && context != null) {
            try {
                Account account = new Account(context.getResources().getString(R.string.app_name), ACCOUNT_TYPE);
                ContentResolver.requestSync(account, "com.pelnoren.party.account.provider", new Bundle());
            } catch (Exception e) {
                BuglyManager.report(e);
            }
        }
    }

    static class IllegalHCSecurityException extends SecurityException {

        IllegalHCSecurityException(Throwable cause) {
            super(cause);
        }
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures,
                             Bundle options) throws NetworkErrorException {
        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        // The system's response object rides in the intent so the login flow it starts can answer
        // AccountManager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    /**
     * Returns the stored password as auth token, or an Intent to the login screen when none is stored.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        // A token type other than AUTH_TOKEN_TYPE gets an error message instead of a token.
        if (!authTokenType.equals(AUTH_TOKEN_TYPE)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }
        AccountManager accountManager = AccountManager.get(mContext);
        final String password = accountManager.getPassword(account);
        // A non-empty stored password is handed back as the auth token, together with the account
        // name and type.
        if (password != null && !TextUtils.isEmpty(password)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
            result.putString(AccountManager.KEY_AUTHTOKEN, password);
            return result;
        }
        // With no stored password, the caller is sent to the login flow carrying the same response
        // object.
        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        final Bundle result = new Bundle();
        // Reports every feature request as unsupported, whatever features are passed.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
