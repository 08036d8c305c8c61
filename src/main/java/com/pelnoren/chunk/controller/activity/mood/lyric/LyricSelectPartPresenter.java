/*
 * Reads the lyric and accompaniment entities from the launching intent into the model, then pushes
 * them to the view once the view exists. Every later action ends the screen with a result:
 * cancelled for back or close, RESULT_FIRST_USER for singing the whole song, and RESULT_OK with
 * clamped sentence indices for singing a part. A part that is too short produces a toast instead.
 */
package com.pelnoren.chunk.controller.activity.mood.lyric;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.model.mood.record.others.songs.SongsAccompanyBaseEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * <p>
 * <p/>
 * Describe: 选择唱歌部分的歌词段落
 */

public final class LyricSelectPartPresenter extends LyricSelectPartContract.IPresenter {
    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isNewIntent, Bundle savedInstanceState) {
        // A cancelled result is registered before parsing, so the screen reports cancellation if
        // it is finished for any reason before a choice is made.
        mView.onReceivedConfigureResultInstructions(Activity.RESULT_CANCELED, null);
        boolean success = false;
        // Inside the do-while(false) block, any failed check breaks out to the single failure path
        // below, which finishes the screen.
        do {
            if (intent == null) {
                break;
            }
            Parcelable parcelableLyric = intent.getParcelableExtra("entity");
            Parcelable parcelableBase = intent.getParcelableExtra("mood_accompany");
            if (!(parcelableLyric instanceof NewLyricInfo) || !(parcelableBase instanceof SongsAccompanyBaseEntity)) {
                break;
            }
            NewLyricInfo lyricInfo = (NewLyricInfo) parcelableLyric;
            SongsAccompanyBaseEntity baseEntity = (SongsAccompanyBaseEntity) parcelableBase;
            // Missing range extras default to 0, which selects only the first sentence.
            int startIndex = intent.getIntExtra("start_index", 0);
            int endIndex = intent.getIntExtra("end_index", 0);
            mModel.saveInitialData(baseEntity, lyricInfo, startIndex, endIndex);
            success = true;
        } while (false);
        if (!success) {
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    public void updateSelectedIndex(int startIndex, int endIndex) {
        mModel.updateSelectedPart(startIndex, endIndex);
    }

    @Override
    public void handleBackPressed() {
        mView.onReceivedFinishInstructions(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void singAll() {
        mView.onReceivedFinishInstructions(Activity.RESULT_FIRST_USER, null);
        BehaviorManager.ins().singleEvent("feedSingWhole");
    }

    @Override
    public void singPart() {
        NewLyricInfo lyricInfo = mModel.provideLyric();
        int startIndex = mModel.provideSelectedStartIndex();
        int endIndex = mModel.provideSelectedEndIndex();
        boolean indexChanged = mModel.provideIndexChanged();
        List<NewLrcSentence> sentences = lyricInfo == null ? null : lyricInfo.getSentences();
        if (sentences == null || sentences.isEmpty()) {
            mView.onReceivedToastNotify(R.string.resource_loading_failed_please_retry);
            return;
        }
        // Indices are clamped into the sentence list before use; with 10 sentences, start -1
        // becomes 0 and end 12 becomes 9.
        int fromIndex = Math.min(Math.max(0, startIndex), sentences.size() - 1);
        int toIndex = Math.min(endIndex, sentences.size() - 1);
        NewLrcSentence startSentence = sentences.get(fromIndex);
        NewLrcSentence endSentence = sentences.get(toIndex);

        int start = startSentence == null ? 0 : startSentence.getStartTime();
        int end = endSentence == null ? 0 : endSentence.getEndTime() + 3000;
        // The 3000 ms padding added to end is subtracted again, so the selected sentences must
        // span at least 5000 ms; the raw indices must also cover two or more sentences. For
        // example, a start of 12000 and an end sentence ending at 16000 give end 19000, and 19000
        // - 12000 - 3000 = 4000, so the toast is shown.
        if (end > 0 && end - start - 3000 >= 5000 && endIndex - startIndex + 1 >= 2) {
            Intent intent = new Intent();
            intent.putExtra("start_index", fromIndex);
            intent.putExtra("end_index", toIndex);
            // Tells the caller whether the user moved the range away from the one passed in.
            intent.putExtra("index_operated", indexChanged);
            mView.onReceivedFinishInstructions(Activity.RESULT_OK, intent);
            BehaviorManager.ins().singleEvent("feedChangeFragment");

        } else {
            mView.onReceivedToastNotify(R.string.mood_record_accompany_lyric_duration_not_enough);
        }
    }

    @Override
    protected void onIViewCreated() {
        SongsAccompanyBaseEntity base = mModel.provideBase();
        NewLyricInfo lyric = mModel.provideLyric();
        // A negative beatId is treated as the user's own song, which makes the view prefix the
        // title.
        mView.onReceivedLyricInformation(
                base.convertedName,
                base.beatId < 0,
                lyric,
                mModel.provideSelectedStartIndex(),
                mModel.provideSelectedEndIndex()
        );
    }
}
