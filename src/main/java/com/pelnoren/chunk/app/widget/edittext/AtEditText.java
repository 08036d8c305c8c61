/*
 * Turns an EditText into an editor where @user mentions and #topic# tags behave as single colored
 * tokens. Each token is a Been entry in mBeans, guarded by a read-write lock, and carries a
 * ForegroundColorSpan whose position in the Editable gives the token's live location. Tokens come
 * in through atUser and insertTopic, both of which run insertBeen. onTextChanged shifts or drops
 * entries as the text is edited, onKeyDown deletes a whole token on backspace, and
 * onSelectionChanged moves a selection out of a token's interior. Drafts save the text and its
 * tokens as JSON and restore them, and getPublishInfo rewrites topic tokens into {#id#} markup.
 */
package com.pelnoren.chunk.app.widget.edittext;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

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

/**
 * Bits in flag decide which trigger characters react when typed. AT_COLOR is static, so the color
 * from the most recently initialized instance applies to the new spans of every instance.
 */
public class AtEditText extends BaseEmojiEditText {
    /**
     * Bit 0 enables the '@' trigger and bit 1 enables the '#' trigger; with both set, both react.
     */
    private static final byte FLAG_AT_USER = 0x1 << 0;
    private static final byte FLAG_TOPIC = 0x1 << 1;
    /**
     * Shared by all instances, and init overwrites it on each construction that has attributes.
     */
    private static int AT_COLOR;
    /**
     * Last non-empty text seen by onTextChanged; an unchanged text skips the offset bookkeeping.
     */
    String mOldText = "";
    /**
     * True while insertBeen edits the text, so afterTextChanged does not treat the '#' that closes
     * an inserted "#name#" as a freshly typed trigger.
     */
    private boolean isInserting;
    private IOnOpenActivityCallback openActivityCallback;
    /**
     * Guards mBeans only; the spans themselves live in the Editable.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock beenWriteLock = readWriteLock.writeLock();
    private final ReentrantReadWriteLock.ReadLock beenReadLock = readWriteLock.readLock();
    private ArrayList<Been> mBeans;
    private byte flag;
    /**
     * Whether the last change added characters, so a deletion that leaves '@' or '#' before the
     * cursor does not start a picker.
     */
    private boolean isInsert = false;

    public AtEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public AtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Runs init with null attrs, so flag stays 0 and both triggers are off; blue is used only if
     * no color has been set yet.
     */
    public AtEditText(Context context) {
        this(context, null);
    }

