package com.pelnoren.chunk.controller.activity.room.presenter;

import android.content.res.Resources;
import android.text.TextUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator;
import com.pelnoren.chunk.app.tools.hint.animation.sing.NormalRoomAnchorAnimationPairs;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.tools.DuetSectionSingCharacterRecord;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.SingerAvatarFollowStatusDataPair;
import com.pelnoren.chunk.model.room.SingerExtraInfoEntity;
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.PreDuetDeputyUserEntity;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {
    private final RoomConfig.NoneStaticUtils mUtils;

    private int mCurrentIndex;
    /**
     * 主播开唱后延迟执行的切换主播头像任务，延迟时长由开口位置（refrain）和演唱模式决定
     */
    private final Runnable mTurnAnchorAvatarRunnable;
    /**
     * 是否已经初始化过自动送礼加速/减速状态
     */
    private boolean isInitAutoSendGiftInterval;

    /**
     * 需要在当前主播切换时关闭的 DialogHint
     */
    private final LinkedBlockingQueue<DialogHint> mShouldDismissDialogHintsWhileAnchorChanged;

    /**
     * 需要在副唱切换时关闭的 DialogHint
     */
    private final LinkedBlockingQueue<DialogHint> mShouldDismissDialogHintsWhileDeputyChanged;

    /**
     * 需要在当前主播切换时关闭的 DialogFragment
     */
    private final LinkedBlockingQueue<DialogFragment> mShouldDismissDialogsWhileAnchorChanged;

    private RoomFloatWindowManager roomFloatWindowManager;

    private void processAnchorAnim(final MicQueueUserEntity anchor, final AnchorOrDuetDeputyDressInfo dressInfo, final boolean showOnMicQueue) {
        if (null == anchor || null == dressInfo) return;

        // Song resources are skipped entirely when optimisation level 2 of the SONG module asks to
        // hide them.
        boolean shouldHideSongRes = OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.SONG, 2);
        if (shouldHideSongRes) return;

        final FragmentActivity dependentAct = mView.onProvideViewInstance();

        new FashionsResourceGenerator().generateNormalRoomSingerAnimationResources(dependentAct, showOnMicQueue, anchor.isDuet(), dressInfo, anchor.getNickname(), anchor.getPortrait(),
                anchor.getYachtLevel(), anchor.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()), DeviceConfig.deviceWidthPixels(), false, new FashionsResourceGenerator.Callback<NormalRoomAnchorAnimationPairs>() {
                    @Override
                    public void onGenerateFinished(final NormalRoomAnchorAnimationPairs pairs) {
                        if (null == pairs) return;

                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                // The callback arrives after asynchronous resource generation. The
                                // activity may be finishing, or the mic queue may have moved on,
                                // so both are rechecked on the UI thread before any animation is
                                // played.
                                if (dependentAct.isFinishing()) return;

                                final MicQueueUserEntity tmpA = mModel.provideMicSequenceCurrentFirst();
                                // Matching by task id drops results that belong to a previous
                                // anchor. Without this check, a slow generation could play the old
                                // singer's animation over the new one.
                                if (null == tmpA || !TextUtils.equals(tmpA.getTaskId(), anchor.getTaskId())) return;

                                // The begin-sing animation with the mic-queue entry plays only at
                                // index 1 and only when the generator produced one. Otherwise the
                                // steady-state animations are used.
                                if (showOnMicQueue && 1 == mCurrentIndex && pairs.beginSingAnim != null) {
                                    if (tmpA.isDuet()) {
                                        mView.onReceivedPlayDuetAnchorWithOnMicQueueAnimationInstructions(pairs.beginSingAnim, pairs.duetInMicQueueAnim, pairs.duetLinkAnim, pairs.duetBackgroundAnim);
                                    } else {
                                        mView.onReceivedPlaySingAnchorWithOnMicQueueAnimationInstructions(pairs.beginSingAnim, pairs.singingAnim);
                                    }
                                } else {
                                    if (tmpA.isDuet()) {
                                        mView.onReceivedPlayDuetAnchorWithoutOnMicQueueAnimationInstructions(pairs.duetInMicQueueAnim, pairs.duetLinkAnim, pairs.duetBackgroundAnim);
                                    } else {
                                        mView.onReceivedPlaySingAnchorWithoutOnMicQueueAnimationInstructions(pairs.singingAnim);
                                    }
                                }
                            }
                        });
                    }
                });
    }

    private void processDuetDeputyAnim(final MicQueueUserEntity anchor, final CurrentDuetDeputyUserEntity deputy, final AnchorOrDuetDeputyDressInfo dressInfo, final boolean showOnMicQueue) {
        if (null == anchor || null == deputy || null == dressInfo) return;

        final FragmentActivity dependentAct = mView.onProvideViewInstance();

        new FashionsResourceGenerator().generateNormalRoomSingerAnimationResources(dependentAct, showOnMicQueue, anchor.isDuet(), dressInfo, deputy.getNickname(), deputy.getPortrait(),
                deputy.getYachtLevel(), deputy.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()), DeviceConfig.deviceWidthPixels(), true, new FashionsResourceGenerator.Callback<NormalRoomAnchorAnimationPairs>() {
                    @Override
                    public void onGenerateFinished(final NormalRoomAnchorAnimationPairs pairs) {
                        if (null == pairs) return;

                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                if (dependentAct.isFinishing()) return;

                                final CurrentDuetDeputyUserEntity tmpDeputy = mModel.provideMicSequenceCurrentDuetDeputy();
                                // A deputy is the same only if both the task id and the duet id
                                // match. The same task can change deputy, so the task id alone is
                                // not enough.
                                if (null == tmpDeputy || !TextUtils.equals(tmpDeputy.getTaskId(), deputy.getTaskId()) || !TextUtils.equals(deputy.getDuetId(), tmpDeputy.getDuetId()))
                                    return;

                                if (showOnMicQueue && 1 == mCurrentIndex && pairs.beginSingAnim != null) {
                                    mView.onReceivedPlayDuetDeputyWithOnMicQueueAnimationInstructions(pairs.beginSingAnim, pairs.duetInMicQueueAnim);
                                } else {
                                    mView.onReceivedPlayDuetDeputyWithOnMicQueueAnimationInstructions(pairs.duetInMicQueueAnim);
                                }

                            }
                        });
                    }
                });
    }

    private void notifyOthersSingerChanged() {
        // Event 30 tells other observers that the singer changed.
        EventProxy.notifyEvent(30);
    }

    private void notifyOthersDuetDeputyChanged(MicQueueUserEntity anchor, CurrentDuetDeputyUserEntity currentDeputy, PreDuetDeputyUserEntity preDeputy) {
        // Event 31 carries the anchor, then the previous deputy, then the current one. Observers
        // depend on this argument order.
        EventProxy.notifyEvent(31, anchor, preDeputy, currentDeputy);
    }

    private void processDuetSectionSingCharacterRecords(String taskId) {
        DuetSectionSingCharacterRecord[] records = mModel.provideDuetSectionSingCharacterRecords(taskId);
        if (null == records || 0 == records.length) return;

        for (DuetSectionSingCharacterRecord it : records) {
            if (null == it) continue;

            LyricDuetSection commonSection = it.getDuetSection();
            if (null == commonSection) continue;

            // An anchor-started even section, or a section the anchor is singing but did not
            // start, is reported to the view as sung by the anchor. Records with no section are
            // skipped.
            if (commonSection.isEvenSection() && it.isAnchorStartSing()) {
                mView.onReceivedDuetEvenSectionSingedByAnchor(commonSection.getStartLineIndex(), commonSection.getEndLineIndex());
            } else if (!it.isAnchorStartSing() && it.isAnchorSinging()) {
                mView.onReceivedDuetEvenSectionSingedByAnchor(commonSection.getStartLineIndex(), commonSection.getEndLineIndex());
            }
        }
    }

    private void notifyOthersLyricProgressChanged(int curTime, int endTime) {
        // Event 28 broadcasts lyric progress as the current time and the end time.
        EventProxy.notifyEvent(28, curTime, endTime);
    }

    private void notifyOthersDuetEvenSectionSingedByAnchor(MicQueueUserEntity taskId, int startLineIndex, int endLineIndex) {
        EventProxy.notifyEvent(29, taskId, startLineIndex, endLineIndex);
    }

    /**
     * 首次获取到自动送礼间隔时，初始化加速/减速状态
     */
    private void checkHasInitAutoSendGiftInterval() {
        // Initialisation repeats on every call until the view reports success, and only once the
        // model has a positive interval.
        if (!isInitAutoSendGiftInterval) {
            long current = mModel.provideCurrentAutoSendGiftInterval();
            if (current > 0) {
                // A positive neighbouring interval means the speed can still move in that
                // direction, which decides whether each button is enabled.
                boolean canDowned = mUtils.lookAutoSendGiftDownedInterval(current) > 0;
                boolean canUpped = mUtils.lookAutoSendGiftUppedInterval(current) > 0;

                isInitAutoSendGiftInterval = mView.onReceivedAutoSendGiftSpeedStatusChanged(canDowned, canUpped);
            }
        }
    }

    /**
     * 检测用户是否需要挂悬浮窗
     *
     * 不需要显示时关闭悬浮窗，否则初始化 roomFloatWindowManager
     */
    private void checkNeedShowFloatingWindow() {
        // A room flagged to hide the floating window closes it. Otherwise the manager is
        // initialised, but only if it exists.
        boolean shouldHide = HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoom();

        if (shouldHide) {
            mView.onReceivedDismissFloatWindow();
        } else {
            if (null != roomFloatWindowManager) {
                roomFloatWindowManager.init();
            }
        }
    }

    /**
     * 处理获取到歌词信息并且拉流推流成功的情况
     */
    private void processPullStreamStartedAndLyricDownloadFinished(MicQueueUserEntity currentAnchor, NewLyricInfo lyricInfo) {
        // Duet songs never schedule the avatar switch. They only start duet statistics, and only
        // once lyrics are available.
        if (currentAnchor.isDuet()) {
            if (null != lyricInfo) {
                mModel.requestStartDuetStatistics(currentAnchor, lyricInfo);
            }

            return;
        }

        // Flag 1073741824 (bit 30) marks that the avatar-switch task has already been scheduled
        // for this song, so repeated stream or lyric callbacks do not queue it twice.
        if (hasFlag(1073741824)) {
            return;
        }

        // Base delay is 10 s. NORMAL mode adds the refrain offset, e.g. refrain 45000 gives 55000
        // ms. Other modes besides HALF keep the plain 10000.
        long delay = 10000L;
        if (null != lyricInfo && lyricInfo.getRefrain() != 0) {
            // The flag is set before the delay is computed, so even a zero-length refrain path in
            // a non-NORMAL, non-HALF mode counts as scheduled.
            addFlag(1073741824);
            RoomConfig.SingModeEnum tmpSing = mModel.provideRoomCurrentSingMode();
            if (tmpSing == RoomConfig.SingModeEnum.NORMAL) {
                delay += lyricInfo.getRefrain();
            } else if (tmpSing == RoomConfig.SingModeEnum.HALF) {
                int halfNext = lyricInfo.getHalfNext();
                int refrain = lyricInfo.getRefrain();

                if (refrain > halfNext) {
                    // In HALF mode playback starts at halfNext, so only the distance from there to
                    // the refrain is added. E.g. refrain 60000 and halfNext 40000 give 10000 +
                    // 20000 = 30000 ms.
                    delay += (refrain - halfNext);
                } else {
                    int duration = mModel.provideCurrentPullStreamDuration();
                    // When the refrain lies at or before halfNext, the base 10 s is dropped and
                    // the delay becomes 30% of what remains after halfNext. E.g. duration 200000
                    // and halfNext 100000 give 30000 ms. If duration is below halfNext, this comes
                    // out negative.
                    delay = (long) ((duration - halfNext) * 0.3f);
                }
            }

            mModel.requestRunDelayedTask(mTurnAnchorAvatarRunnable, delay);
        } else {
            int duration = mModel.provideCurrentPullStreamDuration();
            // With no usable refrain, the avatar task is scheduled only for streams longer than 10
            // s, at 30% of the duration. E.g. 180000 gives 54000 ms. Shorter or unknown durations
            // leave the flag unset, so a later call can still schedule it.
            if (duration > 10000L) {
                addFlag(1073741824);
                delay = (long) (duration * 0.3f);

                mModel.requestRunDelayedTask(mTurnAnchorAvatarRunnable, delay);
            }
        }
    }

    private void resetAutoSendGiftInterval() {
        mModel.requestChangeGiftAutoSendInterval(mUtils.lookAutoSendGiftDefaultInterval());
        // After a reset to the default interval, only slowing down is reported as available.
        mView.onReceivedAutoSendGiftSpeedStatusChanged(true, false);
    }

    private void notifyServerExitRoom() {
        FragmentActivity tmp = mView.onProvideViewInstance();
        mModel.requestExitRoom(tmp);
    }

    private AccompanyInfo forceFindFirstCompereAccompany() {
        return RecordController.getInstance().forceFindFirstCompereAccompany();
    }

    private AccompanyInfo findNextCompereAccompany(boolean markDamaged) {
        final AccompanyInfo tmp = RecordController.getInstance().findNextAvailableCompereAccompany(markDamaged);
        // If nothing follows the current accompaniment, the search wraps around to the first
        // available one, so the result is null only when none is available.
        return null == tmp ? RecordController.getInstance().findFirstAvailableCompereAccompany() : tmp;
    }

    private void markCurrentCompereAccompanyDamaged() {
        RecordController.getInstance().markCurrentPlayingCompereAccompanyDamaged();
    }

    private void checkNeedTurnAnchorAvatar2FollowStatus(final MicQueueUserEntity anchor) {
        if (null == anchor) return;

        // Follow-status data is built on a background task. The anchor is checked three times, at
        // start, after resources are built and on the UI thread, because the mic queue can change
        // between steps.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] obj) {
                // 再次通过任务ID查看主播是否还在
                MicQueueUserEntity tmpAnchor = mModel.provideMicSequenceCurrentFirst();
                if (null == tmpAnchor) return;

                if (!TextUtils.equals(tmpAnchor.getTaskId(), (anchor.getTaskId()))) return;

                // Anchors already in the friend list get no follow prompt.
                if (IMManagerParty.instance().getExtChat().hasFriend(anchor.getUserId())) return;

                SingerExtraInfoEntity tmpExtraInfo = mModel.provideCurrentAnchorProcessedExtraInfo();
                // The processed extra info must belong to this same anchor. Otherwise another
                // singer's recommend reasons would be shown.
                if (null == tmpExtraInfo || tmpExtraInfo.getUserId() != anchor.getUserId()) return;

                Resources tmpRes = mView.onProvideViewInstance().getResources();

                final SingerAvatarFollowStatusDataPair[] pairs = mUtils.generateSingerAvatarFollowStatusDataPairs(tmpRes, tmpExtraInfo);

                // 获取到资源信息，再次检测，通过任务ID查看主播是否还在
                tmpAnchor = mModel.provideMicSequenceCurrentFirst();
                if (null == tmpAnchor) return;

                if (!TextUtils.equals(anchor.getTaskId(), tmpAnchor.getTaskId())) return;

                mView.onPostToUi(new Runnable() {
                    @Override
                    public void run() {
                        // 去UI线程再次通过任务ID查看主播是否还在
                        MicQueueUserEntity tmpAnchor = mModel.provideMicSequenceCurrentFirst();
                        if (null == tmpAnchor) return;

                        if (!TextUtils.equals(anchor.getTaskId(), tmpAnchor.getTaskId())) return;

                        // 确认主播仍然在，设置信息
                        for (int i = 0; i < pairs.length; i++) {
                            // A null slot still gets a call with count i + 1 and null content, so
                            // every position is reset rather than left with stale data.
                            if (pairs[i] == null) {
                                mView.onReceivedAnchorAvatarRecommendReason(i + 1, null, null, null, null);
                            } else {
                                mView.onReceivedAnchorAvatarRecommendReason(pairs[i].count, pairs[i].text, pairs[i].bubbleBg, pairs[i].cornerMark, pairs[i].textImage);
                            }
                        }

                        mView.onReceivedTurnAnchorAvatar2FollowStatus();
                        // 取消之前或许还没触发的延迟任务
                        mModel.cancelTurnAnchorAvatar2NormalStatusDelayTask();
                        // 13.5 秒后还原状态的延迟任务
                        mModel.startTurnAnchorAvatar2NormalStatusDelayTask(tmpAnchor, 13500L);
                    }
                });
            }
        }).postToBackground();
    }

    private void checkNeedTurnDeputyAvatar2FollowStatus(final CurrentDuetDeputyUserEntity deputy) {
        if (null == deputy) return;

        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] obj) {
                // 再次通过任务ID查看副唱是否还在
                MicQueueUserEntity tmpAnchor = mModel.provideMicSequenceCurrentFirst();
                // The deputy is read from the current anchor, so a missing anchor is treated the
                // same as a missing deputy.
                CurrentDuetDeputyUserEntity tmpDeputy = null == tmpAnchor ? null : tmpAnchor.getCurrentDuetDeputyUser();
                if (null == tmpDeputy) return;

                if (!TextUtils.equals(tmpDeputy.getTaskId(), deputy.getTaskId()) || !TextUtils.equals(deputy.getDuetId(), tmpDeputy.getDuetId())) return;

                if (IMManagerParty.instance().getExtChat().hasFriend(deputy.getUserId())) return;

                SingerExtraInfoEntity tmpExtraInfo = mModel.provideCurrentDeputyProcessedExtraInfo();
                if (null == tmpExtraInfo || tmpExtraInfo.getUserId() != deputy.getUserId()) return;

                Resources tmpRes = mView.onProvideViewInstance().getResources();

                final SingerAvatarFollowStatusDataPair[] pairs = mUtils.generateSingerAvatarFollowStatusDataPairs(tmpRes, tmpExtraInfo);

                // Unlike the anchor path, there is no recheck between building resources and
                // posting. The UI-thread check alone guards against a deputy change.
                mView.onPostToUi(new Runnable() {
                    @Override
                    public void run() {
                        // 去UI线程再次通过任务ID查看副唱是否还在
                        MicQueueUserEntity tmpAnchor = mModel.provideMicSequenceCurrentFirst();
                        CurrentDuetDeputyUserEntity tmpDeputy = null == tmpAnchor ? null : tmpAnchor.getCurrentDuetDeputyUser();
                        if (null == tmpDeputy) return;

                        if (!TextUtils.equals(tmpDeputy.getTaskId(), deputy.getTaskId()) || !TextUtils.equals(deputy.getDuetId(), tmpDeputy.getDuetId()))
                            return;

                        // 确认副唱仍然在，设置信息
                        for (int i = 0; i < pairs.length; i++) {
                            if (pairs[i] == null) {
                                mView.onReceivedDeputyAvatarRecommendReason(i + 1, null, null, null, null);
                            } else {
                                mView.onReceivedDeputyAvatarRecommendReason(pairs[i].count, pairs[i].text, pairs[i].bubbleBg, pairs[i].cornerMark, pairs[i].textImage);
                            }
                        }

                        mView.onReceivedTurnDeputyAvatar2FollowStatus();
                        // 取消之前或许还没触发的延迟任务
                        mModel.cancelTurnDeputyAvatar2NormalStatusDelayTask();
                        // 13.5 秒后还原状态的延迟任务
                        mModel.startTurnDeputyAvatar2NormalStatusDelayTask(deputy, 13500L);
                    }
                });
            }
        }).postToBackground();
    }

    private void offerShouldDismissWhileAnchorChangedDialog(DialogHint tmp) {
        // Null dialogs are never queued, because LinkedBlockingQueue rejects null.
        if (null == tmp) return;

        mShouldDismissDialogHintsWhileAnchorChanged.offer(tmp);
    }

    private void offerShouldDismissWhileAnchorChangedDialog(DialogFragment tmp) {
        if (null == tmp) return;

        mShouldDismissDialogsWhileAnchorChanged.offer(tmp);
    }

    /**
     * Queued dialogs are dismissed and removed together, which leaves the queue empty for the next
     * anchor. A DialogHint is dismissed only while it is showing, but a DialogFragment is
     * dismissed unconditionally.
     */
    private void dismissAllWhileAnchorChangedDialogs() {
        Iterator<DialogHint> iterator0 = mShouldDismissDialogHintsWhileAnchorChanged.iterator();
        while (iterator0.hasNext()) {
            DialogHint next = iterator0.next();
            if (null != next && next.isShowing()) {
                next.dismiss();
            }

            iterator0.remove();
        }

        Iterator<DialogFragment> iterator1 = mShouldDismissDialogsWhileAnchorChanged.iterator();
        while (iterator1.hasNext()) {
            DialogFragment next = iterator1.next();
            if (null != next) {
                next.dismiss();
            }

            iterator1.remove();
        }
    }

    private void offerShouldDismissWhileDeputyChangedDialog(DialogHint tmp) {
        if (null == tmp) return;

        mShouldDismissDialogHintsWhileDeputyChanged.offer(tmp);
    }
}
