/*
 * Keeps the initial data for the talk recording screen and sends collect, uncollect and status
 * queries to MoodSayScriptCollectStatusManager for the current user id. Results go to a single
 * registered subscriber. subscribeScriptCollectRequest fills that slot and returns a Subscription
 * that can empty it. Each manager callback reads the slot at the moment it fires, so results
 * arriving after an unsubscribe are dropped.
 */
package com.pelnoren.chunk.controller.activity.mood.record.talk;

import android.content.Context;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.mood.record.abs.others.script.AbsScriptMoodRecordModel;
import com.pelnoren.chunk.model.mood.talk.MoodSayScriptCollectRequestCallback;
import com.pelnoren.chunk.model.mood.talk.MoodSayScriptCollectStatusManager;
import com.pelnoren.chunk.model.mood.talk.MoodSayScriptCollectStatusQueryCallback;

import java.lang.ref.WeakReference;

final class TalkMoodRecordModel extends AbsScriptMoodRecordModel implements TalkMoodRecordContract.IModel {

    private TalkMoodRecordDataTransform.DataTransformHolder mInitialData;
    /**
     * One slot only: a later subscribe replaces the earlier subscriber, and the earlier
     * Subscription then reports itself unsubscribed.
     */
    private TalkMoodRecordContract.IModel.ScriptCollectRequestSubscriber mScriptCollectRequestSubscriber;

    @Override
    public void saveInitialData(TalkMoodRecordDataTransform.DataTransformHolder dataHolder) {
        mInitialData = dataHolder;
    }

    @Override
    public TalkMoodRecordDataTransform.DataTransformHolder provideInitialData() {
        return mInitialData;
    }

    /**
     * The slot is filled before the handle is returned, so results from requests already in flight
     * reach this subscriber.
     */
    public Subscription subscribeScriptCollectRequest(TalkMoodRecordContract.IModel.ScriptCollectRequestSubscriber subscriber) {
        mScriptCollectRequestSubscriber = subscriber;
        return new TalkMoodRecordModelScriptCollectRequestSubscription(this, subscriber);
    }

    @Override
    public void requestScriptCollectStatus(Context context, int scriptId) {
        // The manager instance is looked up on every call using whatever getUserIdInt returns at
        // that moment.
        MoodSayScriptCollectStatusManager.instance(BaseUserConfig.ins().getUserIdInt()).queryCollectStatus(context, scriptId, new MoodSayScriptCollectStatusQueryCallback() {

            @Override
            public void onSayScriptCollectStatusQuerySucceed(int scriptId, boolean collected) {
                // The field is copied into a local so that the null check and the call see the
                // same subscriber, even if the slot is cleared in between.
                final TalkMoodRecordContract.IModel.ScriptCollectRequestSubscriber subscriber = mScriptCollectRequestSubscriber;
                if (subscriber != null) {
                    // 2: collected, 1: not collected
                    subscriber.onRequestScriptCollectStatusSucceed(collected ? 2 : 1);
                }
            }

            @Override
            public void onSayScriptCollectStatusQueryFailed(int scriptId, int resultCode, String remark) {
                final TalkMoodRecordContract.IModel.ScriptCollectRequestSubscriber subscriber = mScriptCollectRequestSubscriber;
                if (subscriber != null) {
                    // 0 when the query failed
                    subscriber.onRequestScriptCollectStatusSucceed(0);
                }
            }

        });
    }

    @Override
    public void requestCollectScript(Context context, int scriptId) {
        // Success is forwarded to the subscriber. The failure callback below is empty, so the
        // subscriber hears nothing when collecting fails.
        MoodSayScriptCollectStatusManager.instance(BaseUserConfig.ins().getUserIdInt()).collectScript(context, scriptId, true, true, new MoodSayScriptCollectRequestCallback() {

            @Override
            public void onSucceed(int scriptId) {
                final TalkMoodRecordContract.IModel.ScriptCollectRequestSubscriber subscriber = mScriptCollectRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestCollectScriptSucceed();
                }
            }

            @Override
            public void onFailed(int scriptId, int resultCode, String remark) {

            }

        });
    }

    @Override
    public void requestUncollectScript(Context context, int scriptId) {
        // Mirrors requestCollectScript, calling uncollectScript with the same two flags.
        MoodSayScriptCollectStatusManager.instance(BaseUserConfig.ins().getUserIdInt()).uncollectScript(context, scriptId, true, true, new MoodSayScriptCollectRequestCallback() {

            @Override
            public void onSucceed(int scriptId) {
                final TalkMoodRecordContract.IModel.ScriptCollectRequestSubscriber subscriber = mScriptCollectRequestSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestUncollectScriptSucceed();
                }
            }

            @Override
            public void onFailed(int scriptId, int resultCode, String remark) {

            }

        });
    }

    /**
     * Holds the model weakly so that a retained Subscription does not keep the model alive. It
     * also keeps its own subscriber so it can compare slots by identity.
     */
    private static class TalkMoodRecordModelScriptCollectRequestSubscription implements Subscription {

        private final TalkMoodRecordContract.IModel.ScriptCollectRequestSubscriber subscriber;
        private final WeakReference<TalkMoodRecordModel> mModelReference;

        private TalkMoodRecordModelScriptCollectRequestSubscription(TalkMoodRecordModel model, TalkMoodRecordContract.IModel.ScriptCollectRequestSubscriber subscriber) {
            this.subscriber = subscriber;
            mModelReference = new WeakReference<>(model);
        }

        /**
         * Example: after subscribe(a) and then subscribe(b), the handle for a reports true because
         * the slot now holds b. It also reports true once the model has been garbage-collected.
         */
        public boolean isUnsubscribed() {
            final TalkMoodRecordModel model = mModelReference.get();
            return model == null || model.mScriptCollectRequestSubscriber != this.subscriber;
        }

        /**
         * The slot is cleared only while it still holds this handle's subscriber, so a stale
         * handle never removes a newer one. Clearing the reference afterwards makes isUnsubscribed
         * return true from then on.
         */
        public void unsubscribe() {
            final TalkMoodRecordModel model = mModelReference.get();
            if (model != null) {
                if (model.mScriptCollectRequestSubscriber == this.subscriber) {
                    model.mScriptCollectRequestSubscriber = null;
                }
            }
            mModelReference.clear();
        }

    }

}
