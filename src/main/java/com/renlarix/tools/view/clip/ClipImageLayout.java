/*
 * Shows a bitmap in a child ImageView driven by one Matrix that both gestures edit. setImage and
 * size changes call place, which picks the smallest scale at which the image covers the frame and
 * centres it. A drag translates and a pinch scales about the focus point; after each change,
 * keepFrameCovered pushes the image back so no gap shows inside the frame. clip renders the bitmap
 * through the same matrix into a bitmap the size of the frame. Subclasses choose the frame shape
 * through the protected constructor.
 */
package com.renlarix.tools.view.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 裁剪图片的布局：图片可拖动、双指缩放，固定的裁剪框（16:9）之外是半透明遮罩。clip() 返回框内的部分。
 */
public class ClipImageLayout extends FrameLayout {
    private final ImageView imageView;
    /**
     * Maps bitmap pixels to view pixels. The ImageView, keepFrameCovered and clip all read it, so
     * it is the only record of pan and zoom.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint();
    /** Frame height divided by frame width. */
    private final float frameRatio;
    /**
     * 20 dp in pixels, for example 60 at density 3.
     */
    private final int horizontalPadding;
    private Bitmap bitmap;
    /**
     * False until place has run for the current bitmap; keepFrameCovered does nothing before then.
     */
    private boolean placed;
    private float lastX, lastY;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 9f / 16f);
    }

    protected ClipImageLayout(Context context, AttributeSet attrs, float frameRatio) {
        super(context, attrs);
        this.frameRatio = frameRatio;
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadePaint.setColor(0xAA000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        setWillNotDraw(false);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Keeps the scale from going below minScale. Example: at scale 0.6 with a minimum
                // of 0.54, a pinch factor of 0.8 is raised to 0.9, which lands exactly on 0.54.
                float factor = Math.max(detector.getScaleFactor(), minScale() / currentScale());
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        placed = false;
        // Before the first layout the width is 0 and the frame would be 1 px, so placing waits for
        // onSizeChanged.
        if (getWidth() > 0) {
            place();
        }
    }

    /**
     * 返回裁剪框内的图片
     */
    public Bitmap clip() {
        Rect frame = frame();
        Bitmap clipped = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipped);
        // Translating by minus the frame origin and then applying the matrix reproduces the
        // on-screen view with the frame's top-left corner at (0, 0) of the new bitmap.
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(matrix);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        return clipped;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change places the image again, which discards the user's pan and zoom.
        if (bitmap != null) {
            place();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below reflects the current pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a one-finger move pans. The last position is updated on every move, so
                // lifting one finger after a pinch does not make the image jump.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect frame = frame();
        // Four rectangles, above, below, left and right of the frame, shade everything outside it.
        // They are drawn after the children, so they cover the image.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, borderPaint);
    }

    /** The clip frame, centred, as wide as the layout less its side padding. */
    private Rect frame() {
        // Example: a 1080 px wide layout with 60 px padding gives a 960 x 540 frame at 9/16, or
        // 960 x 960 when square. Math.max keeps both sides at least 1 so createBitmap in clip gets
        // a valid size.
        int width = Math.max(1, getWidth() - 2 * horizontalPadding);
        int height = Math.max(1, (int) (width * frameRatio));
        int top = (getHeight() - height) / 2;
        return new Rect(horizontalPadding, top, horizontalPadding + width, top + height);
    }

    /** Scales the image to cover the frame and centres it on the frame. */
    private void place() {
        Rect frame = frame();
        float scale = minScale();
        matrix.setScale(scale, scale);
        // Moves the scaled image's centre onto the frame's centre: half the scaled width and
        // height is taken off the frame centre.
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2f,
                frame.centerY() - bitmap.getHeight() * scale / 2f);
        imageView.setImageMatrix(matrix);
        placed = true;
    }

    private float minScale() {
        Rect frame = frame();
        // The larger of the two ratios makes both sides cover the frame. Example: a 2000 x 1000
        // bitmap and a 960 x 540 frame give 0.48 and 0.54; 0.54 scales it to 1080 x 540.
        return Math.max(frame.width() / (float) bitmap.getWidth(), frame.height() / (float) bitmap.getHeight());
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only uniform scales and translations are applied, so MSCALE_X equals the overall scale.
        return values[Matrix.MSCALE_X];
    }

    /** Moves the image back so that it still fills the whole frame. */
    private void keepFrameCovered() {
        if (bitmap == null || !placed) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        Rect frame = frame();
        float dx = 0, dy = 0;
        // The scale is never below minScale, so the image is at least frame-sized and at most one
        // side of each pair can show a gap.
        if (image.left > frame.left) dx = frame.left - image.left;
        if (image.right < frame.right) dx = frame.right - image.right;
        if (image.top > frame.top) dy = frame.top - image.top;
        if (image.bottom < frame.bottom) dy = frame.bottom - image.bottom;
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
    }
}
