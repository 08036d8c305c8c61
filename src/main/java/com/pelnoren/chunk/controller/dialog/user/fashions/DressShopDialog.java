/*
 * A purchase dialog for dress items, built on a plain Dialog. It shows the items in a grid with
 * their gold price in one of three modes. The constructors set allGold and vipGold, derive the
 * discount, inflate the layout and call initView. initView toggles views per mode and shows the
 * VIP price when the user's VIP is bought and available. It also wires the confirm, cancel and
 * buy-VIP actions to IBuyListener and sets up a grid of up to three columns.
 */
package com.pelnoren.chunk.controller.dialog.user.fashions;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.widget.DialogVipHintView;
import com.pelnoren.chunk.app.widget.textview.ElideTextView;
import com.pelnoren.chunk.controller.adapter.users.fashions.DressShopBuyAdapter;
import com.pelnoren.chunk.model.cosplay.DressItemInfo;
import com.pelnoren.chunk.model.cosplay.DressShopItemInfo;
import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;

public class DressShopDialog extends Dialog implements DialogHint.BizarreTypeDialog {

    private int allGold = 0;
    private int vipGold = 0;
    /**
     * Gold saved with VIP, e.g. allGold 300 and vipGold 240 give 60; it is passed to the VIP hint
     * view.
     */
    private final int discountsGold;
    private final int dialogType;

    /**
     * Modes for dialogType: a buy prompt, a notice that the items cannot be bought, and a
     * buy-and-save prompt that also offers cancel.
     */
    public interface DressShopDialogType {
        int BUY_DIALOG = 0;
        int CANNOT_BUY_DIALOG = 1;
        int BUY_SAVE_DIALOG = 2;

        @IntDef(value = {
                DressShopDialogType.BUY_DIALOG,
                DressShopDialogType.CANNOT_BUY_DIALOG,
                DressShopDialogType.BUY_SAVE_DIALOG
        })
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface DressShopDialogTypeDef {

        }
    }

    private final Activity mContext;
    private final ArrayList<DressItemInfo> mList;
    private IBuyListener iBuyListener;
    private final boolean toShare;

