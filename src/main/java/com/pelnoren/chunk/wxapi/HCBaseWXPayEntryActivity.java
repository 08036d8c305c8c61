/*
 * Receives a WeChat Pay result and reports it, as JSON, to a listener registered beforehand.
 * setPayListener stores the transaction id in a static field and the listener in a static map by
 * flag. onCreate removes the listener stored under 1000005 and passes the intent to the SDK, which
 * calls onResp. onResp reports success for errCode 0 and failure for any other code, then
 * finishes; onDestroy clears the listener and the transaction id.
 */
package com.pelnoren.chunk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.pay.PayData;
import com.pelnoren.chunk.pay.PayMethod;
import com.pelnoren.party.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HCBaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    /**
     * Static, so the last setPayListener call wins for every instance.
     */
    private static String wxTransactionId;
    private static final HashMap<String, PayData.IPayListener> fakeMap = new HashMap<>();
    PayData.IPayListener onPayListener;

    private IWXAPI api;

    public static void setPayListener(String wxTransactionId, String flag, PayData.IPayListener listener) {
        HCBaseWXPayEntryActivity.wxTransactionId = wxTransactionId;
        fakeMap.put(flag, listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_transparent);
        // Taking the listener out means each registration serves one launch; a launch without a
        // new registration reports nothing.
        onPayListener = fakeMap.remove("1000005");
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent given to the SDK when the running
        // activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // Responses of any other type are ignored, and the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String result = buildJsonString(resp);
            // A cancel (-2) reaches payFailed with the same arguments as any other failure.
            if (resp.errCode == 0) {
                //支付成功
                if (onPayListener != null) {
                    onPayListener.paySuccess(PayMethod.WXPay, wxTransactionId, result);
                }
            } else if (resp.errCode == -2) {
                //支付取消
                if (onPayListener != null) {
                    onPayListener.payFailed(PayMethod.WXPay, wxTransactionId, result);
                }
            } else {
                //支付失败
                if (onPayListener != null) {
                    onPayListener.payFailed(PayMethod.WXPay, wxTransactionId, result);
                }
            }
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Copies each non-null entry that resp.toBundle writes into a JSON object; values that put
     * rejects are skipped, and a null resp gives an empty object.
     */
    private String buildJsonString(BaseResp resp) {
        JSONObject json = new JSONObject();
        if (resp != null) {
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Object temp;
            for (String key : extras.keySet()) {
                if ((temp = extras.get(key)) == null) {
                    continue;
                }
                try {
                    json.put(key, temp);
                } catch (JSONException ignored) {
                }
            }
        }
        return json.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onPayListener = null;
        wxTransactionId = null;
    }
}
