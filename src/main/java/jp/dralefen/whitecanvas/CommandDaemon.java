/*
 * Runs as a background loop that drains the action list it shares with the canvas panel, encoding
 * each queued action as text and passing it to doPaint as a command string. Consecutive line
 * segments with the same thickness and colour are merged into one command, a clear is sent with
 * empty data, and an image transfer sends the canvas image as PNG in 1024-byte pieces. Entries are
 * always taken from the head of the list, so actions go out in the order they were queued. The
 * loop checks thisRunning once per pass, and a pass that does not throw ends with a one-second
 * sleep.
 */
package jp.dralefen.whitecanvas;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.common.JpDetailBean;

public class CommandDaemon implements Runnable {
	/**
	 * Cleared through setThisRunning to end run; the loop only sees the change at the top of its
	 * next pass, so it may still finish one action and its sleep first.
	 */
	private boolean thisRunning = true;// 終了判定
	private CanvasPanel pnlCanvas;
	WhiteCanvas thisUnit;
	CopyOnWriteArrayList<ActDataEntity> lstActEntity = null;
	private int intAct = 0;
	Color clrPaint = null;
	float fontSize = 1;
	private Point2D.Double startPoint = new Point2D.Double();
	private Point2D.Double endPoint = new Point2D.Double();
	/**
	 * Caps a line command at twenty segments: the first one plus up to nineteen merged by the
	 * inner loop.
	 */
	private static final int intPointMax = 20;

	/**
	 * <p>
	 * コンストラクタ
	 * </p>
	 * 
	 * @param tmpCanvas
	 * @param tmpUnit
	 */
	public CommandDaemon(CanvasPanel tmpCanvas, WhiteCanvas tmpUnit) {
		pnlCanvas = tmpCanvas;
		thisUnit = tmpUnit;
	}

