/*
 * Shows a bottom share panel over a dimmed blank area and routes every choice to the presenter,
 * which in turn drives this screen through the ShareContract.IView methods. initViews inflates the
 * page layout and, separately, the panel layout into rootView. rootView joins the page only when
 * the presenter supplies the third-party channel list. The optional row of recent friends works
 * only after showTopInvitationListView or goneShareButtonView has looked up its grid and
 * empty-state view. The panel slides up on entry and slides down before finishing, and a flag
 * keeps the exit animation from starting twice. Storage permission is asked for only on API levels
 * below Q.
 */
package com.pelnoren.chunk.controller.activity.share.v2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.OnBaseItemClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.widget.HorizontalListView;
import com.pelnoren.chunk.controller.activity.share.v2.adapter.ShareMoreAdapter;
import com.pelnoren.chunk.controller.activity.share.v2.adapter.ShareOtherTypeAdapter;
import com.pelnoren.chunk.controller.activity.share.v2.adapter.ShareTypeAdapter;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.vip.VIPChatGroupEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：
 * <p>
 * 新分享页面
 */
public class NewShareActivity extends BaseMVPFrameActivity<ShareContract.IPresenter, ShareContract.IModel> implements ShareContract.IView {
    /**
     * Page-level container that receives rootView and is the view slid up and down by the enter
     * and exit animations.
     */
    private RelativeLayout mShareRootView;
    /**
     * Dimmed area outside the panel: tapping it closes the screen, and its alpha is animated
     * between 0 and 0.6.
     */
    private View blankView;
    /**
     * Panel content inflated with no parent in initViews; it is not visible until
     * setShareChannelList adds it to mShareRootView.
     */
    private View rootView;

    private View llInvitationTopView;

    private View llShareButtonView;

    // 底部第三方分享入口
    protected ShareTypeAdapter mThreeShareAdapter;
    private ShareMoreAdapter mShareAndInvitationAdapter;

    private HorizontalListView mThreeShareTypeListView;

    /**
     * Stays null until showTopInvitationListView or goneShareButtonView looks it up; onShareParty
     * does nothing while it is null.
     */
    public GridView mInviteFriendsHorizontalListView;

    private BaseTextView shareText;
    private BaseTextView shareFriendText;
    /**
     * Looked up together with the invitation grid; onPartyRequestFriends needs it to be set
     * already.
     */
    private View notDataView;

    // 底部除第三方分享之外的其他入口
    private ShareOtherTypeAdapter mShareOtherTypeAdapter;
    private HorizontalListView mOtherSharingFeaturesView;

