/*
 * Checks, when an activity starts, whether a mood draft was left by an interrupted save and, if
 * so, shows a short immersive hint that opens it. checkDraftImmersive stores the activity in a
 * weak reference and skips the editing and publishing screens. checkDraftIsExist reads and clears
 * the stored draft key, queries the draft on a background task, and posts showImmersiveHint to the
 * UI thread, delayed 2500 ms when a recording screen follows the activity in the stack. The hint's
 * check button calls toMoodEditActivity and dismisses the hint through a second weak reference.
 */
package com.pelnoren.chunk.controller.activity.mood

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.pelnoren.chunk.analysis.BehaviorManager
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.database.beat.WorkInfoDao
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.activity.mood.record.tool.MoodOpenDraftTask
import com.pelnoren.chunk.model.user.work.WorkInfo
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class CheckInProcessSaveDraftByRebootUtils {
    /**
     * Held weakly so pending tasks do not keep the activity alive; every use re-reads it and
     * checks isFinishing.
     */
    private var mReferenceAct: WeakReference<Activity>? = null

    /**
     * 查询是否引导 草稿
     */
    private fun checkDraftIsExist() {
        val saveDraftByInProcess = HelperUtils.getHelperInstance().saveDraftByInProcess
        LogUtil.d("----draft--草稿的key==", saveDraftByInProcess)
        // Zero or negative means no draft key was saved.
        if (saveDraftByInProcess <= 0) {
            return
        }

        // The key is reset before the query, so the hint is offered at most once per saved key
        // even when the query finds no row.
        HelperUtils.getHelperInstance().saveDraftByInProcess = 0


        // The database query runs off the main thread; building the hint needs the UI thread,
        // hence the nested task posted with postToUI.
        Task(1) { _, _, _ ->
            val mWorkInfo = WorkInfoDao().queryWorkDraftActivityInfo(saveDraftByInProcess)
            //数据性身份校验
            if (mWorkInfo != null) {
                //在有弹窗提示的情况，延迟一下吧
                val topActMoodRecord = isTopActMoodRecord()
                BehaviorManager.ins().saveMoodRecord(true)

                // Example: if the activity after the stored one is TalkMoodRecordActivity, the
                // hint waits 2500 ms; otherwise it is posted with no delay.
                Task(2) { _, _, _ ->
                    LogUtil.d("----draft--查询到了草稿---", topActMoodRecord)
                    showImmersiveHint(mWorkInfo)
                }.postToUI(if (topActMoodRecord) 2500 else 0)
            }
        }.postToBackground()
    }

    //延迟显示该沉浸式弹窗
    internal var mReference: WeakReference<ImmersiveHint>? = null

    private fun showImmersiveHint(mWorkInfo: WorkInfo) {
        val activity = mReferenceAct?.get()
        // The activity may have been collected or finished during the query and delay, in which
        // case nothing is shown.
        if (activity != null && !activity.isFinishing) {
            val mImmersiveHint = ImmersiveHint.make(ImmersiveConfig.Type.MoodUpload, activity, object : ImmersiveHint.ImmersiveHintLayoutHolder {
                override fun provideBackgroundRes(): Int {
                    return R.drawable.shape_solid_0b_stroke_none_radius_5dp
                }

                override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View? {
                    val mView: View = inflater.inflate(R.layout.mood_share_tip_layout, container, false)
                    //头像
                    val userAvatarImg = mView.findViewById<ImageView>(R.id.userAvatarImg)
                    val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.personalpage_mood_default)
                            .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(10f)))
                            .setDuplicateLoadUriToDisplay(false)
                            .build()
                    // An empty cover passes an empty uri instead of wrapping it; a non-empty cover
                    // is a local path wrapped with the file scheme.
                    ImageLoader.ins().displayImage(if (TextUtils.isEmpty(mWorkInfo.cover)) "" else ImageDownloader.Scheme.FILE.wrap(mWorkInfo.cover), userAvatarImg, options)
                    //提示布局
                    val llPushSuccess = mView.findViewById<LinearLayout>(R.id.llPushSuccess)
                    val moodShareView = mView.findViewById<LinearLayout>(R.id.moodShareView)
                    //提示文案
                    val pushTipText = mView.findViewById<BaseTextView>(R.id.pushTipText)
                    val push_success_tip = mView.findViewById<BaseTextView>(R.id.push_success_tip)
                    pushTipText.setText(R.string.mood_edit_save_draft_by_in_process_title)
                    push_success_tip.setText(R.string.mood_scratchpad)
                    // The shared tip layout is switched to its success row, with the share row
                    // hidden.
                    llPushSuccess.setVisibility(View.VISIBLE)
                    moodShareView.setVisibility(View.GONE)
                    val moodCheck = mView.findViewById<View>(R.id.moodCheck)
                    moodCheck.setOnClickListener {
                        toMoodEditActivity(mWorkInfo)
                        //消失
                        if (mReference != null) {
                            val reference = mReference!!.get()
                            if (reference != null) {
                                reference.dismiss()
                            }
                            mReference!!.clear()
                        }
                    }
                    return mView
                }

                override fun onDestroyView() {

                }

                override fun onIntercepted() {

                }

                override fun isTouchInUpglideArea(touchedParent: View, event: MotionEvent?): Boolean {
                    // Every touch is treated as inside the upglide area.
                    return true
                }
            })
            mReference = WeakReference(mImmersiveHint)
            // The hint stays for 5000 ms.
            mImmersiveHint.show(5 * 1000.toLong())
            LogUtil.d("----draft--应该正常显示提示了")
        }
    }


    //判断是否在录歌页面中
    private fun isTopActMoodRecord(): Boolean {
        // The result is matched by simple class name against five recording screens, so renaming
        // any of them stops the match.
        val after = if (mReferenceAct == null) null else ActivityStack.getAfter(mReferenceAct!!.get())
        LogUtil.d("----draft--", after?.javaClass?.simpleName)
        return if (after != null && (after.javaClass.simpleName == "ChorusMoodRecordActivity" || after.javaClass.simpleName == "CreateMoodRecordActivity" || after.javaClass.simpleName == "PlayMoodRecordActivity" || after.javaClass.simpleName == "SongsMoodRecordActivity" || after.javaClass.simpleName == "TalkMoodRecordActivity")) {
            true
        } else
            false

    }

    internal fun toMoodEditActivity(workInfo: WorkInfo) {
        val activity = if (mReferenceAct == null) null else mReferenceAct!!.get()
        if (activity != null && !activity!!.isFinishing()) {
            // Both callbacks are empty, so the outcome of opening the draft has no further effect
            // here.
            MoodOpenDraftTask(activity, workInfo).start(object : MoodOpenDraftTask.MoodOpenDraftTaskCallback {
                override fun onSucceed(workInfo: WorkInfo?) {
                }

                override fun onFailed(workInfo: WorkInfo?) {
                }
            })
        }
    }


    fun checkDraftImmersive(mAct: Activity?) {
        // Stored before the filter, so even a skipped activity replaces the previous reference.
        mReferenceAct = WeakReference(mAct)
        LogUtil.d("----draft--开始的act", mAct?.javaClass?.simpleName)
        //1.过滤是否是当前的act
        if (mAct == null || (mAct?.javaClass?.getSimpleName() == "MoodEditActivity" || mAct?.javaClass?.getSimpleName() == "MusicInstrumentAccompaniedEditActivity" || mAct?.javaClass?.getSimpleName() == "MoodPublishActivity")) {
            return
        }
        //2.启动沉浸式时 开始查询草稿是否存在
        checkDraftIsExist()
    }


}
