/*
 * Screen that lets the user enter an invite code or, if one is already set, shows it. initData
 * asks SettingData for the current invite info with the activity as listener, and onSuccess then
 * switches between the input layout and the display layout. Submitting sends the typed code
 * through the same SettingData instance with the activity as callback. onError turns failures into
 * a toast or the inline error text.
 */
package com.pelnoren.chunk.controller.activity.users.more;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.model.user.setting.SettingData;
import com.pelnoren.party.R;

public class InviteCodeActivity extends BaseActivity implements SettingData.IRequestInviteInfoListener {

    /**
     * Created in initData and used again by commit.
     */
    private SettingData data;

    private LinearLayout inputLayout;
    private BaseEditText editText;
    private BaseTextView commitBtn;
    private BaseTextView errnoStr;

    private LinearLayout showInviteLayout;
    private BaseTextView inviteCodeTv;

    @Override
    public void initData() {
        data = new SettingData(this);
        data.requestInviteInfo(this);
    }

    @Override
    public void receiveParam() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.invite_code_layout);
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.initCommonTop(R.string.more_invite_code_title);

        inputLayout = (LinearLayout) findViewById(R.id.input_layout);

        showInviteLayout = (LinearLayout) findViewById(R.id.invite_show_layout);

        editText = (BaseEditText) findViewById(R.id.invite_code_ed);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String msg = s.toString();
                // Spaces are stripped as they are typed. setText fires this watcher again, and
                // that second pass finds no spaces, so it ends after one extra call. For example,
                // typing "ab c" leaves "abc" with the cursor at 3.
                if ((msg.indexOf(' ') >= 0)){
                    msg = msg.replace(" ", "");
                    editText.setText(msg);
                }
                editText.setSelection(msg.length());
                // Enabled only for non-empty input. Each edit also hides any earlier error text.
                commitBtn.setEnabled(msg.length() > 0);
                errnoStr.setVisibility(View.INVISIBLE);
            }
        });

        commitBtn = (BaseTextView) findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                switch (view.getId()){
                    case R.id.commit_btn:
                        // Trimmed before sending. The watcher already removed spaces, but trim
                        // also drops other leading or trailing whitespace.
                        commit(editText.getText().toString().trim());
                        break;
                }
            }
        });

        errnoStr = (BaseTextView) findViewById(R.id.error_str_tv);

        inviteCodeTv = (BaseTextView) findViewById(R.id.invite_code_tv);
    }

    @Override
    public void onSuccess(String inviteCode, boolean hasBindInviter) {
        // A non-empty code hides the input and shows the code. An empty or null code shows the
        // input instead.
        boolean bindCode = !TextUtils.isEmpty(inviteCode);
        errnoStr.setVisibility(View.INVISIBLE);
        inputLayout.setVisibility(bindCode ? View.GONE : View.VISIBLE);
        showInviteLayout.setVisibility(bindCode ? View.VISIBLE : View.GONE);
        inviteCodeTv.setText(inviteCode);
    }

    @Override
    public void onError(boolean isCallback, int type, String msg) {
        // Type 3 shows the no-network string and type 4 the request-failed string as a toast. Any
        // other type shows the inline error text. Nothing happens when isCallback is false.
        if (isCallback){
            String errorMsg = "";
            if (3 == type) {
                errorMsg = (getResources().getString(R.string.http_network_none));
            } else if (4 == type) {
                errorMsg = (getResources().getString(R.string.http_request_fail));
            }
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtils.showText(errorMsg);
            }else{
                errnoStr.setVisibility(View.VISIBLE);
            }
        }
    }

    private void commit(String inviteCode){
        // Hides the previous error before the new request, so only this request's onError can show
        // it again.
        errnoStr.setVisibility(View.INVISIBLE);
        data.requestBindInviteCode(inviteCode, this);
    }
}
