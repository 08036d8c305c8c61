/*
 * Implements every RecordButtonsView.IRoomSingSongListener callback with an empty body. An
 * instance can be passed wherever that listener is required, and every record-button event it
 * receives is ignored with no state kept and nothing returned.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import com.pelnoren.chunk.app.widget.RecordButtonsView;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;

public class AccompanySingBtnImpl implements RecordButtonsView.IRoomSingSongListener {
    @Override
    public void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity selectedDuetSong) {

    }

    @Override
    public void onAddHostMusic(AccompanyInfo accompanyInfo) {

    }

    @Override
    public void onAddImportAccompanyToHostMusic(AccompanyInfo selectedAccompanyInfo) {

    }

    @Override
    public void onRoomRestrictAddSong(AccompanyInfo accompanyInfo) {

    }

    @Override
    public void onRequestAccompanyInfo(AccompanyInfo accompanyInfo) {

    }

    @Override
    public void onNotify(AccompanyInfo accompanyInfo) {

    }

    @Override
    public void onMoodRecord(AccompanyInfo accompanyInfo) {

    }

    @Override
    public void uploadAccompany(AccompanyInfo accompanyInfo) {

    }

    @Override
    public void onOpenAccompanySingTypeSelectActivity(AccompanyInfo accompanyInfo) {

    }

    @Override
    public void onOpenVip(int flagId) {

    }
}
