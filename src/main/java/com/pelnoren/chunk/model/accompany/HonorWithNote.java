/*
 * Honor that also carries a note and a second Honor built from the same JSON, so honorId and icon
 * are read twice. Parceling is inherited from Honor, which writes only honorId and icon.
 */
package com.pelnoren.chunk.model.accompany;

import android.annotation.SuppressLint;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class HonorWithNote extends Honor {
	private String	note;

	public HonorWithNote(JSONObject json) {
		super(json);
		if (json != null) {
			this.setNote(json.optString("note"));
			this.setHonor(new Honor(json));
		}
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	private Honor	honor;

	public Honor getHonor() {
		return honor;
	}

	public void setHonor(Honor honor) {
		this.honor = honor;
	}
}
