/*
 * Shows a list of dialogue entities as draggable, timed text items in a MoodDialoguePreviewView
 * and reports user actions through a MoodDialoguePreviewAdapterListener. refreshData stores the
 * list and the shared centre percentages and subscribes the adapter to every dialogue's start and
 * end times. When an item is bound to a holder, the adapter drops its own subscription and the
 * holder subscribes instead; on unbind the adapter subscribes again, so each dialogue has one
 * listener at a time. Dragging changes the centre percentages shared by all holders, and one
 * adapter-wide flag puts every holder in edit mode.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.widget.MoodDialoguePreviewView;
import com.pelnoren.chunk.app.widget.MoodDialogueTextView;
import com.pelnoren.chunk.controller.activity.mood.edit.dialogue.MoodDialogueStyle;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.party.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 对话编辑时Adapter
 *
 * @see MoodDialoguePreviewView
 */

public class MoodDialoguePreviewAdapter extends MoodDialoguePreviewView.Adapter<MoodDialoguePreviewAdapter.InnerHolder> implements MoodDialogueEntity.DialogueStartTimeBinder, MoodDialogueEntity.DialogueEndTimeBinder
{
    private List<MoodDialogueEntity>                                mDialogues;
    private MoodDialogueStyle                                       mStyle;
    /**
     * Subscriptions the adapter holds for dialogues that no holder is showing, keyed by entity;
     * each value is a pair of start-time and end-time subscriptions, in that order.
     */
    private final HashMap<MoodDialogueEntity, DataBindingSubscription[]> mExtraBindScriptions = new HashMap<>();

    /**
     * 750 by 750 is used until the first refreshData call sets the real video size.
     */
    private int                                                     mVideoHeight            = 750;
    private int                                                     mVideoWidth             = 750;
    private float                                                   centreXPercent; //对话横向中点偏移量百分比(对话实际横向中点/视频宽度)
    private float                                                   centreYPercent; //对话纵向中点偏移量百分比(对话实际纵向中点/视频高度)
    private int                                                     mTextColor;
    private int                                                     mBgColor;
    private boolean                                                 hasBgColor;
    /**
     * Shared by all holders: onQueryHolderEditMode returns it for every position, so once one
     * holder opens edit mode all of them report edit mode.
     */
    private boolean isInPreviewEditMode; //编辑视频左边对话文字是否打开了配置窗口

