/*
 * Subclass that joins text-input activity behaviour with the EventObserver interface and adds no
 * members.
 */
package com.pelnoren.chunk.controller.activity;

import com.pelnoren.chunk.app.common.event.EventObserver;

public class GoldenMelodyRoomTextInputActivity extends TextInputActivity implements EventObserver {
}
