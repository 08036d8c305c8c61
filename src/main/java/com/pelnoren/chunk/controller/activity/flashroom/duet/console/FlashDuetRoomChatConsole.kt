package com.pelnoren.chunk.controller.activity.flashroom.duet.console

/**
 * 文字聊天控制器
 */
interface FlashDuetRoomChatConsole
