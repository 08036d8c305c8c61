/*
 * Frame callback object passed to animation listeners on MSG_READY. It holds the PlayRender only
 * through a weak reference.
 */
package com.mc.videoanimation;

import com.mc.marker2.EmptyMarker;
import com.mc.render5.PlayRender;

import java.lang.ref.WeakReference;

public final class RenderCallbackAdapter implements EmptyMarker {

    public final WeakReference<PlayRender> playRender;

    public RenderCallbackAdapter(PlayRender render) {
        this.playRender = new WeakReference<>(render);
    }

}
