/*
 * Creates flavor-dependent objects by loading optional classes by name through reflection. When
 * loading or construction fails, it falls back to the default implementations, so each method
 * returns a non-null object. Any exception from the reflective path is swallowed without logging.
 * The adapter and dialog try the optional class only when useGoogleFlavor is true, while the
 * initializer always tries it.
 */
package com.pelnoren.chunk.app.tools.flavors;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.pelnoren.chunk.controller.adapter.home.BaseSongRoomHomeAdapter;
import com.pelnoren.chunk.controller.adapter.home.SongRoomHomeAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;

import java.lang.reflect.Constructor;

/**
 * Flavor的对象生成器，原谅用了反射~
 *
 */
public class FlavorObjectGenerator {

    @NonNull
    public static BaseSongRoomHomeAdapter generateSongRoomHomeAdapter(Activity activity, BaseSongRoomHomeAdapter.IOnIntoRoomListener listener, boolean useGoogleFlavor) {
        BaseSongRoomHomeAdapter adapter = null;
        if (useGoogleFlavor) {
            try {
                Class clazz = Class.forName("com.pelnoren.chunk.pay.google.ad.AdSongRoomHomeAdapter");
                // getConstructors does not promise an order, and the first entry gets (activity,
                // listener). If that constructor takes other arguments, newInstance throws and the
                // default adapter is used.
                Constructor con = clazz.getConstructors()[0];
                adapter = (BaseSongRoomHomeAdapter) con.newInstance(activity, listener);
            } catch (Exception e) {
            }
        }
        if (adapter == null) {
            adapter = new SongRoomHomeAdapter(activity, listener);
        }
        return adapter;
    }


    @NonNull
    public static UserPanelDialog generateUserPanelDialog(boolean useGoogleFlavor){
        UserPanelDialog dialog = null;
        if (useGoogleFlavor){
            try {
                Class clazz = Class.forName("com.pelnoren.chunk.pay.google.ad.AdUserPanelDialog");
                // Class.newInstance needs an accessible no-argument constructor; without one, the
                // plain dialog is built instead.
                dialog = (UserPanelDialog) clazz.newInstance();
            } catch (Exception e) {
            }
        }
        if (dialog == null){
            dialog = new UserPanelDialog();
        }
        return dialog;
    }

    @NonNull
    public static Initializer generateFlavorInitializer(){
        Initializer initializer = null;
        try {
            Class clazz = Class.forName("com.pelnoren.chunk.pay.google.ad.GoogleFlavorInitializer");
            initializer = (Initializer) clazz.newInstance();
        } catch (Exception e) {
        }
        if (initializer == null){
            initializer = new EmptyInitializer();
        }
        return initializer;
    }

}
