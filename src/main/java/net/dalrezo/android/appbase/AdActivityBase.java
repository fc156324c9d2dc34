/*
 * Screen controller that, each time it is shown, fits its layout to the screen, applies pending
 * renderer properties and refreshes two banner areas. refreshAd rebuilds the side banner whenever
 * the announce manager's counter changes, and at most once per admobRefreshInterval seconds fills
 * the bottom container with either a blank 48dp placeholder or an ad view from one of two ad SDKs.
 * Every load starts with clearAdView, which empties the bottom container and runs the cleanup
 * stored by the previous load, so at most one ad view and one pending cleanup exist at a time. The
 * menu key opens the settings activity, and result 1 from it reloads the activity.
 */
package net.dalrezo.android.appbase;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.admob.android.ads.AdView;
import com.admob.android.ads.az;
import com.google.ads.as;

import net.dalrezo.android.appbase.announce.AdUnit;
import net.dalrezo.android.appbase.announce.AnnounceManager;

/**
 * ViewControllerにAdMob/Google広告を追加したもの。
 *
 */
abstract public class AdActivityBase extends ViewController {

	public static final String TAG = AdActivityBase.class.getSimpleName();

	private GameViewController host;
	/**
	 * Uptime in milliseconds of the last ad refresh; 0 means none yet, and showPlaceholder resets
	 * it to 0 so the next refreshAd tries again at once.
	 */
	private long lastRefreshTime = 0;
	/**
	 * Created the first time the portrait title needs scrolling; once non-null, adjustLayout never
	 * wraps the view again.
	 */
	private ScrollView scrollView = null;
	/**
	 * Announce counter seen at the last side banner attach; any different value from the manager
	 * triggers a rebuild.
	 */
	private int lastCounter = 0;
	/**
	 * Teardown for the ad view now in the bottom container, set by the load methods and run
	 * exactly once by clearAdView.
	 */
	protected Runnable pendingCleanup = null;

	public GameViewController getHost() {
		return host;
	}

