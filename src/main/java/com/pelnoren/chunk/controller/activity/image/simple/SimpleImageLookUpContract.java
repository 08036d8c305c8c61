/*
 * MVP contract for the image viewer: the presenter sends the view the image parameters and the
 * close instruction, and the view sends back user actions.
 */
package com.pelnoren.chunk.controller.activity.image.simple;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract;

public interface SimpleImageLookUpContract  {

    interface IModel extends MVPFrameContract.IModel {
    }

    interface IView extends MVPFrameContract.IView<FragmentActivity> {
        /**
         * 收到图片参数
         * @param uri 地址
         * @param viewRectF view的绝对范围
         * @param canSave 是否支持保存
         */
        void onReceivedImageParams(String uri, RectF viewRectF, boolean canSave);
        /**
         * 收到通知关闭
         * @param viewRectF view的绝对范围
         */
        void onReceivedFinishWithAnimationInstructions(RectF viewRectF);
    }

    /**
     * Every close path in the activity calls handleBackPressed, and saveImage is reached only
     * after the view has clipped a bitmap.
     */
    abstract class IPresenter extends MVPFrameContract.IPresenter<IView, IModel> {
        /**
         * 处理返回键
         */
        public abstract void handleBackPressed();
        /**
         * 保存图片到相册
         */
        public abstract void saveImage(Bitmap bitmap);
    }
}
