/*
 * Drives a seven-tab decoration screen. It loads each tab's list through the model on demand,
 * passes results, errors and use or unuse outcomes to the view, and opens a preview activity for
 * each tab. Three boolean arrays indexed by tab (0 to 6) hold the load state shared by the model
 * callbacks, tab switches and the event observer, so every tab value passed in must lie in that
 * range. The model listener and the event observer are attached in onIViewCreated and detached in
 * onIViewDestroyed, so callbacks reach the view only between those two calls.
 */
package com.pelnoren.chunk.controller.activity.users.dress.v3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.controller.activity.dress.PreviewBeginSingEffectActivity;
import com.pelnoren.chunk.controller.activity.dress.PreviewCarDecorationActivity;
import com.pelnoren.chunk.controller.activity.dress.PreviewPanelActivity;
import com.pelnoren.chunk.controller.activity.dress.PreviewPendantActivity;
import com.pelnoren.chunk.controller.activity.dress.PreviewSingingEffectActivity;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewChatBubbleActivity;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewHomeProfileActivity;
import com.pelnoren.chunk.controller.activity.users.privacy.PrivacyActivity;
import com.pelnoren.chunk.controller.dialog.user.fashions.DressConfirmDialog;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class DressPresenter2 extends DressContract2.IPresenter implements DressContract2.IDressHttpListener {

    /**
     * Set from the launch intent and not changed afterwards; onPageViewCreated uses it to start
     * the first load.
     */
    private int mInitialTab;
    private int mCurrentTab;

    /**
     * Per-tab load flags: isTabRequesting is true while a request is in flight, and isTabRequested
     * becomes true once any response arrives, success or failure. A failed tab is therefore not
     * reloaded by switchTab and needs rerequestData.
     */
    private final boolean[] isTabRequesting = new boolean[7];
    private final boolean[] isTabRequested = new boolean[7];
    /**
     * Set by the event observer when a loaded tab is refreshed while another tab is shown. The
     * next switchTab to that tab consumes the flag instead of clearing the new tags again.
     */
    private final boolean[] isOnceIgnoreClearNewTab = new boolean[7];

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean hasSavedInstanceState, Bundle savedInstanceState) {
        // Both tabs start from the intent's "title" extra, and a null intent passes null to
        // convertOlbTabs.
        mCurrentTab = mInitialTab = DressContract2.Utils.convertOlbTabs(intent == null ? null : intent.getStringExtra("title"));
    }

    @Override
    protected void onIViewCreated() {
        // The listener is cleared again in onIViewDestroyed and the observer for event 46 is
        // removed there, so responses arriving later reach no view.
        mModel.setHttpListener(this);
        mView.onReceivedSwitchTab(mInitialTab);
        EventProxy.addEventListener(mEventObserver, 46);
    }

    @Override
    protected void onIViewDestroyed() {
        mModel.setHttpListener(null);
        EventProxy.removeEventListener(46, mEventObserver);
    }

    @Override
    public void onRequestDecorationsSucceed(ArrayList<DressDetailsInfo> arrayList, ArrayList<DressDetailsInfo> venderArray, int type) {
        // type is the tab index given to requestCurrentTabData and echoed back by the model, so it
        // indexes the flag arrays.
        isTabRequesting[type] = false;
        isTabRequested[type] = true;
        mView.onReceivedDecorations(arrayList, venderArray, type);
        mView.onReceivedShowSucceedInstructions(type);
        // Once a tab's list has been shown, the matching reminder count in RemindManager is
        // cleared. A type outside 0 to 6 clears nothing.
        switch (type) {
            case 0://座驾页面：清除new提醒计数
                RemindManager.instance().clearCarDecorationRemindCount();
                break;
            case 1://顶牌挂件页面：清除new提醒计数
                RemindManager.instance().clearPendantDecorationRemindCount();
                break;
            case 2://公屏皮肤页面：清除new提醒计数
                RemindManager.instance().clearPanelDecorationRemindCount();
                break;
            case 3://上麦特效页面：清除new提醒计数
                RemindManager.instance().clearOnMicQueueEffectRemindCount();
                break;
            case 4://麦上特效页面：清除new提醒计数
                RemindManager.instance().clearInMicQueueEffectRemindCount();
                break;
            case 5://聊天气泡页面：清除new提醒计数
                RemindManager.instance().clearChatBubbleRemindCount();
                break;
            case 6://主页装饰页面：清除new提醒计数
                RemindManager.instance().clearProfileEffectRemindCount();
                break;
        }
    }

    @Override
    public void onRequestDecorationsFailed(int errorCode, String message, int type) {
        // A failure also marks the tab as requested, so switching back to it keeps the error state
        // instead of reloading.
        isTabRequesting[type] = false;
        isTabRequested[type] = true;
        mView.onReceivedShowErrorInstructions(type);
    }

    @Override
    public void switchTab(int tab) {
        // Re-selecting the current tab does nothing. Example: on the first visit to tab 2 with no
        // request made, loading is shown and a request starts. Returning after the response clears
        // its new tags unless the observer left the one-time skip flag. Returning while the
        // request is still in flight does nothing, because the response will update the page.
        if (mCurrentTab == tab) return;
        mCurrentTab = tab;
        if (!isTabRequested[tab] && !isTabRequesting[tab]) {
            mView.onReceivedShowLoadingInstructions(tab);
            requestCurrentTabData(mCurrentTab);
        } else if (isTabRequested[tab]) {
            if (isOnceIgnoreClearNewTab[tab]) {
                isOnceIgnoreClearNewTab[tab] = false;
            } else {
                mView.onReceivedClearNewTags(tab, true);
            }
        }
    }

    @Override
    public void onPageViewCreated(int tab) {
        // mCurrentTab starts equal to mInitialTab, so switchTab(mInitialTab) returns at once. The
        // initial tab's first load therefore comes from here, once its page view exists, and only
        // if the user has not already moved to another tab.
        if (tab == mInitialTab && mCurrentTab == tab) {
            if (!isTabRequested[tab] && !isTabRequesting[tab]) {
                requestCurrentTabData(tab);
            }
        }
    }

    @Override
    public void use(int tab, DressDetailsInfo info, int position) {
        // Only obtained items can be toggled: an applied item is unused and any other item is
        // applied. Null or unobtained items are ignored.
        if (info != null && info.hasObtain()) {
            if (info.hasApply()) {
                mModel.requestUnuse(mView.onProvideViewInstance(), tab, info, position);
            } else {
                mModel.requestUse(mView.onProvideViewInstance(), tab, info, position);
            }
        }

    }

    @Override
    public void preview(int tab, DressDetailsInfo info) {
        if (info == null) {
            return;
        }
        // Each tab's preview activity takes different fields from info, and a tab outside 0 to 6
        // opens nothing.
        switch (tab) {
            case 0:
                PreviewCarDecorationActivity.open(mView.onProvideViewInstance(), info.getDecorationId(), info.getIntro());
                break;
            case 1:
                PreviewPendantActivity.open(mView.onProvideViewInstance(), info.getSliceImage(), info.getIntro(), info.getEffectId());
                break;
            case 2:
                PreviewPanelActivity.open(mView.onProvideViewInstance(), info.getSliceImage(), info.getIntro(), info.hasEffect(), info.getDecorationId());
                break;
            case 3:
                PreviewBeginSingEffectActivity.open(mView.onProvideViewInstance(), info.getEffectId(), info.hasObtain());
                break;
            case 4:
                PreviewSingingEffectActivity.open(mView.onProvideViewInstance(), info.getEffectId(), info.hasObtain());
                break;
            case 5:
                PreviewChatBubbleActivity.open(mView.onProvideViewInstance(), info.getDecorationId(), info.getIntro());
                break;
            case 6:
                PreviewHomeProfileActivity.open(mView.onProvideViewInstance(), info.getDecorationId(), info.getIntro());
                break;
        }
    }

    @Override
    public void rerequestData(int type) {
        // Unlike switchTab, this ignores isTabRequested, so it reloads a tab that already failed
        // or loaded. It is skipped only while a request is already in flight.
        if (!isTabRequesting[type]) {
            mView.onReceivedShowLoadingInstructions(type);
            requestCurrentTabData(type);
        }
    }

    private DialogHint dressConfirmDialog;

    /**
     * Runs after a successful use on tab 3. When BaseUserConfig.hasDressSwitch() is false it shows
     * a confirm dialog. The dialog is kept in a field so its click listener can dismiss it, drop
     * the reference and open PrivacyActivity.
     */
    private void dressSwitch() {
        if (BaseUserConfig.ins().hasDressSwitch()) {
            return;
        }
         this.dressConfirmDialog = DressConfirmDialog.show(mView.onProvideViewInstance(),
                 mView.onProvideViewInstance().getString(R.string.fashions_display_switch_offed_hint),
                 mView.onProvideViewInstance().getString(R.string.tell_me_next_time),
                 mView.onProvideViewInstance().getString(R.string.go_settings),
                 new OnBaseClickListener() {
                     @Override
                     public void onBaseClick(View view) {
                         if (dressConfirmDialog != null) {
                             dressConfirmDialog.dismiss();
                             dressConfirmDialog = null;
                         }
                         mView.onReceivedOpenActivityInstructions(PrivacyActivity.class, null, false);
                     }
                 }, false);
    }

    @Override
    public void onRequestUseSucceed(int type, DressDetailsInfo dressDetailsInfo, int position) {
        mView.onReceivedRefreshUsingItem(type, dressDetailsInfo, position, true);
        // Only tab 3 checks the display switch after a use.
        if (type == 3) {
            dressSwitch();
        }
    }

    @Override
    public void onRequestUseFailed(int type, DressDetailsInfo dressDetailsInfo, int position, int errorCode, String message) {

    }

    @Override
    public void onRequestUnuseSucceed(int type, DressDetailsInfo dressDetailsInfo, int position) {
        mView.onReceivedRefreshUsingItem(type, dressDetailsInfo, position, false);
    }

    @Override
    public void onRequestUnuseFailed(int type, DressDetailsInfo dressDetailsInfo, int position, int errorCode, String message) {

    }

    private void requestCurrentTabData(int tab) {
        // The tab is marked in flight before dispatch so that switchTab, onPageViewCreated and
        // rerequestData do not start a duplicate. The tab goes to the model and comes back as type
        // in the callbacks, and every request asks for "all".
        isTabRequesting[tab] = true;
        switch (tab) {
            case 0:
                mModel.requestCarDecorations(mView.onProvideViewInstance(), tab, "all");
                break;
            case 1:
                mModel.requestPendants(mView.onProvideViewInstance(), tab, "all");
                break;
            case 2:
                mModel.requestPanelDecorations(mView.onProvideViewInstance(), tab, "all");
                break;
            case 3:
                mModel.requestOnMicEffects(mView.onProvideViewInstance(), tab, "all");
                break;
            case 4:
                mModel.requestInMicEffects(mView.onProvideViewInstance(), tab, "all");
                break;
            case 5:
                mModel.requestChatDecorations(mView.onProvideViewInstance(), tab, "all");
                break;
            case 6:
                mModel.requestHomeDecorations(mView.onProvideViewInstance(), tab, "all");
                break;
        }
    }

    private final EventObserver mEventObserver = new EventObserver() {
        @Override
        public void onNotify(Object sender, int eventType, Object... args) {
            // For event 46, only tabs 4 and 3 are refreshed, and only if they were loaded before;
            // unloaded tabs fetch fresh data on their first visit anyway. Each refreshed tab
            // clears its selection, shows loading, reloads and clears its new tags with false.
            switch (eventType) {
                case 46:
                    if (isTabRequested[4]) {
                        mView.onReceivedClearSelectedItems(4);
                        mView.onReceivedShowLoadingInstructions(4);
                        requestCurrentTabData(4);
                        mView.onReceivedClearNewTags(4, false);
                        // For a tab not on screen, this flag makes the next switchTab to it skip
                        // the onReceivedClearNewTags(tab, true) call once.
                        if (mCurrentTab != 4) {
                            isOnceIgnoreClearNewTab[4] = true;
                        }
                    }
                    if (isTabRequested[3]) {
                        mView.onReceivedClearSelectedItems(3);
                        mView.onReceivedShowLoadingInstructions(3);
                        requestCurrentTabData(3);
                        mView.onReceivedClearNewTags(3, false);
                        if (mCurrentTab != 3) {
                            isOnceIgnoreClearNewTab[3] = true;
                        }
                    }

                    break;
            }
        }
    };

}
