package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.base.BaseHolder;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.apply.GuessSongApplyPanel;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.listener.GuessSongAreaHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.introduction.IntroductionPagePanel;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result.GuessSongGameOverParamIntent;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result.GuessSongResultActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.v2.GuessSongStylePanelDialog;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.box.VoiceChatGameBoxHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.AbsVoiceChatRoomMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomLookLargerImgDialogFragment;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.game.guessong.GuessSongGameConfigEntity;
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam;
import com.pelnoren.chunk.model.guess.style.GuessSongStyleV2Entity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;
import java.util.ArrayList;

import org.json.JSONArray;

final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {
    /**
     * A follow guide that waits to be shown later, holding the target user and the follow type.
     */
    private static final class DelaySongquizFollowGuideRecord {
        private final BaseUserEntity target;
        private final int followType;

        public DelaySongquizFollowGuideRecord(BaseUserEntity target, int followType) {

            this.target = target;
            this.followType = followType;
        }
    }
    private VoiceChatGameBoxHolder mVoiceChatGameBoxHolder;
    private GuessSongTopicAreaHolder mGuessSongTopicAreaHolder;
    private AbsVoiceChatRoomMemberAreaHolder mChatModeMemberAreaHolder;

    private BaseHolder mCurGameHolder;
    private Runnable mDelayOpenGuessSongResultPageRunnbale;
    private GuessSongGameOverParam mGameOverParam;
    private DelaySongquizFollowGuideRecord mDelayGuessSongGuideFollowParams;
    private ActivityResultLauncher<Intent> mStartActivityLauncher;

    private GuessSongApplyPanel guessSongApplyPanel;
    private GuessSongStylePanelDialog stylePagePanel;

    /**
     * 切换至猜歌模式
     */
    private void switchToGuessSongMode(boolean isGuessSong) {
        // Each old holder is cleared from its field before detach, so a callback fired during
        // detach sees null and cannot act on a holder that is being torn down.
        BaseHolder holder = mCurGameHolder;
        mCurGameHolder = null;
        if (holder != null) holder.detach();

        AbsVoiceChatRoomMemberAreaHolder memberAreaHolder = mChatModeMemberAreaHolder;
        mChatModeMemberAreaHolder = null;
        if (memberAreaHolder != null) {
            memberAreaHolder.detach();
        }
        VoiceChatGameBoxHolder boxHolder = mVoiceChatGameBoxHolder;
        mVoiceChatGameBoxHolder = null;
        if (boxHolder != null) {
            boxHolder.detach();
        }
        // The mode flag reaches the topic holder builder under the extra key "is".
        Intent isIntent = new Intent();
        isIntent.putExtra("is",isGuessSong);
            mGuessSongTopicAreaHolder =
                    mModel.requestBuildGuessSongTopicAreaHolder(mView.onProvideViewInstance(), mView.provideActivitySoftKeyboardInputTypeProvider(), mView.onProvideGameCenterAreaContainer(),isIntent, new GuessSongAreaHolderListener() {
                ChatRoomLookLargerImgDialogFragment lookLargerImgFragment;
                IntroductionPagePanel introductionPagePanel;


                @Override
                public void onReceivedOpenStyleDialog() {
                    showStylePanel(-1, 0, 0);
                }


                @Override
                public void onGuessSongGaming() {
                    if (!HelperUtils.getHelperAppInstance().hasShowGuessSongTextAnswerHint()) {
                        mView.onReceivedShowTextAnswerHintInstructions();
                    }
                }

                @Override
                public void onAnimEnd() {
                }


                @Override
                public void onConfigurationChanged() {
                    mView.onReceivedPlayModeChangedToGuessSong();
                }

                @Override
                public void onGuessSongResult(GuessSongGameOverParam param) {
                    mGameOverParam = param;
                    // The result page opens only if this is still the latest result and more than
                    // 5 seconds remain before its return end time on the server clock; e.g. end
                    // 20000 ms, now 16000 ms gives 4000 ms, so nothing opens and the stored result
                    // is cleared.
                    Runnable delayOpenGuessSongResultPageRunnbale = () -> {
                        // A newer result replaced mGameOverParam while this runnable waited in the
                        // background, so this stale one drops the stored result and returns
                        // without opening a page.
                        if (param != mGameOverParam) {
                            mGameOverParam = null;
                            return;
                        }else if(param.getReturnEndTimeMs() - VoiceChatRoomConfig.provideServerTimeMillis() > 5 * 1000){
                            VoiceChatRoomConsole console = mModel.provideConsole();
                            if (console != null) {
                                // The result activity reads the game-over data through this static
                                // holder, so it must be filled before the intent is launched; with
                                // no console the page still opens without it.
                                GuessSongGameOverParamIntent.setGameOverParam(console.member().provideSelfIdentity(), param);
                            }
                            Intent intent = new Intent(mView.onProvideViewInstance(), GuessSongResultActivity.class);
                            EventProxy.notifyEvent(79);
                            mStartActivityLauncher.launch(intent);
                        } else {
                            mGameOverParam = null;
                        }

                    };
                    // While the app is in the background the page launch is parked in a field
                    // rather than run, so the result page is not started behind the user's back;
                    // only the latest parked runnable is kept.
                    if(SystemUtils.isAppBroughtToBackground()){
                        mDelayOpenGuessSongResultPageRunnbale = delayOpenGuessSongResultPageRunnbale;
                    }else{
                        delayOpenGuessSongResultPageRunnbale.run();
                    }
                }

                @Override
                public void requestChatRoomTurnMic() {
                    // The mic request passes true when either room flag 8192 or 2097152 is set;
                    // the same rule is used when a member escapes midway.
                    mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
                }


                @Override
                public void onHideBigMVShot() {
                    if (lookLargerImgFragment != null && lookLargerImgFragment.isShowing()) {
                        lookLargerImgFragment.dismissAllowingStateLoss();
                    }
                }

                @Override
                public void onShowBigMVShot(String shotUrl) {
                    // Any earlier enlarged image is dismissed first, so at most one is kept in
                    // this field at a time.
                    if (lookLargerImgFragment != null && lookLargerImgFragment.isShowing())
                        lookLargerImgFragment.dismissAllowingStateLoss();
                    lookLargerImgFragment = ChatRoomLookLargerImgDialogFragment.make(mView.onProvideViewInstance(), shotUrl);
                    DialogHint.make(lookLargerImgFragment).show();
                }

                @Override
                public void onGuessSongTopicDoubtClick() {
                    // An open introduction panel is dismissed before a new one replaces it; a
                    // missing game config shows zero subjects.
                    if (introductionPagePanel != null) {
                        introductionPagePanel.dismiss();
                    }
                    introductionPagePanel = new IntroductionPagePanel();
                    GuessSongGameConfigEntity configEntity = mModel.provideGuessSongGameConfig();
                    introductionPagePanel.setSubjectNum((configEntity == null) ? 0 : configEntity.getSubjectNum());
                    introductionPagePanel.setDependentActivity(mView.onProvideViewInstance());
                    introductionPagePanel.setNeedShowPlayRule(false);
                    DialogHint.make(introductionPagePanel).show();
                }

                @Override
                public void onSeatClicked(int seatNum, VoiceChatRoomMemberEntity clickMemberEntity, boolean hasClickedMember) {
                    // Seat and member clicks are ignored once the topic holder field is cleared,
                    // so late callbacks after a mode switch do nothing.
                    if (null == mGuessSongTopicAreaHolder) return;
                    processSeatClicked(seatNum, clickMemberEntity, hasClickedMember);
                }

                @Override
                public void onMemberClicked(VoiceChatRoomMemberEntity clickMemberEntity) {
                    if (null == mGuessSongTopicAreaHolder) return;
                    mView.onReceivedShowVoiceChatRoomUserPanelInstructions(clickMemberEntity.getUserId(), clickMemberEntity);
                }

                @Override
                public void onAudienceStyleClick() {
                    // The audience style panel is opened with no preselected style and without a
                    // selection callback.
                    if(stylePagePanel != null){
                        stylePagePanel.dismiss();
                    }
                    stylePagePanel = GuessSongStylePanelDialog.instance(mView.onProvideViewInstance(),null,0, false,false);
                    if (stylePagePanel != null) {
                        DialogHint.make(stylePagePanel).show();
                    }


                }

                @Override
                public void onRedStyleClick() {
                    GuessSongStyleChooseEntity gameStyle = mModel.provideStyle();
                    GuessSongStyleEntity styleEntity = (gameStyle != null) ? gameStyle.getRed() : null;
                    // Defaults when no style is set for this side: style -1 (none), level 0, grade
                    // 0.
                    int styleId = -1, styleLevel = 0, gradeId = 0;
                    if (styleEntity != null) {
                        styleId = styleEntity.getStyleId();
                        gradeId = styleEntity.getClassifyId();
                        styleLevel = styleEntity.getLevel();
                    }
                    showStylePanel(styleId, styleLevel, gradeId);
                }

                @Override
                public void onBlueStyleClick() {
                    GuessSongStyleChooseEntity gameModeStyleChooseEntity = mModel.provideStyle();
                    GuessSongStyleEntity styleEntity = (gameModeStyleChooseEntity != null) ? gameModeStyleChooseEntity.getBlue() : null;
                    int styleId = -1, styleLevel = 0, gradeId = 0;
                    if (styleEntity != null) {
                        styleId = styleEntity.getStyleId();
                        gradeId = styleEntity.getClassifyId();
                        styleLevel = styleEntity.getLevel();
                    }
                    showStylePanel(styleId, styleLevel, gradeId);
                }

                private void showStylePanel(int styleId, int styleLevel, int gradeId) {
                    if(stylePagePanel!=null){
                        stylePagePanel.dismiss();
                    }
                    // The selection set holds one style keyed by its own id; -1 stands for no
                    // current choice, as passed when the style dialog is opened without a known
                    // style.
                    SparseIntArray array = new SparseIntArray(1);
                    array.put(styleId, styleId);
                    stylePagePanel = GuessSongStylePanelDialog.instance(mView.onProvideViewInstance(), array, styleLevel,true,false);
                    if (stylePagePanel != null) {
                        stylePagePanel.setCallback(chooseStyles -> {
                            // Only the first chosen style is applied; the grade id is the one
                            // captured when the panel was opened, not one read from the choice.
                            GuessSongStyleV2Entity chooseStyle = chooseStyles.valueAt(0);
                            if (chooseStyle != null) {
                                mModel.onChangeStyleClick(mView.onProvideViewInstance(), chooseStyle.getStyleId(), gradeId,mModel.provideRoomId());
                            }
                        });
                        DialogHint.make(stylePagePanel).show();
                    }
                }

                @Override
                public void onReceivedUpdateStyleState(GuessSongStyleChooseEntity chooseStyleEntity, int examineState) {
                }


                @Override
                public void onReceivedShowGuessSongScenesState(String scene, String sceneDesc) {
                    // A scene change closes every open style, apply and introduction panel.
                    if (stylePagePanel != null) {
                        stylePagePanel.dismiss();
                    }
                    if (guessSongApplyPanel != null) {
                        guessSongApplyPanel.dismiss();
                    }
                    if (introductionPagePanel != null) {
                        introductionPagePanel.dismiss();
                    }
                }

                @Override
                public void onReceivedChatMessageAnsweredParams(int status, long answerTxt, JSONArray answeredTxts, boolean isShow) {
                    ArrayList<String> answerResults = new ArrayList<>();
                    // A null or empty answer array yields an empty list, never null; optString
                    // turns missing items into text rather than failing.
                    if (answeredTxts != null && answeredTxts.length() > 0) {
                        for (int i = 0; i < answeredTxts.length(); i++) {
                            String answerTxtItem = answeredTxts.optString(i);
                            answerResults.add(answerTxtItem);
                        }
                    }
                    mView.onReceivedGuessWordGameTextAnsweredArray(status, answerTxt, answerResults, isShow);
                }

                @Override
                public void onReceivedChatMessageAnsweredParams(int status, long answerTxt, boolean isShow) {
                    mView.onReceivedGuessWordGameTextAnswered(status, answerTxt, null, isShow);
                }


                @Override
                public void onMemberEscapeMidway() {
                    mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
                }

                @Override
                public void onReceivedGuessShowAndPlaySongCorrectAnswerAdditionalLottie() {
                    mView.onReceivedGuessShowAndPlaySongCorrectAnswerAdditionalLottie();
                }

                @Override
                public void onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie() {
                    mView.onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie();
                }


                @Override
                public void onReceivedGameInvite() {
                    onReceivedInviteClick(false);
                }

                @Override
                public void onReceivedEndOfRound() {
                    tryToDismissWantPlayDialog();
                }

                @Override
                public void checkHasFollowGuide() {
                    // The pending follow guide is taken and cleared in one step, so it is shown at
                    // most once.
                    DelaySongquizFollowGuideRecord delayParams = mDelayGuessSongGuideFollowParams;
                    mDelayGuessSongGuideFollowParams = null;
                    if (delayParams != null && delayParams.target != null)
                        requestShowGuessSongFollowGuide(delayParams.target.getUserId(), BaseUserConfig.ins().getUserId(), delayParams.followType);
                }

                @Override
                public void onReceivedCollectedSuccess() {
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    FragmentActivity context =  mView.onProvideViewInstance();
                    if(console != null) {
                        String roomName = context.getString(R.string.guess_song_beat_collected_tips_1);
                        String guessSongBeatCollectedTips = context.getString(R.string.guess_song_beat_collected_tips,roomName);
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(guessSongBeatCollectedTips);
                        int color = ContextCompat.getColor(context,R.color.design_main_v2);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                        // The highlighted span covers the first place where the inserted name
                        // appears in the formatted tip.
                        int index = guessSongBeatCollectedTips.indexOf(roomName);
                        stringBuilder.setSpan(foregroundColorSpan,index,index + roomName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        console.message().sendLocalSystemMessage(stringBuilder,null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                    }
                }
            });
        // The builder may return null; then no game holder is attached, but the view is still told
        // the mode changed.
        if (mGuessSongTopicAreaHolder != null) {
            mCurGameHolder = mGuessSongTopicAreaHolder;
            mGuessSongTopicAreaHolder.attach();
        }
        mView.onReceivedPlayModeChangedToGuessSong();
    }

}
