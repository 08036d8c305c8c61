package com.pelnoren.chunk.app.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

/**
 * 头像图片的重叠布局
 */
class AvatarOverlappingLayout @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : HorizontalScrollView(context, attrs, defStyleAttr) {
	/**
	 * Filled by setImage() in the order views are created, so index 0 is the bottom-most view in
	 * the FrameLayout and the last index is drawn on top.
	 */
	private val imageViewList: MutableList<CircleImageView> = ArrayList() //需要展示的ImageView集合
	private var imageSize: Int = DipPxConversion.dip2px(25f) //需要创建的ImageView宽高大小
	private var imageBorderColor: Int = Color.WHITE //头像边框颜色
	private var imageBorderWidth: Float = DipPxConversion.dip2px(2f).toFloat() //头像边框大小
	private var imageMaxCount: Int = 6 //最大显示头像个数
	private var imageOffset: Float = 0.3f //相邻头像重叠的比例,1为完全重叠,0为并列
	/**
	 * Any value other than 0 takes the reversed, end-aligned branch in init() and setImage().
	 */
	private var imageMode = 0 //0是正序排列, 1是倒序排列
	
	interface ShowAvatarListener {
		fun showImageView(imageViewList: List<CircleImageView>)
	}
	
	/**
	 * Rebuilds every ImageView through init(), so images set earlier are dropped and must be set
	 * again.
	 */
	fun setMaxCount(maxCount: Int) {
		this.imageMaxCount = maxCount
		init()
	}
	
	/**
	 * Used both at construction and by setMaxCount(). Each call discards the old container and
	 * list, so imageViewList.size always equals imageMaxCount afterwards.
	 */
	private fun init() {
		//默认是没开启横向滚动条的
		this.isHorizontalScrollBarEnabled = false
		//加载新图片, 先移除之前所有的图片
		imageViewList.clear()
		this.removeAllViews()
		//设置所需要的布局
		val mFrameLayout = FrameLayout(context)
		//创建所需要显示的ImageView
		if (imageMode == 0) {
			for (i in 0 until imageMaxCount)
				setImage(mFrameLayout, i)
		} else {
			for (i in imageMaxCount - 1 downTo 0)
				setImage(mFrameLayout, i, 1)
		}
		//布局设置完参数
		val layoutParams = FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		mFrameLayout.layoutParams = layoutParams
		//根节点布局设置点击监听
		mFrameLayout.setOnClickListener(View.OnClickListener { mContainerClickListener?.containerClick(it) })
		addView(mFrameLayout)
	}
	
	
	/**
	 * 创建单个ImageView添加到父容器中
	 */
	private fun setImage(mFrameLayout: FrameLayout, i: Int, mode: Int = 0) {
		val mCircleImageView = CircleImageView(context)
		mCircleImageView.id = mCircleImageView.hashCode() + i
		mCircleImageView.borderColor = imageBorderColor
		mCircleImageView.setBorderWidth(imageBorderWidth.toInt())
		mCircleImageView.setImageResource(R.color.white)
		//设置ImageView的宽高
		val layoutParams = FrameLayout.LayoutParams(imageSize, imageSize)
		// With imageSize 100px and imageOffset 0.3, the step is 70px. In mode 0, i=0 gets a start
		// margin of 350px and i=5 gets 0, so the last view added sits leftmost and on top. In mode
		// 1, i=5 is added first with a 350px end margin, and i=0 is added last at the end edge, on
		// top.
		if (mode == 0) {
			//FrameLayout内的布局对其方式
			layoutParams.gravity = Gravity.START
			//每一个布局的间隙大小
			val imageMargin = imageSize - (imageSize * imageOffset).toInt()
			//设置每个ImageView的外边距
			layoutParams.setMargins(imageMargin * (imageMaxCount - i - 1), 0, 0, 0)
		} else {
			//FrameLayout内的布局对其方式
			layoutParams.gravity = Gravity.END
			//每一个布局的间隙大小
			val imageMargin = (imageSize * (1 - imageOffset)).toInt()
			//设置每个ImageView的外边距
			layoutParams.setMargins(0, 0, imageMargin * i, 0)
		}
		//添加进父容器中
		mFrameLayout.addView(mCircleImageView, layoutParams)
		imageViewList.add(mCircleImageView)
	}
	
	/**
	 * Passes the whole list, hidden views included, so the listener must set visibility itself.
	 */
	fun setAvatarListListener(listener: ShowAvatarListener) {
		hideAllImageView()
		listener.showImageView(imageViewList)
	}
	
