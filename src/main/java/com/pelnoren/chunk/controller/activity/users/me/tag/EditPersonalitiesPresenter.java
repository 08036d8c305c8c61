/*
 * Connects the tag-editing activity to its model. It reads and stores the refer from the launch
 * intent, subscribes to model results when the view is created and unsubscribes when it is
 * destroyed. Load results become view updates, and saving joins the selected ids into a comma
 * string. The selected list is sent to SequencePersonalitiesActivity for result and read back from
 * the same "personalities" extra.
 */
package com.pelnoren.chunk.controller.activity.users.me.tag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.users.me.sequence.SequencePersonalitiesActivity;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditPersonalitiesPresenter extends EditPersonalitiesContract.IPresenter implements EditPersonalitiesContract.IModel.IModelRequestCallback {

    /**
     * Matches the reorder screen's result in handleActivityResult.
     */
    private final int REQUEST_CODE_SEQUENCE = 1;
    private Subscription mRequestSubscription;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isInitialized, Bundle savedInstanceState) {
        // A missing intent or an empty refer finishes the screen instead of loading.
        String refer = intent == null ? null : intent.getStringExtra("edit_refer");
        if(!TextUtils.isEmpty(refer)){
            mModel.saveRefer(refer);
        }else {
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    protected void onIViewCreated() {
        // Model results reach this presenter only between this call and onIViewDestroyed.
        mRequestSubscription = mModel.subscribeRequestCallback(this);
    }

    @Override
    protected void onIViewDestroyed() {
        mView.onReceivedReleaseInstructions();
        // After unsubscription the model drops any response still in flight, so nothing reaches a
        // destroyed view.
        if(mRequestSubscription != null){
            mRequestSubscription.unsubscribe();
        }
        mRequestSubscription = null;
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, cancelled results and results with no data.
        if(requestCode != REQUEST_CODE_SEQUENCE || data == null || resultCode != Activity.RESULT_OK){
            return;
        }
        // Any exception while reading the list is swallowed, which leaves the current order
        // unchanged.
        try{
            ArrayList<TagItemEntity> selectedItems = data.getParcelableArrayListExtra("personalities");
            mView.onReceivedSequencedSelectedItems(selectedItems);
        }catch (Exception e){}
    }

    @Override
    public void requestPersonalities() {
        mView.onReceivedDisplayLoadingInstructions();
        mModel.requestPersonalities(mView.onProvideViewInstance());
    }

    @Override
    public void saveCurrentPersonalities(ArrayList<TagItemEntity> selectedItems) {
        StringBuilder builder = new StringBuilder();
        // Skips null items and joins the ids with commas; for example, ids 4, 7 and 9 give
        // "4,7,9". A null or empty list still sends an empty string.
        if(selectedItems != null && selectedItems.size() > 0){
            Iterator<TagItemEntity> itr = selectedItems.iterator();
            while (itr.hasNext()){
                TagItemEntity item = itr.next();
                if(item == null){
                    continue;
                }
                builder.append(item.getItemId());
                if(itr.hasNext()){
                    builder.append(",");
                }
            }
        }
        mModel.requestSavePersonalities(mView.onProvideViewInstance(), builder.toString());
    }

    @Override
    public void openSequencePersonalities(ArrayList<TagItemEntity> selectedItems) {
        Bundle bundle = new Bundle();
        // Uses the same "personalities" key that handleActivityResult reads back.
        bundle.putParcelableArrayList("personalities", selectedItems);
        mView.onReceivedOpenActivityForResultInstructions(SequencePersonalitiesActivity.class, bundle, REQUEST_CODE_SEQUENCE, false);
    }

    @Override
    public void onRequestPersonalitiesSucceed(int[] selectedItemIds, ArrayList<TagItemEntity> selectedItems, List<InterestEntity> items) {
        ((EditPersonalitiesContract.IView)mView).onReceivedPersonalities(selectedItemIds, selectedItems, items);
        // Loading is dismissed only after the items have been handed to the view.
        mView.onReceivedDismissLoadingInstructions();
    }

    @Override
    public void onRequestPersonalitiesFailed(int requestCode, String msg) {
        // Shows the error state, whose retry button calls requestPersonalities again.
        mView.onReceivedDisplayErrorInstructions();
    }

    @Override
    public void onRequestSavePersonalitiesSucceed() {
        mView.onReceivedToastNotify(R.string.edit_succeed);
        // Finishes with RESULT_OK, so a caller that used openWithResult learns that the save
        // succeeded.
        mView.onReceivedFinishInstructions(Activity.RESULT_OK, null);
    }

    @Override
    public void onRequestSavePersonalitiesFailed(int requestCode, String msg) {
    }
}
