/*
 * Edits one stored app message found by its message ID. checkParameter accepts only edit_type 1,
 * and that case sets the view date and writes the record back. A missing message gives code 100
 * and invalid parameters give code 2.
 */
package net.calmera.bookend.sdk.api;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.EditAppMessageParam;
import net.calmera.bookend.sdk.db.table.MessageRecord;
import net.calmera.bookend.sdk.db.table.MessageTable;

public class BookendEditAppMessageImpl {
    public static void exec(EditAppMessageParam param)
            throws BookendException {

        try {
            AppSetting setting = AppSetting.getInstance();

            checkParameter(param);

            ApiCommon.checkInitSDK();

            // The lookup runs before any edit, so an unknown ID fails with code 100 and nothing is
            // written.
            MessageRecord record = MessageTable.selectByMessageID(
                    setting.app_context, param.message_id);
            if (record == null) {
                throw new BookendException(100,
                        "message not found.");
            }

            switch (param.edit_type) {
                // edit view date
                case 1:
                    // view_date is stored exactly as given, with no format check here.
                    record.setView_date(param.view_date);
                    MessageTable.update(setting.app_context, record);
                    break;
            }
        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1,
                    "Unknown error: " + e.getMessage(), e);
        }
    }

    private static void checkParameter(EditAppMessageParam param)
            throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }

        // The range 1 to 1 allows only the value 1, so edit_type 0 or 2 fails and the message
        // includes the bad value. This check runs before the message_id check, so a request with
        // both fields wrong reports edit_type.
        if (param.edit_type < 1
                || param.edit_type > 1) {

            throw new BookendException(2,
                    "Parameter error: edit_type has invalid value: " + param.edit_type);
        }

        if (param.message_id == null) {
            throw new BookendException(2,
                    "Parameter error: message_id is required.");
        }
    }
}
