/*
 * Named int levels for privacy visibility: 0 means self only, 1 means everyone, and 2 means mutual
 * followers and friends. ALL_PERSON is the level that PrivacyResponseEntity's isXxxOn checks test
 * for.
 */
package com.pelnoren.chunk.model.privacy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface PrivacyType {
    /**
     * 仅自己可见
     *
     */
    int INVISIBILITY = 0;
    /**
     * 所有人可见
     * */
    int ALL_PERSON = 1;
    /**
     * 仅互粉和好友可见
     *
     * */
    int NOT_FOLLOW = 2;


    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface PrivacyTypeDef {

    }
}
