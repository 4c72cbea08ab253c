/*
 * Builds the label list for callers. After validating the parameter and checking that the SDK is
 * initialised, exec maps sort_type to a LabelTable order and reads the label records. It returns a
 * list that starts with two fixed entries, with ids __ALL__ and __UNLABELED__, followed by one
 * LabelInfo per record whose name does not clash with an entry already in the list.
 * isLabelNameAlreadyExist is the duplicate check that loop uses.
 */
package net.calmera.bookend.sdk.api;

import java.util.ArrayList;
import java.util.List;

import net.calmera.bookend.sdk.R;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.LabelInfo;
import net.calmera.bookend.sdk.api.param.GetLabelsParam;
import net.calmera.bookend.sdk.db.table.LabelRecord;
import net.calmera.bookend.sdk.db.table.LabelTable;

/**
 * Bookendライブラリのラベル情報を取得するAPIの実装クラスです。
 *
 */
public class BookendGetLabelsImpl {

    /**
     * Bookendライブラリのラベル情報を取得する処理を実行します。
     *
     * @param param 表示するラベル情報を取得するための情報
     * @return ラベル情報のリスト
     */
    public static List<LabelInfo> exec(GetLabelsParam param) throws BookendException {
        // The parameter check runs before the init check, so a null or out-of-range param reports
        // code 2 even when the SDK is not initialised.
        try {
            // コンテキスト
            AppSetting app_setting = AppSetting.getInstance();

            // 入力チェック
            checkParameter(param);

            // 初期化済みチェック
            ApiCommon.checkInitSDK();

            // ラベル一覧の取得
            LabelTable.OrderType order_type = LabelTable.OrderType.NAME_ASC;
            // checkParameter accepts 1 to 8, but only 1 selects descending order; 2 and every
            // other accepted value keep the NAME_ASC default set just above.
            switch (param.sort_type) {
                case 1:
                    order_type = LabelTable.OrderType.NAME_DESC;
                    break;
                case 2:
                    order_type = LabelTable.OrderType.NAME_ASC;
                    break;
            }

            ArrayList<LabelRecord> _l = LabelTable.select(app_setting.app_context, order_type, true);
            List<LabelInfo> labels = new ArrayList<>();

            // 全てのアイテム作成
            LabelInfo label_all = new LabelInfo("__ALL__", app_setting.app_context.getString(R.string.be_label_all));
            // The two fixed entries are added before the loop, so a stored label whose name equals
            // either display string is skipped by the duplicate check, because its id differs.
            labels.add(label_all);

            // ラベルが付いていないアイテム作成
            LabelInfo label_unlabeled = new LabelInfo("__UNLABELED__", app_setting.app_context.getString(R.string.be_label_unlabeled));
            labels.add(label_unlabeled);

            // ラベル一覧
            for (LabelRecord record : _l) {
                // 同じ名前のラベルがあるか
                if(isLabelNameAlreadyExist(record, labels)){
                    // Only the first record with a given name is kept, and records arrive in the
                    // chosen order, so which of two same-named labels survives depends on
                    // sort_type.
                    continue;
                }

                LabelInfo label = ApiCommon.getLabelInfoFromLabelRecord(record);
                labels.add(label);
            }

            return labels;

        } catch (BookendException e) {
            throw e;

        } catch (Exception e) {
            // BookendException is rethrown above with its own code; any other exception, such as
            // one from the database or resources, becomes code 1 with the cause attached.
            throw new BookendException(1, "Unknown error: " + e.getMessage(), e);
        }
    }

    /**
     * パラメータの入力チェックを実行します。
     *
     * @param param 入力パラメータ
     */
    static void checkParameter(GetLabelsParam param) throws BookendException {
        // パラメーターチェック
        if (param == null) {
            throw new BookendException(2, "Parameter error: param is required.");
        }

        // sortTypeのチェック
        if (param.sort_type < 1 || param.sort_type > 8) {
            throw new BookendException(2, "Parameter error: invalid sort_type value.");
        }
    }


    /**
     * 同じ名前のラベルがすでに存在するかのチェック<br>
     * (IDが異なり、名前が同じラベルがある場合)
     *
     * @param labelRecord 追加前のラベル
     * @param labelInfoList ラベル一覧
     * @return true:すでに存在する
     */
    public static boolean isLabelNameAlreadyExist(LabelRecord labelRecord , List<LabelInfo> labelInfoList) {
        for (LabelInfo labelInfo : labelInfoList) {
            // A clash needs a different id and an equal name. For example, an entry (id A, name X)
            // and a record (id B, name X) returns true, but a record (id A, name X) does not.
            if (!(labelInfo.id.equals(labelRecord.getLabelID())) && labelInfo.name.equals(labelRecord.getName())) {
                return true;
            }
        }
        return false;
    }
}
