/*
 * Records a mark per lyric row, either NONE or one of SOURCE, DESTINATION and CHORUS. Selecting a
 * row writes whichever value changeSelectValue last set. The build methods compress the rows into
 * sparse records keyed by the row where a run begins: one holds selected or not, the other holds
 * the mark translated into values the caller supplies. Setters ignore indexes outside the rows,
 * and queryValue reports them as ERROR.
 */
package com.pelnoren.chunk.app.lyric.view

import android.util.SparseBooleanArray
import android.util.SparseIntArray
import androidx.annotation.IntDef

/**
 * 歌词行的选中标记;
 */
internal class LyricMarkModule(private val sentencesCount: Int, @MarkValue private var currentSelectValue: Int) {

    @IntDef(value = [NONE, SOURCE, DESTINATION, CHORUS], flag = true)
    annotation class MarkValue

    private val rowSelectedState = Array(sentencesCount) { NONE }

    companion object {
        internal const val ERROR = -1

        internal const val NONE = 0

        internal const val SOURCE = 1

        internal const val DESTINATION = 2

        internal const val CHORUS = 3

    }

    internal fun changeSelectValue(@MarkValue value: Int) {
        currentSelectValue = value
    }

    @MarkValue
    internal fun queryValue(rowIndex: Int): Int {
        return if (isRowIndexAvailable(rowIndex)) {
            rowSelectedState[rowIndex]
        } else ERROR
    }

    internal fun isSelected(rowIndex: Int): Boolean {
        return isRowIndexAvailable(rowIndex) && rowSelectedState[rowIndex] != NONE
    }

    internal fun changeSelectState(rowIndex: Int, selected: Boolean) {
        if (isRowIndexAvailable(rowIndex)) {
            rowSelectedState[rowIndex] = if (selected) currentSelectValue else NONE
        }
    }

    internal fun reverseSelected(rowIndex: Int) {
        if (isRowIndexAvailable(rowIndex)) {
            // A row holding a different mark, including another non-NONE one, is overwritten
            // rather than cleared. For example, with current SOURCE, DESTINATION becomes SOURCE,
            // and a second call clears it to NONE.
            if (rowSelectedState[rowIndex] != currentSelectValue) {
                rowSelectedState[rowIndex] = currentSelectValue
            } else {
                rowSelectedState[rowIndex] = NONE
            }
        }
    }

    internal fun clearSelectedFrom(rowIndex: Int) {
        if (isRowIndexAvailable(rowIndex)) {
            rowSelectedState.fill(NONE, rowIndex, sentencesCount)
        }
    }

    /**
     * Row 0 is always recorded, and after it only the rows where the selected state flips. Rows
     * NONE, SOURCE, DESTINATION, NONE give {0: false, 1: true, 3: false}; SOURCE to DESTINATION is
     * not a change here. With no rows the record is empty.
     */
    internal fun buildSelectStateChangedRowBooleanRecord(): SparseBooleanArray {
        val record = SparseBooleanArray()
        if (sentencesCount > 0) {
            var isSelected = rowSelectedState[0] != NONE
            record.append(0, isSelected)
            for (rowIndex in 1 until sentencesCount) {
                val changedSelect = rowSelectedState[rowIndex] != NONE

                if (changedSelect != isSelected) {
                    isSelected = !isSelected
                    record.append(rowIndex, isSelected)
                }
            }
        }

        return record
    }

    /**
     * Records a row whenever its raw mark differs from the row above, so rows NONE, NONE, SOURCE,
     * SOURCE, CHORUS give entries at 0, 2 and 4. Adjacent entries can carry the same translated
     * value, because parseValue maps several marks to one.
     */
    internal fun buildSelectStateChangedRowValueRecord(
            sourceValue: Int,
            destinationValue: Int,
            chorusValue: Int
    ): SparseIntArray {
        val record = SparseIntArray()
        if (sentencesCount > 0) {
            var value = rowSelectedState[0]
            record.append(0, parseValue(value, sourceValue, destinationValue, chorusValue))
            for (rowIndex in 1 until sentencesCount) {
                var changedValue = rowSelectedState[rowIndex]
                if (changedValue != value) {
                    value = changedValue
                    record.append(rowIndex, parseValue(value, sourceValue, destinationValue, chorusValue))
                }
            }
        }
        return record
    }

    private fun isRowIndexAvailable(rowIndex: Int): Boolean {
        return rowIndex >= 0 && rowIndex < sentencesCount
    }

    /**
     * SOURCE and CHORUS get their own values; any other mark, NONE included, yields
     * destinationValue.
     */
    private fun parseValue(moduleValue: Int, sourceValue: Int, destinationValue: Int, chorusValue: Int): Int {
        return when (moduleValue) {
            SOURCE -> sourceValue
            CHORUS -> chorusValue
            else -> destinationValue
        }
    }

}
