/*
 * Drives one guess-song ranking page. It reads the ranking type from the intent, asks the model
 * for data on the first resume, and turns each response into podium, list, period-picker, header
 * and bottom-row updates on the view. The period state (mPPeriod, mPeriodsSelectIndex, startTime,
 * endTime, mPNum) is rewritten from each successful response and feeds the next request.
 * onIViewCreated registers this presenter as the model callback, so it has to run before any
 * request for results to arrive. Refresh state is published through the activity's fragment
 * manager only while the page is resumed.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.homepage.rank

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.ranking.GuessSongRankingChoosePeriodsFragment
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.guess.ranking.GuessRankingEntity
import com.pelnoren.chunk.model.guess.ranking.GuessRankingPeriodsEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

import kotlin.math.min

class GuessSongRankDetailPresenter : GuessSongRankDetailContract.IPresenter(),
    GuessSongRankDetailContract.IModel.GuessRankingCallback {
    /**当前选择类型*/
    private var mType : Int = 0
    /**
     * Holds the periods from the last response in the same order as list, so index i in the picker
     * maps to mPPeriodsList[i].
     */
    private var mPPeriodsList = arrayListOf<GuessRankingPeriodsEntity>()
    /**
     * A startTime of 0 marks the ongoing, competing period at index 0. It decides the empty-state
     * text and whether the "my rank" bottom row is shown.
     */
    private var startTime : Long = 0
    private var endTime : Long = 0
    /**
     * Holds the period number shown in the header, taken from the period whose value equals
     * mPPeriod.
     */
    private var mPNum = 0
    /**选择的期数*/
    private var mPeriodsSelectIndex = 0
    /**当前请求的期数*/
    private var mPPeriod : Int = -1
    /**前三名*/
    private val mPTopThree : ArrayList<GuessRankingBodyEntity> by lazy{
        // Filled from the first at most three ranking entries; onShowHeadAvatar reads it by slot.
        arrayListOf<GuessRankingBodyEntity>()
    }
    /**
     * Ensures only the first resume triggers a request; later resumes only republish the refresh
     * state.
     */
    private var isInit = false
    /**当前页面是否是展示状态*/
    private var currentPagerResume = false
    /**
     * Once any request has succeeded, later failures only show a toast and the content already on
     * screen stays.
     */
    private var isHasDataSuccess = false
    private val mAdapter by lazy {
        // Built lazily with the current mType. If it is first accessed before
        // onIViewReceivedIntent sets mType, it keeps the default 0.
        GuessSongRankAdapter(mType).also {
            it.setOnAvatarClickListener(object :GuessSongRankAdapter.OnAvatarClickListener{
                override fun onAvatarClick(userEntity: BaseUserEntity) {
                    this@GuessSongRankDetailPresenter.onAvatarClick(userEntity)
                }
            })
        }
    }
    /**
     * Holds the picker labels, one per entry in mPPeriodsList. It stays empty until a response
     * brings periods, which makes choseTime return without showing anything.
     */
    private val list by lazy {
        arrayListOf<String>()
    }

    /**本期数字颜色*/
    private val mGuessRankNumTextColor: Int by lazy {
        // Evaluated once, on first use; any type other than the two constants gets the MVP colour.
        when (mType) {
            TYPE_MVP -> {
                R.color.color_ff721d
            }
            TYPE_PLAY -> {
                R.color.color_16b99f
            }
            else -> {
                R.color.color_ff721d
            }
        }
    }
    /**是否是当期页面刷新状态*/
    private var currentRefreshing = false

    companion object {
        /**MVP*/
        const val TYPE_MVP = 0

        /**答题*/
        const val TYPE_PLAY  = 1
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRecreate: Boolean, savedInstanceState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRecreate, savedInstanceState)
        intent?.let {
            // Defaults to 0 (TYPE_MVP) when the intent, its extras or the key is missing.
            mType = it.extras?.getInt("type", 0) ?: 0
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel?.setCallback(this@GuessSongRankDetailPresenter)
        // Resets the header and clears the podium before any data arrives.
        initHeadState()
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // Must be set before notifyRefreshState, which returns early while the page is not
        // resumed.
        currentPagerResume = true
        notifyRefreshState()
        if(isInit) {
            return
        }
        isInit = true
        request()
    }

    override fun getAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return mAdapter
    }

    override fun getCurrentType(): Int {
        return mType
    }

    override fun request(isShowLoading: Boolean) {
        mView?.provideFragmentAct()?.let {
            mModel?.request(it, mType, mPPeriod,isShowLoading)
        // currentRefreshing becomes true only when an activity is available. Without one, the
        // broadcast below reports false.
        currentRefreshing = true
        }
        notifyRefreshState()
    }

    override fun choseTime() {
       mView?.provideFragmentAct()?.let {
           if(list.size == 0){
               return
           }
            GuessSongRankingChoosePeriodsFragment.newInstance(it,list,mPeriodsSelectIndex).also {
                it.setOnSelectListener(object : GuessSongRankingChoosePeriodsFragment.OnSelectListener{
                    override fun onSelect(index: Int) {
                        // An out-of-range index leaves mPPeriod unchanged. mPeriodsSelectIndex is
                        // not updated here; the next success sets it by matching the returned
                        // currentPeriod.
                        if (mPPeriodsList.size - 1 >= index) {
                            mPPeriod = mPPeriodsList[index].period!!
                        }
                        // Picking the entry that is already selected sends no request.
                        if (mPeriodsSelectIndex == index) {
                            return
                        }
                        request(true)
                    }
                })
            }.show()
        }
    }

    override fun onGuessRankingSuccess(info: GuessRankingEntity?) {
        // The flags are cleared before the null check, so the refresh indicator stops even when
        // info is null.
        isHasDataSuccess = true
        currentRefreshing = false
        notifyRefreshState()
        if (info == null) {
            return
        }
        mView?.provideFragmentAct()?.let {
            if (it.isFinishing) {
                return
            }
            mView?.onGuessRankingSuccess()
            // Resets the header state before the podium is refilled below.
            initHeadState()
            BaseUserConfig.ins().setGuessSongRankWebUrl(info.explainUrl)
            // The server's currentPeriod replaces the requested one and is used below to find the
            // selected picker entry.
            mPPeriod = info.currentPeriod!!
            mPTopThree.clear()
            val urnkingList = info.rankings
            if(!urnkingList.isNullOrEmpty()){
                val rankingData = arrayListOf<GuessRankingBodyEntity>()
                // Example: with 5 entries, the podium gets indices 0 to 2 and the adapter gets 3
                // to 4. With 2 entries, the podium gets both, slot 3 receives null and the adapter
                // is cleared.
                mPTopThree.addAll(urnkingList.subList(0,min(urnkingList.size,3)))
                if(urnkingList.size > 3){
                    rankingData.addAll(urnkingList.subList(3,urnkingList.size))
                    mAdapter.setData(rankingData)
                }else{
                    mAdapter.clearData()
                }
                mView?.let {mIGuessSongRankDetailView->
                    for (indexTopThree in 0..2) {
                        // Every one of the three slots gets either an entry or null, so a slot
                        // from an earlier response never lingers.
                        when (indexTopThree) {
                            0 -> {
                                if (mPTopThree.size > indexTopThree) {
                                    mIGuessSongRankDetailView.onGuessRankingPodium1(mPTopThree[indexTopThree])
                                } else {
                                    mIGuessSongRankDetailView.onGuessRankingPodium1(null)
                                }
                            }

                            1 -> {
                                if (mPTopThree.size > indexTopThree) {
                                    mIGuessSongRankDetailView.onGuessRankingPodium2(mPTopThree[indexTopThree])
                                } else {
                                    mIGuessSongRankDetailView.onGuessRankingPodium2(null)
                                }
                            }

                            2 -> {
                                if (mPTopThree.size > indexTopThree) {
                                    mIGuessSongRankDetailView.onGuessRankingPodium3(mPTopThree[indexTopThree])
                                } else {
                                    mIGuessSongRankDetailView.onGuessRankingPodium3(null)
                                }
                            }
                        }
                    }

                }
            }else{
                // Null or empty rankings clear both the list and the podium.
                mAdapter.clearData()
                mView?.onEmptyGuessRankPodiumOther()
            }
            // The periods and labels are replaced only when the response carries periods;
            // otherwise the previous labels and selection remain.
            if(!info.periods.isNullOrEmpty()){
                mPPeriodsList.clear()
                mPPeriodsList.addAll(info.periods!!)
                list.clear()
               info.periods?.let {infoPeriodsList->
                   infoPeriodsList.forEachIndexed { i ,entity ->
                       val startMonth = TimeFormat.getTime(entity.startTime!!, TimeFormat.Pattern.MM).let {each->
                           if(TextUtils.isEmpty(each)){
                               "0"
                           }else{
                               each
                           }
                       }

                       // Like startMonth, an empty formatted part becomes "0". Each part later
                       // goes through toInt, so "03" is shown as "3".
                       val endMonth = TimeFormat.getTime(entity.endTime!!, TimeFormat.Pattern.MM).let {each->
                           if(TextUtils.isEmpty(each)){
                               "0"
                           }else{
                               each
                           }
                       }

                       val startDay = TimeFormat.getTime(entity.startTime!!, TimeFormat.Pattern.dd).let {each->
                           if(TextUtils.isEmpty(each)){
                               "0"
                           }else{
                               each
                           }
                       }

                       val endDay = TimeFormat.getTime(entity.endTime!!, TimeFormat.Pattern.dd).let {each->
                           if(TextUtils.isEmpty(each)){
                               "0"
                           }else{
                               each
                           }
                       }

                       var str = ""
                       info.periods?.let {thisPeriods->
                           if(i > 0){
                               // Index 0 is the ongoing period and is labelled with only its end
                               // date; later entries show the full start-to-end range.
                               str = it.getString(R.string.guess_rank_time_text,thisPeriods[i].num.toString(),startMonth.toInt().toString(),startDay.toInt().toString(),endMonth.toInt().toString(),endDay.toInt().toString())
                           }else{
                               str = it.getString(R.string.guess_rank_competing_time_text,thisPeriods[i].num.toString(),endMonth.toInt().toString(),endDay.toInt().toString())
                           }
                           list.add(str)
                           // The entry matching mPPeriod sets the selection index, range and
                           // number. If no entry matches, the previous values stay.
                           if(thisPeriods[i].period  == mPPeriod){
                               mPeriodsSelectIndex = i
                               // A start of 0 for index 0 is what later code reads as "ongoing
                               // period".
                               startTime = if(i == 0){
                                   0
                               }else{
                                   thisPeriods[i].startTime!!
                               }
                               endTime = thisPeriods[i].endTime!!
                               mPNum = thisPeriods[i].num!!
                           }
                       }

                   }
               }
            }

            // The header receives the period number, the update time and the range; startTime is 0
            // for the ongoing period.
            mView?.onGuessRankingTimeAndTipSuccess(mPNum,info.lastUpdateTime!!,startTime,endTime)

            // The empty text depends on whether the period is ongoing. Null rankings, as opposed
            // to an empty list, show no empty state here.
            if(startTime == 0L){  //竞争
                if(urnkingList != null && urnkingList.isEmpty()){
                    mView?.onGuessRankingEmpty(mGuessRankNumTextColor,it.getString(R.string.guess_home_competing_text))
                    mView?.onGuessRankingTimeAndTipState(View.GONE)
                }
            }else{
                if(urnkingList != null && urnkingList.isEmpty()){
                    mView?.onGuessRankingEmpty(mGuessRankNumTextColor,it.getString(R.string.guess_home_no_data))
                    mView?.onGuessRankingTimeAndTipState(View.GONE)
                }
            }

            // The personal rank row is bound only for the ongoing period, and the adapter footer
            // flag is switched together with it.
            if(info.me != null && startTime == 0L){
                mView?.getBottomView()?.let { bottomView ->
                    GuessSongMyRankViewHolder(bottomView,mType).also {
                        it.onBindUI(info.me!!)
                        it.setOnAvatarClickListener(object :GuessSongMyRankViewHolder.OnAvatarClickListener{
                            override fun onAvatarClick(userEntity: BaseUserEntity) {
                                this@GuessSongRankDetailPresenter.onAvatarClick(userEntity)
                            }

                        })
                    }
                }

                mAdapter.setNeedFooter(true)

            }else{
                mView?.getBottomView()?.apply {
                    // INVISIBLE keeps the row's layout space, unlike GONE.
                    visibility = View.INVISIBLE
                }
                mAdapter.setNeedFooter(false)
            }
        }
    }

    override fun onGuessRankingFailure(errno: Int, msg: String?) {
        // The toast always appears, but the view's failure state is shown only until the first
        // success.
        ToastUtils.showText(R.string.guess_rank_request_failure_text)
        currentRefreshing = false
        notifyRefreshState()
        if(isHasDataSuccess){
            return;
        }
        mView?.onGuessRankingFailure(errno, msg)
    }
    /**
     * Ignores a null user or a finishing activity; otherwise opens the user panel for that user.
     */
    fun onAvatarClick(userEntity: BaseUserEntity?) {
        userEntity?.let { baseUserEntity ->
            mView?.provideFragmentAct()?.let {fragmentActivity->
                if (fragmentActivity.isFinishing){
                    return
                }
                UserPanelDialog.showWithPart2Source(
                    fragmentActivity,
                    "voice_chat_guess_song_rank",
                    baseUserEntity.userId,
                    baseUserEntity,
                    false,
                    FollowConfig.FollowSource.GUESS_FOLLOW,
                    null,
                    "songquizHome"
                );
            }
        }
    }

    /**
     * number is a zero-based podium slot; a slot without an entry or without a user is ignored.
     */
    override fun onShowHeadAvatar(number: Int){
        if (mPTopThree.size > number) {
            mPTopThree[number].user?.let {
                onAvatarClick(it)
            }
        }
    }


    /**
     * Types other than the two constants skip the header setup and only clear the podium.
     */
    fun initHeadState(){
        when(mType){
            TYPE_MVP ->{
                mView?.onInitHeadViewStateMVP()
            }

            TYPE_PLAY ->{
                mView?.onInitHeadViewStatePlay()
            }
        }
        mView?.onEmptyGuessRankPodiumOther()
    }

    /**
     *  处理fragment 之间的交互
     * */
    private fun notifyRefreshState() {
        // Only a resumed page publishes, so a paused page cannot overwrite the state reported by
        // the visible one.
        if(!currentPagerResume){
            return
        }
        mView?.provideFragmentAct()?.let {
            // Listeners registered on this fragment manager for "request_key" receive the
            // refreshing flag under "result_key".
            it.supportFragmentManager.setFragmentResult("request_key",
                Bundle().also {
                    it.putBoolean("result_key", currentRefreshing)
                })
        }
    }

}
