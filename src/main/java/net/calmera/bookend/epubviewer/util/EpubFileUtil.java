/*
 * Finds an EPUB's package (OPF) file through META-INF/container.xml under a base URL, then lists
 * the OPF's manifest item URLs. Each item gets a hash looked up in an optional filehash.csv at the
 * same base. getManifestItemUrls calls getOPFFileURL first and can decrypt the OPF stream only. It
 * then matches each item URL against the CSV entries with a case-insensitive scan. A missing or
 * unreadable CSV leaves the hashes unset and does not fail the listing.
 */
package net.calmera.bookend.epubviewer.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import net.calmera.bookend.epubviewer.cache.ManifestItemData;
import net.calmera.bookend.epubviewer.decryptor.DecryptEpubFileInputStream;
import net.calmera.bookendlib.Logput;
import net.calmera.bookendlib.util.URLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility functions for handle Epub file.
 */
public class EpubFileUtil {

	/**
	 * Only the first rootfile element is used; null comes back when there is none, or when its
	 * full-path attribute is missing or empty.
	 */
	public static String getOPFFileURL(String baseURL)
			throws ParserConfigurationException, IOException, SAXException {
		String containerFilePath
				= URLUtil.endWithSlash(baseURL) + "META-INF/container.xml";
		Document document = XMLUtil.parseXmlDocument(
				URLUtil.openStream(containerFilePath));
		NodeList rootfiles = document.getDocumentElement()
									 .getElementsByTagName("rootfile");
		if (rootfiles.getLength() == 0)
			return null;

		String opfFilePath
				= XMLUtil.getNodeAttributeValue(rootfiles.item(0), "full-path");
		if (opfFilePath == null || opfFilePath.isEmpty())
			return null;

		return URLUtil.endWithSlash(baseURL) +
				URLUtil.beginWithNoSlash(opfFilePath);
	}

	public static List<ManifestItemData> getManifestItemUrls(String baseURL)
			throws Exception {
		return getManifestItemUrls(baseURL, null);
	}

	public static List<ManifestItemData> getManifestItemUrls(
			String baseURL, byte[] encKey) throws Exception {
		String opfFile = getOPFFileURL(baseURL);
		InputStream inputStream = null;
		// Without a key the OPF is parsed as read; with a key, the raw stream is wrapped so it is
		// decrypted before parsing, while container.xml and filehash.csv are still read unwrapped.
		if (encKey == null) {
			inputStream
					= URLUtil.openStream(opfFile);
		} else {
			inputStream
					= new DecryptEpubFileInputStream(URLUtil.openStream(opfFile), encKey);
		}
		Document document = XMLUtil.parseXmlDocument(inputStream);
		// getElementsByTagName searches all descendants, so every item element anywhere in the OPF
		// is collected, in document order.
		NodeList items = document.getDocumentElement()
								 .getElementsByTagName("item");

		List<FileHashData> fileHashes = getFileHashCSVData(baseURL);

		// Hrefs are relative to the OPF's directory, so each one is appended to that directory's
		// URL; items with a missing or empty href are skipped.
		String baseOpfURL = URLUtil.getParentDirUrl(opfFile);
		List<ManifestItemData> result = new ArrayList<ManifestItemData>();
		for (int i = 0; i < items.getLength(); i++) {
			String itemURL = XMLUtil.getNodeAttributeValue(items.item(i),
					"href");
			if (itemURL == null || itemURL.isEmpty())
				continue;

			ManifestItemData item = new ManifestItemData();
			item.setItemUrl(baseOpfURL + URLUtil.beginWithNoSlash(itemURL));

			if (fileHashes != null) {
				String itemHash = getFileHashFromUrl(fileHashes, item.getItemUrl());
				item.setItemHash(itemHash);
			}

			result.add(item);
		}

		return result;
	}

	/**
	 * Returns null on any Throwable, including a missing file, and the caller treats that as no
	 * hash data.
	 */
	private static List<FileHashData> getFileHashCSVData(String epubURL) {
		try {
			List<FileHashData> result = new ArrayList<FileHashData>();

			InputStream inputStream = URLUtil.openStream(URLUtil.endWithSlash(epubURL) + "filehash.csv");
			try {

			// Read the CSV line by line into the list
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				String[] token = line.split(",");

				// Each line holds a path and its hash
				if (token.length < 2) {
					continue;
				} else {
					String url = StringUtil.removeDoubleQuotes(token[0]);
					String hash = StringUtil.removeDoubleQuotes(token[1]);

					FileHashData item = new FileHashData();
					item.itemUrl = URLUtil.endWithSlash(epubURL)
							+ URLUtil.beginWithNoSlash(url);
					item.itemHash = hash;

					result.add(item);
				}
			}
			return result;
			} finally {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}

		} catch (Throwable ex) {
			Logput.i("CreateCacheTask.getFileHashCSVData()", ex);
		}

		return null;
	}

	/**
	 * Scans the list in order and returns the first entry whose full URL equals the given one,
	 * ignoring case, or null when none does.
	 */
	private static String getFileHashFromUrl(List<FileHashData> fileHashes, String url) {
		for (int i = 0; i < fileHashes.size(); i++) {
			if (fileHashes.get(i).itemUrl.compareToIgnoreCase(url) == 0)
				return fileHashes.get(i).itemHash;
		}
		return null;
	}

	/**
	 * Data class for filehash.
	 */
	private static class FileHashData {
		String itemUrl;
		String itemHash;
	}

}
