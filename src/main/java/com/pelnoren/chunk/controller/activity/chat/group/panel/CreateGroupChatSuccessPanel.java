/*
 * Shows a full-screen, cancelable dialog after a group chat is created, with the group's cover and
 * name and a choice to invite friends or close. setData must run before the view is inflated,
 * because onInflateView reads groupId, name and cover once to fill the image and title. The invite
 * click later copies the same three fields into a ShareContract.ChatGroup that it sends to
 * ShareInviteActivity. One shared click listener serves every clickable view.
 */
package com.pelnoren.chunk.controller.activity.chat.group.panel;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.controller.activity.share.invite.ShareInviteActivity;
import com.pelnoren.chunk.controller.activity.share.v2.ShareContract;
import com.pelnoren.party.R;

public class CreateGroupChatSuccessPanel extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    private String groupId;
    private String name;
    private String cover;

    /**
     * Stores the values read at inflation and on invite; calling it after the view exists does not
     * refresh the image or title already shown.
     */
    public void setData(String groupId, String name, String cover) {
        this.groupId = groupId;
        this.name = name;
        this.cover = cover;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.create_group_chat_success_panel_layout, container, false);
        ImageView image = view.findViewById(R.id.createGroupChatPanel_image);
        BaseTextView title = view.findViewById(R.id.createGroupChatPanel_name);

        view.findViewById(R.id.createGroupChatPanel_invite).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.createGroupChatPanel_later).setOnClickListener(onBaseClickListener);
        // The root also gets the listener, but the switch has no case for its id, so a tap there
        // takes no action.
        view.findViewById(R.id.createGroupChatPanel_root).setOnClickListener(onBaseClickListener);
        ImageLoader.ins().displayImage(cover, image);
        title.setText(name);

        // Window settings are applied here only when the dialog and its window already exist; if
        // either is null the panel keeps the base class defaults.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setNavigationBarColor(0xFF000000);
                // Width and height MATCH_PARENT make the window cover the screen, and
                // onWindowAttributesChanged pushes the edited attributes back to the window.
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.CENTER;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.onWindowAttributesChanged(lp);
            }
        }

        return view;
    }

    @Override
    protected void onViewCreated() {
        supportStatusBar(false);
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.UserPanelDialog;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return DialogFragment.STYLE_NO_FRAME;
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.createGroupChatPanel_invite:
                    // 邀请好友
                    FragmentActivity activity = getActivity();
                    // The share screen is started only from a live, non-finishing activity, but
                    // the panel dismisses itself in every case.
                    if (activity != null && !activity.isFinishing()) {
                        Intent intent = new Intent(getContext(), ShareInviteActivity.class);
                        intent.putExtra("from", 26);
                        ShareContract.ChatGroup chatGroup = new ShareContract.ChatGroup();
                        chatGroup.groupId = groupId;
                        chatGroup.groupCover = cover;
                        chatGroup.groupName = name;
                        intent.putExtra("info", chatGroup);
                        activity.startActivity(intent);
                    }
                    dismiss();
                    break;
                case R.id.createGroupChatPanel_later:
                    dismiss();
                    break;
            }
        }
    };

    @Override
    protected String provideTag() {
        return "CreateGroupChatSuccessPanel";
    }

    /**
     * Priority value reported to DialogHint through AutoPriorityProvider.
     */
    @Override
    public int providePriority() {
        return 200;
    }
}
