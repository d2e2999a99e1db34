/*
 * Robolectric tests of the menu's side screens: the first-start user screen, and the chain from
 * the menu to settings, info and the policy web page. No user is stored in setUp, so a fresh
 * OptionsActivity starts UserInfoActivity for a result when it is created. The tests take that
 * intent off the queue before following other buttons.
 */
package com.ixletra.virtualblackboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Before
	public void setUp() {
		Lectures.clean();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchTest.PERMISSIONS);
	}

	@Test
	public void theUserSavedOnFirstStartIsKnownNextTime() {
		OptionsActivity menu = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		// The user screen is built from the very intent the menu started it with.
		ShadowActivity.IntentForResult first = shadowOf(menu).getNextStartedActivityForResult();
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, first.intent).setup().get();
		((EditText) user.findViewById(R.id.txtName)).setText("Asha Rao");
		// A name without a phone is refused with a toast, and the screen stays open.
		user.findViewById(R.id.btnSave).performClick();
		assertEquals("Enter your name and phone number", ShadowToast.getTextOfLatestToast());
		assertFalse(user.isFinishing());
		((EditText) user.findViewById(R.id.txtPhone)).setText("9876543210");
		user.findViewById(R.id.btnSave).performClick();
		// With both fields filled, the screen returns RESULT_OK and finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(user).getResultCode());
		assertTrue(user.isFinishing());

		shadowOf(menu).getNextStartedActivity();
		// A second menu must read back the saved name and phone. With a user known it starts
		// nothing on its own.
		OptionsActivity again = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		assertEquals("Asha Rao 9876543210", again.user + " " + again.szphoneNo);
		assertNull(shadowOf(again).getNextStartedActivity());
		// Reopening the user screen from the menu shows the stored phone.
		again.findViewById(R.id.imgbtnUserInfo).performClick();
		UserInfoActivity edit = Lectures.next(again, UserInfoActivity.class);
		assertEquals("9876543210", ((EditText) edit.findViewById(R.id.txtPhone)).getText().toString());
	}

	@Test
	public void infoButtonLeadsToThePolicyPage() {
		OptionsActivity menu = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		// Removes the user screen that a menu without a stored user starts on creation, so the
		// next started activity is the one the info button opens.
		shadowOf(menu).getNextStartedActivity();
		menu.findViewById(R.id.imgbtnInfo).performClick();
		SettingsActivity settings = Lectures.next(menu, SettingsActivity.class);
		settings.findViewById(R.id.btnInfo).performClick();
		InfoActivity info = Lectures.next(settings, InfoActivity.class);
		// Settings closes itself once the info screen starts.
		assertTrue(settings.isFinishing());
		info.findViewById(R.id.lblPolicy).performClick();
		WebGmailActivity web = Lectures.next(info, WebGmailActivity.class);
		// The web screen shows the policy string as its title and loads the policylink URL into
		// its WebView.
		assertEquals(web.getString(R.string.policy), ((TextView) web.findViewById(R.id.lblTitle)).getText().toString());
		WebView page = web.findViewById(R.id.webView);
		assertEquals(web.getString(R.string.policylink), shadowOf(page).getLastLoadedUrl());
		web.findViewById(R.id.btnBack).performClick();
		assertTrue(web.isFinishing());
	}
}
