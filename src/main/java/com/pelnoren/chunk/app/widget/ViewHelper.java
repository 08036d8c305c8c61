package com.pelnoren.chunk.app.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips views to rounded outlines. The type says which corners are rounded: 0 all, 1 the left
 * ones, 2 the top ones, 3 the right ones, 4 the bottom ones.
 */
public class ViewHelper {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_LEFT = 1;
    public static final int TYPE_TOP = 2;
    public static final int TYPE_RIGHT = 3;
    public static final int TYPE_BOTTOM = 4;

    private ViewHelper() {
    }

    /**
     * Rounds the corners of the type with radius pixels; a radius of 0 clips to the plain bounds.
     */
    public static void setViewOutline(View view, final int radius, final int type) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                setRoundRect(outline, v.getWidth(), v.getHeight(), radius, type);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * Rounds the corners of the type fully: the radius is half the shorter side, so the ends are
     * semicircles.
     */
    public static void setViewRoundedOutline(View view, final int type) {
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                int width = v.getWidth();
                int height = v.getHeight();
                setRoundRect(outline, width, height, Math.min(width, height) / 2, type);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * The sides whose corners stay square are pushed out by the radius, so only the wanted
     * corners fall inside the view.
     */
    private static void setRoundRect(Outline outline, int width, int height, int radius, int type) {
        int left = 0, top = 0, right = width, bottom = height;
        switch (type) {
            case TYPE_LEFT:
                right += radius;
                break;
            case TYPE_TOP:
                bottom += radius;
                break;
            case TYPE_RIGHT:
                left -= radius;
                break;
            case TYPE_BOTTOM:
                top -= radius;
                break;
            default:
                break;
        }
        outline.setRoundRect(left, top, right, bottom, radius);
    }
}
