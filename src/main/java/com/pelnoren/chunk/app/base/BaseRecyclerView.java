/*
 * Extends RecyclerView so that every adapter it is given is wrapped in BaseViewAdapter. The
 * wrapper puts an optional header view at position 0 and an optional footer view after the last
 * item, using reserved view types. It maps the other positions back to the wrapped adapter and
 * shifts that adapter's change events by the header offset before they reach the RecyclerView. The
 * header and footer views are fields of the outer view that the inner adapter reads on every call.
 * From XML, the view can also install a placeholder adapter that inflates one layout a fixed
 * number of times.
 */
package com.pelnoren.chunk.app.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.party.R;

import java.util.HashMap;

import party.xlog.android.sdk.LogApi;

public class BaseRecyclerView extends RecyclerView {

    public BaseRecyclerView(Context context){
        super(context);
        init(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        TypedArray a = null;
        try{
            // A null AttributeSet is accepted and yields default values, so the code-only
            // constructor ends up with no placeholder adapter.
            a = context.obtainStyledAttributes(attrs, R.styleable.BaseRecyclerView);
            // Reads the first two BaseRecyclerView styleable attributes as the placeholder item
            // count and item layout. Both must be set, with a count above 0 and a non-zero layout,
            // before an adapter is installed.
            final int itemCount = a.getInt(0, 0);
            final int itemLayout = a.getResourceId(1, 0);

            if(itemCount > 0 && itemLayout != 0){
                final LayoutInflater layoutInflater = LayoutInflater.from(context);
                // This calls the overridden setAdapter, so the placeholder adapter is wrapped like
                // any other.
                this.setAdapter(new RecyclerView.Adapter(){

                    @NonNull
                    @Override
                    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
                        return new ViewHolder(layoutInflater.inflate(itemLayout, parent, false)){

                        };
                    }

                    // Placeholder rows are inflated but never bound, so every row shows the layout
                    // exactly as inflated.
                    @Override
                    public void onBindViewHolder(@NonNull ViewHolder holder, int position){

                    }

                    @Override
                    public int getItemCount(){
                        return itemCount;
                    }
                });
            }
        }catch (Exception e){
            // On failure the exception is logged and the view is left without an adapter.
            LogUtil.e(e);
        }finally{
            if(a != null){
                // The TypedArray is always recycled, including when parsing threw, so that it can
                // be reused.
                a.recycle();
                a = null;
            }

        }
    }

    private View mHeaderView;

    public void addHeaderView(View headerView){
        mHeaderView = headerView;
        // The insertion at position 0 is announced only once a layout manager exists; before that,
        // the new count is read on the first layout.
        if(getLayoutManager() != null){
            mAdapter.notifyItemInserted(0);
        }
    }

    public View getHeaderView(){
        return mHeaderView;
    }

    private View mFooterView;

    public void addFooterView(View footerView){
        mFooterView = footerView;
        if(getLayoutManager() != null){
            // mFooterView is already set, so the count includes the footer. For example, with 5
            // items and a header the count is 7 and position 6 is announced.
            mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
        }
    }

    private BaseViewAdapter mAdapter;

    @Override
    public void setAdapter(Adapter adapter){
        if(adapter != null){
            // Each non-null adapter gets a new wrapper. A null argument keeps the previous
            // wrapper, which is passed to super again.
            mAdapter = new BaseViewAdapter(adapter);
        }
        super.setAdapter(mAdapter);
    }

    /**
     * 该Adapter同时作为Wrapper Adapter使用。用来向原生Adapter中添加Header和Footer
     */
    public class BaseViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /** header或footer的viewType */
        private final int ITEM_TYPE_HEADER = Integer.MIN_VALUE;
        /**
         * Wrapped adapters must not use these two reserved view type values, or their rows would
         * be treated as the header or footer.
         */
        private final int ITEM_TYPE_FOOTER = Integer.MIN_VALUE + 1;

        /** 原生Adapter */
        private final RecyclerView.Adapter mOriginalAdapter;

        BaseViewAdapter(RecyclerView.Adapter originalAdapter){
            mOriginalAdapter = originalAdapter;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){

            if(viewType == ITEM_TYPE_HEADER){
                // The holder wraps the shared header view directly, so a single view instance
                // backs every header holder created.
                return new GloriousViewHolder(mHeaderView);
            }else if(viewType == ITEM_TYPE_FOOTER){
                return new GloriousViewHolder(mFooterView);
            }

            return mOriginalAdapter.onCreateViewHolder(parent, viewType);
        }

