/*
 * Factory that builds a new default CharactersFilter on every call.
 */
package com.pelnoren.chunk.app.widget.user

import com.pelnoren.chunk.app.widget.textview.vector.CharactersFilter

private object NicknameViewCharacterFilterFactory : () -> CharactersFilter {
    override fun invoke() = CharactersFilter()
}
