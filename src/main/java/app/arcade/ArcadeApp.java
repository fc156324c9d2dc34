package app.arcade;

import android.content.Context;

import net.dalrezo.android.appbase.AppBase;
import net.dalrezo.android.appbase.LevelStore;
import net.dalrezo.android.appbase.ValueConverter;
import net.dalrezo.android.appbase.announce.AdUnit;
import net.dalrezo.graphics.RenderContext;

/**
 * The game's settings: its resources, counts, levels and server.
 */
public class ArcadeApp extends AppBase
{
	/** Image, sound and music resources, by the indexes that the scenes use. */
	static final int[] IMAGES = {
		R.drawable.countdown, R.drawable.ball, R.drawable.target, R.drawable.explosion,
		R.drawable.trail, R.drawable.background, R.drawable.barrier, R.drawable.mountain_near,
		R.drawable.hint, R.drawable.mountain };
	static final int[] SOUNDS = {
		R.raw.shot, R.raw.hit1, R.raw.hit2, R.raw.hit3, R.raw.miss, R.raw.barrier_launch,
		R.raw.barrier_hit };
	static final int[] MUSIC = { R.raw.music };

	private final MainScreen screen;
	private final LevelStore levels = new LevelStore();
	private final ValueConverter resourceTable = new ValueConverter()
	{
		@Override
		public int convertValue(int src)
		{
			return src == 131072 ? R.id.level_title : 0;
		}
	};

	public ArcadeApp(Context context)
	{
		super(context);
		this.screen = new MainScreen(this);
	}

	@Override public RenderContext getRenderer() { return screen; }
	@Override public LevelStore getLevelStore() { return levels; }
	@Override public int getGameId() { return 1; }
	@Override public int getAppId() { return 1; }
	@Override public String getUserId() { return getAridString(); }
	@Override public String getPackageName() { return getContext().getPackageName(); }
	@Override public Class getActivityClass() { return SettingsActivity.class; }
	@Override public String getStoreUrl() { return "market://details?id=" + getPackageName(); }
	@Override public ValueConverter getResourceTable() { return resourceTable; }
	@Override public int getSoundCount() { return SOUNDS.length; }
	@Override public int getMusicCount() { return MUSIC.length; }
	@Override public int getImageCount() { return IMAGES.length; }
	@Override public boolean isLandscapeDefault() { return true; }
	/** The banner's ad unit; the ad SDKs are stand-ins (stubs/). */
	@Override public AdUnit getAdUnit() { return new AdUnit(getContext().getString(R.string.ad_publisher_id), ""); }
	/** Length of the high score list. */
	@Override public int getHighScoreCount() { return 5; }

	/** A setting, so that a test or a stand-in can point it at this machine. */
	@Override
	public String getServerUrl()
	{
		return getPrefs().getString("server_url", getContext().getString(R.string.server_url));
	}
}
