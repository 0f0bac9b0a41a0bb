package com.fennelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennelin.reader.R;
import com.fennelin.reader.ui.BookStandActivity;
import com.fennelin.reader.ui.HelpWhatsActivity;
import com.fennelin.reader.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app here, playing the device's part and no more: the stub book server runs and the proxy setting
 * points at it; SplashActivity starts, the looper and the splash's timer run, and each screen the app starts is
 * started in turn (the guide's start button is pressed as a user would). It prints what the shelf shows and saves
 * a screenshot of it as target/shelf.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/**
	 * This runs the test as a plain program. It prints each failure's trace and exits with 1 on
	 * any failure, otherwise 0.
	 */
	public static void main(String[] args) {
		org.junit.runner.Result result = JUnitCore.runClasses(AppLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		TestSupport.server();
		Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("started " + current.getClass().getSimpleName());
		// The loop runs at most 100 rounds of at least 100 ms each and stops once the shelf is the
		// current screen. If no screen leads there, current is the last one started.
		for (int i = 0; i < 100 && !(current instanceof BookStandActivity); i++) {
			TestSupport.run(100);
			// Each call takes the intent off the queue, so every started screen is built exactly
			// once.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				// The screen is built with the app's own intent so it sees its extras.
				current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				System.out.println("started " + current.getClass().getSimpleName());
				if (current instanceof HelpWhatsActivity) {
					current.findViewById(R.id.startBtn).performClick();
				}
			}
		}
		// This gives the shelf time to load its books from the stub server before it is printed.
		TestSupport.run(3000);
		System.out.println("the shelf shows:");
		print(current.getWindow().getDecorView());
		View root = current.getWindow().getDecorView();
		// The decor view must be laid out by setup(), because a width or height of 0 makes
		// createBitmap throw. Real pixels come only with the NATIVE graphics mode set above.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/shelf.png");
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	private static void print(View view) {
		// Hidden views and their children are skipped, so only what the user sees is printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
