/*
 * Launch screen opened by the authenticator's intents. It picks up the
 * AccountAuthenticatorResponse extra from its intent and returns it from createMainIntentExtras,
 * so the response can be forwarded. Without that extra it behaves like its parent and supplies no
 * extras.
 */
package com.pelnoren.chunk.controller.activity.auth;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.chunk.controller.activity.logo.LogoActivity;

public final class AuthenticatorActivity extends LogoActivity {
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        if (intent.hasExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)) {
            // Read only when the extra is present, so the field stays null on a normal launch.
            mAccountAuthenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        }
    }

    @Override
    protected Bundle createMainIntentExtras() {
        // Returns null rather than an empty Bundle when there is no response to forward.
        Bundle result = null;
        if (mAccountAuthenticatorResponse != null) {
            result = new Bundle();
            result.putParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, mAccountAuthenticatorResponse);
        }
        return result;
    }
}
