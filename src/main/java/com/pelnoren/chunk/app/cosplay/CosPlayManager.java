/*
 * Builds composited dress-up images for a doll as CrossDressDrawEntity objects, through one lazily
 * created shared instance, either on a background Task or synchronously. A build asks
 * CosPlayMemoryDataExtManager for the doll's items. innerBuild then fits the requested size to an
 * 1800 by 2320 design canvas, splits items around the layer of an optional normal-animation item,
 * and composes each group with CosPlayGenerator, falling back to a gender default image when
 * composing yields nothing. The entity and the resource progress go to the caller's listener in a
 * form chosen by the listener's subtype.
 */
package com.pelnoren.chunk.app.cosplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.cosplay.compose.ComposeResult;
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager;
import com.pelnoren.chunk.app.cosplay.info.CosPlayInfo;
import com.pelnoren.chunk.app.cosplay.info.DollItemsBuildInfo;
import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo;
import com.pelnoren.chunk.app.cosplay.panel.CosPlayGenerator;
import com.pelnoren.chunk.app.cosplay.util.CosPlayConfig;
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener;
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener2;
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener3;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.ImageSize;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;
import com.pelnoren.chunk.model.user.fashions.FashionsConfig;

import java.util.ArrayList;
import java.util.Collections;

public class CosPlayManager {
    /**
     * Double-checked locking; volatile makes a fully constructed instance visible to threads that
     * skip the synchronized block.
     */
    private static volatile CosPlayManager instance;
    private final CosPlayGenerator mGenerator = new CosPlayGenerator();

