package net.calmera.krpdflib;

/**
 * page contents stream object and the property name of its protect layer.
 */
public class PdfPageContentsInfo {
	private int _objNum;
	private int _genNum;
	/**
	 * "/name" of the layer in the page's /Properties, or "" when the page has none.
	 */
	private String _layerPropName;

	public PdfPageContentsInfo() {}

	public int get_objNum() {
		return _objNum;
	}

	public String get_layerPropName() {
		return _layerPropName;
	}

	public void set_objNum(int objNum) {
		_objNum = objNum;
	}

	public void set_genNum(int genNum) {
		_genNum = genNum;
	}

	public void set_layerPropName(String layerPropName) {
		_layerPropName = layerPropName;
	}
}
