package com.pelnoren.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.utils.permission.PermissionModel;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start: the app from its launcher, against the server stand-in that TestPelnoRenApplication
 * points it at, on a phone-sized device. It follows the app's own path as a user does (permissions
 * granted when the app asks, its explanation dialogs agreed to, the start gate left in force,
 * visitor login, the guide if shown) to the home screen. Each screen it reaches is printed (the
 * activity and the texts of its visible views) and drawn to target/start/NN-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Real time the start may take before it is counted as stuck. */
    private static final long TIMEOUT_MS = 60_000;

    /** Where the screens are drawn; null: printed only. */
    private final File outDir;
    private int screens;
    private ShadowActivity.PermissionsRequest answered;

    /**
     * The device's storage: shared storage mounted, 8 GB with 2 GB free (the start gate checks
     * both), and internal storage of the same size (game resource downloads check its free space).
     */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // at the root the app took when its process started (the first test of this JVM)
        ShadowStatFs.registerStats(SDCardConfig.ROOT, 2 * 1024 * 1024, 512 * 1024, 512 * 1024);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 * 1024 * 1024, 512 * 1024, 512 * 1024);
    }

    @Test
    public void launcherReachesHomeScreen() {
        mountStorage();
        AppStart start = new AppStart(new File("target/start"));
        Activity home = start.follow(LogoActivity.class, PelnoRenActivity.class);
        assertEquals(PelnoRenActivity.class, home.getClass());
        // at phone size the page container holds the party home, and the tab bar has its height
        assertLaidOut(home, R.id.mainContainerView, R.id.partyHome_ll_searchView, R.id.homeTabMe);

        // the wallet, opened from the Me tab, shows its coin counts and tabs
        home.findViewById(R.id.homeTabMe).performClick();
        waitFor(() -> home.findViewById(R.id.myProfileHeadClMyAccount) != null);
        home.findViewById(R.id.myProfileHeadClMyAccount).performClick();
        Activity wallet = nextScreen(UserAccountActivity.class).get();
        ViewGroup kBeans = wallet.findViewById(R.id.rechargeKBeanFragment_rv_content);
        waitFor(() -> kBeans.getChildCount() == 2);
        start.showScreen(wallet);
        assertLaidOut(wallet, R.id.userAccountActivity_tv_kBeanNum, R.id.userAccountActivity_tv_goldCoinNum,
                R.id.userAccountActivity_tl_tabs, R.id.userAccountActivity_vp_content);
        // the K-bean list shows the server's two products, and its state page no words of its own
        assertLaidOut(wallet, R.id.rechargeKBeanFragment_rv_content);
        assertEquals(2, kBeans.getChildCount());
        assertEquals(List.of(), textsOf(wallet.findViewById(R.id.rechargeKBeanFragment_sfl_state)));
    }

    /** A page's state layout (null before its page is made) shows its first load's answer: the content (3) or the failed page (2). */
    public static boolean answered(View stateLayout) {
        int state = stateLayout instanceof StateFrameLayout ? ((StateFrameLayout) stateLayout).getState()
                : stateLayout instanceof NestedStateFrameLayout ? ((NestedStateFrameLayout) stateLayout).getState() : StateFrameLayout.STATE.NONE;
        return state == StateFrameLayout.STATE.FAIL || state == StateFrameLayout.STATE.SUCCESS;
    }

    private static void assertLaidOut(Activity activity, int... ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            assertTrue(activity.getResources().getResourceEntryName(id) + " has no height", view.getHeight() > 0);
        }
    }

    /**
     * Starts the launcher and follows each activity the app starts, until an activity of class
     * {@code until} is up, or until the app stops moving. Returns the last activity reached.
     * Screens are printed, not drawn.
     */
    public static Activity runStart(Class<? extends Activity> launcher, Class<?> until) {
        return new AppStart(null).follow(launcher, until);
    }

    /** Runs the app (main looper and background work) until done, or 20 s pass. */
    public static void waitFor(BooleanSupplier done) {
        waitFor(done, 20_000);
    }

    /**
     * The same, for at most millis (with done never true: runs the app that long); the time in
     * which a program that the app started works (the machine's ffmpeg, which a slow machine takes
     * long over) is not counted, as long as it works: its CPU time is looked at 5 times a second.
     */
    public static void waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        long looked = System.currentTimeMillis();
        long programsWork = 0;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
            long now = System.currentTimeMillis();
            if (now - looked >= 200) {
                long work = ProcessHandle.current().children()
                        .mapToLong(program -> program.info().totalCpuDuration().orElse(Duration.ZERO).toMillis()).sum();
                end += work > programsWork ? now - looked : 0;
                programsWork = work;
                looked = now;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen that the app starts, which must be of the given class, shown. */
    public static <T extends Activity> ActivityController<T> nextScreen(Class<T> screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0] == null ? null : next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup();
    }

    public AppStart() {
        this(null);
    }

    private AppStart(File outDir) {
        this.outDir = outDir;
    }

    Activity follow(Class<? extends Activity> launcher, Class<?> until) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher).setup();
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            Activity activity = controller.get();
            Intent next = settle(controller, deadline, activity.getClass() == until);
            showScreen(activity);
            if (next == null) {
                return activity;
            }
            Class<? extends Activity> cls = classOf(next);
            System.out.println("[AppStart] " + activity.getClass().getSimpleName() + " starts "
                    + cls.getName());
            if (activity.isFinishing()) {
                controller.pause().stop().destroy();
            } else {
                controller.pause().stop();
            }
            controller = Robolectric.buildActivity(cls, next).setup();
        }
    }

    /**
     * Runs the app on the current screen as a user does: answers the permission requests the app
     * makes (granted), agrees to its permission explanation dialogs, and lets its main looper and
     * background work go on, until it starts the next activity (returned) or, for the last screen,
     * until things are quiet.
     */
    private Intent settle(ActivityController<? extends Activity> controller, long deadline, boolean last) {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = controller.get();
        int quietRounds = 0;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.getAction())) {
                // The app's permission dialog sends the user to the app's settings: there the user
                // switches the microphone on that the dialog asked for, and comes back.
                String[] mic = PermissionModel.PermissionGroupModel.MICROPHONE.getPermissions();
                System.out.println("[AppStart] " + activity.getClass().getSimpleName()
                        + " opens the app's settings; the user allows " + String.join(", ", mic)
                        + " there and comes back");
                shadowOf(app).grantPermissions(mic);
                controller.pause().stop().restart().start().resume();
                continue;
            } else if (next != null && next.getComponent() == null) {
                System.out.println("[AppStart] " + activity.getClass().getSimpleName()
                        + " opens an outside screen: " + next);
            } else if (next != null) {
                return next;
            }
            boolean acted = grantRequestedPermissions(activity) || agreeToPermissionDialog(activity);
            if (acted) {
                quietRounds = 0;
                continue;
            }
            if (last && ++quietRounds > 30) {
                return null;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        System.out.println("[AppStart] " + activity.getClass().getSimpleName()
                + " started no other screen in time");
        return null;
    }

    /** The system's permission prompt, answered "allow": granted, then the app's own callback. */
    private boolean grantRequestedPermissions(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        System.out.println("[AppStart] " + activity.getClass().getSimpleName() + " asks for "
                + String.join(", ", request.requestedPermissions) + ": allowed");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** The app's own explanation dialog before a permission prompt: its submit button. */
    private boolean agreeToPermissionDialog(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return false;
        }
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.pelnoren.chunk.app.tools.permission.PermissionsDialogV2
                    && f.isResumed() && f.getView() != null) {
                View submit = f.getView().findViewById(R.id.submitView);
                printTexts("dialog " + f.getClass().getSimpleName(), f.getView());
                System.out.println("[AppStart] clicks " + textOf(submit));
                submit.performClick();
                return true;
            }
        }
        return false;
    }

    /** Prints the screen (activity and visible texts, and shown dialogs) and saves its PNG. */
    void showScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("[AppStart] screen " + activity.getClass().getName());
        printTexts(name, decor);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                printTexts("dialog " + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            }
        }
        ++screens;
        if (outDir != null) {
            savePng(String.format("%02d-%s.png", screens, name), decor);
        }
    }

    static void printTexts(String where, View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[AppStart]   " + where + " texts: " + texts);
    }

    /** The visible texts of every dialog the app has shown in this test. */
    public static List<String> shownDialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null) {
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    /** The visible texts under a view (a screen, a list's row). */
    public static List<String> textsOf(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    /**
     * The first view drawn after this one that paints a background over it, itself or through a
     * child (null if none): what would hide it from a user.
     */
    public static View coveringView(View view) {
        Rect mine = new Rect();
        view.getGlobalVisibleRect(mine);
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                if (paintsOver(parent.getChildAt(i), mine)) {
                    return parent.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static boolean paintsOver(View view, Rect area) {
        Rect rect = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(rect) || !Rect.intersects(area, rect)) {
            return false;
        }
        if (view.getBackground() != null) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (paintsOver(((ViewGroup) view).getChildAt(i), area)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the visible text view under root that shows exactly this text is drawn whole: on
     * the screen as laid out, not cut off by the lists and pages around it.
     */
    public static boolean showsWhole(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            Rect shown = new Rect();
            return root.getGlobalVisibleRect(shown) && shown.height() == root.getHeight() && shown.width() == root.getWidth();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsWhole(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static String textOf(View view) {
        return view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : String.valueOf(view);
    }

    private void savePng(String fileName, View root) {
        File file = new File(outDir, fileName);
        try {
            outDir.mkdirs();
            // a layout pass at the screen's size, as the window's next frame does
            android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[AppStart]   saved " + file.getPath());
        } catch (Throwable e) {
            System.out.println("[AppStart]   could not draw " + fileName + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
