/*
 * Lists contents from the local ContentsTable as ContentInfo: they are sorted and paged in the
 * database, then filtered in memory by download state and by label. exec first selects index/size
 * rows in the order chosen by sort_type. It then expands param.label_ids in place with the IDs of
 * labels that share a name and collects those labels' names. A record is kept only if both
 * checkReturnByFilter and checkReturnByLabelID accept it. Because filtering comes after paging, a
 * page can hold fewer than size items even when more matching contents exist further on.
 */
package net.calmera.bookend.sdk.api;

import java.util.ArrayList;
import java.util.List;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.ContentInfo;
import net.calmera.bookend.sdk.api.param.GetContentsParam;
import net.calmera.bookend.sdk.db.table.ContentsRecord;
import net.calmera.bookend.sdk.db.table.ContentsTable;
import net.calmera.bookend.sdk.db.table.LabelRecord;
import net.calmera.bookend.sdk.db.table.LabelTable;
import net.calmera.bookend.sdk.db.table.RefContentsLabelRecord;
import net.calmera.bookend.sdk.db.table.RefContentsLabelTable;
import net.calmera.bookend.sdk.util.FileUtil;

/**
 * アプリ内コンテンツ一覧取得管理クラス<br>
 * @hide
 */
public class BookendGetContentsImpl {

    /**
     * 引数チェック
     * @param param アプリ内コンテンツ一覧取得パラメータ
     * @throws BookendException 引数例外
     */
    static void checkParameter(GetContentsParam param) throws BookendException {

        if (param == null) {
            throw new BookendException(2, "Parameter error: param is required.");
        }
        // size is not checked here, because exec turns a negative size into the full row count.
        if (param.index < 0) {
            throw new BookendException(2, "Parameter error: invalid index value.");
        }
        // Only sort_type 1 to 16 passes this check.
        if (   param.sort_type < 1 
        	|| param.sort_type > GetContentsParam.SORT_TYPE_MAX) {
            throw new BookendException(2, "Parameter error: invalid sort_type value.");
        }
        // filter_type 0 returns all contents, 1 only downloaded ones and 2 only ones not
        // downloaded.
        if (   param.filter_type < 0
            || param.filter_type > 2) {
            throw new BookendException(2, "Parameter error: invalid filter_type value.");
        }
    }

    /**
     * コンテンツがダウンロード済かチェック<br>
     * @param content コンテンツレコード
     * @return 判定結果    true:ダウンロード済　false:未ダウンロード
     */
    private static boolean isDownloadedContents(ContentsRecord content) {
        // The download state is decided only by FileUtil.isExist on the recorded file path, not by
        // any other field of the record.
        if (FileUtil.isExist(content.getFile_path())) {
            return true;
        }
        return false;
    }

    /**
     * フィルタ条件にあった含める状態かどうかをチェック
     * @param filterType フィルタのタイプ
     * @param content コンテンツレコード
     * @return 該当コンテンツがフィルタ条件にあった含める状態かどうか
     */
    static boolean checkReturnByFilter(int filterType, ContentsRecord content) {

        // Any filter type other than 1 or 2, including 0, falls through to true.
        switch (filterType) {
        case 1:
            // ダウンロード済みのみ
            if (isDownloadedContents(content)) {
                return true;
            }
            return false;
        case 2:
            // 未ダウンロードのみ
            if (isDownloadedContents(content)) {
                return false;
            }
            return true;
        default:
            break;
        }

        return true;
    }

    /**
     * 引数のリストが空かどうかを判断
     * @param list 判断する値
     */
    static boolean isEmptyList(List<String> list) {

        // Only the first element is inspected: [null, x] counts as empty while [x, null] does not,
        // and the later null entries are skipped by the callers' loops.
        if (   list == null
            || list.size() == 0
            || list.get(0) == null) {
            return true;
        }
        return false;
    }

