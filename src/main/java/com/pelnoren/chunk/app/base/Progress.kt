/*
 * Pairs a progress count with a total, both atomic integers starting at zero.
 */
package com.pelnoren.chunk.app.base

import java.util.concurrent.atomic.AtomicInteger

class Progress {
    val progress = AtomicInteger(0)
    val allCount = AtomicInteger(0)
}
