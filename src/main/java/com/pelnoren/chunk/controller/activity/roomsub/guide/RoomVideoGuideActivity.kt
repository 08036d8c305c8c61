/*
 * Hosts a full-screen guide video drawn on a TextureView, with a cover image and a play icon laid
 * over it. The activity keeps no playback state. Surface lifecycle events, taps and the back key
 * all go to the presenter, and the presenter's onReceived callbacks are what show or hide the
 * cover and the play icon. The surface listener is attached in initViews, before the surface
 * becomes available, so that onIViewTextureCreated can be called.
 */
package com.pelnoren.chunk.controller.activity.roomsub.guide

import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.party.R

class RoomVideoGuideActivity :
    BaseMVPFrameActivity<RoomVideoGuideContract.IPresenter, RoomVideoGuideContract.IModel>(),
    RoomVideoGuideContract.IView {

    /**
     * Filled by findViewById in initViews; every later use goes through ?., so a call before that
     * point changes nothing.
     */
    private var roomVideoGuideActivity_tv_texture: TextureView? = null
    private var roomVideoGuideActivity_tv_button: BaseTextView? = null
    private var roomVideoGuideActivity_iv_cover: ImageView? = null
    private var roomVideoGuideActivity_iv_play: ImageView? = null
    override fun onInitFuture() {
        supportStatusBar(false)
    }

    override fun initViews() {
        setContentView(R.layout.activity_room_video_guide)
        roomVideoGuideActivity_tv_texture = findViewById(R.id.roomVideoGuideActivity_tv_texture)
        roomVideoGuideActivity_tv_button = findViewById(R.id.roomVideoGuideActivity_tv_button)
        roomVideoGuideActivity_iv_cover = findViewById(R.id.roomVideoGuideActivity_iv_cover)
        roomVideoGuideActivity_iv_play = findViewById(R.id.roomVideoGuideActivity_iv_play)

        // Both views share one listener that dispatches on the view id.
        roomVideoGuideActivity_tv_texture?.setOnClickListener(mClickListener)
        roomVideoGuideActivity_tv_button?.setOnClickListener(mClickListener)
        roomVideoGuideActivity_tv_texture?.surfaceTextureListener =
            object : TextureView.SurfaceTextureListener {

                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                    // The presenter receives the SurfaceTexture only here, once it can be drawn
                    // into.
                    mPresenter.onIViewTextureCreated(surface)
                }

                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                }

                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    mPresenter.onIViewTextureDestroy(surface)
                    // Returning true lets the TextureView release the SurfaceTexture itself after
                    // this call, so nothing may render into it afterwards.
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                }
            }
    }

    override fun initData() {
    }

    override fun providePresenter(): RoomVideoGuideContract.IPresenter {
        return RoomVideoGuidePresenter()
    }

    override fun provideModel(): RoomVideoGuideContract.IModel {
        return RoomVideoGuideModel()
    }

    /**
     * super is not called, so the back key does not finish the activity here; any closing is left
     * to the presenter.
     */
    override fun onBackPressed() {
        mPresenter.handleBackPressed()
    }

    override fun onReceivedRoomGuideVideoParams(coverUri: String) {
        ImageLoader.ins().displayImage(coverUri, roomVideoGuideActivity_iv_cover)
    }

    /**
     * Start hides both the cover and the play icon; resume hides only the icon, pause shows it
     * again, and completion shows both so the screen looks as it did before playback.
     */
    override fun onReceivedRoomGuideVideoStarted() {
        roomVideoGuideActivity_iv_cover?.visibility = View.GONE
        roomVideoGuideActivity_iv_play?.visibility = View.GONE
    }

    override fun onReceivedRoomGuideVideoResumed() {
        roomVideoGuideActivity_iv_play?.visibility = View.GONE
    }

    override fun onReceivedRoomGuideVideoPaused() {
        roomVideoGuideActivity_iv_play?.visibility = View.VISIBLE
    }

    override fun onReceivedRoomGuideVideoCompleted() {
        roomVideoGuideActivity_iv_play?.visibility = View.VISIBLE
        roomVideoGuideActivity_iv_cover?.visibility = View.VISIBLE
    }

    // Tapping the video toggles playback; the button finishes the guide
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A null view gives a null id, which matches no branch, so nothing happens.
            when (v?.id) {
                R.id.roomVideoGuideActivity_tv_texture -> {
                    mPresenter.startOrPause()
                }
                R.id.roomVideoGuideActivity_tv_button -> {
                    mPresenter.done()
                }
            }
        }
    }

}
