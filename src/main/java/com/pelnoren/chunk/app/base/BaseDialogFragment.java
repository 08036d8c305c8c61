/*
 * Base DialogFragment that builds a plain Dialog with the fragment's theme, lets show work after
 * state has been saved, and offers window and status-bar setup to subclasses.
 * setWindowWidthMatchParentAfterDialogCreated sizes the window to the screen width minus padding
 * on both sides and records that width and padding. onConfigurationChanged uses the record to
 * resize the window when the screen width changes. Width lookups share one cached DisplayMetrics
 * and fall back to DeviceConfig when the WindowManager gives nothing usable.
 */
package com.pelnoren.chunk.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.utils.LogUtil;

public class BaseDialogFragment extends DialogFragment {
    private DisplayMetrics mDisplayMetrics;

    /**
     * Snapshot of the screen width and side padding last applied, so a configuration change can
     * tell whether the width has moved.
     */
    private static final class WindowWidthMatchParentParams {
        private final int windowWidth;
        private final int paddingStartOrEnd;

        public WindowWidthMatchParentParams(int windowWidth, int paddingStartOrEnd) {
            this.windowWidth = windowWidth;
            this.paddingStartOrEnd = paddingStartOrEnd;
        }
    }

    private WindowWidthMatchParentParams mWindowWidthMatchParentParams;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(requireContext(), getTheme());
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            final FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final WindowWidthMatchParentParams windowWidthMatchParentParams = this.mWindowWidthMatchParentParams;
        if (windowWidthMatchParentParams != null) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    int windowWidth = getWindowWidth(window.getWindowManager());
                    // Resizes only when the width differs, then records the new width. For
                    // example, going from 1080 to 2340 with padding 24 gives 2340 - 48 = 2292.
                    if (windowWidth != windowWidthMatchParentParams.windowWidth) {
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        if (attributes != null) {
                            attributes.width = windowWidth - (windowWidthMatchParentParams.paddingStartOrEnd << 1);
                            window.setAttributes(attributes);
                            mWindowWidthMatchParentParams = new WindowWidthMatchParentParams(windowWidth, windowWidthMatchParentParams.paddingStartOrEnd);
                        }
                    }
                }
            }
        }
    }

    /**
     * Call this after the dialog exists; a null argument falls back to getDialog. The width is the
     * screen width minus twice the padding, so 1080 with padding 24 gives 1032. Margins are zeroed
     * so that the padding alone sets the side gap.
     */
    protected final void setWindowWidthMatchParentAfterDialogCreated(Dialog dialog, int paddingStartOrEnd, int height, int gravity) {
        if (dialog == null) {
            dialog = getDialog();
        }
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    int windowWidth = getWindowWidth(window.getWindowManager());
                    attributes.width = windowWidth - (paddingStartOrEnd << 1);
                    attributes.height = height;
                    attributes.gravity = gravity;
                    attributes.horizontalMargin = 0F;
                    attributes.verticalMargin = 0F;
                    window.setAttributes(attributes);
                    mWindowWidthMatchParentParams = new WindowWidthMatchParentParams(windowWidth, paddingStartOrEnd);
                }
            }
        } else {
            LogUtil.e("BaseDialogFragment", "you should not call setWindowWidthMatchParentAfterDialogCreated() before Dialog created.");
        }
    }


    /**
     * True when the activity exists and is not finishing.
     */
    public final boolean checkRun(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * On Lollipop and later it clears translucent status and navigation and lays content out
     * behind a transparent status bar, using dark status icons only on Marshmallow and later when
     * isLightStatus is set. On KitKat it falls back to a translucent status bar.
     */
    protected final void supportStatusBar(boolean isLightStatus) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int uiFlags = 0;
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                if (isLightStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                } else {
                    uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                }
                window.getDecorView().setSystemUiVisibility(uiFlags);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Unlike supportStatusBar, this clears only translucent status and sets neither
     * LAYOUT_FULLSCREEN nor a status bar colour, so content is not laid out behind the status bar.
     */
    protected final void supportStatusBarAndShowNav(boolean isLightStatus) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int uiFlags = 0;
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (isLightStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                } else {
                    uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                }
                window.getDecorView().setSystemUiVisibility(uiFlags);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    protected int getWindowWidth(WindowManager windowManager) {
        // Stays -1 until measured. A null manager, an exception or a non-positive width all fall
        // back to DeviceConfig.displayWidthPixels.
        int windowWidth = -1;
        try {
            if (windowManager != null) {
                DisplayMetrics displayMetrics = provideDisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                windowWidth = displayMetrics.widthPixels;
            }
        } catch (Exception e) {
        }
        if (windowWidth <= 0) {
            windowWidth = DeviceConfig.displayWidthPixels();
        }
        return windowWidth;
    }

    private DisplayMetrics provideDisplayMetrics() {
        // A single DisplayMetrics is reused and overwritten on each width lookup.
        if (mDisplayMetrics == null) {
            mDisplayMetrics = new DisplayMetrics();
        }
        return mDisplayMetrics;
    }
}
