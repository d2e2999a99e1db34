/*
 * Serves as the home screen that sends the user to the app's other screens and prepares the
 * storage folders they use. On creation it installs the crash handler, holds a screen-bright wake
 * lock until onDestroy, loads the saved user and phone values, and routes every button to the
 * single onClick dispatcher. On Android M and later, the folders are created and the user-info
 * screen is opened only once all four runtime permissions are granted, either at once or later in
 * onRequestPermissionsResult; older versions do this directly. A second group of methods moves a
 * saved page between XML indexes and folders. readAvailablePageIndex and readAvailableIndex find a
 * page element by fileDate and fileTime, and fetchPageIndex and fetchIndex append it to index
 * files under the zip path, so these fields and datePathIndex must hold values before they are
 * called.
 */
package com.ixletra.virtualblackboard;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.media.MediaRouter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OptionsActivity extends Activity implements OnClickListener {
	ImageView imageView1;
	ImageButton imgBtnCapture, imgBtnList, imgBtnEmail, imgbtnInfo,
			imgBtnHelp, imgbtnUserInfo, imgbtnCast, imgbtnSlide;
	/**
	 * Reused by onClick for each screen it starts; the cast branch declares its own local intent
	 * instead.
	 */
	Intent intent;
	RelativeLayout rl1;
	/**
	 * Acquired in onCreate and released in onDestroy, so the display stays bright for as long as
	 * this activity exists.
	 */
	WakeLock mWakeLock;
	/**
	 * onClick tries the wireless display settings action first and falls back to the cast settings
	 * action.
	 */
	public static final String ACTION_CAST_SETTINGS = "android.settings.CAST_SETTINGS";
	public static final String ACTION_WIFI_DISPLAY_SETTINGS = "android.settings.WIFI_DISPLAY_SETTINGS";
	/**
	 * onRequestPermissionsResult handles only this request code and hands any other code to the
	 * superclass.
	 */
	private final int REQUEST_ALL_PERMISSIONS = 123;
	/**
	 * Used both as the log tag and as the value of the "TAG" extra that several started screens
	 * receive.
	 */
	String TAG = "OptionsActivity";
	/**
	 * fileDate names the dated folder under the zip path, and fileTime is matched against a page's
	 * UniqueID attribute.
	 */
	String fileDate = null, fileTime = null;
	String szCaption, szImagepath, szDuration;
	List<String> fileList = new ArrayList<String>();
	String SOURCE_FOLDER = CommonFunctions.zipPath;
	/**
	 * Source folder for readAvailablePageIndex and fetchPageIndex; while it is null, string
	 * concatenation puts the text null at the start of those paths.
	 */
	String datePathIndex;
	String startFlag = null;
	boolean checkStatus = true;
	String path = CommonFunctions.edusys_path;
	/**
	 * Both stay null until loadSharedpreferences finds stored values, and either one still null
	 * sends the user to UserInfoActivity at start-up.
	 */
	String szphoneNo = null, user = null;
	/**
	 * readAvailableIndex overwrites these for every page element it visits, so afterwards they
	 * hold the matching page's values, or the last page's values when nothing matched.
	 */
	String szCategory = null, szSubcategory = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reports are written once the program has started, then passed on.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomizedExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler());
		}
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MainActivity");
		mWakeLock.acquire();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Preferences must load before the permission branches below, because those branches test
		// user and szphoneNo.
		loadSharedpreferences();
		setContentView(R.layout.activity_options);

		// Must follow setContentView, since findViewById searches the layout that call inflates.
		initcomponent();
		// A failure to set the immersive flags here is logged and does not stop start-up.
		try {
			updateSystemUiVisibility();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When any permission is missing, checkAndRequestPermissions starts the system request and
		// returns false; the user-info and folder steps then run from onRequestPermissionsResult
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// marshmallow
			if (checkAndRequestPermissions()) {
				if (user == null || szphoneNo == null) {
					Intent intent = new Intent(getApplicationContext(),
							UserInfoActivity.class);
					// Started with request code 1 so the user can enter the missing name or phone
					// number.
					startActivityForResult(intent, 1);
				}
				// mkdirs also creates any missing parent folders; the exists check skips it when
				// the folder is already there.
				File varRoot = new File(path);
				if (!varRoot.exists()) {
					varRoot.mkdirs();
				}
				File regRoot = new File(CommonFunctions.reg_path);
				if (!regRoot.exists()) {
					regRoot.mkdirs();
				}

			}

		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// < marshmallow
			if (user == null || szphoneNo == null) {
				Intent intent = new Intent(getApplicationContext(),
						UserInfoActivity.class);
				startActivityForResult(intent, 1);
			}
			File varRoot = new File(path);
			if (!varRoot.exists()) {
				varRoot.mkdirs();
			}
			File regRoot = new File(CommonFunctions.reg_path);
			if (!regRoot.exists()) {
				regRoot.mkdirs();
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {

		// Only REQUEST_ALL_PERMISSIONS is handled here; every other code goes to the superclass.
		switch (requestCode) {
		case REQUEST_ALL_PERMISSIONS:
			// The map starts with all four permissions marked granted, so a permission absent from
			// the result arrays counts as granted. For example, if only CAMERA was requested and
			// denied, the map ends with CAMERA denied and the other three granted, which leads to
			// the partly-denied branch.
			Map<String, Integer> perms = new HashMap<String, Integer>();

			// Initial
			perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.CAMERA,
					PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.RECORD_AUDIO,
					PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.READ_PHONE_STATE,
					PackageManager.PERMISSION_GRANTED);

			// Fill with results
			if (grantResults.length > 0) {
				// Reached only for a non-empty result; an empty one, which the platform reports
				// when the request is interrupted, skips all handling. permissions and
				// grantResults are parallel arrays, so index i of one matches index i of the
				// other.
				for (int i = 0; i < permissions.length; i++) {
					perms.put(permissions[i], grantResults[i]);
				}

				// With all four granted, this does the same setup onCreate does when nothing was
				// missing.
				if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

					if (user == null || szphoneNo == null) {
						Intent intent = new Intent(getApplicationContext(),
								UserInfoActivity.class);
						startActivityForResult(intent, 1);
					}
					File varRoot = new File(path);
					if (!varRoot.exists()) {
						varRoot.mkdirs();
					}
					File regRoot = new File(CommonFunctions.reg_path);
					if (!regRoot.exists()) {
						regRoot.mkdirs();
					}

				} else {
					// Permission Denied
					Log.d(TAG, "Some permissions are not granted ask again ");
					// all permissions denied: explain and ask again
					if (perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
							&& perms.get(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
							&& perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
							&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						showDialogOK(
								"Camera and record audio and email id  Permission required for this app",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											// OK asks again; checkAndRequestPermissions starts a
											// new system request for whatever is still missing.
											checkAndRequestPermissions();
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											// Cancel closes this screen.
											finish();
											break;
										}
									}
								});
					}
					else {
						// Mixed results, some granted and some denied, end here: a toast points
						// the user to system settings and the activity finishes.
						Toast.makeText(this,
								"Go to settings and enable permissions",
								Toast.LENGTH_LONG).show();
						finish();
					}
				}
			}

			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * OK and Cancel both report to the one listener, which tells them apart by its which argument,
	 * BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	private void showDialogOK(String message,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", okListener).create().show();
	}

	/**
	 * Gathers each of the four permissions not yet granted and requests them in one system call;
	 * it returns true only when none is missing.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean checkAndRequestPermissions() {

		// A readable label is added here whenever addPermission returns false, that is, for a
		// missing permission with no rationale to show.
		List<String> listPermissionsNeeded = new ArrayList<String>();
		List<String> permissions = new ArrayList<String>();

		if (!addPermission(permissions, Manifest.permission.CAMERA))
			listPermissionsNeeded.add("camera");
		if (!addPermission(permissions, Manifest.permission.READ_PHONE_STATE))
			listPermissionsNeeded.add("read phone");
		if (!addPermission(permissions, Manifest.permission.RECORD_AUDIO))
			listPermissionsNeeded.add("record audio");

		if (!addPermission(permissions,
				Manifest.permission.WRITE_EXTERNAL_STORAGE))
			listPermissionsNeeded.add("Write storage");
		// Returning false means a request is pending, and its result arrives in
		// onRequestPermissionsResult under REQUEST_ALL_PERMISSIONS.
		if (permissions.size() > 0) {
			requestPermissions(
					permissions.toArray(new String[permissions.size()]),
					REQUEST_ALL_PERMISSIONS);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Adds permStr to the list when it is not granted. It returns false only when the permission
	 * is missing and no rationale should be shown; a granted permission, or a missing one after an
	 * earlier denial where a rationale applies, returns true.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean addPermission(List<String> permissionsList, String permStr) {
		if (checkSelfPermission(permStr) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permStr);
			// missing permission without a rationale to show
			if (!shouldShowRequestPermissionRationale(permStr))
				return false;
		}
		return true;
	}

	/**
	 * Binds the image view, the layout and eight buttons from activity_options, and sends every
	 * button's clicks to onClick in this class.
	 */
	public void initcomponent() {
		imageView1 = findViewById(R.id.imageView1);
		rl1 = findViewById(R.id.rl1);
		imgBtnCapture = findViewById(R.id.imgBtnCapture);
		imgBtnCapture.setOnClickListener(this);
		imgBtnList = findViewById(R.id.imgBtnList);
		imgBtnList.setOnClickListener(this);
		imgBtnEmail = findViewById(R.id.imgBtnEmail);
		imgBtnEmail.setOnClickListener(this);
		imgbtnInfo = findViewById(R.id.imgbtnInfo);
		imgbtnInfo.setOnClickListener(this);
		imgBtnHelp = findViewById(R.id.imgBtnHelp);
		imgBtnHelp.setOnClickListener(this);
		imgbtnUserInfo = findViewById(R.id.imgbtnUserInfo);
		imgbtnUserInfo.setOnClickListener(this);
		imgbtnCast = findViewById(R.id.imgbtnCast);
		imgbtnCast.setOnClickListener(this);
		imgbtnSlide = findViewById(R.id.imgbtnSlide);
		imgbtnSlide.setOnClickListener(this);
	}

	/**
	 * Selects the default route for live video, switching video output back from any other route
	 * that was selected.
	 */
	public void disconnect() {
		MediaRouter mMediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
		mMediaRouter.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO,
				mMediaRouter.getDefaultRoute());
	}

	/**
	 * Back does not leave at once: a non-cancelable dialog asks first, and Yes resets the video
	 * route before finishing. A failure in disconnect is only logged, so the activity still
	 * finishes.
	 */
	@Override
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		builder.setTitle(R.string.app_name);
		builder.setMessage("Do you want to Exit ?");
		builder.setCancelable(false);

		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.cancel();
						finish();

					}
				});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertdialog = builder.create();
		alertdialog.show();
	}

	/**
	 * Offers the store page of another app; Yes opens it with ACTION_VIEW, and any failure to
	 * start it, such as no app to handle the link, is only logged.
	 */
	public void shareDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		builder.setTitle(R.string.app_name);
		builder.setMessage("Share feature is available in Virtual Blackboard Pro App. "
				+ "Do you want to install this App?");
		builder.setCancelable(false);

		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							Intent intent = new Intent(
									Intent.ACTION_VIEW)
									.setData(Uri
											.parse("https://play.google.com/store/apps/details?id=com.ixletra.virtualblackboardpro"));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.cancel();
					}
				});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertdialog = builder.create();
		alertdialog.show();
	}

	/**
	 * Dispatches every button by its view id. The bundle is shared by all cases, and only the
	 * list, user-info and slide branches put the TAG extra into it.
	 */
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// Sets the shared CommonFunctions.type to new, makes sure both folders exist, then
		// replaces this screen with category selection.
		case R.id.imgBtnCapture:
			CommonFunctions.type = "new";
			File varRoot = new File(path);
			if (!varRoot.exists()) {
				varRoot.mkdirs();
			}
			File regRoot = new File(CommonFunctions.reg_path);
			if (!regRoot.exists()) {
				regRoot.mkdirs();
			}
			intent = new Intent(OptionsActivity.this,
					SelectCategoryActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.imgBtnList:
			// Opening the list needs the index XML in the storage folder; without it a toast
			// appears and this screen stays open.
			CommonFunctions.type = "open";
			File file = new File(path + File.separator
					+ CommonFunctions.indexXml);
			if (file.exists()) {
				bundle.putString("TAG", TAG);
				intent = new Intent(OptionsActivity.this,
						IndexActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(OptionsActivity.this, "No file available",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.imgBtnEmail:
			shareDialog();
			break;
		case R.id.imgBtnHelp:
			// This button opens the same exit confirmation as the Back key.
			onBackPressed();
			break;
		case R.id.imgbtnInfo:
			intent = new Intent(OptionsActivity.this,
					SettingsActivity.class);
			startActivity(intent);
			break;

		case R.id.imgbtnUserInfo:
			bundle.putString("TAG", TAG);
			intent = new Intent(OptionsActivity.this,
					UserInfoActivity.class); 
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// Each settings action is resolved to an activity from a system app and started by
		// explicit class name. A return ends onClick as soon as one starts, an exception falls
		// through to the next attempt, and if neither works nothing is shown.
		case R.id.imgbtnCast:
			try {
				Intent wifiDisplaySettings = new Intent(
						ACTION_WIFI_DISPLAY_SETTINGS);
				Intent castSettings = new Intent(ACTION_CAST_SETTINGS);
				ResolveInfo info = getSystemResolveInfo(wifiDisplaySettings);
				if (info != null) {
					try {
						Intent intent = new Intent();
						intent.setClassName(
								info.activityInfo.applicationInfo.packageName,
								info.activityInfo.name);
						startActivity(intent);
						return;
					} catch (Exception e) {
					}
				}
				info = getSystemResolveInfo(castSettings);
				if (info != null) {
					try {
						Intent intent = new Intent();
						intent.setClassName(
								info.activityInfo.applicationInfo.packageName,
								info.activityInfo.name);
						startActivity(intent);
						return;
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.imgbtnSlide:
			bundle.putString("TAG", TAG);
			intent = new Intent(OptionsActivity.this,
					DocumentBrowseIndexActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the first default-category activity for the intent whose package has FLAG_SYSTEM
	 * set, or null if none does. A package that cannot be looked up is skipped instead of ending
	 * the search.
	 */
	private ResolveInfo getSystemResolveInfo(Intent intent) {
		PackageManager pm = getPackageManager();
		for (ResolveInfo info : pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY)) {
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(
						info.activityInfo.packageName, 0);
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					return info;
				}
			} catch (NameNotFoundException e) {
			}
		}
		return null;
	}

	/**
	 * Fills fileDate, fileTime and szCaption from the default preferences; an absent key leaves
	 * its field unchanged rather than setting it to null.
	 */
	public void loadSharedPreferencesForMail() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(OptionsActivity.this);

		if (sharedPref.contains(getString(R.string.fileDate))) {
			this.fileDate = sharedPref.getString(
					getString(R.string.fileDate), null);
		}
		if (sharedPref.contains(getString(R.string.fileTime))) {
			this.fileTime = sharedPref.getString(
					getString(R.string.fileTime), null);
		}
		if (sharedPref.contains(getString(R.string.fileTitle))) {
			this.szCaption = sharedPref.getString(
					getString(R.string.fileTitle), null);
		}
	}

	public void onResume() {
		super.onResume();

		updateSystemUiVisibility();
	}

	/**
	 * The flags are applied again on resume and on each focus change, since a dialog or a swipe
	 * that shows the system bars can clear the immersive state.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		updateSystemUiVisibility();
	}

	/**
	 * Hides the status and navigation bars in sticky immersive mode, so bars swiped into view hide
	 * again by themselves, while the layout flags lay content out as if the bars were absent.
	 */
	public void updateSystemUiVisibility() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

	}

	/**
	 * Appends the node to the pageIndex XML in zipPath/fileDate, first creating that file with a
	 * PageIndex root if it is missing. It then copies the page folder datePathIndex/fileTime into
	 * zipPath/fileDate/fileTime.
	 */
	public void fetchPageIndex(Node addnode) throws Exception {
		File file = new File(CommonFunctions.zipPath + File.separator
				+ fileDate + File.separator + CommonFunctions.pageIndexXml);
		File page_path = new File(CommonFunctions.zipPath + File.separator
				+ fileDate + File.separator + fileTime);
		if (!page_path.exists()) {
			page_path.mkdirs();
		}
		if (!file.exists()) {
			CommonFunctions.createXmlwithDOM(CommonFunctions.zipPath
					+ File.separator + fileDate + File.separator
					+ CommonFunctions.pageIndexXml, "PageIndex");
		}
		// The file is read whole and closed before saving, so saveXML writes the updated document
		// over it.
		FileInputStream inputStream = new FileInputStream(file.getPath());
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource inputSource = new InputSource(inputStream);
		Document document = db.parse(inputSource);
		inputStream.close();

		Element rootElement = document.getDocumentElement();
		// adoptNode moves the node from its own document into this one; appendChild on its own
		// would reject a node owned by another document.
		rootElement.appendChild(document.adoptNode(addnode));

		// A failed save or copy is only logged and not rethrown, so the caller carries on as if it
		// had succeeded.
		try {
			// save the document to the xml file
			CommonFunctions.saveXML(CommonFunctions.zipPath + File.separator
					+ fileDate + File.separator + CommonFunctions.pageIndexXml,
					document);
			File src = new File(datePathIndex + File.separator + fileTime);
			copyFolder(src, page_path);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the pageIndex XML in datePathIndex and passes the first Page element whose UniqueID
	 * equals fileTime to fetchPageIndex. For example, fileTime 103000 matches a Page with UniqueID
	 * 103000; a missing file or no match does nothing.
	 */
	public void readAvailablePageIndex() throws Exception {
		File file = new File(datePathIndex + File.separator
				+ CommonFunctions.pageIndexXml);
		if (file.exists()) {
			FileInputStream inputStream = new FileInputStream(file.getPath());
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource inputSource = new InputSource(inputStream);
			Document document = db.parse(inputSource);
			inputStream.close();

			// Merges adjacent text nodes so the parsed tree has one text node where the file has
			// one run of text.
			document.getDocumentElement().normalize();

			NodeList nList = document.getElementsByTagName("Page");

			for (int i = 0; i < nList.getLength(); i++) {
				Element eElement = (Element) nList.item(i);
				if (eElement.getAttribute("UniqueID").equals(fileTime)) {
					// Only the first match is used; adoptNode also removes the element from this
					// document, which changes the live NodeList.
					fetchPageIndex(eElement);
					break;
				}
			}

		}
	}

	/**
	 * Copies a single file, or a whole folder tree recursively, from src to dest, creating folders
	 * as needed and overwriting files. For example, src holding b.txt and c/d.png gives dest/b.txt
	 * and dest/c/d.png.
	 */
	public static void copyFolder(File src, File dest) throws Exception {
		if (src.isDirectory()) {

			// if directory not exists, create it
			if (!dest.exists()) {
				dest.mkdirs();
			}

			// list all the directory contents
			String files[] = src.list();

			for (String file : files) {
				// construct the src and dest file structure
				File srcFile = new File(src, file);
				File destFile = new File(dest, file);
				// recursive copy
				copyFolder(srcFile, destFile);
			}

		} else {
			// if file, then copy it
			// Use bytes stream to support all file types
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dest);
			// Copies in 1024-byte chunks; read returns -1 at the end of the file, which ends the
			// loop.
			byte[] buffer = new byte[1024];

			int length;
			// copy the file content in bytes
			try {
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			} finally {
				in.close();
				out.close();
			}
		}
	}

	/**
	 * Scans the index XML in the storage folder for the page element whose file equals fileDate
	 * and whose UniqueID equals fileTime. It keeps that page's caption and time, then passes the
	 * element to fetchIndex, and any read or copy error is only logged.
	 */
	public void readAvailableIndex() {
		File file1 = new File(path + File.separator
				+ CommonFunctions.indexXml);
		FileInputStream inputStream;
		try {
			Document document;
			if (file1.exists()) {
				inputStream = new FileInputStream(path + File.separator
						+ CommonFunctions.indexXml);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource inputSource = new InputSource(inputStream);
				document = db.parse(inputSource);
				inputStream.close();

				document.getDocumentElement().normalize();

				NodeList nList = document.getElementsByTagName("page");

				for (int i = 0; i < nList.getLength(); i++) {
					Element eElement = (Element) nList.item(i);

					String file = eElement.getAttribute("file");
					szCategory = eElement.getAttribute("category");
					szSubcategory = eElement.getAttribute("subcategory");
					String pageno = eElement.getAttribute("UniqueID");
					if (file.equals(fileDate) && pageno.equals(fileTime)) {
						szCaption = eElement.getAttribute("caption");
						szDuration = eElement.getAttribute("time");
						fetchIndex(eElement);
						break;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends the node to a new PageList index XML under the zip path. This happens only when the
	 * zip folder did not exist and has just been created; an existing folder makes the method
	 * return at once without writing.
	 */
	public void fetchIndex(Node addnode) throws Exception {

		File zipPath = new File(CommonFunctions.zipPath);
		if (!zipPath.exists()) {
			zipPath.mkdirs();
		} else {
			return;
		}
		try {
			CommonFunctions.createXmlwithDOM(CommonFunctions.zipPath
					+ File.separator + CommonFunctions.indexXml, "PageList");
		} catch (Exception e) {
			e.printStackTrace();
		}
		FileInputStream inputStream = new FileInputStream(CommonFunctions.zipPath
				+ File.separator + CommonFunctions.indexXml);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource inputSource = new InputSource(inputStream);
		Document document = db.parse(inputSource);
		inputStream.close();

		Element rootElement = document.getDocumentElement();

		rootElement.appendChild(document.adoptNode(addnode));

		try {
			// save the document to the xml file
			CommonFunctions.saveXML(CommonFunctions.zipPath + File.separator
					+ CommonFunctions.indexXml, document);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the stored phone number and user name; a missing key leaves its field null, which
	 * makes onCreate open UserInfoActivity.
	 */
	public void loadSharedpreferences() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(OptionsActivity.this);

		if (sharedPref.contains(getString(R.string.phoneno))) {
			szphoneNo = sharedPref.getString(
					getString(R.string.phoneno), null);
		}
		if (sharedPref.contains(getString(R.string.user))) {
			user = sharedPref.getString(getString(R.string.user), null);
		}

	}

	/**
	 * Releases the wake lock acquired in onCreate so the screen may dim and turn off again.
	 */
	@Override
	public void onDestroy() {
		mWakeLock.release();
		super.onDestroy();
	}
}
