/*
 * Starts ExampleActivity under Robolectric, aimed at the server named by the adServer property,
 * and steps the main looper by hand. It waits up to 1000 frames for the first listener callback,
 * then runs 30 more so the views settle. Because no video plays here, it fires the VideoView's
 * prepared callback itself. Finally it runs 200 more frames and prints the view tree.
 */
package com.brirevo.example;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.brirevo.core.BrirevoApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs ExampleActivity against the ad server given as -DadServer (the stand-in in stubs/), doing
 * the device's part: the main looper and, as Robolectric plays no video, the player's "prepared".
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

	@Test
	public void run() throws Exception {
		// The host must be set before the activity is built, because onCreate already requests an
		// ad.
		BrirevoApplication.getInstance(RuntimeEnvironment.getApplication()).getSettingsHelper()
				.setDefaultBackendHost(System.getProperty("adServer", "http://127.0.0.1:8080"));
		// With the Choreographer paused, frames advance only as the idleFor calls in frame move
		// the looper clock.
		ShadowChoreographer.setPaused(true);
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

		ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
		// The loop stops at the first callback or after 1000 frames, which is 16 seconds of looper
		// time at 16 ms each.
		for (int i = 0; i < 1000 && activity.lastCall == null; i++) {
			frame(mainLooper);
		}
		for (int i = 0; i < 30; i++) {
			frame(mainLooper);
		}
		VideoView video = find(activity.getWindow().getDecorView(), VideoView.class);
		// When there is no VideoView, as when no video ad is shown, the prepared step is skipped.
		if (video != null) {
			shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		}
		for (int i = 0; i < 200; i++) {
			frame(mainLooper);
		}
		print(activity.findViewById(android.R.id.content), "");
	}

	private static void frame(ShadowLooper mainLooper) throws InterruptedException {
		// Runs whatever falls due within one 16 ms frame of looper time; the real 10 ms sleep lets
		// work on other threads move on between frames.
		mainLooper.idleFor(Duration.ofMillis(16));
		Thread.sleep(10);
	}

	/**
	 * Searches depth-first with the root included and returns the first view of the type, or null
	 * if there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void print(View view, String indent) {
		// Prints one line per view, indented two spaces per level, with TextView text quoted and
		// views that are INVISIBLE or GONE marked hidden.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
		System.out.println("view: " + indent + view.getClass().getSimpleName() + text + shown);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
