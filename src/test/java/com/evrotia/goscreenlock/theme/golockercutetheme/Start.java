package com.evrotia.goscreenlock.theme.golockercutetheme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.tmeloading.LoadingFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import themeserver.ThemeServer;

/**
 * The start, not a test: launches the manifest's launcher activity as Android would, with the
 * theme server stand-in running, waits until loading is over, and prints the screen.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Robolectric's log goes to stdout, so the Log.i lines of the stubs print alongside the
		// screen.
		ShadowLog.stream = System.out;
		System.out.println("theme server at " + ThemeServer.start());
		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity is read from the manifest; without one the intent is null and the
		// next line throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// loading is over when the loading circle goes; then the loading module's animations end
		for (int i = 0; i < 600 && (i < 100 || activity.findViewById(R.id.loading_circle).getVisibility() == View.VISIBLE); i++) {
			// Each pass lets 10 ms of real time pass for other threads, then moves the main looper
			// 10 ms. There are at least 100 passes (1 s) and at most 600 (6 s).
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// The launcher activity must implement LoadingFunctions, or this cast throws.
		System.out.println("== screen of " + activity.getClass().getSimpleName() + (((LoadingFunctions) activity).getLoadingModule().isActive() ? " (under the loading overlay)" : ""));
		print(activity.getWindow().getDecorView(), "");
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("== on top: " + ((started == null) ? "nothing" : started.getComponent().getShortClassName()));
	}

	/**
	 * An invisible view hides its whole subtree. Views with neither an id nor text print no line,
	 * but their children are still walked.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id (View.NO_ID is -1) print no name.
		String id = (view.getId() > 0) ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = (view instanceof TextView) ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
