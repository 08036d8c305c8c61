/*
 * Displays rich text through a RichTextSpanFactory installed as the spannable factory, and decides
 * per touch whether a tap belongs to a clickable span or should fall through to an enclosing view.
 * Touches off any span are fed to the movement method and, when mDispatchToParent is set, left
 * unconsumed; touches on spans go to the default TextView handling. A link tap reports through
 * onLinkSpanClick, which raises isSpanClick so the onClick from the same tap is skipped. The
 * nested LocalLinkMovementMethod remembers the span pressed on DOWN or MOVE and clicks it on UP.
 */
package com.pelnoren.chunk.app.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.richtext.RichTextSpanFactory;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * Emoji表情的TextView.
 * 支持点击事件穿透到父容器
 */

public class BaseEmojiTextView extends BaseTextView implements View.OnClickListener {

    /**
     * Created lazily by whichever of init or setTextSize runs first; in edit mode init returns
     * before creating it.
     */
    RichTextSpanFactory mSpanFactory;

    /**
     * True when the XML attribute was present or a caller set it; then setOnClickListener leaves
     * mDispatchToParent alone.
     */
    private boolean hasXmlDefinedDispatchToParent = false;

    /**
     * When true, onTouchEvent returns false for touches off any span, so the view does not consume
     * them and an enclosing view can handle the gesture.
     */
    private boolean mDispatchToParent = true;

    /**
     * Raised by onLinkSpanClick and cleared by the next onClick, so one link tap suppresses
     * exactly one ordinary click.
     */
    private boolean isSpanClick;

    public BaseEmojiTextView(Context context) {
        super(context);
        initBefore(context, null);
        init(null);
    }