	public void setHost(GameViewController host) {
		this.host = host;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onShow() {
		super.onShow();

		adjustLayout();

		// Pending names arrive as a flat key/value array, so pairs (args[0], args[1]), (args[2],
		// args[3]) and so on become renderer properties; the loop runs length / 2 times, so with 5
		// entries the last one is ignored.
		String [] args = getSettings().getRenderer().getItemList().takePendingNames();
		if (args != null) {
			for (int i = 0; i < args.length / 2; i++) {
				getSettings().getRenderer().setProperty(args[i * 2 + 0], args[i * 2 + 1]);
			}
		}
		refreshAd();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Request code 1 is the one onActivityResult matches to decide on a reload.
			getHostActivity().startActivityForResult(
					new Intent(getContext(), getSettings().getActivityClass()),
					1);
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			// Only result code 1 reloads; any other result leaves the screen as it is.
			case 1:
				getActivity().reload();
				break;
			}
			break;
		}
	}

	@Override
	protected void onHide() {
		super.onHide();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ad view is removed and its cleanup run before the host reference is dropped.
		clearAdView();
		host = null;
	}

	/**
	 * In landscape, narrows the side container so at least 321dp of the long side stay free, e.g.
	 * long side 800px at density 1 with width 600: 800 - 600 = 200 < 321, so the width becomes
	 * 479, never below 1. In portrait, a title taller than the short side is switched to wrap
	 * content with the short side as its minimum height.
	 */
	protected void adjustLayout() {
		AppBase settings = getSettings();
		if (settings.isLandscapeDefault()) {
			int w = getSettings().getLongSide();
			ViewGroup sideContainer = getSideContainer();
			if (sideContainer != null) {
				ViewGroup.LayoutParams layoutParams = sideContainer.getLayoutParams();
				int reserve = settings.dpToPx(320 + 1);
				if (w - layoutParams.width < reserve) {
					layoutParams.width = Math.max(1, w - reserve);
					sideContainer.setLayoutParams(layoutParams);
				}
			}
		} else {
			int h = getSettings().getShortSide();
			
			ViewGroup levelTitle = (ViewGroup) findView(getSettings().getResourceId(131072));
			if (levelTitle != null) {
				ViewGroup.LayoutParams layoutParams = levelTitle.getLayoutParams();
				if (layoutParams.height > h) {
					// The cast requires the title's layout params to be FrameLayout params; any
					// other kind throws ClassCastException.
					FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) layoutParams;
					flParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.FILL_VERTICAL;
					flParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					levelTitle.setLayoutParams(flParams);
					levelTitle.setMinimumHeight(h);
					
					if (scrollView == null) {
						scrollView = new ScrollView(getContext());
						ViewParent parent = levelTitle.getParent();
						if (parent instanceof FrameLayout) {
							FrameLayout frame = (FrameLayout) parent;
							// removeAllViews detaches every child of the frame, not only the
							// title; the title must be detached before the ScrollView can take it.
							frame.removeAllViews();
							scrollView.addView(levelTitle);
							frame.addView(scrollView);
						}
					}
				}
			}
		}
	}

	protected abstract ViewGroup getSideContainer();
	protected abstract ViewGroup getBottomContainer();

	/**
	 * Refreshes the side banner and, when the interval allows, the bottom ad.
	 */
	protected void refreshAd() {
		AppBase settings = getSettings();
		AnnounceManager announceManager = getActivity().getAnnounceManager();

		boolean admobEnable = true;
		int admobMode = 0;
		boolean isOld = false;

		int nowCounter = announceManager.getCounter();
		// A new counter value means new announce data, so the side banner is rebuilt from scratch.
		if (lastCounter != nowCounter) {
			ViewGroup sideContainer = getSideContainer();
			sideContainer.removeAllViews();
			announceManager.attachBanner(settings, sideContainer);
			lastCounter = nowCounter;
		}

		long now;
		now = SystemClock.uptimeMillis();
		long refreshInterval = announceManager.getInt("admobRefreshInterval", 60) * 1000L;
		// A load is allowed on the first call, once the interval has passed, or if uptime went
		// backwards. E.g. with the default 60s and a last refresh at 100000ms, a call at 130000ms
		// is skipped and one at 160000ms loads.
		if (lastRefreshTime == 0 || lastRefreshTime + refreshInterval <= now || now < lastRefreshTime) {
			lastRefreshTime = now;
		} else {
			admobEnable = false;
		}
		
		if (admobEnable) {
			// Until the accelerometer is ready, mode 0 (the placeholder) is forced, whatever the
			// announce setting says.
			if (!settings.isAccelerometerReady()) {
				admobMode = 0;
			} else {
				admobMode = announceManager.getInt("admobEnable", 0);
			}
			// The older SDK path is chosen when an announce setting forces it or when the settings
			// use a frame timer.
			if (announceManager.getInt("forceOldAdMob", 0) != 0 || getSettings().usesFrameTimer()) {
				isOld = true;
			}
			
			// Mode 0 shows the placeholder; 1, 2 and every other value load a banner.
			switch (admobMode) {
			case 0:
				showPlaceholder();
				break;
			case 1:
			case 2:
			default:
				// Any failure while loading, errors included, is printed and swallowed so the
				// screen keeps working.
				try {
					AdUnit adUnit = settings.getAdUnit();
					if (isOld) {
						loadAdMobBanner(announceManager, adUnit);
					} else {
						loadGoogleBanner(announceManager, adUnit);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Called before every load and on destroy; the cleanup is nulled after running so it never
	 * runs twice.
	 */
	protected void clearAdView() {
		ViewGroup bottomContainer = getBottomContainer();
		bottomContainer.removeAllViews();
		if (pendingCleanup != null) {
			pendingCleanup.run();
			pendingCleanup = null;
		}
	}

	protected void showPlaceholder() {
		clearAdView();
		View placeholder = new View(getContext());
		ViewGroup bottomContainer = getBottomContainer();
		// A blank full-width view keeps the bottom area 48dp tall when there is no ad.
		bottomContainer.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, getSettings().dpToPx(48)));
		// Reset so the next refreshAd loads immediately instead of waiting out the interval.
		lastRefreshTime = 0;
	}

	/**
	 * A null ad unit gives the placeholder. Keywords come from the announce setting "adKeywords",
	 * with the unit's own keywords as the default; the literal "null" means none, and '+' becomes
	 * a space. The view is 320x48dp.
	 */
	protected void loadAdMobBanner(AnnounceManager announceManager, AdUnit adUnit) {
		if (adUnit == null) {
			showPlaceholder();
		} else {
			clearAdView();
			String keywords = announceManager.getString("adKeywords", adUnit.keywords);
			az.b(adUnit.publisherId);
			if (getSettings().isDebuggable()) {
				az.d("url");
				az.a(new String[] { "emulator", "1F411AEC0F7E4045EB57458D9C598E6B", "CC57E8ABD42DD436521DED7B14910508", "9C507A1F9C8BD69C75E50DE138185CC5" });
			}
			AdView adView = new AdView(getHostActivity());
			adView.setBackgroundColor(0x000000);
			adView.c(0xffffff);
			adView.d(0xffffff);
			if (keywords != null && !keywords.equals("null")) {
				adView.a(keywords.replace("+", " "));
			}
			ViewGroup bottomContainer = getBottomContainer();
			bottomContainer.addView(adView, new ViewGroup.LayoutParams(getSettings().dpToPx(320), getSettings().dpToPx(48)));
			
			// Stored so the next clearAdView tears this view down.
			pendingCleanup = new AdmobHideRunnable(this, adView);
		}
	}

	/**
	 * A null ad unit gives the placeholder. The view is added before its request is built and
	 * sent. Keywords are passed only when they are non-empty and not "null", and unlike the other
	 * path '+' is not replaced.
	 */
	protected void loadGoogleBanner(AnnounceManager announceManager, AdUnit adUnit) {
		if (adUnit == null) {
			showPlaceholder();
		} else {
			ViewGroup bottomContainer = getBottomContainer();
			clearAdView();
			String keywords = announceManager.getString("adKeywords", adUnit.keywords);
			com.google.ads.AdView adView = new com.google.ads.AdView(getHostActivity(), as.a, adUnit.publisherId);
			pendingCleanup = new GoogleAdRemoveRunnable(this, adView);
			bottomContainer.addView(adView);
			com.google.ads.ai adRequest = new com.google.ads.ai();
			if (getSettings().isDebuggable()) {
				adRequest.b(com.google.ads.ai.a);
				adRequest.b("1F411AEC0F7E4045EB57458D9C598E6B");
				adRequest.b("CC57E8ABD42DD436521DED7B14910508");
				adRequest.b("9C507A1F9C8BD69C75E50DE138185CC5");
				adRequest.b("E94CDEBDDDD6FE31A3A4C0B1EF391856");
			}
			if (keywords != null && !keywords.equals("null") && keywords.length() != 0) {
				adRequest.a(keywords);
			}
			adView.a(adRequest);
		}
	}
}
