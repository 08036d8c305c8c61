package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason;
import com.pelnoren.chunk.game.sharkbite.module.SharkBiteGameModule;
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;

public final class VoiceChatRoomManager {

    private final int mUserId;
    private final AudioModule mAudioModule;
    private final MemberModule mMemberModule;
    private final GuessSongGameModule mGuessSongGameModule;
    private final GuessDrawGameModule mGuessDrawGameModule;
    private final ConfigurationModule mConfigurationModule;

    private SingerDuelGameModule mSingerDuelGameModule;
    private SharkBiteGameModule mSharkBiteGameModule;


    /*
     * Member-module subscriber: forwards room member, seat lock, identity and
     * preparing-user changes to the audio module and the mini-game modules.
     */
    private final MemberModule.InnerModuleSubscriber mMemberModuleSubscriber = new MemberModule.InnerModuleSubscriber() {
        @Override
        public void onSelfIdentityChanged(int newIdentity, VoiceChatRoomMemberEntity attachInfo, @VoiceChatRoomSeatChangeReason int reason) {
            // With no entity for the current user, the audio module gets the microphone off, not
            // forbidden and no team voice.
            if (attachInfo != null) {
                // The microphone counts as on only when the user is neither forbidden from
                // speaking nor has closed their own voice.
                mAudioModule.updateIdentity(newIdentity, !attachInfo.isForbiddenVoice() && !attachInfo.isCloseVoice(), attachInfo.isForbiddenVoice(), attachInfo != null && attachInfo.isTeamVoice());
            } else {
                mAudioModule.updateIdentity(newIdentity, false, false, attachInfo != null && attachInfo.isTeamVoice());
            }
            mGuessDrawGameModule.onSelfIdentityChanged(newIdentity);
            // The field is copied to a local so the null check and the call use the same reference
            // even if the field is reassigned in between.
            SharkBiteGameModule notEmptyGameModule = mSharkBiteGameModule;
            if (notEmptyGameModule != null) {
                notEmptyGameModule.onSelfIdentityChanged(newIdentity);
            }
        }

        @Override
        public void onMemberListChanged(int version, final VoiceChatRoomMemberEntity[] newMemberList, @VoiceChatRoomSeatChangeReason int[] changeReasons) {
            // Preview rooms skip every game update below, so no game module sees member changes
            // while previewing.
            if (!mConfigurationModule.isPreview()) {
                // Only the GuessSong and GuessDraw play modes are dispatched here; any other mode
                // falls through with no effect.
                switch (mConfigurationModule.getRoomPlayMode()) {
                    case GuessSong:
                        mGuessSongGameModule.memberListChanged(newMemberList, mUserId);
                        break;
                    case GuessDraw:
                        mGuessDrawGameModule.refreshByMemberListChanged(newMemberList, changeReasons);
                        break;
                }

                SingerDuelGameModule singleDuelGameModule = mSingerDuelGameModule;
                if (singleDuelGameModule != null) {
                    singleDuelGameModule.refreshMembers(version, newMemberList, changeReasons, null);
                }
                SharkBiteGameModule notEmptyGameModule = mSharkBiteGameModule;
                if (notEmptyGameModule != null) {
                    // Shark bite also receives the member module's current preparing users, so its
                    // member refresh matches the resource preparation state.
                    notEmptyGameModule.refreshMembers(version, newMemberList, changeReasons, null, mMemberModule.provideSourcePreparingUsers());
                }
            }
        }

        @Override
        public void onExclusiveListChanged(final VoiceChatRoomMemberEntity[] newExclusiveList, final int[] newLockedSeats) {
        }

        @Override
        public void onLockedSeatsUpdated(int[] lockedSeats) {
            SingerDuelGameModule singleDuelGameModule = mSingerDuelGameModule;
            if (singleDuelGameModule != null) {
                singleDuelGameModule.refreshLockedSeats(lockedSeats);
            }
            SharkBiteGameModule notEmptyGameModule = mSharkBiteGameModule;
            if (notEmptyGameModule != null) {
                notEmptyGameModule.refreshLockedSeats(lockedSeats);
            }
        }

        @Override
        public void onCalibrationSelfMicrophoneStatus(VoiceChatRoomMemberEntity selfNewItem) {
            // The entity is overwritten from the locally operated microphone and voice mode, so
            // the user's own choice wins over the incoming value.
            selfNewItem.updateActorCloseVoice(!mAudioModule.isUserOperateMicrophoneEnabled(), mAudioModule.getUserOperatedVoiceMode());
        }


        @Override
        public void onResourcePreparingUsersChanged(int[] preparingUsers) {
            SharkBiteGameModule notEmptyGameModule = mSharkBiteGameModule;
            if (notEmptyGameModule != null) {
                notEmptyGameModule.refreshResourcePreparingUsersChanged(preparingUsers);
            }
        }
    };
}
