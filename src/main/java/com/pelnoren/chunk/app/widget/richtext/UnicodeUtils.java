package com.pelnoren.chunk.app.widget.richtext;

public class UnicodeUtils
{

    public static String unicodeToUtf8(String theString) {
        if (theString == null) {
            // Null input gives an empty string, not null.
            return "";
        }
        char aChar;
        int len = theString.length();
        StringBuilder outBuffer = new StringBuilder(len);
        for (int x = 0; x < len;) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    outBuffer.append((char)value);
                } else {
                    // For any other escape the backslash is dropped and the following character is
                    // appended as it stands, so "\t" yields the letter t.
                    if (aChar == 't')
                        aChar = 't';
                    else if (aChar == 'r')
                        aChar = 'r';
                    else if (aChar == 'n')
                        aChar = 'n';
                    else if (aChar == 'f')
                        aChar = 'f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }


    public static String codePointToUnicode(int code) {
        StringBuilder sb = new StringBuilder();
        // A supplementary code point becomes a surrogate pair here, so the loop emits two escapes,
        // while a BMP code point gives one; an invalid code point makes the String constructor
        // throw IllegalArgumentException.
        String temp = new String(new int[]{code}, 0, 1);
        for (int i = 0; i < temp.length(); i++) {
            char c = temp.charAt(i);
            if ((int) c > 0xff) {
                sb.append("\\u").append(Integer.toHexString((int) c));
            } else {
                sb.append("\\").append(Integer.toHexString((int) c));
            }
        }
        return sb.toString();
    }

    public static int[] stringToCodePoints(String cs, int start, int end) {
        if (cs == null) {
            return null;
        } else {
            // The array is sized by code points, not chars, so a surrogate pair in [start, end)
            // fills one slot; i advances by charCount, one or two.
            int[] acp = new int[Character.codePointCount(cs, start, end)];
            int i = start;
            int j = 0;
            while (i < end) {
                int cp = Character.codePointAt(cs, i);
                acp[j] = cp;
                i += Character.charCount(cp);
                ++j;
            }

            return acp;
        }
    }
}
