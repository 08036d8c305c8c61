/*
 * Renders QR codes and Code 128 barcodes into Android bitmaps with the ZXing encoders. The public
 * QR overloads pack a style number (0 plain, 1 smooth, 2 dot, 3 polygon, 4 star), two colors and
 * an optional shape parameter into a QRImageType-keyed table. The table-taking
 * createBitmapOfQRCode reads that table back, builds one set of ZXing hints (UTF-8, level H, zero
 * margin) and dispatches to at most one renderer. Renderers 1 to 4 share the same grid layout
 * arithmetic and paint each dark module of the raw QR matrix as a shape on a Canvas. A separate
 * path overlays a shrunken logo on the centre of an 800-pixel code, and the barcode path can stack
 * a snapshot of a TextView caption under the bars.
 */
package com.zbar.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import com.zbar.lib.QRImageType;

import java.util.Hashtable;

/**
 * Its fields are all final constants and no method keeps state between calls, so each result
 * depends only on the arguments passed in.
 */
public final class ZXingUtils {

    /**
     * 黑色
     */
    private final int BLACK = 0xFF000000;

    /**
     * 白色
     */
    private final int WHITE = 0xFFFFFFFF;

    /**
     * 生成的二维码区域的像素宽度
     */
    private final int CODE_WIDTH = 800;

    /**
     * Logo缩略后的较大边长
     */
    private final int LOGO_WIDTH_MAX = 160;

    /**
     * Logo缩略后的较小边长
     */
    private final int LOGO_WIDTH_MIN = 80;

    //region qrcode
    public Bitmap createBitmapOfQRCode(String content, int width, int height) {
        // Defaults to black modules on white; the colors reach the hint table through the
        // five-argument overload below.
        return createBitmapOfQRCode(content, width, height, BLACK, WHITE);
    }

    /**
     * Style 0 copies ZXing's scaled bit matrix pixel by pixel, so no shape drawing or padding
     * arithmetic is involved.
     */
    public Bitmap createBitmapOfQRCode(String content, int width, int height, int color, int background) {
        Hashtable<QRImageType, Object> hints = new Hashtable<QRImageType, Object>();
        hints.put(QRImageType.STYLE, 0);
        // color is stored under BACKGROUND_COLOR and background under FOREGROUND_COLOR; the
        // dispatcher reads BACKGROUND_COLOR into its own color variable and FOREGROUND_COLOR into
        // background, so each value reaches the renderer in the role its parameter name gives it.
        hints.put(QRImageType.BACKGROUND_COLOR, color);
        hints.put(QRImageType.FOREGROUND_COLOR, background);
        return createBitmapOfQRCode(content, width, height, hints);
    }

    public Bitmap createBitmapOfQRCodeWithSmooth(String content, int width, int height) {
        // Black modules on white, with the dispatcher's default corner factor of 0.60 because no
        // PSR entry is stored.
        return createBitmapOfQRCodeWithSmooth(content, width, height, BLACK, WHITE);
    }

    /**
     * Style 1 rounds the outer corners of dark runs and fills the inner corners; without a PSR
     * entry the corner factor is 0.60.
     */
    public Bitmap createBitmapOfQRCodeWithSmooth(String content, int width, int height, int color, int background) {
        Hashtable<QRImageType, Object> hints = new Hashtable<QRImageType, Object>();
        hints.put(QRImageType.STYLE, 1);
        hints.put(QRImageType.BACKGROUND_COLOR, color);
        hints.put(QRImageType.FOREGROUND_COLOR, background);
        return createBitmapOfQRCode(content, width, height, hints);
    }

    public Bitmap createBitmapOfQRCodeWithSmooth(String content, float powerScale, int width, int height, int color, int background) {
        Hashtable<QRImageType, Object> hints = new Hashtable<QRImageType, Object>();
        hints.put(QRImageType.STYLE, 1);
        hints.put(QRImageType.BACKGROUND_COLOR, color);
        hints.put(QRImageType.FOREGROUND_COLOR, background);
        // powerScale is stored as a Float and reparsed from its string form; a value outside 0..1
        // is later replaced by 0, which gives plain square corners.
        hints.put(QRImageType.PSR, powerScale);
        return createBitmapOfQRCode(content, width, height, hints);
    }

    public Bitmap createBitmapOfQRCodeWithDot(String content, int width, int height) {
        // Passes WHITE as color and BLACK as background; the dot renderer fills the canvas with
        // color and paints modules with background, so the result is black dots on white.
        return createBitmapOfQRCodeWithDot(content, width, height, WHITE, BLACK);
    }

    /**
     * Style 2 without a PSR entry, so dot radii vary by the default factor of 0.60.
     */
    @Deprecated
    public Bitmap createBitmapOfQRCodeWithDot(String content, int width, int height, int color, int background) {
        Hashtable<QRImageType, Object> hints = new Hashtable<QRImageType, Object>();
        hints.put(QRImageType.STYLE, 2);
        hints.put(QRImageType.BACKGROUND_COLOR, color);
        hints.put(QRImageType.FOREGROUND_COLOR, background);
        return createBitmapOfQRCode(content, width, height, hints);
    }

