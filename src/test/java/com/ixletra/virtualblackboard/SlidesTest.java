/*
 * Robolectric tests of the slide path: image files in CommonFunctions.documentFolder are listed by
 * DocumentBrowseIndexActivity, and tapping one leads through the category screen to a board whose
 * lecture file uses that image as its background. setUp creates the document folder after
 * Lectures.clean, so the browser always has a folder to list. An empty folder must end in a toast.
 */
package com.ixletra.virtualblackboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlidesTest {
	@Before
	public void setUp() {
		Lectures.clean();
		// The folder is created even for the test that leaves it empty.
		new File(CommonFunctions.documentFolder).mkdirs();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchTest.PERMISSIONS);
	}

	@After
	public void stopClock() {
		CommonFunctions.flag = true;
	}

	static DocumentBrowseIndexActivity slides() {
		OptionsActivity menu = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		menu.findViewById(R.id.imgbtnSlide).performClick();
		return Lectures.next(menu, DocumentBrowseIndexActivity.class);
	}

	@Test
	public void aLectureStartsOnTheTappedImage() throws Exception {
		// All three files hold the same PNG bytes, so only the names differ. The list keeps 2 of
		// the 3, dropping notes.txt, with map.jpg at position 1.
		for (String name : new String[] {"cell.png", "notes.txt", "map.jpg"}) {
			Files.copy(Paths.get("src/main/assets/background/board.png"), Paths.get(CommonFunctions.documentFolder, name));
		}
		DocumentBrowseIndexActivity slides = slides();
		ListView images = slides.findViewById(R.id.gdList);
		assertEquals(2, images.getAdapter().getCount());
		assertEquals("map.jpg", images.getAdapter().getItem(1));
		// Tapping an image sets the type to "new" and opens the category screen.
		PlayListTest.tap(images, 1);
		assertEquals("new", CommonFunctions.type);

		MainActivity board = RecordTest.start(Lectures.next(slides, SelectCategoryActivity.class), "Map");
		String xml = Lectures.read(CommonFunctions.fileName);
		// The bgImg element in the lecture file must point at vblackboard/document/map.jpg.
		assertTrue(xml, xml.matches(".*<bgImg [^>]*xlink=\"vblackboard/document/map.jpg\".*"));
		// Leaves the board without saving.
		board.onBackPressed();
	}

	@Test
	public void anEmptyDocumentFolderSaysSo() {
		DocumentBrowseIndexActivity slides = slides();
		// With no files, opening the browser shows this toast, and back closes it.
		assertEquals("No file available", ShadowToast.getTextOfLatestToast());
		slides.onBackPressed();
		assertTrue(slides.isFinishing());
	}
}
