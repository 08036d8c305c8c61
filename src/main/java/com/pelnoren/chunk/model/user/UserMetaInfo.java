/*
 * Holds one profile option (id, weight, display value) and three fixed catalogues of options:
 * working field, industry and emotional status. Each catalogue entry carries a numeric id, a
 * weight and a string resource id for its label. In every catalogue the ids run from 1 to n and
 * the weights fall by 5 per step, ending at 5. So the weight equals 5 × (n + 1 − id), and sorting
 * by weight from high to low gives the same order as sorting by id from low to high.
 */
package com.pelnoren.chunk.model.user;

import com.pelnoren.party.R;

/**
 * <p>
 * 描述：用户个人信息元数据
 */
public class UserMetaInfo {

    /**
     * The fields are final and set only by the constructor, so an instance can't change after it
     * is built.
     */
    private final int id;
    private final int weight;
    private final String value;

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * value is stored as given, with no null check.
     */
    public UserMetaInfo(int id, int weight, String value) {
        this.id = id;
        this.weight = weight;
        this.value = value;
    }

    /**
     * There are 39 entries, so the weight is 5 × (40 − id). For example, id 1 gives 195 and id 39
     * gives 5. A new entry must keep the ids consecutive and adjust the weights if the order is to
     * stay the same.
     */
    public enum WorkingFieldType {
        ITEM_1(1, 195, R.string.works_item_1),
        ITEM_2(2, 190, R.string.works_item_2),
        ITEM_3(3, 185, R.string.works_item_3),
        ITEM_4(4, 180, R.string.works_item_4),
        ITEM_5(5, 175, R.string.works_item_5),
        ITEM_6(6, 170, R.string.works_item_6),
        ITEM_7(7, 165, R.string.works_item_7),
        ITEM_8(8, 160, R.string.works_item_8),
        ITEM_9(9, 155, R.string.works_item_9),
        ITEM_10(10, 150, R.string.works_item_10),
        ITEM_11(11, 145, R.string.works_item_11),
        ITEM_12(12, 140, R.string.works_item_12),
        ITEM_13(13, 135, R.string.works_item_13),
        ITEM_14(14, 130, R.string.works_item_14),
        ITEM_15(15, 125, R.string.works_item_15),
        ITEM_16(16, 120, R.string.works_item_16),
        ITEM_17(17, 115, R.string.works_item_17),
        ITEM_18(18, 110, R.string.works_item_18),
        ITEM_19(19, 105, R.string.works_item_19),
        ITEM_20(20, 100, R.string.works_item_20),
        ITEM_21(21, 95, R.string.works_item_21),
        ITEM_22(22, 90, R.string.works_item_22),
        ITEM_23(23, 85, R.string.works_item_23),
        ITEM_24(24, 80, R.string.works_item_24),
        ITEM_25(25, 75, R.string.works_item_25),
        ITEM_26(26, 70, R.string.works_item_26),
        ITEM_27(27, 65, R.string.works_item_27),
        ITEM_28(28, 60, R.string.works_item_28),
        ITEM_29(29, 55, R.string.works_item_29),
        ITEM_30(30, 50, R.string.works_item_30),
        ITEM_31(31, 45, R.string.works_item_31),
        ITEM_32(32, 40, R.string.works_item_32),
        ITEM_33(33, 35, R.string.works_item_33),
        ITEM_34(34, 30, R.string.works_item_34),
        ITEM_35(35, 25, R.string.works_item_35),
        ITEM_36(36, 20, R.string.works_item_36),
        ITEM_37(37, 15, R.string.works_item_37),
        ITEM_38(38, 10, R.string.works_item_38),
        ITEM_39(39, 5, R.string.works_item_39);

        /**
         * These fields are public and final, so the getters below return the same values.
         */
        public final int id;
        public final int weight;
        public final int stringId;

        WorkingFieldType(int id, int weight, int stringId) {
            this.id = id;
            this.weight = weight;
            this.stringId = stringId;
        }

        public int getId() {
            return id;
        }

        public int getWeight() {
            return weight;
        }

        public int getStringId() {
            return stringId;
        }
    }

    /**
     * There are 17 entries, so the weight is 5 × (18 − id). For example, id 1 gives 85 and id 17
     * gives 5.
     */
    public enum IndustryType {
        ITEM_1(1, 85, R.string.industry_item_1),
        ITEM_2(2, 80, R.string.industry_item_2),
        ITEM_3(3, 75, R.string.industry_item_3),
        ITEM_4(4, 70, R.string.industry_item_4),
        ITEM_5(5, 65, R.string.industry_item_5),
        ITEM_6(6, 60, R.string.industry_item_6),
        ITEM_7(7, 55, R.string.industry_item_7),
        ITEM_8(8, 50, R.string.industry_item_8),
        ITEM_9(9, 45, R.string.industry_item_9),
        ITEM_10(10, 40, R.string.industry_item_10),
        ITEM_11(11, 35, R.string.industry_item_11),
        ITEM_12(12, 30, R.string.industry_item_12),
        ITEM_13(13, 25, R.string.industry_item_13),
        ITEM_14(14, 20, R.string.industry_item_14),
        ITEM_15(15, 15, R.string.industry_item_15),
        ITEM_16(16, 10, R.string.industry_item_16),
        ITEM_17(17, 5, R.string.industry_item_17);

        public final int id;
        public final int weight;
        public final int stringId;

        IndustryType(int id, int weight, int stringId) {
            this.id = id;
            this.weight = weight;
            this.stringId = stringId;
        }

        public int getId() {
            return id;
        }

        public int getWeight() {
            return weight;
        }

        public int getStringId() {
            return stringId;
        }
    }

    /**
     * There are 6 entries, so the weight is 5 × (7 − id). For example, id 1 gives 30 and id 6
     * gives 5.
     */
    public enum EmotionalType {
        ITEM_1(1, 30, R.string.emotional_item_1),
        ITEM_2(2, 25, R.string.emotional_item_2),
        ITEM_3(3, 20, R.string.emotional_item_3),
        ITEM_4(4, 15, R.string.emotional_item_4),
        ITEM_5(5, 10, R.string.emotional_item_5),
        ITEM_6(6, 5, R.string.emotional_item_6);

        public final int id;
        public final int weight;
        public final int stringId;

        EmotionalType(int id, int weight, int stringId) {
            this.id = id;
            this.weight = weight;
            this.stringId = stringId;
        }

        public int getId() {
            return id;
        }

        public int getWeight() {
            return weight;
        }

        public int getStringId() {
            return stringId;
        }
    }
}
