/*
 * Draws textures and filled rectangles through OpenGL ES 1.x, flipping the caller's top-down y
 * coordinates into GL's bottom-up space using the widget height. setColor and reset only record a
 * color and a blend mode. Each draw call then runs applyBlend, which sends texture-environment,
 * blend-function and color state to GL only when the resolved mode or color differs from what was
 * last sent. onAttach must run before any draw, because it supplies the GL handle and the host
 * that owns textures and the vertex buffer.
 */
package net.dalrezo.graphics;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import net.dalrezo.android.appbase.GlHost;
import net.dalrezo.android.appbase.GlTexture;

public class GlTextureDrawer extends Widget {

  protected int color;
  protected int blendMode;
  
  protected int cachedColor;
  protected int cachedBlendMode;
  
  private GL10 gl;
  private GlHost device;
  
  /**
   * Set from a context property; when true, setColor picks BLEND_PLAIN instead of deferring the
   * choice to BLEND_AS_IS.
   */
  private boolean forceColorModulate = false;
  
  public GlTextureDrawer(RenderContext context) {
    super(context);
    
    forceColorModulate = Boolean.TRUE.equals(
      context.getProperty("JT_CANVAS_FORCE_COLOR_MODULATE_NORMAL"));
    
  } // ctor

  @Override
  public void setSize(int w, int h) {
    super.setSize(w, h);
    // Invalidates the cached GL state so the next draw resends it, and restores the color to
    // opaque white.
    this.resetCache();
  } // setSize
  
  public static final int BLEND_REPLACE = 1;
  public static final int BLEND_PREMULTIPLIED = 2;
  public static final int BLEND_PLAIN = 3;
  public static final int BLEND_AS_IS = 4;
  public static final int BLEND_ADD = 5;
  
  @Override
  public void setColor(int argb) {
    // No GL call is made here; the new color takes effect when the next draw calls applyBlend.
    this.color    = argb;
    if(forceColorModulate) {
      this.blendMode = BLEND_PLAIN;
    }
    else {
      this.blendMode = BLEND_AS_IS;
    }
  } // setColor
  
  @Override
  public void reset() {
    this.setColor(0xffffffff);
  } // reset

  @Override
  public void drawImage(int index, float x, float y, float regX, float regY) { 

    GlTexture texture = device.getTexture(index);
    this.applyBlend(texture);
    
    float w = texture.getWidth();
    float h = texture.getHeight();
    
    // With height 480, y 100, regY 0 and h 32, the bottom edge is 480 - 100 - 32 = 348, so y names
    // the image's top edge in screen terms; regX 0.5 with w 64 shifts the left edge to x - 32.
    texture.drawRect(
      x - w * regX,
      this.height  - y - (1.0f - regY) * h,
      w, h);

  } // drawImage

  @Override
  public void drawScaledImage(int index, float x, float y, float regX, float regY, float scaleW, float scaleH) {
    GlTexture texture = device.getTexture(index);
    this.applyBlend(texture);
    
    float w = texture.getWidth()  * scaleW;
    float h = texture.getHeight() * scaleH;
    
    texture.drawRect(
      x - w * regX,
      this.height  - y - (1.0f - regY) * h,
      w, h);
  
  } // drawScaledImage
  
  @Override
  public void drawRect(float x, float y, float w, float h) {
    // Passing no texture makes BLEND_AS_IS resolve to BLEND_PLAIN.
    this.applyBlend(null);

    float bottom = this.height  - y - h;
    
    FloatBuffer fb = device.getVertexBuffer();
    ((Buffer) fb).clear();
    // Vertices go bottom-left, bottom-right, top-left, top-right, which is the order a four-vertex
    // triangle strip needs to cover the rectangle.
    fb.put(x); fb.put(bottom);
    fb.put(x + w); fb.put(bottom);
    fb.put(x); fb.put(bottom + h);
    fb.put(x + w); fb.put(bottom + h);
    ((Buffer) fb).position(0);
    
    GL10 gl  = this.gl;
    // Texturing is turned off so the rectangle is filled with the current color alone.
    device.setTexturesEnabled(false);
    
    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, fb);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        
  } // drawRect
  
  @Override
  public void onAttach() {
    device = this.getContext().getView().getGlRenderer();
    gl = device.getGl();
  } // onAttach

  public boolean isAttached() {
    return gl != null;
  } // isAttached

  @Override
  public void onDetach() {
    gl = null;
    device = null;
  } // onDetach

  private static int alphaOf(int color) {
    return (color >>> 24) & 0xff;
  } // alpha
  
  private static int redOf(int color) {
    return (color >>> 16) & 0xff;
  } // red
  
  private static int greenOf(int color) {
    return (color >>> 8) & 0xff;
  } // green
  
  private static int blueOf(int color) {
    return color & 0xff;
  } // blue
  
  // maps 0..255 to the 16.16 fixed-point range used by glColor4x
  private static int expandChannel(int val) {
    // 255 maps exactly to 65536 (1.0); other values scale by 257, so 128 gives 32896, about 0.502.
    return (val == 0xff) ? 65536 : (val * 257);
  } // expandChannel
  
  public void applyBlend(GlTexture texture) {
    int mode = this.blendMode;
    if(mode == BLEND_AS_IS) {
      // Alpha-only textures and untextured fills use straight alpha; other textures are treated as
      // premultiplied.
      if(texture == null || texture.getFormat() == Bitmap.Config.ALPHA_8) {
        mode = BLEND_PLAIN;
      }
      else {
        mode = BLEND_PREMULTIPLIED;
      }
    }
    // Skips every GL call when nothing has changed since the last draw.
    if(!(cachedBlendMode == mode && cachedColor == color)) {
      GL10 gl     = this.gl;
      int color   = this.color;
      int red     = redOf(color);
      int green   = greenOf(color);
      int blue    = blueOf(color);
      int alpha = alphaOf(color);
      
      switch(mode) {
      
        case BLEND_ADD:  
          gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
          gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
          gl.glColor4x(expandChannel(red), expandChannel(green), expandChannel(blue), expandChannel(alpha));
          break;
        
        case BLEND_PREMULTIPLIED:
          gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
          gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
          // The color channels are scaled by alpha to match the ONE source factor: for 0x80FF0000,
          // red becomes 255 * 128 / 255 = 128.
          gl.glColor4x(
            expandChannel(red * alpha / 255),
            expandChannel(green * alpha / 255),
            expandChannel(blue * alpha / 255),
            expandChannel(alpha));
          break;
        
        case BLEND_PLAIN:
          gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
          gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
          gl.glColor4x(expandChannel(red), expandChannel(green), expandChannel(blue), expandChannel(alpha));
          break;
        
        case BLEND_REPLACE:
          gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
          gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
          gl.glColor4x(expandChannel(red), expandChannel(green), expandChannel(blue), expandChannel(alpha));
          break;
      }
      this.cachedBlendMode = mode;
      this.cachedColor = this.color;
    }
  } // applyBlend

  public void resetCache() {
    this.cachedColor = -1;
    // Mode 0 is not any blend constant, so the next applyBlend cannot match the cache and must
    // resend the GL state.
    this.cachedBlendMode = 0;
    this.reset();
  } // resetCache
  
} // GlTextureDrawer
