package net.calmera.krpdflib;

import java.util.ArrayList;

/**
 * list of page contents information.
 */
public class PdfPageContentsInfoList {
	private ArrayList<PdfPageContentsInfo> _list = new ArrayList<PdfPageContentsInfo>();

	public PdfPageContentsInfoList() {}

	public void add(PdfPageContentsInfo info) {
		_list.add(info);
	}

	/**
	 * find information by object number.
	 *
	 * @param objNum object number of the contents stream
	 * @return first information with the number, or <code>null</code>
	 */
	public PdfPageContentsInfo find(int objNum) {
		for (PdfPageContentsInfo info : _list) {
			if (info.get_objNum() == objNum) {
				return info;
			}
		}
		return null;
	}
}
