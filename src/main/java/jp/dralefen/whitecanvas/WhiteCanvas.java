/*
 * Runs a Swing drawing unit: a white canvas in a scroll pane beside an edit panel, with menus to
 * open and save images, clear the canvas and send it on. Menu items do not call methods directly;
 * each carries a command string such as "jp.<MyJpPath>.open();", and actionPerformed passes it to
 * JpDetailBean.JpCommandRunning. doAction builds the window once, then starts a CommandDaemon
 * thread on the canvas and applies settings through initMySetting. Unit settings are read and
 * written through this unit's UnitDetailBean. Static helpers convert images to bytes, bytes to hex
 * text and back.
 */
package jp.dralefen.whitecanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import jp.common.JpDetailBean;
import jp.common.UnitBaseImpl;
import jp.common.UnitDetailBean;

public class WhiteCanvas extends javax.swing.JFrame implements UnitBaseImpl, WindowListener ,ActionListener{
	private static final long serialVersionUID = -290510497916998330L;
	private CanvasPanel pnlCanvas=null;
	private EditPanel pnlEdit=null;

	/**
	 * Filled once at class load, so ImageIO readers are scanned a single time; open() lowercases a
	 * file's suffix and checks it against this sorted set.
	 */
	private static Set readerSuffixes = getReaderSuffixes();

	/**
	 * One name per ImageIO writer, so the save submenu gets one item per writer rather than one
	 * per alias.
	 */
	private static Set writerFormats = getWriterFormatNames();
	
	
	
	CommandDaemon dmnCommand = null;

	/**
	 * Target path for outgoing commands; initMySetting replaces it with "jp.<root unit>", or
	 * "jp.localunit" when the root unit is WhiteCanvas.
	 */
	String Sendpath = "jp.localunit";
	boolean blnIRC = false;
	boolean blnStandAlone = false;


	private Image LogoImage = null;

	JMenu mnuSpecial = null;
	
	
	
	/**
	 * Static, so it is shared by every instance: after the first doAction, later calls on any
	 * instance only show their frame.
	 */
	protected static boolean blnBoot = false;

	public WhiteCanvas() {
		super();
		
		// These values go into this unit's UnitDetailBean through setString, where
		// getString("UnitName") reads the title back below.
		setString("UnitName", "ホワイトキャンバス");
		setString("version", "0.7.0");
		setString("creator", "山田太郎");
		setString("since", "2008.11.08");

		
		// The local unit name picks the mode: taketombo sets the IRC flag, which disables the
		// special menu, and WhiteCanvas marks a standalone launch.
		if ("taketombo".equals(JpDetailBean.getlocalunit())){
			blnIRC = true;
		} else if ("WhiteCanvas".equals(JpDetailBean.getlocalunit())){
			blnStandAlone = true;
		}
	
	
		setTitle(getString("UnitName"));

		LogoImage = getImage("WhiteCanvas.png");
		if (LogoImage != null) {
			this.setIconImage(LogoImage);
		}

		this.addWindowListener(this);
		this.setSize(800, 600);
	}


	public void review(){
		
	}
	
	public void doAction() {
		if(blnBoot){
			this.setVisible(true);
			return;
		}
		blnBoot = true;
		
		
		// The panel must be built before the daemon starts, because getJPanel creates the
		// pnlCanvas that CommandDaemon is given; the menu is built before initMySetting so that
		// setSpecialEnabled finds mnuSpecial rather than skipping on null.
		this.getContentPane().add(getJPanel(), java.awt.BorderLayout.CENTER);
		this.setJMenuBar(this.getMyMenu());
		
		this.setVisible(true);
		
		
		//ＧＵＩの無い操作を取り仕切るデーモン
		dmnCommand = new CommandDaemon(pnlCanvas, this);
		Thread dmnJpCommandRunning = new Thread(dmnCommand);
		dmnJpCommandRunning.start();
		
		
		String strMyJpPath = getString("MyJpPath");
		// Only a standalone launch asks the common unit to reply with the jar unit name list, and
		// registers for it so that UnitInterfaceListener is called when the list changes.
		if (blnStandAlone){
			String strSendCommand = "jp.common.setReply('JarUnitNameList','jp." + strMyJpPath + "','JarUnitNameList');";
			JpDetailBean.JpCommandRunning(strSendCommand);
			
			UnitDetailBean myUnitDetail = JpDetailBean.getUnitDetail(this);
			myUnitDetail.addUnitListener("JarUnitNameList");
			//通報情報をセットするために取り込む。
			
			//そのうえで設定指定書きを読み込む。
			JpDetailBean.JpCommandRunning("jp.common.setString('JarSet','./');");
		}
		
		initMySetting();
	}

	
	public void initMySetting(){
		String strRootUnit = JpDetailBean.getrootunit();
		if ("taketombo".equals(strRootUnit)){
			blnIRC = true;
			setSpecialEnabled(!blnIRC);
		}
		
		// For example, a root unit of taketombo gives "jp.taketombo", and a root unit of
		// WhiteCanvas gives "jp.localunit".
		if (!"WhiteCanvas" .equals(strRootUnit)){
			setSendpath("jp." + strRootUnit);
		} else {
			setSendpath("jp.localunit");
		}
		
	}

