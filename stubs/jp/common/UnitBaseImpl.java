/*
 * jp.common フレームワークの代替（スタブ）です。本物のフレームワークではありません。
 */
package jp.common;

/**
 * <p>
 * タイトル： ユニットの共通インターフェースです。<br>
 * 内容説明： フレームワークがユニットに対して呼び出すメソッドです。<br>
 * </p>
 */
public interface UnitBaseImpl {

	/**
	 * <p>
	 * タイトル： ユニットを起動します。<br>
	 * 内容説明： 登録後にフレームワークから呼ばれます。<br>
	 * </p>
	 */
	public void doAction();

	/**
	 * <p>
	 * タイトル： 通報を受け取ります。<br>
	 * 内容説明： リスナー登録したキーの値が返信で設定された時に呼ばれます。<br>
	 * </p>
	 * 
	 * @param strCngDataKey 変更されたキー
	 */
	public void UnitInterfaceListener(String strCngDataKey);
}
