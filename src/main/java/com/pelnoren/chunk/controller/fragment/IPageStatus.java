/*
 * Integer page-load states, with an annotation type that can mark fields, methods, parameters and
 * locals holding them.
 */
package com.pelnoren.chunk.controller.fragment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface IPageStatus {

    int NONE = 0;
    int LOADING = 1;
    int SUCCESS = 2;
    int FAILED = 3;
}
