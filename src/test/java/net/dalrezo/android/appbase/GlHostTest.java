/*
 * Runs the game with draw API 1 and calls the GlHost callbacks itself, passing a proxied GL10. The
 * proxy records texture ids, the orthographic projection and the first 8 floats of each vertex or
 * texture-coordinate array. The assertions read that record: the projection in scene units, the
 * background quad and its texture coordinates, and an extra texture for text restyled after
 * drawing.
 */
package net.dalrezo.android.appbase;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import net.dalrezo.graphics.Module;
import net.dalrezo.graphics.TextDrawer;
import net.dalrezo.graphics.Widget;

import app.arcade.MainActivity;
import app.arcade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Draw API 1: the test plays the GL thread, with a GL that records the quads drawn. */
@RunWith(RobolectricTestRunner.class)
public class GlHostTest {
	final List<float[]> quads = new ArrayList<>();
	int textures = 0;
	float[] ortho;

	GL10 recordingGl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "glGenTextures":
				((int[]) a[1])[0] = ++textures;
				break;
			case "glOrthof":
				ortho = new float[] { (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3] };
				break;
			case "glTexCoordPointer":
			case "glVertexPointer":
				// duplicate reads the first 8 floats without moving the position of the renderer's
				// own buffer.
				FloatBuffer b = ((FloatBuffer) a[3]).duplicate();
				float[] f = new float[8];
				b.get(f);
				quads.add(f);
				break;
			}
			return null;
		});
	}

	@Test
	public void gameDrawsTexturedQuadsInSceneUnits() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("app_base_version", "10")
				.putString("loaded_prefer_draw_api", "1").putString("draw_api", "1").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) activity.findViewById(R.id.level_title)).getChildAt(0).performClick();
		GameViewController game = (GameViewController) activity.getCurrentController();
		GlHost host = game.getGlRenderer();
		GL10 gl = recordingGl();
		host.onSurfaceCreated(gl, null);
		// The surface is 960x640 but the projection is 0..480 by 0..320, so drawing stays in scene
		// units whatever the surface size.
		host.onSurfaceChanged(gl, 960, 640);
		for (int i = 0; i < 5; i++) {
			Thread.sleep(20);
			host.onDrawFrame(gl);
		}
		assertArrayEquals(new float[] { 0, 480, 0, 320 }, ortho, 0);
		assertTrue(textures > 0);
		// First the background, 480x320 padded to a 512x512 texture: its quad covers the scene,
		// and its texture coordinates run from v = 320/512 at the bottom edge to 0 at the top.
		assertArrayEquals(new float[] { 0, 0, 480, 0, 0, 320, 480, 320 }, quads.get(0), 0);
		assertArrayEquals(new float[] { 0, .625f, .9375f, .625f, 0, 0, .9375f, 0 }, quads.get(1), 0);

		// A text restyled after it was rendered is rendered again, into a new texture.
		Field engine = GameViewController.class.getDeclaredField("engine");
		engine.setAccessible(true);
		// The text drawer comes from the engine's renderer widget; onAttach before the draws and
		// onDetach after bracket its use.
		Widget root = ((Module) engine.get(game)).getContext().getRenderer();
		TextDrawer text = root.getContext().createTextDrawer(root);
		root.onAttach();
		text.setText("10");
		text.draw(0, 0, 0, 0);
		// The texture count is noted after the first draw, so exactly one more id shows that the
		// restyle led to a new texture.
		int rendered = textures;
		text.setTextStyle(0xFFFFFFFF, 16, 1, 64, 32);
		text.draw(0, 0, 0, 0);
		root.onDetach();
		assertEquals(rendered + 1, textures);
	}
}
