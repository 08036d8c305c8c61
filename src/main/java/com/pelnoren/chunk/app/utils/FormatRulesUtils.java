package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.party.R;

/**
 * Length counting and content rules of user-typed names and texts.
 * <p>
 * Lengths come in two units: getStringCharNum counts an ASCII character as 1 and any other
 * character (a Chinese character, an emoji) as 2; getWordSize counts words, two of those units
 * making one word, rounded up, so 8 words are 8 Chinese characters or 16 letters.
 * <p>
 * A name breaks the rules when it is blank, holds a line break, an angle bracket (also the full
 * width ones) or an emoji. The checks without a context throw a NickRuleException with the string
 * resource of the problem; the ones with a context throw it with that string as its message.
 */
public class FormatRulesUtils {

    /**
     * A broken naming rule; msgResId is the string resource that says which.
     */
    public static class NickRuleException extends Exception {
        private final int msgResId;

        public NickRuleException(int msgResId) {
            this(null, msgResId);
        }

        public NickRuleException(String message, int msgResId) {
            super(message);
            this.msgResId = msgResId;
        }

        public int getMsgResId() {
            return msgResId;
        }
    }

    private FormatRulesUtils() {
    }

    //<editor-fold desc="lengths">

    private static int charNum(int codePoint) {
        return codePoint < 0x80 ? 1 : 2;
    }

    /**
     * Length with ASCII characters counted 1 and all others 2.
     */
    public static int getStringCharNum(String text) {
        if (text == null) {
            return 0;
        }
        int num = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            num += charNum(codePoint);
            i += Character.charCount(codePoint);
        }
        return num;
    }

    /**
     * Length in words: half of getStringCharNum, rounded up.
     */
    public static int getWordSize(String text) {
        return (getStringCharNum(text) + 1) / 2;
    }

    /**
     * Number of characters as they show, an emoji counting as one.
     */
    public static int getShowWordSize(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    /**
     * The longest start of text whose getStringCharNum is at most max.
     */
    public static String subString(String text, int max) {
        if (text == null) {
            return "";
        }
        int num = 0;
        int end = 0;
        while (end < text.length()) {
            int codePoint = text.codePointAt(end);
            num += charNum(codePoint);
            if (num > max) {
                break;
            }
            end += Character.charCount(codePoint);
        }
        return text.substring(0, end);
    }

    /**
     * The longest start of text of at most maxWords words (see getWordSize).
     */
    public static String cutString(String text, int maxWords) {
        return subString(text, maxWords * 2);
    }

    public static boolean findBr(String text) {
        return text != null && (text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0);
    }

    /**
     * The text without its line breaks.
     */
    public static String replaceBr(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\r", "").replace("\n", "");
    }
    //</editor-fold>

    //<editor-fold desc="rules">

    /**
     * Whether the text holds an emoji, or another character outside the basic plane.
     */
    public static boolean isEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint) || Character.getType(codePoint) == Character.OTHER_SYMBOL) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean hasAngleBracket(String text) {
        return text.contains("<") || text.contains(">") || text.contains("＜") || text.contains("＞");
    }

    /**
     * Whether a mood description (or a title) can be sent: it holds no emoji.
     */
    public static boolean checkMoodChar(String text) {
        return !isEmoji(text);
    }

    private static void checkName(String name, int msgResId) throws NickRuleException {
        if (name == null || TextUtils.isEmpty(name.trim()) || findBr(name) || hasAngleBracket(name) || isEmoji(name)) {
            throw new NickRuleException(msgResId);
        }
    }

    private static NickRuleException withMessage(Context context, NickRuleException e) {
        return new NickRuleException(context.getString(e.getMsgResId()), e.getMsgResId());
    }

    public static boolean isNickValid(String nickname) throws NickRuleException {
        checkName(nickname, R.string.error_nick_format);
        return true;
    }

    public static boolean isNickValid(Context context, String nickname) throws NickRuleException {
        try {
            return isNickValid(nickname);
        } catch (NickRuleException e) {
            throw withMessage(context, e);
        }
    }

    /**
     * isNickValid without the exception.
     */
    public static boolean isNickNameValid(String nickname) {
        try {
            return isNickValid(nickname);
        } catch (NickRuleException e) {
            return false;
        }
    }

    /**
     * The rules of group, family and nameplate names.
     */
    public static boolean isNameValid(String name) throws NickRuleException {
        checkName(name, R.string.format_rules_name_invalid);
        return true;
    }

    public static boolean isAccompanyGroupNameValid(String name) throws NickRuleException {
        return isNameValid(name);
    }

    public static boolean isRoomNameValid(Context context, String roomName) throws NickRuleException {
        try {
            checkName(roomName, R.string.format_rules_room_name_invalid);
        } catch (NickRuleException e) {
            throw withMessage(context, e);
        }
        return true;
    }

    /**
     * A signature may be empty and span lines, but holds no angle bracket or emoji.
     */
    public static boolean isSignatureValid(Context context, String signature) throws NickRuleException {
        if (signature != null && (hasAngleBracket(signature) || isEmoji(signature))) {
            throw withMessage(context, new NickRuleException(R.string.format_rules_signature_invalid));
        }
        return true;
    }

    public static boolean isEmailEligible(String email) {
        return LoginUtil.isEmailEligible(email);
    }

    public static boolean isPwdEligible(String pwd) {
        return LoginUtil.isPwdEligible(pwd);
    }
    //</editor-fold>
}
