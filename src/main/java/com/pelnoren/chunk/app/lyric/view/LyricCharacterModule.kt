/*
 * Keeps one bit field per lyric row recording which side sings it in a duet. A source bit and a
 * destination bit mark the side, with both set for chorus, and a separate bit flags the row where
 * a side begins. Setters either fill from a row to the end or change one row, and each then
 * recomputes the first-row bit around what it wrote. The replace methods swap only the side bits
 * over a range and leave first-row bits as they were. Setters ignore indexes outside 0 until
 * sentencesCount, and queries return false for them.
 */
package com.pelnoren.chunk.app.lyric.view

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 歌词行的对唱标识;
 */
internal class LyricCharacterModule(private val sentencesCount: Int) {

    @IntDef(FLAG_CHARACTER_FIRST_ROW, FLAG_CHARACTER_SOURCE, FLAG_CHARACTER_DESTINATION,
            open = true, flag = false)
    @Retention(AnnotationRetention.RUNTIME)
    private annotation class Character

    /**
     * Every entry starts at 0, with no side bits and no first-row flag, so all queries return
     * false until a setter runs.
     */
    private val rowCharacters = Array(sentencesCount) {0}

    @Suppress("FINAL_UPPER_BOUND")
    internal fun clone(): LyricCharacterModule {
        val module = LyricCharacterModule(sentencesCount)
        // copyInto gives the clone its own array, so later changes to either module do not reach
        // the other.
        rowCharacters.copyInto(module.rowCharacters)
        return module
    }

    internal fun isCharacterFirstRow(rowIndex: Int): Boolean {
        return isRowIndexAvailable(rowIndex) && rowCharacters[rowIndex] and FLAG_CHARACTER_FIRST_ROW == FLAG_CHARACTER_FIRST_ROW
    }

    internal fun switchSourceCharacter(rowIndex: Int, fillAfter: Boolean = true) {
        if (fillAfter) {
            refreshRowCharacterFrom(rowIndex, FLAG_CHARACTER_SOURCE)
            return
        }
        changeSingleRowCharacter(rowIndex, FLAG_CHARACTER_SOURCE)
    }

    /**
     * The range is inclusive. Rows outside the module are skipped, and when start is greater than
     * end the range is empty and nothing changes.
     */
    internal fun replaceSourceCharacter(startRowIndex: Int, endRowIndex: Int) {
        (startRowIndex..endRowIndex).forEach {
            replaceSingleRowCharacter(it, FLAG_CHARACTER_SOURCE)
        }
    }

    internal fun isSourceCharacter(rowIndex: Int): Boolean {
        // Compares the masked side bits with a single flag, so a chorus row, which has both bits
        // set, does not count as a source row; isDestinationCharacter works the same way.
        return isRowIndexAvailable(rowIndex) && rowCharacters[rowIndex] and MASK_CHARACTER_CHORUS == FLAG_CHARACTER_SOURCE
    }

    internal fun switchDestinationCharacter(rowIndex: Int, fillAfter: Boolean = true) {
        if (fillAfter) {
            refreshRowCharacterFrom(rowIndex, FLAG_CHARACTER_DESTINATION)
            return
        }
        changeSingleRowCharacter(rowIndex, FLAG_CHARACTER_DESTINATION)
    }

    internal fun replaceDestinationCharacter(startRowIndex: Int, endRowIndex: Int) {
        (startRowIndex..endRowIndex).forEach {
            replaceSingleRowCharacter(it, FLAG_CHARACTER_DESTINATION)
        }
    }

    internal fun isDestinationCharacter(rowIndex: Int): Boolean {
        return isRowIndexAvailable(rowIndex) && rowCharacters[rowIndex] and MASK_CHARACTER_CHORUS == FLAG_CHARACTER_DESTINATION
    }

