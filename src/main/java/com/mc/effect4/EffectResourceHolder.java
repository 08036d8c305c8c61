/*
 * Wraps a single PlayerControl, created as a VideoPlayer with the debug flag given to the
 * constructor.
 */
package com.mc.effect4;

import com.mc.player.PlayerControl;
import com.mc.player.VideoPlayer;

public final class EffectResourceHolder {

    public final PlayerControl source;

    public EffectResourceHolder(boolean debug) {
        this.source = new VideoPlayer(debug);
    }

}
