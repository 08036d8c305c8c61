/*
 * Callback that receives the text of a tapped quick phrase.
 */
package com.pelnoren.chunk.controller.adapter.room;

public interface QuickPhraseClickListener {
    void onPhraseClicked(String phrase);
}