	public void UnitInterfaceListener(String strCngDataKey) {
		UnitDetailBean myUdb = JpDetailBean.getUnitDetail(this);
		if ("JarUnitNameList".equals(strCngDataKey)){
			String JarUnitNameList = myUdb.getString(strCngDataKey.trim());
			String[] strSuper = JarUnitNameList.split("[,]");
			if (strSuper.length >= 1){
				for(int intCount=0;intCount<strSuper.length;intCount++){
					String strPlugName = strSuper[intCount];
					String[] strUnitName = strPlugName.split("[:]");
					int length = strUnitName.length;
					
				}
			}
		}
	}




	private JScrollPane ScPanel = null;
	/**
	 * Each call creates a new canvas and edit panel and overwrites both fields; the canvas is
	 * linked to the edit panel so it can read its settings.
	 */
	public JPanel getJPanel() {

		JPanel content = new JPanel(new BorderLayout());
		pnlCanvas = new CanvasPanel();
		pnlCanvas.setBackground(Color.WHITE);

		ScPanel = new JScrollPane(pnlCanvas, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		content.add(ScPanel, java.awt.BorderLayout.CENTER);
		
		
		pnlEdit = new EditPanel(this);
		content.add(pnlEdit, java.awt.BorderLayout.WEST);
		
		pnlCanvas.setEditPanel(pnlEdit);

		return content;
	}

	/**
	 * intAct アクションナンバー strData 用途に従って
	 */
	public void doCommand(int intAct, String strData) {

		// Each call starts its own thread, so two commands issued close together may run in either
		// order on the canvas.
		PaintDoing PD = new PaintDoing(pnlCanvas,intAct, strData,this);
		Thread dmnPaintDoing = new Thread(PD);
		dmnPaintDoing.start();
	}

	public JMenuBar getMyMenu() {
		JMenuItem itemVersion;
		JMenu mnuFile = new JMenu("ファイル");
		JMenuItem itemOpen = new JMenuItem("画像の読込");
		itemOpen.addActionListener( this );
		// getJpCommand turns "open" into "jp.<MyJpPath>.open();", so this click is routed through
		// the command runner.
		itemOpen.setActionCommand(getJpCommand("open"));
		itemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				KeyEvent.ALT_MASK));
		mnuFile.add(itemOpen);

		JMenu mnuSave = new JMenu("画像の保存");
		mnuFile.add(mnuSave);
		// For a writer format "png", the item's command is "jp.<MyJpPath>.save('png');", which
		// reaches save with that format name.
		Iterator iteWriterFormats = writerFormats.iterator();
		while (iteWriterFormats.hasNext()) {
			String formatTypeName = (String) iteWriterFormats.next();
			JMenuItem itemSave = new JMenuItem(formatTypeName);

			String strRetCommandPath = "jp." + this.getMyJpPath()
					+ ".save('" + formatTypeName + "');";

			itemSave.setActionCommand(strRetCommandPath);
			itemSave.addActionListener(this);

			mnuSave.add(itemSave);

		}
		mnuFile.addSeparator();

