/*
 * Appends CSV log text to a file as UTF-8. When the file already holds data, a leading "open" line
 * in the new text is dropped first.
 */
package net.calmera.bookend.epubviewer.webview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class AnalyticsLog {
    /*=============================================================
     *
     * Log
     *
     =============================================================*/
    public static void appendLogData(String csvFilePath, String newLogData) throws IOException, UnsupportedEncodingException {
        File csvFile = new File(csvFilePath);
        String logData = newLogData;
        // length() is 0 for a missing file as well, so the very first write keeps its open line.
        if (csvFile.length() > 0) {
            // 既存のファイルに追加する場合は open ログを除く
            logData = removeOpenLog(newLogData);
        }
        try (FileOutputStream fos = new FileOutputStream(csvFile, true)) {
            fos.write(logData.getBytes("UTF-8"));
        }
    }

    // ログの先頭行にある open ログを削除
    private static String removeOpenLog(String logData) {
        // Without MULTILINE, ^ matches only at the start of the input, so only a first line
        // containing ",open," and ending in \n is removed. For example, "t,open,x\nt,page,3\n"
        // becomes "t,page,3\n".
        return logData.replaceFirst("^.*,open,.*\\n", "");
    }

}
