// Stand-in for the LINE SDK's LineLoginApi (not served by Maven Central): the LINE app and service are not reachable here; the login intent names an action nothing answers, and every result is an error or a cancel.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginApi {

    static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_SCOPES = "scopes";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(EXTRA_SCOPES, params == null ? "" : params.getScopes().toString());
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError(-1, "no login result"));
        }
        return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, new LineApiError(-1, "LINE login is not available"));
    }
}
