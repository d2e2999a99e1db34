/*
 * Shows the entries of index.xml under the app folder whose type is import, and lets the user open
 * one in MainActivity or delete one after confirming. readIndex fills the shared row list and runs
 * again after every delete. For each import page it calls readPageIndex, which may overwrite the
 * caption and duration fields with values from that page's folder index before the row is built. A
 * delete runs deleteAndSave, which removes the page from pageIndex.xml and index.xml and deletes
 * its folder, then deleteFromImportFile, which removes the matching imported.xml entry. Every
 * navigation starts another screen and finishes this one.
 */
package com.ixletra.virtualblackboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixletra.virtualblackboard.customadapter.CustomImageAdapter;
import com.ixletra.virtualblackboard.customclass.ComparatorUser;
import com.ixletra.virtualblackboard.customclass.CustomRowItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public  class DataImportActivity extends Activity implements View.OnClickListener 
{
	ListView gdList;
	/**
	 * szCaption and szDuration are scratch fields shared by readIndex and readPageIndex rather
	 * than per-row state, so they hold whatever was read last.
	 */
	String szCaption, szuid, szDuration;
	ImageButton imgbtnSearch, imgbtnBack, imgbtnCategory, imgbtnDate;
	Button btnBrowse;
	TextView btnImport;
	Intent intent;
	/**
	 * Rows behind gdList; click positions index straight into this list, so it must match the
	 * order the current adapter was built from.
	 */
	ArrayList<CustomRowItem> list = new ArrayList<CustomRowItem>();
	String path = CommonFunctions.edusys_path;
	String TAG = "DataImportActivity";
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_import);
		
		gdList = findViewById(R.id.gdList);
		btnBrowse = findViewById(R.id.btnBrowse);
		btnBrowse.setOnClickListener(this);
		
		imgbtnSearch = findViewById(R.id.imgbtnSearch);
		
		imgbtnBack = findViewById(R.id.imgbtnBack);
		
		imgbtnCategory = findViewById(R.id.imgbtnCategory);
		
		imgbtnDate = findViewById(R.id.imgbtnDate);
		
		btnImport = findViewById(R.id.btnImport);
		
		imgbtnSearch.setOnClickListener(this);
		imgbtnBack.setOnClickListener(this);
		imgbtnCategory.setOnClickListener(this);
		imgbtnDate.setOnClickListener(this);
		
		// If index.xml is missing or unreadable, readIndex throws, the adapter is never set and
		// the list stays empty.
		try 
		{
			readIndex();
			CustomImageAdapter customImgAdapter = new CustomImageAdapter(DataImportActivity.this, R.layout.custom_row_image, list);
			gdList.setAdapter(customImgAdapter);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		
		gdList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// getImg holds the row path ending in file/uid/uid, which both delete helpers
				// split.
				final String uidFolder = list.get(position).getImg();
				szuid = uidFolder;
			    AlertDialog.Builder alert = new AlertDialog.Builder(DataImportActivity.this);
		        alert.setTitle(R.string.app_name);
		        alert.setMessage("Do you want to Delete this file ?");
		        alert.setCancelable(false);
		        
		        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		        {
	                public void onClick(DialogInterface dialog, int which)
	                {
	                	try 
	                	{
	                		// The index and page-index entries and the folder go first, then
	                		// imported.xml. The list is then rebuilt from disk and sorted with
	                		// ComparatorUser before a new adapter replaces the old one.
	                		deleteAndSave(uidFolder);
	                		deleteFromImportFile(uidFolder);
	                		list.clear();
	                		readIndex();
	                		Collections.sort(list, new ComparatorUser());
	                		CustomImageAdapter customImgAdapter = new CustomImageAdapter(DataImportActivity.this, R.layout.custom_row_image, list);
	        				gdList.setAdapter(customImgAdapter);
						} 
	                	catch (Exception ex) 
	                	{
							ex.printStackTrace();
						}
	                    dialog.cancel();
	                }
	            });

		        alert.setNegativeButton("No", new DialogInterface.OnClickListener() 
		        {
	                public void onClick(DialogInterface dialog, int which)
	                {
	                    dialog.cancel();
	                }
	            });
		        
		        alert.create().show();
		        return true;
			}
		});
		
		gdList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				try 
				{
					Bundle bundle = new Bundle();
					bundle.putString("TAG", TAG);
					// Sets the shared static type to "open" before MainActivity starts.
					CommonFunctions.type = "open";
					CustomRowItem rowItem = list.get(position);
					szCaption = rowItem.getTitle();
					// Titles are built as count + ". " + caption, so splitting at the first space
					// recovers the caption: "2. Algebra notes" gives "Algebra notes". A title
					// without a space throws here, the exception is caught, and nothing opens.
					String numberAndCaption[] = szCaption.split(" ", 2);
					bundle.putString("authorName", rowItem.getAuthor());
					bundle.putString("authorPhoto", rowItem.getAuthorPhoto());
					bundle.putString("filename", rowItem.getImg());
					bundle.putString("szCaption", numberAndCaption[1]);
					bundle.putString("duration", rowItem.getDuration());
					// Row paths end in file/uid/uid, so the last segment is the uid and the third
					// from last is the file folder, sent as fileDate: ".../F/U/U" gives szUid "U"
					// and fileDate "F".
					String uid[] = rowItem.getImg().split(File.separator);
					bundle.putString("szUid", uid[uid.length-1]);
					bundle.putString("fileDate", uid[uid.length-3]);
					Intent intent = new Intent(DataImportActivity.this, MainActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Compares the last segment of the row path with the second and third underscore-separated
	 * parts of each file element's name, so "x_y_z" gives key "y_z". Only the first match is
	 * removed and saved, and a name with fewer than three parts throws out of the method.
	 */
	public void deleteFromImportFile(String uid) throws Exception
	{
		File file = new File(CommonFunctions.importIndex);
		if(file.exists())	
		{
			String uidSplit[] = uid.split(File.separator);
			String uid_new = uidSplit[uidSplit.length - 1];
			FileInputStream inputStream = new FileInputStream(file.getPath());
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource(inputStream);
			Document document = documentBuilder.parse(inputSource);
			inputStream.close();
			document.getDocumentElement().normalize();
			NodeList nodeList = document.getElementsByTagName("file");
		   
		    for (int i = 0; i < nodeList.getLength(); i++)
		    {
		    	Node node = nodeList.item(i);
		    	Element element = (Element)node;
		    	String name = element.getAttribute("name");
		    	String namekey[] = name.split("_");
		    	String key = namekey[1]+"_"+namekey[2];
		    	
		    	if(key.equals(uid_new))
		    	{
		    		node.getParentNode().removeChild(node);
		    		try 
		    		{
						CommonFunctions.saveXML(file.getPath(), document);
						return;
					} 
		    		catch (Exception e) 
		    		{
						e.printStackTrace();
						return;
					}
		    	   
		    	}
		    }
		 }
	}
	
	
	public void readIndex() throws Exception 
	{
				// Clearing first lets this run again after a delete without duplicating rows.
				list.clear();
				String path_new = path + File.separator + CommonFunctions.indexXml;
		        FileInputStream inputStream = new FileInputStream(path_new);
				DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
				InputSource inputSource = new InputSource(inputStream);
				Document document = documentBuilder.parse(inputSource);
				inputStream.close();
				String strAuthorname;
				String strAuthorPhoto;
				String strEmailId;
				document.getDocumentElement().normalize();
				NodeList nodelist = document.getElementsByTagName("page");
				int count=0;
		        for (int i = 0; i < nodelist.getLength(); i++) 
		        {
		        	Element element = (Element)nodelist.item(i);
		        	String file = element.getAttribute("file");
		        	String type = element.getAttribute("type");
		        	String category_name = element.getAttribute("category");
		        	String subcategory = element.getAttribute("subcategory");
		        	String uid = element.getAttribute("UniqueID");
		        	strAuthorname = element.getAttribute("authorName");
					strAuthorPhoto = element.getAttribute("authorPhoto");
					strEmailId = element.getAttribute("emailID");
					
		        	szCaption = element.getAttribute("caption");
					szDuration = element.getAttribute("time");
					// Only pages typed import become rows; all others are skipped.
					if(type.equals("import"))
					{
						// The link text is the text content of the page's first child node.
						NodeList nodlist = element.getChildNodes();
						String strLinkUrl=null;
						if(nodlist!=null)
							strLinkUrl = nodlist.item(0).getTextContent();
						// readPageIndex may replace szCaption and szDuration with this page's
						// values. If it throws, the index.xml values stay and count is not
						// incremented, but the row is still added.
						try
						{
							readPageIndex(file,uid);
							count++;
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						// The row path is app folder/file/uid/uid, and count rather than the loop
						// index numbers the title.
						list.add(new CustomRowItem(path+File.separator+file+File.separator+uid+File.separator+uid, count+". "+szCaption, szDuration, category_name,subcategory, strLinkUrl, strAuthorname, strAuthorPhoto, strEmailId, 0 ,""));
					}
				}
		        // Shows count over rows: three import rows where one page index failed to parse
		        // give "2/3".
		        btnImport.setText(getString(R.string.importedfiles)+": "+count+"/"+list.size());
	}
	


	/**
	 * The parameter is a row path, and the method uses the field this.path for the app folder.
	 * From ".../F/U/U" it takes folder F and uid U. For each page in index.xml whose UniqueID is
	 * U, it clears the page index and folder, removes the page and saves index.xml.
	 */
	public void deleteAndSave(String path) throws Exception 
	{
			String uid[] = path.split(File.separator);
			String path_new = this.path+File.separator+uid[uid.length-3];
			String uid_new = uid[uid.length-1];
			
			File file = new File(this.path+File.separator+CommonFunctions.indexXml);
			if(file.exists())	
			{
				FileInputStream inputStream = new FileInputStream(file.getPath());
				DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
				InputSource inputSource = new InputSource(inputStream);
				Document document = documentBuilder.parse(inputSource);
				inputStream.close();
				document.getDocumentElement().normalize();
				NodeList nodeList = document.getElementsByTagName("page");
			   
			    for (int i = 0; i < nodeList.getLength(); i++)
			    {
			    	Node node = nodeList.item(i);
			    	Element element = (Element)node;
			    	String key = element.getAttribute("UniqueID");
			    	if(key.equals(uid_new))
			    	{
			    		// This runs before the index.xml removal, so if the page-index step
			    		// throws, the index.xml entry stays.
			    		deleteFromPageIndex(path_new,key);
			    		
			    		node.getParentNode().removeChild(node);
			    		CommonFunctions.saveXML(file.getPath(), document);
			    	   
			    	}
			    }
			 }
	}
	
	/**
	 * Searches the folder's pageIndex.xml for elements tagged Page, with a capital P; index.xml
	 * uses lowercase page, and tag lookup is case-sensitive. A Page whose UniqueID equals uid is
	 * removed and the file rewritten. If the folder named by that uid exists, it is deleted and
	 * true is returned. False is returned when the file, a match or the folder is missing.
	 */
	public boolean deleteFromPageIndex(String path,String uid) throws Exception
	{
		File file = new File(path+File.separator+CommonFunctions.pageIndexXml);
		if(file.exists())	
		{
			FileInputStream inputStream = new FileInputStream(file.getPath());
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource(inputStream);
			Document document = documentBuilder.parse(inputSource);
			inputStream.close();
			document.getDocumentElement().normalize();
			NodeList nodeList = document.getElementsByTagName("Page");
			
		    for (int i = 0; i < nodeList.getLength(); i++) 
		    {
		    	Node node = nodeList.item(i);
		    	Element element = (Element)node;
		    	String key = element.getAttribute("UniqueID");
		    	if(uid.equals(key))
		    	{
		    		File file_new = new File(path+File.separator+key);
		    		node.getParentNode().removeChild(node);
		    		TransformerFactory transformerFactory = TransformerFactory.newInstance();
					Transformer transformer = transformerFactory.newTransformer();
					DOMSource domSource = new DOMSource(document);
					StreamResult streamResult = new StreamResult(new File(path+File.separator+CommonFunctions.pageIndexXml));
				    transformer.transform(domSource, streamResult);
				    if(file_new.exists())
				    {
				    	try
				    	{
				    		DeleteRecursive(file_new);
				    	}
				    	catch (Exception ex)
				    	{
				    		ex.printStackTrace();
				    	}
				    	return true;
				    }
		    	}
		    }
		 }
			return false;
	}
	
	/**
	 * Deletes children first, recursing into directories, then the entry itself, whose delete
	 * result is returned.
	 */
	boolean DeleteRecursive(File fileOrDirectory) 
	 {
	     if (fileOrDirectory.exists()) 
		 {
		      File[] listFiles = fileOrDirectory.listFiles();
		 
			     if (listFiles == null) 
			     {
			      return true;
			     }
			 
						      for (int i = 0; i < listFiles.length; i++) 
						     {
							         if (listFiles[i].isDirectory()) 
							         {
							        	 DeleteRecursive(listFiles[i]);
							         }
								     else 
								     {
									    listFiles[i].delete();
									 }
							     }
		    }
		return fileOrDirectory.delete();
	 }
	/**
	 * Leaves szCaption and szDuration unchanged when the file or a matching Page is missing, and
	 * the last match wins when there are several. The duration here comes from the duration
	 * attribute, while readIndex reads time.
	 */
	public void readPageIndex(String szPath,String uid) throws Exception 
	{
		File file = new File(path+File.separator+szPath+File.separator+CommonFunctions.pageIndexXml);
		if(file.exists())	
		{
				FileInputStream inputStream = new FileInputStream(file.getPath());
				DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
				InputSource inputSource = new InputSource(inputStream);
				Document document = documentBuilder.parse(inputSource);
				inputStream.close();
				document.getDocumentElement().normalize();
				NodeList nodelist = document.getElementsByTagName("Page");
		        for (int i = 0; i < nodelist.getLength(); i++) 
		        {
		        	Element element = (Element)nodelist.item(i);
		        	String uid_new = element.getAttribute("UniqueID");
		        	if(uid.equals(uid_new))
		        	{
		        		szCaption = element.getAttribute("caption");
		        		szDuration = element.getAttribute("duration");
		        	}
		        }
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back opens OptionsActivity and closes this screen instead of returning to whatever was
		// beneath it.
		intent = new Intent(DataImportActivity.this,OptionsActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * Each button opens its screen and finishes this one; only the date button passes a bundle,
	 * carrying this activity's TAG.
	 */
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btnBrowse:
			startActivity(new Intent(DataImportActivity.this,BrowseActivity.class));
			finish();
			break;
			
		case R.id.imgbtnSearch:
			startActivity(new Intent(this, SearchActivity.class));
			finish();
			break;
		
		case R.id.imgbtnBack:
			startActivity(new Intent(DataImportActivity.this,OptionsActivity.class));
			finish();
			break;
			
		case R.id.imgbtnCategory:
			startActivity(new Intent(this, CategorySortIndexActivity.class));
			finish();
			break;
			
		case R.id.imgbtnDate:
			Bundle bundle = new Bundle();
			bundle.putString("TAG", TAG);
			Intent intent = new Intent(this, IndexActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	
}
