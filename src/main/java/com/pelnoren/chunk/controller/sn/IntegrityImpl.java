/*
 * Requests a Play Integrity token and reports it to the server, stopping once a report has gone
 * through. run turns the parameter map into JSON, encodes it as the token nonce and asks the
 * integrity manager for a token. On success, report posts the JSON, nonce and token to the logs
 * endpoint. Only a successful post sets the helper flag that makes later run calls return early.
 */
package com.pelnoren.chunk.controller.sn;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

final class IntegrityImpl implements GPIA.IIntegrity {
    private final Context context;

    IntegrityImpl(Context context) {
        this.context = context;
    }

    @Override
    public void run(HashMap<String, String> params) {
        if (params == null || params.size() == 0) {
            return;
        }
        // Skips the whole exchange once an earlier report succeeded and set this flag.
        if (HelperUtils.getHelperAppInstance().hasIntegrity()) {
            return;
        }
        JSONObject json = JsonUtils.buildJsonObject(params);
        if (json == null) {
            return;
        }
        // The same encoded string is both the nonce bound into the token and the nonce parameter
        // sent by report, so the two can be matched.
        String tokenStr = Base64Utils.encode(json.toString());
        Task<IntegrityTokenResponse> task = IntegrityManagerFactory
                .create(context)
                .requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(tokenStr).build());
        // Only success is observed, so a failed request or an empty token sends nothing and leaves
        // the flag unset, and a later run tries again.
        task.addOnSuccessListener(response -> {
            String token = response.token();
            if (token != null && token.length() > 0) {
                report(json, tokenStr, token);
            }
        });
    }

    private void report(JSONObject json, String nonce, String token) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object object) {
                HelperUtils.getHelperAppInstance().setIntegrity();
            }
        });
        builder.isShowToast(false);
        builder.interfaceName("/v2/api/logs").httpMethodEnum(HttpMethodEnum.POST)
                .param("json", json.toString())
                .param("nonce", nonce == null ? "" : nonce.trim())
                .param("integrityToken", token)
                .param("type", "integrity")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }
}
