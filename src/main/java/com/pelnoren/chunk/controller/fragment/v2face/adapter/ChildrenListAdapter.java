/*
 * Adapter for the stickers in one category. A custom touch listener replaces both click and long
 * click. Touch-down schedules a long-press task for 500 ms later. A touch-up within that time that
 * has moved no more than 10px on either axis counts as a click, which notifies the listener and
 * may report usage through V2FaceData. When the long press fires while a finger is still down, a
 * popup shows the sticker large, and every touch-up or cancel closes it. The touch coordinates,
 * press time and touch counter are fields shared by the listener, the delayed task and
 * onLongClick.
 */
package com.pelnoren.chunk.controller.fragment.v2face.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.controller.fragment.v2face.config.IOnClickFaceListener;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.controller.fragment.v2face.info.V2FaceData;
import com.pelnoren.chunk.controller.fragment.v2face.view.ShowFacePopup;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ChildrenListAdapter extends BaseRecyclerViewAdapter {
    private final Activity mDependencyActivity;

    private final DisplayImageOptions mStickerOptions;

    /**
     * Replaced as a whole by setData.
     */
    private final ArrayList<TextureInfo> list = new ArrayList<>();

    private int categoryId;
    private long mCurrentClickTime;
    private LongPressedThread mLongPressedThread;
    private float mDownInScreenX;
    private float mCurrentInScreenX;
    private float mDownInScreenY;
    private float mCurrentInScreenY;
    /**
     * 长按时长（毫秒）
     */
    private static final long LONG_PRESS_TIME = 500;
    /**
     * 通知外部点击了表情
     */
    private IOnClickFaceListener mOnClickFaceListener;
    /**
     * 是否是vip 用途的表情
     */
    private boolean vipUseage;
    /**
     * 区分是从哪个界面请求过来的
     */
    private int mFromConfig;
    /**
     * 弹窗显示表情
     */
    private ShowFacePopup mShowFacePopup;
    /**
     * 当前按下的触摸计数
     */
    private int isDoubleTouchCount = 0;

    /**
     * 长按手势操作
     */
    private final Handler mBaseHandler = new Handler();
    /**
     * Coordinates are recorded on every event, so on touch-up isMoved compares the down position
     * with the lift position. Returning true consumes the gesture, so the view keeps receiving the
     * move and up events.
     */
    private final View.OnTouchListener onTouchListener = (v, event) -> {
        mCurrentInScreenX = event.getRawX();
        mCurrentInScreenY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stays above zero while a finger is down. onLongClick checks it before showing
                // the popup.
                isDoubleTouchCount++;
                mDownInScreenX = event.getRawX();
                mDownInScreenY = event.getRawY();
                // Wall-clock time, compared on touch-up against LONG_PRESS_TIME.
                mCurrentClickTime = Calendar.getInstance().getTimeInMillis();
                // A new task is made per press, and the field holds the latest one so the matching
                // touch-up can cancel it.
                mLongPressedThread = new LongPressedThread(v);
                mBaseHandler.postDelayed(mLongPressedThread, LONG_PRESS_TIME);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isMoved()) {
                    // Example: a lift at 300 ms without movement is a click and cancels the long
                    // press. At 600 ms the long press has already run and no click follows.
                    if (Calendar.getInstance().getTimeInMillis() - mCurrentClickTime <= LONG_PRESS_TIME) {
                        mBaseHandler.removeCallbacks(mLongPressedThread);
                        Object object = v.getTag();
                        if (object instanceof TextureInfo) {
                            onClick(v, (TextureInfo) object);
                        }
                    }
                } else {
                    // A moved finger cancels any pending long press and produces no click.
                    mBaseHandler.removeCallbacks(mLongPressedThread);
                }

                isDoubleTouchCount--;
                // Every lift or cancel closes the popup, whether or not a click happened.
                onClosePanel();
                break;
            default:
                break;
        }
        return true;
    };

    public ChildrenListAdapter(Activity dependencyActivity) {
        mDependencyActivity = dependencyActivity;

        // Placeholder image used while each sticker loads.
        mStickerOptions = LoadImageUtils.getBuilder(R.drawable.input_expression_faker).build();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mDependencyActivity).inflate(R.layout.children_item_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).onBind(list.get(position));
        }
    }

    public void setOnClickFaceListener(IOnClickFaceListener onClickFaceListener) {
        mOnClickFaceListener = onClickFaceListener;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * @param data       默认数据
     * @param vipUseage  是否是vip用途的数据
     * @param formConfig 数据来自哪个界面
     */
    public void setData(ArrayList<TextureInfo> data, int categoryId, boolean vipUseage, int formConfig) {
        // Taken before clearing so the base class's notify receives the previous count.
        int count = getItemCount();
        list.clear();
        if (null != data) {
            list.addAll(data);
        }
        // These values are stored for onClick, which reports them to the listener and the usage
        // counter.
        this.categoryId = categoryId;
        this.mFromConfig = formConfig;
        this.vipUseage = vipUseage;
        notify(count);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;

        ItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        public void onBind(TextureInfo t) {
            // Empty entries keep their cell space but get no touch listener, so blank cells never
            // react.
            if (null == t || TextUtils.isEmpty(t.getImage())) {
                imageView.setVisibility(View.INVISIBLE);
                imageView.setOnTouchListener(null);
            } else {
                // The tag is what the touch listener and the long-press task read to find the
                // sticker.
                imageView.setTag(t);
                imageView.setOnTouchListener(onTouchListener);
                ImageLoader.ins().displayGifImage(t.getImage(), imageView, mStickerOptions);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * <P>检测是否移动，如果移动的超出了一点距离，则在手指抬起时不在作出响应</P>
     */
    private boolean isMoved() {
        // Uses raw screen pixels. Example: a down at x=100 and an up at x=110 is not moved, while
        // x=111 is moved.
        return !(Math.abs(mDownInScreenX - mCurrentInScreenX) <= 10 && Math.abs(mDownInScreenY - mCurrentInScreenY) <= 10);
    }

    /**
     * 关闭表情弹窗
     */
    private void onClosePanel() {
        if (null != mShowFacePopup) {
            mShowFacePopup.dismiss();
        }
        // Cleared so that the next long press builds a new popup.
        mShowFacePopup = null;
    }

    /**
     * 长按显示大图
     */
    public void onLongClick(View v, TextureInfo textureInfo) {
        // Shows the popup only while a touch is still down. If a popup already exists, it is
        // dismissed instead.
        if (null == mShowFacePopup) {
            if (isDoubleTouchCount > 0) {
                mShowFacePopup = new ShowFacePopup(mDependencyActivity);
                mShowFacePopup.show(v, textureInfo);
            }
        } else {
            mShowFacePopup.dismiss();
        }
    }

    /**
     * 点击表情
     */
    public void onClick(View v, TextureInfo textureInfo) {
        if (null != mOnClickFaceListener) {
            // The listener is told about every click. The usage count below is sent only for
            // non-VIP stickers or when the user has VIP.
            mOnClickFaceListener.onClick(textureInfo, categoryId, vipUseage);
        }
        /*只有是公共表情 或者 已经是vip 的时候才会请求一次点击统计 */
        if ((!vipUseage || BaseUserConfig.ins().isVipAvailable())) {
            TextureInfo info = textureInfo;
            if (null != info) {
                // A new V2FaceData sends the count for this sticker's id and the stored source.
                new V2FaceData().getChildFaceCounter(mDependencyActivity, info.getChartletId(), mFromConfig);
            }
        }
    }

    /**
     * <p>长按时长到达后执行的任务</p>
     */
    public class LongPressedThread implements Runnable {
        private final View view;

        LongPressedThread(View view) {
            this.view = view;
        }

        // 用户可能会手动 remove 这个 runnable 所以要在Runnable 运行时候判断
        @Override
        public void run() {
            // Reads the tag when the task fires, so it uses the sticker bound to the view at that
            // moment.
            final Object object = view.getTag();
            if (object instanceof TextureInfo) {
                // Sends onLongClick to the UI thread through Task.
                new Task(0, (task, key, extras) -> {
                    onLongClick(view, (TextureInfo) object);
                }).postToUI();
            }
        }
    }
}
