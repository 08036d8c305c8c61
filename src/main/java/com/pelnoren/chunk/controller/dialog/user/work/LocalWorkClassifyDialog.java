/*
 * A bottom-anchored dialog that lists a set of LocalWorkConfig.ClassifyType values in a
 * three-column grid. The caller passes the types and a listener to the constructor, and can
 * optionally mark the current type with setDefaultClassifyType before the dialog is shown. Tapping
 * an item tells the listener only when the choice differs from the current one, updates the
 * adapter's selection, and closes the dialog.
 */
package com.pelnoren.chunk.controller.dialog.user.work;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.controller.activity.users.work.LocalWorkConfig;
import com.pelnoren.chunk.controller.adapter.users.work.LocalWorkClassifyAdapter;
import com.pelnoren.party.R;

import java.util.Arrays;

public class LocalWorkClassifyDialog extends BaseDialogFragmentBizarreTypeDialog {
    private final String Tag = "LocalWorkClassifyDialog";
    private RecyclerView dialogLocalWorkClassifyList;
    private final LocalWorkConfig.ClassifyType[] mClassifyType;
    private LocalWorkClassifyAdapter adapter;
    /**
     * The selection currently marked. It starts as the value from setDefaultClassifyType, or null,
     * and is replaced on every tap.
     */
    private LocalWorkConfig.ClassifyType defaultClassifyType;

    private final ILocalWorkClassifyDialog iLocalWorkClassifyDialog;

    /**
     * Leaves the types and the listener null, so the adapter receives null data and taps notify
     * nobody.
     */
    public LocalWorkClassifyDialog() {
        super();
        this.mClassifyType = null;
        this.iLocalWorkClassifyDialog = null;
    }

    public LocalWorkClassifyDialog(FragmentActivity contextActivity, LocalWorkConfig.ClassifyType[] classifyType, ILocalWorkClassifyDialog listener) {
        super();
        // Copies the array, so later changes to the caller's array do not affect the list. A null
        // array throws NullPointerException here.
        this.mClassifyType = Arrays.copyOf(classifyType, classifyType.length);
        this.iLocalWorkClassifyDialog = listener;
        setDependentActivity(contextActivity);
    }

    /**
     * Returns this so the call can be chained after the constructor. It must run before the first
     * tap to suppress a callback for the already selected type.
     */
    public LocalWorkClassifyDialog setDefaultClassifyType(LocalWorkConfig.ClassifyType defaultClassifyType) {
        this.defaultClassifyType = defaultClassifyType;
        return this;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_local_work_classify,container,false);
    }

    @Override
    protected String provideTag() {
        return Tag;
    }

    @Override
    protected void onViewCreated() {
        supportStatusBar(true);
        Dialog dialog = getDialog();
        if(dialog != null){
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // The window is set to wrap its content height and sit at the bottom of the screen
            // before the base class's onViewCreated runs.
            Window window = dialog.getWindow();
            if(window != null){
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.BOTTOM;
                window.setAttributes(layoutParams);
            }
        }
        setCancelable(true);
        super.onViewCreated();
        dialogLocalWorkClassifyList = findViewById(R.id.dialogLocalWorkClassifyList);
        // Three columns, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(provideActivity(),3,RecyclerView.VERTICAL, false);
        dialogLocalWorkClassifyList.setLayoutManager(gridLayoutManager);
        dialogLocalWorkClassifyList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });



        adapter = new LocalWorkClassifyAdapter();
        adapter.setClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Only views whose tag is a ClassifyType react. The adapter is expected to tag
                // each item view with its type.
                Object o = v.getTag();
                if(o instanceof LocalWorkConfig.ClassifyType){
                    LocalWorkConfig.ClassifyType classifyType = (LocalWorkConfig.ClassifyType)o;
                    // Types are compared by identity. Tapping the current type closes the dialog
                    // without notifying the listener.
                    if(defaultClassifyType != classifyType && iLocalWorkClassifyDialog != null){
                        iLocalWorkClassifyDialog.onSelectedClassifyChanged(classifyType);
                    }
                    // Receives the old and new selection so the adapter can move the highlight.
                    // Both may be the same type, and the old one may be null.
                    adapter.switchSelectedItem(defaultClassifyType,classifyType);
                    defaultClassifyType = classifyType;
                    dismiss();
                }
            }
        });
        adapter.setData(mClassifyType);
        dialogLocalWorkClassifyList.setAdapter(adapter);
    }


    public interface ILocalWorkClassifyDialog{
        void onSelectedClassifyChanged(LocalWorkConfig.ClassifyType classifyType);
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return STYLE_NO_FRAME;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF;
    }
}
