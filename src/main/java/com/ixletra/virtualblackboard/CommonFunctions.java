/*
 * Holds app-wide static state and helpers: a connectivity check, a timestamp string, recursive
 * deletion, random identifiers and the XML routines used across the app. Storage paths are built
 * once at class load from the external storage root, and each is derived from paths declared
 * before it. The XML helpers share one pattern: they parse or build a DOM Document in memory,
 * change it, and write the whole tree back over the file through saveXML. openXml first creates a
 * file holding only a root element when none exists, while createCategoryIndex appends to
 * category.xml only when that file already exists.
 */
package com.ixletra.virtualblackboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Every member is static, so no instance is needed, and a value set by one screen stays visible to
 * the others for as long as the process lives.
 */
public class CommonFunctions 
	{
	
		
		public static String prevIndex = "nameKey";
		public static String zipkey = "";
		public static int lastIndex;
		public static boolean startFlag;
		
		
		public static int timerInterval=15;
		public static int[] timeArray={15,30,60,180,300,1140};
		public static  int timerIndex=1;
		public static int samplingRate;
		public static String zipExtension = "";
		public static	boolean allEmaildwnFlag;
		public static boolean continueEmaildwnFlag;
		public static boolean checkBoxFlag;
		static Random rndm = new Random();
		public static boolean sendingFlag;
		
		public static String errorText = "Network is unreachable";
		public static String msgToShow = "Select GPRS based internet connection and try again.";
		public static String elseMsg = "Internet has some problem try again later.";
		public static String  gmailurl = "https://www.google.com/settings/security/lesssecureapps";
		public static int channel;
		public static boolean optionsActivityFlag = false;
		public static boolean autoDownloadFlag=false;
		public static int width=0,height=0;
		public static boolean flag = false;
		
		/**
		 * Returns true as soon as any network reported by the connectivity service is in the
		 * CONNECTED state. It returns false when the service or its network array is null, or when
		 * no entry is connected. Only the reported state is checked, not whether a remote host
		 * answers.
		 */
		public static boolean isInternetConnectionActive(Context context) 
		{
			 boolean bStatus = false;

			 ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			 if (conManager != null) 
			 {
				 
		            NetworkInfo[] networks = conManager.getAllNetworkInfo();
		            if (networks != null) 
		            {
		            	
		                for (int i = 0; i < networks.length; i++) 
		                {
		                	NetworkInfo netInfo = networks[i];
		                	
		                    if (netInfo.getState() == NetworkInfo.State.CONNECTED)
		                    {
		                    		 bStatus = true;
		                        break;
		                        
		                    } 
		                }
		            } 
		            
		        }
			return bStatus;        
		}
		/**
		 * Formats the current moment in the default time zone as eight date digits, an underscore,
		 * then hour, minute, second and millisecond digits, so the strings sort by time and differ
		 * between calls at least a millisecond apart.
		 */
		public static String getCurrentTime()
		 {
			  return new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(Calendar.getInstance().getTime());
		 }
		/* for delete */
		public static boolean DeleteRecursive(File fileOrDirectory) 
		 {
			 // Directories are emptied child by child, recursing into subdirectories, before the
			 // final delete, because File.delete fails on a directory that is not empty. The
			 // return value comes only from deleting the top entry itself; failures on children
			 // are not reported.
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
		/* for uid generation */
		public static String randomNumber(int len)
		 {
			 // Builds len characters, each drawn uniformly from these 62 digits and letters with
			 // the shared rndm generator. A len of 0 yields an empty string, and a negative len
			 // throws from the StringBuilder constructor.
			 final String AB = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
			 
			 StringBuilder sb = new StringBuilder(len );
			 
			 for( int i = 0; i < len; i++ )
			 {sb.append( AB.charAt( rndm.nextInt(AB.length()) ) );
			 } return sb.toString();
		 }
		/* for xml code */
		
		
		
			
		public static String ext_path = Environment.getExternalStorageDirectory().toString();
		public static String indexXml = "index.xml";
		public static String pageIndexXml = "pageIndex.xml";
		public static String edu_name ="vblackboard";
		/**
		 * Static fields initialise in textual order, so ext_path must stay above this line. Each
		 * path below reads fields declared earlier, and any field moved after its user would be
		 * read as null, giving a path that starts with "null".
		 */
		public static String edusys_path = ext_path + File.separator + edu_name;
		/**
		 * reg_path is edusys_path with a trailing separator, so each path built as reg_path +
		 * separator + name holds a doubled separator, which java.io.File collapses when it parses
		 * the path.
		 */
		public static String reg_path = edusys_path + File.separator + "";
		
		
		public static String documentname = "document";
		public static String documentFolder = reg_path + File.separator + documentname;
		public static String templateFolder ="template";
		
		public static String dwnimg = reg_path + File.separator+"importimg";
		
		public static String unzipPath = edusys_path + File.separator + "";
		
		/*  for unzip */
		public static String zipPath = reg_path  + File.separator + "vblack";
		public static String documentIndex = "documentIndex.xml";
		
		/* for xml code */
		
		public static String importIndex = reg_path + File.separator + "imported.xml";
		public static String browseIndex = reg_path + File.separator + "browseIndex.xml";
		public static String recentDownloadIndex = reg_path + File.separator + "recentdownloadIndex.xml";
		public static String dwnpath = Environment.getExternalStorageDirectory().toString() +"/WhatsApp/Media/WhatsApp Documents/";
		public static String dwnimgpath = Environment.getExternalStorageDirectory().toString() +"/WhatsApp/Media/WhatsApp Images/";
		public static String dwnIndex = reg_path + File.separator + "downloadIndex.xml";
		
		
		
		
		/* for zipfile */
		public static String zipFolder = edusys_path + File.separator + "vbfolder";
		public static String recimageFolder = reg_path + File.separator + "recimg";
		public static String dwnimageFolder = reg_path + File.separator + "dwnimage";
		public static String category_path = reg_path + File.separator + "category.xml";
		public static String recipientsIndex = reg_path + File.separator + "recipientsIndex.xml";
		public static String attachmentIndex = reg_path + File.separator + "attachmentIndex.xml";
		public static String tempattachmentIndex = reg_path + File.separator + "temp_attachmentIndex.xml";
		
		
		/* for user folder */
		public static String userFolder = reg_path + File.separator + "userimg";
		public static String fileName = null;
		public static String uidPath = null;
		public static String type = null;
		public static boolean replayFlag = false;
		public static boolean skipFlag = false;
		public static boolean playFlag = false;
		public static boolean subFlag = false;
		public static boolean clearFlag = false;
		
		
		/* for create xml with DOM  */
		public static void createXmlwithDOM(String path, String tagName) throws Exception 
		{
			// Writes a document holding only an empty root element named tagName, replacing any
			// existing file at path; failures while building or writing propagate to the caller.
			Document document;		
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
			document = documentBuilder.newDocument();
			Element rootElement = document.createElement(tagName);		
			document.appendChild(rootElement);
			
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource domSource = new DOMSource(document);
			StreamResult streamResult = new StreamResult(new File(path));
		    transformer.transform(domSource, streamResult);
		}
		/* for create category in xml with DOM  */
		public static void createCategoryIndex(String category ,String subcategory) throws Exception 
		{	
			// Appends one category element, with a single subcategory whose id is always "1", to
			// category.xml. Nothing is written when the file does not exist, and parse or save
			// failures are printed and swallowed, so callers see no exception from them.
			int value;
			Document document;
			File file = new File(category_path);
			try 
			{
				if(file.exists())
				{	
					FileInputStream inputStream = new FileInputStream(file.getPath());
					DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
					InputSource inputSource = new InputSource(inputStream);
					document = documentBuilder.parse(inputSource);
					// Closing right after parsing releases the read stream before saveXML rewrites
					// this same file.
					inputStream.close();
					document.getDocumentElement().normalize();
					// The new id is one more than the child-node count of the first CategoryIndex
					// element. DOM counts every child node, text nodes included, so an element
					// with two children gives category_id "3".
					NodeList nodeList = document.getElementsByTagName("CategoryIndex");
					Node node = nodeList.item(0);
					value = 0;
					if (node.hasChildNodes()) 
					{
						value = node.getChildNodes().getLength();
					}	
					Element root = document.getDocumentElement();
					
					Element RowElement = document.createElement("category");
					root.appendChild(RowElement);
					
					Attr attribute = document.createAttribute("category_id");
					attribute.setValue(String.valueOf(value+1));
					RowElement.setAttributeNode(attribute);
					
					Attr attribute1 = document.createAttribute("category_name");
				    attribute1.setValue(category);
				    RowElement.setAttributeNode(attribute1);
				    
				    Element ValueElement = document.createElement("subcategory");
					RowElement.appendChild(ValueElement);
					
					Attr attribute2 = document.createAttribute("subcategory_id");
					attribute2.setValue("1");
					ValueElement.setAttributeNode(attribute2);
				    
				    Attr attribute3 = document.createAttribute("subcategory_name");
				    attribute3.setValue(subcategory);
				    ValueElement.setAttributeNode(attribute3);
					
				    try 
					{
						saveXML(category_path, document);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				     
				}
				
				
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
		/* for open an xml file, made with the given root first when it is missing */
		public static Document openXml(String path, String tagName) throws Exception
		{
			// Returns the parsed file, first writing one with only an empty tagName root when
			// nothing exists at path; an existing file is parsed as is, whatever its root name.
			if (!new File(path).exists())
			{
				createXmlwithDOM(path, tagName);
			}
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		}
		/* for save functionality */
		public static void saveXML(String page_path, Document document) throws Exception 
		  {
			  // Serialises the whole document over page_path, truncating the previous contents,
			  // with the default identity transformer, which adds no indentation; any failure
			  // propagates.
			  TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				DOMSource domSource = new DOMSource(document);
				StreamResult streamResult = new StreamResult(new File(page_path));
			// transform document and write it to the file
			transformer.transform(domSource, streamResult);
					  
		  }
		
	}
