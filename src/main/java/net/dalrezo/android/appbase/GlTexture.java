/*
 * Owns one OpenGL texture name and the size data needed to draw it. uploadBitmap and drawText
 * first release any earlier texture, pad the image to power-of-two sides, upload it under a new
 * name and record what fraction of the texture the image fills. drawRect maps that fraction onto a
 * quad in the host's shared float buffer. Each name is stamped with the host's generation, so a
 * texture from an earlier GL context counts as stale and is never deleted through the current one.
 */
package net.dalrezo.android.appbase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.lang.reflect.Method;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GlTexture {
    private int texWidth, texHeight;
    private float width, height;
    private float uScale, vScale;
    private Bitmap.Config format;
    private int textureId = 0;
    /**
     * Texture-coordinate insets that drawRect applies to both sides of the sampled area.
     */
    private float offsetX = 0, offsetY = 0;
    private Paint paint = null;
    private GlHost glHost;
    
    public GlTexture(GlHost glHost) {
        this.glHost = glHost;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    
    public float getWidth() {
        return this.width;
    }

    
    public float getHeight() {
        return this.height;
    }

    
    public Bitmap.Config getFormat() {
        return this.format;
    }

    /**
     * Looked up once by reflection. It stays null where Bitmap has no setDensity(int), and
     * applyDensity then does nothing.
     */
    private static Method setDensityMethod = null;

    static {
        try {
            setDensityMethod = Bitmap.class.getMethod("setDensity", Integer.TYPE);
        } catch (Exception e) {
            setDensityMethod = null;
        }
    }
    
    public void applyDensity(Bitmap bitmap) {
        if (setDensityMethod != null) {
            try {
                setDensityMethod.invoke(bitmap, 160);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
        
    public void uploadBitmap(Bitmap source) {
        this.release();

        Bitmap.Config format = source.getConfig();
        // Formats other than null and ARGB_4444 are uploaded as they are; those two are redrawn
        // into ARGB_8888.
        if (format == null || format == Bitmap.Config.ARGB_4444) {
            format = Bitmap.Config.ARGB_8888;
        }
        int texWidth = nextPowerOfTwo(source.getWidth());
        int texHeight = nextPowerOfTwo(source.getHeight());

        // A copy is made when the format changes or either side is not a power of two. A 100x60
        // source, for example, is drawn at the top-left of a transparent 128x64 bitmap.
        boolean doCopy = format != source.getConfig()
                || texWidth != source.getWidth()
                || texHeight != source.getHeight();
        // Bitmap.setDensity(160)
        applyDensity(source);
        Bitmap pow2Bitmap = source;
        if (doCopy) {
            pow2Bitmap = Bitmap.createBitmap(texWidth, texHeight, format);
            applyDensity(pow2Bitmap);
            Canvas canvas = new Canvas(pow2Bitmap);
            pow2Bitmap.eraseColor(0);
            canvas.drawBitmap(source, 0, 0, null);
        }
        bindNewTexture();
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, pow2Bitmap, 0);
        this.setSize(format, texWidth, texHeight, source.getWidth(), source
                .getHeight());
        // Only the temporary copy is recycled; the caller's source bitmap is left alone.
        if (doCopy) {
            pow2Bitmap.recycle();
        }
    }

    /**
     * Renders text into an ALPHA_8 texture whose sides are the requested ones rounded up to powers
     * of two, one line per newline. The recorded width and height are the requested size, not the
     * text's extent.
     */
    public void drawText(CharSequence text, int width, int height,
            Paint.Align align, int textSize, boolean transparent) {
        release();
        Bitmap.Config format = Bitmap.Config.ALPHA_8;
        int texWidth = nextPowerOfTwo(width);
        int texHeight = nextPowerOfTwo(height);
        Bitmap pow2Bitmap;
        // Transparent text uses a bitmap from the host's cache, which is never recycled here.
        // Otherwise a new bitmap is made and recycled in the finally block, even if drawing
        // throws.
        if (transparent) {
            pow2Bitmap = this.glHost.getBitmapCache().getCachedBitmap(texWidth,
                    texHeight, format);
        } else {
            pow2Bitmap = Bitmap.createBitmap(texWidth, texHeight, format);
        }
        try {
            applyDensity(pow2Bitmap);
            pow2Bitmap.eraseColor(0);
            Canvas canvas = new Canvas(pow2Bitmap);
            Paint paint = this.paint;
            if (paint == null) {
                paint = new Paint();
                this.paint = paint;
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
            }

            paint.setTextSize(textSize);
            paint.setTextAlign(align);

            float x = 0;
            // Starting at minus the font's top keeps the first line's ascent inside the bitmap;
            // each later line sits one text size lower.
            float y = -paint.getFontMetrics().top;
            int len = text.length();
            int start = 0;
            for (int i = 0; i < len; ++i) {
                if (text.charAt(i) == '\n') {
                    drawLine(text, start, i, x, y, width, align, canvas, paint);
                    start = i + 1;
                    y += this.paint.getTextSize();
                }
            }
            // Draws the text after the last newline, which is an empty range when the text ends
            // with one.
            drawLine(text, start, len, x, y, width, align, canvas, paint);
            bindNewTexture();
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, pow2Bitmap, 0);
            this.setSize(format, texWidth, texHeight, width, height);
        } finally {
            if (!transparent) {
                pow2Bitmap.recycle();
            }
        }

    }

    /**
     * The x argument is replaced by the alignment's anchor. CENTER halves the width with integer
     * division, so a width of 101 anchors at 50.
     */
    private void drawLine(CharSequence text, int start, int end, float x,
            float y, int width, Paint.Align align, Canvas canvas, Paint paint) {
        switch (align) {
            case CENTER:
                x = width / 2;
                canvas.drawText(text, start, end, x, y, paint);
                break;
            case LEFT:
                x = 0;
                canvas.drawText(text, start, end, x, y, paint);
                break;
            case RIGHT:
                x = width;
                canvas.drawText(text, start, end, x, y, paint);
                break;
        }
    }

    /**
     * Powers of two come back unchanged and other values round up: 100 gives 128 and 64 stays 64.
     * Inputs 1 and 0 are returned as they are.
     */
    private int nextPowerOfTwo(int i) {
        if (i == 1 || ((i - 1) & i) != 0) {
            int mask;
            for (mask = 1; mask < i; mask *= 2) {
            }
            i = mask;
        }
        return i;
    }

    /**
     * Scratch array shared by glGenTextures and glDeleteTextures.
     */
    int[] nameBuf = new int[1];

    /**
     * Host generation at creation time; -1 until a texture is made.
     */
    int generation = -1;

    /**
     * Needs the host's GL to be current. The new name is stamped with the host generation and left
     * bound with linear filtering, ready for the upload that follows.
     */
    private void bindNewTexture() {
        // Now we need a texture ID
        GL10 gl = this.glHost.getGl();
        gl.glGenTextures(1, this.nameBuf, 0);
        this.textureId = this.nameBuf[0];
        this.generation = glHost.getGeneration();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
    }

    private void setSize(Bitmap.Config format, int texWidth, int texHeight,
            float width, float height) {
        this.format = format;

        this.texWidth = texWidth;
        this.texHeight = texHeight;
        this.width = width;
        this.height = height;

        // Fraction of the texture that the image occupies, used for the
        // texture coordinates when rendering.
        this.uScale = width / texWidth;
        // For the 100x60 source above, uScale is 0.78125 and vScale is 0.9375.
        this.vScale = height / texHeight;
    }

    public void release() {
        // A stale name belongs to an earlier context, so it is only forgotten, not deleted; the
        // name is also just cleared when no GL is available.
        if (this.textureId != 0 && !this.isStale()) {
            GL10 gl = this.glHost.getGl();
            if (gl != null) {
                this.nameBuf[0] = this.textureId;
                gl.glDeleteTextures(1, this.nameBuf, 0);
            }
            this.textureId = 0;
        }
    }

    /**
     * The buffer holds four texture-coordinate pairs at position and four vertex pairs at
     * vertexPosition, drawn as a triangle strip.
     */
    private void drawQuad(FloatBuffer texCoordinateBuffer, int position,
            int vertexPosition) {
        this.glHost.setClientArraysEnabled(true);
        GL10 gl = this.glHost.getGl();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);

        // Both pointers read the same buffer, so each is set right after its position; the buffer
        // ends up at the texture-coordinate start.
        texCoordinateBuffer.position(vertexPosition);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, texCoordinateBuffer);
        texCoordinateBuffer.position(position);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordinateBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Overwrites the host's shared buffer from the start with eight texture-coordinate floats and
     * then eight vertex floats, so it needs room for sixteen. The vertex at y takes v = vScale and
     * the one at y + h takes v = 0, so the bitmap's top row lands at y + h.
     */
    public void drawRect(float x, float y, float w, float h) {
        {
            FloatBuffer texCoordinateBuffer = glHost.getQuadBuffer();
            texCoordinateBuffer.clear();
            {
                int position = texCoordinateBuffer.position();
                texCoordinateBuffer.put(0 + offsetX);
                texCoordinateBuffer.put(this.vScale - offsetY);
                texCoordinateBuffer.put(this.uScale - offsetX);
                texCoordinateBuffer.put(this.vScale - offsetY);
                texCoordinateBuffer.put(0 + offsetX);
                texCoordinateBuffer.put(0 + offsetY);
                texCoordinateBuffer.put(this.uScale - offsetX);
                texCoordinateBuffer.put(0 + offsetY);
    
                int vertexPosition = texCoordinateBuffer.position();
                texCoordinateBuffer.put(x);
                texCoordinateBuffer.put(y);
                texCoordinateBuffer.put(x + w);
                texCoordinateBuffer.put(y);
                texCoordinateBuffer.put(x);
                texCoordinateBuffer.put(y + h);
                texCoordinateBuffer.put(x + w);
                texCoordinateBuffer.put(y + h);
                this.drawQuad(texCoordinateBuffer, position, vertexPosition);
            }
        }
    }

    /** The texture was created under an earlier GL generation? */
    public boolean isStale() {
        return generation != glHost.getGeneration();
    }

    /** No texture is currently held? */
    public boolean isReleased() {
        return textureId == 0;
    }

}
