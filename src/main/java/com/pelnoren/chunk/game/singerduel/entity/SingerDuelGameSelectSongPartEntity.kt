/*
 * Describes one song snippet. It parses the ids, name, lyric and singer list from JSON and turns
 * the name, lyric and singers into display text through LangManager. The lyric is translated as
 * soon as it is set. The name and the singer text are translated on their first read and then
 * cached.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

open class SingerDuelGameSelectSongPartEntity : IEntity {


    var snippetId = 0
    var beatId: Int = -1
    var lyric: String? = null
        private set

    /**
     * Every assignment recomputes lyric, and an empty or null value leaves lyric null.
     */
    private var _originalLyric: String? = null
        set(value) {
            field = value
            if (value != null && value.isNotEmpty()) {
                lyric = LangManager.instance().translateText(field)
            } else {
                lyric = null
            }
        }
    private var _name: String? = null
    /**
     * Translated from _name on the first read while the cached field is null. The cached value is
     * then kept even if initSelf later replaces _name.
     */
    private var name: String? = null
        get() {
            if (field == null) {
                field = LangManager.instance().translateText(_name)
            }
            return field
        }

    private var _singers: Array<String>? = null
    /**
     * Each singer is translated and then joined with "/", so ["A","B"] gives the translations of A
     * and B as "A/B". The field stays null while _singers is null.
     */
    private var singers: String? = null
        get() {
            if (field == null) {
                _singers?.let {
                    field = it.joinToString(separator = "/") { singer ->
                        LangManager.instance().translateText(singer)
                    }
                }
            }
            return field
        }

    constructor()

    constructor(jonsObj: JSONObject?) {
        initSelf(jonsObj)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jonsObj: JSONObject?) {
        if (jonsObj != null) {
            snippetId = jonsObj.optInt("snippetId")
            beatId = jonsObj.optInt("beatId")
            // optString never returns null, so _name is non-null after any non-null input, even if
            // that is an empty string.
            _name = jonsObj.optString("name")
            _originalLyric = jonsObj.optString("lyric")

            jonsObj.optJSONArray("singers")?.let {
                if (it.length() > 0) {
                    // Missing or null array entries become empty strings through optString.
                    val singers = Array(it.length()) { "" }
                    for (i in 0 until singers.size) {
                        singers[i] = it.optString(i)
                    }
                    _singers = singers
                }
            }
        }
    }

    /**
     * Kotlin concatenation turns null parts into the text "null". For example, a missing singer
     * list gives "name-null".
     */
    fun buildBeatNameAndSingerNam(): String {
        return buildSnippetName() + "-" + buildSingerName()
    }

    fun buildSnippetName(): String? {
        return name
    }

    fun buildSingerName(): String? {
        return singers
    }

    override fun assertSelfNonNull(): Boolean {
        // A missing beatId reads as 0 and the default is -1, so both fail. The name may be empty.
        return beatId > 0 && _name != null
    }
}
