/*
 * Stores the dialogue center as fractions, plus its own list filled from copy() of each given
 * dialogue.
 */
package com.pelnoren.chunk.model.mood.edit

class MoodMaterialsDialogueSaver(val dialogueCenterXPercent: Float,val dialogueCenterYPercent: Float, d: List<MoodDialogueEntity>) {
    /**对话框*/
    var dialogues: ArrayList<MoodDialogueEntity>

    init {
        this.dialogues = ArrayList(d.size)
        d.forEach {
            this.dialogues.add(it.copy())
        }
    }
}
