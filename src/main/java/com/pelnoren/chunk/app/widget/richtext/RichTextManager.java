/*
 * Loads emoticon definitions from the assets emoji.xml and smily.xml and from the YanWord string
 * array into lookup tables, then uses those tables to find smiley codes and emoji code points in
 * text. It also turns bracketed [font attributes="…"]…[/font] and [link attributes="…"]…[/link]
 * markup into spans: each tag is cut down to its inner text, and its Base64-encoded JSON
 * attributes become color, size, bold or click behaviour. init must run before any emoticon lookup
 * finds anything, because the maps and the smiley pattern stay empty until its SAX handlers fill
 * them. The single shared instance holds that state, while matchLocalDraft is static and only
 * reads link markup.
 */
package com.pelnoren.chunk.app.widget.richtext;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.widget.edittext.AtEditText;
import com.pelnoren.party.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class RichTextManager
{
    private static final boolean EMOJI_FULL_MODE = false;
    /**
     * Opaque ARGB value used as the link color by the overloads that take no color; the 0xFF alpha
     * byte makes it fully opaque.
     */
    public final static int DEFAULT_LINK_COLOR = 0xFF1D79C0;
    /**
     * Keyed by code point and holding every item of emoji.xml, whereas mEmojiBeans keeps only the
     * subset chosen for the picker list.
     */
    private final SparseArray<EmoticonBean> mEmojisMap = new SparseArray<>(1024);
    private final ArrayList<EmoticonBean> mEmojiBeans = new ArrayList<>(1024);
    /**
     * Keyed by the literal smiley code text, so each match of mSmilyPattern can be turned back
     * into its bean.
     */
    private final HashMap<String, EmoticonBean> mSmiliesMap = new HashMap<>(128);
    private final ArrayList<EmoticonBean> mSmilyBeans = new ArrayList<>(128);
    /**
     * One bean per entry of the YanWord string array, holding only its text.
     */
    private final ArrayList<EmoticonBean> mYanBeans = new ArrayList<>(64);

    /**
     * Alternation of every quoted smiley code, built in SmilyXMLContentHandler.endDocument; it
     * stays null until smily.xml yields at least one item, and matchSmilies then finds nothing.
     */
    private Pattern mSmilyPattern;


    private static final String TYPE_FONT = "font";
    private static final String TYPE_LINK = "link";


    /**
     * The FLAG_ values are single bits, combined with OR and each tested with (flag & X) == X; for
     * example 1 | 2 | 4 = 7 asks for clickable, underlined links plus colored font runs.
     */
    public static final int FLAG_LINK_CLICKABLE = 1;

    public static final int FLAG_LINK_HAS_UNDER_LINE = 2;

    public static final int FLAG_FONT_HIGHLIGHT = 4;

    /**
     * Only has an effect together with FLAG_FONT_HIGHLIGHT, since the size check runs inside the
     * font loop.
     */
    public static final int FLAG_FONT_SIZE = 8;

    /**
     * Checked only by the matchLinks overload that takes a force color, and only together with
     * FLAG_FONT_HIGHLIGHT.
     */
    public static final int FLAG_FONT_BOLD = 16;

    /**
     * When set, forceFontColor replaces both the link color and every parsed font color in the
     * force-color overload.
     */
    public static final int FLAG_FORCE_FONT_COLOR = 32;


    /**
     * Created on the first getInstance call and then reused, so every caller shares the tables
     * that init fills.
     */
    private static RichTextManager ins = null;

    private RichTextManager()
    {
    }

    /**
     * Sends a key down and key up on a new thread and returns at once, because Instrumentation
     * refuses synchronous key injection from the main application thread; any failure is only
     * logged.
     */
    public static void simulateKeyPress(final int nativeKeyCode)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    // 模拟按键处理
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(nativeKeyCode);
                }
                catch (Exception e)
                {
                    LogUtil.e(e);
                }
            }
        }.start();
    }


    public static RichTextManager getInstance()
    {
        if (ins == null)
        {
            ins = new RichTextManager();
        }

        return ins;
    }

    /**
     * Group 1 is the opening tag type, group 2 the attribute text up to the first closing quote
     * and bracket, and group 3 the inner text, matched lazily and across newlines through [\s\S];
     * group 4 is not read.
     */
    private static final Pattern FONT_OR_LINK_REGULAR = Pattern.compile("\\[(" + TYPE_FONT + "|" + TYPE_LINK + ")" + " attributes=\"(.+?)\"\\]([\\s\\S]+?)\\[/(" + TYPE_FONT + "|" + TYPE_LINK + ")\\]");

    /**
     * Group 1 is the attribute text and group 2 the link text.
     */
    private static final Pattern LINK_REGULAR = Pattern.compile("\\[" + TYPE_LINK + " attributes=\"(.+?)\"\\]([\\s\\S]+?)\\[/" + TYPE_LINK + "\\]");

    /**
     * Strips each link tag down to its text. With no link it returns that text; otherwise it
     * returns a JSON object with "text" and a "beens" array holding one JSON string per link whose
     * decoded attributes have target "app", url "user/homepage" and a non-empty userId, each with
     * name, numeric id (0 when userId is not an int), start position st and the user type.
     */
    public static String matchLocalDraft(final String draft)
    {
        StringBuilder sb = new StringBuilder(draft);
        Matcher matcher = LINK_REGULAR.matcher(draft);
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<Integer> starts = new ArrayList<>();
        ArrayList<Integer> ends = new ArrayList<>();
        ArrayList<String> texts = new ArrayList<>();

        // Matcher positions refer to the original draft, while sb shrinks as tags are removed;
        // offset is the total length removed so far, and subtracting it maps a match into sb.
        int offset = 0;
        while (matcher.find())
        {
            String match = matcher.group(0);

            int start = matcher.start(0) - offset;
            int end = matcher.end(0) - offset;

            String url = matcher.group(1);
            String text = matcher.group(2);
            int matchLength = match.length();
            int textLength = text.length();

            sb.replace(start, end, text);

            // Example: a 34-character match whose text is "Bob" removes 31 characters, so a second
            // match found at draft index 40 is placed at index 9 in sb.
            offset += (matchLength - textLength);

            urls.add(url);
            starts.add(start);
            // In stripped-text terms the end is start plus the text length; in the example above,
            // start 0 gives end 34 - 31 = 3.
            ends.add(end - (matchLength - textLength));
            texts.add(text);
        }


        if (urls.size() == 0)
        {
            return sb.toString();
        }
        else
        {
            JSONStringer jsonStringer = new JSONStringer();
            try
            {
                jsonStringer.object();
                jsonStringer.key("text").value(sb.toString());
                // Links that fail any of the checks below add no entry, so "beens" can be empty
                // even when links were found.
                jsonStringer.key("beens").array();
                for (int i = 0; i < urls.size(); i++)
                {
                    String urlAttr = Base64Utils.decode(urls.get(i));
                    if (!TextUtils.isEmpty(urlAttr))
                    {
                        JSONObject jsonObject = JsonUtils.getJSONObject(urlAttr);
                        if (jsonObject != null)
                        {
                            String target = jsonObject.optString("target");
                            if ("app".equals(target))
                            {
                                String url = jsonObject.optString("url");
                                if ("user/homepage".equals(url))
                                {
                                    String userId = jsonObject.optString("userId");
                                    if (!TextUtils.isEmpty(userId))
                                    {
                                        try
                                        {
                                            JSONStringer jsonStringer2 = new JSONStringer();
                                            jsonStringer2.object();
                                            jsonStringer2.key("name").value(texts.get(i));
                                            jsonStringer2.key("id").value(jsonObject.optInt("userId", 0));
                                            jsonStringer2.key("st").value(starts.get(i));
                                            jsonStringer2.key("type").value(AtEditText.Been.TYPE.user.getType());
                                            jsonStringer2.endObject();
                                            // value(String) adds the nested object as an escaped
                                            // string element, not as a nested JSON object.
                                            jsonStringer.value(jsonStringer2.toString());
                                        }
                                        catch (Exception e)
                                        {

                                        }

                                    }
                                }
                            }
                        }
                    }
                }
                jsonStringer.endArray();
                jsonStringer.endObject();
            }
            catch (Exception e)
            {
                LogUtil.e(e);
            }
            return jsonStringer.toString();
        }
    }


    public List<EmoticonBean> getEmojis()
    {
        // Returns a copy, so callers can reorder or trim the list without touching the loaded
        // table.
        return new ArrayList<>(mEmojiBeans);
    }

    public List<EmoticonBean> getSmilies()
    {
        return new ArrayList<>(mSmilyBeans);
    }

    public List<EmoticonBean> getYanWords()
    {
        return new ArrayList<>(mYanBeans);
    }

    public EmoticonBean getEmoji(int codePoint)
    {
        // Returns null for any code point that emoji.xml did not define or before init has run.
        return mEmojisMap.get(codePoint);
    }

    public EmoticonBean getSimly(String code)
    {
        return mSmiliesMap.get(code);
    }

    /**
     * Smiley spans are collected first and emoji spans are appended to the same Spans, each given
     * an ImageSpan from its drawable id; with no match the plain text is set.
     */
    @Deprecated
    public void replace(Context context, BaseTextView baseTextView, String text)
    {
        Spans smilySpans = matchSmilies(text);
        Spans emojiSpans = matchEmojis(smilySpans, text);

        Spannable spannable = null;
        if (emojiSpans.notEmpty())
        {
            spannable = new SpannableString(text);
            for (int i = 0; i < emojiSpans.getBeens().size(); i++)
            {
                ImageSpan imageSpan = new ImageSpan(context, emojiSpans.getBeens().get(i).fileResId);
                spannable.setSpan(
                        imageSpan, emojiSpans.getStart().get(i), emojiSpans.getEnd().get(i),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            }
        }

        if (spannable != null)
        {
            baseTextView.setText(spannable);
        }
        else
        {
            baseTextView.setText(text);
        }
    }

    public Spannable replace(Context context, CharSequence src)
    {
        // Only FLAG_LINK_CLICKABLE is set, so links get DEFAULT_LINK_COLOR, font markup is only
        // stripped, and the transparent force color is never applied.
        return replace(context, src, 0, FLAG_LINK_CLICKABLE, DEFAULT_LINK_COLOR, Color.TRANSPARENT);
    }

    public Spannable replace(Context context, CharSequence src, int linkColor)
    {
        // linkColor is also passed as the force color, but FLAG_FORCE_FONT_COLOR is not set, so
        // only the link color applies.
        return replace(context, src, 0, FLAG_LINK_CLICKABLE, linkColor, linkColor);
    }

    public Spannable replace(CharSequence src, int linkColor)
    {
        if (src == null)
        {
            return null;
        }

        return matchLinks(src, FLAG_LINK_CLICKABLE, linkColor, linkColor);
    }

    public Spannable replace(Context context, CharSequence src, int withIconSize, int plainText, int linkColor, int forceFontColor)
    {
        if (src == null)
        {
            return null;
        }

        // plainText is used directly as the FLAG_ bit set for matchLinks.
        int flag = plainText;


        return matchLinks(src, flag, linkColor, forceFontColor);
    }

    public Spannable replace(CharSequence src, int linkColor, RichClickListener richClickListener)
    {
        if (src == null)
        {
            return null;
        }

        // Clicks are reported to richClickListener with the raw Base64 attribute text of the link,
        // not the decoded JSON.
        return matchLinks(src, FLAG_LINK_CLICKABLE, linkColor, richClickListener);
    }

    public void replace(Context context, Editable editable, String text)
    {
        String src = editable.toString();
        int length = src.length();

        // Every ImageSpan over the whole content is removed, and the characters themselves stay
        // unchanged.
        ImageSpan[] oldImageSpans = editable.getSpans(0, length, ImageSpan.class);

        if (oldImageSpans != null && oldImageSpans.length > 0)
        {
            for (ImageSpan imageSpan : oldImageSpans)
            {
                editable.removeSpan(imageSpan);
            }
        }
    }

    /**
     * The result lists smiley matches first, then emoji matches, with the same index in beens,
     * start and end for each match.
     */
    public Spans matchEmoticonSpans(String text)
    {
        Spans smilySpans = matchSmilies(text);
        Spans emojiSpans = matchEmojis(smilySpans, text);

        return emojiSpans;
    }

    /**
     * Each regex match is resolved through mSmiliesMap; Spans.add drops a null bean, so a match
     * with no bean leaves no entry.
     */
    private Spans matchSmilies(CharSequence src)
    {
        Spans spans = new Spans();

        if (src != null && mSmilyPattern != null)
        {
            Matcher matcher = mSmilyPattern.matcher(src);

            while (matcher.find())
            {
                String code = matcher.group();

                EmoticonBean emoticonBean = mSmiliesMap.get(code);

                int start = matcher.start();
                int end = matcher.end();

                spans.add(emoticonBean, start, end);
            }
        }


        return spans;
    }

    /**
     * Only the emoji table is consulted; smiley codes do not count.
     */
    public boolean containEmoji(String src)
    {
        if (TextUtils.isEmpty(src))
        {
            return false;
        }

        Spans emojiSpans = matchEmojis(new Spans(), src);

        return emojiSpans.notEmpty();
    }

    /**
     * Walks src one code point at a time and looks up only supplementary characters (two UTF-16
     * units), so a map entry for a single-unit character never matches. Example: for "a" followed
     * by U+1F600, index 0 is skipped and the emoji at index 1 gives span [1, 3). Matches are
     * appended to the given spans, which is then returned.
     */
    private Spans matchEmojis(Spans spans, String src)
    {

        if (src != null)
        {
            int length = src.length();

            int c = src.codePointCount(0, length);

            int position = 0;

            // c bounds the number of code points, and position guards the char index as it
            // advances by one or two units.
            for (int i = 0; i < c && position < src.length(); i++)
            {
                int codePoint = src.codePointAt(position);

                int charCount = Character.charCount(codePoint);


                if (charCount > 1)
                {
                    EmoticonBean emojiCode = mEmojisMap.get(codePoint);

                    if (emojiCode != null)
                    {
                        spans.add(emojiCode, position, position + charCount);
                    }
                }

                position += charCount;
            }

        }


        return spans;
    }

    /**
     * First strips every font and link tag, recording each inner text range in the stripped text;
     * then it adds spans as flag asks: a LinkSpan per link carrying its raw attribute string, plus
     * color, size and bold per font run.
     */
    private SpannableString matchLinks(CharSequence src, int flag, int linkColor, int forceFontColor)
    {
        SpannableStringBuilder sb = new SpannableStringBuilder(src);
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<Integer> startUrls = new ArrayList<>();
        ArrayList<Integer> endUrls = new ArrayList<>();

        ArrayList<String> fonts = new ArrayList<>();
        ArrayList<Integer> startFonts = new ArrayList<>();
        ArrayList<Integer> endFonts = new ArrayList<>();

        Matcher matcher = FONT_OR_LINK_REGULAR.matcher(src);

        int offset = 0;
        while (matcher.find())
        {
            String match = matcher.group(0);

            int start = matcher.start(0) - offset;
            int end = matcher.end(0) - offset;

            String type = matcher.group(1);
            String attr = matcher.group(2);
            String text = matcher.group(3);
            int matchLength = match.length();
            int textLength = text.length();

            sb.replace(start, end, text);

            offset += (matchLength - textLength);
            // Same offset bookkeeping as matchLocalDraft: end becomes start plus the inner text
            // length in the stripped text.
            end = end - (matchLength - textLength);

            if (TYPE_FONT.equals(type))
            {
                fonts.add(attr);
                startFonts.add(start);
                endFonts.add(end);
            }
            else
            {
                urls.add(attr);
                startUrls.add(start);
                endUrls.add(end);
            }
        }

        // The stripped text is copied into a SpannableString, and all spans are set on that copy.
        SpannableString ss = new SpannableString(sb);

        if ((flag & FLAG_LINK_CLICKABLE) == FLAG_LINK_CLICKABLE)
        {
            boolean hasUnderLine = ((flag & FLAG_LINK_HAS_UNDER_LINE) == FLAG_LINK_HAS_UNDER_LINE);

            int linkColor1 = ((flag & FLAG_FORCE_FONT_COLOR) == FLAG_FORCE_FONT_COLOR) ? forceFontColor : linkColor;

            for (int i = 0; i < urls.size(); i++)
            {
                // SPAN_EXCLUSIVE_INCLUSIVE lets text typed right after a link extend the link
                // span.
                ss.setSpan(new LinkSpan(urls.get(i), linkColor1, hasUnderLine), startUrls.get(i), endUrls.get(i), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        // Color, size and bold are all applied inside this block, so FLAG_FONT_SIZE and
        // FLAG_FONT_BOLD do nothing unless FLAG_FONT_HIGHLIGHT is also set.
        if ((flag & FLAG_FONT_HIGHLIGHT) == FLAG_FONT_HIGHLIGHT)
        {
            int fontCount = fonts.size();
            for (int i = 0; i < fontCount; i++)
            {
                // Attributes are Base64 text of a JSON object; if either step yields no object,
                // this font run gets no styling.
                JSONObject fontAttrJsonObj = JsonUtils.getJSONObject(Base64Utils.decode(fonts.get(i)));

                if (fontAttrJsonObj != null)
                {
                    String colorStr = fontAttrJsonObj.optString("color");

                    if (!TextUtils.isEmpty(colorStr))
                    {

                        Integer color = null;

                        // When forced, the stored color only has to be non-empty, and its value is
                        // ignored.
                        if ((flag & FLAG_FORCE_FONT_COLOR) == FLAG_FORCE_FONT_COLOR)
                        {
                            color = forceFontColor;
                        }
                        else
                        {
                            // A bare value such as "ff0000" becomes "#ff0000"; Color.parseColor
                            // throws IllegalArgumentException on text it cannot read, and color
                            // then stays null.
                            colorStr = colorStr.trim();
                            if (!colorStr.startsWith("#"))
                            {
                                colorStr = "#" + colorStr;
                            }

                            try
                            {
                                color = Color.parseColor(colorStr);
                            }
                            catch (Exception e)
                            {

                            }

                            if (color == null)
                            {
                                // continue skips the size and bold checks for this font run as
                                // well.
                                continue;
                            }
                        }

                        ss.setSpan(new ForegroundColorSpan(color), startFonts.get(i), endFonts.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // Size and bold are checked even when the color string is empty, because this
                    // check sits outside the color block.
                    if ((flag & FLAG_FONT_SIZE) == FLAG_FONT_SIZE)
                    {
                        int fontSize = fontAttrJsonObj.optInt("size", 0);
                        if (fontSize > 0)
                        {
                            // The stored size is halved and read as dp, so "size": 28 gives a 14dp
                            // font; 0 or a missing key adds nothing.
                            ss.setSpan(new AbsoluteSizeSpan(fontSize / 2, true), startFonts.get(i), endFonts.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    if ((flag & FLAG_FONT_BOLD) == FLAG_FONT_BOLD)
                    {
                        // Only a "bold" value of exactly 1 counts; a missing key reads as 0.
                        boolean down = fontAttrJsonObj.optInt("bold") == 1;
                        if (down)
                        {
                            ss.setSpan(new StyleSpan(Typeface.BOLD), startFonts.get(i), endFonts.get(i), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        }

        return ss;
    }

    /**
     * Parses emoji.xml, then smily.xml, then the YanWord array, each step on its own: a failure is
     * logged and the next step still runs, and items added before a parse error remain. A second
     * call appends the Yan words again, while the emoji and smiley lists are cleared first and
     * their maps have matching keys overwritten.
     */
    public void init(Context context)
    {
        InputStream open = null;

        try
        {
            open = context.getResources().getAssets().open("emoji.xml");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            EmojiXMLContentHandler contentHandler = new EmojiXMLContentHandler(context);
            parser.parse(open, contentHandler);

        }
        catch (IOException e)
        {
            LogUtil.e(e);
        }
        catch (ParserConfigurationException e)
        {
            LogUtil.e(e);
        }
        catch (SAXException e)
        {
            LogUtil.e(e);
        }
        finally
        {
            // Closing in finally releases the asset stream even after a parse error; a failure to
            // close is ignored.
            if (open != null)
            {
                try
                {
                    open.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        // open is reused for the second asset, since the first stream was closed above.
        try
        {
            open = context.getResources().getAssets().open("smily.xml");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            SmilyXMLContentHandler contentHandler = new SmilyXMLContentHandler(context);
            parser.parse(open, contentHandler);
        }
        catch (IOException e)
        {
            LogUtil.e(e);
        }
        catch (ParserConfigurationException e)
        {
            LogUtil.e(e);
        }
        catch (SAXException e)
        {
            LogUtil.e(e);
        }
        finally
        {
            if (open != null)
            {
                try
                {
                    open.close();
                }
                catch (IOException e)
                {

                }
            }
        }

        String[] yanWords = context.getResources().getStringArray(R.array.YanWord);


        if (yanWords != null)
        {
            for (int i = 0; i < yanWords.length; i++)
            {
                EmoticonBean emoticonBean = new EmoticonBean(EmoticonBean.TYPE.YAN_WORD);

                emoticonBean.string = yanWords[i];

                mYanBeans.add(emoticonBean);
            }
        }
    }

    /**
     * Works like the force-color overload but reports clicks through a plain ClickableSpan to
     * richClickListener, ignores FLAG_FORCE_FONT_COLOR and FLAG_FONT_BOLD, and applies a size only
     * after a color parsed.
     */
    private SpannableString matchLinks(CharSequence src, int flag, int linkColor, RichClickListener richClickListener)
    {
        SpannableStringBuilder sb = new SpannableStringBuilder(src);
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<Integer> startUrls = new ArrayList<>();
        ArrayList<Integer> endUrls = new ArrayList<>();

        ArrayList<String> fonts = new ArrayList<>();
        ArrayList<Integer> startFonts = new ArrayList<>();
        ArrayList<Integer> endFonts = new ArrayList<>();

        Matcher matcher = FONT_OR_LINK_REGULAR.matcher(src);

        int offset = 0;
        while (matcher.find())
        {
            String match = matcher.group(0);

            int start = matcher.start(0) - offset;
            int end = matcher.end(0) - offset;

            String type = matcher.group(1);
            String attr = matcher.group(2);
            String text = matcher.group(3);
            int matchLength = match.length();
            int textLength = text.length();

            sb.replace(start, end, text);

            offset += (matchLength - textLength);
            end = end - (matchLength - textLength);

            if (TYPE_FONT.equals(type))
            {
                fonts.add(attr);
                startFonts.add(start);
                endFonts.add(end);
            }
            else
            {
                urls.add(attr);
                startUrls.add(start);
                endUrls.add(end);
            }
        }

        SpannableString ss = new SpannableString(sb);

        if ((flag & FLAG_LINK_CLICKABLE) == FLAG_LINK_CLICKABLE)
        {
            boolean hasUnderLine = ((flag & FLAG_LINK_HAS_UNDER_LINE) == FLAG_LINK_HAS_UNDER_LINE);

            for (int i = 0; i < urls.size(); i++)
            {

                // A final local per iteration lets each anonymous span keep its own attribute
                // string.
                final String url = urls.get(i);

                ss.setSpan(new ClickableSpan()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (richClickListener != null)
                        {
                            richClickListener.onClick(url);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds)
                    {
                        ds.setUnderlineText(hasUnderLine); //按标志决定是否显示下划线
                        // The paint color is set on every draw, so the link keeps linkColor
                        // whatever the view's text color is.
                        ds.setColor(linkColor);
                    }

                }, startUrls.get(i), endUrls.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        if ((flag & FLAG_FONT_HIGHLIGHT) == FLAG_FONT_HIGHLIGHT)
        {
            int fontCount = fonts.size();
            for (int i = 0; i < fontCount; i++)
            {
                // A malformed Base64 string makes Base64.decode throw IllegalArgumentException,
                // which this method does not catch; the bytes are then read with the platform
                // default charset.
                byte[] base64decode = Base64.decode(fonts.get(i), Base64.DEFAULT);

                JSONObject fontAttrJsonObj = JsonUtils.getJSONObject(new String(base64decode));

                if (fontAttrJsonObj != null)
                {
                    String colorStr = fontAttrJsonObj.optString("color");

                    if (!TextUtils.isEmpty(colorStr))
                    {
                        colorStr = colorStr.trim();
                        if (!colorStr.startsWith("#"))
                        {
                            colorStr = "#" + colorStr;
                        }

                        Integer color = null;

                        try
                        {
                            color = Color.parseColor(colorStr);
                        }
                        catch (Exception e)
                        {

                        }

                        if (color != null)
                        {
                            ss.setSpan(new ForegroundColorSpan(color), startFonts.get(i), endFonts.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                            // Reached only when the color parsed, so a font run with a bad or
                            // empty color gets no size either.
                            if ((flag & FLAG_FONT_SIZE) == FLAG_FONT_SIZE)
                            {
                                int fontSize = fontAttrJsonObj.optInt("size", 0);
                                if (fontSize > 0)
                                {
                                    ss.setSpan(new AbsoluteSizeSpan(fontSize / 2, true), startFonts.get(i), endFonts.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                }
            }
        }

        return ss;
    }

    public interface RichClickListener
    {
        void onClick(String url);
    }

    /**
     * SAX callback for emoji.xml; as an inner class it writes straight into the enclosing
     * manager's emoji map and list.
     */
    class EmojiXMLContentHandler extends DefaultHandler2
    {
        final Context mContext;

        EmojiXMLContentHandler(Context context)
        {
            mContext = context;
        }

        @Override
        public void startDocument() throws SAXException
        {
            // Only the list is cleared; map entries from an earlier parse remain and are
            // overwritten on matching code points.
            mEmojiBeans.clear();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            if (TextUtils.equals(localName, "item"))
            {
                EmoticonBean emoticonBean = new EmoticonBean(EmoticonBean.TYPE.EMOJI);

                emoticonBean.string = attributes.getValue("id");

                // The id attribute goes through UnicodeUtils.unicodeToUtf8, and the first code
                // point of the result becomes the bean's key.
                emoticonBean.string = UnicodeUtils.unicodeToUtf8(emoticonBean.string);

                emoticonBean.codePoint = UnicodeUtils.stringToCodePoints(emoticonBean.string, 0, emoticonBean.string.length())[0];

                // getIdentifier returns 0 when no drawable has that name; the bean is stored
                // anyway with resource id 0.
                emoticonBean.fileResId = mContext.getResources().getIdentifier(attributes.getValue("name"), "drawable", mContext.getPackageName());


                // Every item goes into the map, even those left out of the list below, so
                // matchEmojis still recognises them.
                mEmojisMap.put(emoticonBean.codePoint, emoticonBean);

                // 列表只收 U+1F600..U+1F64F 区段的表情，跳过 U+1F641..U+1F644
                if (emoticonBean.codePoint >= 0x1F600
                        && emoticonBean.codePoint <= 0x1F64F)
                {
                    if (!(emoticonBean.codePoint >= 0x1F641 && emoticonBean.codePoint <= 0x1F644))
                    {
                        mEmojiBeans.add(emoticonBean);
                    }
                }
            }

        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            super.endElement(uri, localName, qName);
        }


    }

    /**
     * SAX callback for smily.xml that fills the smiley map and list and builds mSmilyPattern from
     * the item codes in file order.
     */
    class SmilyXMLContentHandler extends DefaultHandler2
    {
        final Context mContext;

        /**
         * Holds "(" followed by each quoted code and a trailing '|', closed in endDocument.
         */
        StringBuffer patternString = new StringBuffer();

        SmilyXMLContentHandler(Context context)
        {
            mContext = context;
        }

        @Override
        public void startDocument() throws SAXException
        {
            mSmilyBeans.clear();
            patternString.append('(');
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            if (TextUtils.equals(localName, "item"))
            {
                EmoticonBean emoticonBean = new EmoticonBean(EmoticonBean.TYPE.SMILY);

                emoticonBean.string = attributes.getValue("id");

                emoticonBean.fileResId = mContext.getResources().getIdentifier(attributes.getValue("name"), "drawable", mContext.getPackageName());

                // Pattern.quote makes codes containing regex metacharacters match literally;
                // alternatives are tried in file order, so of two codes sharing a prefix the one
                // listed first wins at a position.
                patternString.append(Pattern.quote(emoticonBean.string));
                patternString.append('|');

                // A repeated id replaces the earlier map entry, while both beans stay in the list.
                mSmiliesMap.put(emoticonBean.string, emoticonBean);
                mSmilyBeans.add(emoticonBean);
            }

        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            super.endElement(uri, localName, qName);
        }

        @Override
        public void endDocument() throws SAXException
        {

            // A length above 1 means at least one item was appended; the trailing '|' is swapped
            // for ')', so two codes A and B give "(\QA\E|\QB\E)".
            if (patternString.length() > 1)
            {
                patternString.setCharAt(patternString.length() - 1, ')');

                mSmilyPattern = Pattern.compile(patternString.toString());
            }


            super.endDocument();
        }


    }

    /**
     * Three parallel lists in which index i of each describes one match: its bean, start index and
     * end index.
     */
    public static class Spans
    {
        private final ArrayList<EmoticonBean> beens = new ArrayList<>(32);

        private final ArrayList<Integer> start = new ArrayList<>(32);

        private final ArrayList<Integer> end = new ArrayList<>(32);

        /**
         * A null bean adds nothing, keeping the three lists the same length.
         */
        void add(EmoticonBean been, int start, int end)
        {
            if (been != null)
            {
                this.beens.add(been);
                this.start.add(start);
                this.end.add(end);
            }
        }

        public boolean notEmpty()
        {
            return beens.size() != 0;
        }

        /**
         * The getters return the live lists, so changes by callers alter this Spans.
         */
        public ArrayList<EmoticonBean> getBeens()
        {
            return beens;
        }

        public ArrayList<Integer> getStart()
        {
            return start;
        }

        public ArrayList<Integer> getEnd()
        {
            return end;
        }
    }

    /**
     * ImageSpan that sizes the line around its drawable's bounds and draws the image vertically
     * centred in the line.
     */
    static class EmojiSpan extends ImageSpan
    {
        public EmojiSpan(Drawable b)
        {
            super(b);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
        {
            // The drawable's bounds must already be set, since both the width and the height come
            // from them.
            Drawable d = getDrawable();
            Rect rect = d.getBounds();

            if (fm != null)
            {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;

                // Sets the line metrics so that they span exactly the drawable height: with a 40
                // px drawable and 30 px font, top = 5 and bottom = 35, giving ascent -35 and
                // descent 5.
                int top = drHeight / 2 - fontHeight / 2;
                int bottom = drHeight / 2 + fontHeight / 2;

                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }

            // The advance width is the drawable's right bound, so a drawable with bounds (0, 0,
            // 40, 40) takes 40 px.
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            canvas.save();
            // Example: a line from top 0 to bottom 60 with a drawable whose bounds end at 40 gives
            // (60 - 40) / 2 + 0 = 10, leaving 10 px above and below.
            int transY = (bottom - top - b.getBounds().bottom) / 2 + top;//让图片在行内垂直居中
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }
}
