package net.calmera.bookend.sdk.server.api;

import java.util.ArrayList;

import net.calmera.bookend.sdk.http.NameValuePair;
import net.calmera.bookend.sdk.util.StringUtil;

/**
 * レスポンスのErrorの1件（複数件データ更新APIで、データごとに返されるエラー）
 * Status 3 = already registered (ignored by the callers), 7 = no shared device left.
 */
public class ErrorInfo {

	/** ステータス */
	public Integer status;
	/** ステータス説明 */
	public String statusDescription;

	@Override
	public String toString() {
		return "ErrorInfo [status=" + status + ", statusDescription="
				+ statusDescription + "]";
	}

	/**
	 * Error行（"Error_Status" などの名前と値のリスト）からエラー情報を生成する
	 * @param lst Error行
	 * @return ErrorInfo
	 */
	public static ErrorInfo getErrorFromNameValueList(ArrayList<NameValuePair> lst) {

		ErrorInfo obj = new ErrorInfo();

		for (NameValuePair item : lst) {

			// The parent tag ("Error", "Error1", ...) is stripped, as in Sales.createFromNameValueList.
			final String itemName = StringUtil.removeParentTagName(item.getName());
			final String value = item.getValue();

			if (itemName.equals(XmlTagName.STATUS))
				obj.status = Integer.parseInt(value);
			else if (itemName.equals(XmlTagName.STATUS_DESCRIPTION))
				obj.statusDescription = value;
		}

		return obj;
	}
}
