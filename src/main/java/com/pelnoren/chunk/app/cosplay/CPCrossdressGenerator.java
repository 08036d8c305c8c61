/*
 * Builds a two-figure picture in the background. Each side's cloth ids are expanded into draw
 * items by CosPlayMemoryDataExtManager. Once both sides are built, innerBuildCP splits the items
 * around each side's animation effect layer, sorts them and packs them into up to three stacked
 * bitmaps. buildCrossdressCPAsync posts a task whose run() requests both sides, and whichever
 * build result arrives last triggers generation. The callback then receives a
 * CPCrossDressDrawEntity holding the bitmaps and each side's animation layer, together with the
 * averaged resource progress of both sides.
 */
package com.pelnoren.chunk.app.cosplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.cosplay.compose.ComposeResult;
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager;
import com.pelnoren.chunk.app.cosplay.info.CPDrawItems;
import com.pelnoren.chunk.app.cosplay.info.CosPlayInfo;
import com.pelnoren.chunk.app.cosplay.info.DollItemsBuildInfo;
import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo;
import com.pelnoren.chunk.app.cosplay.panel.CosPlayGenerator;
import com.pelnoren.chunk.app.cosplay.util.CPCrossDressLayout;
import com.pelnoren.chunk.app.cosplay.util.CosPlayConfig;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.cosplay.CPCrossDressAnimationEntity;
import com.pelnoren.chunk.model.cosplay.CPCrossDressDrawEntity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * cp 图生成类
 */
public final class CPCrossdressGenerator
{
	private static final String TAG = "CPCrossdressGenerator";

	/**
	 * Shared composer that turns one group of sorted items into a single-figure bitmap; every
	 * layer group in innerBuildCP is drawn through it.
	 */
	private final CosPlayGenerator mGenerator;

	public CPCrossdressGenerator()
	{
		mGenerator = new CosPlayGenerator();
	}

	/**
	 * Returns without posting anything, and without calling the callback, when the left cloth ids
	 * are null or empty or the callback is null; the right ids are not checked here. Otherwise a
	 * Task is posted to the background, and the whole build, including innerBuildCP, starts from
	 * its handler.
	 */
	public void buildCrossdressCPAsync(final Context context, final int[] categories, final int layerType, final int[] leftOneClothIds, final int leftOneGender, final int[] rightOneClothIds, final int rightOneGender,
			final boolean useDefaultItem, final int reqWidth, final int reqHeight, final CPCrossdressGenerateCallback callback)
	{
		if (leftOneClothIds == null || leftOneClothIds.length <= 0)
		{
			return;
		}
		if (callback == null)
		{
			return;
		}
		new Task(-1, new ITaskHandler()
		{
			@Override public void handler(Task task, int result, Object[] params)
			{
				new CPCrossdressGenerateTask(CPCrossdressGenerator.this, context, categories, layerType, leftOneClothIds, leftOneGender, rightOneClothIds, rightOneGender, useDefaultItem, reqWidth, reqHeight, callback).run();
			}
		}).postToBackground();
	}

	/**
	 * Null-safe emptiness test; it decides whether a group causes a step to the next layer list.
	 */
	private static boolean isNotEmpty(ArrayList<?> list)
	{
		return list != null && list.size() > 0;
	}

