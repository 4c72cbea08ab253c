/*
 * Holds one sales item and builds it from a list of name-value pairs. createFromNameValueList
 * walks the pairs in order, passes each name through StringUtil.removeParentTagName, and copies
 * the value into the field whose name matches exactly, skipping names that match nothing.
 */
package net.calmera.bookend.sdk.server.api.data;

import java.util.ArrayList;

import net.calmera.bookend.sdk.http.NameValuePair;
import net.calmera.bookend.sdk.util.StringUtil;

public class Sales {

	public Sales() {
		super();
	}
	
	// 売上情報
	public  String	salesID;		// 売上ID
	public  String	title;			// 商品名
	public  Integer	type;			// 売上タイプ
	public  String	salesURL;		// 商品リンクURL
	public  String	iconURL;		// 商品アイコンURL（サーバー）
	public  Boolean	deleteFlag;		// 商品削除済みフラグ
	
	@Override
	public String toString() {
		return "Sales [salesID=" + salesID + ", title=" + title + ", type=" + type + ", salesURL=" + salesURL + ", iconURL="
				+ iconURL + ", deleteFlag=" + deleteFlag + "]";
	}
	
	// 名前と値のリストから売上情報を生成する
	static public Sales createFromNameValueList(ArrayList<NameValuePair> lst) {
		
		Sales obj = new Sales();
		
		for(NameValuePair item : lst) {
			
			final String	itemName = StringUtil.removeParentTagName(item.getName());
			final String	value = item.getValue();
			
			// A repeated name overwrites the earlier value, so the last pair in the list wins.
			if(itemName.equals("SalesID"))		obj.salesID = value;
			else
			if(itemName.equals("Title"))		obj.title = value;
			else
			if(itemName.equals("Type"))			obj.type = Integer.parseInt(value);
			else
			if(itemName.equals("SalesURL"))		obj.salesURL = value;
			else
			if(itemName.equals("IconURL"))		obj.iconURL = value;
			else
			if(itemName.equals("DeleteFlag"))	obj.deleteFlag = (value.compareToIgnoreCase("true")==0);
		}
			
		return obj;
	}
}
