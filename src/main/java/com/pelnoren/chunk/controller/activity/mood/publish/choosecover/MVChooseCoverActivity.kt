/*
 * Shows a screen where the user picks a mood cover, either a frame from a video or a photo they
 * choose. The presenter does the picking and the frame export, and reports back through the IView
 * callbacks. onResolveSuccess fills the list and the preview, and later clicks go through
 * setMainImage, which records mUrl. Frames start at adapter position 1, so an adapter position is
 * the frame index plus one.
 */
package com.pelnoren.chunk.controller.activity.mood.publish.choosecover

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.adapter.mood.MVChooseCoverAdapter
import com.pelnoren.party.R
import java.io.File
import java.util.ArrayList

class MVChooseCoverActivity :
    BaseMVPFrameActivity<MVChooseCoverPresenter, MVChooseCoverModel>(),
    MVChooseCoverConsole.IView {
    private var mLlBackLayout: LinearLayout? = null
    /**
     * Path of the image in the preview. Only setMainImage sets it, and the choose button sends it
     * to the presenter only when it is not empty.
     */
    var mUrl: String? = null
    private var mFlChoose: FrameLayout? = null
    private var mRecyclerView: RecyclerView? = null
    private var mStateFrame: StateFrameLayout? = null
    private var mIvMVCover: ImageView? = null
    private var mIvCoverStickerLayer: ImageView? = null
    private var mClmIvMVCover: ConstraintLayout? = null
    private var mFlPlateRoot: FrameLayout? = null

    /**
     * Absolute paths of the exported frames, in the order the presenter gave them.
     * onResolveSuccess appends to this list.
     */
    private val mDatas: MutableList<String> by lazy {
        ArrayList<String>()
    }

    private val mAdapter: MVChooseCoverAdapter by lazy {
        MVChooseCoverAdapter(object : MVChooseCoverAdapter.OnItemClickListener {
            // An empty url means the photo slot is empty, so the presenter opens the photo dialog.
            // Otherwise the photo is removed and the selection falls back to position 1, with the
            // sticker layer shown.
            override fun headClick(adapter: MVChooseCoverAdapter, url: String?) {
                ///上传按钮
                if (TextUtils.isEmpty(url)) {
                    mPresenter.onPortraitDialog()
                } else {
                    //删除图标，选择里面
                    adapter.deleteHeadImage()
                    adapter.setChoose(1)
                    setMainImage(adapter.getFirstUrl(),true)
                }
            }

            // A frame tap selects that adapter position and previews its url with the sticker
            // layer visible.
            override fun bodyClick(
                adapter: MVChooseCoverAdapter,
                url: String?,
                position: Int
            ) {
                adapter.setChoose(position)
                setMainImage(url,true)
            }
        })
    }

    private val mBaseOnClickListener: OnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v?.id) {
                    R.id.mLlBackLayout -> mPresenter.onBackPressed()
                    R.id.mFlChoose ->
                        if (!TextUtils.isEmpty(mUrl))
                            // Subtracting one turns the adapter position into a frame index, so
                            // position 1 sends 0. This matches the plus one that onResolveSuccess
                            // adds.
                            mPresenter.onChooseImage(mUrl!!, mAdapter.choosePosition - 1)
                }
            }
        }
    }

    override fun initData() {

    }

    override fun initViews() {
        setContentView(R.layout.activity_mv_choose_cover)
        mLlBackLayout = findViewById(R.id.mLlBackLayout)
        mFlChoose = findViewById(R.id.mFlChoose)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mStateFrame = findViewById(R.id.mStateFrame)
        mIvMVCover = findViewById(R.id.mIvMVCover)
        mIvCoverStickerLayer = findViewById(R.id.mIvCoverStickerLayer)
        mClmIvMVCover = findViewById(R.id.mClmIvMVCover)
        mFlPlateRoot = findViewById(R.id.mFlPlateRoot)

        supportTitleView(mLlBackLayout, true)
        mLlBackLayout?.setOnClickListener(mBaseOnClickListener)
        mFlChoose?.setOnClickListener(mBaseOnClickListener)
        mRecyclerView?.let {
            it.adapter = mAdapter
            // Zero durations and no change animations make setChoose updates redraw at once. The
            // cast relies on the animator being a SimpleItemAnimator.
            it.itemAnimator?.run adapterRun@{
                this.addDuration = 0
                this.changeDuration = 0
                this.moveDuration = 0
                this.removeDuration = 0
                (this as SimpleItemAnimator).supportsChangeAnimations = false
            }

        }
        // Retry restarts the keyframe export through the presenter.
        mStateFrame?.resetOnRetryListener {
            mPresenter.onStartKeyframeExport()
        }
    }

    override fun onInitFuture() {
        super.onInitFuture()
        supportStatusBar(true)
    }

    override fun providePresenter(): MVChooseCoverPresenter {
        return MVChooseCoverPresenter()
    }

    override fun provideModel(): MVChooseCoverModel {
        return MVChooseCoverModel()
    }

    /**
     * The loading, success and failure callbacks set the state frame to 1, 3 and 2 in turn.
     */
    override fun onShowLoadingView() {
        mStateFrame?.state = 1
    }

    /**
     * A picked photo goes into the adapter's photo slot and into the preview, with the sticker
     * layer hidden.
     */
    override fun onChoosePhotoSuccess(path: String) {
        mAdapter.setHeadImage(path)
        setMainImage(path,false)
    }

    override fun onResolveSuccess(
        coverStickerLayerPath: String,
        coverUrls: ArrayList<File>?,
        hasChooseUrl: String?,
        position: Int
    ) {
        mStateFrame?.state = 3
        // A null list adds nothing, so mDatas can stay empty and the selection block below is then
        // skipped.
        coverUrls?.forEach {
            mDatas.add(it.absolutePath)
        }

        // An empty sticker path leaves the sticker view without an image.
        if (coverStickerLayerPath.isNotEmpty()) {
            ImageLoader.ins().displayImage(
                ImageDownloader.Scheme.FILE.wrap(coverStickerLayerPath),
                mIvCoverStickerLayer, options
            )
        }
        // The ratio string "w,1:r" tells ConstraintLayout to work out the width from the height as
        // width:height = 1:r. For example, r = 1.5 with a height of 300 gives a width of 200.
        // Assigning layoutParams again makes the view lay out again.
        mClmIvMVCover?.let { viewLayout ->
            viewLayout.layoutParams = (viewLayout.layoutParams as ConstraintLayout.LayoutParams).run {
                dimensionRatio =
                    "w,1:${mPresenter.getMoodCoverWidthHeightDimensionRatio()}"
                viewLayout.layoutParams
            }
        }

        if (mDatas.isNotEmpty()) {

            mAdapter.setNewInstance(coverStickerLayerPath, mDatas)
            val mUrls = mDatas
            // There are three cases. With no earlier choice, the first frame is selected. A
            // non-negative position selects that frame at adapter position position + 1, so
            // position 2 selects 3. Otherwise the earlier photo path is put back into the photo
            // slot.
            val mDefaultUrl = if (TextUtils.isEmpty(hasChooseUrl) && position < 0 ) {
                mAdapter.setChoose(1)
                mUrls[0]
            } else if (position >=0) {
                mAdapter.setChoose(position + 1)
                mUrls[position]

            } else {
                mAdapter.setHeadImage(hasChooseUrl)
                hasChooseUrl
            }
            // Only a chosen photo (not a video frame) hides the sticker layer
            setMainImage(mDefaultUrl, position >= 0 || TextUtils.isEmpty(hasChooseUrl))
        }

    }

    override fun onResolveFailure() {
        mStateFrame?.state = 2
    }

    /**
     * visibility is a View visibility constant, and the interface default is GONE.
     */
    override fun onChorusPlate(visibility: Int) {
        //对唱
        mFlPlateRoot?.visibility = visibility
    }

    /**
     * An empty or null url changes nothing, so mUrl keeps the last shown image. isVideoFrame
     * decides whether the sticker overlay is visible.
     */
    fun setMainImage(url: String?, isVideoFrame:Boolean) {
        if (!TextUtils.isEmpty(url)) {
            mUrl = url
            ImageLoader.ins().displayImage(
                ImageDownloader.Scheme.FILE.wrap(url),
                mIvMVCover, options
            )
            mIvCoverStickerLayer?.visibility = if (isVideoFrame) View.VISIBLE else View.INVISIBLE
        }
    }



    companion object {
        /**
         * These values are passed in the chorus_plate extra, and CHORUS_PLATE_D is the default.
         */
        const val CHORUS_PLATE_D = 0
        const val CHORUS_PLATE_MV = 1
        const val CHORUS_PLATE_AU = 2

        /**
         * Memory and disk caching are off, so each display reads the file again.
         */
        val options: DisplayImageOptions =
            LoadImageUtils.getBuilder().cacheInMemory(false).cacheOnDisk(false).build()

        /**
         * Starts the screen only when context is a FragmentActivity and a launcher is given, and
         * otherwise does nothing. Blank paths are sent as empty strings, and the sticker extra is
         * added only when it is not null. The result comes back through the launcher.
         */
        @JvmStatic
        fun startMVChooseCoverActivity(
            context: Context,
            videoWidth: Int,
            videoHeight:Int,
            videoOrDefaultCoverPath: String? = "",
            hasChoosePath: String? = "",
            position: Int = -1,
            coverStickerLayerPath: String?,
            chorusPlate: Int = CHORUS_PLATE_D,
            mStartActivityLauncher: ActivityResultLauncher<Intent>? = null
        ) {
            if (context is FragmentActivity && mStartActivityLauncher != null) {
                val mIntent = Intent(context, MVChooseCoverActivity::class.java)
                mIntent.putExtra(
                    "data",
                    if (videoOrDefaultCoverPath.isNullOrBlank()) "" else videoOrDefaultCoverPath
                )
                mIntent.putExtra(
                    "mood_cover_path",
                    if (hasChoosePath.isNullOrBlank()) "" else hasChoosePath
                )
                mIntent.putExtra("mood_cover_position", position)
                mIntent.putExtra("mood_cover_width", videoWidth)
                mIntent.putExtra("mood_cover_height", videoHeight)
                mIntent.putExtra("chorus_plate", chorusPlate)
                coverStickerLayerPath?.let {
                    mIntent.putExtra("mood_cover_sticker_layer_path", it)
                }
                mStartActivityLauncher.launch(mIntent)
            }
        }
    }
}
