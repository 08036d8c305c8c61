/*
 * Shows a non-cancelable "rate us for rewards" dialog that lists reward items in a horizontal list
 * and reports the user's choice to the server. The constructor builds the dialog and sets the
 * shown flag in the user config, `show()` displays it, and `dismiss()` clears that flag again. The
 * confirm, cancel and skip buttons and the back key all go through `callback()`, which posts the
 * action ("positive", "negative" or "pass") together with the stored source code. Confirm closes
 * only after the request succeeds, and first starts the rating flow. The other paths close at
 * once, each after `signShowSuccess()` records the user-and-version key.
 */
package com.pelnoren.chunk.controller.activity.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.analysis.InAppRatingsAbsManager;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.users.setting.FeedbackActivity;
import com.pelnoren.chunk.model.AppRatingRewardInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 评分-奖励弹框
 */
public final class InAppRatingsDialog implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {


    /**
     * Source codes sent as the "source" request parameter; the constructor stores the caller's
     * choice in `source`.
     */
    public static final int SOURCE_SONG_ROOM = 1; // 歌单
    public static final int SOURCE_GRAB_SONG_ROOM = 2; // KTV
    public static final int SOURCE_MOOD = 3; // 心情
    public static final int SOURCE_VOICE_CHAT = 4;
    public static final int SOURCE_GUESS_SONG_MVP = 5; // 猜歌mvp
    public static final int SOURCE_GUESS_DRAW_TACIT = 6;// 猜画猜歌房间
    public static final int SOURCE_REGISTER_ACCOUNT_TIME = 7;


    /**
     * Stays null when the constructor skipped setup for a missing or finishing activity, which is
     * why `show()` checks it first.
     */
    private WeakReference<Activity> refAct;
    /**
     * Null under the same condition as `refAct`; `dismiss()` and `isShowing()` guard for it.
     */
    private Dialog dialog;
    private int source;

    /**
     * The dialog is built only when the activity is alive, and only then is the shown flag set;
     * dismiss() is what clears it again.
     */
    public InAppRatingsDialog(Activity act, int source, List<AppRatingRewardInfo> data) {
        if (act != null && !act.isFinishing()) {
            refAct = new WeakReference<>(act);
            this.source = source;
            dialog = new Dialog(act, R.style.CustomDialogFragmentWithClipBoard);
            initView(data);
            BaseUserConfig.ins().setShowAppRatingDialog(true);
        }
    }

    /**
     * Builds the key by plain string concatenation of user id and version name, e.g. id "42" and
     * version "3.1" give "423.1", and stores it as the score-guide record.
     */
    private void signShowSuccess() {
        String key = String.format("%s%s", BaseUserConfig.ins().getUserId(), AppConfig.appVersionName());
        BaseUserConfig.ins().setScoreGuideEnabled(key);
    }

