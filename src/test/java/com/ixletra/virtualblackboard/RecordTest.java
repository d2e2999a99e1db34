/*
 * Robolectric tests that walk the lecture recording flow from the options menu through the
 * category screen to the drawing board, draw with simulated touches, and check the pixels and the
 * files left on disk. Before each test, setUp calls Lectures.clean, grants LaunchTest.PERMISSIONS
 * and stores a user name and phone in the default preferences. The helpers stroke, categoryScreen
 * and start build the screens in order, and SlidesTest reuses start. The tests read and set static
 * fields of CommonFunctions (type, fileName, edusys_path), so each test sets the type it needs
 * before building a board.
 */
package com.ixletra.virtualblackboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest {
	@Before
	public void setUp() {
		Lectures.clean();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchTest.PERMISSIONS);
		// With a user and a phone stored, the menu has a known user, unlike the first start in
		// ScreensTest. The name comes back as authorName in index.xml.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("user", "Asha").putString("phoneno", "555").apply();
	}

	@After
	public void stopClock() {
		// Runs after every test, failing ones included, so a later test does not start with the
		// flag a board left behind.
		CommonFunctions.flag = true;
	}

	/**
	 * One left-to-right drag at height y: down at x=20, two moves to 60 and 100, up at 100. The
	 * middle point (60, y) is where the pixel checks sample the stroke.
	 */
	static void stroke(DrawingView view, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, y, 0));
	}

	/**
	 * setup() takes the menu through create, start and resume before the capture button is
	 * clicked. The activity that click starts is returned as the category screen.
	 */
	static SelectCategoryActivity categoryScreen() {
		OptionsActivity menu = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		menu.findViewById(R.id.imgBtnCapture).performClick();
		return Lectures.next(menu, SelectCategoryActivity.class);
	}

	/**
	 * Category and subcategory are always Physics and Optics, and only the caption varies, which
	 * is why recordAndSaveALecture expects "Physics Optics" in the index.
	 */
	static MainActivity start(SelectCategoryActivity category, String caption) {
		((EditText) category.findViewById(R.id.txtCategory)).setText("Physics");
		((EditText) category.findViewById(R.id.txtSubcategory)).setText("Optics");
		((EditText) category.findViewById(R.id.txtCaption)).setText(caption);
		category.findViewById(R.id.btnStart).performClick();
		return Lectures.next(category, MainActivity.class);
	}

	@Test
	public void recordAndSaveALecture() throws Exception {
		// The board is recording sound as soon as it opens. The audio goes to
		// edusys_path/fileDate/szUid/szUid.mp3, and the lecture files are written to the same
		// folder.
		MainActivity board = start(categoryScreen(), "Lenses");
		DrawingView view = board.findViewById(R.id.drawingView);
		ShadowMediaRecorder sound = shadowOf(board.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, sound.getState());
		String folder = CommonFunctions.edusys_path + File.separator + board.fileDate + File.separator + board.szUid;
		assertEquals(folder + File.separator + board.szUid + ".mp3", sound.getOutputPath());

		// Red is drawn first, then large blue, so the saved style list must hold #FF3333 at index
		// 0 and #3399FF at index 1.
		board.findViewById(R.id.btnRed).performClick();
		stroke(view, 30);
		board.findViewById(R.id.btnBlue).performClick();
		board.findViewById(R.id.btnLarge).performClick();
		stroke(view, 80);
		// Saving must release the recorder and return to the menu.
		board.findViewById(R.id.btnSave).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, sound.getState());
		Lectures.started(board, OptionsActivity.class);

		// The save is checked in three places: the root index.xml, the per-date pageIndex.xml and
		// the category file.
		Element page = first(CommonFunctions.edusys_path + "/index.xml", "page");
		// The seven page attributes joined by single spaces, in this order: file, UniqueID,
		// caption, category, subcategory, type ("new") and authorName (the stored "Asha").
		assertEquals(board.fileDate + " " + board.szUid + " Lenses Physics Optics new Asha",
				String.join(" ", page.getAttribute("file"), page.getAttribute("UniqueID"), page.getAttribute("caption"),
						page.getAttribute("category"), page.getAttribute("subcategory"), page.getAttribute("type"),
						page.getAttribute("authorName")));
		Element row = first(CommonFunctions.edusys_path + "/" + board.fileDate + "/pageIndex.xml", "Page");
		assertEquals(board.szUid + " Lenses", row.getAttribute("UniqueID") + " " + row.getAttribute("caption"));
		assertEquals("Physics", first(CommonFunctions.category_path, "category").getAttribute("category_name"));

		// The type is switched to "open" before the player board is built, so the board reads an
		// existing lecture instead of starting one.
		CommonFunctions.type = "open";
		DrawingView player = LectureFileTest.board(board, null);
		player.readD4Z(folder + File.separator + board.szUid + ".d4z");
		// The .d4z must load while no .xml of the same uid is left beside it.
		assertFalse("only the encrypted file stays", new File(folder, board.szUid + ".xml").exists());
		// Two strokes give two path entries. The second begins at the down point of stroke(view,
		// 80), x=20 and y=80.
		assertEquals(2, player.dList.size());
		assertTrue(player.dList.get(1), player.dList.get(1).startsWith("M20,80,20,80,"));
		assertEquals("#FF3333", player.customStyle.get(0).getSzColor());
		assertEquals("#3399FF", player.customStyle.get(1).getSzColor());
		assertEquals("background/board.png", player.bgList.get(0).getImg());
	}

	/**
	 * Parses the whole file with DOM and returns the first element with that tag. When there is
	 * none, item(0) returns null, so the caller fails with a NullPointerException at getAttribute.
	 */
	static Element first(String file, String tag) throws Exception {
		return (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file))
				.getElementsByTagName(tag).item(0);
	}

	@Test
	public void anEmptyCategoryOrCaptionIsRefused() {
		SelectCategoryActivity category = categoryScreen();
		((EditText) category.findViewById(R.id.txtCaption)).setText("Lenses");
		// Only the caption is set here, so the empty category alone triggers the toast.
		category.findViewById(R.id.btnStart).performClick();
		assertEquals("Enter a category and a caption", ShadowToast.getTextOfLatestToast());
		((EditText) category.findViewById(R.id.txtCategory)).setText("Physics");
		((EditText) category.findViewById(R.id.txtCaption)).setText(" ");
		// A caption of a single space counts as empty: no activity starts and the category screen
		// stays open.
		category.findViewById(R.id.btnStart).performClick();
		assertNull(shadowOf(category).getNextStartedActivity());
		assertFalse(category.isFinishing());
	}

	@Test
	public void eraserHighlighterAndClearChangeTheBoard() throws Exception {
		// Builds the board directly from an intent with category and szCaption extras, skipping
		// the menu and category screens, so the type must be set by hand.
		CommonFunctions.type = "new";
		Intent intent = new Intent().putExtra("category", "Art").putExtra("szCaption", "Shades");
		MainActivity board = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		DrawingView view = board.findViewById(R.id.drawingView);
		// The recorder reference is kept so its state can still be checked after the board is
		// left.
		android.media.MediaRecorder recorder = board.recorder;
		board.findViewById(R.id.btnWhite).performClick();
		stroke(view, 40);
		assertEquals(Color.WHITE, view.canvasBitmap.getPixel(60, 40));

		board.findViewById(R.id.btnErase).performClick();
		board.findViewById(R.id.btnLarge).performClick();
		stroke(view, 40);
		// The large eraser over the same line leaves (60, 40) transparent. The second click on
		// btnErase must turn erasing off again, or the highlighter stroke below would not show.
		assertEquals(Color.TRANSPARENT, view.canvasBitmap.getPixel(60, 40));
		board.findViewById(R.id.btnErase).performClick();

		board.findViewById(R.id.btnHighlight).performClick();
		stroke(view, 90);
		int highlight = view.canvasBitmap.getPixel(60, 90);
		// On screen the highlight pixel is fully opaque and not white, while the lecture file
		// records the stroke at half opacity. The hex value is the failure message.
		assertTrue(Integer.toHexString(highlight), highlight != Color.WHITE && Color.alpha(highlight) == 255);
		// Reads the lecture file as it stands before any save.
		String xml = new String(java.nio.file.Files.readAllBytes(new File(CommonFunctions.fileName).toPath()));
		assertTrue(xml, xml.contains("stroke-opacity:0.5\"/></g>"));

		// Clear wipes the whole bitmap: both the highlighted pixel and the untouched (200, 200)
		// must end up transparent.
		board.findViewById(R.id.btnClear).performClick();
		assertEquals(Color.TRANSPARENT, view.canvasBitmap.getPixel(60, 90));
		assertEquals(Color.TRANSPARENT, view.canvasBitmap.getPixel(200, 200));
		// Back without saving: the sound stops, nothing is listed, the menu opens
		board.onBackPressed();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		// Leaving without saving must write no root index.xml.
		assertFalse(new File(CommonFunctions.edusys_path, "index.xml").exists());
		Lectures.started(board, OptionsActivity.class);
	}
}
