package com.pelnoren.chunk.app.tools.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * 权限弹窗 v2
 */
public class PermissionsDialogV2 extends BaseDialogFragment implements DialogHint.BizarreTypeDialog,
        DialogHint.AutoPriorityProvider, DialogHint.Able2ListenCancelDialog {
    /**
     * Set in show and passed to onPermissionResult, so a listener can measure how long the dialog
     * was shown. It stays 0 if show was never called.
     */
    private long showTime = 0;
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (view != null) {
                PermissionsDialogV2.this.onClick(view);
            }
        }
    };
    private PermissionsTypeV2 mPermissionsType;
    private IonDialogClickListener mIonDialogClickListener;
    private DialogInterface.OnCancelListener mCancelListener;
    private WeakReference<FragmentActivity> mActivity;

    public PermissionsDialogV2() {
        super();
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoard);
    }

    /**
     * The type goes into the fragment arguments so it survives recreation. Only the activity
     * reference is lost. The type must be Serializable-compatible, and it is read back in
     * onViewCreated.
     */
    public void setPermissionsType(FragmentActivity activity, @NonNull PermissionsTypeV2 permissionsType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PermissionsTypeV2", permissionsType);
        setArguments(bundle);
        mActivity = new WeakReference<>(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.permissions_dialog_v2_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws if setPermissionsType was never called.
        Bundle bundle = requireArguments();
        mPermissionsType = (PermissionsTypeV2) bundle.getSerializable("PermissionsTypeV2");
        BaseTextView cancelView = (BaseTextView) view.findViewById(R.id.cancelView);
        BaseTextView submitView = (BaseTextView) view.findViewById(R.id.submitView);
        ImageView closeView = (ImageView) view.findViewById(R.id.closeView);
        closeView.setOnClickListener(mClickListener);
        cancelView.setOnClickListener(mClickListener);
        submitView.setOnClickListener(mClickListener);
        ImageView iconView = (ImageView) view.findViewById(R.id.iconView);
        BaseTextView titleView = (BaseTextView) view.findViewById(R.id.titleView);
        BaseTextView textView = (BaseTextView) view.findViewById(R.id.textView);
        if (mPermissionsType != null) {
            // A zero resource id means no icon, so the view is hidden instead of loading resource
            // 0.
            if (mPermissionsType.getIconDrawableRes() == 0) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setImageResource(mPermissionsType.getIconDrawableRes());
                iconView.setVisibility(View.VISIBLE);
            }
            textView.setText(mPermissionsType.getPermissionString(textView.getContext()));
            // Type values map to button layouts. 0 shows confirm only. 1 shows not-yet and
            // confirm. 2 shows not-yet and go-to-settings. 3 shows request-again only. 4 shows
            // go-to-settings only. 5 shows close and confirm. Any other value leaves the layout
            // defaults.
            if (mPermissionsType.getType() == 0) {
                closeView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                submitView.setVisibility(View.VISIBLE);
                submitView.setText(getResources().getString(R.string.permissions_determine));
            } else if (mPermissionsType.getType() == 1) {
                closeView.setVisibility(View.GONE);
                cancelView.setVisibility(View.VISIBLE);
                submitView.setVisibility(View.VISIBLE);
                cancelView.setText(getResources().getString(R.string.permissions_not_yet));
                submitView.setText(getResources().getString(R.string.permissions_determine));
            } else if (mPermissionsType.getType() == 2) {
                closeView.setVisibility(View.GONE);
                cancelView.setVisibility(View.VISIBLE);
                submitView.setVisibility(View.VISIBLE);
                cancelView.setText(getResources().getString(R.string.permissions_not_yet));
                submitView.setText(getResources().getString(R.string.permissions_go_to_set));
            } else if (mPermissionsType.getType() == 3) {
                closeView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                submitView.setVisibility(View.VISIBLE);
                submitView.setText(getResources().getString(R.string.permissions_request_again));
            } else if (mPermissionsType.getType() == 4) {
                closeView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                submitView.setVisibility(View.VISIBLE);
                submitView.setText(getResources().getString(R.string.permissions_go_to_set));
            } else if (mPermissionsType.getType() == 5) {
                closeView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                submitView.setVisibility(View.VISIBLE);
                submitView.setText(getResources().getString(R.string.permissions_determine));
            }
        } else {
            BuglyManager.report(new IllegalStateTypeException());
            if (getDialog() == null) {
                dismiss();
                if (mIonDialogClickListener != null) {
                    mIonDialogClickListener.onDismiss();
                }
            } else {
                getDialog().cancel();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mCancelListener = onCancelListener;
    }

    public IonDialogClickListener getIonDialogClickListener() {
        return mIonDialogClickListener;
    }

    public void setIonDialogClickListener(IonDialogClickListener ionDialogClickListener) {
        mIonDialogClickListener = ionDialogClickListener;
    }

    /**
     * Returns the label of a clicked BaseTextView for logging, or null for other views or empty
     * text.
     */
    private String getClickViewText(View view) {
        if (view instanceof BaseTextView) {
            final CharSequence text = ((BaseTextView) view).getText();
            if (text != null) {
                return text.toString();
            } else {
                return null;
            }
        }
        return null;
    }

    private void onClick(View view) {
        int id = view.getId();
        // The listener is read once, so the same instance receives both the log callback and the
        // result callback.
        IonDialogClickListener listener = mIonDialogClickListener;
        if (id == R.id.closeView) {
            dismiss();
            // Logging errors are swallowed. The finally block makes sure the real callback still
            // fires after a logging hook throws.
            if (listener != null) try {
                if (listener instanceof LogDialogClickListener) {
                    ((LogDialogClickListener) listener).onLogOfCancel("close");
                }
            } catch (Exception ignored) {
            } finally {
                listener.onDismiss();
            }
        } else if (id == R.id.submitView) {
            dismiss();
            if (listener != null) try {
                if (listener instanceof LogDialogClickListener) {
                    ((LogDialogClickListener) listener).onLogOfConfirm(getClickViewText(view));
                }
            } catch (Exception ignored) {
            } finally {
                // external is always false here, since the result comes from a button inside this
                // dialog.
                listener.onPermissionResult(false, mPermissionsType, showTime);
            }
        } else if (id == R.id.cancelView) {
            dismiss();
            // mPermissionsType must be non-null here, because the cancel button only shows for a
            // valid type.
            int type = mPermissionsType.getType();
            // For types 1 and 2 the cancel button means "not yet", so it counts as a dismissal.
            // For any other type it is treated like a confirm.
            if (type == 1 || type == 2) {
                if (listener != null) try {
                    if (listener instanceof LogDialogClickListener) {
                        ((LogDialogClickListener) listener).onLogOfCancel(getClickViewText(view));
                    }
                } catch (Exception ignored) {
                } finally {
                    listener.onDismiss();
                }
            } else {
                if (listener != null) try {
                    if (listener instanceof LogDialogClickListener) {
                        ((LogDialogClickListener) listener).onLogOfConfirm(getClickViewText(view));
                    }
                } catch (Exception ignored) {
                } finally {
                    listener.onPermissionResult(false, mPermissionsType, showTime);
                }
            }
        }
    }

    @Override
    public void show() {
        // The timestamp is taken before the activity check, so it is updated even when nothing is
        // shown.
        showTime = System.currentTimeMillis();
        if (mActivity.get() != null) {
            FragmentActivity activity = mActivity.get();
            if (activity != null) {
                // Uses a fixed tag, unlike PermissionsDialog, which shows with an empty tag.
                super.show(activity.getSupportFragmentManager(), "PermissionsDialogV2");
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isShowing() {
        return getActivity() != null;
    }

    @Nullable
    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    @Override
    public int providePriority() {
        return 200;
    }

    public interface IonDialogClickListener {

        default void onDismiss() {
        }

        /**
         * external is false for every call made by this class.
         */
        void onPermissionResult(boolean external, PermissionsTypeV2 mPermissionsType, long showTime);

        /**
         * This class never calls it.
         */
        default void onExternalDismiss() {
        }

    }

    /**
     * Listener with optional no-op logging hooks. onClick calls them before the main callback.
     */
    public static abstract class LogDialogClickListener implements IonDialogClickListener {

        public void onLogOfCancel(String viewText) {
        }

        public void onLogOfConfirm(String viewText) {
        }

    }

    /**
     * Marker type reported when the dialog is built without a PermissionsTypeV2.
     */
    public static final class IllegalStateTypeException extends IllegalStateException {

    }

}
