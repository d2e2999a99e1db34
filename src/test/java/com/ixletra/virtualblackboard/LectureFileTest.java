/*
 * Tests of the lecture file format and of the import list. A DrawingView in "new" mode records
 * touch strokes into the xml named by CommonFunctions.fileName. That xml is encrypted to .d4z, and
 * a second view in "open" mode reads it back through readD4Z. The board helper builds a view laid
 * out at 400x300, and the stroke helper turns coordinate pairs into one down event, some move
 * events and an up event. Other tests check that ClsEncryptDecrypt round-trips a lecture and
 * rejects plain or altered files. They also check that DataImportActivity lists only lectures of
 * type "import".
 */
package com.ixletra.virtualblackboard;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletra.virtualblackboard.customclass.ClsEncryptDecrypt;
import com.ixletra.virtualblackboard.customclass.CustomRowItem;
import com.ixletra.virtualblackboard.customclass.CustomStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LectureFileTest {
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Lectures.clean();
	}

	@After
	public void stopClock() {
		// Lectures.clean sets CommonFunctions.flag to false before each test, and this sets it
		// back to true after each test.
		CommonFunctions.flag = true;
	}

	static DrawingView board(Context context, String background) {
		DrawingView view = new DrawingView(context, null);
		// The background is set only when one is given, so the player view gets its background
		// from the file it reads.
		if (background != null) {
			view.setBgFirstTime(background);
		}
		// Layout fixes the view at 400x300, the size that the read-back file reports as fileWidth
		// x fileHeight.
		view.measure(400, 300);
		view.layout(0, 0, 400, 300);
		return view;
	}

	/**
	 * The arguments are x,y pairs: the first is the down point and the rest are moves. For
	 * example, 10,20,30,40,50,60 gives one M point and two L points, as the first path pattern
	 * expects.
	 */
	static void stroke(DrawingView view, int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.onTouchEvent(MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0));
		}
		// The up event repeats the last point and adds no point of its own to the path.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	@Test
	public void recordedStrokesReadBackThroughReadD4Z() throws Exception {
		String base = CommonFunctions.edusys_path + File.separator + "lecture";
		// The recorder writes its strokes into the file named here, so that file is seeded first
		// with a minimal svg holding an empty group.
		CommonFunctions.fileName = base + ".xml";
		FileOutputStream out = new FileOutputStream(CommonFunctions.fileName);
		out.write("<svg uniqueId=\"lecture\"><g/></svg>".getBytes());
		out.close();
		CommonFunctions.type = "new";
		DrawingView recorder = board(context, "background/board.png");
		stroke(recorder, 10, 20, 30, 40, 50, 60);
		recorder.setColor("#FF3333");
		recorder.setBrushSize(12);
		stroke(recorder, 100, 110, 120, 130);
		ClsEncryptDecrypt.encrypt(CommonFunctions.fileName, base + ".d4z");

		CommonFunctions.type = "open";
		DrawingView player = board(context, null);
		player.readD4Z(base + ".d4z");
		assertEquals(2, player.dList.size());
		// Each point in the path is written as x,y twice, then a tick count matched as any digits,
		// then 0 for the M point or 1 for each L point.
		assertTrue(player.dList.get(0), player.dList.get(0).matches("M10,20,10,20,\\d+,0,L30,40,30,40,\\d+,1,50,60,50,60,\\d+,1"));
		assertTrue(player.dList.get(1), player.dList.get(1).matches("M100,110,100,110,\\d+,0,L120,130,120,130,\\d+,1"));
		// the first stroke has the default pen: the view's colour and the small_size width
		CustomStyle first = player.customStyle.get(0), second = player.customStyle.get(1);
		assertEquals("#FFCC00/10/1", first.getSzColor() + "/" + first.getSzWidth() + "/" + first.getOpacity());
		// The brush size of 12 is stored scaled by the display density and rounded, so it equals
		// 12 only at density 1.
		int width = Math.round(12 * context.getResources().getDisplayMetrics().density);
		assertEquals("#FF3333/" + width + "/1", second.getSzColor() + "/" + second.getSzWidth() + "/" + second.getOpacity());
		CustomRowItem background = player.bgList.get(0);
		assertEquals("background/board.png #FFFFFF", background.getImg() + " " + background.getTitle());
		assertEquals("400x300", player.fileWidth + "x" + player.fileHeight);
	}

	@Test
	public void lectureFilesDecryptOnlyWhenTheyAreLectures() throws Exception {
		String xml = "<svg uniqueId=\"u\"><g/></svg>";
		File plain = new File(CommonFunctions.edusys_path, "u.xml");
		Files.write(plain.toPath(), xml.getBytes("UTF-8"));
		ClsEncryptDecrypt.encrypt(plain.getPath(), plain.getPath() + ".d4z");
		assertEquals(xml, ClsEncryptDecrypt.decrypt(plain.getPath() + ".d4z"));
		byte[] lecture = Files.readAllBytes(Paths.get(plain.getPath() + ".d4z"));
		// The bytes are read as ISO-8859-1, which maps every byte to a character, so the check
		// finds "svg" wherever the plain text is left in the file.
		assertTrue(!new String(lecture, "ISO-8859-1").contains("svg"));

		// Flipping the lowest bit of the last byte makes the ".bad" copy. Both the plain xml and
		// the altered copy must throw when decrypted.
		lecture[lecture.length - 1] ^= 1;
		Files.write(Paths.get(plain.getPath() + ".bad"), lecture);
		for (String notALecture : new String[] {plain.getPath(), plain.getPath() + ".bad"}) {
			try {
				ClsEncryptDecrypt.decrypt(notALecture);
				fail(notALecture + " decrypted");
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void dataImportListsTheImportedLectures() throws Exception {
		String svg = Lectures.twoStrokes(100, 100);
		// Two of the three lectures are of type "import", and only those two are listed, numbered
		// in order, with the count shown as 2/2.
		Lectures.write("20261101", "20261101_090000000", "Cells", "Biology", "import", svg, 1000);
		Lectures.write("20261102", "20261102_090000000", "Orbits", "Physics", "new", svg, 1000);
		Lectures.write("20261102", "20261102_100000000", "Sea waves", "Physics", "import", svg, 1000);
		DataImportActivity imports = Robolectric.buildActivity(DataImportActivity.class).setup().get();
		ListView list = imports.findViewById(R.id.gdList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2. Sea waves", ((CustomRowItem) list.getAdapter().getItem(1)).getTitle());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("1. Cells", ((TextView) row.findViewById(R.id.lblTitle)).getText().toString());
		assertEquals("00:02", ((TextView) row.findViewById(R.id.lblDuration)).getText().toString());
		assertEquals(imports.getString(R.string.importedfiles) + ": 2/2",
				((TextView) imports.findViewById(R.id.btnImport)).getText().toString());
		PlayListTest.tap(list, 1);
		// Tapping a row opens MainActivity with that lecture's caption.
		assertEquals("Sea waves", Lectures.started(imports, MainActivity.class).getStringExtra("szCaption"));
	}
}
