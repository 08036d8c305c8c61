/*
 * Inflates one third-party login row for a given type and shows its icon and name. Taps anywhere
 * on the row are reported to the listener along with that type. updateBindStatus switches the
 * row's label and arrow between a bound and an unbound look, but only when the bind hint is
 * enabled.
 */
package com.pelnoren.chunk.controller.activity.users.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.party.R;

public final class AccountManageFlavourHolder {
    private final boolean mShowBindHint;
    public final OtherConfig.LoginType mFlavour;

    private final ImageView accountManagePart_iv_icon;
    private final TextView accountManagePart_tv_name;
    private final TextView accountManagePart_tv_bindUnbind;
    private final View moreIcon;
    private final AccountManageFlavourListener mListener;
    private final View mRoot;

    /**
     * The row is inflated with the parent to get layout params but is not attached; the caller
     * adds getRootView itself. The three child ids are cleared after lookup, so several rows in
     * the same parent do not repeat them.
     */
    AccountManageFlavourHolder(ViewGroup parent, OtherConfig.LoginType flavour, boolean showBindHint, AccountManageFlavourListener listener) {
        mShowBindHint = showBindHint;
        mRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_account_manage_flavour, parent, false);
        accountManagePart_iv_icon = (ImageView) mRoot.findViewById(R.id.accountManagePart_iv_icon);
        accountManagePart_tv_name = (TextView) mRoot.findViewById(R.id.accountManagePart_tv_name);
        accountManagePart_tv_bindUnbind = (TextView) mRoot.findViewById(R.id.accountManagePart_tv_bindUnbind);
        moreIcon = mRoot.findViewById(R.id.moreIcon);
        accountManagePart_iv_icon.setId(View.NO_ID);
        accountManagePart_tv_name.setId(View.NO_ID);
        accountManagePart_tv_bindUnbind.setId(View.NO_ID);

        mFlavour = flavour;
        accountManagePart_iv_icon.setImageResource(flavour.BIND_ICON);
        accountManagePart_tv_name.setText(flavour.BIND_STR_RES);

        mListener = listener;
        // The whole row is the click target, and a null listener makes taps do nothing.
        mRoot.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (mListener != null) mListener.onBindOrUnbindClicked(mFlavour);
            }
        });
    }

    public View getRootView() {
        return mRoot;
    }

    /**
     * Starts false. A first call with false would match mBind and be skipped, so the GONE check
     * lets an update through while the label is still hidden.
     */
    private boolean mBind;
    public void updateBindStatus(boolean bound) {
        if (bound != mBind || accountManagePart_tv_bindUnbind.getVisibility() == View.GONE) {
            mBind = bound;
            // With the hint disabled, only mBind changes and the label keeps its visibility, so if
            // it is GONE every later call passes the check again.
            if (mShowBindHint) {
                accountManagePart_tv_bindUnbind.setVisibility(View.VISIBLE);
                if (bound) {
                    accountManagePart_tv_bindUnbind.setText(R.string.account_manage_has_bind_third_flavour);
                    accountManagePart_tv_bindUnbind.setTextColor(ContextCompat.getColor(accountManagePart_tv_bindUnbind.getContext(), R.color.design_20b));
                    // INVISIBLE rather than GONE keeps the arrow's space, so the row does not
                    // shift between states.
                    moreIcon.setVisibility(View.INVISIBLE);
                } else {
                    accountManagePart_tv_bindUnbind.setText(R.string.account_manage_go_bind_third_flavour);
                    accountManagePart_tv_bindUnbind.setTextColor(ContextCompat.getColor(accountManagePart_tv_bindUnbind.getContext(), R.color.design_70b));
                    moreIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public interface AccountManageFlavourListener {
        void onBindOrUnbindClicked(OtherConfig.LoginType flavour);
    }
}
