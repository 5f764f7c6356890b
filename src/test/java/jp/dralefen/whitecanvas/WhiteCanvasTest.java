/*
 * Runs the white canvas application end to end: boot.main starts it once, and the test takes the
 * WhiteCanvas frame and its CanvasPanel from the open frames. Tests drive the app with mouse
 * events, menu clicks and answers to its dialogs, then read pixels back from the panel's image
 * buffer. GUI calls go through onEdt, while checks on results that arrive later poll through
 * waitFor. Menu items that open modal dialogs are clicked with invokeLater, so the test thread
 * stays free to find the dialog with dialog() and answer it. Because all tests share the frame and
 * panel, each test first waits for the panel's action list to empty and then clears the canvas.
 */
package jp.dralefen.whitecanvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.common.JpDetailBean;

/**
 * <p>
 * タイトル： ホワイトキャンバスの各ジョブのテストです。<br>
 * 内容説明： boot.main で起動し、メニュー、マウス、コマンドを通して確かめます。ダイアログはテストが答えます。<br>
 * </p>
 */
class WhiteCanvasTest {
	static WhiteCanvas frmCanvas;
	static CanvasPanel pnlCanvas;

	/**
	 * JUnit gives each test its own temporary directory and deletes it afterwards.
	 */
	@TempDir
	Path pathTemp;

