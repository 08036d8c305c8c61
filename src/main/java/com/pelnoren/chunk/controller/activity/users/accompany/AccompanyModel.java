/*
 * Model for the accompaniment screen; setCallback accepts a callback and keeps nothing.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

public class AccompanyModel implements AccompanyContract.IModel {
    @Override
    public void setCallback(AccompanyContract.IModel.IModelCallback callback) {

    }
}
