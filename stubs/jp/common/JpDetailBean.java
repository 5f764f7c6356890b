/*
 * jp.common フレームワークの代替（スタブ）です。本物のフレームワークではありません。
 * ユニットの文字列を保持し、jp.<パス>.<メソッド>(<引数>); のコマンドをユニットへ振り分けます。
 */
package jp.common;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;

/**
 * <p>
 * タイトル： フレームワークの窓口です。<br>
 * 内容説明： ユニットの登録、文字列領域、コマンドの実行と共通コマンドを受け持ちます。<br>
 * </p>
 */
public class JpDetailBean {
	static String strLocalUnit = null;
	static String strRootUnit = null;
	static Map<String, Object> mapUnit = new ConcurrentHashMap<String, Object>();
	private static Map<Object, UnitDetailBean> mapUnitDetail = new ConcurrentHashMap<Object, UnitDetailBean>();
	private static Map<String, List<String[]>> mapReply = new ConcurrentHashMap<String, List<String[]>>();
	private static final String SEND_ALL = "localunit.sendAll.";

	public static String getlocalunit() {
		return strLocalUnit;
	}

	public static String getrootunit() {
		return strRootUnit;
	}

	/**
	 * <p>
	 * タイトル： ユニットの文字列領域を取得します。<br>
	 * 内容説明： 初めて使われた時に作成します。<br>
	 * </p>
	 * 
	 * @param unit ユニット
	 * @return UnitDetailBean 文字列領域
	 */
	public static UnitDetailBean getUnitDetail(Object unit) {
		return mapUnitDetail.computeIfAbsent(unit, key -> new UnitDetailBean());
	}

	/**
	 * <p>
	 * タイトル： コマンドを１件実行します。<br>
	 * 内容説明： jp.<パス>.<メソッド>(<引数>); を読み、対象のメソッドを呼び出します。
	 * 読めないコマンド、居ないユニット宛てのコマンドは標準エラーに報告して無視します。<br>
	 * </p>
	 * 
	 * @param strCommand コマンド
	 */
	public static void JpCommandRunning(String strCommand) {
		try {
			String strLine = strCommand.trim();
			while (strLine.endsWith(";")) {
				strLine = strLine.substring(0, strLine.length() - 1).trim();
			}
			int intOpen = strLine.indexOf('(');
			int intDot = strLine.lastIndexOf('.', intOpen);
			if (!strLine.startsWith("jp.") || intDot < 3 || !strLine.endsWith(")")) {
				throw new IllegalArgumentException("読めないコマンドです");
			}
			String strPath = strLine.substring(3, intDot);
			String strMethod = strLine.substring(intDot + 1, intOpen);
			Object[] objArgs = getArgs(strLine.substring(intOpen + 1, strLine.length() - 1));
			if ("common".equals(strPath)) {
				invoke(JpDetailBean.class, null, strMethod, objArgs);
			} else if (strPath.startsWith(SEND_ALL)) {
				for (Object unit : mapUnit.values()) {
					if (strPath.substring(SEND_ALL.length()).equals(unit.getClass().getSimpleName())) {
						invoke(unit.getClass(), unit, strMethod, objArgs);
					}
				}
			} else if (mapUnit.get(strPath) != null) {
				Object unit = mapUnit.get(strPath);
				invoke(unit.getClass(), unit, strMethod, objArgs);
			} else {
				System.err.println("ユニットがありません： " + strCommand);
			}
		} catch (InvocationTargetException e) {
			System.err.println("コマンドが失敗しました： " + strCommand);
			e.getCause().printStackTrace();
		} catch (Exception e) {
			System.err.println("コマンドを実行できません： " + strCommand + " " + e);
		}
	}

	/**
	 * <p>
	 * タイトル： 引数を分解します。<br>
	 * 内容説明： カンマで区切り、'～' は文字列（中のカンマは残す）、それ以外は整数にします。<br>
	 * </p>
	 */
	private static Object[] getArgs(String strArgs) {
		ArrayList<Object> lstArg = new ArrayList<Object>();
		StringBuilder stbArg = new StringBuilder();
		boolean blnQuote = false;
		boolean blnString = false;
		for (char chrArg : strArgs.toCharArray()) {
			if (chrArg == '\'') {
				blnQuote = !blnQuote;
				blnString = true;
			} else if (chrArg == ',' && !blnQuote) {
				lstArg.add(toArg(stbArg, blnString));
				stbArg.setLength(0);
				blnString = false;
			} else if (blnQuote || !Character.isWhitespace(chrArg)) {
				stbArg.append(chrArg);
			}
		}
		if (blnString || stbArg.length() > 0 || !lstArg.isEmpty()) {
			lstArg.add(toArg(stbArg, blnString));
		}
		return lstArg.toArray();
	}

