/*
 * Drives a sticker page that shows only the loading and failed states of a StateFrameLayout. Its
 * request, success and VIP methods are empty, so this holder never loads or displays stickers
 * itself. The caller switches the state and may install a retry callback that the failed page
 * triggers.
 */
package com.pelnoren.chunk.controller.fragment.v2face.sticker;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.party.R;

import java.util.List;

public final class FanciedStickerPageHolder extends StickerPageHolder {

    private final StateFrameLayout chatStickerPage_sfl_state;

    public FanciedStickerPageHolder(View rootView) {
        chatStickerPage_sfl_state = rootView.findViewById(R.id.chatStickerPage_sfl_state);
    }

    @Override
    public void requestStickers() {

    }

    /**
     * Null clears the retry listener; otherwise the Runnable is adapted by method reference to the
     * listener type that resetOnRetryListener expects.
     */
    public void setOnFailedPageClickedListener(Runnable onFailedPageClickListener) {
        if (onFailedPageClickListener == null) {
            chatStickerPage_sfl_state.resetOnRetryListener(null);
        } else {
            chatStickerPage_sfl_state.resetOnRetryListener(onFailedPageClickListener::run);
        }
    }

    @Override
    public void refreshToLoadingState() {
        // 1: loading state
        chatStickerPage_sfl_state.setState(1);
    }

    @Override
    public void refreshToSucceedState(List<TextureInfo> textures) {

    }

    @Override
    public void refreshToFailedState() {
        // 2: failed state
        chatStickerPage_sfl_state.setState(2);
        // The hint view is looked up after switching to the failed state and may be missing, hence
        // the null check; when found, its text becomes the retry string underlined over its full
        // length.
        TextView failed_tv_hint = chatStickerPage_sfl_state.findViewById(R.id.btUnderlineText);
        if (failed_tv_hint != null) {
            String tip = failed_tv_hint.getResources().getString(R.string.voice_seats_retry);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(tip);
            UnderlineSpan span = new UnderlineSpan();
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            failed_tv_hint.setText(spannableString);
        }
    }

    @Override
    public void refreshVipState() {

    }
}
