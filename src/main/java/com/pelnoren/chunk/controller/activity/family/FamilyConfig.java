/*
 * Holds shared constants and lookups for the family screens: membership checks on an int flag,
 * list sources with flags for which item parts to show, join-button states with their string,
 * color and background resources, plaza tabs, recognition codes and member roles. The lookups map
 * a server value to a constant. PlazaStatus.look and PlazaTab.look return null when nothing
 * matches, while MemberRole.look falls back to visitor.
 */
package com.pelnoren.chunk.controller.activity.family;

import com.pelnoren.party.R;

public interface FamilyConfig {

    static boolean isMember(int isMember) {
        // Only the value 1 counts as membership; 0, 2 and any other value are not.
        return isMember == 1;
    }

    static boolean hasFamily(int isMember) {
        // True for 1, which is membership, and for 0, which is OTHER_FAMILY. For example,
        // hasFamily(0) is true and hasFamily(3) is false.
        return isMember(isMember) || isMember == ButtonStatus.OTHER_FAMILY;
    }

    enum DataStatus {
        Unknown, Requesting, Success, Failed
    }

    /**
     * Each constant carries a source string and four display flags read through the accessors.
     * MemberList and AnchorList share the string "list", so source() alone can't tell them apart.
     */
    enum Source {
        Transfer("transfer", true, true, false, true),
        MemberList("list", true, false, true, true),
        AnchorList("list", false, false, false, false);

        Source(String source, boolean showRoom, boolean showTrans, boolean showMore, boolean showOnline) {
            this.source = source;
            this.showRoom = showRoom;
            this.showTrans = showTrans;
            this.showMore = showMore;
            this.showOnline = showOnline;
        }

        private final String source;
        private final boolean showRoom;
        private final boolean showTrans;
        private final boolean showMore;
        private final boolean showOnline;

        public String source() {
            return source;
        }

        public boolean showRoom() {
            return showRoom;
        }

        public boolean showTrans() {
            return showTrans;
        }

        public boolean showMore() {
            return showMore;
        }

        public boolean showOnline() {
            return showOnline;
        }
    }

    enum PlazaStatus {
        /**
         * Each constant's type equals its ButtonStatus value. OTHER_FAMILY (0) has no constant
         * here.
         */
        Joined(ButtonStatus.JOINED, R.string.family_plaza_join, R.string.family_plaza_join, R.color.design_white, R.drawable.shape_half_circle_solid_9171f7_stroke_none),
        Full(ButtonStatus.FULL, R.string.family_plaza_full, R.string.family_plaza_full, R.color.color_9171F7, R.drawable.shape_half_circle_solid_f4f0ff_stroke_none),
        Join(ButtonStatus.JOIN, R.string.family_plaza_join, R.string.family_home_join, R.color.design_white, R.drawable.shape_half_circle_solid_9171f7_stroke_none),
        Apply(ButtonStatus.APPLY, R.string.family_plaza_apply, R.string.family_home_apply_join, R.color.design_white, R.drawable.shape_half_circle_solid_9171f7_stroke_none),
        Applied(ButtonStatus.APPLIED, R.string.family_plaza_applied, R.string.family_plaza_applied, R.color.color_9171F7, R.drawable.shape_half_circle_solid_f4f0ff_stroke_none);

        private final int type;
        private final int stringRes;
        private final int homeStringRes;
        private final int textColorRes;
        private final int bgDrawableRes;

        PlazaStatus(int type, int stringRes, int homeStringRes, int textColorRes, int bgDrawableRes) {
            this.type = type;
            this.stringRes = stringRes;
            this.homeStringRes = homeStringRes;
            this.textColorRes = textColorRes;
            this.bgDrawableRes = bgDrawableRes;
        }

        public int getType() {
            return type;
        }

        public int getStringRes() {
            return stringRes;
        }

        public int getHomeStringRes() {
            return homeStringRes;
        }

        public int getTextColorRes() {
            return textColorRes;
        }

        public int getBgDrawableRes() {
            return bgDrawableRes;
        }

