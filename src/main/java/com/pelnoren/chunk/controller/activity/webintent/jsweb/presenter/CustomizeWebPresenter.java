/*
 * Binds the shared JS-bridge web presenter to a Fragment view and adds no behaviour of its own.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter;

import androidx.fragment.app.Fragment;

import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.JsBridgeWebContract;

public class CustomizeWebPresenter extends AbsJsBridgeWebPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView<Fragment>> {
}
