/*
 * Inverts the colours of a bitmap in place. It reads every pixel as a packed ARGB int, replaces
 * each red, green and blue value c with 255 minus c, keeps alpha unchanged, and writes the array
 * back into the same bitmap, which is also returned. The bitmap must therefore be mutable. The
 * working values live in static fields that every call reuses.
 */
package com.rallefen.hmdoctor.common.utils;

import android.graphics.Bitmap;

/**
 * 反转图片颜色
 */

public class ImageInverter {

    private static int alpha, red, green, blue;
    private static int[] pixels;

    private static int sWidth;
    private static int sHeight;
    private static int pixel, pixelIndex, rowIndex, columnIndex;

    public static Bitmap invertColors(Bitmap bitmap) {

        sWidth = bitmap.getWidth();
        sHeight = bitmap.getHeight();
        pixels = new int[sWidth * sHeight];
        bitmap.getPixels(pixels, 0, sWidth, 0, 0, sWidth, sHeight);

        pixelIndex = 0;

        for (rowIndex = 0; rowIndex < sHeight; rowIndex++) {
            pixelIndex = rowIndex * sWidth;

            for (columnIndex = 0; columnIndex < sWidth; columnIndex++) {

                pixel = pixels[pixelIndex];
                // Shifting and then masking isolates one byte each. For example, 0xFF102030 gives
                // alpha 255 and red 0x10, and the whole pixel inverts to 0xFFEFDFCF.
                alpha = pixel >> 24 & 255;
                red = pixel >> 16 & 255;
                green = pixel >> 8 & 255;
                blue = pixel & 255;

                red = 255 - red;
                green = 255 - green;
                blue = 255 - blue;

                // look for alpha and color boundaries
                alpha = (alpha & 0xFF);

                red = (red & 0xFF);

                green = (green & 0xFF);

                blue = (blue & 0xFF);

                // Update to inverted
                pixel = (alpha << 24) | (red << 16) | (green << 8) | blue;

                pixels[pixelIndex] = pixel;
                pixelIndex++;

            }
        }

        bitmap.setPixels(pixels, 0, sWidth, 0, 0, sWidth, sHeight);

        return bitmap;
    }

}