    /**
     * Returns the "text" field of a JSON draft. Non-JSON input is logged and returned unchanged,
     * and null or empty input is returned as it is.
     */
    public static String getTextFromDraft(String draft) {
        if (!TextUtils.isEmpty(draft)) {
            try {
                JSONObject jsonObject = new JSONObject(draft);
                draft = jsonObject.optString("text");
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return draft;
    }

    private void init(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            // The typed array is recycled in finally even when reading an attribute throws.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AtEditText);
            try {
                AT_COLOR = ta.getColor(R.styleable.AtEditText_atEditText_aT_COLOR, 0);
                int type = ta.getInteger(R.styleable.AtEditText_atEditText_type, 0);
                // A type of 1 enables only mentions and 2 enables only topics. Any other
                // non-negative value, including the default 0, enables both, and a negative value
                // enables neither.
                if (type >= 0) {
                    Been.TYPE parsedType = Been.TYPE.parse(type);
                    if (parsedType == null) {
                        flag = (byte) (flag | FLAG_AT_USER);
                        flag = (byte) (flag | FLAG_TOPIC);
                    } else switch (parsedType) {
                        case user:
                            flag = (byte) (flag | FLAG_AT_USER);
                            break;
                        case topic:
                            flag = (byte) (flag | FLAG_TOPIC);
                            break;
                        default:
                            flag = (byte) (flag | FLAG_AT_USER);
                            flag = (byte) (flag | FLAG_TOPIC);
                            break;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                ta.recycle();
            }
        }
        // A color of 0 means the attribute was absent or transparent, so the blue resource is used
        // instead.
        if (AT_COLOR == 0 && context != null) {
            AT_COLOR = ContextCompat.getColor(context, R.color.blue);
        }
        // Overridden callbacks can run during the superclass constructor before this line, which
        // is why several methods check mBeans for null.
        mBeans = new ArrayList<>();
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Trims overflow past mMaxChar before anything else. For example, with mMaxChar 10, a
        // paste that gives 13 characters loses its last 3.
        if (s.length() > mMaxChar) {
            s.delete(mMaxChar, s.length());
        }
        super.afterTextChanged(s);
        if (isInEditMode()) return;
        // Looks only at the character just before the cursor, and opens a picker only for user
        // input that added text, never during insertBeen.
        int index = getSelectionStart();
        if (s.length() > 0 && index > 0) {
            CharSequence txt = s.subSequence(index - 1, index);
            if (android.text.TextUtils.equals(txt, "@")) {
                if (isInsert && !isInserting) {
                    startAtUser();
                }
            } else if (android.text.TextUtils.equals(txt, "#")) {
                if (isInsert && !isInserting) {
                    startTopic();
                }
            }
        }
        // Text that is empty cannot hold any token, so every entry is dropped.
        if (s.length() == 0) {
            beenWriteLock.lock();
            try {
                mBeans.clear();
            } finally {
                beenWriteLock.unlock();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any exception thrown by the framework's touch handling is reported and swallowed, and
        // the method then returns false, so the event counts as unhandled.
        boolean ret = false;
        try {
            ret = super.onTouchEvent(event);
        } catch (Exception e) {
            LogApi.ins().report(e);
        }
        return ret;
    }

    public boolean isAtUserEnable() {
        // Masks out one bit; the other flag does not affect the result.
        return FLAG_AT_USER == (flag & FLAG_AT_USER);
    }

    public void setAtUserEnable(boolean enable) {
        if (enable) {
            flag = (byte) (flag | FLAG_AT_USER);
        } else {
            flag = (byte) (flag & ~FLAG_AT_USER);
        }
    }

    public boolean isTopicEnable() {
        return FLAG_TOPIC == (flag & FLAG_TOPIC);
    }

    public void setTopicEnable(boolean enable) {
        if (enable) {
            flag = (byte) (flag | FLAG_TOPIC);
        } else {
            flag = (byte) (flag & ~FLAG_TOPIC);
        }
    }

    public void startTopic() {
        // Acts only when the topic bit is set and a callback is registered; otherwise typing '#'
        // does nothing.
        if (!isTopicEnable()) {
            return;
        }
        if (openActivityCallback != null) {
            openActivityCallback.onOpenTopicView();
        }
    }

    public void startAtUser() {
        // Returns at once, so a typed '@' opens nothing; mentions enter only through atUser.
        return;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void insertTopic(String topicId, String topicName) {
        // The token text wraps the name in '#' on both sides. For example, "news" becomes
        // "#news#", which is 6 characters long.
        insertBeen("#" + topicName + "#", topicId, Been.TYPE.topic);
    }

    public void atUser(String userId, String userName) {
        // The token text is "@", then userName, then a trailing space. userId becomes the entry's
        // id.
        insertBeen("@" + userName + " ", userId, Been.TYPE.user);
    }

    /**
     * Has two paths: a collapsed cursor inserts at that point, and a selection is replaced by the
     * token. When canInsert fails, no entry or text is added, but isInserting is still reset.
     */
    private void insertBeen(String content, String id, Been.TYPE type) {
        isInserting = true;
        int beginIndex = getSelectionStart();
        int endIndex = getSelectionEnd();
        Editable s = getEditableText();
        if (canInsert(content)) {
            if (beginIndex == endIndex) {
                // Decides whether the trigger character just before the cursor is replaced by the
                // token. For example, with "hi @" and the cursor at 4, atUser("u1","bob") gives
                // content "@bob " with start 3 and end 8. replace(3,4) then yields "hi @bob " with
                // the span at [3,8).
                boolean isReplace = isLastReplace(s, beginIndex);
                int end = isReplace ? beginIndex - 1 : beginIndex;
                end = end + content.length();
                int start = isReplace ? beginIndex - 1 : beginIndex;
                Been been = new Been(content, id, start, end, new ForegroundColorSpan(AT_COLOR), type);
                beenWriteLock.lock();
                try {
                    final int count = mBeans.size();
                    boolean inserted = false;
                    // Keeps mBeans sorted by stored start, which getPublishInfo depends on to walk
                    // the text in order.
                    for (int i = 0; i < count; ++i) {
                        if (mBeans.get(i).start > start) {
                            // The new entry goes just before the first entry that starts after
                            // it.
                            mBeans.add(i, been);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) {
                        mBeans.add(been);
                    }
                } finally {
                    beenWriteLock.unlock();
                }
                // The new entry is in the list before the text changes, but its span is not
                // attached yet. getSpanStart therefore returns -1, and onTextChanged shifts only
                // the entries that follow it.
                if (isReplace) {
                    s.replace(beginIndex - 1, endIndex, content);
                } else {
                    s.insert(beginIndex, content);
                }
                // INCLUSIVE_EXCLUSIVE means that text typed right after the token stays outside
                // the colored span.
                s.setSpan(been.span, isReplace ? beginIndex - 1 : beginIndex, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // A span lying fully inside the selected range loses its entry first. For example,
                // a selection of [2,9) removes a token whose span is [3,8).
                int end = beginIndex + content.length();
                Been been = new Been(content, id, beginIndex, end, new ForegroundColorSpan(AT_COLOR), type);
                beenWriteLock.lock();
                try {
                    Iterator<Been> it = mBeans.iterator();
                    while (it.hasNext()) {
                        Been subBeen = it.next();
                        if (s.getSpanStart(subBeen.span) >= beginIndex && s.getSpanEnd(subBeen.span) <= endIndex) {
                            it.remove();
                        }
                    }
                    final int count = mBeans.size();
                    boolean inserted = false;
                    for (int i = 0; i < count; ++i) {
                        if (mBeans.get(i).start > beginIndex) {
                            mBeans.add(i, been);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) {
                        mBeans.add(been);
                    }
                } finally {
                    beenWriteLock.unlock();
                }
                SpannableString spanStr = new SpannableString(content);
                // the span covers the whole inserted content
                spanStr.setSpan(been.span, 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                s.replace(beginIndex, endIndex, spanStr);
            }
        }
        isInserting = false;
    }


    /**
     * An '@' before the cursor is always replaced. A '#' is replaced only when it is not the
     * closing '#' of an existing topic: for "#a#" with a span of [0,3) and the cursor at 3, a span
     * ends at the cursor, so the '#' stays.
     */
    private boolean isLastReplace(Editable strBuilder, int index) {
        boolean isLastReplace = false;
        if (strBuilder.length() > 0 && index > 0) {
            if ("@".equals(strBuilder.subSequence(index - 1, index).toString()))
                isLastReplace = true;
            else if ("#".equals(strBuilder.subSequence(index - 1, index).toString())) {
                beenReadLock.lock();
                try {
                    for (int i = mBeans.size() - 1; i >= 0; --i) {
                        if (index == strBuilder.getSpanEnd(mBeans.get(i).span)) {
                            return false;
                        }
                    }
                    return true;
                } finally {
                    beenReadLock.unlock();
                }
            }
        }
        return isLastReplace;
    }

    private boolean canInsert(String content) {
        // Counts the full content length without subtracting a replaced trigger or selection. For
        // example, with a max of 100 and 96 characters present, a 5-character token is rejected
        // with a toast.
        boolean canInsert = getEditableText().length() + content.length() <= mMaxChar;
        if (!canInsert) {
            ToastUtils.showText(getContext().getText(R.string.input_view_out_of_chars_hint));
        }
        return canInsert;
    }

    public boolean isOutOfChars() {
        return getEditableText().length() > mMaxChar;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A backspace with the cursor at a token's end removes the whole token in one press. For
        // example, with "hi @bob " and a span of [3,8), the cursor at 8 deletes [3,8) and moves to
        // 3.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            Editable editable = getEditableText();
            if (editable.length() > 0) {
                int beginIndex = getSelectionStart();
                int endIndex = getSelectionEnd();
                // The read lock is released before the write lock is taken, because a
                // ReentrantReadWriteLock cannot upgrade from read to write.
                beenReadLock.lock();
                if (beginIndex == endIndex) {
                    Been deleteBeen = null;
                    int startPosition = 0;
                    int endPosition = 0;
                    try {
                        for (Been been : mBeans) {
                            startPosition = editable.getSpanStart(been.span);
                            endPosition = editable.getSpanEnd(been.span);
                            // Matches on the span end only; the first entry that ends at the
                            // cursor wins.
                            if (endIndex == endPosition) {
                                deleteBeen = been;
                                break;
                            }
                        }
                    } finally {
                        beenReadLock.unlock();
                    }
                    if (deleteBeen != null) {
                        beenWriteLock.lock();
                        try {
                            mBeans.remove(deleteBeen);
                            editable.removeSpan(deleteBeen.span);
                            // The write lock is reentrant, so the onTextChanged that this replace
                            // fires can lock again on the same thread.
                            editable.replace(startPosition, endPosition, "");
                            setSelection(startPosition);
                        } finally {
                            beenWriteLock.unlock();
                        }
                        return true;
                    }
                } else {
                    // Entries fully inside the selection are dropped, then the selection is
                    // deleted, and the key is consumed.
                    try {
                        Iterator<Been> it = mBeans.iterator();
                        while (it.hasNext()) {
                            Been subBeen = it.next();
                            if (editable.getSpanStart(subBeen.span) >= beginIndex && editable.getSpanEnd(subBeen.span) <= endIndex) {
                                it.remove();
                            }
                        }
                    } finally {
                        beenReadLock.unlock();
                    }
                    editable.replace(beginIndex, endIndex, "");
                    // The selection is already deleted, so super must not delete another character.
                    return true;
                }
            }
        }
        // Any other key, or a backspace that touches no token, takes the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Keeps each entry's stored start in step with edits, deciding by the span's current position
     * in the Editable. For example, inserting 3 characters at 5 moves a stored start of 10 to 13.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(s, start, lengthBefore, lengthAfter);
        isInsert = lengthAfter > 0;
        if (s != null && !s.toString().equals(mOldText) && mBeans != null) {
            // A pure insertion only shifts entries that begin at or after the change point.
            if (lengthBefore <= 0) {
                beenReadLock.lock();
                try {
                    for (Been been : mBeans) {
                        if (been != null && getEditableText().getSpanStart(been.span) >= start) {
                            int newStart = been.start + lengthAfter - lengthBefore;
                            been.start = newStart;
                        }
                    }
                } finally {
                    beenReadLock.unlock();
                }
            } else {
                beenWriteLock.lock();
                try {
                    Iterator<Been> it = mBeans.iterator();
                    while (it.hasNext()) {
                        Been subBeen = it.next();
                        int spanStart = getEditableText().getSpanStart(subBeen.span);
                        if (spanStart >= start) {
                            // A token lying entirely within the replaced range is removed; any
                            // other token at or after the change point is shifted by the net
                            // length change.
                            if (spanStart + subBeen.length() <= start + lengthBefore) {
                                it.remove();
                            } else {
                                int newStart = subBeen.start + lengthAfter - lengthBefore;
                                subBeen.start = newStart;
                            }
                        }
                    }
                } finally {
                    beenWriteLock.unlock();
                }
            }
        }
        // Stores an empty string rather than null so that the equals check above never receives
        // null.
        if (s != null && s.length() != 0) {
            mOldText = s.toString();
        } else {
            mOldText = "";
        }
    }

    /**
     * Moves any selection endpoint that lies strictly inside a token out to that token's edge.
     * Tapping at 5 in a span of [3,8) becomes the selection (3,8); the resulting re-entry sees
     * both endpoints on the edges and passes through to super.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (null != mBeans) {
            int start = selStart;
            int end = selEnd;
            Editable editable = getEditableText();

            beenReadLock.lock();
            try {
                for (Been been : mBeans) {
                    if (been.inRange(selStart, editable)) {
                        start = editable.getSpanStart(been.span);
                    }
                    if (been.inRange(selEnd, editable)) {
                        end = editable.getSpanEnd(been.span);
                    }
                }
            } finally {
                beenReadLock.unlock();
            }

            if (start == selStart && end == selEnd) {
                super.onSelectionChanged(start, end);
            } else {
                setSelection(start, end);
            }
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }


    /**
     * Returns only user entries, in list order.
     */
    public List<Been> getAtInfos() {
        return getBeens(Been.TYPE.user);
    }

    public String getAtInfosJson() {
        List<Been> atInfos = getAtInfos();
        String ret = "[]";
        try {
            JSONStringer stringer = new JSONStringer().array();
            for (AtEditText.Been info : atInfos) {
                stringer.object();
                stringer.key("userId").value(info.id);
                stringer.key("nickname").value(info.name.trim());
                stringer.endObject();
            }
            stringer.endArray();
            ret = stringer.toString();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return ret;
    }

    public List<Been> getTopics() {
        return getBeens(Been.TYPE.topic);
    }

    /**
     * Produces a draft with the fields text and beens. Each element of beens is a JSON string
     * holding an object, not a nested object, which is why setTextDraft parses every element
     * again. Edit mode returns "".
     */
    public String getDraft() {
        if (this.isInEditMode()) return "";
        JSONStringer stringer = new JSONStringer();
        Editable editable = getText();
        if (editable != null) {
            try {
                stringer.object();
                stringer.key("text").value(editable.toString());
                stringer.key("beens").array();
                beenReadLock.lock();
                try {
                    for (Been been : mBeans) {
                        stringer.value(been.getDraft(editable));
                    }
                } finally {
                    beenReadLock.unlock();
                }
                stringer.endArray();
                stringer.endObject();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return stringer.toString();
    }

    /**
     * Rebuilds mBeans from the draft and then sets the text. The new spans are not attached yet,
     * so the callbacks fired by setText leave these entries alone. The spans are then placed at
     * each stored st, spanning the name's length.
     */
    public void setTextDraft(String draft) {
        if (this.isInEditMode()) return;
        if (!TextUtils.isEmpty(draft)) {
            try {
                JSONObject jsonObject = new JSONObject(draft);
                beenWriteLock.lock();
                try {
                    mBeans.clear();
                    JSONArray jsonArray = jsonObject.optJSONArray("beens");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject beenJson = new JSONObject(jsonArray.optString(i));
                            // An unknown type code leaves the entry's type null.
                            int t = beenJson.optInt("type");
                            Been.TYPE type = null;
                            if (t == Been.TYPE.user.getType()) {
                                type = Been.TYPE.user;
                            } else if (t == Been.TYPE.topic.getType()) {
                                type = Been.TYPE.topic;
                            }
                            mBeans.add(new Been(beenJson.optString("name"), beenJson.optString("id"), beenJson.optInt("st"), 0,
                                    new ForegroundColorSpan(AT_COLOR), type));
                        }
                    }
                } finally {
                    beenWriteLock.unlock();
                }
                final String text = jsonObject.optString("text");
                this.setText(text);
                Editable editable = getText();
                beenReadLock.lock();
                try {
                    if (mBeans != null) {
                        for (Been been : mBeans) {
                            if (editable != null) {
                                editable.setSpan(been.span, been.start, been.start + been.name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                } finally {
                    beenReadLock.unlock();
                }
                // Moves the cursor to the end of the restored text.
                this.setSelection(text.length());
            } catch (Exception e) {
                LogUtil.e(e);
                this.setText(draft);
                this.setSelection(draft.length());
            }
        }
    }

    /**
     * Returns an array of content and ids. Topic tokens in content become {#id#}, while mentions
     * stay as plain text, and ids lists the topic ids joined by commas. For example, "a #x# b"
     * with topic 7 at [2,5) gives "a {#7#} b" and "7".
     */
    public String[] getPublishInfo() {
        String[] ret = new String[2];
        StringBuilder content = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        Editable editable = getText();
        String text = editable == null ? null : editable.toString();
        if (text != null && text.length() > 0 && mBeans != null) {
            boolean firstAt = true;
            int copiedPosition = 0;

            beenReadLock.lock();
            try {
                for (Been been : mBeans) {
                    if (been.type == Been.TYPE.topic) {
                        int position = editable.getSpanStart(been.span);
                        if (position > copiedPosition) {
                            content.append(text.substring(copiedPosition, position));
                            copiedPosition = position;
                        }
                        content.append("{#").append(been.id).append("#}");
                        copiedPosition += been.length();

                        if (firstAt) {
                            firstAt = false;
                        } else {
                            ids.append(",");
                        }
                        ids.append(been.id);
                    }
                }
            } finally {
                beenReadLock.unlock();
            }

            if (copiedPosition < text.length()) {
                content.append(text.substring(copiedPosition));
            }
        }
        ret[0] = content.toString();
        ret[1] = ids.toString();
        return ret;
    }

    /**
     * Returns ids of every entry of both kinds, in list order. The result is null only when mBeans
     * is null.
     */
    public String[] getIDs() {
        String[] ret = null;
        if (mBeans != null) {
            beenReadLock.lock();
            try {
                int count = mBeans.size();
                ret = new String[count];
                for (int i = 0; i < count; ++i) {
                    ret[i] = mBeans.get(i).id;
                }
            } finally {
                beenReadLock.unlock();
            }
        }
        return ret;
    }

    //可选0到多个name
    public String getNames(String[] filters) {
        // For each filter id, takes the name of the first entry with that id and joins the names
        // with commas; unmatched ids are skipped. The names keep their prefix, such as "@bob ".
        StringBuilder ret = new StringBuilder();
        if (mBeans != null && filters != null) {
            beenReadLock.lock();
            try {
                boolean first = true;
                for (String v : filters) {
                    for (Been been : mBeans) {
                        if (v.equals(been.id)) {
                            if (first) {
                                first = false;
                            } else {
                                ret.append(",");
                            }
                            ret.append(been.name);
                            break;
                        }
                    }
                }
            } finally {
                beenReadLock.unlock();
            }
        }
        return ret.toString();
    }

    private List<Been> getBeens(Been.TYPE type) {
        // Returns a new list holding the same entry objects, not copies of them.
        List<Been> ret = new ArrayList<>();
        beenReadLock.lock();
        try {
            for (Been been : mBeans) {
                if (been.type == type) ret.add(been);
            }
        } finally {
            beenReadLock.unlock();
        }
        return ret;
    }

    public void setOpenActivityCallback(IOnOpenActivityCallback openActivityCallback) {
        this.openActivityCallback = openActivityCallback;
    }

    public interface IOnOpenActivityCallback {


        void onOpenTopicView();
    }

    /**
     * Represents one token. name is the full token text including its markers, start is the offset
     * that onTextChanged maintains, and span marks the token's live position in the text.
     */
    public static class Been {
        String name;
        public String id;
        int start;
        ForegroundColorSpan span;
        TYPE type;

        public Been(String name, String id, int start, int end, ForegroundColorSpan span, TYPE type) {
            this.name = name;
            this.id = id;
            this.span = span;
            this.type = type;
            this.start = start;
        }

        /**
         * Also attaches the new span to the given Editable at st, across the name's length. A
         * parse failure is logged and leaves the fields partly set.
         */
        protected Been(String json, Editable editable) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                this.name = jsonObject.optString("name");
                this.id = jsonObject.optString("id");
                this.start = jsonObject.optInt("st");
                int t = jsonObject.optInt("type");
                if (t == TYPE.user.getType()) {
                    this.type = TYPE.user;
                } else if (t == TYPE.topic.getType()) {
                    this.type = TYPE.topic;
                }
                this.span = new ForegroundColorSpan(AT_COLOR);
                editable.setSpan(this.span, this.start, this.start + name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        String getDraft(Editable editable) {
            JSONStringer stringer = new JSONStringer();
            try {
                stringer.object();
                stringer.key("name").value(this.name);
                stringer.key("id").value(this.id);
                // Reads the live span start. A detached span gives -1, and that falls back to the
                // stored start only for a valid entry.
                int st = editable.getSpanStart(span);
                if (st < 0 && isValid()) {
                    st = start;
                }
                stringer.key("st").value(st);
                stringer.key("type").value(type.type);
                stringer.endObject();
            } catch (Exception e) {
                LogUtil.e(e);
            }
            return stringer.toString();
        }

        boolean isValid() {
            return !TextUtils.isEmpty(id)
                    && !TextUtils.isEmpty(name)
                    && span != null
                    && type != null;
        }

        boolean inRange(int pos, Editable editable) {
            // Both bounds are exclusive, so a cursor right before or right after the token does
            // not count as inside it. A detached span, at -1 and -1, is never in range.
            return pos > editable.getSpanStart(span) && pos < editable.getSpanEnd(span);
        }

        public int length() {
            return name == null ? 0 : name.length();
        }

        public enum TYPE {
            /**
             * The codes 1 and 2 are written to drafts as "type", and parse maps them back from the
             * styleable type attribute.
             */
            user(1), topic(2);

            final int type;

            TYPE(int type) {
                this.type = type;
            }

            static TYPE parse(int type) {
                // Any code other than 1 or 2 gives null.
                TYPE ret = null;
                if (type == user.getType()) {
                    ret = user;
                } else if (type == topic.getType()) {
                    ret = topic;
                }
                return ret;
            }

            public int getType() {
                return type;
            }
        }


    }
}
