/*
 * Gives a view placed in a container a lifecycle modelled on a Fragment's. attach() builds the
 * view with onCreateView, adds it to the container and listens for window attachment. Once the
 * view is attached to the window, an observer is added to the host Activity's or Fragment's
 * Lifecycle, and it forwards each event to the matching onView hook. Detaching from the window, or
 * calling detach(), removes the observer and uses callLifecycleStateToDestroyed to run the
 * remaining teardown hooks from the last recorded state. Host and container are held weakly, and
 * the Activity reference is preferred when present.
 */
package com.pelnoren.chunk.app.base

import android.content.Intent
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/**
 * 模拟Fragment生命周期的视图替代品
 * 目前利用container在指定时间点加入和清理holder中的view
 */

abstract class BaseHolder {

    /**
     * Fragment-hosted form. Resources and the inflater are read from the fragment once, here.
     */
    constructor(dependencyFragment: Fragment,container: ViewGroup?) {
        mDependencyActReference = WeakReference(null)
        mDependencyFragmentReference = WeakReference(dependencyFragment)
        mContainerReference = WeakReference(container)
        resources=dependencyFragment.resources
        layoutInflater=dependencyFragment.layoutInflater
    }

    constructor(dependencyActivity: FragmentActivity,container: ViewGroup?) {
        mDependencyActReference = WeakReference(dependencyActivity)
        mDependencyFragmentReference = WeakReference(null)
        mContainerReference = WeakReference(container)
        resources=dependencyActivity.resources
        layoutInflater=dependencyActivity.layoutInflater
    }

    private val mDependencyActReference: WeakReference<FragmentActivity?>
    private val mDependencyFragmentReference: WeakReference<Fragment?>
    private val mContainerReference: WeakReference<ViewGroup?>

    val resources: Resources
    val layoutInflater: LayoutInflater

    /**
     * Prefers the directly held Activity. Otherwise it uses the fragment's current activity, which
     * is null once the fragment is detached or collected.
     */
    fun getActivity(): FragmentActivity? {
        var fragmentActivity=mDependencyActReference.get()
        if(fragmentActivity==null)
            fragmentActivity=mDependencyFragmentReference.get()?.activity
        return fragmentActivity
    }

    // Property form of getActivity() for the callers that read holder.activity
    val activity: FragmentActivity?
        @JvmName("activityOfHolder") get() = getActivity()

    /**
     * Lazy, so the same instance is added and later removed. Adding it makes the Lifecycle replay
     * events up to its current state, so a holder attached to a resumed host still gets create,
     * start and resume in order.
     */
    internal val mLifecycleObserver: LifecycleObserver by lazy {
        object : DefaultLifecycleObserver {

            override fun onCreate(owner: LifecycleOwner) {
                mCurrentLifecycleState = Lifecycle.State.CREATED
                contentView?.let { contentView->
                    onViewCreated(contentView)
                }
            }

            override fun onStart(owner: LifecycleOwner) {
                mCurrentLifecycleState = Lifecycle.State.STARTED
                contentView?.let { contentView->
                    if(hasStartedBefore) onViewRestarted(contentView)
                    else hasStartedBefore=true
                    onViewStarted(contentView)
                }
            }

            override fun onResume(owner: LifecycleOwner) {
                mCurrentLifecycleState = Lifecycle.State.RESUMED
                contentView?.let { contentView->
                    onViewResumed(contentView)
                }
            }

            override fun onPause(owner: LifecycleOwner) {
                // Pause steps back to STARTED, matching Lifecycle states, so
                // callLifecycleStateToDestroyed knows which hooks remain.
                mCurrentLifecycleState = Lifecycle.State.STARTED
                contentView?.let { contentView->
                    onViewPaused(contentView)
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                mCurrentLifecycleState = Lifecycle.State.CREATED
                contentView?.let { contentView->
                    onViewStopped(contentView)
                }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                // Recording DESTROYED here means a later callLifecycleStateToDestroyed runs no
                // hooks again.
                mCurrentLifecycleState = Lifecycle.State.DESTROYED
                contentView?.let { contentView->
                    //onDestroyView和onViewDestroy是链式调用的
                    onDestroyView()
                    onViewDestroyed(contentView)
                }
            }

        }
    }

    private val onAttachStateChangeListener by lazy {
        object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // isAttached ignores repeated attach callbacks. Each new attachment restarts from
                // INITIALIZED with no start seen yet.
                if (!isAttached) {
                    isAttached = true
                    mCurrentLifecycleState = Lifecycle.State.INITIALIZED
                    hasStartedBefore = false
                    mLifecycleOwner?.addObserver(mLifecycleObserver)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                if (isAttached) {
                    isAttached = false
                    contentView?.let {
                        // The listener removes itself, so a view that stays in the holder gets one
                        // attach/detach cycle. After that, attach() must build a new view.
                        it.removeOnAttachStateChangeListener(this)
                        mLifecycleOwner?.removeObserver(mLifecycleObserver)
                        callLifecycleStateToDestroyed(it)
                    }
                }
            }

        }
    }

