/*
 * Holds one selectable song part for the sing round, reading midi and original strings from JSON
 * after the parent's fields, and publishes a detecting flag to bound views. A view subscribes
 * through bindDetectState, and updateDetectState changes the flag and notifies the bindable, whose
 * next pushes the value to the view.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.binding.MainThreadBindable
import org.json.JSONObject

class SingerDuelGameSingSelectSongPartEntity() : SingerDuelGameSelectSongPartEntity() {
    /**
     * Created on first bind or update; next handles only BIND_TYPE_DETECT_STATE, passing the
     * current _isDetecting to the view, and ignores other types.
     */
    val _detectBindable: MainThreadBindable<SingerDuelGameSnippetDetectStateBinder> by lazy {

        object : MainThreadBindable<SingerDuelGameSnippetDetectStateBinder>() {
            override fun next(type: Int, view: SingerDuelGameSnippetDetectStateBinder, extraObj: Any?) {
                when (type) {
                    BIND_TYPE_DETECT_STATE -> {
                        view.onDetectStateChanged(_isDetecting)
                    }
                }
            }

            override fun checkBinder(type: Int, view: SingerDuelGameSnippetDetectStateBinder?) {

            }
        }
    }
    constructor(jsonObj: JSONObject?) : this() {
        // The parent's parse runs first, then this class's override reads midi and original.
        super.initSelf(jsonObj)
        initSelf(jsonObj)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObj: JSONObject?) {
        if (jsonObj != null) {
            // A missing key gives an empty string, not null.
            midi = jsonObj.optString("midi")
            original = jsonObj.optString("original")
        }
    }

    var midi: String? = null
    var original: String? = null
    var _isDetecting = false
    fun bindDetectState(type: Int, binder: SingerDuelGameSnippetDetectStateBinder, notifyNow: Boolean): DataBindingSubscription {
        return _detectBindable.bind(type, binder, notifyNow)
    }

    fun updateDetectState(isDetecting: Boolean) {
        // Notifies only on a real change, so calling with true twice sends one notification.
        if (this._isDetecting != isDetecting) {
            this._isDetecting = isDetecting
            _detectBindable.notifyDataChanged(BIND_TYPE_DETECT_STATE)
        }
    }
    interface SingerDuelGameSnippetDetectStateBinder {
        fun onDetectStateChanged(isDetecting: Boolean)
    }

    companion object {
        const val BIND_TYPE_DETECT_STATE = 1
    }
}
