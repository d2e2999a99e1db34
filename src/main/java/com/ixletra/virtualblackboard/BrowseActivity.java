/*
 * Lists the .zip files of the download folder and imports the tapped one into the lecture store.
 * open() empties the shared work folder, unzips the archive there, and reads the date and UniqueID
 * from the first page of its index.xml. It then finds the matching Page row in date/pageIndex.xml
 * and checks that the lecture folder exists and that the zip's name ends with _UniqueID. A name
 * already in the import index is refused. Otherwise the folder is copied under edusys_path, the
 * page and row are appended to the store's two index files, and the name is recorded. listFiles()
 * and open() are the hooks DocumentBrowseIndexActivity overrides.
 */
package com.ixletra.virtualblackboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The shared lectures (zips) in CommonFunctions.dwnpath; a tap imports one. A shared lecture holds
 * index.xml with its page, date/pageIndex.xml with its Page and the folder date/UniqueID.
 */
public class BrowseActivity extends Activity implements AdapterView.OnItemClickListener {
	ListView gdList;
	/**
	 * Kept in the same order as the adapter's names, so a tapped position indexes its file
	 * directly.
	 */
	ArrayList<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse);
		gdList = findViewById(R.id.gdList);
		gdList.setOnItemClickListener(this);
		listFiles();
	}

	void listFiles() {
		listFiles(CommonFunctions.dwnpath, ".zip");
	}

	/** Lists the folder's files that end with one of the extensions, by name. */
	void listFiles(String folder, String... extensions) {
		ArrayList<String> names = new ArrayList<String>();
		// listFiles returns null for a missing or unreadable folder, which leaves the list empty
		// and shows the toast.
		File[] all = new File(folder).listFiles();
		if (all != null) {
			// File compares full paths, which within one folder means name order.
			Arrays.sort(all);
			for (File file : all) {
				for (String extension : extensions) {
					// The name is lowercased before matching, so extensions must be given in lower
					// case; "NOTES.ZIP" matches ".zip".
					if (file.getName().toLowerCase().endsWith(extension)) {
						files.add(file);
						names.add(file.getName());
					}
				}
			}
		}
		if (files.isEmpty()) {
			Toast.makeText(this, "No file available", Toast.LENGTH_LONG).show();
		}
		gdList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		open(files.get(position));
	}

	/** Imports the zip once, then shows the imported lectures. */
	void open(File zip) {
		// Cuts the last four characters, so "maths_X.zip" gives "maths_X".
		String name = zip.getName().substring(0, zip.getName().length() - ".zip".length());
		try {
			File work = new File(CommonFunctions.zipFolder);
			// Emptying the work folder first keeps entries from an earlier zip from passing this
			// zip's checks.
			CommonFunctions.DeleteRecursive(work);
			unzip(zip, work);
			// With no page element, item(0) is null and getAttribute throws, which lands in the
			// catch and its toast.
			Element page = (Element) parse(new File(work, CommonFunctions.indexXml)).getElementsByTagName("page").item(0);
			String date = page.getAttribute("file");
			String uid = page.getAttribute("UniqueID");
			Node row = null;
			NodeList rows = parse(new File(work, date + File.separator + CommonFunctions.pageIndexXml))
					.getElementsByTagName("Page");
			// The last Page with a matching UniqueID wins; none leaves row null, which is rejected
			// below.
			for (int i = 0; i < rows.getLength(); i++) {
				if (uid.equals(((Element) rows.item(i)).getAttribute("UniqueID"))) {
					row = rows.item(i);
				}
			}
			File lecture = new File(work, date + File.separator + uid);
			// imported.xml is matched by the name's UniqueID: <prefix>_<UniqueID>
			if (row == null || !lecture.isDirectory() || !name.endsWith("_" + uid)) {
				throw new Exception(zip + " is not a shared lecture");
			}

			// The import index lists each imported zip by its base name; a match stops here before
			// anything is copied.
			Document imported = CommonFunctions.openXml(CommonFunctions.importIndex, "ImportIndex");
			NodeList done = imported.getElementsByTagName("file");
			for (int i = 0; i < done.getLength(); i++) {
				if (name.equals(((Element) done.item(i)).getAttribute("name"))) {
					Toast.makeText(this, "This file is already imported", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// Copied to edusys_path/date/UniqueID, the layout IndexActivity reads.
			String datePath = CommonFunctions.edusys_path + File.separator + date;
			OptionsActivity.copyFolder(lecture, new File(datePath + File.separator + uid));
			page.setAttribute("type", "import");
			// DataImportActivity reads the page's text as the lecture's link
			page.setTextContent(zip.getPath());
			// The store index entries are written after the copy, and the name is recorded last,
			// so an exception before that leaves the zip importable again.
			append(CommonFunctions.edusys_path + File.separator + CommonFunctions.indexXml, "PageList", page);
			append(datePath + File.separator + CommonFunctions.pageIndexXml, "PageIndex", row);
			Element file = imported.createElement("file");
			file.setAttribute("name", name);
			imported.getDocumentElement().appendChild(file);
			CommonFunctions.saveXML(CommonFunctions.importIndex, imported);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "This file is not a shared lecture", Toast.LENGTH_LONG).show();
			return;
		}
		// Reached only when the import succeeded; every failure returned from the catch.
		startActivity(new Intent(this, DataImportActivity.class));
		finish();
	}

	static Document parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/**
	 * Loads path through openXml with the root tag, appends a deep copy of node made by
	 * importNode, and saves it. The copy is needed because a node cannot be appended to another
	 * document.
	 */
	static void append(String path, String rootTag, Node node) throws Exception {
		Document document = CommonFunctions.openXml(path, rootTag);
		document.getDocumentElement().appendChild(document.importNode(node, true));
		CommonFunctions.saveXML(path, document);
	}

	static void unzip(File zip, File folder) throws Exception {
		// ZipInputStream reads entries in sequence; Files.copy consumes only the current entry's
		// bytes.
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
			File file = new File(folder, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
			} else {
				// Parents are made because a file entry may come without a directory entry before
				// it.
				file.getParentFile().mkdirs();
				// REPLACE_EXISTING lets a repeated entry name overwrite the earlier copy.
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		in.close();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, DataImportActivity.class));
		finish();
	}
}
