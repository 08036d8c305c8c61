/*
 * Lists accompaniment themes in a RecyclerView built on BaseMoreAdapter, mixing section titles
 * with clickable theme entries. The type of each ThemeInfo chooses both the layout and the holder
 * class, so getLayoutId and createHolder must map type numbers the same way. Type 1 is a title,
 * type 2 is an entry with a rounded image, and any other value is a text-only entry. Entry holders
 * store their ThemeInfo as a tag on their root view, and one shared listener reads it back to
 * report the click through IAccompanyThemeListener.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.model.accompany.ThemeInfo;
import com.pelnoren.party.R;

/**
 * 主题适配器
 *
 */
public class ThemeAdapter extends BaseMoreAdapter<ThemeInfo> {
    protected final LayoutInflater mLayoutInflater;
    /**
     * Built once and shared by every image holder. It shows a placeholder drawable while loading
     * and rounds corners by the padding_normal dimension in pixels.
     */
    private final DisplayImageOptions mOptions;

    /**
     * Stays null until setAccompanyThemeListener is called, and theme clicks are ignored until
     * then.
     */
    private IAccompanyThemeListener accompanyThemeListener = null;

    public ThemeAdapter(Context context) {
        super();
        mOptions = LoadImageUtils.getBuilder(R.drawable.library_pick_theme_default).displayer(new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.padding_normal))).build();
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getLayoutId(int norItemType) {
        // Must match createHolder: types 1 and 2 get their own layouts, and every other value,
        // including 0, falls to the text-only layout.
        if (norItemType == 1) {
            return R.layout.accompany_category_title_item;
        } else if (norItemType == 2) {
            return R.layout.accompany_category_theme_item_one;
        } else {
            return R.layout.accompany_category_theme_item_two;
        }
    }

    @Override
    protected int getNorItemType(int norItemPosition) {
        // A missing item reports type 0, so it is laid out and held as a text-only entry.
        ThemeInfo item = getItem(norItemPosition);
        if (item == null)
            return 0;
        return item.getType();
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, int viewType) {
        if (viewType == 1) {
            return new CategoryTitleHolder(itemView);
        } else if (viewType == 2) {
            return new CategoryThemeHolderOne(itemView, mOptions, mOnBaseClickListener);
        } else {
            return new CategoryThemeHolderTwo(itemView, mOnBaseClickListener);
        }
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, int position, ThemeInfo item) {
        // All three holders created here extend BaseHolder, so each of them passes this check.
        if (holder instanceof BaseHolder) {
            BaseHolder mHolder = (BaseHolder) holder;
            mHolder.bindData(item);
        }
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Both entry root views carry their ThemeInfo under tag_0. Title rows set no click
            // listener, so they never reach this code.
            switch (v.getId()) {
                case R.id.categoryRootViewOne:
                case R.id.categoryRootViewTwo:
                    if (accompanyThemeListener != null) {
                        ThemeInfo data = (ThemeInfo) v.getTag(R.id.tag_0);
                        accompanyThemeListener.onClickTheme(data);
                    }
                    break;
            }
        }
    };

    /**
     * Title rows only show the name text and are not clickable.
     */
    static class CategoryTitleHolder extends BaseHolder {
        final BaseTextView categoryName;

        CategoryTitleHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.categoryName);
        }

        @Override
        void bindData(ThemeInfo item) {
            if (item != null) {
                // A null item leaves the previous text in place.
                categoryName.setText(LangManager.instance().findValidText("", item.getName()));
            }
        }
    }

    static class CategoryThemeHolderOne extends BaseHolder {
        final View categoryRootViewOne;
        final ImageView categoryImg;
        final BaseTextView categoryName;

        private final DisplayImageOptions mOptions;
        private final OnBaseClickListener mClickListener;

        CategoryThemeHolderOne(View itemView, DisplayImageOptions options, OnBaseClickListener clickListener) {
            super(itemView);
            mOptions = options;
            mClickListener = clickListener;

            categoryRootViewOne = itemView.findViewById(R.id.categoryRootViewOne);
            categoryImg = itemView.findViewById(R.id.categoryImg);
            categoryName = itemView.findViewById(R.id.categoryName);
        }

        @Override
        void bindData(ThemeInfo item) {
            if (item != null) {
                // The image URL is loaded into categoryImg with the shared rounded options.
                ImageLoader.ins().displayImage(item.getImage(), categoryImg, mOptions);
                categoryName.setText(LangManager.instance().findValidText("", item.getName()));

                // The tag is refreshed on every bind so a recycled row reports its current theme
                // when clicked.
                categoryRootViewOne.setTag(R.id.tag_0, item);
                categoryRootViewOne.setOnClickListener(mClickListener);
            }
        }
    }

    static class CategoryThemeHolderTwo extends BaseHolder {
        final View categoryRootViewTwo;
        final BaseTextView categoryName;

        private final OnBaseClickListener mClickListener;

        CategoryThemeHolderTwo(View itemView, OnBaseClickListener clickListener) {
            super(itemView);
            mClickListener = clickListener;

            categoryRootViewTwo = itemView.findViewById(R.id.categoryRootViewTwo);
            categoryName = itemView.findViewById(R.id.categoryName);
        }

        @Override
        void bindData(ThemeInfo item) {
            if (item != null) {
                categoryName.setText(LangManager.instance().findValidText("", item.getName()));

                categoryRootViewTwo.setTag(R.id.tag_0, item);
                categoryRootViewTwo.setOnClickListener(mClickListener);
            }
        }
    }

    /**
     * A common base lets convert bind any of the three row kinds through one call.
     */
    static abstract class BaseHolder extends RecyclerView.ViewHolder {
        BaseHolder(View itemView) {
            super(itemView);
        }

        abstract void bindData(ThemeInfo item);
    }

    /**
     * Replaces any earlier listener; passing null turns off click reporting.
     */
    public void setAccompanyThemeListener(IAccompanyThemeListener listener) {
        accompanyThemeListener = listener;
    }

    public interface IAccompanyThemeListener {
        void onClickTheme(ThemeInfo mInfo);
    }
}
