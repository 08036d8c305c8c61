/*
 * Runs the app's main screen, a bottom bar of up to six tabs keyed room, song, sing, family, chat
 * and mine, where FrameTabDef decides which tabs are visible and each tab is backed by one
 * fragment swapped into a single container. Navigation can come from launch extras, new intents,
 * the static JumpModel deep link or a stored jump target, and each of these ends in onToggleTab.
 * That call goes to innerToggleTab, which holds mLocker while it greys the old tab, selects the
 * new one and replaces the fragment. Remind and IM listeners drive the lamps on the me, chat and
 * family tabs, and an event observer drives a looping icon animation on the song tab and updates
 * like counts in the mood view model. Lifecycle callbacks also run gift package, ratings and
 * visitor login checks, and onDestroy recycles the cached tab bitmaps.
 */
package com.pelnoren.chunk;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.pelnoren.branch.analysis.BranchManager;
import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.analysis.DirectTransmissionManager;
import com.pelnoren.chunk.analysis.FacebookEventLogger;
import com.pelnoren.chunk.analysis.Party3020Logger;
import com.pelnoren.chunk.app.base.BaseCheckVersionActivity;
import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.tools.hint.DelayedHintsRecorder;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.hint.popup.PopupConfig;
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint;
import com.pelnoren.chunk.app.tools.http.HttpRequestStatistician;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.other.ObtainAppIconResUtil;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.app.tools.other.ResConfManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.tools.v2.upload.V2MoodUploadManger;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.AppUtils;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.app.utils.permission.PermissionStatusUtils;
import com.pelnoren.chunk.app.widget.RemindLampView;
import com.pelnoren.chunk.app.widget.graphics.drawable.SafeBitmapDrawable;
import com.pelnoren.chunk.controller.FrameTabDef;
import com.pelnoren.chunk.controller.HiddenCache;
import com.pelnoren.chunk.controller.activity.ad.manage.InAppRatingsExaminer;
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer;
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultFragment;
import com.pelnoren.chunk.controller.activity.chat.detail.holder.PrivateChatImmersiveHintDependency;
import com.pelnoren.chunk.controller.activity.chat.detail.holder.VoiceChatRoomInviteImmersiveHintHolder;
import com.pelnoren.chunk.controller.activity.gift.FunctionGuideDialog;
import com.pelnoren.chunk.controller.activity.gift.ReturnUserDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.CheckInProcessSaveDraftByRebootUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.controller.fragment.homepage.MoodHomeFragment;
import com.pelnoren.chunk.controller.fragment.homepage.SingDefaultFragment;
import com.pelnoren.chunk.controller.fragment.homepage.family.FamilyFragment;
import com.pelnoren.chunk.controller.fragment.homepage.home.PartyHomeFragment;
import com.pelnoren.chunk.controller.fragment.homepage.profile.UserProfileFragmentV2;
import com.pelnoren.chunk.controller.holder.PelnoRenDrawerHolder;
import com.pelnoren.chunk.controller.presenter.home.MoodHomeViewModel;
import com.pelnoren.chunk.model.JumpModel;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.gift.ReturnUserInfo;
import com.pelnoren.chunk.model.home.HomeData;
import com.pelnoren.chunk.model.home.LaunchData;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.push.PushData;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.survey.SurveyFaqRequest;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.chunk.pay.google5.GPReporter;
import com.pelnoren.chunk.pay.huawei.HuaweiPayManager;
import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registers itself with RemindManager and the IM extension chat as a listener in onCreate and
 * removes itself from both in onDestroy. As PrivateChatImmersiveHintDependency it answers whether
 * immersive chat hints may be shown.
 */
