/*
 * Marker for int values used as operator-table priorities, such as in hideBelowPriority.
 */
package com.pelnoren.chunk.app.tools.hint.operator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface OperatorTablePriority {
}
