/*
 * Groups the fashion constants: item-type codes, filter-type codes, marker annotations for fields
 * and parameters that hold them, and a Utils class. Utils maps a sex code or a filter code to
 * Android drawable and string resource ids.
 */
package com.pelnoren.chunk.model.user.fashions;

import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 时装相关配置常量
 *
 */
public interface FashionsConfig {
    interface ItemType {
        int ITEM = 1;
        int FRAGMENT = 2;
    }

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface FashionsItemType {
    }

    interface FilterType {
        int NEW_POSSESSED = 1;
        int HIGH_LEVEL = 2;
        int NEW_ORDER = 3;
    }

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface FilterTypeRef {
    }

    /**
     * Its methods are instance methods, so callers need a Utils instance to use them.
     */
    class Utils {
        public int getFashionDefaultDrawableResId(int sex) {
            // Only sex 1 selects the boy resource; 0 or any other value falls to the girl one, and
            // the two methods below follow the same rule.
            return 1 == sex ? R.drawable.avatar_boy_default : R.drawable.avatar_girl_default;
        }

        public int getFashionBackgroundDrawableResId(int sex) {
            return 1 == sex ? R.drawable.avatar_background_boy : R.drawable.avatar_background_girl;
        }

        public int getFashionSwitchSexButtonDrawableResId(int sex) {
            return (1 == sex) ? R.drawable.avatar_me_male : R.drawable.avatar_me_female;
        }

        public int getFashionsFilterTypeTextResId(int filterType) {
            switch (filterType) {
                case FashionsConfig.FilterType.NEW_POSSESSED:
                    return R.string.fashion_reloading_new_possessed;
                case FashionsConfig.FilterType.HIGH_LEVEL:
                    return R.string.fashion_reloading_high_level;
                case FashionsConfig.FilterType.NEW_ORDER:
                    return R.string.fashion_reloading_new_order;
            }
            // An unknown filter code returns -1, which is not a usable resource id, so callers
            // must check for it before loading a string.
            return -1;
        }
    }
}