public final class PelnoRenActivity extends BaseCheckVersionActivity implements
        RemindManager.IRemindListener,
        IMManagerPartyExtChat.IRemindChatMessageCountListener,
        PrivateChatImmersiveHintDependency {

    /**
     * Process-wide counter, incremented after each successful replacement of the container with
     * the LIVE fragment. Because it is static, it keeps counting across instances of this
     * activity.
     */
    public final static AtomicInteger homeFragmentEntranceCount = new AtomicInteger();
    /**
     * 可见的TAB，由FrameTabDef控制
     */
    private final Set<String> mTabSet = initTabSet();
    /**
     * Guards mCurrentIndex and the cached fragment fields during a tab switch. It is reentrant,
     * and innerToggleTab relies on that, because it already holds the lock when
     * innerToggleTabRefreshContent locks it again.
     */
    private final ReentrantLock mLocker = new ReentrantLock();
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the very first
     * press always shows the toast.
     */
    private long mLastBackKeyTime = 0L;
    /**
     * Currently selected tab. It stays NONE until the first switch, and that switch treats NONE as
     * LIVE when it greys the old tab.
     */
    private int mCurrentIndex = Tab.NONE;

    private DrawerLayout mDrawerLayout;
    /**
     * Created the first time the ME fragment reference is set up, and enabled only while ME is the
     * current tab.
     */
    private PelnoRenDrawerHolder mDrawerHolder;

    /**
     * Both text colours stay 0 until initViews loads them, and the icon helper skips text styling
     * while a colour is 0.
     */
    private int mTabTextColorSelect = 0;
    private int mTabTextColorNormal = 0;

    /**
     * Set by the double back press that exits, and cleared again on each resume.
     */
    private boolean isFinishedByUserAction = false;

    /**
     * onResume reads this flag and then resets it to true, so a false value suppresses at most one
     * remind refresh.
     */
    private boolean hasActivityBackRefreshLamp = true;

    /**
     * Last update time received with the chat unread counts.
     */
    private long lastUpdateChatRemindCountTime = 0L;

    /**
     * True when onCheckHyperLinkParams already chose a tab during onCreate. initData then skips
     * the local jump target once and resets the flag.
     */
    private boolean hasTabTarget = false;

    /**
     * Set by the callback passed to the returning-user gift dialog. The next onStart consumes it
     * to show the function guide instead of requesting gift data.
     */
    private boolean isShowUserBackGiftDialog = false;

    /**
     * Created in initData; requestGiftData does nothing while this is null.
     */
    private HomeData mHomeData;

    // views
    private View homeTabLive;
    private ImageView homeTabLiveIcon;
    private BaseTextView homeTabLiveName;
    private RemindLampView homeTabLiveRemindLamp;

    private View homeTabFeed;
    private ImageView homeTabFeedIcon;
    private BaseTextView homeTabFeedName;

    private View homeTabSing;
    private ImageView homeTabSingIcon;
    private BaseTextView homeTabSingName;

    private View homeTabFamily;
    private ImageView homeTabFamilyIcon;
    private BaseTextView homeTabFamilyName;
    private RemindLampView homeTabFamilyRemindLamp;

    private View homeTabChat;
    private ImageView homeTabChatIcon;
    private BaseTextView homeTabChatName;
    private RemindLampView homeTabChatRemindLamp;

    private View homeTabMe;
    private ImageView homeTabMeIcon;
    private BaseTextView homeTabMeName;
    private RemindLampView homeTabMeRemindLamp;

    private BaseTextView btnVisitorLogin;

    private PartyHomeFragment mHomeFragment;
    private MoodHomeFragment mMoodFragment;
    private SingDefaultFragment mSingFragment;
    private UserProfileFragmentV2 mMeFragment;

    private FamilyFragment mFamilyFragment;

    private ChatDefaultFragment mChatFragment;

    // cache bitmap drawable
    private SafeBitmapDrawable tabRoomGrey, tabRoomSelected,
            tabSingGrey, tabSingSelected,
            tabFeedGrey, tabFeedSelected,
            tabChatGrey, tabChatSelected,
            tabMeGrey, tabMeSelected,
            tabMoodBlackReleasingBlack, tabMoodBlackReleasingGray,
            tabFamilyGrey, tabFamilySelected;

    /**
     * Built lazily by startMoodPublishAnimation and set to null by stopMoodPublishAnimation, so
     * the first start after a stop builds a fresh set.
     */
    private AnimatorSet mMoodPublishAnimation;

    /**
     * While true, tab switches give the song tab its releasing icons instead of the normal grey or
     * selected ones.
     */
    private boolean isPlayingMoodPublishAnimation;

    /**
     * Value received from the in-app ratings callback. onResume runs the ratings check while this
     * is 0 or already behind server time.
     */
    private long regTime;

    /**
     * Integer tab ids used for mCurrentIndex and every switch request, plus helpers that turn
     * redirection codes and tab keys into a tab id paired with a sub-page value.
     */
    private interface Tab {
        int NONE = 0;           // None of tabs
        int LIVE = 1;           // Live tab
        int WORKS = 2;          // Works tab
        int SING = 3;           // Sing tab
        int CHAT = 4;           // Chat tab
        int ME = 5;             // Me tab
        int FAMILY = 6;         // Family tab

        @IntDef({NONE, LIVE, WORKS, SING, CHAT, ME, FAMILY})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface Def {
        }

        /**
         * Passes known ids through unchanged and turns everything else into NONE. Example: look(4)
         * gives CHAT, while look(9) or look(-1) gives NONE. Callers decide what NONE means;
         * initData, for instance, maps it to LIVE.
         */
        static int look(int tab2) {
            int tab1 = NONE;
            switch (tab2) {
                case LIVE:
                    tab1 = LIVE;
                    break;
                case WORKS:
                    tab1 = WORKS;
                    break;
                case SING:
                    tab1 = SING;
                    break;
                case CHAT:
                    tab1 = CHAT;
                    break;
                case ME:
                    tab1 = ME;
                    break;
                case FAMILY:
                    tab1 = FAMILY;
                    break;
            }
            return tab1;
        }

        /**
         * Picks the tab for the first key in iteration order and pairs it with sub-page value 0.
         * It returns an empty array when the set is empty or its first key is unknown, so callers
         * test the length rather than null.
         */
        static int[] getNormalTab(Set<String> showTabSet) {
            String elementAt = CollectionUtils.elementAt(showTabSet, 0);
            if (elementAt != null) {
                switch (elementAt) {
                    case "family":
                        return new int[]{Tab.FAMILY, 0};
                    case "room":
                        return new int[]{Tab.LIVE, 0};
                    case "song":
                        return new int[]{Tab.WORKS, 0};
                    case "chat":
                        return new int[]{Tab.CHAT, 0};
                    case "sing":
                        return new int[]{Tab.SING, 0};
                    case "mine":
                        return new int[]{Tab.ME, 0};
                }
            }
            return new int[0];
        }

        /**
         * Returns {tab, sub-page value} for a newbie redirection code, or the first visible tab
         * when the requested tab is hidden. Example: code 3 with "song" present gives {WORKS, 0};
         * without "song" and with "chat" first in the set, it gives {CHAT, 0}. Any code outside 2
         * to 7 returns {LIVE, 10001} without checking the set. The result is never null but can be
         * empty.
         */
        static int[] lookByNewbieRedirection(Set<String> showTabSet, int newbieRedirection) {
            int[] result = null;
            if (newbieRedirection == 2) {
                if (showTabSet.contains("room")) {
                    result = new int[]{Tab.LIVE, 10003};
                }
            } else if (newbieRedirection == 7) {
                if (showTabSet.contains("room")) {
                    result = new int[]{Tab.LIVE, 10005};
                }
            } else if (newbieRedirection == 3) {
                if (showTabSet.contains("song")) {
                    result = new int[]{Tab.WORKS, 0};
                }
            } else if (newbieRedirection == 4) {
                if (showTabSet.contains("sing")) {
                    result = new int[]{Tab.SING, 0};
                }
            } else if (newbieRedirection == 5) {
                if (showTabSet.contains("room")) {
                    result = new int[]{Tab.LIVE, 10002};
                }
            } else if (newbieRedirection == 6) {
                if (showTabSet.contains("family")) {
                    result = new int[]{Tab.FAMILY, 0};
                }
            } else {
                result = new int[]{Tab.LIVE, 10001};
            }
            // the redirected tab is not shown, fall back to the first visible one
            if (result == null) {
                result = getNormalTab(showTabSet);
            }
            return result;

        }
    }

    /**
     * Runs as a field initializer, so it executes during construction, before onCreate. It copies
     * only the String elements of FrameTabDef's show set into a LinkedHashSet, keeping their
     * source order. That order decides which tab onTabHidden and getNormalTab fall back to.
     */
    private final Set<String> initTabSet() {
        Iterator<? extends String> showTabSet = FrameTabDef.Companion.getShowTabSet().iterator();
        Set<String> set = new LinkedHashSet<>();
        while (showTabSet.hasNext()) {
            Object next = showTabSet.next();
            if (next instanceof String) {
                set.add((String) next);
            }
        }
        return set;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        // With an invalid token, onLoginOut decides what happens. When it returns true, the
        // activity finishes here and none of the listeners below are registered.
        if (!UserToken.valid()) {
            if (onLoginOut()) {
                finish();
                return;
            }
        }
        // The result is kept for initData, which skips its own local jump target once when a tab
        // was already chosen here.
        hasTabTarget = onCheckHyperLinkParams(getIntent());
        RemindManager.instance().addListener(this);
        IMManagerParty.instance().getExtChat().add(this);
        setInterceptMediaVolume(true);
        setKeepScreenOn();
        DirectTransmissionManager.ins().justDoIt();
        // Subscribes eventObserver to events 54, 60, 61, 62 and 63. The subscription is dropped in
        // finish().
        EventProxy.addEventListener(eventObserver, 54, 60, 63, 62, 61);
        new PermissionStatusUtils().reportPermissionStatus(this);
        // Arms the returning-user gift dialog for the next gift package response. requestGiftData
        // clears this flag after every response, success or failure.
        BaseUserConfig.ins().setShowRegression(true);
    }

    /**
     * Loops the song tab icon shrinking from full size to nothing around its top-right corner, one
     * second per cycle with deceleration. The set is built once per start-stop cycle, and calling
     * start again while it runs changes nothing.
     */
    private void startMoodPublishAnimation() {
        if (mMoodPublishAnimation == null) {
            mMoodPublishAnimation = new AnimatorSet();
            ObjectAnimator animX = ObjectAnimator.ofFloat(homeTabFeedIcon, "scaleX", 1.0f, 0.0f);
            animX.setRepeatCount(ValueAnimator.INFINITE);
            ObjectAnimator animY = ObjectAnimator.ofFloat(homeTabFeedIcon, "scaleY", 1.0f, 0.0f);
            animY.setRepeatCount(ValueAnimator.INFINITE);
            // Before the first layout the icon has width 0, so it is measured unconstrained here
            // to get a usable pivot. Otherwise the pivot would be 0 and the scale would collapse
            // toward the left edge instead of the right.
            if (homeTabFeedIcon.getWidth() <= 0) {
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                homeTabFeedIcon.measure(spec, spec);
            }
            homeTabFeedIcon.setPivotX(homeTabFeedIcon.getMeasuredWidth());
            homeTabFeedIcon.setPivotY(0);
            // The set's duration overrides the children's own durations. Each child repeats
            // forever, so the set keeps running until it is cancelled.
            mMoodPublishAnimation.setDuration(1000);
            mMoodPublishAnimation.setInterpolator(new DecelerateInterpolator());
            mMoodPublishAnimation.playTogether(animX, animY);
        }
        if (mMoodPublishAnimation != null && !mMoodPublishAnimation.isRunning()) {
            isPlayingMoodPublishAnimation = true;
            // The releasing icon follows the tab state: the dark variant when the song tab is
            // selected, the grey one otherwise, with the same text colour and weight as the normal
            // icons.
            if (mCurrentIndex == Tab.WORKS) {
                innerToggleTab(homeTabFeedIcon, tabMoodBlackReleasingBlack, homeTabFeedName, mTabTextColorSelect, true);
            } else {
                innerToggleTab(homeTabFeedIcon, tabMoodBlackReleasingGray, homeTabFeedName, mTabTextColorNormal, false);
            }
            mMoodPublishAnimation.start();
        }
    }

    /**
     * Clears the field first so the next start rebuilds the set. Only a running set has its flag,
     * scale and icon reset; a set that was built but is not running is simply dropped.
     */
    private void stopMoodPublishAnimation() {
        AnimatorSet animation = mMoodPublishAnimation;
        mMoodPublishAnimation = null;
        if (animation != null && animation.isRunning()) {
            isPlayingMoodPublishAnimation = false;
            animation.cancel();
            // Cancelling leaves the icon at whatever scale the animation had reached, so full size
            // is restored explicitly.
            homeTabFeedIcon.setScaleX(1.0f);
            homeTabFeedIcon.setScaleY(1.0f);
            if (mCurrentIndex == Tab.WORKS) {
                innerToggleTab(homeTabFeedIcon, tabFeedSelected, homeTabFeedName, mTabTextColorSelect, true);
            } else {
                innerToggleTab(homeTabFeedIcon, tabFeedGrey, homeTabFeedName, mTabTextColorNormal, false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These checks run on every start, including each return from another activity.
        new CheckInProcessSaveDraftByRebootUtils().checkDraftImmersive(this);
        new ResConfManager(this).check();
        new Party3020Logger().intoPelnoRenActivity(this);
        // The gift dialog callback in requestGiftData sets this flag. Consuming it here shows the
        // function guide once in place of another gift request. The guide only appears when the
        // package info carries a non-empty guide list; otherwise this start neither shows a guide
        // nor requests gifts.
        if (isShowUserBackGiftDialog) {
            isShowUserBackGiftDialog = false;
            BaseUserConfig.ins().setShowRegression(false);
            // 显示用户脱离礼包身份之后的新手指南
            PackageInfo packageInfo = BaseUserConfig.ins().getPackageInfo();
            if (packageInfo != null) {
                ReturnUserInfo userInfo = packageInfo.getBackUserInfo();
                if (userInfo != null) {
                    ArrayList<ReturnUserInfo.Module> list = userInfo.getFunctionGuideList();
                    if (list != null && !list.isEmpty()) {
                        FunctionGuideDialog.make(this, list).show();
                    }
                }
            }
        } else {
            requestGiftData();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Writes the HTTP request statistics to disk each time the activity restarts after being
        // stopped.
        HttpRequestStatistician.ins().writeDiskCache();
    }

    /**
     * The online remind request is skipped only on the resume that follows an activity result with
     * request code 0x402.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasActivityBackRefreshLamp) {
            onRequestRemindOnline();
        }
        // Reset only after the check, so the suppression set in onActivityResult covers exactly
        // one resume.
        hasActivityBackRefreshLamp = true;
        isFinishedByUserAction = false;
        checkVisitorLoginTipBtn();
        // Example: with regTime at 0 the check always runs. Once the callback stores a time T,
        // resumes before server time T skip the check, and later ones run it again.
        if (regTime == 0 || TimeFormat.getServerTimeMillisByLocal() - regTime > 0) {
            new InAppRatingsExaminer().checkGuideTrigger(this, regTimeCallback);
        }
    }

    /**
     * Stores the time handed back by the ratings examiner, which the next onResume reads.
     */
    private final InAppRatingsExaminer.InAppRatingsRegTimeCallback regTimeCallback = regTime -> PelnoRenActivity.this.regTime = regTime;

    @Override
    protected void onDestroy() {
        RemindManager.instance().removeListener(this);
        IMManagerParty.instance().getExtChat().remove(this);
        super.onDestroy();
        if (mDrawerHolder != null) {
            mDrawerHolder.onDestroy();
        }
        // Each cached drawable is detached from its field before it is recycled, so code that
        // reads the field later sees null rather than a recycled bitmap. The same pattern repeats
        // for all fourteen drawable fields.
        SafeBitmapDrawable bitmapDrawable;
        bitmapDrawable = tabRoomGrey;
        tabRoomGrey = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        bitmapDrawable = tabRoomSelected;
        tabRoomSelected = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        bitmapDrawable = tabFeedGrey;
        tabFeedGrey = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        bitmapDrawable = tabFeedSelected;
        tabFeedSelected = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        bitmapDrawable = tabSingGrey;
        tabSingGrey = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        bitmapDrawable = tabSingSelected;
        tabSingSelected = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        bitmapDrawable = tabChatGrey;
        tabChatGrey = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        bitmapDrawable = tabChatSelected;
        tabChatSelected = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        bitmapDrawable = tabMeGrey;
        tabMeGrey = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        bitmapDrawable = tabMeSelected;
        tabMeSelected = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        bitmapDrawable = tabMoodBlackReleasingBlack;
        tabMoodBlackReleasingBlack = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        bitmapDrawable = tabMoodBlackReleasingGray;
        tabMoodBlackReleasingGray = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        bitmapDrawable = tabFamilyGrey;
        tabFamilyGrey = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        bitmapDrawable = tabFamilySelected;
        tabFamilySelected = null;
        if (bitmapDrawable != null) {
            bitmapDrawable.recycle();
        }
        HiddenCache.clear();
    }

    @Override
    public void onExtChatNotifyOfUnreadChatMessageCountChanged(long updateChatRemindCountTime, long newChatFriendsCount, long newChatStrangerCount, long newChatCommentCount, long newChatLikeCount, long newChatChorusCount, long newMoodGiftCount, int showChatVisitors) {
        // Called both by the IM extension chat and by onRemindChanged. If initViews has not yet
        // bound the lamp, it returns without storing anything.
        if (homeTabChatRemindLamp == null) {
            return;
        }
        lastUpdateChatRemindCountTime = updateChatRemindCountTime;
        // Stranger messages are left out of the number and only produce a dot. Example: friends 2,
        // comments 1, likes 0, chorus 0 and mood gifts 3 shows "6". If all five are 0 and there
        // are 4 stranger messages, it shows a dot. If nothing is new but visitors are above 0, a
        // dot appears only when visit reminds are enabled.
        int counts = (int) (newChatFriendsCount + newChatCommentCount + newChatLikeCount + newChatChorusCount + newMoodGiftCount);
        if (counts > 0) {
            homeTabChatRemindLamp.setVisibility(View.VISIBLE);
            homeTabChatRemindLamp.setRemindLampType(RemindLampView.RemindLampEnum.NUMBER_SMALL);
            homeTabChatRemindLamp.setText(String.valueOf(counts));
        } else if (newChatStrangerCount > 0) {
            homeTabChatRemindLamp.setVisibility(View.VISIBLE);
            homeTabChatRemindLamp.setRemindLampType(RemindLampView.RemindLampEnum.DOT);
        } else if (showChatVisitors > 0 && BaseUserConfig.ins().isVisitRemind()) {
            homeTabChatRemindLamp.setVisibility(View.VISIBLE);
            homeTabChatRemindLamp.setRemindLampType(RemindLampView.RemindLampEnum.DOT);
        } else {
            homeTabChatRemindLamp.setVisibility(View.GONE);
        }
        // The visitor count is passed to the chat fragment whenever one is held, whatever the lamp
        // shows.
        if (mChatFragment != null) {
            mChatFragment.refreshVisitorCount(showChatVisitors);
        }
    }

    @Override
    public void receiveParam() {
        // Runs the first-login setup for the intent that launched the activity.
        onFirstLoginInitUserData();
    }

    /**
     * Takes at most one pending hint per call and shows it 500 ms later on whichever activity is
     * on top of ActivityStack at that moment. A voice chat room invite holder is shown only if it
     * is still valid when the delay ends. A recorder without a holder is shown from its message,
     * action text and action.
     */
    private void checkHasDelayedHint() {
        final DelayedHintsRecorder.HintsRecorder recorder = DelayedHintsRecorder.pollRecorder();
        if (recorder != null) {
            Window win = getWindow();
            if (win != null) {
                win.getDecorView().postDelayed(() -> {
                    // The delayed task is dropped if this activity started finishing during the
                    // 500 ms.
                    if (!isFinishing()) {
                        ImmersiveHint.ImmersiveHintLayoutHolder holder = recorder.getHolder();
                        if (holder != null) {
                            if (holder instanceof VoiceChatRoomInviteImmersiveHintHolder) {
                                if (((VoiceChatRoomInviteImmersiveHintHolder) holder).isValid()) {
                                    ImmersiveHint.make(ImmersiveConfig.Type.Hint, ActivityStack.getTop(), holder).show();
                                }
                            } else {
                                ImmersiveHint.make(ImmersiveConfig.Type.Hint, ActivityStack.getTop(), holder).show();
                            }
                        } else {
                            ImmersiveHint.make(ImmersiveConfig.Type.Hint, ActivityStack.getTop(), recorder.getMessage(), recorder.getActionText(), recorder.getAction()).show();
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Reads getIntent(), so onNewIntent must call setIntent first. Only an intent flagged
     * "user_new_login" triggers IM auto login, the location report, language sync, push token
     * binding and login logging. The survey language request runs only for a new user.
     */
    private void onFirstLoginInitUserData() {
        Intent intent = getIntent();
        if (intent != null) {
            // This config update runs for every non-null intent, whether flagged or not.
            BuglyManager.updateUserConfig();
            if (intent.getBooleanExtra("user_new_login", false)) {
                IMManagerParty.instance().autoLogin();
                onAsyncLocationToServer();

                LangManager.instance().languageServerSync(this);
                new PushData().bindPushToken(this);

                boolean isNewDevice = intent.getBooleanExtra("is_new_device", false);
                boolean isNewUserLogin = intent.getBooleanExtra("new_user_login", false);
                new Party3020Logger().loginToPelnoRenActivity(this, isNewDevice, isNewUserLogin);

                if (isNewUserLogin) {
                    SurveyFaqRequest surveyFaqRequest = new SurveyFaqRequest();
                    surveyFaqRequest.requestSurveyLanguage(this);
                }
            }
        }
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_party_main);
        mTabTextColorSelect = ContextCompat.getColor(this, R.color.yc_80b);
        mTabTextColorNormal = ContextCompat.getColor(this, R.color.yc_20b);
        // Must run before the icons are assigned at the end of this method. When it cannot load
        // all 12 bitmaps, those fields stay null and the matching icons stay empty.
        initTabBitmap();
        final OnBaseClickListener clickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (v == null) {
                    return;
                }
                // Taps are ignored unless this activity is the visible top of the activity stack.
                if (!ActivityStack.isTopVisible(activity -> activity instanceof PelnoRenActivity)) {
                    return;
                }
                DirectTransmissionManager.ins().justDoIt();
                final int id = v.getId();
                if (id == R.id.homeTabLive) {
                    onToggleTab(Tab.LIVE);
                } else if (id == R.id.homeTabFeed) {
                    onToggleTab(Tab.WORKS);
                } else if (id == R.id.homeTabChat) {
                    onToggleTab(Tab.CHAT);
                } else if (id == R.id.homeTabMe) {
                    onToggleTab(Tab.ME);
                } else if (id == R.id.homeTabSing) {
                    onToggleTab(Tab.SING);
                } else if (id == R.id.homeTabFamily) {
                    onToggleTab(Tab.FAMILY);
                } else if (id == R.id.btnVisitorLogin) {
                    LoginCheckActivity.open(PelnoRenActivity.this, "guestLoginTipBtn");
                }
            }
        };
        homeTabLive = findViewById(R.id.homeTabLive);
        homeTabLiveIcon = findViewById(R.id.homeTabLiveIcon);
        homeTabLiveName = findViewById(R.id.homeTabLiveName);
        homeTabLiveRemindLamp = findViewById(R.id.homeTabLiveRemindLamp);
        homeTabLive.setOnClickListener(clickListener);

        homeTabFeed = findViewById(R.id.homeTabFeed);
        homeTabFeedIcon = findViewById(R.id.homeTabFeedIcon);
        homeTabFeedName = findViewById(R.id.homeTabFeedName);
        homeTabFeed.setOnClickListener(clickListener);

        homeTabChat = findViewById(R.id.homeTabChat);
        homeTabChatIcon = findViewById(R.id.homeTabChatIcon);
        homeTabChatName = findViewById(R.id.homeTabChatName);
        homeTabChatRemindLamp = findViewById(R.id.homeTabChatRemindLamp);
        homeTabChat.setOnClickListener(clickListener);

        homeTabMe = findViewById(R.id.homeTabMe);
        homeTabMeIcon = findViewById(R.id.homeTabMeIcon);
        homeTabMeName = findViewById(R.id.homeTabMeName);
        homeTabMeRemindLamp = findViewById(R.id.homeTabMeRemindLamp);
        homeTabMe.setOnClickListener(clickListener);

        homeTabSing = findViewById(R.id.homeTabSing);
        homeTabSingIcon = findViewById(R.id.homeTabSingIcon);
        homeTabSingName = findViewById(R.id.homeTabSingName);
        homeTabSing.setOnClickListener(clickListener);

        homeTabFamily = findViewById(R.id.homeTabFamily);
        homeTabFamilyIcon = findViewById(R.id.homeTabFamilyIcon);
        homeTabFamilyName = findViewById(R.id.homeTabFamilyName);
        homeTabFamilyRemindLamp = findViewById(R.id.homeTabFamilyRemindLamp);
        homeTabFamily.setOnClickListener(clickListener);

        // A tab shows only when its key is in mTabSet and the set has at least two keys. Example:
        // a set of just {"room"} hides every tab, and further down it also hides the bar
        // background.
        homeTabLive.setVisibility(mTabSet.contains("room") && mTabSet.size() > 1 ? View.VISIBLE : View.GONE);
        homeTabFeed.setVisibility(mTabSet.contains("song") && mTabSet.size() > 1 ? View.VISIBLE : View.GONE);
        homeTabSing.setVisibility(mTabSet.contains("sing") && mTabSet.size() > 1 ? View.VISIBLE : View.GONE);
        homeTabFamily.setVisibility(mTabSet.contains("family") && mTabSet.size() > 1 ? View.VISIBLE : View.GONE);
        homeTabChat.setVisibility(mTabSet.contains("chat") && mTabSet.size() > 1 ? View.VISIBLE : View.GONE);
        homeTabMe.setVisibility(mTabSet.contains("mine") && mTabSet.size() > 1 ? View.VISIBLE : View.GONE);

        final ImageView bottomTabBackground = findViewById(R.id.vBottomTabBackground);
        bottomTabBackground.setVisibility(mTabSet.size() > 1 ? View.VISIBLE : View.GONE);
        final View homeTabGuideOfFollow = findViewById(R.id.homeTabGuideOfFollow);
        final View homeTabGuideOfFollowArrow = findViewById(R.id.homeTabGuideOfFollowArrow);
        ViewTreeObserver vto = bottomTabBackground.getViewTreeObserver();
        // Runs once, after the first layout pass, because the listener removes itself at the
        // start. The follow guide is only considered when the mine tab is shown.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CommonUtils.removeGlobalOnLayoutListener(bottomTabBackground, this);
                V2MoodUploadManger.ins().checkUpload();
                if (mTabSet.contains("mine") && mTabSet.size() > 1) {
                    checkTabGuideOfFollow(homeTabGuideOfFollow, homeTabGuideOfFollowArrow);
                }
            }
        });
        View pelnoRenContainer = findViewById(R.id.pelnoRenDrawer);
        mDrawerLayout = (DrawerLayout) pelnoRenContainer;
        // The drawer starts locked closed and is opened only through the ME fragment's drawer
        // callback.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        bottomTabBackground.setImageBitmap(ObtainAppIconResUtil.INSTANCE.homeBottomVariableBg());
        // Shows the live tab as selected before any switch has run. innerToggleTab treats NONE as
        // LIVE, so it greys this icon when another tab is chosen first.
        homeTabLiveIcon.setImageDrawable(tabRoomSelected);
        homeTabFeedIcon.setImageDrawable(tabFeedGrey);
        homeTabSingIcon.setImageDrawable(tabSingGrey);
        homeTabFamilyIcon.setImageDrawable(tabFamilyGrey);
        homeTabChatIcon.setImageDrawable(tabChatGrey);
        homeTabMeIcon.setImageDrawable(tabMeGrey);
        // The jukebox tip needs all of these: not a first install, the sing tab hidden, the song
        // tab shown, and the helper flag set. It is posted with a 200 ms delay on the song tab
        // view.
        if (!AppUtils.isFirstInstall(this)) {// 老包
            if (homeTabSing.getVisibility() == View.GONE && homeTabFeed.getVisibility() == View.VISIBLE) {
                if (HelperUtils.getHelperAppInstance().isJukeboxTip()) {
                    homeTabFeed.postDelayed(() -> PopupHint.make(PopupConfig.Type.DarkAbove, PelnoRenActivity.this, homeTabFeed, R.string.jukebox_move_to_mood_tip).show(), 200);
                }
            }
        }
        btnVisitorLogin = findViewById(R.id.btnVisitorLogin);
        if (btnVisitorLogin != null) {
            // Stays hidden until onResume decides its visibility from the guest-login state.
            btnVisitorLogin.setVisibility(View.GONE);
            btnVisitorLogin.setOnClickListener(clickListener);
        }
    }

    /**
     * Shows or hides the follow guide and its arrow together, following the stored helper flag.
     * Switching to ME clears that flag and hides both views.
     */
    private void checkTabGuideOfFollow(View homeTabGuideOfFollow, View homeTabGuideOfFollowArrow) {
        if (homeTabGuideOfFollow != null && homeTabGuideOfFollowArrow != null) {
            boolean hasHomeTabGuideOfFollow = HelperUtils.getHelperAppInstance().hasHomeTabGuideOfFollow();
            homeTabGuideOfFollow.setVisibility(hasHomeTabGuideOfFollow ? View.VISIBLE : View.GONE);
            homeTabGuideOfFollowArrow.setVisibility(hasHomeTabGuideOfFollow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before the onResume that follows it, which is what lets this flag
        // suppress that resume's remind refresh.
        hasActivityBackRefreshLamp = requestCode != 0x402;
    }

    /**
     * Returns true exactly when index equals mCurrentIndex, which tells the caller to stop. In
     * that case the matching cached fragment, if one is held, is scrolled to the top and
     * refreshed, and the LIVE and WORKS fragments also receive the bundle. An unknown index equal
     * to mCurrentIndex, such as NONE before the first switch, returns true with no refresh.
     */
    private boolean innerToggleTabRefreshContent(int index, Bundle bundle) {
        boolean doRefresh = false;
        if (mCurrentIndex == index) {
            switch (index) {
                case Tab.LIVE:
                    doRefresh = true;
                    // The caller already holds mLocker, so locking again only raises the hold
                    // count, and each finally block undoes it.
                    mLocker.lock();
                    try {
                        if (mHomeFragment != null) {
                            mHomeFragment.toTopAndRefresh(bundle);
                        }
                    } finally {
                        mLocker.unlock();
                    }
                    break;
                case Tab.WORKS:
                    doRefresh = true;
                    mLocker.lock();
                    try {
                        if (mMoodFragment != null) {
                            mMoodFragment.toTopAndRefresh2(bundle);
                        }
                    } finally {
                        mLocker.unlock();
                    }
                    break;
                case Tab.ME:
                    doRefresh = true;
                    mLocker.lock();
                    try {
                        if (mMeFragment != null) {
                            mMeFragment.toTopAndRefresh();
                        }
                    } finally {
                        mLocker.unlock();
                    }
                    break;
                case Tab.CHAT:
                    doRefresh = true;
                    mLocker.lock();
                    try {
                        if (mChatFragment != null) {
                            mChatFragment.toTopAndRefresh();
                        }
                    } finally {
                        mLocker.unlock();
                    }
                    break;
                case Tab.SING:
                    doRefresh = true;
                    mLocker.lock();
                    try {
                        if (mSingFragment != null) {
                            mSingFragment.toTopAndRefresh();
                        }
                    } finally {
                        mLocker.unlock();
                    }
                    break;
                case Tab.FAMILY:
                    doRefresh = true;
                    mLocker.lock();
                    try {
                        if (mFamilyFragment != null) {
                            mFamilyFragment.toTopAndRefresh();
                        }
                    } finally {
                        mLocker.unlock();
                    }
                    break;
                default:
                    doRefresh = true;
                    break;
            }
        }
        return doRefresh;
    }

    /**
     * Applies one tab's look. A null icon or text view is skipped, and a text colour of 0 (the
     * value before initViews loads the colours) leaves the text untouched. fakeBold is true for
     * the selected tab.
     */
    private void innerToggleTab(ImageView icon, BitmapDrawable bitmap, BaseTextView textView, @ColorInt int textColor, boolean fakeBold) {
        if (icon != null) {
            icon.setImageDrawable(bitmap);
        }
        if (textView != null && textColor != 0) {
            textView.setTextColor(textColor);
            textView.setFakeBoldText(fakeBold);
        }
    }

    /**
     * Central tab switch. It runs under mLocker and always in this order. First, re-selecting the
     * current tab only refreshes it and returns, and a tab that is not visible is ignored. Next,
     * the old tab's icon is set to grey. Then mCurrentIndex is set to the new index, and the new
     * tab's icon and fragment are applied. Finally, the cached fragment of the tab that was left
     * is dropped.
     */
    private void innerToggleTab(@Tab.Def int index, Bundle bundle) {
        // A finishing activity starts no fragment transactions.
        if (isFinishing()) {
            return;
        }
        mLocker.lock();
        try {
            if (innerToggleTabRefreshContent(index, bundle)) {
                return;
            }
            // Example: switching to ME while "mine" is not in mTabSet stops here with nothing
            // changed. tabKey maps any unknown index to "room".
            if (!mTabSet.contains(tabKey(index))) {
                return;
            }
            // The very first switch has no old tab. Treating it as LIVE matches initViews, which
            // drew the live icon as selected, so that icon is greyed below.
            if (mCurrentIndex == Tab.NONE) {
                mCurrentIndex = Tab.LIVE;
            }
            // remove old tab
            int oldTab = mCurrentIndex;
            switch (oldTab) {
                case Tab.LIVE:
                default:
                    innerToggleTab(homeTabLiveIcon, tabRoomGrey, homeTabLiveName, mTabTextColorNormal, false);
                    break;
                case Tab.WORKS:
                    // While the publish animation runs, the song tab keeps its releasing icon,
                    // just in its grey variant.
                    if (isPlayingMoodPublishAnimation) {
                        innerToggleTab(homeTabFeedIcon, tabMoodBlackReleasingGray, homeTabFeedName, mTabTextColorNormal, false);
                    } else {
                        innerToggleTab(homeTabFeedIcon, tabFeedGrey, homeTabFeedName, mTabTextColorNormal, false);
                    }
                    break;
                case Tab.SING:
                    innerToggleTab(homeTabSingIcon, tabSingGrey, homeTabSingName, mTabTextColorNormal, false);
                    break;
                case Tab.CHAT:
                    innerToggleTab(homeTabChatIcon, tabChatGrey, homeTabChatName, mTabTextColorNormal, false);
                    break;
                case Tab.ME:
                    innerToggleTab(homeTabMeIcon, tabMeGrey, homeTabMeName, mTabTextColorNormal, false);
                    break;
                case Tab.FAMILY:
                    innerToggleTab(homeTabFamilyIcon, tabFamilyGrey, homeTabFamilyName, mTabTextColorNormal, false);
                    break;
            }
            // add new tab
            mCurrentIndex = index;
            switch (index) {
                // LIVE also handles any index that has no case of its own.
                case Tab.LIVE:
                default:
                    if (!mTabSet.contains("room")) {
                        return;
                    }
                    innerToggleTab(homeTabLiveIcon, tabRoomSelected, homeTabLiveName, mTabTextColorSelect, true);
                    // A fragment already registered under this tag, for example one the
                    // FragmentManager restored after recreation, is reused instead of creating a
                    // second instance.
                    if (mHomeFragment == null) {
                        Fragment fragment = findFragmentByTagWithSupportFragmentManager("PartyHomeFragment");
                        if (fragment instanceof PartyHomeFragment) {
                            mHomeFragment = (PartyHomeFragment) fragment;
                        }
                        if (mHomeFragment == null) {
                            mHomeFragment = new PartyHomeFragment();
                        }
                    }
                    // Arguments are replaced only when a bundle is given; without one, the
                    // fragment keeps its previous arguments.
                    if (bundle != null) {
                        mHomeFragment.setArguments(bundle);
                    }
                    // On success the switch is logged and the entrance counter rises. On failure
                    // oldTab becomes NONE, so the fragment reference of the tab that was left is
                    // kept.
                    if (replaceFragment(mHomeFragment, "PartyHomeFragment")) {
                        new FacebookEventLogger(this).log(FacebookEventLogger.EventEnum.MAIN_TAB_LIVE);
                        homeFragmentEntranceCount.incrementAndGet();
                    } else {
                        oldTab = Tab.NONE;
                    }
                    break;
                case Tab.WORKS:
                    if (!mTabSet.contains("song")) {
                        return;
                    }
                    if (isPlayingMoodPublishAnimation) {
                        innerToggleTab(homeTabFeedIcon, tabMoodBlackReleasingBlack, homeTabFeedName, mTabTextColorSelect, true);
                    } else {
                        innerToggleTab(homeTabFeedIcon, tabFeedSelected, homeTabFeedName, mTabTextColorSelect, true);
                    }
                    if (mMoodFragment == null) {
                        Fragment fragment = findFragmentByTagWithSupportFragmentManager("MoodHomeFragment");
                        if (fragment instanceof MoodHomeFragment) {
                            mMoodFragment = (MoodHomeFragment) fragment;
                        }
                        if (mMoodFragment == null) {
                            mMoodFragment = new MoodHomeFragment();
                        }
                    }
                    if (bundle != null) {
                        mMoodFragment.setArguments(bundle);
                    }
                    if (replaceFragment(mMoodFragment, "MoodHomeFragment")) {
                        new FacebookEventLogger(this).log(FacebookEventLogger.EventEnum.MAIN_TAB_FEED);
                    } else {
                        oldTab = Tab.NONE;
                    }
                    break;
                case Tab.SING:
                    if (!mTabSet.contains("sing")) {
                        return;
                    }
                    innerToggleTab(homeTabSingIcon, tabSingSelected, homeTabSingName, mTabTextColorSelect, true);
                    if (mSingFragment == null) {
                        Fragment fragment = findFragmentByTagWithSupportFragmentManager("SingDefaultFragment");
                        if (fragment instanceof SingDefaultFragment) {
                            mSingFragment = (SingDefaultFragment) fragment;
                        }
                        if (mSingFragment == null) {
                            // A new sing fragment receives the bundle through its factory. An
                            // existing one only has its flag set again and never sees the bundle.
                            mSingFragment = SingDefaultFragment.newInstance(true, bundle);
                        }
                    } else {
                        SingDefaultFragment.setArgs(mSingFragment, true);
                    }
                    if (replaceFragment(mSingFragment, "SingDefaultFragment")) {
                        new FacebookEventLogger(this).log(FacebookEventLogger.EventEnum.MAIN_TAB_SING);
                    } else {
                        oldTab = Tab.NONE;
                    }
                    break;
                case Tab.CHAT:
                    if (!mTabSet.contains("chat")) {
                        return;
                    }
                    innerToggleTab(homeTabChatIcon, tabChatSelected, homeTabChatName, mTabTextColorSelect, true);
                    if (mChatFragment == null) {
                        Fragment fragment = findFragmentByTagWithSupportFragmentManager("ChatDefaultFragment");
                        if (fragment instanceof ChatDefaultFragment) {
                            mChatFragment = (ChatDefaultFragment) fragment;
                        }
                        if (mChatFragment == null) {
                            mChatFragment = new ChatDefaultFragment();
                        }
                    }
                    // The chat fragment never receives the switch bundle.
                    if (replaceFragment(mChatFragment, "ChatDefaultFragment")) {
                        new FacebookEventLogger(this).log(FacebookEventLogger.EventEnum.MAIN_TAB_CHAT);
                    } else {
                        oldTab = Tab.NONE;
                    }
                    break;
                case Tab.ME:
                    if (!mTabSet.contains("mine")) {
                        return;
                    }
                    innerToggleTab(homeTabMeIcon, tabMeSelected, homeTabMeName, mTabTextColorSelect, true);
                    if (mMeFragment == null) {
                        Fragment fragment = findFragmentByTagWithSupportFragmentManager("UserProfileFragmentV2");
                        if (fragment instanceof UserProfileFragmentV2) {
                            mMeFragment = (UserProfileFragmentV2) fragment;
                        }
                        if (mMeFragment == null) {
                            mMeFragment = new UserProfileFragmentV2();
                        }
                        // The listener and the empty arguments bundle are set only when the ME
                        // reference is created or looked up again. That happens again after every
                        // switch away from ME, because leaving ME nulls the reference. The switch
                        // bundle itself is never passed to this fragment.
                        mMeFragment.setOnDrawerListener(() -> {
                            if (mDrawerLayout != null) {
                                mDrawerLayout.openDrawer(Gravity.RIGHT);
                            }
                        });
                        // The holder is created once per activity and binds to the drawer layout
                        // captured in initViews.
                        if (mDrawerHolder == null) {
                            mDrawerHolder = new PelnoRenDrawerHolder(this);
                            mDrawerHolder.init(mDrawerLayout);
                        }
                        Bundle arguments = new Bundle();
                        mMeFragment.setArguments(arguments);
                    }
                    if (replaceFragment(mMeFragment, "UserProfileFragmentV2")) {
                        // Entering ME retires the follow guide permanently: the stored flag is
                        // cleared and both guide views are hidden.
                        XMLSPHelperExtend helperApp = HelperUtils.getHelperAppInstance();
                        if (helperApp.hasHomeTabGuideOfFollow()) {
                            helperApp.setHomeTabGuideOfFollow(false);
                            View view = findViewById(R.id.homeTabGuideOfFollow);
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                            view = findViewById(R.id.homeTabGuideOfFollowArrow);
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                        new FacebookEventLogger(this).log(FacebookEventLogger.EventEnum.ME_MAIN)
                                .log(FacebookEventLogger.EventEnum.MAIN_TAB_ME);
                        // The payment report checks run on every successful switch to ME.
                        GPReporter.autoCheckReport(this);
                        HuaweiPayManager.Inspector.check(this);
                    } else {
                        oldTab = Tab.NONE;
                    }
                    break;
                case Tab.FAMILY:
                    if (!mTabSet.contains("family")) {
                        return;
                    }
                    innerToggleTab(homeTabFamilyIcon, tabFamilySelected, homeTabFamilyName, mTabTextColorSelect, true);
                    if (mFamilyFragment == null) {
                        Fragment fragment = findFragmentByTagWithSupportFragmentManager("FamilyFragment");
                        if (fragment instanceof FamilyFragment) {
                            mFamilyFragment = (FamilyFragment) fragment;
                        }
                        if (mFamilyFragment == null) {
                            mFamilyFragment = new FamilyFragment();
                        }
                    }
                    if (replaceFragment(mFamilyFragment, "FamilyFragment")) {
                        new FacebookEventLogger(this).log(FacebookEventLogger.EventEnum.MAIN_TAB_FAMILY);
                    } else {
                        oldTab = Tab.NONE;
                    }
                    break;
            }
            // The drawer responds only while ME is the current tab.
            if (mDrawerHolder != null) {
                mDrawerHolder.setEnabled(mCurrentIndex == Tab.ME);
            }
            // Only the LIVE, WORKS, ME and CHAT references are dropped when their tab is left;
            // SING and FAMILY keep theirs and reuse them on return. Example: going from LIVE to
            // CHAT nulls mHomeFragment, so the next LIVE switch looks the fragment up by tag
            // again.
            if (oldTab != Tab.NONE) {
                if (oldTab != mCurrentIndex) {
                    switch (oldTab) {
                        case Tab.LIVE:
                            mHomeFragment = null;
                            break;
                        case Tab.WORKS:
                            mMoodFragment = null;
                            break;
                        case Tab.ME:
                            mMeFragment = null;
                            break;
                        case Tab.CHAT:
                            mChatFragment = null;
                            break;
                    }
                }
            }
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * Switches without arguments, so the target fragment keeps whatever arguments it already had.
     */
    private void onToggleTab(@Tab.Def int index) {
        onToggleTab(index, null);
    }

    /**
     * Inverse of the key-to-tab mapping in onTabHidden. LIVE, NONE and any unknown id all map to
     * "room", and that key is what the visibility check in innerToggleTab tests.
     */
    private String tabKey(@Tab.Def int index) {
        switch (index) {
            case Tab.WORKS:
                return "song";
            case Tab.SING:
                return "sing";
            case Tab.CHAT:
                return "chat";
            case Tab.ME:
                return "mine";
            case Tab.FAMILY:
                return "family";
            default:
                return "room";
        }
    }

    private void onToggleTab(@Tab.Def int index, Bundle bundle) {
        innerToggleTab(index, bundle);
    }

    /**
     * Returns true once commit() has been called without throwing. The commit itself is
     * asynchronous, so true means the change is scheduled, not yet applied.
     * FragmentTransaction.commit throws IllegalStateException after state has been saved; that
     * exception lands in the catch and yields false. A null FragmentManager also yields false.
     */
    private boolean replaceFragment(BaseFragment fragment, String tag) {
        boolean replaced = false;
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            try {
                ft.replace(R.id.mainContainerView, fragment, tag).commit();
                replaced = true;
            } catch (Exception ignored) {
            }
        }
        return replaced;
    }

    /**
     * An explicit "tab_type" of 0 or more wins and returns early. That skips the local jump target,
     * but mHomeData is still created, and an unknown tab opens LIVE. The intent's
     * "home_page_target_index" is forwarded when present.
     */
    @Override
    public void initData() {
        // Pending delayed hints are scheduled before any tab decision is made.
        checkHasDelayedHint();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("tab_type")) {
            int tab = intent.getIntExtra("tab_type", -1);
            if (tab > -1) {
                Bundle arguments = null;
                if (intent.hasExtra("home_page_target_index")) {
                    arguments = new Bundle();
                    arguments.putInt("home_page_target_index", intent.getIntExtra("home_page_target_index", 0));
                }
                // Example: tab_type 6 opens FAMILY, while tab_type 42 gives NONE from look and
                // opens LIVE instead.
                onToggleTab(Tab.look(tab) == Tab.NONE ? Tab.LIVE : Tab.look(tab), arguments);
                mHomeData = new HomeData(this);
                return;
            }
        }
        // When the link check in onCreate already chose a tab, the stored jump target is skipped
        // this once and the flag is reset.
        if (!hasTabTarget) {
            onCheckLocalJumpTarget(intent, true);
        } else {
            hasTabTarget = false;
        }
        mHomeData = new HomeData(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onFirstLoginInitUserData and onCheckLocalJumpTarget read the current intent, so the new
        // intent must be installed first.
        setIntent(intent);
        if (onNewIntentCheckLogout()) {
            return;
        }
        onFirstLoginInitUserData();
        // Only the first matching extra among user_new_login, tab_type and mood_publish drives a
        // switch here. Unlike initData, an unknown tab_type is passed on as NONE.
        if (intent.getBooleanExtra("user_new_login", false)) {
            onToggleTab(Tab.LIVE);
            onAsyncLocationToServer();
        } else if (intent.hasExtra("tab_type")) {
            int tab = intent.getIntExtra("tab_type", -1);
            if (tab > -1) {
                Bundle arguments = null;
                if (intent.hasExtra("home_page_target_index")) {
                    arguments = new Bundle();
                    arguments.putInt("home_page_target_index", intent.getIntExtra("home_page_target_index", 0));
                }
                onToggleTab(Tab.look(tab), arguments);
            }
        } else if (intent.hasExtra("mood_publish")) {
            // A mood publish opens the song tab at its followed feed, scrolled to the top.
            Bundle arguments = new Bundle();
            arguments.putString("mood_page_target_index", "feedFollowed");
            arguments.putBoolean("home_page_target_index_to_top", true);
            onToggleTab(Tab.WORKS, arguments);
        }
        // A tab_type extra is seen again inside onCheckHyperLinkParams. When the first switch
        // succeeded, that second request targets the current tab and takes the refresh path. When
        // the link check handles nothing, only an intent with a "jump2T" extra goes on to the
        // local target.
        if (!onCheckHyperLinkParams(intent)) {
            onCheckLocalJumpTarget(intent, false);
        }
    }

    /**
     * Checks navigation sources in priority order: the static JumpModel deep link (room or web
     * page), a scroll_to_card extra, hyper_link_data, the stored session jump data once while the
     * start-from-logo flag is set, and finally new-user and tab_type extras. The last two are
     * checked only inside the final branch, so any earlier match skips them. Returns true only for
     * scroll_to_card, new_user_login and a tab_type of 0 or more; every other path returns false.
     */
    private boolean onCheckHyperLinkParams(Intent intent) {
        // there is app deep link
        if (TextUtils.equals(JumpModel.TARGET, "app") && TextUtils.equals(JumpModel.MODULE, "room")) {
            jumpToRoom(JumpModel.MODULE, JumpModel.PARAMS);
        } else if (TextUtils.equals(JumpModel.TARGET, "webview")
                && URLUtil.isNetworkUrl(JumpModel.MODULE)) {
            jumpToWeb(JumpModel.MODULE);
        } else if (intent.hasExtra("scroll_to_card")) {
            // With scroll_to_card, the live tab stays if it is already current. Otherwise the
            // first tab in mTabSet opens, which is LIVE only when "room" comes first.
            if (mCurrentIndex != Tab.LIVE) {
                onTabHidden();
            }
            return true;
        } else {
            String hyperLinkedData = intent.getStringExtra("hyper_link_data");
            if (!TextUtils.isEmpty(hyperLinkedData)) {
                new WebIntent.Builder(this).setData(hyperLinkedData).build().show();
                return false;
            } else {
                final BranchManager branchManager = BranchManager.ins();
                // The flag is cleared before reading, so the session jump data opens at most once
                // each time the flag is set.
                if (branchManager.isAppStartFromLogoActivity()) {
                    branchManager.setIsAppStartFromLogoActivity(false);
                    String jumpData = branchManager.getLastSessionData("jumpData");
                    if (!TextUtils.isEmpty(jumpData)) {
                        new WebIntent.Builder(this).setData(jumpData).build().show();
                        return false;
                    }
                }
            }
            if (intent.getBooleanExtra("new_user_login", false)) {
                int[] normalTab = null;
                Bundle arguments = new Bundle();
                // Example: redirection code 5 with "room" shown gives {LIVE, 10002}, passed on as
                // home_page_target_index 10002. An empty result opens the first visible tab
                // instead.
                normalTab = Tab.lookByNewbieRedirection(mTabSet, BaseUserConfig.ins().getNewbieRedirection());
                if (normalTab.length == 2) {
                    arguments.putInt("home_page_target_index", normalTab[1]);
                    onToggleTab(normalTab[0], arguments);
                } else {
                    onTabHidden();
                }
                return true;
            } else if (intent.hasExtra("tab_type")) {
                int tab = intent.getIntExtra("tab_type", -1);
                if (tab > -1) {
                    Bundle arguments = null;
                    if (intent.hasExtra("home_page_target_index")) {
                        arguments = new Bundle();
                        arguments.putInt("home_page_target_index", intent.getIntExtra("home_page_target_index", 0));
                    }
                    onToggleTab(Tab.look(tab), arguments);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the tab named by the stored or intent jump target. New-user logins are left to
     * onCheckHyperLinkParams, and outside the local case an intent without "jump2T" is ignored. A
     * null intent still proceeds and is handed to HomeRedirection.
     */
    private void onCheckLocalJumpTarget(Intent intent, boolean byLocal) {
        if (intent != null) {
            if (intent.getBooleanExtra("new_user_login", false)) {
                return;
            }
            if (!intent.hasExtra("jump2T") && !byLocal) {
                return;
            }
        }
        // pair.first is the target code, pair.second says whether to report the launch, and
        // pair.third is the value reported with it. The casts assume those types.
        VideoExaminer.Pair pair = HomeRedirection.getJumpTargetPair(intent);
        int jumpT = (Integer) pair.first;
        if ((Boolean) pair.second) {
            new LaunchData(this).report((String) pair.third, jumpT);
        }
        // Codes 10001 to 10005 open LIVE, 30001 to 30004 open WORKS and 50001 to 50005 open SING,
        // each passing the converted sub-tab index under "jump2T". Codes 90000, 70000 and 60000
        // open CHAT, ME and FAMILY. A hidden target tab or any other code opens the first visible
        // tab.
        switch (jumpT) {
            // live sub tabs
            case 10001:
            case 10002:
            case 10003:
            case 10004:
            case 10005: {
                if (!mTabSet.contains("room")) {
                    onTabHidden();
                    return;
                }
                Bundle arguments = new Bundle();
                arguments.putInt("jump2T", HomeRedirection.findLiveSubIndex(jumpT));
                onToggleTab(Tab.LIVE, arguments);
                break;
            }
            // works sub tabs
            case 30001:
            case 30002:
            case 30003:
            case 30004: {
                if (!mTabSet.contains("song")) {
                    onTabHidden();
                    return;
                }
                Bundle arguments = new Bundle();
                arguments.putInt("jump2T", HomeRedirection.findWorksSubIndex(jumpT));
                onToggleTab(Tab.WORKS, arguments);
                break;
            }
            // sing sub tabs
            case 50001:
            case 50002:
            case 50003:
            case 50004:
            case 50005: {
                if (!mTabSet.contains("sing")) {
                    onTabHidden();
                    return;
                }
                Bundle arguments = new Bundle();
                arguments.putInt("jump2T", HomeRedirection.findSingSubIndex(jumpT));
                onToggleTab(Tab.SING, arguments);
                break;
            }
            case 90000: {
                if (!mTabSet.contains("chat")) {
                    onTabHidden();
                    return;
                }
                onToggleTab(Tab.CHAT);
                break;
            }
            case 70000: {
                if (!mTabSet.contains("mine")) {
                    onTabHidden();
                    return;
                }
                onToggleTab(Tab.ME);
                break;
            }
            case 60000: {
                if (!mTabSet.contains("family")) {
                    onTabHidden();
                    return;
                }
                onToggleTab(Tab.FAMILY);
                break;
            }
            default:
                onTabHidden();
                break;
        }
    }

    /**
     * Opens the first tab in mTabSet's order. A first key that is not a known tab key switches no
     * tab.
     */
    private void onTabHidden() { // 隐藏了直播，印象，唱歌，聊天，我的
        if (mTabSet == null || mTabSet.isEmpty()) {
            return;
        }
        // Index 0 gives the first key in the LinkedHashSet's insertion order.
        String tab = CollectionUtils.elementAt(mTabSet, 0);
        if (tab != null) {
            switch (tab) {
                case "room": // 进入直播
                    onToggleTab(Tab.LIVE);
                    break;
                case "song": // 进入作品
                    onToggleTab(Tab.WORKS);
                    break;
                case "sing": // 进入唱歌
                    onToggleTab(Tab.SING);
                    break;
                case "chat": // 进入聊天
                    onToggleTab(Tab.CHAT);
                    break;
                case "mine": // 进入我的
                    onToggleTab(Tab.ME);
                    break;
                case "family":
                    onToggleTab(Tab.FAMILY);
                    break;
            }
        }
    }

    /**
     * Location is reported only for a logged-in user. It is called after a new login from both the
     * first-login setup and onNewIntent.
     */
    private void onAsyncLocationToServer() {
        if (!BaseUserConfig.ins().isLogin()) {
            return;
        }
        new UserInformationData(this).asyncSilentReportLocation();
    }

    /**
     * Reads the room deep link from fixed positions in params: 0 room id, 1 share code, 2 inviting
     * user id, 3 room type, 4 auto-open, 5 invite id, 6 chat play mode, 7 source, 8 seat number.
     * Missing positions stay null, and a missing room type stays Unknown, which skips entering a
     * room.
     */
    private void jumpToRoom(String module, String[] params) {
        if (TextUtils.equals("room", module)) {
            String roomId = null;
            RoomConfig.RoomTypeEnum roomTypeEnum = RoomConfig.RoomTypeEnum.Unknown;
            String shareCode = null;
            String inviteUserId = null;
            String autoOpen = null;
            String inviteId = null;
            String chatPlayMode = null;
            String source = null;
            // -2 marks that no seat was given; the builder gets a seat only when parsing produced
            // some other value. Example: " 3 " trims and parses to 3, while "x" fails to parse and
            // stays -2.
            int autoSeatNo = -2;
            if (params != null) {
                roomId = params.length > 0 ? params[0] : null;
                shareCode = params.length > 1 ? params[1] : null;
                inviteUserId = params.length > 2 ? params[2] : null;
                if (params.length > 3) {
                    roomTypeEnum = RoomConfig.RoomTypeEnum.look(params[3]);
                }
                autoOpen = params.length > 4 ? params[4] : null;
                if (params.length > 5) {
                    inviteId = params[5];
                }
                if (params.length > 6) {
                    chatPlayMode = params[6];
                }
                if (params.length > 7) {
                    source = params[7];
                }
                if (params.length > 8) {
                    String seatNo = params[8];
                    autoSeatNo = -2;
                    if (!TextUtils.isEmpty(seatNo)) {
                        try {
                            autoSeatNo = Integer.parseInt(seatNo.trim());
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // Only these four room types are entered. For any other type nothing is entered, but
            // JumpModel is still cleared below so the link is not handled again.
            if (roomTypeEnum == RoomConfig.RoomTypeEnum.Normal
                    || roomTypeEnum == RoomConfig.RoomTypeEnum.Grab
                    || roomTypeEnum == RoomConfig.RoomTypeEnum.VoiceChat
                    || roomTypeEnum == RoomConfig.RoomTypeEnum.ClawDoll) {
                EnterRoomConfig.Builder builder = new EnterRoomConfig.Builder(roomId, roomTypeEnum);
                builder.shareCode(shareCode)
                        .autoOpen(autoOpen)
                        .fromOutSide(true)
                        .inviteUserId(inviteUserId);
                if (inviteId != null) {
                    builder.inviteId(inviteId);
                }
                if (chatPlayMode != null) {
                    builder.chatPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(chatPlayMode));
                }
                if (source != null) {
                    builder.source(source);
                }
                if (autoSeatNo != -2) {
                    builder.autoSeatNo(autoSeatNo);
                }
                new EnterRoomUtils(this).enterRoom(builder.build(), new EnterRoomUtils.IEnterRoomListener() {
                    @Override
                    public void onSuccess(String roomId, RoomConfig.RoomTypeEnum roomType) {
                        // After the linked room is entered, any room the live fragment holds is
                        // released. Failures are ignored.
                        releaseHomeRoom(roomId);
                    }

                    @Override
                    public void onFailed(int cmdRetCode, String retContent, String roomId) {

                    }
                });
            }
            JumpModel.clear();
        }
    }

    private void jumpToWeb(String module) {
        MainWebActivity.openPage(this, module);
        // Clears the deep link so later intent checks do not open the page again.
        JumpModel.clear();
    }

    /**
     * Asks the live fragment, if one is held, to release its current room. Does nothing once the
     * activity is finishing.
     */
    public void releaseHomeRoom(String fromRoomID) {
        if (isFinishing()) return;
        if (mHomeFragment != null) {
            mHomeFragment.releaseCurrentRoom();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns true here. It first closes an open right drawer; otherwise it
        // applies the two-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mDrawerLayout.closeDrawers();
            } else {
                superLogicOnKeyDown(keyCode, event);
                // Example: a press at t = 0 ms shows the toast and stores 0, and a second press at
                // 1500 ms exits. A press at 2500 ms instead shows the toast again and restarts the
                // window.
                if ((System.currentTimeMillis() - mLastBackKeyTime) > 2000L) {
                    runOnUiThread(() -> ToastUtils.showText(getString(R.string.exitapp)));
                    mLastBackKeyTime = System.currentTimeMillis();
                } else {
                    isFinishedByUserAction = true;
                    // On exit the home screen is started, this activity finishes and
                    // ActivityStack.exit runs.
                    startActivityToSystemUserHome();
                    finish();
                    ActivityStack.exit();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onRequestRemindOnline() {
        RemindManager manager = RemindManager.instance();
        if (manager != null) {
            manager.requestOnline();
        }
    }

    /**
     * Rebuilds the me, chat and family lamps from one remind snapshot. A null snapshot hides the
     * me and family lamps and leaves the chat lamp untouched.
     */
    @Override
    public void onRemindChanged(RemindManager.RemindInfo remindInfo) {
        // me
        if (this.homeTabMeRemindLamp != null) {
            // The lamp type is a number only for new fans and a dot otherwise. The type is set
            // even when the visibility below hides the lamp.
            if (remindInfo != null && remindInfo.getNewFans() > 0) {
                homeTabMeRemindLamp.setRemindLampType(RemindLampView.RemindLampEnum.NUMBER_SMALL);
                homeTabMeRemindLamp.setText(String.valueOf(remindInfo.getNewFans()));
            } else {
                homeTabMeRemindLamp.setRemindLampType(RemindLampView.RemindLampEnum.DOT);
            }
            if (remindInfo != null) {
                // The me lamp shows when any server counter below is above 0 or any of the local
                // profile flags is set. Example: newFans 0 but dailyTaskBonus 1 shows a dot.
                homeTabMeRemindLamp.setVisibility(remindInfo.getPanelDecorationRemindCount() > 0
                        || remindInfo.getCarDecorationRemindCount() > 0
                        || remindInfo.getPendantDecorationRemindCount() > 0
                        || remindInfo.getInMicQueueEffectRemindCount() > 0
                        || remindInfo.getOnMicQueueEffectRemindCount() > 0
                        || remindInfo.getChatBubbleRemindCount() > 0
                        || remindInfo.getProfileEffectRemindCount() > 0
                        || remindInfo.getCanExchangeTask() > 0
                        || remindInfo.getDailyTaskBonus() > 0
                        || remindInfo.getNewFans() > 0
                        || remindInfo.getDecorationsPendantReward() > 0
                        || remindInfo.getDecorationsPanelReward() > 0
                        || remindInfo.getDecorationsCarReward() > 0
                        || remindInfo.getDecorationsOnMicReward() > 0
                        || remindInfo.getDecorationsInMicReward() > 0
                        || remindInfo.getDecorationsChatReward() > 0
                        || remindInfo.getDecorationsProfileReward() > 0
                        || remindInfo.getMeBackPack() > 0
                        || (BaseUserConfig.ins().getUserTelephoneBindStateInProfile()
                        && HelperUtils.getHelperAppInstance().isUserProfileUnbindTelephone())
                        || BaseUserConfig.ins().getIsYachtInfoEdit()
                        || BaseUserConfig.ins().getIsYachtBirthday()
                        || BaseUserConfig.ins().getNewMedalShow() > 0
                        ? View.VISIBLE : View.GONE);
            } else {
                homeTabMeRemindLamp.setVisibility(View.GONE);
            }
        }
        if (remindInfo != null && !isFinishing()) {
            // Chat counts from the snapshot go through the same path as IM updates, so both
            // sources drive the one chat lamp.
            onExtChatNotifyOfUnreadChatMessageCountChanged(remindInfo.getNewChatVerson(), remindInfo.getNewChatFriendCount(), remindInfo.getNewChatStrangerCount(), remindInfo.getNewChatCommentCount(), remindInfo.getNewChatLikeCount(), remindInfo.getNewChatChorusCount(), remindInfo.getNewMoodGiftCount(), remindInfo.getShowChatVisitors());
        }
        // family
        if (this.homeTabFamilyRemindLamp != null) {
            this.homeTabFamilyRemindLamp.setRemindLampType(RemindLampView.RemindLampEnum.DOT);
            if (remindInfo != null) {
                this.homeTabFamilyRemindLamp.setVisibility(remindInfo.getFamilyCall() > 0 ? View.VISIBLE : View.GONE);
            } else {
                this.homeTabFamilyRemindLamp.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void finish() {
        // Unsubscribing here stops eventObserver as soon as finishing starts.
        EventProxy.removeEventListener(eventObserver);
        super.finish();
    }

    /**
     * Event 54 carries a feed id in args[0]. Event 60 starts the song tab animation, and 61, 62
     * and 63 stop it. Other events are ignored.
     */
    private final EventObserver eventObserver = new EventObserver() {
        @Override
        public void onNotify(Object sender, int event, Object... args) {
            // Handled only while no mood fragment is held. Marks the matching feed as liked in the
            // follow and newest lists and adds one to its like count, so 7 becomes 8. A feed
            // already liked is left as it is, and each list stops at its first match.
            if (54 == event) {
                if (mMoodFragment != null) {
                    return;
                }
                String feedId = (String) args[0];
                // A ViewModelProvider scoped to this activity returns the same MoodHomeViewModel
                // instance for the activity's whole lifetime.
                MoodHomeViewModel viewModel = new ViewModelProvider(PelnoRenActivity.this).get(MoodHomeViewModel.class);
                List<MoodHomeInfo> list = viewModel.getFollowLiveData().getValue();
                if (!CollectionUtils.isEmpty(list)) {
                    for (int i = 0, length = list.size(); i < length; i++) {
                        MoodHomeInfo info = list.get(i);
                        if (info != null) {
                            if (TextUtils.equals(info.getFeedId(), feedId)) {
                                if (!info.isLike()) {
                                    info.setIsLike(true);
                                    info.setLikeCount(info.getLikeCount() + 1);
                                }
                                break;
                            }
                        }
                    }
                }
                list = viewModel.getNewestLiveData().getValue();
                if (!CollectionUtils.isEmpty(list)) {
                    for (int i = 0, length = list.size(); i < length; i++) {
                        MoodHomeInfo info = list.get(i);
                        if (info != null) {
                            if (TextUtils.equals(info.getFeedId(), feedId)) {
                                if (!info.isLike()) {
                                    info.setIsLike(true);
                                    info.setLikeCount(info.getLikeCount() + 1);
                                }
                                break;
                            }
                        }
                    }
                }
            } else if (60 == event) {
                startMoodPublishAnimation();
            } else if (62 == event || 61 == event || 63 == event) {
                stopMoodPublishAnimation();
            }
        }
    };

    /**
     * Needs exactly 12 bitmaps, ordered grey then selected for room, feed, sing, family, chat and
     * me. Any other count leaves all 12 of those fields null. The two releasing icons come from
     * drawable resources and are wrapped separately.
     */
    private void initTabBitmap() {
        List<Bitmap> list = ObtainAppIconResUtil.INSTANCE.getHomeVariableIconListProxy(getBaseContext());
        if (!CollectionUtils.isEmpty(list) && list.size() == 12) {
            tabRoomGrey = new SafeBitmapDrawable(list.get(0));
            tabRoomSelected = new SafeBitmapDrawable(list.get(1));
            tabFeedGrey = new SafeBitmapDrawable(list.get(2));
            tabFeedSelected = new SafeBitmapDrawable(list.get(3));
            tabSingGrey = new SafeBitmapDrawable(list.get(4));
            tabSingSelected = new SafeBitmapDrawable(list.get(5));
            tabFamilyGrey = new SafeBitmapDrawable(list.get(6));
            tabFamilySelected = new SafeBitmapDrawable(list.get(7));
            tabChatGrey = new SafeBitmapDrawable(list.get(8));
            tabChatSelected = new SafeBitmapDrawable(list.get(9));
            tabMeGrey = new SafeBitmapDrawable(list.get(10));
            tabMeSelected = new SafeBitmapDrawable(list.get(11));
        }

        BitmapDrawable tabMoodBlackBlack = (BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), R.drawable.tab_mood_black_releasing_black);
        BitmapDrawable tabMoodBlackGray = (BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), R.drawable.tab_mood_black_releasing_grey);
        if (tabMoodBlackBlack != null) {
            tabMoodBlackReleasingBlack = new SafeBitmapDrawable(tabMoodBlackBlack.getBitmap());
        }
        if (tabMoodBlackGray != null) {
            tabMoodBlackReleasingGray = new SafeBitmapDrawable(tabMoodBlackGray.getBitmap());
        }
    }

    /**
     * Immersive hints for a user or a chat group are suppressed while the chat tab is current.
     */
    @Override
    public boolean shouldShowImmersiveHint(BaseUserEntity entity) {
        return mCurrentIndex != Tab.CHAT;
    }

    @Override
    public boolean shouldShowImmersiveHint(AbsChatGroupEntity entity) {
        return mCurrentIndex != Tab.CHAT;
    }

    /**
     * Registers the gift package listener and then requests the package. Nothing happens before
     * initData has created mHomeData. Both outcomes clear the regression flag, so the
     * returning-user dialog is considered at most once each time the flag is armed.
     */
    private void requestGiftData() {
        if (mHomeData != null) {
            mHomeData.setOnRequestGiftPackageListener(new HomeData.IOnRequestGiftPackageListener() {
                @Override
                public void onSuccess(PackageInfo packageInfo) {
                    BaseUserConfig.ins().setPackageInfo(packageInfo);
                    final String userId = BaseUserConfig.ins().getUserId();
                    final XMLSPHelperExtend spHelper = HelperUtils.getHelperAppInstance();
                    ReturnUserInfo backUserInfo = packageInfo.getBackUserInfo();
                    // A panel counts only when it is present and its assertSelfNonNull check
                    // passes.
                    boolean hasPanel = backUserInfo != null && backUserInfo.getPanel() != null && backUserInfo.getPanel().assertSelfNonNull();
                    if (BaseUserConfig.ins().isShowRegression()) {
                        if (hasPanel) {
                            // The helper decides from the user id and the allowed show count
                            // whether a display is still due today. One display is then recorded
                            // for that user.
                            if (spHelper.isShowBackUserGiftToday(userId, backUserInfo.getShowRegressionTimes())) {
                                // The callback re-arms the regression flag and sets
                                // isShowUserBackGiftDialog, so the next onStart shows the function
                                // guide.
                                final ReturnUserDialogFragment dialogFragment = new ReturnUserDialogFragment(() -> {
                                    BaseUserConfig.ins().setShowRegression(true);
                                    isShowUserBackGiftDialog = true;
                                });
                                dialogFragment.setDependentActivity(PelnoRenActivity.this);
                                dialogFragment.setData(backUserInfo.getPanel());
                                // The values passed to setDismissLocation are converted from dp:
                                // 40, 40, 50 and 18.
                                int dp40 = DipPxConversion.dip2px(PelnoRenActivity.this, 40);
                                dialogFragment.setDismissLocation(dp40, dp40, DipPxConversion.dip2px(PelnoRenActivity.this, 50), DipPxConversion.dip2px(PelnoRenActivity.this, 18));
                                DialogHint.make(dialogFragment).show();
                                spHelper.saveBackUserGiftCounts(userId, 1);
                            }
                        }
                    }
                    // The live fragment is told about the new package on every success, whether or
                    // not the dialog was shown.
                    if (mHomeFragment != null) {
                        mHomeFragment.refreshPackageDataIfVisible(packageInfo);
                    }
                    BaseUserConfig.ins().setShowRegression(false);
                }

                @Override
                public void onFail(int retCode, String msg) {
                    BaseUserConfig.ins().setShowRegression(false);
                }
            });
            mHomeData.showGiftPackage(false);
        }
    }

    /**
     * Copies the button into a local and defers the check through Task.postToUI.
     */
    private void checkVisitorLoginTipBtn() {
        final View button = btnVisitorLogin;
        if (button != null && !isFinishing()) {
            new Task(0, (task, loan, oan) -> onCheckVisitorLoginTipBtn(button)).postToUI();
        }
    }

    /**
     * The button shows only for a guest login with the helper's tip flag set. Finishing is checked
     * again here because this runs later than the call that scheduled it.
     */
    private void onCheckVisitorLoginTipBtn(View view) {
        if (view != null && !isFinishing()) {
            if (BaseUserConfig.ins().isGuestLogin()) {
                view.setVisibility(HelperUtils.getHelperAppInstance().hasGuestLoginTipBtn() ? View.VISIBLE : View.GONE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }

}
