/*
 * Shows a slide-in dialog of room suggestions when the user leaves a room. It combines an
 * advertisement banner, a row of tabs, a page of rooms per tab and a one-time guide overlay. The
 * static show method stores the dismiss listener, room id and entry type, then shows the fragment.
 * The first inflation builds the views and asks `mode` for banner and tab data. `mode` reports
 * back through the IModelDataCallback methods, which fill the adapters. A click on a room starts
 * either the voice chat room activity or the normal room activity, depending on the type saved at
 * show time. That choice also decides the enter_source tag sent with the intent.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.AppUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.widget.RoomRecommendGuideLightView;
import com.pelnoren.chunk.app.widget.banner.BannerView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.roomsub.out.adapter.IRoomOutViewPager2AdapterHolderCallback;
import com.pelnoren.chunk.controller.activity.roomsub.out.adapter.RoomOutBannerAdapter;
import com.pelnoren.chunk.controller.activity.roomsub.out.adapter.RoomOutViewPager2Adapter;
import com.pelnoren.chunk.controller.activity.roomsub.out.adapter.RoomOutViewRecyclerAdapter;
import com.pelnoren.chunk.controller.activity.roomsub.out.info.OutRoomEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.ConfigurationModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.controller.dialog.SongHomeTipsDialog;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.model.home.BannerClickedReport;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own data callback, key listener and priority provider. All clicks from its layout,
 * its pager adapter and its tab adapter go through the single onBaseClickListener declared near
 * the end of the class.
 */
public class RoomOutRecommendedDialogFragment extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider, IModelDataCallback, DialogInterface.OnKeyListener {
    /**
     * Created once per fragment and bound to this instance in the constructor, so every request
     * result comes back to this object's callback methods.
     */
    private final RoomOutRecommendedDialogFragmentMode mode = new RoomOutRecommendedDialogFragmentMode();
    private ViewPager2 viewPage2;
    private RecyclerView titleRecyclerView;
    private View mRoot;
    private BannerView mllBannerView;
    private RoomOutBannerAdapter mRoomOutBannerAdapter;
    private RoomOutViewPager2Adapter roomOutViewPager2Adapter;
    /**
     * The type of room being left, set by show. VoiceChat sends room clicks to the chat room
     * activity and adds the Chat suffix to source tags. Any other value sends them to the normal
     * room path.
     */
    private RoomConfig.RoomTypeEnum mEnterRoomType;
    private RoomOutViewRecyclerAdapter mRoomOutViewRecyclerAdapter;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Reset on each inflation so that the first page selection after it does not request page
     * data. Every later selection may request it.
     */
    private boolean isFirstEntryPage = false;
    private View llAutoAdaptHeightFrameLayout;
    private View guideRootView;
    private View guideBannerView;
    private View guideDataView;
    private View guideTabView;
    private View guideOutCircleView;
    private RoomRecommendGuideLightView guideLightView;
    /**
     * The id of the room being left. joinNormalRoom compares a clicked room's id with it, and the
     * data requests send it along.
     */
    private String roomId;
    //引导是否正在显示
    private boolean showGuide = false;