    @Deprecated
    public Bitmap createBitmapOfQRCodeWithDot(String content, float powerScale, int width, int height, int color, int background) {
        Hashtable<QRImageType, Object> hints = new Hashtable<QRImageType, Object>();
        hints.put(QRImageType.STYLE, 2);
        hints.put(QRImageType.BACKGROUND_COLOR, color);
        hints.put(QRImageType.FOREGROUND_COLOR, background);
        // powerScale controls how far each dot radius may wander from half a module; 0 gives
        // uniform dots.
        hints.put(QRImageType.PSR, powerScale);
        return createBitmapOfQRCode(content, width, height, hints);
    }

    public Bitmap createBitmapOfQRCodeWithPolygon(String content, int width, int height) {
        // Same color order as the dot default, giving black shapes on white; no side count is
        // stored, so the dispatcher falls back to 3 and draws triangles.
        return createBitmapOfQRCodeWithPolygon(content, width, height, WHITE, BLACK);
    }

    /**
     * Style 3 without an LCOUNT entry, so the polygon side count is 3.
     */
    @Deprecated
    public Bitmap createBitmapOfQRCodeWithPolygon(String content, int width, int height, int color, int background) {
        Hashtable<QRImageType, Object> hints = new Hashtable<QRImageType, Object>();
        hints.put(QRImageType.STYLE, 3);
        hints.put(QRImageType.BACKGROUND_COLOR, color);
        hints.put(QRImageType.FOREGROUND_COLOR, background);
        return createBitmapOfQRCode(content, width, height, hints);
    }

    @Deprecated
    public Bitmap createBitmapOfQRCodeWithPolygon(String content, float sides, int width, int height, int color, int background) {
        Hashtable<QRImageType, Object> hints = new Hashtable<QRImageType, Object>();
        hints.put(QRImageType.STYLE, 3);
        hints.put(QRImageType.BACKGROUND_COLOR, color);
        hints.put(QRImageType.FOREGROUND_COLOR, background);
        // The float side count is truncated before storage, so 5.9 becomes 5; any count below 3 is
        // raised to 3 by the renderer.
        hints.put(QRImageType.LCOUNT, (int) sides);
        return createBitmapOfQRCode(content, width, height, hints);
    }

    public Bitmap createBitmapOfQRCodeWithStar(String content, int width, int height) {
        // Requests four-pointed stars, overriding the dispatcher's default of 3 points, with black
        // stars on white as in the dot overload.
        return createBitmapOfQRCodeWithStar(content, width, height, WHITE, BLACK, 4);
    }

    @Deprecated
    public Bitmap createBitmapOfQRCodeWithStar(String content, int width, int height, int color, int background, int angular) {
        Hashtable<QRImageType, Object> hints = new Hashtable<QRImageType, Object>();
        hints.put(QRImageType.STYLE, 4);
        hints.put(QRImageType.BACKGROUND_COLOR, color);
        hints.put(QRImageType.FOREGROUND_COLOR, background);
        // angular goes under LCOUNT, the same key the polygon style reads as its side count.
        hints.put(QRImageType.LCOUNT, angular);
        return createBitmapOfQRCode(content, width, height, hints);
    }

