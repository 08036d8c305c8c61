/*
 * Maps URI strings to a storage scheme by matching a known prefix, and adds or strips that prefix.
 * ofUri returns the first constant in declaration order whose prefix matches. It falls back to
 * UNKNOWN for null or empty input.
 */
package com.mc.modelkit.config

import java.util.Locale

enum class MCModelScheme (val uriPrefix: String) {

    ASSET("assets://"),
    FILE("file://"),

    UNKNOWN("");

    fun wrap(path: String) = uriPrefix + path

    fun crop(uri: String): String {
        require(belongsTo(uri)) {
            String.format(Locale.ENGLISH, "URI [%1\$s] doesn't have expected scheme [%2\$s]", uri, this)
        }
        return uri.substring(uriPrefix.length)
    }

    private fun belongsTo(uri: String): Boolean {
        return uri.lowercase(Locale.ROOT).startsWith(uriPrefix)
    }

    companion object {
        fun ofUri(uri: String?): MCModelScheme {
            uri?.let {
                if (it.isNotEmpty()) {
                    for (scheme in values()) {
                        if (scheme.belongsTo(it)) return scheme
                    }
                }
            }

            return UNKNOWN
        }
    }

}
