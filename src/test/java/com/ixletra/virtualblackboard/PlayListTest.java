/*
 * Robolectric tests of lecture playback in MainActivity and of the list screens that open it.
 * Native graphics mode makes the board's canvasBitmap hold real pixels. The DeviceMediaPlayer
 * shadow stops the media clock from restarting when start is called while already playing.
 * Playback is driven by advancing the main looper's clock with idleFor. The titles and tap helpers
 * read and tap list rows, and ImportTest uses them too. The other tests check the newest-first
 * list, the category and search screens, and that deleting an imported lecture asks first and then
 * removes it from every index.
 */
package com.ixletra.virtualblackboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletra.virtualblackboard.customclass.CustomRowItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Lectures.DeviceMediaPlayer.class)
public class PlayListTest {
	/**
	 * Each uid begins with its date, and the three dates put Waves first, Orbits second and Cells
	 * last when listed newest first.
	 */
	static final String WAVES = "20261215_083000000", ORBITS = "20261120_083000000", CELLS = "20261101_083000000";

	@Before
	public void setUp() {
		Lectures.clean();
	}

	@After
	public void stopPlayback() {
		// Setting CommonFunctions.flag back to true after each test undoes the false that
		// Lectures.clean set before it.
		CommonFunctions.flag = true;
	}

	/**
	 * The lectures are written out of date order, so any ordering a list shows must come from the
	 * screen itself.
	 */
	void writeThree() throws Exception {
		String svg = Lectures.twoStrokes(100, 100);
		Lectures.write("20261101", CELLS, "Cells", "Biology", "import", svg, 1500);
		Lectures.write("20261215", WAVES, "Waves", "Physics", "new", svg, 1500);
		Lectures.write("20261120", ORBITS, "Orbits", "Physics", "new", svg, 1500);
	}

