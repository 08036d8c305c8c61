/*
 * Thrown when a line carries an offset tag, so the input is not plain text.
 */
package com.pelnoren.chunk.app.lyric.parser

class NotTextLyricException : IllegalArgumentException()
