/*
 * Lists country calling codes and reports the tapped country to one optional listener. refreshData
 * swaps in a new list and calls notify from BaseRecyclerViewAdapter with the item count from
 * before the swap. Each row stores its entity as the item view's tag during bind, and a single
 * click listener shared by all rows reads that tag back. This makes the tag the only link between
 * a click and its data.
 */
package com.pelnoren.chunk.controller.adapter.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.login.CountryCallingCodesEntity;
import com.pelnoren.party.R;

import java.util.List;

public class SelectCountryCallingCodeAdapter extends BaseRecyclerViewAdapter<SelectCountryCallingCodeAdapter.InnerHolder> {

    /**
     * May be null, which the adapter treats as an empty list.
     */
    private List<CountryCallingCodesEntity> mData;
    private SelectCountryCallingCodeAdapterListener mListener;

    public void setListener(SelectCountryCallingCodeAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Takes the count before replacing the list. Going from 5 items to 8 passes 5 to notify; a
     * null list counts as 0.
     */
    public void refreshData(List<CountryCallingCodesEntity> data) {
        int position = getItemCount();
        mData = data;
        notify(position);
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.item_select_country_calling_code, parent, false);
        return new InnerHolder(inflate);
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        holder.bindData(position,getItemAt(position));
    }

    /**
     * Returns null rather than throwing when there is no list or the position is at or past its
     * end.
     */
    public CountryCallingCodesEntity getItemAt(int position) {
        if (mData == null) {
            return null;
        }
        if (mData.size() <= position) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Built once and attached to every row, so it cannot know its row and relies on the tag
     * instead.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            Object tag = view.getTag();
            // A row that never bound a non-null entity has no matching tag, and its click is
            // ignored.
            if (tag instanceof CountryCallingCodesEntity) {
                onItemClicked((CountryCallingCodesEntity) tag);
            }
        }
    };


    private void onItemClicked(CountryCallingCodesEntity callingCodesEntity) {
        // No listener set means clicks are dropped silently.
        if (mListener !=null){
            mListener.onItemClicked(callingCodesEntity);
        }
    }

    public interface SelectCountryCallingCodeAdapterListener{
        void onItemClicked(CountryCallingCodesEntity callingCodesEntity);
        
    }

    public  class InnerHolder  extends  RecyclerView.ViewHolder{

        private TextView selectCountryCodeAdapter_btv_country;
        private TextView selectCountryCodeAdapter_btv_code;
        private View selectCountryCodeAdapter_v_spaceLineTop;
        private View selectCountryCodeAdapter_v_spaceLineNormal;
        private View selectCountryCodeAdapter_v_spaceLineBottom;

        public InnerHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View view) {
            selectCountryCodeAdapter_btv_country = (TextView) view.findViewById(R.id.selectCountryCodeAdapter_btv_country);
            selectCountryCodeAdapter_btv_code = (TextView) view.findViewById(R.id.selectCountryCodeAdapter_btv_code);

            selectCountryCodeAdapter_v_spaceLineTop = view.findViewById(R.id.selectCountryCodeAdapter_v_spaceLineTop);
            selectCountryCodeAdapter_v_spaceLineNormal = view.findViewById(R.id.selectCountryCodeAdapter_v_spaceLineNormal);
            selectCountryCodeAdapter_v_spaceLineBottom = view.findViewById(R.id.selectCountryCodeAdapter_v_spaceLineBottom);

            // Uses the shared listener from the outer adapter, which is why this holder is an
            // inner (non-static) class.
            view.setOnClickListener(mClickListener);
        }

        private void bindData(int position, CountryCallingCodesEntity data) {
            selectCountryCodeAdapter_v_spaceLineTop.setVisibility(View.GONE);
            // getItemCount is the adapter's, so this tests whether the row is last in the whole
            // list.
            if(position == getItemCount() - 1){
                selectCountryCodeAdapter_v_spaceLineBottom.setVisibility(View.GONE);
                selectCountryCodeAdapter_v_spaceLineNormal.setVisibility(View.GONE);
            }else {
                //TODO 这个地方写死的 bug
                selectCountryCodeAdapter_v_spaceLineBottom.setVisibility(View.GONE);
                selectCountryCodeAdapter_v_spaceLineNormal.setVisibility(View.GONE);
            }
            if (data != null){
                // Stored so the shared click listener can recover this row's entity.
                itemView.setTag(data);
                selectCountryCodeAdapter_btv_country.setText(data.localNameRes);
                // The calling code is inserted into the add_left string resource, not shown as it
                // is.
                selectCountryCodeAdapter_btv_code.setText(selectCountryCodeAdapter_btv_code.getContext().getString(R.string.add_left,data.displayCallingCode));
            }
        }
    }
}
