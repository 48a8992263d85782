/*
 * Reads a property-list XML file from app assets or the file system and turns it into nested lists
 * of Java values. parsePlist opens the stream. parseDocument builds a DOM, removes whitespace-only
 * text nodes and returns the first child of the plist element. parseElements then walks that
 * element's children recursively. Dictionary keys and values come out as alternating items in one
 * list.
 */
package com.selverel.libs.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import com.selverel.utils.AppContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Takes a .plist file and parses it into a list of values
*/

public class PlistParser
{
	final static String TAG = PlistParser.class.getSimpleName();
	private static Node parseDocument(InputStream fileIn) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		Document doc = null;
		try {
			dbFactory.setIgnoringComments(true);
			dbFactory.setIgnoringElementContentWhitespace(true);
			// do not resolve external entities, if the parser allows turning them off
			try {
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(fileIn);
		} catch (ParserConfigurationException e) {
			return null;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		if(doc!=null) {
			// strip whitespace-only text nodes manually
			ArrayList<Node> search = new ArrayList<Node>();
			// This is a depth-first walk with an explicit stack. A node's children are pushed
			// before the node may be removed, so a removal never disturbs a child list that is
			// still being read.
			search.add(doc);
			while (search.size() > 0) {
				Node n = search.remove(search.size() - 1);
				NodeList nl = n.getChildNodes();
				if (nl != null) {
					int nCount = nl.getLength();
					for (int i = 0; i < nCount; i++) {
						Node s = nl.item(i);
						search.add(s);
					}
				}
				if (n.getNodeName().equalsIgnoreCase("#text")) {
					String data = n.getNodeValue();
					if (data == null)
						data = "";
					data = data.trim();

					if (data.length() == 0) {
						n.getParentNode().removeChild(n);	// strip whitespace
					}
				}
			}
			// Stripping first makes item(0) the root value element, such as dict or array, rather
			// than the whitespace before it.
			return doc.getElementsByTagName("plist").item(0).getChildNodes().item(0);
		}
		return null;
	}
	public static ArrayList<Object> parsePlist(String filePath)
	{
		InputStream fileIn = null;
		ArrayList<Object> plist = null;
		try {
			if (filePath.startsWith("asset://")) {
				fileIn = AppContext.getAssets().open(filePath.substring(8));
			}
			else {
				if(filePath.startsWith("file://")) {
					filePath = filePath.substring(7);
				}
				fileIn = new FileInputStream(filePath);
			}
			Node parse = parseDocument(fileIn);
			if (parse != null) {
				plist = PlistParser.parseElements(parse);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every path, including those that return null, so the stream is closed
			// whether parsing succeeded or not.
			org.apache.commons.io.IOUtils.closeQuietly(fileIn);
		}
		return plist;
	}

	/**
	 * Turns each child of the node into one list entry, and any tag that is not a known scalar
	 * becomes a nested list. For example, <dict><key>a</key><integer>3</integer></dict> yields
	 * ["a", 3].
	 */
	private static ArrayList<Object> parseElements(Node parse) {
		ArrayList<Object> ret = new ArrayList<Object>();
		NodeList entries = parse.getChildNodes();
		if (entries != null) {
			int nEntries = entries.getLength();
			for (int iChild = 0; iChild < nEntries; iChild++) {
				Node entryInfo = entries.item(iChild);
				String type = entryInfo.getNodeName();
				if (type.equalsIgnoreCase("string") || type.equalsIgnoreCase("key")) {
					Node n = entryInfo.getFirstChild();
					// An empty string or key element yields "" rather than null.
					if (n == null) {
						ret.add("");
					} else {
						ret.add(n.getNodeValue());
					}
				} else if (type.equalsIgnoreCase("integer")) {
					Node n = entryInfo.getFirstChild();
					// Empty integer and real elements both yield Integer -1, so code reading a
					// real must accept an Integer in that case.
					if (n == null) {
						ret.add(-1);
					} else {
						ret.add(Integer.parseInt(n.getNodeValue()));
					}
				} else if (type.equalsIgnoreCase("true")) {
					ret.add(new Boolean(true));
				} else if (type.equalsIgnoreCase("false")) {
					ret.add(new Boolean(false));
				} else if (type.equalsIgnoreCase("real")) {
					Node n = entryInfo.getFirstChild();
					if (n == null) {
						ret.add(-1);
					} else {
						ret.add(Double.parseDouble(n.getNodeValue()));
					}
				} else {
					ret.add(parseElements(entryInfo));
				}
			}
		}
		return ret;
	}
}
