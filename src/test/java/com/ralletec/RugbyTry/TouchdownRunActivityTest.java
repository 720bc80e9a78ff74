/*
 * Drives TouchdownRunActivity under Robolectric by passing URLs to its WebView client's
 * shouldOverrideUrlLoading, which is how the page's links reach the activity. It then checks the
 * static sound pools, the saved score and email that appear in the next start's page URL, and
 * links that open outside the app. Because _musicPool and _playingMusic are static and shared
 * across tests, resetStatics clears them before each test. RecordingPool is swapped in as
 * _soundPool to record loads and the registered listener.
 */
package com.ralletec.RugbyTry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TouchdownRunActivityTest {
	private static final String PAGE = "file:///android_asset/www/index.html";

	/** Records the length of each file loaded, hands out ids 1, 2, ... and keeps the listener. */
	static class RecordingPool extends SoundPool {
		/**
		 * Uses a concurrent list and a volatile field because the test thread polls both while the
		 * activity fills them.
		 */
		final List<Long> loads = new CopyOnWriteArrayList<Long>();
		volatile OnLoadCompleteListener listener;

		RecordingPool() {
			// Allows 5 streams on the music stream; the last argument is srcQuality.
			super(5, AudioManager.STREAM_MUSIC, 0);
		}

		@Override
		public int load(AssetFileDescriptor afd, int priority) {
			loads.add(afd.getLength());
			return loads.size();
		}

		@Override
		public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * Statics outlive each activity, so without this reset a previous test's music pool would make
	 * playMusic act as if music were already playing.
	 */
	@Before
	public void resetStatics() {
		TouchdownRunActivity._musicPool = null;
		TouchdownRunActivity._playingMusic = false;
	}

	private static TouchdownRunActivity start() {
		return Robolectric.buildActivity(TouchdownRunActivity.class).setup().get();
	}

	private static WebView web(TouchdownRunActivity activity) {
		return activity.findViewById(R.id.web_engine);
	}

	/**
	 * Returns the client's answer; true means the activity handled the URL itself.
	 */
	private static boolean go(TouchdownRunActivity activity, String url) {
		WebView web = web(activity);
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	@Test
	public void startShowsTheGamePageAndCloses() throws Exception {
		ActivityController<TouchdownRunActivity> controller =
				Robolectric.buildActivity(TouchdownRunActivity.class).setup();
		TouchdownRunActivity activity = controller.get();
		assertTrue(activity.getApplication() instanceof App);
		assertTrue(web(activity).getSettings().getJavaScriptEnabled());
		assertEquals(PAGE, shadowOf(web(activity)).getLastLoadedUrl());
		// Throws if the page the WebView loads is not present in assets.
		activity.getAssets().open("www/index.html").close();
		go(activity, "fake://myApp/playMusic:menu");
		// Taken before destroy so the pool's state can still be read afterwards.
		SoundPool sounds = TouchdownRunActivity._soundPool;
		controller.destroy();
		assertNull(TouchdownRunActivity._musicPool);
		assertFalse(TouchdownRunActivity._playingMusic);
		// mState is not public, so it is read by reflection; the test expects 0 after destroy.
		assertEquals(0, (int) ReflectionHelpers.getField(sounds, "mState"));
	}

	@Test
	public void savedScoreAndEmailReachThePageOnTheNextStart() {
		TouchdownRunActivity activity = start();
		go(activity, "fake://myApp/saveScore:120");
		go(activity, "fake://myApp/saveEmail:a@b");
		assertEquals("120", activity.getScore());
		assertEquals("a@b", activity.getEmail());
		// A second start() builds a new activity that reads the saved values, with score placed
		// ahead of email in the query.
		assertEquals(PAGE + "?persistedScore=120&persistedEmail=a@b",
				shadowOf(web(start())).getLastLoadedUrl());
	}

	@Test
	public void savedEmailAloneOpensTheQuery() {
		go(start(), "fake://myApp/saveEmail:a@b");
		// Without a saved score, the email becomes the first parameter and takes the "?".
		assertEquals(PAGE + "?persistedEmail=a@b", shadowOf(web(start())).getLastLoadedUrl());
	}

	@Test
	public void playSoundLoadsEachSoundInTurnAndPlaysEachOnceLoaded() throws Exception {
		TouchdownRunActivity activity = start();
		RecordingPool pool = new RecordingPool();
		TouchdownRunActivity._soundPool = pool;
		go(activity, "fake://myApp/playSound:kick:cheer");
		// Waits at most 500 × 10 ms = 5 s for both loads and the listener.
		for (int i = 0; i < 500 && (pool.loads.size() < 2 || pool.listener == null); i++) {
			Thread.sleep(10);
		}
		// Comparing file lengths checks both the order of the loads and the path of each:
		// "kick:cheer" maps to www/sounds/kick.mp3, then www/sounds/cheer.mp3.
		assertEquals(Arrays.asList(activity.getAssets().openFd("www/sounds/kick.mp3").getLength(),
				activity.getAssets().openFd("www/sounds/cheer.mp3").getLength()), pool.loads);

		// Ids 1 and 2 are the ones RecordingPool returned, so each completion should play its own
		// sound exactly once.
		pool.listener.onLoadComplete(pool, 1, 0);
		pool.listener.onLoadComplete(pool, 2, 0);
		List<Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		assertEquals(2, played.size());
		assertEquals(1, played.get(0).soundId);
		assertEquals(2, played.get(1).soundId);
	}

	@Test
	public void musicLoopsOnceUntilStoppedAndPlaysAgainAfter() throws Exception {
		TouchdownRunActivity activity = start();
		// Ensures the music asset exists, so the pool has a real file to load.
		assertTrue(activity.getAssets().openFd("www/sounds/music/menu.mp3").getLength() > 0);
		go(activity, "fake://myApp/playMusic:menu");
		SoundPool music = TouchdownRunActivity._musicPool;
		assertNotNull(music);
		assertTrue(TouchdownRunActivity._playingMusic);
		// The real pool's shadow keeps the listener, so load completion is triggered here by hand.
		ReflectionHelpers.<SoundPool.OnLoadCompleteListener>getField(shadowOf(music), "listener")
				.onLoadComplete(music, 0, 0);
		List<Playback> played = ReflectionHelpers.getField(shadowOf(music), "playedSounds");
		// A loop value of -1 makes SoundPool repeat the sound until it is stopped.
		assertEquals(-1, played.get(0).loop);

		// When music is already playing, a repeat request keeps the same pool rather than creating
		// another.
		go(activity, "fake://myApp/playMusic:menu");
		assertSame(music, TouchdownRunActivity._musicPool);

		go(activity, "fake://myApp/stopMusic:");
		assertNull(TouchdownRunActivity._musicPool);
		assertFalse(TouchdownRunActivity._playingMusic);

		go(activity, "fake://myApp/playMusic:menu");
		assertNotNull(TouchdownRunActivity._musicPool);
		assertTrue(TouchdownRunActivity._playingMusic);
	}

	@Test
	public void otherLinksOpenOutsideAndSubmitKipIsIgnored() {
		TouchdownRunActivity activity = start();
		// The activity claims the URL but starts no activity.
		assertTrue(go(activity, "fake://myApp/submitKip:"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A URL outside the fake scheme is passed on in an ACTION_VIEW intent.
		assertTrue(go(activity, "https://example.com/"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("https://example.com/"), opened.getData());
	}
}