    /**
     * Resolves to the Activity's lifecycle when present, otherwise the Fragment's own lifecycle.
     * It is null once both are gone.
     */
    internal val mLifecycleOwner: Lifecycle?
        get() {
            var lifecycleOwner: Lifecycle? = mDependencyActReference.get()?.lifecycle
            if(lifecycleOwner==null)
                lifecycleOwner=mDependencyFragmentReference.get()?.lifecycle
            return lifecycleOwner
        }

    protected abstract fun onCreateView(inflater: LayoutInflater,container: ViewGroup): View

    protected open fun onViewCreated(contentView: View) {}
    protected open fun onViewStarted(contentView: View) {}
    protected open fun onViewRestarted(contentView: View) {}
    protected open fun onViewResumed(contentView: View) {}
    protected open fun onViewPaused(contentView: View) {}
    protected open fun onViewStopped(contentView: View) {}
    protected open fun onDestroyView() {}
    protected open fun onViewDestroyed(contentView: View) {}

    /**
     * The default appends the view. Override to insert at an index or with layout params.
     */
    protected open fun onAddToContainer(contentView: View,container: ViewGroup) {
        container.addView(contentView)
    }

    var contentView:View?=null
    internal var mCurrentLifecycleState=Lifecycle.State.INITIALIZED
    var isAttached=false
        private set
    internal var hasStartedBefore=false

    /**
     * Any earlier view is torn down first. If the activity is gone, nothing is built. The observer
     * is added only once the view reaches a window.
     */
    open fun attach(){
        detach()
        val container=mContainerReference.get()
        getActivity()?.let {
            // If the container was collected, the elvis return leaves attach() without creating a
            // view.
            val contentView=onCreateView(it.layoutInflater,container?: return)
            this.contentView=contentView
            contentView.addOnAttachStateChangeListener(onAttachStateChangeListener)
            onAddToContainer(contentView,container)
        }
    }

    open fun detach(){
        var contentView=contentView
        // Cleared before removeView, so the detach-from-window callback finds no contentView and
        // skips its teardown. The teardown below then runs once, and only when the view has a
        // ViewGroup parent.
        this.contentView=null
        contentView?.let {
            if(it.parent is ViewGroup){
                (it.parent as ViewGroup).removeView(it)
                mLifecycleOwner?.removeObserver(mLifecycleObserver)
                callLifecycleStateToDestroyed(it)
            }
        }
    }

    /**
     * Runs the hooks from the recorded state down to destroyed. RESUMED runs pause, stop and
     * destroy. STARTED runs stop and destroy. CREATED runs destroy only. INITIALIZED and DESTROYED
     * run none. For example, a view detached while STARTED gets onViewStopped, onDestroyView, then
     * onViewDestroyed.
     */
    internal fun callLifecycleStateToDestroyed(contentView: View){
        when(mCurrentLifecycleState){
            Lifecycle.State.RESUMED-> {
                onViewPaused(contentView)
                onViewStopped(contentView)
                //onDestroyView和onViewDestroy是链式调用的，能保证onDestroyView一定被调用
                onDestroyView()
                onViewDestroyed(contentView)
            }
            Lifecycle.State.STARTED->{
                onViewStopped(contentView)
                //onDestroyView和onViewDestroy是链式调用的，能保证onDestroyView一定被调用
                onDestroyView()
                onViewDestroyed(contentView)
            }
            Lifecycle.State.CREATED ->{
                onDestroyView()
                onViewDestroyed(contentView)
            }
            else -> {}
        }
        mCurrentLifecycleState=Lifecycle.State.DESTROYED
    }

    fun startActivity(intent: Intent?){
        if(intent==null)
            return
        // An Activity host launches directly. Otherwise the Fragment launches. A null intent, or
        // both hosts being gone, does nothing.
        var activity=mDependencyActReference.get()
        if(activity==null){
            mDependencyFragmentReference.get()?.startActivity(intent)
        }else{
            activity.startActivity(intent)
        }
    }

    fun startActivityForResult(intent: Intent?,requestCode: Int){
        if(intent==null)
            return
        var activity=mDependencyActReference.get()
        if(activity==null){
            mDependencyFragmentReference.get()?.startActivityForResult(intent,requestCode)
        }else{
            activity.startActivityForResult(intent,requestCode)
        }
    }

    /**
     * Registers with the Activity when held, otherwise with the Fragment, and returns null if
     * neither remains. androidx registration rules apply, so the call has to come before the host
     * reaches STARTED.
     */
    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>): ActivityResultLauncher<I>? {
        var launcher:ActivityResultLauncher<I>?=null
        var activity=mDependencyActReference.get()
        if(activity!=null){
            launcher=activity.registerForActivityResult(contract, callback)
            if(launcher!=null)
                return launcher
        }
        val fragment = mDependencyFragmentReference.get()
        if(fragment!=null){
            launcher=fragment.registerForActivityResult(contract, callback)
        }
        return launcher
    }


}
