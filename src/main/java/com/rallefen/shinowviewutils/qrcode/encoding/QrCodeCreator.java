/*
 * Renders text as a square black-and-white QR code bitmap with the zxing QR writer.
 */
package com.rallefen.shinowviewutils.qrcode.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片（zxing）
 */
public class QrCodeCreator {

    /**
     * 生成边长为size像素的黑白二维码
     */
    public static Bitmap createQrCode(String content, int size) throws WriterException {
        // UTF-8 keeps non-ASCII text intact, level H gives the strongest error correction, and the
        // quiet zone is one module wide.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        // The matrix can be larger than size when the code needs more modules than size pixels, so
        // the bitmap uses the matrix dimensions.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: with width 300, the module at x 5, y 2 goes to pixels[605].
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Another name for createQrCode, with the same arguments and result.
     */
    public static Bitmap createQrCodeBitmap(String content, int size) throws WriterException {
        return createQrCode(content, size);
    }
}
