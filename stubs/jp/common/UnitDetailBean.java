/*
 * jp.common フレームワークの代替（スタブ）です。本物のフレームワークではありません。
 */
package jp.common;

import java.util.HashMap;
import java.util.HashSet;

/**
 * <p>
 * タイトル： ユニット１件の文字列領域です。<br>
 * 内容説明： ユニットの文字列と、通報を受けるキーを保持します。<br>
 * </p>
 */
public class UnitDetailBean {
	private HashMap<String, String> mapString = new HashMap<String, String>();
	private HashSet<String> setListener = new HashSet<String>();

	public synchronized String getString(String strKey) {
		return mapString.get(strKey);
	}

	public synchronized void setString(String strKey, String strValue) {
		mapString.put(strKey, strValue);
	}

	/**
	 * <p>
	 * タイトル： 通報を受けるキーを登録します。<br>
	 * 内容説明： 返信でこのキーが設定された時に UnitInterfaceListener が呼ばれます。<br>
	 * </p>
	 * 
	 * @param strKey キー
	 */
	public synchronized void addUnitListener(String strKey) {
		setListener.add(strKey);
	}

	synchronized boolean isUnitListener(String strKey) {
		return setListener.contains(strKey);
	}
}