	private var mContainerClickListener: ContainerClickListener? = null
	interface ContainerClickListener {
		fun containerClick(view: View?)
	}
	
	fun setContainerClickListener(mContainerClickListener: ContainerClickListener) {
		this.mContainerClickListener = mContainerClickListener
	}
	
	/**
	 * 设置需要显示的资源图
	 */
	fun setAvatarListListener(drawables: List<Int?>?) {
		// Fills from the last index downward: three ids with a max of 6 go to views 5, 4 and 3.
		// Items past index 0 are ignored.
		if (drawables == null) return
		//将ViewList里所有的布局先全部隐藏
		hideAllImageView()
		//设置资源图
		var index = imageMaxCount - 1
		// A max count of 0 leaves the list empty, and indexing it would throw.
		if (index < 0) return

		for (resid in drawables) {
			imageViewList[index].setImageResource(resid!!)
			imageViewList[index].visibility = View.VISIBLE
			if (index == 0) break else index--
		}
	}
	
	/**
	 * 头像url集合
	 * 设置需要显示的资源图
	 * loadOrderStartToEnd : 是否按顺序排列加载图片
	 */
	fun setAvatarListListener(drawableUrls: List<String?>?, options: DisplayImageOptions, loadOrderStartToEnd: Boolean) {
		if (drawableUrls == null) return
		//将ViewList里所有的布局先全部隐藏
		hideAllImageView()
		//设置资源图
		val maxCount = imageMaxCount //最大显示个数
		val viewCount = imageViewList.size //当前ImageView的个数
		// Guards against an empty list, for example after a max count of 0, before any indexing.
		if (maxCount < 1 || viewCount < 1) return
		//传递过来的长度
		val length = drawableUrls.size
		val imageLoader = ImageLoader.ins()
		//按顺序排列头像
		if (loadOrderStartToEnd) {
			var i = 0
			while (i < length) {
				// Only the first min(length, viewCount) URLs are shown, each in the view with the
				// same index.
				if (i < viewCount) {
					val imageUrl = drawableUrls[i]
					val imageView = imageViewList[i]
					imageLoader.displayImage(imageUrl, imageView, options)
					imageView.visibility = View.VISIBLE
				} else break
				i++
			}
		} else {
			//反过来设置图片
			var i = 0
			while (i < length) {
				if (i < viewCount) {
					// With 3 URLs and 6 views, the order is 2, 1, 0. The URL-to-view mapping is
					// the same as in the forward branch; only the order of displayImage calls is
					// reversed. Iterations at or past viewCount do nothing.
					val index = minOf(length, viewCount) - 1 - i
					val imageUrl = drawableUrls[index]
					val imageView = imageViewList[index]
					imageLoader.displayImage(imageUrl, imageView, options)
					imageView.visibility = View.VISIBLE
				}
				i++
			}
		}
	}
	
	// 每个ImageView都存在在ViewList中
	private fun hideAllImageView() {
		for (view in imageViewList)
			view.visibility = View.GONE
	}
	
	/**
	 * Runs after the property initializers above, so attributes missing from XML keep those
	 * defaults. It must run before init() so the views are built with the XML values.
	 */
	init {
		//设置自定义属性
		val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AvatarOverlappingLayout)
		//图片最大个数
		imageMaxCount = typedArray.getInt(R.styleable.AvatarOverlappingLayout_avatarOverlappingLayout_imageMaxCount, imageMaxCount)
		//图片大小
		imageSize = typedArray.getDimension(R.styleable.AvatarOverlappingLayout_avatarOverlappingLayout_imageSize, imageSize.toFloat()).toInt()
		//图片重叠比例
		imageOffset = typedArray.getFloat(R.styleable.AvatarOverlappingLayout_avatarOverlappingLayout_imageOffset, imageOffset)
		//头像边框颜色
		imageBorderColor = typedArray.getColor(R.styleable.AvatarOverlappingLayout_avatarOverlappingLayout_imageBorderColor, Color.WHITE)
		//头像边框大小
		imageBorderWidth = typedArray.getDimension(R.styleable.AvatarOverlappingLayout_avatarOverlappingLayout_imageBorderWidth, imageBorderWidth)
		//图片显示方式
		imageMode = typedArray.getInt(R.styleable.AvatarOverlappingLayout_avatarOverlappingLayout_imageMode, 0)
		// Caps the overlap at full overlap, where the margin step becomes 0.
		if (imageOffset > 1) imageOffset = 1f
		typedArray.recycle()
		//设置参数
		init()
	}
}
