package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.annotation;

/**
 * 猜歌游戏后端的特效代码
 */
public @interface GuessSongGameEffect {

}
