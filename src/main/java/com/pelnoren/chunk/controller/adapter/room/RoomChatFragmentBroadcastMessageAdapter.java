/*
 * Shows room chat messages in a RecyclerView, newest first, while keeping them in the list oldest
 * first. getItem reverses positions, so adapter position 0 maps to the last list element, and
 * appendData's notifications follow that reversed order. appendData also keeps the list at twenty
 * messages or fewer. Rows render only MemberChatMessage, as a label or sender name, a colon and
 * the text, and save the result in the message so later binds reuse it. Link clicks in any row
 * pass through one internal listener to the adapter's listener.
 */
package com.pelnoren.chunk.controller.adapter.room;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class RoomChatFragmentBroadcastMessageAdapter extends RecyclerView.Adapter<RoomChatFragmentBroadcastMessageAdapter.InnerHolder> {

    public interface RoomChatFragmentBroadcastMessageAdapterListener{
        void onItemLinkClicked( String onclick );
    }

    private RoomChatFragmentBroadcastMessageAdapterListener mListener;
    private LinkColorDelegate mLinkColorDelegate;

    public void setListener(RoomChatFragmentBroadcastMessageAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Shared by every holder; a link click is dropped when no listener is set.
     */
    private final BaseEmojiTextView.OnLinkClickListener mItemListener = new BaseEmojiTextView.OnLinkClickListener() {
        @Override
        public void OnLinkClick(String onclick) {
            if( mListener != null ){
                mListener.onItemLinkClicked(onclick);
            }
        }
    };

    public interface LinkColorDelegate{
        void onDelegateLinkColor( BaseEmojiTextView view );
    }

    /**
     * The colon comes from a string resource, with a plain ":" when there is no context, and the
     * resolved colour is captured once so every holder created later gets the same forced link
     * colour.
     */
    public RoomChatFragmentBroadcastMessageAdapter(Context context, int color){
        if( context != null ){
            colon = context.getResources().getString(R.string.colon);
            final int linkColor = ContextCompat.getColor(context,color);
            mLinkColorDelegate =new LinkColorDelegate() {
                @Override
                public void onDelegateLinkColor(BaseEmojiTextView view) {
                    if( view != null ){
                        view.setForceFontColor(true,linkColor);
                    }
                }
            };
        } else {
            colon = ":";
            mLinkColorDelegate = null;
        }
    }

    /**
     * Sets only the colon; mLinkColorDelegate keeps its default null, so rows from this adapter
     * keep their own link colour.
     */
    public RoomChatFragmentBroadcastMessageAdapter(Resources resources ){
        if( resources != null ){
            colon = resources.getString(R.string.colon);
        } else {
            colon = ":";
        }
    }

    private final String colon;

    private List<AbsRoomChatMessage> mMessages;

    /**
     * Chooses notifications from the size change; for example, going from 5 to 3 items removes
     * positions 3 and 4 and then marks 0 to 2 changed.
     */
    public void refreshData (List<AbsRoomChatMessage> messages){
        int oldSize = getItemCount();
        mMessages = messages;
        int newSize = getItemCount();
        if( oldSize == newSize ) {
            notifyItemRangeChanged(0,newSize);
        } else if( oldSize > newSize ) {
            notifyItemRangeRemoved(newSize,oldSize - newSize);
            notifyItemRangeChanged(0,newSize);
        } else {
            notifyItemRangeChanged(0,newSize);
            notifyItemRangeInserted(oldSize,newSize-oldSize);
        }
    }

    /**
     * A null message is ignored; otherwise the message goes on the end of the list and shows at
     * adapter position 0.
     */
    public void appendData( AbsRoomChatMessage message ){
        if( message == null ) return;
        if( mMessages != null){
            // With 20 messages, the oldest is at list index 0, shown at adapter position 19, so
            // removing it is reported as removal of position 19 before the new one is inserted.
            if( mMessages.size() >= 20 ){
                int changeIndex = mMessages.size() - 1;
                mMessages.remove(0);
                notifyItemRemoved(changeIndex);
            }
        } else {
            mMessages = new ArrayList<>();
        }
        mMessages.add(message);
        notifyItemInserted(0);
    }

    /**
     * Maps adapter position to list index in reverse; with 3 messages, position 0 returns index 2,
     * and position 3 or more returns null.
     */
    public AbsRoomChatMessage getItem (int position){
        if( position >= 0 && mMessages != null ){
            int length = mMessages.size() - 1;
            return length < position ? null : mMessages.get(length - position);
        }
        return null;
    }


    @Override
    public int getItemCount() {
        return mMessages == null ? 0 : mMessages.size();
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_room_broadcast_message,parent,false),mLinkColorDelegate);
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        holder.setData(getItem(position),position);
    }


    /**
     * Not static, so it can reach the adapter's mItemListener directly.
     */
    class InnerHolder extends RecyclerView.ViewHolder{
        private final BaseEmojiTextView roomBroadcastMessageItem_tv_content;

        private InnerHolder(View itemView,LinkColorDelegate delegate) {
            super(itemView);
            roomBroadcastMessageItem_tv_content = (BaseEmojiTextView) itemView.findViewById(R.id.roomBroadcastMessageItem_tv_content);
            // Links in the text are made clickable and their clicks are routed to mItemListener.
            roomBroadcastMessageItem_tv_content.setLinkClickable(true);
            roomBroadcastMessageItem_tv_content.setOnLinkClickListener(mItemListener);
            roomBroadcastMessageItem_tv_content.setMovementMethod(new BaseEmojiTextView.LocalLinkMovementMethod());
            // Applied once when the holder is created, not on each bind.
            if( delegate != null ){
                delegate.onDelegateLinkColor(roomBroadcastMessageItem_tv_content);
            }
        }

        void setData(AbsRoomChatMessage message, int position) {
            if( message instanceof MemberChatMessage ){
                MemberChatMessage chatMessage = (MemberChatMessage) message;
                // A cached text means the text is not built again; only a text that was built gets
                // saved, so a message with no sender is retried on every bind.
                CharSequence cache = chatMessage.getGoldenMelodyRoomMessageCache();
                if( cache == null ){
                    // Sender type 1 shows the system label instead of a nickname.
                    if( chatMessage.getSenderType() == 1 ) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(
                                roomBroadcastMessageItem_tv_content.getResources().getString(R.string.system)
                        );
                        builder.append(colon).append(chatMessage.getMessage());
                        cache = builder;
                        chatMessage.saveGoldenMelodyRoomMessageCache(builder);
                    } else {
                        if( chatMessage.getSender() != null ){
                            SpannableStringBuilder senderName = new SpannableStringBuilder(message.getSender().getNickname());
                            senderName.append(colon).append(chatMessage.getMessage());
                            cache = senderName;
                            chatMessage.saveGoldenMelodyRoomMessageCache(senderName);
                        }
                    }
                }
                // Non-member messages and messages with no text built show an empty line, so a
                // reused row keeps nothing from its previous message.
                roomBroadcastMessageItem_tv_content.setText(cache == null ? "" : cache);
            } else {
                roomBroadcastMessageItem_tv_content.setText("");
            }
        }
    }
}
