package com.pelnoren.chunk.controller.activity.voicechat.room;

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;

/**
 * Holds at most one subscriber per channel; each field is replaced when a new subscriber is set,
 * and each nested subscription class clears only its own field.
 */
public final class VoiceChatRoomModel implements VoiceChatRoomContract.IModel {

    /**
     * Each subscriber field below is null when nothing is subscribed to that channel, so every
     * reader must check for null before calling it.
     */
    private VoiceChatRoomContract.IModel.InitialSubscriber mInitialSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber mMembersSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber mRequestSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber mRoomAndMessageSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber mAudioSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber mTreasureBoxSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber mGiftSubscriber;
    private VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber mGameSubscriber;
    private VoiceChatRoomContract.IModel.RoomActivitiesSubscriber mActivitiesSubscriber;
    private VoiceChatRoomContract.IModel.GameBoxRoomModuleSubscriber mGameBoxRoomModuleSubscriber;
    private VoiceChatRoomContract.IModel.SingerDuelProcessSubscriber mSingerDuelProcessSubscriber;

    /**
     * Pairs the model with its room-and-message subscriber. The model is passed back into each
     * callback rather than read from an outer instance, because the class is static and keeps no
     * implicit reference to the model.
     */
    private static class MessageSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber> {

        private MessageSubscription(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber subscriber) {
            super(message, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber subscriber) {
            // A subscription counts as ended once the field no longer holds this exact subscriber,
            // by reference, so replacing the subscriber ends the older subscription without any
            // call to it.
            return message.mRoomAndMessageSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber subscriber) {
            // Clears the field without checking that it still holds this subscriber; if
            // unsubscribe runs after a newer subscriber has replaced it, the newer one is dropped
            // too, unless the caller checks isUnsubscribed first.
            message.mRoomAndMessageSubscriber = null;
        }
    }

    /**
     * Same pattern as the message subscription, bound to the audio subscriber field. This one is
     * final and cannot be subclassed, unlike the other subscription classes.
     */
    private static final class AudioSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber> {

        private AudioSubscription(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber subscriber) {
            super(message, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber subscriber) {
            return message.mAudioSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber subscriber) {
            message.mAudioSubscriber = null;
        }
    }

    /**
     * Tracks the members subscriber; ends when mMembersSubscriber is replaced or cleared.
     */
    private static class MembersSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber> {

        private MembersSubscription(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber subscriber) {
            super(message, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber subscriber) {
            return message.mMembersSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber subscriber) {
            message.mMembersSubscriber = null;
        }
    }

    /**
     * Tracks the request subscriber; ends when mRequestSubscriber is replaced or cleared.
     */
    private static class RequestSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber> {

        private RequestSubscription(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber) {
            super(message, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber) {
            return message.mRequestSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber subscriber) {
            message.mRequestSubscriber = null;
        }
    }

    /**
     * Tracks the initial-load subscriber; ends when mInitialSubscriber is replaced or cleared.
     */
    private static class InitialSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.InitialSubscriber> {

        private InitialSubscription(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.InitialSubscriber subscriber) {
            super(message, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.InitialSubscriber subscriber) {
            return message.mInitialSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.InitialSubscriber subscriber) {
            message.mInitialSubscriber = null;
        }
    }

    /**
     * Tracks the treasure box subscriber; ends when mTreasureBoxSubscriber is replaced or cleared.
     */
    private static class TreasureBoxSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber> {

        private TreasureBoxSubscription(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber subscriber) {
            super(message, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber subscriber) {
            return message.mTreasureBoxSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel message, VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber subscriber) {
            message.mTreasureBoxSubscriber = null;
        }
    }

    /**
     * Tracks the gift subscriber; ends when mGiftSubscriber is replaced or cleared.
     */
    private static class GiftSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber> {

        private GiftSubscription(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber subscriber) {
            super(model, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber subscriber) {
            return model.mGiftSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber subscriber) {
            model.mGiftSubscriber = null;
        }
    }

    /**
     * Tracks the game subscriber; ends when mGameSubscriber is replaced or cleared.
     */
    private static class GameSubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber> {

        private GameSubscription(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber subscriber) {
            super(model, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber subscriber) {
            return model.mGameSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber subscriber) {
            model.mGameSubscriber = null;
        }
    }

    /**
     * Tracks the room activities subscriber; ends when mActivitiesSubscriber is replaced or
     * cleared.
     */
    private static class ActivitySubscription extends SubscriptionImpl<VoiceChatRoomModel, VoiceChatRoomContract.IModel.RoomActivitiesSubscriber> {

        public ActivitySubscription(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.RoomActivitiesSubscriber subscriber) {
            super(model, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.RoomActivitiesSubscriber subscriber) {
            return model.mActivitiesSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel model, VoiceChatRoomContract.IModel.RoomActivitiesSubscriber subscriber) {
            model.mActivitiesSubscriber = null;
        }
    }

    /**
     * Tracks the game box module subscriber; ends when mGameBoxRoomModuleSubscriber is replaced or
     * cleared.
     */
    private static class GameBoxSubscription extends SubscriptionImpl<VoiceChatRoomModel, GameBoxRoomModuleSubscriber> {

        public GameBoxSubscription(VoiceChatRoomModel model, GameBoxRoomModuleSubscriber subscriber) {
            super(model, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel model, GameBoxRoomModuleSubscriber subscriber) {
            return model.mGameBoxRoomModuleSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel model, GameBoxRoomModuleSubscriber subscriber) {
            model.mGameBoxRoomModuleSubscriber = null;
        }
    }

    /**
     * Tracks the singer duel process subscriber; ends when mSingerDuelProcessSubscriber is
     * replaced or cleared.
     */
    private static class SingerDuelProcessSubscription extends SubscriptionImpl<VoiceChatRoomModel, SingerDuelProcessSubscriber> {
        public SingerDuelProcessSubscription(VoiceChatRoomModel model, SingerDuelProcessSubscriber subscriber) {
            super(model, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(VoiceChatRoomModel model, SingerDuelProcessSubscriber subscriber) {
            return model.mSingerDuelProcessSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(VoiceChatRoomModel model, SingerDuelProcessSubscriber subscriber) {
            model.mSingerDuelProcessSubscriber = null;
        }
    }
}
