/*
 * Creates a new LyricViewTools instance each time it is invoked.
 */
package com.pelnoren.chunk.app.lyric.view

internal object ToolsInitializer : () -> LyricViewTools {
    override fun invoke(): LyricViewTools {
        return LyricViewTools()
    }
}
