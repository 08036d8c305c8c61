/*
 * Lays text out in vertical columns that can be drawn with a highlighted selection. reflow walks
 * the text once and sorts each character with the filter. It starts a new column at a linefeed or
 * when the height limit is reached. Characters the filter marks as Chinese each get their own
 * cell. Runs of English characters are batched into one element whose length is their measured
 * width. Columns that no longer fit the wanted width set a cap on how many are counted and drawn.
 * setSelection stores a text range and a colour, and draw paints each column's highlight before
 * its glyphs.
 */
package com.pelnoren.chunk.app.widget.textview.vector;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Arrays;

class SelectableVerticalLayout implements TextLayout {

    private static final int DEFAULT_SIZE = 10;

    private final CharactersFilter mFilter;

    private CharSequence mText;
    private TextPaint mPaint;
    private int mColumnPadding;
    private int mRowPadding;
    private int mWantedWidth;
    private int mWantedHeight;
    private int mMaxColumns;
    private boolean isRtl;

    private int mWidth;
    private int mHeight;

    private SelectableCharactersColumn[] mColumns;

    private Paint mSelectionPaint;
    private int mSelectionStartIndex;
    private int mSelectionEndIndex;

    SelectableVerticalLayout(CharactersFilter filter, CharSequence text, TextPaint paint, int wantedWidth, int wantedHeight, int maxColumns,
                             int columnPadding, int rowPadding, boolean isRtl) {
        mFilter = filter;
        replaceWith(text, paint, wantedWidth, wantedHeight, maxColumns, columnPadding, rowPadding, isRtl);
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getLineCount() {
        // mMaxColumns can be lower than the requested maximum, because reflow caps it at the first
        // column that overflows the wanted width.
        return mColumns == null ? 0 : Math.min(mColumns.length, mMaxColumns);
    }

    @Override
    public boolean isWidthWrap() {
        // A negative wanted width means no limit, so the layout is treated as wrapping its
        // content; it also wraps when the laid-out width stays below the wanted one.
        return mWantedWidth < 0 || mWantedWidth > mWidth;
    }

    @Override
    public boolean isHeightWrap() {
        return mWantedHeight < 0 || mWantedHeight > mHeight;
    }

    @Override
    public void replaceWith(CharSequence text) {
        replaceWith(text, mPaint, mWantedWidth, mWantedHeight, mMaxColumns, mColumnPadding, mRowPadding, isRtl);
    }

    @Override
    public void replaceWith(CharSequence text, TextPaint paint, int wantedWidth, int wantedHeight, int maxColumns,
                            int columnPadding, int rowPadding, boolean isRtl) {
        mText = text;
        // Empty or null text still stores every setting, so a later replaceWith(text) can reuse
        // them, but it clears the columns and zeroes the size.
        if (text == null || text.length() <= 0) {
            mColumns = null;
            mPaint = paint;
            this.isRtl = isRtl;
            mWantedWidth = wantedWidth;
            mWantedHeight = wantedHeight;
            mColumnPadding = columnPadding;
            mRowPadding = rowPadding;
            mMaxColumns = maxColumns;
            mWidth = 0;
            mHeight = 0;
        } else {
            reflow(text, paint, wantedWidth, wantedHeight, maxColumns, columnPadding, rowPadding, isRtl);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mColumns == null || mColumns.length <= 0) {
            return;
        }
        canvas.save();
        if (isRtl) {
            // RTL columns are placed at negative x offsets, so shifting by mWidth minus the first
            // column's width puts the first column at the right edge. For example, with mWidth 100
            // and a first column 20 wide, the shift is 80.
            canvas.translate(mWidth - mColumns[0].getWidth(), 0);
        }
        // A highlight needs a paint and a non-empty range with a start of 0 or more; a range whose
        // end equals its start draws nothing.
        boolean selection = mSelectionPaint != null && mSelectionStartIndex >= 0 && mSelectionEndIndex > mSelectionStartIndex;
        for (int i = 0; i < mColumns.length && i < mMaxColumns; i++) {
            if (selection) {
                // The highlight is drawn before the glyphs so the text stays on top of it.
                mColumns[i].drawSelectionArea(canvas, mSelectionStartIndex, mSelectionEndIndex, mPaint, mSelectionPaint);
            }
            mColumns[i].draw(canvas, mPaint);
        }
        canvas.restore();
    }

    @Override
    public void setSelection(int startIndex, int endIndex, int color) {
        mSelectionStartIndex = startIndex;
        mSelectionEndIndex = endIndex;
        // The selection paint is created once and reused; later calls only change its colour.
        if (mSelectionPaint == null) {
            mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        mSelectionPaint.setColor(color);
    }

    private void reflow(CharSequence text, TextPaint paint, int wantedWidth, int wantedHeight, int maxColumns,
                        int columnPadding, int rowPadding, boolean isRtl) {
        // Only the text already stored in mText is laid out; replaceWith stores it before calling
        // here.
        if (text != mText) {
            return;
        }
        ArrayList<SelectableCharactersColumn> columnList = new ArrayList<>();
        // A negative maximum becomes 0, which leaves no columns counted or drawn.
        maxColumns = maxColumns < 0 ? 0 : maxColumns;
        // Index of the first column that did not fit the wanted width, or -1 while every column
        // fits.
        int pageOverflowIndex = -1;
        int totalWidth = 0;
        int offsetX = 0;
        int offsetY = 0;
        int totalHeight = 0;
        // The first column adds no padding to the width total; every later column adds
        // columnPadding.
        int nextColumnPadding = 0;
        if (text.length() > 0) {
            char[] charBatch = null;
            int charBatchCount = 0;
            float charBatchWidth = 0;
            float charWidth = 0;
            Paint.FontMetricsInt fmi = new Paint.FontMetricsInt();
            paint.getFontMetricsInt(fmi);
            // Font height per character, used as each column's width. For example, ascent -30 and
            // descent 8 give 38.
            int heightPerChar = fmi.descent - fmi.ascent;
            Paint.Align align = paint.getTextAlign();
            // The first column starts at x 0 and text index 0, and it is added at once, so the
            // list is never empty for non-empty text.
            SelectableCharactersColumn currentColumn = new SelectableCharactersColumn(heightPerChar, 0, 0, 0);
            columnList.add(currentColumn);
            for (int i = 0, len = text.length(); i < len; i++) {
                boolean isLinefeed = false;
                int batchEnd = i;
                // A linefeed is either this character alone or the last batched character followed
                // by this one. In the second case that earlier character is taken back out of the
                // batch. charWidth still holds its width, because it is the last English character
                // measured.
                if (mFilter.checkLinefeed(text.charAt(i))) {
                    if (mFilter.isLinefeed(new String(new char[]{text.charAt(i)}))) {
                        isLinefeed = true;
                    } else if (charBatch != null && mFilter.isLinefeed(new String(new char[]{charBatch[charBatchCount - 1], text.charAt(i)}))) {
                        // the last batched character belongs to the linefeed sequence
                        charBatchWidth -= charWidth;
                        charBatchCount--;
                        // With batchEnd at i - 1, the batch's start index batchEnd -
                        // charBatchCount stays correct after one character is removed.
                        batchEnd = i - 1;
                        isLinefeed = true;
                    }
                }
                if (isLinefeed) {
                    if (charBatch != null) {
                        // The batch ends at batchEnd, so its first char is at batchEnd - charBatchCount; a
                        // pulled-back linefeed char stays out of both count and range.
                        currentColumn.append(new SelectableEnglishCharacters(charBatch, batchEnd - charBatchCount, charBatchCount,
                                fmi, align, charBatchWidth, offsetX, offsetY), rowPadding);
                        charBatch = null;
                        charBatchCount = 0;
                        charBatchWidth = 0;
                    }
                    // A column that would push the total past the wanted width is still built, but
                    // it is left out of totalWidth, and only the first such column is recorded.
                    // For example, a total of 90 plus a column of 20 plus padding of 5 gives 115,
                    // which is over a limit of 100.
                    if (wantedWidth >= 0 && totalWidth + currentColumn.getWidth() + nextColumnPadding > wantedWidth) {
                        if (pageOverflowIndex == -1) {
                            pageOverflowIndex = columnList.size() - 1;
                        }
                    } else {
                        totalWidth += currentColumn.getWidth() + nextColumnPadding;
                    }
                    totalHeight = currentColumn.getHeight() > totalHeight ? currentColumn.getHeight() : totalHeight;
                    // The closing column ends at i and the next one starts at i, so neighbouring
                    // column ranges share their boundary index.
                    currentColumn.setEndIndex(i);
                    // In RTL the x offset moves left by the column width plus padding; otherwise
                    // it moves right by the same amount.
                    offsetX += (isRtl ? -(currentColumn.getWidth() + columnPadding) : currentColumn.getWidth() + columnPadding);
                    currentColumn = new SelectableCharactersColumn(heightPerChar, offsetX, 0, i);
                    columnList.add(currentColumn);
                    nextColumnPadding = columnPadding;
                    offsetY = 0;
                    continue;
                }

                // Any pending English batch is flushed first, so the Chinese cell is placed below
                // it at the column's new height.
                if (mFilter.isChineseCharacter(text.charAt(i))) {
                    if (charBatch != null) {
                        currentColumn.append(new SelectableEnglishCharacters(charBatch, i - charBatchCount, charBatchCount,
                                fmi, align, charBatchWidth, offsetX, offsetY), rowPadding);
                        offsetY = currentColumn.getHeight();
                        charBatch = null;
                        charBatchCount = 0;
                        charBatchWidth = 0;
                    }
                    // A wanted height of 0 or less turns off wrapping. For example, with a height
                    // of 80, 38 per character and a limit of 100, 80 + 38 = 118, so a new column
                    // starts.
                    if (wantedHeight > 0 && currentColumn.getHeight() + heightPerChar > wantedHeight) {
                        if (wantedWidth >= 0 && totalWidth + currentColumn.getWidth() + nextColumnPadding > wantedWidth) {
                            if (pageOverflowIndex == -1) {
                                pageOverflowIndex = columnList.size() - 1;
                            }
                        } else {
                            totalWidth += currentColumn.getWidth() + nextColumnPadding;
                        }
                        totalHeight = currentColumn.getHeight() > totalHeight ? currentColumn.getHeight() : totalHeight;
                        currentColumn.setEndIndex(i);
                        offsetX += (isRtl ? -(currentColumn.getWidth() + columnPadding) : currentColumn.getWidth() + columnPadding);
                        currentColumn = new SelectableCharactersColumn(heightPerChar, offsetX, 0, i);
                        columnList.add(currentColumn);
                        nextColumnPadding = columnPadding;
                        offsetY = 0;
                    }
                    char[] chars = {text.charAt(i)};
                    // Each Chinese character is its own element, holding its text index and
                    // measured width, and placed at the current offsetY.
                    currentColumn.append(new SelectableChineseCharacters(chars, i,
                            fmi, align, paint.measureText(chars, 0, 1), offsetX, offsetY), rowPadding);
                    offsetY = currentColumn.getHeight();
                    continue;
                }
                if (mFilter.isEnglishCharacter(text.charAt(i))) {
                    charWidth = paint.measureText(new char[]{text.charAt(i)}, 0, 1);
                    // The wrap test adds the pending batch and this character to the column
                    // height. Characters that may begin a linefeed sequence never cause a wrap
                    // here.
                    if (wantedHeight > 0 && !mFilter.checkLinefeed(text.charAt(i))
                            && (int) (currentColumn.getHeight() + charWidth + charBatchWidth) > wantedHeight) {
                        if (charBatch != null) {
                            // The batch is flushed at the old offsetX, which is why offsetX moves
                            // only after this append.
                            currentColumn.append(new SelectableEnglishCharacters(charBatch, i - charBatchCount, charBatchCount,
                                    fmi, align, charBatchWidth, offsetX, offsetY), rowPadding);
                            charBatch = null;
                            charBatchCount = 0;
                            charBatchWidth = 0;
                        }
                        offsetX += (isRtl ? -(currentColumn.getWidth() + columnPadding) : currentColumn.getWidth() + columnPadding);
                        if (wantedWidth >= 0 && totalWidth + currentColumn.getWidth() + nextColumnPadding > wantedWidth) {
                            if (pageOverflowIndex == -1) {
                                pageOverflowIndex = columnList.size() - 1;
                            }
                        } else {
                            totalWidth += currentColumn.getWidth() + nextColumnPadding;
                        }
                        totalHeight = currentColumn.getHeight() > totalHeight ? currentColumn.getHeight() : totalHeight;
                        currentColumn.setEndIndex(i);
                        currentColumn = new SelectableCharactersColumn(heightPerChar, offsetX, 0, i);
                        columnList.add(currentColumn);
                        nextColumnPadding = columnPadding;
                        offsetY = 0;
                    }
                    if (charBatch != null) {
                        // The batch buffer starts at DEFAULT_SIZE and doubles when full; for
                        // example, the 11th character grows it from 10 to 20.
                        if (charBatchCount >= charBatch.length) {
                            charBatch = Arrays.copyOf(charBatch, charBatch.length << 1);
                        }
                    } else {
                        charBatch = new char[DEFAULT_SIZE];
                    }
                    charBatch[charBatchCount++] = text.charAt(i);
                    charBatchWidth += charWidth;
                }
            }
            if (charBatch != null) {
                // A batch still pending at the end of the text ends at text.length(), so it starts
                // at length minus count.
                currentColumn.append(new SelectableEnglishCharacters(charBatch, text.length() - charBatchCount, charBatchCount,
                        fmi, align, charBatchWidth, offsetX, offsetY), rowPadding);
            }
            // The last column gets the same width check as the others.
            if (wantedWidth >= 0 && totalWidth + currentColumn.getWidth() + nextColumnPadding > wantedWidth) {
                if (pageOverflowIndex == -1) {
                    pageOverflowIndex = Math.max(0, columnList.size() - 1);
                }
            } else {
                totalWidth += currentColumn.getWidth() + nextColumnPadding;
            }
            totalHeight = currentColumn.getHeight() > totalHeight ? currentColumn.getHeight() : totalHeight;
            // The last column's range ends at the text length.
            currentColumn.setEndIndex(text.length());
        }
        SelectableCharactersColumn[] newColumns = new SelectableCharactersColumn[columnList.size()];
        for (int i = 0; i < columnList.size(); i++) {
            newColumns[i] = columnList.get(i);
        }

        // Fields change only after the whole layout is built.
        mColumns = newColumns;
        mPaint = paint;
        this.isRtl = isRtl;
        mWantedWidth = wantedWidth;
        mWantedHeight = wantedHeight;
        mColumnPadding = columnPadding;
        mRowPadding = rowPadding;
        // Columns from the first overflowing one onward are not counted or drawn. For example, a
        // maximum of 5 with the overflow at index 3 leaves columns 0 to 2.
        mMaxColumns = pageOverflowIndex == -1 ? maxColumns : Math.min(maxColumns, pageOverflowIndex);
        mWidth = totalWidth;
        mHeight = totalHeight;
    }

    /**
     * A column that also records its x position and the range of text indices it holds, starting
     * at mStartIndex and ending at mEndIndex, which is set when the column is closed.
     */
    static class SelectableCharactersColumn extends VerticalLayout.CharactersColumn<SelectableCharacters> {


        private final int mLeft;
        private final int mTop;
        private final int mStartIndex;
        private int mEndIndex;

        SelectableCharactersColumn(int widthPerChar, int translateX, int translateY, int startIndex) {
            super(widthPerChar);
            this.mLeft = translateX;
            this.mTop = translateY;
            mStartIndex = startIndex;
        }

        void drawSelectionArea(Canvas canvas, int startIndex, int endIndex, TextPaint paint, Paint selectionPaint) {
            // A column takes part only when its index range touches the selection.
            if (mStartIndex < endIndex && mEndIndex >= startIndex) {
                // -1 marks that no selected element has been seen yet.
                float bottom = -1.0f;
                float top = -1.0f;

                // The loop walks the elements top to bottom and skips those before the selection.
                // It stops at the first unselected element after a selected one, or at a second
                // partly covered element. bottom follows each selected element's top plus its
                // covered height.
                for (int i = 0; i < mCharacters.size(); i++) {
                    SelectableCharacters characters = mCharacters.get(i);
                    if (!characters.isInIndexRange(startIndex, endIndex)) {
                        if (bottom >= 0) {
                            break;
                        }
                        continue;
                    }
                    int height = characters.getIndexAreaHeight(startIndex, endIndex, paint);
                    bottom = characters.getTop() + height;
                    // For a partly covered element the covered part is taken at its lower end when
                    // it is the first one seen, so top is its bottom minus the covered height.
                    if (height != characters.getHeight()) {
                        if (top != -1.0f) {
                            break;
                        }
                        top = characters.getTop() + characters.getHeight() - height;
                    } else {
                        if (top == -1.0f) {
                            top = characters.getTop();
                        }
                    }
                }
                // One rectangle across the full column width is drawn only when the span has a
                // positive height.
                if (bottom > top) {
                    canvas.drawRect(mLeft, top, mLeft + mWidth, bottom, selectionPaint);
                }

            }
        }

        private void setEndIndex(int endIndex) {
            this.mEndIndex = endIndex;
        }

    }

    private static class SelectableEnglishCharacters extends VerticalLayout.EnglishCharacters implements SelectableCharacters {
        private final int mStartIndex;
        private final int mEndIndex;
        private final int mTop;


        /**
         * Covers text indices mStartIndex up to, but not including, mStartIndex + count; its top
         * is the y offset it was placed at.
         */
        SelectableEnglishCharacters(char[] chars, int startIndex, int count, Paint.FontMetricsInt fmi, Paint.Align align, float width, int translateX, int translateY) {
            super(chars, count, fmi, align, width, translateX, translateY);
            this.mStartIndex = startIndex;
            this.mEndIndex = mStartIndex + count;
            this.mTop = translateY;
        }

        @Override
        public int getTop() {
            return mTop;
        }

        @Override
        public int getIndexAreaHeight(int startIndex, int endIndex, TextPaint paint) {
            if (!isInIndexRange(startIndex, endIndex)) {
                return 0;
            }
            startIndex = startIndex < mStartIndex ? mStartIndex : startIndex;
            endIndex = endIndex > mEndIndex ? mEndIndex : endIndex;
            startIndex -= mStartIndex;
            endIndex -= mStartIndex;
            return (int) paint.measureText(mChars, startIndex, endIndex - startIndex);
        }

        @Override
        public boolean isInIndexRange(int startIndex, int endIndex) {
            // The >= test also accepts a run that ends exactly where the selection starts; such a
            // run then measures zero characters.
            return mStartIndex < endIndex && mEndIndex >= startIndex;
        }
    }

    private static class SelectableChineseCharacters extends VerticalLayout.ChineseCharacters implements SelectableCharacters {

        private final int mIndex;
        private final int mTop;

        private SelectableChineseCharacters(char[] chars, int index, Paint.FontMetricsInt fmi, Paint.Align align, float width, int translateX, int translateY) {
            super(chars, fmi, align, width, translateX, translateY);
            this.mIndex = index;
            this.mTop = translateY;
        }

        @Override
        public int getTop() {
            return mTop;
        }

        @Override
        public int getIndexAreaHeight(int startIndex, int endIndex, TextPaint paint) {
            // A selected cell reports its full height and any other cell reports 0.
            return isInIndexRange(startIndex, endIndex) ? height : 0;
        }

        @Override
        public boolean isInIndexRange(int startIndex, int endIndex) {
            // The selection start is inclusive and its end is exclusive.
            return startIndex <= mIndex && endIndex > mIndex;
        }

    }

    /**
     * Selection queries that every element in a column must answer: covered height, top offset and
     * overlap with an index range.
     */
    private interface SelectableCharacters extends VerticalLayout.Characters {

        int getIndexAreaHeight(int startIndex, int endIndex, TextPaint paint);

        int getTop();

        boolean isInIndexRange(int startIndex, int endIndex);
    }
}
