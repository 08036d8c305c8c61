/*
 * Holds four independent boolean flags that record whether a song's lyric URL, original-audio URL,
 * midi data or accompaniment URL changed. Each flag defaults to false and is read and written only
 * through its plain getter and setter.
 */
package com.pelnoren.chunk.model.accompany;

public class AccompanyUpdateEntity {
	//歌词地址修改
	private boolean isLyricUrlChanged;
	//原声修改
	private boolean isOriginalUrlChanged;
	//midi修改
	private boolean isMidiChanged;
	//伴奏url修改
	private boolean isBeatUrlChanged;

	public boolean isLyricUrlChanged() {
		return isLyricUrlChanged;
	}

	public void setLyricUrlChanged(boolean lyricUrlChanged) {
		isLyricUrlChanged = lyricUrlChanged;
	}

	public boolean isOriginalUrlChanged() {
		return isOriginalUrlChanged;
	}

	public void setOriginalUrlChanged(boolean originalUrlChanged) {
		isOriginalUrlChanged = originalUrlChanged;
	}

	public boolean isMidiChanged() {
		return isMidiChanged;
	}

	public void setMidiChanged(boolean midiChanged) {
		isMidiChanged = midiChanged;
	}

	public boolean isBeatUrlChanged() {
		return isBeatUrlChanged;
	}

	public void setBeatUrlChanged(boolean beatUrlChanged) {
		isBeatUrlChanged = beatUrlChanged;
	}
}