    /**
     * Totals are summed from the items themselves; null entries are skipped and never counted. The
     * list itself must not be null.
     */
    public DressShopDialog(Activity context, int dialogType, ArrayList<DressShopItemInfo> list) {
        super(context, R.style.theme_dialog);

        this.mContext = context;
        this.dialogType = dialogType;

        mList = new ArrayList<>(list.size());
        for (DressShopItemInfo itemVm : list) {
            if (itemVm != null) {
                allGold += itemVm.getGold();
                vipGold += itemVm.getVipGold();
                mList.add(itemVm);
            }
        }
        this.toShare = false;
        this.discountsGold = allGold - vipGold;

        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_dress_shop, null));
        initView();
    }

    /**
     * Totals are taken as given rather than summed, and the list is copied into a new ArrayList.
     */
    public DressShopDialog(Activity context, int dialogType, int allGold, int vipGold, boolean toShare, ArrayList<? extends DressItemInfo> list) {
        super(context, R.style.theme_dialog);

        this.mContext = context;
        this.dialogType = dialogType;

        mList = new ArrayList<>(list);
        this.allGold = allGold;
        this.vipGold = vipGold;
        this.toShare = toShare;
        this.discountsGold = allGold - vipGold;

        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_dress_shop, null));
        initView();
    }

    public void setBuyListener(IBuyListener iBuyListener) {
        this.iBuyListener = iBuyListener;
    }

    @Override
    public Activity provideActivity() {
        return this.mContext;
    }

    private void initView() {
        BaseUserConfig config = BaseUserConfig.ins();
        // The VIP price applies only when VIP was bought and is still available.
        boolean hasBuyVip = config.hasBuyVip() && config.isVipAvailable();
        int itemCount = mList.size();
        BaseTextView titleTv = (BaseTextView) findViewById(R.id.title_tv);
        BaseTextView buyCountTv = (BaseTextView) findViewById(R.id.buy_count_tv);
        BaseTextView topHintTv = (BaseTextView) findViewById(R.id.topHintTv);
        BaseTextView goldTv = (BaseTextView) findViewById(R.id.gold_tv);
        BaseTextView goldTotal = (BaseTextView) findViewById(R.id.goldTotal);
        BaseTextView cancelBtn = (BaseTextView) findViewById(R.id.cancelBtn);
        BaseTextView confirmBtn = (BaseTextView) findViewById(R.id.confirm);
        LinearLayout priceLayout = (LinearLayout) findViewById(R.id.price_layout);

        // Any dialogType outside the three modes skips all per-mode visibility changes and keeps
        // the layout defaults.
        switch (dialogType) {
            case DressShopDialogType.CANNOT_BUY_DIALOG:
                titleTv.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
                buyCountTv.setVisibility(View.GONE);
                topHintTv.setVisibility(View.VISIBLE);
                // The tip is HTML with the item count formatted in.
                topHintTv.setText(HtmlCompat.fromHtml(topHintTv.getContext().getString(com.pelnoren.party.R.string.dress_shop_can_not_buy_tips_2, mList.size()), 0));

                priceLayout.setVisibility(View.GONE);
                goldTotal.setVisibility(View.GONE);
                confirmBtn.setText(R.string.confirm);
                break;
            case DressShopDialogType.BUY_DIALOG:
                titleTv.setVisibility(View.VISIBLE);
                buyCountTv.setVisibility(View.VISIBLE);
                topHintTv.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);

                // Overrides the VISIBLE set just above: the count line and total label appear only
                // for more than one item.
                buyCountTv.setVisibility(itemCount > 1 ? View.VISIBLE : View.GONE);
                buyCountTv.setText(buyCountTv.getContext().getString(com.pelnoren.party.R.string.dress_shop_buy_clothes_tips, mList.size()));
                goldTotal.setVisibility(itemCount > 1 ? View.VISIBLE : View.GONE);
                break;
            case DressShopDialogType.BUY_SAVE_DIALOG:
                titleTv.setVisibility(View.VISIBLE);
                buyCountTv.setVisibility(View.GONE);
                topHintTv.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                topHintTv.setText(HtmlCompat.fromHtml(topHintTv.getContext().getString(com.pelnoren.party.R.string.dress_shop_buy_and_save_tips_2, mList.size()), 0));
                goldTotal.setVisibility(itemCount > 1 ? View.VISIBLE : View.GONE);
                break;
        }

        // One price is shown: vipGold for VIP users, allGold otherwise.
        goldTv.setText(String.valueOf(hasBuyVip ? vipGold : allGold));

        // Confirm does not dismiss the dialog; the listener decides what happens next.
        confirmBtn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (iBuyListener != null) {
                    iBuyListener.onBuy();
                }
            }
        });
        cancelBtn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (iBuyListener != null) {
                    iBuyListener.onCancel();
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Horizontal spacing applies only with two or more items, and vertical spacing only with
        // more than three, that is, when a second row exists.
        int hMargin = itemCount > 1 ? recyclerView.getResources().getDimensionPixelOffset(R.dimen.padding_large) : 0;
        int vMargin = itemCount > 3 ? recyclerView.getResources().getDimensionPixelOffset(R.dimen.padding_small) : 0;

        recyclerView.addItemDecoration(new DressShopItemDecoration(false,  3, hMargin,  vMargin));

        // GridLayoutManager rejects a span count below 1, so an empty list still gets one column.
        if (itemCount == 0) {
            itemCount = 1;
        }
        // At most three columns, e.g. 5 items give 3 columns in 2 rows, and 2 items give 2
        // columns.
        GridLayoutManager manager = new GridLayoutManager(getContext(),  Math.min(itemCount,  3));
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The last argument is false only in the cannot-buy mode.
        recyclerView.setAdapter(new DressShopBuyAdapter(mContext, mList, hasBuyVip, dialogType != DressShopDialogType.CANNOT_BUY_DIALOG));

        DialogVipHintView vipHintView = (DialogVipHintView) findViewById(R.id.hint_view);
        if (dialogType != DressShopDialogType.CANNOT_BUY_DIALOG) {
            // Buying VIP closes this dialog before notifying the listener.
            vipHintView.setBuyStyle(hasBuyVip, discountsGold, () -> {
                dismiss();
                if (iBuyListener != null) {
                    iBuyListener.buyVip();
                }
            });
            if (hasBuyVip) {
                // For VIP users, the full price is also shown next to the VIP price in goldTv.
                ElideTextView originalGoldTv = (ElideTextView) findViewById(R.id.original_gold_tv);
                originalGoldTv.setVisibility(View.VISIBLE);
                originalGoldTv.setText(String.valueOf(allGold));
            }
        } else {
            vipHintView.setVisibility(View.GONE);
        }

    }

    /**
     * Callbacks for the confirm button, the cancel button and the buy-VIP action of the hint view.
     */
    public interface IBuyListener {
        void onBuy();

        void onCancel();

        void buyVip();
    }
}
