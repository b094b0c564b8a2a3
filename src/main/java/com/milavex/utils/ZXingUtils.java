/*
 * Encodes a string as a QR code and paints it into a black-and-white Bitmap of the requested size.
 * Null or empty text, or an encoding failure, yields null instead of an image.
 */
package com.milavex.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class ZXingUtils {

    /**
     * 生成二维码
     *
     * @param text  字符串内容
     * @param width  尺寸
     * @param height 尺寸
     * @return 二维码图片
     */
    public static Bitmap createQRImage(String text,
                                       final int width, final int height) {
        try {
            // 内容为空时不生成
            if (text == null || "".equals(text) || text.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H lets the code still be read with about 30% of it damaged; MARGIN 1 keeps a
            // one-module quiet border.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hst.put(EncodeHintType.MARGIN, 1);

            QRCodeWriter writer = new QRCodeWriter();
            // The matrix is scaled to width by height, so each (x, y) maps to exactly one output
            // pixel.
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height, hst);
            // Pixels are stored row by row at y * width + x; with width 200, pixel (5, 2) sits at
            // index 405.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Set modules become opaque black and clear ones opaque white, in ARGB.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals width because rows are packed with no padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // The error is printed and control falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

}
