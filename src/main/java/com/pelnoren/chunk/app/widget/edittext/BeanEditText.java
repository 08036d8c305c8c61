/*
 * An EditText that embeds @user mentions and #topic# tags as colored tokens ("beens"), each
 * tracked in a list together with the ForegroundColorSpan that marks it in the Editable.
 * insertBeen records a token under the write lock and then edits the text. The TextWatcher then
 * shifts, re-spans or drops tokens after each edit, undoes edits that break the character limit,
 * and asks the host to open a user or topic picker when '@' or '#' is typed. Selection changes and
 * the delete key treat each token as one unit. The content can be saved and restored as a JSON
 * draft, or exported with topics replaced by id placeholders. Boolean fields such as isFromBean,
 * isFromDraft, isTextChangeFromInsertReplace, isReverse and isInserting carry context from the
 * code that edits the text into the watcher callbacks, so each one must be set just before the
 * edit it describes.
 */
package com.pelnoren.chunk.app.widget.edittext;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

import party.xlog.android.sdk.LogApi;

public class BeanEditText extends BaseEditText {

    /**
     * Bits stored in flag. FLAG_AT_USER and FLAG_TOPIC gate startAtUser/startTopic and the picker
     * triggers in afterTextChanged. FLAG_MAX_CHAR_INCLUDE_BEAN makes token characters count toward
     * mMaxChar.
     */
    private static final byte FLAG_AT_USER = 0x1;
    private static final byte FLAG_TOPIC = 0x2;
    private static final byte FLAG_MAX_CHAR_INCLUDE_BEAN = 0x4;
    private final int defMaxCharValue = 100;

    /**
     * Static, so it is shared by every instance; each init that reads a color attribute overwrites
     * it for all spans created afterwards.
     */
    private static int AT_COLOR;
    private byte flag;

    /**
     * Guarded by readWriteLock. Each entry's span is also attached to the Editable: getSpanStart
     * on it gives the live position, while Been.start is a cached offset that the watcher keeps in
     * step.
     */
    private ArrayList<Been> mBeans;

    /**
     * Full text captured before an edit that adds characters; afterTextChanged puts it back when
     * that edit exceeds the limit.
     */
    private CharSequence oldChange;

    /**
     * Code that changes mBeans takes the write lock; code that only iterates over it takes the
     * read lock.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock beenWriteLock = readWriteLock.writeLock();
    private final ReentrantReadWriteLock.ReadLock beenReadLock = readWriteLock.readLock();

    private IOnOpenActivityCallback openActivityCallback;

    /**
     * Character limit checked by canInsert against textLength, not against the raw text length.
     */
    private int mMaxChar = defMaxCharValue;
    private boolean showMaxLimitToast = true;//控制toast是否显示，默认是显示
    /**
     * Set just before a selection is replaced by a token, so onTextChanged only shifts beans after
     * the inserted text instead of dropping beans inside the changed range.
     */
    private boolean isTextChangeFromInsertReplace = false;
    /**
     * True while insertBeen runs. A topic token ends with '#', so without this guard
     * afterTextChanged would see '#' before the cursor and open the topic picker again.
     */
    private boolean isInserting;

    private int textLength = 0;// 带表情（带括号）和@、话题 的内容的长度(不带@、话题的内容的长度)
    /**
     * Last text seen by onTextChanged; a change that yields the same string skips the limit check
     * and bean shifting.
     */
    private String mOldText = "";
    /**
     * True when the latest change added characters (count > 0); a picker is only opened after such
     * a change.
     */
    private boolean isInsert = false;
    /**
     * Selection saved together with oldChange, so a reverted edit also restores the cursor.
     */
    private int oldChangeSelectionStart = 0;
    private int oldChangeSelectionEnd = 0;

    /**
     * Set by setTextDraft just before setText. beforeTextChanged then skips the snapshot, and
     * onTextChanged skips the limit check when the new text equals draftText.
     */
    private boolean isFromDraft = false;
    private String draftText = "";
    /**
     * Set right before insertBeen edits the text. When token characters do not count toward the
     * limit, that change skips the limit check.
     */
    private boolean isFromBean = false;
    /**
     * Set by onTextChanged when an edit exceeds the limit; consumed by afterTextChanged.
     */
    private boolean isReverse = false;// 是否需要还原到旧的值

    public BeanEditText(Context context) {
        this(context, null);
    }

