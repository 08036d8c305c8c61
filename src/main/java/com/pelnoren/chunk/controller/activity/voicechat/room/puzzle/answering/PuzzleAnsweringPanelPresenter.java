/*
 * Connects the puzzle answering panel's view to its model. Calls from the view go to the model
 * together with the stored activity. The model answers through the Callback methods implemented
 * here, and their results are passed on to the view. setIView must be called before any request or
 * click, because activity and mView are used without being set anywhere else. Two pop-up panels
 * are created on click, and room push events (puzzle end, puzzle change, new answer) reach a panel
 * only once it has been created. The latest records result is kept so that a later answer
 * submission can check whether records have loaded.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRecordsEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

public class PuzzleAnsweringPanelPresenter extends PuzzleAnsweringPanelContract.IPresenter implements PuzzleAnsweringPanelContract.IPresenter.Callback {

    private final PuzzleAnsweringPanelModel model;
    private PuzzleAnsweringPanelContract.IView mView;
    private Activity activity;
    /**
     * Last value given to onReceivedSuccess, which may be null; onReceivedSubmissionAnswers uses
     * it as a gate for forwarding the nonce.
     */
    private PuzzleRecordsEntity puzzleRecordsEntity;
    /**
     * Each of these two fields holds the most recently created panel. They are replaced on every
     * click and never cleared here, so pushes go to the latest instance even after it has been
     * dismissed.
     */
    private PuzzleDescriptionQuestionPanel puzzleDescriptionQuestionPanel;
    private PuzzleAnsweringListPanel puzzleAnsweringListPanel;

    public PuzzleAnsweringPanelPresenter() {
        this.model = new PuzzleAnsweringPanelModel();
        // Registering in the constructor makes every model result arrive back on this presenter's
        // Callback methods.
        this.model.setCallback(this);
    }

    @Override
    public void setIView(PuzzleAnsweringPanelContract.IView iView, Activity activity) {
        this.mView = iView;
        this.activity = activity;
    }

    @Override
    public void requestPuzzleRecords(String roomId,String puzzleId) {
        // The fixed "panel" and 0 arguments are sent on every request, and onRetry sends the same
        // ones, so a retry repeats the first load exactly.
        model.requestPuzzleRecords(activity, roomId,puzzleId, "panel", 0);
    }

    @Override
    public void onRetry(String roomId,String puzzleId) {
        // Parameters arrive as (roomId, puzzleId) here and are passed on in that order.
        model.requestPuzzleRecords(activity, roomId,puzzleId, "panel", 0);
    }

    @Override
    public void onClickedOpenDescription(String description) {
        puzzleDescriptionQuestionPanel = new PuzzleDescriptionQuestionPanel();
        // A host activity is attached and the text is set only when the activity is a
        // FragmentActivity; show() is called in either case.
        if (activity != null && activity instanceof FragmentActivity) {
            puzzleDescriptionQuestionPanel.setDependentActivity((FragmentActivity) activity);
            puzzleDescriptionQuestionPanel.setText(description);
        }
        puzzleDescriptionQuestionPanel.show();
    }

    @Override
    public void onClickedFinish(String roomId,String puzzleId) {
        model.requestPuzzleFinish(activity, roomId,puzzleId);
    }

    @Override
    public void onClickedOpenDetails(String roomId, String puzzleId) {
        // activity is read without a null check here, so setIView must already have run.
        if (!activity.isFinishing()){
            puzzleAnsweringListPanel = new PuzzleAnsweringListPanel();
            puzzleAnsweringListPanel.setDependentActivity((FragmentActivity) activity);
            puzzleAnsweringListPanel.setData(roomId,puzzleId);
            puzzleAnsweringListPanel.show();
        }
    }

    @Override
    public void onClickedSubmissionAnswers(String answer,String roomId, String puzzleId) {
        model.onClickedSubmissionAnswers(activity, answer,roomId, puzzleId);
    }

    @Override
    public void onClickedUserAvatar(PuzzleUserEntity entity) {
        BaseUserEntity user = entity.getUser();
        // An avatar click reaches the view only when the entry has a user and the host activity is
        // still running.
        if (user != null ){
            if (activity != null && !activity.isFinishing()){
                mView.onClickedUserAvatar(user);
            }
        }
    }

    @Override
    public void onReceivedRoomPuzzleEndSpringFrame() {
        // When the puzzle ends, the description panel closes and the list panel is told so it can
        // react.
        if (puzzleDescriptionQuestionPanel != null){
            puzzleDescriptionQuestionPanel.dismiss();
        }
        if (puzzleAnsweringListPanel != null){
            puzzleAnsweringListPanel.onReceivedRoomPuzzleEndSpringFrame();
        }
    }

    @Override
    public void onReceivedRoomPuzzleChanged(PuzzleRootEntity entity) {
        if (puzzleAnsweringListPanel != null){
            // A puzzle change only refreshes the list panel's finish tips with the new expire
            // time.
            puzzleAnsweringListPanel.onReceivedSetFinishTips(entity.getExpireTime());
        }
    }

    @Override
    public void onReceivedVoiceChatRoomAnswerPuzzle(VoiceChatRoomPuzzleAnswerMessage entity) {
        if (puzzleAnsweringListPanel != null){
            puzzleAnsweringListPanel.onReceivedVoiceChatRoomAnswerPuzzle(entity);
        }
    }

    @Override
    public void onReceivedSuccess(PuzzleRecordsEntity puzzleRecordsEntity) {
        // The result is stored even when it is null, so an empty load also closes the nonce gate.
        this.puzzleRecordsEntity = puzzleRecordsEntity;
        if (puzzleRecordsEntity != null){
            // The view gets the puzzle first, then the expire time for the finish tips, then the
            // whole record.
            mView.onReceivedPuzzleUserSuccess(puzzleRecordsEntity.getPuzzle());
            mView.onReceivedSetFinishTips(puzzleRecordsEntity.getExpireTime());
            mView.onReceivedSuccess(puzzleRecordsEntity);
        }
    }

    @Override
    public void onReceivedFailed() {
        mView.onReceivedFailed();
    }

    @Override
    public void onReceivedSubmissionAnswers(PuzzleMessageEntity puzzleMessageEntity) {
        // The nonce is forwarded only when records have loaded and the message is not null. The
        // submission result itself is always forwarded, even when it is null.
        if (puzzleRecordsEntity != null && puzzleMessageEntity != null){
            String nonce = puzzleMessageEntity.getContent();
            mView.onReceivedSubmissionNonce(nonce);
        }
        mView.onReceivedSubmissionAnswers(puzzleMessageEntity);
    }

    @Override
    public void onReceivedSubmissionAnswersFailed() {
        mView.onReceivedSubmissionAnswersFailed();
    }

}
