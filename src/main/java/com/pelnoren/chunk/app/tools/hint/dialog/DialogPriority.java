package com.pelnoren.chunk.app.tools.hint.dialog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 对话框的优先级
 */
@Target({ElementType.LOCAL_VARIABLE, ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface DialogPriority {
}
