package net.calmera.bookend.sdk;

/**
 * ラベルのIDの定義
 * 
 */
public class LabelID {

	/** ラベルID:すべて */
	public final static String ALL = "__ALL__";

	/** ラベルID:ごみ箱 */
	public final static String TRASH = "__TRASH__";

	/** ラベルID:ラベルが付いていない */
	public final static String UNLABELED = "__UNLABELED__";
}