		itemVersion = new JMenuItem("バージョン");
		itemVersion.addActionListener( this );
		itemVersion.setActionCommand(getJpCommand("version"));
		itemVersion.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
				KeyEvent.ALT_MASK));
		mnuFile.add(itemVersion);
		

		mnuFile.addSeparator();
		JMenuItem itemQuit = new JMenuItem("終了");
		itemQuit.addActionListener( this );
		itemQuit.setActionCommand(getJpCommand("close"));
		itemQuit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				KeyEvent.CTRL_MASK));
		mnuFile.add(itemQuit);
		
		JMenu mnuEdit = new JMenu("編集");
		
		JMenuItem itemClear = new JMenuItem("キャンバスクリア");
		itemClear.addActionListener( this );
		itemClear.setActionCommand(getJpCommand("allClear"));
		itemClear.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K,
				KeyEvent.ALT_MASK));
		mnuEdit.add(itemClear);
		

		mnuSpecial = new JMenu("特殊");

		JMenuItem itemSendScreen = new JMenuItem("画像転送");
		itemSendScreen.addActionListener( this );
		itemSendScreen.setActionCommand(getJpCommand("sendScreen"));
		mnuSpecial.add(itemSendScreen);
		// This follows the IRC flag as it stands now; initMySetting may turn it off later if the
		// root unit is taketombo.
		setSpecialEnabled(!blnIRC);
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(mnuFile);
		menuBar.add(mnuEdit);
		menuBar.add(mnuSpecial);
		return menuBar;
	}

	private void setSpecialEnabled(boolean blnEnable){
		// The null check makes this a no-op when it is called before getMyMenu has created the
		// menu.
		if (mnuSpecial!= null){
			mnuSpecial.setEnabled(blnEnable);
		}
	}
	
	
	/**
	 * 確認の上、表示中の画像を転送するアクションをキャンバスに渡します。
	 */
	public void sendScreen(){
		// The dialog is parented to a new, hidden JFrame rather than this window; any answer
		// except Yes, including closing the dialog, cancels.
		int ans = JOptionPane.showConfirmDialog(
				new JFrame(),
				"現在表示されている内容を転送しますか？\n（転送には時間がかかります）",
				"転送確認",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (ans != JOptionPane.YES_OPTION){
			return;
		}
		
		ActDataEntity ActData = new ActDataEntity(ActDataEntity.ACT_CD_IMG_TRANSFER);
		
		// The canvas receives an image-transfer action entity and carries out the transfer itself.
		pnlCanvas.setActEntity(ActData);
		
		
	}

	
	public void allClear(){
		pnlCanvas.allClear();
	}
	
	public void clear(){
		pnlCanvas.clear();
	}
	


	private File openFile = null;

	/**
	 * JFileChooserを用いて、ファイルを開くダイアログを表示します。
	 */
	public void open() {

		JFileChooser choseFile = null;

		// The last file picked becomes the starting point of the next dialog; on the first call
		// the dialog starts in the working directory.
		if(openFile != null){
			choseFile = new JFileChooser(openFile);
			choseFile.setCurrentDirectory(openFile);
		} else {
			choseFile = new JFileChooser();
			choseFile.setCurrentDirectory(new File("."));
		}
		choseFile.setFileFilter(new FileFilter() {
			public boolean accept(File fileAccept) {
				if (fileAccept.isDirectory()) {
					return true;
				}
				String name = fileAccept.getName();
				int lastPoint = name.lastIndexOf('.');
				// A name with no dot, such as "README", is hidden; "photo.JPG" is shown when "jpg"
				// is a reader suffix.
				if (lastPoint == -1) {
					return false;
				}
				String suffix = name.substring(lastPoint + 1).toLowerCase();
				return readerSuffixes.contains(suffix);
			}

			public String getDescription() {
				return "Image files";
			}
		});

		int result = choseFile.showOpenDialog(this);
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}

		File fileSelected = choseFile.getSelectedFile();

		openFile = fileSelected;

		try {
			BufferedImage imageBuff = ImageIO.read(fileSelected.toURI().toURL());
			// ImageIO.read returns null when no reader accepts the file, so that case is turned
			// into an IOException and reported by the same dialog as read errors.
			if (imageBuff == null) {// 読めるリーダーが無い
				throw new IOException("画像として読み込めません： " + fileSelected.getName());
			}
			pnlCanvas.setImageBuff(imageBuff);
			// Setting the preferred size to the image size lets the scroll pane scroll over images
			// larger than the view.
			pnlCanvas.setPreferredSize(new Dimension(imageBuff.getWidth(),
					imageBuff.getHeight()));
			pnlCanvas.setFlag(true);
		} catch (IOException exception) {
			JOptionPane.showMessageDialog(this, exception);
		}
		// Runs whether or not the load succeeded.
		pnlCanvas.repaint();

	}
	
	/**
	 * Encodes the image in the given format and returns the bytes; if ImageIO has no writer for
	 * the format, write returns false and the array is empty.
	 */
	public static byte[] getImageBytes(BufferedImage image,String imageFormat) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BufferedOutputStream os = new BufferedOutputStream(bos);
		image.flush(); 
		ImageIO.write(image ,imageFormat, os);
		os.flush();
		// Closing flushes the buffered stream into bos, so the bytes must be taken only after this
		// call.
		os.close();
		return bos.toByteArray();
	}

	
	private File saveFile = null;

	/**
	 * ファイルの保存を行います。
	 * 保存の前にはJFileChooserに指定されています。
	 * 保存先、ファイル名*フォーマット名が選択された時にセーブが実行されます。
	 * @param formatName 保存するフォーマット名
	 * @return 保存に成功した時に真
	 */
	public boolean save(String formatName) {

		boolean result = false;
		// The suggested name is the current date and time followed by the format, for example
		// "<date><time>.png".
		String strFileName = CommandDaemon.getNowDate()+CommandDaemon.getNowTime() + "." + formatName;

		JFileChooser chooser = new JFileChooser();

		if(saveFile != null){
			chooser.setCurrentDirectory(saveFile);
			chooser.setSelectedFile(new File(System.getProperty("file.separator")+strFileName));
		} else {
			chooser.setCurrentDirectory(saveFile);
			chooser.setSelectedFile(new File(System.getProperty("file.separator")+strFileName));
		}


		Iterator iteFormatName = ImageIO.getImageWritersByFormatName(formatName);

		ImageWriter imgWriter = (ImageWriter) iteFormatName.next();

		chooser.setFileFilter(new FileFilter() {

			public boolean accept(File fileAccept) {
				if (fileAccept.isDirectory()) {
					return true;
				}
				String name = fileAccept.getName();
				int lastPoint = name.lastIndexOf('.');
				if (lastPoint == -1) {
					return false;
				}
				String suffix = name.substring(lastPoint + 1).toLowerCase();

				return writerFormats.contains(suffix);
			}

			public String getDescription() {
				return "Image files";
			}
		});

		int chooserReturn = chooser.showSaveDialog(this);
		if (chooserReturn != JFileChooser.APPROVE_OPTION) {
			return result;
		}

		File fileSelected = chooser.getSelectedFile();

		saveFile = fileSelected;
		try {
			ImageOutputStream imgOutput = ImageIO
					.createImageOutputStream(fileSelected);
			imgWriter.setOutput(imgOutput);

			BufferedImage writeImage = pnlCanvas.getImageBuff();

			imgOutput.close();
			try {
				// The result is true only when ImageIO.write finds a writer and writes the file; a
				// cancelled dialog or an error leaves it false.
				result = ImageIO.write(writeImage, formatName, fileSelected);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}

		} catch (IOException exception) {
			JOptionPane.showMessageDialog(this, exception);
		}
		return result;
	}

	/**
	 * ファイルの入力に用いる可能性のあるフォーマットを取得します。
	 * 
	 * @return 可能性のあるフォーマット群
	 */
	public static Set getReaderSuffixes() {
		// TreeSet sorts the suffixes and drops duplicates shared by several readers.
		TreeSet<Object> readerSuffixes = new TreeSet<Object>();
		String[] informalNames = ImageIO.getReaderFormatNames();

		for (int i = 0; i < informalNames.length; i++) {
			for (Iterator iter = ImageIO
					.getImageReadersByFormatName(informalNames[i]); iter
					.hasNext();) {
				ImageReader imgReader = (ImageReader) iter.next();
				String[] fileSuffixes = imgReader.getOriginatingProvider()
						.getFileSuffixes();

				readerSuffixes.addAll(Arrays.asList(fileSuffixes));

			}
		}
		return readerSuffixes;
	}

	/**
	 * ファイルの出力に用いる可能性があるフォーマットを取得します。
	 * 
	 * @return 使える可能性があるフォーマット
	 */
	public static Set getWriterFormatNames() {
		TreeSet<Object> writerFormats = new TreeSet<Object>();
		TreeSet<Object> formatNames = new TreeSet<Object>(Arrays.asList(ImageIO
				.getWriterFormatNames()));
		// Takes the smallest remaining name, keeps the first name its writer's provider lists, and
		// removes every name that provider lists; for example, if a writer lists jpg, JPEG and
		// jpeg, only the first is kept and the others are not visited again.
		while (formatNames.size() > 0) {
			String formatName = (String) formatNames.iterator().next();

			Iterator iteFormatName = ImageIO.getImageWritersByFormatName(formatName);
			ImageWriter imgWriter = (ImageWriter) iteFormatName.next();

			String[] names = imgWriter.getOriginatingProvider()
					.getFormatNames();
			writerFormats.add(names[0]);
			formatNames.removeAll(Arrays.asList(names));

		}
		return writerFormats;
	}