        class GloriousViewHolder extends RecyclerView.ViewHolder {
            GloriousViewHolder(View itemView){
                super(itemView);
            }

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position){

            int type = getItemViewType(position);

            // Header and footer rows are never passed to the wrapped adapter, which only ever sees
            // its own positions.
            if(type == ITEM_TYPE_HEADER || type == ITEM_TYPE_FOOTER){
                return;
            }

            int itemPosition = getRealItemPosition(position);

            // 上报绑定位置与实际位置不一致的情况
            HashMap map = new HashMap<>();
            try{
                map.put("name", mOriginalAdapter.getClass().getName());
                int bindingAdapterPosition = holder.getBindingAdapterPosition();
                // Any difference between the holder's binding position and the computed position
                // is only reported; binding still continues with itemPosition.
                if(bindingAdapterPosition != itemPosition){
                    map.put("realPosition", itemPosition);
                    map.put("bindingAdapterPosition", bindingAdapterPosition);
                    LogApi.ins().report("baseRVP", map);
                }
            }catch (Exception e){
                // If collecting the values throws, the report still includes whatever entries were
                // already in the map.
                LogApi.ins().report(e, "baseRVP", map);
            }

            //noinspection unchecked
            mOriginalAdapter.onBindViewHolder(holder, itemPosition);
        }

        @Override
        public int getItemCount(){

            // For example, 3 wrapped items plus both a header and a footer give a count of 5.
            int count = mOriginalAdapter.getItemCount();

            if(mHeaderView != null){
                count = count + 1;
            }

            if(mFooterView != null){
                count = count + 1;
            }

            return count;
        }

        @Override
        public int getItemViewType(int position){
            // header第一个
            if(mHeaderView != null && position == 0){
                return ITEM_TYPE_HEADER;
            }
            // footer在最后一个
            if(mFooterView != null && position == getItemCount() - 1){
                return ITEM_TYPE_FOOTER;
            }

            int itemPosition = getRealItemPosition(position);

            return mOriginalAdapter.getItemViewType(itemPosition);
        }

        private int getRealItemPosition(int itemPosition){

            if(mHeaderView != null){
                // Only the header shifts positions, because the footer comes after every wrapped
                // item. For example, with a header, position 3 maps to wrapped position 2.
                itemPosition = itemPosition - 1;
            }

            return itemPosition;
        }

        /** 包装后注册到原生Adapter的observer，注销时按原observer取回 */
        private final HashMap<AdapterDataObserver, AdapterDataObserver> mHeaderOffsetObservers = new HashMap<>();

        @Override
        public void registerAdapterDataObserver(@NonNull AdapterDataObserver observer){
            super.registerAdapterDataObserver(observer);
            // Change events from the wrapped adapter reach the RecyclerView through an observer
            // that moves their positions past the header.
            AdapterDataObserver headerOffsetObserver = new HeaderOffsetObserver(observer);
            // The wrapper is stored under the RecyclerView's observer, so the exact same wrapper
            // can be found and unregistered later.
            mHeaderOffsetObservers.put(observer, headerOffsetObserver);
            mOriginalAdapter.registerAdapterDataObserver(headerOffsetObserver);
        }

        @Override
        public void unregisterAdapterDataObserver(@NonNull AdapterDataObserver observer){
            super.unregisterAdapterDataObserver(observer);
            // The map entry is removed as part of this call, so a second unregister for the same
            // observer passes null to the wrapped adapter.
            mOriginalAdapter.unregisterAdapterDataObserver(mHeaderOffsetObservers.remove(observer));
        }

        /** 将原生Adapter的位置加上header偏移后转发 */
        private class HeaderOffsetObserver extends AdapterDataObserver {

            private final AdapterDataObserver mObserver;

            HeaderOffsetObserver(AdapterDataObserver observer){
                mObserver = observer;
            }

            private int offset(){
                // The offset is read on every event, so adding a header later shifts all events
                // that follow.
                return mHeaderView != null ? 1 : 0;
            }

            @Override
            public void onChanged(){
                // A full-change event has no positions, so it is forwarded unchanged.
                mObserver.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount){
                mObserver.onItemRangeChanged(positionStart + offset(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload){
                mObserver.onItemRangeChanged(positionStart + offset(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount){
                mObserver.onItemRangeInserted(positionStart + offset(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount){
                mObserver.onItemRangeRemoved(positionStart + offset(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount){
                mObserver.onItemRangeMoved(fromPosition + offset(), toPosition + offset(), itemCount);
            }

            @Override
            public void onStateRestorationPolicyChanged(){
                mObserver.onStateRestorationPolicyChanged();
            }
        }
    }

}
