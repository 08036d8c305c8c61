/*
 * Declares the accompanied-play recording contract as an MVP triple: view and model interfaces
 * that inherit the base mood-record ones unchanged, plus an abstract presenter base bound to them.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs.accompanied;

import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordContract;
import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordPresenter;

/**
 * Adds no members of its own; it only narrows the presenter generics so play screens pair a
 * matching view and model.
 */
public interface AbsPlayMoodRecordContract extends AbsMoodRecordContract {

    /**
     * MVP模式
     * 界面
     */
    interface IView extends AbsMoodRecordContract.IView {
    }

    /**
     * MVP模式
     * 主控
     */
    abstract class IPresenter<V extends IView, M extends IModel> extends AbsMoodRecordPresenter<V, M> {
    }

    /**
     * MVP模式
     * 模型
     */
    interface IModel extends AbsMoodRecordContract.IModel {
    }

}
