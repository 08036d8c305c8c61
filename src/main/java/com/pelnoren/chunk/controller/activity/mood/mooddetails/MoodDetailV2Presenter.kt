/*
 * Runs the mood detail screen, sitting between a view and a model: it reads the launching intent
 * into a cached current mood and its id, cover, owner and status, sends user actions to the model,
 * and applies the model's callbacks back to both the cached mood and the view. onIViewCreated must
 * run first, because it installs this presenter as the model callback and subscribes to EventProxy
 * events. The intent is read next, and onIViewStarted then registers the result launchers.
 * onIViewDestroyed removes the event and stream listeners. Many cached fields, such as collected,
 * isTop, likeCount and templateApplyStatus, change in place, so later menus and dialogs read the
 * updated state.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.TextUtils
import android.util.Pair
import android.widget.ImageView

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.ErrorCodeConfig
import com.pelnoren.chunk.app.config.YachtConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.custom.VideoCacheLoadingDialog
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.MoodUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.mood.MoodConfig
import com.pelnoren.chunk.controller.activity.mood.MoodScenarioActivity
import com.pelnoren.chunk.controller.activity.mood.SingingSelectionPanelDialog
import com.pelnoren.chunk.controller.activity.mood.accompany.MoodAccompanyDetailActivity2
import com.pelnoren.chunk.controller.activity.mood.chorus.MoodChorusListActivity
import com.pelnoren.chunk.controller.activity.mood.comment.InputType
import com.pelnoren.chunk.controller.activity.mood.comment.MoodCommentInputActivity
import com.pelnoren.chunk.controller.activity.mood.dialog.GuideOrDemoPostDialogFragment
import com.pelnoren.chunk.controller.activity.mood.edit.score.MoodScoreActivity
import com.pelnoren.chunk.controller.activity.mood.rank.FansContributionRankActivity
import com.pelnoren.chunk.controller.activity.mood.rank.MoodRankDialogFragment
import com.pelnoren.chunk.controller.activity.mood.record.chorus.ChorusMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.create.CreateMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.play.PlayMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordPartInfo
import com.pelnoren.chunk.controller.activity.mood.record.talk.TalkMoodRecordActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.room.StreamConfig
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.VipWebActivity
import com.pelnoren.chunk.controller.dialog.MoodGiftPanelDialog
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.mood.MoodPublishGuideSongTipDialogFragment
import com.pelnoren.chunk.controller.manage.stream.StreamManager
import com.pelnoren.chunk.model.accompany.AccompanyConfig
import com.pelnoren.chunk.model.gift.MoodGiftSendResponse
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo
import com.pelnoren.chunk.model.home.mood.MoodRankEntity
import com.pelnoren.chunk.model.mood.comment.CommentActionEntity
import com.pelnoren.chunk.model.mood.comment.CommentEntity
import com.pelnoren.chunk.model.mood.comment.MoodCommentEntity
import com.pelnoren.chunk.model.mood.contribution.MoodContributionUserEntity
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.PanelUserEntity
import com.pelnoren.party.R

import java.io.Serializable
import java.util.ArrayList

import org.json.JSONObject

import kotlin.math.roundToInt

@Suppress("DEPRECATION")
class MoodDetailV2Presenter : MoodDetailV2Console.IPresenter(),
  MoodDetailV2Console.IModel.MoodDetailV2Callback, StreamManager.StreamStatusListener, EventObserver {
  private var isFromChorusInvite = false
  /**
   * Becomes true when the score screen is launched, and the score launcher's result callback
   * clears it; the view reads it through isMoodScoreActivity().
   */
  private var isMoodScoreActivity = false

  /**
   * Mood cover, owner id and video progress come from intent extras. The cover and owner id are
   * overwritten whenever a full mood object is known, from the intent or from onMoodDetailSuccess,
   * and are passed to the model's like and comment calls.
   */
  private var mMoodCover: String? = null
  private var mMoodUserId = 0
  private var mMoodVideoProgress = 0
  /**
   * Resolved from the view on first access and then cached for the presenter's life; a null result
   * at that first access is cached too.
   */
  private val mActivity: FragmentActivity? by lazy { mView?.onProvideViewInstance() }
  /**
   * Comment the screen should jump to. It is filled from the "mood_comment" bean and then
   * overridden by "mood_commentID" if that extra is present; it is sent with comment list and
   * reply requests.
   */
  private var mCommentId: String? = null
  private var mCommentsBean: MoodHomeInfo.CommentsBean? = null
  /**
   * Both launchers stay null until onIViewStarted registers them; callers use ?. and skip the
   * launch when they are null.
   */
  private var mStartActivityLauncher: ActivityResultLauncher<Intent>? = null
  private var mStartMoodScoreActivityLauncher: ActivityResultLauncher<Intent>? = null
  /**
   * Request code for the comment input screen; handleActivityResult only handles results carrying
   * this code.
   */
  val COMMENT_SEND_CODE = 100
  val DEFAULT_COMMENT_INDEX = -1
  /**
   * Upper bound on gift-contribution entries passed to the view: a rank list of 8 is cut to its
   * first 5.
   */
  val GIF_SHOW_MAX_NUM = 5
  /**
   * Mood shown on screen: set from the "mood_key" extra, replaced on every detail load, and
   * changed in place by the like, collect, pin and template-status callbacks.
   */
  private var mCurrentMoodInfo: BaseMoodInfo? = null
  /**
   * Defaults to FROM_CHORUS in init unless the intent supplies "mood_detail_from"; FROM_SCENARIO
   * turns the scenario click into a no-op.
   */
  private var mMoodDetailFrom: MoodDetailV2Type
  private var mMoodId: String? = null
  private var mMoodStatus: Int? = null
  /**
   * Comment ids posted from this screen; onMoodCommentReplayListSuccess drops server replies with
   * these ids so locally added entries are not shown twice.
   */
  private var mReplyList: MutableMap<String, Boolean> = mutableMapOf()

  /**
   * Initial keyboard offset read from the helper config, 900 if unset; event 50 overwrites it at
   * runtime.
   */
  private var keyboardDistance: Int = HelperUtils.getHelperAppInstance()
    .getIValue("soft_keyboard_and_input_height", 900)

  /**
   * Same for the top offset, default 800, updated by event 66.
   */
  private var keyboardDistanceTop: Int = HelperUtils.getHelperAppInstance()
    .getIValue("soft_keyboard_and_input_height_top", 800)

  init {
    mMoodDetailFrom = MoodDetailV2Type.FROM_CHORUS
  }

  /**
   * Casts the view instance to ComponentActivity for registration. Only the score launcher reacts
   * to its result, by clearing isMoodScoreActivity.
   */
  private fun initActivityLauncher() {
    mStartActivityLauncher = (mView?.onProvideViewInstance() as ComponentActivity).registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    }

    mStartMoodScoreActivityLauncher = (mView?.onProvideViewInstance() as ComponentActivity).registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
      isMoodScoreActivity = false
    }
  }


  /**
   * The model callback is set before anything can trigger a request, so every response reaches
   * this presenter. The event ids subscribed here are exactly the ones onNotify switches on.
   */
  override fun onIViewCreated() {
    super.onIViewCreated()
    mModel?.setCallback(this)
    EventProxy.addEventListener(
      this,
      51,
      50,
      54,
      66,
      65,
      74
    )
    mView?.onCreate()
  }

  override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
    super.onIViewReceivedIntent(intent, isRestored, savedState)
    // A first delivery passes the default type 0, so no comment reload is triggered here.
    resolveIntent(intent)
  }

  override fun onIViewReceivedNewIntent(intent: Intent?) {
    super.onIViewReceivedNewIntent(intent)
    // Type 1 makes resolveIntent reload the comment list from the start, because the screen
    // already exists and holds the previous mood's comments.
    resolveIntent(intent, 1)
  }

  /**
   * A null user is ignored. Any follow change made in the panel runs through checkIsOneUser, so
   * the author and chorus-partner follow flags on the cached mood stay in step. mActivity must be
   * non-null here.
   */
  override fun onAvatarClick(userEntity: BaseUserEntity?) {
    if (userEntity == null) {
      return
    }
    UserPanelDialog.show(
      mActivity!!,
      "mood_detail",
      userEntity.userId,
      userEntity,
      false,
      FollowConfig.FollowSource.MOOD_FOLLOW,
      object : UserPanelDialog.UserPanelListenerAdapter() {
        override fun onFollowStatusChanged(user: PanelUserEntity, relationShip: Int) {
          checkIsOneUser(user.userId)
        }
      })

  }

  /**
   * Same panel as onAvatarClick, tagged with the rank source and the rank follow source.
   */
  override fun onRankAvatarClick(userEntity: BaseUserEntity?) {
    if (userEntity == null) {
      return
    }
    UserPanelDialog.show(
      mActivity!!, "mood_contribute_rank", userEntity.userId, userEntity, false,
      FollowConfig.FollowSource.RANK_FOLLOW,
      object : UserPanelDialog.UserPanelListenerAdapter() {
        override fun onFollowStatusChanged(user: PanelUserEntity, relationShip: Int) {
          checkIsOneUser(user.userId)
        }
      })
  }

  override fun onAttentionClick(userEntity: BaseUserEntity?) {
    // The outcome returns through onAttentionSuccess, which updates the follow flags.
    mModel?.addAttention(userEntity)
  }

  override fun onJoinChorusClick() {
    // Only a mood with localType 2 starts chorus recording. The mood is cast to
    // SongsMoodRecordPartInfo, so any mood of that local type must implement it. The feed id is
    // given both as the chorus target and as its source.
    mCurrentMoodInfo?.let { mood ->
      mActivity?.let {
        if (mood.localType == 2) {
          ChorusMoodRecordActivity.open(
            it,
            mood.feedId,
            mood.feedId,
            mood.user,
            null,
            mood.relatedAccompany,
            mood as SongsMoodRecordPartInfo,
            false,
            1
          )
        }
      }
    }
  }

  /**
   * Three guards come first: no activity, no mood, or opened from a scenario screen. With a
   * related accompany, the accompany detail opens only when beatId is positive, so a mood with
   * beatId 0 opens nothing. Without an accompany, the scenario screen opens instead.
   */
  override fun onMoodScenarioClick() {
    if (null == mActivity) {
      return
    }
    if (null == mCurrentMoodInfo) {
      return
    }
    if (mMoodDetailFrom == MoodDetailV2Type.FROM_SCENARIO) {
      return
    }
    if (mCurrentMoodInfo!!.relatedAccompany != null) {
      if (!mActivity!!.isFinishing && mCurrentMoodInfo!!.relatedAccompany!!.beatId > 0) {
        MoodAccompanyDetailActivity2.openWithBeatInfo(
          mActivity!!,
          mCurrentMoodInfo!!.relatedAccompany!!.beatId,
          mCurrentMoodInfo!!.type
        )
      }
    } else {
      if (!mActivity!!.isFinishing) {
        MoodScenarioActivity.startScenarioAc(
          mActivity as BaseActivity,
          mCurrentMoodInfo!!
        )
      }
    }
  }

  /**
   * Builds the "more" menu on each tap from the current mood. The owner gets, in order: pin/unpin
   * (only when status is 1, not a board mood, and a minimum VIP level is configured), apply-guide,
   * share, make-public (status 2 only), collect toggle and delete. Other users get share, collect
   * and report.
   */
  override fun onMoreClick(isPrivate: Boolean) {
    if (mActivity == null || mActivity!!.isFinishing) return
    if (mCurrentMoodInfo == null) return
    // Label depends on the current collected flag, so a collect or uncollect changes the next menu
    // opened.
    val collectTxt: String
    if (mCurrentMoodInfo!!.collected == 0) {
      collectTxt = mActivity!!.getString(R.string.user_collection)
    } else {
      collectTxt = mActivity!!.getString(R.string.user_cancel_collection)
    }
    val isCanApplyGuide = mCurrentMoodInfo!!.isCanApplyGuide
    val isApplyingGuide = mCurrentMoodInfo!!.isApplyingGuide
    val table = OperatorTable.make(OperatorConfig.Type.One, mActivity as Activity)
    // A non-null local copy that the item actions capture; the actions run later, when the user
    // taps.
    val moodInfo = mCurrentMoodInfo ?: return
    // Ownership is decided by comparing the author id with the logged-in user id.
    val isOneUser = moodInfo.user.userId == BaseUserConfig.ins().userIdInt
    if (isOneUser) {
      if (mCurrentMoodInfo != null && mCurrentMoodInfo!!.status == 1) {
        if (mCurrentMoodInfo != null && !mCurrentMoodInfo!!.isBoard) {
          val minVipLevel = BaseUserConfig.ins()
            .feedTopMinVipLevel // 动态置顶所需的最低vip等级
          // A configured minimum of 0 or less hides the pin item completely, whatever the user's
          // VIP state.
          if (minVipLevel > 0) {
            table.addItems(OperatorConfig.OneItem<Drawable>(
              if (!moodInfo.isTop) mActivity!!.getString(R.string.vip_mood_pin_to_top)
              else mActivity!!.getString(R.string.vip_mood_unpin),
              if (!moodInfo.isTop) {
                // The VIP badge icon, sized 30dp square, is attached only to the pin label; the
                // unpin label has no icon.
                val width = DipPxConversion.dip2px(30f)
                YachtConfig.getVipLevelDrawable(mActivity!!, minVipLevel, true)?.also {
                  it.setBounds(0, 0, width, width)
                }
              } else null
            ).setAction {
              // Unpinning is always allowed. For pinning, a user level below the minimum gets an
              // upgrade dialog, for example minimum 3 and user level 2. A sufficient level with
              // active VIP calls the model. A sufficient level with inactive VIP opens the VIP
              // shop instead.
              if (moodInfo.isTop) { //  取消置顶
                mModel?.modifyTopStatus(
                  mActivity, moodInfo.feedId, true
                )
              }
              // 置顶（需要判断vip等级是否够）
              else if (minVipLevel > BaseUserConfig.ins().vipLevel) { // 小于置顶所需的vip等级
                DialogHint
                  .make(
                    DialogConfig.Type.UnCancelable, 4, mActivity!!,
                    mActivity!!.getString(R.string.room_chat_vip_level_not, minVipLevel), R.string.user_mood_collect_goto,
                    {
                      val guide = "26"
                      VipWebActivity.openVipPage(mActivity!!, guide)
                    }, R.string.cancel, null
                  ).show()
              } else if (BaseUserConfig.ins().isVipAvailable) { //  vip可用, 调用置顶接口
                mModel?.modifyTopStatus(
                  mActivity, moodInfo.feedId, false
                )
              } else { // vip不可用, 跳转到vip开通续费页面
                val bundle = Bundle()
                bundle.putInt(
                  "Origin",
                  26
                )
                mView?.onReceivedOpenActivityInstructions(
                  VipShopActivity::class.java, bundle, false
                )
              }
            }
            )
          }
        }
      }

      // 可申请的和正在申请的，都要可以显示
      if (isCanApplyGuide || isApplyingGuide) {
        // getApplyViewText returns null for local types other than 2 and 4, so the item label can
        // be empty.
        table.addItems(OperatorConfig.OneItem<Drawable>(getApplyViewText(
          isApplyingGuide, moodInfo.localType
        )).setAction { dealApplyGuide() }
        )
      }
      table.addItems(OperatorConfig.OneItem<Drawable>(mActivity!!.getString(R.string.share)).setAction {
        onShareMoodClick()
      })
      if (moodInfo.status == 2) {
        // Only a status-2 mood gets this item; it asks for status 1, and success runs
        // onMoodModifySuccess.
        table.addItems(OperatorConfig.OneItem<Drawable>(
          mActivity?.getString(R.string.mood_plaza_more_option_public)
        ).setAction { mModel?.modifyStatus(moodInfo.feedId, 1) })
      }
      table.addItems(OperatorConfig.OneItem<Drawable>(collectTxt).setAction { moodCollectState() })
      table.addItems(OperatorConfig.OneItem<Drawable>(
        mActivity?.getString(R.string.mood_plaza_more_option_delete)
      ).setAction {
        // Deletion goes through a non-cancelable confirm dialog; the result returns via
        // onMoodDeleteSuccess or onMoodDeleteFail.
        DialogHint.make(
          DialogConfig.Type.UnCancelable, 1,
          mActivity as Activity, R.string.mood_plaza_more_option_delete_tip, R.string.mood_plaza_more_option_delete_positive
          , { mModel?.deleteMood(moodInfo.feedId) }, R.string.mood_plaza_more_option_delete_negative, null
        ).show()
      })
    } else {
      table.addItems(OperatorConfig.OneItem<Drawable>(mActivity!!.getString(R.string.share)).setAction {
        onShareMoodClick()
      })
      table.addItems(OperatorConfig.OneItem<Drawable>(collectTxt).setAction { moodCollectState() })
      table.addItems(OperatorConfig.OneItem<Drawable>(
        mActivity?.getString(R.string.mood_plaza_more_option_report)
      ).setAction {
        // The report confirm reuses the delete dialog's positive and negative labels with a
        // report-specific message.
        DialogHint.make(
          DialogConfig.Type.UnCancelable, 1,
          mActivity as Activity, R.string.mood_plaza_report_tip, R.string.mood_plaza_more_option_delete_positive
          , { mModel?.reportMood(moodInfo.feedId) }, R.string.mood_plaza_more_option_delete_negative, null
        ).show()
      })
    }

    table.show()
  }

  /**
   * An apply already in progress only shows a per-type toast. A mood that cannot apply shows the
   * guide-song tip, in instrument mode for local type 4. Otherwise the model first checks today's
   * apply quota, and its answer arrives in onMoodCheckTodayIsApplyModelSuccess or
   * onMoodCheckTodayIsApplyModelFiled.
   */
  private fun dealApplyGuide() {
    mCurrentMoodInfo?.also {
      if (it.isApplyingGuide) {
        when (it.localType) {
          2 -> {
            mView?.onReceivedToastNotify(R.string.mood_detail_template_guide_apply_under_review_please_wait_patiently)
          }

          4 -> {
            mView?.onReceivedToastNotify(R.string.mood_detail_template_demonstration_apply_under_review_please_wait_patiently)
          }
        }
      } else if (it.isCannotApplyGuide) {
        // 打开dialog
        mView?.onProvideViewInstance()?.also { dialogTarget ->
          val tip = MoodPublishGuideSongTipDialogFragment(dialogTarget, false)
          if (it.localType == 4) {
            tip.setMusicInstrumentType(true)
          }
          DialogHint.make(tip)
            .redefineCancelable(true)
            .redefineCancelableOutsideTouch(true)
            .show()
        }
      } else if (mActivity != null && !mActivity!!.isFinishing) {
        mModel?.moodCheckTodayIsApplyModel(mActivity!!, it.feedId)
      }
    }
  }

  /**
   * An apply in progress yields the "under review" label and otherwise the "allow" label, each
   * chosen by local type 2 or 4. Any other type yields null in both cases.
   */
  private fun getApplyViewText(isApplyingGuide: Boolean, type: Int): String? {
    if (isApplyingGuide) {
      when (type) {

        2 -> {
          return mActivity!!.getString(R.string.mood_detail_template_guide_apply_under_review)
        }

        4 -> {
          return mActivity!!.getString(R.string.mood_detail_template_guide_demonstration_apply_under_review)
        }
      }
      return null
    }
    when (type) {

      2 -> {
        return mActivity!!.getString(R.string.mood_publish_allow_guide_song)
      }

      4 -> {
        return mActivity!!.getString(R.string.mood_publish_allow_guide_demonstration_song)
      }
    }
    return null
  }

  /**
   * Sends add or remove depending on whether collected is 1. The flag itself only changes in the
   * success callbacks, so a failed call leaves the menu label as it was.
   */
  override fun moodCollectState() {
    mCurrentMoodInfo?.also {
      if (it.collected == 1) {
        mModel?.moodDelCollect(it.feedId)
      } else {
        mModel?.moodAddCollect(it.feedId)
      }
    }
  }

  override fun showGuideOrDemoPostDialog() {
    if (mActivity == null || mActivity!!.isFinishing) return
    if (mCurrentMoodInfo == null) return

    // Only local types 2 and 4 have a dialog; any other type shows nothing.
    when (mCurrentMoodInfo!!.localType) {

      2 -> {
        GuideOrDemoPostDialogFragment.openGuide(mActivity!!).show()
      }

      4 -> {
        GuideOrDemoPostDialogFragment.openDemoPost(mActivity!!).show()
      }
    }
  }

  /**
   * Sub-scores are scaled by 1000 and truncated to ints for the score screen, for example 0.8567
   * becomes 856. Intonation, breath and rhythm must all be non-null once singScore exists.
   */
  override fun onMoodScore() {
    val context = mActivity ?: return
    if (mCurrentMoodInfo == null || mCurrentMoodInfo!!.singScore == null) {
      return
    }
    val intonation =
      (mCurrentMoodInfo!!.singScore!!.intonation!!.toFloat() * 1000).toInt() // 音准
    val breath
        = (mCurrentMoodInfo!!.singScore!!.breath!!.toFloat() * 1000).toInt() // 呼吸
    val rhythm =
      (mCurrentMoodInfo!!.singScore!!.rhythm!!.toFloat() * 1000).toInt() // 节奏
    var skillVibrato = 0 // 技巧震音
    var skillHigh = 0 // 技巧高音
    if (mCurrentMoodInfo!!.singScore!!.skills != null && mCurrentMoodInfo!!.singScore!!.skills!!
        .isNotEmpty()
    ) {
      // When several entries share a skill id, the last matching entry's count wins.
      for (entity in mCurrentMoodInfo!!.singScore!!.skills!!) {
        if (entity.skillId != null && entity.skillId == MoodConfig.RecordSingSkill.vibrato.engineId) {
          skillVibrato = entity.count!!
        } else if (entity.skillId != null && entity.skillId == MoodConfig.RecordSingSkill.HighPitch.engineId) {
          skillHigh = entity.count!!
        }
      }
    }
    val intent = Intent(context, MoodScoreActivity::class.java)
    intent.putExtra("userClick", true)
    intent.putExtra("level", mCurrentMoodInfo!!.singScore!!.level)
    intent.putExtra("totalScore", mCurrentMoodInfo!!.singScore!!.score as Serializable?)
    intent.putExtra("overNum", mCurrentMoodInfo!!.singScore!!.leading as Serializable?)
    intent.putExtra("intonationScore", intonation)
    intent.putExtra("breathScore", breath)
    intent.putExtra("rhythmScore", rhythm)
    intent.putExtra("skillVibrato", skillVibrato)
    intent.putExtra("skillHighPitch", skillHigh)
    // The flag is set only when a launch really happened; the slide-in transition is applied in
    // either case.
    mStartMoodScoreActivityLauncher?.let {
      it.launch(intent)
      isMoodScoreActivity = true
    }
    context.overridePendingTransition(R.anim.slide_in_from_top, 0)
  }

  override fun isMoodScoreActivity(): Boolean {
    return isMoodScoreActivity
  }

  override fun onFansContribution() {
    val context = mActivity ?: return
    if (mCurrentMoodInfo == null) {
      return
    }
    // A mood without an author returns early. mMoodId must already be set here, from the intent or
    // a loaded detail.
    val user = mCurrentMoodInfo!!.user ?: return
    FansContributionRankActivity.openFansContributionRankActivity(
      context, mMoodId!!,
      user,
      mStartActivityLauncher
    )
  }

  override fun omMoodRankDialog() {
    val activity = mView?.onProvideViewInstance()
    // 排行榜单
    if (activity == null || activity.isFinishing) {
      return
    }
    if (mCurrentMoodInfo == null) {
      return
    }
    // 组装新排行排序列表
    val moodRankEntities = CommonUtils.getNewRank(
      activity, mCurrentMoodInfo!!.rank
    )
    MoodRankDialogFragment.newInstance(
      activity, moodRankEntities as ArrayList<MoodRankEntity?>
    ).show()
  }

  /**
   * Opens the gift panel for the current mood. A successful send updates the contribution strip
   * through dealUserContribution, an effect gift is rebuilt with the current user as sender and
   * forwarded to the view, and a balance shortage offers to open the account page.
   */
  override fun onPresent() {
    mActivity?.also { activity ->
      mCurrentMoodInfo?.also {
        DialogHint.make(MoodGiftPanelDialog.make(activity, it.feedId,
          it.user?.nickname,
          object : MoodGiftPanelDialog.MoodGiftPanelDialogListener {
            override fun onSendSuccess(info: MoodGiftSendResponse, feedId: String?) {
              dealUserContribution(info.myPrice, info.giftPrice)
            }

            override fun onSendEffectGift(sendCount: Long, giftId: Int, icon: String, effectUrl: String, feedId: String?) {
              val effectGiftInfo = GiftSendEntity.buildSendInfo(
                BaseUserConfig.ins().newUserEntity(), giftId, icon, effectUrl, sendCount
              )
              mView?.onSendEffectGift(feedId!!, effectGiftInfo)
            }

            override fun onShowGotoCharge() {
              mView?.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 200, R.string.gift_box_need_recharge,
                R.string.common_recharge, R.string.cancel, { UserAccountActivity.open(mView?.onProvideViewInstance() as? Context, 1, null) }, null)
            }

            override fun onDismissed(dialog: MoodGiftPanelDialog) {
            }
          }
        )).show()
      }
    }
  }

  /**
   * Upserts the current user's total gift price into the mood's rank list, sorts it by price from
   * high to low and shows the top entries. For example, with existing prices 300 and 100, a new
   * own total of 200 gives 300, 200, 100, and all three are shown.
   */
  private fun dealUserContribution(myGiftPrice: Long, giftPrice: Long) {
    if (mCurrentMoodInfo == null) {
      return
    }
    val target = mCurrentMoodInfo!!
    // An absent rank list becomes an empty mutable list on the cached mood, so the first gift
    // creates it.
    if (target.giftPriceRank == null) {
      target.giftPriceRank = ArrayList()
    } //  为空时置为空集合
    val list = target.giftPriceRank!!
    var isHad = false
    // Every entry with the user's id gets the new total; if none matches, a new entry is appended
    // below.
    for (bean in list) {
      if (bean.user?.userId == BaseUserConfig.ins().userIdInt) {
        isHad = true
        bean.price = myGiftPrice
      }
    }
    if (!isHad) {
      val entity = MoodContributionUserEntity(null as JSONObject?)
      entity.user = BaseUserConfig.ins().newUserEntity()
      entity.price = myGiftPrice
      target.giftPriceRank!!.add(entity)
    }
    //按照金额从高到低排序
    target.giftPriceRank!!.sortWith { o1, o2 -> if (o1.price!! - o2.price!! == 0L) 0 else if (o1.price!! - o2.price!! > 0) -1 else 1 }
    // The first min(size, 5) entries form a view backed by the sorted list, so no copy is made.
    val tempRankList =
      target.giftPriceRank?.subList(
        0,
        if (target.giftPriceRank!!.size <= GIF_SHOW_MAX_NUM) target.giftPriceRank!!.size else GIF_SHOW_MAX_NUM
      )
    val rankList =
      CommonUtils.getNewGiftPriceRank(tempRankList, GIF_SHOW_MAX_NUM)
    // The mood's total gift price is replaced with the value from the send response.
    mCurrentMoodInfo!!.giftPrice = giftPrice
    val view = mView!!
    // The last argument tells the view whether there is at least one contributor to show.
    view.showPresentUserInfo(rankList, giftPrice, !CollectionUtils.isEmpty(tempRankList))
  }

  /**
   * The first time, shown while the helper flag is unset, a dialog lets the user choose. After
   * that, the close is applied at once: the close time is stamped with server-adjusted "now", the
   * current animation stops and a toast confirms.
   */
  override fun onTodayCloseVideoGift() {
    if (mView == null) {
      return
    }
    if (!HelperUtils.getHelperAppInstance().closeVideoGiftNoticeDialog) {
      val listener: ToadyCloseVideoGiftDialogFragment.OnToadyCloseVideoGiftListener = object : ToadyCloseVideoGiftDialogFragment.OnToadyCloseVideoGiftListener {
        override fun onCloseVideoGift() {
          HelperUtils.getHelperAppInstance().closeVideoGiftTime = TimeFormat.getServerTimeMillisByLocal()
          mView!!.onGiftAnimationCurrentClose(false)
        }

        override fun onTodayNoRemindAgainToast() {
          mView!!.onReceivedToastNotify(R.string.fans_contribution_rank_anim_closed)
        }
      }
      ToadyCloseVideoGiftDialogFragment.make(
        mView!!.onProvideViewInstance(), listener
      ).show()
    } else {
      HelperUtils.getHelperAppInstance().closeVideoGiftTime = TimeFormat.getServerTimeMillisByLocal()
      mView!!.onGiftAnimationCurrentClose(false)
      mView!!.onReceivedToastNotify(R.string.fans_contribution_rank_anim_closed)
    }
  }

  override fun onVideoIsPlaying() {
    // Gift animation needs a mood id; an empty id skips it.
    if (mMoodId.isNullOrEmpty()) {
      return
    }
    mView?.onGiftAnimation(mMoodId!!, isTodayNoPlayVideoGift())
  }

  /**
   * Returns true when the stored close time is not on today's server date. A close made earlier
   * today therefore yields false, and that value is what onGiftAnimation receives.
   */
  private fun isTodayNoPlayVideoGift(): Boolean {
    return !TimeFormat.isTodayByServerTime(HelperUtils.getHelperAppInstance().closeVideoGiftTime)
  }

  override fun onLikeMoodClick() {
    // The like call uses the id, owner and cover fields rather than the cached mood itself; the
    // cached mood only has to exist.
    if (mCurrentMoodInfo != null)
      mModel?.moodLike(mMoodId, mMoodUserId, mMoodCover)
  }

  /**
   * Builds the share screen's intent from the cached mood. The early return inside also leaves the
   * whole method, so nothing starts when no mood is loaded. The singing score and a chorus partner
   * are added only when present, and the partner only when chorusStatus is 2.
   */
  override fun onShareMoodClick() {
    mActivity?.also { ctx ->
      if (mCurrentMoodInfo == null) {
        return
      }
      val intent = Intent(ctx, NewShareActivity::class.java)
      intent.putExtra("is_mv", mCurrentMoodInfo?.isMv as Serializable?)
      val moodRelatedAccompanyEntity = mCurrentMoodInfo?.relatedAccompany
      if (moodRelatedAccompanyEntity != null) {
        intent.putExtra("beatId", moodRelatedAccompanyEntity.beatId)
      }
      intent.putExtra("name", mCurrentMoodInfo?.getTypeNameVal(ctx))
      // Fixed share source index that the share screen receives.
      intent.putExtra("share_index", 9)
      intent.putExtra("mood_id", mCurrentMoodInfo!!.feedId)
      intent.putExtra("url", mCurrentMoodInfo!!.cover)
      intent.putExtra("mood_cover", mCurrentMoodInfo!!.cover)
      intent.putExtra("SCRIPT_TYPE", mCurrentMoodInfo!!.localType)
      intent.putExtra("mood_cover", mCurrentMoodInfo!!.cover)
      intent.putExtra("duration", mCurrentMoodInfo!!.videoDuration)
      intent.putExtra("base_user_entity", mCurrentMoodInfo!!.user as Parcelable?)
      intent.putExtra("mood_is_hq", mCurrentMoodInfo!!.isHQ)
      if (mCurrentMoodInfo!!.isPrivate) {
        intent.putExtra("SHOW_SHARE_LIST_TITLE", true)
      }
      // 分数信息
      if (mCurrentMoodInfo!!.singScore != null) {
        intent.putExtra("score", mCurrentMoodInfo!!.singScore as Parcelable?)
      }

      // 合唱好友信息
      if (mCurrentMoodInfo!!.chorusStatus == 2 && mCurrentMoodInfo!!.chorusUser != null) {
        intent.putExtra("chorus_user_entity", mCurrentMoodInfo!!.chorusUser as Parcelable?)
      }

      // Ending title for downloaded videos, built from the mood with the activity's resources.
      intent.putExtra("mood_download_ending_title", mCurrentMoodInfo!!.generateSave2LocalEndingTitle(ctx.resources))

      ctx.startActivity(intent)
    }
  }

  /**
   * The save dialog appears only after the view's permission check calls back.
   */
  override fun onSaveMoodClick() {
    mCurrentMoodInfo?.also {
      mView?.onReceivedCheckPermission {
        mActivity?.also { ctx ->
          DialogHint.make(
            VideoCacheLoadingDialog(
              ctx, it.isHQ, it.video,
              it.cover, it.localType, it.videoDuration, it.user, it.chorusUser, it.singScore,
              it.generateSave2LocalEndingTitle(ctx.resources)
            )
          ).show()
        }
      }
    }
  }

  override fun onMoodRecordClick() {
    mCurrentMoodInfo?.also {
      // The panel type decides the action: 1 records a follow-along, 2 joins the chorus, and 3 and
      // 4 open the singer selection panel. Any other value does nothing.
      val panelType = MoodUtils.getSingPanelTypeByMoodInfo(it, true)
      when (panelType) {

        1 -> { // 跟唱
          startMoodRecord(it)
        }
        2 -> { // 参与合唱
          onJoinChorusClick()
        }
        3 -> { // 单人翻唱
          // For an MV mood that has a chorus partner, the partner's feed and user are offered as
          // the singer; otherwise the mood's own feed and author are offered.
          openSingingSelectionPanelDialog(
            if (it.isMv && null != it.chorusUser) Pair<String?, BaseUserEntity?>(it.chorusFeedId, it.chorusUser)
            else Pair<String?, BaseUserEntity?>(it.feedId, it.user), null, it
          )
        }
        4 -> { // mv合唱
          // Offers the mood's own singer, plus the chorus partner as a second choice when one
          // exists.
          openSingingSelectionPanelDialog(
            Pair<String?, BaseUserEntity?>(it.feedId, it.user),
            if (null != it.chorusUser) Pair<String?, BaseUserEntity?>(it.chorusFeedId, it.chorusUser)
            else null, it
          )
        }
      }
    }
  }

  override fun onPublicClick() {
    // Uses the stored id, so it works before the full detail has loaded.
    mModel?.modifyStatus(mMoodId, 1)
  }

  /**
   * Opens the comment editor for a result; handleActivityResult picks up the edited text and the
   * send flag under COMMENT_SEND_CODE.
   */
  override fun openChatEdit(@InputType.InputTypeDef type: Int, time: Int, nickName: String, text: String) {
    val intent = Intent(mActivity, MoodCommentInputActivity::class.java)
    intent.putExtra("tab_type", type)
    intent.putExtra("text", text) // 初始编辑文本
    intent.putExtra("partyTime", time)
    intent.putExtra("user_nickname", nickName)
    intent.putExtra("mood_comment_detail", true)
    mActivity?.startActivityForResult(intent, COMMENT_SEND_CODE)
  }

  override fun onSendComment(msg: String?, entity: CommentEntity?) {
    mModel?.sendComment(mMoodId, mMoodCover, mMoodUserId, msg, entity)
  }

  override fun onMoodCommentReply(commentId: String?, userId: Int, lastTime: Long) {
    // Besides the thread being expanded, the reply request carries the screen's target comment id,
    // mCommentId.
    mModel?.moodCommentReplayList(mMoodId, commentId, mCommentId, userId, lastTime)
  }

  override fun onMoodCommentDel(position: Int, commentId: String?) {
    mModel?.moodCommentDel(position, mMoodId, commentId)
  }

  override fun onMoodCommentLike(commentId: String?, commentUserId: Int, position: Int) {
    mModel?.moodCommentLike(mMoodId, commentId, mMoodCover, commentUserId, position)
  }

  override fun onMoodCommentList(lastTime: Long) {
    // lastTime is the paging cursor; resolveIntent passes 0 to reload from the first page.
    mModel?.moodCommentList(mMoodId, mCommentId, lastTime)
  }

  override fun moodDetail() {
    // Without an id no request is sent and the network error UI is shown straight away.
    if (TextUtils.isEmpty(mMoodId)) {
      mView?.showNetErrorUI()
      return
    }
    mModel?.moodDetail(mMoodId)
  }

  /**
   * Decides whether video may play given the app's room state. It returns false and shows a dialog
   * whose confirm finishes the activity in three cases: a recording-type room, a grab room, or a
   * normal room that is currently pushing a stream. A normal room that is not pushing registers
   * for stream changes, and onIViewDestroyed removes that listener. A missing or finishing
   * activity returns true without checks.
   */
  override fun initRoomStreamStatus(): Boolean {
    if (mActivity == null || mActivity!!.isFinishing) return true
    val roomType = BaseApplication.getAppStatusConfig()?.getCurrentRoomType()
    if (roomType === RoomConfig.RoomTypeEnum.VoiceChat
      || roomType === RoomConfig.RoomTypeEnum.FlashCarousel
      || roomType === RoomConfig.RoomTypeEnum.FlashDuet
    ) {
      DialogHint.make(DialogConfig.Type.UnCancelable, 1, mActivity!!, R.string.mood_detail_video_not_workable_in_recording
        , R.string.mood_plaza_more_option_delete_positive, { mActivity!!.finish() }).show()
      return false
    }
    val roomManager: RoomManager? = RoomManager.currentNullableInstance()
    if (roomManager != null) {
      mView?.isInRoom(true)
      when (roomManager.configurationManager.roomType) {

        RoomConfig.RoomTypeEnum.Grab -> { // 抢唱房
          DialogHint.make(DialogConfig.Type.UnCancelable, 1, mActivity!!, R.string.mood_detail_not_workable_in_grab_room,
            R.string.mood_plaza_more_option_delete_positive, { mActivity!!.finish() }).show()
          return false
        }
        RoomConfig.RoomTypeEnum.Normal -> { // 普通房，可能有推流
          val manager: StreamManager = StreamManager.ins()
          val streamStatus: Int = manager.currentStreamStatus
          // The view gets the current stream status before the push check, so it has the status
          // even when the dialog is shown.
          mView?.status(streamStatus)
          if (StreamConfig.StreamMode.isPushMode(streamStatus)) {
            DialogHint.make(DialogConfig.Type.UnCancelable, 1, mActivity!!, R.string.mood_detail_video_not_workable_in_recording,
              R.string.mood_plaza_more_option_delete_positive, { mActivity!!.finish() }).show()
            return false
          }
          manager.addStreamStatusListener(this)
        }
        else -> {
          mView?.isInRoom(false)
        }
      }
    } else {
      mView?.isInRoom(false)
    }
    return true

  }

  /**
   * 点赞动画
   */
  override fun getFavoriteAnimation(view: ImageView): AnimatorSet {
    // Scales the icon from 20% to 120% and back to 100% over 400 ms on both axes. At the end it
    // sets the done icon, tags the view as liked and makes it clickable again; the caller must
    // start the returned set.
    val set = AnimatorSet()
    val animatorX: ValueAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 1.2f, 1f)
    val animatorY: ValueAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1.2f, 1f)
    set.playTogether(animatorX, animatorY)
    set.duration = 400
    set.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        view.setImageResource(R.mipmap.icon_mood_details_favorite_done)
        view.setTag(R.id.mood_favorite_status, true)
        view.isClickable = true
        super.onAnimationEnd(animation)
      }
    })
    return set
  }

  /**
   * The parameters shadow the fields of the same names. A comment bean written by another user is
   * turned into a reply target for the view. When there is no bean and a comment id exists, the
   * first list entry with that id is reported with its index. A bean written by the current user
   * does nothing, and the id search is skipped whenever a bean is present.
   */
  override fun handleOuterSource(
    commentList: List<CommentEntity>?,
    mCommentsBean: MoodHomeInfo.CommentsBean?,
    mCommentId: String?
  ) {
    if (CollectionUtils.isEmpty(commentList)) {
      return
    }
    if (mCommentsBean != null) {
      val baseUser = mCommentsBean.user
      if (baseUser != null && baseUser.userId != BaseUserConfig.ins().userIdInt) {
        val view: MoodDetailV2Console.IView? = mView
        if (view != null) {
          val entity: CommentEntity = CommentEntity().copy(mCommentsBean)
          view.handleOuterSourceCommentsBean(entity, baseUser.nickname)
        }
      }
    } else if (!TextUtils.isEmpty(mCommentId)) { // 评论ID不为空，即定位到指定评论的位置
      for (i in commentList!!.indices) {
        val entity = commentList[i]
        if (TextUtils.equals(entity.commentId, mCommentId)) {
          val view: MoodDetailV2Console.IView? = mView
          if (view != null) {
            view.handleOuterSourceCommentId(entity, i)
          }
          break
        }
      }
    }
  }

  /**
   * Scroll duration for a smooth scroll. The container is the width for a mostly horizontal move
   * and the height otherwise. Example with a 1000 px height, dy 1000 and a velocity of 2000: the
   * ratio is 1 and the influence is about 0.233, so the distance is about 500 + 117 = 617. Then
   * 1000 × 617 / 2000 ≈ 308, and ×4 gives 1232 ms. With no velocity and dy 500 the result is (0.5 + 1) × 300 =
   * 450 ms.
   */
  override fun computeScrollDuration(dx: Int, dy: Int, vx: Int, vy: Int, mRecyclerView: RecyclerView?): Int {
    // Without a RecyclerView there is nothing to animate, so the duration is 0.
    if (mRecyclerView == null) {
      return 0
    }
    val absDx = Math.abs(dx)
    val absDy = Math.abs(dy)
    val horizontal = absDx > absDy
    val velocity = Math.sqrt((vx * vx + vy * vy).toDouble()).toInt()
    val delta = Math.sqrt((dx * dx + dy * dy).toDouble()).toInt()
    val containerSize = if (horizontal) mRecyclerView.width else mRecyclerView.height
    val halfContainerSize = containerSize / 2
    val distanceRatio = Math.min(1.0f, 1.0f * delta / containerSize)
    // The influence stays within about ±0.234, so the distance stays between about 0.77 and 1.23
    // times half the container.
    val distance = halfContainerSize + halfContainerSize * distanceInfluenceForSnapDuration(distanceRatio)
    // For a fling with vy 100 and the 617 px distance from the example above, 1000 × 6.17 ≈ 6170
    // is multiplied by 4 to give 24680, and the cap below cuts it to 2000 ms.
    val duration = if (velocity > 0) {
      (1000 * Math.abs(distance / velocity)).roundToInt() * 4
    } else {
      (((if (horizontal) absDx else absDy) / containerSize.toFloat() + 1) * 300).toInt()
    }
    return Math.min(duration, 2000)
  }


  /**
   * 按动态类型拼接动态名称
   */
  override fun buildMoodName(moodInfo: BaseMoodInfo): String {
    // Builds a display name for each mood type. For example, type 4 with beatId -7 and name "X"
    // gives the "imported" label followed by the converted name of "X". A type outside 1 to 6
    // gives an empty string.
    val path = StringBuilder()
    when (moodInfo.type) {

      // 场景名称
      1, 2 -> path.append(moodInfo.scenarioName
        ?: "")
      // 标题，无标题时为清唱
      3 -> path.append(
        if (!TextUtils.isEmpty(moodInfo.titles)) moodInfo.titles
        else mActivity?.resources?.getString(R.string.accapella) ?: ""
      )
      // 伴奏名称
      4, 5 -> {
        if (null != moodInfo.relatedAccompany) {
          // 伴奏ID为0时为清唱
          if (0 == moodInfo.relatedAccompany!!.beatId) {
            path.append(
              mActivity?.resources?.getString(R.string.accapella)
                ?: ""
            )
          } else {
            val accompanyName = moodInfo.relatedAccompany!!.name
            if (null != accompanyName) {
              // A negative beat id prefixes the imported-track label; a positive id gets only the
              // converted name.
              if (0 > moodInfo.relatedAccompany!!.beatId) {
                path.append(mActivity?.resources?.getString(R.string.selected_import) ?: "")
              }
              path.append(AccompanyConfig.getConvertAccompanyOrSingerName(moodInfo.relatedAccompany!!.beatId, accompanyName))
            }
          }
        }
      }
      // 简谱名称
      6 -> path.append(moodInfo.notation?.name ?: "")

    }
    return path.toString()
  }

  /**
   * mMoodId must be set; only a missing activity is checked.
   */
  override fun startMoodChorusAct() {
    if (mActivity == null) {
      return
    }

    MoodChorusListActivity.startMoodChorusListActivity(mActivity!!, mMoodId!!)
  }

  /**
   * For chorus moods with role timings, this finds the last timing entry whose start t is at or
   * before currentTime, since duration - t >= duration - currentTime is the same as t <=
   * currentTime. For starts 0, 5000 and 12000 at currentTime 6000, the entry at 5000 decides which
   * avatar shows. Before 1000 ms all avatars are hidden first.
   */
  override fun obtainMediaDuration(duration: Int, currentTime: Int) {

    val len = duration - currentTime
    mCurrentMoodInfo?.also {
      if (it.hasChorusSingRoleTimes() // 有合唱角色计时
        && it.chorusStatus == 2) { // 动态是已合唱

        if (currentTime < 1000) {
          mView?.hideChorusUserAvatarBoth() // 隐藏全部合唱头像
        }

        // Scanning runs from the end so that the latest segment already started wins, and the
        // method returns at the first hit.
        for (i in it.chorusSingRoleTimes.indices.reversed()) {
          if (duration - it.chorusSingRoleTimes[i].t >= len) {
            // Role 0 shows the top avatar, 1 the bottom one and 2 both; any other value hides
            // them.
            when (it.chorusSingRoleTimes[i].c) {

              0 -> mView?.showChorusUserAvatarTop()
              1 -> mView?.showChorusUserAvatarBottom()
              2 -> mView?.showChorusUserAvatarBoth()
              else -> mView?.hideChorusUserAvatarBoth()
            }
            return
          }
        }
      }
    }
  }

  override fun resetStateAvatarDynamicEffect() {
    mView?.hideChorusUserAvatarBoth() // 隐藏全部合唱头像
  }

  /**
   * Built on every read from the mood's description. It is null when there is no mood, no view or
   * no view instance.
   */
  override val spannable: Spannable?
    get() {
      mCurrentMoodInfo?.also {
        mView?.let { iView ->
          val context = iView.onProvideViewInstance() ?: return null
          return CommonUtils.getSpannableTopics(context, it.describe)
        }
      }
      return null
    }

  override fun onKeyboardUp(): Int {
    return keyboardDistance
  }

  override fun onKeyboardTop(): Int {
    return keyboardDistanceTop
  }

  override fun getBaseMoodInfo(): BaseMoodInfo? {
    return mCurrentMoodInfo
  }

  /**
   * Events arriving after the view is gone are dropped. Each case reads its payload positionally
   * from args and casts it without checking.
   */
  override fun onNotify(sender: Any?, eventId: Int, vararg args: Any?) {
    if (mView == null) {
      return
    }
    when (eventId) {
      // 软键盘高度
      50 -> {
        keyboardDistance = args[0] as Int
      }
      // 软键盘顶部高度
      66 -> {
        keyboardDistanceTop = args[0] as Int
      }
      // 点赞数加一
      54 -> {
        val moodID = args[0] as String
        if (mCurrentMoodInfo != null && TextUtils.equals(mCurrentMoodInfo!!.feedId, moodID)) {
          // The cached count is increased before the success path runs. Because onMoodLikeSuccess
          // only writes when isLike is false, the increased value is what the view receives.
          val count = ++mCurrentMoodInfo!!.likeCount
          onMoodLikeSuccess(moodID, count)
        }
      }
      // 动态已删除
      65 -> {
        val deleteMoodId = args[0] as String?
        if (deleteMoodId != null && TextUtils.equals(deleteMoodId, mMoodId)) {
          mView?.moodDeleteSuccess(deleteMoodId)
        }
      }
      // 暂停视频
      51 -> {
        mView?.pauseMoodVideoDes()
        mView?.videoPause()
      }
      // 模板申请状态变化
      74 -> if (args.size == 2) {
        // Only a two-argument event is handled; the status is written into the cached mood only
        // when it targets this mood id.
        val moodId = args[0] as String?
        val status = args[1] as Int?
        if (moodId.equals(mMoodId) && status != null) {
          mCurrentMoodInfo?.also {
            it.templateApplyStatus = status
          }
        }
      }
    }
  }

  /**
   * Maps a distance ratio in [0, 1] to a sine-shaped factor centred on 0. A ratio of 0.5 gives 0,
   * a ratio of 1 gives sin(0.2356) ≈ 0.233, and a ratio of 0 gives ≈ -0.233.
   */
  private fun distanceInfluenceForSnapDuration(f: Float): Float {
    var f = f
    f -= 0.5f // center the values about 0.
    f *= 0.3f * Math.PI.toFloat() / 2.0f
    return Math.sin(f.toDouble()).toFloat()
  }

  /**
   * Extras are read in a fixed order, and a full mood parcel wins: after all extras are read, its
   * id, cover, owner and status overwrite whatever the separate extras set. Extras that are absent
   * keep the fields' previous values, which matters for new intents.
   */
  private fun resolveIntent(intent: Intent?, type: Int = 0) {
    intent?.also {
      if (intent.hasExtra("mood_key")) {
        mCurrentMoodInfo = intent.getParcelableExtraCompat("mood_key", BaseMoodInfo::class.java)
      }
      if (intent.hasExtra("mood_id")) {
        mMoodId = intent.getStringExtra("mood_id")
      }
      if (intent.hasExtra("is_invite ")) {
        isFromChorusInvite = intent.getBooleanExtra("is_invite ", false)
      }
      if (intent.hasExtra("mood_detail_from")) {
        mMoodDetailFrom = intent.getSerializableExtra("mood_detail_from") as MoodDetailV2Type
      }
      if (intent.hasExtra("mood_cover")) {
        mMoodCover = intent.getStringExtra("mood_cover")
      }
      if (intent.hasExtra("userId")) {
        mMoodUserId = intent.getIntExtra("userId", 0)
      }
      if (intent.hasExtra("mood_status")) {
        mMoodStatus = intent.getIntExtra("mood_status", 0)
      }
      if (intent.hasExtra("mood_comment")) {
        // Storing the bean lets handleOuterSource prefill a reply. Its comment id is used unless a
        // later "mood_commentID" extra replaces it.
        val commentsBean = intent.getParcelableExtraCompat("mood_comment", MoodHomeInfo.CommentsBean::class.java)
        mCommentsBean = commentsBean
        if (commentsBean != null) {
          mCommentId = commentsBean.commentId
        }
      }
      if (intent.hasExtra("mood_commentID")) {
        mCommentId = intent.getStringExtra("mood_commentID")
      }

      if (intent.hasExtra("mood_video_progress")) {
        mMoodVideoProgress = intent.getIntExtra("mood_video_progress", 0) // 打开时的播放进度
      }

      mCurrentMoodInfo?.also {
        mMoodId = it.feedId
        mMoodCover = it.cover
        mMoodUserId = it.user.userId
        mMoodStatus = it.status
      }
      // Origin and start progress are pushed to the view on every intent, including redelivered
      // ones.
      mView?.onMoodDetailFrom(mMoodDetailFrom)
      mView?.onVideoProgress(mMoodVideoProgress)
      if (type == 1) {
        onMoodCommentList(0)
      }
    }
  }

  override fun onAttentionSuccess(userID: Int) {
    checkIsOneUser(userID)
  }

  /**
   * The author and the chorus partner are checked separately. If both have the followed id, both
   * get updated: view slot 0 with setIsFollow, and view slot 1 with the chorus follow flag.
   */
  private fun checkIsOneUser(userID: Int) {
    var isOneUser = 0
    mCurrentMoodInfo?.also { it ->
      if (it.user != null && it.user.userId == userID) {
        mView?.attentionUserSuccess(userID, 0)
        it.setIsFollow(true)
      }
      if (it.chorusUser?.userId == userID) {
        isOneUser = 1
      }
      if (isOneUser == 1) {
        mView?.attentionUserSuccess(userID, 1)
        it.setChorusUserIsFollow(1)
      }
    }
  }

  override fun onMoodCommentListSuccess(entity: MoodCommentEntity?, isRefresh: Boolean) {
    // The view gets the stored comment bean and comment id along with the page, so it can scroll
    // to or reply to the target comment.
    mView?.onMoodCommentListSuccess(isRefresh, entity, mCommentsBean, mCommentId)
  }

  override fun onMoodCommentListFail(lastTime: Long, errno: Int, errMsg: String?) {
    mView?.onMoodCommentListFail(lastTime, errno, errMsg)
  }

  /**
   * A null list reaches the view as nothing at all, while a fully filtered list is sent empty.
   */
  override fun onMoodCommentReplayListSuccess(list: List<CommentEntity>?) {
    if (list != null) {
      val tempList: MutableList<CommentEntity> = ArrayList<CommentEntity>()
      for (entity in list) {
        if (mReplyList[entity.commentId] == null) {
          tempList.add(entity)
        }
      }
      mView?.onMoodCommentReplayListSuccess(tempList)
    }
  }

  override fun onMoodCommentReplayListFail(errno: Int, errMsg: String?) {
    mView?.onMoodCommentReplayListFail(errno, errMsg)
  }

  override fun onMoodCommentOrReplaySuccess(commentActionEntity: CommentActionEntity?) {
    // Remembers the posted id only when the action entity reports its own fields as non-null.
    if (commentActionEntity != null && commentActionEntity.assertSelfNonNull()) {
      mReplyList[commentActionEntity.commentEntity.commentId] = true
    }
    mView?.onMoodCommentOrReplaySuccess(commentActionEntity)
  }

  override fun onMoodCommentOrReplayFail(errno: Int, errMsg: String?) {
    mView?.onMoodCommentOrReplayFail(errno, errMsg)
  }

  override fun onMoodCommentDelSuccess(position: Int) {
    mView?.onMoodCommentDelSuccess(position)
  }

  override fun onMoodCommentDelFail(errno: Int, errMsg: String?) {
    mView?.onMoodCommentDelFail(errno, errMsg)
  }

  override fun onMoodCommentLikeSuccess(position: Int) {
    mView?.onMoodCommentLikeSuccess(position)
  }

  override fun onMoodCommentLikeFail(errno: Int, errMsg: String?) {
    mView?.onMoodCommentLikeFail(errno, errMsg)
  }

  /**
   * The cached mood is replaced even with null, and the ids are refreshed only for a non-null
   * mood. The gift strip shows at most 5 contributors, and the chorus user list is cut in place to
   * its first 6 entries before it reaches the view.
   */
  override fun onMoodDetailSuccess(moodInfo: BaseMoodInfo?) {
    if (mView == null) {
      return
    }
    mCurrentMoodInfo = moodInfo
    if (moodInfo != null) {
      val tempRankList =
        moodInfo.giftPriceRank?.subList(
          0,
          if (moodInfo.giftPriceRank!!.size <= GIF_SHOW_MAX_NUM) moodInfo.giftPriceRank!!.size else GIF_SHOW_MAX_NUM
        )
      val rankList = CommonUtils.getNewGiftPriceRank(tempRankList, GIF_SHOW_MAX_NUM)
      val view = mView!!
      view.showPresentUserInfo(rankList, moodInfo.giftPrice, !CollectionUtils.isEmpty(tempRankList))

      // 组装新排行排序列表
      val moodRankEntities = CommonUtils.getNewRank(
        mView!!.onProvideViewInstance(), moodInfo.rank
      )
      val mRankTitleItem = mView
      mRankTitleItem!!.showMoodRankInfo(moodRankEntities)

      mMoodId = moodInfo.feedId
      mMoodCover = moodInfo.cover
      mMoodUserId = moodInfo.user.userId
      mMoodStatus = moodInfo.status
    }

    // Runs after the rank and gift data are shown and before the chorus strip is decided.
    mView!!.moodDetailSuccess(moodInfo)

    if (moodInfo != null
      && moodInfo.chorusStatus == 1 // 非合唱
    ) {

      // The chorus strip appears only for a non-chorus mood (chorusStatus 1) of type 1, 4 or 5
      // that has a positive use count and a non-empty user list; every other case passes null to
      // hide it.
      if ((moodInfo.type == 4 ||
            moodInfo.type == 5 ||
            moodInfo.type == 1) &&
        null != moodInfo.chorusSing &&
        moodInfo.chorusSing!!.useCount!! > 0 &&
        moodInfo.chorusSing!!.users != null &&
        moodInfo.chorusSing!!.users!!.size != 0
      ) { // 最多展示6个合唱用户
        // Copies the users first, then clears and refills the original list, so the cached mood
        // keeps only the first 6 users.
        val users = ArrayList<BaseUserEntity>()
        users.addAll(moodInfo.chorusSing!!.users!!)
        moodInfo.chorusSing!!.users!!.clear()
        moodInfo.chorusSing!!.users!!.addAll(
          users.subList(
            0, if (users.size <= 6) users.size else 6
          )
        )
        mView!!.showChorusUserInfo(moodInfo.chorusSing)
      } else {
        mView!!.showChorusUserInfo(null)
      }
    } else {
      mView!!.showChorusUserInfo(null)
    }
  }

  override fun onMoodLikeSuccess(moodID: String?, likeCount: Long) {
    // The view is always updated. The cached mood only changes when it is not yet liked, so a
    // repeated success keeps its first count.
    mView?.moodLikeSuccess(moodID, likeCount)
    mCurrentMoodInfo?.also {
      if (!it.isLike) {
        it.setIsLike(true)
        it.likeCount = likeCount
      }
    }
  }

  override fun onMoodLikeFail() {
    mView?.moodLikeFail()
  }

  override fun onMoodModifySuccess(moodId: String?, status: Int) {
    // Marks the cached mood public and re-runs the detail-success path, so every part of the view
    // reflects the new status before the modify callback.
    mCurrentMoodInfo?.setPublic()
    onMoodDetailSuccess(mCurrentMoodInfo)
    mView?.moodModifySuccess(moodId, status)
  }

  override fun onMoodModifyFail() {
    mView?.moodModifyFail()
  }

  override fun onMoodDeleteSuccess(moodId: String?) {
    mView?.moodDeleteSuccess(moodId)
  }

  override fun onMoodDeleteFail() {
    mView?.moodDeleteFail()
  }

  override fun onMoodReportSuccess() {
    mView?.moodReportSuccess()
  }

  /**
   * Each of several error codes gets a dedicated message; for two of them the server's message
   * wins and a fixed string is the fallback. Base network errors show the retry UI. Anything else
   * shows the server message, or an empty string when there is none.
   */
  override fun onMoodDetailFail(errno: Int, errMsg: String?) {
    if (mActivity == null || mActivity!!.isFinishing) {
      return
    }
    if (mView == null) {
      return
    }
    var temp = errMsg
    when (errno) {
      480030 -> {
        temp =
          if (!TextUtils.isEmpty(temp)) temp!! else mActivity!!.getString(R.string.mood_plaza_mood_cancelled)
        mView!!.showCustomizeUI(temp, errno)
      }
      ErrorCodeConfig.MOOD_DETAIL_FORBIDDEN -> {
        mView!!.showCustomizeUI(mActivity!!.getString(R.string.mood_plaza_mood_frobidden), errno)
      }
      ErrorCodeConfig.MOOD_DETAIL_DELETE -> {
        mView!!.showCustomizeUI(mActivity!!.getString(R.string.mood_plaza_mood_deleted_by_ower), errno)
      }
      480003 -> {
        mView!!.showCustomizeUI(mActivity!!.getString(R.string.mood_plaza_mood_not_open), errno)
      }
      130030 -> {
        temp =
          if (!TextUtils.isEmpty(temp)) temp!! else mActivity!!.getString(R.string.no_access_hint)
        mView!!.showCustomizeUI(temp, errno)
      }
      else -> if (ErrorCodeConfig.hasBaseNetError(errno)) {
        mView!!.showNetErrorUI()
      } else {
        temp = if (!TextUtils.isEmpty(temp)) temp!! else ""
        mView!!.showCustomizeUI(temp, errno)
      }
    }
  }

  override fun onIViewDestroyed() {
    super.onIViewDestroyed()
    // Runs even when no listener was added, because initRoomStreamStatus only adds one in a normal
    // room.
    StreamManager.ins().removeStreamStatusListener(this)
    EventProxy.removeEventListener(this)
    mView?.onViewDestroyed()
  }

  override fun onIViewResumed() {
    super.onIViewResumed()
    mView?.onActivityStatus(ActivityType.ACTIVITY_RESUME)
    // The gift layer resumes for the current mood only after an id is known.
    mMoodId?.also { mView?.onResumeGift(it) }
  }

  override fun onIViewPaused() {
    super.onIViewPaused()
    mView?.onActivityStatus(ActivityType.ACTIVITY_PAUSE)
  }

  override fun onIViewStopped() {
    super.onIViewStopped()
    mView?.onActivityStatus(ActivityType.ACTIVITY_STOP)
    mMoodId?.also { mView?.onIViewStopped(it) }
  }

  override fun onIViewStarted() {
    super.onIViewStarted()
    // Registers the launchers only once, on the first start.
    if (mStartActivityLauncher == null) {
      initActivityLauncher()
    }
    mView?.onActivityStatus(ActivityType.ACTIVITY_START)
  }

  override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.handleActivityResult(requestCode, resultCode, data)
    // Only a confirmed result of the comment editor that carries data is handled. The edited text
    // is returned to the input box, and it is sent right away when the editor set the "mood_send"
    // flag.
    if (requestCode == COMMENT_SEND_CODE && resultCode == Activity.RESULT_OK && data != null) {
      mView?.showNormalRecyclerViewUI()
      var finalContent = data.getStringExtra("initial_text")
      // Line breaks in the returned text are rewritten by FormatRulesUtils before the view sees
      // it.
      finalContent = FormatRulesUtils.replaceBr(finalContent)
      mView?.commentInputEdit(finalContent)
      val isSend = data.getBooleanExtra("mood_send", false)
      if (isSend) {
        mView?.sendComment(finalContent)
      }
    }
  }

  /**
   * 当前推流状态变化
   */
  override fun onStreamStatusChanged(status: Int) {
    mView?.status(status)
    // Entering push mode pauses playback; the view gets every status change.
    if (StreamConfig.StreamMode.isPushMode(status)) mView?.videoPause()
  }

  /**
   * alreadyPinned describes the state before the call, so true means the mood was just unpinned,
   * and isTop becomes its negation.
   */
  override fun onModifyTopStatusSuccess(alreadyPinned: Boolean) {
    mCurrentMoodInfo?.also {
      it.isTop = !alreadyPinned
    }
    if (alreadyPinned) {
      mView?.onReceivedToastNotify(R.string.vip_mood_pinned_cancel_successfully)
    } else {
      mView?.onReceivedToastNotify(R.string.vip_mood_pinned_successfully)
    }
  }

  override fun onModifyTopStatusFailed(errno: Int, errMsg: String?, alreadyPinned: Boolean) {
  }

  /**
   * 开始录制动态
   */
  fun startMoodRecord(moodInfo: BaseMoodInfo) {
    // Opens the recorder that matches the mood type. Types 4 and 5 use the full accompaniment,
    // type 1 the part mode (so the mood must implement SongsMoodRecordPartInfo), type 6 the
    // notation player, type 2 the talk recorder and type 3 plain recording. MV moods pass their
    // filter and magic ids as a same-style template.
    when (moodInfo.type) {

      4, 5 -> {
        // 伴奏跟唱
        SongsMoodRecordActivity.openWithAllMode(mActivityContext, null, moodInfo.relatedAccompany,
          false, if (moodInfo.isMv) VideoSameStyleEntity(moodInfo.filterId, moodInfo.magicId) else null, null, true, 2)
      }

      1 -> { // 伴奏跟唱
        SongsMoodRecordActivity.openWithPartMode(mActivityContext, null, moodInfo.relatedAccompany,
          false, if (moodInfo.isMv) VideoSameStyleEntity(moodInfo.filterId, moodInfo.magicId) else null, null, moodInfo as SongsMoodRecordPartInfo, true, 2)
      }
      6 -> {// 简谱跟唱
        PlayMoodRecordActivity.open(
          mActivityContext, moodInfo.notation.notationId, moodInfo.relatedAccompany
          , moodInfo.feedId, null, null
        )
      }
      2 -> { // 唱聊
        TalkMoodRecordActivity.open(
          mActivityContext, moodInfo.scenarioId, null,
          if (moodInfo.isMv) VideoSameStyleEntity(moodInfo.filterId, moodInfo.magicId) else null,
          null
        )
      }
      3 -> { // 清唱
        CreateMoodRecordActivity.open(mActivityContext, null)
      }
    }
  }

  /**
   * Nullable context handed to the recorder screens; it is the same cached activity as mActivity.
   */
  private val mActivityContext: Context?
    get() = mActivity

  private fun openSingingSelectionPanelDialog(
    newSinger: Pair<String?, BaseUserEntity?>,
    mvChorus: Pair<String?, BaseUserEntity?>?,
    moodInfo: BaseMoodInfo
  ) {
    // Without a view instance no panel is shown. The listener gets the mood and the host, so the
    // choice made in the panel can start recording.
    val dialogTarget = mView?.onProvideViewInstance() ?: return
    SingingSelectionPanelDialog.newInstance(dialogTarget, newSinger, mvChorus, SingingPanelPortraitListener(moodInfo, dialogTarget)).show()
  }

  override fun onMoodCollectSuccess() {
    mCurrentMoodInfo?.also {
      // Updating the flag here switches the next menu label between collect and uncancel.
      it.collected = 1
    }
    mView?.moodCollectSuccess()
  }

  override fun onMoodCollectCancelSuccess() {
    mCurrentMoodInfo?.also {
      it.collected = 0
    }
    mView?.moodCollectCancelSuccess()
  }

  override fun onMoodCollectFiled(errno: Int, errMsg: String?) {
    mView?.moodCollectFiled(errno, errMsg)
  }

  override fun onMoodCollectCancelFiled(errno: Int, errMsg: String?) {
    mView?.moodCollectCancelFiled(errno, errMsg)
  }

  override fun onMoodApplyModelSuccess() {
    // Status 3 is written locally and then broadcast as event 74. Because this presenter is
    // subscribed to 74, onNotify writes the same value again, and other screens showing this mood
    // update too.
    mCurrentMoodInfo?.also {
      if (mView != null) {
        mView!!.onReceivedToastNotify(R.string.mood_detail_template_guide_already_applied)
      }

      it.templateApplyStatus = 3

      EventProxy.notifyEvent(74, it.feedId, it.templateApplyStatus)
    }
  }

  override fun onMoodApplyModelFiled(errno: Int, errMsg: String?) {
    if (mView == null) {
      return
    }

    when (errno) {
      // The cannot-apply error shows the guide-song tip, in instrument mode for local type 4;
      // every other error only toasts the server message.
      ErrorCodeConfig.USER_FEED_TEMPLATE_CANNOT_APPLY -> {
        // 弹出引导歌曲提示
        val dialogTarget = mView!!.onProvideViewInstance()
        val tip = MoodPublishGuideSongTipDialogFragment(dialogTarget!!, false)
        if (mCurrentMoodInfo != null && mCurrentMoodInfo!!.localType == 4) {
          tip.setMusicInstrumentType(true)
        }
        DialogHint.make(tip)
          .redefineCancelable(true)
          .redefineCancelableOutsideTouch(true)
          .show()
      }
      ErrorCodeConfig.USER_FEED_TEMPLATE_UPPER_LIMIT_APPLY -> {
        mView!!.onReceivedToastNotify(errMsg)
      }
      else -> {
        mView!!.onReceivedToastNotify(errMsg)
      }
    }
  }

  /**
   * A yes answer asks for confirmation, and confirming sends the real apply request for the
   * current mood. A no answer toasts the daily limit.
   */
  override fun onMoodCheckTodayIsApplyModelSuccess(isAbleToApply: Boolean) {
    if (mView != null) {
      if (isAbleToApply) {
        //弹出确认dialog
        mView?.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.mood_detail_template_guide_apply_rule_condition,
          R.string.confirm, R.string.cancel, {
            if (mActivity != null && !mActivity!!.isFinishing && mCurrentMoodInfo != null) {
              mModel?.moodApplyModel(mActivity!!, mCurrentMoodInfo!!.feedId)
            }
          }, { })
      } else {
        mView!!.onReceivedToastNotify(R.string.mood_publish_allow_guide_song_limit)
      }
    }
  }

  override fun onMoodCheckTodayIsApplyModelFiled(errno: Int, errMsg: String?) {
    if (mView == null) {
      return
    }

    when (errno) {
      // Same handling as onMoodApplyModelFiled: the cannot-apply code shows the tip dialog and any
      // other code toasts the server message.
      ErrorCodeConfig.USER_FEED_TEMPLATE_CANNOT_APPLY -> {
        // 弹出引导歌曲提示
        val dialogTarget = mView!!.onProvideViewInstance()
        val tip = MoodPublishGuideSongTipDialogFragment(dialogTarget!!, false)
        if (mCurrentMoodInfo != null && mCurrentMoodInfo!!.localType == 4) {
          tip.setMusicInstrumentType(true)
        }
        DialogHint.make(tip)
          .redefineCancelable(true)
          .redefineCancelableOutsideTouch(true)
          .show()
      }
      ErrorCodeConfig.USER_FEED_TEMPLATE_UPPER_LIMIT_APPLY -> {
        mView!!.onReceivedToastNotify(errMsg)
      }
      else -> {
        mView!!.onReceivedToastNotify(errMsg)
      }
    }
  }
}
