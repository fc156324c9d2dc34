/*
 * Draws images and rectangles for the Canvas back end onto the canvas taken from the
 * RenderContext. setSize builds the Paint, so it must run before setColor, reset or any drawing.
 * onAttach and onDetach mark the span in which a canvas is held. Images are drawn with no paint
 * while the color is in its reset state, and with the tinted paint after setColor.
 */
package net.dalrezo.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import net.dalrezo.android.appbase.GameViewController;

/** The Canvas Renderer. */
public class CanvasRenderer extends Widget {
    public CanvasRenderer(RenderContext context) {
        super(context);
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);

        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        reset();
    }

    @Override
    public void setColor(int argb) {
        paint.setColor(argb);
        usePlainPaint = false;
    }

    @Override
    public void reset() {
        setColor(0xFFFFFFFF);
        // Set after setColor, which clears the flag, so a reset leaves white paint while images
        // are drawn with a null paint.
        usePlainPaint = true;
    }

    @Override
    public void drawImage(int index, float x, float y,
        float pivotX, float pivotY) {
        Bitmap bitmap = getHost().getBitmap(index);

        if (bitmap != null) {
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            // The pivot places the bitmap: a 64-pixel-wide image with pivotX 0.5 at x 100 starts
            // at 68.
            canvas.drawBitmap(bitmap, x - width * pivotX, y - height * pivotY,
                usePlainPaint ? null : paint);
        }
    }

    @Override
    public void drawScaledImage(int index, float x, float y,
        float pivotX, float pivotY, float scaleX, float scaleY) {
        Bitmap bitmap = getHost().getBitmap(index);
        if (bitmap == null)
            return;

        int srcWidth = bitmap.getWidth(), srcHeight = bitmap.getHeight();
        // Reuses the two rect fields instead of allocating new ones on each call.
        Rect srcRect = this.srcRect;
        srcRect.left = srcRect.top = 0;
        srcRect.right = srcWidth;
        srcRect.bottom = srcHeight;

        float dstWidth = srcWidth * scaleX;
        float dstHeight = srcHeight * scaleY;
        x -= dstWidth * pivotX;
        y -= dstHeight * pivotY;
        RectF dstRect = this.dstRect;
        dstRect.left = x;
        dstRect.top = y;
        // Example: a 32-pixel image at scale 2 with pivotX 0.5 and x 100 spans 68 to 132.
        dstRect.right = x + dstWidth;
        dstRect.bottom = y + dstHeight;

        canvas.drawBitmap(bitmap, srcRect, dstRect,
            usePlainPaint ? null : paint);
    }

    @Override
    public void drawRect(float x, float y, float width, float height) {
        // Always passes the paint, since a rectangle needs the current color even after reset.
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    @Override
    public void onAttach() {
        canvas = getContext().getCanvas();
    }

    @Override
    public void onDetach() {
        canvas = null;
    }

    protected GameViewController getHost() {
        return context.getView();
    }

    public Canvas getCanvas() {
        return canvas;
    }

    private static final ColorFilter TINT_FILTER = new LightingColorFilter(0x00FFFFFF, 0x00FFFFFF);
    private Canvas canvas;
    private Paint paint;
    private boolean usePlainPaint;
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();
}

// vim: tw=80 sw=4 expandtab
