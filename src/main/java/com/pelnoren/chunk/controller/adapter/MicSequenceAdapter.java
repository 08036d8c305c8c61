/*
 * Backs an AdapterView with a microphone queue of users, where row 0 is the one currently on the
 * mic and gets an animated indicator, and every row shows its 1-based place. The adapter keeps the
 * caller's list by reference; remove, bring, append and appendAndBring change it in place and
 * notify when they do. getView reuses a ViewHolder through the row's tag, resets its controls,
 * then setData shows manager controls or the own-row quit button depending on hasManageRight and
 * the logged-in user. Button clicks read the entity stored on the row and go to the
 * WheatSequenceManageListener, if one is set.
 */
package com.pelnoren.chunk.controller.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class MicSequenceAdapter extends BaseAdapter {
    /**
     * Position 0 is TYPE_TOP and all others TYPE_OTHER; getViewTypeCount returns TYPE_COUNT so the
     * recycler keeps views of the two kinds apart.
     */
    private static final int TYPE_TOP = 0;
    private static final int TYPE_OTHER = 1;
    private static final int TYPE_COUNT = 2;

    private final LayoutInflater mInflater;
    private final DisplayImageOptions mOptions;
    /**
     * Shown in place of the song line for rows whose user is compere.
     */
    private final String mCompereText;
    private WheatSequenceManageListener listener;
    /**
     * setHasManage does not call notifyDataSetChanged, so a new value appears only when rows are
     * bound again.
     */
    boolean hasManageRight = false;

    /**
     * Null means empty (getCount returns 0); when set it must accept add and remove, since the
     * editing methods change it in place.
     */
    private List<MicQueueUserEntity> mData;


    public MicSequenceAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(new CircleBitmapDisplayer())
                .build();
        mCompereText = context.getString(R.string.host_compere);
    }

    /**
     * Keeps the same list object the caller passes, so later edits here show in the caller's list
     * and the reverse.
     */
    public void updateData(List<MicQueueUserEntity> items) {
        mData = items;
        notifyDataSetChanged();
    }

    /**
     * List.remove(Object) matches by equals; the list is refreshed even when nothing matched.
     */
    public void remove(MicQueueUserEntity item) {
        if (item != null && mData != null) {
            mData.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Moves an existing item to index 1, just behind the one on the mic; e.g. [A,B,C,D] and D
     * gives [A,B,C] then [A,D,B,C]. Lists of one or none, and items not found, are left unchanged.
     */
    public void bring(MicQueueUserEntity item) {
        if (item != null && mData != null && mData.size() > 1) {
            boolean remove = mData.remove(item);
            if (remove) {
                mData.add(1, item);
                notifyDataSetChanged();
            }
        }
    }

    public void append(MicQueueUserEntity item) {
        if (item != null) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            mData.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts at index 1 when there are two or more items; with one item the end is index 1
     * anyway, and an empty or null list makes the new item row 0.
     */
    public void appendAndBring(MicQueueUserEntity item) {
        if (item != null) {
            if (mData == null) {
                mData = new ArrayList<>();
                mData.add(item);
            } else if (mData.size() > 1) {
                mData.add(1, item);
            } else {
                mData.add(item);
            }
            notifyDataSetChanged();
        }
    }

    public void setHasManage(boolean hasManage) {
        this.hasManageRight = hasManage;
    }

    public void setListener(WheatSequenceManageListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Out-of-range positions or a null list give null instead of an exception.
     */
    @Override
    public MicQueueUserEntity getItem(int position) {
        MicQueueUserEntity returnValue = null;
        if (mData != null && position >= 0 && position < mData.size()) {
            returnValue = mData.get(position);
        }
        return returnValue;
    }

    /**
     * The id is the position, so it changes whenever bring or remove reorders the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? TYPE_TOP : TYPE_OTHER;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MicSequenceAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(mInflater, parent);
            convertView = holder.root;
            convertView.setTag(holder);
        } else {
            holder = (MicSequenceAdapter.ViewHolder) convertView.getTag();
        }

        // Recycled rows keep the previous row's visibility, so all optional controls are hidden
        // first and setData turns on only what this row needs.
        holder.clear(holder);
        // Position 0 is shown as "1".
        holder.tv_wheat_num.setText(String.valueOf(position + 1));

        // 正在播放的麦序编号
        if (getItemViewType(position) == TYPE_TOP) {
            holder.iv_current.setVisibility(View.VISIBLE);
            holder.iv_current.setImageResource(R.drawable.room_mic_sequence_playing);

            // The cast requires that resource to be an AnimationDrawable; the animation is started
            // again on each bind of row 0.
            AnimationDrawable mPlayingAnimation = (AnimationDrawable) holder.iv_current.getDrawable();
            mPlayingAnimation.start();
        } else {
            holder.iv_current.setVisibility(View.GONE);
        }

        // Reads mData directly, relying on position being below getCount; a null element skips
        // setData, so only the number and indicator are bound.
        MicQueueUserEntity informationBean = mData.get(position);
        if (informationBean != null) {
            holder.setData(informationBean, position, hasManageRight);
        }
        return convertView;
    }

    /**
     * Inner class so it can reach mInflater, mOptions, getCount, getItemViewType and the click
     * forwarding methods of the adapter.
     */
    private class ViewHolder {
        /**
         * One listener per holder serves all four buttons; it reads the entity and isCurrentSong
         * left by the last setData, so a recycled row reports the user it now shows. Clicks before
         * any bind carry no entity and are dropped.
         */
        private final View.OnClickListener mClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                Object tag = ll_bg.getTag();
                if (!(tag instanceof MicQueueUserEntity)) return;

                switch (v.getId()) {
                    case R.id.iv_delete:
                        onDeleteClick(((MicQueueUserEntity) tag), isCurrentSong);
                        break;
                    case R.id.btn_priority:
                        onPriorityClick(((MicQueueUserEntity) tag));
                        break;
                    case R.id.user_mic_quit:
                        onCutSongClick(((MicQueueUserEntity) tag), isCurrentSong);
                        break;
                    case R.id.civ_icon:
                        onAvatarClick(((MicQueueUserEntity) tag));
                        break;
                }
            }
        };

        private View root;
        private LinearLayout ll_bg;
        private ImageView iv_delete;
        private ImageView civ_icon;
        private TextView tv_nickName;
        private TextView tv_author_song;
        private ImageView iv_current;
        private TextView tv_wheat_num;
        private Button btn_priority;
        private ImageView user_mic_quit;
        private View view_divider;
        private View view_divider_end;
        private boolean isCurrentSong;

        /**
         * attachToRoot is false so the AdapterView, not the inflater, adds the row to the parent.
         */
        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            root = inflater.inflate(R.layout.item_wheat_sequence_manage, parent, false);
            ll_bg = root.findViewById(R.id.ll_bg);
            iv_delete = root.findViewById(R.id.iv_delete);
            civ_icon = root.findViewById(R.id.civ_icon);
            tv_nickName = root.findViewById(R.id.tv_nickName);
            tv_author_song = root.findViewById(R.id.tv_author_song);
            iv_current = root.findViewById(R.id.iv_current);
            tv_wheat_num = root.findViewById(R.id.tv_wheat_num);
            btn_priority = root.findViewById(R.id.btn_priority);
            user_mic_quit = root.findViewById(R.id.user_mic_quit);
            view_divider = root.findViewById(R.id.view_divider);
            view_divider_end = root.findViewById(R.id.view_divider_end);

            iv_delete.setOnClickListener(mClickListener);
            btn_priority.setOnClickListener(mClickListener);
            user_mic_quit.setOnClickListener(mClickListener);
            civ_icon.setOnClickListener(mClickListener);
        }

        public void clear(MicSequenceAdapter.ViewHolder holder) {
            holder.iv_delete.setVisibility(View.GONE);// 管理权限则显示这个
            holder.iv_current.setVisibility(View.GONE);
            holder.btn_priority.setVisibility(View.GONE);
            holder.user_mic_quit.setVisibility(View.GONE);// 非管理权限显示这个
        }

        void setData(MicQueueUserEntity data, int position, boolean hasManageRight) {
            isCurrentSong = MicSequenceAdapter.this.getItemViewType(position) == TYPE_TOP;

            // This tag is what the click listener reads to find the row's user.
            ll_bg.setTag(data);

            // The HD badge sits on the right of the song line; it is cleared in the other case
            // because the view may be recycled.
            if (data.getAccompany() != null && data.getAccompany().isHd()) {
                tv_author_song.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(mInflater.getContext(), R.drawable.hq), null);
            } else {
                tv_author_song.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // Managers get delete on each row; priority is hidden on row 0, INVISIBLE on row 1 so
            // it keeps its space with no way to move further up, and visible from row 2 on.
            if (hasManageRight) {// 有管理权限
                iv_delete.setVisibility(View.VISIBLE);
                user_mic_quit.setVisibility(View.GONE);

                if (position == 0) {
                    btn_priority.setVisibility(View.GONE);// 正在上麦的那个
                } else {
                    if (position == 1) {
                        btn_priority.setVisibility(View.INVISIBLE);// 已经第一个
                    } else {
                        btn_priority.setVisibility(View.VISIBLE);// 可以置顶
                    }
                }
            } else {
                // For non-managers priority stays GONE from clear, and the quit button shows only
                // where BaseUserConfig.ins().isLogin returns true for this row's user id.
                boolean login = BaseUserConfig.ins().isLogin(data.getUserIdString());
                if (login) {// 是自己
                    user_mic_quit.setVisibility(View.VISIBLE);// 自己
                    iv_delete.setVisibility(View.GONE);
                } else {//不是自己
                    user_mic_quit.setVisibility(View.GONE);
                    iv_delete.setVisibility(View.GONE);
                }
            }

            // With 5 rows lastPosition is 4, so row 4 shows view_divider_end and rows 0 to 3 show
            // view_divider.
            int lastPosition = getCount() - 1;// 最后一位下面不需要显示横线
            view_divider.setVisibility(lastPosition == position ? View.GONE : View.VISIBLE);
            view_divider_end.setVisibility(lastPosition == position ? View.VISIBLE : View.GONE);

            tv_nickName.setText(data.getNickname());

            AccompanyEntity bean = data.getAccompany();
            boolean isCompere = data.isCompere();// 是否主持
            // Compere rows show mCompereText regardless of accompaniment; otherwise a missing
            // accompaniment gives an empty line.
            String authorSong = isCompere ? mCompereText : bean == null ? "" : bean.buildSongNameAndSinger();// 演唱歌曲
            tv_author_song.setText(authorSong);

            // Loads the portrait with the circular-display options built in the constructor.
            ImageLoader.getInstance().displayImage(data.getPortrait(), civ_icon, mOptions);
        }
    }

    /**
     * Each forwarding helper checks for a listener, so clicks are ignored until setListener is
     * called.
     */
    private void onDeleteClick(MicQueueUserEntity user, boolean isCurrentSong) {
        if (listener != null) {
            listener.onDeleteClick(user, isCurrentSong);
        }
    }

    private void onPriorityClick(MicQueueUserEntity user) {
        if (listener != null) {
            listener.onPriorityClick(user);
        }
    }

    private void onCutSongClick(MicQueueUserEntity user, boolean isCurrentSong) {
        if (listener != null) {
            listener.onCutSongClick(user, isCurrentSong);
        }
    }

    /**
     * The avatar click is reported as onMemberClicked.
     */
    private void onAvatarClick(MicQueueUserEntity user){
        if(null != listener){
            listener.onMemberClicked(user);
        }
    }

    /**
     * 房间内麦序管理的监听
     */
    public interface WheatSequenceManageListener {
        /**
         * 点击了置顶按钮
         *
         * @param user 用户
         */
        void onPriorityClick(MicQueueUserEntity user);

        /**
         * 点击了删除按钮
         *
         * @param user 用户
         */
        void onDeleteClick(MicQueueUserEntity user, boolean isCurrentSong);

        /**
         * 下麦
         *
         * @param user 用户
         */
        void onCutSongClick(MicQueueUserEntity user, boolean isCurrentSong);

        /**
         * 点击了麦序中的头像
         *
         * @param user 用户
         */
        void onMemberClicked(MicQueueUserEntity user);

    }
}