	static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The row titles are joined by single spaces, for example "Waves Orbits Cells".
	 */
	static String titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.append(((CustomRowItem) list.getAdapter().getItem(i)).getTitle()).append(' ');
		}
		return titles.toString().trim();
	}

	static void tap(ListView list, int position) {
		// A fresh row view is passed, and its position is used as the item id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void playDrawsBothStrokesInStepWithTheSound() throws Exception {
		CommonFunctions.type = "open";
		String base = CommonFunctions.edusys_path + "/20261201/20261201_100000000/20261201_100000000";
		Intent intent = new Intent().putExtra("filename", base).putExtra("szCaption", "Atoms").putExtra("TAG", "IndexActivity");
		MainActivity board = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		DrawingView view = board.findViewById(R.id.drawingView);
		// The lecture is written after setup so that its canvas can be sized from the laid-out
		// view.
		Lectures.write("20261201", "20261201_100000000", "Atoms", "Science", "new",
				// recorded on a screen twice as tall, the blue stroke with the highlighter
				Lectures.twoStrokes(view.getWidth(), 2 * view.getHeight()).replace("10;stroke-opacity:1", "10;stroke-opacity:0.5"), 2000);
		assertEquals("Atoms", ((TextView) board.findViewById(R.id.lblCaption)).getText().toString());

		// The lecture plays twice to check that a second Play draws again and runs to its end
		// again.
		for (int play = 0; play < 2; play++) {
			board.btnPlay.performClick();
			assertFalse(board.btnPlay.isEnabled());
			idleFor(500);
			// The canvas was recorded twice as tall as the view, so the red stroke at y=20 lands
			// at y=10 on screen, and the blue one at y=60 lands at y=30.
			assertEquals("play " + play, Color.RED, view.canvasBitmap.getPixel(40, 10));
			int bare = view.canvasBitmap.getPixel(40, 30);
			idleFor(700);
			int blue = view.canvasBitmap.getPixel(40, 30);
			// Because the blue stroke is half transparent, the pixel is only checked to have more
			// blue and less red than before it was drawn.
			assertTrue(Integer.toHexString(blue), Color.blue(blue) > Color.blue(bare) && Color.red(blue) < Color.red(bare));
			assertFalse(board.btnPlay.isEnabled());
			// After 2200 ms in total, the 2000 ms sound has ended, and Play is enabled again.
			idleFor(1000);
			assertTrue("played to its end", board.btnPlay.isEnabled());
		}
		board.onBackPressed();
		// Back returns to IndexActivity, the screen named by the TAG extra.
		Lectures.started(board, IndexActivity.class);
	}

	@Test
	public void theMenuListShowsLecturesNewestFirstAndPlaysATappedOne() throws Exception {
		writeThree();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchTest.PERMISSIONS);
		OptionsActivity menu = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		menu.findViewById(R.id.imgBtnList).performClick();
		IndexActivity index = Lectures.next(menu, IndexActivity.class);
		ListView list = index.findViewById(R.id.gdList);
		assertEquals("Waves Orbits Cells", titles(list));

		tap(list, 1);
		// Tapping Orbits finishes the list and opens the board on that lecture's
		// <date>/<uid>/<uid> path.
		assertTrue(index.isFinishing());
		MainActivity board = Lectures.next(index, MainActivity.class);
		assertEquals("Orbits", ((TextView) board.findViewById(R.id.lblCaption)).getText().toString());
		assertTrue(board.filename.endsWith("/20261120/" + ORBITS + "/" + ORBITS));
		board.btnPlay.performClick();
		assertFalse("playing", board.btnPlay.isEnabled());
		board.onBackPressed();
		IndexActivity again = Lectures.next(board, IndexActivity.class);
		// The imported-files button opens DataImportActivity, and Back from the list leads to
		// OptionsActivity.
		again.findViewById(R.id.btnImported).performClick();
		Lectures.next(again, DataImportActivity.class);
		again.onBackPressed();
		Lectures.started(index, OptionsActivity.class);
	}

	@Test
	public void categoryAndSearchScreensOrderAndFilter() throws Exception {
		writeThree();
		DataImportActivity imports = Robolectric.buildActivity(DataImportActivity.class).setup().get();
		imports.findViewById(R.id.imgbtnCategory).performClick();
		CategorySortIndexActivity byCategory = Lectures.next(imports, CategorySortIndexActivity.class);
		ListView list = byCategory.findViewById(R.id.gdList);
		// The category screen puts Biology's lecture before the two Physics ones.
		assertEquals("Cells Orbits Waves", titles(list));
		View row = list.getAdapter().getView(1, null, list);
		// The row shows "category / subcategory", and Lectures.write sets the subcategory to "sub
		// " plus the caption.
		assertEquals("Physics / sub Orbits", ((TextView) row.findViewById(R.id.lblCategory)).getText().toString());
		byCategory.onBackPressed();
		Lectures.started(byCategory, DataImportActivity.class);

		imports = Robolectric.buildActivity(DataImportActivity.class).setup().get();
		imports.findViewById(R.id.imgbtnSearch).performClick();
		SearchActivity search = Lectures.next(imports, SearchActivity.class);
		list = search.findViewById(R.id.gdList);
		search.findViewById(R.id.btnSearch).performClick();
		// An empty search only shows a toast, while "rBiT" matches Orbits despite the different
		// case.
		assertEquals("Enter the text to search for", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.txtSearch)).setText("rBiT");
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("Orbits", titles(list));
		tap(list, 0);
		MainActivity board = Lectures.next(search, MainActivity.class);
		assertEquals(ORBITS, board.getIntent().getStringExtra("szUid"));
		assertEquals("SearchActivity", board.getIntent().getStringExtra("TAG"));
	}

	@Test
	public void deletingAnImportedLectureAsksFirst() throws Exception {
		writeThree();
		// Genes shares Cells' date, so deleting Cells must leave the shared date folder's other
		// entries alone.
		Lectures.write("20261101", "20261101_093000000", "Genes", "Biology", "import", Lectures.twoStrokes(100, 100), 1000);
		// The import index is written by hand, with one "shared_<uid>" entry for each imported
		// lecture.
		Files.write(new File(CommonFunctions.importIndex).toPath(), ("<ImportIndex><file name=\"shared_" + CELLS
				+ "\"/><file name=\"shared_20261101_093000000\"/></ImportIndex>").getBytes());
		DataImportActivity imports = Robolectric.buildActivity(DataImportActivity.class).setup().get();
		ListView list = imports.findViewById(R.id.gdList);
		assertEquals("1. Cells 2. Genes", titles(list));

		// The long press is sent straight to the listener, with a null view, for row 0 (Cells).
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Lectures.idle();
		assertEquals(2, list.getAdapter().getCount());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Choosing Yes removes Cells from index.xml, from its date's pageIndex.xml and from the
		// import index, and deletes its folder. Orbits and Genes stay.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Lectures.idle();
		assertEquals("1. Genes", titles(imports.findViewById(R.id.gdList)));
		String root = CommonFunctions.edusys_path + File.separator;
		assertFalse(Lectures.read(root + "index.xml").contains(CELLS));
		assertTrue(Lectures.read(root + "index.xml").contains(ORBITS));
		assertFalse(Lectures.read(root + "20261101/pageIndex.xml").contains(CELLS));
		assertFalse(Lectures.read(CommonFunctions.importIndex).contains(CELLS));
		assertTrue(Lectures.read(CommonFunctions.importIndex).contains("20261101_093000000"));
		assertFalse(new File(root + "20261101/" + CELLS).exists());
	}

}