	public void run() {

		// The list is fetched once, so the loop keeps draining this same instance even if
		// setLstActEntity later gives the canvas another list.
		lstActEntity = pnlCanvas.getLstActEntity();
		while (thisRunning) {
			try {
				if (lstActEntity.size() > 0) {

					ActDataEntity ActData = lstActEntity.get(0);
					intAct = ActData.getIntAct();
					switch (intAct) {
					case ActDataEntity.ACT_CD_LINE:// 線の描画

						// Line data reads as hex thickness, hex ARGB, then one sixteen-character
						// group per segment; for thickness 5 in black it begins 5,-1000000 because
						// getRGB of opaque black is negative.
						StringBuffer stbData = new StringBuffer();
						int fontSize = ActData.getFontSize();
						stbData.append(Integer.toString(fontSize, 16));
						Color clrPaint = ActData.getClrPaint();
						stbData.append(",");
						stbData.append(Integer.toString(clrPaint.getRGB(), 16));
						startPoint = ActData.getStartPoint();
						endPoint = ActData.getEndPoint();
						// double point.xを16進数で表わしたフォーマット４桁 4
						// point.yを16進数で表わしたフォーマット４桁 4
						// double point.xを16進数で表わしたフォーマット４桁 4
						// point.yを16進数で表わしたフォーマット４桁 4
						stbData.append(",");
						stbData.append(DoubleToHex4(startPoint.x));
						stbData.append(DoubleToHex4(startPoint.y));
						stbData.append(DoubleToHex4(endPoint.x));
						stbData.append(DoubleToHex4(endPoint.y));
						// The head is removed only after it has been encoded, so an exception
						// above leaves it for the catch block to drop.
						lstActEntity.remove(0);
						// Appends following head entries while they are lines with the same
						// thickness and RGB value; a different entry is neither consumed nor
						// skipped, so it stays at the head for the next outer pass.
						for (int count = 0; count < intPointMax - 1; count++) {
							if (lstActEntity.size() > 0) {
								ActData = lstActEntity.get(0);
								if (ActData.getIntAct() == ActDataEntity.ACT_CD_LINE
										&& fontSize == ActData.getFontSize()
										&& clrPaint.getRGB() == ActData
												.getClrPaint().getRGB()) {
									startPoint = ActData.getStartPoint();
									endPoint = ActData.getEndPoint();
									stbData.append(",");
									stbData.append(DoubleToHex4(startPoint.x));
									stbData.append(DoubleToHex4(startPoint.y));
									stbData.append(DoubleToHex4(endPoint.x));
									stbData.append(DoubleToHex4(endPoint.y));
									lstActEntity.remove(0);
								}
							} else {
								// An empty list ends the merge early by pushing the counter past
								// its limit.
								count = (intPointMax + 1);
							}
						}

						doPaint(ActDataEntity.ACT_CD_LINE, stbData.toString());
						break;
					case ActDataEntity.ACT_CD_CLEAR:// 全件消去
						doPaint(ActDataEntity.ACT_CD_CLEAR, "");
						lstActEntity.remove(0);
						break;
					case ActDataEntity.ACT_CD_IMG_TRANSFER:
						BufferedImage imageBuff = pnlCanvas.getImageBuff();
						byte[] byteFrom = WhiteCanvas.getImageBytes(imageBuff,
								"png");
						int fromDataLength = byteFrom.length;
						int Copylength = 1024;
						// Ceiling division: a 2500-byte PNG gives (2500 + 1023) / 1024 = 3 pieces.
						int maxIndex = (fromDataLength + Copylength - 1) / Copylength;
												
						// The ID is WhiteCanvas followed by the yyyyMMdd date and HHmmss time, so
						// it changes at most once per second; the receiver uses it to tell
						// transfers apart.
						String strID = "WhiteCanvas" + getNowDate()+ getNowTime();
						for (int index = 0; index < maxIndex; index++) {
							StringBuffer stbImage = new StringBuffer();
							stbImage.append(strID);
							stbImage.append(",");
							stbImage.append(index);
							stbImage.append(",");
							stbImage.append(maxIndex);
							stbImage.append(",");
							int FromIndex = Copylength * index;
							int ToIndex = 0;

							// Only the last piece can run short; for 2500 bytes piece 2 starts at
							// 2048 and Copylength drops to 452, and since this is the final piece
							// the reduced value is not used again.
							if (fromDataLength - (FromIndex + Copylength) < 0) {
								Copylength = fromDataLength - FromIndex;
							}
							byte[] byteTo = new byte[Copylength];
							System.arraycopy(byteFrom, FromIndex, byteTo,
									ToIndex, Copylength);
							stbImage.append(WhiteCanvas.byteToString(byteTo));
							doPaint(ActDataEntity.ACT_CD_IMG_TRANSFER, stbImage
									.toString());

						}
						lstActEntity.remove(0);
						break;
					// Unknown action codes are discarded without sending anything.
					default:// 何もしない
						lstActEntity.remove(0);
						break;
					}

				}
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
				// Dropping the head after a failure keeps a failing entry from being retried on
				// every pass; the sleep is skipped for that pass.
				if (lstActEntity.size() > 0) {
					lstActEntity.remove(0);
				}
			}
		}
	}

	/**
	 * <p>
	 * タイトル： 指定されたdoubleを4桁の16進数で表記<br>
	 * 内容説明： 指定されたdoubleを4桁の16進数で表記<br>
	 * 
	 * @param dblPoint
	 *            座標
	 * @return String doubleを4桁の16進数で表記
	 */
	private String DoubleToHex4(double dblPoint) {
		// Truncates toward zero and keeps the low 16 bits, padded to four hex digits: 300 becomes
		// 012c and -1 becomes ffff, which the receiver turns back into -1 through a short cast.
		int intPoint = (int) dblPoint & 0xFFFF;// 負の座標は16ビットの２の補数
		String strPoint = Integer.toString(intPoint, 16);
		StringBuffer stbData = new StringBuffer();
		if (intPoint < 16) {
			stbData.append("000");
		} else if (intPoint < 256) {
			stbData.append("00");
		} else if (intPoint < 4096) {// 16*16*16
			stbData.append("0");
		}
		stbData.append(strPoint);
		return stbData.toString();
	}

