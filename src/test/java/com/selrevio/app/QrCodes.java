/*
 * Test helper that decodes the PNG with BitmapFactory, turns every mostly transparent pixel white,
 * and runs ZXing's QRCodeReader over the result.
 */
package com.selrevio.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.nio.file.Files;

/** Reads back the text of a saved QR code, whose light modules are transparent. */
public class QrCodes {

    public static String decode(File file) throws Exception {
        byte[] png = Files.readAllBytes(file.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Pixels with alpha below 0x80 become opaque white, so the light modules read as
            // light, while other pixels keep their colour. RGBLuminanceSource uses only the colour
            // channels, so a transparent pixel with zero colour would otherwise read as dark.
            pixels[i] = (pixels[i] >>> 24) < 0x80 ? 0xffffffff : pixels[i];
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }
}
