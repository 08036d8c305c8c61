/*
 * Shows a bottom-anchored "more" panel for a room: fixed action rows (share room, share accompany,
 * report, collect, feedback, want-play), two on/off switches (danmaku and sticker), and a
 * horizontal list fed by a RoomMoreDialogAdapter. The static factory make() stores the caller's
 * flags, the private-chat hint record and the listener, and onViewCreated reads them to bind the
 * views. Every click is routed through one shared listener, which forwards the action to
 * RoomMoreDialogListener and closes the panel for plain actions. The switches keep the panel open
 * and store their current state in the clicked view's tag. The adapter starts empty and is filled
 * with the right-hand advertisement list once the asynchronous request succeeds.
 */
package com.pelnoren.chunk.controller.dialog.room;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.RemindLampView;
import com.pelnoren.chunk.controller.dialog.room.adapter.RoomMoreDialogAdapter;
import com.pelnoren.chunk.controller.dialog.room.adapter.RoomMoreDialogAdapterCallback;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementCallback;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementData;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;
import com.pelnoren.chunk.model.home.BannerClickedReport;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class RoomMoreDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider
{
    /**
     * Only builds and configures the fragment without displaying it; the caller must show it. The
     * fields set here are read in onViewCreated, so make() must run before the view is created.
     * Only the private-chat record is written to the saved state by onSaveInstanceState; the other
     * flags and the listener are not.
     */
    public static RoomMoreDialog make(FragmentActivity activity,boolean isRoomCollected,boolean isOwnRoom,RoomMoreDialogPrivateChatHintRecord initialPrivateChatRecord,boolean isStickerOn,boolean careStickers,boolean careBarrages,RoomMoreDialogListener listener)
    {
        RoomMoreDialog roomMoreDialog = new RoomMoreDialog();
        roomMoreDialog.setDependentActivity(activity);

        roomMoreDialog.mInitialPrivateChatRecord = initialPrivateChatRecord;
        roomMoreDialog.isStickerSwitchOn = isStickerOn;
        roomMoreDialog.careStickers = careStickers;
        roomMoreDialog.careBarrages = careBarrages;
        roomMoreDialog.isRoomCollected = isRoomCollected;
        roomMoreDialog.isOwnRoom = isOwnRoom;
        roomMoreDialog.mListener = listener;

        return roomMoreDialog;
    }

    private static final String TAG = "RoomMoreDialog";

    @Override
    protected String provideTag()
    {
        return TAG;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.dialog_room_more,container,false);
    }

    /**
     * Runs after super so the dialog and its window exist. It stretches the window to full width,
     * sizes it to its content and pins it to the bottom edge with no margins. Each step is skipped
     * quietly when the dialog, window or attributes are null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();

        if(dialog != null)
        {
            Window window = dialog.getWindow();
            if(window != null)
            {
                WindowManager.LayoutParams attr = window.getAttributes();
                if(attr != null)
                {
                    attr.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    attr.gravity= Gravity.BOTTOM;
                    attr.horizontalMargin = 0.0f;
                    attr.verticalMargin = 0.0f;
                    window.setAttributes(attr);
                }
            }
        }
    }

    /**
     * Calls super first, then hands this instance to the listener. The listener is told on every
     * dismissal, including the ones the click handlers trigger themselves.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        if(mListener != null)
        {
            mListener.onDismiss(this);
        }
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Binds every view from the fields set by make(). When the fragment is being recreated, the
     * private-chat record comes from the bundle under key "RoomMoreDialog", where
     * onSaveInstanceState stored it. Otherwise the field is used directly.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        supportStatusBar(false, false);
        RoomMoreDialogPrivateChatHintRecord initialPrivateChatRecord;
        if(savedInstanceState != null)
        {
            initialPrivateChatRecord = savedInstanceState.getParcelable("RoomMoreDialog");
        }
        else
        {
            initialPrivateChatRecord = mInitialPrivateChatRecord;
        }

        LinearLayout ll_shareRoom = view.findViewById(R.id.roomMoreDialog_ll_shareRoom);
        LinearLayout ll_shareAccompany = view.findViewById(R.id.roomMoreDialog_ll_shareAccompany);
        RecyclerView recyclerView = view.findViewById(R.id.roomMoreDialog_ll_recyclerView);
        LinearLayout ll_report = view.findViewById(R.id.roomMoreDialog_ll_report);
        LinearLayout ll_Collect = view.findViewById(R.id.roomMoreDialog_ll_Collect);
        LinearLayout ll_feedback = view.findViewById(R.id.roomMoreDialog_ll_feedback);
        LinearLayout ll_want_play = view.findViewById(R.id.roomMoreDialog_rl_want_play);
        LinearLayout rl_danmaku = view.findViewById(R.id.roomMoreDialog_rl_danmaku);
        LinearLayout rl_sticker = view.findViewById(R.id.roomMoreDialog_rl_sticker);

        ll_shareRoom.setOnClickListener(mClickListener);
        ll_shareAccompany.setOnClickListener(mClickListener);
        ll_report.setOnClickListener(mClickListener);
        ll_Collect.setOnClickListener(mClickListener);
        ll_feedback.setOnClickListener(mClickListener);
        rl_danmaku.setOnClickListener(mClickListener);
        ll_want_play.setOnClickListener(mClickListener);
        rl_sticker.setOnClickListener(mClickListener);

        // The tags hold the current on/off state of each switch
        rl_danmaku.setTag(careBarrages);
        rl_sticker.setTag(careStickers);

        iv_danmaku = view.findViewById(R.id.iv_danmaku);

        iv_danmaku.setImageResource(R.drawable.home_room_barrage_open);

        iv_sticker = view.findViewById(R.id.iv_sticker);

        iv_sticker.setImageResource(R.drawable.room_btn_stickers_open);

        iv_collect = view.findViewById(R.id.iv_collect);

        iv_collect.setImageResource(R.drawable.room_btn_favorite);

        tx_collect = view.findViewById(R.id.tx_collect);


        // Replaces the default open icon set above with the one that matches careBarrages.
        setDanMuImageResource(careBarrages);


        // The collect row is hidden for the user's own room. For any other room it is shown, and
        // its icon and label follow isRoomCollected.
        if(isOwnRoom){
            ll_Collect.setVisibility(View.GONE);
        }else{
            ll_Collect.setVisibility(View.VISIBLE);
            setFavoriteImageResource(isRoomCollected);
        }

        // With the sticker feature off, the row becomes INVISIBLE rather than GONE, so it still
        // takes its place in the layout while showing nothing.
        if(isStickerSwitchOn)
        {
            rl_sticker.setVisibility(View.VISIBLE);
            iv_sticker.setVisibility(View.VISIBLE);
            setStickerImageResource(careStickers);
        }
        else
        {
            rl_sticker.setVisibility(View.INVISIBLE);
            iv_sticker.setVisibility(View.GONE);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(null, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        FragmentActivity activity = getActivity();

        // The adapter and the advertisement request are set up only when checkRun accepts the
        // activity. If it does not, the RecyclerView is left without an adapter.
        if(checkRun(activity))
        {
            // Vote, red-packet and private-chat taps in the list are forwarded to mListener and
            // then close the panel. An advertisement tap opens the entity's link in a WebIntent,
            // reports its banner id, and always dismisses, even when the context is gone.
            mRoomMoreDialogAdapter = new RoomMoreDialogAdapter(activity,initialPrivateChatRecord,new RoomMoreDialogAdapterCallback()
            {
                @Override
                public void onVoteClicked()
                {
                    RoomMoreDialog.this.mListener.onVoteClicked();
                    RoomMoreDialog.this.dismiss();
                }

                @Override
                public void onRedPacketClicked()
                {
                    RoomMoreDialog.this.mListener.onRedPacketClicked();
                    RoomMoreDialog.this.dismiss();
                }

                @Override
                public void onPrivateChatClicked()
                {
                    RoomMoreDialog.this.mListener.onPrivateChatClicked();
                    RoomMoreDialog.this.dismiss();
                }

                @Override
                public void onOtherChatClicked(RoomMoreDialogAdvertisementEntity advertisementEntity)
                {
                    Context context = getContext();
                    if(context != null)
                    {
                        new WebIntent.Builder(context).setData(advertisementEntity.getLink()).build().show();
                        new BannerClickedReport().reportBannerClicked(context, advertisementEntity.getBannerId());
                    }
                    RoomMoreDialog.this.dismiss();
                }
            });

            // The list starts with null data, so it can be attached before the advertisements
            // arrive.
            mRoomMoreDialogAdapter.setData(null);

            recyclerView.setAdapter(mRoomMoreDialogAdapter);

            // The request is asynchronous. On success only the right-hand list is shown and the
            // left-hand list is ignored. The adapter null check covers a result that arrives late.
            // On failure the list keeps the empty data set above.
            this.mRoomMoreDialogAdvertisementData.onRequestAdvertisingSpace(activity, new RoomMoreDialogAdvertisementCallback()
            {
                @Override
                public void onRequestAdvertisementSuccess(ArrayList<RoomMoreDialogAdvertisementEntity> leftEntities, ArrayList<RoomMoreDialogAdvertisementEntity> rightEntities)
                {
                    if(mRoomMoreDialogAdapter != null)
                    {
                        mRoomMoreDialogAdapter.setData(rightEntities);
                    }
                }

                @Override
                public void onRequestAdvertisementFailed() {

                }
            });
        }
    }

    private BaseTextView tx_collect;
    private ImageView iv_collect;

    /**
     * Lets the owner push the collect state back after onCollectionClick, because the collect
     * click does not change the icon by itself.
     */
    public void onReceivedCollectRoomSwitch(boolean isCollectRoom){
        setFavoriteImageResource(isCollectRoom);
    }

    private void setDanMuImageResource(boolean isOpenDanMu)
    {
        iv_danmaku.setImageResource(isOpenDanMu ? R.drawable.home_room_barrage_open : R.drawable.home_room_barrage_close);
    }

    private void setStickerImageResource(boolean isOpenSticker)
    {
        iv_sticker.setImageResource(isOpenSticker ? R.drawable.room_btn_stickers_open : R.drawable.room_btn_stickers_close);
    }

    /**
     * When the flag is true, it uses the first value of each pair: the favorite icon, the
     * highlight colour and the "collected" text. When false, it uses the second value of each
     * pair. Nothing changes while the fragment has no context.
     */
    private void setFavoriteImageResource(boolean isOpenFavorite)
    {
        Context context = getContext();
        if(context != null)
        {
            iv_collect.setImageResource(isOpenFavorite ? R.drawable.room_btn_favorite : R.drawable.room_btn_favorited);
            tx_collect.setTextColor(ContextCompat.getColor(context,isOpenFavorite ? R.color.color_ff583c:R.color.color_bbbbbb));
            tx_collect.setText(context.getString(isOpenFavorite ? R.string.golden_melody_collected:R.string.golden_melody_collect));
        }
    }
    private ImageView iv_danmaku;
    private ImageView iv_sticker;
    /**
     * careStickers and careBarrages set the initial state of the two switches. isStickerSwitchOn
     * decides whether the sticker switch is shown at all.
     */
    private boolean careStickers;
    private boolean careBarrages;
    private boolean isRoomCollected;
    private boolean isOwnRoom;
    private boolean isStickerSwitchOn;
    /**
     * Only the private-chat record is saved, under the same key that onViewCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putParcelable("RoomMoreDialog",mInitialPrivateChatRecord);
    }

    /**
     * The host's hooks for every action in the panel. Toggle callbacks receive the new state, and
     * onDismiss fires on every close.
     */
    public interface RoomMoreDialogListener
    {
        void onShareRoomClicked();
        void onShareAccompanyClicked();
        void onReportClicked();
        void onCollectionClick();
        void onVoteClicked();
        void onDanMuSwitched(boolean isOpenDanMu);
        void onStickerSwitched(boolean isOpenSticker);
        void onRedPacketClicked();
        void onPrivateChatClicked();
        void onFeedback();
        void wantPlay();
        void onDismiss(RoomMoreDialog roomMoreDialog);
    }

    private RoomMoreDialogPrivateChatHintRecord mInitialPrivateChatRecord;
    private RoomMoreDialogAdapter mRoomMoreDialogAdapter;
    /**
     * A single handler for all rows, told apart by view id. Nothing happens when no listener is
     * set. Share, report, feedback and want-play forward the action and then dismiss. Collect
     * forwards the action and keeps the panel open.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener()
    {
        @Override
        public void onBaseClick(View v)
        {
            if(mListener != null)
            {
                int viewId = v.getId();
                if(viewId == R.id.roomMoreDialog_ll_shareRoom)
                {
                    mListener.onShareRoomClicked();
                    dismiss();
                }
                else if(viewId == R.id.roomMoreDialog_ll_shareAccompany)
                {
                    mListener.onShareAccompanyClicked();
                    dismiss();
                }
                else if(viewId == R.id.roomMoreDialog_ll_report)
                {
                    mListener.onReportClicked();
                    dismiss();
                }else if(viewId == R.id.roomMoreDialog_ll_Collect)
                {
                    mListener.onCollectionClick();
                }
                else if(viewId == R.id.roomMoreDialog_ll_AutoAdaptHeightFrameLayout)
                {
                    dismiss();
                }
                else if(viewId == R.id.roomMoreDialog_rl_danmaku)
                {
                    // Toggle step. For example, a tag of true gives false: the icon switches to
                    // the closed image, the tag becomes false, and the listener receives false.
                    // The panel stays open.
                    boolean danMuSwitch = !((Boolean) v.getTag());
                    setDanMuImageResource(danMuSwitch);
                    v.setTag(danMuSwitch);
                    mListener.onDanMuSwitched(danMuSwitch);
                    Context context;
                    if((context = getContext()) != null)
                    {
                        Resources resources = context.getResources();
                        if(resources != null)
                        {
                            ToastUtils.showText(resources.getText(danMuSwitch ? R.string.room_screen_turned_off : R.string.room_screen_turned_on));
                        }
                    }
                }
                else if(viewId == R.id.roomMoreDialog_rl_sticker)
                {
                    // Works the same way as the danmaku switch, except that the listener value is
                    // read back from the tag just written, which equals stickerSwitch.
                    boolean stickerSwitch = !((Boolean) v.getTag());
                    setStickerImageResource(stickerSwitch);
                    v.setTag(stickerSwitch);
                    mListener.onStickerSwitched((Boolean) v.getTag());
                    Context context;
                    if((context = getContext()) != null)
                    {
                        Resources resources = context.getResources();
                        if(resources != null)
                        {
                            ToastUtils.showText(resources.getText(stickerSwitch ? R.string.room_mapping_turned_off : R.string.room_mapping_turned_on));
                        }
                    }
                }
                else if(viewId == R.id.roomMoreDialog_ll_feedback){
                    mListener.onFeedback();
                    dismiss();
                }
                else if(viewId == R.id.roomMoreDialog_rl_want_play){
                    mListener.wantPlay();
                    dismiss();
                }
            }
        }
    };

    private RoomMoreDialogListener mListener;
    /**
     * Created together with the fragment and used once per view creation, to request the
     * advertisements for the list.
     */
    private final RoomMoreDialogAdvertisementData mRoomMoreDialogAdvertisementData = new RoomMoreDialogAdvertisementData();

    @Override
    protected int provideDialogFragmentStyle()
    {
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle()
    {
        return R.style.CustomDialogFragmentWithAnimNoFloating;
    }

    /**
     * A fixed priority passed to DialogHint through AutoPriorityProvider. RoomMoreReportDialog
     * returns the same value.
     */
    @Override
    public int providePriority()
    {
        return 200;
    }

    /**
     * A Parcelable snapshot of the private-chat hint: the unread flag, a visibility value, the
     * unread text and the reminder-lamp type. It lets the record survive the saved-state bundle.
     */
    public static class RoomMoreDialogPrivateChatHintRecord implements Parcelable
    {
        public RoomMoreDialogPrivateChatHintRecord(boolean hasUnreadMessage,int visibility,String unreadMessage,RemindLampView.RemindLampEnum remindLampEnum)
        {
            this.hasUnreadMessage = hasUnreadMessage;
            this.visibility = visibility;
            this.unreadCount = unreadMessage;
            this.remindType = remindLampEnum;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Fields are written in the order flag, visibility, text, enum ordinal, and the Parcel
         * constructor reads them back in exactly that order. remindType must be non-null, because
         * its ordinal is taken here.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeByte((byte) (hasUnreadMessage ? 1 : 0));
            dest.writeInt(visibility);
            dest.writeString(unreadCount);
            dest.writeInt(remindType.ordinal());
        }

        protected RoomMoreDialogPrivateChatHintRecord(Parcel in)
        {
            this.hasUnreadMessage = in.readByte() != 0;
            this.visibility = in.readInt();
            this.unreadCount = in.readString();
            // The ordinal is turned back into the constant by its index, so this depends on
            // RemindLampEnum keeping the same constant order between writing and reading.
            this.remindType = RemindLampView.RemindLampEnum.values()[in.readInt()];
        }

        public static final Creator<RoomMoreDialogPrivateChatHintRecord> CREATOR = new Creator<RoomMoreDialogPrivateChatHintRecord>()
        {
            @Override
            public RoomMoreDialogPrivateChatHintRecord createFromParcel(Parcel in)
            {
                return new RoomMoreDialogPrivateChatHintRecord(in);
            }

            @Override
            public RoomMoreDialogPrivateChatHintRecord[] newArray(int size)
            {
                return new RoomMoreDialogPrivateChatHintRecord[size];
            }
        };

        public final boolean hasUnreadMessage;
        public final int visibility;
        public final String unreadCount;
        public final RemindLampView.RemindLampEnum remindType;
    }
}
