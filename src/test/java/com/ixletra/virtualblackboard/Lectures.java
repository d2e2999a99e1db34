package com.ixletra.virtualblackboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.ixletra.virtualblackboard.customclass.ClsEncryptDecrypt;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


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
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** The intent that started the next activity, which must be of the type. */
	static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return intent;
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
		Files.write(new File(base + ".xml").toPath(), svg.getBytes("UTF-8"));
		ClsEncryptDecrypt.encrypt(base + ".xml", base + ".d4z");
		new File(base + ".mp3").createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + ".mp3"),
				new ShadowMediaPlayer.MediaInfo(soundMs, 0));

		String root = CommonFunctions.edusys_path + File.separator;
		append(root + CommonFunctions.indexXml, "PageList", "<page file=\"" + date + "\" UniqueID=\"" + uid
				+ "\" caption=\"" + caption + "\" time=\"00:02\" category=\"" + category + "\" subcategory=\"sub "
				+ caption + "\" type=\"" + type + "\" authorName=\"Asha\">" + (type.equals("import") ? "shared" : "") + "</page>");
		append(root + date + File.separator + CommonFunctions.pageIndexXml, "PageIndex",
				"<Page UniqueID=\"" + uid + "\" caption=\"" + caption + "\" duration=\"00:02\"/>");
		return base;
	}

	static void append(String path, String root, String element) throws Exception {
		File file = new File(path);
		String xml = file.exists() ? read(path) : "<" + root + "></" + root + ">";
		Files.write(file.toPath(), xml.replace("</" + root + ">", element + "</" + root + ">").getBytes("UTF-8"));
	}

	static String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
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
