/*
 * Adapts the shared text input screen for the claw-doll room. A horizontal row of quick phrases is
 * added. Tapping a phrase returns it in the result intent under a fixed key with the room
 * text-input result code, then closes the screen. Quick-phrase and voice icons are cleared, and
 * image stickers are disabled.
 */
package com.pelnoren.chunk.controller.activity.claw.room;

import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.common.intent.IntentCode;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.adapter.claw.room.ChatMsgInputPhraseAdapter;
import com.pelnoren.party.R;

public class ChatMsgInputActivity extends TextInputActivity {

    @Override
    public void initViews() {
        // Base setup runs first, and the lines below then adjust views it prepared, such as
        // roomTextInput_ll_content.
        super.initViews();
        RecyclerView phraseRecyclerView = findViewById(R.id.phraseRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        phraseRecyclerView.setLayoutManager(layoutManager);
        ChatMsgInputPhraseAdapter chatMsgInputPhraseAdapter = new ChatMsgInputPhraseAdapter(this);
        // Finishing here sends the phrase back immediately; the typed text field is not used for
        // this path.
        chatMsgInputPhraseAdapter.setItemClickListener(s -> {
            addDataToResultIntent("claw_doll_room_quick_phrase", s);
            mResultCode = IntentCode.ROOM_INPUT_TEXT;
            finish();
        });
        phraseRecyclerView.setAdapter(chatMsgInputPhraseAdapter);
        roomTextInput_ll_content.setBackground(null);
    }

    @Override
    protected void setIconResources(Resources res) {
        mEmojiDrawable = ResourcesCompat.getDrawable(res, R.drawable.button_c_room_talk_face_normal, null);
        mKeyboardDrawable = ResourcesCompat.getDrawable(res, R.drawable.button_c_room_talk_keyboard_normal, null);
        // Both icons are left null; in this screen quick phrases come from the row above instead.
        mQuickPhraseDrawable = null;
        mVoiceDrawable = null;
        // The 220 dp height is converted to pixels for this device's density.
        mEmojiAreaHeight = DipPxConversion.dip2px(this, 220.0F);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.claw_doll_send_edit_chat_layout;
    }

    @Override
    protected boolean hasImageSticker() {
        return false;
    }
}
