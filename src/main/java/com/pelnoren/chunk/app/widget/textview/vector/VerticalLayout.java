/*
 * Lays text out in vertical columns and draws them on an Android Canvas. replaceWith stores the
 * settings and, for non-empty text, calls reflow, which walks the text one char at a time and
 * sorts each char through the CharactersFilter into upright single glyphs, rotated runs of English
 * characters or two-char emoji pairs. These are stacked in CharactersColumn lists, and a new
 * column opens at a linefeed or when the wanted height would be exceeded. reflow also sums the
 * layout size and derives a column cap from the wanted width and maxLines. draw then paints the
 * capped columns, whose glyphs already carry their absolute positions.
 */
package com.pelnoren.chunk.app.widget.textview.vector;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Arrays;

class VerticalLayout implements TextLayout {
    /**
     * Starting capacity of the English run buffer in reflow, doubled each time it fills (10, 20,
     * 40 and so on).
     */
    private static final int DEFAULT_SIZE = 10;

    private final CharactersFilter mFilter;
    private TextPaint mPaint;
    private CharSequence mText;
    private boolean isRtl;

    /**
     * A negative wanted width or height means wrap content; reflow checks width only when it is
     * zero or more and breaks columns by height only when it is above zero.
     */
    private int mWantedWidth;
    private int mWantedHeight;
    private int mColumnPadding;
    private int mRowPadding;
    /**
     * Cap on the columns drawn and counted: after reflow it is the overflow column or maxLines
     * clamped at zero, while the empty-text path stores maxLines unchanged.
     */
    private int mMaxColumns;

    /**
     * Size from the last reflow: the widths plus padding of the columns that fit the wanted width,
     * and the tallest column height.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Null for empty text, otherwise every built column, which can be more than mMaxColumns.
     */
    private CharactersColumn[] mColumns;

    VerticalLayout(CharactersFilter filter, CharSequence text, TextPaint paint, int wantedWidth, int wantedHeight, int maxLines, int columnPadding, int rowPadding, boolean isRtl) {
        this.mFilter = filter;

        replaceWith(text, paint, wantedWidth, wantedHeight, maxLines, columnPadding, rowPadding, isRtl);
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
        // Counts only columns that draw would paint, so 5 built columns with a cap of 3 report 3.
        return mColumns == null ? 0 : Math.min(mColumns.length, mMaxColumns);
    }

    @Override
    public boolean isWidthWrap() {
        return mWantedWidth < 0;
    }

    @Override
    public boolean isHeightWrap() {
        return mWantedHeight < 0;
    }

    @Override
    public void replaceWith(CharSequence text) {
        // Reuses the stored settings, including the stored cap, which after a reflow may be the
        // overflow column rather than the maxLines first passed in.
        replaceWith(text, mPaint, mWantedWidth, mWantedHeight, mMaxColumns, mColumnPadding, mRowPadding, isRtl);
    }

    @Override
    public void replaceWith(CharSequence text, TextPaint paint, int wantedWidth, int wantedHeight, int maxLines, int columnPadding, int rowPadding, boolean isRtl) {
        this.mText = text;

        // Empty or null text skips reflow but still records the settings, so a later
        // replaceWith(text) has them.
        if (mText == null || mText.length() <= 0) {
            this.mColumns = null;
            this.mPaint = paint;
            this.isRtl = isRtl;

            this.mWantedWidth = wantedWidth;
            this.mWantedHeight = wantedHeight;
            this.mColumnPadding = columnPadding;
            this.mRowPadding = rowPadding;

            this.mMaxColumns = maxLines;
            this.mWidth = 0;
            this.mHeight = 0;

            return;
        }

        // mText was assigned above, so the identity check at the start of reflow passes for this
        // call.
        reflow(text, paint, wantedWidth, wantedHeight, maxLines, columnPadding, rowPadding, isRtl);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mColumns == null || mColumns.length <= 0) {
            return;
        }

        canvas.save();

