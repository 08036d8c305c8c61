/*
 * Defines the three roles of the members screen: a model that fetches pages and reports through
 * one registered callback, a view that only carries out display instructions, and an abstract
 * presenter base that holds both. setVM must be called before any lifecycle hook, since the shown
 * presenter's hooks use mView and mModel. Lifecycle hooks default to no-ops, so a presenter
 * overrides only those it needs.
 */
package com.pelnoren.chunk.controller.activity.party.members;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.List;

public interface PartyJoinedMembersContract {
    interface IModel {
        /**
         * Only one callback is held; passing null detaches the listener.
         */
        void setCallback(IModelCallback modelCallback);
        void requestPartyMembersList(Context context, int partyId);
        /**
         * offset is the number of members already loaded; the shown presenter passes its running
         * total.
         */
        void requestMorePartyMembersList(Context context, int partyId, long offset);
        interface IModelCallback {
            /**
             * memberCount is the total reported with the response, separate from the number of
             * entries in members.
             */
            void onRequestPartyMembersListSucceed(List<BaseUserEntity> members, int memberCount);
            void onRequestPartyMembersListFailed(int code, String message);
            void onRequestMorePartyMembersListSucceed(List<BaseUserEntity> data, int memberCount);
            void onRequestMorePartyMembersListFailed(int code, String message);
        }
    }

    interface IView {
        Activity provideActivity();
        void onReceivedShowLoadingPageInstructions();
        void onReceivedShowSucceedPageInstructions();
        void onReceivedShowFailedPageInstructions();
        void onReceivedFinishInstructions();
        void onReceivedResultFinishInstructions(Intent intent, int resultCode);
        void onReceivedFailToastNotify(int resId);
        void onReceivedFailToastNotify(String message);
        void onReceivedSingleDialogNotify(int titleResId, int messageResId, HintAction actionListener);
        void onReceivedMultiDialogNotify(int titleResId, int messageResId, int cancelResId, HintAction okActionListener, HintAction cancelActionListener);
        void onReceivedMembersList(List<BaseUserEntity> members);
        void onReceivedMoreMembersList(List<BaseUserEntity> data);
        void onReceivedShowUserPanel(int whichUI, BaseUserEntity entity, UserPanelDialog.UserPanelListener userPanelListener);
        void onReceivedNoMoreMembers();
        void onReceivedHasMoreMembers();
        void onReceivedPartyMembersTotalCount(int memberCount);
        void onReceivedRefreshComplete();

        void onRequestOpenActivity(Class activityClass, Bundle bundle, boolean finish);
        void onRequestOpenActivity(Intent intent, boolean finish);
    }

    abstract class IPresenter {
        protected IView mView;
        protected IModel mModel;

        /**
         * Final so subclasses cannot change the wiring; it does not register the presenter as the
         * model callback, which the shown presenter does in onIViewCreated.
         */
        public final void setVM(IView view, IModel model) {
            this.mView = view;
            this.mModel = model;
        }

        //view 生命周期
        public void onIViewCreated() {} //view 加载完成
        public void onIViewStarted() {} //view 被启动
        public void onIViewResumed() {}
        public void onIViewPaused() {}
        public void onIViewReceivedIntent(Intent intent) {}
        public void onIViewStopped() {}
        public void onIViewDestroyed() {}

        public abstract void requestPartyMembers();
        public abstract void loadMorePartyMembers();
        public abstract void showMemberPanel(BaseUserEntity baseUserEntity);
    }
}
