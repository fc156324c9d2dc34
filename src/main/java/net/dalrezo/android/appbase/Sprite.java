package net.dalrezo.android.appbase;

/**
 * An image resource drawn with OpenGL. GlHost uploads its texture on first use and again after
 * the GL context is lost.
 */
public class Sprite {
	final int resId;
	GlTexture texture;

	public Sprite(int resid) {
		this.resId = resid;
	}
}
