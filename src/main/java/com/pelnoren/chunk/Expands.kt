/*
 * Gathers top-level Kotlin extensions used across the app for small Android chores: lifecycle
 * checks, click and state listeners, refresh-layout modes, exception classification, version-aware
 * extraction from Parcel, Intent and Bundle, video playback by URI scheme and JSON flattening. The
 * helpers hold no shared state and act only on their receiver or argument. Several accept a
 * nullable receiver, so a caller holding an unbound layout gets a no-op instead of a crash. The
 * plain top-level wrappers use JvmName so Java callers get a distinct method instead of a
 * signature clash with the extension.
 */
package com.pelnoren.chunk

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback
import com.mc.videokit.kit.widget.MCVideoEffectView
import java.io.File
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract
import org.json.JSONArray

//======================== 资源相关 =====================================================
/**
 * [RectF]缩放
 */
fun RectF.scale(scale: Float) {
    set(left * scale, top * scale, right * scale, bottom * scale)
}


/**
 * 判断时候需要更新[FragmentActivity]
 * @return 返回true说明需要更新，否则不需要更新
 */
fun FragmentActivity.checkRun(): Boolean {
    // True only while the activity is neither finishing nor destroyed; callers gate UI updates on
    // it, so a false result means skip the work.
    return !(isDestroyed || isFinishing)
}

/**
 * [checkRun] for callers that pass the activity, which may be null (then nothing is to be updated)
 */
@OptIn(ExperimentalContracts::class)
fun checkRun(activity: Activity?): Boolean {
    // The contract lets Kotlin callers use activity as non-null inside an if (checkRun(activity))
    // branch without a second null check.
    contract { returns(true) implies (activity != null) }
    return activity != null && !(activity.isDestroyed || activity.isFinishing)
}


//======================== 未防重复点击拓展 =====================================================
/**
 * 通过[OnBaseClickListener]设置点击事件
 */
fun View.setOnBaseClickListener(action: (View) -> Unit) {
    // The action is wrapped in an OnBaseClickListener subclass, so clicks are routed through that
    // class before reaching the lambda.
    setOnClickListener(object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A null view is dropped silently, so the lambda can take a non-null View.
            if (v != null) {
                action.invoke(v)
            }
        }
    })
}

//======================== MVP拓展 =====================================================
fun SwipeRefreshSmartMoreLayout?.requestSuccess(hasMoreData: Boolean) {
    // Loading is finished first, and then load-more stays enabled only when hasMoreData is true; a
    // null layout makes both calls no-ops.
    this?.loadFinish()
    this?.setCanLoadMore(hasMoreData)
}

fun SwipeRefreshSmartMoreLayout?.requestMoreSuccess(hasMoreData: Boolean) {
    this?.loadFinish()
    this?.setCanLoadMore(hasMoreData)
}

fun SwipeRefreshSmartMoreLayout?.setModeDisable() {
    // run is only entered for a non-null layout; the three mode helpers differ only in which of
    // refresh and load-more they enable.
    this?.run {
        setCanRefresh(false)
        setCanLoadMore(false)
    }
}

fun SwipeRefreshSmartMoreLayout?.setModeRefresh() {
    this?.run {
        setCanRefresh(true)
        setCanLoadMore(false)
    }
}

fun SwipeRefreshSmartMoreLayout?.setModePullFromEnd() {
    this?.run {
        setCanRefresh(false)
        setCanLoadMore(true)
    }
}

/**
 * [Fragment]找到一个可用的[SwipeRefreshCallback.View]
 */
fun BaseMVPFrameFragment.provideValidParent(): SwipeRefreshCallback.View? {
    // The fragment must be resumed or sit exactly in CREATED; a fragment that is only STARTED, or
    // already DESTROYED, gets null.
    if (!isResumed && lifecycle.currentState != Lifecycle.State.CREATED) return null
    var parent: SwipeRefreshCallback.View? = null
    // The parent fragment wins over the hosting activity when both implement the view interface.
    if (parentFragment is SwipeRefreshCallback.View) {
        parent = parentFragment as SwipeRefreshCallback.View
    } else if (activity is SwipeRefreshCallback.View) {
        parent = activity as SwipeRefreshCallback.View
    }
    return parent
}


/**
 * [Activity]找到一个可用的[SwipeRefreshCallback.Action]
 */
fun BaseActivity.provideValidChild(): SwipeRefreshCallback.Action? {
    // Only the activity's direct fragments are scanned, not nested child fragments.
    val fragmentList = supportFragmentManager.fragments
    fragmentList.forEach {
        // The first fragment in manager order that is visible, resumed and implements Action is
        // returned; later matches are ignored.
        if (it.isVisible && it.isResumed && it is SwipeRefreshCallback.Action) {
            return it as SwipeRefreshCallback.Action
        }
    }
    return null
}


/**
 * 是否为存储不足的异常
 */
fun Exception.isNoSpaceException(): Boolean {
    // The text is matched case-insensitively on the exception's own message and one level of cause
    // only; deeper causes are not inspected.
    return (message?.contains("No space left on device", true) == true ||
            cause?.message?.contains("No space left on device", true) == true)
            .also {
                // Each positive check posts event 70 through EventProxy, so calling this twice for
                // the same exception notifies twice.
                if (it) {
                    EventProxy.notifyEvent(70)
                }
            }
}