    /**
     * 分享点击事件(三方分享入口)
     */
    private final OnBaseItemClickListener mShareItemClickListener = new OnBaseItemClickListener() {
        // Position is mapped back to the ShareType through the adapter. The null check covers taps
        // arriving before setShareChannelList has created it.
        @Override
        public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mThreeShareAdapter != null) {
                OtherConfig.ShareType shareItem = mThreeShareAdapter.getItem(position);
                mPresenter.onShareItemClick(shareItem);
            }
        }
    };

    /**
     * 分享点击事件(除三方分享之外的入口)
     */
    private final OnBaseItemClickListener mShareOtherItemClickListener = new OnBaseItemClickListener() {
        // Same mapping for the secondary entries; their adapter exists only after
        // setShareOtherTypeList.
        @Override
        public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mShareOtherTypeAdapter != null) {
                OtherConfig.ShareType item = mShareOtherTypeAdapter.getItem(position);
                mPresenter.onShareOtherItemClick(item);
            }
        }
    };

    /**
     * Set once by finishWithAnimator and never reset, so any later close request is ignored while
     * the exit animation runs.
     */
    private boolean isFinishingWithAnimator = false;

    /**
     * 关闭分享面板
     */
    private final OnBaseClickListener onCloseClickListener = new OnBaseClickListener() {
        // Taps on the panel root itself are ignored, so only other views given this listener, such
        // as blankView, close the screen.
        @Override
        public void onBaseClick(View v) {
            if (v != null && v.getId() == R.id.shareRootView) {
                return;
            }
            finishWithAnimator();
        }
    };

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity is started. The permission result map is published as an event keyed by the
     * helper's hashCode.
     */
    private final ActivityResultLauncher<String[]> mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result);
        }
    });
    /**
     * Declared after the launcher because it needs the launcher in its constructor. The callback
     * above reads this field only when a result arrives, by which time it is assigned.
     */
    private final PermissionNoticeUtils mPermissionNoticeUtils = new PermissionNoticeUtils(mActivityResultLauncher);

    /**
     * 存储图片权限检查
     */
    @Override
    public void saveImagePermissionCheck(Runnable runnable) {
        // Below Q, saving to shared storage goes through the permission dialog, and the runnable
        // runs only if the permission is granted. A refusal or a dismiss runs nothing. From Q on,
        // the runnable runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.STORAGE_SAVE_PHOTO, new SimpleIonDialogClickListener() {
                @Override
                public void onPermissionResult(boolean isGrant, PermissionsTypeV2 permissionsType, long endTime) {
                    if (isGrant) {
                        runnable.run();
                    }
                }

                @Override
                public void onDismiss() {

                }
            });
        } else {
            runnable.run();
        }

    }

    /**
     * 存储视频权限检查
     */
    @Override
    public void saveVideoPermissionCheck(Runnable runnable) {
        // Same gate as saveImagePermissionCheck, but it asks for the video-saving permission type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.STORAGE_SAVE_VIDEO, new SimpleIonDialogClickListener() {
                @Override
                public void onPermissionResult(boolean isGrant, PermissionsTypeV2 permissionsType, long endTime) {
                    if (isGrant) {
                        runnable.run();
                    }
                }

                @Override
                public void onDismiss() {

                }
            });
        } else {
            runnable.run();
        }
    }

    @Override
    protected ShareContract.IPresenter providePresenter() {
        return new NewSharePresenter();
    }

    @Override
    protected ShareContract.IModel provideModel() {
        return new NewShareModel();
    }

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        // The status bar is made translucent before the content view is set, so the page draws
        // under it.
        setContentView(R.layout.share_layout);
        mShareRootView = findViewById(R.id.shareRootView);
        blankView = findViewById(R.id.li_blank);
        // Inflated with a null parent, so the panel's root layout params are not applied.
        // setShareChannelList later supplies match-parent width and wrap-content height.
        rootView = getLayoutInflater().inflate(R.layout.dialog_room_share, null);
        shareText = rootView.findViewById(R.id.shareText);
        shareFriendText = rootView.findViewById(R.id.shareFriendText);
        llInvitationTopView = rootView.findViewById(R.id.llInvitationTopView);
        llShareButtonView = rootView.findViewById(R.id.shareButtonView);

        mThreeShareTypeListView = rootView.findViewById(R.id.share_type_list_view);
        mOtherSharingFeaturesView = rootView.findViewById(R.id.other_sharing_features_view);

    }

    @Override
    protected void initData() {

    }


    @Override
    public void setShareChannelList(ArrayList<OtherConfig.ShareType> data) {
        // A new adapter is made on each call, so a repeated call replaces the list rather than
        // appending to it.
        mThreeShareAdapter = new ShareTypeAdapter(this);
        mThreeShareTypeListView.setAdapter(mThreeShareAdapter);
        mThreeShareAdapter.setList(data);
        mThreeShareTypeListView.setOnItemClickListener(mShareItemClickListener);

        blankView.setOnClickListener(onCloseClickListener);
        // Giving the root a click listener makes it clickable, so it consumes taps on the panel
        // background, while onCloseClickListener's id check keeps those taps from closing the
        // screen.
        this.mShareRootView.setOnClickListener(onCloseClickListener);

        // Clearing the root first detaches rootView if it was already added, because adding a view
        // that still has a parent throws IllegalStateException.
        this.mShareRootView.removeAllViews();
        mShareRootView.addView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setShareOtherTypeList(ArrayList<OtherConfig.ShareType> data) {
        mShareOtherTypeAdapter = new ShareOtherTypeAdapter(this);
        mOtherSharingFeaturesView.setAdapter(mShareOtherTypeAdapter);
        mShareOtherTypeAdapter.setList(data);
        mOtherSharingFeaturesView.setOnItemClickListener(mShareOtherItemClickListener);
    }

    @Override
    public void showEnterAnimation() {
        // Defaults the dim color to black.
        showEnterAnimation(R.color.black);
    }


    @Override
    public void showEnterAnimation(int colorResId) {
        // Animates the inner rootView of the panel layout, which becomes visible when the
        // animation starts.
        startEnterAnimation(rootView.findViewById(R.id.rootView), colorResId);

    }

    @Override
    public void goneRootView() {
        // Posted through runOnUiThread so the presenter can call it from a worker thread.
        runOnUiThread(() -> mShareRootView.setVisibility(View.GONE));
    }

    @Override
    public void onShareParty(final int shareOrigin) {
        // The adapter is created even when the grid is missing, but it is attached, and friends
        // are requested, only if the grid was looked up first.
        mShareAndInvitationAdapter = new ShareMoreAdapter(this);
        if (mInviteFriendsHorizontalListView != null) {
            mInviteFriendsHorizontalListView.setAdapter(mShareAndInvitationAdapter);
            mShareAndInvitationAdapter.setIOnClickListener(new ShareMoreAdapter.IOnClickListener() {
                @Override
                public void onClick(BaseUserEntity... userEntitys) {
                    mPresenter.onSharePartyFriends(shareOrigin, userEntitys, null);
                }

                @Override
                public void onMoreClick() {
                    mPresenter.openShareInviteActivity(shareOrigin);
                }

                @Override
                public void onShareCurrentRoom() {
                    mPresenter.onSharePartyRoom(shareOrigin);
                }

                @Override
                public void onShareGroup(AbsChatGroupEntity chatGroupEntity) {
                    // Only VIP and family group entities are forwarded, both as the group argument
                    // with no users; any other group type is ignored.
                    if (chatGroupEntity instanceof VIPChatGroupEntity) {
                        mPresenter.onSharePartyFriends(shareOrigin, null, chatGroupEntity);
                    } else if (chatGroupEntity instanceof FamilyChatGroupEntity) {
                        mPresenter.onSharePartyFriends(shareOrigin, null, chatGroupEntity);
                    }
                }
            });
            mPresenter.onSharePartyRequestFriends(4);
        }
    }

    @Override
    public void onPartyRequestFriends(List<ChatRecentInfo> recentInfos, final int shareOrigin) {
        // A null or empty list shows the empty view. A non-empty list hides it and fills the
        // adapter, but only if onShareParty has already created the adapter. Otherwise the empty
        // view keeps its current state.
        if (recentInfos != null) {
            if (recentInfos.size() == 0) {
                notDataView.setVisibility(View.VISIBLE);
            } else {
                if (mShareAndInvitationAdapter != null) {
                    notDataView.setVisibility(View.GONE);
                    mShareAndInvitationAdapter.setData(recentInfos, shareOrigin);
                }
            }
        } else {
            notDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showTopInvitationListView() {
        if (null != rootView) {
            if (null != llInvitationTopView)
                llInvitationTopView.setVisibility(View.VISIBLE);
            // Looks up the grid and empty view that onShareParty and onPartyRequestFriends depend
            // on, so this must run before those.
            mInviteFriendsHorizontalListView = rootView.findViewById(R.id.llInvitationView);
            notDataView = rootView.findViewById(R.id.notDataView);
        }
    }



    @Override
    public void goneTopListAndSetBackGround() {
        if (null != llInvitationTopView)
            llInvitationTopView.setVisibility(View.GONE);
        //设置屏幕背景透明
        blankView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    @Override
    public void updateSharePanelTextView() {
        // The two panel text variants differ only in the title string; the secondary text is the
        // same in both.
        shareText.setText(R.string.share_friend_invite_party_text);
        shareFriendText.setText(R.string.share_friend_invite_party_more_text);
    }

    @Override
    public void updateSharePanelTextView2() {
        shareText.setText(R.string.share_room_accompany_title);
        shareFriendText.setText(R.string.share_friend_invite_party_more_text);
    }

    @Override
    public void goneShareButtonView() {
        if (null != rootView) {
            if (null != llInvitationTopView) {
                llInvitationTopView.setVisibility(View.VISIBLE);
            }
            // Does everything showTopInvitationListView does, and also hides the share button
            // block and the secondary text, leaving only the invitation row with its title.
            mInviteFriendsHorizontalListView = rootView.findViewById(R.id.llInvitationView);
            notDataView = rootView.findViewById(R.id.notDataView);
            if (llShareButtonView != null) {
                llShareButtonView.setVisibility(View.GONE);
            }
            if (null != shareFriendText) {
                shareFriendText.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public void finish() {
        super.finish();
        // Zero means no enter animation for the screen shown next, while this screen leaves with
        // share_out. The exit path from finishWithAnimator also ends here.
        overridePendingTransition(0, R.anim.share_out);
    }


    /**
     * The parameter rootView shadows the field; callers pass the inner view to reveal. The method
     * returns early if initViews has not set up both animated views.
     */
    public void startEnterAnimation(final View rootView, final int colorResId) {
        if (mShareRootView == null || blankView == null) {
            return;
        }
        mShareRootView.setAlpha(1.0f);
        // Posted so it runs after layout: before layout getHeight() is 0, and the panel would not
        // slide. For example, a 600 px panel starts at translationY 600 and moves to 0.
        mShareRootView.post(new Runnable() {
            @Override
            public void run() {
                final int color = ContextCompat.getColor(NewShareActivity.this, colorResId);

                // Over the same 350 ms, the dim rises from alpha 0 to 0.6 while the panel slides
                // up, both with one accelerate interpolator.
                ObjectAnimator blankViewAnimator = ObjectAnimator.ofFloat(blankView, "alpha", 0.0f, 0.6f);
                blankViewAnimator.setDuration(350);
                ObjectAnimator shareRootViewAnimator = ObjectAnimator.ofFloat(mShareRootView, "translationY", mShareRootView.getHeight(), 0f);
                shareRootViewAnimator.setDuration(350);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(blankViewAnimator).with(shareRootViewAnimator);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The dim color is applied at the start, so the background only appears
                        // once the animation begins.
                        if (blankView != null)
                            blankView.setBackgroundColor(color);
                        if (null != rootView) {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeListener(this);
                    }
                });
                animatorSet.start();
            }
        });
    }

    @Override
    public synchronized void onBackPressed() {
        // Back does not finish immediately; it runs the slide-down, which calls finish when it
        // completes.
        finishWithAnimator();
    }

    @Override
    public void finishWithAnimator() {
        // The two checks make repeated requests, such as a back press plus a tap, start at most
        // one exit animation.
        if (!isFinishing() && !isFinishingWithAnimator) {
            isFinishingWithAnimator = true;
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator blankViewAnimator = ObjectAnimator.ofFloat(blankView, "alpha", 0.6f, 0.0f);
                    blankViewAnimator.setDuration(350);
                    // The reverse of the enter animation: the panel moves from 0 down by its
                    // current height while the dim fades from 0.6 to 0.
                    ObjectAnimator shareRootViewAnimator = ObjectAnimator.ofFloat(mShareRootView, "translationY", 0f, mShareRootView.getHeight());
                    shareRootViewAnimator.setDuration(350);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(blankViewAnimator).with(shareRootViewAnimator);
                    animatorSet.setInterpolator(new AccelerateInterpolator());
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The panel is hidden before finish so it does not show again at its
                            // start position while the activity's share_out exit transition plays.
                            mShareRootView.setVisibility(View.GONE);
                            animation.removeListener(this);
                            NewShareActivity.this.finish();
                        }
                    });
                    animatorSet.start();
                }
            };
            Looper looper = Looper.myLooper();
            // Off the main thread, including on a thread with no Looper where myLooper() returns
            // null, the animation is posted to the UI thread, because animators must start on a
            // thread with a Looper. On the main thread it starts immediately.
            if (looper != Looper.getMainLooper() || looper == null) {
                this.runOnUiThread(action);
            } else {
                action.run();
            }
        }
    }
}