    /**
     * Handles a click on a room entry, using the item attached to the clicked view's tag. A friend
     * entry only leads to a room when the friend has a current room. The enter source always comes
     * from the page the pager shows now. The dialog is dismissed even when the tag matches neither
     * type or no room is started.
     */
    private void onRootViewClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof FriendsInfo) {
            FriendsInfo friendsInfo = (FriendsInfo) tag;
            SketchyRoomEntity currentRoom = friendsInfo.getCurrentRoom();
            if (currentRoom != null) {
                if (mEnterRoomType == RoomConfig.RoomTypeEnum.VoiceChat) {
                    joinChatRoom(view.getContext(), currentRoom.getRoomId(), currentRoom.getTypeEnum(), getSource(roomOutViewPager2Adapter.getItem(viewPage2.getCurrentItem())));
                } else {
                    joinNormalRoom(view.getContext(), currentRoom.getRoomId(), currentRoom.getTypeEnum(), null, getSource(roomOutViewPager2Adapter.getItem(viewPage2.getCurrentItem())));
                }
            }

        } else if (tag instanceof SongHomeRecEntity) {
            SongHomeRecEntity recEntity = (SongHomeRecEntity) tag;
            RoomConfig.RoomTypeEnum roomTypeEnum = recEntity.getRoomTypeEnum();
            String roomId = recEntity.getRoomId();
            Context context = view.getContext();
            if (mEnterRoomType == RoomConfig.RoomTypeEnum.VoiceChat) {
                joinChatRoom(context, roomId, roomTypeEnum, getSource(roomOutViewPager2Adapter.getItem(viewPage2.getCurrentItem())));
            } else {
                // A recommended room that reports hasOrdinary skips the tag check by passing null
                // tags. Any other room passes its tags, so joinNormalRoom may show the tag notice
                // first.
                if (recEntity.hasOrdinary()) {
                    joinNormalRoom(context, roomId, roomTypeEnum, null, getSource(roomOutViewPager2Adapter.getItem(viewPage2.getCurrentItem())));
                } else {
                    joinNormalRoom(context, roomId, roomTypeEnum, recEntity.getRoomTagsEntity(), getSource(roomOutViewPager2Adapter.getItem(viewPage2.getCurrentItem())));
                }
            }

        }
        dismiss();
    }

    /**
     * Opens the profile panel for a friend. The origin string and follow source depend on the type
     * of room being left, for example "exitChatroom" with GUESS_FOLLOW for voice chat. Nothing
     * happens when checkRun rejects the activity.
     */
    private void openUserPanel(FriendsInfo info) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            if (mEnterRoomType == RoomConfig.RoomTypeEnum.VoiceChat) {
                UserPanelDialog.show(activity, "exitChatroom", info.getUserId(), info, false, FollowConfig.FollowSource.GUESS_FOLLOW, null);
            } else {
                UserPanelDialog.show(activity, "exitNormal", info.getUserId(), info, false, FollowConfig.FollowSource.ROOM_FOLLOW, null);
            }
        }
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        // The key listener must be attached to the created Dialog itself, because back presses are
        // handled in onKey below and not by the fragment.
        dialog.setOnKeyListener(this);
    }

    /**
     * Each instance registers itself with its own mode object, so results from a request are
     * delivered only to the fragment that made it.
     */
    public RoomOutRecommendedDialogFragment() {
        this.setCancelable(true);
        mode.setIModelDataCallback(this);
    }

    /**
     * Entry point for callers. Does nothing when the activity is null or finishing, so no dialog
     * is attached to an activity that is closing.
     */
    public static void show(FragmentActivity activity, String roomId, RoomConfig.RoomTypeEnum roomType, DialogInterface.OnDismissListener listener) {
        if (activity != null && !activity.isFinishing()) {
            RoomOutRecommendedDialogFragment fragment = new RoomOutRecommendedDialogFragment();
            fragment.setDependentActivity(activity);
            fragment.set(listener, roomId, roomType);
            fragment.show();
        }
    }

    /**
     * Returns true only when the room id is empty and the user is the owner of the current room of
     * the matching type. For example, an empty id with type Normal, while RoomManager's owner id
     * equals the logged-in user id, blocks the jump. Any non-empty id is never blocked here, and
     * neither is a type other than VoiceChat or Normal.
     */
    private boolean checkCannotJumpRoom(String roomId, RoomConfig.RoomTypeEnum roomTypeEnum) {
        boolean stopEnterRoom = false;
        if (TextUtils.isEmpty(roomId)) {
            if (RoomConfig.RoomTypeEnum.VoiceChat == roomTypeEnum) {
                VoiceChatRoomManager manager = VoiceChatRoomManager.currentNullableInstance();
                if (manager != null) {
                    ConfigurationModule configurationManager = manager.getConfigurationManager();
                    if (configurationManager != null) {
                        BaseUserEntity owner = configurationManager.getOwner();
                        if (owner != null && owner.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                            stopEnterRoom = true;
                        }
                    }
                }
            } else if (RoomConfig.RoomTypeEnum.Normal == roomTypeEnum) {
                RoomManager manager = RoomManager.currentNullableInstance();
                if (manager != null) {
                    BaseUserEntity owner = manager.getConfigurationManager().getOwner();
                    if (owner != null && owner.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                        stopEnterRoom = true;
                    }
                }
            }
        }
        return stopEnterRoom;
    }

    private void joinChatRoom(Context context, String roomId, RoomConfig.RoomTypeEnum roomTypeEnum, String enterSource) {
        if (checkCannotJumpRoom(roomId, roomTypeEnum)) return;
        Intent intent = new Intent(context, VoiceChatRoomActivity.class);
        // NEW_TASK lets the start work from a non-activity Context. CLEAR_TOP removes activities
        // above an existing room activity, so the room screen is not stacked twice.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("need_create_chat_room", false);
        intent.putExtra("roomId", roomId);
        // Reads roomTypeEnum.type directly, so a null type from a clicked item would throw here.
        intent.putExtra("roomType", roomTypeEnum.type);
        if (!TextUtils.isEmpty(enterSource)) {
            intent.putExtra("enter_source", enterSource);
        }
        context.startActivity(intent);
    }

    /**
     * Starts a normal room in one of three ways. Without tags it opens the room at once. With tags
     * it opens the room at once if the user is going back to the room being left, or if this tag
     * is in the user's saved list, but only when the type is Normal. In every other case it shows
     * the tag's notice dialog first.
     */
    private void joinNormalRoom(Context context, String roomId, RoomConfig.RoomTypeEnum roomTypeEnum, RoomTagsEntity tagsEntity, String enterSource) {
        if (checkCannotJumpRoom(roomId, roomTypeEnum)) return;
        if (tagsEntity == null) {
            Intent intent = new Intent(context, RoomActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("need_create_chat_room", false);
            intent.putExtra("roomId", roomId);
            intent.putExtra("roomType", roomTypeEnum.type);
            // Every normal-room intent sets "info" to false. The voice chat intent does not set it
            // at all.
            intent.putExtra("info", false);
            if (!TextUtils.isEmpty(enterSource)) {
                intent.putExtra("enter_source", enterSource);
            }
            context.startActivity(intent);
        } else {
            JSONArray jsonArray = null;
            boolean isEnter = false;
            // Going back to the room being left counts as already entered, so the saved tag list
            // is neither read nor changed.
            if (!TextUtils.equals(roomId, this.roomId)) {
                String s = HelperUtils.getHelperAppInstance().getSpecialRoomList(BaseUserConfig.ins().getUserId());
                if (s != null) {
                    try {
                        // The saved value is a JSON array of tag ids for the current user. Text
                        // that cannot be parsed is treated like no list. This also makes a later
                        // write start a new array that holds only this tag.
                        jsonArray = new JSONArray(s);
                    } catch (JSONException e) {
                        jsonArray = null;
                    }
                }
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optInt converts numeric strings too. setSpecialRoomList stores ids as
                        // strings such as "12", and these still match a tag id of 12 here.
                        int tag_id = jsonArray.optInt(i);
                        if (tag_id == tagsEntity.getTagId()) {
                            isEnter = true;
                            break;
                        }
                    }
                }
            } else {
                isEnter = true;
            }
            // A matched tag on a room that is not Normal falls through to the notice dialog, even
            // though it was found in the list.
            if (isEnter && roomTypeEnum == RoomConfig.RoomTypeEnum.Normal) {
                Intent intent = new Intent(context, RoomActivity2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("need_create_chat_room", false);
                intent.putExtra("roomId", roomId);
                intent.putExtra("roomType", RoomConfig.RoomTypeEnum.Normal.type);
                intent.putExtra("info", false);
                if (!TextUtils.isEmpty(enterSource)) {
                    intent.putExtra("enter_source", enterSource);
                }
                context.startActivity(intent);
            } else {
                //未进入过该标签的房间时先弹出提示
                final boolean hasArrayNull = jsonArray == null;
                final JSONArray finalArray = jsonArray;
                FragmentActivity activity = getActivity();
                // The notice needs a live activity. When the activity is gone, nothing is started
                // and the dismiss in onRootViewClick still closes the dialog.
                if (activity != null && !activity.isFinishing()) {
                    SongHomeTipsDialog.make(getActivity(), LangManager.instance().findValidText(tagsEntity.getIntoNotice()), new SongHomeTipsDialog.SongHomeTipsDialogListener() {
                        @Override
                        public void onCancel(boolean isHint) {
                            // isHint comes from the tips dialog. Only when it is true is the tag
                            // saved, so the notice is skipped for this tag next time.
                            if (isHint) {
                                setSpecialRoomList(hasArrayNull, String.valueOf(tagsEntity.getTagId()), finalArray);
                            }
                        }

                        @Override
                        public void onJoinRoom(boolean isHint) {
                            if (isHint) {
                                setSpecialRoomList(hasArrayNull, String.valueOf(tagsEntity.getTagId()), finalArray);
                            }
                            // The room is started after the notice even if the tag was not saved.
                            // The type is always Normal, whatever type the item reported.
                            Intent intent = new Intent(context, RoomActivity2.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.putExtra("need_create_chat_room", false);
                            intent.putExtra("roomId", roomId);
                            intent.putExtra("roomType", RoomConfig.RoomTypeEnum.Normal.type);
                            intent.putExtra("info", false);
                            if (!TextUtils.isEmpty(enterSource)) {
                                intent.putExtra("enter_source", enterSource);
                            }
                            context.startActivity(intent);
                        }
                    }).show();
                }
            }
        }
    }

    /**
     * Writes the user's saved tag list back through the helper, with tagId appended as a string.
     * When no usable list was read, the new list holds this one id. Otherwise the id is added to
     * the array that was read. No check is made for ids already in the list.
     */
    private void setSpecialRoomList(boolean hasArrayNull, String tagId, JSONArray jsonArray) {
        if (hasArrayNull) {
            JSONArray array = new JSONArray();
            array.put(tagId);
            HelperUtils.getHelperAppInstance().setSpecialRoomList(array.toString(), BaseUserConfig.ins().getUserId());
        } else {
            jsonArray.put(tagId);
            HelperUtils.getHelperAppInstance().setSpecialRoomList(jsonArray.toString(), BaseUserConfig.ins().getUserId());
        }
    }

    /**
     * Must run before the fragment is shown, because initData and the page requests read roomId
     * and mEnterRoomType when the view is first inflated.
     */
    private void set(DialogInterface.OnDismissListener listener, String roomId, RoomConfig.RoomTypeEnum roomType) {
        mOnDismissListener = listener;
        this.roomId = roomId;
        this.mEnterRoomType = roomType;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        // Each inflation, including a reused root, resets the flag, so the first page callback
        // after it never requests data.
        isFirstEntryPage = false;
        if (mRoot == null) {
            // Views are built and data requested only on the first inflation. Later inflations
            // reuse the same root, together with the data already loaded into it.
            mRoot = bindView(inflater, container);
            initData();
        } else {
            // A reused root may still be attached to its old container. Android does not allow a
            // view that has a parent to be added again, so it is detached first.
            removeViewFromParent(mRoot);
        }
        return mRoot;
    }

    private void removeViewFromParent(View root) {
        if (root != null) {
            ViewParent parent = root.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(root);
            }
        }
    }

    /**
     * Starts both requests: the banner and the list of tabs. An unset entry type is sent as an
     * empty string. Results arrive later in the callbacks below. No request is made when checkRun
     * rejects the activity.
     */
    private void initData() {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            mode.onRequestAdvertisingSpace(activity);
            mode.onRequestOutRoomTitleEntity(activity, roomId, mEnterRoomType != null ? mEnterRoomType.type : "");
        }
    }

    @Override
    public void onRequestAdvertisementSuccess(ArrayList<RoomMoreDialogAdvertisementEntity> roomMoreDialogAdvertisementEntities) {
        // An empty or null list leaves the banner area as it is, and the guide is not redrawn.
        if (roomMoreDialogAdvertisementEntities != null && roomMoreDialogAdvertisementEntities.size() != 0) {
            if (mRoomOutBannerAdapter != null) {
                llAutoAdaptHeightFrameLayout.setVisibility(View.VISIBLE);
                guideBannerView.setVisibility(View.VISIBLE);
                mRoomOutBannerAdapter.setData(roomMoreDialogAdvertisementEntities);
                // Auto-scroll starts only once there is data. It is stopped in onDestroyView.
                mllBannerView.startAutoScroll(3000, 0);
                // Showing the banner moves the views below it. If the guide is already up,
                // showGuide waits for the next layout and recomputes the highlighted areas.
                if (showGuide) {
                    showGuide();
                }
            }
        }
    }

    @Override
    public void onRequestAdvertisementFailed() {
        // The banner area is collapsed so the pages take its space. A visible guide is redrawn for
        // the same reason as in the success case.
        llAutoAdaptHeightFrameLayout.setVisibility(View.GONE);
        guideBannerView.setVisibility(View.GONE);
        if (showGuide) {
            showGuide();
        }
    }

    /**
     * The tabs and the pages get the same list, so a tab's position tag can be used directly as a
     * pager position.
     */
    @Override
    public void onRequestOutRoomTitleEntitySucceed(ArrayList<OutRoomEntity> outRoomEntities) {
        if (mRoomOutViewRecyclerAdapter != null) {
            mRoomOutViewRecyclerAdapter.setData(outRoomEntities);
        }
        if (roomOutViewPager2Adapter != null) {
            roomOutViewPager2Adapter.setData(outRoomEntities);
        }
    }

    /**
     * Called after page data for one position has loaded, and redraws only that page.
     */
    @Override
    public void onRequestOutRoomPageEntitySucceed(int position) {
        if (roomOutViewPager2Adapter != null) {
            roomOutViewPager2Adapter.notifyItemChanged(position);
        }
    }

    /**
     * Builds the views, adapters and listeners, and returns the root for onInflateView. The guide
     * views are only looked up here. They stay hidden until showGuide.
     */
    private View bindView(LayoutInflater inflater, ViewGroup container) {
        FragmentActivity activity = getActivity();
        supportStatusBar(false);
        View root = inflater.inflate(R.layout.room_out_recommended_dialog_fragment_layout, container, false);
        View rootView = root.findViewById(R.id.rootView);
        // Slides the panel in from the left, from -306dp to its resting position, over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "translationX", DipPxConversion.dip2px(-306), 0);
        animator.setDuration(300);
        animator.start();
        root.findViewById(R.id.outView).setOnClickListener(onBaseClickListener);
        root.findViewById(R.id.rootLayout).setOnClickListener(onBaseClickListener);
        llAutoAdaptHeightFrameLayout = root.findViewById(R.id.llAutoAdaptHeightFrameLayout);
        viewPage2 = root.findViewById(R.id.viewPage2);
        // Keeps one neighbour page on each side built, so switching to the next tab does not
        // always rebuild that page.
        viewPage2.setOffscreenPageLimit(1);
        viewPage2.registerOnPageChangeCallback(onPageChangeCallback);
        // The adapter is given a request hook that loads the page currently shown. It is also
        // given a holder callback that provides auto-refresh data and may trigger the guide.
        roomOutViewPager2Adapter = new RoomOutViewPager2Adapter(onBaseClickListener, () -> {
            int currentItem = viewPage2.getCurrentItem();
            mode.onRequestOutRoomPageEntity(currentItem, activity, roomId, mEnterRoomType != null ? mEnterRoomType.type : "");
        }, new IRoomOutViewPager2AdapterHolderCallback() {
            @Override
            public void provideMeAutoRefresh(DataCallback callback) {
                int currentItem = viewPage2.getCurrentItem();
                mode.provideMeAutoRefresh(currentItem, callback, getActivity());
            }

            @Override
            public void checkShowGuide() {
                // The guide appears at most once, for a first install. The helper's flag is set
                // before the guide is drawn, so it will not show again even if the dialog is
                // closed at once.
                if (activity != null && AppUtils.isFirstInstall(activity)) {
                    if (HelperUtils.getHelperAppInstance().showOutRoomRecommendGuide()) {
                        HelperUtils.getHelperAppInstance().setOutRoomRecommendGuide();
                        showGuide();
                    }
                }
            }
        });
        viewPage2.setAdapter(roomOutViewPager2Adapter);
        titleRecyclerView = root.findViewById(R.id.titleRecyclerView);
        mRoomOutViewRecyclerAdapter = new RoomOutViewRecyclerAdapter(onBaseClickListener);
        titleRecyclerView.setLayoutManager(new LinearLayoutManager(titleRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        titleRecyclerView.setAdapter(mRoomOutViewRecyclerAdapter);
        mllBannerView = root.findViewById(R.id.llBannerView);
        // Banner clicks only send a click report with the banner id. Navigation for the banner is
        // not handled in this listener.
        mRoomOutBannerAdapter = new RoomOutBannerAdapter(getChildFragmentManager(), mllBannerView, new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                if (view != null) {
                    Object tag = view.getTag();
                    if (tag instanceof RoomMoreDialogAdvertisementEntity) {
                        RoomMoreDialogAdvertisementEntity entity = (RoomMoreDialogAdvertisementEntity) tag;
                        new BannerClickedReport().reportBannerClicked(getContext(), entity.getBannerId());
                    }
                }
            }
        });
        mllBannerView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });

        mllBannerView.setAdapter(mRoomOutBannerAdapter);

        guideRootView = root.findViewById(R.id.guideRootView);
        guideBannerView = root.findViewById(R.id.guideBannerView);
        guideLightView = root.findViewById(R.id.guideLightView);
        guideDataView = root.findViewById(R.id.guideDataView);
        guideTabView = root.findViewById(R.id.guideTabView);
        guideOutCircleView = root.findViewById(R.id.guideOutCircleView);

        return root;
    }

    /**
     * Does nothing before bindView has run. Otherwise it marks the guide as showing and makes it
     * visible. The highlighted areas are computed only after the next layout pass, when the target
     * views have their final positions.
     */
    private void showGuide() {
        if (guideLightView == null) {
            return;
        }
        showGuide = true;
        guideRootView.setVisibility(View.VISIBLE);
        guideRootView.setOnClickListener(onBaseClickListener);
        guideRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so the paths are built a single time per
                // call and not on every later layout.
                guideRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                addGuideNeedDrawPath();
            }
        });
    }

    /**
     * Defines the three see-through areas of the overlay, using the current bounds of the
     * placeholder views: the tabs with 15dp corners, the page area with 20dp corners and the exit
     * area with 30dp corners. resetPath first clears any areas from an earlier call.
     */
    private void addGuideNeedDrawPath() {
        int rectBigRadius = DipPxConversion.dip2px(15);
        int space20 = DipPxConversion.dip2px(20);
        int roundRadius = DipPxConversion.dip2px(30);
        Context context = guideLightView.getContext();
        int transparent = ContextCompat.getColor(context, R.color.transparent);
        int color = ContextCompat.getColor(context, R.color.yc_black_70);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideTabView.getLayoutParams();
        // The tab highlight is as wide as the tab list plus 20dp. For example, a list measured at
        // 900 px on a screen where 20dp is 60 px gives 960 px.
        layoutParams.width = titleRecyclerView.getMeasuredWidth() + space20;
        guideTabView.setLayoutParams(layoutParams);

        guideLightView.resetPath();
        guideLightView.setMongoliaColor(color);
        // Uses left plus the new width in place of getRight, because the layout params were
        // changed just above and the view has not been laid out again yet.
        guideLightView.addPath(guideTabView.getLeft(), guideTabView.getTop(), guideTabView.getLeft() + layoutParams.width, guideTabView.getBottom(), rectBigRadius, rectBigRadius, transparent);
        guideLightView.addPath(guideDataView.getLeft(), guideDataView.getTop(), guideDataView.getRight(), guideDataView.getBottom(), space20, space20, transparent);
        guideLightView.addPath(guideOutCircleView.getLeft(), guideOutCircleView.getTop(), guideOutCircleView.getRight(), guideOutCircleView.getBottom(), roundRadius, roundRadius, transparent);
        guideLightView.startDraw();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner timer when the view goes away. The view itself is kept in mRoot for
        // reuse.
        if (mllBannerView != null) {
            mllBannerView.stopAutoScroll();
        }

    }

    /**
     * Keeps the tabs in step with the pager: it scrolls the selected tab into view and marks it as
     * selected. It then requests page data when the adapter reports hasRequestOutRoomPage for that
     * position, but never on the first selection after inflating.
     */
    private final ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (titleRecyclerView != null) {
                titleRecyclerView.scrollToPosition(position);
            }
            if (mRoomOutViewRecyclerAdapter != null) {
                mRoomOutViewRecyclerAdapter.setSelectedPosition(position);
            }
            if (roomOutViewPager2Adapter != null) {
                if (roomOutViewPager2Adapter.hasRequestOutRoomPage(position) && isFirstEntryPage) {
                    mode.onRequestOutRoomPageEntity(position, getActivity(), roomId, mEnterRoomType != null ? mEnterRoomType.type : "");
                }
                isFirstEntryPage = true;
            }
        }
    };


    /**
     * Every click in the dialog comes through here, dispatched by view id. That includes clicks
     * from the pager and tab adapters that this listener is passed to.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == null) return;
            int id = v.getId();
            if (id == R.id.outView) {
                // The dismiss listener is called by hand after dismiss. Tapping outside passes the
                // dialog, while tapping rootLayout passes null.
                dismiss();
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(getDialog());
                }
            } else if (id == R.id.outRoom_tv_name) {
                Object tag = v.getTag();
                // A tab's tag holds its position. Moving the pager without animation also fires
                // onPageSelected, which sets the selection again and may load the page.
                if (tag instanceof Integer) {
                    int position = (int) tag;
                    if (viewPage2 != null) {
                        viewPage2.setCurrentItem(position, false);
                    }
                    if (mRoomOutViewRecyclerAdapter != null) {
                        mRoomOutViewRecyclerAdapter.setSelectedPosition(position);
                    }
                }
            } else if (id == R.id.rootView) {
                onRootViewClick(v);
            } else if (id == R.id.rootLayout) {
                dismiss();
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(null);
                }
            } else if (id == R.id.guideRootView) {
                hideGuideView();
            } else if (id == R.id.friendsHeadImg) {
                Object userPanelTag = v.getTag();
                if (userPanelTag instanceof FriendsInfo) {
                    openUserPanel((FriendsInfo) userPanelTag);
                }
            }
        }
    };

    /**
     * Turns the current page's api path into the enter_source tag. The Chat form is used when the
     * room being left is a voice chat room. For example, "/v2/api/user/follows" gives
     * "friendRoomChat" for voice chat and "friendRoom" for any other type. A null entity or an
     * unknown path gives null, and the join methods then leave the extra out.
     */
    private String getSource(OutRoomEntity entity) {
        String source = null;
        if (entity != null) {
            String api = entity.getApi();
            switch (api) {
                case "/api/room/information":
                    source = mEnterRoomType == RoomConfig.RoomTypeEnum.VoiceChat ? "lastRoomChat" : "lastRoom";
                    break;
                case "/api/room/leave/recommendations":
                    source = mEnterRoomType == RoomConfig.RoomTypeEnum.VoiceChat ? "recommendRoomChat" : "recommendRoom";
                    break;
                case "/v2/api/user/collect/rooms":
                    source = mEnterRoomType == RoomConfig.RoomTypeEnum.VoiceChat ? "collectRoomChat" : "collectRoom";
                    break;
                case "/api/user/follows":
                case "/v2/api/user/follows":
                    source = mEnterRoomType == RoomConfig.RoomTypeEnum.VoiceChat ? "friendRoomChat" : "friendRoom";
                    break;
                case "/api/user/rooms/admins":
                    source = mEnterRoomType == RoomConfig.RoomTypeEnum.VoiceChat ? "adminRoomChat" : "adminRoom";
                    break;
                default:
                    break;
            }
        }
        return source;
    }


    @Override
    protected int provideDialogFragmentStyle() {
        // Returns a fixed style code that the base dialog class reads.
        return 2;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithClipBoardSupportInput;
    }

    @Override
    protected String provideTag() {
        return "RoomOutRecommendedDialogFragment";
    }

    @Override
    public int providePriority() {
        // The priority this dialog reports through DialogHint.AutoPriorityProvider.
        return 150;
    }

    /**
     * Only hides the overlay and clears the flag. The guide is not drawn again unless showGuide is
     * called.
     */
    private void hideGuideView() {
        showGuide = false;
        guideRootView.setVisibility(View.GONE);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) { //返回键抬起时
            // While the guide is showing, the first back release closes only the guide. A later
            // release only notifies the dismiss listener. It does not call dismiss here.
            if (showGuide) {
                hideGuideView();
            } else {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(getDialog());
                }
            }
            // Consuming the up event keeps the dialog's own back handling from acting on it. Every
            // other key or action returns false and is handled as usual.
            return true;
        }
        return false;
    }
}