	/**
	 * <p>
	 * タイトル： 機能を起す処理です。<br>
	 * 内容説明： 機能を起す処理です。<br>
	 * 
	 * @param intAct
	 *            機能
	 * @param strData
	 *            elseデータ
	 */
	private void doPaint(int intAct, String strData) {
		// Wraps the action code and data in a doCommand call under the path from getSendpath and
		// hands the whole string to JpDetailBean.JpCommandRunning, with the data placed inside
		// single quotes.
		String strJpPath = thisUnit.getSendpath();
		String strCommand = strJpPath
				+ ".sendAll.WhiteCanvas.doCommand(" + intAct + ",'"
				+ strData + "');";
		JpDetailBean.JpCommandRunning(strCommand);
	}
	/**
	 * <p>
	 * タイトル： thisRunningの値を取得します。<br>
	 * 内容説明： thisRunningの値を取得します。<br>
	 * 
	 * <br>
	 * 
	 * @return thisRunning 判定値
	 */
	public boolean isThisRunning() {
		return thisRunning;
	}

	/**
	 * <p>
	 * タイトル： thisRunningの値を設定します。<br>
	 * 内容説明： thisRunningの値を設定します。<br>
	 * 
	 * <br>
	 * 
	 * @param thisRunning 判定値
	 */
	public void setThisRunning(boolean thisRunning) {
		this.thisRunning = thisRunning;
	}
	/**
	 * <p>
	 * タイトル： HH+MM+SSの時間の値を取得します。<br>
	 * 内容説明： HH+MM+SSの時間の値を取得します。<br>
	 * 
	 * <br>
	 * 
	 * @return String 時間
	 */
    public static String getNowTime(){
    	Calendar currentTime = Calendar.getInstance();
    	// Each part is zero-padded to two digits, so hour 9, minute 5, second 7 gives 090507.
    	String strHOUR = String.valueOf(currentTime.get(Calendar.HOUR_OF_DAY));
    	if(currentTime.get(Calendar.HOUR_OF_DAY)<10){
    		strHOUR = "0" + strHOUR;
    	}
    	String strMINUTE = String.valueOf(currentTime.get(Calendar.MINUTE));
    	if(currentTime.get(Calendar.MINUTE)<10){
    		strMINUTE = "0" + strMINUTE;
    	}
    	String strSECOND = String.valueOf(currentTime.get(Calendar.SECOND));
    	if(currentTime.get(Calendar.SECOND)<10){
    		strSECOND = "0" + strSECOND;
    	}
    	return strHOUR + strMINUTE + strSECOND;
    }
	/**
	 * <p>
	 * タイトル： YYYY+MM+DDの時間の値を取得します。<br>
	 * 内容説明： YYYY+MM+DDの時間の値を取得します。<br>
	 * 
	 * <br>
	 * 
	 * @return String 時間
	 */
    public static String getNowDate(){
    	Calendar currentTime = Calendar.getInstance();
    	String strYEAR = String.valueOf(currentTime.get(Calendar.YEAR));
    	// Calendar months start at zero, hence the plus one before padding to two digits.
    	String strMONTH = String.valueOf(currentTime.get(Calendar.MONTH) + 1);
    	if(currentTime.get(Calendar.MONTH) + 1<10){
    		strMONTH = "0" + strMONTH;
    	}
    	String strDATE = String.valueOf(currentTime.get(Calendar.DATE));
    	if(currentTime.get(Calendar.DATE)<10){
    		strDATE = "0" + strDATE;
    	}
    	return strYEAR + strMONTH + strDATE;
    }

}
