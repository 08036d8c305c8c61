/*
 * Empty annotation type with no elements; without @Retention it keeps the default class-file
 * retention.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.annotations;

public @interface GuessWordMemberState {
}
