/*
 * Carries out one received command on the canvas: it redraws a batch of encoded line segments,
 * clears through the owning WhiteCanvas, or collects image pieces until a whole PNG can be rebuilt
 * and shown. The canvas and WhiteCanvas references are static, so each new instance replaces them
 * for every instance, and the piece buffer in mapImage persists across instances. doImageWrite is
 * static synchronized, so pieces from several runs update that buffer one at a time.
 */
package jp.dralefen.whitecanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;

public class PaintDoing implements Runnable {
	int intAct = 0;
	String strData = "";
	private static CanvasPanel pnlCanvas;
	static WhiteCanvas thisUnit;
	/**
	 * Holds ID for the transfer in progress, ID_COUNT for pieces received, and ID_index for each
	 * piece's text; null means no transfer is underway.
	 */
	static HashMap<String, String> mapImage =null;

	/**
	 * <p>
	 * コンストラクタ
	 * </p>
	 * 
	 * @param tmpCanvas
	 * @param tmpAct
	 * @param tmpData
	 * @param tmpUnit
	 */
	public PaintDoing(CanvasPanel tmpCanvas, int tmpAct, String tmpData,
			WhiteCanvas tmpUnit) {
		pnlCanvas = tmpCanvas;
		intAct = tmpAct;
		strData = tmpData;
		thisUnit = tmpUnit;
	}

	public void run() {
		switch (intAct) {
		case ActDataEntity.ACT_CD_LINE:// 線の描画
			String[] strDatas = strData.split(",");
			// Needs thickness, colour and at least one segment field.
			if (strDatas.length > 2) {
				String strFontSize = strDatas[0];
				String strColor = strDatas[1];
				try {
					int intFontSize = Integer.parseInt(strFontSize.trim(), 16);
					int intColor = Integer.parseInt(strColor.trim(), 16);
					float fontSize = 1;
					Color clrPaint = null;
					Point2D.Double startPoint = null;
					Point2D.Double endPoint = null;
					for (int count = 2; count < strDatas.length; count++) {
						String strPointData = strDatas[count].trim();
						// Fields of any other length are skipped without error; a parse failure
						// ends the whole command because the try surrounds the loop.
						if (strPointData.length() == 16) {// 4座標×4桁
							// The short cast turns values of 8000 hex and above back into
							// negatives, so ffff returns to -1.
							int intFirstX = (short) Integer.parseInt(
									strPointData.substring(0, 4), 16);// point.xを16進数で表わしたフォーマット４桁
							int intFirstY = (short) Integer.parseInt(
									strPointData.substring(4, 8), 16);// point.yを16進数で表わしたフォーマット４桁
							int intEndX = (short) Integer.parseInt(strPointData
									.substring(8, 12), 16);// point.xを16進数で表わしたフォーマット４桁
							int intEndY = (short) Integer.parseInt(strPointData
									.substring(12, 16), 16);// point.yを16進数で表わしたフォーマット４桁

							fontSize = intFontSize;
							clrPaint = new Color(intColor);
							startPoint = new Point2D.Double(intFirstX,
									intFirstY);
							endPoint = new Point2D.Double(intEndX, intEndY);
							pnlCanvas.paintLine(fontSize, clrPaint, startPoint,
									endPoint);
							pnlCanvas.repaint();

						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			break;
		case ActDataEntity.ACT_CD_CLEAR:// 全件消去
			thisUnit.clear();
			break;
		case ActDataEntity.ACT_CD_IMG_TRANSFER:// 復元
			String[] strImageDatas = strData.split(",");
			doImageWrite(strImageDatas);
			break;
		default:// 何もしない
			break;
		}
	}

	/**
	 * <p>
	 * タイトル： 画像を復元します。<br>
	 * 内容説明： 画像を復元します。<br>
	 * 
	 * @param strImageDatas
	 *            処理データ
	 */
	private static synchronized void doImageWrite(String[] strImageDatas) {
		if (strImageDatas.length > 3) {
			String strID = strImageDatas[0];
			if(mapImage==null){
				mapImage=new HashMap<String, String>();
				mapImage.put(strID + "_COUNT", "0");
			}
			// A piece with a new ID discards any unfinished pieces of the previous transfer.
			if(mapImage.get("ID")!=null){
				if(!strID.equals(mapImage.get("ID"))){
					mapImage = new HashMap<String, String>();
					mapImage.put(strID + "_COUNT", "0");
				}
			}
			mapImage.put("ID", strID) ;
			String strCount = strImageDatas[1];
			int nowCount = Integer.valueOf(mapImage.get(strID + "_COUNT"));
			String strMaxLength = strImageDatas[2];
			String strData = strImageDatas[3];
			// A repeated index overwrites its text yet still raises the count, so the count can
			// reach the total while an index is absent; the check below then leaves the buffer in
			// place.
			mapImage.put(strID + "_" + strCount, strData);
			nowCount++;
			mapImage.put(strID + "_COUNT", Integer.valueOf(nowCount)
					.toString());
			try {
				
				// Compares as text, so the total must arrive in the same decimal form that the
				// count is stored in.
				if (strMaxLength.equals(mapImage.get(strID
						+ "_COUNT"))) {
					int intMaxLength = Integer.valueOf(strMaxLength);
					boolean blnRun = true;
					int intBytelength = 0;
					// Mapの件数
					for (int index = 0; index < intMaxLength; index++) {
						String strRowData = mapImage.get(strID + "_"
								+ index);
						if (strRowData == null) {
							blnRun = false;
							break;
						} else {
							// Counts two characters per byte when sizing the combined array.
							intBytelength = intBytelength + (strRowData.length() / 2);
						}
					}
					if (blnRun) {
						byte[] bteData = new byte[intBytelength];
						int ToIndex = 0;
						for (int index = 0; index < intMaxLength; index++) {
							String strRowData = mapImage.get(strID + "_"
									+ index);
							byte[] byteRow = WhiteCanvas.StringToByte(strRowData);
							int Copylength = byteRow.length;
							System.arraycopy(byteRow, 0, bteData, ToIndex, Copylength);
							ToIndex = ToIndex + Copylength;
						}
						
						//初期化
						mapImage = null;
						System.gc();
						BufferedImage imageBuff=WhiteCanvas.getBufferedImage(bteData);
						pnlCanvas.setImageBuff(imageBuff);
						// The panel's preferred size follows the received image.
						pnlCanvas.setPreferredSize(new Dimension(imageBuff.getWidth(),imageBuff.getHeight()));
						pnlCanvas.repaint();
						thisUnit.review();
					}

				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				// A failure discards every buffered piece, so later pieces of the same ID are
				// counted from zero in a new buffer.
				mapImage = null;
			} catch (IOException e) {
				e.printStackTrace();
				mapImage = null;
			}
		}
	}
}
