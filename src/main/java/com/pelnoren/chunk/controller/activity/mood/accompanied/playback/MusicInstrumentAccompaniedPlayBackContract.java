/*
 * Declares the three roles of the accompanied playback screen: a presenter that drives playback,
 * seeking and follow actions; a view that receives display updates from it; and a model that sends
 * a follow request and reports back through a callback. The presenter registers itself with
 * setCallback before any follow request, so results return to it.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied.playback;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;

interface MusicInstrumentAccompaniedPlayBackContract {
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        public abstract NotationEntity getNotationEntityData();

        public abstract void handleBackPressed();

        public abstract void playOrPause();

        /**
         * Stores the position; a playing player is moved there at once, a paused one on the next
         * resume in playOrPause.
         */
        public abstract void seekTo(int position);

        /**
         * Same effect as seekTo.
         */
        public abstract void fanciedSeekTo(int position);

        public abstract void onAttentionUser();

        public abstract void mySelfSing();

        public abstract void lookMusicParams();

        public abstract void onResetChord();

        public abstract void onClickChordView();

        public abstract void onClickRecordDrum();
    }

    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        void receiveShowUserInfo(BaseUserEntity baseUserEntity);

        /**
         * The presenter passes true when the follow control should be shown, meaning the author is
         * not yet followed and, on first load, is not the logged-in user.
         */
        void receiveShowUserRelationShip(boolean hasFollowed);

        void receiveShowMusicInfo();

        void onReceivedHitClicked();

        void onReceivedChordClicked(String name);

        void onReceivedPitchClicked(int key);

        void onReceivedMusicPlay();

        void onReceivedMusicPause();

        /**
         * Duration comes from MediaPlayer.getDuration, in milliseconds.
         */
        void onReceivedMusicDuration(int duration);

        /**
         * Progress is a player position in milliseconds; on completion the full duration is
         * passed.
         */
        void onReceivedMusicProgressChange(int progress);

        void showMusicPlayBackParams(NotationEntity entity);

        /**
         * Called when playback reaches the end, just before it restarts from zero.
         */
        void onReceivedReset();

        void onReceivedShowToast(int stringId);
    }

    interface IModel extends MVPFrameContract.IModel {
        /**
         * Without a callback set, follow results are dropped.
         */
        void setCallback(MusicPlayBackCallback callback);

        void onRequestAttentionUser(Context context, BaseUserEntity userEntity);

        interface MusicPlayBackCallback {
            void onReceiveAttentionSuccess(FollowResponseOfPostEntity entity);

            void onReceiveAttentionFail(int code, String message);
        }
    }
}
