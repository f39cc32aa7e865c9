/*
 * Every test class extends this base. Before each test it resets the SDK singletons by reflection
 * and starts a MockWebServer whose dispatcher records each request and answers from the routes
 * map. It then opens a Robolectric activity with a container, points the backend at the server and
 * wires both recording listeners into ShowAdManager. Tests drive the main looper by hand through
 * advance and waitUntil, because network replies and beacons arrive from other threads. routes and
 * requests are shared with the server's thread, hence the concurrent and synchronized collections.
 */
package com.brirevo.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * An activity hosting the SDK as an app does, with MockWebServer as the ad server: the VAST
 * documents and media of stubs/ads, every other path answered 200 with an empty body.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdSdkHarness {

	protected MockWebServer server;
	protected final Map<String, MockResponse> routes = new ConcurrentHashMap<>();
	protected final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<RecordedRequest>());
	protected Activity activity;
	protected FrameLayout container;
	protected final RecordingListener listener = new RecordingListener();
	protected final RecordingListener secondaryListener = new RecordingListener();

	@Before
	public void startSdk() throws Exception {
		// Static state survives between tests in one JVM, so the singletons and the in-progress
		// flag are cleared before anything uses them.
		setStatic(ShowAdManager.class, "instance", null);
		setStatic(ShowAdManager.class, "requestInProgress", false);
		setStatic(BrirevoApplication.class, "instance", null);

		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				requests.add(request);
				// Routes are keyed by the encoded path alone, so a query string never changes
				// which answer is served.
				MockResponse response = routes.get(request.getRequestUrl().encodedPath());
				// Any unknown path, such as a tracking beacon, gets a 200 with an empty body.
				return response != null ? response : new MockResponse();
			}
		});
		server.start();
		for (String media : new String[] { "ad.mp4", "companion.png", "overlay.gif" }) {
			// Media are read from stubs/ads, resolved against the working directory the tests run
			// in.
			routes.put("/" + media, new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/ads", media)))));
		}

		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// frames run only as the clock moves on: ShowAdManager's layout listener asks for a new
		// layout on every layout
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		container = new FrameLayout(activity);
		activity.setContentView(container);
		// Points the SDK's ad requests at this server instead of a configured host.
		BrirevoApplication.getInstance(activity).getSettingsHelper().setDefaultBackendHost(host());

		ShowAdManager manager = ShowAdManager.getInstance();
		manager.init(activity, "pub-1");
		manager.setAdContainer(container);
		manager.setAdListener(listener);
		manager.setSecondaryAdListener(secondaryListener);
	}

	@After
	public void stopServer() throws IOException {
		server.shutdown();
	}

	protected String host() {
		// The port changes on every run, which is why the stubs carry a {host} placeholder that
		// ad() fills in.
		return "http://" + server.getHostName() + ":" + server.getPort();
	}

	/** A VAST document of stubs/ads, with this server's address in its URLs. */
	protected String ad(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/ads", name)), StandardCharsets.UTF_8).replace("{host}", host());
	}

	protected void serveVast(String body) {
		// Replaces any earlier answer, so the last serveVast before requestAd wins.
		routes.put("/vmvast.php", new MockResponse().setBody(body));
	}

	/** The paths, with queries, that reached the server. */
	protected List<String> paths() {
		List<String> paths = new ArrayList<>();
		// Iterating a synchronizedList needs its lock held, because the server thread may add
		// requests meanwhile.
		synchronized (requests) {
			for (RecordedRequest request : requests) {
				paths.add(request.getPath());
			}
		}
		return paths;
	}

	protected List<String> pathsOnly() {
		List<String> paths = new ArrayList<>();
		for (String path : paths()) {
			// Drops the query, so "/track/start?x=1" becomes "/track/start".
			paths.add(path.split("\\?")[0]);
		}
		return paths;
	}

	protected int count(String path) {
		return Collections.frequency(pathsOnly(), path);
	}

	/** Waits until each of the paths has reached the server; beacons go out on io threads. */
	protected void waitForBeacon(final String... paths) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only presence is checked, so a matching request that arrived earlier already
				// satisfies the wait.
				return pathsOnly().containsAll(Arrays.asList(paths));
			}
		});
	}

	/** Requests the ad of stubs/ads and waits for the listener's call. */
	protected void load(String name, String readyCall) throws Exception {
		serveVast(ad(name));
		ShowAdManager.getInstance().requestAd();
		// Only the primary listener is awaited; the secondary one may not have been called yet.
		waitForCall(listener, readyCall);
	}

	/** The first view of the type under the root, or null. */
	protected static <T extends View> T find(View root, Class<T> type) {
		// Searches depth-first, parent before children, so the first match in child order wins.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What a device's player reports once the video is ready: prepared, then the first seek done. */
	protected MediaPlayer prepare(VideoView video, int durationMs) throws IOException {
		// Lets pending main-looper work run before the player is faked.
		advance(50);
		shadowOf(video).setDuration(durationMs);
		// Registers the duration for the video path with Robolectric's MediaPlayer shadow, so the
		// fake player reports it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shadowOf(video).getVideoPath()), new MediaInfo(durationMs, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(shadowOf(video).getVideoPath());
		// Calls the view's own prepared listener by hand and then completes the seek, in the order
		// the javadoc gives.
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		shadowOf(player).invokeSeekCompleteListener();
		return player;
	}

	/** The player's position moves on to positionMs. */
	protected void playTo(VideoView video, int positionMs) {
		// On the shadow, seekTo sets the reported position. Advancing 60 ms then runs the
		// main-looper tasks that read it.
		video.seekTo(positionMs);
		advance(60);
	}

	protected static void tap(View view) {
		// Sends only an ACTION_DOWN at (5, 5), so a tap reaches only handlers that act on the down
		// event.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	/** Runs the main looper until the condition holds, as the app's main thread would. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		// Each round moves the clock one 16 ms frame and sleeps 10 ms of real time, so network
		// replies and beacons from other threads can arrive.
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				// The failure message lists the requests and listener calls to show where the flow
				// stopped.
				fail("timed out; requests: " + paths() + ", listener: " + listener.calls);
			}
			advance(16);
			Thread.sleep(10);
		}
	}

	/** Moves the main looper's clock on, running what falls due, a frame among them. */
	protected void advance(long millis) {
		// With the Choreographer paused in startSdk, frames run only when this moves the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected void waitForCall(final RecordingListener recorder, final String call) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return recorder.calls.contains(call);
			}
		});
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// Passing null as the target sets a static field.
		field.set(null, value);
	}

	protected static class RecordingListener extends AdListener {
		/**
		 * Holds call names in order. onNoConnection isn't overridden, so it never appears here.
		 */
		public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public void onVideoAdReady() {
			calls.add("onVideoAdReady");
		}

		@Override
		public void onOverlayAdReady() {
			calls.add("onOverlayAdReady");
		}

		@Override
		public void onAdNotAvailable() {
			calls.add("onAdNotAvailable");
		}

		@Override
		public void onAdDismissed() {
			calls.add("onAdDismissed");
		}
	}
}
