/*
 * Robolectric tests of what happens when the app starts in OptionsActivity. They cover the
 * permission request and its answers, the user-info prompt, and creation of the storage folders.
 * They also cover the menu's buttons, InfoActivity's links that need a network, the
 * uncaught-exception reporter, and InternetDetector. The launch helper must grant permissions and
 * save user preferences before setup, because setup runs onCreate, which reads both. The answer
 * helper replays the last permission request with chosen results. The click helper presses a
 * button on the latest dialog and then drains the main looper.
 */
package com.ixletra.virtualblackboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * These are the four permissions the menu requests; the first test checks that the request
	 * holds exactly four. PlayListTest grants the same set.
	 */
	static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Lectures.clean();
		// Lectures.clean recreates edusys_path, so it is deleted again here. This lets the first
		// test prove that the folders appear only after the permissions are granted.
		CommonFunctions.DeleteRecursive(new File(CommonFunctions.edusys_path));
	}

	OptionsActivity launch(boolean granted, boolean userSaved) {
		if (granted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		}
		if (userSaved) {
			// Only when both "user" and "phoneno" are saved does a launch with permissions start
			// no user-info screen.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user", "Asha")
					.putString("phoneno", "555").apply();
		}
		return Robolectric.buildActivity(OptionsActivity.class).setup().get();
	}

	void answer(OptionsActivity menu, int... results) {
		// The request's own code and permission array are passed back so the activity matches the
		// result to its request. The results must follow the order of PERMISSIONS.
		ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
		menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs any work that the button's handler posted to the main looper, so its effects
		// are visible to the next assertion.
		Lectures.idle();
	}

	@Test
	public void launchAsksForPermissionsThenForTheUserAndMakesTheFolders() {
		OptionsActivity menu = launch(false, false);
		assertNotNull(menu.findViewById(R.id.imgBtnCapture));
		assertEquals(4, shadowOf(menu).getLastRequestedPermission().requestedPermissions.length);
		// The permission request shows up as a started ACTION_REQUEST_PERMISSIONS intent. Nothing
		// else is started yet, and no folder exists.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(menu).getNextStartedActivity().getAction());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(new File(CommonFunctions.edusys_path).exists());

		int g = PackageManager.PERMISSION_GRANTED;
		// With all four granted, the menu creates reg_path and asks for the user with
		// startActivityForResult and request code 1.
		answer(menu, g, g, g, g);
		ShadowActivity.IntentForResult user = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(UserInfoActivity.class.getName(), user.intent.getComponent().getClassName());
		assertEquals(1, user.requestCode);
		assertTrue(new File(CommonFunctions.reg_path).isDirectory());

		// A pending started intent is taken off the queue before the next launch, so each check
		// below sees only that launch's intents.
		shadowOf(menu).getNextStartedActivity();
		OptionsActivity granted = launch(true, false);
		assertEquals(1, shadowOf(granted).getNextStartedActivityForResult().requestCode);
		shadowOf(menu).getNextStartedActivity();
		// With permissions granted and a user saved, the launch starts nothing.
		OptionsActivity known = launch(true, true);
		assertNull(shadowOf(known).getNextStartedActivity());
	}

	@Test
	public void deniedPermissionsAreExplainedOrCloseTheApp() {
		int d = PackageManager.PERMISSION_DENIED, g = PackageManager.PERMISSION_GRANTED;
		OptionsActivity menu = launch(false, false);
		// When every permission is denied, a dialog explains the permissions. Its positive button
		// makes a new request, which is checked with assertNotSame, and its negative button
		// finishes the menu.
		answer(menu, d, d, d, d);
		ShadowActivity.PermissionsRequest first = shadowOf(menu).getLastRequestedPermission();
		click(DialogInterface.BUTTON_POSITIVE);
		assertNotSame(first, shadowOf(menu).getLastRequestedPermission());
		assertFalse(menu.isFinishing());
		answer(menu, d, d, d, d);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(menu.isFinishing());

		OptionsActivity some = launch(false, false);
		// When only one of the four is denied, the app shows a toast that points to settings, and
		// the menu finishes.
		answer(some, g, d, g, g);
		assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
		assertTrue(some.isFinishing());
	}

	@Test
	public void menuButtonsOpenTheirScreens() throws Exception {
		OptionsActivity menu = launch(true, true);
		ShadowActivity shadow = shadowOf(menu);

		menu.findViewById(R.id.imgBtnList).performClick();
		// With no lecture on storage, the list button shows only a toast. Once one lecture is
		// written, it opens IndexActivity and sets the mode to "open".
		assertEquals("No file available", ShadowToast.getTextOfLatestToast());
		Lectures.clean();
		Lectures.write("20261201", "20261201_100000000", "Atoms", "Science", "new", Lectures.twoStrokes(100, 100), 1000);
		menu.findViewById(R.id.imgBtnList).performClick();
		Intent list = Lectures.started(menu, IndexActivity.class);
		assertEquals("OptionsActivity", list.getStringExtra("TAG"));
		assertEquals("open", CommonFunctions.type);

		menu = launch(true, true);
		shadow = shadowOf(menu);
		menu.findViewById(R.id.imgbtnInfo).performClick();
		Lectures.started(menu, SettingsActivity.class);
		menu.findViewById(R.id.imgbtnUserInfo).performClick();
		// The user-info button starts an activity tagged with OptionsActivity, but the test does
		// not check that activity's class.
		assertEquals("OptionsActivity", shadow.getNextStartedActivity().getStringExtra("TAG"));
		menu.findViewById(R.id.imgbtnSlide).performClick();
		Intent slide = Lectures.started(menu, DocumentBrowseIndexActivity.class);
		assertEquals("OptionsActivity", slide.getStringExtra("TAG"));

		menu.findViewById(R.id.imgBtnEmail).performClick();
		// The email button asks first, and its positive answer opens a link that ends with the pro
		// app's package id.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadow.getNextStartedActivity().getDataString().endsWith("id=com.ixletra.virtualblackboardpro"));

		// the cast button opens the system's Wi-Fi display settings
		ResolveInfo info = new ResolveInfo();
		// A system settings package is installed, and a ResolveInfo is registered for
		// ACTION_WIFI_DISPLAY_SETTINGS, so the shadow package manager can resolve the cast
		// button's intent to that component.
		info.activityInfo = new ActivityInfo();
		PackageInfo settings = new PackageInfo();
		settings.packageName = info.activityInfo.packageName = "com.android.settings";
		info.activityInfo.name = "com.android.settings.WifiDisplaySettings";
		settings.applicationInfo = info.activityInfo.applicationInfo = new ApplicationInfo();
		settings.applicationInfo.packageName = settings.packageName;
		settings.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(menu.getPackageManager()).installPackage(settings);
		shadowOf(menu.getPackageManager()).addResolveInfoForIntent(
				new Intent(OptionsActivity.ACTION_WIFI_DISPLAY_SETTINGS), info);
		menu.findViewById(R.id.imgbtnCast).performClick();
		assertEquals(info.activityInfo.name, shadow.getNextStartedActivity().getComponent().getClassName());

		// help and Back ask before leaving: No stays, Yes closes
		menu.findViewById(R.id.imgBtnHelp).performClick();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());

		OptionsActivity capture = launch(true, true);
		// The capture button sets the mode to "new", opens SelectCategoryActivity and finishes the
		// menu.
		capture.findViewById(R.id.imgBtnCapture).performClick();
		assertEquals("new", CommonFunctions.type);
		Lectures.started(capture, SelectCategoryActivity.class);
		assertTrue(capture.isFinishing());
	}

	@Test
	public void infoLinksNeedANetwork() {
		ActivityController<InfoActivity> controller = Robolectric.buildActivity(InfoActivity.class).setup();
		InfoActivity info = controller.get();
		// These three arrays are read by the same index. Clicking links[i] must start
		// WebGmailActivity with urls[i] as "url" and titles[i] as "title".
		int[] links = {R.id.lblHelp, R.id.lblPolicy, R.id.lblTerms, R.id.lblWebsite, R.id.lblTechnical};
		int[] urls = {R.string.helplink, R.string.policylink, R.string.termslink, R.string.websitelink, R.string.technicallink};
		int[] titles = {R.string.help, R.string.policy, R.string.terms, R.string.website, R.string.technical};
		for (int i = 0; i < links.length; i++) {
			info.findViewById(links[i]).performClick();
			Intent web = Lectures.started(info, WebGmailActivity.class);
			assertEquals(info.getString(urls[i]), web.getStringExtra("url"));
			assertEquals(info.getString(titles[i]), web.getStringExtra("title"));
		}
		// Once the default network is marked inactive, a link click starts nothing and shows
		// connection_msg instead.
		shadowOf((ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		info.findViewById(R.id.lblPolicy).performClick();
		assertNull(shadowOf(info).getNextStartedActivity());
		assertEquals(info.getString(R.string.connection_msg), ShadowToast.getTextOfLatestToast());

		// The settings button opens SettingsActivity and finishes InfoActivity. A second instance
		// is used for the back button, because the first is already finishing.
		info.findViewById(R.id.btnSettings).performClick();
		Lectures.started(info, SettingsActivity.class);
		assertTrue(info.isFinishing());
		InfoActivity other = Robolectric.buildActivity(InfoActivity.class).setup().get();
		other.findViewById(R.id.imgbtnBack).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void anUncaughtExceptionIsReportedThenPassedOn() throws Exception {
		// A one-element array lets the lambda record the Throwable it receives.
		Throwable[] passedOn = new Throwable[1];
		// This handler is set before launch, so the app's handler is installed on top of it. After
		// reporting, the app's handler must pass the crash on to this one.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
		launch(true, true);
		RuntimeException crash = new RuntimeException("board broke");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(crash, passedOn[0]);
		// Reporting writes exactly one file under Crash_Reports in external storage, and the file
		// contains the exception's message.
		File[] reports = new File(Environment.getExternalStorageDirectory(), "Crash_Reports").listFiles();
		assertEquals(1, reports.length);
		assertTrue(new String(Files.readAllBytes(reports[0].toPath())).contains("board broke"));
	}

	@Test
	public void internetDetectorCountsOnlyConnectedMobileOrWifi() {
		// InternetDetector returns true only when the Wi-Fi or mobile entry is connected. The
		// trace runs: mobile disconnected with no Wi-Fi gives false; connected Ethernet still
		// gives false; disconnected Wi-Fi gives false; connected Wi-Fi gives true; then
		// disconnected Wi-Fi with connected mobile gives true.
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager shadow = shadowOf(manager);
		InternetDetector detector = new InternetDetector(app);
		shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFalse(detector.checkMobileInternetConn());
		shadow.setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, network(ConnectivityManager.TYPE_ETHERNET, true));
		assertFalse(detector.checkMobileInternetConn());
		shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		assertFalse(detector.checkMobileInternetConn());
		shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		assertTrue(detector.checkMobileInternetConn());
		shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
		assertTrue(detector.checkMobileInternetConn());
	}

	static NetworkInfo network(int type, boolean connected) {
		// The NetworkInfo takes the given type and subtype 0, and is always available. Its
		// detailed state and its connected flag both follow the connected argument.
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
	}
}
