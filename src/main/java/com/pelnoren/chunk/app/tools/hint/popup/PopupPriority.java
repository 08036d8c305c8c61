/*
 * Member-less marker annotation for fields, methods, parameters and local variables.
 */
package com.pelnoren.chunk.app.tools.hint.popup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface PopupPriority {
}
