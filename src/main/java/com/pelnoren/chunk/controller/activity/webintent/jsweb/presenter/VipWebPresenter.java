/*
 * Extends PartyWebPresenter and, after the base builds the URL, sets the page title to the VIP
 * centre string resource.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter;

import android.content.Intent;

import com.pelnoren.party.R;

public class VipWebPresenter extends PartyWebPresenter {

    @Override
    public void buildUrl(Intent intent) {
        super.buildUrl(intent);
        mView.onReceivedWebTitle(mView.onProvideViewInstance().getString(R.string.me_vip_center));
    }
}
