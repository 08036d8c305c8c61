/*
 * Defines the sort orders and category filters for local work drafts, each constant pairing a
 * string resource id for its label with a numeric id starting at 1. ClassifyType constants also
 * hold mutable state shared by every user of the enum: a public count and a selection flag.
 */
package com.pelnoren.chunk.controller.activity.users.work;

import com.pelnoren.party.R;

public interface LocalWorkConfig {

    enum SortType {
        Time(R.string.work_draft_sort_time, 1),
        Storage(R.string.work_draft_sort_size, 2);

        private final int resId;
        private final int id;

        SortType (int resId, int id) {
            this.resId = resId;
            this.id = id;
        }

        public int getResId() {
            return resId;
        }

        public int getId() {
            return id;
        }
    }

    enum ClassifyType {
        All(R.string.work_draft_classify_all, 1),
        Room(R.string.work_draft_classify_room, 2),
        Chorus(R.string.work_draft_classify_chorus, 3),
        Sing(R.string.work_draft_classify_sing, 4),
        Say(R.string.work_draft_classify_say, 5),
        Create(R.string.work_draft_classify_create, 6),
        Play(R.string.work_draft_classify_play, 7),
        Mv(R.string.work_draft_classify_mv, 8),
        Other(R.string.work_draft_classify_other, 9);

        private final int resId;
        private final int id;
        /**
         * False on every constant until setSelected is first called.
         */
        private boolean isSelected;
        /**
         * Public and written directly by callers; findAllTypes sets it back to zero.
         */
        public int num;

        ClassifyType (int resId, int id) {
            this.resId = resId;
            this.id = id;
            this.isSelected = false;
            this.num = 0;
        }

        /**
         * Zeroes the count on every constant before returning them, so callers start a recount
         * from scratch; the constants are shared, so earlier counts are lost.
         */
        public static ClassifyType[] findAllTypes(){
            ClassifyType[] all = ClassifyType.values();
            for(ClassifyType one : all){
                if(one != null){
                    one.num = 0;
                }
            }
            return all;
        }

        public int getResId() {
            return resId;
        }

        public int getId() {
            return id;
        }

        public void setSelected(){
            for(ClassifyType one : ClassifyType.values()){
                if(one != null){
                    // Sets this constant and clears the rest, so afterwards exactly one is
                    // selected; for example Room.setSelected() leaves Room true and All, Chorus
                    // and the others false.
                    one.isSelected = one == this;
                }
            }
        }

        public boolean isSelected() {
            return isSelected;
        }
    }
}