    internal fun switchChorusCharacter(rowIndex: Int, fillAfter: Boolean = true) {
        if (fillAfter) {
            refreshRowCharacterFrom(rowIndex, MASK_CHARACTER_CHORUS)
            return
        }
        changeSingleRowCharacter(rowIndex, MASK_CHARACTER_CHORUS)
    }

    internal fun isChorusCharacter(rowIndex: Int): Boolean {
        return isRowIndexAvailable(rowIndex) && rowCharacters[rowIndex] and MASK_CHARACTER_CHORUS == MASK_CHARACTER_CHORUS
    }

    private fun isRowIndexAvailable(rowIndex: Int): Boolean {
        return rowIndex >= 0 && rowIndex < sentencesCount
    }

    private fun refreshRowCharacterFrom(rowIndex: Int, @Character character: Int) {
        if (isRowIndexAvailable(rowIndex)) {
            // fill writes the bare side value, which also clears the first-row flag on every later
            // row, since they now share this side. Example with 5 rows: switchSourceCharacter(2)
            // while row 1 is destination sets rows 2 to 4 to source and flags row 2, which becomes
            // 3 (source plus first-row).
            rowCharacters.fill(character, rowIndex, sentencesCount)
            // Since rowIndex is already known to be at least 0, this branch only catches row 0,
            // which always starts a run.
            if (rowIndex <= 0 || rowCharacters[rowIndex - 1] and MASK_CHARACTER_CHORUS != character) {
                rowCharacters[rowIndex] = rowCharacters[rowIndex] or FLAG_CHARACTER_FIRST_ROW
            }
        }
    }

    private fun changeSingleRowCharacter(rowIndex: Int, @Character character: Int) {
        if (isRowIndexAvailable(rowIndex)) {
            // Replaces the whole entry, dropping any earlier first-row flag before it is
            // recomputed from the row above.
            rowCharacters[rowIndex] = character
            if (rowIndex <= 0 || rowCharacters[rowIndex - 1] and MASK_CHARACTER_CHORUS != character) {
                rowCharacters[rowIndex] = rowCharacters[rowIndex] or FLAG_CHARACTER_FIRST_ROW
            }

            // Only the next row's first-row status is updated: it is flagged if its side now
            // differs from this row and cleared if the two match. Rows further down are not
            // revisited.
            val nextRowIndex = rowIndex + 1
            if (isRowIndexAvailable(nextRowIndex)) {
                if (rowCharacters[nextRowIndex] and MASK_CHARACTER_CHORUS != character) {
                    rowCharacters[nextRowIndex] = rowCharacters[nextRowIndex] or FLAG_CHARACTER_FIRST_ROW
                } else {
                    rowCharacters[nextRowIndex] = rowCharacters[nextRowIndex] and FLAG_CHARACTER_FIRST_ROW.inv()
                }
            }
        }
    }

    private fun replaceSingleRowCharacter(rowIndex: Int, @Character character: Int) {
        if (isRowIndexAvailable(rowIndex)) {
            // Clears both side bits before setting the new one, keeping the first-row flag as it
            // was, so neighbouring first-row flags are not recomputed for the new side.
            rowCharacters[rowIndex] = rowCharacters[rowIndex] and MASK_CHARACTER_CHORUS.inv()
            rowCharacters[rowIndex] = rowCharacters[rowIndex] or character
        }
    }

    /**
     * The first-row flag and the two side bits each occupy their own bit, and the chorus mask is
     * the union of the two side bits.
     */
    private companion object {
        @Deprecated("...")
        const val FLAG_CHARACTER_FIRST_ROW = 0x00000001

        @Deprecated("...")
        const val FLAG_CHARACTER_SOURCE = 0x00000002

        @Deprecated("...")
        const val FLAG_CHARACTER_DESTINATION = 0x00000004

        @Deprecated("...")
        const val MASK_CHARACTER_CHORUS: Int = FLAG_CHARACTER_SOURCE or FLAG_CHARACTER_DESTINATION
    }

}
