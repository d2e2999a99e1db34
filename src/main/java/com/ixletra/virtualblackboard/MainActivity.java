/*
 * Runs the blackboard in the mode set by CommonFunctions.type. In new mode startLecture creates
 * date/UniqueID/UniqueID.xml under edusys_path, an svg with one empty g, and records microphone
 * sound beside it; the toolbar buttons set DrawingView's pen. Save stops the recorder, encrypts
 * the xml into the .d4z, deletes the xml, adds the lecture to both index files and leaves. In open
 * mode only the play button shows, and it passes the .d4z and .mp3 of the filename extra to
 * DrawingView. The static current field is set in onCreate and lets DrawingView's callbacks reach
 * this screen's play button.
 */
package com.ixletra.virtualblackboard;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixletra.virtualblackboard.customclass.ClsEncryptDecrypt;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The blackboard. In "new" mode it records a lecture (strokes through DrawingView, sound through
 * MediaRecorder) and saves it; in "open" mode it plays the lecture that the bundle names.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/** The blackboard on screen, told by DrawingView when playback starts and ends. */
	static MainActivity current;
	DrawingView drawingView;
	Button btnPlay;
	MediaRecorder recorder;
	/**
	 * filename is the lecture's base path without extension; TAG names the screen to return to.
	 */
	String TAG, filename, szUid, fileDate, szCaption;
	/**
	 * Tells a first play, which loads the files, from a replay.
	 */
	boolean played = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		// Falls back to an empty bundle, whose getString returns the default or null.
		Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		TAG = bundle.getString("TAG", "OptionsActivity");
		szCaption = bundle.getString("szCaption");
		filename = bundle.getString("filename");
		if (CommonFunctions.type == "new") {
			try {
				// Runs before setContentView; it only needs the store folder and the recorder.
				startLecture();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setContentView(R.layout.activity_main);
		drawingView = findViewById(R.id.drawingView);
		((TextView) findViewById(R.id.lblCaption)).setText(szCaption);
		btnPlay = findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		if (CommonFunctions.type == "new") {
			// Uses the bundled board image unless SelectCategoryActivity passed on a document's
			// bgImage.
			drawingView.setBgFirstTime(bundle.getString("bgImage", "background/board.png"));
			findViewById(R.id.btnSave).setVisibility(View.VISIBLE);
			findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
			// The toolbar's first child holds the tool buttons; each is sent to onClick, which
			// dispatches by id.
			ViewGroup tools = (ViewGroup) ((ViewGroup) findViewById(R.id.toolbar)).getChildAt(0);
			for (int i = 0; i < tools.getChildCount(); i++) {
				tools.getChildAt(i).setOnClickListener(this);
			}
		} else {
			btnPlay.setVisibility(View.VISIBLE);
		}
	}

	/** Makes the lecture's folder and file, and starts recording the sound beside it. */
	void startLecture() throws Exception {
		// The date folder name is the UniqueID up to its first underscore, so "A_B" gives "A".
		szUid = CommonFunctions.getCurrentTime();
		fileDate = szUid.split("_")[0];
		File folder = new File(CommonFunctions.edusys_path + File.separator + fileDate + File.separator + szUid);
		folder.mkdirs();
		filename = folder.getPath() + File.separator + szUid;
		// save() reads this path back to encrypt it.
		CommonFunctions.fileName = filename + ".xml";
		Document document = CommonFunctions.openXml(CommonFunctions.fileName, "svg");
		document.getDocumentElement().setAttribute("uniqueId", szUid);
		// PointCordinateContainer appends each stroke to item(0) of g, so g must exist before the
		// first stroke.
		document.getDocumentElement().appendChild(document.createElement("g"));
		CommonFunctions.saveXML(CommonFunctions.fileName, document);

		// MediaRecorder needs this order: source, format, encoder, output, prepare, start; it
		// throws IllegalStateException otherwise.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// MPEG-4 with AAC sound; playback opens the same .mp3 path.
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(filename + ".mp3");
		recorder.prepare();
		recorder.start();
	}

	public static void playbackStarted() {
		current.btnPlay.setEnabled(false);
	}

	public static void playbackEnded() {
		current.btnPlay.setEnabled(true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnWhite:
		case R.id.btnYellow:
		case R.id.btnRed:
		case R.id.btnBlue:
			drawingView.setColor((String) v.getTag());
			break;
		case R.id.btnSmall:
		case R.id.btnMedium:
		case R.id.btnLarge:
			// The size comes from the button's tag string; a tag that is not a number throws
			// NumberFormatException.
			drawingView.setBrushSize(Float.parseFloat((String) v.getTag()));
			break;
		case R.id.btnErase:
			// Erasing follows the toggle's checked state.
			drawingView.setErase(((ToggleButton) v).isChecked());
			break;
		case R.id.btnHighlight:
			drawingView.setAlphaPaint();
			break;
		case R.id.btnClear:
			drawingView.clearCanvas();
			break;
		case R.id.btnSave:
			save();
			break;
		case R.id.btnPlay:
			try {
				// The first play reads the lecture; a replay starts the same one again.
				if (!played) {
					played = true;
					drawingView.setDrawing(filename + ".d4z", filename + ".mp3");
				} else {
					// A replay reloads the sound, disables Play itself, and restarts the drawing
					// from the .d4z.
					drawingView.initmp3(filename + ".mp3");
					playbackStarted();
					drawingView.seekUpdation(filename + ".d4z");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/** Encrypts the recording into the .d4z and lists the lecture in index.xml and its date's pageIndex.xml. */
	void save() {
		// Stopping first finishes the sound file before the lecture is listed.
		stopRecording();
		try {
			ClsEncryptDecrypt.encrypt(CommonFunctions.fileName, filename + ".d4z");
			// Only the encrypted .d4z is kept.
			new File(CommonFunctions.fileName).delete();
			// nTime counts 100 ms ticks: 754 ticks give 75 seconds, formatted as "01:15".
			int seconds = DrawingView.nTime / 10;
			String duration = String.format("%02d:%02d", seconds / 60, seconds % 60);
			// The category and subcategory extras come from SelectCategoryActivity.
			Bundle bundle = getIntent().getExtras();

			String indexPath = CommonFunctions.edusys_path + File.separator + CommonFunctions.indexXml;
			Document index = CommonFunctions.openXml(indexPath, "PageList");
			Element page = index.createElement("page");
			page.setAttribute("file", fileDate);
			page.setAttribute("UniqueID", szUid);
			page.setAttribute("caption", szCaption);
			page.setAttribute("time", duration);
			page.setAttribute("category", bundle.getString("category"));
			page.setAttribute("subcategory", bundle.getString("subcategory"));
			// BrowseActivity marks imported lectures "import" instead.
			page.setAttribute("type", "new");
			// The author is the name saved by UserInfoActivity, or empty if none.
			page.setAttribute("authorName", PreferenceManager.getDefaultSharedPreferences(this)
					.getString(getString(R.string.user), ""));
			page.setAttribute("authorPhoto", "");
			page.setAttribute("emailID", "");
			index.getDocumentElement().appendChild(page);
			CommonFunctions.saveXML(indexPath, index);

			String pageIndexPath = CommonFunctions.edusys_path + File.separator + fileDate + File.separator
					+ CommonFunctions.pageIndexXml;
			Document pageIndex = CommonFunctions.openXml(pageIndexPath, "PageIndex");
			Element row = pageIndex.createElement("Page");
			row.setAttribute("UniqueID", szUid);
			row.setAttribute("caption", szCaption);
			row.setAttribute("duration", duration);
			pageIndex.getDocumentElement().appendChild(row);
			CommonFunctions.saveXML(pageIndexPath, pageIndex);
			Toast.makeText(this, "Lecture saved", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "The lecture could not be saved", Toast.LENGTH_LONG).show();
		}
		// Leaves whether or not saving succeeded.
		leave();
	}

	void stopRecording() {
		// recorder is null in open mode and after a stop, so save() followed by leave() stops it
		// only once.
		if (recorder != null) {
			try {
				// stop throws when nothing was recorded; the recorder is still released below.
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		drawingView.mPlayer.release();
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	/** Stops the sound and DrawingView's clock, and returns to the screen that TAG names. */
	void leave() {
		stopRecording();
		CommonFunctions.flag = true;
		Intent intent = new Intent().setClassName(this, getPackageName() + "." + TAG);
		// CLEAR_TOP brings back an existing instance of the target and removes the screens above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
