/*
 * Moves the tags from the launch intent into the model and gives them to the view once it is
 * created. It also turns the user's save into the page result.
 */
package com.pelnoren.chunk.controller.activity.users.me.sequence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.chunk.model.room.TagItemEntity;

import java.util.ArrayList;

public class SequencePersonalitiesPresenter extends SequencePersonalitiesContract.IPresenter {

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isRestored, Bundle savedState) {
        // 如果是通过intenet启动的，那么特殊处理
        boolean hasError = true;

        // Extras are read on a fresh launch and again when the page is restored, since a restored
        // page starts with an empty model.
        if (intent != null && intent.hasExtra("personalities")) {
            try {
                // A non-null, non-empty list is the only input that clears the error and reaches
                // the model.
                ArrayList<TagItemEntity> initials = intent.getParcelableArrayListExtra("personalities");
                if (initials != null && initials.size() > 0) {
                    hasError = false;
                    mModel.saveInitialPersonalities(initials);
                }
            } catch (ClassCastException exception) {
                // an extra of the wrong type counts as missing
            }
        }

        if (hasError) {
            // A missing, empty or wrongly typed extra finishes the page at once with
            // RESULT_CANCELED.
            mView.onReceivedFinishInstructions(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onIViewCreated() {
        ArrayList<TagItemEntity> personalities = mModel.provideInitialPersonalities();
        mView.onReceivedPersonalities(personalities);
    }

    @Override
    public void saveCurrentPersonalitiesSequence(ArrayList<TagItemEntity> list) {
        // A null or empty list, such as when the adapter was never built, finishes through the
        // no-argument call without any data.
        if (list == null || list.size() <= 0){
            // 仅仅是通知上层退出
            mView.onReceivedFinishInstructions();
        }else {
            Intent data = new Intent();
            // The reordered list goes back with RESULT_OK under the same "personalities" key it
            // arrived with.
            data.putParcelableArrayListExtra("personalities", list);
            mView.onReceivedFinishInstructions(Activity.RESULT_OK, data);
        }
    }
}