	/**
	 * Splits each side's items into four groups around that side's animation effect layer and
	 * sorts each group. It then places the groups into up to three layer lists, whose boundaries
	 * mark where an animation must sit, and renders each non-empty list into one full-size bitmap.
	 * The returned entity pairs those bitmaps with animation entities whose layer numbers come
	 * from the same walk (animationLayer for right, targetLayer for left). The order of the add()
	 * and nextAnimationLayer() calls below therefore decides both the drawing order and where each
	 * animation is inserted.
	 */
	private CPCrossDressDrawEntity innerBuildCP(Context context, final int layerType, final int leftItemsGender, ArrayList<CosPlayInfo> leftItems, BaseAssistInfo leftAnimation, final int rightItemsGender,
			ArrayList<CosPlayInfo> rightItems, BaseAssistInfo rightAnimation, final int reqWidth, final int reqHeight)
	{
		final ArrayList<CosPlayInfo> rightItemsNegative = new ArrayList<>();
		final ArrayList<CosPlayInfo> rightItemsLow = new ArrayList<>();
		final ArrayList<CosPlayInfo> rightItemsHigh = new ArrayList<>();
		final ArrayList<CosPlayInfo> rightItemsZero = new ArrayList<>();
		final ArrayList<CosPlayInfo> leftItemsNegative = new ArrayList<>();
		final ArrayList<CosPlayInfo> leftItemsLow = new ArrayList<>();
		final ArrayList<CosPlayInfo> leftItemsHigh = new ArrayList<>();
		final ArrayList<CosPlayInfo> leftItemsZero = new ArrayList<>();
		if (isNotEmpty(leftItems))
		{
			// Without an animation the effect layer is Integer.MIN_VALUE, so every index >= 0 goes
			// to high and no negative index can be below it, so all negative indices go to zero;
			// low and negative stay empty.
			final int leftEffectLayer = (leftAnimation == null ? Integer.MIN_VALUE : leftAnimation.getEffectLayer());
			for (CosPlayInfo item : leftItems)
			{
				if (item == null)
				{
					continue;
				}
				int cpInfoIndex = item.getIndex();
				// Example with effect layer 5: indices 2, 7 and -1 land in low, high and zero.
				// With effect layer -3: indices -5, -1 and 4 land in negative, zero and high. Low
				// needs a non-negative effect layer and negative needs a negative one, so at most
				// one of those two groups per side can be non-empty.
				if (cpInfoIndex >= 0)
				{
					if (leftEffectLayer >= 0 && cpInfoIndex < leftEffectLayer)
					{
						leftItemsLow.add(item);
					}
					else
					{
						leftItemsHigh.add(item);
					}
				}
				else
				{
					if (leftEffectLayer < 0 && cpInfoIndex < leftEffectLayer)
					{
						leftItemsNegative.add(item);
					}
					else
					{
						leftItemsZero.add(item);
					}
				}
			}
		}
		if (isNotEmpty(rightItems))
		{
			final int rightEffectLayer = (rightAnimation == null ? Integer.MIN_VALUE : rightAnimation.getEffectLayer());
			for (CosPlayInfo item : rightItems)
			{
				if (item == null)
				{
					continue;
				}
				int cpInfoIndex = item.getIndex();
				if (cpInfoIndex >= 0)
				{
					// Same split as on the left side; rightEffectLayer > cpInfoIndex is the same
					// test as cpInfoIndex < leftEffectLayer above.
					if (rightEffectLayer >= 0 && rightEffectLayer > cpInfoIndex)
					{
						rightItemsLow.add(item);
					}
					else
					{
						rightItemsHigh.add(item);
					}
				}
				else
				{
					if (rightEffectLayer < 0 && cpInfoIndex < rightEffectLayer)
					{
						rightItemsNegative.add(item);
					}
					else
					{
						rightItemsZero.add(item);
					}
				}
			}
		}

		// Every group is put in descending index order before drawing (see sortDrawItems).
		sortDrawItems(leftItemsHigh);
		sortDrawItems(leftItemsLow);
		sortDrawItems(leftItemsZero);
		sortDrawItems(leftItemsNegative);
		sortDrawItems(rightItemsHigh);
		sortDrawItems(rightItemsLow);
		sortDrawItems(rightItemsZero);
		sortDrawItems(rightItemsNegative);

		final ArrayList<CPDrawItems> layerOne = new ArrayList<>();
		final ArrayList<CPDrawItems> layerTwo = new ArrayList<>();
		final ArrayList<CPDrawItems> layerThree = new ArrayList<>();
		// The three lists map to the lowest, middle and upper bitmaps. layerToChange points at the
		// list currently being filled and moves up one each time an animation boundary is passed.
		final ArrayList<ArrayList<CPDrawItems>> layerList = new ArrayList<>(3);
		layerList.add(layerOne);
		layerList.add(layerTwo);
		layerList.add(layerThree);
		//调整此项代码应注意，必须先调用add()方法，比如 right negative才能调用相关nextAnimationLayer()方法设置值
		ArrayList<CPDrawItems> layerToChange = layerOne;
		int layerToChangeIndex = 0;
		int animationLayer = 0;
		int currentLayer = 0;
		int targetLayer = 0;
		// Layer type 2 draws the whole right figure and then the whole left figure: right
		// negative, zero, low, high, then the same four groups for the left. Each side steps up at
		// most once, because negative and low cannot both be non-empty. The index therefore
		// reaches at most 2, and the clamp to the last list only guards against that.
		if (layerType == 2)
		{
			if (isNotEmpty(rightItemsNegative))
			{
				layerToChange.add(new CPDrawItems(false, rightItemsGender, rightItemsNegative));
				// animationLayer becomes the right animation's layer number, taken after the group
				// that must sit below it has been added.
				animationLayer = CPCrossDressDrawEntity.nextAnimationLayer(animationLayer);
				layerToChangeIndex++;
				if (layerToChangeIndex >= layerList.size())
				{
					layerToChange = layerList.get(layerList.size() - 1);
					LogUtil.e(TAG, "impossible index out of range exception, check your code");
				}
				else
				{
					layerToChange = layerList.get(layerToChangeIndex);
				}
			}
			// Zero and high groups are added even when empty. Because the first add always goes to
			// layerOne, layerOne always holds at least one group.
			layerToChange.add(new CPDrawItems(false, rightItemsGender, rightItemsZero));
			if (isNotEmpty(rightItemsLow))
			{
				layerToChange.add(new CPDrawItems(false, rightItemsGender, rightItemsLow));
				animationLayer = CPCrossDressDrawEntity.nextAnimationLayer(animationLayer);
				layerToChangeIndex++;
				if (layerToChangeIndex >= layerList.size())
				{
					layerToChange = layerList.get(layerList.size() - 1);
					LogUtil.e(TAG, "impossible index out of range exception, check your code");
				}
				else
				{
					layerToChange = layerList.get(layerToChangeIndex);
				}
			}
			layerToChange.add(new CPDrawItems(false, rightItemsGender, rightItemsHigh));

			if (isNotEmpty(leftItemsNegative))
			{
				layerToChange.add(new CPDrawItems(true, leftItemsGender, leftItemsNegative));
				// The left numbering continues from animationLayer through nextAnimationLayer, so
				// the left animation is placed after everything the right side has already put
				// below.
				currentLayer = CPCrossDressDrawEntity.nextAnimationLayer(animationLayer);
				targetLayer = currentLayer;
				layerToChangeIndex++;
				if (layerToChangeIndex >= layerList.size())
				{
					layerToChange = layerList.get(layerList.size() - 1);
					LogUtil.e(TAG, "impossible index out of range exception, check your code");
				}
				else
				{
					layerToChange = layerList.get(layerToChangeIndex);
				}
			}
			else
			{
				// With no left negative group, the left animation keeps the right side's current
				// number until a left low group moves it on.
				currentLayer = animationLayer;
				targetLayer = currentLayer;
			}
			layerToChange.add(new CPDrawItems(true, leftItemsGender, leftItemsZero));
			if (isNotEmpty(leftItemsLow))
			{
				layerToChange.add(new CPDrawItems(true, leftItemsGender, leftItemsLow));
				targetLayer = CPCrossDressDrawEntity.nextAnimationLayer(currentLayer);
				layerToChangeIndex++;
				if (layerToChangeIndex >= layerList.size())
				{
					layerToChange = layerList.get(layerList.size() - 1);
					LogUtil.e(TAG, "impossible index out of range exception, check your code");
				}
				else
				{
					layerToChange = layerList.get(layerToChangeIndex);
				}
			}
			layerToChange.add(new CPDrawItems(true, leftItemsGender, leftItemsHigh));
		}
		else
		{
			// Other layer types interleave the sides: right negative, right zero, left negative,
			// left zero, then right low, right high, left low, left high. Both figures'
			// negative-index items are thus drawn beneath both figures' non-negative items.
			if (isNotEmpty(rightItemsNegative))
			{
				layerToChange.add(new CPDrawItems(false, rightItemsGender, rightItemsNegative));
				animationLayer = CPCrossDressDrawEntity.nextAnimationLayer(animationLayer);
				layerToChangeIndex++;
				if (layerToChangeIndex >= layerList.size())
				{
					layerToChange = layerList.get(layerList.size() - 1);
					LogUtil.e(TAG, "impossible index out of range exception, check your code");
				}
				else
				{
					layerToChange = layerList.get(layerToChangeIndex);
				}
			}
			layerToChange.add(new CPDrawItems(false, rightItemsGender, rightItemsZero));

			if (isNotEmpty(leftItemsNegative))
			{
				layerToChange.add(new CPDrawItems(true, leftItemsGender, leftItemsNegative));
				currentLayer = CPCrossDressDrawEntity.nextAnimationLayer(animationLayer);
				targetLayer = currentLayer;
				layerToChangeIndex++;
				if (layerToChangeIndex >= layerList.size())
				{
					layerToChange = layerList.get(layerList.size() - 1);
					LogUtil.e(TAG, "impossible index out of range exception, check your code");
				}
				else
				{
					layerToChange = layerList.get(layerToChangeIndex);
				}
			}
			else if (leftAnimation != null && leftAnimation.getEffectLayer() < 0)
			{
				// A left animation with a negative effect layer still gets its own step even when
				// no items fall below it. The left zero group therefore starts a new layer,
				// leaving room for the animation between the right zero group and the left zero
				// group.
				currentLayer = CPCrossDressDrawEntity.nextAnimationLayer(animationLayer);
				targetLayer = currentLayer;
				layerToChangeIndex++;
				if (layerToChangeIndex >= layerList.size())
				{
					layerToChange = layerList.get(layerList.size() - 1);
					LogUtil.e(TAG, "impossible index out of range exception, check your code");
				}
				else
				{
					layerToChange = layerList.get(layerToChangeIndex);
				}
			}
			else
			{
				currentLayer = animationLayer;
				targetLayer = currentLayer;
			}
			layerToChange.add(new CPDrawItems(true, leftItemsGender, leftItemsZero));

			if (isNotEmpty(rightItemsLow))
			{
				layerToChange.add(new CPDrawItems(false, rightItemsGender, rightItemsLow));
				// The right animation's final number is derived from currentLayer, after any left
				// negative step, so it sits above that content. currentLayer follows it so that a
				// later left low step builds on it.
				animationLayer = CPCrossDressDrawEntity.nextAnimationLayer(currentLayer);
				currentLayer = animationLayer;
				layerToChangeIndex++;
				if (layerToChangeIndex >= layerList.size())
				{
					layerToChange = layerList.get(layerList.size() - 1);
					LogUtil.e(TAG, "impossible index out of range exception, check your code");
				}
				else
				{
					layerToChange = layerList.get(layerToChangeIndex);
				}
			}
			else if (rightAnimation != null && rightAnimation.getEffectLayer() >= 0)
			{
				// As on the left side, a right animation with a non-negative effect layer steps up
				// even without low items, which keeps the right high group above that animation.
				animationLayer = CPCrossDressDrawEntity.nextAnimationLayer(currentLayer);
				currentLayer = animationLayer;
				layerToChangeIndex++;
				if (layerToChangeIndex >= layerList.size())
				{
					layerToChange = layerList.get(layerList.size() - 1);
					LogUtil.e(TAG, "impossible index out of range exception, check your code");
				}
				else
				{
					layerToChange = layerList.get(layerToChangeIndex);
				}
			}
			layerToChange.add(new CPDrawItems(false, rightItemsGender, rightItemsHigh));

			if (isNotEmpty(leftItemsLow))
			{
				layerToChange.add(new CPDrawItems(true, leftItemsGender, leftItemsLow));
				// targetLayer, the left animation's number, moves past the right one only when
				// left low items must be drawn below it; otherwise it keeps the value set earlier.
				targetLayer = CPCrossDressDrawEntity.nextAnimationLayer(currentLayer);
				layerToChangeIndex++;
				if (layerToChangeIndex >= layerList.size())
				{
					layerToChange = layerList.get(layerList.size() - 1);
					LogUtil.e(TAG, "impossible index out of range exception, check your code");
				}
				else
				{
					layerToChange = layerList.get(layerToChangeIndex);
				}
			}
			layerToChange.add(new CPDrawItems(true, leftItemsGender, leftItemsHigh));
		}

		// The layout chosen for the gender pair supplies the original full and single-figure sizes
		// and the per-side canvas transform.
		final CPCrossDressLayout cpCrossdressLayout = CPCrossDressLayout.look(leftItemsGender, rightItemsGender);
		Point widths = CosPlayConfig.scaleCrossdressReqSize(context, reqWidth, reqHeight, cpCrossdressLayout.cpCrossdressOriginalWidth, cpCrossdressLayout.cpCrossdressOriginalHeight);
		int scaledCrossdressWidth = widths.x;
		int scaledCrossdressHeight = widths.y;

		//按照原始图比例缩小到要求的宽高
		final float scale;
		// Fits the original aspect ratio inside the requested box. Example: an 800x600 original
		// (ratio 1.33) into 400x400 (ratio 1.0) is wider, so scale = 400/800 = 0.5 and height =
		// (int)(400/1.33 + 0.5) = 300. A 600x800 original takes the else branch: scale = 0.5 and
		// width = (int)(0.75*400 + 0.5) = 300.
		if (scaledCrossdressWidth > 0 && scaledCrossdressHeight > 0)
		{
			float originalRatio = (cpCrossdressLayout.cpCrossdressOriginalWidth * 1.0f) / cpCrossdressLayout.cpCrossdressOriginalHeight;
			float requiredRatio = (scaledCrossdressWidth * 1.0f) / scaledCrossdressHeight;
			if (originalRatio > requiredRatio) //原始图更宽，则应该使用要求宽度缩放
			{
				scale = (scaledCrossdressWidth * 1.0f) / cpCrossdressLayout.cpCrossdressOriginalWidth;
				scaledCrossdressHeight = (int) (scaledCrossdressWidth / originalRatio + 0.5f);
			}
			else//原始图更高，则应该使用要求高度缩放
			{
				scale = (scaledCrossdressHeight * 1.0f) / cpCrossdressLayout.cpCrossdressOriginalHeight;
				scaledCrossdressWidth = (int) (originalRatio * scaledCrossdressHeight + 0.5f);
			}
		}
		else
		{
			// A zero or negative requested dimension falls back to the original size at scale 1.
			scaledCrossdressWidth = cpCrossdressLayout.cpCrossdressOriginalWidth;
			scaledCrossdressHeight = cpCrossdressLayout.cpCrossdressOriginalHeight;
			scale = 1.0f;
		}
		//负责绘制的缩放尺寸都是依据最终cp图的缩放比例来进行等比例的缩放
		final int scaledSingleWidth = (int) (cpCrossdressLayout.singleCrossdressOriginalWidth * scale + 0.5f);
		final int scaledSingleHeight = (int) (cpCrossdressLayout.singleCrossdressOriginalHeight * scale + 0.5f);
		Bitmap lowestBitmap = null;
		Bitmap middleBitmap = null;
		Bitmap upperBitmap = null;
		// Bitmap filtering smooths the figure bitmaps when the per-side canvas transform resamples
		// them.
		Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setFilterBitmap(true);
		// Each non-empty layer list becomes one transparent, full-size ARGB_8888 bitmap. Groups
		// are drawn in list order, so later groups cover earlier ones.
		if (layerOne.size() > 0)
		{
			Bitmap result = Bitmap.createBitmap(scaledCrossdressWidth, scaledCrossdressHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			for (CPDrawItems layer : layerOne)
			{
				// Each group is composed into its own figure bitmap at single-figure size. A null,
				// missing or recycled result skips only that group.
				ComposeResult composeResult = mGenerator.buildOnCanvas(layer.items, scaledSingleWidth, scaledSingleHeight, scale);
				if (composeResult == null || composeResult.bitmap == null || composeResult.bitmap.isRecycled())
				{
					continue;
				}
				// save/restore keeps one side's transform from carrying over to the next group
				// drawn on the same canvas.
				canvas.save();
				cpCrossdressLayout.transformCPCanvas(scale, canvas, layer.isLeft);
				canvas.drawBitmap(composeResult.bitmap, 0, 0, bitmapPaint);
				canvas.restore();
				// The figure bitmap is recycled as soon as it has been drawn onto the layer, so it
				// cannot be used after this point.
				recycle(composeResult.bitmap);
			}
			lowestBitmap = result;

		}

		// Middle and upper bitmaps exist only when the walk above stepped into layerTwo or
		// layerThree; otherwise they stay null in the entity.
		if (layerTwo.size() > 0)
		{
			Bitmap result = Bitmap.createBitmap(scaledCrossdressWidth, scaledCrossdressHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			for (CPDrawItems layer : layerTwo)
			{
				ComposeResult composeResult = mGenerator.buildOnCanvas(layer.items, scaledSingleWidth, scaledSingleHeight, scale);
				if (composeResult == null || composeResult.bitmap == null || composeResult.bitmap.isRecycled())
				{
					continue;
				}
				canvas.save();
				cpCrossdressLayout.transformCPCanvas(scale, canvas, layer.isLeft);
				canvas.drawBitmap(composeResult.bitmap, 0, 0, bitmapPaint);
				canvas.restore();
				recycle(composeResult.bitmap);
			}
			middleBitmap = result;
		}

		if (layerThree.size() > 0)
		{
			Bitmap result = Bitmap.createBitmap(scaledCrossdressWidth, scaledCrossdressHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			for (CPDrawItems layer : layerThree)
			{
				ComposeResult composeResult = mGenerator.buildOnCanvas(layer.items, scaledSingleWidth, scaledSingleHeight, scale);
				if (composeResult == null || composeResult.bitmap == null || composeResult.bitmap.isRecycled())
				{
					continue;
				}
				canvas.save();
				cpCrossdressLayout.transformCPCanvas(scale, canvas, layer.isLeft);
				canvas.drawBitmap(composeResult.bitmap, 0, 0, bitmapPaint);
				canvas.restore();
				recycle(composeResult.bitmap);
			}
			upperBitmap = result;
		}

		// An animation entity is built only for a side that has an animation. The left one uses
		// targetLayer and the right one uses animationLayer, as left by the walk above.
		CPCrossDressAnimationEntity leftInfo = leftAnimation == null ? null : new CPCrossDressAnimationEntity(leftItemsGender, leftAnimation, targetLayer);
		CPCrossDressAnimationEntity rightInfo = rightAnimation == null ? null : new CPCrossDressAnimationEntity(rightItemsGender, rightAnimation, animationLayer);
		return new CPCrossDressDrawEntity(false, cpCrossdressLayout, scaledCrossdressWidth, scaledCrossdressHeight, lowestBitmap, middleBitmap, upperBitmap, leftInfo, rightInfo);
	}

	/**
	 * Recycles only a live bitmap and swallows any Exception from recycle(), so a failing recycle
	 * does not interrupt the drawing loop.
	 */
	private void recycle(Bitmap bitmap)
	{
		if (bitmap != null && !bitmap.isRecycled())
		{
			try
			{
				bitmap.recycle();
			}
			catch (Exception e)
			{
				//Do nothings here.
			}
		}
	}

	/**
	 * Orders items by descending getIndex(): the comparator returns 1 when lhs is smaller, so [1,
	 * 5, 3] becomes [5, 3, 1]. A null list, or one with zero or one item, is left as it is.
	 */
	private void sortDrawItems(ArrayList<CosPlayInfo> items)
	{
		if (items == null || items.size() <= 1)
		{
			return;
		}
		Collections.sort(items, (lhs, rhs) ->
		{
			if (lhs.getIndex() == rhs.getIndex())
			{
				return 0;
			}
			else if (lhs.getIndex() < rhs.getIndex())
			{
				return 1;
			}
			else
			{
				return -1;
			}
		});
	}

	/**
	 * loadingRatio is the integer average of both sides' resource progress ratios.
	 */
	public interface CPCrossdressGenerateCallback
	{
		void onGenerateFinished(CPCrossDressDrawEntity entity, int loadingRatio);
	}

	/**
	 * Holds one request's parameters and collects both sides' build results; generation runs only
	 * once both result fields are set.
	 */
	private static final class CPCrossdressGenerateTask
	{
		private final CPCrossdressGenerator generator;
		private final Context context;
		private final int[] categories;
		private final int layerType;
		private final int[] leftOneClothIds;
		private final int leftOneGender;
		private final int[] rightOneClothIds;
		private final int rightOneGender;
		private final boolean useDefaultItem;
		private final int reqWidth;
		private final int reqHeight;
		private final CPCrossdressGenerateCallback callback;

		/**
		 * Null until the matching onBuild stores info.copy(); checkBothHasBuildAndGenerate reads
		 * both fields.
		 */
		private DollItemsBuildInfo leftCrossdressItems;
		private DollItemsBuildInfo rightCrossdressItems;

		private CPCrossdressGenerateTask(CPCrossdressGenerator generator, Context context, int[] categories, int layerType, int[] leftOneClothIds, int leftOneGender, int[] rightOneClothIds,
				int rightOneGender, boolean useDefaultItem, int reqWidth, int reqHeight, CPCrossdressGenerateCallback callback)
		{
			this.generator = generator;
			this.context = context;
			this.categories = categories;
			this.layerType = layerType;
			this.leftOneClothIds = leftOneClothIds;
			this.leftOneGender = leftOneGender;
			this.rightOneClothIds = rightOneClothIds;
			this.rightOneGender = rightOneGender;
			this.useDefaultItem = useDefaultItem;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
			this.callback = callback;
		}

		/**
		 * Starts the left build and then the right build. Each listener accepts only categories
		 * listed in categories, or none when it is null, and calls checkBothHasBuildAndGenerate
		 * when done, so whichever result arrives second triggers generation.
		 */
		private void run()
		{
			CosPlayMemoryDataExtManager.ins().buildDrawItemsWithDoll(context, leftOneGender, useDefaultItem, new CosPlayMemoryDataExtManager.IBuildListener()
			{
				@Override public boolean isCategoryNeeded(int category)
				{
					if (categories == null)
					{
						return false;
					}
					for (int condition : categories)
					{
						if (condition == category)
						{
							return true;
						}
					}
					return false;
				}

				@Override public void onBuild(DollItemsBuildInfo info)
				{
					leftCrossdressItems = info.copy();
					checkBothHasBuildAndGenerate();
				}
			}, leftOneClothIds);

			CosPlayMemoryDataExtManager.ins().buildDrawItemsWithDoll(context, rightOneGender, useDefaultItem, new CosPlayMemoryDataExtManager.IBuildListener()
			{
				@Override public boolean isCategoryNeeded(int category)
				{
					if (categories == null)
					{
						return false;
					}
					for (int condition : categories)
					{
						if (condition == category)
						{
							return true;
						}
					}
					return false;
				}

				@Override public void onBuild(DollItemsBuildInfo info)
				{
					rightCrossdressItems = info.copy();
					checkBothHasBuildAndGenerate();
				}
			}, rightOneClothIds);
		}

		/**
		 * Does nothing until both sides are built. It then clears a side's normal-animation item
		 * when that item is missing or its resources are not fully appended, so innerBuildCP
		 * receives null and treats that side as having no animation.
		 */
		private void checkBothHasBuildAndGenerate()
		{
			if (leftCrossdressItems != null && rightCrossdressItems != null)
			{
				final DollItemsBuildInfo left = leftCrossdressItems;
				final DollItemsBuildInfo right = rightCrossdressItems;

				CPCrossDressDrawEntity entity;
				final BaseAssistInfo leftNormalItem = left.getItemWithNormalAnimation();
				if (leftNormalItem == null || !leftNormalItem.hasResourceAppendComplete())
				{
					left.clearItemWithNormalAnimation();
				}

				final BaseAssistInfo rightNormalItem = right.getItemWithNormalAnimation();
				if (rightNormalItem == null || !rightNormalItem.hasResourceAppendComplete())
				{
					right.clearItemWithNormalAnimation();
				}

				entity = generator.innerBuildCP(context, layerType, leftOneGender, left.getItems(), left.getItemWithNormalAnimation(), rightOneGender, right.getItems(),
						right.getItemWithNormalAnimation(), reqWidth, reqHeight);
				if (null != entity)
				{
					LogUtil.d("CosPlayManager", "  showLoading :" + left.getResourceProgressRatio());
					// The loading flag follows only the left side's progress and is set while that
					// progress is below 100.
					entity.setShowLoading(left.getResourceProgressRatio() < 100);
				}

				// Integer average of both sides: left 100 and right 51 give 75.
				callback.onGenerateFinished(entity, (left.getResourceProgressRatio() + right.getResourceProgressRatio()) / 2);
			}
		}
	}
}
