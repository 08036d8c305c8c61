/*
 * Creates a new MoodDialoguePreviewAdapter on each invoke, for use wherever a no-argument function
 * is expected.
 */
package com.pelnoren.chunk.app.widget.mood.video

import com.pelnoren.chunk.controller.adapter.mood.edit.MoodDialoguePreviewAdapter

internal object MoodDialoguePreviewAdapterFactory : Function0<MoodDialoguePreviewAdapter> {
    override fun invoke(): MoodDialoguePreviewAdapter = MoodDialoguePreviewAdapter()

}