        if (isRtl) {
            // In right-to-left mode column 0 sits at x = 0 and later columns at negative x, so
            // shifting by mWidth minus one column width moves column 0 to the right edge; with
            // mWidth 100 and columns 20 wide the shift is 80.
            canvas.translate(mWidth - mColumns[0].getWidth(), 0);
        }

        // Each glyph stores its absolute x from reflow, so the columns are drawn in order with no
        // per-column translation.
        for (int i = 0; i < mColumns.length && i < mMaxColumns; i++) {
            mColumns[i].draw(canvas, mPaint);
        }

        canvas.restore();
    }

    @Override
    public void setSelection(int start, int end, int color) {
    }

    private void reflow(CharSequence text, TextPaint paint, int wantedWidth, int wantedHeight, int maxLines, int columnPadding, int rowPadding, boolean isRtl) {
        // Only the text already stored in mText is laid out; any other instance is ignored by
        // identity.
        if (text != this.mText) {
            return;
        }

        ArrayList<CharactersColumn> columnList = new ArrayList<>();
        int layoutWidth = 0;
        int layoutHeight = 0;
        // A negative maxLines becomes 0 here, and this value is used as the cap only when no
        // column overflows the wanted width.
        int columns = maxLines < 0 ? 0 : maxLines;
        // index of the first column that no longer fits the wanted width, -1 while all fit
        int overflowColumn = -1;

        if (text.length() > 0) {
            Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
            paint.getFontMetricsInt(fontMetrics);

            // lineHeight is the room tested before placing an upright glyph, while columnWidth is
            // the fixed width of every column.
            int lineHeight = fontMetrics.descent - fontMetrics.ascent;
            int columnWidth = fontMetrics.bottom - fontMetrics.top;
            Paint.Align align = paint.getTextAlign();

            CharactersColumn column = new CharactersColumn(columnWidth);
            columnList.add(column);

            // last buffers the pending English run and temp the pending surrogate pair; lastCount
            // and tempCount are how much of each is filled, tempWidth is the run's measured width
            // and lastWidth the width of the last English char measured.
            char[] last = null;
            char[] temp = null;

            int lastCount = 0;
            int tempCount = 0;

            // Position of the next glyph in the current column: x moves by column, y is reset to 0
            // for each new column and otherwise follows the column height.
            int x = 0;
            int y = 0;

            int textLength = text.length();

            float lastWidth = 0;
            float tempWidth = 0;

            // the first column is counted without column padding
            int padding = 0;

            for (int i = 0; i < textLength; i++) {
                char[] chars = new char[]{text.charAt(i)};

                // checkLinefeed is a cheap pre-test; a char that passes it but forms no linefeed
                // falls through to the other categories below.
                if (mFilter.checkLinefeed(chars[0])) {
                    boolean lineFeed = false;

                    // With a run pending, either this char alone or the run's last char followed
                    // by this one can form a linefeed; in the second case the earlier char is
                    // removed from the run and its width, still held in lastWidth, is subtracted.
                    if (last != null) {
                        if (mFilter.isLinefeed(new String(chars))) {
                            lineFeed = true;
                        } else if (mFilter.isLinefeed(new String(new char[]{last[lastCount - 1], chars[0]}))) {
                            lineFeed = true;
                            tempWidth -= lastWidth;
                            lastCount--;
                        }
                    } else {
                        if (mFilter.isLinefeed(new String(chars))) {
                            lineFeed = true;
                        }
                    }

                    // A linefeed flushes both buffers and closes the column whatever its height.
                    if (lineFeed) {
                        if (last != null) {
                            column.append(new EnglishCharacters(last, lastCount, fontMetrics, align, tempWidth, x, y), rowPadding);
                            tempWidth = 0;
                            lastCount = 0;
                            last = null;
                        }

                        if (temp != null) {
                            char[] tempCharacters = temp.length == tempCount ? temp : Arrays.copyOf(temp, tempCount);
                            column.append(new ChineseCharacters(tempCharacters, fontMetrics, align, paint.measureText(tempCharacters, 0, tempCharacters.length), x, y), rowPadding);
                            tempCount = 0;
                            temp = null;
                        }

                        // With wantedWidth 100, columns 30 wide and padding 10: column one gives
                        // 0+30+0 = 30 and fits, column two 30+30+10 = 70 fits, column three
                        // 70+30+10 = 110 > 100, so overflowColumn takes the list size and
                        // layoutWidth stays 70.
                        if (wantedWidth >= 0 && layoutWidth + column.getWidth() + padding > wantedWidth) {
                            if (overflowColumn == -1) {
                                overflowColumn = columnList.size();
                            }
                        } else {
                            layoutWidth += column.getWidth() + padding;
                        }

                        layoutHeight = Math.max(layoutHeight, column.getHeight());

                        // Left-to-right columns advance by width plus padding; right-to-left ones
                        // move the same amount toward negative x, which draw offsets.
                        x = isRtl ? x - column.getWidth() - columnPadding : x + column.getWidth() + columnPadding;
                        column = new CharactersColumn(columnWidth);
                        columnList.add(column);
                        // Only columns after the first add columnPadding to the width sum.
                        padding = columnPadding;
                        y = 0;
                        continue;
                    }
                }

                // An upright glyph ends any pending English run or emoji pair, so they are
                // appended before it at the current y.
                if (mFilter.isChineseCharacter(chars[0])) {
                    if (last != null) {
                        column.append(new EnglishCharacters(last, lastCount, fontMetrics, align, tempWidth, x, y), rowPadding);
                        y = column.getHeight();
                        last = null;
                        lastCount = 0;
                        tempWidth = 0;
                    }

                    if (temp != null) {
                        char[] tempCharacters = temp.length == tempCount ? temp : Arrays.copyOf(temp, tempCount);
                        column.append(new ChineseCharacters(tempCharacters, fontMetrics, align, paint.measureText(tempCharacters, 0, tempCharacters.length), x, y), rowPadding);
                        y = column.getHeight();
                        temp = null;
                        tempCount = 0;
                    }

                    // The test uses lineHeight and leaves out the rowPadding that append adds; a
                    // wanted height of 0 or less never breaks a column here.
                    if (wantedHeight > 0 && column.getHeight() + lineHeight > wantedHeight) {
                        if (wantedWidth >= 0 && layoutWidth + column.getWidth() + padding > wantedWidth) {
                            if (overflowColumn == -1) {
                                overflowColumn = columnList.size();
                            }
                        } else {
                            layoutWidth += column.getWidth() + padding;
                        }

                        layoutHeight = Math.max(layoutHeight, column.getHeight());

                        x = isRtl ? x - column.getWidth() - columnPadding : x + column.getWidth() + columnPadding;
                        column = new CharactersColumn(columnWidth);
                        columnList.add(column);
                        padding = columnPadding;
                        y = 0;
                    }

                    column.append(new ChineseCharacters(chars, fontMetrics, align, paint.measureText(chars, 0, 1), x, y), rowPadding);
                    y = column.getHeight();
                    continue;
                }

                if (mFilter.isEnglishCharacter(chars[0])) {
                    if (temp != null) {
                        char[] tempCharacters = temp.length == tempCount ? temp : Arrays.copyOf(temp, tempCount);
                        column.append(new ChineseCharacters(tempCharacters, fontMetrics, align, paint.measureText(tempCharacters, 0, tempCharacters.length), x, y), rowPadding);
                        y = column.getHeight();
                        temp = null;
                        tempCount = 0;
                    }

                    lastWidth = paint.measureText(chars, 0, 1);

                    // Linefeed candidates never trigger a wrap. For example a column 80 high with
                    // a run of 15 and a new char of 8 gives 103 > 100 for wantedHeight 100, so the
                    // run goes into the current column and this char starts a new run at y = 0 in
                    // a new column.
                    if (wantedHeight > 0 && !mFilter.checkLinefeed(chars[0]) && (int) (column.getHeight() + lastWidth + tempWidth) > wantedHeight) {
                        if (last != null) {
                            column.append(new EnglishCharacters(last, lastCount, fontMetrics, align, tempWidth, x, y), rowPadding);
                            tempWidth = 0;
                            lastCount = 0;
                            last = null;
                        }

                        // x is moved before the width check here, which gives the same result
                        // because both use the same column width.
                        x = isRtl ? x - column.getWidth() - columnPadding : x + column.getWidth() + columnPadding;

                        if (wantedWidth >= 0 && layoutWidth + column.getWidth() + padding > wantedWidth) {
                            if (overflowColumn == -1) {
                                overflowColumn = columnList.size();
                            }
                        } else {
                            layoutWidth += column.getWidth() + padding;
                        }

                        layoutHeight = Math.max(layoutHeight, column.getHeight());

                        column = new CharactersColumn(columnWidth);
                        columnList.add(column);
                        padding = columnPadding;
                        y = 0;
                    }

                    // The buffer doubles when full, and lastCount marks the filled part, since
                    // EnglishCharacters draws only that many chars.
                    if (last != null) {
                        if (lastCount >= last.length) {
                            last = Arrays.copyOf(last, last.length << 1);
                        }
                    } else {
                        last = new char[DEFAULT_SIZE];
                    }

                    last[lastCount] = chars[0];
                    lastCount++;
                    tempWidth += lastWidth;

                    continue;
                }

                // A high surrogate ends any pending run or pair, may break the column, then opens
                // a new pair buffer.
                if (mFilter.checkEmojiCharacterHigh(chars[0])) {
                    if (last != null) {
                        column.append(new EnglishCharacters(last, lastCount, fontMetrics, align, tempWidth, x, y), rowPadding);
                        y = column.getHeight();
                        last = null;
                        lastCount = 0;
                        tempWidth = 0;
                    }

                    if (temp != null) {
                        char[] tempCharacters = temp.length == tempCount ? temp : Arrays.copyOf(temp, tempCount);
                        column.append(new ChineseCharacters(tempCharacters, fontMetrics, align, paint.measureText(tempCharacters, 0, tempCharacters.length), x, y), rowPadding);
                        y = column.getHeight();
                        tempCount = 0;
                    }

                    if (wantedHeight > 0 && column.getHeight() + lineHeight > wantedHeight) {
                        x = isRtl ? x - column.getWidth() - columnPadding : x + column.getWidth() + columnPadding;

                        if (wantedWidth >= 0 && layoutWidth + column.getWidth() + padding > wantedWidth) {
                            if (overflowColumn == -1) {
                                overflowColumn = columnList.size();
                            }
                        } else {
                            layoutWidth += column.getWidth() + padding;
                        }

                        layoutHeight = Math.max(layoutHeight, column.getHeight());

                        column = new CharactersColumn(columnWidth);
                        columnList.add(column);
                        padding = columnPadding;
                        y = 0;
                    }

                    // tempCount is always 0 here, because each path that clears or flushes temp
                    // also resets it.
                    temp = new char[2];
                    temp[tempCount] = chars[0];
                    tempCount++;
                    continue;
                }

                if (mFilter.checkEmojiCharacterLow(chars[0])) {
                    // A low surrogate right after a high one completes the pair, which stays
                    // buffered until the next glyph, a linefeed or the end of the text flushes it.
                    if (tempCount == 1) {
                        temp[tempCount] = chars[0];
                        tempCount++;
                        continue;
                    }

                    // A low surrogate without a waiting high surrogate flushes any complete pair
                    // and is drawn as a glyph of its own.
                    if (temp != null) {
                        char[] tempCharacters = temp.length == tempCount ? temp : Arrays.copyOf(temp, tempCount);
                        column.append(new ChineseCharacters(tempCharacters, fontMetrics, align, paint.measureText(tempCharacters, 0, tempCharacters.length), x, y), rowPadding);
                        y = column.getHeight();
                        temp = null;
                        tempCount = 0;
                    }

                    if (wantedHeight > 0 && column.getHeight() + lineHeight > wantedHeight) {
                        if (wantedWidth >= 0 && layoutWidth + column.getWidth() + padding > wantedWidth) {
                            if (overflowColumn == -1) {
                                overflowColumn = columnList.size();
                            }
                        } else {
                            layoutWidth += column.getWidth() + padding;
                        }

                        layoutHeight = Math.max(layoutHeight, column.getHeight());

                        x = isRtl ? x - column.getWidth() - columnPadding : x + column.getWidth() + columnPadding;
                        column = new CharactersColumn(columnWidth);
                        columnList.add(column);
                        padding = columnPadding;
                        y = 0;
                    }

                    column.append(new ChineseCharacters(chars, fontMetrics, align, paint.measureText(chars, 0, 1), x, y), rowPadding);
                    y = column.getHeight();
                    continue;
                }

                // The char is added to the last glyph already in the column, without changing its
                // size; a run or pair still buffered is not reached, and chars matching no check
                // add nothing.
                if (mFilter.isSelectCharacter(chars[0])) {
                    Characters characters = column.getLast();

                    if (characters instanceof ChineseCharacters) {
                        ((ChineseCharacters) characters).appendSelectChar(chars[0]);
                    }
                }
            }

            // Flush whatever is still buffered into the final column before measuring it.
            if (last != null) {
                column.append(new EnglishCharacters(last, lastCount, fontMetrics, align, tempWidth, x, y), rowPadding);
            }

            if (temp != null) {
                char[] tempCharacters = temp.length == tempCount ? temp : Arrays.copyOf(temp, tempCount);
                column.append(new ChineseCharacters(tempCharacters, fontMetrics, align, paint.measureText(tempCharacters, 0, tempCharacters.length), x, y), rowPadding);
            }

            // Here the cap is set to the last column's index, so an overflowing last column is
            // left out of the draw.
            if (wantedWidth >= 0 && layoutWidth + column.getWidth() + padding > wantedWidth) {
                if (overflowColumn == -1) {
                    overflowColumn = Math.max(0, columnList.size() - 1);
                }
            } else {
                layoutWidth += column.getWidth() + padding;
            }

            layoutHeight = Math.max(layoutHeight, column.getHeight());
        }

        CharactersColumn[] charactersColumns = new CharactersColumn[columnList.size()];

        for (int i = 0; i < columnList.size(); i++) {
            charactersColumns[i] = columnList.get(i);
        }

        mColumns = charactersColumns;
        mPaint = paint;

        this.isRtl = isRtl;

        this.mWantedWidth = wantedWidth;
        this.mWantedHeight = wantedHeight;
        this.mColumnPadding = columnPadding;
        this.mRowPadding = rowPadding;

        // The overflow column, when set, replaces maxLines as the cap.
        this.mMaxColumns = overflowColumn == -1 ? columns : overflowColumn;
        this.mWidth = layoutWidth;
        this.mHeight = layoutHeight;
    }

    interface Characters {
        int getWidth();

        int getHeight();

        void drawText(Canvas canvas, TextPaint paint);
    }

    /**
     * A run of English characters drawn rotated a quarter turn so it reads downward; its height in
     * the column is the measured run width.
     */
    static class EnglishCharacters implements Characters {
        char[] mChars;
        float mDrawX;
        float mDrawY;
        int width;
        int height;
        int availableLength;

        EnglishCharacters(char[] chars, int availableLength, Paint.FontMetricsInt fontMetrics, Paint.Align align, float textWidth, int x, int y) {
            this.mChars = chars;
            this.availableLength = availableLength;
            // The baseline sits descent to the right of the column's x, so the descent lies
            // between x and the baseline and the ascent to its right.
            this.mDrawX = x + fontMetrics.descent;

            // Paint aligns around the draw point, so the point moves along the run by half or all
            // of its width to make the run start at y.
            if (align == Paint.Align.CENTER) {
                this.mDrawY = y + textWidth / 2;
            } else if (align == Paint.Align.RIGHT) {
                this.mDrawY = y + textWidth;
            } else {
                this.mDrawY = y;
            }

            this.width = fontMetrics.bottom - fontMetrics.top;
            this.height = (int) textWidth;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void drawText(Canvas canvas, TextPaint paint) {
            // After rotate(90) and translate(0, -W), a local point (u, v) maps to (W - v, u), so
            // drawing at (mDrawY, W - mDrawX) lands the baseline origin at (mDrawX, mDrawY) and
            // the canvas width cancels out.
            canvas.save();
            canvas.rotate(90);
            canvas.translate(0, -canvas.getWidth());
            canvas.drawText(mChars, 0, availableLength, mDrawY, canvas.getWidth() - mDrawX, paint);
            canvas.restore();
        }
    }

    /**
     * One upright glyph, or a surrogate pair, with its top at y and its horizontal start at x.
     */
    static class ChineseCharacters implements Characters {
        char[] mChars;
        float mDrawX;
        float mDrawY;
        int width;
        int height;

        ChineseCharacters(char[] chars, Paint.FontMetricsInt fontMetrics, Paint.Align align, float textWidth, int x, int y) {
            this.mChars = chars;

            // Offsets the draw point by alignment so the glyph starts at x, e.g. x + width / 2 for
            // centred text.
            if (align == Paint.Align.CENTER) {
                this.mDrawX = x + textWidth / 2;
            } else if (align == Paint.Align.RIGHT) {
                this.mDrawX = x + textWidth;
            } else {
                this.mDrawX = x;
            }

            // fontMetrics.top is negative, so with top -30 and descent 8 the baseline is y + 30
            // and the glyph height is 38.
            this.mDrawY = y - fontMetrics.top;

            this.width = (int) textWidth;
            this.height = fontMetrics.descent - fontMetrics.top;
        }

        /**
         * The array grows by one and the new char goes last; width and height stay as measured for
         * the original chars.
         */
        public void appendSelectChar(char selectedChar) {
            char[] newChars = Arrays.copyOf(mChars, mChars.length + 1);

            this.mChars = newChars;
            this.mChars[mChars.length - 1] = selectedChar;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void drawText(Canvas canvas, TextPaint paint) {
            canvas.drawText(mChars, 0, mChars.length, mDrawX, mDrawY, paint);
        }
    }

    /**
     * A column of fixed width whose height grows as glyphs are stacked.
     */
    static class CharactersColumn<T extends Characters> {
        int mWidth;
        int mHeight;

        ArrayList<T> mCharacters;

        CharactersColumn(int width) {
            this.mWidth = width;
            mCharacters = new ArrayList<>();
        }

        int getWidth() {
            return mWidth;
        }

        int getHeight() {
            return mHeight;
        }

        /**
         * Spacing goes only between glyphs: three glyphs 38 high with spacing 4 give 3 * 38 + 2 *
         * 4 = 122; null is ignored.
         */
        void append(T characters, int spacing) {
            if (characters == null) {
                return;
            }

            if (mCharacters.size() > 0) {
                this.mHeight += spacing;
            }

            mCharacters.add(characters);
            this.mHeight += characters.getHeight();
        }

        /**
         * Returns null when the column is still empty.
         */
        Characters getLast() {
            Characters characters = null;

            if (mCharacters != null && mCharacters.size() > 0) {
                characters = mCharacters.get(mCharacters.size() - 1);
            }

            return characters;
        }

        /**
         * Glyphs carry their own coordinates, so drawing is simply in the order appended.
         */
        void draw(Canvas canvas, TextPaint paint) {
            for (int i = 0; i < mCharacters.size(); i++) {
                mCharacters.get(i).drawText(canvas, paint);
            }
        }
    }
}
