/*
 * Builds and drives the dialogue editing panel of the mood editor: it inflates a layout, sets up a
 * horizontal color picker, a style picker, a volume waveform view and a scrollable dialogue
 * progress view, and turns taps and scrolls into calls on one MoodEditDialogComponentListener2.
 * The host pushes state in through the public update, refresh and onReceived methods, and user
 * actions flow back out through that listener. The holder keeps only small UI state of its own:
 * the color mode, the dialogue being edited, the last time-text bucket and whether the
 * time-editing area is open. The panel shows one of three areas (empty, style or time editing),
 * chosen by openEditDialogueTimeArea, closeEditDialogueTimeArea and refreshArea. The dialogue
 * progress adapter is created the first time dialogues arrive and is reused after that.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.dialogue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.MoodDialogueProgressView;
import com.pelnoren.chunk.app.widget.VolumeView;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditComponentHolder;
import com.pelnoren.chunk.controller.adapter.mood.edit.MoodDialogueProgressAdapter;
import com.pelnoren.chunk.controller.adapter.mood.edit.dialogue.MoodEditDialogueComponentColorAdapter;
import com.pelnoren.chunk.controller.adapter.mood.edit.dialogue.MoodEditDialogueComponentStyleAdapter;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueColorEntity;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * Acts as the color adapter's listener, so color taps reach the host through onColorSelected; the
 * style adapter instead gets an anonymous listener in the constructor.
 */
public class MoodEditDialogueComponentHolderV2 implements MoodEditComponentHolder, MoodEditDialogueComponentColorAdapter.MoodEditDialogueComponentStyleAdapterListener {
    private final View mRootView;

    private final FrameLayout moodEditDialoguePart2_fl_root;
    private final FrameLayout moodEditDialoguePart2_fl_emptyArea;
    private final RelativeLayout moodEditDialoguePart2_rl_styleArea;
    private final FrameLayout moodEditDialoguePart2_fl_colorArea;
    private final FrameLayout moodEditDialoguePart2_fl_timeArea;
    private final ImageView moodEditDialoguePart2_iv_confirm;
    private final LinearLayout moodEditCoverPart_ll_editTitle;
    private final ImageView moodEditDialoguePart2_iv_changeColorMode;
    private final RecyclerView moodEditDialoguePart2_rv_colors;
    private final LinearLayout moodEditDialoguePart2_ll_editArea;
    private final FrameLayout moodEditDialoguePart2_fl_edit;
    private final FrameLayout moodEditDialoguePart2_fl_delete;
    private final FrameLayout moodEditDialoguePart2_fl_completed;
    private final RecyclerView moodEditDialoguePart2_rv_dialogueStyles;
    private final ImageView moodEditDialoguePart2_iv_playOrPause;
    private final ImageView moodEditDialoguePart2_iv_addDialogues;
    private final ImageView moodEditDialoguePart2_iv_back;
    private final View moodEditDialoguePart2_v_progressIndicator;
    private final MoodDialogueProgressView moodEditDialoguePart2_mdv_dialogue;
    private final VolumeView moodEditDialoguePart2_vv_volume;
    private final TextView moodEditActivity_tv_progress;
    private final TextView moodEditDialoguePart2_tv_addDialogue;
    private final TextView moodEditDialoguePart2_tv_title;

    private final Drawable mTextColorModeIcon;
    private final Drawable mBackgroundColorModeIcon;
    private final Drawable mCanAddDialogueDrawable;
    private final Drawable mCannotAddDialogueDrawable;
    private final MoodEditDialogueComponentColorAdapter mAdapter;
    private final MoodEditDialogueComponentStyleAdapter mStyleAdapter;

    private final View.OnClickListener mClickListener;

    private final MoodEditDialogComponentListener2 mListener;

    /**
     * Last progress bucket (progress / 100) written to the time text. It starts at -1, so the
     * first updateTimeView call with a non-negative progress always writes.
     */
    private int mPreProgressTimeNumber = -1;

    /**
     * Current color mode: 2 shows the background-color icon and any other value shows the
     * text-color icon. It stays 0 until updateColors sets it, and a toggle click from 0 moves it
     * to 1.
     */
    private int mColorMode;

