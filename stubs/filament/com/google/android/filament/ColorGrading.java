// Stand-in for Filament (com.google.android.filament, not served by Maven Central): a renderer,
// so this plain stand-in keeps the calls the model kit makes and draws nothing.
package com.google.android.filament;

public class ColorGrading {
    private final float saturation;

    ColorGrading(float saturation) {
        this.saturation = saturation;
    }

    public static class Builder {
        private float saturation = 1f;

        public Builder saturation(float saturation) {
            this.saturation = saturation;
            return this;
        }

        public ColorGrading build(Engine engine) {
            return new ColorGrading(saturation);
        }
    }
}
