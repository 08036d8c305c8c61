/*
 * Marker type extending Effect without adding any members.
 */
package com.mc.render7;

import com.mc.filter4.Effect;

public interface Renderer extends Effect {
}
