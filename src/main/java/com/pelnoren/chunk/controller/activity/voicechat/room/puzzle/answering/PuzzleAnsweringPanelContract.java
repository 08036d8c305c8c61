/*
 * Defines the model, presenter and view roles for the puzzle answering panel. The model reports
 * request results to the presenter through IPresenter.Callback. Those four methods have the same
 * signatures as the first four methods of IView. IModel declares nothing, so a model adds its own
 * request methods.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering;

import android.app.Activity;

import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRecordsEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.ArrayList;

public interface PuzzleAnsweringPanelContract {
    interface IModel{

    }
    /**
     * An abstract class instead of an interface, so presenters extend it. setIView supplies the
     * view and an Activity, which the model's request methods take as their first argument.
     */
    abstract class IPresenter{
        public abstract void setIView(IView iView,Activity activity);
        public abstract void onClickedOpenDescription(String description);
        public abstract void onClickedOpenDetails(String roomId,String puzzleId);
        public abstract void onClickedFinish(String roomId,String puzzleId);
        public abstract void onRetry(String roomId,String puzzleId);
        public abstract void onReceivedVoiceChatRoomAnswerPuzzle(VoiceChatRoomPuzzleAnswerMessage message);
        public abstract void onClickedSubmissionAnswers(String content,String roomId,String puzzleId);
        public abstract void onReceivedRoomPuzzleEndSpringFrame();
        public abstract void onReceivedRoomPuzzleChanged(PuzzleRootEntity puzzleRootEntity);
        public abstract void requestPuzzleRecords(String roomId,String puzzleId);
        public abstract void onClickedUserAvatar(PuzzleUserEntity puzzleUserEntity);
        /**
         * Nested in a class without a modifier, so it is package-private and only this package can
         * implement or use it. PuzzleAnsweringPanelModel stores one and calls it.
         */
        interface Callback {
            void onReceivedSuccess(PuzzleRecordsEntity puzzleRecordsEntity);
            void onReceivedFailed();
            void onReceivedSubmissionAnswers(PuzzleMessageEntity puzzleMessageEntity);
            void onReceivedSubmissionAnswersFailed();
        }
    }
    interface IView {
        void onReceivedSuccess(PuzzleRecordsEntity puzzleRecordsEntity);
        void onReceivedFailed();
        void onReceivedSubmissionAnswers(PuzzleMessageEntity puzzleMessageEntity);
        void onReceivedSubmissionAnswersFailed();
        void onReceivedSetFinishTips(long expireTime);
        void onReceivedPuzzleUserSuccess(ArrayList<PuzzleUserEntity> puzzleUsers);
        void onReceivedWinnerUserNum(int winnerUser, int answerNum);
        void onClickedUserAvatar(BaseUserEntity pairedUserEntity);
        void onReceivedSubmissionNonce(String nonce);
    }
}
