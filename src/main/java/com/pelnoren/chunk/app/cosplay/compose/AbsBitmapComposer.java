/*
 * Base for composers that build one bitmap from several image files. Subclasses implement
 * compose() and release(), and load each source through a replaceable LoadBitmapDelegate using the
 * two protected load methods. loadBitmap rejects null or recycled results and any size that
 * differs from the request by throwing LoadBitmapException. loadBitmapWithoutSizeCheck hands back
 * whatever the delegate returns. The delegate is the only state these methods share, so
 * setLoadDelegate has to run before compose() when a non-default loader is wanted.
 */
package com.pelnoren.chunk.app.cosplay.compose;

import android.util.SparseArray;

import com.pelnoren.chunk.app.cosplay.compose.delegate.DefaultLoadBitmapDelegate;
import com.pelnoren.chunk.app.cosplay.compose.delegate.LoadBitmapDelegate;
import com.pelnoren.chunk.app.cosplay.compose.exception.ContextIsRecycledException;
import com.pelnoren.chunk.app.cosplay.compose.exception.LoadBitmapException;
import com.pelnoren.chunk.app.cosplay.compose.util.BitmapWithTag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.Locale;

/**
 * BitmapCompose abstract.
 */
public abstract class AbsBitmapComposer {

    /**
     * Marks ints that carry one of the COMPOSE_STATUS values. No retention is given, so it
     * defaults to class retention and cannot be read through reflection at runtime.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface ComposeResultStatus {}

    /**
     * single bitmap.
     */
    public static final int COMPOSE_STATUS_SINGLE = 1;

    /**
     * compose complete.
     */
    public static final int COMPOSE_STATUS_COMPLETE = 2;

    /**
     * compose incomplete(some bitmaps occurring failed).
     */
    public static final int COMPOSE_STATUS_INCOMPLETE = 3;

    /**
     * how to load bitmap.
     */
    private LoadBitmapDelegate mLoadDelegate = new DefaultLoadBitmapDelegate(1.0f, null);

    /**
     * Replaces the default loader, which decodes at scale 1.0 with a default BitmapTool. Null is
     * accepted here, but it then makes both load methods throw LoadBitmapException.
     */
    public void setLoadDelegate(LoadBitmapDelegate loadDelegate) {
        mLoadDelegate = loadDelegate;
    }

    /**
     * compose all bitmap.
     *
     * @return ComposeResult
     */
    public abstract ComposeResult compose() throws ContextIsRecycledException, LoadBitmapException;

    /**
     * do some clear works..
     */
    public abstract void release();

    /**
     * load bitmap and check size.
     *
     * @param reqWidth  request width.
     * @param reqHeight request height.
     * @param path      target path.
     * @return the loaded bitmap with its tag.
     * @throws LoadBitmapException
     */
    protected final BitmapWithTag loadBitmap(int reqWidth, int reqHeight, String path) throws LoadBitmapException {
        // Checked on every call because setLoadDelegate may have stored null.
        if (mLoadDelegate == null) {
            throw new LoadBitmapException("BitmapComposer: LoadBitmapDelegate is null.");
        }
        BitmapWithTag bitmapWithTag = mLoadDelegate.fetchBitmap(reqWidth, reqHeight, path);
        // A recycled bitmap cannot be drawn, so it counts as a failed load just like a missing
        // one.
        if (bitmapWithTag == null || bitmapWithTag.bitmap == null || bitmapWithTag.bitmap.isRecycled()) {
            throw new LoadBitmapException("BitmapComposer: LoadBitmapDelegate returned a null or recycled bitmap.");
        }
        // The size check is exact, so a 300x300 request fails on a 301x300 result.
        return checkBitmapSize(bitmapWithTag, path, reqWidth, reqHeight);
    }

    /**
     * load bitmap without size check.
     *
     * @param reqWidth  request width.
     * @param reqHeight request height
     * @param path      target path.
     * @return the loaded bitmap with its tag.
     * @throws LoadBitmapException
     */
    protected final BitmapWithTag loadBitmapWithoutSizeCheck(int reqWidth, int reqHeight, String path) throws LoadBitmapException {
        if (mLoadDelegate == null) {
            throw new LoadBitmapException("BitmapComposer: LoadBitmapDelegate is null.");
        }
        // Returns the delegate's result as is, which may be null or recycled, so the caller must
        // test it before drawing.
        return mLoadDelegate.fetchBitmap(reqWidth, reqHeight, path);
    }

    /**
     * 这个数组与原有数组倒序
     */
    protected final int[] fetchKeys(SparseArray<?> array) {
        // Returns the keys in the reverse of the array's order: keys {2, 5, 9} come back as {9, 5,
        // 2}, and an empty array gives an empty result.
        int len = array.size();
        int[] keys = new int[len];
        for (int i = len - 1, j = 0; i >= 0; i--, j++) {
            keys[i] = array.keyAt(j);
        }
        return keys;
    }

    private BitmapWithTag checkBitmapSize(BitmapWithTag bitmapWithTag, String path, int reqWidth, int reqHeight)
            throws LoadBitmapException {
        if (bitmapWithTag.bitmap == null) {
            throw new LoadBitmapException(String.format(Locale.ENGLISH,
                "BitmapComposer: load bitmap failed. --- path = %1$s", path));
        }

        // Both dimensions must match exactly, and the message records the path with the actual and
        // requested sizes.
        if (bitmapWithTag.bitmap.getWidth() != reqWidth
            || bitmapWithTag.bitmap.getHeight() != reqHeight) {
            throw new LoadBitmapException(String.format(Locale.ENGLISH,
                "BitmapComposer: loaded bitmap size error. --- path = %1$s,width=%2$d,height=%3$d,reqWidth=%4$d,reqHeight=%5$d",
                path,
                bitmapWithTag.bitmap.getWidth(),
                bitmapWithTag.bitmap.getHeight(),
                reqWidth,
                reqHeight));
        }

        return bitmapWithTag;
    }


}
