package com.zbar.lib;

/**
 * Keys of the style hints that ZXingUtils reads when it draws a QR code.
 */
public enum QRImageType {
    /**
     * Module style: 0 square, 1 smooth, 2 dot, 3 polygon, 4 star.
     */
    STYLE,
    /**
     * Colour of the dark modules (for the dot, polygon and star styles, of the canvas).
     */
    BACKGROUND_COLOR,
    /**
     * Colour of the light area (for the dot, polygon and star styles, of the modules).
     */
    FOREGROUND_COLOR,
    /**
     * Corner power of the smooth and dot styles, 0..1.
     */
    PSR,
    /**
     * Number of sides or points of the polygon and star styles.
     */
    LCOUNT
}
