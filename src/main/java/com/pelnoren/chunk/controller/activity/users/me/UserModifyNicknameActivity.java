/*
 * Lets the current user change their nickname. receiveParam reads the old name from the intent,
 * and initViews puts it in the input with setInputNum(14). A text watcher enables the submit text
 * only while the input differs from that name. Submit checks the text is non-empty and passes
 * FormatRulesUtils.isNickValid, then sends it through UserInformationData, which answers via
 * onSucceed or onFailed. On success the new name goes to the IM manager, to BaseUserConfig and
 * back to the caller as the result, and the screen closes.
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
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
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

//用户修改名称
public class UserModifyNicknameActivity extends BaseActivity implements UserInformationData.IModifyListener{

    private TopView topview;
    private InputView inputView;
    private String nickName = "";
    /**
     * Name sent in the latest request; it replaces nickName only in onSucceed.
     */
    private String pendingNickName;
    private UserInformationData userProfileData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if(intent!=null){
            // initViews reads nickName for the input's starting text, so it relies on this having
            // run first.
            nickName = intent.getStringExtra("user_nickname");
        }
    }

    @Override
    public void initData() {
        userProfileData = new UserInformationData(this);
        // Registers this activity as the listener that receives the outcome of modifyUserNickname.
        userProfileData.setUpdateListener(this);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));//设置状态栏颜色
        setContentView(R.layout.activity_user_modify_nickname);

        topview = (TopView) findViewById(R.id.topview);
        topview.setAppTitle(getString(R.string.str_nickname));
        topview.setLeftImageResource(R.drawable.public_return);
        topview.setLeftImgOnClickListener();
        topview.setRightTextViewText(getString(R.string.str_submit));

        inputView = (InputView) findViewById(R.id.inputView);
        inputView.setInputNum(14);
        inputView.setInitInfo(nickName);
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
                // Compares the input with the saved name, not the previous text: with original
                // "Amy", typing "Amy2" enables submit, and deleting the "2" greys it out again.
                if(TextUtils.equals(nickName,inputView.getInputContent())){
                    topview.getRightText().setTextColor(getResources().getColor(R.color.lightgray));
                    topview.getRightText().setClickable(false);
                }else {
                    topview.getRightText().setTextColor(getResources().getColor(R.color.black));
                    topview.getRightText().setClickable(true);
                }

            }
        });
        setClick();
        // Starts disabled because the input holds the unchanged original name.
        topview.getRightText().setTextColor(getResources().getColor(R.color.lightgray));
        topview.getRightText().setClickable(false);
    }

    private void setClick(){
        topview.getRightTextView().setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                String content = inputView.getInputContent();
                // An empty input never reaches validation; it only shows the enter-a-nickname
                // dialog.
                if (!TextUtils.isEmpty(content)) {
                    CommonUtils.hideSoftKeyboard(inputView);
                    try {
                        // isNickValid can throw, and its message becomes the dialog text in the
                        // catch below; a false return sends nothing and shows nothing here.
                        if (FormatRulesUtils.isNickValid(UserModifyNicknameActivity.this,content)) {//判断昵称格式是否正确
                            setNickName(content);
                        }
                    } catch (Exception e) {
                        DialogHint.make( DialogConfig.Type.Cancelable, UserModifyNicknameActivity.this, e.getMessage(), R.string.confirm,null).show();
                    }
                } else {
                    DialogHint.make( DialogConfig.Type.Cancelable, UserModifyNicknameActivity.this, R.string.me_input_nickname, R.string.confirm,null).show();
                }
            }
        });
    }

    /**
     * 设置当前用户昵称
     * @param nickName 新昵称
     */
    private void setNickName(String nickName) {
        // Held aside until the request succeeds, so onSucceed reports and saves this value; after
        // a failure the enable check still compares against the original name.
        pendingNickName = nickName;
        // The reply arrives through the listener set in initData, as onSucceed or onFailed.
        userProfileData.modifyUserNickname(nickName);
    }
    @Override
    public void onSucceed() {
        // Only now does the submitted name become the saved one used below.
        nickName = pendingNickName;
        // Pushes the new name to the IM side under the current user's int id.
        IMManagerParty.instance().syncUserNickname(BaseUserConfig.ins().getUserIdInt(),nickName);
        Intent intent = new Intent();
        // Returns the name under the same "user_nickname" key the caller passed in.
        intent.putExtra("user_nickname",nickName);
        setResult(RESULT_OK, intent);
        BaseUserConfig.ins().setUserNickname(nickName);
        finish();
    }

    @Override
    public void onFailed(int errno, String errMsg) {
        // Error 130011 gets a blocking dialog, with R.string.error_nick_format as the fallback
        // when the server message is empty. Other errors show a toast, and nothing at all if the
        // message is empty.
        if(errno==130011){
            if(TextUtils.isEmpty(errMsg)){
                DialogHint.make( DialogConfig.Type.Cancelable, UserModifyNicknameActivity.this, R.string.error_nick_format, R.string.confirm,null).show();
            }else{
                DialogHint.make( DialogConfig.Type.Cancelable, UserModifyNicknameActivity.this, errMsg, R.string.confirm,null).show();
            }
        }else{
            if (!TextUtils.isEmpty(errMsg)) {
                ToastUtils.showText(errMsg);
            }
        }

    }
}