@JvmName("isNoSpaceExceptionOf")
fun isNoSpaceException(e: Exception): Boolean = e.isNoSpaceException()

/**
 * 是否为数据库只读发生的异常
 */
fun Exception.isNeedDatabaseWritableException(): Boolean {
    // This is a prefix match ignoring case, checked on the message and the direct cause, and
    // unlike the storage check it posts no event.
    return message?.startsWith("Can't upgrade read-only database from version", true) == true ||
            cause?.message?.startsWith("Can't upgrade read-only database from version", true) == true
}


//======================== Intent 和 Bundle 拓展 =====================================================
/**
 * 获取Parcel里面的Parcelable类型的数据
 */
@Suppress("DEPRECATION")
fun <T : Parcelable> Parcel.readParcelableCompat(loader: ClassLoader?, clazz: Class<T>): T? {
    // On API 33 and above the typed overload uses clazz; below it clazz is unused and the untyped
    // read is returned.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) readParcelable(loader, clazz)
    else readParcelable(loader)
}

/**
 * 获取Intent里面的Parcelable数据
 */
@Suppress("DEPRECATION")
fun <T : Parcelable> Intent.getParcelableExtraCompat(name: String, clazz: Class<T>): T? {
    // The same version split applies to the Intent, Bundle and Serializable helpers below: the
    // clazz argument only takes effect on API 33 and above.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getParcelableExtra(name, clazz)
    else this.getParcelableExtra(name)
}

@JvmName("getParcelableExtraCompatOf")
fun <T : Parcelable> getParcelableExtraCompat(intent: Intent, name: String, clazz: Class<T>): T? =
    intent.getParcelableExtraCompat(name, clazz)

/**
 * 获取Intent里面的Parcelable数组
 */
@Suppress("DEPRECATION")
fun <T : Parcelable> Intent.getParcelableArrayListExtraCompat(name: String, clazz: Class<T>): ArrayList<T>? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getParcelableArrayListExtra(name, clazz)
    else this.getParcelableArrayListExtra(name)
}

/**
 * 获取Bundle里面的Parcelable数据
 */
@Suppress("DEPRECATION")
fun <T : Parcelable> Bundle.getParcelableCompat(name: String, clazz: Class<T>): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getParcelable(name, clazz)
    else this.getParcelable(name)
}

/**
 * 获取Bundle里面的Parcelable数组
 */
@Suppress("DEPRECATION")
fun <T : Parcelable> Bundle.getParcelableArrayListCompat(name: String, clazz: Class<T>): ArrayList<T>? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getParcelableArrayList(name, clazz)
    else this.getParcelableArrayList(name)
}

/**
 * 获取Intent里面的Serializable数据
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T : java.io.Serializable> Intent.getSerializableExtraCompat(name: String, clazz: Class<T>): T? {
    // Below API 33 the cast to T? is unchecked under type erasure, so a value of another type
    // surfaces only where the result is used.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializableExtra(name, clazz)
    else this.getSerializableExtra(name) as T?
}

/**
 * 获取Bundle里面的Serializable数据
 */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T : java.io.Serializable> Bundle.getSerializableCompat(name: String, clazz: Class<T>): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializable(name, clazz)
    else this.getSerializable(name) as T?
}


//================================================================================================
/**
 * 通过DataBinding + ViewModel 使用控件的状态时，给[NestedStateFrameLayout]设置点击事件的拓展
 */
fun NestedStateFrameLayout.setStateClickListener(
        onFailedPageClicked: () -> Unit = {},
        onEmptyPageClicked: () -> Unit = {},
) {
    // Both listeners are set on every call; the default empty lambdas let a caller supply just one
    // of the handlers.
    setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
        override fun onClicked() {
            onFailedPageClicked()
        }
    })
    setEmptyPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
        override fun onClicked() {
            onEmptyPageClicked()
        }
    })
}

//================================================================================================
/**
 * 对[MCVideoEffectView]的拓展
 * 自动判断URI类型, 并开始播放视频
 */
fun MCVideoEffectView.start(path: String, keepPauseState: Boolean = false) {
    // The path's scheme decides the start overload: a file path becomes a File, while an assets
    // path is opened through the context's AssetManager.
    val scheme = ImageDownloader.Scheme.ofUri(path)
    when {
        ImageDownloader.Scheme.FILE == scheme -> start(File(ImageDownloader.Scheme.FILE.crop(path)), keepPauseState)
        ImageDownloader.Scheme.ASSETS == scheme -> start(context.assets, ImageDownloader.Scheme.ASSETS.crop(path), keepPauseState)
        else -> throw IllegalArgumentException("Unsupported scheme: $scheme")
    }
}

//================================================================================================
/**
 * 重写[JSONArray.toString]，去除一堆[].
 */
fun JSONArray.toStringParam(): String{
    return with(toString()) {
        // Every bracket is removed, including nested ones, so [1,[2,3]] becomes 1,2,3 and the
        // nesting is lost.
        replace("[","").replace("]","")
    }
}
