/*
 * Shows, inside a voice room, a bottom sheet that lists users who have asked for a seat, and lets
 * the user agree to or ignore each request. make() packs the room id, play mode, mic permission
 * and a team-icon flag into arguments. onViewCreated reads these to style the adapter, then either
 * shows a free-seating notice or loads the list from the server. Agree and ignore clicks from the
 * adapter start server calls that show a loading overlay, update the room manager on success, and
 * then clear and reload the list. Every load, add and remove path switches the state frame layout
 * between its numbered states.
 */
package com.pelnoren.chunk.controller.dialog.guess.room

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.controller.adapter.guess.ChatRoomMicApplyAdapter
import com.pelnoren.chunk.getSerializableCompat
import com.pelnoren.chunk.model.guess.MicApplyUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R
import org.json.JSONObject

/**
 * 语音房间内，上麦申请用户列表
 */
class ChatRoomMicApplyDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

  /**
   * Set only by make(), not stored in the arguments; notified when the mode text view is clicked.
   */
  private var listener: OnPlayModeListener? = null
  private var roomId: String? = null

  /**
   * Created on first use, wired so that ignore sends the user's numeric id and agree sends the
   * string form of the id.
   */
  private val mAdapter: ChatRoomMicApplyAdapter by lazy { ChatRoomMicApplyAdapter().apply {
    listener = object : ChatRoomMicApplyAdapter.OnItemClickListener {
      override fun onIgnoreClick(mEntity: BaseUserEntity) {
        ignoreApplyUsers(mEntity.userId)
      }

      override fun onAgreeClick(mEntity: BaseUserEntity) {
        agreeApplyUsers(mEntity.userIdString)
      }
    }
  }
  }

  private var tvChatRoomMicApplyMode: BaseTextView? = null
  /**
   * Only clicks from the mode text view are forwarded to the listener; any other view passed here
   * is ignored.
   */
  private var mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
    override fun onBaseClick(v: View) {
      if (v === tvChatRoomMicApplyMode) {
        listener?.onPlayModeClick()
      }
    }

  }
  /**
   * Switched between numbered states by usage: 1 when a first-page load starts, 2 on failure with
   * an empty list, 3 whenever the list holds rows, and 4 with an explanatory text.
   */
  internal var sflChatRoomMicApplyMic: NestedStateFrameLayout? = null
  /**
   * Overlay made visible when an agree or ignore request starts and hidden again on success or
   * failure.
   */
  private var flChatRoomMicApplyLoading: FrameLayout? = null
  private var rvChatRoomMicApplyMic: RecyclerView? = null

  /**
   * This default is replaced in onViewCreated by the "roomType" argument, which becomes null if
   * that argument is absent.
   */
  private var applyType: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum? = VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.ApplyWheat
  /**
   * Looked up once when the fragment is constructed; if it is null, successful agree and ignore
   * calls skip all room syncing.
   */
  private val currentVoiceChatNullableInstance: VoiceChatRoomManager? = VoiceChatRoomManager.currentNullableInstance()

  override fun provideDialogFragmentStyle(): Int {
    return 2
  }

  override fun provideThemeStyle(): Int {
    return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
  }

  override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
    return inflater.inflate(R.layout.dialog_chat_room_mic_apply_layout, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // These keys must match those written in make(); a missing or empty roomId makes the first
    // load dismiss the dialog.
    roomId = arguments?.getString("roomId")
    applyType = (arguments?.getSerializableCompat("roomType", VoiceChatRoomConfig.VoiceRoomMicPermissionEnum::class.java))

    /**
     * 设置玩法模式
     */
   val mVoiceRoomPlayModeEnum =
     arguments?.getSerializableCompat("room_play_mode", VoiceChatRoomConfig.VoiceRoomPlayModeEnum::class.java)
   // A missing flag counts as true, so team icons are shown by default.
   val mIsTeamIconValid = arguments?.getBoolean("room_boolean", true) ?: true//是否显示组队头像
    mAdapter.setPlayMode(mVoiceRoomPlayModeEnum, mIsTeamIconValid)

    view.findViewById<BaseTextView>(R.id.tvChatRoomMicApplyMode)//麦位模式
        .also { tvChatRoomMicApplyMode = it }
    view.findViewById<NestedStateFrameLayout>(R.id.sflChatRoomMicApplyMic)//请求动画
        .also { sflChatRoomMicApplyMic = it }
    view.findViewById<RecyclerView>(R.id.rvChatRoomMicApplyMic)//申请麦位列表
        .also { rvChatRoomMicApplyMic = it }
    view.findViewById<FrameLayout>(R.id.flChatRoomMicApplyLoading)//同意或者拒绝后的加载
        .also { flChatRoomMicApplyLoading = it }

    // The non-null assertion requires the inflated layout to contain this view.
    tvChatRoomMicApplyMode!!.setOnClickListener(mOnBaseClickListener)
    // Tapping the failed page retries from the first page.
    sflChatRoomMicApplyMic?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
      override fun onClicked() {
        obtainApplyUsers()
      }

    })

    rvChatRoomMicApplyMic?.apply {
      val layoutManager = LinearLayoutManager(context)
      this.layoutManager = layoutManager
      // Only GuessSong and SingerDuel give the adapter two drawable and colour pairs for team
      // labels; other play modes leave the adapter's own defaults.
      if (VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong == mVoiceRoomPlayModeEnum) {
        mAdapter.initTeamTextViewAttr(R.drawable.shape_solid_none_stroke_ff609d_20_1dp_radius_5dp, ContextCompat.getColor(context, R.color.color_ff609d),
            R.drawable.shape_solid_none_stroke_46a8ff_20_1dp_radius_5dp, ContextCompat.getColor(context, R.color.color_46a8ff))
      } else if (VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel == mVoiceRoomPlayModeEnum) {
        mAdapter.initTeamTextViewAttr(R.drawable.shape_solid_fc95ff_20_stroke_fc95ff_1dp_radius_5dp, ContextCompat.getColor(context, R.color.color_fc95ff),
            R.drawable.shape_solid_87d2f3_20_stroke_87d2f3_1dp_radius_5dp, ContextCompat.getColor(context, R.color.color_87d2f3))
      }
      adapter = mAdapter
    }

    // In free-seating mode no request is made: the panel goes straight to state 4 with a
    // free-style message, and the mode button shows the free-style label.
    if (applyType == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat) {
      sflChatRoomMicApplyMic?.apply {
        setState(4)
        val emptyDataTv = findViewById<BaseTextView?>(R.id.mTvText)
        emptyDataTv?.text = context.getString(R.string.voice_chat_room_mic_apply_mode_freestyle)
      }
      tvChatRoomMicApplyMode?.apply {
        text = context.getString(R.string.voice_chat_room_mic_apply_access_freestyle)
      }
    } else {
      tvChatRoomMicApplyMode?.apply {
        text = context.getString(R.string.voice_chat_room_mic_apply_access_request)
      }

      obtainApplyUsers()
    }
  }

  /**
   * Makes the dialog a full-width sheet, 307dp high converted to pixels, pinned to the bottom and
   * closable by back or an outside tap.
   */
  override fun onDialogCreated(dialog: Dialog) {
    dialog.apply {
      setCancelable(true)
      setCanceledOnTouchOutside(true)
      window?.apply {
        setLayout(WindowManager.LayoutParams.MATCH_PARENT
          , DipPxConversion.dip2px(307f))
        val attributes = attributes
        attributes.gravity = Gravity.BOTTOM
        setAttributes(attributes)
      }
    }
  }

  override fun providePriority(): Int {
    return 200
  }

  override fun provideTag(): String {
    return "ChatRoomMicApplyDialogFragment"
  }

  /**
   * 增加新的排麦用户
   * @param user 新的排麦用户数据
   */
  fun addNewApplyUser(user: MicApplyUserEntity) {
    // Forces the list state even if the panel was showing the empty state, so a pushed entry
    // becomes visible at once.
    mAdapter.addData(user)
    sflChatRoomMicApplyMic?.setState(3)
  }

  /**
   * Empties the adapter and the RecyclerView's child views before a fresh first-page load, so rows
   * from before an agree or ignore are not shown while the reload runs.
   */
  private fun clearListAndRequestNewData() {
    mAdapter.clearAllData()

    rvChatRoomMicApplyMic?.removeAllViews()
    rvChatRoomMicApplyMic?.requestLayout()

    obtainApplyUsers()
  }

  /**
   * 获取排麦用户列表
   * @param lastApplyTime   最后一条数据的排麦时间
   */
  private fun obtainApplyUsers(lastApplyTime: Long = 0) {
    // Does nothing when the fragment is not attached to an activity.
    val context = activity ?: return
    val mRoomId = roomId
    if (mRoomId == null || mRoomId.isEmpty()) {
      dismiss()
      return
    }
    // A zero lastApplyTime means a first-page load, which replaces the list and shows the loading
    // state; a positive value appends a further page without changing the state first.
    if (lastApplyTime == 0L) {
      sflChatRoomMicApplyMic?.setState(1)
    }
    val ownRequestBuilder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<MicApplyUserEntity>>() {
      override fun onRequestSuccess(data: List<MicApplyUserEntity>) {
        // First page: an empty response gives state 4 with a no-requests text, otherwise the
        // adapter data is replaced. Later page, for example lastApplyTime 5000: the request
        // carries lastApplyTime "5000" and the results are appended.
        if (lastApplyTime == 0L) {
          if (CollectionUtils.isEmpty(data)) {
            sflChatRoomMicApplyMic?.apply {
              setState(4)
              val emptyDataTv = findViewById<BaseTextView?>(R.id.mTvText)
              emptyDataTv?.text = this.context.getString(R.string.voice_chat_room_mic_apply_no_requested)
            }
          } else {
            sflChatRoomMicApplyMic?.setState(3)
            mAdapter.setData(data)
          }
        } else {
          sflChatRoomMicApplyMic?.setState(3)
          mAdapter.addData(data)
        }
      }

      override fun onRequestFailed(errno: Int, errMsg: String?) {
        // The failed page appears only when nothing is listed, so rows already shown stay visible
        // after a failed later page.
        if (mAdapter.itemCount == 0) sflChatRoomMicApplyMic?.setState(2)
      }

      override fun onParseData(jsonObject: JSONObject?): List<MicApplyUserEntity> {
        val midApplyUserList = mutableListOf<MicApplyUserEntity>()
        val jsonArray = jsonObject?.optJSONArray("users")
        if (jsonArray != null) {
          // Builds each entry from the array's objects and keeps only those for which
          // assertSelfNonNull returns true.
          for (i in 0..jsonArray.length()) {
            val user = MicApplyUserEntity(jsonArray.optJSONObject(i))
            if (user.assertSelfNonNull()) {
              midApplyUserList.add(user)
            }
          }
        }
        return midApplyUserList
      }

    }).interfaceName("/v3/api/room/seat/apply/list").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("roomId", mRoomId)
    if (lastApplyTime > 0) {
      ownRequestBuilder.param("lastApplyTime", lastApplyTime.toString())
    }
    ownRequestBuilder.buildOwn().enqueue()
  }

  /**
   * 删除排麦用户
   */
  fun removeAdapterData(userId: String) {
    // The adapter's boolean answer picks between the list state 3 and the empty state 4.
    val isContains = mAdapter.removeItemHasData(userId)
    if (isContains) {
      sflChatRoomMicApplyMic?.setState(3)
    } else {
      sflChatRoomMicApplyMic?.setState(4)
    }
  }

  /**
   * 同意申请用户
   */
  internal fun agreeApplyUsers(userId: String) {
    // Returns silently when detached or when the room id is missing or empty; unlike the list
    // load, it does not dismiss.
    val context = activity ?: return
    val mRoomId = roomId
    if (mRoomId == null || mRoomId.isEmpty()) {
      return
    }

    OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
      override fun onRequestStart() {
        flChatRoomMicApplyLoading?.visibility = View.VISIBLE
      }

      // On success the room manager receives a member-change message built from the response, its
      // seat-apply count is synced, and the prepare timeout goes to the game console that matches
      // the current play mode.
      override fun onRequestSuccess(data: VoiceChatRoomMemberChangeEntity, serverTimeMillis: Long) {
        super.onRequestSuccess(data, serverTimeMillis)
        val manager = currentVoiceChatNullableInstance
        manager?.apply {
          sendMemberChangedMessage(3, data.members, data.exclusiveSeats, data.seatApplyNum, data.lastUpdateTime,
              data.memberNum, data.watchUserUpdateTime, data.lastUpdateTime, data.lockSeats, data.lockSeatUpdateTime,
              data.exclusiveSeatUpdateTime, data.seatMode?.serverName, data.autoStartTime)
          val console = provideConsole()
          console.member().syncSeatApplyNum(data.seatApplyNum)

          val playModeEnum = console.room().provideRoomPlayMode()
          if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            console.singerDuelGame().processSelfPrepareTimeoutChanged(data.prepareTimeout)
          } else if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            console.guessDrawGame().onChangedPrepareTimeout(data.prepareTimeout)
          } else if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            console.sharkBiteGame().processSelfPrepareTimeoutChanged(data.prepareTimeout)
          }
          // The extra agree message is sent only when the id parses as an Int; for example "1234"
          // is sent, while a non-numeric id skips this message.
          userId.toIntOrNull()?.apply {
            console.message().sendRoomSeatAgreeApplyForIOSMessage(mRoomId, this, VoiceChatRoomConfig.provideServerTimeMillis())
          }
        }
        flChatRoomMicApplyLoading?.visibility = View.GONE
        clearListAndRequestNewData()
      }

      override fun onRequestSuccess(data: VoiceChatRoomMemberChangeEntity) {
      }

      // The overlay is always hidden; only the three listed server error codes also trigger a
      // reload, and other errors leave the list as it is.
      override fun onRequestFailed(errno: Int, errMsg: String?) {
        flChatRoomMicApplyLoading?.visibility = View.GONE

        when (errno) {
          443110, 443121, 443123 -> {
            clearListAndRequestNewData()
          }
        }
      }

      override fun onParseData(jsonObject: JSONObject?): VoiceChatRoomMemberChangeEntity? {
        // A null body parses to null instead of an entity.
        return if (jsonObject == null) null else VoiceChatRoomMemberChangeEntity(jsonObject)
      }

    }).interfaceName("/v3/api/room/seat/apply/agree").httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        .param("roomId", mRoomId)
        .param("userId", userId)
        .buildWithSerTimeOwn()
        .enqueue()
  }

  /**
   * 拒绝申请用户
   */
  internal fun ignoreApplyUsers(userId: Int) {
    // Same guards as agree; the id arrives as an Int and is sent as its decimal string.
    val context = activity ?: return
    val mRoomId = roomId
    if (mRoomId == null || mRoomId.isEmpty()) {
      return
    }
    OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Any>() {
      override fun onRequestStart() {
        flChatRoomMicApplyLoading?.visibility = View.VISIBLE
      }

      // Both success overloads behave the same: they hide the overlay and reload from the first
      // page.
      override fun onRequestSuccess(data: Any, serverTimeMillis: Long) {
        flChatRoomMicApplyLoading?.visibility = View.GONE
        clearListAndRequestNewData()
      }

      override fun onRequestSuccess(data: Any) {
        flChatRoomMicApplyLoading?.visibility = View.GONE
        clearListAndRequestNewData()
      }

      override fun onRequestFailed(errno: Int, errMsg: String?) {
        flChatRoomMicApplyLoading?.visibility = View.GONE
      }

      override fun onParseData(jsonObject: JSONObject?): Any {
        return OwnRequest.OwnRequestCallback.GENERIC_OBJECT
      }

      // When the response carries seatApplyNum, the count is synced into the room manager and a
      // cancel-seat-apply message with both server times is sent. A value that getInt cannot read
      // throws, and the empty catch swallows it, so the request is still treated as a success.
      override fun onParseData(jsonObject: JSONObject?, serverTimeMillis: Long): Any {
        if (jsonObject != null && jsonObject.has("seatApplyNum")) {
          try {
            val seatApplyNum = jsonObject.getInt("seatApplyNum")
            val manager = currentVoiceChatNullableInstance
            if (manager != null) {
              manager.provideConsole().member().syncSeatApplyNum(seatApplyNum)
              manager.sendRoomCancelSeatApplyMessageMessage(mRoomId, serverTimeMillis, seatApplyNum, userId, VoiceChatRoomConfig.provideServerTimeMillis())
            }
          } catch (e: Exception) {
          }
        }
        return OwnRequest.OwnRequestCallback.GENERIC_OBJECT
      }
    }).interfaceName("/v3/api/room/seat/apply").httpMethodEnum(HttpMethodEnum.DELETE).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("roomId", mRoomId)
        .param("userId", userId.toString())
        .buildWithSerTimeOwn().enqueue()
  }

  fun addNewGuessSongApplyUser(entity: MicApplyUserEntity) {
    // Uses the adapter's GuessSong-specific add and then shows the list state, as addNewApplyUser
    // does.
    mAdapter.addGuessSongData(entity)
    sflChatRoomMicApplyMic?.setState(3)
  }

  // 接口定义
  interface OnPlayModeListener {
    fun onPlayModeClick()
  }

  companion object {
    @JvmStatic
    fun make(activity: FragmentActivity
             , roomId: String?
             , playModeEnum: VoiceChatRoomConfig.VoiceRoomPlayModeEnum
             , micPermissionEnum: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum
             , isTeamIconValid: Boolean/*是否显示组队头像*/
             , listener: OnPlayModeListener
    ): ChatRoomMicApplyDialogFragment {
      // The dependent activity and the listener are set directly on the new instance; everything
      // onViewCreated reads goes into the arguments bundle below.
      val dialogFragment = ChatRoomMicApplyDialogFragment().apply {
          setDependentActivity(activity)
          this.listener = listener
        }

      var bundle = Bundle()
      bundle.putString("roomId", roomId)
      bundle.putSerializable("room_play_mode", playModeEnum)
      bundle.putSerializable("roomType", micPermissionEnum)
      bundle.putBoolean("room_boolean", isTeamIconValid)
      dialogFragment.arguments = bundle
      return dialogFragment
    }
  }

}
