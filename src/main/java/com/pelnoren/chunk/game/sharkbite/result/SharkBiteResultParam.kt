/*
 * Passes one finishing-process result to the result page through a single process-wide slot: set
 * it before opening the page, and read it there once.
 */
package com.pelnoren.chunk.game.sharkbite.result

import com.pelnoren.chunk.game.sharkbite.entity.process.ProcessParams

class SharkBiteResultParam {

    companion object {

        /**
         * Holds at most one pending value; a second set before a read overwrites the first.
         */
        private var mParams: ProcessParams.FinishingProcessParam? = null

        fun setGameResultParam(message: ProcessParams.FinishingProcessParam) {
            mParams = message
        }

        /** Returns the stored result once and clears it. */
        fun getResultMessage(): ProcessParams.FinishingProcessParam? {
            // apply returns the old value while its block empties the slot, so a second read gets
            // null.
            return mParams.apply {
                mParams = null
            }
        }
    }
}
