/*
 * Defines the view, presenter and model roles for the voice seat invite screen. The view sets
 * itself and a model on the presenter through setVM, forwards its lifecycle and the launch intent,
 * and calls requestMembers, loadMoreMembers or inviteMember on user actions. The model reports
 * each network result to one IModelCallback as a succeed or failed pair. The presenter then turns
 * those results into IView instructions.
 */
package com.pelnoren.chunk.controller.activity.roomsub.voiceseats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.InviteVoiceSeatsResponseEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;

import java.util.List;

public interface VoiceSeatsInviteContract {

    /**
     * Everything the presenter may ask of the screen: finish, page state, toast and dialog
     * notices, and member list paging results.
     */
    public interface IView {
        public Activity provideActivity();

        public void onReceivedFinishInstructions();

        public void onReceivedShowLoadingPageInstructions();

        public void onReceivedShowSucceedPageInstructions();

        public void onReceivedShowFailedPageInstructions();

        public void onReceivedToastNotify(String notifiedText);

        public void onReceivedToastNotify(int notifiedResId);

        public void onReceivedSingleDialogNotify(int titleResId,int messageResId,HintAction onCarryOut);

        /**
         * The carry-out text id comes before both actions here, and onCancel is the second action.
         */
        public void onReceivedMultiDialogNotify(int titleResId,int messageResId,int carryOutContentResId, HintAction onCarryOut, HintAction onCancel);

        public void onReceivedRefreshComplete();

        public void onReceivedMembersList(List<MembersUserEntity> membersList);

        public void onReceivedMoreMembersList(List<MembersUserEntity> moreMembersList);

        public void onReceivedNoMoreMembers();

        public void onReceivedHasMoreMembers();
    }

    /**
     * Base presenter holding the view and model. All lifecycle hooks are empty by default, so a
     * subclass overrides only the ones it needs.
     */
    abstract class IPresenter {
        protected IView  mView;
        protected IModel mModel;

        /**
         * It is final so the pair is set only in this way. It must be called before any hook or
         * request, because mView and mModel are null until then.
         */
        public final void setVM(IView view, IModel model) {
            mView = view;
            mModel = model;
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

        public void onIViewReceivedIntent(Intent newIntent) {
        }

        /**
         * Fetches the first page. The screen's retry listener also calls it.
         */
        public abstract void requestMembers();

        public abstract void loadMoreMembers();

        public abstract void inviteMember(MembersUserEntity memberEntity);
    }

    /**
     * Network side of the contract. Each request reports back only through the callback given to
     * setCallback.
     */
    interface IModel {

        public void setCallback(IModelCallback callback);

        public void requestMembersList(Context context, String roomId);

        /**
         * The offset is a long and is sent as a string parameter.
         */
        public void requestMoreMembersList(Context context, String roomId, long offset);

        public void requestInviteMember(Context context, String roomId, String userId);

        public void requestInviteDuet(Context context, String roomId, String taskId, AccompanyEntity duetAccompanyEntity,
                                      BaseUserEntity inviteBaseUserEntity);

        interface IModelCallback {
            /**
             * Both list callbacks also pass memberNum as an int next to the page of members.
             */
            public void onRequestMembersListSucceed(List<MembersUserEntity> membersList, int memberNum);
            public void onRequestMembersListFailed(int code, String message);

            public void onRequestMoreMembersListSucceed(List<MembersUserEntity> moreMembersList, int memberNum);
            public void onRequestMoreMembersListFailed(int code, String message);

            public void onRequestInviteMemberSucceed(InviteVoiceSeatsResponseEntity voiceSeatsEntity);
            public void onRequestInviteMemberFailed(int code, String message);

            /**
             * Carries the request's taskId, accompaniment and invited user back together with the
             * server's first flag and invite id.
             */
            public void onRequestInviteDuetSucceed(String taskId, AccompanyEntity duetAccompanyEntity, boolean isInviteNot, String inviteId, BaseUserEntity inviteUserEntity);
            public void onRequestInviteDuetFailed(int code, String message);
        }
    }
}
