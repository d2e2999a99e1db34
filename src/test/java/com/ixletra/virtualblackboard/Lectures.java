package com.ixletra.virtualblackboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.ixletra.virtualblackboard.customclass.ClsEncryptDecrypt;

import java.io.File;
import java.io.FileWriter;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Test helpers: clean storage, and lectures written in the files' formats as the app saves them. */
public class Lectures {
	/** Robolectric's media player restarts its clock when start() is called while playing; a device's doesn't. */
	@Implements(MediaPlayer.class)
	public static class DeviceMediaPlayer extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected void start() {
			if (getState() != State.STARTED) {
				super.start();
			}
		}
	}

	/** Empties external storage and resets the app's mode. */
	static void clean() {
		CommonFunctions.DeleteRecursive(new File(CommonFunctions.ext_path));
		new File(CommonFunctions.edusys_path).mkdirs();
		CommonFunctions.type = null;
		CommonFunctions.flag = false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the last one started, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Writes a lecture: its .d4z holding the svg text, a registered .mp3 of the given length, its
	 * page in index.xml and its Page in date/pageIndex.xml. Returns its base path.
	 */
	static String write(String date, String uid, String caption, String category, String type, String svg,
			int soundMs) throws Exception {
		String folder = CommonFunctions.edusys_path + File.separator + date + File.separator + uid;
		new File(folder).mkdirs();
		String base = folder + File.separator + uid;
		FileWriter xml = new FileWriter(base + ".xml");
		xml.write(svg);
		xml.close();
		ClsEncryptDecrypt.encrypt(base + ".xml", base + ".d4z");
		new File(base + ".mp3").createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + ".mp3"),
				new ShadowMediaPlayer.MediaInfo(soundMs, 0));

		String indexPath = CommonFunctions.edusys_path + File.separator + CommonFunctions.indexXml;
		Document index = CommonFunctions.openXml(indexPath, "PageList");
		Element page = index.createElement("page");
		page.setAttribute("file", date);
		page.setAttribute("UniqueID", uid);
		page.setAttribute("caption", caption);
		page.setAttribute("time", "00:02");
		page.setAttribute("category", category);
		page.setAttribute("subcategory", "sub " + caption);
		page.setAttribute("type", type);
		page.setAttribute("authorName", "Asha");
		if (type.equals("import")) {
			page.setTextContent("shared_" + uid + ".zip");
		}
		index.getDocumentElement().appendChild(page);
		CommonFunctions.saveXML(indexPath, index);

		String pageIndexPath = CommonFunctions.edusys_path + File.separator + date + File.separator
				+ CommonFunctions.pageIndexXml;
		Document pageIndex = CommonFunctions.openXml(pageIndexPath, "PageIndex");
		Element row = pageIndex.createElement("Page");
		row.setAttribute("UniqueID", uid);
		row.setAttribute("caption", caption);
		row.setAttribute("duration", "00:02");
		pageIndex.getDocumentElement().appendChild(row);
		CommonFunctions.saveXML(pageIndexPath, pageIndex);
		return base;
	}

	/** A lecture of a w x h canvas: a red stroke at y=20 (ticks 1-3), then a thick blue one at y=60 (ticks 8-10). */
	static String twoStrokes(int w, int h) {
		return "<svg uniqueId=\"u\"><bgImg width=\"" + w + "\" height=\"" + h + "\" xlink=\"background/board.png\""
				+ " timer=\"0\" bgColor=\"#FFFFFF\" bgSVG=\"\"/><g>"
				+ "<path d=\"M10,20,10,20,1,0,L40,20,40,20,2,1,70,20,70,20,3,1\""
				+ " style=\"fill:none;stroke:#FF0000;stroke-width:6;stroke-opacity:1\"/>"
				+ "<path d=\"M10,60,10,60,8,0,L40,60,40,60,9,1,70,60,70,60,10,1\""
				+ " style=\"fill:none;stroke:#0000FF;stroke-width:10;stroke-opacity:1\"/></g></svg>";
	}
}
