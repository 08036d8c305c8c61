/*
 * Hosts the default private-chat screen by placing a ChatDefaultFragment into the layout's root
 * view. It tells the fragment it was opened from this activity, takes no intent parameters, loads
 * no data of its own, and answers both immersive-hint questions with false.
 */
package com.pelnoren.chunk.controller.activity.chat;

import android.os.Bundle;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.controller.activity.chat.detail.holder.PrivateChatImmersiveHintDependency;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

/**
 * 私聊默认页面
 */
public class ChatDefaultActivity extends BaseActivity implements PrivateChatImmersiveHintDependency {

    @Override
    public void receiveParam() {

    }

    @Override
    public void initViews() {
        // The layout must be set first, because the fragment transaction below needs
        // R.id.root_view to exist.
        setContentView(R.layout.chat_default_layout);
        ChatDefaultFragment mFragment = new ChatDefaultFragment();
        Bundle bundle = new Bundle();
        // Lets the fragment tell this host apart from other places where it is embedded.
        bundle.putBoolean("is_from_default_activity", true);
        mFragment.setArguments(bundle);
        // replace() rather than add(), so only one fragment sits in the container after this runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.root_view, mFragment).commit();
    }

    @Override
    public void initData() {

    }

    /**
     * Immersive hints are turned off for single users on this page.
     */
    @Override
    public boolean shouldShowImmersiveHint(BaseUserEntity baseUserEntity) {
        return false;
    }

    /**
     * The same holds for group chats.
     */
    @Override
    public boolean shouldShowImmersiveHint(AbsChatGroupEntity groupEntity) {
        return false;
    }
}
