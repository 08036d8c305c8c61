/*
 * Groups the constants used in DG user-action reports: action names written as the "type" of each
 * reported entry, scene names sent as sceneType, and search kinds. Each group has a nested
 * annotation that marks where its values are expected.
 */
package com.pelnoren.chunk.model.accompany.daguan;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface DGConfig {
    interface IDGActionType{
        String VIEW = "view";
        String CLOSE = "close";
        String CANCEL = "cancel";
        String COLLECT = "collect";
        String PLAY = "play";
        String SEARCH = "search";
        String SEARCH_CLICK = "search_click";
        String REC_SHOW = "rec_show";
        String REC_CLICK = "rec_click";
        @Target({ElementType.FIELD, ElementType.METHOD,
                ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface IDGActionTypeRef {
        }
    }

    interface IDGSceneType{
        String DEFAULT_SCENE = "";
        /**
         * DGDataManager sends this scene for items that come from the recommend tab.
         */
        String ACCOMPANY_REC_SCENE = "android_accompany_personal";
        @Target({ElementType.FIELD, ElementType.METHOD,
                ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface IDGSceneTypeRef {
        }
    }

    interface IDGSearchType{
        int SONG = 1;
        int SINGER = 2;
        @Target({ElementType.FIELD, ElementType.METHOD,
                ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface IDGSearchTypeRef {
        }
    }
}