    /**
     * Returns null without encoding when content is null or empty or either size is below 1. Each
     * hint value is read through toString and reparsed, so Integer, Float or numeric String values
     * all work and a missing key keeps its default. Any exception, including a null argumentHints
     * table or an unparsable value, is swallowed and yields null; a style outside 0..4 also leaves
     * the result null.
     */
    public Bitmap createBitmapOfQRCode(String content, int width, int height, Hashtable<QRImageType, Object> argumentHints) {
        Bitmap bitmap = null;
        try {
            if (content == null || content.length() < 1 || width < 1 || height < 1) {
                return bitmap;
            }
            // Defaults used when the table lacks a key: style 0, black modules, white canvas.
            int style = 0;
            int color = 0xff000000;
            int background = 0xffffffff;
            if (argumentHints.containsKey(QRImageType.STYLE)) {
                style = Integer.parseInt(argumentHints.get(QRImageType.STYLE).toString());
            }
            if (argumentHints.containsKey(QRImageType.BACKGROUND_COLOR)) {
                color = Integer.parseInt(argumentHints.get(QRImageType.BACKGROUND_COLOR).toString());
            }
            if (argumentHints.containsKey(QRImageType.FOREGROUND_COLOR)) {
                background = Integer.parseInt(argumentHints.get(QRImageType.FOREGROUND_COLOR).toString());
            }
            // ZXing hints shared by every renderer: UTF-8 text, error correction level H and no
            // encoder quiet zone; the shape renderers compute their own padding from the requested
            // size.
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 0);
            if (0 == style) {
                bitmap = createNormalStyleQRCodeBitmap(content, width, height, hints, color, background);
            } else if (1 == style) {
                // Corner factor for the smooth style, a fraction of half a module; 0.60 unless PSR
                // overrides it.
                float psr = 0.60f;
                if (argumentHints.containsKey(QRImageType.PSR)) {
                    psr = Float.parseFloat(argumentHints.get(QRImageType.PSR).toString());
                }
                bitmap = createSmoothStyleQRCodeBitmap(content, psr, width, height, hints, color, background);
            } else if (2 == style) {
                // Radius variation factor for the dot style, 0.60 unless PSR overrides it.
                float psr = 0.60f;
                if (argumentHints.containsKey(QRImageType.PSR)) {
                    psr = Float.parseFloat(argumentHints.get(QRImageType.PSR).toString());
                }
                bitmap = createDotStyleQRCodeBitmap(content, psr, width, height, hints, color, background);
            } else if (3 == style) {
                // Side count for the polygon style, 3 unless LCOUNT overrides it.
                int sides = 3;
                if (argumentHints.containsKey(QRImageType.LCOUNT)) {
                    sides = Integer.parseInt(argumentHints.get(QRImageType.LCOUNT).toString());
                }
                bitmap = createPolygonStyleQRCodeBitmap(content, sides, width, height, hints, color, background);
            } else if (4 == style) {
                // Point count for the star style, 3 unless LCOUNT overrides it.
                int angular = 3;
                if (argumentHints.containsKey(QRImageType.LCOUNT)) {
                    angular = Integer.parseInt(argumentHints.get(QRImageType.LCOUNT).toString());
                }
                bitmap = createStarsQRCodeBitmap(content, angular, width, height, hints, color, background);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 创建普通风格二维码图像
     */
    private Bitmap createNormalStyleQRCodeBitmap(String content, int width, int height, Hashtable<EncodeHintType, Object> hints, int color, int background) {
        // QRCodeWriter scales the code to the requested size itself, so this renderer only
        // converts set and clear bits into the two colors.
        Bitmap bitmap = null;
        Bitmap qrBitmap = null;
        try {
            if (content != null && content.length() > 0) {
                QRCodeWriter qrCodeWriter = new QRCodeWriter();
                // With the zero-margin hint the code is scaled to the requested width and height
                // and centred in the matrix.
                BitMatrix bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
                // The array is sized from the requested width and height and only that region of
                // the matrix is read; row y starts at index y * width.
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * width + x] = color;
                        } else {
                            pixels[y * width + x] = background;
                        }
                    }
                }
                qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                // bitmap is assigned only after setPixels succeeds, so a failure returns null and
                // recycles the partial bitmap in the catch block.
                bitmap = qrBitmap;
            }
        } catch (Exception e) {
            if (qrBitmap != null) {
                if (!qrBitmap.isRecycled()) {
                    qrBitmap.recycle();
                    qrBitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * 创建平滑风格二维码图像
     */
    private Bitmap createSmoothStyleQRCodeBitmap(String content, float powerScale, int width, int height, Hashtable<EncodeHintType, Object> hints, int color, int background) {
        // Draws each module as a path on a Canvas so that corners can be rounded, instead of
        // copying scaled pixels.
        Bitmap bitmap = null;
        Bitmap qrBitmap = null;
        try {
            // Encoder.encode returns the unscaled module grid (one cell per module), so all
            // scaling to pixels happens below.
            QRCode qrCode = Encoder.encode(content, ErrorCorrectionLevel.H, hints);

            // Out-of-range factors become 0, making cornerRadius 0 and every module a plain
            // square.
            final float cornerPower = (powerScale < 0.0f || powerScale > 1.0f) ? 0f : powerScale;

            ByteMatrix byteMatrix = qrCode.getMatrix();
            int matrixWidth = byteMatrix.getWidth();
            int matrixHeight = byteMatrix.getHeight();
            // The canvas is never smaller than the grid, so each module gets at least one pixel
            // even for tiny requested sizes.
            int canvasWidth = Math.max(matrixWidth, width);
            int canvasHeight = Math.max(matrixHeight, height);
            // Quiet zone is about one module width at the requested size, rounded down to an even
            // number. Example: 300×300 with a 29-module grid gives 300 / 31 = 9, then 9 / 2 * 2 =
            // 8.
            int quietZone = Math.max(0, Math.min(canvasWidth / (matrixWidth + 2), canvasHeight / (matrixHeight + 2))) / 2 * 2;
            // Whole pixels per module after reserving the quiet zone; continuing the example, (300
            // - 8) / 29 = 10.
            int pixelsInSquare = Math.min((canvasWidth - quietZone) / matrixWidth, (canvasHeight - quietZone) / matrixHeight);
            // Leftover pixels are split evenly on both sides to centre the grid; in the example
            // (300 - 290) / 2 = 5 on the left and on the top.
            int leftPadding = (canvasWidth - (pixelsInSquare * matrixWidth)) / 2;
            int topPadding = (canvasHeight - (pixelsInSquare * matrixHeight)) / 2;

            int baseRadius = (pixelsInSquare / 2);
            // Example: 10 pixels per module gives baseRadius 5, and a factor of 0.60 gives
            // cornerRadius 3.
            final int cornerRadius = (int) (baseRadius * cornerPower);

            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            qrBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            // The canvas starts in the background color and only dark areas are painted, so light
            // modules need no drawing except the corner fillets below.
            qrBitmap.eraseColor(background);
            Canvas canvas = new Canvas(qrBitmap);

            for (int y = 0; y < matrixHeight; ++y) {
                for (int x = 0; x < matrixWidth; ++x) {
                    // Neighbour coordinates may fall to -1 or reach the grid size; each lookup
                    // below treats a cell outside the grid as light.
                    int left = x - 1;
                    int right = x + 1;
                    int top = y - 1;
                    int bottom = y + 1;

                    // Pixel rectangle of this module, offset by the centring padding.
                    int pixelsLeft = x * pixelsInSquare + leftPadding;
                    int pixelsTop = y * pixelsInSquare + topPadding;
                    int pixelsRight = pixelsLeft + pixelsInSquare;
                    int pixelsBottom = pixelsTop + pixelsInSquare;

                    boolean isLeftFilled = (left < 0) ? false : (byteMatrix.get(left, y) == 1);
                    boolean isTopFilled = (top < 0) ? false : (byteMatrix.get(x, top) == 1);
                    boolean isRightFilled = (right >= matrixWidth) ? false : (byteMatrix.get(right, y) == 1);
                    boolean isBottomFilled = (bottom >= matrixHeight) ? false : (byteMatrix.get(x, bottom) == 1);

                    // A corner of a dark module is rounded only when both edge neighbours and the
                    // diagonal neighbour on that side are light, so modules joined into runs keep
                    // square joints and only outward corners bend.
                    if (byteMatrix.get(x, y) == 1) {
                        boolean isFreeLTCorner = !isTopFilled && !isLeftFilled
                                && !((left < 0 || top < 0) ? false : byteMatrix.get(left, top) == 1);
                        boolean isFreeRTCorner = !isTopFilled && !isRightFilled
                                && !((top < 0 || right >= matrixWidth) ? false : byteMatrix.get(right, top) == 1);
                        boolean isFreeRBCorner = !isBottomFilled && !isRightFilled
                                && !((right >= matrixWidth || bottom >= matrixHeight) ? false : byteMatrix.get(
                                right, bottom) == 1);
                        boolean isFreeLBCorner = !isBottomFilled && !isLeftFilled
                                && !((left < 0 || bottom >= matrixHeight) ? false : byteMatrix.get(left, bottom) == 1);

                        // The outline runs clockwise from the left side of the top-left corner;
                        // arcTo with forceMoveTo false joins each arc to the previous line, so the
                        // path stays one closed shape.
                        Path path = new Path();
                        if (isFreeLTCorner) {
                            path.moveTo(pixelsLeft, pixelsTop + cornerRadius);
                            path.arcTo(new RectF(pixelsLeft, pixelsTop, pixelsLeft
                                    + (cornerRadius * 2), pixelsTop + (cornerRadius * 2)), -180, 90, false);
                        } else {
                            path.moveTo(pixelsLeft, pixelsTop);
                        }

                        if (isFreeRTCorner) {
                            path.lineTo(pixelsRight - cornerRadius, pixelsTop);
                            path.arcTo(new RectF(pixelsRight - (cornerRadius * 2), pixelsTop, pixelsRight,
                                    pixelsTop + (cornerRadius * 2)), -90, 90, false);
                        } else {
                            path.lineTo(pixelsRight, pixelsTop);
                        }

                        if (isFreeRBCorner) {
                            path.lineTo(pixelsRight, pixelsBottom - cornerRadius);
                            path.arcTo(new RectF(pixelsRight - (cornerRadius * 2),
                                    pixelsBottom - (cornerRadius * 2), pixelsRight, pixelsBottom), 0, 90, false);
                        } else {
                            path.lineTo(pixelsRight, pixelsBottom);
                        }

                        if (isFreeLBCorner) {
                            path.lineTo(pixelsLeft + cornerRadius, pixelsBottom);
                            path.arcTo(
                                    new RectF(pixelsLeft, pixelsBottom - (cornerRadius * 2), pixelsLeft
                                            + (cornerRadius * 2), pixelsBottom), 90, 90, false);
                        } else {
                            path.lineTo(pixelsLeft, pixelsBottom);
                        }

                        path.close();
                        canvas.drawPath(path, paint);
                    } else {
                        // For a light module, each corner where two orthogonal neighbours are dark
                        // gets a small fillet in the module color: a cornerRadius square minus a
                        // quarter circle. This turns the inside angle of an L-shaped run into a
                        // curve that matches the outer rounding.
                        if (isTopFilled && isLeftFilled) {
                            Path path = new Path();
                            path.moveTo(pixelsLeft, pixelsTop + cornerRadius);
                            path.lineTo(pixelsLeft, pixelsTop);
                            path.lineTo(pixelsLeft + cornerRadius, pixelsTop);
                            // A negative sweep runs the arc counter-clockwise back to the starting
                            // edge, which carves the quarter circle out of the corner square.
                            path.arcTo(new RectF(pixelsLeft, pixelsTop, pixelsLeft + (cornerRadius * 2),
                                    pixelsTop + (cornerRadius * 2)), -90, -90, false);
                            path.close();
                            canvas.drawPath(path, paint);
                        }

                        if (isTopFilled && isRightFilled) {
                            Path path = new Path();
                            path.moveTo(pixelsRight - cornerRadius, pixelsTop);
                            path.lineTo(pixelsRight, pixelsTop);
                            path.lineTo(pixelsRight, pixelsTop + cornerRadius);
                            path.arcTo(new RectF(pixelsRight - (cornerRadius * 2), pixelsTop, pixelsRight,
                                    pixelsTop + (cornerRadius * 2)), 0, -90, false);
                            path.close();
                            canvas.drawPath(path, paint);
                        }

                        if (isBottomFilled && isRightFilled) {
                            Path path = new Path();
                            path.moveTo(pixelsRight, pixelsBottom - cornerRadius);
                            path.lineTo(pixelsRight, pixelsBottom);
                            path.lineTo(pixelsRight - cornerRadius, pixelsBottom);
                            path.arcTo(new RectF(pixelsRight - (cornerRadius * 2), pixelsBottom
                                    - (cornerRadius * 2), pixelsRight, pixelsBottom), 90, -90, false);
                            path.close();
                            canvas.drawPath(path, paint);
                        }

                        if (isBottomFilled && isLeftFilled) {
                            Path path = new Path();
                            path.moveTo(pixelsLeft + cornerRadius, pixelsBottom);
                            path.lineTo(pixelsLeft, pixelsBottom);
                            path.lineTo(pixelsLeft, pixelsBottom - cornerRadius);
                            path.arcTo(
                                    new RectF(pixelsLeft, pixelsBottom - (cornerRadius * 2), pixelsLeft
                                            + (cornerRadius * 2), pixelsBottom), 180, -90, false);
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                    }
                }
            }
            // Assigned only after every module is drawn, so a failure part way through returns
            // null.
            bitmap = qrBitmap;
        } catch (Exception e) {
            // On failure the half-drawn bitmap is recycled to free its pixel memory at once.
            if (qrBitmap != null) {
                if (!qrBitmap.isRecycled()) {
                    qrBitmap.recycle();
                    qrBitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * 创建点风格二维码图像
     */
    @Deprecated
    private Bitmap createDotStyleQRCodeBitmap(String content, float powerScale, int width, int height, Hashtable<EncodeHintType, Object> hints, int color, int background) {
        // Fills the canvas with color and draws one circle per dark module in the background
        // color, centred in its cell.
        Bitmap bitmap = null;
        Bitmap qrBitmap = null;
        try {
            QRCode qrCode = Encoder.encode(content, ErrorCorrectionLevel.H, hints);

            // Out-of-range factors become 0, which makes variance 0 and every dot exactly
            // baseRadius.
            final float mutation = (powerScale < 0.0f || powerScale > 1.0f) ? 0f : powerScale;

            ByteMatrix byteMatrix = qrCode.getMatrix();
            int matrixWidth = byteMatrix.getWidth();
            int matrixHeight = byteMatrix.getHeight();
            int canvasWidth = Math.max(matrixWidth, width);
            int canvasHeight = Math.max(matrixHeight, height);
            int quietZone = Math.max(0, Math.min(canvasWidth / (matrixWidth + 2), canvasHeight / (matrixHeight + 2))) / 2 * 2;
            int pixelsInSquare = Math.min((canvasWidth - quietZone) / matrixWidth, (canvasHeight - quietZone) / matrixHeight);
            int leftPadding = (canvasWidth - (pixelsInSquare * matrixWidth)) / 2;
            int topPadding = (canvasHeight - (pixelsInSquare * matrixHeight)) / 2;

            int baseRadius = (pixelsInSquare / 2);
            // Maximum relative change of a dot radius; example: 0.60 * 0.25 = 0.15, so a radius of
            // 5 can range from 4.25 to 5.75 before truncation.
            double variance = mutation * (0.50 / 2.00);

            Paint paint = new Paint();
            paint.setColor(background);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            qrBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            // Here the canvas takes color and the dots take background, the reverse of the smooth
            // renderer's assignment.
            qrBitmap.eraseColor(color);
            Canvas canvas = new Canvas(qrBitmap);

            for (int y = 0; y < matrixHeight; ++y) {
                for (int x = 0; x < matrixWidth; ++x) {
                    // Cell centre: the cell's top-left corner plus half a module in each
                    // direction.
                    int pixelsTop = (y * pixelsInSquare) + topPadding + baseRadius;
                    int pixelsLeft = (x * pixelsInSquare) + leftPadding + baseRadius;

                    if (byteMatrix.get(x, y) == 1) {
                        int randomRadius = baseRadius;

                        if (variance != 0f) {
                            // The three 7×7 blocks tested here are where QR finder patterns sit
                            // (top-left, top-right, bottom-left); dots there keep the base radius
                            // so those patterns stay regular.
                            if ((x < 7 && y < 7) || (x >= matrixWidth - 7 && y < 7) || (x < 7 && y >= matrixHeight - 7)) {
                                // 关键区域内的污点风格不处理.
                            } else {
                                // Math.random gives a factor in [1 - variance, 1 + variance); the
                                // compound assignment truncates the product back to int, so radius
                                // 5 with factor 1.12 becomes 5.
                                randomRadius *= (1.0 + (variance * ((Math.random() - 0.5) * 2.0)));
                            }
                        }

                        canvas.drawCircle(pixelsLeft, pixelsTop, randomRadius, paint);
                    }
                }
            }
            bitmap = qrBitmap;
        } catch (Exception e) {
            if (qrBitmap != null) {
                if (!qrBitmap.isRecycled()) {
                    qrBitmap.recycle();
                    qrBitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * 创建进行了多边形优化的二维码图像
     */
    @Deprecated
    public static Bitmap createPolygonStyleQRCodeBitmap(String content, int count, int width, int height, Hashtable<EncodeHintType, Object> hints, int color, int background) {
        // Draws each dark module outside the finder blocks as a regular polygon inscribed in its
        // cell, on a canvas filled with color.
        Bitmap bitmap = null;
        Bitmap qrBitmap = null;
        try {
            QRCode qrCode = Encoder.encode(content, ErrorCorrectionLevel.H, hints);

            // Fewer than three sides cannot close an area, so counts below 3 are raised to 3.
            count = (count >= 3) ? count : 3;

            ByteMatrix byteMatrix = qrCode.getMatrix();
            int matrixWidth = byteMatrix.getWidth();
            int matrixHeight = byteMatrix.getHeight();
            int canvasWidth = Math.max(matrixWidth, width);
            int canvasHeight = Math.max(matrixHeight, height);
            int quietZone = Math.max(0, Math.min(canvasWidth / (matrixWidth + 2), canvasHeight / (matrixHeight + 2))) / 2 * 2;
            int pixelsInSquare = Math.min((canvasWidth - quietZone) / matrixWidth, (canvasHeight - quietZone) / matrixHeight);
            int leftPadding = (canvasWidth - (pixelsInSquare * matrixWidth)) / 2;
            int topPadding = (canvasHeight - (pixelsInSquare * matrixHeight)) / 2;

            int baseRadius = (pixelsInSquare / 2);

            // Angle between neighbouring vertices; a count of 4 gives q = π/2.
            double q = (2 * Math.PI) / count;

            Paint paint = new Paint();
            paint.setColor(background);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            qrBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            qrBitmap.eraseColor(color);
            Canvas canvas = new Canvas(qrBitmap);

            for (int y = 0; y < matrixHeight; ++y) {
                for (int x = 0; x < matrixWidth; ++x) {
                    int pixelsTop = (y * pixelsInSquare) + topPadding;
                    int pixelsLeft = (x * pixelsInSquare) + leftPadding;

                    if (byteMatrix.get(x, y) == 1) {
                        // Finder-block modules are drawn as full cell squares, so the three
                        // position patterns stay solid whatever the shape.
                        if ((x < 7 && y < 7) || (x >= matrixWidth - 7 && y < 7) || (x < 7 && y >= matrixHeight - 7)) {
                            // 关键区域内的污点风格不处理.
                            canvas.drawRect(pixelsLeft, pixelsTop, pixelsLeft + pixelsInSquare, pixelsTop + pixelsInSquare, paint);
                        } else {
                            Path path = new Path();
                            // The first vertex is the top centre of the cell (angle -π/2); the
                            // loop adds the rest clockwise on screen, since y grows downwards.
                            // Example: count 4 and baseRadius 5 give top, right, bottom and left
                            // points, a diamond touching the cell edges.
                            path.moveTo(pixelsLeft + baseRadius, pixelsTop);
                            for (int i = 1; i < count; i++) {
                                double ii = (i * q) - (Math.PI / 2);
                                // Vertex coordinates are truncated to whole pixels before they
                                // enter the path.
                                int cx = (int) ((pixelsLeft + baseRadius) + (baseRadius * Math.cos(ii)));
                                int cy = (int) ((pixelsTop + baseRadius) + (baseRadius * Math.sin(ii)));
                                path.lineTo(cx, cy);
                            }
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                    }
                }
            }
            bitmap = qrBitmap;
        } catch (Exception e) {
            if (qrBitmap != null) {
                if (!qrBitmap.isRecycled()) {
                    qrBitmap.recycle();
                    qrBitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * 创建星光风格的二维码
     */
    private Bitmap createStarsQRCodeBitmap(String content, int angular, int width, int height, Hashtable<EncodeHintType, Object> hints, int color, int background) {
        // Draws each dark module outside the finder blocks as a star centred in its cell, on a
        // canvas filled with color.
        Bitmap bitmap = null;
        Bitmap qrBitmap = null;
        try {
            QRCode qrCode = Encoder.encode(content, ErrorCorrectionLevel.H, hints);

            // Fewer than three points cannot form a star, so values below 3 are raised to 3.
            angular = (angular >= 3) ? angular : 3;

            ByteMatrix byteMatrix = qrCode.getMatrix();
            int matrixWidth = byteMatrix.getWidth();
            int matrixHeight = byteMatrix.getHeight();
            int canvasWidth = Math.max(matrixWidth, width);
            int canvasHeight = Math.max(matrixHeight, height);
            int quietZone = Math.max(0, Math.min(canvasWidth / (matrixWidth + 2), canvasHeight / (matrixHeight + 2))) / 2 * 2;
            int pixelsInSquare = Math.min((canvasWidth - quietZone) / matrixWidth, (canvasHeight - quietZone) / matrixHeight);
            int leftPadding = (canvasWidth - (pixelsInSquare * matrixWidth)) / 2;
            int topPadding = (canvasHeight - (pixelsInSquare * matrixHeight)) / 2;

            // Tips reach the cell edge at half a module and the notches sit at a quarter module;
            // 10 pixels per module gives 5 and 2.
            final int outerRadius = (pixelsInSquare / 2);
            final int innerRadius = (pixelsInSquare / 2 / 2);

            // Angle between neighbouring tips; 4 points give q = π/2, with notches halfway
            // between.
            double q = (2 * Math.PI) / angular;

            Paint paint = new Paint();
            paint.setColor(background);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            qrBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            qrBitmap.eraseColor(color);
            Canvas canvas = new Canvas(qrBitmap);

            for (int y = 0; y < matrixHeight; ++y) {
                for (int x = 0; x < matrixWidth; ++x) {
                    int pixelsTop = (y * pixelsInSquare) + topPadding;
                    int pixelsLeft = (x * pixelsInSquare) + leftPadding;

                    if (byteMatrix.get(x, y) == 1) {
                        // Finder-block modules are drawn as full cell squares, as in the polygon
                        // style.
                        if ((x < 7 && y < 7) || (x >= matrixWidth - 7 && y < 7) || (x < 7 && y >= matrixHeight - 7)) {
                            // 关键区域内的污点风格不处理.
                            canvas.drawRect(pixelsLeft, pixelsTop, pixelsLeft + pixelsInSquare, pixelsTop + pixelsInSquare, paint);
                        } else {
                            Path path = new Path();
                            // The path starts at the top tip, then moves to the first notch half a
                            // step clockwise.
                            double ii = -(Math.PI / 2) + (q / 2);
                            path.moveTo((pixelsLeft + outerRadius),
                                    pixelsTop);
                            path.lineTo(
                                    (int) ((pixelsLeft + outerRadius) + innerRadius * Math.cos(ii)),
                                    (int) ((pixelsTop + outerRadius) + innerRadius * Math.sin(ii)));
                            // Each pass adds one tip and the notch after it, so the closed path
                            // has 2 × angular vertices; 4 points give 8 vertices with tips at top,
                            // right, bottom and left.
                            for (int i = 1; i < angular; i++) {
                                // 外顶点与内顶点交替连线
                                ii = i * q - (Math.PI / 2);
                                path.lineTo((int) ((pixelsLeft + outerRadius) + outerRadius * Math.cos(ii)),
                                        (int) ((pixelsTop + outerRadius) + outerRadius * Math.sin(ii)));
                                ii = i * q + q / 2 - (Math.PI / 2);
                                path.lineTo(
                                        (int) ((pixelsLeft + outerRadius) + innerRadius * Math.cos(ii)),
                                        (int) ((pixelsTop + outerRadius) + innerRadius * Math.sin(ii)));
                            }
                            path.close();
                            canvas.drawPath(path, paint);
                        }
                    }
                }
            }
            bitmap = qrBitmap;
        } catch (Exception e) {
            if (qrBitmap != null) {
                if (!qrBitmap.isRecycled()) {
                    qrBitmap.recycle();
                    qrBitmap = null;
                }
            }
        }
        return bitmap;
    }

    //endregion

    /**
     * 生成Logo在中间的二维码
     *
     * @param content 二维码内容
     * @param logo    二维码上的logo
     */
    Bitmap createBitmapOfQRCode(String content, Bitmap logo) {

        // Step 1. 预备变量
        Bitmap logoThumbnail = null;
        // Builds an 800×800 black-on-white code and overwrites its centre with a scaled copy of
        // logo; level H error correction is what lets the code still decode with its middle
        // covered. A null or zero-sized logo gives a plain code.
        int logoWidth = 0, logoHeight = 0;

        // Step 3. 生成二维码
        Bitmap bitmap = null;
        try {
            // With a null logo both sizes stay 0 and the thumbnail step is skipped.
            if (logo != null) {
                logoWidth = logo.getWidth();
                logoHeight = logo.getHeight();
            }
            // Step 2. 缩略logo
            if (logoWidth > 0 && logoHeight > 0) {
                int logoDW = 0, logoDH = 0;
                // Each side is scaled independently to 80 if the logo side is at least 800,
                // otherwise to 160, so aspect ratio is not kept. Example: a 400×1000 logo becomes
                // 160 wide by 80 tall; a 100×100 logo is enlarged to 160×160.
                logoDW = logoWidth >= CODE_WIDTH ? LOGO_WIDTH_MIN : LOGO_WIDTH_MAX;
                logoDH = logoHeight >= CODE_WIDTH ? LOGO_WIDTH_MIN : LOGO_WIDTH_MAX;
                Matrix matrix = new Matrix();
                float sx = (float) logoDW / (float) logoWidth;
                float sy = (float) logoDH / (float) logoHeight;
                matrix.setScale(sx, sy);
                // logo缩略
                logoThumbnail = Bitmap.createBitmap(logo, 0, 0, logoWidth, logoHeight, matrix, false);
            }
            int logoAppearW = 0, logoAppearH = 0;
            if (logoThumbnail != null) {
                logoAppearW = logoThumbnail.getWidth();
                logoAppearH = logoThumbnail.getHeight();
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MAX_SIZE, LOGO_WIDTH_MAX);
            hints.put(EncodeHintType.MIN_SIZE, LOGO_WIDTH_MIN);
            hints.put(EncodeHintType.MARGIN, 0);
            // Requests an 800×800 QR code with no margin, so the code is scaled to fill that size.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, CODE_WIDTH, CODE_WIDTH, hints);
            // 原始二维码像素宽高
            int pixelsWidth = bitMatrix.getWidth();
            int pixelsHeight = bitMatrix.getHeight();
            // 二位数组像素点
            int[] pixels = new int[pixelsWidth * pixelsHeight];
            // 二维码中心点
            int pixelsOffsetX = pixelsWidth / 2, pixelsOffsetY = pixelsHeight / 2;
            // The logo region uses strict bounds. Example: a 160-wide thumbnail centred at 400
            // covers x from 321 to 479, and the sampled thumbnail column (x - 400) + 80 runs from
            // 1 to 159.
            for (int y = 0; y < pixelsHeight; y++) {
                for (int x = 0; x < pixelsWidth; x++) {
                    // App可显示Logo区域的像素点颜色
                    if (logoAppearW > 0
                            && logoAppearH > 0
                            && logoThumbnail != null
                            && (x > (pixelsOffsetX - logoAppearW / 2) && x < (logoAppearW / 2 + pixelsOffsetX))
                            && (y > (pixelsOffsetY - logoAppearH / 2) && y < (logoAppearH / 2 + pixelsOffsetY))) {
                        pixels[y * pixelsWidth + x] = logoThumbnail.getPixel((x - pixelsOffsetX) + logoAppearW / 2,
                                (y - pixelsOffsetY) + logoAppearH / 2);
                    } else {
                        // Outside the logo region the colors are fixed to the BLACK and WHITE
                        // constants; this path takes no color arguments.
                        pixels[y * pixelsWidth + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(pixelsWidth, pixelsHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, pixelsWidth, 0, 0, pixelsWidth, pixelsHeight);

        } catch (Exception e) {
            // On failure a partly built result is recycled and null is returned.
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
            }
        } finally {
            // The thumbnail is recycled whether or not encoding succeeded, because its pixels have
            // already been copied into the array.
            if (logoThumbnail != null) {
                if (!logoThumbnail.isRecycled()) {
                    logoThumbnail.recycle();
                }
            }
        }
        return bitmap;
    }


    /**
     * *****************************条形码************************************************
     **/

    public Bitmap createBitmapOfBarcode(Context context, String barcode, int width, int height, boolean hasText) {
        // Code 128 bars, optionally with the content printed underneath as a caption.
        Bitmap outBitmap = null;
        BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;
        if (hasText) {
            Bitmap codeBitmap = encodeAsBitmap(barcode, barcodeFormat, width, height);
            // The caption is 40 pixels wider than the requested bar width and as tall as the bars.
            Bitmap textBitmap = createCodeBitmap(barcode, width + 40, height, context);
            // The caption is placed at y = height, directly under the bars; mixtureBitmap also
            // shifts the bars 20 pixels right. If either part is null the combined result is null.
            outBitmap = mixtureBitmap(codeBitmap, textBitmap, new PointF(0, height));
            // Both parts are recycled once they are copied into the combined bitmap, which owns
            // its own pixels.
            if (codeBitmap != null && !codeBitmap.isRecycled()) {
                codeBitmap.recycle();
            }
            if (textBitmap != null && !textBitmap.isRecycled()) {
                textBitmap.recycle();
            }
        } else {
            // Without a caption the encoded bars are returned directly.
            outBitmap = encodeAsBitmap(barcode, barcodeFormat, width, height);
        }
        return outBitmap;
    }

    public Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) {
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            // No hints are passed, so ZXing applies its defaults for the chosen format.
            result = writer.encode(contents, format, desiredWidth, desiredHeight, null);
        } catch (WriterException e) {
        }

        // A WriterException leaves result null, which is reported as a null bitmap.
        if (result == null) {
            return null;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        // The matrix dimensions, not the requested ones, size the array, because the writer may
        // return a matrix larger than requested.
        int[] pixels = new int[width * height];
        // All are 0, or black, by default
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Every element is written explicitly, so the array's initial zero values never
                // reach the bitmap.
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


    /**
     * 生成文字Bitmap
     *
     * @param text     文字
     * @param width    宽
     * @param height   高
     * @param activity 上下文
     */
    private Bitmap createCodeBitmap(String text, int width, int height, Context activity) {
        // Renders text off screen by snapshotting a TextView. The view is never attached to a
        // window, so it is measured and laid out by hand; a view that was never laid out has zero
        // size and produces no drawing cache.
        TextView tv = new TextView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setText(text);
        // setHeight and setWidth pin exact pixel sizes, which the measure pass below then reports.
        tv.setHeight(height);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setWidth(width);
        // The drawing cache must be enabled before buildDrawingCache for getDrawingCache to return
        // the built bitmap.
        tv.setDrawingCacheEnabled(true);
        tv.setTextColor(BLACK);
        // UNSPECIFIED specs impose no limit, so the measured size comes from the pinned width and
        // height.
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());

        tv.buildDrawingCache();
        // Returns the view's own cache bitmap rather than a separate copy.
        return tv.getDrawingCache();
    }

    /**
     * 两个bitmap合并
     *
     * @param first     图片1
     * @param second    图片2
     * @param fromPoint 图片2的绘制位置
     */
    private Bitmap mixtureBitmap(Bitmap first, Bitmap second, PointF fromPoint) {
        // Any null input yields null instead of a partial image.
        if (first == null || second == null || fromPoint == null) {
            return null;
        }
        // Example: 300×100 bars and a 340×100 caption give max(300, 340) + 20 = 360 wide and 200
        // tall. ARGB_4444 stores each pixel in 16 bits.
        Bitmap newBitmap = Bitmap.createBitmap(
                Math.max(first.getWidth(), second.getWidth()) + 20,
                first.getHeight() + second.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(newBitmap);
        // Bars start 20 pixels in; with 300-pixel bars they span 20 to 320, centred at 170,
        // matching the centre of the 340-pixel caption drawn from x = 0.
        cv.drawBitmap(first, 20, 0, null);
        cv.drawBitmap(second, fromPoint.x, fromPoint.y, null);
        // The save and restore pair leaves the canvas state as it was; nothing is drawn between
        // the two calls.
        cv.save();
        cv.restore();
        return newBitmap;
    }
}
