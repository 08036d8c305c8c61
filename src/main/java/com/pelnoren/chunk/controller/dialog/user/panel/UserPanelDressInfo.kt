/*
 * Holds a user's decoration ids as nullable Ints, along with a decorationShow flag. isValid turns
 * that flag into true for 1, false for 0 and null for any other value.
 */
package com.pelnoren.chunk.controller.dialog.user.panel

class UserPanelDressInfo {
    var car: Int? = null
    var pendant: Int? = null
    var panel: Int? = null
    var onMicQueue: Int? = null
    var inMicQueue: Int? = null

    var chatEffect: Int? = null
    var profileEffect: Int? = null

    var decorationShow: Int? = null

    constructor(car: Int, pendant: Int, panel: Int, onMicQueue: Int, inMicQueue: Int,
                chatEffect: Int, profileEffect: Int, decorationShow: Int) {
        this.car = car
        this.pendant = pendant
        this.panel = panel

        this.onMicQueue = onMicQueue
        this.inMicQueue = inMicQueue

        this.chatEffect = chatEffect
        this.profileEffect = profileEffect

        this.decorationShow = decorationShow
    }

    /**
     * This constructor sets every decoration id to 0 and keeps only the show flag. The assignment
     * in its body stores the same decorationShow value a second time.
     */
    constructor(decorationShow: Int) : this(0, 0, 0, 0, 0, 0, 0, decorationShow) {
        this.decorationShow = decorationShow
    }

    fun isValid(): Boolean? {
        return when (decorationShow) {
            1 -> true
            0 -> false
            else -> null
        }
    }

}
