/*
 * Returns the shared SVGAParser, initialized with the owner view's context on every call.
 */
package com.pelnoren.chunk.app.widget.user

import com.opensource.svgaplayer.SVGAParser

private class NicknameViewSvgaParserProvider(private val owner: NicknameView) : () -> SVGAParser {
    override fun invoke(): SVGAParser {
        val svgaParser = SVGAParser.shareParser()
        svgaParser.init(owner.context)
        return svgaParser
    }
}