	private static Object toArg(StringBuilder stbArg, boolean blnString) {
		return blnString ? stbArg.toString() : Integer.valueOf(stbArg.toString());
	}

	private static void invoke(Class<?> clsTarget, Object objTarget, String strMethod, Object[] objArgs)
			throws Exception {
		for (Method method : clsTarget.getMethods()) {
			if (method.getName().equals(strMethod) && method.getParameterCount() == objArgs.length) {
				method.invoke(objTarget, objArgs);
				return;
			}
		}
		throw new NoSuchMethodException(clsTarget.getName() + "." + strMethod);
	}

	private static Object getUnit(String strJpPath) {
		return mapUnit.get(strJpPath.substring("jp.".length()));
	}

	/**
	 * <p>
	 * タイトル： 返信先を登録します。（共通コマンド）<br>
	 * 内容説明： 以後 strKey に設定された値を、ユニットの strUnitKey に写します。<br>
	 * </p>
	 * 
	 * @param strKey 共通のキー
	 * @param strJpPath 返信先ユニット（jp.～）
	 * @param strUnitKey ユニット側のキー
	 */
	public static void setReply(String strKey, String strJpPath, String strUnitKey) {
		mapReply.computeIfAbsent(strKey, key -> new CopyOnWriteArrayList<String[]>())
				.add(new String[] { strJpPath, strUnitKey });
	}

	/**
	 * <p>
	 * タイトル： 共通の文字列を設定します。（共通コマンド）<br>
	 * 内容説明： 返信先へ写し、リスナー登録があれば通報します。
	 * JarSet はフォルダの jar 一覧を JarUnitNameList に設定し、SystemExit は終了します。<br>
	 * </p>
	 * 
	 * @param strKey キー
	 * @param strValue 値
	 */
	public static void setString(String strKey, String strValue) {
		for (String[] strReply : mapReply.getOrDefault(strKey, new ArrayList<String[]>())) {
			Object unit = getUnit(strReply[0]);
			UnitDetailBean myUnitDetail = getUnitDetail(unit);
			myUnitDetail.setString(strReply[1], strValue);
			if (myUnitDetail.isUnitListener(strReply[1])) {
				((UnitBaseImpl) unit).UnitInterfaceListener(strReply[1]);
			}
		}
		if ("JarSet".equals(strKey)) {
			StringBuilder stbList = new StringBuilder();
			File[] fileJars = new File(strValue).listFiles((dir, name) -> name.endsWith(".jar"));
			for (int intCount = 0; fileJars != null && intCount < fileJars.length; intCount++) {
				String strFileName = fileJars[intCount].getName();
				stbList.append(intCount > 0 ? "," : "");
				stbList.append(strFileName.substring(0, strFileName.length() - 4)).append(":").append(strFileName);
			}
			setString("JarUnitNameList", stbList.toString());
		} else if ("SystemExit".equals(strKey)) {
			System.exit(0);
		}
	}

	/**
	 * <p>
	 * タイトル： バージョンを表示します。（共通コマンド）<br>
	 * 内容説明： ユニットの UnitName, version, creator, since をダイアログで表示します。<br>
	 * </p>
	 * 
	 * @param strJpPath ユニット（jp.～）
	 */
	public static void viewVersion(String strJpPath) {
		UnitDetailBean myUnitDetail = getUnitDetail(getUnit(strJpPath));
		JOptionPane.showMessageDialog(null,
				myUnitDetail.getString("UnitName") + "\nversion : " + myUnitDetail.getString("version")
						+ "\ncreator : " + myUnitDetail.getString("creator")
						+ "\nsince : " + myUnitDetail.getString("since"),
				"バージョン", JOptionPane.INFORMATION_MESSAGE);
	}
}
