/*
 * Groups chat position modes for IM use.
 */
package com.pelnoren.chunk.app.im;

public class IMManagerPartyEnum {

    public enum ChatPositionMode {
        NORMAL,
        SEARCH;

        /**
         * Rebuilds a mode from an int: 1 (SEARCH's ordinal) gives SEARCH, and any other value
         * gives NORMAL.
         */
        public static ChatPositionMode valueOf(int valueOf) {
            ChatPositionMode returnValue = NORMAL;
            if (valueOf == SEARCH.ordinal()) {
                returnValue = SEARCH;
            }
            return returnValue;
        }
    }
}
