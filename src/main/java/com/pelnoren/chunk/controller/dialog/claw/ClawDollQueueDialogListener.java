package com.pelnoren.chunk.controller.dialog.claw;

/**
 * 娃娃机 排队 监听事件
 *  1. 用户被禁
 *  2. 房间被禁用
 */
public interface ClawDollQueueDialogListener {
	/**
	 * Gets the message to show the user when they are banned; the room-disabled case carries no
	 * message.
	 */
	void onUserBan(String msg);
	void onRoomDisable();
}
