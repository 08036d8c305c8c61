/*
 * Annotation type with no members and no retention or target declared.
 */
package com.pelnoren.chunk.app.tools.hint;

public @interface GravityConfig {}
