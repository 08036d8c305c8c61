package com.pelnoren.chunk.model.mood.record.chorus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 合唱标记模块
 */
public final class ChorusCharacterModule {

    /**
     * the source who publish the chorus
     */
    public static final int SOURCE = 1;

    /**
     * the destination who receive the chorus for co-singing
     */
    public static final int DESTINATION = 2;

    /**
     * Each line entry is a bit set: bits 0 to 2 name who sings the line, and bit 3 marks the line
     * where the singer changes from the line before.
     */
    private static final int FLAG_SOURCE = 1;
    private static final int FLAG_DESTINATION = 1 << 1;
    private static final int FLAG_CHORUS = 1 << 2;
    private static final int FLAG_IS_SINGER_SWITCHED_LINE = 1 << 3;

    /**
     * Clears only the switch bit, so masking a line entry leaves just the singer bits for
     * comparing against a single FLAG_ value.
     */
    private static final int MASK_IS_SINGER_SWITCHED_LINE = ~FLAG_IS_SINGER_SWITCHED_LINE;

    /**
     * One entry per lyric line; a value of 0 means no singer was assigned, and the query methods
     * then fall back to mEmptyLineCharacter.
     */
    private final int[] mLines;
    private final int mLineCount;
    private final int mEmptyLineCharacter;

    public static final class CharacterSwitchedLineEntity {
        public final int character;
        public final int lineIndex;

        public CharacterSwitchedLineEntity(int character, int lineIndex) {
            this.character = character;
            this.lineIndex = lineIndex;
        }
    }

    /**
     * emptyLineCharacter is compared against FLAG_SOURCE, FLAG_DESTINATION and FLAG_CHORUS, so it
     * is expected to hold one of those flag values and not SOURCE or DESTINATION.
     */
    public ChorusCharacterModule(int lineCount,
                                 int emptyLineCharacter) {
        mLineCount = lineCount;
        mLines = new int[lineCount];
        mEmptyLineCharacter = emptyLineCharacter;
    }

    /**
     * The line array is duplicated, so edits to the copy do not change this module.
     */
    public ChorusCharacterModule copy() {
        ChorusCharacterModule copy = new ChorusCharacterModule(mLineCount, mEmptyLineCharacter);
        System.arraycopy(mLines, 0, copy.mLines, 0, mLines.length);
        return copy;
    }

    /**
     * fill those empty lines
     */
    public synchronized void fillEmptyLine() {
        // whether the previous line is sung by the empty line character
        boolean sourceStandardSinging = false;
        // Tracks runs: only the first line of each run of empty lines that follows a line not sung
        // by the empty character gets the switch bit.
        for (int i = 0, size = mLines.length; i < size; ++i) {
            // An entry that holds only the switch bit also counts as empty here, so its singer
            // bits get filled in too.
            if ((mLines[i] & MASK_IS_SINGER_SWITCHED_LINE) == 0) {
                mLines[i] |= mEmptyLineCharacter;
                if (!sourceStandardSinging) {
                    mLines[i] |= FLAG_IS_SINGER_SWITCHED_LINE;
                    sourceStandardSinging = true;
                }
            } else {
                // A line that already holds the empty-line character continues the run, so the
                // next empty line does not get a new switch bit.
                if ((mLines[i] & mEmptyLineCharacter) == 0) {
                    sourceStandardSinging = false;
                } else {
                    sourceStandardSinging = true;
                }
            }
        }
    }

    /**
     * clear the use's sing character in index
     *
     * @param index
     * @param continuous
     */
    public synchronized void clearCharacter(int index, boolean continuous) {
        if (index < 0 || index >= mLineCount) {
            return;
        }
        // With continuous set, every line from index to the end is reset, so later assignments are
        // lost.
        if (continuous) {
            Arrays.fill(mLines, index, mLines.length, 0);
        } else {
            mLines[index] = 0;
        }
    }

    /**
     * change the user to sing the sentence on the index
     *
     * @param index
     * @param continuous
     */
    public synchronized void changeSourceSing(int index, boolean continuous) {
        if (index < 0 || index >= mLineCount) {
            return;
        }
        if (continuous) {
            // The continuous fill overwrites every following line, so their switch bits are
            // cleared and only the index line is re-marked below.
            Arrays.fill(mLines, index, mLines.length, FLAG_SOURCE);
        } else {
            mLines[index] = FLAG_SOURCE;
        }
        /**
         * 本句为首句或上句不是“普通” set 换角色标志
         */
        if (index > 0) {
            // The switch bit is set when the previous line has a different singer; line 0 always
            // starts a switch.
            if ((mLines[index - 1] & FLAG_SOURCE) == 0) {
                mLines[index] |= FLAG_IS_SINGER_SWITCHED_LINE;
            }
        } else {
            mLines[0] |= FLAG_IS_SINGER_SWITCHED_LINE;
        }
        // In single-line mode the next line's switch bit is recomputed, because changing this line
        // may create or remove a boundary. For example, if lines 4 and 5 are both source and line
        // 4 becomes destination, line 5 gains the switch bit.
        if (!continuous) {
            /**
             * 下句不是 “普通” set 换角色标志, 否则清除
             */
            if ((index + 1) >= 0 && (index + 1) < mLineCount) {
                if ((mLines[index + 1] & FLAG_SOURCE) == 0) {
                    mLines[index + 1] |= FLAG_IS_SINGER_SWITCHED_LINE;
                } else {
                    mLines[index + 1] &= MASK_IS_SINGER_SWITCHED_LINE;
                }
            }
        }
    }

