/*
 * Declares no methods; implementing it adds no behaviour and only marks a type.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

public interface ScoreDisplayHolder {
}
