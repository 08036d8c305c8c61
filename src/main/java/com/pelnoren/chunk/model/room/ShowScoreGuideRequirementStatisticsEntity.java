/*
 * Carries an immutable snapshot of a user's room statistics: room type, a summed gift value, and
 * game achievements. The public constructor takes raw counts and collapses the two MVP and tacit
 * counts into booleans. The Parcel path stores those booleans as 1 or 0 ints and restores them by
 * comparing with 1, so the parcel keeps only whether each count was positive. Because every field
 * is final and public, an instance cannot change after construction, and readers use the fields
 * directly instead of getters.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 *     房间页打分规则检查的部分统计信息，不包含决定性因素的统计数据
 * </p>
 */

public final class ShowScoreGuideRequirementStatisticsEntity implements Parcelable {
    /** 房间类型 */
    public final String roomType;
    /** 用户的灵动业务投入值的**千分之**的和 */
    public final long receivedGiftsKBeanPrice;
    /** 用户在抢房业务中一周获得冠军的次数 */
    public final int grabReceivedChampionTimes;
    /** 用户在抢房业务中一周获得MVP的次数 */
    public final int grabReceivedMVPTimes;
    /** 用户在猜歌业务中是否获得过MVP */
    public final boolean guessSongReceivedMVP;
    /** 用户在你画我猜业务中是否获得过最佳默契 */
    public final boolean guessDrawReceivedTacit;

    /**
     * The last two arguments are counts, but only their sign is kept.
     */
    public ShowScoreGuideRequirementStatisticsEntity(final String roomType,
                                                     final long receivedGiftsKBeanPrice,
                                                     final int grabReceivedChampionTimes,
                                                     final int grabReceivedMVPTimes,
                                                     final int guessSongMvpCount,
                                                     final int guessDrawTacitCount
    ) {
        this.roomType = roomType;
        this.receivedGiftsKBeanPrice = receivedGiftsKBeanPrice;
        this.grabReceivedChampionTimes = grabReceivedChampionTimes;
        this.grabReceivedMVPTimes = grabReceivedMVPTimes;
        // Only counts above zero become true. For example, 3 gives true, while 0 or -1 gives
        // false.
        this.guessSongReceivedMVP = guessSongMvpCount > 0;
        this.guessDrawReceivedTacit = guessDrawTacitCount > 0;
    }

    @SuppressWarnings("unused")
    public ShowScoreGuideRequirementStatisticsEntity(Parcel in) {
        // Reads fields in the exact order writeToParcel wrote them, so adding a field means
        // changing both methods together.
        this.roomType = in.readString();
        this.receivedGiftsKBeanPrice = in.readLong();
        this.grabReceivedChampionTimes = in.readInt();
        this.grabReceivedMVPTimes = in.readInt();
        // A stored 1 is the only value that restores true; any other int restores false.
        this.guessSongReceivedMVP = 1 == in.readInt();
        this.guessDrawReceivedTacit = 1 == in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roomType);
        dest.writeLong(this.receivedGiftsKBeanPrice);
        dest.writeInt(this.grabReceivedChampionTimes);
        dest.writeInt(this.grabReceivedMVPTimes);
        dest.writeInt(this.guessSongReceivedMVP ? 1 : 0);
        dest.writeInt(this.guessDrawReceivedTacit ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShowScoreGuideRequirementStatisticsEntity> CREATOR = new Creator<ShowScoreGuideRequirementStatisticsEntity>() {
        @Override
        public ShowScoreGuideRequirementStatisticsEntity createFromParcel(Parcel source) {
            return new ShowScoreGuideRequirementStatisticsEntity(source);
        }

        @Override
        public ShowScoreGuideRequirementStatisticsEntity[] newArray(int size) {
            return new ShowScoreGuideRequirementStatisticsEntity[size];
        }
    };
}
