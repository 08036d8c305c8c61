/*
 * Defines the two record tab ids (0 for bombs, 1 for treasure chest), an IntDef annotation that
 * limits int tab parameters to them, and listener interfaces for retrying a tab and for clicks on
 * filter options.
 */
package com.pelnoren.chunk.controller.activity.roomsub.record;

import android.view.View;

import androidx.annotation.IntDef;

import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public abstract class PopBeansAndTreasureChestViewPagePagination {
    public static final int POP_BEANS = 0;
    public static final int TREASURE_CHEST = 1;

    /**
     * IntDef is checked only by lint at build time; ints are not validated at runtime.
     */
    @IntDef(value = { POP_BEANS, TREASURE_CHEST })
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
    public @interface PopBeansAndTreasureChestViewPagePaginationStatus {}

    public interface OnRetryPopBeansAndTreasureChestListener {
        void onRetry(@PopBeansAndTreasureChestViewPagePagination.PopBeansAndTreasureChestViewPagePaginationStatus int type);
    }

    public interface OnOptionClickListener {
        /**
         * Gets the choices on offer, the view to anchor them to, and the index of the selected
         * option.
         */
        void onOptionClick(PopChooseTypeWindow.PopChooseTypeEntity[] peTreasures, View anchor, int currentOption);
    }
}