        /**
         * Linear search by type; returns null for values with no constant, such as 0 or 6, so
         * callers must handle null.
         */
        public static PlazaStatus look(int type) {
            for (PlazaStatus status : values()) {
                if (status != null && status.type == type) {
                    return status;
                }
            }
            return null;
        }
    }

    enum PlazaTab {
        Recommend("familyRecommend", R.string.family_plaza_tab_recommend),
        Newest("familyNewest", R.string.family_plaza_tab_newest);

        PlazaTab(String tabName, int tabResName) {
            this.tabName = tabName;
            this.tabResName = tabResName;
        }

        private final String tabName;
        private final int tabResName;

        public int tabResName() {
            return tabResName;
        }

        /**
         * Exact, case-sensitive match on the tab name. A null or unknown name gives null.
         */
        public static PlazaTab look(String tabName) {
            for (PlazaTab tab : values()) {
                if (tab.tabName.equals(tabName)) {
                    return tab;
                }
            }
            return null;
        }
    }

    /**
     * Annotation used only as a holder for int constants, which are implicitly public static
     * final. Values 1 to 5 match PlazaStatus types, and JOINED shares the value 1 that isMember
     * accepts.
     */
    @interface ButtonStatus {
        int OTHER_FAMILY = 0;
        int JOINED = 1;
        int FULL = 2;
        int JOIN = 3;
        int APPLY = 4;
        int APPLIED = 5;
    }

    public @interface FamilyRecognition {
        int UNKNOWN_FAMILY = -1;
        int NONE_FAMILY = 0;
        int SAME_FAMILY = 1;
        int DIFFERENT_FAMILY = 2;
    }

    /**
     * Declared from highest to lowest rank, and weight 1 to 4 follows the same order. The compare
     * methods rely on that declaration order, so inserting a constant changes the rankings.
     * visitor has 0 for both background resources.
     */
    enum MemberRole {
        Owner("owner", R.string.family_patriarch, R.string.chat_group_owner, R.drawable.shape_gradient_fc6161_to_fe8dc6_radius_7_5dp, R.drawable.shape_gradient_ff583c_ffb468_radius_7_5, 1),
        Deputy("deputy", R.string.family_vice_captain, R.string.chat_group_admin, R.drawable.shape_gradient_5fa1f5_to_6fdbf7_radius_7_5dp, R.drawable.shape_gradient_5fa1f5_to_6fdbf7_radius_7_5dp, 2),
        Member("member", R.string.family_member, R.string.family_member, R.drawable.shape_solid_b19f9_radius_7_5dp, R.drawable.shape_solid_b19f9_radius_7_5dp, 3),
        visitor("visitor", R.string.family_unknown, R.string.family_unknown, 0, 0, 4);

        public final String role;
        public final int strResId;
        public final int subStrResId;
        public final int bgResId;
        public final int groupBgResId;
        public final int weight;

        MemberRole(String role, int strResId, int subStrResId, int bgResId, int groupBgResId, int weight) {
            this.role = role;
            this.strResId = strResId;
            this.subStrResId = subStrResId;
            this.bgResId = bgResId;
            this.groupBgResId = groupBgResId;
            this.weight = weight;
        }

        /**
         * Unknown or null role strings map to visitor rather than null, because equals on null
         * returns false.
         */
        public static MemberRole look(String role) {
            MemberRole result = visitor;
            for (MemberRole memberRole : values()) {
                if (memberRole.role.equals(role)) {
                    result = memberRole;
                    break;
                }
            }
            return result;
        }

        public boolean compare(MemberRole v) {
            // True only when this role ranks strictly above v. For example, Owner.compare(Deputy)
            // is true and Deputy.compare(Owner) is false.
            return ordinal() < v.ordinal();
        }

        public boolean compareEqual(MemberRole v) {
            // Like compare, but an equal role also passes, so Member.compareEqual(Member) is true.
            return ordinal() <= v.ordinal();
        }

        public boolean isAdministrator() {
            return this == Owner || this == Deputy;
        }
    }
}
