/*
 * Shows a novice-task completion prompt through ImmersiveHint, and its check button opens
 * NoviceTaskDialog and then dismisses the hint. The dependent activity is held weakly. The hint is
 * made once on the first show() and reused by later calls, and isSameDependency lets callers
 * compare this holder's activity with another.
 */
package com.pelnoren.chunk.controller.dialog.novicetask

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * 新手任务沉浸式Hint提示
 */
class NoviceTaskImmersiveHintHolder(dependencyActivity: Activity) : ImmersiveHint.ImmersiveHintLayoutHolder {
    private val mDependencyActivityReference: WeakReference<Activity> = WeakReference(dependencyActivity)

    private var mImmersiveHint: ImmersiveHint? = null

    fun show() {
        // If the activity is already gone on the first call, no hint is made and nothing shows.
        if (mImmersiveHint == null) {
            val activity = mDependencyActivityReference.get() ?: return
            mImmersiveHint = ImmersiveHint.make(ImmersiveConfig.Type.Hint, activity, this@NoviceTaskImmersiveHintHolder)
        }
        // Every call shows the same hint again, with 10 * 1000 = 10000 passed as the duration.
        mImmersiveHint?.show(10 * 1000L)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val contentView = inflater.inflate(R.layout.novice_task_immersive_prompt, container, false)
        contentView.findViewById<BaseTextView>(R.id.tvPrompt).apply {
            // The string resource goes through fromHtml, so markup in it is rendered rather than
            // shown as text.
            text = CommonUtils.fromHtml(resources.getString(R.string.guess_song_novice_task_complete_prompt))
        }
        contentView.findViewById<View>(R.id.tvCheck).apply {
            setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View?) {
                    v?.apply {
                        val activity = mDependencyActivityReference.get()
                        // NoviceTaskDialog.show needs a FragmentActivity, so with any other
                        // activity, or none, the tap does nothing and the hint stays.
                        if (activity is FragmentActivity) {
                            NoviceTaskDialog.show(activity)
                            mImmersiveHint?.dismissSimulateGesture()
                        }
                    }
                }
            })
        }
        return contentView
    }

    override fun provideBackgroundRes(): Int {
        return 0
    }

    override fun onIntercepted() {
        //doNothing
    }

    override fun onDestroyView() {
        //doNothing
    }

    /**
     * @param touchedParent             被触摸的View的父布局控件
     * @param ev                        当前正在执行的MotionEvent事件
     *
     * @return  [true] 所有的点击事件都被视为向上滑动事件
     */
    override fun isTouchInUpglideArea(touchedParent: View?, ev: MotionEvent?): Boolean {
        return true
    }

    fun isSameDependency(dependentActivity: Activity): Boolean {
        // This returns false once the held activity has been collected, because the reference then
        // yields null.
        return mDependencyActivityReference.get() == dependentActivity
    }
}
