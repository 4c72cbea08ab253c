package net.calmera.bookend.sdk.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 他アプリへファイルを渡すためのFileProviderユーティリティ。
 * authorityは「パッケージ名.fileprovider」(マニフェストのprovider、パスは@xml/file_paths)。
 */
public class FileProviderUtil {

	public static Uri getUriForFile(Context context, File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}
}
