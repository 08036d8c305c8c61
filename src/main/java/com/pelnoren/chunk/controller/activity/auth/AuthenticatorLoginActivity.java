/*
 * Base login activity that answers an AccountManager request when it was launched with a response
 * extra. receiveParam keeps the response. Subclasses call interceptAuthenticatorLogin to learn
 * whether the launch came from the authenticator and, if the user is already logged in, to record
 * a result naming the account. finish then replies with that result, or with a cancel error, and
 * clears the response so the reply goes out once.
 */
package com.pelnoren.chunk.controller.activity.auth;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.chunk.app.base.BaseCheckVersionActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pushsdk.R;

public abstract class AuthenticatorLoginActivity extends BaseCheckVersionActivity {
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
    private Bundle mResultBundle = null;

    private void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent.hasExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)) {
            mAccountAuthenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        }
    }

    /**
     * Returns true whenever a non-null response extra is present, even when the user is not logged
     * in; in that case no result is recorded and finish reports the request as canceled.
     */
    protected final boolean interceptAuthenticatorLogin() {
        boolean result = false;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE) &&
                (AccountAuthenticatorResponse) intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE) != null) {
            result = true;
            if (BaseUserConfig.ins().isLogin()) {
                // The Intent is only a way to build a Bundle holding the account name and type,
                // which getExtras then returns.
                Intent authIntent = new Intent();
                authIntent.putExtra(AccountManager.KEY_ACCOUNT_NAME, getResources().getString(R.string.app_name));
                authIntent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, Authenticator.ACCOUNT_TYPE);
                setAccountAuthenticatorResult(authIntent.getExtras());
            }
        }
        return result;
    }

    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Clearing the field makes a later finish call skip the reply.
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }
}
