/*
 * Feeds a timeline view with dialogue entries, colours each item for the normal, editing and
 * other-item-editing states, and lets the user drag a dialogue's start or end edge. Edit state is
 * held in two places: the adapter records the editing position and entity, and each entity carries
 * its own edit flag. Drag updates clamp the new time between the neighbouring dialogues (or zero
 * and the audio length), mark the holder as changed, and the listener hears of the change only
 * when the drag ends after a real update. Handing in a different list ends any edit in progress
 * and reports that exit to the listener.
 */
package com.pelnoren.chunk.controller.adapter.mood.edit;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.widget.MoodDialogueProgressView;
import com.pelnoren.chunk.model.mood.edit.MoodDialogueEntity;
import com.pelnoren.party.R;

import java.util.List;

public class MoodDialogueProgressAdapter extends MoodDialogueProgressView.Adapter<MoodDialogueProgressAdapter.InnerHolder> {

    private List<MoodDialogueEntity> mDialogues;

    private int mNormalTextColor;
    private int mEditingTextColor;
    private int mOtherEditingTextColor;

    private MoodDialogueProgressAdapterListener mListener;

    /**
     * Set to -1 whenever nothing is being edited, and always set or cleared together with
     * mEditingDialogue.
     */
    private int mEditingDialoguePosition;
    private MoodDialogueEntity mEditingDialogue;

    /**
     * Without a context or resources all three colours stay 0, which Android draws as fully
     * transparent text.
     */
    public MoodDialogueProgressAdapter(Context context) {
        Resources resources = context == null ? null : context.getResources();
        if (resources != null) {
            mNormalTextColor = resources.getColor(R.color.yc_white_20);
            mEditingTextColor = resources.getColor(R.color.white);
            mOtherEditingTextColor = resources.getColor(R.color.color_50b_a6a7a8);
        }
    }

    /**
     * The same list instance only redraws and keeps the current edit. A different list, null
     * included, first reports the exit of the dialogue being edited with its old position, because
     * positions in the new list no longer point at it, and then clears the edit state.
     */
    public void refreshData(List<MoodDialogueEntity> dialogues) {
        if (dialogues == mDialogues) {
            notifyDataSetChanged();
        } else {
            mDialogues = dialogues;
            if (mListener != null && mEditingDialogue != null && mEditingDialoguePosition != -1) {
                mListener.onDialogueExitEditMode(mEditingDialoguePosition, mEditingDialogue);
            }
            mEditingDialoguePosition = -1;
            mEditingDialogue = null;
            notifyDataSetChanged();
        }
    }

    public void setListener(MoodDialogueProgressAdapterListener listener) {
        mListener = listener;
    }

