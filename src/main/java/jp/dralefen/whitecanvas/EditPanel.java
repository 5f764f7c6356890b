/*
 * Builds the drawing controls: a colour chooser starting at black along the bottom and a thickness
 * list from 1 to 254 at the top. The canvas reads the chosen colour through getColor, and changing
 * the thickness runs a command string built by the owning WhiteCanvas.
 */
package jp.dralefen.whitecanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.common.JpDetailBean;

public class EditPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = -3942201672626978062L;
	JColorChooser myCc;
	JComboBox cmbFontSize;
	WhiteCanvas thisUnit;

	public EditPanel(WhiteCanvas tmpUnit) {
		thisUnit = tmpUnit;
		setLayout(new BorderLayout());

		myCc = new JColorChooser(Color.BLACK); // JColorChooserの導入
		add("South", myCc); // フレーム下部に追加
		JPanel pnlNorth = new JPanel();
		pnlNorth.setLayout(new BorderLayout());
		JLabel lblFont = new JLabel("太さ");
		pnlNorth.add("Center", lblFont);
		Vector<String> vecFont = new Vector<String>();
		for (int intCount = 1; intCount < 255; intCount++) {
			vecFont.add(Integer.valueOf(intCount).toString());
		}
		cmbFontSize = new JComboBox(vecFont);
		
		// The action command carries the string from getJpCommand, which actionPerformed later
		// runs as is.
		cmbFontSize.setActionCommand(thisUnit
				.getJpCommand("setFontSize"));

		cmbFontSize.addActionListener(this);
		// Index 4 selects 5; the listener is already attached, so this initial choice also goes
		// through actionPerformed.
		cmbFontSize.setSelectedIndex(4);
		pnlNorth.add("East",cmbFontSize);
		add("North", pnlNorth); // フレーム上部に追加
	}

	/**
	 * <p>
	 * タイトル： 太さのリスト情報を取得します。<br>
	 * 内容説明： 太さのリスト情報を取得します。<br>
	 * </p>
	 * 
	 * @return String 太さのリスト情報
	 */
	public String getNameList() {
		if (cmbFontSize != null && cmbFontSize.getSelectedItem() != null) {
			return (String) cmbFontSize.getSelectedItem();
		} else {
			// Matches the initial selection of 5 when there is no combo or no selection.
			return "5";
		}
	}

	/**
	 * <p>
	 * タイトル： 太さのリスト情報を取得し、数値を返します。<br>
	 * 内容説明： 太さのリスト情報を取得し、数値に変換して返します。<br>
	 * </p>
	 * 
	 * @return int 太さ
	 */
	public int getFontSize() {
		return Integer.valueOf(getNameList());
	}

	/**
	 * <p>
	 * タイトル： 選択状態を取得し、return <br>
	 * 内容説明： 選択状態を取得し、return する<br>
	 * </p>
	 * 
	 * @return Color 選択状態を取得し、return する
	 */
	public Color getColor() {
		return myCc.getColor();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		String strCommand = evt.getActionCommand();
		// Only commands containing jp. are run, with a semicolon appended.
		if (strCommand.indexOf("jp.") >= 0) {
			JpDetailBean.JpCommandRunning(strCommand + ";");
			return;
		}
	}
}
