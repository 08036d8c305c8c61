/*
 * Pager adapter for rebate tasks. Each page shows a state area (a hint for state 1, progress
 * toward a recharge target for state 2), up to two assist fashion items and a costume reveal view.
 * Binding clears the doll and asks ICrossDressBuildListener to build the costume from the suit
 * items for the task's gender. The reply comes back through the holder's
 * ICrossDressBuildResourceListener, which draws only if the reply's items match the task currently
 * tagged on the view. notifyGenderSelectedChanged edits a task in place, and getItemPosition
 * reports POSITION_NONE for every page.
 */
package com.pelnoren.chunk.controller.adapter.users.shop;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.pelnoren.chunk.app.base.BasePagerAdapter;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.FashionLoadingView;
import com.pelnoren.chunk.app.widget.FashionsRewardRevealView;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.chunk.model.user.shop.RebateSuitEntity;
import com.pelnoren.chunk.model.user.shop.RebateTaskEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoldCoinRebateAdapter extends BasePagerAdapter<GoldCoinRebateAdapter.RebateViewHolder> {


    public interface ICrossDressBuildListener{
        /**
         * Called from each bind with the suit id, the gender's item ids and the gender; the result
         * is delivered to the given resource listener.
         */
        void requestBuildCrossDress(int suitId, int[] items, int gender, ICrossDressBuildResourceListener listener);
    }


    public interface ICrossDressBuildResourceListener{
        /**
         * Receives the requested items back, which lets the holder match a reply to the task it
         * currently shows.
         */
        void complete(CrossDressDrawEntity cosPlayDollItemsHolder, int[] items, int groupId, int suitId);
        void onFailed();
    }

    private final List<RebateTaskEntity> data = new ArrayList<>();
    /**
     * Replaced by a clone of the packaged suit map, so later edits to the packaged entity's
     * SparseArray do not change it.
     */
    private SparseArray<RebateSuitEntity> suitList;
    private final LayoutInflater mLayoutInflater;
    private final ICrossDressBuildListener buildListener;

    public GoldCoinRebateAdapter(Context context,ICrossDressBuildListener buildListener){
        mLayoutInflater = LayoutInflater.from(context);
        this.buildListener = buildListener;
    }

    public void setData(RebateTaskEntity.PackagedEntity packagedEntity) {
        // Set whenever something was cleared or added, so going from empty to empty does not call
        // notifyDataSetChanged.
        boolean update = false;

        if (data.size() > 0) {
            data.clear();
            update = true;
        }
        if(suitList != null && suitList.size() > 0) {
            suitList.clear();
            update = true;
        }

        if(packagedEntity != null) {

            final List<RebateTaskEntity> taskList = packagedEntity.getTaskList();
            if (!CollectionUtils.isEmpty(taskList)) {
                update = true;
                data.addAll(taskList);
            }

            final SparseArray<RebateSuitEntity> suitList = packagedEntity.getSuitList();
            if (!CollectionUtils.isEmpty(suitList)) {
                update = true;
                // Replaced only by a non-empty map; otherwise the old map stays cleared.
                this.suitList = suitList.clone();
            }
        }

        if(update) {
            notifyDataSetChanged();
        }
    }

    public RebateTaskEntity getItemTaskEntity(int position){
        // An out-of-range position gives null, which onBind handles by hiding the state views and
        // returning.
        if (position < 0 || position >= data.size()){
            return null;
        }else{
            return data.get(position);
        }
    }

    public int getMaxiItemIndex(){
        int size = getItemCount();
        // Index of the last page, or 0 for zero or one pages; 5 tasks give 4.
        return size > 1 ? (size - 1) : 0;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public RebateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = mLayoutInflater.inflate(R.layout.gold_coin_rebate_item_layout,parent,false);
        return new RebateViewHolder(rootView,buildListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RebateViewHolder holder, int position) {
        holder.onBind(getItemTaskEntity(position));
    }

    public static class RebateViewHolder extends BasePagerAdapter.AbsHolder{
        private final View ll_state;
        private final ProgressBar ll_state_progress;
        private final View tv_wait_for_open_hint;
        private final FashionsRewardRevealView vFashionsRewardReveal;
        private final FashionLoadingView loadingView;
        private final ICrossDressBuildListener buildListener;
        private final ICrossDressBuildResourceListener cosPlayDollItemsCompleteListener;


        RebateViewHolder(View itemView ,ICrossDressBuildListener buildListener) {
            super(itemView);
            ll_state_progress = itemView.findViewById(R.id.ll_state_progress);
            ll_state  = itemView.findViewById(R.id.ll_state);
            tv_wait_for_open_hint = itemView.findViewById(R.id.tv_wait_for_open_hint);
            vFashionsRewardReveal = itemView.findViewById(R.id.vFashionsRewardReveal);
            loadingView = itemView.findViewById(R.id.loadingView);
            this.buildListener = buildListener;
            cosPlayDollItemsCompleteListener = new ICrossDressBuildResourceListener() {
                @Override
                public void complete(CrossDressDrawEntity cosPlayDollItemsHolder, int[] items, int groupId, int suitId) {
                    if(cosPlayDollItemsHolder == null){
                        return;
                    }
                    // The tag holds the entity of the latest bind, so a reply for an earlier task
                    // or gender fails the item comparison and is dropped.
                    final RebateTaskEntity tag = (RebateTaskEntity) vFashionsRewardReveal.getTag();
                    final int gender = tag.getGender();
                    final RebateSuitEntity suitEntity = tag.getSuitEntity();
                    // Gender 1 selects the male items; any other value selects the female ones.
                    final int[] targetItems = gender == 1 ? suitEntity.getMaleItems() : suitEntity.getFemaleItems();
                    if(Arrays.equals(targetItems,items)){
                        // A groupId of 100 or more hides the loading view; smaller values keep it
                        // shown.
                        loadingView.setVisibility(groupId >= 100 ? View.GONE : View.VISIBLE);
                        vFashionsRewardReveal.setCrossDress(cosPlayDollItemsHolder);
                    }
                }

                @Override
                public void onFailed() {

                }
            };
        }

        void onBind(RebateTaskEntity entity){

            // The tag is set before the null check, so the completion listener always sees the
            // latest bound entity.
            vFashionsRewardReveal.setTag(entity);
            vFashionsRewardReveal.clearDoll();
            // Every state view is hidden first because holders are reused across tasks.
            ll_state_progress.setVisibility(View.INVISIBLE);
            ll_state.setVisibility(View.INVISIBLE);
            tv_wait_for_open_hint.setVisibility(View.INVISIBLE);
            if(entity == null){
                return;
            }
            // Only states 1 and 2 show a state view; any other value leaves all three hidden.
            switch (entity.getState()){
                case 1:{
                    tv_wait_for_open_hint.setVisibility(View.VISIBLE);
                }
                break;
                case 2:{
                    ll_state_progress.setVisibility(View.VISIBLE);
                    ll_state_progress.setMax(entity.getTotalRecharge());
                    // Example: total 1000 and 300 still needed give progress 700 of 1000; a need
                    // above the total clamps to 0.
                    final int progress = entity.getTotalRecharge() - entity.getNeedRecharged();
                    ll_state_progress.setProgress(Math.max(progress,0));
                    final StrokeTextView tv_next_recharge_gold_hint_2 = ll_state.findViewById(R.id.tv_next_recharge_gold_hint_2);
                    tv_next_recharge_gold_hint_2.setText(String.valueOf(entity.getNeedRecharged()));
                    ll_state.setVisibility(View.VISIBLE);
                }
                break;
            }
            final List<SimpleDressItemInfo> assists =  entity.getGender() == 1 ? entity.getMaleAssists() : entity.getFemaleAssists();
            // The first two assists go left and right; a missing one is passed as null.
            final SimpleDressItemInfo assistsLeft = assists != null && assists.size() > 0 ? assists.get(0) : null;
            final SimpleDressItemInfo assistsRight = assists != null && assists.size() > 1 ? assists.get(1) : null;
            vFashionsRewardReveal.setDisplayFashionItems(assistsLeft,assistsRight);
            final int[] requestItems = entity.getGender() == 1 ? entity.getSuitEntity().getMaleItems() : entity.getSuitEntity().getFemaleItems();
            // Shown until a matching build reply with a groupId of 100 or more hides it.
            loadingView.setVisibility(View.VISIBLE);
            buildListener.requestBuildCrossDress(entity.getSuitEntity().getSuitId(),requestItems,entity.getGender(),cosPlayDollItemsCompleteListener);

        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as POSITION_NONE.
        return POSITION_NONE;
    }

    /**
     * Finds the first task that is the request itself or has the same task id, sets its gender and
     * sets its state to 4, and notifies only if either value actually changed. Returns whether
     * anything changed, and false for a null request.
     */
    public boolean notifyGenderSelectedChanged(RebateTaskEntity request,int gender){
        boolean notify = false;
        if(request == null){
            return false;
        }
        for (RebateTaskEntity taskEntity : data) {
            if(taskEntity == null || (taskEntity != request && taskEntity.getTaskId() != request.getTaskId())){
                continue;
            }
            if(taskEntity.getGender() != gender){
                taskEntity.setGender(gender);
                notify = true;
            }
            // State 4 is neither 1 nor 2, so after a gender choice onBind shows no state view for
            // that task.
            if(taskEntity.getState() != 4){
                taskEntity.setState(4);
                notify = true;
            }
            // Stops at the first match, so duplicate task ids after it stay unchanged.
            break;
        }
        if(notify){
            notifyDataSetChanged();
        }
        return notify;
    }
}
