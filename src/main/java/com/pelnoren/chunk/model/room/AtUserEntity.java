/*
 * Tracks one mentioned user's id and the inclusive span [startIndex, endIndex] that the mention
 * takes in an edited text. isDeleted and isReplaced map an edit onto the span and return one of
 * three codes. They change the indexes only when update is true. updateIndex and translateIndex
 * shift the span directly. Instances are built from ints, JSON or a Parcel and are written back
 * with the same three keys.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AtUserEntity implements Parcelable, IEntity {

    public static final int SUB_DELETED = 1;
    public static final int ALL_DELETED = 2;
    public static final int NOT_IN_RANGE = 3;

    private int userId;

    private int startIndex;
    private int endIndex;

    public AtUserEntity(int userId, int start, int end) {
        this.userId = userId;
        this.startIndex = start;
        this.endIndex = end;
    }

    public AtUserEntity(JSONObject obj) {
        initSelf(obj);
    }

    protected AtUserEntity(Parcel in) {
        userId = in.readInt();
        startIndex = in.readInt();
        endIndex = in.readInt();
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (null != obj) {
            userId = obj.optInt("userId");
            startIndex = obj.optInt("startIndex");
            endIndex = obj.optInt("endIndex");
        } else {
            // Null input gives -1 everywhere, so assertSelfNonNull rejects the entity. A missing
            // key in a non-null object becomes 0 through optInt instead.
            userId = -1;
            startIndex = -1;
            endIndex = -1;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return userId > 0 && startIndex >= 0 && endIndex >= 0;
    }


    /**
     * 判断 at span 是否包含输入 cursor 位置.
     * @param cursorPos
     * @return
     */
    public boolean contains(int cursorPos) {
        return startIndex <= cursorPos && endIndex >= cursorPos;
    }

    /**
     * 判断 at span 是否被 cursor 删除操作损坏
     * @param replaceSequence      被替换之前的字符串.
     * @param startDelBeforeDelete 变更开始的位置.
     * @param endDelBeforeDelete   与开始位置相加得到变更区间的结束位置.
     * @param sizeDeleted          与 endDelBeforeDelete 的差值为索引的偏移量.
     * @param update               是否更新当前的索引.
     *
     * @return 数字标记, 有三种情况
     */
    public int isDeleted(CharSequence replaceSequence, int startDelBeforeDelete, int endDelBeforeDelete, int sizeDeleted, boolean update) {
        if (null != replaceSequence) {
            // The changed region ends at start plus endDelBeforeDelete, and the span end moves
            // back by endDelBeforeDelete minus sizeDeleted. Start 4, endDelBeforeDelete 2 and
            // sizeDeleted 0 give region 4..6 and a shift of 2.
            int startDelAfterDeleted = startDelBeforeDelete + endDelBeforeDelete;
            int gapNewAndOld = endDelBeforeDelete - sizeDeleted;
            try {
                int originLength = replaceSequence.length();
                if (originLength <= startDelBeforeDelete || originLength < startDelAfterDeleted) {
                    return NOT_IN_RANGE;
                }
                // This test runs before the ALL_DELETED test, so a region exactly equal to the
                // span counts as a partial cut. Span 2..8 with region 4..6 and shift 2 keeps start
                // 2 and moves the end to 6.
                if (startIndex <= startDelBeforeDelete && endIndex >= startDelAfterDeleted) {
                    // cursor 的区间在 at 的区间内, 直接刷新一个结束位置.
                    if (update) endIndex = endIndex - gapNewAndOld;
                    return SUB_DELETED;
                }
                if (startDelBeforeDelete <= startIndex && startDelAfterDeleted >= endIndex) {
                    // cursor 区间包含 at 区间, 标记为 at 被删除, 外部调用 gc 清除索引
                    return ALL_DELETED;
                }
                // The edit begins at or before the span and reaches into its head. Span 5..10 with
                // start 3, endDelBeforeDelete 4 and sizeDeleted 0 gives region 3..7. endIndex
                // becomes 10 - (4 - 2) = 8, while startIndex stays 5.
                if (startDelBeforeDelete <= startIndex && startDelBeforeDelete + gapNewAndOld > startIndex) {
                    // 删除范围覆盖 at 的开头部分, 标记为部分删除并调整结束位置
                    if (update) endIndex = endIndex - (gapNewAndOld - (startIndex - startDelBeforeDelete));
                    return SUB_DELETED;
                }
                // The edit covers the span's tail. Span 2..6 with start 4, endDelBeforeDelete 3
                // and sizeDeleted 0 gives region 4..7 and shift 3. endIndex becomes 6 - (3 - 1) =
                // 4.
                if (startDelAfterDeleted >= endIndex && startDelAfterDeleted - gapNewAndOld < endIndex) {
                    // 删除范围覆盖 at 的结尾部分, 调整 at 结束位置
                    if (update) endIndex = endIndex - (gapNewAndOld - (startDelAfterDeleted - endIndex));
                    return SUB_DELETED;
                }
                return NOT_IN_RANGE;
            } catch (IndexOutOfBoundsException e) {
                return NOT_IN_RANGE;
            }
        } else {
            return NOT_IN_RANGE;
        }
    }

    /**
     * 判断 @ 是否被新的 str 覆盖
     * @param replaceSequence
     * @param startInsert
     * @param sizeDeleted
     * @param sizeInserted
     * @param update
     * @return
     */
    public int isReplaced(CharSequence replaceSequence, int startInsert, int sizeDeleted, int sizeInserted, boolean update) {
        if (null != replaceSequence) {
            // The old text startInsert..startInsert+sizeDeleted is replaced, and the span moves by
            // sizeInserted minus sizeDeleted. That shift is negative when more is removed than
            // inserted.
            int endInsert = startInsert + sizeDeleted;
            int gapNewAndOld = sizeInserted - sizeDeleted;
            try {
                int tmpStart = startIndex;
                // The second clause catches any span that starts at or before startInsert and ends
                // after it, once endInsert is past startIndex. With sizeDeleted 0, an insert at 4
                // inside span 2..6 therefore gives ALL_DELETED. An insert exactly at startIndex
                // passes no test and returns NOT_IN_RANGE, leaving the span unmoved.
                if (startIndex >= startInsert && this.endIndex <= endInsert ||
                        (startIndex <= startInsert && endIndex > startInsert && endInsert > startIndex)) {
                    return ALL_DELETED;
                }
                // Here the span starts inside the replaced region and runs past it, so its tail
                // survives; tmpStart holds the old start for the formula. Span 5..10 with
                // startInsert 3, sizeDeleted 4 and sizeInserted 1 (shift -3) gives endIndex 7 and
                // startIndex 5 - 3 + 2 = 4.
                if (startIndex >= startInsert && tmpStart < endInsert && endIndex > endInsert) {
                    // @ 与 insert 有重叠, 但是 @ 还有一部分可以保留
                    if (update) {
                        endIndex = endIndex + gapNewAndOld;
                        startIndex = startIndex + gapNewAndOld + (endInsert - tmpStart);
                    }
                    return SUB_DELETED;
                }
                if (endIndex > startInsert && endIndex < endInsert && startIndex < startInsert) {
                    // @ 的尾部被覆盖, 截断结束位置
                    if (update) endIndex = endIndex - (endIndex - startInsert);
                    return SUB_DELETED;
                }
                return NOT_IN_RANGE;
            } catch (IndexOutOfBoundsException e) {
                return NOT_IN_RANGE;
            }
        } else {
            return NOT_IN_RANGE;
        }
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * delta is the length change of the edit start..end and is negative for a removal. For a span
     * with startIndex <= endIndex, an edit with start > endIndex and start <= end matches no
     * branch and leaves the span as it is.
     */
    public void updateIndex(int start, int end, int delta) {
        // The edit ends at or before the span start, so both ends move: span 5..9 with edit 1..3
        // and delta -2 becomes 3..7.
        if (start <= startIndex && end <= startIndex && end < endIndex) {
            // start <= startIndex 之前, 或 start <= startIndex && < end < endIndex 时操作同上
            // 无论增加还是减少, 区间都会随着偏移
             startIndex += delta;
             endIndex += delta;
        } else if (start <= startIndex && end > startIndex && end < endIndex) {
            // 区间被移除/增加, 但是并未将整个区间都移除/增加的情况
            if (delta < 0) {
                // The expression reduces to startIndex = end + delta. Span 5..10 with edit 3..7
                // and delta -4 gives 3..6.
                startIndex += delta + (endIndex - startIndex) - (endIndex - end);
            } else {
                startIndex += delta;
            }
            endIndex += delta;
        } else if (start >= startIndex && start < endIndex && end > endIndex) {
            if (delta < 0) {
                // A removal running from inside the span past its end truncates the span at start.
                endIndex = endIndex - (endIndex - start);
            } else {
                endIndex += delta;
            }
        } else if (start >= startIndex && end <= endIndex) {
            // Inside the span, a removal always shrinks endIndex. An insertion ending exactly at
            // endIndex leaves the span unchanged.
            if (delta < 0) {
                endIndex += delta;
            } else if (end < endIndex) {
                endIndex += delta;
            }
        }
    }

    public JSONObject toJsonObject() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("userId", userId);
            ret.put("startIndex", startIndex);
            ret.put("endIndex", endIndex);
            // Subclass keys are added after the three base keys and can overwrite them. A
            // JSONException is swallowed and the partly filled object is returned.
            appendSelfKeyValue(ret);
        } catch (JSONException e) {
        }
        return ret;
    }

    protected void appendSelfKeyValue(JSONObject obj) {
    }

    public void translateIndex(int sizeGap) {
        startIndex += sizeGap;
        endIndex  += sizeGap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly.
        dest.writeInt(userId);
        dest.writeInt(startIndex);
        dest.writeInt(endIndex);
    }

    public static final Creator<AtUserEntity> CREATOR = new Creator<AtUserEntity>() {
        @Override
        public AtUserEntity createFromParcel(Parcel in) {
            return new AtUserEntity(in);
        }

        @Override
        public AtUserEntity[] newArray(int size) {
            return new AtUserEntity[size];
        }
    };
}