	@BeforeAll
	static void start() {
		boot.main(new String[0]);
		// If several WhiteCanvas frames exist, the last one found is kept; if there is none,
		// frmCanvas stays null and find throws a NullPointerException.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof WhiteCanvas) {
				frmCanvas = (WhiteCanvas) frame;
			}
		}
		pnlCanvas = find(frmCanvas, CanvasPanel.class);
	}

	@BeforeEach
	void whiteCanvas() throws Exception {
		// Actions left over from the previous test must be processed before the clear, or they
		// could draw on the next test's canvas.
		waitFor(() -> pnlCanvas.getLstActEntity().isEmpty());
		Thread.sleep(500);
		onEdt(() -> pnlCanvas.clear());
	}

	@Test
	void startShowsWindowWithMenus() {
		assertEquals("ホワイトキャンバス", frmCanvas.getTitle());
		assertTrue(frmCanvas.isShowing());
		assertEquals(3, frmCanvas.getJMenuBar().getMenuCount());
		assertNotNull(menuItem("ファイル", "画像の読込"));
		assertNotNull(menuItem("編集", "キャンバスクリア"));
		assertNotNull(menuItem("特殊", "画像転送"));
		assertNotNull(find(frmCanvas, JColorChooser.class));
		assertNotNull(find(frmCanvas, JComboBox.class));
	}

	@Test
	void unitListIsSetAtStart() {
		assertNotNull(JpDetailBean.getUnitDetail(frmCanvas).getString("JarUnitNameList"));
	}

	@Test
	void dragDrawsInChosenColour() throws Exception {
		// The stroke runs from x 20 to 120 at y 30, so (70, 30) is on it, and (70, 40), 10 pixels
		// below, must stay white at thickness 5.
		paint("5", Color.BLUE, 30);
		assertEquals(0x0000FF, rgb(70, 30));
		assertEquals(0xFFFFFF, rgb(70, 40));
	}

	@Test
	void thicknessSetsLineWidth() throws Exception {
		// With thickness 12 at y 100, the test expects the line to reach 5 pixels below its
		// centre, at (70, 105), but not 9 pixels below, at (70, 109).
		paint("12", Color.RED, 100);
		assertEquals(0xFF0000, rgb(70, 105));
		assertEquals(0xFFFFFF, rgb(70, 109));
	}

	@Test
	void strokeIsReplayedFromCommand() throws Exception {
		// The test expects strokes to go on being drawn after this lone line entity is queued.
		pnlCanvas.setActEntity(new ActDataEntity(ActDataEntity.ACT_CD_LINE));// 送れない操作の後もデーモンは続きます
		paint("12", Color.GREEN, 200);
		// Clearing at once removes what the mouse drew, so the wait below passes only if both
		// strokes come back from their commands. On the line from (40, 260) to (-40, 300), x 10 is
		// 30 pixels along of 80, so y is 260 + 15 = 275.
		onEdt(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, 40, 260);
			mouse(MouseEvent.MOUSE_DRAGGED, -40, 300);// キャンバスの左外へ
			pnlCanvas.clear();
		});
		waitFor(() -> rgb(70, 205) == 0x00FF00 && rgb(10, 275) == 0x00FF00);
		// 9 pixels below the centre at y 200 is outside a thickness-12 line, as in
		// thicknessSetsLineWidth.
		assertEquals(0xFFFFFF, rgb(70, 209));
	}

	@Test
	void clearMenuWhitensCanvas() throws Exception {
		paint("5", Color.BLACK, 60);
		// doClick runs through onEdt and waits for it, which works only because clearing opens no
		// modal dialog.
		onEdt(() -> menuItem("編集", "キャンバスクリア").doClick());
		waitFor(() -> pnlCanvas.getLstActEntity().isEmpty());
		Thread.sleep(500);
		BufferedImage imgCanvas = pnlCanvas.getImageBuff();
		for (int intX = 0; intX < imgCanvas.getWidth(); intX++) {
			for (int intY = 0; intY < imgCanvas.getHeight(); intY++) {
				assertEquals(0xFFFFFF, rgb(intX, intY));
			}
		}
	}

	@Test
	void openShowsChosenImage() throws Exception {
		// The single marked pixel at (5, 7) lets samePixels tell the loaded image apart from a
		// blank canvas of the same size.
		BufferedImage imgFile = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		imgFile.setRGB(5, 7, 0x123456);
		File fileImage = pathTemp.resolve("open.png").toFile();
		ImageIO.write(imgFile, "png", fileImage);
		answerChooser(menuItem("ファイル", "画像の読込"), fileImage);
		waitFor(() -> samePixels(imgFile, pnlCanvas.getImageBuff()));
		// A text file named .png is expected to raise an error dialog and to leave the image
		// loaded before it on the canvas.
		File fileText = pathTemp.resolve("text.png").toFile();
		Files.writeString(fileText.toPath(), "画像ではありません");
		answerChooser(menuItem("ファイル", "画像の読込"), fileText);
		JOptionPane paneError = dialog(JOptionPane.class);
		// Setting the value of a JOptionPane closes the dialog it was shown in.
		onEdt(() -> paneError.setValue(JOptionPane.OK_OPTION));
		assertTrue(samePixels(imgFile, pnlCanvas.getImageBuff()));
	}

	@Test
	void saveWritesCanvasInFormat() throws Exception {
		paint("5", Color.MAGENTA, 80);
		File fileImage = pathTemp.resolve("save.png").toFile();
		// The path goes from the menu bar to the ファイル menu, then the 画像の保存 submenu, then its png
		// item.
		answerChooser(menuItem("ファイル", "画像の保存", "png"), fileImage);
		// While the file is still being written, ImageIO.read may throw or return null; waitFor
		// treats the exception as not yet, and samePixels returns false on null.
		waitFor(() -> samePixels(pnlCanvas.getImageBuff(), ImageIO.read(fileImage)));
	}

	@Test
	void transferShowsImageRebuiltFromChunks() throws Exception {
		paint("5", Color.ORANGE, 150);
		BufferedImage imgBefore = pnlCanvas.getImageBuff();
		SwingUtilities.invokeLater(() -> menuItem("特殊", "画像転送").doClick());
		JOptionPane paneConfirm = dialog(JOptionPane.class);
		onEdt(() -> paneConfirm.setValue(JOptionPane.YES_OPTION));
		// The buffer object must be replaced and yet equal the old pixels, so drawing over the
		// same buffer does not pass.
		waitFor(() -> pnlCanvas.getImageBuff() != imgBefore && samePixels(imgBefore, pnlCanvas.getImageBuff()));
	}

	@Test
	void versionShowsDialog() throws Exception {
		SwingUtilities.invokeLater(() -> menuItem("ファイル", "バージョン").doClick());
		JOptionPane paneVersion = dialog(JOptionPane.class);
		// The message is read before the pane is closed.
		String strMessage = String.valueOf(paneVersion.getMessage());
		onEdt(() -> paneVersion.setValue(JOptionPane.OK_OPTION));
		assertTrue(strMessage.contains("0.7.0"), strMessage);
	}

	/** 太さと色を選び、y の高さに横線をドラッグで描きます。 */
	static void paint(String strFontSize, Color clrPaint, int intY) throws Exception {
		onEdt(() -> {
			find(frmCanvas, JComboBox.class).setSelectedItem(strFontSize);
			find(frmCanvas, JColorChooser.class).setColor(clrPaint);
			mouse(MouseEvent.MOUSE_PRESSED, 20, intY);
			mouse(MouseEvent.MOUSE_DRAGGED, 120, intY);
		});
	}

	/**
	 * Only the first button is held and reported, with a click count of 1. Callers run this inside
	 * onEdt, so the event reaches the panel on the event thread.
	 */
	static void mouse(int intId, int intX, int intY) {
		pnlCanvas.dispatchEvent(new MouseEvent(pnlCanvas, intId, System.currentTimeMillis(),
				MouseEvent.BUTTON1_DOWN_MASK, intX, intY, 1, false, MouseEvent.BUTTON1));
	}

	static int rgb(int intX, int intY) {
		// getRGB gives ARGB, and the mask drops the alpha byte so results compare with 0xRRGGBB
		// constants.
		return pnlCanvas.getImageBuff().getRGB(intX, intY) & 0xFFFFFF;
	}

	static boolean samePixels(BufferedImage imgOne, BufferedImage imgOther) {
		// A null image, such as an unreadable file, or a different size counts as different before
		// any pixel is compared.
		if (imgOther == null || imgOne.getWidth() != imgOther.getWidth() || imgOne.getHeight() != imgOther.getHeight()) {
			return false;
		}
		for (int intX = 0; intX < imgOne.getWidth(); intX++) {
			for (int intY = 0; intY < imgOne.getHeight(); intY++) {
				if (imgOne.getRGB(intX, intY) != imgOther.getRGB(intX, intY)) {
					return false;
				}
			}
		}
		return true;
	}

	/** メニューを選び、開いたファイル選択ダイアログに fileAnswer を答えます。 */
	static void answerChooser(JMenuItem itemMenu, File fileAnswer) throws Exception {
		SwingUtilities.invokeLater(() -> itemMenu.doClick());
		JFileChooser chooser = dialog(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(fileAnswer);
			chooser.approveSelection();
		});
	}

	/**
	 * Each text is matched among the current level's items, and the last match is kept. When that
	 * match is a JMenu, the search goes on in its popup items, which JMenu.getComponents would not
	 * return.
	 */
	static JMenuItem menuItem(String... strTexts) {
		Component[] components = frmCanvas.getJMenuBar().getComponents();
		JMenuItem itemFound = null;
		for (String strText : strTexts) {
			for (Component component : components) {
				if (component instanceof JMenuItem && strText.equals(((JMenuItem) component).getText())) {
					itemFound = (JMenuItem) component;
				}
			}
			if (itemFound instanceof JMenu) {
				components = ((JMenu) itemFound).getMenuComponents();
			}
		}
		return itemFound;
	}

	static <T> T dialog(Class<T> clsContent) throws Exception {
		// The lambda cannot assign to a local variable, so it stores the result in a one-element
		// array; the first dialog that holds the type wins.
		Object[] objFound = new Object[1];
		waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && objFound[0] == null) {
					objFound[0] = find((Container) window, clsContent);
				}
			}
			return objFound[0] != null;
		});
		return clsContent.cast(objFound[0]);
	}

	static <T> T find(Container container, Class<T> clsContent) {
		// The search is depth first, and the first match in component order is returned.
		for (Component component : container.getComponents()) {
			if (clsContent.isInstance(component)) {
				return clsContent.cast(component);
			}
			T found = component instanceof Container ? find((Container) component, clsContent) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void onEdt(Runnable runnable) throws Exception {
		// invokeAndWait blocks until the code has run on the event thread, and it throws if called
		// from that thread.
		SwingUtilities.invokeAndWait(runnable);
	}

	/**
	 * Unlike BooleanSupplier, a check may throw a checked exception.
	 */
	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(Check check) throws Exception {
		// 200 tries, 100 ms apart, give about 20 seconds.
		for (int intCount = 0; intCount < 200; intCount++) {
			try {
				if (check.ok()) {
					return;
				}
			} catch (Exception e) {
				// 書込み中などは次の確認まで待ちます
			}
			Thread.sleep(100);
		}
		// The last check is outside the try, so an exception or a false result fails the test with
		// this message.
		assertTrue(check.ok(), "20秒待っても期待した状態になりませんでした");
	}
}