    public BaseEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBefore(context, attrs);
        init(attrs);
    }

    public BaseEmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBefore(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        mDispatchToParent = true;
        // Link color used when no attributes are given or the attribute is absent.
        int linkTextColor = 0xFF1D79C0;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BaseEmojiTextView);
            linkTextColor = a.getColor(R.styleable.BaseEmojiTextView_baseEmojiTextView_linkTextColor, 0xFF1D79C0);
            // The same attribute supplies both its presence, which locks mDispatchToParent against
            // setOnClickListener, and its boolean value.
            hasXmlDefinedDispatchToParent = a.hasValue(R.styleable.BaseEmojiTextView_baseEmojiTextView_hasXmlDefinedDispatchToParent);
            mDispatchToParent = a
                    .getBoolean(R.styleable.BaseEmojiTextView_baseEmojiTextView_hasXmlDefinedDispatchToParent, mDispatchToParent);
            a.recycle();
        }
        if (mSpanFactory == null) {
            mSpanFactory = createSpanFactory();
        }
        // Span size follows the font: the text size in pixels plus DipPxConversion's result for 2,
        // truncated to int; with 42 px text and a result of 6 it is 48.
        mSpanFactory.setSpanSize((int) (getTextSize() + DipPxConversion.dip2px(getContext(), 2.0F)));
        mSpanFactory.setLinkColor(linkTextColor);

        // Every setText, which is forced to SPANNABLE below, builds its Spannable through
        // mSpanFactory.
        setSpannableFactory(mSpanFactory);
        setLongClickable(false);
        // A transparent highlight keeps the selection that LocalLinkMovementMethod sets over a
        // pressed span from being drawn.
        setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
    }

    public void setLinkHasUnderline(boolean hasUnderline) {
        mSpanFactory.setHasLinkUnderLine(hasUnderline);
    }

    public void setLinkClickable(boolean isClickable) {
        mSpanFactory.setHasLinkClickable(isClickable);
    }

    OnLinkClickListener onLinkClickListener;

    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        this.onLinkClickListener = onLinkClickListener;
    }

    public void setForceFontColor(boolean isForce, int color) {
        mSpanFactory.setForceFontColor(isForce, color);
    }

    /**
     * 设置文本空间是否支持字体高亮
     *
     * @param hasFontHighlight true：则当前空间可解析文本中的高亮标识；false：不可解析。
     */
    public BaseEmojiTextView setFontHighlight(boolean hasFontHighlight) {
        mSpanFactory.setHasFontHighlight(hasFontHighlight);
        return this;
    }

    /**
     * 设置文本中font标签中的size是否支持解析
     *
     * @param isParseSize true：需要解析；false：不解析，使用TextView默认字体的大小
     */
    public BaseEmojiTextView setFontParseSize(boolean isParseSize) {
        mSpanFactory.setFontParseSize(isParseSize);
        return this;
    }

    protected RichTextSpanFactory createSpanFactory() {
        return new RichTextSpanFactory();
    }

    /**
     * 获取当前使用的 RichTextSpanFactory
     *
     * @return RichTextSpanFactory
     */
    public RichTextSpanFactory getSpanFactory() {
        return mSpanFactory;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The requested buffer type is ignored so the spannable factory always applies and getText
        // stays a Spannable for the span checks in onTouchEvent.
        super.setText(text, BufferType.SPANNABLE);
    }

    /**
     * Empty hook run after the superclass constructor and before init; a subclass can assign
     * mSpanFactory here, since init only creates one when it is still null.
     */
    protected void initBefore(Context context, AttributeSet attrs) {
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // This can run before init has created the factory, so it is created here too.
        if (mSpanFactory == null) {
            mSpanFactory = createSpanFactory();
        }
        Context context = getContext();
        if (context != null) {
            // Recomputes the span size the same way as init so spans follow the new text size.
            mSpanFactory.setSpanSize((int) (getTextSize() + DipPxConversion.dip2px(context, 2.0F)));
        }
    }

    OnClickListener onClickListener;

    @Override
    public void setOnClickListener(OnClickListener l) {
        onClickListener = l;
        if (!hasXmlDefinedDispatchToParent) { // 用户在xml中自定义了该属性，则忽略程序逻辑的设置。
            // Without a listener the view gives touches off spans to its parent; with one it keeps
            // them.
            mDispatchToParent = l == null;
        }
        // The view registers itself rather than l, so onClick can drop clicks that came from a
        // link tap; the stored listener is called from there.
        super.setOnClickListener(l != null ? this : null);
    }

    public void setHasXmlDefinedDispatchToParent(boolean hasXmlDefinedDispatchToParent) {
        this.hasXmlDefinedDispatchToParent = hasXmlDefinedDispatchToParent;
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    @Override
    public boolean performLongClick() {
        MovementMethod method = getMovementMethod();
        // When selection is enabled, a long press drops the pressed span so the following UP does
        // not also click it.
        if (method instanceof LocalLinkMovementMethod) {
            ((LocalLinkMovementMethod) method).onPerformLongClick(this);
        }
        return super.performLongClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MovementMethod method = getMovementMethod();
        CharSequence text = getText();
        if (method != null) {
            try {
                // Only Spannable text is hit-tested; touches on a span skip this block and reach
                // super.onTouchEvent below.
                if (text instanceof Spannable) {
                    if (isClickNormalText(event)) {
                        method.onTouchEvent(this, (Spannable) text, event);
                        // Returning false leaves the event unconsumed even though the movement
                        // method has already seen it.
                        if (mDispatchToParent) {
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in hit-testing or the movement method falls back to default TextView
                // handling.
                return super.onTouchEvent(event);
            }
        }
        boolean superTouchEvent = false;
        try {
            superTouchEvent = super.onTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException ignored) {
        }
        return superTouchEvent;
    }

    @Override
    public void onClick(View v) {
        if (isSpanClick) {
            isSpanClick = false;
            return;
        }
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    public void onLinkSpanClick(String url) {
        // The flag is raised before the listener runs and must precede the onClick of the same tap
        // for that click to be skipped.
        isSpanClick = true;
        if (onLinkClickListener != null) {
            onLinkClickListener.OnLinkClick(url);
        }
    }

    public interface OnLinkClickListener {
        void OnLinkClick(String url);
    }

    /**
     * Reads the size last set by init or setTextSize.
     */
    public int getEmojiSpanSize() {
        return mSpanFactory.getSpanSize();
    }

    /**
     * 点击非文本span
     */
    private boolean isClickNormalText(MotionEvent event) {
        // Only DOWN and UP are hit-tested; MOVE, CANCEL and other actions count as normal text and
        // return true.
        if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Event coordinates are shifted into layout space: with 20 px total left padding
                // and no scroll, a tap at x = 120 is x = 100 in the layout.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
                x += getScrollX();
                y += getScrollY();
                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                // getOffsetForHorizontal snaps to the nearest offset even past the text, which is
                // why the bounds check below is needed.
                int off = layout.getOffsetForHorizontal(line, x);
                // A tap beside the line's text is not on any span and so counts as normal text.
                if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                    return true;
                }
                if (getText() instanceof Spannable) {
                    // A zero-length range at off finds any ClickableSpan covering that offset;
                    // finding one marks the touch as a span touch.
                    ClickableSpan[] link = ((Spannable) getText()).getSpans(off, off, ClickableSpan.class);
                    if ((link != null) && (link.length != 0)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                // Errors, such as no layout yet, count as a span touch, so the movement method is
                // not called from the normal-text path.
                return false;
            }
        }
        return true;
    }

    /**
     * Movement method that keeps the span under a DOWN, or the first one entered during MOVE, as
     * lastClickSpan and fires its onClick on UP, optionally selecting the span's text while
     * pressed.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        /**
         * Probe distance in pixels: if moving the touch 90 px right leaves the offset unchanged,
         * the touch is past the end of the line and no span lookup is done; a tap 50 px beyond a
         * line's last glyph gives the line-end offset for both x and x + 90.
         */
        private final int FIX_LENGTH = 90;

        /**
         * Held weakly so a pressed span does not keep the text alive; read only by
         * onPerformLongClick.
         */
        private WeakReference<Spannable> lastBufferReference;
        /**
         * Non-null while a span press is in progress; set on DOWN or MOVE, cleared on UP, CANCEL,
         * or a long press with selection on.
         */
        private ClickableSpan lastClickSpan;
        private boolean selection = true;

        public LocalLinkMovementMethod() {
        }

        /**
         * 设置是否支持点击文本时的默认选择样式
         */
        public LocalLinkMovementMethod(boolean selection) {
            this.selection = selection;
        }

        @Override
        public boolean onTouchEvent(TextView tv, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            boolean didTouch = false;
            // Without a layout no offset can be computed, so nothing is consumed.
            if (tv == null || tv.getLayout() == null) {
                return didTouch;
            }
            x -= tv.getTotalPaddingLeft();
            y -= tv.getTotalPaddingTop();

            x += tv.getScrollX();
            y += tv.getScrollY();

            if (action == MotionEvent.ACTION_DOWN) {
                Layout layout = tv.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                x += FIX_LENGTH;
                int offTest = layout.getOffsetForHorizontal(line, x);
                if (off != offTest && buffer != null) {
                    ClickableSpan[] link = buffer.getSpans(off, off,
                            ClickableSpan.class);
                    if ((link != null) && (link.length != 0)) {
                        // When spans overlap at the offset, only the first returned is used.
                        ClickableSpan clickSpan = link[0];
                        if (clickSpan != null
                                && isSpanValid(buffer, clickSpan)) {
                            lastClickSpan = clickSpan;
                            lastBufferReference = new WeakReference<Spannable>(buffer);
                            tv.requestFocus();
                            tv.setPressed(true);
                            tv.invalidate();
                            if (selection) {
                                Selection.setSelection(buffer,
                                        buffer.getSpanStart(clickSpan),
                                        buffer.getSpanEnd(clickSpan));
                            }
                            // Consuming DOWN keeps the rest of the gesture coming to this view.
                            return true;
                        }
                    }
                } else {
                    // A touch past the line end is marked handled so the selection is cleared
                    // below.
                    didTouch = true;
                }

            } else if (action == MotionEvent.ACTION_MOVE) {
                // Once a span is pressed, MOVE events are not re-tested, so sliding off the link
                // still clicks it on UP.
                if (lastClickSpan != null) {
                    return false;
                }
                Layout layout = tv.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                x += FIX_LENGTH;
                int offTest = layout.getOffsetForHorizontal(line, x);
                if (off != offTest && buffer != null) {
                    ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                    if ((links != null) && (links.length != 0)) {
                        ClickableSpan clickSpan = links[0];
                        if (clickSpan != null
                                && isSpanValid(buffer, clickSpan)) {
                            lastClickSpan = clickSpan;
                            lastBufferReference = new WeakReference<Spannable>(buffer);
                            tv.requestFocus();
                            tv.setPressed(true);
                            tv.invalidate();
                            if (selection) {
                                Selection.setSelection(buffer,
                                        buffer.getSpanStart(clickSpan),
                                        buffer.getSpanEnd(clickSpan));
                            }
                            return true;
                        }
                    }
                } else {
                    didTouch = true;
                }

            } else if (action == MotionEvent.ACTION_UP) {
                if (lastClickSpan != null) {
                    // UP clicks whichever span was stored, wherever the finger was lifted.
                    lastClickSpan.onClick(tv);
                    lastClickSpan = null;
                    didTouch = true;
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // CANCEL drops the stored span without clicking it.
                if (lastClickSpan != null) {
                    lastClickSpan = null;
                    didTouch = true;
                }
            }
            // Selection is cleared, and the event consumed, only when this instance manages
            // selection; otherwise handled touches still return false.
            if (didTouch && selection) {
                Selection.removeSelection(buffer);
                return true;
            }
            return false;
        }

        /**
         * 校验 ClickSpan 是否有效
         *
         * @return true，有效；false，无效
         */
        private boolean isSpanValid(Spannable buffer, ClickableSpan clickSpan) {
            int spanStart = buffer.getSpanStart(clickSpan);
            int spanEnd = buffer.getSpanEnd(clickSpan);
            // A span no longer attached gives -1 and an empty span gives start == end, both
            // rejected; a span over [3, 7) passes.
            return spanStart >= 0 && spanEnd > spanStart;
        }

        void onPerformLongClick(TextView textView) {
            if (lastClickSpan != null) {
                // If the buffer was collected or selection is off, the pressed span is kept and UP
                // will still click it.
                Spannable buffer = lastBufferReference.get();
                if (buffer != null && selection) {
                    Selection.removeSelection(buffer);
                    lastClickSpan = null;
                }
            }
        }
    }
}
