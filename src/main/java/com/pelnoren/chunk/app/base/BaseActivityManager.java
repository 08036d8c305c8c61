/*
 * Lazily created singleton, built through the holder idiom on the first ins() call, that
 * BaseActivity notifies on resume and pause; only resume acts.
 */
package com.pelnoren.chunk.app.base;

import android.content.Context;
import android.os.Bundle;

import com.pelnoren.chunk.app.image.core.ImageLoader;

public final class BaseActivityManager {

    private static class Holder {
        private static final BaseActivityManager instance = new BaseActivityManager();
    }

    public static BaseActivityManager ins() {
        return BaseActivityManager.Holder.instance;
    }

    protected void onResume(Context context) {
        // The image loader is resumed only once it has been initialized.
        if (ImageLoader.ins().isInited()) {
            ImageLoader.ins().resume();
        }
    }

    protected void onPause(Context context) {
    }

    protected void onSaveInstanceState(Bundle outState) {
    }

}
