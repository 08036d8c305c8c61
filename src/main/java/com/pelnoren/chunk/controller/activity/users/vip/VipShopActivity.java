/*
 * Shows a bottom-sheet style VIP shop: it loads the product list for an entry origin, fills a
 * horizontal list and hint texts, and starts payment or redeems a free item. receiveParam reads
 * the origin and room id, initData requests the products, and initViews wires the views and fades
 * in the backdrop. onShopVipSuccess fills the screen and slides the content panel in, while back
 * presses, load errors and some results play the exit animation, which finishes the activity.
 * Selection is shared between the free-item adapter and the paid adapter, and each side clears the
 * other so onPayVip sees one choice.
 */
package com.pelnoren.chunk.controller.activity.users.vip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.webkit.URLUtil;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView;
import com.pelnoren.chunk.controller.activity.users.shop.ShopPayActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.VipWebActivity;
import com.pelnoren.chunk.controller.adapter.users.vip.VipFreeProductAdapter;
import com.pelnoren.chunk.controller.adapter.users.vip.VipProductAdapter;
import com.pelnoren.chunk.model.user.shop.VipFreeProductEntity;
import com.pelnoren.chunk.model.user.shop.VipProductEntity;
import com.pelnoren.chunk.model.user.shop.VipShopData;
import com.pelnoren.party.R;

import org.json.JSONArray;

/**
 * Vip商店界面
 */
public class VipShopActivity extends BaseActivity implements VipShopData.IShopVipDataListener, VipProductAdapter.IVipProductAdapter {
    /**
     * Intent extra key for the entry origin; receiveParam reads it with a default of 0, and the
     * origin picks the top hint text and the onActivityResult behaviour.
     */
    public static final String ORIGIN_FROM = "Origin";

    /**
     * Request code for the ShopPayActivity started in onPayVip; onActivityResult only handles
     * results carrying this code.
     */
    private final int PAY_REQUEST_CODE = 99;
    /**
     * Duration in milliseconds shared by every enter and exit animation below.
     */
    private final int ENTER_ANIMATOR_DURATION = 350;

    /**
     * Dimmed backdrop; a tap on it runs the exit animation, and its alpha is animated between 0
     * and 0.7.
     */
    private View background_layout;
    private View content_layout;
    private View tv_top_vip_privilege;
    private BaseEmojiTextView tv_top_hint;
    protected RecyclerView grid_view;
    /**
     * Link tags put into the bottom hint through format strings and matched again in the link
     * click listener to choose which agreement URL to open.
     */
    private final String TAG_URL_OF_VIP_AGREEMENT = "VipAgreement";
    private final String TAG_URL_OF_SUBSCRIBE_VIP_AGREEMENT = "SubscribeVipAgreement";
    protected BaseEmojiTextView tv_grid_view_item_hint;
    protected BaseTextView tv_buy;
    protected BaseEmojiTextView tv_bottom_hint;

    /**
     * Created in initData with this activity as its listener, so product results come back through
     * the listener methods below.
     */
    protected VipShopData mShopData;
    /**
     * Loaded product data, null until onShopVipSuccess; the agreement links and onPayVip read it.
     */
    protected VipProductEntity mVipProductEntity;
    /**
     * Paid item chosen in the list; set by onVipProductItemClick and cleared when a free item is
     * chosen.
     */
    protected VipProductEntity.VipProductDetailEntity mVipProductDetailEntity;
    protected VipProductAdapter mAdapter;
    protected VipFreeProductAdapter mFreeAdapter;
    /**
     * Starts with only the paid adapter; the free adapter is added at position 0 once data
     * arrives.
     */
    protected ConcatAdapter concatAdapter;