    /**
     * Every clickable view, the item rows included, shares the single `clickListener`; the row tag
     * set in `bind()` is what tells a reward tap apart from a button tap.
     */
    private void initView(List<AppRatingRewardInfo> data) {
        Activity act = refAct.get();
        if (act == null || act.isFinishing()) {
            return;
        }
        LayoutInflater inflater = act.getLayoutInflater();
        View view = inflater.inflate(R.layout.in_app_ratings_dialog, null);
        view.findViewById(R.id.tv_confirm).setOnClickListener(clickListener);
        BaseTextView cancelView = view.findViewById(R.id.tv_cancel);
        if (null != cancelView) {
            cancelView.setOnClickListener(clickListener);
            // `setFlags` replaces all paint flags rather than adding one, so anti-aliasing has to
            // be switched back on after underlining.
            TextPaint textPaint = cancelView.getPaint();
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textPaint.setAntiAlias(true);
        }
        view.findViewById(R.id.skipView).setOnClickListener(clickListener);
        RecyclerView recyclerView = view.findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // `data` is sized here without a null check, so callers must pass a list; the size is
        // captured once and reused by the decoration.
        final int dataSize = data.size();
        // Adds design_space_8 spacing only between neighbours: the first item gets it on the
        // right, middle items on both sides, the last on the left. With three items each inner gap
        // is twice the spacing and the outer edges stay flush.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            final int designSpace8PixelSize = act.getResources().getDimensionPixelSize(com.pelnoren.party.R.dimen.design_space_8);
            final int lastIndex = dataSize - 1;

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                outRect.right = 0;
                outRect.left = 0;
                // Zero or one item gets no spacing at all, since there is no neighbour to
                // separate.
                if (dataSize <= 1) {
                    return;
                }

                if (position == 0) {
                    outRect.right = designSpace8PixelSize;
                } else if (position < lastIndex) {
                    outRect.left = designSpace8PixelSize;
                    outRect.right = designSpace8PixelSize;
                } else if (position == lastIndex) {
                    outRect.left = designSpace8PixelSize;
                }
            }
        });
        // Up to three rewards shrink the list to its content width; with more, the layout width is
        // kept and the list scrolls horizontally.
        if (dataSize <= 3) {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(layoutParams);
        }
        AppRatingRewardAdapter adapter = new AppRatingRewardAdapter(inflater, data, clickListener);
        recyclerView.setAdapter(adapter);
        dialog.setContentView(view);
        // Back and outside taps do not cancel the dialog; the key listener below handles back
        // itself, so closing always runs through `dismiss()` and the flag reset.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back acts like skip: it reports "pass", records the key and closes; returning
                // true consumes the key so the default handling does not run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    callback(act, "pass");
                    signShowSuccess();
                    dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    /**
     * Binds each `AppRatingRewardInfo` to an item view; the count is zero for a null list.
     */
    static class AppRatingRewardAdapter extends RecyclerView.Adapter<AppRatingRewardAdapter.AdapterViewHolder> {

        private final LayoutInflater layoutInflater;
        private final List<AppRatingRewardInfo> data;
        private final OnBaseClickListener clickListener;


        public AppRatingRewardAdapter(LayoutInflater layoutInflater, List<AppRatingRewardInfo> data, OnBaseClickListener clickListener) {
            this.layoutInflater = layoutInflater;
            this.data = data;
            this.clickListener = clickListener;
        }


        @NonNull
        @Override
        public AdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AdapterViewHolder(layoutInflater.inflate(R.layout.item_in_app_ratings_layout, parent, false), clickListener);
        }

        @Override
        public void onBindViewHolder(@NonNull AdapterViewHolder holder, int position) {
            AppRatingRewardInfo info = null;

            if (null != data && position < data.size()) {
                info = data.get(position);
            }

            holder.bind(info);
        }

        @Override
        public int getItemCount() {
            return null == data ? 0 : data.size();
        }


        static class AdapterViewHolder extends RecyclerView.ViewHolder {

            private final ImageView icon;
            private final BaseTextView name;
            private final BaseTextView awardTip;

            public AdapterViewHolder(@NonNull View itemView, OnBaseClickListener clickListener) {
                super(itemView);
                // The row click goes to the dialog's listener; what it does depends on the tag set
                // in `bind()`.
                itemView.setOnClickListener(clickListener);
                icon = itemView.findViewById(com.net.ping.R.id.icon);
                name = itemView.findViewById(R.id.name);
                awardTip = itemView.findViewById(R.id.tv_award_tip);
            }

            public void bind(AppRatingRewardInfo info) {
                // This tag routes a row tap to the link-opening branch of `clickListener` instead
                // of the button branches.
                itemView.setTag(R.id.tag_0, info);
                name.setText(info.getName());
                // `INVISIBLE` keeps the icon's space in the row, and clearing the drawable removes
                // an image left over from a recycled holder.
                if (TextUtils.isEmpty(info.getImage())) {
                    icon.setImageDrawable(null);
                    icon.setVisibility(View.INVISIBLE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    ImageLoader.ins().displayImage(info.getImage(), icon);
                }

                // As with the icon, a missing quantity hides the tip but keeps its space, and the
                // null text clears a recycled value.
                if (!TextUtils.isEmpty(info.getQuantity())) {
                    awardTip.setText(info.getQuantity());
                    awardTip.setVisibility(View.VISIBLE);
                } else {
                    awardTip.setText(null);
                    awardTip.setVisibility(View.INVISIBLE);
                }
            }

        }

    }

    /**
     * Rows carry an info tag and open their link; untagged views are matched by id to the three
     * buttons.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (null == v) {
                return;
            }

            int id = v.getId();
            Object tag = v.getTag(R.id.tag_0);
            // A reward tap only opens its link in a web page, if it has one; the dialog stays open
            // and nothing is reported.
            if (tag instanceof AppRatingRewardInfo) {
                AppRatingRewardInfo info = (AppRatingRewardInfo) tag;
                if (!TextUtils.isEmpty(info.getLink())) {
                    new WebIntent.Builder(v.getContext())
                            .setData(info.getLink())
                            .build()
                            .show();
                }
            } else {
                if (id == R.id.tv_confirm) {
                    Activity act = refAct.get();
                    if (null != act && !act.isFinishing()) {
                        // the dialog is closed once the request succeeds
                        callback(v.getContext(), "positive");
                        return;
                    }
                } else if (id == R.id.tv_cancel) {
                    Activity act = refAct.get();
                    if (null != act && !act.isFinishing()) {
                        callback(v.getContext(), "negative");
                        Intent intent = new Intent(act, FeedbackActivity.class);
                        act.startActivity(intent);
                    }
                } else if (id == R.id.skipView) {
                    callback(v.getContext(), "pass");
                }

                // Reached after cancel and skip, after a tap on any other untagged view, and after
                // confirm when the activity is already gone; in that last case nothing is
                // reported.
                signShowSuccess();
                InAppRatingsDialog.this.dismiss();
            }
        }
    };

    /**
     * Posts the action and source to the score-guide endpoint with the default loading indicator;
     * a null context sends nothing.
     */
    private void callback(Context context, final String action) {
        if (null == context) {
            return;
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object result) {
                super.onRequestSuccess(result);
                // Only "positive" does anything on success: it starts the rating flow if the
                // activity is still alive, then records and closes. The other actions have already
                // closed the dialog by the time the reply arrives.
                if ("positive".equals(action)) {
                    Activity act = refAct.get();
                    if (!act.isFinishing() && !act.isDestroyed()) {
                        InAppRatingsAbsManager.ins().score(act);
                    }
                    signShowSuccess();
                    dismiss();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                // A failure shows a toast and leaves the dialog as it is, so a failed confirm
                // keeps it open for another try. A base network error or an empty message falls
                // back to a fixed string resource; otherwise the server's message is shown.
                if (ErrorCodeConfig.hasBaseNetError(errorCode) || TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.showText(R.string.user_block_remove_fail);
                } else {
                    ToastUtils.showText(errorMessage);
                }
            }
        })
                .interfaceName("/api/v2/score/guide")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("action", action)
                .param("source", String.valueOf(source))
                .buildOwn()
                .enqueue();
    }


    @Override
    public void show() {
        // The constructor never set `refAct`, so there is nothing to show.
        if (refAct == null) {
            return;
        }
        Activity act = refAct.get();
        // Skipping an already showing dialog keeps repeated `show()` calls from acting twice.
        if (act != null && !act.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (dialog == null) {
            return;
        }
        // An `IllegalArgumentException` from a window that is no longer attached is swallowed. The
        // `finally` block clears the shown flag even then, and even when the dialog was not
        // showing.
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException igone) {
        } finally {
            BaseUserConfig.ins().setShowAppRatingDialog(false);
        }
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return refAct.get();
    }

    /**
     * Fixed priority handed to `DialogHint`; `StarCommentGuideDialog` returns the same 100.
     */
    @Override
    public int providePriority() {
        return 100;
    }
}
