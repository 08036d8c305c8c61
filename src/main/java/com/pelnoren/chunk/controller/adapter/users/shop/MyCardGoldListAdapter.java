/*
 * Shows purchasable gold-coin products, one row per GoldCoinEntity, with its name, its price after
 * a currency symbol, an optional description, a fixed gold image and a pay button. setData
 * replaces the rows and the symbol, and redraws only on a change. getView inflates a new row or
 * reuses one, with its views cached in a ViewHolder. Each pay button carries its entity as a view
 * tag, so one shared click listener can pass the tapped product to the IPayClickListener set
 * through setOnPayClickListener.
 */
package com.pelnoren.chunk.controller.adapter.users.shop;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gold充值可用商品
 */
public class MyCardGoldListAdapter extends BaseAdapter {


    /**
     * The adapter owns this list: setData copies the caller's elements into it, so later edits to
     * the caller's list show only after another setData call.
     */
    private final List<GoldCoinEntity> mDataSource = new ArrayList<>();
    private final Context context;
    /**
     * Null until setData supplies a symbol; while it is null, getView prints the price with
     * nothing before it.
     */
    private String moneySymbol = null;

    public MyCardGoldListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Redraws only if the symbol differs or the list had items or receives some. For example, the
     * same symbol with an empty current list and a null or empty new list leaves isChange false
     * and skips notifyDataSetChanged.
     */
    public void setData(String moneySymbol, List<GoldCoinEntity> datas) {
        boolean isChange = false;
        if (!TextUtils.equals(this.moneySymbol, moneySymbol)) {
            this.moneySymbol = moneySymbol;
            isChange = true;
        }
        if (!mDataSource.isEmpty()) {
            mDataSource.clear();
            isChange = true;
        }
        if (!CollectionUtils.isEmpty(datas)) {
            mDataSource.addAll(datas);
            isChange = true;
        }
        if (isChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public GoldCoinEntity getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position itself serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {//第一次创建时inflate,且创建ViewHolder类，其他情况如手动刷新这利用viewholder进行获取就好了
            viewHolder = new ViewHolder();
            //利用convertView创建view
            convertView = LayoutInflater.from(context).inflate(R.layout.my_card_activity_item, null);
            //利用viewholder暂存需要的数据
            viewHolder.k_cum_tx = convertView.findViewById(R.id.k_cum_tx);
            viewHolder.money_original = convertView.findViewById(R.id.money_original);
            viewHolder.pay_tx = convertView.findViewById(R.id.pay_tx);
            viewHolder.small_line = convertView.findViewById(R.id.small_line);
            viewHolder.large_line = convertView.findViewById(R.id.large_line);
            viewHolder.extra_delivery_tv = convertView.findViewById(R.id.extra_delivery_tv);
            viewHolder.imageView = convertView.findViewById(R.id.my_card_iv);
            convertView.setTag(viewHolder);

        } else {
            //直接获得viewholder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GoldCoinEntity entity = mDataSource.get(position);
        // A null entry skips the content binding, but the divider lines below are still set.
        if (null != entity) {
            viewHolder.k_cum_tx.setText(entity.getName());
            viewHolder.money_original.setText((moneySymbol == null ? "" : moneySymbol) + entity.getPrice());
            // Visibility is set in both branches because a reused row may still show the previous
            // row's description.
            if (!TextUtils.isEmpty(entity.getDescriptionS())) {
                viewHolder.extra_delivery_tv.setVisibility(View.VISIBLE);
                viewHolder.extra_delivery_tv.setText(entity.getDescriptionS());
            } else {
                viewHolder.extra_delivery_tv.setVisibility(View.GONE);
            }
            viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(viewHolder.imageView.getContext(), R.drawable.avatar_me_gold));
            // Storing the entity on the button lets the one shared listener tell which product was
            // tapped without looking up a position.
            viewHolder.pay_tx.setTag(R.id.tag_0, entity);
            viewHolder.pay_tx.setOnClickListener(onClickListener);
        }
        // Only the last row, at position size - 1, shows the large divider. With three items,
        // position 2 gets large_line and positions 0 and 1 get small_line; both views are set each
        // time because reused rows keep their old visibility.
        if (position == (mDataSource.size() - 1)) {
            viewHolder.small_line.setVisibility(View.GONE);
            viewHolder.large_line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.small_line.setVisibility(View.VISIBLE);
            viewHolder.large_line.setVisibility(View.GONE);
        }
        return convertView;
    }

    private final OnBaseClickListener onClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Checks both the view id and the tag type, so a view without a GoldCoinEntity under
            // tag_0 is ignored.
            if (v.getId() == R.id.pay_tx) {
                Object tag = v.getTag(R.id.tag_0);
                if (tag instanceof GoldCoinEntity) {
                    GoldCoinEntity entity = (GoldCoinEntity) tag;
                    // A tap before setOnPayClickListener is called, or after it is set to null,
                    // produces no callback.
                    if (null != mIPayClickListener) {
                        mIPayClickListener.onPayGoldClick(entity);
                    }
                }
            }
        }

    };


    private IPayClickListener mIPayClickListener;

    public void setOnPayClickListener(IPayClickListener listener) {
        this.mIPayClickListener = listener;
    }

    public interface IPayClickListener {
        void onPayGoldClick(GoldCoinEntity entity);
    }

    /**
     * Holds the row's child views, found once at inflation and attached with setTag, so later
     * binds of a reused row skip findViewById.
     */
    static class ViewHolder {
        BaseTextView k_cum_tx;
        BaseTextView money_original;

        BaseTextView pay_tx;
        View small_line;
        View large_line;
        BaseTextView extra_delivery_tv;
        ImageView imageView;
    }
}