    /**
     * ラベル指定によるDLコンテンツ絞込チェック
     * @param labelIds 絞り込むラベルIDリスト
     * @param labelNames 絞り込むラベル名リスト
     * @param content コンテンツレコード
     * @return true:絞込条件を満たす  false:絞込条件を満たさない
     * @throws BookendException
     */
    static boolean checkReturnByLabelID(List<String> labelIds, List<String> labelNames, ContentsRecord content) throws BookendException {

        // 01. labelIDsが空なら、もしくは、１つ目が"__ALL__"なら
        if (   isEmptyList(labelIds)
            || labelIds.get(0).compareToIgnoreCase("__ALL__") == 0 ) {

            // 常に取得のため
            return true;
        }
        else {
            // Reached when labelIds has a non-null first element other than __ALL__
            // (case-insensitive); __ALL__ in any later position is treated like an ordinary label
            // ID.
            AppSetting appSetting = AppSetting.getInstance();

            // 絞込ラベルが存在する場合は、コンテンツで該当する親ラベルでフィルターする
            // コンテンツの所属ラベルIDを取得
            RefContentsLabelRecord refContentsLabel = RefContentsLabelTable.selectByDownloadID(appSetting.app_context, content.getDownload_id());

            // A content with no row in RefContentsLabelTable matches only when __UNLABELED__ is
            // the first filter entry.
            if (refContentsLabel == null) {
                // コンテンツにラベルが設定されていない場合

                // 02.labelIdsの先頭が"__UNLABELED__"なら
                if (labelIds.get(0).compareToIgnoreCase("__UNLABELED__") == 0) {
                    // コンテンツがラベルなし
                    return true;
                }
                // コンテンツはラベルなし  =&  labelIDsの先頭が"__UNLABELED__"でない => ラベル指定でFILTERするのでコンテンツは返さない
                return false;
            }

            // 03. labelIDsの中に"コンテンツにリンクするラベルID"があるなら
            for (String filterLabelId : labelIds) {
                // Step 03 is a direct match: any non-null filter ID equal, ignoring case, to the
                // label ID linked to the content accepts it.
                if (   filterLabelId != null
                    && filterLabelId.compareToIgnoreCase(refContentsLabel.getLabelId()) == 0) {

                    return true;
                }
            }

            // 04. コンテンツの親ラベルと、labelNamesが一致するものがあるかチェック
            // コンテンツが所属するラベル情報を取得
            LabelRecord label = LabelTable.selectByLabelID(appSetting.app_context, refContentsLabel.getLabelId());
            // A linked label ID with no LabelTable row, or a label with a null name, rejects the
            // content, since the name test below needs the name.
            if (label == null) {
                return false;
            }
            if (label.getName() == null) {
                return false;
            }

            // 05. 取得されたコンテンツのラベル親が"LabelNames"に一致しているかどうかをチェック
            for (String labelName : labelNames) {
                // Step 05 accepts a child label: filter name Comics matches a content labelled
                // Comics/Action (indexOf returns 0) but not one labelled MyComics/Action. A label
                // named exactly Comics is left to the ID test above.
                if (   labelName == null
                    || label.getName().indexOf(labelName + "/") != 0) {
                    continue;
                }

                 return true;
            }
        }
        // Reached only in the labelled branch, when neither an ID nor a parent name matched.
        return false;
    }

