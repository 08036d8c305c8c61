package com.pelnoren.chunk.controller.activity.webintent.jsweb.frame.mvp;

/**
 * Base of the presenters of the web contracts in this frame: a presenter sits between one model
 * (M) and one view (V) of the frame.
 */
public abstract class BasePresenter<M extends BaseModel<?>, V extends BaseView> {
}
