/*
 * Classifies single UTF-16 code units and strings for text layout: line breaks, surrogate halves,
 * variation selectors, Arabic-block characters and two classes split at U+036F. Static helpers
 * rewrite line separators and mask Arabic-block characters with asterisks. Each instance keeps the
 * line separator chosen when it is built.
 */
package com.pelnoren.chunk.app.widget.textview.vector;

import android.view.View;

public class CharactersFilter {
	private final String SYS_LINEFEED;
	
	public CharactersFilter() {
		this(null);
	}
	
	CharactersFilter(View view) {
		// In an edit-mode preview the system property is not read and "\n" is used; otherwise the
		// property is used, with "\n" when it is unset.
		if (view == null || !view.isInEditMode()) {
			String t = System.getProperty("line.separator");
			SYS_LINEFEED = t != null ? t : "\n";
		} else
			SYS_LINEFEED = "\n";
	}
	
	public static String replaceLinefeed(String text, String s) {
		if (text==null) {
			return "";
		}
		String t = null;
		try {
			t = System.getProperty("line.separator");
		} catch (Exception ignored) {
		}
		// The separator is used as a regex pattern and s as a regex replacement, so a "$" or "\"
		// in s is treated specially; an empty or unreadable property falls back to "\n".
		return text.replaceAll(t != null && t.length() > 0 ? t : "\n", s);
	}
	
	/**
	 * replace text sindhi character with an asterisk
	 */
	public static String replaceSindhiFuckIOS13WithAsterisk(String text) {
		if (null==text) {
			return null;
		}
		return text.replaceAll("[\u0600-\u06FF]{1}","*");
	}
	
	/**
	 * replace text sindhi character with an asterisk, if the whole text is a single such character
	 * @return text or replacement
	 */
	public static CharSequence replaceSindhiFuckIOS13WithAsterisk2(CharSequence text) {
		if (null==text) {
			return null;
		}
		final String t = text.toString();
		if (t.matches("[\u0600-\u06FF]{1}")) {
			return t.replaceAll("[\u0600-\u06FF]{1}","*");
		}
		return text;
	}
	
	boolean isLinefeed(String character) {
		return SYS_LINEFEED.equals(character);
	}
	
	public boolean checkEmojiCharacterHigh(char character) {
		return character>=0xd800&&character<=0xdbff;
	}
	
	public boolean checkEmojiCharacterLow(char character) {
		return character>=0xdc00&&character<=0xdfff;
	}
	
	public boolean checkLinefeed(char character) {
		return character=='\n'||character=='\r';
	}
	
	public boolean checkSindhiFuckIOS13(char character) {
		return character>=0x0600&&character<=0x06FF;
	}
	
	boolean isChineseCharacter(char character) {
		// Counts code units above U+036F, leaving out surrogate halves and variation selectors
		// U+FE00–U+FE0F, so it never overlaps isEnglishCharacter or isSelectCharacter.
		return character>0x36f && (character<0xd800 || character>0xdfff && (character<0xfe00 || character>0xfe0f));
	}
	
	boolean isEnglishCharacter(char character) {
		return character<=0x36f;
	}
	
	boolean isSelectCharacter(char character) {
		return character>=0xfe00 && character<=0xfe0f;
	}
}