    @Override
    public View getRootView() {
        return mRootView;
    }

    /**
     * volumes and totalDuration feed the waveform and progress views; when volumes is null or
     * empty, volumeArray is divided by the per-volume width instead. playing picks the first
     * play/pause icon, and canAddDialogue picks the add button's drawable, which the click handler
     * later reads back as the enable flag.
     */
    public MoodEditDialogueComponentHolderV2(ViewGroup root, int totalDuration, float[] volumes, int volumeArray, boolean playing, boolean canAddDialogue, MoodEditDialogComponentListener2 listener) {
        mListener = listener;
        Context context = root.getContext();
        // Inflated without attaching to root, so the host adds mRootView itself;
        // onPlayProgressUpdated checks getParent() to skip work while the view is detached.
        mRootView = LayoutInflater.from(context).inflate(R.layout.part_mood_edit_dialogue2, root, false);
        moodEditDialoguePart2_fl_root = mRootView.findViewById(R.id.moodEditDialoguePart2_fl_root);
        moodEditDialoguePart2_fl_emptyArea = mRootView.findViewById(R.id.moodEditDialoguePart2_fl_emptyArea);
        moodEditDialoguePart2_rl_styleArea = mRootView.findViewById(R.id.moodEditDialoguePart2_rl_styleArea);
        moodEditDialoguePart2_fl_timeArea = mRootView.findViewById(R.id.moodEditDialoguePart2_fl_timeArea);
        moodEditDialoguePart2_iv_confirm = mRootView.findViewById(R.id.moodEditDialoguePart2_iv_confirm);
        moodEditDialoguePart2_fl_colorArea = mRootView.findViewById(R.id.moodEditDialoguePart2_fl_colorArea);
        moodEditDialoguePart2_ll_editArea = mRootView.findViewById(R.id.moodEditDialoguePart2_ll_editArea);
        moodEditCoverPart_ll_editTitle = mRootView.findViewById(R.id.moodEditCoverPart_ll_editTitle);
        moodEditDialoguePart2_fl_edit = mRootView.findViewById(R.id.moodEditDialoguePart2_fl_edit);
        moodEditDialoguePart2_fl_delete = mRootView.findViewById(R.id.moodEditDialoguePart2_fl_delete);
        moodEditDialoguePart2_fl_completed = mRootView.findViewById(R.id.moodEditDialoguePart2_fl_completed);
        moodEditDialoguePart2_iv_changeColorMode = mRootView.findViewById(R.id.moodEditDialoguePart2_iv_changeColorMode);
        moodEditDialoguePart2_rv_colors = mRootView.findViewById(R.id.moodEditDialoguePart2_rv_colors);
        moodEditDialoguePart2_rv_dialogueStyles = mRootView.findViewById(R.id.moodEditDialoguePart2_rv_dialogueStyles);
        moodEditDialoguePart2_iv_playOrPause = mRootView.findViewById(R.id.moodEditDialoguePart2_iv_playOrPause);
        moodEditDialoguePart2_iv_addDialogues = mRootView.findViewById(R.id.moodEditDialoguePart2_iv_addDialogues);
        moodEditDialoguePart2_iv_back = mRootView.findViewById(R.id.moodEditDialoguePart2_iv_back);
        moodEditDialoguePart2_v_progressIndicator = mRootView.findViewById(R.id.moodEditDialoguePart2_v_progressIndicator);
        moodEditDialoguePart2_mdv_dialogue = mRootView.findViewById(R.id.moodEditDialoguePart2_mdv_dialogue);
        moodEditDialoguePart2_vv_volume = mRootView.findViewById(R.id.moodEditDialoguePart2_vv_volume);
        moodEditActivity_tv_progress = mRootView.findViewById(R.id.moodEditDialoguePart2_tv_progress);
        moodEditDialoguePart2_tv_addDialogue = mRootView.findViewById(R.id.moodEditDialoguePart2_tv_addDialogue);
        moodEditDialoguePart2_tv_title = mRootView.findViewById(R.id.moodEditDialoguePart2_tv_title);

        Resources resources = context.getResources();
        mTextColorModeIcon = ContextCompat.getDrawable(context,R.drawable.mood_edit_text_type);
        mBackgroundColorModeIcon = ContextCompat.getDrawable(context,R.drawable.mood_edit_text_type_bg);
        mCanAddDialogueDrawable = ContextCompat.getDrawable(context,R.drawable.mood_edit_track_addtext);
        mCannotAddDialogueDrawable = ContextCompat.getDrawable(context,R.drawable.mood_edit_track_addtext_grey);
        //初始化颜色条
        moodEditDialoguePart2_rv_colors.setItemAnimator(null);
        moodEditDialoguePart2_rv_colors.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        mAdapter = new MoodEditDialogueComponentColorAdapter(resources);
        mAdapter.setListener(this);
        moodEditDialoguePart2_rv_colors.setAdapter(mAdapter);
        //初始化文字样式选择器
        moodEditDialoguePart2_rv_dialogueStyles.setItemAnimator(null);
        moodEditDialoguePart2_rv_dialogueStyles.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));

        int selectedBorderColor = ContextCompat.getColor(context,R.color.white);
        int unselectedBorderColor = ContextCompat.getColor(context,R.color.transparent);
        // Selected styles get a white border and others a transparent one; the last argument is 55
        // dp converted to pixels.
        mStyleAdapter = new MoodEditDialogueComponentStyleAdapter(selectedBorderColor, unselectedBorderColor, DipPxConversion.dip2px(55));
        mStyleAdapter.setListener(new MoodEditDialogueComponentStyleAdapter.MoodEditDialogueComponentStyleAdapterListener() {
            @Override
            public void onDialogueStyleClicked(MoodDialogueStyle dialogueStyle) {
                if(mListener != null){
                    mListener.onDialogueStyleSelected(dialogueStyle);
                }
            }
        });
        moodEditDialoguePart2_rv_dialogueStyles.setAdapter(mStyleAdapter);

        //初始化点击事件
        mClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // One shared listener serves every clickable view wired below and dispatches on
                // the view id.
                switch (v.getId()){
                    case R.id.moodEditDialoguePart2_fl_root:
                        // Tapping the panel background closes any open edit holders in the
                        // dialogue progress view.
                        moodEditDialoguePart2_mdv_dialogue.closeEditHolders();
                        break;

                    case R.id.moodEditDialoguePart2_iv_confirm:
                        // The same confirm button confirms the time edit while the time area is
                        // open, and otherwise confirms the whole dialogue edit.
                        if(isInEditDialogueTimeModel){
                            mListener.onConfirmEditDialogueTimeClicked();
                        }else{
                            mListener.onEditDialogueConfirmClicked();
                        }
                        break;

                    case R.id.moodEditDialoguePart2_iv_changeColorMode:
                        // Toggles between mode 1 (text color icon) and mode 2 (background color
                        // icon) and updates the icon before telling the host. For example, mode 2
                        // becomes 1 and shows mTextColorModeIcon.
                        if(mColorMode == 1){
                            mColorMode = 2;
                            moodEditDialoguePart2_iv_changeColorMode.setImageDrawable(mBackgroundColorModeIcon);
                        }else{
                            mColorMode = 1;
                            moodEditDialoguePart2_iv_changeColorMode.setImageDrawable(mTextColorModeIcon);
                        }
                        mListener.onDialogueColorModeChanged(mColorMode);
                        break;

                    case R.id.moodEditDialoguePart2_fl_edit:
                        // Edit, delete and completed only act after refreshDialogueEditMode has
                        // recorded a non-null dialogue at a non-negative position; otherwise the
                        // click is dropped.
                        if(mEditingDialoguePosition < 0 || mEditingDialogue == null){
                            return;
                        }

                        mListener.onEditDialogueClicked(mEditingDialoguePosition,mEditingDialogue);
                        break;

                    case R.id.moodEditDialoguePart2_fl_delete:
                        if(mEditingDialoguePosition < 0 || mEditingDialogue == null){
                            return;
                        }

                        mListener.onDeleteDialogueClicked(mEditingDialoguePosition,mEditingDialogue);
                        break;

                    case R.id.moodEditDialoguePart2_fl_completed:
                        if(mEditingDialoguePosition < 0 || mEditingDialogue == null){
                            return;
                        }

                        // Completed only clears the entity's edit flag; no listener call is made
                        // for it.
                        mEditingDialogue.setInEditMode(false);
                        break;

                    case R.id.moodEditDialoguePart2_iv_playOrPause:
                        mListener.onPlayOrPauseClicked();
                        break;

                    case  R.id.moodEditDialoguePart2_iv_addDialogues:
                        // The drawable set by onReceivedCanAddDialogueStateChanged doubles as the
                        // enabled flag. This identity check against mCanAddDialogueDrawable means
                        // clicks on the grey icon are ignored.
                        if(moodEditDialoguePart2_iv_addDialogues.getDrawable() == mCanAddDialogueDrawable){
                            mListener.onAddDialogueClicked();
                        }
                        break;
                    case  R.id.moodEditDialoguePart2_tv_addDialogue:
                    // The add-dialogue text and the title row both ask the host to open time
                    // editing.
                    case  R.id.moodEditCoverPart_ll_editTitle:
                        mListener.onEditDialogueTimeClicked();
                        break;
                    case R.id.moodEditDialoguePart2_iv_back:
                        // Back only has an effect in time-editing mode, where it asks the host to
                        // cancel the time edit.
                        if(isInEditDialogueTimeModel){
                            mListener.onCancelEditDialogueTimeClicked();
                        }
                        break;

                }
            }
        };

        moodEditDialoguePart2_fl_root.setOnClickListener(mClickListener);
        moodEditDialoguePart2_iv_confirm.setOnClickListener(mClickListener);
        moodEditDialoguePart2_iv_changeColorMode.setOnClickListener(mClickListener);
        moodEditDialoguePart2_fl_edit.setOnClickListener(mClickListener);
        moodEditDialoguePart2_fl_delete.setOnClickListener(mClickListener);
        moodEditDialoguePart2_fl_completed.setOnClickListener(mClickListener);
        moodEditCoverPart_ll_editTitle.setOnClickListener(mClickListener);
        moodEditDialoguePart2_iv_playOrPause.setOnClickListener(mClickListener);
        moodEditDialoguePart2_iv_back.setOnClickListener(mClickListener);
        moodEditDialoguePart2_iv_addDialogues.setOnClickListener(mClickListener);
        moodEditDialoguePart2_tv_addDialogue.setOnClickListener(mClickListener);
        //设置文字进度控制
        moodEditDialoguePart2_mdv_dialogue.setTouchScrollListener(new MoodDialogueProgressView.TouchScrollListener() {
            @Override
            public void onTouchScrollStarted(int progress) {
                if(mListener != null){
                    mListener.onDialogueProgressTouchScrollStarted(progress);
                }
            }

            @Override
            public void onTouchScrolling(int progress, int scrollDistance, int scrollOffset) {
                moodEditDialoguePart2_vv_volume.setProgress(progress);
                updateTimeView(progress);
                if(mListener != null){
                    mListener.onDialogueProgressTouchScrolling(progress);
                }
            }

            @Override
            public void onTouchScrollFinished(int progress) {
                if(mListener != null){
                    mListener.onDialogueProgressTouchScrollFinished(progress);
                }
            }

            @Override
            public void onUnavailableTouchScrollAreaClicked() {
                // Taps on parts of the view that cannot be scrolled close the edit holders, just
                // as taps on the panel root do.
                moodEditDialoguePart2_mdv_dialogue.closeEditHolders();
            }
        });
        //初始化控件状态
        if(volumes != null && volumes.length > 0) {
            // With real volume data, the waveform is reset and the progress view is scaled from
            // it.
            onReceivedVoiceVolumes(volumes,totalDuration);
        }else{
            // Without volume data, only the progress view is set up: volumeArray is divided by the
            // per-volume width and truncated, so 100 / 30 gives 3.
            moodEditDialoguePart2_mdv_dialogue.setParameters(totalDuration,(int) (volumeArray * 1.0f / moodEditDialoguePart2_vv_volume.getEachVolumeWithPaddingWidth()));
        }
        moodEditDialoguePart2_iv_playOrPause.setImageResource(playing ? R.drawable.mood_edit_track_pause :R.drawable.mood_edit_track_play);
        // Runs last so the add button's drawable, which the click handler compares against, is set
        // before any click can arrive.
        onReceivedCanAddDialogueStateChanged(canAddDialogue);
    }

    /**
     * True while the time-editing area is shown. It changes what confirm and back do, and
     * refreshArea does nothing while it is set.
     */
    private boolean isInEditDialogueTimeModel;
    /**
     * Does nothing if the area is already open; otherwise it replaces the empty or style area with
     * the time area and shows the back button.
     */
    public void openEditDialogueTimeArea(){
        if(isInEditDialogueTimeModel){
            return;
        }
        isInEditDialogueTimeModel = true;
        moodEditDialoguePart2_fl_emptyArea.setVisibility(View.GONE);
        moodEditDialoguePart2_fl_timeArea.setVisibility(View.VISIBLE);
        moodEditDialoguePart2_rl_styleArea.setVisibility(View.GONE);
        moodEditDialoguePart2_iv_back.setVisibility(View.VISIBLE);
        moodEditDialoguePart2_tv_title.setText(R.string.mood_edit_edit_dialogue);
    }

    public void closeEditDialogueTimeArea(){
        if(!isInEditDialogueTimeModel){
            return;
        }
        // The flag is cleared before refreshArea, which returns early while it is set, so the
        // empty or style area can be restored.
        isInEditDialogueTimeModel = false;
        moodEditDialoguePart2_tv_title.setText(R.string.mood_edit_edit_word);
        refreshArea();
    }


    /**
     * The dialogue in edit mode, paired with mEditingDialoguePosition; both are written only by
     * refreshDialogueEditMode and read by the edit, delete and completed clicks. The position
     * starts at 0 but the entity starts null, so those clicks do nothing until it is set.
     */
    private MoodDialogueEntity mEditingDialogue;
    private int mEditingDialoguePosition;

    public void updateColors(List<MoodDialogueColorEntity> colors,int colorMode){
        mColorMode = colorMode;
        // Also syncs the local color mode and icon, so the next toggle click starts from the
        // host's mode.
        moodEditDialoguePart2_iv_changeColorMode.setImageDrawable(colorMode == 2 ? mBackgroundColorModeIcon : mTextColorModeIcon);
        mAdapter.refreshData(colors);
    }
    public void updateStyles(MoodDialogueStyle[] styles){
        MoodDialogueStyle[] oldStyles = mStyleAdapter.getStyles();
        // Styles are set only once; later calls are ignored while the adapter already holds a
        // non-empty array.
        if(oldStyles == null || oldStyles.length <= 0){
            mStyleAdapter.setStyles(styles);
        }
    }
    public void setSelectingStyleId(MoodDialogueStyle selectingStyle){
        // The color row is shown only for styles that allow color selection.
        moodEditDialoguePart2_fl_colorArea.setVisibility(selectingStyle.getCanSelectColor() ? View.VISIBLE : View.GONE);
        mStyleAdapter.setSelectingStyleId(selectingStyle.getId());
    }

    @Override
    public void onColorSelected(int position, MoodDialogueColorEntity color) {
        // Relays a color tap to the host along with its adapter position.
        mListener.onDialogueColorSelected(position,color);
    }


    /**
     * Records the editing target for the click handler and switches the bottom controls. With a
     * dialogue (position at least 0 and non-null), the edit area shows, the progress indicator
     * dims to half alpha and the add button hides; a negative position or null reverses all three.
     */
    public void refreshDialogueEditMode(int editingDialoguePosition, MoodDialogueEntity editingDialogue){
        mEditingDialoguePosition = editingDialoguePosition;
        mEditingDialogue = editingDialogue;

        if(editingDialoguePosition < 0 || editingDialogue == null){
            moodEditDialoguePart2_ll_editArea.setVisibility(View.GONE);
            moodEditDialoguePart2_v_progressIndicator.setAlpha(1f);
            moodEditDialoguePart2_iv_addDialogues.setVisibility(View.VISIBLE);
        }else {
            moodEditDialoguePart2_ll_editArea.setVisibility(View.VISIBLE);
            moodEditDialoguePart2_v_progressIndicator.setAlpha(0.5f);
            moodEditDialoguePart2_iv_addDialogues.setVisibility(View.GONE);
        }
    }

    public void onReceivedCanAddDialogueStateChanged(boolean canAddDialogueNow) {
        moodEditDialoguePart2_iv_addDialogues.setImageDrawable(canAddDialogueNow ? mCanAddDialogueDrawable : mCannotAddDialogueDrawable);
    }

    public void onReceivedPlayStarted() {
        moodEditDialoguePart2_iv_playOrPause.setImageResource(R.drawable.mood_edit_track_pause);
    }
    public void onReceivedPlayStopped() {
        moodEditDialoguePart2_iv_playOrPause.setImageResource(R.drawable.mood_edit_track_play);
    }

    public void onPlayProgressUpdated(int progress,boolean fromPlayer) {
        // Skipped while the panel is detached from any parent.
        if (mRootView.getParent() == null) {
            return;
        }
        // Player updates move the waveform and the dialogue view but not the time text. Other
        // updates touch only the time text, which the scroll callback also drives.
        if(fromPlayer) {
            moodEditDialoguePart2_vv_volume.setProgress(progress);
            moodEditDialoguePart2_mdv_dialogue.setProgress(progress);
        }else{
            updateTimeView(progress);
        }
    }
    public void onReceivedPrepareScreenshotInstructions() {
        // Rewinds the waveform, the dialogue view and the time text to 0 together.
        moodEditDialoguePart2_vv_volume.setProgress(0);
        moodEditDialoguePart2_mdv_dialogue.setProgress(0);
        updateTimeView(0);
    }

    @Override
    public void onWillAdd() {

    }

    /**
     * 接受到新的歌词信息
     * @param dialogues
     */
    public void onReceivedDialogues(List<MoodDialogueEntity> dialogues) {
        // Creates and attaches the progress adapter on first use, and returns true once the
        // adapter exists; the data refresh and the area choice then follow.
        boolean needSetAdapter = buildDialogueProgressAdapter();
        if(needSetAdapter){
            mDialogueProgressAdapter.refreshData(dialogues);
            refreshArea();
        }
    }

    /**
     * Chooses the style area when the progress adapter has items and the empty area otherwise,
     * hiding the time area and back button either way. It leaves the layout alone while time
     * editing is open.
     */
    private void refreshArea() {
        if(isInEditDialogueTimeModel){
            return;
        }
        if (mDialogueProgressAdapter != null && mDialogueProgressAdapter.getItemCount() > 0){
            moodEditDialoguePart2_fl_emptyArea.setVisibility(View.GONE);
            moodEditDialoguePart2_fl_timeArea.setVisibility(View.GONE);
            moodEditDialoguePart2_rl_styleArea.setVisibility(View.VISIBLE);
            moodEditDialoguePart2_iv_back.setVisibility(View.GONE);
        }else {
            moodEditDialoguePart2_fl_emptyArea.setVisibility(View.VISIBLE);
            moodEditDialoguePart2_fl_timeArea.setVisibility(View.GONE);
            moodEditDialoguePart2_rl_styleArea.setVisibility(View.GONE);
            moodEditDialoguePart2_iv_back.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭编辑窗口
     */
    public void onBeforeClose() {
        moodEditDialoguePart2_mdv_dialogue.closeEditHolders();
    }

    @Override
    public void onWillRemove() {

    }


    public void onReceivedVoiceVolumes(float[] volumeArray,int duration) {
        moodEditDialoguePart2_vv_volume.resetVolume(volumeArray, duration * 1.0f / volumeArray.length,duration);
        // Worked example: 10000 ms over 100 volumes gives 100 ms per volume for the waveform; with
        // a per-volume width of 10, the progress view gets 10000 / (10 × 100) = 10.
        moodEditDialoguePart2_mdv_dialogue.setParameters(duration,duration * 1.0f / (moodEditDialoguePart2_vv_volume.getEachVolumeWithPaddingWidth() * volumeArray.length));
    }

    private void updateTimeView(int progress) {
        //每100毫秒才刷新一次时间文本
        int number = progress / 100;
        // Example: 1234 ms and 1299 ms both fall in bucket 12, so only the first sets the text;
        // 1300 gives 13 and updates it.
        if(number != mPreProgressTimeNumber) {
            mPreProgressTimeNumber = number;
            String timeStr = TimeFormat.formatMillisecondToSingleDecimalSecond(progress);
            moodEditActivity_tv_progress.setText(timeStr);
        }
    }


    @Override
    public void rootViewHide() {

    }


    /**
     * Created by buildDialogueProgressAdapter and then kept; refreshArea reads its item count.
     */
    private MoodDialogueProgressAdapter mDialogueProgressAdapter;
    private MoodDialogueProgressAdapter.MoodDialogueProgressAdapterListener mAdapterListener;
    /**
     * 构造可滑动歌词adapter绘制歌词
     */
    private boolean buildDialogueProgressAdapter() {
        // Double-checked creation under the holder's own lock, so the adapter and its forwarding
        // listener are built only once.
        if(mDialogueProgressAdapter == null){
            synchronized (this){
                if(mDialogueProgressAdapter == null){
                    mDialogueProgressAdapter = new MoodDialogueProgressAdapter(mRootView.getContext());
                    // Forwards the adapter's four callbacks to the host listener, skipping each
                    // one when no listener is set.
                    mAdapterListener = new MoodDialogueProgressAdapter.MoodDialogueProgressAdapterListener() {
                        @Override
                        public void onDialogueEnterEditMode(int position, MoodDialogueEntity dialogue) {
                            if(mListener != null){
                                mListener.onDialogueEnterEditMode(position,dialogue);
                            }
                        }

                        @Override
                        public void onDialogueExitEditMode(int position, MoodDialogueEntity dialogue) {
                            if(mListener != null){
                                mListener.onDialogueExitEditMode(position,dialogue);
                            }
                        }

                        @Override
                        public void onDialogueProgressChanged(int position, MoodDialogueEntity dialogue) {
                            if(mListener != null){
                                mListener.onDialogueProgressChanged(position,dialogue);
                            }
                        }

                        @Override
                        public void onDialogueStartTimeDrag() {
                            if(mListener != null){
                                mListener.onDialogueStartTimeDrag();
                            }
                        }
                    };
                    mDialogueProgressAdapter.setListener(mAdapterListener);
                }
            }
        }

        // Attaches the adapter only when the progress view holds a different one, so repeated
        // dialogue updates do not call setAdapter again.
        if (moodEditDialoguePart2_mdv_dialogue != null
                && moodEditDialoguePart2_mdv_dialogue.getAdapter() != mDialogueProgressAdapter) {
            moodEditDialoguePart2_mdv_dialogue.setAdapter(mDialogueProgressAdapter);
        }
        return mDialogueProgressAdapter != null;
    }


    public void forceUpdateProgress(int progress) {
        moodEditDialoguePart2_vv_volume.setProgress(progress);
        // Uses setProgressNow rather than setProgress on the dialogue view, and also updates the
        // time text, unlike a player progress update.
        moodEditDialoguePart2_mdv_dialogue.setProgressNow(progress);
        updateTimeView(progress);
    }

    /**
     * Callbacks to the host. The four dialogue-progress ones come from the progress adapter, the
     * three touch-scroll ones from the dialogue view, color selection and style selection from the
     * two pickers, and the rest from the click handler.
     */
    public interface MoodEditDialogComponentListener2{
        void onDialogueProgressChanged(int position, MoodDialogueEntity dialogue);
        void onDialogueStartTimeDrag();
        void onDialogueEnterEditMode(int position, MoodDialogueEntity dialogue);
        void onDialogueExitEditMode(int position, MoodDialogueEntity dialogue);
        void onDialogueColorModeChanged(int colorMode);

        void onDialogueColorSelected(int position,MoodDialogueColorEntity color);
        void onDialogueStyleSelected(MoodDialogueStyle style);

        void onEditDialogueClicked(int position, MoodDialogueEntity editingDialogue);
        void onDeleteDialogueClicked(int position, MoodDialogueEntity editingDialogue);
        void onEditDialogueConfirmClicked();
        void onPlayOrPauseClicked();
        void onAddDialogueClicked();
        void onDialogueProgressTouchScrollStarted(int progress);
        void onDialogueProgressTouchScrolling(int progress);
        void onDialogueProgressTouchScrollFinished(int progress);

        void onEditDialogueTimeClicked();

        void onCancelEditDialogueTimeClicked();
        void onConfirmEditDialogueTimeClicked();
    }
}
