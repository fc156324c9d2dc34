package net.dalrezo.android.appbase;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GLSurfaceView renderer of a GameViewController (draw API 1). It owns the GL state, the
 * textures of the controller's sprites and the frame timer that drives the controller.
 */
public class GlHost implements GLSurfaceView.Renderer {
	private final GameViewController host;
	private final FrameTimer timer;
	private GL10 gl = null;
	/** Counts GL contexts; a texture made under an older one is stale. */
	private int generation = 0;
	private boolean projectionDirty = true;
	private int surfaceWidth = 1, surfaceHeight = 1;
	private Boolean clientArrays = null, textures = null;
	private final FloatBuffer quadBuffer = newFloatBuffer(16);
	private final FloatBuffer vertexBuffer = newFloatBuffer(8);

	public GlHost(GameViewController host) {
		this.host = host;
		this.timer = new FrameTimer(host.getSettings());
	}

	private static FloatBuffer newFloatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** The GL of the current context, or null before the surface exists. */
	public GL10 getGl() {
		return gl;
	}

	public int getGeneration() {
		return generation;
	}

	/** Shared bitmaps for text textures come from the controller's cache. */
	public GameViewController getBitmapCache() {
		return host;
	}

	public FloatBuffer getQuadBuffer() {
		return quadBuffer;
	}

	public FloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	/** Texture coordinate arrays, used by textured quads; they need textures on. */
	public void setClientArraysEnabled(boolean enabled) {
		if (enabled) setTexturesEnabled(true);
		if (!Boolean.valueOf(enabled).equals(clientArrays)) {
			if (enabled) gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			else gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			clientArrays = enabled;
		}
	}

	/** GL_TEXTURE_2D; turning it off also turns off the texture coordinate arrays. */
	public void setTexturesEnabled(boolean enabled) {
		if (!enabled) setClientArraysEnabled(false);
		if (!Boolean.valueOf(enabled).equals(textures)) {
			if (enabled) gl.glEnable(GL10.GL_TEXTURE_2D);
			else gl.glDisable(GL10.GL_TEXTURE_2D);
			textures = enabled;
		}
	}

	/**
	 * The texture of the controller's sprite at the given index, uploaded from its resource when
	 * missing or made under an older context.
	 */
	public GlTexture getTexture(int index) {
		Sprite sprite = host.getSprites()[index];
		if (sprite.texture == null) sprite.texture = new GlTexture(this);
		if (sprite.texture.isReleased() || sprite.texture.isStale()) {
			Bitmap bitmap = host.loadBitmapResource(sprite.resId);
			sprite.texture.uploadBitmap(bitmap);
			bitmap.recycle();
		}
		return sprite.texture;
	}

	public void startTimer(Task task, long period) {
		timer.start(task, period);
	}

	public void stopTimer() {
		timer.reset();
	}

	/** Forgets the context before a new GLSurfaceView is built; its textures become stale. */
	public void reset() {
		gl = null;
		generation++;
		clientArrays = textures = null;
		projectionDirty = true;
	}

	/** Binds the scene size of the controller's engine to the projection on the next frame. */
	public void attach(GameViewController host) {
		projectionDirty = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		reset();
		this.gl = gl;
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.gl = gl;
		surfaceWidth = width;
		surfaceHeight = height;
		projectionDirty = true;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		this.gl = gl;
		if (projectionDirty) {
			// Scene units, y up: the drawers flip y themselves.
			gl.glViewport(0, 0, surfaceWidth, surfaceHeight);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glOrthof(0, host.getSceneWidth(), 0, host.getSceneHeight(), -1, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			projectionDirty = false;
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		timer.tick();
	}
}
