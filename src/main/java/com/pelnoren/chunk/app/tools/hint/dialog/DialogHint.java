package com.pelnoren.chunk.app.tools.hint.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.custom.ClawDollLoadingDialog;
import com.pelnoren.chunk.app.tools.hint.dialog.custom.FashionsLoadingDialog;
import com.pelnoren.chunk.app.tools.hint.dialog.custom.LoadingDialog;
import com.pelnoren.chunk.app.tools.hint.dialog.custom.MoodLoadingDialog;
import com.pelnoren.chunk.app.tools.hint.dialog.holder.ClawDollUniversalDialogHolder;
import com.pelnoren.chunk.app.tools.hint.dialog.holder.DesignV100UniversalDialogHolder;
import com.pelnoren.chunk.app.tools.hint.dialog.holder.NewUniversalDialogHolder;
import com.pelnoren.chunk.app.tools.hint.dialog.holder.OldUniversalDialogHolder;
import com.pelnoren.chunk.app.tools.hint.dialog.holder.UniversalDialogHolder;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * 悬浮类型弹框，使用{@link #make}创建实例，{@link #show()}交给{@link DialogHintManager}按优先级展示。
 * <p>
 * The universal dialog has four looks, picked by the style number passed to make: 1 the old layout
 * (title, content, two buttons, extra hint; also the default), 2 the new layout (content, images,
 * check box, extra hint), 3 the claw-doll layout and 4 the design-v100 layout (title, content or an
 * input field, buttons, tips). Any other dialog is wrapped through {@link #make(BizarreTypeDialog)}.
 */
public final class DialogHint {
    private static final int DEFAULT_PRIORITY = 200;

    private final BizarreTypeDialog mDialog;
    /**
     * Set only for the universal dialog built here.
     */
    private final UniversalDialog mUniversal;
    private int mPriority;

    private DialogInterface.OnDismissListener mDismissListener;
    private DialogInterface.OnCancelListener mOutsideCancelListener;
    private boolean isHiddenDispatched;

    private DialogHint(BizarreTypeDialog dialog, UniversalDialog universal) {
        mDialog = dialog;
        mUniversal = universal;
        mPriority = dialog instanceof AutoPriorityProvider ? ((AutoPriorityProvider) dialog).providePriority() : DEFAULT_PRIORITY;
        if (universal != null) {
            universal.bind(this);
        } else if (dialog instanceof Able2ListenViewAttachWindowStatusDialog) {
            // The dialog keeps its listeners weakly; this hint holds the listener strongly.
            ((Able2ListenViewAttachWindowStatusDialog) dialog).addAttachStatusListener(mAttachListener);
        }
    }

    /*******************
     * Builder
     *****************************************/
    public static DialogHint make(BizarreTypeDialog dialog) {
        return new DialogHint(dialog, null);
    }

    public static DialogHint makeLoadingDialog(Activity activity) {
        return make(new LoadingDialog(activity, null));
    }

    public static DialogHint makeLoadingDialog(Activity activity, int priority) {
        return make(new LoadingDialog(activity, null)).priority(priority);
    }

    public static DialogHint makeLoadingDialog(Activity activity, DialogInterface.OnCancelListener onCancelListener) {
        return make(new LoadingDialog(activity, onCancelListener));
    }

    public static DialogHint makeMoodLoadingDialog(Activity activity) {
        return make(new MoodLoadingDialog(activity));
    }

    public static DialogHint makeFashionsLoadingDialog(Activity activity) {
        return make(new FashionsLoadingDialog(activity, null));
    }

    public static DialogHint makeClawDollLoadingDialog(Activity activity) {
        return make(new ClawDollLoadingDialog(activity, null));
    }

    public static <T extends DialogType> DialogHint make(T type, Activity activity, @StringRes int content) {
        return make(type, 1, activity, content);
    }

    public static <T extends DialogType> DialogHint make(T type, int style, Activity activity, @StringRes int content) {
        return universal(type, style, activity).content(getSafeString(activity, content));
    }

    public static DialogHint make(Activity activity, CharSequence content, @StringRes int positive, HintAction positiveAction) {
        return make(DialogConfig.Type.Cancelable, 1, activity, content, positive, positiveAction);
    }

    public static <T extends DialogType> DialogHint make(T type, Activity activity, @StringRes int content, @StringRes int positive, HintAction positiveAction) {
        return make(type, 1, activity, content, positive, positiveAction);
    }

    public static <T extends DialogType> DialogHint make(T type, int style, Activity activity, @StringRes int content, @StringRes int positive, HintAction positiveAction) {
        return make(type, style, activity, getSafeString(activity, content), getSafeString(activity, positive), positiveAction);
    }

    public static <T extends DialogType> DialogHint make(T type, Activity activity, CharSequence content, @StringRes int positive, HintAction positiveAction) {
        return make(type, 1, activity, content, positive, positiveAction);
    }

    public static <T extends DialogType> DialogHint make(T type, int style, Activity activity, CharSequence content, @StringRes int positive, HintAction positiveAction) {
        return make(type, style, activity, content, getSafeString(activity, positive), positiveAction);
    }

    public static <T extends DialogType> DialogHint make(T type, Activity activity, CharSequence content, CharSequence positive, HintAction positiveAction) {
        return make(type, 1, activity, content, positive, positiveAction);
    }

    public static <T extends DialogType> DialogHint make(T type, int style, Activity activity, CharSequence content, CharSequence positive, HintAction positiveAction) {
        return make(type, style, activity, content, positive, positiveAction, null, null);
    }

    public static <T extends DialogType> DialogHint make(T type, Activity activity, @StringRes int content, @StringRes int positive, HintAction positiveAction, @StringRes int negative, HintAction negativeAction) {
        return make(type, 1, activity, content, positive, positiveAction, negative, negativeAction);
    }

    public static <T extends DialogType> DialogHint make(T type, int style, Activity activity, @StringRes int content, @StringRes int positive, HintAction positiveAction, @StringRes int negative, HintAction negativeAction) {
        return make(type, style, activity, getSafeString(activity, content), getSafeString(activity, positive), positiveAction, getSafeString(activity, negative), negativeAction);
    }

    public static <T extends DialogType> DialogHint make(T type, Activity activity, CharSequence content, @StringRes int positive, HintAction positiveAction, @StringRes int negative, HintAction negativeAction) {
        return make(type, 1, activity, content, positive, positiveAction, negative, negativeAction);
    }

    public static <T extends DialogType> DialogHint make(T type, int style, Activity activity, CharSequence content, @StringRes int positive, HintAction positiveAction, @StringRes int negative, HintAction negativeAction) {
        return make(type, style, activity, content, getSafeString(activity, positive), positiveAction, getSafeString(activity, negative), negativeAction);
    }

    public static <T extends DialogType> DialogHint make(T type, Activity activity, CharSequence content, CharSequence positive, HintAction positiveAction, CharSequence negative, HintAction negativeAction) {
        return make(type, 1, activity, content, positive, positiveAction, negative, negativeAction);
    }

    public static <T extends DialogType> DialogHint make(T type, int style, Activity activity, CharSequence content, CharSequence positive, HintAction positiveAction, CharSequence negative, HintAction negativeAction) {
        DialogHint hint = universal(type, style, activity).content(content);
        if (hint.mUniversal != null) {
            hint.mUniversal.updateButtons(positive, positiveAction, negative, negativeAction);
        }
        return hint;
    }

    /**
     * The content comes last so that its format arguments can follow it.
     */
    public static <T extends DialogType> DialogHint make(T type, Activity activity, @StringRes int positive, HintAction positiveAction, @StringRes int negative, HintAction negativeAction, @StringRes int content, Object... contentFormatArgs) {
        return make(type, 1, activity, positive, positiveAction, negative, negativeAction, content, contentFormatArgs);
    }

    public static <T extends DialogType> DialogHint make(T type, int style, Activity activity, @StringRes int positive, HintAction positiveAction, @StringRes int negative, HintAction negativeAction, @StringRes int content, Object... contentFormatArgs) {
        return make(type, style, activity, getSafeString(activity, content, contentFormatArgs), getSafeString(activity, positive), positiveAction, getSafeString(activity, negative), negativeAction);
    }

    private static DialogHint universal(DialogType type, int style, Activity activity) {
        UniversalDialog dialog = new UniversalDialog(activity, style, DialogHintManager.$().findConfig(type));
        return new DialogHint(dialog, dialog);
    }

    /*********************
     * Static methods
     ********************************/

    /**
     * Closes the dialogs of every activity whose priority is at most the given one.
     */
    public static void hideBelowPriority(@DialogPriority int priority) {
        DialogHintManager.$().hideBelowPriority(null, priority);
    }

    public static void hideBelowPriority(Activity activity, @DialogPriority int priority) {
        if (activity != null) {
            DialogHintManager.$().hideBelowPriority(activity, priority);
        }
    }

    public static void hideOwnDialog(Activity activity) {
        if (activity != null) {
            DialogHintManager.$().hideActivityOwned(activity);
        }
    }

    /*********************
     * Method
     ********************************/

    /**
     * Returns whether the dialog is showing now; false when it waits behind a higher one or its
     * activity is gone.
     */
    public boolean show() {
        isHiddenDispatched = false;
        return DialogHintManager.$().enqueue(mOperate, mPriority);
    }

    public void dismiss() {
        DialogHintManager.$().dequeue(mOperate);
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Read when show() hands the dialog to the manager, so it must be set before show().
     */
    public DialogHint priority(@DialogPriority int priority) {
        mPriority = priority;
        return this;
    }

    public DialogHint title(@StringRes int title) {
        if (mUniversal != null) {
            mUniversal.holder().updateTitle(getSafeString(mUniversal.activity(), title));
        }
        return this;
    }

    public DialogHint title(CharSequence title) {
        if (mUniversal != null) {
            mUniversal.holder().updateTitle(title);
        }
        return this;
    }

    public DialogHint content(CharSequence content) {
        if (mUniversal != null) {
            mUniversal.holder().updateContent(content);
        }
        return this;
    }

    public DialogHint contextGravity(int gravity) {
        if (mUniversal != null) {
            mUniversal.holder().updateContentTextGravity(gravity);
        }
        return this;
    }

    public DialogHint redefineContentTextColor(@ColorRes int color) {
        if (mUniversal != null) {
            mUniversal.holder().updateContentTextColor(color);
        }
        return this;
    }

    public DialogHint redefineContentTextBold(boolean isBold) {
        if (mUniversal != null) {
            mUniversal.holder().setContentTextBold(isBold);
        }
        return this;
    }

    public DialogHint redefineContentTextTop(int top) {
        if (mUniversal != null) {
            mUniversal.holder().updateContentTextTop(top);
        }
        return this;
    }

    public DialogHint redefineSureTextColor(@ColorRes int color) {
        if (mUniversal != null) {
            mUniversal.holder().updateSureTextColor(color);
        }
        return this;
    }

    /**
     * A resource id of 0 leaves the extra hint hidden.
     */
    public DialogHint extraHint(@StringRes int extraHint) {
        if (mUniversal != null) {
            mUniversal.holder().updateExtraHint(getSafeString(mUniversal.activity(), extraHint), null);
        }
        return this;
    }

    public DialogHint extraHint(CharSequence extraHint) {
        return extraHint(extraHint, null);
    }

    /**
     * A click on the extra hint runs the action; the dialog stays open.
     */
    public DialogHint extraHint(CharSequence extraHint, HintAction action) {
        if (mUniversal != null) {
            mUniversal.holder().updateExtraHint(extraHint, action);
        }
        return this;
    }

    /**
     * Replaces the buttons of an input dialog. The input action receives the typed text when the
     * confirm button is pressed, before the confirm action runs.
     */
    public DialogHint button(CharSequence confirm, HintAction confirmAction, CharSequence cancel, HintAction cancelAction, HintAction2<String> inputAction) {
        return button(confirm, confirmAction, true, cancel, cancelAction, inputAction);
    }

    /**
     * As above; singleLine says whether the input field is kept to one line (see
     * {@link #editInputMax(int)}).
     */
    public DialogHint button(CharSequence confirm, HintAction confirmAction, boolean singleLine, CharSequence cancel, HintAction cancelAction, HintAction2<String> inputAction) {
        if (mUniversal != null) {
            mUniversal.isInputSingleLine = singleLine;
            final UniversalDialogHolder holder = mUniversal.holder();
            HintAction confirmWithInput = () -> {
                if (inputAction != null) {
                    inputAction.onAction(holder.getEditTextStr());
                }
                if (confirmAction != null) {
                    confirmAction.onAction();
                }
            };
            mUniversal.updateButtons(confirm, confirmWithInput, cancel, cancelAction);
        }
        return this;
    }

    /**
     * Switches the content between plain text and an input field; hint is the input's hint text.
     * Content set afterwards goes to the chosen view.
     */
    public DialogHint updateIsEditOrText(boolean isEdit, CharSequence hint) {
        if (mUniversal != null) {
            mUniversal.holder().updateIsEditOrText(isEdit, hint);
        }
        return this;
    }

    public DialogHint editInputMax(int max) {
        if (mUniversal != null) {
            mUniversal.holder().editInputMax(max, mUniversal.isInputSingleLine);
        }
        return this;
    }

    public DialogHint redefineCancelable(boolean cancelable) {
        if (mDialog instanceof RedefinableDialog) {
            ((RedefinableDialog) mDialog).redefineCancelable(cancelable);
        }
        return this;
    }

    public DialogHint redefineCancelableOutsideTouch(boolean cancelableOutsideTouch) {
        if (mDialog instanceof RedefinableDialog) {
            ((RedefinableDialog) mDialog).redefineCancelableOutsideTouch(cancelableOutsideTouch);
        }
        return this;
    }

    /**
     * Called when the user cancels the dialog by back or by a touch outside it.
     */
    public DialogHint extraSetOutsideCancelListener(DialogInterface.OnCancelListener listener) {
        mOutsideCancelListener = listener;
        if (mDialog instanceof Able2ListenCancelDialog) {
            ((Able2ListenCancelDialog) mDialog).setOnCancelListener(listener);
        }
        return this;
    }

    /**
     * Called once when the dialog has closed, by any path.
     */
    public DialogHint extraSetDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
        return this;
    }

    /*********************
     * private method
     ********************************/
    private void dispatchHidden(DialogInterface dialogInterface) {
        if (isHiddenDispatched) {
            return;
        }
        isHiddenDispatched = true;
        DialogHintManager.$().processOperateHidden(mOperate);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialogInterface);
        }
    }

    private static CharSequence getSafeString(Activity activity, @StringRes int res, Object... formatArgs) {
        if (activity != null && res != 0) {
            try {
                return formatArgs == null || formatArgs.length == 0 ? activity.getString(res) : activity.getString(res, formatArgs);
            } catch (Exception e) {
            }
        }
        return null;
    }

    private final DialogHintManager.OperateInterface mOperate = new DialogHintManager.OperateInterface() {
        @Override
        public boolean show() {
            if (mDialog == null) {
                return false;
            }
            mDialog.show();
            return mDialog.isShowing();
        }

        @Override
        public void hide() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // Dialogs that do not report their window state are seen as closed here.
            if (mUniversal == null && !(mDialog instanceof Able2ListenViewAttachWindowStatusDialog)) {
                dispatchHidden(null);
            }
        }

        @Override
        public boolean isShowing() {
            return DialogHint.this.isShowing();
        }

        @Override
        public Activity provideAct() {
            return mDialog == null ? null : mDialog.provideActivity();
        }
    };

    /**
     * For wrapped dialogs that report their root view: detaching from the window means closed. A
     * DialogFragment's own dialog is reached once attached, to pass on outside cancels.
     */
    private final View.OnAttachStateChangeListener mAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            isHiddenDispatched = false;
            if (mOutsideCancelListener != null && mDialog instanceof DialogFragment) {
                final DialogFragment fragment = (DialogFragment) mDialog;
                final Dialog dialog = fragment.getDialog();
                if (dialog != null) {
                    dialog.setOnCancelListener(d -> {
                        fragment.onCancel(d);
                        if (mOutsideCancelListener != null) {
                            mOutsideCancelListener.onCancel(d);
                        }
                    });
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            dispatchHidden(null);
        }
    };

    /*******************
     * internal class
     *****************************************/

    /**
     * The universal dialog: a plain Dialog whose views are filled by the holder of the chosen style.
     * Button actions run first and then, as the type's configuration says, close the dialog.
     */
    private static final class UniversalDialog implements BizarreTypeDialog, RedefinableDialog, Able2ListenCancelDialog {
        private final WeakReference<Activity> mActivity;
        private final DialogTypeConfig mConfig;
        private final Dialog mDialog;
        private final UniversalDialogHolder mHolder;
        private DialogHint mHint;
        private boolean isInputSingleLine = true;

        private UniversalDialog(Activity activity, int style, DialogTypeConfig config) {
            mActivity = new WeakReference<>(activity);
            mConfig = config;
            if (activity != null) {
                mDialog = new Dialog(activity, R.style.theme_dialog);
                mDialog.setOwnerActivity(activity);
                if (style == 2) {
                    mHolder = new NewUniversalDialogHolder(activity, mDialog);
                } else if (style == 3) {
                    mHolder = new ClawDollUniversalDialogHolder(activity, mDialog);
                } else if (style == 4) {
                    mHolder = new DesignV100UniversalDialogHolder(activity, mDialog);
                } else {
                    mHolder = new OldUniversalDialogHolder(activity, mDialog);
                }
                mDialog.setCancelable(config.isCancelable());
                mDialog.setCanceledOnTouchOutside(config.isCancelableTouchOutside());
                mHolder.updateTitle(null);
                mHolder.updateExtraHint(null, null);
            } else {
                mDialog = null;
                mHolder = null;
            }
        }

        private void bind(DialogHint hint) {
            mHint = hint;
            if (mDialog != null) {
                mDialog.setOnDismissListener(dialog -> mHint.dispatchHidden(dialog));
            }
        }

        private Activity activity() {
            return mActivity.get();
        }

        /**
         * Without an activity there are no views; calls on this stand-in change nothing.
         */
        private UniversalDialogHolder holder() {
            return mHolder != null ? mHolder : NO_VIEWS;
        }

        private void updateButtons(CharSequence positive, HintAction positiveAction, CharSequence negative, HintAction negativeAction) {
            holder().updateButtonText(positive, wrap(positiveAction), negative, wrap(negativeAction));
        }

        private HintAction wrap(HintAction action) {
            return () -> {
                if (action != null) {
                    action.onAction();
                }
                if (mConfig.isActionDismiss() && mHint != null) {
                    mHint.dismiss();
                }
            };
        }

        @Override
        public void show() {
            Activity activity = mActivity.get();
            if (mDialog == null || activity == null || activity.isFinishing()) {
                return;
            }
            if (!mDialog.isShowing()) {
                try {
                    mDialog.show();
                } catch (RuntimeException ignore) {
                    // The window token may already be gone.
                }
            }
        }

        @Override
        public void dismiss() {
            if (mDialog != null && mDialog.isShowing()) {
                try {
                    mDialog.dismiss();
                } catch (RuntimeException ignore) {
                }
            }
        }

        @Override
        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        @Override
        public Activity provideActivity() {
            return mActivity.get();
        }

        @Override
        public void redefineCancelable(boolean cancelable) {
            if (mDialog != null) {
                mDialog.setCancelable(cancelable);
            }
        }

        @Override
        public void redefineCancelableOutsideTouch(boolean cancelableOutsideTouch) {
            if (mDialog != null) {
                mDialog.setCanceledOnTouchOutside(cancelableOutsideTouch);
            }
        }

        @Override
        public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            if (mDialog != null) {
                mDialog.setOnCancelListener(onCancelListener);
            }
        }
    }

    private static final UniversalDialogHolder NO_VIEWS = new UniversalDialogHolder() {
        @Override public View getRoot() { return null; }
        @Override public void updateTitle(CharSequence title) { }
        @Override public void updateContent(CharSequence content) { }
        @Override public void editInputMax(int max, boolean isReplace) { }
        @Override public String getEditTextStr() { return null; }
        @Override public void updateContentTextGravity(int gravity) { }
        @Override public void updateContentTextColor(int color) { }
        @Override public void updateSureTextColor(int color) { }
        @Override public void setContentTextBold(boolean isBold) { }
        @Override public void updateConfirmButtonText(CharSequence strRes) { }
        @Override public void updateRowSpacing(float add, float mult) { }
        @Override public void updateContentTextTop(int top) { }
        @Override public void updateImages(int... images) { }
        @Override public void updateButtonText(CharSequence positiveText, HintAction positiveAction, CharSequence negativeText, HintAction negativeAction) { }
        @Override public void updateButtonTextSingle(CharSequence text, HintAction action, boolean fullWidth) { }
        @Override public void updateCancelButtonText(CharSequence negativeText) { }
        @Override public void updateButtonClear() { }
        @Override public void updateIsEditOrText(boolean isEdit, CharSequence text) { }
        @Override public void updateCheckbox(CharSequence customIndicationText, boolean isCheck, android.widget.CompoundButton.OnCheckedChangeListener onCheckedChangeListener) { }
        @Override public void updateExtraHint(CharSequence extraHint, HintAction action) { }
    };

    /*******************
     * interfaces
     *****************************************/

    /**
     * The kinds of dialog a hint can be made as; {@link DialogConfig.Type} holds them.
     */
    public interface DialogType {
    }

    /**
     * Any dialog that DialogHint can queue and show.
     */
    public interface BizarreTypeDialog {
        void show();

        void dismiss();

        boolean isShowing();

        Activity provideActivity();
    }

    /**
     * A dialog that brings its own priority; {@link #priority(int)} still overrides it.
     */
    public interface AutoPriorityProvider {
        int providePriority();
    }

    public interface RedefinableDialog {
        void redefineCancelable(boolean cancelable);

        void redefineCancelableOutsideTouch(boolean cancelableOutsideTouch);
    }

    public interface Able2ListenCancelDialog {
        void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener);
    }

    /**
     * A dialog that reports when its root view is attached to or detached from the window.
     */
    public interface Able2ListenViewAttachWindowStatusDialog {
        void addAttachStatusListener(View.OnAttachStateChangeListener listener);
    }
}
