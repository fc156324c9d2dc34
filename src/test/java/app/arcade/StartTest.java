package app.arcade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;
import java.time.Duration;

import net.dalrezo.android.appbase.GameViewController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	MainActivity activity;

	@Before
	public void launch() {
		Context c = RuntimeEnvironment.getApplication();
		// Settings already migrated, with the frame loop on the main looper (timer API 0).
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("app_base_version", "10")
				.putString("loaded_prefer_draw_api", "1").putString("timer_api", "0").commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void launchShowsTheEntry() {
		ViewGroup title = activity.findViewById(R.id.level_title);
		assertEquals(1, title.getChildCount());
		assertEquals("Level 1", ((Button) title.getChildAt(0)).getText().toString());
	}

	@Test
	public void selectingTheEntryRunsGameFrames() throws Exception {
		ViewGroup title = activity.findViewById(R.id.level_title);
		title.getChildAt(0).performClick();
		GameViewController game = (GameViewController) activity.getCurrentController();
		SurfaceView surface = (SurfaceView) field(game, GameViewController.class, "surfaceView");
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		GameScene scene = (GameScene) field(game, GameViewController.class, "engine");
		System.out.println("ticks " + scene.getTicks());
		assertTrue(scene.getTicks() > 100);
	}
}
