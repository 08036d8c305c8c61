/*
 * decodeMid hands its string to the shared AudioEngine's loadMidi and returns the notes; decodeLrc
 * runs in native code.
 */
package com.pelnoren.audioengine.utils;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.model.MidiNote;

public class YPDUtils {

	public static MidiNote[] decodeMid(String defulatMid) {
		return AudioEngine.instance().loadMidi(defulatMid);
	}

	public static native String decodeLrc(String keyString);

}
