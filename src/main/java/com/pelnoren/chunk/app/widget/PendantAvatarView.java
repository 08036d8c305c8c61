/*
 * Draws a circular avatar with a text overlay of the same size and a pendant frame image on top.
 * All three are sized from the width alone. The avatar diameter is 105/145 of the width and the
 * height is 150/145 of it. Avatar and pendant images load through the shared ImageLoader, using
 * two option sets that are built lazily and shared by every instance. The constructor builds the
 * children, then applies XML attributes for the avatar stroke and the overlay text style and
 * visibility.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.imageaware.ImageAware;
import com.pelnoren.chunk.app.image.core.imageaware.ImageViewAware;
import com.pelnoren.party.R;

/**
 * 带有头像框的头像
 *
 */
public class PendantAvatarView extends ViewGroup {
	private final CircleImageView mAvatarView;
	private final StrokeTextView mAvatarMongoliaView;
	private final ImageView mPendantView;
	/**
	 * Created once in the constructor and reused by every display and clear call for the matching
	 * child view.
	 */
	private final ImageAware mAvatarImageAware;
	private final ImageAware mPendantImageAware;
    /**
     * Applied only in setStrokeWidth(); setAvatarStroke() sets the border width without this
     * floor.
     */
    private float minStrokeWidth;
	/**
	 * Double-checked locking in the getters below builds each option set once per process.
	 * volatile makes the built object visible to threads that skip the synchronized block.
	 */
	private static volatile DisplayImageOptions mAvatarOptions;
	private static volatile DisplayImageOptions mPendantOptions;
    /**
     * Read only from XML attributes, and used by showTextMongolia() as the foreground colour laid
     * over the avatar.
     */
    private  int mongoliaBackgroundColor;
	/**
	 * The avatar options carry public_default_head as their image resource. The pendant options
	 * are built without one.
	 */
	private static DisplayImageOptions getAvatarOptions() {
		if (mAvatarOptions == null) {
			synchronized (PendantAvatarView.class) {
				if (mAvatarOptions == null) {
					mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
							.setDuplicateLoadUriToDisplay(false)
							.build();
				}
			}
		}
		return mAvatarOptions;
	}

	private static DisplayImageOptions getPendantOptions() {
		if (mPendantOptions == null) {
			synchronized (PendantAvatarView.class) {
				if (mPendantOptions == null) {
					mPendantOptions = LoadImageUtils.getBuilder()
							.setDuplicateLoadUriToDisplay(false)
							.build();
				}
			}
		}
		return mPendantOptions;
	}

	public PendantAvatarView(Context context) {
		this(context, null);
	}

	public PendantAvatarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Children are added as avatar, overlay, pendant, so the pendant draws above the avatar and
	 * the overlay. readAttrs() must come after this, because it calls setters on these children
	 * and may make the overlay visible.
	 */
	public PendantAvatarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAvatarView = new CircleImageView(context);
		mAvatarMongoliaView = new StrokeTextView(context);
		mPendantView = new ImageView(context);

		mAvatarImageAware = new ImageViewAware(mAvatarView);
		mPendantImageAware = new ImageViewAware(mPendantView);

		mAvatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mAvatarMongoliaView.setGravity(Gravity.CENTER);
		mAvatarMongoliaView.setMaxLines(1);
		mAvatarMongoliaView.setEllipsize(TextUtils.TruncateAt.END);
		mAvatarMongoliaView.setVisibility(GONE);
		super.addView(mAvatarView);
		super.addView(mAvatarMongoliaView);

		mPendantView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		super.addView(mPendantView);

		// read attrs

		readAttrs(context, attrs, defStyle);


		// 初始化为图片占位资源
		ImageLoader.ins().displayImage(null, mAvatarView, getAvatarOptions());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the width is read from the spec, and the height is always derived from it. For
		// example, a width of 145 gives a height of 150 and an avatar of 105, and a width of 290
		// gives (int)(300 + 0.5) = 300 and an avatar of 210.
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// 145为头像框的宽, 150为头像框的高, 105为头像的直径
		final int heightSize = (int) (widthSize * 1.0f * 150 / 145 + 0.5f);

		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		final int paddingRight = getPaddingRight();
		final int paddingBottom = getPaddingBottom();