//	自分のレジスター領域から取っているだけだが・・・
	public String getString(String KeyWord){
		UnitDetailBean UnitDetail = JpDetailBean.getUnitDetail(this);
		return UnitDetail.getString(KeyWord);
	}	
	
	public void setString(String KeyWord,String Value){
		UnitDetailBean UnitDetail = JpDetailBean.getUnitDetail(this);
		UnitDetail.setString(KeyWord, Value);
	}


	
	//=================ここより下、起動用のみ======================
	public void close() {
		// Stops the daemon's loop before asking the common unit to shut the system down on behalf
		// of WhiteCanvas.
		if (dmnCommand != null) {
			dmnCommand.setThisRunning(false);
		}
		JpDetailBean.JpCommandRunning("jp.common.setString('SystemExit','WhiteCanvas');");
	}
	public void windowOpened(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowActivated(WindowEvent e) {
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowClosing(WindowEvent e) {
		// Closing the window goes through the command runner, which calls close by its jp path
		// instead of calling it directly.
		JpDetailBean.JpCommandRunning("jp."+getString("MyJpPath")+".close();");
	}
		


	
	public void actionPerformed(ActionEvent evt) {
		String strCommand = evt.getActionCommand();
		
		// Any command containing "jp." is run with a ";" appended, so "jp.x.open();" is sent as
		// "jp.x.open();;"; other commands are ignored.
		if (strCommand.indexOf("jp.")>=0){
			JpDetailBean.JpCommandRunning(strCommand + ";");
			return;
		}
		
		
		
	}


	public void setFontSize() {
		// Until getJPanel has created both panels there is nothing to copy, so this does nothing.
		if ( pnlCanvas != null && pnlEdit != null ){	
			pnlCanvas.fontSize = pnlEdit.getFontSize();
		}
	}

	


	public String getJpCommand(String strcommand){
		// With MyJpPath "canvas" and command "close", the result is "jp.canvas.close();".
		String strRetCommandPath = "jp." + this.getMyJpPath() + "." +strcommand+"();";
		
		return strRetCommandPath;
	}
	
	public String getMyJpPath(){
		return JpDetailBean.getUnitDetail(this).getString("MyJpPath");
	}
	
	
	public void version(){
		String strMyJpPath = "jp.";
		strMyJpPath += getString("MyJpPath");
		
		JpDetailBean.JpCommandRunning("jp.common.viewVersion('" + strMyJpPath + "');");
	}

   public Image getImage(String tmpImagePath){
		Image retImage = null;
		URL resourceURL = null;
		try {
			// The path is looked up relative to this class's package; a missing resource or any
			// exception gives null, and the constructor then keeps the default icon.
			resourceURL = this.getClass().getResource(tmpImagePath);
			if (resourceURL == null){
				return null;
			}
			retImage = Toolkit.getDefaultToolkit().getImage(resourceURL);
		} catch (Exception e){
			retImage = null;
		}
		return retImage;
	}	
	public String getSendpath() {
		return Sendpath;
	}

	public void setSendpath(String sendpath) {
		Sendpath = sendpath;
	}
	
	/**
	 * Writes each byte as two lowercase hex digits; a byte of -1 becomes 255 and then "ff", and 10
	 * becomes "0a" because values under 16 get a leading zero.
	 */
	public static String byteToString(byte[] b){
		StringBuffer s = new StringBuffer();
		for(int i=0; i<b.length; i++){
			int d = b[i];
			d += d<0 ? 256 : 0;
			if(d<16){
				s.append("0");
			}
			s.append(Integer.toString(d,16));
		}
		return s.toString();
	}

	public static byte[] StringToByte(String strData){
		// Two characters make one byte, so an odd trailing character is dropped; "ff" parses to
		// 255, which minus 256 gives -1.
		int lengthByte = strData.length()/2;
		byte[] retByte = new byte[lengthByte];
		
		for(int i=0; i<lengthByte; i++){
			String strDataWord = strData.substring(i*2,(i+1)*2);
			int intData = Integer.valueOf(strDataWord,16);
			intData -= intData > 128? 256 : 0;
			retByte[i] = (byte)intData;
		}
		return retByte;
	}

	/**
	 * ImageIO.read returns null when no reader recognises the bytes, so callers must check for
	 * null.
	 */
	public static BufferedImage getBufferedImage(byte[] imageData) throws IOException {
		ByteArrayInputStream baosData = new ByteArrayInputStream(imageData);
		BufferedInputStream bosData = new BufferedInputStream(baosData);
		BufferedImage imageBuff = ImageIO.read(bosData);
		return imageBuff;
	}
	

}
