/*
 * Returns a page of the notice messages stored in the local MessageTable as MessageInfo objects,
 * with no network access. exec validates the parameter and checks SDK initialization. It maps
 * sort_type, filter_type and created_after onto MessageTable's order, filter and condition
 * arguments and runs one select with index and size. Each MessageRecord is then copied through
 * getMessageInfoFromMessageRecord. A BookendException passes through unchanged, and any other
 * exception becomes code 1.
 */
package net.calmera.bookend.sdk.api;

import java.util.ArrayList;
import java.util.List;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.MessageInfo;
import net.calmera.bookend.sdk.api.param.GetAppMessageParam;
import net.calmera.bookend.sdk.db.table.MessageRecord;
import net.calmera.bookend.sdk.db.table.MessageTable;
import net.calmera.bookend.sdk.util.StringUtil;

/**
 * 本棚お知らせメッセージ一覧の取得クラス実装<br>
 *
 * @hide
 */
public class BookendGetAppMessageImpl {

	/**
	 * 本棚お知らせメッセージ一覧の取得
	 * @param param 本棚お知らせメッセージ一覧パラメータ
	 * @return メッセージ情報のリスト
	 * @throws BookendException ライブラリエラー
	 */
	public static List<MessageInfo> exec(GetAppMessageParam param) throws BookendException {

	    try {

	        // ライブラリ関連コンテキスト
            AppSetting appSetting = AppSetting.getInstance();

	        // 引数チェック
	        checkParameter(param);

	        // SDK初期化済みチェック
	        ApiCommon.checkInitSDK();

            int index = param.index;                    // index値はそのまま
            int size = param.size;                      // size値はひとまずそのままで決める
            // A negative size means all rows: size becomes the table's row count, so size -1 with
            // 40 stored messages passes 40 to select. A size of 0 is left as it is.
            if (param.size < 0) {                       // param.sizeがマイナスなら・・、
                size = MessageTable.count(appSetting.app_context); // テーブルの全レコード数を指定する
            }
            MessageTable.OrderType orderType = MessageTable.OrderType.NONE;
            // sort_type 0, which checkParameter allows, keeps OrderType.NONE; 1 orders by
            // notice_date descending and 2 ascending.
            switch (param.sort_type) {
            case 1:
                orderType = MessageTable.OrderType.NOTICE_DATE_DESC;
                break;
            case 2:
                orderType = MessageTable.OrderType.NOTICE_DATE_ASC;
                break;
            }
            MessageTable.FilterType filterType = MessageTable.FilterType.NONE;
            // filter_type 0 keeps FilterType.NONE and 1 restricts the result to unread messages.
            switch (param.filter_type) {
            case 1:
                filterType = MessageTable.FilterType.UNREAD;
                break;
            }
            String sqweCreated = null;
            // created_after is placed inside a raw SQL condition, so each single quote is doubled:
            // a'b becomes created>='a''b'. A null or empty value leaves the condition null.
            if (StringUtil.isNotEmpty(param.created_after)) {
                // paramでcreated_afterが指定されている場合(シングルクォートはエスケープする)
                sqweCreated = "created>='" + param.created_after.replace("'", "''") + "'";
            }

            ArrayList<MessageRecord> messages = MessageTable.select(appSetting.app_context,
                    index, size, orderType, filterType, sqweCreated);

            ArrayList<MessageInfo> infos = new ArrayList<MessageInfo>();
            for (MessageRecord message : messages) {
                MessageInfo messageInfo = getMessageInfoFromMessageRecord(message);
                infos.add(messageInfo);
            }
            return infos;
        }
        catch (BookendException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new BookendException(1, "Unknown error: " + ex.getMessage(), ex);
        }
	}

    /**
     * 引数チェック
     * @param param 本棚お知らせメッセージ一覧パラメータ
     * @throws BookendException 引数例外
     */
    static void checkParameter(GetAppMessageParam param) throws BookendException {

        if (param == null) {
            throw new BookendException(2, "Parameter error: param is required.");
        }
        // size is not checked here, because exec handles a negative size; index must be zero or
        // more.
        if (param.index < 0) {
            throw new BookendException(2, "Parameter error: invalid index value.");
        }
        // The accepted ranges are sort_type 0 to 2 and filter_type 0 to 1, which are exactly the
        // values exec maps.
        if (   param.sort_type < 0 
            || param.sort_type > 2) {
            throw new BookendException(2, "Parameter error: invalid sort_type value.");
        }
        if (   param.filter_type < 0 
            || param.filter_type > 1) {
            throw new BookendException(2, "Parameter error: invalid filter_type value.");
        }
     }

    /**
     * MessageRecordから返り値メッセージ情報を生成
     * @param message お知らせメッセージレコード情報
     */
    static MessageInfo getMessageInfoFromMessageRecord(MessageRecord message) {

        // 返り値となるメッセージ情報を生成
        MessageInfo messageInfo = new MessageInfo();
        // Each field is copied one to one; the message body comes from getMessage_text into text.
        messageInfo.message_id = message.getMessage_id();
        messageInfo.title = message.getTitle();
        messageInfo.text = message.getMessage_text();
        messageInfo.navigation_url = message.getNavigation_url();
        messageInfo.navigation_title = message.getNavigation_title();
        messageInfo.image1_url = message.getImage1_url();
        messageInfo.image1_link = message.getImage1_link();
        messageInfo.image2_url = message.getImage2_url();
        messageInfo.image2_link = message.getImage2_link();
        messageInfo.image3_url = message.getImage3_url();
        messageInfo.image3_link = message.getImage3_link();
        messageInfo.image4_url = message.getImage4_url();
        messageInfo.image4_link = message.getImage4_link();
        messageInfo.image5_url = message.getImage5_url();
        messageInfo.image5_link = message.getImage5_link();
        messageInfo.notice_date = message.getNotice_date();
        messageInfo.priority = message.getPriority();
        messageInfo.view_date = message.getView_date();
        messageInfo.created = message.getCreated();
        messageInfo.updated = message.getUpdated();

        return messageInfo;
    }

}
