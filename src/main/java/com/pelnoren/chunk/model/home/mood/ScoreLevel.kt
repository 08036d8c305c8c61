/*
 * Maps a score grade name to its drawable, with N standing for an unknown or empty grade whose
 * drawable is 0.
 */
package com.pelnoren.chunk.model.home.mood

import android.text.TextUtils
import com.pelnoren.party.R
import java.util.Locale

enum class ScoreLevel(val drawable: Int) {

	SSS(R.drawable.scoring_test_sss),
	SS(R.drawable.scoring_test_ss),
	S(R.drawable.scoring_test_s),
	A(R.drawable.scoring_test_a),
	B(R.drawable.scoring_test_b),
	C(R.drawable.scoring_test_c),
	D(R.drawable.scoring_test_d),
	
	// NOT FOUND
	N(0);

	
	fun nameLowerCase(): String {
		return name.lowercase(Locale.getDefault())
	}
	

	fun assertSelfNonNull(): Boolean {
		// False only for N, the one entry whose drawable is 0.
		return drawable != 0
	}

	companion object {
		fun toScoreLevel(levelName: String?): ScoreLevel {
            return if (TextUtils.isEmpty(levelName)) {
                N
            } else try {
                // Case-insensitive: "ss" is uppercased to "SS" and matches SS, while "x" matches
                // nothing and look returns N.
                look(levelName)
            } catch (e: Exception) {
                N
            }
        }

		private fun look(name: String?): ScoreLevel {
            var look = N
            for (level in values()) {
                // Levels are checked in declaration order and the loop stops at the first match;
                // names are unique, so at most one level fits.
                if (TextUtils.equals(level.name, name?.uppercase(Locale.getDefault()))) {
                    look = level
                    break
                }
            }
            return look
        }
	}
}
