package com.pelnoren.party;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.base.mvp.BasePermissionMVPFrameActivity;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogBizarreTypeDialog;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBottomSheetBizarreTypeDialog;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.chunk.app.tools.http.HttpRequestUtils;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager;
import com.pelnoren.stub.server.AppServerStandIn;
import com.pelnoren.stub.server.ClawDollGameStandIn;

import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The manifest's application as the tests' host runs it. Robolectric ends each test with
 * onTerminate, which a device never calls; the app's onTerminate then ends the process, which here
 * is the JVM that runs every test. This ends the application as that does, short of the exit, so
 * that the next test starts the app again as a new process would. Its server is the stand-in on
 * this machine, which the app's host settings point at (the doll host at the claw doll game
 * stand-in beside it), and whose HTTPS side (the game resource packs, the doll host) the device
 * trusts: its certificate is in the platform's trust store, as a CA installed on a device would be.
 */
public class TestPelnoRenApplication extends PelnoRenApplication {

    private static AppServerStandIn server;
    private static ClawDollGameStandIn doll;

    /** The base URL of the server stand-in, started once for all tests of this JVM. */
    public static synchronized String serverUrl() {
        try {
            if (server == null) {
                server = AppServerStandIn.start(0);
                doll = ClawDollGameStandIn.start(server);
                System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", AppServerStandIn.TRUST_STORE_PASSWORD);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The doll host: the claw doll game stand-in beside the server stand-in (https, as its game socket is wss). */
    public static synchronized String dollUrl() {
        serverUrl();
        return "https://127.0.0.1:" + doll.getPort();
    }

    @Override
    public void onCreate() {
        // the stand-in first: the app's TLS setup in super.onCreate reads the platform's trust store
        serverUrl();
        super.onCreate();
        HelperUtils.getHelperAppInstance().setHostOfApi(serverUrl());
        HelperUtils.getHelperAppInstance().setHostOfDoll(dollUrl());
        // the HTTP client took its base URL in super.onCreate: rebuilt on the new host
        initHttp(true);
    }

    /**
     * A device keeps the app's external cache in Android/data/<package>/cache of shared storage,
     * beside the app's other external folders, and makes it when asked; Robolectric keeps it in a
     * folder of its own whose parent is the storage's root, where the app's cache folder is never
     * made.
     */
    @Override
    public File getExternalCacheDir() {
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + getPackageName() + "/cache");
        return cache.isDirectory() || cache.mkdirs() ? cache : null;
    }

    /**
     * Beside it, Android/data/<package>/files, as on a device: the app sizes its folders by walking
     * the parent of this one, which must be its cache folder's parent too.
     */
    @Override
    public File getExternalFilesDir(String type) {
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/" + getPackageName() + "/files");
        files = type == null ? files : new File(files, type);
        return files.isDirectory() || files.mkdirs() ? files : null;
    }

    @Override
    public void onTerminate() {
        ActivityStack.destroy(this);
        HttpClientEx.shutdownHttpClient();
        HttpRequestUtils.clearBlockingQueue();
        // the signed-in user and the reminders are the process's memory too, as the users' edits are
        // the server's: the next test's app starts signed out, with no news, and its users are new
        UserToken.reset();
        BaseUserConfig.ins().removeAll();
        AppServerStandIn.forgetProfileEdits();
        RemindManager.instance().reset();
        try {
            Field appContext = BaseApplication.class.getDeclaredField("appContext");
            appContext.setAccessible(true);
            appContext.set(null, null);
            // the game packs' managers, which keep the pack folder of the app that made them: the
            // next test's app gets its packs into its own folder
            Field packs = VoiceChatRoomGameResourceManager.class.getDeclaredField("_instance");
            packs.setAccessible(true);
            packs.set(null, null);
            // the status and navigation bars' heights, which the app keeps once read: the next
            // test's screen may have another density (a status bar of 72 px where an mdpi test left 24)
            for (Class<?> keeper : new Class<?>[]{StatusBarUtil.class, BaseMVPFrameActivity.class, BasePermissionMVPFrameActivity.class,
                    BaseDialogBizarreTypeDialog.class, BaseDialogFragmentBizarreTypeDialog.class, BaseDialogFragmentBottomSheetBizarreTypeDialog.class}) {
                for (Field height : keeper.getDeclaredFields()) {
                    if (Modifier.isStatic(height.getModifiers()) && height.getName().matches("m(StatusBar|NavigationBar)Height")) {
                        height.setAccessible(true);
                        height.setInt(null, -1);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