    /**
     * change the destination to sing the sentence on the index
     *
     * @param index
     * @param continuous
     */
    public synchronized void changeDestinationSing(int index, boolean continuous) {
        if (index < 0 || index >= mLineCount) {
            return;
        }
        if (continuous) {
            Arrays.fill(mLines, index, mLines.length, FLAG_DESTINATION);
        } else {
            mLines[index] = FLAG_DESTINATION;
        }
        if (index > 0) {
            if ((mLines[index - 1] & FLAG_DESTINATION) == 0) {
                mLines[index] |= FLAG_IS_SINGER_SWITCHED_LINE;
            }
        } else {
            mLines[0] |= FLAG_IS_SINGER_SWITCHED_LINE;
        }
        if (!continuous) {
            if ((index + 1) >= 0 && (index + 1) < mLineCount) {
                if ((mLines[index + 1] & FLAG_DESTINATION) == 0) {
                    mLines[index + 1] |= FLAG_IS_SINGER_SWITCHED_LINE;
                } else {
                    mLines[index + 1] &= MASK_IS_SINGER_SWITCHED_LINE;
                }
            }
        }
    }

    /**
     * change the chorus to sing the sentence on the index
     *
     * @param index
     * @param continuous
     */
    public synchronized void changeChorusSing(int index, boolean continuous) {
        if (index < 0 || index >= mLineCount) {
            return;
        }
        if (continuous) {
            Arrays.fill(mLines, index, mLines.length, FLAG_CHORUS);
        } else {
            mLines[index] = FLAG_CHORUS;
        }
        if (index > 0) {
            if ((mLines[index - 1] & FLAG_CHORUS) == 0) {
                mLines[index] |= FLAG_IS_SINGER_SWITCHED_LINE;
            }
        } else {
            mLines[0] |= FLAG_IS_SINGER_SWITCHED_LINE;
        }
        if (!continuous) {
            if ((index + 1) >= 0 && (index + 1) < mLineCount) {
                if ((mLines[index + 1] & FLAG_CHORUS) == 0) {
                    mLines[index + 1] |= FLAG_IS_SINGER_SWITCHED_LINE;
                } else {
                    mLines[index + 1] &= MASK_IS_SINGER_SWITCHED_LINE;
                }
            }
        }
    }

    /**
     * query whether the user is singing on the index
     *
     * @param index
     * @param withCompatibility true: lines sung in chorus are not counted
     * @return
     */
    public synchronized boolean isSourceSinging(int index,
                                                boolean withCompatibility) {
        int character = 0;
        if (index < 0 || index >= mLineCount) {
            character = 0;
        } else {
            character = mLines[index];
        }
        if ((character & MASK_IS_SINGER_SWITCHED_LINE) == 0) {
            return mEmptyLineCharacter == FLAG_SOURCE
                    || (mEmptyLineCharacter == FLAG_CHORUS && !withCompatibility);
        } else {
            // The switch bit is dropped before comparing; otherwise a switched source line (9)
            // would not equal FLAG_SOURCE (1).
            int value = character & MASK_IS_SINGER_SWITCHED_LINE;
            return value == FLAG_SOURCE
                    || (value == FLAG_CHORUS && !withCompatibility);
        }
    }

