/*
 * Shows the account's phone, mail and third-party login bindings and lets the user change them. It
 * acts as the view for the presenter and model created in providePresenter and provideModel.
 * initViews caches colours and looks up views, and the presenter later pushes results through the
 * onReceived callbacks. The phone and mail buttons get their click listener only once the full
 * status has arrived. Third-party rows are built once into a list that is clipped to four rows'
 * height and can be animated open to full height. A single click listener dispatches by view id to
 * presenter calls, the expand animation, the tip close and the removal screen.
 */
package com.pelnoren.chunk.controller.activity.users.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.model.user.account.EmailBindStatusEntity;
import com.pelnoren.chunk.model.user.account.TelephoneBindStatusEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class AccountManageActivity extends BaseMVPFrameActivity<AccountManageContract.IPresenter, AccountManageContract.IModel> implements AccountManageContract.IView {

    /**
     * Starts this screen with a true isBindAccount flag and the given interfaceName as intent
     * extras.
     */
    public static void openFromBindAccount(Context context, String interfaceName) {
        Intent intent = new Intent(context, AccountManageActivity.class);
        intent.putExtra("isBindAccount", true);
        intent.putExtra("interfaceName", interfaceName);
        context.startActivity(intent);
    }
    private NestedStateFrameLayout accountManageActivity_sfl_state;
    private TextView accountManageActivity_tv_bindUnbindPhone;
    private TextView accountManageActivity_tv_phoneNumber;
    private RelativeLayout accountManageActivity_ll_mail;
    private TextView accountManageActivity_tv_bindUnbindMail;
    private TextView accountManageActivity_tv_mailAccount;
    private LinearLayout accountManageActivity_ll_flavours;
    private FrameLayout accountManageActivity_fl_expand;
    private ImageView accountManageActivity_iv_expand;
    private View layout_unbound_telephone_tip;
    private View iv_unbound_telephone_tip_close;
    /**
     * Created on the first show request and reused afterwards, so show and dismiss always act on
     * the same dialog.
     */
    private DialogHint mLoadingDialog;

    @Override
    protected AccountManageContract.IPresenter providePresenter() {
        return new AccountManagePresenter();
    }

    @Override
    protected AccountManageContract.IModel provideModel() {
        return new AccountManageModel();
    }

    /**
     * Resolved once in initViews and used by the phone and mail handlers to colour the button
     * text, so those handlers must not run before initViews.
     */
    private int color_white, color_20b;

    @Override
    protected void initViews() {
        color_white = ContextCompat.getColor(this, R.color.design_white);
        color_20b = ContextCompat.getColor(this, R.color.design_20b);

        supportStatusBar(true);
        // The theme is set before setContentView so the inflated layout picks up its attributes.
        setTheme(com.mc.mediakit.R.style.AppTheme);
        setContentView(R.layout.activity_account_manage);

        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        TopView mTvTitle = (TopView) findViewById(R.id.accountManageActivity_tv_title);
        mTvTitle.initCommonTop(R.string.user_account_manage);
        View topView = mTvTitle.getTopview();
        // getTopview may return null, in which case supportTitleView is skipped.
        if (topView != null) {
            supportTitleView(topView, true);
        }

        findViewById(R.id.account_remove_entrance).setOnClickListener(mClickListener);

        accountManageActivity_sfl_state = (NestedStateFrameLayout) findViewById(R.id.accountManageActivity_sfl_state);

        accountManageActivity_tv_bindUnbindPhone = (TextView) findViewById(R.id.accountManageActivity_tv_bindUnbindPhone);
        accountManageActivity_tv_phoneNumber = (TextView) findViewById(R.id.accountManageActivity_tv_phoneNumber);

        accountManageActivity_ll_mail = (RelativeLayout) findViewById(R.id.accountManageActivity_ll_mail);
        // The mail row is hidden only when the stored login flavour code equals the visitor code;
        // every other flavour shows it.
        accountManageActivity_ll_mail.setVisibility(BaseUserConfig.ins().getLoginFlavourCode() == OtherConfig.LoginType.Visitor.FLAVOUR_CODE ? View.GONE : View.VISIBLE);

        accountManageActivity_tv_bindUnbindMail = (TextView) findViewById(R.id.accountManageActivity_tv_bindUnbindMail);
        accountManageActivity_tv_mailAccount = (TextView) findViewById(R.id.accountManageActivity_tv_mailAccount);

        accountManageActivity_ll_flavours = (LinearLayout) findViewById(R.id.accountManageActivity_ll_flavours);
        accountManageActivity_fl_expand = (FrameLayout) findViewById(R.id.accountManageActivity_fl_expand);
        accountManageActivity_iv_expand = (ImageView) findViewById(R.id.accountManageActivity_iv_expand);

        // Tapping the failed page requests the status again and switches the state layout to 1 at
        // once; the presenter's reply later sets 3 or 2 through the callbacks below.
        accountManageActivity_sfl_state.setFailedPageClickedListener(new NestedStateFrameLayout.StateClickedListener() {
            @Override
            public void onClicked() {
                mPresenter.requestBindStatus();
                accountManageActivity_sfl_state.setState(1);
            }
        });

        layout_unbound_telephone_tip = findViewById(R.id.layout_unbound_telephone_tip);
        iv_unbound_telephone_tip_close = findViewById(R.id.iv_unbound_telephone_tip_close);
        iv_unbound_telephone_tip_close.setOnClickListener(mClickListener);
    }

    /**
     * One holder per third-party type, filled on the first flavour callback; a non-empty list
     * means the rows already exist, and later callbacks only refresh them.
     */
    private final ArrayList<AccountManageFlavourHolder> mFlavourHolders = new ArrayList<>();
    /**
     * Shared by every row; the row only reports its type, and the presenter decides what the tap
     * does.
     */
    private final AccountManageFlavourHolder.AccountManageFlavourListener mListener = new AccountManageFlavourHolder.AccountManageFlavourListener() {
        @Override
        public void onBindOrUnbindClicked(OtherConfig.LoginType flavour) {
            mPresenter.changeThirdFlavourBindStatus(flavour);
        }
    };
    @Override
    protected void initData() {
    }

    @Override
    public void onReceivedRequestBindStatusSucceed(TelephoneBindStatusEntity telephoneEntity, EmailBindStatusEntity emailEntity, OtherConfig.LoginType[] flavours, boolean[] status) {
        onReceivedTelephoneBindStatus(telephoneEntity);
        onReceivedEmailBindStatus(emailEntity);
        onReceivedThirdFlavoursBindStatus(flavours, status);

        accountManageActivity_tv_bindUnbindPhone.setOnClickListener(mClickListener);
        accountManageActivity_tv_bindUnbindMail.setOnClickListener(mClickListener);
        accountManageActivity_sfl_state.setState(3);
    }

    @Override
    public void onReceivedRequestBindStatusFailed() {
        // State 2 shows the failed page, whose tap retries through the listener set in initViews.
        accountManageActivity_sfl_state.setState(2);
    }

    @Override
    public void onReceivedTelephoneBindStatus(TelephoneBindStatusEntity entity) {
        // The bind flag is saved to BaseUserConfig first and the tip visibility is then read back
        // from getUserTelephoneBindStateInAccountPage, so the tip follows that config value rather
        // than entity.hasBind directly.
        BaseUserConfig conf = BaseUserConfig.ins();
        conf.setUserTelephoneBindState(entity.hasBind);
        updateTelephoneUnbindTip(conf.getUserTelephoneBindStateInAccountPage());
        // Bound shows the outlined change button with the number, with null shown as empty;
        // unbound shows the filled bind button and clears the number.
        if (entity.hasBind) {
            accountManageActivity_tv_bindUnbindPhone.setBackgroundResource(R.drawable.shape_solid_none_stroke_20b_1dp_radius_12_5);
            accountManageActivity_tv_bindUnbindPhone.setTextColor(color_20b);
            accountManageActivity_tv_bindUnbindPhone.setText(R.string.account_manage_change_phone);
            accountManageActivity_tv_phoneNumber.setText(entity.phoneNumber == null ? "" : entity.phoneNumber);
        } else {
            accountManageActivity_tv_bindUnbindPhone.setBackgroundResource(R.drawable.shape_half_circle_solid_80b_stroke_none);
            accountManageActivity_tv_bindUnbindPhone.setTextColor(color_white);
            accountManageActivity_tv_bindUnbindPhone.setText(R.string.account_manage_bind_phone);
            accountManageActivity_tv_phoneNumber.setText("");
        }
    }

    @Override
    public void onReceivedEmailBindStatus(EmailBindStatusEntity entity) {
        // There are three cases. Bound shows change and the address. Unbound with a non-empty
        // address that is not verified shows verify and keeps the address on screen. Any other
        // unbound case, including a null or empty address, shows bind and clears the text.
        if (entity.hasBind) {
            accountManageActivity_tv_bindUnbindMail.setBackgroundResource(R.drawable.shape_solid_none_stroke_20b_1dp_radius_12_5);
            accountManageActivity_tv_bindUnbindMail.setTextColor(color_20b);
            accountManageActivity_tv_bindUnbindMail.setText(R.string.account_manage_change_mail);
            accountManageActivity_tv_mailAccount.setText(entity.mail == null ? "" : entity.mail);
        } else {
            if (!TextUtils.isEmpty(entity.mail) && !entity.verified) {
                accountManageActivity_tv_bindUnbindMail.setBackgroundResource(R.drawable.shape_half_circle_solid_80b_stroke_none);
                accountManageActivity_tv_bindUnbindMail.setTextColor(color_white);
                accountManageActivity_tv_bindUnbindMail.setText(R.string.account_manage_verify_mail);
                accountManageActivity_tv_mailAccount.setText(entity.mail);
            } else {
                accountManageActivity_tv_bindUnbindMail.setBackgroundResource(R.drawable.shape_half_circle_solid_80b_stroke_none);
                accountManageActivity_tv_bindUnbindMail.setTextColor(color_white);
                accountManageActivity_tv_bindUnbindMail.setText(R.string.account_manage_bind_mail);
                accountManageActivity_tv_mailAccount.setText("");
            }
        }
    }

    /**
     * Pixel heights of the clipped list (four rows) and the full list, plus their difference,
     * which the expand animation adds back.
     */
    private int mFlavoursExpandHeight, mFlavoursShrinkHeight, mFlavoursOffset;
    private final int SHRINK_FLAVOUR_COUNT = 4;
    @Override
    public void onReceivedThirdFlavoursBindStatus(OtherConfig.LoginType[] flavours, boolean[] status) {
        // Rows are built only on the first call. The status array is indexed by each type's
        // ordinal, not by its position in flavours, and an ordinal past the end of status leaves
        // that row without a status update.
        if (mFlavourHolders.size() == 0) {
            int flavoursCount = flavours.length;
            // With four or fewer types there is nothing hidden to reveal, so the expand control is
            // removed.
            if (flavoursCount <= SHRINK_FLAVOUR_COUNT) accountManageActivity_fl_expand.setVisibility(View.GONE);

            int singleFlavourHeight = 0;
            AccountManageFlavourHolder holder;
            for (OtherConfig.LoginType flavour : flavours) {
                int statusIndex = flavour.ordinal();

                holder = new AccountManageFlavourHolder(accountManageActivity_ll_flavours, flavour, true, mListener);
                if (statusIndex < status.length) holder.updateBindStatus(status[statusIndex]);
                // Row height comes from the first row only and is assumed equal for all rows. A
                // positive layout height is used as is; wrap or match values are not positive, so
                // the row is measured with unspecified size through measure(0, 0) instead.
                if (singleFlavourHeight == 0) {
                    View root = holder.getRootView();
                    ViewGroup.LayoutParams lp = root.getLayoutParams();
                    if (lp == null || lp.height <= 0) {
                        root.measure(0, 0);
                        singleFlavourHeight = root.getMeasuredHeight();
                    } else {
                        singleFlavourHeight = lp.height;
                    }
                }
                accountManageActivity_ll_flavours.addView(holder.getRootView());//当前if语句生效的条件是，首次进入该页面
                mFlavourHolders.add(holder);
            }

            // Example: rows of 120 px and 6 types give a shrink height of 480, an expand height of
            // 720 and an offset of 240.
            mFlavoursShrinkHeight = singleFlavourHeight * SHRINK_FLAVOUR_COUNT;
            mFlavoursExpandHeight = singleFlavourHeight * flavoursCount;
            mFlavoursOffset = mFlavoursExpandHeight - mFlavoursShrinkHeight;

            // The list starts clipped to the shrink height; without layout params its height is
            // left as laid out.
            ViewGroup.LayoutParams layoutParams = accountManageActivity_ll_flavours.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = mFlavoursShrinkHeight;
                accountManageActivity_ll_flavours.setLayoutParams(layoutParams);
            }
            // Attached only here, so the expand control does nothing until the rows and heights
            // exist.
            accountManageActivity_fl_expand.setOnClickListener(mClickListener);
        } else {
            AccountManageFlavourHolder holder;
            for (int i = 0; i < mFlavourHolders.size(); i++) {
                holder = mFlavourHolders.get(i);
                int statusIndex = holder.mFlavour.ordinal();
                if (statusIndex < status.length) holder.updateBindStatus(status[statusIndex]);
            }
        }
    }

    @Override
    public void onReceivedThirdFlavourBindStatusUpdated(OtherConfig.LoginType flavour, boolean isBind) {
        // Updates only the first row holding the same enum constant; a type with no row is
        // ignored.
        for (int i = 0; i < mFlavourHolders.size(); i++) {
            AccountManageFlavourHolder holder = mFlavourHolders.get(i);
            if (holder.mFlavour == flavour) {
                holder.updateBindStatus(isBind);
                break;
            }
        }
    }

    @Override
    public void onReceivedShowLoadingDialogInstructions() {
        if(mLoadingDialog == null) {
            mLoadingDialog = DialogHint.makeLoadingDialog(this);
        }
        // Skipped when the dialog is already showing, so repeated requests do not stack.
        if(!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void onReceivedDismissLoadingDialogInstructions() {
        // Does nothing if no dialog was ever created or if it is already hidden.
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Built on first use and reused for both directions.
     */
    private ValueAnimator mExpandAnimator;
    /**
     * isExpand flips only when an animation ends, and isExpandAnimating blocks new runs while one
     * plays, so a tap mid-animation is dropped.
     */
    private boolean isExpand = false, isExpandAnimating = false;
    private void expandOrShrink() {
        if (!isExpandAnimating) {
            isExpandAnimating = true;
            if (mExpandAnimator == null) {
                mExpandAnimator = ValueAnimator.ofFloat(0f, 1f);
                mExpandAnimator.setDuration(250L);
                mExpandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        ViewGroup.LayoutParams layoutParams = accountManageActivity_ll_flavours.getLayoutParams();
                        if (layoutParams != null) {
                            // Forward play runs the fraction from 0 to 1 and reverse from 1 to 0,
                            // so the height moves between the shrink and expand values; the +0.5
                            // rounds to nearest. Example: shrink 480, offset 240 and fraction 0.5
                            // give 600.5, stored as 600.
                            layoutParams.height = (int) (mFlavoursShrinkHeight + mFlavoursOffset * fraction + 0.5f);
                            accountManageActivity_ll_flavours.setLayoutParams(layoutParams);
                        }
                    }
                });
                mExpandAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Toggling here rather than at start keeps isExpand describing the
                        // finished state, which chooses start or reverse on the next tap and sets
                        // the arrow icon.
                        isExpand = !isExpand;
                        accountManageActivity_iv_expand.setImageResource(isExpand ? R.drawable.account_management_put_away : R.drawable.account_management_expand);
                        isExpandAnimating = false;
                    }
                });
            }
            if (isExpand) {
                mExpandAnimator.reverse();
            } else {
                mExpandAnimator.start();
            }
        }
    }

    private void updateTelephoneUnbindTip(boolean show) {
        layout_unbound_telephone_tip.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // One listener serves the expand control, the phone and mail buttons, the tip close
            // and the removal entrance, told apart by view id; any other id is ignored.
            int vid = v.getId();
            if (vid == R.id.accountManageActivity_fl_expand) {
                expandOrShrink();
            } else if (vid == R.id.accountManageActivity_tv_bindUnbindPhone) {
                mPresenter.changePhoneBindStatus();
            } else if (vid == R.id.accountManageActivity_tv_bindUnbindMail) {
                mPresenter.changeMailBindStatus();
            } else if(vid == R.id.iv_unbound_telephone_tip_close) {
                // The close is stored in BaseUserConfig and the tip is hidden at once; a later
                // phone status callback sets the tip again from
                // getUserTelephoneBindStateInAccountPage.
                BaseUserConfig.ins().setUserUnboundTelephoneTipClick();
                updateTelephoneUnbindTip(false);
            } else if(vid == R.id.account_remove_entrance) {
                startActivity(new Intent(AccountManageActivity.this, ApplyAccountRemoveActivity.class));
            }
        }
    };

    @Override
    public synchronized void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after super.onBackPressed and pairs with the push-left enter
        // animation set in initViews.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
