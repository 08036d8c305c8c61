/*
 * Defines the three roles of the member-picker screen. The view receives page-state, data, dialog
 * and navigation instructions. The model issues the member requests and reports results through
 * its IModelCallback. IPresenter keeps references to both and offers empty lifecycle hooks.
 */
package com.pelnoren.chunk.controller.activity.roomsub.at;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;

import java.util.List;

public interface AtMemberContract {

    interface IView {
        Activity provideActivity();

        void onReceivedShowLoadingPageInstructions();

        void onReceivedShowSucceedPageInstructions();

        void onReceivedShowFailedPageInstructions();

        void onReceivedFinishInstructions();

        /**
         * The screen passes the code as the activity result code and finishes.
         */
        void onReceivedResultFinishInstructions(Intent resultData, int resultCode);

        void onReceivedToastNotify(int resId);

        void onReceivedToastNotify(String content);

        void onReceivedSingleDialogNotify(int titleResId, int tipResId, HintAction confirmAction);

        void onReceivedMultiDialogNotify(int titleResId, int tipResId, int confirmTextId, HintAction confirmAction, HintAction cancelAction);

        void onReceivedMembersList(List<MembersUserEntity> membersList);

        void onReceivedMoreMembersList(List<MembersUserEntity> newUserList);

        /**
         * Total members in the room, which can exceed the number loaded so far.
         */
        void onReceivedMembersTotalCount(int count);

        void onReceivedHasMoreMembers();

        void onReceivedNoMoreMembers();

        void onReceivedFinishLoadMore();

        void onReceivedShowUserPanel(int selfUserId, BaseUserEntity currentUserInfo, String roomId, RoomConfig.RoleEnum currentIdentity, UserPanelDialog.UserPanelListener hatListener);

        void onRequestOpenActivity(Class clazz, Bundle bundle, boolean isFinishSelf);

        void onRequestOpenActivity(Intent intent, boolean isFinishSelf);
    }

    interface IModel {
        void setCallback(IModelCallback callback);

        void requestMembersList(Context context, String roomId, RoomConfig.RoomTypeEnum roomType);

        /**
         * The offset is a cursor: the presenter passes the intoTime of the last member it
         * received, not a row count.
         */
        void requestMoreMembersList(Context context, String roomId, long offset, RoomConfig.RoomTypeEnum roomType);

        interface IModelCallback {

            /**
             * membersCount is the server's total, separate from the size of this page.
             */
            void onRequestMembersListSucceed(List<MembersUserEntity> membersList, int membersCount);

            void onRequestMembersListFailed(int errorCode, String msg);

            void onRequestMoreMembersListSucceed(List<MembersUserEntity> moreMembersList, int membersCount);

            void onRequestMoreMembersListFailed(int errorCode, String msg);
        }
    }

    abstract class IPresenter {
        protected IView mView;
        protected IModel mModel;

        /**
         * This must be called before any hook or abstract method runs; until then mView and mModel
         * are null. It is final, so subclasses cannot change the wiring.
         */
        public final void setVM(IView iView, IModel iModel) {
            mView = iView;
            mModel = iModel;
        }

        /**
         * The hooks are empty, so a subclass overrides only the steps it needs.
         */
        public void onIViewReceivedIntent(Intent intent) {
        }

        public void onIViewCreated() {
        }

        public void onIViewStarted() {
        }

        public void onIViewResumed() {
        }

        public void onIViewPaused() {
        }

        public void onIViewStopped() {
        }

        public void onIViewDestroyed() {
        }

        public abstract void requestMembers();

        public abstract void loadMoreMembers();

        public abstract void showMemberPanel(MembersUserEntity selectedMemberInfo);
    }
}
