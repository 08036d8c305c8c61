/*
 * Search states, each mapped to the string resource id of the message to show. SEARCHING and
 * SUCCESS share def_string, so they show the same text.
 */
package com.pelnoren.chunk.model.accompany;

import com.pelnoren.party.R;

public class RecordSearchConstants {
	public enum SEARCH_STATE {
		SEARCHING(R.string.def_string), NO_SINGER_SONG(R.string.record_search_no_singer_song), NO_SONG(R.string.record_search_no_song), NO_RESULT(R.string.record_search_no_result), FAIL(R.string.record_search_fail), SUCCESS(R.string.def_string);
		private int	stringResId	= 0;

		SEARCH_STATE(int stringResId) {
			this.stringResId = stringResId;
		}

		public int getStringId() {
			return this.stringResId;
		}
	}
}