    /**
     * 刷新当前对话数据
     *
     * @param dialogues          新数据
     * @param centreXPercent     对话横向中点偏移量百分比(对话实际横向中点/视频宽度)
     * @param centreYPercent     对话纵向中点偏移量百分比(对话实际纵向中点/视频高度)
     * @param mVideoWidth        视频宽度
     * @param mVideoHeight       视频高度
     */
    public void refreshData(List<MoodDialogueEntity> dialogues, float centreXPercent, float centreYPercent, int mVideoWidth, int mVideoHeight)
    {
        // Drops the old list's subscriptions first, so entities from the previous list stop
        // calling back into this adapter.
        unbindAllExtras();
        this.mVideoWidth = mVideoWidth;
        this.mVideoHeight = mVideoHeight;
        this.mDialogues = dialogues;
        this.centreXPercent = centreXPercent;
        this.centreYPercent = centreYPercent;
        // Null entries are skipped and get no subscriptions; an empty or null list leaves the map
        // empty and the item count at 0.
        if (dialogues != null && dialogues.size() > 0)
        {
            for (MoodDialogueEntity d : dialogues)
            {
                if (d != null)
                {
                    DataBindingSubscription startTimeSubscription = d.bind(MoodDialogueEntity.BIND_START_TIME, this, false);
                    DataBindingSubscription endTimeSubscription = d.bind(MoodDialogueEntity.BIND_END_TIME, this, false);
                    mExtraBindScriptions.put(d, new DataBindingSubscription[]{startTimeSubscription, endTimeSubscription});
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 刷新对话的样式
     *
     * @param textColor   字体颜色
     * @param backColor   背景颜色
     * @param hasBg       是否有背景色
     * @param styleEntity 样式配置
     */
    public void refreshDialogueStyles(int textColor, int backColor, boolean hasBg, MoodDialogueStyle styleEntity)
    {
        mTextColor = textColor;
        mBgColor = backColor;
        hasBgColor = hasBg;
        mStyle = styleEntity;
        // Only stores the values; InnerHolder.update and InnerHolder.bind read these same fields
        // when they style an item.
        notifyDisplayingItemsChanged();
    }

    private MoodDialoguePreviewAdapterListener mListener;

    /**
     * Returns null for a negative or too-large position or when no list is set, so callers must
     * handle a missing item.
     */
    public MoodDialogueEntity getItem(int position)
    {
        if (position >= 0 && mDialogues != null && position < mDialogues.size())
        {
            return mDialogues.get(position);
        }
        return null;
    }

    @Override
    protected InnerHolder onCreateViewHolder(ViewGroup parent)
    {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mood_preview_dialogue_text, parent, false));
    }

    @Override
    protected boolean onDeleteViewHolder(InnerHolder holder, int position)
    {
        if (mListener != null && holder.mHolderReferenceDialogue != null) mListener.onDialogueDeleted(position, holder.mHolderReferenceDialogue);
        // Returns true even when no listener is set or the holder has no dialogue, in which case
        // nothing is reported.
        return true;
    }

    @Override
    public int provideItemStartTimeMillis(int position)
    {
        MoodDialogueEntity item = getItem(position);
        // Returns -1 for a missing item, while the holder-based provideStartTimeMillis returns 0
        // for a holder with no dialogue.
        if (item == null) return -1;
        return item.getStartTime();
    }

    @Override
    public int provideItemEndTimeMillis(int position)
    {
        MoodDialogueEntity item = getItem(position);
        if (item == null) return -1;
        return item.getEndTime();
    }

    @Override
    protected void onTimeViewHolder(InnerHolder holder, int position)
    {
        if (mListener != null && holder.mHolderReferenceDialogue != null) mListener.onDialogueTimed(position, holder.mHolderReferenceDialogue);
    }

    @Override
    protected void onBindViewHolder(InnerHolder holder, int position)
    {
        MoodDialogueEntity item = getItem(position);
        // The holder is about to subscribe to this dialogue itself, so the adapter's own start and
        // end subscriptions are removed first to avoid a second listener.
        unbindSingle(item);
        holder.bind(position, item, mVideoWidth, mVideoHeight);
    }

    @Override
    protected void onUpdateViewHolder(InnerHolder holder, int position)
    {
        holder.update();
    }

    @Override
    protected boolean onQueryHolderEditMode(InnerHolder holder, int position)
    {
        // Ignores the holder and position and returns the adapter-wide flag set by openEditMode2.
        if (isInPreviewEditMode) return true;
        return false;
    }

    @Override
    protected void onUnbindViewHolder(InnerHolder holder, int position)
    {
        // Must run before holder.unbind, because unbind sets mHolderReferenceDialogue to null and
        // bindSingle would then receive null and subscribe nothing.
        bindSingle(holder.mHolderReferenceDialogue);
        holder.unbind();
    }

    @Override
    protected boolean canDragHolder(InnerHolder holder, int position)
    {
        return true;
    }

    @Override
    protected int provideHolderStartTimeMillis(InnerHolder holder, int position)
    {
        return holder.provideStartTimeMillis();
    }

    @Override
    protected int provideHolderEndTimeMillis(InnerHolder holder, int position)
    {
        return holder.provideEndTimeMillis();
    }

    @Override
    protected int provideHolderCenterX(InnerHolder holder, int position, int dialogueWidth, int dialogueHeight)
    {
        // The X centre comes from the shared centreXPercent, not from anything stored on the
        // holder, so every item uses the same horizontal position.
        return holder.calculX(dialogueWidth, dialogueHeight);
    }

    @Override
    protected int provideHolderCenterY(InnerHolder holder, int position, int dialogueWidth, int dialogueHeight)
    {
        return holder.calculY(dialogueWidth, dialogueHeight);
    }

    @Override
    protected void onEditModeTouchUp(InnerHolder holder)
    {
        if (mListener != null) mListener.onEditDialogueTouchUp();
    }

    @Override
    protected void onEditModeTouchMove()
    {
        if (mListener != null) mListener.onEditDialogueTouchMove();
    }

    @Override
    protected int getItemCount()
    {
        return mDialogues == null ? 0 : mDialogues.size();
    }

    @Override
    protected boolean onPreprocessEditViewHolder(InnerHolder holder, int position)
    {
        // The real position is reported here, as in onEditModeClosed.
        if (mListener != null) mListener.onEditModeOpened(position, holder.mHolderReferenceDialogue);
        holder.openEditMode2();
        return true;
    }

    @Override
    protected boolean onProcessEditViewHolder(InnerHolder holder, int position)
    {
        // A holder with no dialogue returns false and the listener is not called.
        if (holder.mHolderReferenceDialogue != null)
        {
            if (mListener != null) mListener.onDialogueEditClicked(position, holder.mHolderReferenceDialogue);
            return true;
        }
        return false;
    }

    @Override
    protected void onPostprocessEditViewHolder(InnerHolder holder, int position)
    {
        if (mListener != null) mListener.onEditModeClosed(position, holder.mHolderReferenceDialogue);
        holder.closeEditMode2();
    }

    @Override
    protected void onDraggingHolder(InnerHolder holder, int position, int offsetX, int offsetY, int dialogueWidth, int dialogueHeight)
    {
    }

    @Override
    protected void onDragHolderStarted(InnerHolder holder, int position)
    {
        if (mListener != null)
        {
            // Always passes 0 as the sex argument.
            mListener.onDragDialogueStarted(holder.mHolderReferenceDialogue, 0);
        }
    }

    @Override
    protected void onDragHolderEnded(InnerHolder holder, int position, int offsetX, int offsetY, int dialogueWidth, int dialogueHeight)
    {
        // A drag that ends where it began changes nothing and does not call the listener.
        if (offsetX != 0 || offsetY != 0)
        {
            // The offset becomes a fraction of the size passed in; for example, offsetX 30 with
            // dialogueWidth 300 gives 0.1, which moves centreXPercent from 0.5 to 0.6, and calculX
            // then returns (int)(0.6 × 300) = 180.
            float offsetXPercent = offsetX * 1.0f / dialogueWidth;
            float offsetYPercent = offsetY * 1.0f / dialogueHeight;
            centreXPercent += offsetXPercent;
            centreYPercent += offsetYPercent;
            if (mListener != null)
            {
                mListener.onOffsetDialogueLocation(holder.mHolderReferenceDialogue, 0, offsetXPercent, offsetYPercent);
            }
        }
    }

    @Override
    public void onDialogStartTimeChanged(int startTime)
    {
        // These callbacks come only from subscriptions made in refreshData or bindSingle, that is
        // for dialogues no holder is showing.
        notifyNotDisplayedItemChanged();
    }

    @Override
    public void onDialogEndTimeChanged(int endTime)
    {
        notifyNotDisplayedItemChanged();
    }

    private void bindSingle(MoodDialogueEntity d)
    {
        if (d != null)
        {
            // Clears any existing pair for this entity first, so calling this twice leaves one
            // pair of subscriptions rather than two.
            unbindSingle(d);
            DataBindingSubscription startTimeSubscription = d.bind(MoodDialogueEntity.BIND_START_TIME, this, false);
            DataBindingSubscription endTimeSubscription = d.bind(MoodDialogueEntity.BIND_END_TIME, this, false);
            mExtraBindScriptions.put(d, new DataBindingSubscription[]{startTimeSubscription, endTimeSubscription});
        }
    }

    private void unbindSingle(MoodDialogueEntity d)
    {
        if (d != null)
        {
            DataBindingSubscription[] extra = mExtraBindScriptions.get(d);
            if (extra != null)
            {
                // The pair is unbound only when it has the expected two slots, but the map entry
                // is removed in every case.
                if (extra.length == 2)
                {
                    if (extra[0] != null)
                    {
                        extra[0].unbind();
                        extra[0] = null;
                    }
                    if (extra[1] != null)
                    {
                        extra[1].unbind();
                        extra[1] = null;
                    }
                }
                mExtraBindScriptions.remove(d);
            }
        }
    }

    private void unbindAllExtras()
    {
        Set<MoodDialogueEntity> keys = mExtraBindScriptions.keySet();
        if (keys != null && keys.size() > 0)
        {
            // Unbinds inside the loop and clears the map afterwards, because removing entries
            // while iterating over the keySet would make the HashMap iterator throw
            // ConcurrentModificationException.
            for (MoodDialogueEntity k : keys)
            {
                DataBindingSubscription[] extra = mExtraBindScriptions.get(k);
                if (extra != null && extra.length == 2)
                {
                    if (extra[0] != null)
                    {
                        extra[0].unbind();
                        extra[0] = null;
                    }
                    if (extra[1] != null)
                    {
                        extra[1].unbind();
                        extra[1] = null;
                    }
                }
            }
            mExtraBindScriptions.clear();
        }
    }

    public void setListener(MoodDialoguePreviewAdapterListener listener)
    {
        mListener = listener;
    }

    public interface MoodDialoguePreviewAdapterListener
    {
        void onDialogueTimed(int adapterPosition, MoodDialogueEntity d);

        void onDialogueDeleted(int adapterPosition, MoodDialogueEntity d);

        void onEditModeOpened(int adapterPosition, MoodDialogueEntity d);

        void onDialogueEditClicked(int adapterPosition, MoodDialogueEntity d);

        void onEditModeClosed(int adapterPosition, MoodDialogueEntity d);

        void onDragDialogueStarted(MoodDialogueEntity d, int sex);

        void onOffsetDialogueLocation(MoodDialogueEntity d, int sex, float xOffset, float yOffset);

        void onEditDialogueTouchUp();

        void onEditDialogueTouchMove();
    }

    protected class InnerHolder extends MoodDialoguePreviewView.ViewHolder implements MoodDialogueEntity.DialogueContentBinder, MoodDialogueEntity.DialogueStartTimeBinder, MoodDialogueEntity.DialogueEndTimeBinder, MoodDialogueEntity.DialoguePreviewEditModeBinder
    {
        /**
         * The text view that draws the dialogue; it gets the video size, colours, style and text
         * during bind.
         */
        private final MoodDialogueTextView moodPreviewDialogueItem_mdtv_content;
        /**
         * Position recorded at bind and used for notifyItemChanged when the bound dialogue reports
         * a change.
         */
        private int mHolderPosition;
        /**
         * Subscriptions this holder made to its current dialogue; unbindAll empties it.
         */
        private final LinkedBlockingQueue<DataBindingSubscription> mSubsriptions;
        private MoodDialogueEntity mHolderReferenceDialogue;
        /**
         * Local edit flag that keeps open and close from running twice; bind resets it to false.
         */
        private boolean isInEditMode;

        protected InnerHolder(View v)
        {
            super(v);
            moodPreviewDialogueItem_mdtv_content = v.findViewById(R.id.moodPreviewDialogueItem_mdtv_content);
            // Styles the view with the adapter's current colours and style as soon as it is
            // created, before any dialogue is bound.
            update();
            mSubsriptions = new LinkedBlockingQueue<>();
        }

        private void bind(int adapterPosition, MoodDialogueEntity dialogue, int width, int height)
        {
            // A reused holder first drops its subscriptions to the dialogue it showed before, so
            // old entities stop notifying this position.
            unbindAll();
            mHolderReferenceDialogue = dialogue;
            isInEditMode = false;
            mHolderPosition = adapterPosition;
            moodPreviewDialogueItem_mdtv_content.setVideoSize(width, height);
            // When hasBgColor is false the background colour passed is 0 instead of mBgColor.
            moodPreviewDialogueItem_mdtv_content.setColors(mTextColor, hasBgColor ? mBgColor : 0);
            moodPreviewDialogueItem_mdtv_content.setDialogueStyle(mStyle);
            // With a null dialogue the holder keeps its old text and makes no subscriptions.
            if (dialogue != null)
            {
                moodPreviewDialogueItem_mdtv_content.setText(dialogue.getDialogue());
                // Content, start time and end time are bound in that order; each subscription is
                // queued so unbindAll can release it.
                mSubsriptions.offer(dialogue.bind(MoodDialogueEntity.BIND_CONTENT, this, false));
                mSubsriptions.offer(dialogue.bind(MoodDialogueEntity.BIND_START_TIME, this, false));
                mSubsriptions.offer(dialogue.bind(MoodDialogueEntity.BIND_END_TIME, this, false));
            }
        }

        /**
         * Re-applies colours and style only; text and size stay as set by bind.
         */
        public void update()
        {
            moodPreviewDialogueItem_mdtv_content.setColors(mTextColor, hasBgColor ? mBgColor : 0);
            moodPreviewDialogueItem_mdtv_content.setDialogueStyle(mStyle);
        }

        private void unbind()
        {
            if (mHolderReferenceDialogue != null)
            {
                // closeEditMode2 runs before the reference is cleared, so it restores the
                // background and also resets isInPreviewEditMode.
                unbindAll();
                // unbindAll runs first, so edit-mode changes during closing are not reported back
                // through this holder's subscriptions.
                closeEditMode2();
                mHolderReferenceDialogue = null;
            }
        }

        private void unbindAll()
        {
            Iterator<DataBindingSubscription> iterator = mSubsriptions.iterator();
            DataBindingSubscription s;
            while (iterator.hasNext())
            {
                s = iterator.next();
                if (s != null)
                {
                    s.unbind();
                }
                // Each subscription is removed through the iterator after it is unbound, leaving
                // the queue empty when the loop ends.
                iterator.remove();
            }
        }

        private boolean isInEditMode()
        {
            // Reads the flag stored on the entity, not the holder's local isInEditMode field.
            return mHolderReferenceDialogue != null && mHolderReferenceDialogue.isPreviewInEditMode();
        }

        /**
         * Stores edit mode on the dialogue entity through setPreviewInEditMode and outlines the
         * item with a white stroke.
         */
        private void openEditMode()
        {
            if (!isInEditMode)
            {
                isInEditMode = true;
                if (mHolderReferenceDialogue != null)
                {
                    mHolderReferenceDialogue.setPreviewInEditMode(true);
                }
                itemView.setBackgroundResource(R.drawable.shape_solid_none_stroke_white_0_5dp_radius_none);
            }
        }

        /**
         * Like openEditMode, but instead of the entity it sets the adapter-wide
         * isInPreviewEditMode flag, and only when a dialogue is bound; the white outline is drawn
         * either way.
         */
        private void openEditMode2()
        {
            if (!isInEditMode)
            {
                isInEditMode = true;
                if (mHolderReferenceDialogue != null)
                {
                    isInPreviewEditMode = true;
                }
                itemView.setBackgroundResource(R.drawable.shape_solid_none_stroke_white_0_5dp_radius_none);
            }
        }

        /**
         * Undoes openEditMode: clears the entity's flag and removes the item background.
         */
        private void closeEditMode()
        {
            if (isInEditMode)
            {
                isInEditMode = false;
                if (mHolderReferenceDialogue != null)
                {
                    mHolderReferenceDialogue.setPreviewInEditMode(false);
                }
                itemView.setBackground(null);
            }
        }

        /**
         * Undoes openEditMode2; the adapter flag is cleared only while a dialogue is still
         * referenced, which is why unbind calls this before clearing the reference.
         */
        private void closeEditMode2()
        {
            if (isInEditMode)
            {
                isInEditMode = false;
                if (mHolderReferenceDialogue != null)
                {
                    isInPreviewEditMode = false;
                }
                itemView.setBackground(null);
            }
        }

        private int provideStartTimeMillis()
        {
            // A holder with no dialogue reports 0 for both start and end time.
            return mHolderReferenceDialogue == null ? 0 : mHolderReferenceDialogue.getStartTime();
        }

        private int provideEndTimeMillis()
        {
            return mHolderReferenceDialogue == null ? 0 : mHolderReferenceDialogue.getEndTime();
        }

        private int calculX(int dialogueWidth, int dialogueHeight)
        {
            return (int) (centreXPercent * dialogueWidth);
        }

        private int calculY(int dialogueWidth, int dialogueHeight)
        {
            // Same rule as calculX on the vertical axis: centreYPercent 0.25 with dialogueHeight
            // 400 gives 100.
            return (int) (centreYPercent * dialogueHeight);
        }

        @Override
        public void onDialogContentChanged(String dialogue)
        {
            // The text is set only when it differs from what is shown, but the item is refreshed
            // in both cases.
            if (!TextUtils.equals(dialogue, moodPreviewDialogueItem_mdtv_content.getText()))
            {
                moodPreviewDialogueItem_mdtv_content.setText(dialogue);
            }
            notifyItemChanged(mHolderPosition);
        }

        @Override
        public void onDialogStartTimeChanged(int startTime)
        {
            notifyItemChanged(mHolderPosition);
        }

        @Override
        public void onDialogEndTimeChanged(int endTime)
        {
            notifyItemChanged(mHolderPosition);
        }

        @Override
        public void onDialogPreviewEditModeChanged(boolean preview)
        {
            // The entity's preview edit flag is compared with the holder's local flag, and the
            // item is refreshed only when they differ.
            if (isInEditMode != preview) notifyItemChanged(mHolderPosition);
        }
    }
}
