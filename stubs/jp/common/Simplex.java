/*
 * jp.common フレームワークの代替（スタブ）です。本物のフレームワークではありません。
 */
package jp.common;

import java.util.Optional;
import java.util.ServiceLoader;

import javax.swing.SwingUtilities;

/**
 * <p>
 * タイトル： ユニットの起動処理です。<br>
 * 内容説明： META-INF/services/jp.common.UnitBaseImpl のうち起動クラスと同じパッケージのユニットを
 * 作成し、登録して doAction() を呼びます。<br>
 * </p>
 */
public class Simplex {

	public static void main(Simplex boot) {
		String strPackage = boot.getClass().getPackageName();
		Optional<ServiceLoader.Provider<UnitBaseImpl>> unitProvider = ServiceLoader
				.load(UnitBaseImpl.class, boot.getClass().getClassLoader()).stream()
				.filter(provider -> provider.type().getPackageName().equals(strPackage)).findFirst();
		if (unitProvider.isEmpty()) {
			System.err.println("ユニットが見つかりません： " + strPackage);
			return;
		}
		String strUnitName = unitProvider.get().type().getSimpleName();
		JpDetailBean.strLocalUnit = strUnitName;
		JpDetailBean.strRootUnit = strUnitName;
		try {
			SwingUtilities.invokeAndWait(() -> {
				UnitBaseImpl unit = unitProvider.get().get();
				JpDetailBean.getUnitDetail(unit).setString("MyJpPath", strUnitName);
				JpDetailBean.mapUnit.put(strUnitName, unit);
				unit.doAction();
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
