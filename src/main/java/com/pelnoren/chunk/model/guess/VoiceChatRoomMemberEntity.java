/*
 * Holds the room state of one seated voice chat member, fills it from JSON, merges later snapshots
 * into it and announces each changed aspect to listeners registered under integer bind types.
 * initSelf parses the server JSON. update compares a freshly parsed entity with this live one
 * field group by field group, copies the differences and raises one notification per changed
 * group. The single-purpose update methods change one aspect from room events. The anonymous
 * bindable ties each bind type to one listener interface. Speaking state is kept consistent with
 * state, voice and blacklist flags. toVoiceChatRoomIMJsonObject writes the member back with the
 * same keys.
 */
package com.pelnoren.chunk.model.guess;

import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription;
import com.pelnoren.chunk.app.tools.binding.MainThreadBindable;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

/**
 * 语音房成员
 *
 */
public final class VoiceChatRoomMemberEntity extends VoiceChatRoomUserEntity {

    /**
     * Callbacks shared by every bind type: next delivers one bind type to one binder, and
     * checkBinder enforces the interface that bind type needs. Both switches must list the same
     * cases, so adding a bind type needs a constant, a case in each switch and a binder interface.
     */
    private final MainThreadBindable<VoiceChatRoomMemberBinder> mBindable = new MainThreadBindable<VoiceChatRoomMemberBinder>() {

        // Each case checks the binder's type again and skips a mismatch, so an unknown bind type
        // or a wrong binder leads to no call. Values are read from the entity's fields when this
        // runs, so the binder gets the state at delivery, not a copy taken at the change.
        @SuppressWarnings("Duplicates")
        @Override
        protected void next(int bindType, VoiceChatRoomMemberBinder binder, Object data) {
            switch (bindType) {
                case BIND_BASE_INFORMATION: {
                    if (binder instanceof VoiceChatRoomMemberBaseInformationBinder) {
                        ((VoiceChatRoomMemberBaseInformationBinder) binder).onBaseInformationUpdated(VoiceChatRoomMemberEntity.this);
                    }
                }
                break;
                case BIND_PENDANT: {
                    if (binder instanceof VoiceChatRoomMemberPendantBinder) {
                        ((VoiceChatRoomMemberPendantBinder) binder).onPendantUpdated(pendantUrl);
                    }
                }
                break;
                // data counts as the score delta only when it is an Integer, as offsetScore passes
                // it; any other payload, null included, reports an offset of 0. Example: score 10
                // then offsetScore(-3) gives onScoreUpdated(7, -3).
                case BIND_SCORE: {
                    if (binder instanceof VoiceChatRoomMemberScoreBinder) {
                        ((VoiceChatRoomMemberScoreBinder) binder).onScoreUpdated(score, (data instanceof Integer) ? (Integer) data : 0);
                    }
                }
                break;
                // The state binder also receives isActor, which is why updateActorStatus raises
                // BIND_STATE instead of a bind type of its own.
                case BIND_STATE: {
                    if (binder instanceof VoiceChatRoomMemberStateBinder) {
                        ((VoiceChatRoomMemberStateBinder) binder).onMemberStateUpdated(state, isActor);
                    }
                }
                break;
                // Owner and prepared listeners get the same three flags, so either one sees both
                // roles and readiness together.
                case BIND_IS_OWNER: {
                    if (binder instanceof VoiceChatRoomMemberOwnerStateBinder) {
                        ((VoiceChatRoomMemberOwnerStateBinder) binder).onOwnerStateUpdated(isOwner, isPrepared, isAdmin);
                    }
                }
                break;
                case BIND_IS_PREPARED: {
                    if (binder instanceof VoiceChatRoomMemberPreparedStateBinder) {
                        ((VoiceChatRoomMemberPreparedStateBinder) binder).onPreparedStateUpdated(isOwner, isPrepared, isAdmin);
                    }
                }
                break;
                case BIND_IS_SPEAKING: {
                    if (binder instanceof VoiceChatRoomMemberSpeakingStateBinder) {
                        ((VoiceChatRoomMemberSpeakingStateBinder) binder).onSpeakingStateUpdated(isSpeaking);
                    }
                }
                break;
                case BIND_IS_IN_BLACKLIST: {
                    if (binder instanceof VoiceChatRoomMemberBlacklistStateBinder) {
                        ((VoiceChatRoomMemberBlacklistStateBinder) binder).onBlacklistStateUpdated(getUserId(), isInBlacklist);
                    }
                }
                break;
                // voiceMode is reduced to a team voice flag here: 1 gives true and any other value
                // false, the same rule as isTeamVoice.
                case BIND_MICROPHONE_STATUS: {
                    if (binder instanceof VoiceChatRoomMemberMicrophoneStatusBinder) {
                        ((VoiceChatRoomMemberMicrophoneStatusBinder) binder).onMicrophoneStatusUpdated(getUserId(), isForbiddenVoice, isCloseVoice, voiceMode == 1);
                    }
                }
                break;
                case BIND_IS_LEADER: {
                    if (binder instanceof VoiceChatRoomMemberLeaderStatusBinder) {
                        ((VoiceChatRoomMemberLeaderStatusBinder) binder).onLeaderStatusUpdated(getUserId(), isLeader);
                    }
                }
                break;
                case BIND_IS_ADMIN: {
                    if (binder instanceof VoiceChatRoomMemberAdminStateBinder) {
                        ((VoiceChatRoomMemberAdminStateBinder) binder).onAdminStateUpdated(isOwner, isAdmin);
                    }
                }
                break;
                case BIND_IS_COMPERE: {
                    if (binder instanceof VoiceChatRoomMemberCompereStatusBinder) {
                        ((VoiceChatRoomMemberCompereStatusBinder) binder).onCompereStatusUpdated(isCompere);
                    }
                }
                break;
                case BIND_IS_BEGINNER: {
                    if (binder instanceof VoiceChatRoomMemberBeginnerStatusBinder) {
                        ((VoiceChatRoomMemberBeginnerStatusBinder) binder).onBeginnerStatusUpdated(isGuessSongBeginner, isSingerDuelBeginner);
                    }
                }
                break;
                // Passes the medal as stored, which is null when the last replacement in update or
                // updateMedalInfo had none.
                case BIND_MEDAL: {
                    if (binder instanceof VoiceChatRoomMedalBinder) {
                        ((VoiceChatRoomMedalBinder) binder).onMedalUpdated(VoiceChatRoomMemberEntity.this.medalInfo);
                    }
                }
                break;
            }
        }

        // Throws IllegalArgumentException for a binder lacking the interface its bind type needs;
        // a bind type outside 1 to 14 passes with no check.
        @SuppressWarnings("Duplicates")
        @Override
        protected void checkBinder(int bindType, VoiceChatRoomMemberBinder binder) throws IllegalArgumentException {
            switch (bindType) {
                case BIND_BASE_INFORMATION: {
                    if (!(binder instanceof VoiceChatRoomMemberBaseInformationBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
                case BIND_PENDANT: {
                    if (!(binder instanceof VoiceChatRoomMemberPendantBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
                case BIND_SCORE: {
                    if (!(binder instanceof VoiceChatRoomMemberScoreBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
                case BIND_STATE: {
                    if (!(binder instanceof VoiceChatRoomMemberStateBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
                case BIND_IS_OWNER: {
                    if (!(binder instanceof VoiceChatRoomMemberOwnerStateBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
                case BIND_IS_PREPARED: {
                    if (!(binder instanceof VoiceChatRoomMemberPreparedStateBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
                case BIND_IS_SPEAKING: {
                    if (!(binder instanceof VoiceChatRoomMemberSpeakingStateBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
                case BIND_IS_IN_BLACKLIST: {
                    if (!(binder instanceof VoiceChatRoomMemberBlacklistStateBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
                case BIND_MICROPHONE_STATUS: {
                    if (!(binder instanceof VoiceChatRoomMemberMicrophoneStatusBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
                case BIND_IS_LEADER: {
                    if (!(binder instanceof VoiceChatRoomMemberLeaderStatusBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
                case BIND_IS_ADMIN: {
                    if (!(binder instanceof VoiceChatRoomMemberAdminStateBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
                case BIND_IS_COMPERE: {
                    if (!(binder instanceof VoiceChatRoomMemberCompereStatusBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
                case BIND_IS_BEGINNER: {
                    if (!(binder instanceof VoiceChatRoomMemberBeginnerStatusBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
                case BIND_MEDAL: {
                    if (!(binder instanceof VoiceChatRoomMedalBinder)) {
                        throw new IllegalArgumentException();
                    }
                }
                break;
            }
        }
    };

    /**
     * Bind type keys 1 to 14; each is handled by one case in next and checkBinder and pairs with
     * one binder interface below, so the values must stay distinct.
     */
    public static final int BIND_BASE_INFORMATION = 1;
    public static final int BIND_PENDANT = 2;
    public static final int BIND_SCORE = 3;
    public static final int BIND_STATE = 4;
    public static final int BIND_IS_OWNER = 5;
    public static final int BIND_IS_PREPARED = 6;
    public static final int BIND_IS_SPEAKING = 7;
    public static final int BIND_IS_IN_BLACKLIST = 8;
    public static final int BIND_MICROPHONE_STATUS = 9;
    public static final int BIND_IS_LEADER = 10;
    public static final int BIND_IS_ADMIN = 11;
    public static final int BIND_IS_COMPERE = 12;
    public static final int BIND_IS_BEGINNER = 13;
    public static final int BIND_MEDAL = 14;

    /**
     * Fixed at construction: the JSON constructor takes it from the caller, and the user
     * constructor always sets false.
     */
    private final boolean isExclusiveSeat;
    private int seatNo;
    private boolean isOwner;
    /**
     * isActor, isSpeaking and isInBlacklist are never read from JSON nor copied by update; they
     * change only through their own update methods.
     */
    private boolean isActor;
    private int state;
    private boolean isPrepared;
    private boolean isSpeaking;
    private boolean isForbiddenVoice;
    private boolean isCloseVoice;
    /**
     * Raw voice mode from the JSON; only the value 1 is interpreted in this class, as team voice.
     */
    private int voiceMode;
    private String pendantUrl;
    private boolean isInBlacklist;
    private boolean isLeader;
    private boolean isAdmin;
    private boolean isCompere;
    private boolean isGuessSongBeginner;
    private boolean isSingerDuelBeginner;
    /**
     * May be null; parsed from the optional medal object.
     */
    private SimpleMedalWallEntity medalInfo;

    /**
     * Passes the JSON to the parent constructor; isExclusiveSeat comes from the caller and not
     * from the JSON.
     */
    public VoiceChatRoomMemberEntity(JSONObject object, boolean isExclusiveSeat) {
        super(object);
        this.isExclusiveSeat = isExclusiveSeat;
    }

    /**
     * seatNo is assigned after the parent constructor returns, so any seat number set while the
     * parent constructs is replaced by the given one.
     */
    public VoiceChatRoomMemberEntity(BaseUserEntity user, int seatNo) {
        super(user);
        this.isExclusiveSeat = false;
        this.seatNo = seatNo;
    }

    /**
     * Flags arrive as ints, and only 1 means true. A missing seatNo or state defaults to -1, which
     * makes assertSelfNonNull fail. The null branch resets the parsed fields but sets state to 1
     * rather than -1. It leaves isActor, isSpeaking and isInBlacklist as they were.
     */
    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            seatNo = jsonObject.optInt("seatNo", -1);
            state = jsonObject.optInt("state", -1);
            isPrepared = (jsonObject.optInt("isPrepared", 0) == 1);
            isOwner = (jsonObject.optInt("isOwner", 0) == 1);
            this.isForbiddenVoice = jsonObject.optInt("isForbiddenVoice", 0) == 1;
            isCloseVoice = jsonObject.optInt("isCloseVoice", 0) == 1;
            pendantUrl = jsonObject.optString("pendant");
            isLeader = jsonObject.optInt("isLeader") == 1;
            isAdmin = jsonObject.optInt("isAdmin") == 1;
            isCompere = jsonObject.optInt("isCompere") == 1;
            isGuessSongBeginner = jsonObject.optInt("songquizTitle", 0) == 1;
            // optJSONObject yields null for a missing or non-object medal, and that clears any
            // medal held before, so parsing again never keeps an older medal.
            JSONObject medalObject = jsonObject.optJSONObject("medal");
            if (medalObject != null) {
                medalInfo = new SimpleMedalWallEntity(medalObject);
            } else {
                medalInfo = null;
            }
            voiceMode = jsonObject.optInt("voiceMode", 0);
            isSingerDuelBeginner = jsonObject.optInt("singerduelTitle", 0) == 1;
        } else {
            seatNo = -1;
            isOwner = false;
            state = 1;
            isPrepared = false;
            this.isForbiddenVoice = false;
            isCloseVoice = false;
            pendantUrl = null;
            isLeader = false;
            isAdmin = false;
            isCompere = false;
            isGuessSongBeginner = false;
            medalInfo = null;
            voiceMode = 0;
            isSingerDuelBeginner = false;
        }
    }

    /**
     * Valid only when the parent is valid and both state and seatNo are positive. For example,
     * seatNo -1 from JSON without seatNo fails even with a valid user.
     */
    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull()
                && state > 0
                && seatNo > 0;
    }

    public int getSeatNo() {
        return seatNo;
    }

    public void updateSeatNo(int seatNo) {
        this.seatNo = seatNo;
    }

    /**
     * seatNo is 1-based, so seat 3 gives index 2. The unset value -1 gives -2, so a caller using
     * this as an array index needs a positive seatNo first.
     */
    public int getSeatIndex() {
        return seatNo - 1;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public boolean isActor() {
        return isActor;
    }

    public int getState() {
        return state;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public boolean isForbiddenVoice() {
        return isForbiddenVoice;
    }

    public boolean isCloseVoice() {
        return isCloseVoice;
    }

    public int getVoiceMode() {
        return voiceMode;
    }

    public boolean isTeamVoice() {
        return voiceMode == 1;
    }

    public String getPendantUrl() {
        return pendantUrl;
    }

    public boolean isInBlacklist() {
        return isInBlacklist;
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    public boolean isLeader() {
        return isLeader;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * Changes isAdmin without notifying; binders learn of it only from a later BIND_IS_ADMIN
     * notification. A later update won't raise one if the incoming value already matches.
     */
    public void setAdmin(boolean admin) {
        this.isAdmin = admin;
    }

    public boolean isCompere() {
        return isCompere;
    }

    /**
     * Merges a freshly parsed member into this live one: each field group is compared, copied only
     * when different and announced with its own bind type, and the result is true when anything
     * changed. newEntity must not be null. seatNo, isActor, isInBlacklist, isSpeaking and
     * isExclusiveSeat are not taken from it.
     */
    public boolean update(VoiceChatRoomMemberEntity newEntity, boolean isInit) {
        // The parent compares and copies the shared user fields; its result alone decides the base
        // information notification.
        boolean updated = super.update(newEntity);
        if (updated) {
            mBindable.notifyDataChanged(BIND_BASE_INFORMATION);
        }
        if (!TextUtils.equals(pendantUrl, newEntity.pendantUrl)) {
            pendantUrl = newEntity.pendantUrl;
            mBindable.notifyDataChanged(BIND_PENDANT);
            updated = true;
        }
        // score is a parent field; this notification carries no offset, so score binders receive 0
        // as the offset.
        if (score != newEntity.score) {
            score = newEntity.score;
            mBindable.notifyDataChanged(BIND_SCORE);
            updated = true;
        }
        if (isPrepared != newEntity.isPrepared) {
            isPrepared = newEntity.isPrepared;
            mBindable.notifyDataChanged(BIND_IS_PREPARED);
            updated = true;
        }
        if (state != newEntity.state) {
            state = newEntity.state;
            mBindable.notifyDataChanged(BIND_STATE);

            // The new state is stored before this check. updateSpeakingStatus only refuses turning
            // speaking on, so this always ends an active speaking flag. Example: state 1 to 2
            // while speaking raises BIND_STATE, then BIND_IS_SPEAKING.
            if (state != 1) {
                updateSpeakingStatus(false);
            }

            updated = true;
        }
        if (isOwner != newEntity.isOwner) {
            isOwner = newEntity.isOwner;
            mBindable.notifyDataChanged(BIND_IS_OWNER);
            updated = true;
        }
        // The three microphone fields share one notification; a change in any one of them copies
        // all three.
        if (isForbiddenVoice != newEntity.isForbiddenVoice
                || isCloseVoice != newEntity.isCloseVoice
                || voiceMode != newEntity.voiceMode) {
            isForbiddenVoice = newEntity.isForbiddenVoice;
            isCloseVoice = newEntity.isCloseVoice;
            voiceMode = newEntity.voiceMode;
            mBindable.notifyDataChanged(BIND_MICROPHONE_STATUS);

            // Checked against the values just copied, so closing or forbidding the voice ends
            // speaking in the same update.
            if (isCloseVoice || isForbiddenVoice) {
                updateSpeakingStatus(false);
            }
            updated = true;
        }
        if (isLeader != newEntity.isLeader) {
            isLeader = newEntity.isLeader;
            mBindable.notifyDataChanged(BIND_IS_LEADER);
            updated = true;
        }
        if (isAdmin != newEntity.isAdmin) {
            isAdmin = newEntity.isAdmin;
            mBindable.notifyDataChanged(BIND_IS_ADMIN);
            updated = true;
        }
        if (isCompere != newEntity.isCompere) {
            isCompere = newEntity.isCompere;
            mBindable.notifyDataChanged(BIND_IS_COMPERE);
            updated = true;
        }
        if (isGuessSongBeginner != newEntity.isGuessSongBeginner
                || isSingerDuelBeginner != newEntity.isSingerDuelBeginner) {
            isGuessSongBeginner = newEntity.isGuessSongBeginner;
            isSingerDuelBeginner = newEntity.isSingerDuelBeginner;
            mBindable.notifyDataChanged(BIND_IS_BEGINNER);
            updated = true;
        }
        // The medal is replaced only when the incoming one exists or on initial load, so a routine
        // update without medal data keeps the current medal. When it is replaced, BIND_MEDAL is
        // raised and the result counts as changed, even for an equal medal.
        if (newEntity.medalInfo != null
                || isInit) {
            medalInfo = newEntity.medalInfo;
            mBindable.notifyDataChanged(BIND_MEDAL);
            updated = true;
        }
        return updated;
    }

    /**
     * Same state rule as update: stores, raises BIND_STATE and ends speaking for any state other
     * than 1. Returns false and raises nothing when the state is unchanged.
     */
    public boolean updateState(int newState) {
        if (state != newState) {
            boolean updated;
            state = newState;
            mBindable.notifyDataChanged(BIND_STATE);

            if (state != 1) {
                updateSpeakingStatus(false);
            }
            updated = true;
            return updated;
        }
        return false;
    }

    public boolean updatePrepareStatus(boolean isPrepared) {
        boolean updated = false;
        if (this.isPrepared != isPrepared) {
            this.isPrepared = isPrepared;
            updated = true;
            mBindable.notifyDataChanged(BIND_IS_PREPARED);
        }
        return updated;
    }

    /**
     * Turning speaking on is refused while the voice is closed or forbidden, the state is not 1 or
     * the member is blacklisted; turning it off is never refused. Nothing is raised when the value
     * doesn't change. Example: with state 2, a call with true leaves isSpeaking false and raises
     * nothing.
     */
    public void updateSpeakingStatus(boolean isSpeaking) {
        if (this.isSpeaking != isSpeaking) {
            if (isSpeaking
                    && (isCloseVoice
                    || isForbiddenVoice
                    || state != 1
                    || isInBlacklist)) {
                return;
            }
            this.isSpeaking = isSpeaking;
            mBindable.notifyDataChanged(BIND_IS_SPEAKING);
        }
    }

    /**
     * Speaking is ended before the blacklist flag is announced, so for a blacklisted speaker
     * BIND_IS_SPEAKING is raised before BIND_IS_IN_BLACKLIST.
     */
    public void updateBlacklistStatus(boolean isInBlacklist) {
        if (this.isInBlacklist != isInBlacklist) {
            this.isInBlacklist = isInBlacklist;
            if (isInBlacklist) {
                updateSpeakingStatus(false);
            }
            mBindable.notifyDataChanged(BIND_IS_IN_BLACKLIST);
        }
    }

    /**
     * isActor has no bind type of its own and travels with the state, so a change raises
     * BIND_STATE.
     */
    public void updateActorStatus(boolean isActor) {
        if (this.isActor != isActor) {
            this.isActor = isActor;
            mBindable.notifyDataChanged(BIND_STATE);
        }
    }

    /**
     * Adds the offset with no range check, so an int sum past the maximum wraps around. Raises
     * BIND_SCORE even for an offset of 0 and passes the offset as the payload.
     */
    public void offsetScore(int offset) {
        this.score += offset;
        mBindable.notifyDataChanged(BIND_SCORE, offset);
    }

    /**
     * Raises the given bind type again with current values, for example after setAdmin or
     * updateMedalInfo, which change fields without notifying. A bind type next doesn't handle
     * reaches no binder method.
     */
    public void forceNotify(int bindType) {
        mBindable.notifyDataChanged(bindType);
    }

    /**
     * Changes only the forbidden flag and raises BIND_MICROPHONE_STATUS when it actually differs.
     */
    public void updateActorForbiddenVoice(boolean isForbiddenVoice) {
        if (this.isForbiddenVoice != isForbiddenVoice) {
            this.isForbiddenVoice = isForbiddenVoice;
            mBindable.notifyDataChanged(BIND_MICROPHONE_STATUS);
        }
    }

    /**
     * Stores the medal without notifying, unlike update; binders see it at the next BIND_MEDAL
     * notification, such as forceNotify(BIND_MEDAL).
     */
    public void updateMedalInfo(SimpleMedalWallEntity medalInfo) {
        this.medalInfo = medalInfo;
    }

    public SimpleMedalWallEntity getMedalInfo() {
        return this.medalInfo;
    }

    /**
     * The close flag and voice mode change together under one notification. Closing the voice also
     * ends speaking, and that is raised after the microphone notification.
     */
    public void updateActorCloseVoice(boolean isCloseVoice, int voiceMode) {
        if (this.isCloseVoice != isCloseVoice
                || this.voiceMode != voiceMode) {
            this.isCloseVoice = isCloseVoice;
            this.voiceMode = voiceMode;
            mBindable.notifyDataChanged(BIND_MICROPHONE_STATUS);

            if (isCloseVoice) {
                updateSpeakingStatus(false);
            }
        }
    }

    /**
     * Delegates the registration to the bindable and returns its subscription for this binder and
     * bind type.
     */
    public DataBindingSubscription bind(int bindType, VoiceChatRoomMemberBinder binder, boolean startBind) {
        return mBindable.bind(bindType, binder, startBind);
    }

    /**
     * Writes the member back with the keys initSelf reads, flags as 1 or 0, plus the base user
     * under user and the score. isSpeaking, isInBlacklist, isActor and isExclusiveSeat are not
     * written. The medal key is left out when there is no medal.
     */
    public JSONObject toVoiceChatRoomIMJsonObject() {
        JSONObject jsonObject = new JSONObject();

        // An exception while building stops any further keys and is ignored, so the caller may get
        // an object with only some keys set.
        try {
            jsonObject.put("user", toBaseJsonObject());
            jsonObject.put("score", score);
            jsonObject.put("isPrepared", isPrepared ? 1 : 0);
            jsonObject.put("state", state);
            jsonObject.put("seatNo", seatNo);
            jsonObject.put("isOwner", isOwner ? 1 : 0);
            jsonObject.put("isForbiddenVoice", isForbiddenVoice ? 1 : 0);
            jsonObject.put("isCloseVoice", isCloseVoice ? 1 : 0);
            jsonObject.put("pendant", pendantUrl);
            jsonObject.put("isLeader", isLeader ? 1 : 0);
            jsonObject.put("isAdmin", isAdmin ? 1 : 0);
            jsonObject.put("isCompere", isCompere ? 1 : 0);
            jsonObject.put("songquizTitle", isGuessSongBeginner ? 1 : 0);
            if (medalInfo != null) {
                jsonObject.put("medal", medalInfo.toJson());
            }
            jsonObject.put("voiceMode", voiceMode);
            jsonObject.put("singerduelTitle", isSingerDuelBeginner ? 1 : 0);
        } catch (Exception e) {

        }

        return jsonObject;
    }

    public boolean isExclusiveSeat() {
        return isExclusiveSeat;
    }

    public boolean isGuessSongBeginner() {
        return isGuessSongBeginner;
    }

    public boolean isSingerDuelBeginner() {
        return isSingerDuelBeginner;
    }

    /**
     * Debug summary of identity, seat, roles and voice flags; speaking, actor and medal are left
     * out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("member:[");
        builder.append(" userId:").append(getUserIdString());
        builder.append(", nickname:").append(getNickname());
        builder.append(", seatNo:").append(seatNo);
        builder.append(", isOwner:").append(isOwner);
        builder.append(", isAdmin:").append(isAdmin);

        builder.append(", state:").append(state);
        builder.append(", isPrepared:").append(isPrepared);
        builder.append(", isCloseVoice:").append(isCloseVoice);
        builder.append(", isInBlacklist:").append(isInBlacklist);
        builder.append(", isForbiddenVoice:").append(isForbiddenVoice);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Common type for all member listeners and the type bind accepts; each bind type needs one of
     * the sub-interfaces below.
     */
    @SuppressWarnings("Duplicates")
    public static interface VoiceChatRoomMemberBinder {
    }

    public static interface VoiceChatRoomMemberBaseInformationBinder
            extends VoiceChatRoomMemberBinder {

        void onBaseInformationUpdated(VoiceChatRoomMemberEntity memberEntity);
    }

    public static interface VoiceChatRoomMemberPendantBinder
            extends VoiceChatRoomMemberBinder {

        void onPendantUpdated(String pendantUrl);
    }

    /**
     * offset is the delta given to offsetScore, or 0 when the score changed through update or
     * another notification without an Integer payload.
     */
    public static interface VoiceChatRoomMemberScoreBinder
            extends VoiceChatRoomMemberBinder {

        void onScoreUpdated(int score, int offset);
    }

    public static interface VoiceChatRoomMemberStateBinder
            extends VoiceChatRoomMemberBinder {

        void onMemberStateUpdated(int state, boolean isActor);
    }

    public static interface VoiceChatRoomMemberOwnerStateBinder
            extends VoiceChatRoomMemberBinder {

        void onOwnerStateUpdated(boolean isOwner, boolean isPrepared, boolean isAdmin);
    }

    /**
     * Gets the same three flags as the owner state listener, in the same order.
     */
    public static interface VoiceChatRoomMemberPreparedStateBinder
            extends VoiceChatRoomMemberBinder {

        void onPreparedStateUpdated(boolean isOwner, boolean isPrepared, boolean isAdmin);
    }

    public static interface VoiceChatRoomMemberSpeakingStateBinder
            extends VoiceChatRoomMemberBinder {

        void onSpeakingStateUpdated(boolean isSpeaking);
    }

    public static interface VoiceChatRoomMemberBlacklistStateBinder
            extends VoiceChatRoomMemberBinder {

        /**
         * userId comes from getUserId on the member whose flag changed.
         */
        void onBlacklistStateUpdated(int userId, boolean isInBlacklist);
    }

    /**
     * isTeamVoice is true exactly when voiceMode is 1.
     */
    public static interface VoiceChatRoomMemberMicrophoneStatusBinder
            extends VoiceChatRoomMemberBinder {

        void onMicrophoneStatusUpdated(int userId, boolean isForbiddenVoice, boolean isCloseVoice, boolean isTeamVoice);
    }

    public static interface VoiceChatRoomMemberLeaderStatusBinder
            extends VoiceChatRoomMemberBinder {

        void onLeaderStatusUpdated(int userId, boolean isLeader);
    }

    public static interface VoiceChatRoomMemberAdminStateBinder
            extends VoiceChatRoomMemberBinder {

        void onAdminStateUpdated(boolean isOwner, boolean isAdmin);
    }

    public static interface VoiceChatRoomMemberCompereStatusBinder
            extends VoiceChatRoomMemberBinder {

        void onCompereStatusUpdated(boolean isCompere);
    }

    /**
     * Both beginner flags arrive together because update copies and announces them as one group.
     */
    public static interface VoiceChatRoomMemberBeginnerStatusBinder
            extends VoiceChatRoomMemberBinder {

        void onBeginnerStatusUpdated(boolean isGuessSongBeginner, boolean isSingerDuelBeginner);
    }

    /**
     * medalInfo may be null when the member has no medal.
     */
    public static interface VoiceChatRoomMedalBinder
            extends VoiceChatRoomMemberBinder {

        void onMedalUpdated(SimpleMedalWallEntity medalInfo);
    }
}