    /**
     * whether the user sings in at least lineCount lines
     *
     * @param lineCount
     * @param withCompatibility true: lines sung in chorus are not counted
     * @return
     */
    public synchronized boolean isSourceSingLineCountLargerThan(int lineCount,
                                                                boolean withCompatibility) {
        int count = 0;
        boolean result = false;
        for (int i = 0, size = mLines.length; i < size; ++i) {
            if (isSourceSinging(i, withCompatibility)) {
                if ((++count) >= lineCount) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * query the user sing line count
     *
     * @param standardSinging
     * @return
     */
    public synchronized int querySourceSingLineCount(boolean standardSinging) {
        int count = 0;
        for (int i = 0, size = mLines.length; i < size; ++i) {
            if (isSourceSinging(i, standardSinging)) {
                count++;
            }
        }
        return count;
    }

    /**
     * query the user's sing line count before line count
     *
     * @param lineCount
     * @param standardSinging
     * @return
     */
    public synchronized int querySourceSingLineCountBeforeLineCount(int lineCount,
                                                                    boolean standardSinging) {
        // The bound is capped at the array length; a negative lineCount counts nothing and returns
        // 0.
        if (lineCount > mLines.length) {
            lineCount = mLines.length;
        }
        int count = 0;
        for (int i = 0; i < lineCount; ++i) {
            if (isSourceSinging(i, standardSinging)) {
                count++;
            }
        }
        return count;
    }

    /**
     * query the destination's sing line count before line count
     *
     * @param lineCount
     * @param standardSinging
     * @return
     */
    public synchronized int queryDestinationSingLineCountBeforeLineCount(int lineCount,
                                                                         boolean standardSinging) {
        if (lineCount > mLines.length) {
            lineCount = mLines.length;
        }
        int count = 0;
        for (int i = 0; i < lineCount; ++i) {
            if (isDestinationSinging(i, standardSinging)) {
                count++;
            }
        }
        return count;
    }

    /**
     * query whether the destination is singing on the index
     *
     * @param index
     * @param withCompatibility true: lines sung in chorus are not counted
     * @return
     */
    public synchronized boolean isDestinationSinging(int index,
                                                     boolean withCompatibility) {
        int character = 0;
        if (index < 0 || index >= mLineCount) {
            character = 0;
        } else {
            character = mLines[index];
        }
        if ((character & MASK_IS_SINGER_SWITCHED_LINE) == 0) {
            return mEmptyLineCharacter == FLAG_DESTINATION
                    || (mEmptyLineCharacter == FLAG_CHORUS && !withCompatibility);
        } else {
            int value = character & MASK_IS_SINGER_SWITCHED_LINE;
            return value == FLAG_DESTINATION
                    || (value == FLAG_CHORUS && !withCompatibility);
        }
    }

    /**
     * whether the destination sings in at least lineCount lines
     *
     * @param lineCount
     * @param withCompatibility true: lines sung in chorus are not counted
     * @return
     */
    public synchronized boolean isDestinationSingLineCountLargerThan(int lineCount,
                                                                     boolean withCompatibility) {
        int count = 0;
        boolean result = false;
        for (int i = 0, size = mLines.length; i < size; ++i) {
            if (isDestinationSinging(i, withCompatibility)) {
                if ((++count) >= lineCount) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * query whether the chorus sing on the index
     *
     * @param index
     * @return
     */
    public synchronized boolean isChorusSinging(int index) {
        int character = 0;
        if (index < 0 || index >= mLineCount) {
            character = 0;
        } else {
            character = mLines[index];
        }
        // A line with only the switch bit set counts as empty, as in fillEmptyLine.
        return ((character & MASK_IS_SINGER_SWITCHED_LINE) == 0 && mEmptyLineCharacter == FLAG_CHORUS)
                || (character & MASK_IS_SINGER_SWITCHED_LINE) == FLAG_CHORUS;
    }

    /**
     * generate the character switched line information
     *
     * @return
     */
    public synchronized ArrayList<CharacterSwitchedLineEntity> generateCharacterSwitchedLineInformation() {
        return generateCharacterSwitchedLineInformation(mLines.length);
    }

    /**
     * generate the character switched line information
     *
     * @param lineCount
     * @return
     */
    public synchronized ArrayList<CharacterSwitchedLineEntity> generateCharacterSwitchedLineInformation(int lineCount) {
        ArrayList<CharacterSwitchedLineEntity> entities = new ArrayList<CharacterSwitchedLineEntity>();
        // Only switched lines whose singer bits match exactly one known flag produce an entry;
        // empty or mixed entries are skipped.
        lineCount = Math.min(lineCount, mLines.length);
        for (int i = 0; i < lineCount; ++i) {
            if ((mLines[i] & FLAG_IS_SINGER_SWITCHED_LINE) != 0) {
                int character = parseCharacter(mLines[i]);
                if (character != -1) {
                    entities.add(new CharacterSwitchedLineEntity(character, i));
                }
            }
        }
        return entities;
    }

    /**
     * maps a line mark to a character code: source 1, destination 0, chorus 2, otherwise -1
     */
    private int parseCharacter(int origin) {
        // The destination maps to 0, not DESTINATION (2), and the chorus maps to 2, so these codes
        // differ from the public SOURCE/DESTINATION constants.
        switch (origin & MASK_IS_SINGER_SWITCHED_LINE) {
            case FLAG_SOURCE:
                return SOURCE;
            case FLAG_DESTINATION:
                return 0;
            case FLAG_CHORUS:
                return 2;
            default:
                return -1;
        }
    }

}
