package jp.dralefen.whitecanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;

/**
 * Strokes are drawn into the off-screen imageBuff and also queued in lstActEntity for sending.
 * paintComponent only copies that image to the screen.
 */
public class CanvasPanel extends JPanel implements MouseListener,
		MouseMotionListener {
	private static final long serialVersionUID = 5887324484437771646L;
	BufferedImage imageBuff = null;
	private boolean flag = false;
	private Line2D.Double line = new Line2D.Double();
	private Point2D.Double startPoint = new Point2D.Double();
	private Point2D.Double endPoint = new Point2D.Double();
	private EditPanel pnlEdit;
	float fontSize = 5;
	CopyOnWriteArrayList<ActDataEntity> lstActEntity = new CopyOnWriteArrayList<ActDataEntity>();// 描画と CommandDaemon のスレッドで共有

	@Override
	public void paintComponent(Graphics g) { // このメソッドは再描画時に呼び出される
		super.paintComponent(g);
		// imageBuff stays null until a clear, a drag or getImageBuff creates it.
		g.drawImage(imageBuff, 0, 0, this);
	}

	/**
	 * <p>
	 * タイトル： 全件消去を実施します。<br>
	 * 内容説明： 全件消去を実施します。<br>
	 */
	public void allClear() {
		// 消去処理
		ActDataEntity ActData = new ActDataEntity(ActDataEntity.ACT_CD_CLEAR);
		// The clear entry is queued before the local wipe, so it keeps its order relative to line
		// entries already in the queue.
		lstActEntity.add(ActData);
		clear();
	}

	/**
	 * <p>
	 * タイトル： 白色でクリアします。<br>
	 * 内容説明： 白色でクリアします。<br>
	 * 
	 */
	public void clear() {
		Dimension d = this.getSize();
		int widthLength = d.width;
		int heightLength = d.height;
		// A fresh image at the current panel size, so a clear also adopts any resize.
		// Component.createImage returns null while the panel is not displayable.
		imageBuff = (BufferedImage) createImage(widthLength, heightLength);
		this.fillRect(Color.WHITE, 0, 0, widthLength, heightLength);
	}

	@Override
	public void mouseEntered(MouseEvent eMouse) {
	}
	
	@Override
	public void mouseClicked(MouseEvent eMouse) {

	}
	
	@Override
	public void mouseMoved(MouseEvent eMouse) { // マウスが移動されたら呼び出される

	}

	@Override
	public void mouseDragged(MouseEvent eMouse) { // マウスがドラッグされたら呼び出される
		// データ取得
		startPoint.setLocation(endPoint);
		endPoint.setLocation(eMouse.getX(), eMouse.getY());
		if (imageBuff == null) {
			Dimension d = this.getSize();
			int widthLength = d.width;
			int heightLength = d.height;
			imageBuff = (BufferedImage) createImage(widthLength, heightLength);
			this.fillRect(Color.WHITE, 0, 0, widthLength, heightLength);
		}
		Color clrPaint = pnlEdit.getColor();
		if (flag) {
			Graphics2D imageGraphics = imageBuff.createGraphics(); // 描画用のグラフィック取得
			imageGraphics.drawImage(imageBuff, 0, 0, null);
			flag = false;
		}
		// Repeated events at the same pixel would give zero-length segments; they are neither
		// drawn nor queued.
		if (!startPoint.equals(endPoint)) {
			paintLine(fontSize, clrPaint, startPoint, endPoint);
			ActDataEntity ActData;

			// Copies are queued because startPoint and endPoint are reused on every drag event.
			Point2D.Double Start = new Point2D.Double();
			Start.setLocation(startPoint.x, startPoint.y);
			Point2D.Double End = new Point2D.Double();
			End.setLocation(endPoint.x, endPoint.y);
			// The width is truncated to int for the entity, e.g. 5.0f becomes 5.
			ActData = new ActDataEntity(ActDataEntity.ACT_CD_LINE, (int) fontSize, clrPaint, Start, End);
			lstActEntity.add(ActData);
			startPoint.setLocation(endPoint);
		}
	}

	/**
	 * <p>
	 * タイトル： 線を描く処理を実施します。<br>
	 * 内容説明： 線を描く処理を実施します。<br>
	 * 
	 * @param tmpFontSize
	 *            フォント
	 * @param tmpClrPaint
	 *            色
	 * @param tmpStartPoint
	 *            開始座標
	 * @param tmpEndPoint
	 *            終了座標
	 */
	public void paintLine(float tmpFontSize, Color tmpClrPaint,
			Point2D.Double tmpStartPoint, Point2D.Double tmpEndPoint) {
		if (imageBuff == null) {
			Dimension d = this.getSize();
			int widthLength = d.width;
			int heightLength = d.height;
			imageBuff = (BufferedImage) createImage(widthLength, heightLength);
		}
		// A new Graphics2D per call, disposed below, so the stroke and paint set here do not carry
		// over to other drawing.
		Graphics2D imageGraphics = imageBuff.createGraphics(); // 描画用のグラフィック取得
		imageGraphics.setStroke(new BasicStroke(tmpFontSize));
		imageGraphics.setPaint(tmpClrPaint);
		line.setLine(tmpStartPoint, tmpEndPoint);
		imageGraphics.draw(line);
		imageGraphics.dispose();
		repaint();
	}

	/**
	 * <p>
	 * タイトル： 画面損壊＆graphicsオブジェクト 取得 ,塗りつぶしの実施<br>
	 * 内容説明： 画面損壊＆graphicsオブジェクト 取得 ,塗りつぶしの実施<br>
	 * 
	 * @param clrSet
	 *            色
	 * @param x
	 *            X座標
	 * @param y
	 *            Y座標
	 * @param width
	 *            幅
	 * @param height
	 *            高さ
	 */
	public void fillRect(Color clrSet, int x, int y, int width, int height) {
		if (imageBuff == null) {
			Dimension d = this.getSize();
			int widthLength = d.width;
			int heightLength = d.height;
			imageBuff = (BufferedImage) createImage(widthLength, heightLength);
		}
		Graphics2D imageGraphics = imageBuff.createGraphics(); // 描画用のグラフィック取得
		imageGraphics.setColor(clrSet);
		imageGraphics.fillRect(x, y, width, height);
		imageGraphics.dispose();
		repaint();
	}

	@Override
	public void mouseExited(MouseEvent eMouse) { // マウスがコンポーネント内からでたら呼び出される

	}

	@Override
	public void mousePressed(MouseEvent eMouse) { // マウスが押されたら呼び出される
		// Both points start at the press position so the first drag segment begins where the
		// button went down.
		startPoint.setLocation(eMouse.getX(), eMouse.getY());
		endPoint.setLocation(startPoint);
	}

	@Override
	public void mouseReleased(MouseEvent e) { // マウスが離されたら呼び出される
	}

	public CanvasPanel() {
		this.addMouseMotionListener(this);
		this.addMouseListener(this);
	}
	/**
	 * <p>
	 * タイトル： imageBuffの値を取得します。<br>
	 * 内容説明： imageBuffの値を取得します。<br>
	 * 
	 * <br>
	 * 
	 * @return imageBuff イメージ
	 */
	public BufferedImage getImageBuff() {
		if (imageBuff == null) {
			Dimension d = this.getSize();
			int widthLength = d.width;
			int heightLength = d.height;
			imageBuff = (BufferedImage) createImage(widthLength, heightLength);
		}
		return imageBuff;
	}
	/**
	 * <p>
	 * タイトル： imageBuffの値を設定します。<br>
	 * 内容説明： imageBuffの値を設定します。<br>
	 * 
	 * <br>
	 * 
	 * @param imageBuff レビュー用イメージ
	 */
	public void setImageBuff(BufferedImage imageBuff) {
		// Later strokes draw into this image, whatever its size.
		this.imageBuff = imageBuff;
	}
	/**
	 * <p>
	 * タイトル： flagの値を取得します。<br>
	 * 内容説明： flagの値を取得します。<br>
	 * 
	 * <br>
	 * 
	 * @return flag 判定値
	 */
	public boolean isFlag() {
		return flag;
	}
	/**
	 * <p>
	 * タイトル： flagの値を設定します。<br>
	 * 内容説明： flagの値を設定します。<br>
	 * 
	 * <br>
	 * 
	 * @param flag 判定値
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * <p>
	 * タイトル： pnlEditの値を設定します。<br>
	 * 内容説明： pnlEditの値を設定します。<br>
	 * 
	 * <br>
	 * 
	 * @param pnlEdit EditPanel
	 */
	public void setEditPanel(EditPanel pnlEdit) {
		this.pnlEdit = pnlEdit;
	}
	/**
	 * <p>
	 * タイトル： lstActEntityの値を取得します。<br>
	 * 内容説明： lstActEntityの値を取得します。<br>
	 * 
	 * <br>
	 * 
	 * @return lstActEntity アクションデータ
	 */
	public CopyOnWriteArrayList<ActDataEntity> getLstActEntity() {
		return lstActEntity;
	}

	/**
	 * <p>
	 * タイトル： lstActEntityの値を設定します。<br>
	 * 内容説明： lstActEntityの値を設定します。<br>
	 * 
	 * <br>
	 * 
	 * @param lstActEntity アクションデータ
	 */
	public void setLstActEntity(CopyOnWriteArrayList<ActDataEntity> lstActEntity) {
		// A CommandDaemon already running keeps the list it took in run() and does not see this
		// replacement.
		this.lstActEntity = lstActEntity;
	}
	/**
	 * <p>
	 * タイトル： ActEntityの値を追加します。<br>
	 * 内容説明： ActEntityの値を追加します。<br>
	 * 
	 * <br>
	 * 
	 * @param ActEntity アクションデータ
	 */
	public void setActEntity(ActDataEntity ActEntity) {
		// Queues an entity for sending without drawing it locally.
		lstActEntity.add(ActEntity);
	}

}
