/*
 * MVP contract for the guess-song result page, split into model, view and presenter roles. The
 * model holds the data given to setParam and does the network work, reporting back through its
 * nested listener interfaces. The view declares the callbacks the page receives. The presenter is
 * typed on both and declares the actions the page invokes. setOnlineDataMode and isOnlineDataMode
 * switch between and test for the two data sources.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam;
import com.pelnoren.chunk.model.guess.song.BasePraiseTitleEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongResultTeamEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongResultUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;

import java.util.List;

public interface GuessSongResultContract {
    interface IModel extends MVPFrameContract.IModel{
        String getParamRoomId();

        String getParamWinner();

        String getParamPlayId();

        GuessSongResultTeamEntity getParamRedTeamEntity();

        GuessSongResultTeamEntity getParamBlueTeamEntity();

        int getParamMvpUserId();

        long getParamAutoReturnEndTime();

        boolean hasGameOverParam();

        void setParam(GuessSongGameOverParam param
                , String openId
                , String operation
                , boolean onLineMode
                , boolean formRecord);

        boolean showFollowButton();

        void registerGuessSongResult(Context context, GuessSongResultContract.IModel.IRequestOnlineResult listener);

        /**
         * Online results carry the param plus winner and playId as separate strings, matching
         * getParamWinner and getParamPlayId.
         */
        interface IRequestOnlineResult{
            void onSuccess(GuessSongGameOverParam param, String winner, String playId);

            void onFail(int errCode, String errMsg);
        }

        /**
         * Shares IRequestOnlineResult with registerGuessSongResult, so both fetch paths report
         * data in the same shape.
         */
        void requestGuessSongRecordDetail(Context context, IRequestOnlineResult listener);

        void requestFollowUser(Context context, BaseUserEntity baseUserEntity, FriendsData.AttentionListener listener);

        void requestFollowAllUser(Context context, FriendsData.IBatchFollowListener listener);

        void requestUserPraiseTitleWithLocalCache(Context context, IRequestUserPraiseTitleList listener);

        void requestUserPraiseTitle(Context context, IRequestUserPraiseTitleList listener);

        /**
         * Needs the play id, the title id, a count and the receiver's user id; the outcome arrives
         * through IGiveListener.
         */
        void givePraiseTitle(Context context, String playId,String titleId, int count,int receiveUserId, IGiveListener listener);

        void onReceivePraiseMessage(GuessSongPraiseTitleMessage message);

        /**
         * Both praise-title requests report through this listener, so a caller can use either
         * variant with the same handler.
         */
        interface IRequestUserPraiseTitleList {
            void onSuccess(List<BasePraiseTitleEntity> titles);

            void onFail(int errCode, String errMsg);
        }

        interface IGiveListener{
            void onGiveSuccess(long pinkBeanNum);

            /**
             * On this failure the listener gets a title list, not an error code as the other
             * listeners here do.
             */
            void onGiveFailByNotExistPraiseTitle(List<BasePraiseTitleEntity> titleEntityList);
        }

        void setOnlineDataMode();

        boolean isOnlineDataMode();
    }

    /**
     * The view is bound to a FragmentActivity through MVPFrameContract.IView.
     */
    interface IView extends MVPFrameContract.IView<FragmentActivity>{
        void onReceivedFinishInstructions(long millisecondAutoRemoveSeat);

        void onReceivedActivityResultFinish();

        /**
         * One call carries the whole outcome: winner, final-round flag, MVP panel flag and id,
         * both teams, per-user scores in SparseArrays, an animator listener and a record flag.
         */
        void onReceivedWinner(VoiceChatRoomConfig.GuessSong.Winner winner, boolean isFinalRound, boolean showMvpPanel, int mvpUserId, GuessSongResultTeamEntity redTeamEntity, GuessSongResultTeamEntity blueTeamEntity, SparseArray<GuessSongResultUserEntity> redScore, SparseArray<GuessSongResultUserEntity> blueScore, AnimatorListenerAdapter listenerAdapter, boolean isRecord);

        void onIViewDestroyed();

        void onReceivedPlay(int[] play);

        void onReceivedOrdinaryPerspective(int ordinaryPerspective);

        void hintTitleView(int polyReceive);

        void onReceiveBatchFollowSuccess();

        void onFollowUserSuccess(BaseUserEntity baseUserEntity);

        void onReceivedInitViewToOnlineData();

        void onReceivedOnlineDataFail();

        void onReceivedOnlineDataSuccess();

        void onReceivePraiseEffect(GuessSongPraiseTitleMessage message);
    }

    /**
     * An abstract class rather than an interface, extending the framework presenter typed on this
     * contract's IView and IModel.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<GuessSongResultContract.IView, GuessSongResultContract.IModel>{

        public abstract String provideRoomId();

        public abstract String providePlayId();

        public abstract boolean isAutoStart();

        public abstract boolean isFromRecordList();

        public abstract void requestOnlineData();

        public abstract boolean showFollowButton();

        public abstract void requestFollowUser(BaseUserEntity baseUserEntity);

        public abstract void requestFollowAllUser();

        /**
         * Takes the user who would receive the title, which matches receiveUserId in
         * IModel.givePraiseTitle.
         */
        public abstract void requestUserPraiseTitle(BaseUserEntity receiveUser);
    }
}
