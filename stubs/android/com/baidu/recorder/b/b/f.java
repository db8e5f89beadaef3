package com.baidu.recorder.b.b;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the recorder SDK's camera preview class, which no registry serves. The real SDK
 * encodes the preview and pushes it over RTMP; this one opens the camera, takes every preview
 * frame through the SDK's own callback {@link g}, and counts what it would push to the URL.
 * Nothing is encoded or sent.
 */
public class f {
    /** The last frame, as g leaves it. */
    byte[] a;
    /** Optional frame processor that g runs each frame through. */
    FrameProcessor l;

    private final String pushUrl;
    private final int width;
    private final int height;
    private Camera camera;
    private long frames;
    private long bytes;

    public f(String pushUrl, int width, int height) {
        this.pushUrl = pushUrl;
        this.width = width;
        this.height = height;
    }

    /** Opens the camera and starts the preview on the given surface. */
    public void start(SurfaceHolder holder) {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallbackWithBuffer(new g(this));
        camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
        camera.startPreview();
    }

    public void stop() {
        Log.d("recorder", "pushed " + frames + " frames, " + bytes + " bytes to " + pushUrl);
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public long getFrameCount() {
        return frames;
    }

    /** Where the SDK hands a frame to its encoder and pusher. */
    static void access$4900(f preview, byte[] frame) {
        preview.frames++;
        preview.bytes += frame.length;
    }

    public interface FrameProcessor {
        byte[] a(byte[] frame);
    }
}
