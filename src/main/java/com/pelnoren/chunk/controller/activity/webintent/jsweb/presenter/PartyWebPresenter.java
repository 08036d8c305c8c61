/*
 * Binds the shared JS-bridge web presenter to a FragmentActivity view; the upload and VIP
 * presenters extend it to set their titles.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.JsBridgeWebContract;

public class PartyWebPresenter extends AbsJsBridgeWebPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView<FragmentActivity>> {
}
