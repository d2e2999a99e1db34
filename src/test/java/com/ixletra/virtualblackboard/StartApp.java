/*
 * Looks up the manifest's launcher intent, loads its class by name, and builds that activity on a
 * 720x450 dp landscape screen with native graphics. This gives the drawn window real pixels. A
 * pending permission request is granted in the shadow and then reported to the activity through
 * onRequestPermissionsResult. After that, the decor view is drawn onto an ARGB_8888 bitmap and
 * written out as PNG.
 */
package com.ixletra.virtualblackboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: does what a device does at launch. It launches the manifest's launcher activity,
 * grants the permissions the app asks for as a user would, and saves the screen to
 * target/start-screen.png. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h450dp-land")
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Returns null when the manifest has no launcher activity, which then fails on the next
		// line.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Only the last request is answered. An app that asked for nothing skips this step.
		if (request != null) {
			shadowOf(app).grantPermissions(request.requestedPermissions);
			// One PERMISSION_GRANTED result per requested permission, in the same order as the
			// request.
			int[] granted = new int[request.requestedPermissions.length];
			java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			// The shadow grant only changes what permission checks return. The activity learns the
			// outcome through this call.
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		}

		View screen = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view. A width or height of 0 would make
		// createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Resolved against the working directory. The target folder must already exist, or the
		// FileOutputStream throws FileNotFoundException.
		File png = new File("target/start-screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Launched " + launcher.getName() + "; screen saved to " + png);
	}
}
