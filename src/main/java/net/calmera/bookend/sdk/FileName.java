package net.calmera.bookend.sdk;

/**
 * ファイル名の定義ヘルパークラス
 * 
 */
public class FileName {

	/** エミュレータの管理ファイル */
	public static final String EMULATOR_FILE = "EMULATOR.txt";

	/** ROOTデバイスの管理ファイル */
	public static final String ROOT_DEVICE_FILE = "ROOT_DEVICE.txt";

	/** USBデバック中かの管理ファイル */
	public static final String USB_DEBUG_FILE = "USB_DEBUG.txt";

	/** バージョンチェック用の管理ファイル */
	public static final String IS_VER_CHECK = "version.txt";

}
