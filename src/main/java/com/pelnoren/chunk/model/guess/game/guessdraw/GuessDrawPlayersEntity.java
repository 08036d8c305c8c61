/*
 * Holds one seat's state in a draw-and-guess round and tells listeners when a field changes. That
 * state is the seat's role and game step, the word, a palette package counter, the submit, vote,
 * give-up, publish and leave flags, the voted users and vote seats, and the score details.
 * initSelf parses a JSON snapshot into a short-lived instance. update(entity, gameStep) then
 * merges that instance into a long-lived per-seat instance by running one update method per field.
 * Each of those methods compares, assigns and, for keyed fields, calls notifyDataChanged with a
 * TYPE_ key. next answers that key with the current field values for subscribers of the matching
 * interface. Parsed vote users and vote seats arrive as seat keys holding null, so
 * refreshVoteUsers and the refresh vote-seat methods must run before callers read users or members
 * from them.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.pelnoren.chunk.app.tools.binding.MainThreadBindable;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.DisplayWorkSubscriber;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.GiveUpVoteSubscriber;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.LeaveStatusSubscriber;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.MaxPalettePackageSubscriber;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.PublishStatusSubscriber;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.RoleAndGameStepSubscriber;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.SubmitStatusSubscriber;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.VoteSeatsSubscriber;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.VoteStatusSubscriber;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.VoteUsersSubscriber;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber.WordSubscriber;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 猜画你我作数据结构类
 *
<pre>
{
	"info": {
		"seatNo": 1,
		"role": "painter",
		"isDisplayWork": 1,
		"word": { ... },
		"maxPalettePackage": 1
	},
	"submitted": 1,
	"scoreUserId": 1234,
	"hasVoted": 1,
	"giveUpVote": 1,
	"voteSeats": [
		0,
		0,
		0,
		0
	],
	"skipped": 1,
	"delayed": 1,
	"published": 1,
	"voteUsers": [
		{
			"userId": 1234,
			"seatNo": 1
		}
	],
	"scoreDetail": [
		{ ... }
	],
	"result": 1
}
</pre>
 *
 */
public final class GuessDrawPlayersEntity extends MainThreadBindable<GuessDrawPlayersEntity.GuessDrawPlayersEntitySubscriber> implements IEntity {
    /**
     * Every TYPE_ constant is a key passed to notifyDataChanged and switched on in checkBinder and
     * next. This one covers role and game step together, so one notification carries both plus the
     * derived display role.
     */
    public static final int TYPE_ROLE_WITH_GAME_STEP = 0;
    /**
     * 词语级填充对象级变更
     */
    public static final int TYPE_WORD = 1;
    /**
     * 是否逃跑级别
     */
    public static final int TYPE_LEAVE_STATUS = 2;
    /**
     * 是否投票级别变更
     */
    public static final int TYPE_VOTE_STATUS = 3;
    /**
     * 公布操作级别变更
     */
    public static final int TYPE_PUBLISH_STATUS = 4;
    /**
     * 本局投票玩家级别变更
     */
    public static final int TYPE_VOTE_USERS = 5;
    /**
     * 投票面板麦位状态级别变更
     */
    public static final int TYPE_VOTE_SEATS = 6;
    /**
     * 绘画展示区状态变更
     */
    public static final int TYPE_DISPLAY_WORK = 7;
    /**
     * 完成作画状态变更
     */
    public static final int TYPE_SUBMIT_WORK = 8;
    /**
     * 放弃投票
     */
    public static final int TYPE_GIVE_UP_VOTE = 9;
    /**
     * Cleared by updateRoleAndGameStep whenever it receives a game step other than 7, whether or
     * not anything changed. It is set only through setSync.
     */
    private boolean isSync = false;
    /**
     * Whether this seat is the local user's. Every TYPE_PUBLISH_STATUS callback reports it.
     */
    private boolean isSelf = false;

    /**
     * The keyed subscriber interfaces below extend this marker, which lets one subscriber be
     * registered under a TYPE_ key and cast to the matching callback in next.
     */
    public interface GuessDrawPlayersEntitySubscriber {
        /**
         * This interface does not extend the outer interface. A subscriber bound under
         * TYPE_GIVE_UP_VOTE must therefore implement both to pass the base type and the instanceof
         * check in checkBinder.
         */
        interface GiveUpVoteSubscriber {
            void onGiveUpVoteStatusUpdated(boolean giveUpVote);
        }

        /**
         * This subscriber is not registered by key. It is handed to the seat constructor and
         * called directly by updateMaxPalettePackage and forceNotifyMaxPalettePackage, with their
         * isSync argument passed as forceRefresh.
         */
        interface MaxPalettePackageSubscriber {
            void onMaxPalettePackageUpdated(GuessDrawPlayersEntity self, int maxPalettePackage, boolean forceRefresh);
        }

        interface VoteUsersSubscriber extends GuessDrawPlayersEntitySubscriber {
            void onVoteUsersChanged(SparseArray<GuessDrawUserEntity> voteUsers, int gameStep);
        }

        interface VoteSeatsSubscriber extends GuessDrawPlayersEntitySubscriber {
            void onVoteSeatsChanged(SparseArray<VoiceChatRoomMemberEntity> voteSeats, int gameStep);
        }

        /**
         * selfChanged is the Boolean passed with the notification. It is true when updateIsSelf
         * fired it and false when updatePublished did.
         */
        interface PublishStatusSubscriber extends GuessDrawPlayersEntitySubscriber {
            void onPublishStatusChanged(
                    GuessDrawPlayersEntity self, boolean selfChanged, boolean published, GuessDrawWordEntity word, boolean isSelf);
        }

