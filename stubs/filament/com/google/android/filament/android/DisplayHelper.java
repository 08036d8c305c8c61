// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament.android;

import android.content.Context;
import android.view.Display;

import com.google.android.filament.Renderer;

/**
 * Hands the display's refresh rate to a renderer while attached.
 */
public class DisplayHelper {
    private Renderer renderer;

    public DisplayHelper(Context context) {
    }

    public void attach(Renderer renderer, Display display) {
        this.renderer = renderer;
        if (display != null) {
            renderer.getDisplayInfo().refreshRate = display.getRefreshRate();
        }
    }

    public void detach() {
        renderer = null;
    }
}
