/*
 * Parses an XML stream into a DOM document with entity expansion off. Where the platform parser
 * accepts the features, external entities and external DTD loading are also disabled. A separate
 * helper reads one attribute from a node and returns null, not an exception, when it is absent.
 */
package net.calmera.bookend.epubviewer.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Utility functions for handle XML.
 */
public class XMLUtil {

	public static Document parseXmlDocument(InputStream in)
			throws IOException, SAXException, ParserConfigurationException {
		// DocumentBuilderFactory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		// Disable external entities where the parser supports these features
		try {
			// setFeature throws ParserConfigurationException for names the parser does not
			// support; the catch lets parsing go ahead with whichever features were set before the
			// failure.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// Unsupported feature on this platform's parser
		}

		// factoryを使ってDOM Documentを作成
		DocumentBuilder builder;
		builder = factory.newDocumentBuilder();
		Document document = builder.parse(in);

		return document;
	}

	public static String getNodeAttributeValue(Node node, String attrName) {
		// getAttributes returns null for nodes that are not elements, hence the first check.
		NamedNodeMap nodeAttrs = node.getAttributes();
		if (nodeAttrs == null)
			return null;

		Node nodeAttr = nodeAttrs.getNamedItem(attrName);
		if (nodeAttr == null)
			return null;

		return nodeAttr.getNodeValue();
	}


}
