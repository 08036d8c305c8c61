/*
 * Integer codes for the block relation between two users; Def annotates fields, methods,
 * parameters and locals holding one.
 */
package com.pelnoren.chunk.model.user;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface BlockRelation {
    int None = 0;
    int Black = 1;
    int Blacked = 2;
    int BlackEachOther = 3;


    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface Def {

    }
}
