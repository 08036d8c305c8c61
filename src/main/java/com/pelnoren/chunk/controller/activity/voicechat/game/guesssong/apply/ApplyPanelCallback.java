/*
 * Reports which team's join button was tapped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.apply;

public interface ApplyPanelCallback {

    void onClickedRed();

    void onClickedBlue();

}