        interface VoteStatusSubscriber extends GuessDrawPlayersEntitySubscriber {
            void onVoteStatusChanged(boolean voted);
        }

        interface SubmitStatusSubscriber extends GuessDrawPlayersEntitySubscriber {
            void onSubmitStatusChanged(boolean submitted);
        }

        interface LeaveStatusSubscriber extends GuessDrawPlayersEntitySubscriber {
            void onLeaveStatusChanged(int seatLeaveStatus);
        }

        interface DisplayWorkSubscriber extends GuessDrawPlayersEntitySubscriber {
            void onDisplayWorkChanged(boolean isDisplayWork);
        }

        interface WordSubscriber extends GuessDrawPlayersEntitySubscriber {
            void onWordChanged(GuessDrawWordEntity wordEntity);
        }

        /**
         * displayRole is getDisplayRole's result for the same role and step, so a listener gets
         * both the raw and the step-filtered role.
         */
        interface RoleAndGameStepSubscriber extends GuessDrawPlayersEntitySubscriber {
            void onRoleAndGameProcessChanged(String role, String displayRole, int gameStep);
        }
    }

    /**
     * Called by refreshVoteUsers for a voted seat that no current user occupies. It receives the
     * user id stored for that seat, or 0, and the seat number.
     */
    public static interface EscapedVotedUserGenerator {
        GuessDrawUserEntity onGenerateEscapedVotedUser(int userId, int seatNo);
    }

    /**
     * Seat numbers are 1-based. assertSelfNonNull rejects 0 or less, and update ignores an entity
     * whose seat differs.
     */
    private int seatNo;
    /**
     * Not parsed from JSON; entities built by the JSON constructor keep 0 here. The long-lived
     * seat instance receives the step through update or updateRoleAndGameStep, starting at 1.
     */
    private int gameStep;

    private String role;
    private GuessDrawWordEntity word;
    /**
     * Only grows unless a forced update lowers it; see updateMaxPalettePackage.
     */
    private int maxPalettePackage;
    private final MaxPalettePackageSubscriber mMaxPalettePackageSubscriber;
    /**
     * This and the other int flags use 1 for true. Each is-method tests for exactly 1.
     */
    private int submitted;
    private int hasVoted;
    /**
     * These three are public, so direct writes skip the change checks. A direct write to published
     * fires no TYPE_PUBLISH_STATUS notification, while updatePublished does.
     */
    public int skipped;
    public int delayed;
    public int published;

    /**
     * Compared with vote users' ids in getVotedCountExcludeScoreUser.
     */
    private int scoreUserId;

    private int isDisplayWork;

    /**
     * Keyed by seat number. Values stay null after parsing until refreshVoteUsers fills them from
     * the current user list.
     */
    private SparseArray<GuessDrawUserEntity> voteUsers;
    /**
     * Seat number to voter user id, parsed alongside voteUsers. It lets refreshVoteUsers generate
     * an entry for a voter no longer seated.
     */
    private SparseIntArray voteUserIds;
    private int result;
    /**
     * Only entries whose assertSelfNonNull passed during parsing are kept.
     */
    private ArrayList<GuessDrawPlayersResultScoreEntity> scoreDetails;
    private int seatLeaveStatus;
    /**
     * Keyed by seat number. Values are filled in place by refreshVoteSeats or
     * refreshVoteSeatsOnlySelf, or rebuilt by specialRefreshVoteSeatsOnlySelf.
     */
    private SparseArray<VoiceChatRoomMemberEntity> voteSeats;
    /**
     * Parsed from JSON, and not set by the seat constructor, so it starts at the int default 0
     * there.
     */
    private int giveUpVote;

