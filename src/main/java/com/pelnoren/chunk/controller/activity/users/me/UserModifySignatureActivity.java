/*
 * Lets the current user edit their signature. It uses the nickname screen's layout, switched to
 * multi-line input with setInputNum(30). The original text comes from the "user_signature" extra.
 * Submit stays disabled until the input differs from the stored signature. The tapped text goes
 * through FormatRulesUtils.isSignatureValid and UserInformationData.modifySignature, and the
 * outcome comes back via onSucceed or onFailed.
 */
package com.pelnoren.chunk.controller.activity.users.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.InputView;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.party.R;

//用户修改签名
public class UserModifySignatureActivity extends BaseActivity implements UserInformationData.IModifyListener{
    private TopView topview;
    private InputView inputView;
    /**
     * Value the enable check compares against; setSignature overwrites it as soon as a request is
     * sent.
     */
    private String signature = "";
    private UserInformationData userProfileData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if(intent!=null){
            signature = intent.getStringExtra("user_signature");
        }
    }

    @Override
    public void initData() {
        userProfileData = new UserInformationData(this);
        userProfileData.setUpdateListener(this);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));//设置状态栏颜色
        // Reuses the nickname layout, so the same topview, inputView and userContentLayout ids
        // must exist.
        setContentView(R.layout.activity_user_modify_nickname);

        topview = (TopView) findViewById(R.id.topview);
        topview.setAppTitle(getString(R.string.user_info_signature));
        topview.setLeftImageResource(R.drawable.public_return);
        topview.setLeftImgOnClickListener();
        topview.setRightTextViewText(getString(R.string.str_submit));

        inputView = (InputView) findViewById(R.id.inputView);
        inputView.setIsSingle(false);
        inputView.setInputNum(30);
        inputView.setInitInfo(signature);
        inputView.showSoftKeyBoard();

        LinearLayout userContentLayout = (LinearLayout)findViewById(R.id.userContentLayout);
        userContentLayout.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                inputView.hideSoftKeyBoard();
            }
        });
        inputView.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the signature extra was absent, signature is null here, so any input, even
                // empty, enables submit.
                if(TextUtils.equals(signature,inputView.getInputContent())){
                    topview.getRightText().setTextColor(getResources().getColor(R.color.lightgray));
                    topview.getRightText().setClickable(false);
                }else {
                    topview.getRightText().setTextColor(getResources().getColor(R.color.black));
                    topview.getRightText().setClickable(true);
                }
            }
        });
        setClick();
        topview.getRightText().setTextColor(getResources().getColor(R.color.lightgray));
        topview.getRightText().setClickable(false);
    }

    private void setClick(){
        topview.getRightTextView().setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                String content = inputView.getInputContent();
                // No empty check here, unlike the nickname screen; isSignatureValid alone decides
                // whether empty text is sent.
                CommonUtils.hideSoftKeyboard(inputView);
                try {
                    if (FormatRulesUtils.isSignatureValid(UserModifySignatureActivity.this,content)) {
                       setSignature(content);
                    }
                } catch (Exception e) {
                    // A throwing validator's message is shown as a dialog; a false return does
                    // nothing visible.
                    DialogHint.make( DialogConfig.Type.Cancelable, UserModifySignatureActivity.this, e.getMessage(), R.string.confirm,null).show();
                }
            }
        });
    }

    /**
     * 设置当前签名
     * @param signature 新签名
     */
    private void setSignature(String signature) {
        // Stored before the request finishes, so after a failure retyping the same text keeps
        // submit greyed out. For example, after "hi" fails, typing "hi" again disables submit.
        this.signature = signature;
        userProfileData.modifySignature(signature);
    }

    @Override
    public void onSucceed() {
        Intent intent = new Intent();
        // The result carries no signature extra, so the caller gets only RESULT_OK and must reload
        // the value itself.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFailed(int errno, String errMsg) {
        // Failures only toast the server message; an empty message leaves the screen silent.
        if(!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg);
        }
    }
}
