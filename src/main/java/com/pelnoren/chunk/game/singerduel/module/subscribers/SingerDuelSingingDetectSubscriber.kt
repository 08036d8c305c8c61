/*
 * Reports a finished check of the local player's singing, with the recorded audio file, its score,
 * the room, play, pipeline and snippet identifiers, and whether the file should be uploaded.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

import java.io.File

interface SingerDuelSingingDetectSubscriber {
    fun onSelfSingingDetected(
        uploadAudioFile: Boolean,
        roomId: String?,
        playId: String?,
        pipelineId: Int,
        snippetId: Int,
        audioFile: File,
        score: Int)
}
