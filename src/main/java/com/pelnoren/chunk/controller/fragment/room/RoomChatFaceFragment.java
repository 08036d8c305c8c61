/*
 * Shows a grid of emoji code points in a room chat panel and reports taps as strings. When the
 * view is created, the layout is inflated and the grid's click handler is wired. initData then
 * chooses one of two EmojiConfig lists by SDK level and binds it through RoomChatFaceAdapter. On a
 * tap, the integer at that position is turned into a String with Character.toChars and passed,
 * with the position, to the registered listener.
 */
package com.pelnoren.chunk.controller.fragment.room;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.config.EmojiConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.adapter.room.RoomChatFaceAdapter;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 房间聊天 表情列表
 *
 */
public class RoomChatFaceFragment extends BaseFragment {
    private GridView chat_face_gv;
    /**
     * Holds code points filled by initData; the click handler indexes it by grid position, so it
     * must be the same list the adapter was built from.
     */
    private List<Integer> emojiList;
    private OnEmojiClickedListener onEmojiClickedListener;
    private boolean isMainFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_face, container, false);
        // initView must run first: initData only sets the adapter when chat_face_gv is already
        // non-null.
        initView(view);
        initData();
        return view;
    }

    public void setFrom(boolean isMainFragment) {
        this.isMainFragment = isMainFragment;
    }

    private void initView(View view) {
        chat_face_gv = (GridView) view.findViewById(R.id.chat_face_gv);
        chat_face_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmojiClickedListener != null) {
                    // Character.toChars yields two chars for a supplementary code point (for
                    // example 0x1F600 gives a surrogate pair) and one char for a BMP value such as
                    // 0x263A.
                    onEmojiClickedListener.onItemClick(position, new String(Character.toChars(emojiList.get(position))));
                }
            }
        });
    }

    public interface OnEmojiClickedListener {
        void onItemClick(int position, String emoji);
    }

    public void setOnEmojiClickedListener(OnEmojiClickedListener onEmojiClickedListener) {
        this.onEmojiClickedListener = onEmojiClickedListener;
    }

    private void initData() {
        // API level 18 or lower takes getHightVersionEmojiList; any higher level takes
        // getLowVersionEmojiList.
        if (Build.VERSION.SDK_INT <= 18) {
            emojiList = EmojiConfig.getHightVersionEmojiList();
        } else {
            emojiList = EmojiConfig.getLowVersionEmojiList();
        }
        FragmentActivity activity = getActivity();
        // With an empty list or a missing or finishing activity, no adapter is set and the grid
        // stays empty.
        if (!CollectionUtils.isEmpty(emojiList) && activity != null && !activity.isFinishing()) {
            RoomChatFaceAdapter roomChatFaceAdapter = new RoomChatFaceAdapter(activity, emojiList);
            if (chat_face_gv != null) {
                chat_face_gv.setAdapter(roomChatFaceAdapter);
            }
        }
    }


}
