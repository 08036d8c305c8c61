/*
 * Declares one request from a voice-room child to its parent.
 */
package com.pelnoren.chunk.controller.fragment;

public interface IVoiceParentListener {

    void getLoadOldData();
}
