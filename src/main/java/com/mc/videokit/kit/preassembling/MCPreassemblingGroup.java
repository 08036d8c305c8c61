/*
 * Holds the filters chosen for a preassembled effect group and exposes a few face settings on top
 * of them. The constructor scans the filters once and keeps the FaceParams and SkinParams it
 * finds; if there are several of a kind, the last one wins. The change and provide methods then
 * write or read fixed slots of those objects. When no matching filter exists, changes do nothing
 * and reads return 0.
 */
package com.mc.videokit.kit.preassembling;

import com.mc.api.Marker;
import com.mc.params.FaceParams;
import com.mc.params.SkinParams;

public final class MCPreassemblingGroup {

    public final Marker[] filters;
    /**
     * True when the parser found a makeup effect array among the selected filters.
     */
    public final boolean containsMakeup;

    public FaceParams faceReshape;
    public SkinParams faceBeauty;

    public MCPreassemblingGroup(Marker[] filters, boolean containsMakeup) {
        this.filters = filters;
        this.containsMakeup = containsMakeup;
        for (Marker f : filters) {
            if (f instanceof FaceParams) {
                faceReshape = (FaceParams) f;
            } else if (f instanceof SkinParams) {
                faceBeauty = (SkinParams) f;
            }
        }
    }

    public void changeEyeEnlargeValue(float eyeEnlarge) {
        if (faceReshape != null) {
            // Each change method and its provide counterpart must use the same slot, here 5 of
            // faceValues; the other pairs use 0 and 3, and 0 and 1 of skin.
            faceReshape.faceValues.setValue(5, eyeEnlarge);
        }
    }

    public void changeFaceLiftValue(float faceLift) {
        if (faceReshape != null) {
            faceReshape.faceValues.setValue(0, faceLift);
        }
    }

    public void changeChinValue(float chin) {
        if (faceReshape != null) {
            faceReshape.faceValues.setValue(3, chin);
        }
    }

    public void changeWhitenValue(float whitening) {
        if (faceBeauty != null) {
            faceBeauty.skin.setValue(0, whitening);
        }
    }

    public void changeSkinBuffingValue(float skinBuffing) {
        if (faceBeauty != null) {
            faceBeauty.skin.setValue(1, skinBuffing);
        }
    }

    public float provideEyeEnlargeValue() {
        return faceReshape == null ? 0f : faceReshape.faceValues.getValue(5);
    }

    public float provideFaceLiftValue() {
        return faceReshape == null ? 0f : faceReshape.faceValues.getValue(0);
    }

    public float provideChinValue() {
        return faceReshape == null ? 0f : faceReshape.faceValues.getValue(3);
    }

    public float provideWhitenValue() {
        return faceBeauty == null ? 0f : faceBeauty.skin.getValue(0);
    }

    public float provideSkinBuffingValue() {
        return faceBeauty == null ? 0f : faceBeauty.skin.getValue(1);
    }

}
