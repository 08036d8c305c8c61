/*
 * Extends PartyWebPresenter and sets the page title from the def_string resource right after the
 * base builds the URL.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter;

import android.content.Intent;

import com.pelnoren.party.R;

/**
 * description: 上传伴奏
 */
public class UploadAccompanyWebPresenter extends PartyWebPresenter {

    @Override
    public void buildUrl(Intent intent) {
        super.buildUrl(intent);
        mView.onReceivedWebTitle(mView.onProvideViewInstance().getString(R.string.def_string));
    }
}