    public BeanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BeanEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Returns the "text" field of a draft JSON (an empty string if the key is absent). Input that
     * does not parse as a JSON object is returned unchanged, so plain strings pass through, and so
     * do null and empty input.
     */
    public static String getTextFromDraft(String draft) {
        if (!TextUtils.isEmpty(draft)) {
            try {
                JSONObject draftJson = new JSONObject(draft);
                return draftJson.optString("text");
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return draft;
    }

    /**
     * The mBeans null check makes repeated calls no-ops, so attributes are read and the watcher is
     * registered once per instance.
     */
    private void init(Context context, AttributeSet attrs) {
        if (mBeans == null) {
            mBeans = new ArrayList<>();
            TypedArray ta;
            if (context != null && attrs != null) {
                ta = context.obtainStyledAttributes(attrs, R.styleable.BeanEditText);
                try {
                    // styleable indices: 0 color, 1 bean types, 2 include beans, 3 max length, 4 limit toast
                    AT_COLOR = ta.getColor(0, Color.TRANSPARENT);
                    // With no value given this reads 0, which parses to null and enables both
                    // mentions and topics. 1 enables mentions only, 2 enables topics only, and a
                    // negative value enables neither.
                    int with = ta.getInteger(1, 0);
                    if (with >= 0 && Been.TYPE.parse(with) == null) {
                        flag |= FLAG_AT_USER;
                        flag |= FLAG_TOPIC;
                    } else if (with >= 0) {
                        switch (Been.TYPE.parse(with)) {
                            case user:
                                flag |= FLAG_AT_USER;
                                break;
                            case topic:
                                flag |= FLAG_TOPIC;
                                break;
                            default:
                                flag |= FLAG_AT_USER;
                                flag |= FLAG_TOPIC;
                                break;
                        }
                    }
                    // A false value at index 2 clears the bit, so token characters are excluded
                    // from the count.
                    mMaxChar = ta.getInteger(3, defMaxCharValue);
                    if (ta.getBoolean(2, true)) {
                        flag |= FLAG_MAX_CHAR_INCLUDE_BEAN;
                    } else {
                        flag &= ~FLAG_MAX_CHAR_INCLUDE_BEAN;
                    }
                    showMaxLimitToast = ta.getBoolean(4, true);
                } catch (Exception e) {
                    LogUtil.e(e);
                } finally {
                    // Recycled in finally, so the TypedArray is returned even when reading an
                    // attribute throws.
                    ta.recycle();
                }
            }
            // Falls back to the blue resource when no color attribute was given, or when it was
            // transparent.
            if (AT_COLOR == Color.TRANSPARENT) {
                if (context != null) {
                    AT_COLOR = ContextCompat.getColor(context, R.color.blue);
                }
            }

            addTextChangedListener(textWatcher);
        }
    }

    /**
     * Exceptions thrown by the default touch handling are reported and the event is treated as not
     * handled (false).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        try {
            res = super.onTouchEvent(event);
        } catch (Exception e) {
            LogApi.ins().report(e);
        }
        return res;
    }

    /**
     * Does nothing when mentions are disabled or no callback has been set.
     */
    public void startAtUser() {
        if (!isAtUserEnable()) return;
        if (openActivityCallback != null) {
            openActivityCallback.onOpenUserView();
        }
    }

    public boolean isAtUserEnable() {
        // Masks out the FLAG_AT_USER bit; the result equals the flag only when that bit is set.
        return FLAG_AT_USER == (flag & FLAG_AT_USER);
    }

    public void setAtUserEnable(boolean enable) {
        if (enable) {
            flag |= FLAG_AT_USER;
        } else {
            flag &= ~FLAG_AT_USER;
        }
    }

    public boolean isTopicEnable() {
        return FLAG_TOPIC == (flag & FLAG_TOPIC);
    }

    public void setTopicEnable(boolean enable) {
        if (enable) {
            flag |= FLAG_TOPIC;
        } else {
            flag &= ~FLAG_TOPIC;
        }
    }

    public void startTopic() {
        if (!isTopicEnable()) return;
        if (openActivityCallback != null) {
            openActivityCallback.onOpenTopicView();
        }
    }

    /**
     * Token text wraps the name in hashes, e.g. "travel" becomes "#travel#" (8 characters).
     */
    public void insertTopic(String topicId, String topicName) {
        insertBeen("#" + topicName + "#", topicId, Been.TYPE.topic);
    }

    public void atUser(String username, String userId) {
        insertBeen("@" + username + " ", userId, Been.TYPE.user);
    }

    /**
     * Inserts token text at the cursor, or over the selection, and records its bean. When token
     * characters count toward the limit and the token does not fit, nothing is inserted (canInsert
     * may show a toast), but isInserting is still reset at the end.
     */
    private void insertBeen(String beenText, String beenId, Been.TYPE type) {
        isInserting = true;
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();

        Editable editable = getEditableText();
        if ((flag & FLAG_MAX_CHAR_INCLUDE_BEAN) == 0 || canInsert(beenText)) {
            if (selStart == selEnd) {//没有文字选中
                // With a collapsed cursor, a typed '@', or a '#' that does not end a token, is
                // swallowed by the token. Example: "hi @" with the cursor at 4 and atUser("bob",
                // id) gives a token at 3..8, and the text becomes "hi @bob ".
                boolean lastReplace = isLastReplace(editable, selStart);
                // End offset of the token: its start plus its length, e.g. 3 + 5 = 8 in the
                // example above.
                int selEnd2 = (lastReplace ? (selStart - 1) : selStart) + beenText.length();
                Been been = new Been(beenText, beenId, lastReplace ? (selStart - 1) : selStart, selEnd2, new ForegroundColorSpan(AT_COLOR), type);
                // The bean is added to the list before the text is edited, so the watcher run
                // triggered by that edit sees it.
                beenWriteLock.lock();
                try {
                    int len = mBeans.size();
                    boolean isSet = false;
                    for (int i = 0; i < len; i++) {
                        if (mBeans.get(i).start > (lastReplace ? (selStart - 1) : selStart)) {
                            // The bean is placed at the slot of the first bean that starts after
                            // it, so the list stays sorted by position.
                            mBeans.add(i, been);
                            isSet = true;
                            break;
                        }
                    }
                    if (!isSet) {
                        mBeans.add(been);
                    }
                } finally {
                    beenWriteLock.unlock();
                }
                if (lastReplace) {
                    // The replaced range becomes [selStart-1, selEnd), which covers exactly the
                    // '@' or '#' character.
                    selStart -= 1;
                    isFromBean = true;
                    editable.replace(selStart, selEnd, beenText);
                } else {
                    isFromBean = true;
                    editable.insert(selStart, beenText);
                }
                // The span is attached after the edit. With INCLUSIVE_EXCLUSIVE, text typed at the
                // token's start would grow the span, and text typed right after it would not.
                editable.setSpan(been.span, selStart,
                        selEnd2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {//有文字选中
                // The token replaces the selection; beans lying wholly inside the selected range
                // are dropped first, because their text is overwritten.
                int selEnd2 = selStart + beenText.length();
                Been been = new Been(beenText, beenId, selStart, selEnd2, new ForegroundColorSpan(AT_COLOR), type);
                beenWriteLock.lock();
                try {
                    int len = mBeans.size();
                    Iterator<Been> iterator = mBeans.iterator();
                    while (iterator.hasNext()) {
                        //删除选中相关的
                        Been been1 = iterator.next();
                        if (editable.getSpanStart(been1.span) >= selStart
                                && editable.getSpanEnd(been1.span) <= selEnd) {
                            iterator.remove();
                        }
                    }
                    boolean isSet = false;
                    // len was read before the removals, so indices past the shortened list throw
                    // and are skipped by the catch below.
                    for (int i = 0; i < len; i++) {
                        Been been1 = null;
                        try {
                            been1 = mBeans.get(i);
                        } catch (IndexOutOfBoundsException ignored) {
                        }
                        if (been1 != null) {
                            if (been1.start > selStart) {
                                mBeans.add(i, been);
                                isSet = true;
                                break;
                            }
                        }
                    }
                    if (!isSet) {
                        mBeans.add(been);
                    }
                } finally {
                    beenWriteLock.unlock();
                }

                // The span travels with the replacement text. isTextChangeFromInsertReplace tells
                // the watcher to shift only the beans after the inserted range.
                SpannableString spannableString = new SpannableString(beenText);
                spannableString.setSpan(been.span, 0,
                        beenText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                isTextChangeFromInsertReplace = true;
                isFromBean = true;
                editable.replace(selStart, selEnd, spannableString);
            }
        }
        isInserting = false;
    }

    /**
     * True when the character before the cursor is '@' (either width), or is '#' (either width)
     * that is not the end of an existing token. For example, a cursor just after "#travel#" gives
     * false, so a new token does not eat the closing hash.
     */
    private boolean isLastReplace(Editable editable, int selStart) {
        boolean result = false;
        int len = editable.length();
        if (len > 0 && selStart > 0) {
            String hot = editable.subSequence((selStart - 1), selStart).toString();
            if (isAtStart(hot)) {
                result = true;
            } else if (isTopicStart(hot)) {
                beenReadLock.lock();
                try {
                    int len1 = mBeans.size();
                    result = true;
                    for (int i = len1 - 1; i >= 0; i--) {
                        if (selStart == editable.getSpanEnd(mBeans.get(i).span)) {
                            result = false;
                            break;
                        }
                    }
                } finally {
                    beenReadLock.unlock();
                }
            }
        }
        return result;
    }

    private boolean canInsert(String str) {
        return canInsert(str.length());
    }

    /**
     * laterLen is the net number of characters to add. Example: textLength 98, mMaxChar 100,
     * laterLen 3 gives 101 > 100, so false, with a toast when showMaxLimitToast is set.
     */
    private boolean canInsert(int laterLen) {
        boolean result = laterLen + textLength <= mMaxChar;
        if (!result && showMaxLimitToast) {
            ToastUtils.showText(getContext().getText(R.string.input_view_out_of_chars_hint));
        }
        return result;
    }

    /**
     * Cached value, recomputed in afterTextChanged after every change.
     */
    public int contentLength() {
        return textLength;
    }

    /**
     * 获取输入框所有内容的长度(不一定是输入的内容的长度，粘贴的内容也计算在内)
     */
    private int calculateContentLength() {
        // When token characters count, this is the raw length. Otherwise only topic tokens are
        // subtracted and mentions still count: "#ab# hello" with the topic "#ab#" gives 10 - 4 =
        // 6.
        Editable editable = getText();
        int len = editable == null ? 0 : editable.length();
        if ((flag & FLAG_MAX_CHAR_INCLUDE_BEAN) > 0) {
            return len;
        }

        List<Been> topic = getTopics();
        int topicTextCount = 0;
        if (topic != null && topic.size() > 0) {
            for (Been been : topic) {
                topicTextCount += been.length();
            }
        }
        return len - topicTextCount;
    }

    /**
     * Compares the raw length, ignoring FLAG_MAX_CHAR_INCLUDE_BEAN and textLength.
     */
    public boolean isOutOfChars() {
        return getEditableText().length() > mMaxChar;
    }

    public void setMaxChars(int chars) {
        mMaxChar = chars;
    }

    /**
     * Pastes the first clip item as plain text (toString drops any spans) over the current
     * selection. Nothing happens when the clipboard is empty or the cursor lies beyond the text.
     */
    private void onParseTextPaste() {
        Context context = getContext();
        if (context != null) {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager != null) {
                ClipData clip = manager.getPrimaryClip();
                if (clip != null) {
                    if (clip.getItemCount() > 0) {
                        ClipData.Item item = clip.getItemAt(0);
                        CharSequence text = item.coerceToText(context).toString();
                        int len = length();
                        int sel = getSelectionStart();
                        if (text.length() > 0 && len >= sel) {
                            Editable content = getText();
                            if (content != null) {
                                content.replace(sel, getSelectionEnd(), text,
                                        0, text.length());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Paste is handled as plain text: API 23 and later use the platform's plain-text paste,
        // older versions use onParseTextPaste. The event is reported as handled in both cases.
        if (id == android.R.id.paste) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return super.onTextContextMenuItem(android.R.id.pasteAsPlainText);
            } else {
                onParseTextPaste();
            }
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * Handles only a delete key press with non-empty text. With a selection, beans wholly inside
     * it are dropped, the range is cleared and the key is consumed. With a cursor at the end of a
     * token, the whole token is deleted and the cursor moves to its start. Otherwise the default
     * handling deletes one character.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                Editable editable = getEditableText();
                if (editable.length() > 0) {
                    int selStart = getSelectionStart();
                    int selEnd = getSelectionEnd();
                    // Taken once for both branches; each branch releases it in its own finally.
                    beenReadLock.lock();
                    if (selStart != selEnd) {
                        try {
                            Iterator<Been> iterator = mBeans.iterator();
                            while (iterator.hasNext()) {
                                Been been1 = iterator.next();
                                if (editable.getSpanStart(been1.span) >= selStart
                                        && editable.getSpanEnd(been1.span) <= selEnd) {
                                    iterator.remove();
                                }
                            }
                        } finally {
                            beenReadLock.unlock();
                        }
                        editable.replace(selStart, selEnd, "");
                        return true;
                    } else {
                        int start = 0;
                        int end = 0;
                        Been targetBean = null;
                        try {
                            Iterator<Been> iterator = mBeans.iterator();
                            Been been1;
                            int been1Start;
                            int been1End;
                            while (iterator.hasNext()) {
                                been1 = iterator.next();
                                been1End = editable.getSpanEnd(been1.span);
                                been1Start = editable.getSpanStart(been1.span);
                                // Only a token ending exactly at the cursor matches. Example: "hi
                                // @bob " with the cursor at 8 and a token at 3..8 becomes "hi "
                                // with the cursor at 3.
                                if (selEnd == been1End) {
                                    targetBean = been1;
                                    start = been1Start;
                                    end = been1End;
                                    break;
                                }
                                start = been1Start;
                                end = been1End;
                            }
                        } finally {
                            beenReadLock.unlock();
                        }
                        if (targetBean != null) {
                            beenWriteLock.lock();
                            try {
                                // The bean leaves the list before its text is cleared, so the
                                // watcher run caused by the replace neither shifts it nor touches
                                // its span.
                                mBeans.remove(targetBean);
                                if (editable.length() > 0) {
                                    editable.removeSpan(targetBean.span);
                                }
                                editable.replace(start, end, "");
                                setSelection(start);
                            } finally {
                                beenWriteLock.unlock();
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Snaps selection endpoints that fall strictly inside a token outward to its edges. Tapping at
     * 5 inside a token at 3..8 selects 3..8; the resulting callback with (3,8) is no longer
     * inside, so it reaches super. mBeans is null until init runs, and then the default handling
     * is used.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (mBeans != null) {
            int n;
            int m;
            Editable editable = getEditableText();
            beenReadLock.lock();
            try {
                n = selStart;
                m = selEnd;
                Iterator<Been> iterator = mBeans.iterator();
                Been been1;
                while (iterator.hasNext()) {
                    been1 = iterator.next();
                    if (been1.inRange(selStart, editable)) {
                        n = editable.getSpanStart(been1.span);
                    }
                    if (been1.inRange(selEnd, editable)) {
                        m = editable.getSpanEnd(been1.span);
                    }
                }
            } finally {
                beenReadLock.unlock();
            }
            if (n != selStart || m != selEnd) {
                setSelection(n, m);
            } else {
                super.onSelectionChanged(selStart, selEnd);
            }
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    /**
     * Accepts both the ASCII and the full-width form of the sign.
     */
    private boolean isAtStart(CharSequence begin) {
        return TextUtils.equals(begin, "@") || TextUtils.equals(begin, "＠");
    }

    private boolean isTopicStart(CharSequence begin) {
        return TextUtils.equals(begin, "#") || TextUtils.equals(begin, "＃");
    }

    /**
     * 全是 @某人 的
     */
    public List<Been> getAtInfos() {
        return getBeens(Been.TYPE.user);
    }

    public String getAtInfosJson() {
        String beanJson;
        final List<Been> atBeens = getBeens(Been.TYPE.user);
        try {
            JSONStringer infos = new JSONStringer().array();
            for (Been been1 : atBeens) {
                infos.object().key("userId").value(been1.id).key("nickname").value(been1.name.trim()).endObject();
            }
            infos.endArray();
            beanJson = infos.toString();
        } catch (Exception e) {
            beanJson = "[]";
            LogUtil.e(e);
        }
        return beanJson;
    }

    /**
     * 获取所有话题
     */
    public List<Been> getTopics() {
        return getBeens(Been.TYPE.topic);
    }

    /**
     * Produces {"text": ..., "beens": [...]}, where each element of "beens" is a JSON string
     * produced by Been.getDraft and not a nested object; setTextDraft parses each string again.
     */
    public String getDraft() {
        if (isInEditMode()) return "";
        JSONStringer textJSON = new JSONStringer();
        Editable editable = getText();
        if (editable != null) {
            try {
                textJSON.object();
                textJSON.key("text").value(editable.toString());
                textJSON.key("beens").array();
                beenReadLock.lock();
                try {
                    for (Been been : mBeans) {
                        textJSON.value(been.getDraft(editable));
                    }
                } finally {
                    beenReadLock.unlock();
                }
                textJSON.endArray();

                textJSON.endObject();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return textJSON.toString();
    }

    /**
     * Clears the beans, rebuilds them from "beens" (type 1 is a mention, 2 a topic, anything else
     * null), sets the text, then reattaches each span at its stored "st" over the name's length
     * and moves the cursor to the end. If the outer JSON fails to parse, the raw string is shown
     * as plain text instead.
     */
    public void setTextDraft(String draftJson) {
        if (isInEditMode()) return;
        if (!TextUtils.isEmpty(draftJson)) {
            try {
                JSONObject draft = new JSONObject(draftJson);
                beenWriteLock.lock();
                try {
                    mBeans.clear();
                    JSONArray beens = draft.optJSONArray("beens");
                    if (beens != null) {
                        for (int i = 0; i < beens.length(); i++) {
                            JSONObject obj = new JSONObject(beens.optString(i));
                            int type1 = obj.optInt("type");
                            Been.TYPE type = null;
                            if (type1 == 1) {
                                type = Been.TYPE.user;
                            } else if (type1 == 2) {
                                type = Been.TYPE.topic;
                            }
                            mBeans.add(new Been(obj.optString("name"), obj.optString("id"), obj.optInt("st"), 0, new ForegroundColorSpan(AT_COLOR), type));
                        }
                    }
                } finally {
                    beenWriteLock.unlock();
                }
                String text = draft.optString("text", "");
                // Set just before setText: the watcher skips the snapshot and the limit check for
                // this text, and clears the flag itself.
                isFromDraft = true;
                draftText = text;
                setText(text);
                Editable editable = getText();
                beenReadLock.lock();
                try {
                    if (mBeans != null) {
                        for (Been been : mBeans) {
                            if (editable != null) {
                                editable.setSpan(been.span, been.start,
                                        been.start + been.name.length(),
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                } finally {
                    beenReadLock.unlock();
                }

                // Cursor goes to the end of the restored text.
                setSelection(text.length());
            } catch (Exception e) {
                LogUtil.e(e);
                setText(draftJson);
                setSelection(draftJson.length());
            }
        }
    }

    /**
     * 内容介绍和话题列表
     *
     * @return String[0]内容，String[1]话题ids
     */
    public String[] getPublishInfo() {
        StringBuilder infos = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        boolean first = true;
        int start = 0;
        Editable editable = getText();
        String text = editable == null ? null : editable.toString();
        if (text != null && text.length() > 0) {
            if (mBeans != null) {
                beenReadLock.lock();
                try {
                    for (Been bean : mBeans) {
                        if (bean.type == Been.TYPE.topic) {
                            int start1 = editable.getSpanStart(bean.span);
                            if (start1 > start) {
                                infos.append(text.substring(start, start1));
                                start = start1;
                            }
                            infos.append("{#").append(bean.id).append("#}");
                            start += bean.length();
                            if (first) {
                                first = false;
                            } else {
                                ids.append(",");
                            }
                            ids.append(bean.id);
                        }
                    }
                } finally {
                    beenReadLock.unlock();
                }
                if (start < text.length()) {
                    infos.append(text.substring(start));
                }
            }
        }
        return new String[]{infos.toString(), ids.toString()};
    }

    /**
     * Ids of all beans of both types, in list order; null only when mBeans has not been created.
     */
    public String[] getIDs() {
        String[] ids = null;
        if (mBeans != null) {
            beenReadLock.lock();
            try {
                int len = mBeans.size();
                ids = new String[len];
                for (int i = 0; i < len; i++) {
                    ids[i] = mBeans.get(i).id;
                }
            } finally {
                beenReadLock.unlock();
            }
        }
        return ids;
    }

    /**
     * For each requested id, the first bean with that id supplies its token text (with its '@' or
     * '#'). Names are joined with commas in the order of ids, and unknown ids are skipped.
     */
    public String getNames(String[] ids) {
        StringBuilder names = new StringBuilder();
        if (mBeans != null && ids != null) {
            boolean first = true;
            beenReadLock.lock();
            try {
                for (String id : ids) {
                    for (Been been : mBeans) {
                        if (id.equals(been.id)) {
                            if (first) {
                                first = false;
                            } else {
                                names.append(",");
                            }
                            names.append(been.name);
                            break;
                        }
                    }
                }
            } finally {
                beenReadLock.unlock();
            }
        }
        return names.toString();
    }

    /**
     * Returns a copy, so callers can iterate it without holding the lock.
     */
    private List<Been> getBeens(Been.TYPE type) {
        List<Been> list = new ArrayList<>();
        beenReadLock.lock();
        try {
            for (Been been : mBeans) {
                if (been.type == type) {
                    list.add(been);
                }
            }
        } finally {
            beenReadLock.unlock();
        }
        return list;
    }

    public void setOpenActivityCallback(IOnOpenActivityCallback openActivityCallback) {
        this.openActivityCallback = openActivityCallback;
    }

    /**
     * Implemented by the host, which opens its pickers and then calls atUser or insertTopic with
     * the chosen item.
     */
    public interface IOnOpenActivityCallback {
        void onOpenUserView();

        void onOpenTopicView();
    }

    public static class Been {
        final String name;
        final ForegroundColorSpan span;
        final TYPE type;
        public final String id;
        int start;

        public Been(String name, String id, int start, int end, ForegroundColorSpan span, TYPE type) {
            this.name = name;
            this.id = id;
            this.span = span;
            this.type = type;
            this.start = start;
        }

        /**
         * "st" is the span's live start. When the span is not attached (-1), a valid bean falls
         * back to its cached start. "type" is the numeric code, 1 or 2.
         */
        String getDraft(Editable editable) {
            JSONStringer json = new JSONStringer();
            try {
                json.object().key("name").value(name).key("id").value(id);
                int st = editable.getSpanStart(span);
                json.key("st").value(st < 0 && isValid() ? start : st)
                        .key("type").value(type.type);
                json.endObject();
            } catch (Exception e) {
                LogUtil.e(e);
            }
            return json.toString();
        }

        boolean isValid() {
            return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)
                    && span != null && type != null;
        }

        /**
         * The bounds are strict, so a cursor exactly at a token's start or end is not moved by
         * onSelectionChanged.
         */
        boolean inRange(int curr, Editable text) {
            return curr > text.getSpanStart(span) && curr < text.getSpanEnd(span);
        }

        public int length() {
            return name == null ? 0 : name.length();
        }

        /**
         * Returns the bean length when the bean starts at or after s and fits within offset,
         * otherwise 0. The bean must end at or before s + offset.
         */
        int isMatchBean(int s, int offset) {
            // Example: s 3, offset 5, a bean starting at 3 with length 5 gives 3 <= 3 and 8 <= 8,
            // so 5.
            return s <= start && start + length() <= s + offset ? length() : 0;
        }

        public enum TYPE {
            user(1),
            topic(2);

            final int type;

            TYPE(int type) {
                this.type = type;
            }

            public int getType() {
                return type;
            }

            /**
             * Returns null for any code other than 1 or 2; init relies on this to enable both
             * kinds.
             */
            static TYPE parse(int key) {
                TYPE type = null;
                if (key == user.type) {
                    type = user;
                } else if (key == topic.type) {
                    type = topic;
                }
                return type;
            }
        }
    }

    /**
     * Runs on every text change, including those made by insertBeen, setTextDraft and the revert
     * in afterTextChanged. It keeps beans aligned with the text, enforces the limit and triggers
     * the pickers.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The snapshot is taken only when characters are being added; only such edits (count >
            // before) can be reverted.
            if (after > 0 && !isFromDraft) {
                // 存好旧值，如果是需要还原的时候需要
                oldChange = s.subSequence(0, s.length());
                oldChangeSelectionStart = getSelectionStart();
                oldChangeSelectionEnd = getSelectionEnd();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // The flags are copied and then cleared, so each applies to exactly one change.
                boolean fromDraft = isFromDraft;
                String draftContent = draftText;
                boolean fromBean2Edit = isFromBean;
                if (isFromDraft) {
                    isFromDraft = false;
                    draftText = "";
                }
                if (fromBean2Edit) {
                    isFromBean = false;
                }
                if (count > 0) {
                    isInsert = true;
                } else {
                    isInsert = false;
                }
                // 1. 还原的的输入时不需要判断
                // 2. 如果输入框恢复的text不包含@昵称文字，需要这类处理
                boolean isNeedNoCareResult = false;
                if (!s.toString().equals(mOldText)) {// 可能新的输入是空字符串，但是旧的不是空，这种情况需要处理
                    if (fromDraft && TextUtils.equals(draftContent, s.toString())) {
                        isNeedNoCareResult = true;
                    } else if ((flag & FLAG_MAX_CHAR_INCLUDE_BEAN) == 0 && fromBean2Edit) {
                        isNeedNoCareResult = true;
                    }
                    boolean isOverMax = false;
                    if (!isNeedNoCareResult) {
                        if ((flag & FLAG_MAX_CHAR_INCLUDE_BEAN) > 0) {// 需要判断AT和话题的长度
                            // Checks the net change count - before. Example: textLength 99,
                            // mMaxChar 100, typing 2 characters gives 101, so the edit is
                            // reverted.
                            isOverMax = !canInsert(count - before) && count > before;
                        } else {// 不需要判断AT和话题的长度
                            // Characters removed, minus the length of beans lying wholly in the
                            // replaced range. Replacing the 4-character "#ab#" with "x" gives
                            // operatorLen 0, so the net change is 1.
                            int operatorLen = before;
                            for (Been b : mBeans) {
                                operatorLen -= b.isMatchBean(start, before);
                            }
                            if (operatorLen < 0) operatorLen = 0;
                            isOverMax = !canInsert(count - operatorLen) && count > operatorLen;
                        }
                    }
                    if (isOverMax) {
                        // Returns without touching beans or mOldText; afterTextChanged restores
                        // oldChange and its selection.
                        isReverse = true;
                        return;
                    }

                    if (mBeans != null) {
                        Editable editable = getEditableText();
                        // Pure insertion: beans starting at or after the insertion point have
                        // their cached start shifted by count, and the span is reset to exactly
                        // the name's length. This undoes text absorbed at the span's inclusive
                        // start; for example, typing 2 characters at 5 before a token at 5 moves
                        // the token to 7..12.
                        if (before <= 0) {
                            beenReadLock.lock();
                            try {
                                for (Been been : mBeans) {
                                    if (been != null && editable.getSpanStart(been.span) >= start) {
                                        been.start += count - before;
                                        if (been.start >= 0 && been.start + been.name.length() <= editable.length()) {
                                            if (editable.length() > 0) {
                                                editable.removeSpan(been.span);
                                            }
                                            editable.setSpan(been.span, been.start,
                                                    been.start +
                                                            been.name.length(),
                                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                }
                            } finally {
                                beenReadLock.unlock();
                            }
                        } else {
                            beenWriteLock.lock();
                            boolean isReplaceHandleFlag = isTextChangeFromInsertReplace;
                            isTextChangeFromInsertReplace = false;
                            try {
                                Iterator<Been> iterator = mBeans.iterator();
                                Been been;
                                int beenStart = 0, beenEnd;
                                while (iterator.hasNext()) {
                                    been = iterator.next();
                                    beenStart = editable.getSpanStart(been.span);
                                    if (beenStart < 0) continue;
                                    // After a token replaced a selection, only beans past the
                                    // inserted text shift; the new token's span starts inside the
                                    // range and is left alone.
                                    if (isReplaceHandleFlag) {
                                        if (beenStart >= start + count) {
                                            been.start += count - before;
                                            if (been.start >= 0 && been.start + been.name.length() <= editable.length()) {
                                                if (editable.length() > 0) {
                                                    editable.removeSpan(been.span);
                                                }
                                                editable.setSpan(been.span, been.start,
                                                        been.start + been.name.length(),
                                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                            }
                                        }
                                    } else {
                                        if (beenStart >= start) {
                                            beenEnd = editable.getSpanEnd(been.span);
                                            // A bean whose span now ends within the changed range
                                            // had its text deleted or overwritten, and is dropped.
                                            // Deleting a token's whole text collapses its span to
                                            // start..start, which matches here.
                                            if (beenEnd >= beenStart && beenEnd <= start + count) {
                                                iterator.remove();
                                                if (editable.length() > 0) {
                                                    editable.removeSpan(been.span);
                                                }
                                                continue;
                                            }
                                            // Remaining beans at or after the change shift by
                                            // count - before. Deleting 1 character at 2 moves a
                                            // token at 6 to 5.
                                            been.start += count - before;
                                            if (been.start >= 0 && been.start + been.name.length() <= editable.length()) {
                                                if (editable.length() > 0) {
                                                    editable.removeSpan(been.span);
                                                }
                                                editable.setSpan(been.span, been.start,
                                                        been.start + been.name.length(),
                                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                            }
                                        }
                                    }
                                }
                            } finally {
                                beenWriteLock.unlock();
                            }
                        }
                    }
                }
                // Updated even when the text was unchanged or the beans were not touched.
                if (s.length() != 0) {
                    mOldText = s.toString();
                } else {
                    mOldText = "";
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Recomputed first, so that even a reverted change leaves textLength matching the
            // current text.
            textLength = calculateContentLength();// 带表情的文字的长度
            if (isReverse) {
                // Cleared before setText, which re-enters the watcher, so the nested run does not
                // revert again. The selection is copied to locals because setText's
                // beforeTextChanged overwrites the saved selection fields.
                isReverse = false;
                int tempSelectionStart = oldChangeSelectionStart;
                int tempSelectionEnd = oldChangeSelectionEnd;
                setText(oldChange);
                setSelection(tempSelectionStart, tempSelectionEnd);
                return;
            }
            if (isInEditMode()) return;

            // A picker opens when the character just before the cursor is '@' or '#', the kind is
            // enabled, the change added text, and the change did not come from insertBeen.
            int selectionStart = getSelectionStart();
            if (s.length() > 0 && selectionStart > 0) {
                CharSequence beforeStr = s.subSequence(selectionStart - 1, selectionStart);
                if ((flag & FLAG_AT_USER) > 0 && isAtStart(beforeStr)) {
                    if (isInsert) {
                        if (!isInserting) {
                            startAtUser();
                        }
                    }
                } else if ((flag & FLAG_TOPIC) > 0 && isTopicStart(beforeStr)) {
                    if (isInsert) {
                        if (!isInserting) {
                            startTopic();
                        }
                    }
                }
            }
            // Empty text cannot hold any token, so all beans are dropped.
            if (s.length() == 0) {
                beenWriteLock.lock();
                try {
                    mBeans.clear();
                } finally {
                    beenWriteLock.unlock();
                }
            }

        }
    };
}
