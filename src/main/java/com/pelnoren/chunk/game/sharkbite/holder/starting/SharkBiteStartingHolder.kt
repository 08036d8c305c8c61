/*
 * Shows the shark-bite opening screen. The holder inflates a layout that plays the opening video
 * and consumes every touch. It gives the MVP base a presenter and a model, neither of which has
 * members of its own.
 */
package com.pelnoren.chunk.game.sharkbite.holder.starting

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.start
import com.pelnoren.party.R
import com.mc.videokit.kit.widget.MCVideoEffectView

class SharkBiteStartingHolder : BaseMVPFrameHolder<SharkBiteStartingConstruct.IView, SharkBiteStartingConstruct.IPresenter, SharkBiteStartingConstruct.IModel>, SharkBiteStartingConstruct.IView {

    constructor(dependencyActivity: FragmentActivity, container: ViewGroup?, intent: Intent?) : super(dependencyActivity, container, intent)

    constructor(dependencyFragment: Fragment, container: ViewGroup?, intent: Intent?) : super(dependencyFragment, container, intent)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // The view is returned unattached because attachToRoot is false, and the video and touch
        // blocker are set up before it is handed back.
        return inflater.inflate(R.layout.holder_shark_bite_starting, container, false).apply {
            findViewById<MCVideoEffectView>(R.id.sharkBiteStartingHolder_vev_anim)?.apply {
                // The file name is turned into a resource Uri by SharkBiteConfig; if the layout
                // has no such effect view, the ?. skips playback and the touch blocker is still
                // installed.
                start(SharkBiteConfig.Resources.Video.generateVideoResourcesUri("shark_bite_opening.mp4"))
            }
            // Swallow all touches while the opening animation is shown
            setOnTouchListener { _, _ -> true }
        }
    }

    /**
     * Both providers return a new, stateless instance each time they are called.
     */
    override fun providePresenter(): SharkBiteStartingConstruct.IPresenter {
        return SharkBiteStartingPresenter()
    }

    override fun provideModel(): SharkBiteStartingConstruct.IModel {
        return SharkBiteStartingModel()
    }

}
