/*
 * Robolectric tests for importing lectures that another device shared as zip files. In setUp, two
 * lectures are written and each is exported through OptionsActivity's export calls. Each export is
 * zipped into the download folder as vb_<uid>.zip, and then the lecture storage is emptied so that
 * only the zips remain. The tests go from DataImportActivity to its browse list, tap zips, and
 * follow the activities each tap starts. They check the restored files, the import list, the
 * import index, and the toasts for repeated, broken or missing files.
 */
package com.ixletra.virtualblackboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
	/**
	 * These are the uids of the two shared lectures. The first row of the browse list is expected
	 * to be FIRST's zip.
	 */
	static final String FIRST = "20261110_080000000", SECOND = "20261111_080000000";

	@Before
	public void setUp() throws Exception {
		Lectures.clean();
		// share writes its zip with a FileOutputStream, so the download folder must exist before
		// share runs.
		new File(CommonFunctions.dwnpath).mkdirs();
		String svg = Lectures.twoStrokes(100, 100);
		Lectures.write("20261110", FIRST, "Rivers", "Geography", "new", svg, 1000);
		Lectures.write("20261111", SECOND, "Mountains", "Geography", "new", svg, 1000);
		share("20261110", FIRST);
		share("20261111", SECOND);
		// another device: only the shared zips are there
		CommonFunctions.DeleteRecursive(new File(CommonFunctions.edusys_path));
		// The root folder exists again but holds no lecture folders and no index.xml, so every
		// lecture a test finds must have come from a zip.
		new File(CommonFunctions.edusys_path).mkdirs();
	}

	/** Lays out the lecture with OptionsActivity's export calls and zips it into the download folder. */
	static void share(String date, String uid) throws Exception {
		// The activity is built without being set up, so no lifecycle runs; only its fields and
		// the two export methods are used.
		OptionsActivity exporter = Robolectric.buildActivity(OptionsActivity.class).get();
		exporter.fileDate = date;
		exporter.fileTime = uid;
		exporter.datePathIndex = CommonFunctions.edusys_path + File.separator + date;
		// zipPath is cleared first so that the walk below packs only this lecture's export and not
		// one left from the previous share call.
		CommonFunctions.DeleteRecursive(new File(CommonFunctions.zipPath));
		exporter.readAvailableIndex();
		exporter.readAvailablePageIndex();
		Path folder = new File(CommonFunctions.zipPath).toPath();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(CommonFunctions.dwnpath + "vb_" + uid + ".zip"));
		// Files.walk gives a Stream, and the cast of its iterator method reference lets a for-each
		// loop run over it. Entry names are relative to zipPath, so the zip keeps the exported
		// folder layout.
		for (Path file : (Iterable<Path>) Files.walk(folder).filter(Files::isRegularFile)::iterator) {
			zip.putNextEntry(new ZipEntry(folder.relativize(file).toString()));
			zip.write(Files.readAllBytes(file));
		}
		// Closing the stream writes the zip's central directory; the import reads the file only
		// after this.
		zip.close();
	}

	/**
	 * Lectures.next throws an AssertionError if the Browse click started any activity other than
	 * BrowseActivity.
	 */
	static BrowseActivity browse() {
		DataImportActivity imports = Robolectric.buildActivity(DataImportActivity.class).setup().get();
		imports.findViewById(R.id.btnBrowse).performClick();
		return Lectures.next(imports, BrowseActivity.class);
	}

	@Test
	public void sharedLecturesAreListedAndImported() throws Exception {
		BrowseActivity browse = browse();
		ListView files = browse.findViewById(R.id.gdList);
		assertEquals(2, files.getAdapter().getCount());
		assertEquals("vb_" + FIRST + ".zip", files.getAdapter().getItem(0));
		// Tapping a zip imports it and returns to DataImportActivity, so the second import needs a
		// fresh browse list.
		PlayListTest.tap(files, 0);
		Lectures.next(browse, DataImportActivity.class);
		browse = browse();
		PlayListTest.tap(browse.findViewById(R.id.gdList), 1);

		DataImportActivity imports = Lectures.next(browse, DataImportActivity.class);
		assertEquals("1. Rivers 2. Mountains", PlayListTest.titles(imports.findViewById(R.id.gdList)));
		assertEquals(imports.getString(R.string.importedfiles) + ": 2/2",
				((TextView) imports.findViewById(R.id.btnImport)).getText().toString());
		// An imported lecture is restored under <date>/<uid>/<uid>, with both its .d4z and its
		// .mp3.
		String lecture = CommonFunctions.edusys_path + "/20261111/" + SECOND + "/" + SECOND;
		assertTrue(new File(lecture + ".d4z").exists() && new File(lecture + ".mp3").exists());
		assertTrue(Lectures.read(CommonFunctions.importIndex).contains("name=\"vb_" + SECOND + "\""));
	}

	@Test
	public void aFileIsImportedOnceAndABrokenZipChangesNothing() throws Exception {
		BrowseActivity browse = browse();
		PlayListTest.tap(browse.findViewById(R.id.gdList), 0);
		// The started intent is taken off the queue here so that the assertNull below sees only
		// what the repeated tap starts.
		shadowOf(browse).getNextStartedActivity();
		// This snapshot lets the test prove that the broken zip leaves index.xml unchanged.
		String index = Lectures.read(CommonFunctions.edusys_path + "/index.xml");

		browse = browse();
		PlayListTest.tap(browse.findViewById(R.id.gdList), 0);
		assertEquals("This file is already imported", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(browse).getNextStartedActivity());

		// The file has a shared-zip name with a later uid but holds plain text, so it appears as
		// the third row, at position 2.
		Files.write(new File(CommonFunctions.dwnpath + "vb_20261112_080000000.zip").toPath(), "not a zip".getBytes());
		browse = browse();
		PlayListTest.tap(browse.findViewById(R.id.gdList), 2);
		assertEquals("This file is not a shared lecture", ShadowToast.getTextOfLatestToast());
		assertFalse(browse.isFinishing());
		assertEquals(index, Lectures.read(CommonFunctions.edusys_path + "/index.xml"));

		// With the download folder gone, browsing shows only a toast.
		CommonFunctions.DeleteRecursive(new File(CommonFunctions.dwnpath));
		browse();
		assertEquals("No file available", ShadowToast.getTextOfLatestToast());
	}
}
