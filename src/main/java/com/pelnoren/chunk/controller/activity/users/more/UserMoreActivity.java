/*
 * Shows the profile "more" screen, whose three rows open the invite page, the about page or a
 * sign-out flow. Sign-out runs in two steps. First, signOut asks for confirmation. Only the
 * confirm action calls requestPostData, which sends the logout through UserMoreData. On success it
 * resets IM and clears local user state before jumping to the login screen.
 */
package com.pelnoren.chunk.controller.activity.users.more;

import android.content.Intent;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.login.LoginActivity;
import com.pelnoren.chunk.controller.activity.users.setting.AboutUsActivity;
import com.pelnoren.chunk.controller.model.user.UserDataClear;
import com.pelnoren.chunk.model.user.more.UserMoreData;
import com.pelnoren.party.R;

/**
 * describe :  个人中心更多类
 */
public class UserMoreActivity extends BaseActivity {
    /**
     * One listener serves all three rows and dispatches on the clicked view's id. A row whose id
     * has no case here does nothing when clicked.
     */
    private OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.invite_layout://好友邀请页面
                    startEnterActivity(InviteCodeActivity.class);
                    break;
                case R.id.setting_about://关于us页面
                    startEnterActivity(AboutUsActivity.class);
                    break;
                case R.id.more_logout://退出登入
                    signOut();
                    break;
            }
        }
    };

    @Override
    public void receiveParam() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_user_more);
        TopView topview = (TopView) findViewById(R.id.topview);
        topview.setAppTitle(R.string.public_more);
        topview.setLeftImageResource(R.drawable.public_return);
        topview.setLeftImgOnClickListener();
        findViewById(R.id.invite_layout).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.setting_about).setOnClickListener(mOnBaseClickListener);
        findViewById(R.id.more_logout).setOnClickListener(mOnBaseClickListener);
    }

    @Override
    public void initData() {

    }

    /**
     * 退出登入
     */
    private void signOut() {
        // The cancel button gets a null action, so declining only dismisses the dialog and no
        // logout request is sent.
        DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.exit_login, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                requestPostData();
            }
        }, R.string.cancel, null).show();
    }

    /**
     * 提交数据
     */
    private void requestPostData() {
        UserMoreData mUserMoreData = new UserMoreData();
        mUserMoreData.logout(this, new UserMoreData.ILogoutListener() {
            @Override
            public void onSuccess() {
                // 退出IM的登入
                IMManagerParty.reset(getApplicationContext());
                // Local user data is cleared only after the server reports a successful logout,
                // and after the IM state has been reset on the line above.
                UserDataClear.clearUserData();
                Intent intent = new Intent();
                intent.setClass(UserMoreActivity.this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // LoginActivity becomes the new root and back cannot return to signed-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startEnterActivity(intent);
            }
        });
    }
}
