package jp.dralefen.whitecanvas;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * One drawing action queued for sending: an action code and, for lines, the width, color and two
 * end points. Clear and image-transfer entries carry only the code.
 */
public class ActDataEntity {
	public static final int ACT_CD_LINE = 1;
	public static final int ACT_CD_CLEAR = 2;
	/**
	 * The code value is written into the command string, so sender and receiver must use the same
	 * number.
	 */
	public static final int ACT_CD_IMG_TRANSFER = 90;
	private int intAct = 0;
	Color clrPaint = null;
	int fontSize = 1;
	private Point2D.Double startPoint = new Point2D.Double();
	private Point2D.Double endPoint = new Point2D.Double();

	public ActDataEntity(int tmpAct) {
		intAct = tmpAct;
	}

	/**
	 * The points are stored as given, not copied; CanvasPanel passes fresh objects so its later
	 * mouse updates cannot change a queued entry.
	 */
	public ActDataEntity(int tmpAct, int tmpSize, Color tmpPaint,
			Point2D.Double tmpStartPoint, Point2D.Double tmpEndPoint) {
		intAct = tmpAct;
		fontSize = tmpSize;
		clrPaint = tmpPaint;
		startPoint = tmpStartPoint;
		endPoint = tmpEndPoint;
	}

	/**
	 * <p>
	 * タイトル： intActの値を取得します。<br>
	 * 内容説明： intActの値を取得します。<br>
	 * 
	 * <br>
	 * 
	 * @return intAct 機能コード
	 */
	public int getIntAct() {
		return intAct;
	}

	/**
	 * <p>
	 * タイトル： clrPaintの値を取得します。<br>
	 * 内容説明： clrPaintの値を取得します。<br>
	 * 
	 * <br>
	 * 
	 * @return clrPaint 色
	 */
	public Color getClrPaint() {
		return clrPaint;
	}
	/**
	 * <p>
	 * タイトル： startPointの値を取得します。<br>
	 * 内容説明： startPointの値を取得します。<br>
	 * 
	 * <br>
	 * 
	 * @return startPoint 開始座標
	 */
	public Point2D.Double getStartPoint() {
		return startPoint;
	}

	/**
	 * <p>
	 * タイトル： endPointの値を取得します。<br>
	 * 内容説明： endPointの値を取得します。<br>
	 * 
	 * <br>
	 * 
	 * @return endPoint 終了座標
	 */
	public Point2D.Double getEndPoint() {
		return endPoint;
	}

	/**
	 * <p>
	 * タイトル： fontSizeの値を取得します。<br>
	 * 内容説明： fontSizeの値を取得します。<br>
	 * 
	 * <br>
	 * 
	 * @return fontSize フォントサイズ
	 */
	public int getFontSize() {
		return fontSize;
	}
	/**
	 * <p>
	 * タイトル： fontSizeの値を設定します。<br>
	 * 内容説明： fontSizeの値を設定します。<br>
	 * 
	 * <br>
	 * 
	 * @param fontSize フォントサイズ
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

}
