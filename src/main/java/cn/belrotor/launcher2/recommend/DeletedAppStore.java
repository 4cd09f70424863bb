/*
 * Keeps the packages the user removed from the app hub, each with its removal time, in an XML file
 * under a storage directory chosen by the constructor. store and appendEntry add an
 * AppHubDeletedItem under the AppHubDeletedInfos root and create the file on first use.
 * loadDeletedApps reads every item into a map, and removeEntry deletes the first item for a
 * package and rewrites the file. All paths share the static dir, which is created lazily with
 * mkdirs and reset to null when creation fails. Parse and write errors are printed and reported as
 * false rather than thrown.
 */
package cn.belrotor.launcher2.recommend;

import android.content.Context;
import android.os.Environment;

import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DeletedAppStore {
	/**
	 * baseDir and subDir are static, so the most recently constructed instance decides the path
	 * for all instances.
	 */
	private static String baseDir;
	private static String fileName = "AppHubDeletedInfos.xml";
	/**
	 * Null until first use or after a failed mkdirs. Once set it is never recomputed, so a later
	 * constructor changing baseDir does not move it.
	 */
	private static File dir;
	static String subDir;
	public DeletedAppStore(Context context) {
		// When external storage reports a state, calls clearCategory(5) and uses the launcher
		// storage path for category 5 with /myAppHub; otherwise uses the app cache directory with
		// a longer subDir.
		if(Environment.getExternalStorageState()!=null){
			StoragePaths.getInstance(context).clearCategory(5);
			baseDir = LauncherApplication.getInstance().getStoragePath(5);
			subDir = "/myAppHub";
		} else {
			baseDir = context.getCacheDir().getPath();
			subDir = "/.espierlauncher/myAppHub";
		}
	}

	/**
	 * Gives up without writing if the directory cannot be made; appendEntry repeats the same
	 * check, which does nothing extra once dir is set.
	 */
	public void store(String packageName, long deletedTime) {
		if (dir == null) {
			dir = new File(baseDir + subDir);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					dir = null;
					return;
				}
			}
		}
		appendEntry(packageName, deletedTime);
	}

	/**
	 * Builds an AppHubDeletedItem holding AppPackageName and AppDeletedTime. The time is written
	 * as decimal digits, so loadDeletedApps, and later purgeExpired through Long.parseLong, can
	 * read it back.
	 */
	private Element createItemElement(String packageName, long deletedTime, Document doc) {
		Element itemElement = doc.createElement("AppHubDeletedItem");

		Element appPackageName = doc.createElement("AppPackageName");
		appPackageName.appendChild(doc.createTextNode(packageName));
		itemElement.appendChild(appPackageName);

		Element appDeletedTime = doc.createElement("AppDeletedTime");
		appDeletedTime.appendChild(doc.createTextNode(String.valueOf(deletedTime)));
		itemElement.appendChild(appDeletedTime);
		return itemElement;
	}

	/**
	 * Creates a new document whose root holds just this one item and writes it to the file.
	 * Returns false if the parser or transformer cannot be built or the write throws.
	 */
	private boolean writeNewFile(String packageName, long deletedTime) {
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder = dfactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			builder = null;
		}
		if (builder != null) {
			Document doc = builder.newDocument();
			Element root = doc.createElement("AppHubDeletedInfos");

			root.appendChild(createItemElement(packageName, deletedTime, doc));

			doc.appendChild(root);

			// Indented UTF-8 XML without a declaration line; appendEntry and removeEntry use the
			// same settings, so the file looks the same whichever method wrote it.
			Properties props = new Properties();
			props.setProperty("indent", "yes");
			props.setProperty("media-type", "xml");

			props.setProperty("version", "1.0");
			props.setProperty("encoding", "utf-8");
			props.setProperty("method", "xml");
			props.setProperty("omit-xml-declaration", "yes");
			try {
				Transformer transf = TransformerFactory.newInstance().newTransformer();
				transf.setOutputProperties(props);
				transf.transform(new DOMSource(doc.getDocumentElement()),
						new StreamResult(new File(dir + "/" + fileName)));
				return true;
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Creates the file through writeNewFile when it is absent; otherwise parses it, adds one item
	 * under the root and rewrites the whole file.
	 */
	private boolean appendEntry(String packageName, long deletedTime) {
		if (dir == null) {
			dir = new File(baseDir + subDir);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					dir = null;
					return false;
				}
			}
		}

		File file = new File(dir + "/" + fileName);
		boolean res = false;
		if (!file.exists()) {
			writeNewFile(packageName, deletedTime);
			res = true;
		} else {
			DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder builder = dfactory.newDocumentBuilder();
				Document doc = builder.parse(new FileInputStream(dir + "/" + fileName));

				// The root is found by tag name; a file without that element leaves root null, and
				// the resulting exception lands in the last catch, returning false.
				Element root = (Element)doc.getElementsByTagName("AppHubDeletedInfos").item(0);

				doc.getDocumentElement().normalize();
				// Nothing checks for duplicates: storing a package twice adds a second item,
				// loadDeletedApps then keeps the later item's time, and removeEntry deletes only
				// the first item.
				root.appendChild(createItemElement(packageName, deletedTime, doc));

				Properties props = new Properties();
				props.setProperty("indent", "yes");
				props.setProperty("media-type", "xml");

				props.setProperty("version", "1.0");
				props.setProperty("encoding", "utf-8");
				props.setProperty("method", "xml");
				props.setProperty("omit-xml-declaration", "yes");
				Transformer transf = TransformerFactory.newInstance().newTransformer();
				transf.setOutputProperties(props);
				transf.transform(new DOMSource(doc.getDocumentElement()),
						new StreamResult(new File(dir + "/" + fileName)));

				res = true;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (DOMException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Puts package name to deletion-time string into the given map for every item that has both
	 * children. Returns false when the directory cannot be made, the file is absent or parsing
	 * fails.
	 */
	public boolean loadDeletedApps(HashMap appSet) {
		if (dir == null) {
			dir = new File(baseDir + subDir);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					dir = null;
					return false;
				}
			}
		}

		File file = new File(dir + "/" + fileName);
		if (!file.exists())
		{
			return false;
		}
		try
		{
			FileInputStream stream = new FileInputStream(dir + "/" + fileName);
			DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dfactory.newDocumentBuilder();
			Document doc = builder.parse(stream);
			doc.getDocumentElement().normalize();
			NodeList itemNodes = doc.getElementsByTagName("AppHubDeletedItem");
			int itemCount = itemNodes.getLength();
			for (int i = 0; i < itemCount; i++) {
				Element itemElement = (Element)itemNodes.item(i);
				NodeList children = itemElement.getChildNodes();
				String appPackageName = null;
				String deletedTime = null;
				for (int j = 0; j < children.getLength(); j++){
					int index = j;
					// Node type 1 is Node.ELEMENT_NODE, so whitespace text nodes between the child
					// elements are skipped.
					if (children.item(index).getNodeType() == 1) {
						// An empty element such as <AppPackageName/> has no text child and is
						// ignored rather than read as null.
						if ((children.item(index).getFirstChild() == null))
							continue;
						if ("AppPackageName".equals(children.item(index).getNodeName()))
							appPackageName = children.item(index).getFirstChild().getNodeValue();
						else {
							if (!("AppDeletedTime".equals(children.item(index).getNodeName())))
								continue;
							deletedTime = children.item(index).getFirstChild().getNodeValue();
						}
					}
				}
				if ((appPackageName == null) || (deletedTime == null))
					continue;
				// A later item for the same package overwrites the earlier time in the map.
				appSet.put(appPackageName, deletedTime);
			}
			return true;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * deletedTime is passed along, but removeEntry matches on the package name alone.
	 */
	public boolean remove(String appPackageName, long deletedTime) {
		return removeEntry(appPackageName, deletedTime);
	}

	/**
	 * Parses the file, removes the first item whose AppPackageName equals packageName, then
	 * rewrites the file even when nothing matched. Returns false if the file is absent or any step
	 * throws.
	 */
	private boolean removeEntry(String packageName, long deletedTime) {
		if (dir == null) {
			dir = new File(baseDir + subDir);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					dir = null;
					return false;
				}
			}
		}

		File file = new File(dir + "/" + fileName);
		boolean res = false;
		if (file.exists()) {
			try {
				FileInputStream stream = new FileInputStream(dir + "/" + fileName);
				DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = dfactory.newDocumentBuilder();
				Document doc = builder.parse(stream);

				Element root = (Element)doc.getElementsByTagName("AppHubDeletedInfos").item(0);
				doc.getDocumentElement().normalize();
				NodeList itemNodes = doc.getElementsByTagName("AppHubDeletedItem");
				int itemCount = itemNodes.getLength();
				for (int i = 0; i < itemCount; i++) {
					Element itemElement = (Element)itemNodes.item(i);
					NodeList children = itemElement.getChildNodes();
					String appPackageName = null;
					for (int j = 0; j < children.getLength(); j++) {
						int index = j;
						if (children.item(index).getNodeType() == 1) {
							if ((children.item(index).getFirstChild() == null)) {
								continue;
							}
							if ("AppPackageName".equals(children.item(index).getNodeName())) {
								appPackageName = children.item(index).getFirstChild().getNodeValue();
							}
						}
					}
					// Stops at the first match because the NodeList from getElementsByTagName is
					// live and shifts once an item is removed.
					if ((appPackageName != null)
							&& appPackageName.equals(packageName)) {
						root.removeChild(itemElement);
						break;
					}
				}

				Properties props = new Properties();
				props.setProperty("indent", "yes");
				props.setProperty("media-type", "xml");
				props.setProperty("version", "1.0");
				props.setProperty("encoding", "utf-8");
				props.setProperty("method", "xml");
				props.setProperty("omit-xml-declaration", "yes");
				Transformer transf = TransformerFactory.newInstance().newTransformer();
				transf.setOutputProperties(props);
				transf.transform(new DOMSource(doc.getDocumentElement()),
						new StreamResult(new File(dir + "/" + fileName)));
				res = true;
			}catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return res;
	}
}
