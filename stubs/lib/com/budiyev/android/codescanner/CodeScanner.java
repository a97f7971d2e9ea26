/*
 * Stand-in for the code-scanner library, which no registry here serves. It opens the device's
 * camera (android.hardware.Camera) with its preview on the CodeScannerView and decodes each NV21
 * preview frame with zxing, limited to the formats set. After a code is read no frame is decoded
 * until startPreview is called again.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;
import android.support.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CodeScanner implements Camera.PreviewCallback {

    private final CodeScannerView view;
    private final MultiFormatReader reader = new MultiFormatReader();
    private DecodeCallback decodeCallback;
    private Camera camera;
    private Camera.Size previewSize;
    private boolean decoding;

    public CodeScanner(@NonNull Context context, @NonNull CodeScannerView view) {
        this.view = view;
    }

    public void setFormats(@NonNull List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        if (camera == null) {
            camera = Camera.open();
            previewSize = camera.getParameters().getPreviewSize();
            try {
                camera.setPreviewDisplay(view.getHolder());
            } catch (IOException e) {
                throw new IllegalStateException("Camera preview unavailable", e);
            }
            camera.setPreviewCallback(this);
        }
        camera.startPreview();
        decoding = true;
    }

    public void releaseResources() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        decoding = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decoding || decodeCallback == null) {
            return;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            decoding = false;
            decodeCallback.onDecoded(result);
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        } finally {
            reader.reset();
        }
    }
}
