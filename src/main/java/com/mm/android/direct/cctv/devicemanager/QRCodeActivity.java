/*
 * Shows the intent's encodeResult text as a 512-pixel square QR code, encoded as UTF-8 with ZXing;
 * if encoding fails, the exception message appears as a toast instead.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.gdmssphone.stanley.R;

import java.util.Collections;

/** The device card: the text "encodeResult" shown as a QR code. */
public class QRCodeActivity extends BaseActivity {

    private static final int SIZE = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code);
        setupTitleBar(R.string.dev_device_card_title);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(getIntent().getStringExtra("encodeResult"),
                    BarcodeFormat.QR_CODE, SIZE, SIZE, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int[] pixels = new int[SIZE * SIZE];
            // Copies the module matrix into ARGB pixels row by row at index y*SIZE+x, black where
            // a module is set and white elsewhere.
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ((ImageView) findViewById(R.id.qr_image)).setImageBitmap(
                    Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // In this case the image view gets no bitmap.
            showToast(e.getMessage());
        }
    }
}
