package com.pelnoren.chunk.app.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String.format for styled text: the spans of the format (and of styled %s arguments) are kept.
 */
public class SpanFormatter {

    private static final Pattern FORMAT_SPECIFIER =
            Pattern.compile("%(\\d+\\$)?([-#+ 0,(<]*)?(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])");

    private SpanFormatter() {
    }

    public static SpannedString format(CharSequence format, Object... args) {
        return format(Locale.getDefault(), format, args);
    }

    public static SpannedString format(Locale locale, CharSequence format, Object... args) {
        SpannableStringBuilder out = new SpannableStringBuilder(format == null ? "" : format);
        int start = 0;
        int nextArg = 0;
        while (start < out.length()) {
            Matcher matcher = FORMAT_SPECIFIER.matcher(out);
            if (!matcher.find(start)) {
                break;
            }
            String argIndex = matcher.group(1);
            String flags = matcher.group(2);
            String conversion = matcher.group(6);
            CharSequence replacement;
            if ("%".equals(conversion)) {
                replacement = "%";
            } else if ("n".equals(conversion)) {
                replacement = "\n";
            } else {
                int index;
                if (argIndex != null) {
                    index = Integer.parseInt(argIndex.substring(0, argIndex.length() - 1)) - 1;
                } else if (flags != null && flags.contains("<")) {
                    index = nextArg - 1;
                } else {
                    index = nextArg++;
                }
                if (args == null || index < 0 || index >= args.length) {
                    throw new java.util.MissingFormatArgumentException(matcher.group());
                }
                Object arg = args[index];
                if ("s".equals(conversion) && arg instanceof Spanned) {
                    replacement = (Spanned) arg;
                } else {
                    // The specifier alone, without its argument index, on just this argument.
                    String spec = "%" + (flags == null ? "" : flags.replace("<", ""))
                            + (matcher.group(3) == null ? "" : matcher.group(3))
                            + (matcher.group(4) == null ? "" : matcher.group(4))
                            + (matcher.group(5) == null ? "" : matcher.group(5)) + conversion;
                    replacement = String.format(locale, spec, arg);
                }
            }
            out.replace(matcher.start(), matcher.end(), replacement);
            start = matcher.start() + replacement.length();
        }
        return new SpannedString(out);
    }
}
