/*
 * Builds the lecture list from the store's index.xml and hands a tapped lecture to MainActivity
 * for playback. onCreate reads the index, then calls sort and show, the two steps that subclasses
 * override. Subclasses also set TAG, backTag and layoutId in instance initializers, which run
 * before onCreate reads them. A read failure is only logged, so rows read before it are still
 * sorted and shown.
 */
package com.ixletra.virtualblackboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixletra.virtualblackboard.customadapter.CustomImageAdapter;
import com.ixletra.virtualblackboard.customclass.CustomRowItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every lecture of index.xml, newest first; a tap plays it. CategorySortIndexActivity and
 * SearchActivity show the same lectures in another order or filtered.
 */
public class IndexActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	ListView gdList;
	/**
	 * The full list; SearchActivity filters it into a separate list for display.
	 */
	ArrayList<CustomRowItem> list = new ArrayList<CustomRowItem>();
	String path = CommonFunctions.edusys_path;
	/**
	 * Sent to MainActivity as its TAG, so leave() there returns to this screen by its simple class
	 * name.
	 */
	String TAG = "IndexActivity";
	/** The screen that Back returns to when the intent names none. */
	String backTag = "OptionsActivity";
	/**
	 * setContentView uses this layout, which must hold btnImported and gdList.
	 */
	int layoutId = R.layout.activity_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		// An intent TAG overrides the default and the subclass value.
		if (getIntent().getStringExtra("TAG") != null) {
			backTag = getIntent().getStringExtra("TAG");
		}
		findViewById(R.id.btnImported).setOnClickListener(this);
		gdList = findViewById(R.id.gdList);
		gdList.setOnItemClickListener(this);
		try {
			readIndex();
		} catch (Exception e) {
			e.printStackTrace();
		}
		sort(list);
		show(list);
	}

	/** Reads each page of index.xml, with the caption and duration of its date's pageIndex.xml. */
	void readIndex() throws Exception {
		NodeList pages = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(path + File.separator + CommonFunctions.indexXml)).getElementsByTagName("page");
		for (int i = 0; i < pages.getLength(); i++) {
			Element page = (Element) pages.item(i);
			String file = page.getAttribute("file");
			String uid = page.getAttribute("UniqueID");
			String caption = page.getAttribute("caption");
			String duration = page.getAttribute("time");
			File pageIndex = new File(path + File.separator + file + File.separator + CommonFunctions.pageIndexXml);
			if (pageIndex.exists()) {
				NodeList rows = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pageIndex)
						.getElementsByTagName("Page");
				for (int j = 0; j < rows.getLength(); j++) {
					Element row = (Element) rows.item(j);
					// A matching Page's caption and duration replace index.xml's caption and time;
					// the last match wins.
					if (uid.equals(row.getAttribute("UniqueID"))) {
						caption = row.getAttribute("caption");
						duration = row.getAttribute("duration");
					}
				}
			}
			// img is path/date/UniqueID/UniqueID, the base name to which MainActivity appends .d4z
			// and .mp3.
			list.add(new CustomRowItem(path + File.separator + file + File.separator + uid + File.separator + uid,
					caption, duration, page.getAttribute("category"), page.getAttribute("subcategory"),
					page.getTextContent(), page.getAttribute("authorName"), page.getAttribute("authorPhoto"),
					page.getAttribute("emailID"), 0, ""));
		}
	}

	/** Newest first: each row's path names its date folder, then its UniqueID, a time. */
	void sort(ArrayList<CustomRowItem> rows) {
		// Compares descending; every row shares the store prefix, so the date folder, then the
		// UniqueID, decides.
		Collections.sort(rows, (first, second) -> second.getImg().compareTo(first.getImg()));
	}

	void show(ArrayList<CustomRowItem> rows) {
		gdList.setAdapter(new CustomImageAdapter(this, R.layout.custom_row_image, rows));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CustomRowItem rowItem = (CustomRowItem) parent.getItemAtPosition(position);
		// "open" makes MainActivity show the play button instead of recording.
		CommonFunctions.type = "open";
		// For ".../D/U/U", the last part gives U and the third from the end gives D.
		String uid[] = rowItem.getImg().split(File.separator);
		Bundle bundle = new Bundle();
		bundle.putString("TAG", TAG);
		bundle.putString("authorName", rowItem.getAuthor());
		bundle.putString("authorPhoto", rowItem.getAuthorPhoto());
		bundle.putString("filename", rowItem.getImg());
		bundle.putString("szCaption", rowItem.getTitle());
		bundle.putString("duration", rowItem.getDuration());
		bundle.putString("szUid", uid[uid.length - 1]);
		bundle.putString("fileDate", uid[uid.length - 3]);
		startActivity(new Intent(this, MainActivity.class).putExtras(bundle));
		finish();
	}

	/** The imported lectures' list. */
	public void onClick(View v) {
		startActivity(new Intent(this, DataImportActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		// backTag must be the simple name of an activity in this package; "OptionsActivity"
		// becomes the package name plus ".OptionsActivity".
		startActivity(new Intent().setClassName(this, getPackageName() + "." + backTag));
		finish();
	}
}