	/**
	 * アプリ内コンテンツ一覧の取得
	 * @param param アプリ内コンテンツ一覧パラメータ
	 * @return コンテンツ情報の配列
	 * @throws BookendException ライブラリエラー
	 */
	public static List<ContentInfo> exec(GetContentsParam param) throws BookendException {

	    try {

	        // ライブラリ関連コンテキスト
            AppSetting appSetting = AppSetting.getInstance();

	        // 引数チェック
	        checkParameter(param);

	        // SDK初期化済みチェック
	        ApiCommon.checkInitSDK();

	        int index = param.index;                    // index値はそのまま
            int size = param.size;                      // size値はひとまずそのままで決める
            // A negative size selects as many rows as the table holds, so size -1 with 120
            // contents passes 120; paging by index still applies.
            if (param.size < 0) {                       // param.sizeがマイナスなら・・、
                size = ContentsTable.count(appSetting.app_context); // テーブルの全レコード数を指定する
            }
            // Any sort_type without a case below keeps this default, download date descending.
            ContentsTable.OrderType orderType = ContentsTable.OrderType.DOWNLOAD_DATE_DESC;
            switch (param.sort_type) {
            case 1:
                orderType = ContentsTable.OrderType.DOWNLOAD_DATE_DESC;
                break;
            case 2:
                orderType = ContentsTable.OrderType.DOWNLOAD_DATE_ASC;
                break;
            case 3:
                orderType = ContentsTable.OrderType.TITLE_DESC;
                break;
            case 4:
                orderType = ContentsTable.OrderType.TITLE_ASC;
                break;
            case 5:
                orderType = ContentsTable.OrderType.AUTHOR_DESC;
                break;
            case 6:
                orderType = ContentsTable.OrderType.AUTHOR_ASC;
                break;
            case 7:
                orderType = ContentsTable.OrderType.PARAM_1_DESC;
                break;
            case 8:
                orderType = ContentsTable.OrderType.PARAM_1_ASC;
                break;
            case 9:
                orderType = ContentsTable.OrderType.PARAM_2_DESC;
                break;
            case 10:
                orderType = ContentsTable.OrderType.PARAM_2_ASC;
                break;
            case 11:
                orderType = ContentsTable.OrderType.PARAM_3_DESC;
                break;
            case 12:
                orderType = ContentsTable.OrderType.PARAM_3_ASC;
                break;
            case 13:
                orderType = ContentsTable.OrderType.PARAM_4_DESC;
                break;
            case 14:
                orderType = ContentsTable.OrderType.PARAM_4_ASC;
                break;
            case 15:
                orderType = ContentsTable.OrderType.PARAM_5_DESC;
                break;
            case 16:
                orderType = ContentsTable.OrderType.PARAM_5_ASC;
                break;
            }

            // The database applies only order and paging (FilterType.NONE); the download-state and
            // label filters run afterwards in the loop below.
            ArrayList<ContentsRecord> contents = ContentsTable.select(appSetting.app_context,
                    index, size, orderType, ContentsTable.FilterType.NONE, true);


            // label_idsに同じラベル名のラベルIDを追加する
            addLabelIdOfSameLabelName(param.label_ids);

            // labelNamesの生成
            ArrayList<String> labelNames = new ArrayList<String>();
            // The expansion above has changed param.label_ids itself, so the caller's list keeps
            // the added IDs after exec returns, and labelNames may hold the same name more than
            // once.
            if (param.label_ids != null) {
                // ラベル名取得
                for (String labelId : param.label_ids) {
                    if (labelId == null) {
                        continue;
                    }
                    LabelRecord label = LabelTable.selectByLabelID(appSetting.app_context, labelId);
                    if (label != null) {
                        // A null name can be added here; checkReturnByLabelID skips null names.
                        labelNames.add(label.getName());
                    }
                }
            }

            List<ContentInfo> infos = new ArrayList<ContentInfo>();
            // Records are kept in database order, so the result stays sorted by sort_type.
            for (ContentsRecord content : contents) {

                // フィルタチェック
                if (!checkReturnByFilter(param.filter_type, content)) {
                    continue;
                }

                /***********************************************************
                  label_idsで指定されたIDが、コンテンツが所属しているラベルと同じかどうかを判定
                 ****************************************************************************/
                // ラベル紐付けチェック
                if (! checkReturnByLabelID(param.label_ids, labelNames, content)) {
                    continue;
                }

                // コンテンツ情報をContentInfoに設定
                infos.add(ApiCommon.getContentInfoFromContentsRecord(content));
            }

            return infos;
        }
        catch (BookendException ex){
            throw ex;
        }
        catch (Exception ex) {
            throw new BookendException(1, "Unknown error: " + ex.getMessage(), ex);
        }
	}

    /*****************************************************************
     *
     * label_ids(配列)の中のIDに同じラベル名のIDを追加する
     *
     *****************************************************************/
    public static void addLabelIdOfSameLabelName(List<String> paramLabelIds) {

    	// AppSettingの取得
        AppSetting appSetting = AppSetting.getInstance();

        // A null list is left as it is; a non-null list must support add, since IDs are appended
        // to it directly.
        if (paramLabelIds == null) {
            return;
        }

        // コピーをとらないとフォーリーチでエラーが落ちる(Exception in thread ...)
        // ArrayList のコンストラクター引数に既存のリストを渡せば、内部のデータもコピーされる
        ArrayList<String> copyLabelIds = new ArrayList<String>(paramLabelIds);

        // ２.label_ids(配列)の中のIDに同じラベル名のIDを追加する
        for (String labelId : copyLabelIds) {

            // Iterating over the snapshot means IDs appended during the loop are not expanded
            // again, so each original ID is resolved exactly once.
            if (labelId == null) {
                continue;
            }

            if (   labelId.compareToIgnoreCase("__ALL__") == 0              // __ALL__
                || labelId.compareToIgnoreCase("__UNLABELED__") == 0) {     // __UNLABELED__
            	// 上記のラベル選択の場合は該当ラベルは存在しないため処理を飛ばす
            	continue;
            }

            // 01. labelIdsのIDをもとにラベル情報を取得
            LabelRecord label = LabelTable.selectByLabelID(appSetting.app_context, labelId);
            // An ID with no LabelTable row adds nothing, since its name cannot be looked up.
            if (label == null) {
                continue;
            }
            // 02.該当のラベル名と同じ名前のラベルIDを取得
            List<LabelRecord> reslabelIds = LabelTable.selectByLabelName(appSetting.app_context, label.getName());

            // 03.取得したラベルIDをlabelIdsに追加
            for (LabelRecord labelRecord : reslabelIds) {
                // すでに同じIDが配列に含まれている事もあるので、それがない場合のみ追加する
                if (!paramLabelIds.contains(labelRecord.getLabelID())) {
                    // For example, if id1 and id2 are both labels named Fiction, [id1] becomes
                    // [id1, id2]. contains compares with equals, so an ID that differs from an
                    // entry only in case is still appended.
                    paramLabelIds.add(labelRecord.getLabelID());
                }
            }
        }
    }
}
