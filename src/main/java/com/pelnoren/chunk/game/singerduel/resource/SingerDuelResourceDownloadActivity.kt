/*
 * Activity that hosts the resource-download flow, with SingerDuelResourceDownloadPageFragment as
 * its only content. That fragment receives the optional EnterRoomConfig passed to open(). open()
 * stores the config under the key room_config, and receiveParam() reads it back from the same key
 * and registers interceptors on ImmersiveHint and on the app status config. initData() hands
 * roomConfig to the fragment, so it relies on receiveParam() having already run. onDestroy()
 * removes both interceptors before the base teardown, which keeps each add paired with a remove.
 */
package com.pelnoren.chunk.game.singerduel.resource

import android.content.Context
import android.content.Intent
import android.os.Parcelable

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseActivity
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.config.AppStatusConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.party.R

/**
 * 资源下载页面
 */
class SingerDuelResourceDownloadActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context?, roomConfig: EnterRoomConfig?) {
            // A null context makes the call return without doing anything.
            context ?: return
            val intent = Intent(context, SingerDuelResourceDownloadActivity::class.java)
            if (roomConfig != null) {
                // The cast selects the Parcelable overload of putExtra, and the key must match the
                // one read in receiveParam().
                intent.putExtra("room_config", roomConfig as Parcelable)
            }
            // Adds FLAG_ACTIVITY_NEW_TASK whenever the context is not a FragmentActivity.
            if (context !is FragmentActivity) {
                // Android needs this flag when an activity is started from a context that is not
                // an activity, such as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

    }

    private var roomConfig: EnterRoomConfig? = null
    override fun receiveParam() {
        ImmersiveHint.addInterceptor()
        BaseApplication.getAppStatusConfig()?.addInterceptor()
        intent.apply {
            // roomConfig stays null when open() was given no config, and the fragment then
            // receives null.
            roomConfig = intent.getParcelableExtraCompat("room_config", EnterRoomConfig::class.java)
        }
    }

    override fun initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false)
        // Passing zero for both animations shows the activity without a transition.
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_singer_duel_resource_download)
    }

    override fun initData() {
        // commitAllowingStateLoss lets the replace go through even after the state has been saved,
        // though it may be lost if the activity is later restored.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.flContainerView, SingerDuelResourceDownloadPageFragment.instance(roomConfig))
                .commitAllowingStateLoss()
    }

    override fun onDestroy() {
        ImmersiveHint.removeInterceptor()
        // Runs before super.onDestroy() so the interceptors added in receiveParam() are removed
        // while the activity is still being torn down.
        BaseApplication.getAppStatusConfig()?.removeInterceptor()
        super.onDestroy()
    }
}
