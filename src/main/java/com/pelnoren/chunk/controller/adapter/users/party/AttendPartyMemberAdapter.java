/*
 * Feeds a list with party member rows, each showing a round avatar, nickname and level; tapping a
 * row opens the user panel dialog for that member. Each row's inner holder also serves as the
 * row's click listener. The member bound last is kept as the name view's tag, so a recycled row
 * always opens the member it currently shows. addData appends to the backing list and setData
 * replaces it, and each calls notifyDataSetChanged only when the list really changed.
 */
package com.pelnoren.chunk.controller.adapter.users.party;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.UserPanelOrigin;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 参会成员
 *
 */
public class AttendPartyMemberAdapter extends BaseAdapter {
    /**
     * Owned by the adapter; callers' lists are copied in element by element, so later changes to
     * the passed list do not reach the rows.
     */
    private final ArrayList<BaseUserEntity> list = new ArrayList<>();
    private LayoutInflater mInflater;

    private final DisplayImageOptions mOptions;

    public AttendPartyMemberAdapter(Context context) {
        super();
        mInflater = LayoutInflater.from(context);
        // Avatar options built from the default head drawable with a circle displayer, shared by
        // every row.
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BaseUserEntity getItem(int position) {
        // An out-of-range position yields null instead of throwing; getView checks for that and
        // leaves the row as it was.
        return position >= 0 && position < getCount() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row gets a new holder, which tags the row with itself; a recycled row gets its
        // holder back from that tag.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder(mInflater, parent);
            convertView = viewHolder.root;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BaseUserEntity member = getItem(position);
        // With no member the view keeps whatever it showed before, possibly another member from
        // recycling.
        if (member != null) {
            viewHolder.setData(member, position);
        }
        return convertView;
    }

    /**
     * Registers itself as the row's click listener in its constructor, so a tap arrives in
     * onBaseClick with the row view.
     */
    class ViewHolder extends OnBaseClickListener {
        View root;
        ImageView user_head;
        UserLevelView userLevelView;
        TextView user_name;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            root = inflater.inflate(R.layout.item_room_member, parent, false);
            user_head = (ImageView) root.findViewById(R.id.user_head);
            userLevelView = (UserLevelView) root.findViewById(R.id.userLevelView);
            user_name = (TextView) root.findViewById(R.id.user_name);
            root.setTag(this);
            root.setOnClickListener(this);
        }

        @Override
        public void onBaseClick(View v) {
            if (v == root) {
                Object object = user_name.getTag();
                // The tag is null until setData has run on this holder, and then the tap does
                // nothing.
                if (object != null && object instanceof BaseUserEntity) {
                    BaseUserEntity tag = (BaseUserEntity) object;
                    // The row's context is cast to BaseActivity, so the list must be hosted in
                    // one, or the cast throws.
                    UserPanelDialog.show((BaseActivity) v.getContext(), UserPanelOrigin.FROM_JOIN_PARTY_MEMBER, tag.getUserId(), tag, false, new UserPanelDialog.UserPanelListenerAdapter() {
                        @Override
                        public boolean onIntoRoomClicked(String id, RoomConfig.RoomTypeEnum roomTypeEnum) {
                            // Going into a room closes the panel. The other callbacks do nothing.
                            UserPanelDialog.close();
                            return false;
                        }
                    });
                }
            }
        }

        public void setData(BaseUserEntity member, int position) {
            ImageLoader.getInstance().displayImage(member.getPortrait(), user_head, mOptions);
            user_name.setText(member.getNickname());
            userLevelView.setUserLevel(member.getLevel());
            // The member is stored on the name view so onBaseClick can find it without knowing the
            // position.
            user_name.setTag(member);
        }
    }

    /**
     * A null or empty list changes nothing and triggers no redraw.
     */
    public void addData(ArrayList<BaseUserEntity> members) {
        if (!CollectionUtils.isEmpty(members)) {
            list.addAll(members);
            notifyDataSetChanged();
        }
    }

    /**
     * Notifies only if something was cleared or added: an empty adapter given an empty list stays
     * silent, while a filled adapter given null is cleared and redrawn.
     */
    public void setData(ArrayList<BaseUserEntity> members) {
        boolean hasNeedNotifyDataSetChanged = false;
        if (getCount() > 0) {
            list.clear();
            hasNeedNotifyDataSetChanged = true;
        }
        if (!CollectionUtils.isEmpty(members)) {
            list.addAll(members);
            hasNeedNotifyDataSetChanged = true;
        }
        if (hasNeedNotifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

}
