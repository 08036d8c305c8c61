/*
 * Lets the user pick one of three backpack box kinds, set a send count, a time and a target room
 * code, and then send the boxes. The activity itself holds no selection state. Each tap is
 * forwarded to mPresenter, and the presenter answers through the IView callbacks (freshBoxView,
 * onReceiveDistributeCountChange, onReceiveSelectTimeClick, onReceiveDistributeCountLimit and the
 * request results), which only redraw views. initData puts the state layout into loading and asks
 * for every box, and the detail success or failure callback then switches that layout. The submit
 * button is re-evaluated by checkSubmitEnable after every count, time, box or room-field change,
 * and a successful send resets the form and stores the consumed box info as the activity result.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.box

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseSoftKeyboardMVPFrameActivity
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.TopView
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity
import com.pelnoren.chunk.model.user.gift.OtherRecordInfo
import com.pelnoren.party.R

/**
 * 赠送宝箱页面
 */
class BackpackDistributeBoxActivity : BaseSoftKeyboardMVPFrameActivity<BackpackDistributeBoxPresenter, BackpackDistributeBoxModule>(), BackpackDistributeBoxContract.IView {

    /**
     * Title bar; the id of its left layout is matched in onClickListener to go back.
     */
    private var title: TopView? = null

    /**
     * stateLayout
     */
    private var backpackDistributeBoxLayoutState: StateFrameLayout? = null

    /**
     * 黄金宝箱背景
     */
    private var backpackDistributeBoxIvBoxGoldBackground: ImageView? = null

    /**
     * 黄金宝箱
     */
    private var backpackDistributeBoxIvBoxGold: ImageView? = null

    /**
     * 黄金宝箱选中标识
     */
    private var backpackDistributeBoxIvBoxGoldSelect: ImageView? = null

    /**
     * 黄金宝箱名称
     */
    private var backpackDistributeBoxTvBoxGold: TextView? = null

    /**
     * 黄金宝箱剩余数量
     */
    private var backpackDistributeBoxTvBoxGoldNum: TextView? = null

    /**
     * 白银宝箱背景
     */
    private var backpackDistributeBoxIvBoxSliverBackground: ImageView? = null

    /**
     * 白银宝箱
     */
    private var backpackDistributeBoxIvBoxSliver: ImageView? = null

    /**
     * 白银宝箱选中标识
     */
    private var backpackDistributeBoxIvBoxSliverSelect: ImageView? = null

    /**
     * 白银宝箱名称
     */
    private var backpackDistributeBoxTvBoxSliver: TextView? = null

    /**
     * 白银宝箱剩余数量
     */
    private var backpackDistributeBoxTvBoxSliverNum: TextView? = null

    /**
     * 青铜宝箱背景
     */
    private var backpackDistributeBoxIvBoxCopperBackground: ImageView? = null

    /**
     * 青铜宝箱
     */
    private var backpackDistributeBoxIvBoxCopper: ImageView? = null

    /**
     * 青铜宝箱选中标识
     */
    private var backpackDistributeBoxIvBoxCopperSelect: ImageView? = null

    /**
     * 青铜宝箱名称
     */
    private var backpackDistributeBoxTvBoxCopper: TextView? = null

    /**
     * 青铜宝箱剩余数量
     */
    private var backpackDistributeBoxTvBoxCopperNum: TextView? = null

    /**
     * 宝箱赠送数量减
     */
    private var backpackDistributeBoxIvDistributeNumReduce: ImageView? = null

    /**
     * 宝箱赠送数量加
     */
    private var backpackDistributeBoxIvDistributeNumAdd: ImageView? = null

    /**
     * 宝箱赠送数量
     */
    private var backpackDistributeBoxTvDistributeNum: TextView? = null

    /**
     * 宝箱赠送对象房间号码
     */
    private var backpackDistributeBoxEtDistributeRoomNum: EditText? = null

    /**
     * 宝箱赠送时间选择
     */
    private var backpackDistributeBoxTvDistributeTimeNum: TextView? = null

    /**
     * 宝箱赠送
     */
    private var backpackDistributeBoxTvDistributeSubmit: TextView? = null

    /**
     * 房间或者语音房
     */
    private var roomTypeRadioGroup:RadioGroup? = null