    /**
     * Whatever result the VIP web page returns, event 73 is sent with true, undoing the false sent
     * just before launch.
     */
    private final ActivityResultLauncher<Intent> mOpenVipIntentResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        setResultEditPlay(true);
    });

    /**
     * 入口来源。
     */
    protected int mVipOriginFrom = 0;
    /**
     * Room id forwarded unchanged to the payment screen.
     */
    private String mRoomId = null;


    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps origin 0, which later means no hint and no auto close after
            // payment.
            mVipOriginFrom = intent.getIntExtra(ORIGIN_FROM, 0);
            mRoomId = intent.getStringExtra("roomId");
        }
    }

    @Override
    protected void initData() {
        // The activity serves both as context and as listener for the shop data callbacks.
        mShopData = new VipShopData(this, this);

        //获取Vip商店商品
        mShopData.getOnlineVipProduct(mVipOriginFrom);
    }

    @Override
    protected void initViews() {
        // Set before setContentView so the layout is drawn under a translucent status bar.
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setContentView(R.layout.activity_user_vip_order);

        OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                // Guards against a null view before switch reads its id.
                if (view == null) return;
                switch (view.getId()) {
                    // content_layout shares this listener but has no case here, so taps on the
                    // panel do nothing.
                    case R.id.background_layout:
                        onBackPressed();
                        break;
                    case R.id.tv_top_vip_privilege:
                        // The URL was stored as a tag in onShopVipSuccess; the default origin
                        // clears it, so a tap then opens nothing.
                        Object object = view.getTag(R.id.tag_0);
                        if (object instanceof String) {
                            String url = (String) object;

                            // Origin 19 opens the page only for http or https URLs, and through
                            // the result launcher so a return can be reported.
                            if (mVipOriginFrom == 19) {
                                //来源为19时，直接打开会员页面
                                boolean isNetworkUrl = URLUtil.isNetworkUrl(url);
                                if (isNetworkUrl) {
                                    Intent intent = new Intent(VipShopActivity.this, VipWebActivity.class);
                                    // The source parameter joins an existing query string with "&",
                                    // otherwise it starts the query with "?".
                                    intent.putExtra("url", url + (url.contains("?") ? "&" : "?") + "source=vip");
                                    // Reports false before launch; the launcher callback reports
                                    // true on return.
                                    setResultEditPlay(false);
                                    mOpenVipIntentResultLauncher.launch(intent);
                                }
                            } else {
                                // Other origins open the page directly with a fixed "vip" source
                                // and no result handling.
                                VipWebActivity.openVipPage(VipShopActivity.this, url, "vip");
                            }
                        }
                        break;
                    case R.id.all_buy_tv:
                        /*  一键开通VIP  */
                        onPayVip();
                        break;
                }
            }
        };

        background_layout = findViewById(R.id.background_layout);
        background_layout.setOnClickListener(onBaseClickListener);
        // Starts fully transparent so the enter fade runs from 0 to 0.7.
        background_layout.setAlpha(0f);

        content_layout = findViewById(R.id.content_layout);
        content_layout.setOnClickListener(onBaseClickListener);

        /* vip提示说明 */
        tv_top_vip_privilege = findViewById(R.id.tv_top_vip_privilege);
        tv_top_vip_privilege.setOnClickListener(onBaseClickListener);
        tv_top_hint = findViewById(R.id.tv_top_hint);
        tv_top_hint.setFontHighlight(true).setFontParseSize(true);

        /*  vip各种购买价格的gridView  */
        grid_view = findViewById(R.id.grid_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The product list scrolls sideways even though the field is named as a grid.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        grid_view.setLayoutManager(linearLayoutManager);

        mAdapter = new VipProductAdapter(this);
        mFreeAdapter = new VipFreeProductAdapter();
        concatAdapter = new ConcatAdapter(mAdapter);
        grid_view.setAdapter(concatAdapter);

        /* vip优势说明，依照GridView当前选取的项更新数据 */
        tv_grid_view_item_hint = findViewById(R.id.tv_grid_view_item_hint);
        tv_grid_view_item_hint.setFontHighlight(true).setFontParseSize(true);

        /* 一键开通VIP按钮 */
        tv_buy = findViewById(R.id.all_buy_tv);
        tv_buy.setOnClickListener(onBaseClickListener);
        // Label reads renew when the current user already has VIP, otherwise open.
        tv_buy.setText(BaseUserConfig.ins().isVipAvailable() ? R.string.user_vip_renew : R.string.user_vip_open);

        /* vip开通后的说明。 */
        tv_bottom_hint = findViewById(R.id.tv_bottom_hint);
        tv_bottom_hint.setLinkClickable(true);
        tv_bottom_hint.setMovementMethod(new BaseEmojiTextView.LocalLinkMovementMethod());
        tv_bottom_hint.setOnLinkClickListener(tag -> {
            // Ignores link taps while closing or with an empty tag.
            if (isFinishing()) return;
            if (TextUtils.isEmpty(tag)) return;

            String url = null;
            // If products are not loaded or the tag matches neither agreement, url stays null and
            // that null is still passed to openPage.
            if (mVipProductEntity != null) {
                if (TextUtils.equals(TAG_URL_OF_VIP_AGREEMENT, tag)) {
                    /*  VIP协议  */
                    url = mVipProductEntity.getVipAgreementUrl();
                } else if (TextUtils.equals(TAG_URL_OF_SUBSCRIBE_VIP_AGREEMENT, tag)) {
                    /*  连续包月协议  */
                    url = mVipProductEntity.getSubscribeAgreementUrl();
                }
            }
            // Copied into a final local so the posted lambda can capture it, since url is
            // reassigned above.
            final String transUrl = url;
            // Posting defers opening the page until the current touch handling has returned.
            tv_bottom_hint.post(() -> VipWebActivity.openPage(this, transUrl));
        });

        setDefaultTransitionAnim(false);

        // Posted so the fade starts after the backdrop is attached and laid out.
        background_layout.post(() -> onShowEnterInitAnimation(background_layout));

        // A free item tap sets the button to "use" and hides the item description unless in gift
        // mode, then clears the paid selection.
        mFreeAdapter.setVipFreeProductListener(itemEntity -> {
            if (!isVipGift()) {
                tv_buy.setText(R.string.use);
                tv_grid_view_item_hint.setVisibility(View.GONE);
                tv_grid_view_item_hint.setText("");
            }

            mVipProductDetailEntity = null;
            // Index -1 removes the highlight from every paid item, so only the free item stays
            // chosen.
            mAdapter.setSelectIndex(-1);
        });
    }

    @Override
    public synchronized void onBackPressed() {
        // Back presses never finish directly; the exit animation finishes the activity when it
        // ends, and the flag there ignores repeats.
        onShowExistAnimation(background_layout, content_layout);
    }

    /**
     * Fades in only the backdrop; the content panel slides in later in onShowEnterDataAnimation
     * once data has loaded.
     */
    private void onShowEnterInitAnimation(View background_view) {
        if (isFinishing()) return;
        if (background_view == null) return;
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(background_view, "alpha", new float[]{0f, 0.7f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ENTER_ANIMATOR_DURATION);
        animatorSet.play(alphaAnimator);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Detaches the listener so the finished set keeps no reference to this anonymous
                // object.
                animator.removeListener(this);
            }
        });
        animatorSet.start();
    }

    /**
     * Slides the panel up from one panel height below its place to 0 and makes it visible as the
     * slide starts.
     */
    protected void onShowEnterDataAnimation(View final_view) {
        if (isFinishing()) return;
        if (final_view == null) return;
        // The start offset uses content_layout's height whatever view is passed; onShopVipSuccess
        // passes content_layout itself.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(final_view, "translationY", new float[]{content_layout.getHeight(), 0});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ENTER_ANIMATOR_DURATION);
        animatorSet.play(translationAnimator);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (isFinishing()) return;
                final_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animator.removeListener(this);
            }
        });
        animatorSet.start();
    }

    /**
     * Runs the backdrop fade and the panel slide together on one AnimatorSet, so both use the same
     * duration and interpolator.
     */
    private void onShowEnterAnimation(View background_view, View final_view) {
        if (isFinishing()) return;
        if (background_view == null) return;
        if (final_view == null) return;

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(background_view, "alpha", new float[]{0f, 0.7f});
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(final_view, "translationY", new float[]{content_layout.getHeight(), 0});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ENTER_ANIMATOR_DURATION);
        animatorSet.play(alphaAnimator).with(translationAnimator);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (isFinishing()) return;
                final_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animator.removeListener(this);
            }
        });
        animatorSet.start();
    }

    /**
     * Set once the exit animation starts and never cleared, since the activity finishes at its
     * end.
     */
    private boolean isShowingExistAnimation = false;

    private void onShowExistAnimation(View background_view, View final_view) {
        // Stops a second back press or error from stacking another exit animation and a second
        // finish.
        if (isShowingExistAnimation) return;
        if (isFinishing()) return;
        if (background_view == null) return;
        if (final_view == null) return;

        isShowingExistAnimation = true;
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(background_view, "alpha", new float[]{0.7f, 0});
        ObjectAnimator translationAnimator = null;
        // If the panel never became visible, for example after a load error, only the backdrop
        // fades out.
        if (final_view.getVisibility() == View.VISIBLE) {
            // Slides the panel from its place down by its own height, out of view.
            translationAnimator = ObjectAnimator.ofFloat(final_view, "translationY", new float[]{0, final_view.getHeight()});
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ENTER_ANIMATOR_DURATION);
        if (translationAnimator != null) {
            animatorSet.play(alphaAnimator).with(translationAnimator);
        } else {
            animatorSet.play(alphaAnimator);
        }
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                animator.removeListener(this);
                // Finishing only after the animation lets the slide-out and fade play to the end.
                finish();
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAY_REQUEST_CODE) {
            // Passes the payment result code on to this activity's caller.
            setResult(resultCode);
            if (Activity.RESULT_OK == resultCode) {
                // With origin 0 the shop stays open after paying; other origins call paySuccess
                // with no toast text and close.
                if (mVipOriginFrom != 0) {
                    //如果有Origin则跳转回来直接开通成功
                    paySuccess(null);

                    onBackPressed();
                }
            }
        }
    }

    @Override
    public void onShopVipSuccess(VipProductEntity entity) {
        // Kept for the agreement links and for building the payment intent.
        mVipProductEntity = entity;

        // Stores the VIP centre URL that the privilege click handler reads; the default case
        // clears it.
        tv_top_vip_privilege.setTag(R.id.tag_0, entity.getVipCenterUrl());

        // Each known origin shows the privilege link and picks its own top hint; 19, 14 and 17
        // share one text, as do 23 and 24.
        switch (mVipOriginFrom) {
            case 1: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.user_vip_hint_from_beat);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 2: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.user_vip_hint2);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 3: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                // A configured day count of 0 or less hides the hint instead of showing a count,
                // e.g. 3 shows the hint formatted with 3.
                int vipVisitPrivilegeDays = HelperUtils.getHelperAppInstance().getVipVisitPrivilegeDaysConfig();
                if (vipVisitPrivilegeDays > 0){
                    tv_top_hint.setText(getString(R.string.user_vip_hint3, vipVisitPrivilegeDays));
                    tv_top_hint.setVisibility(View.VISIBLE);
                } else {
                    tv_top_hint.setVisibility(View.GONE);
                }

            }
            break;
            case 4: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.user_vip_hint4);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 6: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                // Origin 6 shows the privilege link but no hint text.
                tv_top_hint.setVisibility(View.GONE);
            }
            break;
            case 7: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.user_vip_hint5);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 8: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.user_vip_hint8);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
                break;
            case 9: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.user_vip_hint6);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 10: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.user_vip_hint7);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;

            case 15: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.golden_melody_room_target_no_cooling_required);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 12: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.golden_melody_room_target_report_green_environment_tips);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 16: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.user_vip_guess_hint);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 18: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.open_block_envelope_vip_hint_text);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 13: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.auto_ad_text);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 19:
            case 14:
            case 17: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.user_vip_great_effects_tip_hint);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 20: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.accompany_collect_vip_title);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 21: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.room_enjoy_song_when_start_or_join_duet_hint);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 23:
            case 24: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.room_chat_picture_vip_hint);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 25: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.create_group_vip_hint);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;
            case 26: {
                tv_top_vip_privilege.setVisibility(View.VISIBLE);

                tv_top_hint.setText(R.string.mood_pin_to_top_vip_hint);
                tv_top_hint.setVisibility(View.VISIBLE);
            }
            break;

            default: {
                // INVISIBLE keeps the link's layout space while hiding it, unlike the GONE used
                // for the hint.
                tv_top_vip_privilege.setVisibility(View.INVISIBLE);

                //没有跳转链接时需要清空链接
                tv_top_vip_privilege.setTag(R.id.tag_0, null);

                tv_top_hint.setVisibility(View.GONE);
            }
            break;
        }

        mFreeAdapter.setData(entity.getFreeList());
        mAdapter.setData(entity.getList(), true, false);
        // With no free items the first paid item (index 0) is preselected; with free items no paid
        // item is.
        mAdapter.setSelectIndex(CollectionUtils.isEmpty(entity.getFreeList()) ? 0 : -1);
        // Inserted at position 0 so free items appear before paid ones in the same list.
        concatAdapter.addAdapter(0, mFreeAdapter);

        //如果是要使用物品用途，显示为去使用。
        if (entity.getFreeList() != null && entity.getFreeList().size() > 0) {
            tv_buy.setText(R.string.use);
        }

        // The agreement tag is placed in the text so the link listener can match it to the VIP
        // agreement URL.
        String hintVipBuy = getString(R.string.user_vip_order_hint, TAG_URL_OF_VIP_AGREEMENT);
        // The subscription agreement link is appended only when the product list has a
        // subscription item.
        if (entity.hasSubscribeItem()) {
            //有包月项时需要显示包月协议提示。
            hintVipBuy += getString(R.string.user_vip_order_hint1, TAG_URL_OF_SUBSCRIBE_VIP_AGREEMENT);
        }
        tv_bottom_hint.setText(hintVipBuy);

        // Posted so content_layout has its measured height when the slide-in reads it as the start
        // offset.
        content_layout.post(() -> {
            onShowEnterDataAnimation(content_layout);
        });
    }

    @Override
    public void onShopVipError() {
        // A failed load closes the shop through the same exit animation as a back press.
        onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the window transition after finish, since the exit animation has already moved
        // the views.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onVipProductItemClick(VipProductEntity.VipProductDetailEntity mVipProductDetailEntity) {
        // Ignores taps while the activity is closing.
        if (isFinishing()) return;

        if (!isVipGift()) {
            // Gift mode keeps its button label; otherwise the renew or open label returns after
            // "use".
            tv_buy.setText(BaseUserConfig.ins().isVipAvailable() ? R.string.user_vip_renew : R.string.user_vip_open);
        }

        // Clears the free selection, because onPayVip checks it first and would otherwise redeem
        // instead of pay.
        mFreeAdapter.clearSelect();
        this.mVipProductDetailEntity = mVipProductDetailEntity;
        // Shows the chosen item's description below the list.
        if (tv_grid_view_item_hint != null) {
            tv_grid_view_item_hint.setVisibility(View.VISIBLE);
            tv_grid_view_item_hint.setText(mVipProductDetailEntity.getDescription());
        }
    }

    private void onPayVip() {
        // A chosen free item takes precedence over any paid item.
        VipFreeProductEntity vipFreeProductEntity = mFreeAdapter.getSelectItem();
        if (vipFreeProductEntity != null) {
            // Redeems the item's days for the current user id and origin; on success a toast is
            // shown and the activity finishes without the exit animation.
            mShopData.sendVipGift(this, vipFreeProductEntity.getDay(), getVipUserId(), mVipOriginFrom, () -> {
                // The day count is both the plural quantity and the format argument, e.g. 7 picks
                // the plural form for 7 and inserts 7.
                paySuccess(getResources().getQuantityString(R.plurals.remain_days, vipFreeProductEntity.getDay(), vipFreeProductEntity.getDay()));

                finish();
            });
        } else {
            // Reads both fields into locals before the checks so the values checked are the ones
            // used.
            final VipProductEntity vipProductEntity = mVipProductEntity;
            final VipProductEntity.VipProductDetailEntity detailEntity = mVipProductDetailEntity;
            if (isFinishing()) return;
            // Without loaded products or a chosen paid item, the button does nothing.
            if (vipProductEntity == null || detailEntity == null) return;

            Intent intent = new Intent(this, ShopPayActivity.class);
            // Payment vendors go as an array and, when present, their raw JSON as a string.
            intent.putExtra("currency_pay_vendors", detailEntity.paymentVendorsEntitiesArrays());
            JSONArray paymentVendorsObjects = detailEntity.getPaymentVendorsOriginalData();
            if (paymentVendorsObjects != null) {
                intent.putExtra("currency_pay_vendors_original_data", paymentVendorsObjects.toString());
            }
            intent.putExtra("currency_symbol", detailEntity.getSymbol());
            // Subclasses can override this hook to change the product and pay-type extras.
            buildShopPayIntentExtra(intent, detailEntity);
            intent.putExtra("roomId", mRoomId);
            // The result returns to onActivityResult under PAY_REQUEST_CODE.
            startActivityForResult(intent, PAY_REQUEST_CODE);
        }
    }

    /**
     * 构造支付所需额外数据.
     *
     * @param intent 支付页面intent.
     * @param detail 商品选项明细项目.
     */
    protected void buildShopPayIntentExtra(Intent intent, VipProductEntity.VipProductDetailEntity detail) {
        // Wraps the chosen item together with the entry origin for the payment screen.
        intent.putExtra("vip_product", new VipProductEntity.VipProductDetailExtEntity(detail, mVipOriginFrom));
        intent.putExtra("pay_type", "pay_type_vip");
    }

    /**
     * 开通VIP后的回调
     *
     * @param toast 开通天数提示
     */
    protected void paySuccess(String toast) {
        // A null text, as passed from onActivityResult, shows no toast.
        if (toast != null) {
            ToastUtils.showText(getResources().getString(R.string.vip_use_free_prompt, toast));
        }
    }

    private int getVipUserId() {
        // Free items are always sent to the signed-in user's own id here.
        return BaseUserConfig.ins().getUserIdInt();
    }

    private void setResultEditPlay(boolean resultOk) {
        // Sends event 73 with the flag; false before the VIP web page opens and true when it
        // returns.
        EventProxy.notifyEvent(73, resultOk);
    }

    /**
     * 是否为VIP赠送模式；为true时选择商品不更改按钮和说明文字。
     *
     * @return true, 赠送模式。
     */
    protected boolean isVipGift() {
        // Always false here, so item taps update the button label; subclasses return true to keep
        // their label and text.
        return false;
    }

}