		final int width = paddingLeft + paddingRight;
		final int height = paddingTop + paddingBottom;

		// 头像保证圆形显示, 内部的宽度以头像的宽度推算
		int childWidthSpecSize = (int) (widthSize * 1.0f * 105 / 145 + 0.5f);
		// The requested size is non-negative, so getChildMeasureSpec returns EXACTLY that size,
		// and the padding passed in does not shrink it.
		int childWidthSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, width, childWidthSpecSize);

		int childHeightSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, width, widthSize);
		int pendantHeightSpec = getChildMeasureSpec(MeasureSpec.EXACTLY, height, heightSize);

		// The same spec is used for width and height, so the avatar and its overlay are measured
		// as an equal square.
		mAvatarView.measure(childWidthSpec, childWidthSpec);
		mAvatarMongoliaView.measure(childWidthSpec, childWidthSpec);
		// The pendant is measured at the full view width by the derived height.
		mPendantView.measure(childHeightSpec, pendantHeightSpec);

		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * Returns the spec size for an EXACTLY spec, and otherwise the expected size.
	 */
	private int getFinalSize(int measureSpec, int expectSize) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			return specSize;
		} else {
			return expectSize;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int paddingTop = getPaddingTop();
		final int paddingBottom = getPaddingBottom();
		final int viewHeight = b - t - paddingBottom;

		final int paddingLeft = getPaddingLeft();
		final int paddingRight = getPaddingRight();
		final int viewWidth = r - l - paddingRight;

		final float centerX = (paddingLeft + viewWidth) / 2F;
		final float centerY = (paddingTop + viewHeight) / 2F;

		final float half = mAvatarView.getMeasuredHeight() / 2F;
		final int left = (int) (centerX - half + 0.5F);
		final int top = (int) (centerY - half + 0.5F);
		final int right = (int) (centerX + half + 0.5F);
		final int bottom = (int) (centerY + half + 0.5F);

		mAvatarView.layout(left, top, right, bottom);
		// The overlay copies the avatar bounds that were just set, so its text covers exactly the
		// circle area.
		mAvatarMongoliaView.layout(mAvatarView.getLeft(), mAvatarView.getTop(), mAvatarView.getRight(), mAvatarView.getBottom());
		// The pendant starts at the padding corner. Its right and bottom are capped at both its
		// measured size and the width or height minus the right or bottom padding.
		mPendantView.layout(paddingLeft, paddingTop, Math.min(mPendantView.getMeasuredWidth(), viewWidth), Math.min(mPendantView.getMeasuredHeight(), viewHeight));
	}

	public PendantAvatarView displayAvatar(String uri) {
		ImageLoader.ins().displayImage(uri, mAvatarImageAware, getAvatarOptions());
		return this;
	}

	/**
	 * Uses the same target and the same avatar options as displayAvatar(), with a null uri.
	 */
	public PendantAvatarView clearAvatar() {
		ImageLoader.ins().displayImage(null, mAvatarImageAware, getAvatarOptions());
		return this;
	}

    public PendantAvatarView displayPendant(String url) {
        ImageLoader.ins().displayImage(url, mPendantImageAware, getPendantOptions());
        return this;
    }

	public PendantAvatarView clearPendant() {
		ImageLoader.ins().displayImage(null, mPendantImageAware, getPendantOptions());
		return this;
	}

	/**
	 * 不请求网络图片, 复用avatarView和pendantView里的Drawable
	 */
	public void copyAvatarAndPendant(PendantAvatarView from) {
		// The copy shares the other view's Drawable instances rather than duplicating them. A null
		// source clears both images.
		if (from != null) {
			mAvatarView.setImageDrawable(from.mAvatarView.getDrawable());
			mPendantView.setImageDrawable(from.mPendantView.getDrawable());
		} else {
			mAvatarView.setImageDrawable(null);
			mPendantView.setImageDrawable(null);
		}
	}

	public PendantAvatarView displayAvatarAndPendant(String avatarUri, String pendantUri) {
		ImageLoader.ins().displayImage(avatarUri, mAvatarImageAware, getAvatarOptions());
		ImageLoader.ins().displayImage(pendantUri, mPendantImageAware, getPendantOptions());
		return this;
	}

	public PendantAvatarView displayAvatarAndPendant(int resId, String pendantUri) {
		if (resId != 0) {
			ImageLoader.ins().displayImage("drawable://" + resId, mAvatarImageAware, getAvatarOptions());
		} else {
			ImageLoader.ins().displayImage(null, mAvatarImageAware, getAvatarOptions());
		}
		ImageLoader.ins().displayImage(pendantUri, mPendantImageAware, getPendantOptions());
		return this;
	}

	public PendantAvatarView clearAvatarAndPendant() {
		ImageLoader.ins().displayImage(null, mAvatarImageAware, getAvatarOptions());
		ImageLoader.ins().displayImage(null, mPendantImageAware, getPendantOptions());
		return this;
	}

	/**
	 * The custom options apply only to the avatar; the pendant still uses the shared pendant
	 * options.
	 */
	public void displayAvatarAndPendantByCustomOptions(String avatarUri, String pendantUri, DisplayImageOptions options) {
		ImageLoader.ins().displayImage(avatarUri, mAvatarImageAware, options);
		ImageLoader.ins().displayImage(pendantUri, mPendantImageAware, getPendantOptions());
	}

	public void displayAvatarByCustomOptions(String uri, DisplayImageOptions options) {
		ImageLoader.ins().displayImage(uri, mAvatarImageAware, options);
	}

    /**
     * 设置头像的描边
     *  @param strokeColor 描边颜色
     * @param dimenSize   描边大小
     */
    public void setAvatarStroke(int strokeColor, int dimenSize) {
        mAvatarView.setBorderColor(strokeColor);
        mAvatarView.setBorderWidth(dimenSize);
    }

    public void setStrokeColor(int color) {
        mAvatarView.setBorderColor(color);
    }

    public void setStrokeWidth(float dimenSize) {
        // Clamped to minStrokeWidth and then truncated to int. For example, 2.7 with a minimum of
        // 3 gives 3, and 4.9 with a minimum of 0 gives 4.
        mAvatarView.setBorderWidth((int) Math.max(dimenSize, minStrokeWidth));
    }

    public void setMongoliaTextSize(float size) {
        mAvatarMongoliaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
    /**
     * Affects only later setStrokeWidth() calls; the current border width is left as it is.
     */
    public void setMinStrokeWidth(float minStrokeWidth){
        this.minStrokeWidth = minStrokeWidth;
    }

    public void setAvatarViewDefault(int resId) {
        mAvatarView.setImageResource(resId);
    }

    public void setAvatarViewDefault(Drawable drawable) {
        mAvatarView.setImageDrawable(drawable);
    }

    /**
     * 获取{@code mAvatarView}，用于图像替换对其影响
     * Note: 该方法不能用于图像的直接设置，只能用于图像效果的修改
     */
    public ImageView getAvatarView() {
        return mAvatarView;
    }

    public void setPendantViewVisible(int visible) {
        mPendantView.setVisibility(visible);
    }

    public void setAvatarAndPendantAlpha(float alpha) {
        mAvatarView.setAlpha(alpha);
        mPendantView.setAlpha(alpha);
    }

    public void setAvatarAndPendantColorFilter(ColorFilter cf) {
        mAvatarView.setColorFilter(cf);
        mPendantView.setColorFilter(cf);
    }



    public void bringMongoliaTextToFront() {
        mAvatarMongoliaView.bringToFront();
    }

    public void setMongoliaText(int resId) {
        mAvatarMongoliaView.setText(resId);
    }

    public void setMongoliaText(CharSequence text) {
        mAvatarMongoliaView.setText(text);
    }

    public void setMongoliaTextStyle(int color, int dimen, boolean fakeBoldText) {
        mAvatarMongoliaView.setTextColor(color);
        mAvatarMongoliaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen);
        mAvatarMongoliaView.getPaint().setFakeBoldText(fakeBoldText);
    }

    public void setMongoliaTextStroke(int strokeWidth, int strokeColor) {
        mAvatarMongoliaView.setBorderColor(strokeColor);
        mAvatarMongoliaView.setStrokeWidth(strokeWidth);
    }

    public void setMongoliaShadowLayer(float radius, float dx, float dy, int shadowColor) {
        mAvatarMongoliaView.setShadowLayer(radius, dx, dy, shadowColor);
    }

    public void setMongoliaBackground(int resId) {
        mAvatarMongoliaView.setBackgroundResource(resId);
    }

    public void setMongoliaBackground(Drawable background) {
        mAvatarMongoliaView.setBackground(background);
    }

    /**
     * Showing the overlay also turns on the avatar foreground colour from the attributes, and
     * hideAllMongolia() reverses both.
     */
    public void showTextMongolia() {
        mAvatarMongoliaView.setVisibility(VISIBLE);
        mAvatarView.openForegroundColor(mongoliaBackgroundColor);
    }

    public void hideAllMongolia() {
        mAvatarMongoliaView.setVisibility(GONE);
        mAvatarView.closeForegroundColor();
    }

    public StrokeTextView getMongoliaView() {
        return mAvatarMongoliaView;
    }
    private View mImg;
    /**
     * Goes through this ViewGroup's addView after the three built-in children, and keeps the
     * reference so removeGuessRankingCrown() can detach it.
     */
    public void addGuessRankingCrown(View view) {
        mImg = view;
        addView(mImg);
    }
    public void removeGuessRankingCrown(){
        // Removes the view and clears the reference only while the view still has a parent;
        // otherwise the reference is kept.
        if(this.mImg!= null && this.mImg.getParent()!=null){
            removeView(this.mImg);
            mImg = null;
        }
    }
    /**
     * Without attributes every value stays 0, false or null, so the stroke, text colour and size
     * are all 0 and the overlay is hidden. The TypedArray is recycled only after every value has
     * been read.
     */
    private void readAttrs(Context context, AttributeSet attrs, int defStyle){
        int avatarStrokeWidth = 0;
        int avatarStrokeColor = 0;
        int mongoliaTextColor = 0;
        int mongoliaTextSize = 0;
        String mMongoliaText = null;
        boolean mIsMongoliaBold = false;
        boolean mShowMongolia = false;
        if(attrs!= null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PendantAvatarView);
            if(typedArray!= null){
                avatarStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.PendantAvatarView_pendantAvatarView_avatarStrokeWidth,0);
                avatarStrokeColor = typedArray.getColor(R.styleable.PendantAvatarView_pendantAvatarView_avatarStrokeColor,0);
                mongoliaTextColor = typedArray.getColor(R.styleable.PendantAvatarView_pendantAvatarView_mongoliaTextColor,0);
                mongoliaTextSize = typedArray.getDimensionPixelSize(R.styleable.PendantAvatarView_pendantAvatarView_mongoliaTextSize,0);
                mongoliaBackgroundColor = typedArray.getColor(R.styleable.PendantAvatarView_pendantAvatarView_mongoliaBackgroundColor,0);
                mMongoliaText = typedArray.getString(R.styleable.PendantAvatarView_pendantAvatarView_mongoliaText);
                mIsMongoliaBold = typedArray.getBoolean(R.styleable.PendantAvatarView_pendantAvatarView_isMongoliaBold, false);
                mShowMongolia = typedArray.getBoolean(R.styleable.PendantAvatarView_pendantAvatarView_showMongolia,false);
                typedArray.recycle();
            }
        }
        //初始化一些属性值
        setAvatarStroke(avatarStrokeColor, avatarStrokeWidth);
        setMongoliaTextStyle(mongoliaTextColor, mongoliaTextSize, mIsMongoliaBold);
        // A missing text attribute becomes an empty string, so the overlay is never given null.
        setMongoliaText(mMongoliaText == null ? "" : mMongoliaText);
        if(mShowMongolia){
            showTextMongolia();
        }else{
            hideAllMongolia();
        }
        // The overlay stroke and shadow are always reset to zero here. Callers set them afterwards
        // through setMongoliaTextStroke() and setMongoliaShadowLayer().
        setMongoliaTextStroke(0,0);
        setMongoliaShadowLayer(0f,0f,0f,0);
    }
}
