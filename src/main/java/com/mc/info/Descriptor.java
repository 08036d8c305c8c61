/*
 * Holds a name and an AnimationListener2 config, copied once from a Builder into final fields; the
 * Builder only carries the two values.
 */
package com.mc.info;

import com.mc.animation.AnimationListener2;

public final class Descriptor {
    public final String name;
    public final AnimationListener2 config;

    public Descriptor(Builder builder) {
        this.name = builder.name;
        this.config = builder.config;
    }

    public static class Builder {
        public final AnimationListener2 config;
        public final String name;

        public Builder(String name, AnimationListener2 config) {
            this.config = config;
            this.name = name;
        }
    }
}