    public static CosPlayManager ins() {
        if(instance == null){
            synchronized (CosPlayManager.class){
                if(instance == null){
                    instance = new CosPlayManager();
                }
            }
        }
        return instance;
    }
    /**
     * Data-manager setup runs on a background task, so this returns before that work finishes.
     */
    public void init(final Context context){
        new Task(257, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                CosPlayMemoryDataExtManager.ins().init(context);
            }
        }).postToBackground();
    }

    public int[] scaleWidthHeight(int width, int height){
        return new int[]{DipPxConversion.dip2px(width), DipPxConversion.dip2px(height)};
    }

    /**
     * Does nothing without a context or listener. Otherwise the synchronous build runs on a
     * background task, with useDefaultItem passed on as the normalAnimation flag.
     */
    public void buildCrossDressAsync(final Context context, final int[] clothesIds, final int gender, final boolean useDefaultItem, final int reqWidth, final int reqHeight, final CosPlayDollItemsCompleteListener listener){
        if(context == null || listener == null) return ;
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                buildCrossDressSync(context,clothesIds,gender,useDefaultItem,reqWidth,reqHeight,listener);
            }
        }).postToBackground();
    }

    public void buildCrossDressAsync(final Context context, final int[] clothesIds, final int gender, final boolean useDefaultItem, final int reqWidth, final int reqHeight, final int suitId, final CosPlayDollItemsCompleteListener listener){
        if(context == null || listener == null) return ;
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                buildCrossDressSync(context,clothesIds,gender,useDefaultItem,reqWidth,reqHeight,suitId,listener);
            }
        }).postToBackground();
    }

    /**
     * Same as the overload with a suit id, using 0 for it.
     */
    public void buildCrossDressSync(final Context context, final int[] clothesIds, final int gender, boolean normalAnimation,final int reqWidth, final int reqHeight, final CosPlayDollItemsCompleteListener listener){
        buildCrossDressSync(context, clothesIds,gender,normalAnimation,reqWidth,reqHeight,0,listener);
    }

    public void buildCrossDressSync(final Context context, final int[] clothesIds, final int gender, boolean normalAnimation,final int reqWidth, final int reqHeight, final int suitId, final CosPlayDollItemsCompleteListener listener){
        CosPlayMemoryDataExtManager.IBuildListener buildListener = new CosPlayMemoryDataExtManager.IBuildListener() {
            @Override
            public void onBuild(DollItemsBuildInfo buildInfo) {
                buildInfo = buildInfo.copy();
                BaseAssistInfo normalItemResult = buildInfo.getItemWithNormalAnimation();
                // The normal-animation item is cleared when it is missing or its resources are not
                // fully appended, so innerBuild then composes every item into one image with no
                // split around an animation layer.
                if(normalItemResult == null || !normalItemResult.hasResourceAppendComplete()) {
                    buildInfo.clearItemWithNormalAnimation();
                }

                CrossDressDrawEntity drawEntity = innerBuild(false,buildInfo.getItems(), buildInfo.getItemWithNormalAnimation(), reqWidth, reqHeight,gender);

                // Loading stays on while the progress ratio is below 100, e.g. 60 shows loading
                // and 100 does not.
                if (drawEntity != null) {
                    LogUtil.d("CosPlayManager", "  showLoading :" + buildInfo.getResourceProgressRatio());
                    drawEntity.setShowLoading(buildInfo.getResourceProgressRatio() < 100);

                }
                // Subtypes are checked in this order, so a listener implementing both extended
                // interfaces gets only the Listener2 call. Listener3 also receives the suit id and
                // gender; any other listener gets the entity, the ids and the ratio.
                if(listener instanceof CosPlayDollItemsCompleteListener2){
                    ((CosPlayDollItemsCompleteListener2) listener).complete(drawEntity, clothesIds,buildInfo.getItems(), buildInfo.getResourceProgressRatio());
                }
                else if(listener instanceof CosPlayDollItemsCompleteListener3) {
                    ((CosPlayDollItemsCompleteListener3) listener).complete(drawEntity, clothesIds,buildInfo.getItems(), buildInfo.getResourceProgressRatio(),suitId,gender);
                }else{
                    listener.complete(drawEntity, clothesIds, buildInfo.getResourceProgressRatio());
                }
            }

            // Every category is requested.
            @Override
            public boolean isCategoryNeeded(int category) {
                return true;
            }
        };
        CosPlayMemoryDataExtManager.ins().buildDrawItemsWithDoll(context,gender,normalAnimation,buildListener,clothesIds);
    }

    /**
     * Whole-doll builds (isSingleItem false) fall back to the gender default below, while a
     * single-item build can return null.
     */
    public CrossDressDrawEntity innerBuild(boolean isSingleItem, final ArrayList<CosPlayInfo> items, final BaseAssistInfo normalItem,int reqWidth, int reqHeight, final int gender) {
        CrossDressDrawEntity drawEntity = null;

        // A non-positive result falls back to the full design size.
        Point p = CosPlayConfig.scaleCrossdressReqSize(null, reqWidth, reqHeight, 1800, 2320);
        int width = p.x,height = p.y;
        if(width > 0 && height > 0){}else {
            height = 2320;
            width = 1800;
        }
        float itemScale = 1f;
        // Fits the size to the design aspect 1800:2320. If p were 900x1500 (aspect 0.6, narrower
        // than about 0.776), itemScale becomes 900/1800 = 0.5 and height (int)(900 / (1800/2320) +
        // .5) = 1160, so the output keeps the design shape.
        if(!isSingleItem) {
            if (1800 * 1f / 2320 > ((width * 1f) / height)) {
                itemScale = (width * 1f) / 1800;
                height = (int) (width / (1800 * 1f / 2320) + .5f);
            } else {
                // Uses height, so a fallback from a non-positive p.y gives the design scale of 1.
                itemScale = (height * 1f) / 2320;
                width = (int) (height * (1800 * 1f / 2320) + .5f);
            }
        }
        if (items != null && items.size() > 0) {

            // Without an animation item, every item goes into one image that is passed as the top
            // result, so it lands in the entity's above slot.
            if(normalItem == null){
                sortDrawItems(items);
                ComposeResult composeResult = null;
                if(isSingleItem){
                    composeResult = mGenerator.buildSingleItem(items, width, height);
                }else {
                    composeResult = mGenerator.buildOnCanvas(items, width, height,itemScale);
                }
                drawEntity = generateCrossDressDrawEntity(composeResult ,null,normalItem);
            }
            else
            {
                // Items at or above the animation's effect layer go in front of it and lower ones
                // behind. With effect layer 5, an item of index 5 goes to top and one of index 4
                // to bottom; null entries are skipped.
                ArrayList<CosPlayInfo> top = new ArrayList<>();
                ArrayList<CosPlayInfo> bottom = new ArrayList<>();
                int index = normalItem.getEffectLayer();
                for(CosPlayInfo info : items){
                    if(info != null){}else {continue;}
                    if(info.getIndex() >= index){
                        top.add(info);
                    }else {
                        bottom.add(info);
                    }
                }
                sortDrawItems(top);
                sortDrawItems(bottom);
                ComposeResult topResult = null, bottomResult = null;
                // An empty group is not composed and leaves a null result, which
                // generateCrossDressDrawEntity treats like a failed compose.
                if(top.size() > 0){
                    if(isSingleItem){
                        topResult = mGenerator.buildSingleItem(top, width, height);
                    }else {
                        topResult = mGenerator.buildOnCanvas(top, width, height,itemScale);
                    }
                }
                if(bottom.size() > 0){
                    if(isSingleItem){
                        bottomResult = mGenerator.buildSingleItem(bottom, width, height);
                    }else {
                        bottomResult = mGenerator.buildOnCanvas(bottom, width, height,itemScale);
                    }
                }
                drawEntity = generateCrossDressDrawEntity(topResult, bottomResult, normalItem);
            }
        }
        // The default image is built at the fitted width and height, so it matches the size
        // composed items would have had.
        if(drawEntity == null && !isSingleItem){
            drawEntity = buildDefault(gender,width,height);
        }
        return drawEntity;
    }

    /**
     * A bitmap is taken from a result only when its status equals 2, and recycled ones are
     * dropped. Null is returned when no usable bitmap remains or the chosen one has no positive
     * size. The top result becomes the above bitmap and the bottom one the center.
     */
    private CrossDressDrawEntity generateCrossDressDrawEntity(ComposeResult topResult, ComposeResult bottomResult, BaseAssistInfo normalItem) {
        CrossDressDrawEntity drawEntity;
        Bitmap above = null, center = null;
        if (topResult != null && topResult.status == 2) {
            above = topResult.bitmap;
        }

        if (bottomResult != null && bottomResult.status == 2) {
            center = bottomResult.bitmap;
        }

        if((above == null || above.isRecycled()) && (center == null || center.isRecycled())) return null;
        if (above != null && above.isRecycled()) above = null;
        if (center != null && center.isRecycled()) center = null;
        int w = -1, h = -1;
        // The size is taken from the above bitmap first, and from center only when above is null.
        if (above != null) {
            w = above.getWidth();
            h = above.getHeight();
        } else if (center != null) {
            w = center.getWidth();
            h = center.getHeight();
        }
        if (w <= 0 || h <= 0) return null;
        drawEntity = new CrossDressDrawEntity(false,w, h, center, normalItem,above);
        return drawEntity;
    }

    /**
     * Orders by getIndex descending, so indices 1, 5, 3 become 5, 3, 1. Collections.sort is
     * stable, so equal indices keep their input order; lists with fewer than two items are left
     * alone.
     */
    private void sortDrawItems(ArrayList<CosPlayInfo> infos) {
        if(infos != null && infos.size() > 1) {
            Collections.sort(infos, (info, t1) -> {
                if(info.getIndex() == t1.getIndex()){
                    return 0;
                }else{
                    if(info.getIndex() < t1.getIndex()){
                        return 1;
                    }
                    return -1;
                }
            });
        }
    }

    /**
     * Loads the gender's default drawable through the image loader at the given size, then resizes
     * it with the generator. If resizing yields null, the entity gets a null bitmap and a 0 by 0
     * size. The bitmap goes in the center slot, with no animation item and no above bitmap.
     */
    private CrossDressDrawEntity buildDefault(int gender,int width, int height){
        FashionsConfig.Utils util = new FashionsConfig.Utils();
        Bitmap bitmap = ImageLoader.ins().loadImageSync("drawable://"+ util.getFashionDefaultDrawableResId(gender),new ImageSize(width,height));
        Bitmap block = mGenerator.resizeBitmap(bitmap, width, height);
        return new CrossDressDrawEntity(true, block == null ? 0 : block.getWidth(), block == null ? 0 : block.getHeight(), block, null, null);
    }
}
