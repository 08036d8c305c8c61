/*
 * Lists the calls an answering panel makes to its host: a new answer, opening a user panel,
 * control coordinates and the end of an animation.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering;

import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

public interface PuzzleAnsweringPanelCallback {
    void onReceivedVoiceChatRoomAnswerPuzzle(PuzzleMessageEntity message);
    void openUserPanel(BaseUserEntity userEntity);
    int[] getControlXY();
    void onAnimationEnd();
}