    @Override
    protected InnerHolder onCreateViewHolder(ViewGroup parent) {
        return new InnerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mood_edit_dialogue, parent, false));
    }

    @Override
    protected void onBindViewHolder(InnerHolder holder, int position) {
        holder.bindDialogue(position, getItem(position));
    }

    @Override
    protected boolean onQueryHolderEditMode(InnerHolder holder, int position) {
        return holder.isEditMode();
    }

    @Override
    protected void onUnbindViewHolder(InnerHolder holder, int position) {
        holder.unbindDialogue();
    }

    /**
     * Marks both the holder and its entity as editing, resets progressUpdated and records which
     * dialogue is being edited. The listener is told only when the holder is bound to an entity,
     * and true is always returned.
     */
    @Override
    protected boolean onPreprocessEditViewHolder(InnerHolder holder, int position) {
        holder.changeToEditMode();
        holder.progressUpdated = false;
        mEditingDialoguePosition = position;
        mEditingDialogue = holder.mHolderReferenceDialogue;

        if (mListener != null && holder.mHolderReferenceDialogue != null) {
            mListener.onDialogueEnterEditMode(position, holder.mHolderReferenceDialogue);
        }

        return true;
    }

    /**
     * When holderBelongedPopped is true, changeToNormalMode leaves the entity's edit flag set; the
     * adapter's own edit record is cleared either way.
     */
    @Override
    protected void onPostprocessEditViewHolder(InnerHolder holder, int position, boolean holderBelongedPopped) {
        holder.changeToNormalMode(holderBelongedPopped);
        holder.progressUpdated = false;
        mEditingDialoguePosition = -1;
        mEditingDialogue = null;

        if (mListener != null && holder.mHolderReferenceDialogue != null) {
            mListener.onDialogueExitEditMode(position, holder.mHolderReferenceDialogue);
        }
    }

    @Override
    protected void onProcessOtherHolderWhileSomeHolderEnterEdit(InnerHolder holder, int position) {
        holder.changeToOtherEditingMode();
    }

    @Override
    protected void onProcessOtherHolderWhileSomeHolderQuitEdit(InnerHolder holder, int position) {
        holder.changeToNormalMode(false);
    }

    /**
     * Returns true only when a time actually moved. Example for the start edge: the previous
     * dialogue ends at 1000 and this one spans 1500 to 3000. An update of -800 gives max(700,
     * 1000) = 1000 and returns true. A second -800 then finds start 1000 <= 1000 and returns
     * false. An update of 0 changes nothing.
     */
    @Override
    protected boolean onUpdateViewHolder(InnerHolder holder, int position, int update, boolean isHolderStart, int audioLengthMillis) {
        if (update == 0) return false;

        if (isHolderStart) {
            MoodDialogueEntity preItem = getItem(position - 1);
            int minimum = preItem == null ? 0 : preItem.getEndTime();
            // One below the end time, so the start stays strictly before the end.
            int maximum = holder.mHolderReferenceDialogue.getEndTime() - 1;

            if (update < 0) {
                if (holder.mHolderReferenceDialogue.getStartTime() <= minimum) {
                    return false;
                }
                holder.mHolderReferenceDialogue.setStartTime(Math.max(holder.mHolderReferenceDialogue.getStartTime() + update, minimum));
                holder.progressUpdated = true;
                return true;
            } else {
                if (holder.mHolderReferenceDialogue.getStartTime() >= maximum) {
                    return false;
                }
                holder.mHolderReferenceDialogue.setStartTime(Math.min(holder.mHolderReferenceDialogue.getStartTime() + update, maximum));
                holder.progressUpdated = true;
                return true;
            }
        } else {
            MoodDialogueEntity nextItem = getItem(position + 1);
            // The last dialogue has no next item, so its end is bounded by the audio length
            // instead.
            int maximum = nextItem == null ? audioLengthMillis : nextItem.getStartTime();
            // One above the start time, so every dialogue keeps a length of at least 1 ms.
            int minimum = holder.mHolderReferenceDialogue.getStartTime() + 1;

            if (update < 0) {
                if (holder.mHolderReferenceDialogue.getEndTime() <= minimum) {
                    return false;
                }
                holder.mHolderReferenceDialogue.setEndTime(Math.max(holder.mHolderReferenceDialogue.getEndTime() + update, minimum));
                holder.progressUpdated = true;
                return true;
            } else {
                if (holder.mHolderReferenceDialogue.getEndTime() >= maximum) {
                    return false;
                }
                holder.mHolderReferenceDialogue.setEndTime(Math.min(holder.mHolderReferenceDialogue.getEndTime() + update, maximum));
                holder.progressUpdated = true;
                return true;
            }
        }
    }

    @Override
    protected boolean canDragHolderStart(InnerHolder holder, int position) {
        return true;
    }

    @Override
    protected boolean canDragHolderEnd(InnerHolder holder, int position) {
        return true;
    }

    /**
     * Clears the flag so that only updates from this drag are reported when it ends. The
     * listener's drag callback fires at the start of every drag, because no edge is passed in
     * here.
     */
    @Override
    protected void onPreprocessHolderProgressDrag(InnerHolder holder, int position) {
        holder.progressUpdated = false;
        if (mListener != null) {
            mListener.onDialogueStartTimeDrag();
        }
    }

    /**
     * Only reports when at least one onUpdateViewHolder call during this drag changed a time.
     */
    @Override
    protected void onPostprocessHolderProgressDrag(InnerHolder holder, int position) {
        if (holder.progressUpdated && mListener != null) {
            mListener.onDialogueProgressChanged(position, holder.mHolderReferenceDialogue);
        }
    }

    /**
     * Returns -1 for a holder that has no bound dialogue.
     */
    @Override
    protected int provideHolderStartTimeMillis(InnerHolder holder, int position) {
        return holder.getStartTimeMillis();
    }

    @Override
    protected int provideHolderEndTimeMillis(InnerHolder holder, int position) {
        return holder.getEndTimeMillis();
    }

    @Override
    public int getItemCount() {
        return mDialogues == null ? 0 : mDialogues.size();
    }

    /**
     * Returns null for any out-of-range index, so the neighbour lookups at position - 1 and
     * position + 1 fall back to their edge bounds for the first and last items.
     */
    public MoodDialogueEntity getItem(int position) {
        return position < 0 || mDialogues == null || position >= mDialogues.size() ? null : mDialogues.get(position);
    }

    public interface MoodDialogueProgressAdapterListener {
        void onDialogueStartTimeDrag();
        void onDialogueProgressChanged(int position, MoodDialogueEntity dialogueEntity);
        void onDialogueEnterEditMode(int position, MoodDialogueEntity dialogueEntity);
        void onDialogueExitEditMode(int position, MoodDialogueEntity dialogueEntity);
    }

    /**
     * Slot 0 of mBindingSubscription holds the content binding and slot 1 holds the edit-mode
     * binding.
     */
    protected class InnerHolder extends MoodDialogueProgressView.ViewHolder implements MoodDialogueEntity.DialogueContentBinder, MoodDialogueEntity.DialogueEditModeBinder {

        private final TextView moodEditDialogueItem_tv_content;
        private MoodDialogueEntity mHolderReferenceDialogue;
        private int mHolderPosition;
        /**
         * Records what the holder currently shows; this can differ from the entity's own flag,
         * which isEditMode reads instead.
         */
        private boolean isInEditMode;
        private final DataBindingSubscription[] mBindingSubscription = new DataBindingSubscription[2];
        private boolean progressUpdated;

        protected InnerHolder(View itemView) {
            super(itemView);
            moodEditDialogueItem_tv_content = (TextView) itemView.findViewById(R.id.moodEditDialogueItem_tv_content);
        }

        /**
         * Releases any earlier subscriptions before binding new ones, so a recycled holder stops
         * receiving callbacks from its previous entity. A null entity leaves the holder unbound.
         */
        private void bindDialogue(int position, MoodDialogueEntity entity) {
            mHolderReferenceDialogue = entity;
            mHolderPosition = position;

            if (mBindingSubscription[0] != null) {
                mBindingSubscription[0].unbind();
                mBindingSubscription[0] = null;
            }

            if (mBindingSubscription[1] != null) {
                mBindingSubscription[1].unbind();
                mBindingSubscription[1] = null;
            }

            if (entity != null) {
                mBindingSubscription[0] = entity.bind(MoodDialogueEntity.BIND_CONTENT, this, true);
                mBindingSubscription[1] = entity.bind(MoodDialogueEntity.BIND_EDIT_MODE, this, false);
            }
        }

        private void unbindDialogue() {
            if (mBindingSubscription[0] != null) {
                mBindingSubscription[0].unbind();
                mBindingSubscription[0] = null;
            }

            if (mBindingSubscription[1] != null) {
                mBindingSubscription[1].unbind();
                mBindingSubscription[1] = null;
            }

            mHolderReferenceDialogue = null;
        }

        public boolean isEditMode() {
            return mHolderReferenceDialogue != null && mHolderReferenceDialogue.isInEditMode();
        }

        private void changeToEditMode() {
            isInEditMode = true;
            moodEditDialogueItem_tv_content.setBackgroundResource(R.drawable.shape_solid_white10_stroke_white20_2dp_radius_none);
            moodEditDialogueItem_tv_content.setTextColor(mEditingTextColor);
            if (mHolderReferenceDialogue != null) mHolderReferenceDialogue.setInEditMode(true);
        }

        /**
         * With holderBelongedPopped true, only the look changes and the entity keeps its edit
         * flag.
         */
        private void changeToNormalMode(boolean holderBelongedPopped) {
            isInEditMode = false;
            moodEditDialogueItem_tv_content.setBackgroundResource(R.drawable.shape_solid_white10_stroke_none_radius_2dp);
            moodEditDialogueItem_tv_content.setTextColor(mNormalTextColor);
            if (!holderBelongedPopped && mHolderReferenceDialogue != null) {
                mHolderReferenceDialogue.setInEditMode(false);
            }
        }

        /**
         * Only the text colour changes; the background and both edit flags are left untouched.
         */
        private void changeToOtherEditingMode() {
            moodEditDialogueItem_tv_content.setTextColor(mOtherEditingTextColor);
        }

        private int getStartTimeMillis() {
            return mHolderReferenceDialogue == null ? -1 : mHolderReferenceDialogue.getStartTime();
        }

        private int getEndTimeMillis() {
            return mHolderReferenceDialogue == null ? -1 : mHolderReferenceDialogue.getEndTime();
        }

        @Override
        public void onDialogContentChanged(String content) {
            moodEditDialogueItem_tv_content.setText(content);
        }

        /**
         * Requests a redraw only when the entity's flag disagrees with what the holder shows, for
         * example when the flag is changed elsewhere. changeToEditMode sets isInEditMode before
         * the entity's flag, so a callback arising from that call sees matching values.
         */
        @Override
        public void onDialogEditModeChanged(boolean editMode) {
            if (isInEditMode != editMode) MoodDialogueProgressAdapter.this.notifyItemChanged(mHolderPosition);
        }
    }
}