    companion object {
        /**
         *
         * @param activity
         * @param itemId     默认选中的宝箱id
         * @param roomCode 默认的房间号
         * @param isVoiceChat 默认是否是语音房
         */
        @JvmStatic
        fun open(activity: Activity, itemId: Int, requestCode: Int, roomCode: String? = null, isVoiceChat:Boolean = false) {
            // The extra keys "id", "roomCode" and "roomType" written here must match whatever
            // reads this intent on the receiving side.
            val intent = Intent(activity, BackpackDistributeBoxActivity::class.java)
            intent.putExtra("id", itemId)
            // A null or empty room code is not put at all, so the extra is absent rather than
            // blank.
            if (roomCode != null && roomCode.isNotEmpty()) {
                intent.putExtra("roomCode", roomCode)
            }

            // "roomType" is always written: VoiceChat when isVoiceChat is true, otherwise Normal.
            if(isVoiceChat){
                intent.putExtra("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type)
            }else{
                intent.putExtra("roomType", RoomConfig.RoomTypeEnum.Normal.type)
            }

            // Started for a result so the caller receives the "box_consume_info" extra that
            // onRequestDistributeSuccess sets with RESULT_OK.
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun buildIntent(context: Context, itemId: Int, roomCode: String? = null): Intent {
            // Unlike open, this builder never writes the "roomType" extra, so callers that use it
            // get no explicit room type.
            val intent = Intent(context, BackpackDistributeBoxActivity::class.java)
            intent.putExtra("id", itemId)
            if (roomCode != null && roomCode.isNotEmpty()) {
                intent.putExtra("roomCode", roomCode)
            }

            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as an application or service context.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    override fun initData() {
        // 1: loading
        backpackDistributeBoxLayoutState?.setState(1)
        // The answer comes back through freshBoxView and onRequestBoxDetailSuccess or
        // onRequestBoxDetailFail.
        mPresenter.requestAllBox()
    }

    override fun provideModel(): BackpackDistributeBoxModule {
        return BackpackDistributeBoxModule()
    }

    override fun providePresenter(): BackpackDistributeBoxPresenter {
        return BackpackDistributeBoxPresenter()
    }

    override fun initViews() {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.layout_backpack_distribute_box)
        supportStatusBar(true)
        title = findViewById(R.id.backpackDistributeBox_title)
        title?.initCommonTop(R.string.backpack_distribute_box_title)
        // One shared onClickListener serves the back button, the three boxes, the time field and
        // submit; it tells them apart by view id.
        title?.leftlayout?.setOnClickListener(onClickListener)
        supportTitleView(title, true)

        backpackDistributeBoxLayoutState = findViewById(R.id.backpackDistributeBox_layoutState)
        // Retry simply reruns initData, which shows loading again and re-requests all boxes.
        backpackDistributeBoxLayoutState?.resetOnRetryListener {
            initData()
        }

        backpackDistributeBoxIvBoxGoldBackground = findViewById(R.id.backpackDistributeBox_ivBoxGoldBackground)
        backpackDistributeBoxIvBoxGold = findViewById(R.id.backpackDistributeBox_ivBoxGold)
        backpackDistributeBoxIvBoxGoldSelect = findViewById(R.id.backpackDistributeBox_ivBoxGoldSelect)
        backpackDistributeBoxTvBoxGold = findViewById(R.id.backpackDistributeBox_tvBoxGold)
        backpackDistributeBoxTvBoxGoldNum = findViewById(R.id.backpackDistributeBox_tvBoxGoldNum)
        // For each box only the background image is clickable; a tap on it reaches the presenter
        // as index 0, 1 or 2.
        backpackDistributeBoxIvBoxGoldBackground?.setOnClickListener(onClickListener)

        backpackDistributeBoxIvBoxSliverBackground = findViewById(R.id.backpackDistributeBox_ivBoxSliverBackground)
        backpackDistributeBoxIvBoxSliver = findViewById(R.id.backpackDistributeBox_ivBoxSliver)
        backpackDistributeBoxIvBoxSliverSelect = findViewById(R.id.backpackDistributeBox_ivBoxSliverSelect)
        backpackDistributeBoxTvBoxSliver = findViewById(R.id.backpackDistributeBox_tvBoxSliver)
        backpackDistributeBoxTvBoxSliverNum = findViewById(R.id.backpackDistributeBox_tvBoxSliverNum)
        backpackDistributeBoxIvBoxSliverBackground?.setOnClickListener(onClickListener)

        backpackDistributeBoxIvBoxCopperBackground = findViewById(R.id.backpackDistributeBox_ivBoxCopperBackground)
        backpackDistributeBoxIvBoxCopper = findViewById(R.id.backpackDistributeBox_ivBoxCopper)
        backpackDistributeBoxIvBoxCopperSelect = findViewById(R.id.backpackDistributeBox_ivBoxCopperSelect)
        backpackDistributeBoxTvBoxCopper = findViewById(R.id.backpackDistributeBox_tvBoxCopper)
        backpackDistributeBoxTvBoxCopperNum = findViewById(R.id.backpackDistributeBox_tvBoxCopperNum)
        backpackDistributeBoxIvBoxCopperBackground?.setOnClickListener(onClickListener)

        backpackDistributeBoxIvDistributeNumAdd = findViewById(R.id.backpackDistributeBox_ivDistributeNumAdd)
        backpackDistributeBoxTvDistributeNum = findViewById(R.id.backpackDistributeBox_tvDistributeNum)
        backpackDistributeBoxIvDistributeNumReduce = findViewById(R.id.backpackDistributeBox_ivDistributeNumReduce)
        // The plus and minus buttons get both a click and a long-click listener. Because the
        // long-click handler returns true, Android delivers no click afterwards, so a long press
        // changes the count by one step only.
        backpackDistributeBoxIvDistributeNumAdd?.setOnClickListener(onViewClickListener)
        backpackDistributeBoxIvDistributeNumReduce?.setOnClickListener(onViewClickListener)
        backpackDistributeBoxIvDistributeNumAdd?.setOnLongClickListener(onLongClickListener)
        backpackDistributeBoxIvDistributeNumReduce?.setOnLongClickListener(onLongClickListener)

        backpackDistributeBoxEtDistributeRoomNum = findViewById(R.id.backpackDistributeBox_etDistributeRoomNum)
        // Every edit of the room number re-runs checkSubmitEnable.
        backpackDistributeBoxEtDistributeRoomNum?.addTextChangedListener(textWatcher)

        backpackDistributeBoxTvDistributeTimeNum = findViewById(R.id.backpackDistributeBox_tvDistributeTimeNum)
        backpackDistributeBoxTvDistributeTimeNum?.setOnClickListener(onClickListener)
        backpackDistributeBoxTvDistributeSubmit = findViewById(R.id.backpackDistributeBox_tvDistributeSubmit)
        backpackDistributeBoxTvDistributeSubmit?.setOnClickListener(onClickListener)
        roomTypeRadioGroup = findViewById(R.id.roomType)
        // The initial radio choice comes from presenter.defaultType(); any value other than the
        // VoiceChat type checks the common room button.
        if(mPresenter.defaultType() == RoomConfig.RoomTypeEnum.VoiceChat.type){
            roomTypeRadioGroup?.check(R.id.voiceChatRoom)
        }else{
            roomTypeRadioGroup?.check(R.id.commonRoom)
        }
    }

    /**
     * Resets all three boxes to the unselected look and then highlights only currentType with the
     * stroke background and select mark; a value outside 0..2 leaves none highlighted. For
     * example, currentType 1 with defaultDistributeCount 5 frames the silver box and shows "5".
     */
    override fun freshBoxView(goldNum: BackpackItemDetailEntity?, sliverNum: BackpackItemDetailEntity?, copperNum: BackpackItemDetailEntity?, currentType: Int, defaultDistributeCount: Int) {
        freshBoxViewUnSelectGold(this, goldNum)
        freshBoxViewUnSelectSliver(this, sliverNum)
        freshBoxViewUnSelectCopper(this, copperNum)

        // 0: 金宝箱, 1: 银宝箱, 2: 铜宝箱
        when (currentType) {
            0 -> {
                backpackDistributeBoxIvBoxGoldBackground?.setBackgroundResource(R.drawable.shape_solid_none_stroke_ff583c_1_5dp_radius_4dp)
                backpackDistributeBoxIvBoxGoldSelect?.visibility = View.VISIBLE
            }

            1 -> {
                backpackDistributeBoxIvBoxSliverBackground?.setBackgroundResource(R.drawable.shape_solid_none_stroke_ff583c_1_5dp_radius_4dp)
                backpackDistributeBoxIvBoxSliverSelect?.visibility = View.VISIBLE
            }

            2 -> {
                backpackDistributeBoxIvBoxCopperBackground?.setBackgroundResource(R.drawable.shape_solid_none_stroke_ff583c_1_5dp_radius_4dp)
                backpackDistributeBoxIvBoxCopperSelect?.visibility = View.VISIBLE
            }

        }

        backpackDistributeBoxTvDistributeNum?.text = defaultDistributeCount.toString()
        // The count text is written first, then the presenter recomputes whether add or reduce is
        // allowed, and last the submit state is refreshed.
        mPresenter.initDistributeCountAddOrReduceValidStatus()
        checkSubmitEnable()
    }

    /**
     * 房间号自动带出
     */
    override fun freshRoomCode(roomCode:String?){
        // setText fires textWatcher, so the submit state follows an auto-filled room code too.
        backpackDistributeBoxEtDistributeRoomNum?.setText(roomCode)
    }

    override fun onReceiveDistributeCountChange(distributeCount: Int) {
        // The number shown is taken as given from the presenter; no bounds check is made here.
        backpackDistributeBoxTvDistributeNum?.text = distributeCount.toString()
        checkSubmitEnable()
    }

    override fun onReceiveSelectTimeClick(timeMillis: Long) {
        // Today is judged by server time. Today shows the "today" string, a space and HH:mm, for
        // example "today 14:30"; any other day shows MM_dd_HH_mm.
        if (TimeFormat.isTodayByServerTime(timeMillis)) {
            val show = StringBuilder()
            show.append(getString(R.string.backpack_distribute_box_today))
            // The text is built and set only when the time view exists.
            backpackDistributeBoxTvDistributeTimeNum?.let {
                show.append(getString(R.string.space))
                show.append(TimeFormat.getTime(timeMillis, TimeFormat.Pattern.HH_mm))
                it.text = show
            }
        } else {
            backpackDistributeBoxTvDistributeTimeNum?.text = TimeFormat.getTime(timeMillis, TimeFormat.Pattern.MM_dd_HH_mm)
        }
        // The chosen time can change whether the presenter reports count and time as usable, so
        // submit is re-evaluated.
        checkSubmitEnable()
    }

    override fun onRequestBoxDetailSuccess() {
        // 3: success
        backpackDistributeBoxLayoutState?.setState(3)
    }

    override fun onRequestBoxDetailFail() {
        // 2: failed
        backpackDistributeBoxLayoutState?.setState(2)
    }

    override fun onRequestDistributeSuccess() {
        // The count is reset to "0" and the time to its hint. Clearing the room field fires
        // textWatcher, which disables submit because the field is now empty.
        backpackDistributeBoxTvDistributeNum?.text = "0"
        backpackDistributeBoxTvDistributeTimeNum?.text = getString(R.string.backpack_distribute_box_distribute_time_hint)
        backpackDistributeBoxEtDistributeRoomNum?.setText(null)
        mPresenter.initDistributeCountAddOrReduceValidStatus()

        val intent = Intent()
        // setResult does not finish the activity; the user stays on the page, and each later
        // success replaces the stored result.
        intent.putExtra("box_consume_info", mPresenter.provideConsumedBoxInfo())
        setResult(Activity.RESULT_OK, intent)

    }

    override fun onRequestDistributeFail(errno: Int, errMsg: String?) {
    }

    override fun onRequestCheckSuccess(roomCode: String?, roomId: Int?, name: String?) {
    }

    override fun onRequestCheckFail(errno: Int, errMsg: String?) {
    }

    override fun onReceiveDistributeCountLimit(limitReduce: Boolean?, limitAdd: Boolean?) {
        // A null flag leaves that button untouched. True means the limit is reached, so the button
        // gets the inoperable icon and is disabled. For example, limitReduce = true with limitAdd
        // = null disables minus and leaves plus as it was.
        limitReduce?.let {
            backpackDistributeBoxIvDistributeNumReduce?.setImageResource(if (it) R.drawable.sendbox_number_decrease_inoperable else R.drawable.sendbox_number_decrease_operable)
            backpackDistributeBoxIvDistributeNumReduce?.isEnabled = limitReduce.not()
        }

        limitAdd?.let {
            backpackDistributeBoxIvDistributeNumAdd?.setImageResource(if (it) R.drawable.sendbox_number_increase_inoperable else R.drawable.sendbox_number_increase_operable)
            backpackDistributeBoxIvDistributeNumAdd?.isEnabled = limitAdd.not()
        }
    }

    private val onViewClickListener = View.OnClickListener { v ->
        when (v?.id) {
            // Views are matched by id, so these views must keep distinct ids in the layout.
            backpackDistributeBoxIvDistributeNumAdd?.id -> {
                mPresenter.onBoxCountAddClick()
            }

            backpackDistributeBoxIvDistributeNumReduce?.id -> {
                mPresenter.onBoxCountReduceClick()
            }
        }
    }

    private val onLongClickListener = View.OnLongClickListener { v ->
        when (v?.id) {
            backpackDistributeBoxIvDistributeNumAdd?.id -> {
                // Returns true so the long press is consumed and no click follows.
                mPresenter.onBoxCountAddClick()
                true
            }

            backpackDistributeBoxIvDistributeNumReduce?.id -> {
                mPresenter.onBoxCountReduceClick()
                true
            }

            else -> false
        }
    }

    /**
     * 触摸+-号按钮时增加或者减少数量
     */
    private val onTouchListener = View.OnTouchListener { v, event ->
        when (v?.id) {
            // This handler calls the presenter on every touch event it receives, not only on the
            // press, and returns true to consume each one.
            backpackDistributeBoxIvDistributeNumAdd?.id -> {
                mPresenter.onBoxCountAddClick()
                true
            }

            backpackDistributeBoxIvDistributeNumReduce?.id -> {
                mPresenter.onBoxCountReduceClick()
                true
            }

            else -> {
                // Views other than plus and minus get a performClick, and false is returned so
                // normal touch handling continues.
                v?.performClick()
                false
            }
        }
    }

    private fun checkSubmitEnable() {
        backpackDistributeBoxTvDistributeSubmit?.let {
            // Submit is enabled only when the presenter reports a usable count and time and the
            // room field is non-empty; a valid count and time with an empty room field still
            // leaves it disabled.
            it.isEnabled = mPresenter.provideIsBoxCountAndTimeAvailable() && backpackDistributeBoxEtDistributeRoomNum?.text?.toString()?.isNotEmpty() == true
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            checkSubmitEnable()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Dispatches taps by view id; box indices here match freshBoxView: 0 is gold, 1 is silver, 2
     * is copper.
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                title?.leftlayout?.id -> {
                    onBackPressed()
                }

                backpackDistributeBoxIvBoxGoldBackground?.id -> {
                    mPresenter.onBoxTypeClick(0)
                }

                backpackDistributeBoxIvBoxSliverBackground?.id -> {
                    mPresenter.onBoxTypeClick(1)
                }

                backpackDistributeBoxIvBoxCopperBackground?.id -> {
                    mPresenter.onBoxTypeClick(2)
                }

                backpackDistributeBoxTvDistributeTimeNum?.id -> {
                    // The presenter handles time picking, and its result comes back through
                    // onReceiveSelectTimeClick.
                    mPresenter.onBoxDistributeTimeClick()
                }

                backpackDistributeBoxTvDistributeSubmit?.id -> {
                    val roomType : String
                    // checkedRadioButtonId is -1 when nothing is checked, and that case, like any
                    // id other than voiceChatRoom, maps to the Room type.
                    val checkId = roomTypeRadioGroup?.checkedRadioButtonId
                    if(checkId == R.id.voiceChatRoom){
                        roomType = OtherRecordInfo.RoomTypeEnum.VoiceChat.type
                    }else{
                        roomType = OtherRecordInfo.RoomTypeEnum.Room.type
                    }
                    if(!TextUtils.isEmpty(roomType)){
                        // Count and room code are passed as raw strings, possibly null; parsing
                        // and validation are left to the presenter.
                        mPresenter.onBoxDistributeClick(roomType, backpackDistributeBoxTvDistributeNum?.text?.toString(), backpackDistributeBoxEtDistributeRoomNum?.text?.toString())
                    }
                }
            }
        }
    }

    /**
     * 设置未选中的铜宝箱
     */
    private fun freshBoxViewUnSelectCopper(activity: BackpackDistributeBoxActivity, boxNum: BackpackItemDetailEntity?) {
        // A null entity shows count 0, a null name and a null icon URL. Background resource 0
        // clears the background, which removes any selection stroke. The text color is yc_80b when
        // the count is above zero and yc_50b otherwise, and the same color is used for both the
        // name and the count.
        val num = boxNum?.num ?: 0
        activity.backpackDistributeBoxIvBoxCopperBackground?.setBackgroundResource(0)
        ImageLoader.ins().displayImage(boxNum?.iconNormalUrl, activity.backpackDistributeBoxIvBoxCopper)
        activity.backpackDistributeBoxIvBoxCopperSelect?.visibility = View.GONE
        val color = ContextCompat.getColor(activity, (if (num > 0) R.color.yc_80b else R.color.yc_50b))
        activity.backpackDistributeBoxTvBoxCopper?.setTextColor(color)
        activity.backpackDistributeBoxTvBoxCopper?.text = boxNum?.name
        activity.backpackDistributeBoxTvBoxCopperNum?.setTextColor(color)
        activity.backpackDistributeBoxTvBoxCopperNum?.text = activity.getString(R.string.backpack_distribute_box_num, NumberUtil.formatNumber(activity, num))
    }

    /**
     * 设置未选中的银宝箱
     */
    private fun freshBoxViewUnSelectSliver(activity: BackpackDistributeBoxActivity, boxNum: BackpackItemDetailEntity?) {
        // Same unselected reset as the copper helper, applied to the silver box views.
        val num = boxNum?.num ?: 0
        activity.backpackDistributeBoxIvBoxSliverBackground?.setBackgroundResource(0)
        ImageLoader.ins().displayImage(boxNum?.iconNormalUrl, activity.backpackDistributeBoxIvBoxSliver)
        activity.backpackDistributeBoxIvBoxSliverSelect?.visibility = View.GONE
        val color = ContextCompat.getColor(activity, (if (num > 0) R.color.yc_80b else R.color.yc_50b))
        activity.backpackDistributeBoxTvBoxSliver?.setTextColor(color)
        activity.backpackDistributeBoxTvBoxSliver?.text = boxNum?.name
        activity.backpackDistributeBoxTvBoxSliverNum?.setTextColor(color)
        activity.backpackDistributeBoxTvBoxSliverNum?.text = activity.getString(R.string.backpack_distribute_box_num, NumberUtil.formatNumber(activity, num))
    }

    /**
     * 设置未选中的金宝箱
     */
    private fun freshBoxViewUnSelectGold(activity: BackpackDistributeBoxActivity, boxNum: BackpackItemDetailEntity?) {
        // Same unselected reset as the copper helper, applied to the gold box views; freshBoxView
        // runs all three before it highlights one.
        val num = boxNum?.num ?: 0
        activity.backpackDistributeBoxIvBoxGoldBackground?.setBackgroundResource(0)
        ImageLoader.ins().displayImage(boxNum?.iconNormalUrl, activity.backpackDistributeBoxIvBoxGold)
        activity.backpackDistributeBoxIvBoxGoldSelect?.visibility = View.GONE
        val color = ContextCompat.getColor(activity, (if (num > 0) R.color.yc_80b else R.color.yc_50b))
        activity.backpackDistributeBoxTvBoxGold?.setTextColor(color)
        activity.backpackDistributeBoxTvBoxGold?.text = boxNum?.name
        activity.backpackDistributeBoxTvBoxGoldNum?.setTextColor(color)
        activity.backpackDistributeBoxTvBoxGoldNum?.text = activity.getString(R.string.backpack_distribute_box_num, NumberUtil.formatNumber(activity, num))
    }
}
