package app.arcade;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import net.dalrezo.android.appbase.GameViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start example: Robolectric is the Android host. It launches the app, plays the part of the
 * display (surface callbacks, a bitmap-backed canvas for lockCanvas) and the clock, and takes
 * input lines from standard input:
 *   start            pick the menu's entry
 *   down / up        touch the screen / let go
 *   key N            press and release key code N (23 D-pad centre, 82 menu, 35 G)
 *   keydown N / keyup N
 *   wait MS          let MS milliseconds pass
 *   shot FILE.png    write the last frame drawn, or the menu's window
 * It prints the screen shown, and the score and lives as they change.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Play.BitmapSurface.class, qualifiers = "land")
public class Play {
	/** lockCanvas draws into a bitmap of the surface's fixed size; the last posted one is kept. */
	@Implements(SurfaceView.class)
	public static class BitmapSurface extends ShadowSurfaceView {
		static Bitmap lastFrame;
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			int width = 1, height = 1;
			Bitmap drawing;

			@Override
			public void setFixedSize(int w, int h) {
				width = w;
				height = h;
			}

			@Override
			public Canvas lockCanvas() {
				drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				return new Canvas(drawing);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				lastFrame = drawing;
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	MainActivity activity;
	String shown = "";
	int score = -1, lives = -1;

	@Test
	public void play() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split("\\s+");
			switch (w[0]) {
			case "start":
				((ViewGroup) activity.findViewById(R.id.level_title)).getChildAt(0).performClick();
				GameViewController game = (GameViewController) activity.getCurrentController();
				SurfaceView surface = (SurfaceView) field(game, "surfaceView");
				for (SurfaceHolder.Callback cb : ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks()) {
					cb.surfaceCreated(surface.getHolder());
					cb.surfaceChanged(surface.getHolder(), 0, game.getSceneWidth(), game.getSceneHeight());
				}
				break;
			case "down":
			case "up":
				long now = SystemClock.uptimeMillis();
				activity.dispatchTouchEvent(MotionEvent.obtain(now, now, w[0].equals("down")
						? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 240, 160, 0));
				break;
			case "key":
			case "keydown":
			case "keyup":
				int code = Integer.parseInt(w[1]);
				if (!w[0].equals("keyup")) activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				if (!w[0].equals("keydown")) activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				break;
			case "wait":
				for (long end = System.currentTimeMillis() + Long.parseLong(w[1]); System.currentTimeMillis() < end;) {
					shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
					Thread.sleep(10);
					report();
				}
				break;
			case "shot":
				Bitmap picture = BitmapSurface.lastFrame;
				if (!(activity.getCurrentController() instanceof GameViewController)) {
					// The menu: the window's views as drawn.
					android.view.View window = activity.getWindow().getDecorView();
					picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
					window.draw(new Canvas(picture));
				}
				try (FileOutputStream out = new FileOutputStream(w[1])) {
					picture.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("wrote " + w[1]);
				break;
			default:
				System.out.println("? " + line);
			}
			shadowOf(Looper.getMainLooper()).idle();
			report();
		}
	}

	static Object field(Object o, String name) throws ReflectiveOperationException {
		Field f = GameViewController.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Prints what changed: the controller shown, the score and the lives. */
	void report() throws ReflectiveOperationException {
		Object current = activity.getCurrentController();
		String now = current.getClass().getSimpleName();
		if (!now.equals(shown)) System.out.println("screen: " + (shown = now));
		if (current instanceof GameViewController && field(current, "engine") instanceof GameScene) {
			GameScene scene = (GameScene) field(current, "engine");
			if (scene.getScore() != score || scene.getLives() != lives)
				System.out.println("score " + (score = scene.getScore()) + " lives " + (lives = scene.getLives()));
		}
	}
}