    /**
     * Rejects a subscriber whose type does not match the callback interface for its key. For
     * example, a plain WordSubscriber bound under TYPE_VOTE_STATUS throws
     * IllegalArgumentException. Keys outside 0 to 9 pass unchecked because the switch has no
     * default.
     */
    @Override
    protected void checkBinder(int key, GuessDrawPlayersEntitySubscriber subscriber) throws IllegalArgumentException {
        switch (key) {
            case TYPE_ROLE_WITH_GAME_STEP:
                if (!(subscriber instanceof RoleAndGameStepSubscriber)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_WORD:
                if (!(subscriber instanceof WordSubscriber)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_VOTE_STATUS:
                if (!(subscriber instanceof VoteStatusSubscriber)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_PUBLISH_STATUS:
                if (!(subscriber instanceof PublishStatusSubscriber)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_VOTE_USERS:
                if (!(subscriber instanceof VoteUsersSubscriber)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_VOTE_SEATS:
                if (!(subscriber instanceof VoteSeatsSubscriber)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_LEAVE_STATUS:
                if (!(subscriber instanceof LeaveStatusSubscriber)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_DISPLAY_WORK:
                if (!(subscriber instanceof DisplayWorkSubscriber)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_SUBMIT_WORK:
                if (!(subscriber instanceof SubmitStatusSubscriber)) {
                    throw new IllegalArgumentException();
                }
                break;
            case TYPE_GIVE_UP_VOTE:
                if (!(subscriber instanceof GiveUpVoteSubscriber)) {
                    throw new IllegalArgumentException();
                }
                break;
        }
    }

    /**
     * Sends the current field values for one key to one subscriber, so a late or repeated call
     * still reports fresh state. parm is read only for TYPE_PUBLISH_STATUS, where a non-Boolean
     * value counts as false.
     */
    @Override
    protected void next(int key, GuessDrawPlayersEntitySubscriber subscriber, Object parm) {
        switch (key) {
            case TYPE_ROLE_WITH_GAME_STEP:
                if (subscriber instanceof RoleAndGameStepSubscriber) {
                    ((RoleAndGameStepSubscriber) subscriber).onRoleAndGameProcessChanged(role, getDisplayRole(), gameStep);
                }
                break;
            case TYPE_WORD:
                if (subscriber instanceof WordSubscriber) {
                    ((WordSubscriber) subscriber).onWordChanged(word);
                }
                break;
            case TYPE_LEAVE_STATUS:
                if (subscriber instanceof LeaveStatusSubscriber) {
                    ((LeaveStatusSubscriber) subscriber).onLeaveStatusChanged(seatLeaveStatus);
                }
                break;
            case TYPE_VOTE_STATUS:
                if (subscriber instanceof VoteStatusSubscriber) {
                    ((VoteStatusSubscriber) subscriber).onVoteStatusChanged(isVoted());
                }
                break;
            case TYPE_PUBLISH_STATUS:
                if (subscriber instanceof PublishStatusSubscriber) {
                    ((PublishStatusSubscriber) subscriber).onPublishStatusChanged(this, parm instanceof Boolean ? (Boolean) parm : false, isPublished(), word,isSelf);
                }
                break;
            case TYPE_VOTE_USERS:
                if (subscriber instanceof VoteUsersSubscriber) {
                    ((VoteUsersSubscriber) subscriber).onVoteUsersChanged(voteUsers,gameStep);
                }
                break;
            case TYPE_VOTE_SEATS:
                if (subscriber instanceof VoteSeatsSubscriber) {
                    ((VoteSeatsSubscriber) subscriber).onVoteSeatsChanged(voteSeats,gameStep);
                }
                break;
            case TYPE_DISPLAY_WORK:
                if (subscriber instanceof DisplayWorkSubscriber) {
                    ((DisplayWorkSubscriber) subscriber).onDisplayWorkChanged(isDisplayWork());
                }
                break;
            case TYPE_SUBMIT_WORK:
                if (subscriber instanceof SubmitStatusSubscriber) {
                    ((SubmitStatusSubscriber) subscriber).onSubmitStatusChanged(isSubmitted());
                }
                break;
            case TYPE_GIVE_UP_VOTE:
                if (subscriber instanceof GiveUpVoteSubscriber) {
                    ((GiveUpVoteSubscriber) subscriber).onGiveUpVoteStatusUpdated(isGiveUpVote());
                }
                break;
        }
    }

    /**
     * Builds a long-lived seat instance at game step 1 with role "none" and every counter and flag
     * cleared. The given subscriber receives palette package increases for this seat.
     */
    public GuessDrawPlayersEntity(int seatNo, MaxPalettePackageSubscriber maxPalettePackageSubscriber) {
        super();
        this.seatNo = seatNo;
        this.role = "none";
        this.word = null;
        this.maxPalettePackage = 0;
        this.submitted = 0;
        this.hasVoted = 0;
        this.skipped = 0;
        this.delayed = 0;
        this.published = 0;
        this.scoreUserId = 0;
        this.isDisplayWork = 0;
        voteUsers = null;
        voteUserIds = null;
        this.result = 0;
        this.scoreDetails = null;
        this.seatLeaveStatus = 0;
        this.gameStep = 1;
        this.mMaxPalettePackageSubscriber = maxPalettePackageSubscriber;
    }

    /**
     * Parsed snapshots carry no palette subscriber, so updateMaxPalettePackage on them changes the
     * value silently. Their gameStep stays 0.
     */
    public GuessDrawPlayersEntity(JSONObject json) {
        super();
        this.mMaxPalettePackageSubscriber = null;
        this.role = "none";
        initSelf(json);
    }

    /**
     * When json is null, or lacks "info", only seatNo, role, word and maxPalettePackage are reset.
     * The remaining fields are then read from json, or keep their values when json is null.
     * Missing keys read as 0 through optInt, and a missing role reads as "none".
     */
    @Override
    public void initSelf(JSONObject json) {
        if (json == null) {
            seatNo = 0;
            role = "none";
            word = null;
            maxPalettePackage = 0;
            return;
        }
        JSONObject info = json.optJSONObject("info");
        if (info != null) {
            seatNo = info.optInt("seatNo", 0);
            isDisplayWork = info.optInt("isDisplayWork", 0);
            role = info.optString("role", "none");
            JSONObject wordJobject = info.optJSONObject("word");
            if (wordJobject != null) {
                word = new GuessDrawWordEntity(wordJobject);
            } else {
                word = null;
            }
            maxPalettePackage = info.optInt("maxPalettePackage");
        } else {
            seatNo = 0;
            role = "none";
            word = null;
            maxPalettePackage = 0;
        }

        submitted = json.optInt("submitted");
        scoreUserId = json.optInt("scoreUserId");
        hasVoted = json.optInt("hasVoted");
        giveUpVote = json.optInt("giveUpVote");
        skipped = json.optInt("skipped");
        delayed = json.optInt("delayed");
        published = json.optInt("published");

        // Each array entry is a seat number turned into a key with a null member. For [3, 5, 3]
        // the keys are 3 and 5, because a repeated seat collapses.
        JSONArray vs = json.optJSONArray("voteSeats");
        if (vs != null) {
            voteSeats = new SparseArray<>();
            for (int i = 0; i < vs.length(); i++) {
                int seatNo = vs.optInt(i);
                voteSeats.put(seatNo, null);
            }
        } else {
            voteSeats = null;
        }

        // voteUsers and voteUserIds are created only for a non-empty array. A missing or empty
        // array leaves whatever they held before. For two entries on one seat, the later entry's
        // userId wins.
        JSONArray vu = json.optJSONArray("voteUsers");
        if (vu != null && vu.length() != 0) {
            voteUsers = new SparseArray<>();
            voteUserIds = new SparseIntArray();
            for (int i = 0; i < vu.length(); i++) {
                JSONObject userJson = vu.optJSONObject(i);
                if (userJson != null) {
                    int userId = userJson.optInt("userId");
                    int seatNo = userJson.optInt("seatNo");
                    voteUsers.put(seatNo, null);
                    voteUserIds.put(seatNo, userId);
                }
            }
        }
        JSONArray sd = json.optJSONArray("scoreDetail");
        if (sd != null && sd.length() != 0) {
            scoreDetails = new ArrayList<>();
            for (int i = 0; i < sd.length(); i++) {
                JSONObject sdj = sd.optJSONObject(i);
                GuessDrawPlayersResultScoreEntity guessDrawPlayersResultScoreEntity = new GuessDrawPlayersResultScoreEntity(sdj);
                if (guessDrawPlayersResultScoreEntity.assertSelfNonNull()) {
                    scoreDetails.add(guessDrawPlayersResultScoreEntity);
                }
            }
        }
        result = json.optInt("result");
    }

    /**
     * Valid only with a positive seat and a non-empty role, plus a valid word when one is present.
     * A snapshot parsed without "info" has seat 0 and fails.
     */
    @Override
    public boolean assertSelfNonNull() {
        if (seatNo <= 0 || role == null || role.length() <= 0) {
            return false;
        }
        boolean wordResult = true;
        if (word != null) {
            wordResult = word.assertSelfNonNull();
        }
        return wordResult;
    }

    /**
     * 重置
     *
     * @return 重置前后作用域下是否存在不同字段状态
     */
    public boolean reset() {
        return reset(true);
    }

    /**
     * 带有离开状态重置
     *
     * @param withLeaveStatus 是否含有离开状态
     * @return 有无变更
     */
    public boolean reset(boolean withLeaveStatus) {
        boolean isChanged = false;
        isChanged |= updateRoleAndGameStep("none", 1);
        isChanged |= updateWord(null);
        isChanged |= updateMaxPalettePackage(0, true, false);
        isChanged |= updateSubmitted(0);
        isChanged |= updateVoted(0);
        isChanged |= updateSkipped(0);
        isChanged |= updateDelayed(0);
        isChanged |= updateDisplayWork(0, true);
        isChanged |= updatePublished(0);
        isChanged |= updateScoreUserId(0);
        isChanged |= updateResult(0);
        isChanged |= updateVoteSeats(null);
        isChanged |= updateVotedUsers(null, null);
        isChanged |= updateScoreDetails(null);
        isChanged|=updateGiveUpVote(0);
        if (withLeaveStatus) {
            isChanged |= updateSeatLeaveStatus(0);
        }
        return isChanged;
    }

    /**
     * 将 entity 更新至本内部
     *
     * @param entity 数据源
     */
    public boolean update(GuessDrawPlayersEntity entity,
                          int gameStep) {
        return update(entity, gameStep, false);
    }

    /**
     * 将 entity 更新至本内部
     *
     * @param entity 数据源
     */
    public boolean update(GuessDrawPlayersEntity entity,
                          int gameStep,
                          boolean isForce) {
        if (entity == null || entity.seatNo != seatNo) {
            return false;
        }
        boolean isChanged = false;
        isChanged |= updateRoleAndGameStep(entity.role, gameStep);
        isChanged |= updateWord(entity.word);
        isChanged |= updateMaxPalettePackage(entity.maxPalettePackage, isForce, false);
        isChanged |= updateSubmitted(entity.submitted);
        isChanged |= updateVoted(entity.hasVoted);
        isChanged |= updateSkipped(entity.skipped);
        isChanged |= updateDelayed(entity.delayed);
        isChanged |= updateDisplayWork(entity.isDisplayWork, isForce);
        isChanged |= updatePublished(entity.published);
        isChanged |= updateScoreUserId(entity.scoreUserId);
        isChanged |= updateResult(entity.result);
        isChanged |= updateVotedUsers(entity.voteUsers, entity.voteUserIds);
        isChanged |= updateVoteSeats(entity.voteSeats);
        isChanged |= updateScoreDetails(entity.scoreDetails);
        isChanged|=updateGiveUpVote(entity.giveUpVote);
        return isChanged;
    }

    /**
     * 是否已公布
     *
     * @return 是否已经公布
     */
    public boolean isPublished() {
        return published == 1;
    }

    /**
     * 获取座位号
     *
     * @return 座位号
     */
    public int getSeatNo() {
        return seatNo;
    }

    /**
     * 获取游戏阶段
     *
     * @return 游戏阶段
     */
    public int getGameStep() {
        return gameStep;
    }

    /**
     * 返回最大包序
     *
     * @return 最大包序
     */
    public int getMaxPalettePackage() {
        return maxPalettePackage;
    }

    /**
     * 获取角色标识
     *
     * @return 角色标识
     */
    public String getRole() {
        return role;
    }

    /**
     * 获取依据游戏阶段用于显示的角色
     */
    public String getDisplayRole() {
        if (TextUtils.equals(role, "partner")) {
            switch (gameStep) {
                case 6:
                case 7:
                    return "partner";
                default:
                    return "none";
            }
        }

        if (TextUtils.equals(role, "painter")) {
            switch (gameStep) {
                case 1:
                    return "none";
                default:
                    return "painter";
            }
        }
        return role;
    }

    /**
     * 当前角色是否是画家
     *
     * @return true ： 是画家
     */
    public boolean isPainter() {
        return TextUtils.equals("painter", role);
    }

    /**
     * 当前角色是否是队友
     *
     * @return true ： 是队友
     */
    public boolean isPartner() {
        return TextUtils.equals("partner", role);
    }

    /**
     * 当前是否为游戏中显示的队友
     *
     * @return true ： 是队友
     */
    public boolean isGameDisplayPartner() {
        return TextUtils.equals("partner", getDisplayRole());
    }

    /**
     * 获取  words
     *
     * @return words
     */
    public GuessDrawWordEntity getWord() {
        return word;
    }

    /**
     * 笔画是否提交完成
     *
     * @return true 提交完成
     */
    public boolean isSubmitted() {
        return submitted == 1;
    }
    public boolean isGiveUpVote() {
        return giveUpVote == 1;
    }

    /**
     * 是否同步
     *
     * @return true 同步
     */
    public boolean isSync() {
        return isSync;
    }

    /**
     * 设置是否同步
     *
     * @param sync true 同步
     */
    public void setSync(boolean sync) {
        isSync = sync;
    }

    /**
     * 获取不含得分用户的投票人数
     */
    public int getVotedCountExcludeScoreUser() {
        SparseArray<GuessDrawUserEntity> voteUsers = this.voteUsers;
        int count = 0;
        if (voteUsers != null) {
            boolean isContain = false;
            for (int i = 0; i < voteUsers.size(); i++) {
                GuessDrawUserEntity voteUser = voteUsers.valueAt(i);
                // A seat still holding null, as parsing leaves it until refreshVoteUsers fills it,
                // is skipped here.
                if (voteUser != null && voteUser.getUserId() == scoreUserId) {
                    isContain = true;
                    break;
                }
            }
            count = voteUsers.size() - (isContain ? 1 : 0);
        }
        return count;
    }

    /**
     * 获取已投票用户数据
     */
    public SparseArray<GuessDrawUserEntity> getOriginalVoteUsers() {
        return voteUsers;
    }

    /**
     * 获取已投票用户数据
     */
    public GuessDrawUserEntity[] getVotedUsers() {
        SparseArray<GuessDrawUserEntity> voteUsers = this.voteUsers;
        ArrayList<GuessDrawUserEntity> users = null;
        if (voteUsers != null && voteUsers.size() > 0) {
            users = new ArrayList<>();
            for (int i = 0; i < voteUsers.size(); i++) {
                GuessDrawUserEntity guessDrawUserEntity = voteUsers.valueAt(i);
                users.add(guessDrawUserEntity);
            }
        }
        GuessDrawUserEntity[] guessDrawUserEntities = null;
        if (users != null && users.size() > 0) {
            guessDrawUserEntities = new GuessDrawUserEntity[users.size()];
            users.toArray(guessDrawUserEntities);
        }
        return guessDrawUserEntities;
    }

    /**
     * 获取已排序的已投票用户数据
     */
    public GuessDrawUserEntity[] getSortVotedUsers() {
        SparseArray<GuessDrawUserEntity> voteUsers = this.voteUsers;
        ArrayList<GuessDrawUserEntity> users = null;
        if (voteUsers != null && voteUsers.size() > 0) {
            int size = voteUsers.size();
            users = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                GuessDrawUserEntity guessDrawUserEntity = voteUsers.valueAt(i);
                users.add(guessDrawUserEntity);
            }
            Collections.sort(users, new Comparator<GuessDrawUserEntity>() {

                @Override
                public int compare(GuessDrawUserEntity o1, GuessDrawUserEntity o2) {
                    String o1Role = o1.getRole();
                    switch (o1Role) {
                        case "painter":
                            return -1;
                        case "partner":
                            if ("painter".equals(o2.getRole())) {
                                return 1;
                            }
                            return -1;
                        // Reaches here when neither side is painter or partner. A runaway o1 goes
                        // after o2, two non-runaways order by seat, and a non-runaway o1 before a
                        // runaway o2 falls through to -1.
                        default:
                            if ("painter".equals(o2.getRole()) ||
                                    "partner".equals(o2.getRole()) ||
                                    o1.getRunAway()) {
                                return 1;
                            }
                            if (!o2.getRunAway()) {
                                return o1.getSeatNo() - o2.getSeatNo();
                            }
                            break;
                    }
                    return -1;
                }
            });
        }
        GuessDrawUserEntity[] guessDrawUserEntities = null;
        if (users != null && users.size() > 0) {
            guessDrawUserEntities = new GuessDrawUserEntity[users.size()];
            users.toArray(guessDrawUserEntities);
        }
        return guessDrawUserEntities;
    }

    /**
     * 获取投票状态
     *
     * @return 投票状态
     */
    public int getHasVoted() {
        return hasVoted;
    }

    /**
     * 是否完成了投票
     *
     * @return true 为是
     */
    public boolean isVoted() {
        return hasVoted == 1;
    }

    /**
     * 获取得分用户id
     *
     * @return userId
     */
    public int getScoreUserId() {
        return scoreUserId;
    }

    /**
     * 获取结果
     *
     * @return 结果
     */
    public int getResult() {
        return result;
    }

    public ArrayList<GuessDrawPlayersResultScoreEntity> getScoreDetail() {
        return scoreDetails;
    }

    /**
     * 是否选择跳过
     *
     * @return true 是的
     */
    public boolean isSkipped() {
        return skipped == 1;
    }

    /**
     * 是否延迟
     *
     * @return true 是的
     */
    public boolean isDelayed() {
        return delayed == 1;
    }

    /**
     * 是否展示
     *
     * @return true 是的
     */
    public boolean isDisplayWork() {
        return isDisplayWork == 1;
    }

    /**
     * 获取座位的离开状态
     *
     * @return 状态
     */
    public int getSeatLeaveStatus() {
        return seatLeaveStatus;
    }

    /**
     * 更新 isSelf 成 parm 参数
     *
     * @param parm 是否为自己
     */
    public boolean updateIsSelf(boolean parm) {
        boolean isChanged = false;

        if (isSelf != parm) {
            isSelf = parm;
            notifyDataChanged(TYPE_PUBLISH_STATUS, true);

            isChanged = true;
        }
        return isChanged;
    }


    /**
     * 更新游戏角色与游戏阶段
     *
     * @param role     角色
     * @param gameStep 游戏阶段
     */
    public boolean updateRoleAndGameStep(String role, int gameStep) {
        if (role == null) {
            role = "none";
        }
        boolean isChanged = false;
        if (!TextUtils.equals(this.role, role)) {
            this.role = role;
            isChanged = true;
        }
        if (this.gameStep != gameStep) {
            this.gameStep = gameStep;
            isChanged = true;
        }
        if (isChanged) {
            notifyDataChanged(TYPE_ROLE_WITH_GAME_STEP);
        }
        if(gameStep != 7){
            setSync(false);
        }
        return isChanged;
    }


    /**
     * 更新最大包序
     *
     * @param maxPalettePackage 最大包序
     * @param isForce           是否强制刷新
     */
    public boolean updateMaxPalettePackage(int maxPalettePackage, boolean isForce, boolean isSync) {
        boolean isChanged = false;
        if ((this.maxPalettePackage < maxPalettePackage) ||
                (this.maxPalettePackage != maxPalettePackage && isForce)) {
            this.maxPalettePackage = maxPalettePackage;
            isChanged = true;
            if (mMaxPalettePackageSubscriber != null) {
                mMaxPalettePackageSubscriber.onMaxPalettePackageUpdated(this, maxPalettePackage, isSync);
            }
        }
        return isChanged;
    }

    /**
     * 强制通知当前最大包序
     */
    public void forceNotifyMaxPalettePackage(boolean isSync) {
        if (mMaxPalettePackageSubscriber != null) {
            mMaxPalettePackageSubscriber.onMaxPalettePackageUpdated(this, maxPalettePackage, isSync);
        }
    }

    /**
     * 更新单词
     *
     * @param word 单词
     */
    public boolean updateWord(GuessDrawWordEntity word) {
        boolean isChanged = false;
        if ((this.word != null && !this.word.equals(word)) ||
                word != null && !word.equals(this.word)) {
            this.word = word;
            isChanged = true;
            notifyDataChanged(TYPE_WORD);
        }
        return isChanged;
    }

    /**
     * 画作提交
     */
    public boolean updateSubmitted(int submitted) {
        boolean isChanged = false;
        if (this.submitted != submitted) {
            this.submitted = submitted;
            isChanged = true;
            notifyDataChanged(TYPE_SUBMIT_WORK);
        }
        return isChanged;
    }

    /**
     * 是否选择投票
     */
    public boolean updateVoted(int voted) {
        boolean isChanged = false;
        if (this.hasVoted != voted) {
            this.hasVoted = voted;
            isChanged = true;
            notifyDataChanged(TYPE_VOTE_STATUS);
        }
        return isChanged;
    }

    /**
     * 是否选择跳过
     */
    public boolean updateSkipped(int skipped) {
        boolean isChanged = false;
        if (this.skipped != skipped) {
            this.skipped = skipped;
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * 更新是否延迟
     */
    public boolean updateDelayed(int delay) {
        boolean isChanged = false;
        if (this.delayed != delay) {
            this.delayed = delay;
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * 设置展示
     */
    public boolean updateDisplayWork(int displayWork, boolean isForce) {
        boolean isChanged = false;
        if (isDisplayWork != displayWork && ((isDisplayWork < displayWork) || isForce)) {
            isDisplayWork = displayWork;
            isChanged = true;
            notifyDataChanged(TYPE_DISPLAY_WORK);
        }
        return isChanged;
    }

    /**
     * 是否操作公布
     */
    public boolean updatePublished(int parm) {
        // Passes false as parm, which separates this notification from the self change in
        // updateIsSelf.
        boolean isChanged = false;
        if (published != parm) {
            published = parm;
            notifyDataChanged(TYPE_PUBLISH_STATUS, false);
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * 更新得分用户id
     *
     * @return 是否产生变动
     */
    public boolean updateScoreUserId(int scoreUserId) {
        boolean isChanged = false;
        if (this.scoreUserId != scoreUserId) {
            this.scoreUserId = scoreUserId;
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * 更新结果
     *
     * @return 是否产生变动
     */
    public boolean updateResult(int result) {
        boolean isChanged = false;
        if (this.result != result) {
            this.result = result;
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * 设置放弃投票
     *
     * @return 是否产生变动
     */
    public boolean updateGiveUpVote(int giveUpVote) {
        boolean isChanged = false;
        if (this.giveUpVote != giveUpVote) {
            this.giveUpVote = giveUpVote;
            isChanged = true;
            notifyDataChanged(TYPE_GIVE_UP_VOTE);
        }
        return isChanged;
    }

    /**
     * 依据给出的新 ChatRoomMemers 更新投票情况
     *
     * @param voiceChatRoomsMembers ChatRoomMemers
     * @return 是否产生变动
     */
    public boolean refreshVoteSeats(VoiceChatRoomMemberEntity[] voiceChatRoomsMembers) {
        boolean isChanged = false;
        SparseArray<VoiceChatRoomMemberEntity> voteSeats = this.voteSeats;

        if (voteSeats != null && voteSeats.size() > 0) {
            for (int i = 0; i < voteSeats.size(); i++) {
                int seat = voteSeats.keyAt(i);
                VoiceChatRoomMemberEntity searchedChatRoomsMemberEntity = voteSeats.valueAt(i);
                VoiceChatRoomMemberEntity updatedChatRoomsMemberEntity = null;

                if (voiceChatRoomsMembers != null && seat > 0 && seat <= voiceChatRoomsMembers.length) {
                    updatedChatRoomsMemberEntity = voiceChatRoomsMembers[seat - 1];
                }

                boolean isNonNull = searchedChatRoomsMemberEntity != null || updatedChatRoomsMemberEntity != null;
                if (!isNonNull) {
                    continue;
                }
                boolean isDiff = searchedChatRoomsMemberEntity == null || updatedChatRoomsMemberEntity == null;
                if (searchedChatRoomsMemberEntity != null &&
                        updatedChatRoomsMemberEntity != null) {
                    isDiff = searchedChatRoomsMemberEntity.getUserId() != updatedChatRoomsMemberEntity.getUserId();
                }
                if (isDiff) {
                    voteSeats.put(seat, updatedChatRoomsMemberEntity);
                    isChanged = true;
                }
            }
        }

        if (isChanged) {
            notifyDataChanged(TYPE_VOTE_SEATS);
        }

        return isChanged;
    }

    /**
     * @param voteSeats 需要更新的 voteSeats
     * @return 是否产生了更新
     * @deprecated 不再适用于新的 VoteSeats 方案，新的方案参见 {@link GuessDrawPlayersEntity#refreshVoteSeats(VoiceChatRoomMemberEntity[] voiceChatRoomsMembers)}
     */
    @Deprecated
    public boolean updateVoteSeats(SparseArray<VoiceChatRoomMemberEntity> voteSeats) {
        boolean isChanged = false;
        if (this.voteSeats != null || voteSeats != null) {
            if (this.voteSeats != null && voteSeats != null && this.voteSeats.size() == voteSeats.size()) {
                for (int i = 0; i < voteSeats.size(); i++) {
                    int seat = voteSeats.keyAt(i);
                    VoiceChatRoomMemberEntity newVoteSeatsMember = voteSeats.get(seat, null);
                    if (newVoteSeatsMember != null && this.voteSeats.get(seat, null) != null) {
                        if (!newVoteSeatsMember.equals(this.voteSeats.get(seat, null))) {
                            this.voteSeats = voteSeats;
                            isChanged = true;
                            break;
                        }
                    } else if ((newVoteSeatsMember != null && this.voteSeats.get(seat, null) == null) ||
                            (newVoteSeatsMember == null && this.voteSeats.get(seat, null) != null)) {
                        this.voteSeats = voteSeats;
                        isChanged = true;
                        break;
                    }
                }
            } else {
                this.voteSeats = voteSeats;
                isChanged = true;
            }
        }

        if (isChanged) {
            notifyDataChanged(TYPE_VOTE_SEATS);
        }
        return isChanged;
    }

    /**
     * 依据给出的新 ChatRoomMemers 仅更新自己的投票座位
     *
     * @return 是否产生变动
     */
    public boolean refreshVoteSeatsOnlySelf(VoiceChatRoomMemberEntity updatedChatRoomsMemberEntity) {
        boolean isChanged = false;
        SparseArray<VoiceChatRoomMemberEntity> voteSeats = this.voteSeats;

        if (voteSeats != null && voteSeats.size() > 0) {
            if (updatedChatRoomsMemberEntity != null) {
                for (int i = 0; i < voteSeats.size(); i++) {
                    int seat = voteSeats.keyAt(i);
                    VoiceChatRoomMemberEntity searchedChatRoomsMemberEntity = voteSeats.valueAt(i);

                    if (seat == updatedChatRoomsMemberEntity.getSeatNo()) {
                        voteSeats.put(seat, updatedChatRoomsMemberEntity);
                        isChanged |= searchedChatRoomsMemberEntity == null ||
                                searchedChatRoomsMemberEntity.getUserId() != updatedChatRoomsMemberEntity.getUserId();

                    } else if (searchedChatRoomsMemberEntity != null) {
                        voteSeats.put(seat, null);
                        isChanged = true;
                    }
                }
            } else {
                for (int i = 0; i < voteSeats.size(); i++) {
                    int seat = voteSeats.keyAt(i);
                    VoiceChatRoomMemberEntity searchedChatRoomsMemberEntity = voteSeats.valueAt(i);
                    if (searchedChatRoomsMemberEntity != null) {
                        voteSeats.put(seat, null);
                        isChanged = true;
                    }
                }
            }
        }

        if (isChanged) {
            notifyDataChanged(TYPE_VOTE_SEATS);
        }

        return isChanged;
    }

    /**
     * 仅更新自己的投票座位，从输入中仅取出与自己的投票的那一个，并抛弃掉其他的
     *
     * @param guessDrawUserEntities 按座位号索引的投票用户
     * @param voiceChatRoomMemberEntity 自己的麦位成员
     * @return 是否产生变动
     */
    public boolean specialRefreshVoteSeatsOnlySelf(SparseArray<GuessDrawUserEntity> guessDrawUserEntities, VoiceChatRoomMemberEntity voiceChatRoomMemberEntity) {
        boolean isChanged = false;
        if (voteSeats != null || guessDrawUserEntities != null) {
            isChanged = true;
            if (voteSeats != null && guessDrawUserEntities != null && voteSeats.size() == guessDrawUserEntities.size()) {
                isChanged = false;
                for (int i = 0; i < voteSeats.size(); i++) {
                    int seat = voteSeats.keyAt(i);
                    VoiceChatRoomMemberEntity originVoter = voteSeats.get(seat, null);
                    GuessDrawUserEntity updateVoter = guessDrawUserEntities.get(seat, null);
                    boolean isOriginNonNull = originVoter != null;
                    boolean isUpdateOriginNonNull = updateVoter != null;

                    if (isOriginNonNull || isUpdateOriginNonNull) {
                        boolean isDiffVoter = originVoter == null || updateVoter == null ||
                                originVoter.getUserId() != updateVoter.getUserId();
                        if (isDiffVoter) {
                            isChanged = true;
                            break;
                        }
                    }
                }
            }
        }

        if (isChanged) {
            voteSeats = null;
            if (guessDrawUserEntities != null) {
                voteSeats = new SparseArray<>();

                VoiceChatRoomMemberEntity selfMemberEntity = null;
                for (int i = 0; i < guessDrawUserEntities.size(); i++) {
                    int seat = guessDrawUserEntities.keyAt(i);
                    GuessDrawUserEntity guessDrawUserEntity = guessDrawUserEntities.valueAt(i);
                    if (voiceChatRoomMemberEntity != null &&
                            guessDrawUserEntity != null && guessDrawUserEntity.getUserId() == voiceChatRoomMemberEntity.getUserId()) {
                        selfMemberEntity = voiceChatRoomMemberEntity;
                    }
                    voteSeats.put(seat, selfMemberEntity);
                    // Cleared for each seat so that the self member is placed only at the matching
                    // seat.
                    selfMemberEntity = null;
                }
            }
            if (isChanged) {
                notifyDataChanged(TYPE_VOTE_SEATS);
            }
        }

        return isChanged;
    }

    /**
     * 更新投票用户
     *
     * @param users   新的投票用户数据
     * @param userIds 按座位号索引的投票用户id
     */
    public boolean updateVotedUsers(SparseArray<GuessDrawUserEntity> users, SparseIntArray userIds) {
        boolean isChanged = false;
        if (voteUsers != null || users != null) {
            if (voteUsers != null && users != null && voteUsers.size() == users.size()) {
                for (int i = 0; i < users.size(); i++) {
                    int seat = users.keyAt(i);
                    GuessDrawUserEntity guessDrawUserEntity = users.get(seat, null);
                    if (guessDrawUserEntity != null && voteUsers.get(seat, null) != null) {
                        if (!guessDrawUserEntity.equals(voteUsers.get(seat, null))) {
                            this.voteUsers = users;
                            voteUserIds = userIds;
                            isChanged = true;
                            break;
                        }
                    } else if ((guessDrawUserEntity != null && voteUsers.get(seat, null) == null) ||
                            (guessDrawUserEntity == null && voteUsers.get(seat, null) != null)) {
                        this.voteUsers = users;
                        voteUserIds = userIds;
                        isChanged = true;
                        break;
                    }
                }
            } else {
                this.voteUsers = users;
                voteUserIds = userIds;
                isChanged = true;
            }
        }
        if (isChanged) {
            notifyDataChanged(TYPE_VOTE_USERS);
        }
        return isChanged;
    }

    /**
     * 刷新投票情况
     *
     * @param guessDrawUsers 当前的用户列表
     * @param generator      为已离开的投票用户生成数据
     */
    public void refreshVoteUsers(ArrayList<GuessDrawUserEntity> guessDrawUsers, EscapedVotedUserGenerator generator) {
        if (guessDrawUsers != null && guessDrawUsers.size() > 0) {
            SparseArray<GuessDrawUserEntity> users = this.voteUsers;
            SparseIntArray userIds = this.voteUserIds;
            if (users != null && users.size() > 0) {
                for (int i = 0; i < users.size(); i++) {
                    int seat = users.keyAt(i);
                    GuessDrawUserEntity searchedVoteUser = null;
                    for (GuessDrawUserEntity tempVoteUser : guessDrawUsers) {
                        if (tempVoteUser.getSeatNo() == seat) {
                            searchedVoteUser = tempVoteUser;
                            break;
                        }
                    }
                    if (searchedVoteUser == null && userIds != null && generator != null) {
                        searchedVoteUser = generator.onGenerateEscapedVotedUser(userIds.get(seat, 0), seat);
                    }
                    users.put(seat, searchedVoteUser);
                }
            }
        }
    }

    /**
     * 更新计分数据公式
     *
     * @param scoreDetails  ArrayList<GuessDrawPlayersResultScoreEntity>   计分数据
     */
    public boolean updateScoreDetails(ArrayList<GuessDrawPlayersResultScoreEntity> scoreDetails) {
        boolean isChanged = false;
        if (this.scoreDetails != null || scoreDetails != null) {
            isChanged = true;
            if (this.scoreDetails != null && scoreDetails != null && this.scoreDetails.size() == scoreDetails.size()) {
                isChanged = false;
                for (int i = 0; i < scoreDetails.size(); i++) {
                    GuessDrawPlayersResultScoreEntity adScoreEntity = scoreDetails.get(i);
                    boolean isEquals = false;
                    for (GuessDrawPlayersResultScoreEntity originSAScoreEntity : this.scoreDetails) {
                        if (originSAScoreEntity.equals(adScoreEntity)) {
                            isEquals = true;
                            break;
                        }
                    }
                    if (!isEquals) {
                        this.scoreDetails = scoreDetails;
                        isChanged = true;
                        break;
                    }
                }
            } else {
                this.scoreDetails = scoreDetails;
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * 更新座位离开状态
     *
     * @param seatLeaveStatus 离开状态
     * @return 是否产生变动
     */
    public boolean updateSeatLeaveStatus(int seatLeaveStatus) {
        boolean isChanged = false;
        if (this.seatLeaveStatus != seatLeaveStatus) {
            this.seatLeaveStatus = seatLeaveStatus;
            notifyDataChanged(TYPE_LEAVE_STATUS);
            isChanged = true;
        }
        return isChanged;
    }
}
