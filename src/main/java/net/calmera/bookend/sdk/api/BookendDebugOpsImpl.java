/*
 * Runs one of two debugging operations chosen by DebugOpsParam.type. Type 1 copies the contents
 * database file to a path the caller gives, and type 2 deletes the app's thumbnail directory.
 * checkParameter rejects any other type with code 2 before the SDK init check, so the switch in
 * exec never reaches its default.
 */
package net.calmera.bookend.sdk.api;

import java.io.File;
import java.io.IOException;

import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.param.DebugOpsParam;
import net.calmera.bookend.sdk.db.ContentsDB;
import net.calmera.bookend.sdk.util.BookendUtil;
import net.calmera.bookend.sdk.util.FileUtil;

public class BookendDebugOpsImpl {

    static void checkParameter(DebugOpsParam param) throws BookendException {
        if (param == null) {
            throw new BookendException(2,
                    "Parameter error: param is required.");
        }

        if (param.type < 1 || param.type > 2) {
            throw new BookendException(2,
                    "Parameter error: invalid type value.");
        }
    }

    public static void exec(DebugOpsParam param)
            throws BookendException {

        try {
            checkParameter(param);

            ApiCommon.checkInitSDK();

            switch (param.type) {
                // dump database file
                case 1:
                    dumpDBFile(param);
                    break;
                // delete thumbnail files
                case 2:
                    deleteAllThumbnailFiles();
                    break;
                default:
            }
        } catch (BookendException e) {
            throw e;
        } catch (Exception e) {
            throw new BookendException(1,
                    "Unknown error: " + e.getMessage(), e);
        }
    }

    private static void dumpDBFile(DebugOpsParam param)
            throws BookendException, IOException {

        AppSetting setting = AppSetting.getInstance();

        // db_file_path is checked only on this path, because type 2 never uses it.
        if (param.db_file_path == null) {
            throw new BookendException(2,
                    "Parameter error: db_file_path is required.");
        }

        File dstFile = new File(param.db_file_path);
        // A copy failure surfaces as an IOException, which exec wraps as code 1.
        FileUtil.copyFile(ContentsDB.getDataBaseFile(setting.app_context),
                dstFile);
    }

    private static void deleteAllThumbnailFiles() {

        AppSetting setting = AppSetting.getInstance();

        // This removes the whole THUMBS directory but leaves the thumbnail paths stored in content
        // records as they are. Those paths then name missing files, and
        // BookendDownloadThumbnailImpl downloads again whenever the recorded file does not exist.
        FileUtil.deleteDirectory(BookendUtil.getAppDir(setting.app_context,
                BookendUtil.DirType.THUMBS));
    }
}
