/*
 * Backs a list of shop items. Each row shows a name, a current price and an original price
 * formatted from stored integer values, plus a pay button. setData replaces the held list and
 * refreshes the view. getView reuses rows through a ViewHolder kept as the row's tag, and puts the
 * bound item on the pay button so one shared click listener can find which item was tapped and
 * pass it to the registered IPayClickListener. The last row shows the large divider instead of the
 * small one.
 */
package com.pelnoren.chunk.controller.adapter.users.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.textview.MyElideTextView;
import com.pelnoren.chunk.model.user.shop.ShopKDInfo;
import com.pelnoren.party.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends BaseAdapter {

    private final Context context;
    private final List<ShopKDInfo> mDataSource = new ArrayList<>();
    /**
     * Two fixed decimals with at least one integer digit: 1999 / 100.0 becomes 19.99 and 5 / 100.0
     * becomes 0.05.
     */
    private final DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Null until setOnPayClickListener is called; pay clicks are dropped until then.
     */
    private IPayClickListener mIPayClickListener;

    public ShopAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public ShopKDInfo getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Refreshes only when something changed, either clearing a non-empty list or adding a
     * non-empty input, so passing null or an empty list to an already empty adapter sends no
     * refresh. The input's elements are added to the adapter's own list, so later changes to the
     * caller's list do not show until setData is called again.
     */
    public void setData(List<ShopKDInfo> shopKDList) {
        boolean hasChanged = false;
        if (mDataSource.size()>0){
            mDataSource.clear();
            hasChanged = true;
        }

        if (!CollectionUtils.isEmpty(shopKDList)) {
            mDataSource.addAll(shopKDList);
            hasChanged = true;
        }
        if (hasChanged)
            notifyDataSetChanged();

    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            holder = new ViewHolder();
            // Inflated with no parent, which the annotation above allows, so the item root's
            // layout attributes are not resolved against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_activity_item,null);
            holder.k_cum_tx= (BaseTextView) convertView.findViewById(R.id.k_cum_tx);
            holder.money_tx=(BaseTextView) convertView.findViewById(R.id.money_tx);
            holder.money_original=(MyElideTextView)convertView.findViewById(R.id.money_orignal);
            holder.pay_tx=(BaseTextView) convertView.findViewById(R.id.pay_tx);
            holder.small_line=convertView.findViewById(R.id.small_line);
            holder.large_line=convertView.findViewById(R.id.large_line);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        ShopKDInfo bean = mDataSource.get(position);
        // A null entry skips the text and click binding; only the divider lines below are still
        // set.
        if (bean!=null){
            holder.k_cum_tx.setText(bean.getName());
            String strMoney=null;
            // The stored value is divided by 100 before formatting, and the channel check picks
            // the USD or RMB string. Any exception leaves the price text empty instead of failing
            // the row, because the finally block always sets the text.
            try {
                strMoney = context.getString(
                        AppConfig.isGoogleChannel() ? R.string.shop_item_price_usd: R.string.shop_item_price_rmb,
                        df.format(bean.getPrice() / 100.0));
            } catch (Exception e) {
                strMoney = "";
            } finally {
                holder.money_tx.setText(strMoney);
            }
            String strMoneyOriginal=null;
            try {
                strMoneyOriginal = context.getString(
                        AppConfig.isGoogleChannel() ? R.string.shop_item_original_price_usd: R.string.shop_item_original_price_rmb,
                        df.format(bean.getOriginalPrice() / 100.0));
            } catch (Exception e) {
                strMoneyOriginal = "";
            } finally {
                holder.money_original.setText(strMoneyOriginal);
            }

            // The item is stored on the button under R.id.tag_0 so the single shared listener can
            // tell which row was tapped.
            holder.pay_tx.setTag(R.id.tag_0,bean);
            holder.pay_tx.setOnClickListener(onClickListener);

        }
        // The last row is the one at index size minus one, such as index 2 of 3 rows. Both
        // branches set both lines because a recycled row may carry the other state.
        if (position==mDataSource.size()-1){
            holder.small_line.setVisibility(View.GONE);
            holder.large_line.setVisibility(View.VISIBLE);
        }else {
            holder.small_line.setVisibility(View.VISIBLE);
            holder.large_line.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setOnPayClickListener(IPayClickListener listener){
        mIPayClickListener=listener;
    }

    /**
     * Receives the item of the row whose pay button was tapped.
     */
    public interface IPayClickListener{
        void onPayClick(ShopKDInfo item);
    }
    /**
     * One instance is shared by every row and reads the item back from the clicked view's tag, so
     * it holds no per-row state. A tag that is not a ShopKDInfo is ignored.
     */
    private final OnBaseClickListener onClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.pay_tx:
                    Object tag0 = v.getTag(R.id.tag_0);
                    if (tag0 instanceof ShopKDInfo) {
                        ShopKDInfo bean= (ShopKDInfo) tag0;
                        if(mIPayClickListener!=null){
                            mIPayClickListener.onPayClick(bean);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder{
        BaseTextView k_cum_tx;
        BaseTextView money_tx;
        MyElideTextView money_original;
        BaseTextView pay_tx;
        View small_line;
        View large_line;
    }
}
