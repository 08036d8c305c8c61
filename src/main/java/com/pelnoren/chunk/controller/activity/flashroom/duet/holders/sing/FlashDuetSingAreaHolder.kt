/*
 * Declares an empty internal holder class with no fields or behavior.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.sing

internal class FlashDuetSingAreaHolder {
}
