/*
 * Runs the main window of a charger control program around one shared Comm connection, and refuses
 * to start unless the device reports is8500. The constructor builds the start dialog, the overview
 * panel and the accu database editor first, then jbInit wires the menus, toolbar, header and tabs,
 * and then pack sizes the window. A Swing timer calls updateData every five seconds, which
 * refreshes the visible panels before sending new requests to the device. Menu items and toolbar
 * buttons share one set of handler methods, which center and open dialogs, move the accu database
 * between device, memory and file, or click buttons on the active channel tab. Closing the window
 * or choosing exit saves preferences, closes the log and ends the JVM.
 */
package alc8500;

import Communication.AccuStatic;
import Communication.Comm;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.Timer;

public class Main extends JFrame {
	private static final long serialVersionUID = 1L;
	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger( Main.class );
	
	/**
	 * Assigned in jbInit from getContentPane, so it is null until jbInit runs.
	 */
	JPanel contentPane;

	JMenuBar jMenuBar = new JMenuBar();

	JMenu jMenuFile = new JMenu();
	JMenu jMenuDevice = new JMenu();
	JMenu jMenuAccuDB = new JMenu();
	JMenu jMenuDataRecord = new JMenu();
	JMenu jMenuHelp = new JMenu();

	JMenuItem jMenuItemFileStartAction = new JMenuItem();
	JMenuItem jMenuItemFileConfiguration = new JMenuItem();
	
	JMenuItem jMenuItemFilePageview = new JMenuItem();
	JMenuItem jMenuItemFileSetupPrinter = new JMenuItem();
	JMenuItem jMenuItemFileExit = new JMenuItem();

	JMenuItem jMenuItemFilePrint = new JMenuItem();
	JMenuItem jMenuItemDeviceSearch = new JMenuItem();
	JMenuItem jMenuItemDeviceKonfiguration = new JMenuItem();
	JMenuItem jMenuItemDeviceCheckComm = new JMenuItem();
	JMenuItem jMenuItemDeviceUpdateFirmware = new JMenuItem();

	JMenuItem jMenuItemAccuDBExportAlc = new JMenuItem();
	JMenuItem jMenuItemAccuDBimportAlc = new JMenuItem();
	JMenuItem jMenuItemAccuDBImportFile = new JMenuItem();
	JMenuItem jMenuItemAccuDBEdit = new JMenuItem();
	JMenuItem jMenuItemAccuDBExportFile= new JMenuItem();
	JMenuItem jMenuItemAkkuverwaltungVerlaufAnzeigen = new JMenuItem();

	JMenuItem jMenuItemDataRecordImportAlc = new JMenuItem();
	JMenuItem jMenuItemDataRecordShow = new JMenuItem();
	JMenuItem jMenuItemDataRecordExport = new JMenuItem();

	JMenuItem jMenuItemHelpInfo = new JMenuItem();
	JMenuItem jMenuItemHelpDoc = new JMenuItem();
	JMenuItem jMenuItemHelpUpdata = new JMenuItem();
	
	JToolBar jToolBar = new JToolBar();
	JButton jButtonDeviceSearch = new JButton();
	JButton jButtonStartAction = new JButton();
	JButton jButtonDeviceKonfiguration = new JButton();
	JButton jButtonAccuDBEdit = new JButton();
	JButton jButtonAccuDBimportAlc = new JButton();
	JButton jButtonAccuDBExportAlc = new JButton();
	JButton jButtonDBExportFile = new JButton();
	JButton jButtonDBImportFile = new JButton();
	JButton jButtonDataRecordImportAlc = new JButton();
	JButton jButtonDataRecordExport = new JButton();
	JButton jButtonFileConfiguration = new JButton();

	JLabel statusBar = new JLabel();

	JTabbedPane jTabbedPane1 = new JTabbedPane();
	/**
	 * One panel per channel, with the array index as the channel number 0 to 3; jbInit fills all
	 * four slots even when a slot gets no tab.
	 */
	ChannelInfo[] channelInfo = new ChannelInfo[4];
	/**
	 * Built in the constructor before jbInit, because jbInit adds it as the first tab.
	 */
	ChannelOverview channelOverview;

	BorderLayout borderLayoutContentPane = new BorderLayout();

	/**
	 * Shared connection that is handed to every panel and dialog created here, so they all read
	 * and change the same device state.
	 */
	Comm alc;
	DialogEditAccuDB dialogEditAccuDB;
	StartAction dialogStartAction;
	/**
	 * Replaced by a new dialog on each database import or export, unlike dialogDeviceConfiguration
	 * and dialogConfiguration, which are created once and reset when reused.
	 */
	DialogHardwareAccess hardwareWindow;
	DialogDeviceConfiguration dialogDeviceConfiguration;
	DialogFlashUpdate flashWindow;
	DialogConfiguration dialogConfiguration;

	/**
	 * Periodic refresh driver; its events run on the Swing event thread, so updateData never runs
	 * at the same time as the other handlers.
	 */
	Timer swingTimer;

	JPanel jPanelHeader = new JPanel();
	JLabel jLabelLogo = new JLabel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	/**
	 * The order of construction matters: dialogStartAction must exist before ChannelOverview and
	 * ChannelInfo are built, because both receive it, and jbInit must finish before pack so the
	 * layout has its components. An exception from jbInit is only logged, so the window can still
	 * be packed and shown with only part of its interface.
	 */
	public Main(Comm alcom) {
		super();

		alc = alcom;
		// The device check comes before any panel or dialog is built; on failure the error dialog
		// is shown with this frame as parent, and the JVM ends with status 0.
		if (!alc.device.is8500()) {
			JOptionPane.showMessageDialog(this, Messages.getString("Main.121"), Messages.getString("Main.122"), JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		
		dialogStartAction = new StartAction(this, Messages.getString("Main.0"), true, alc);
		channelOverview = new ChannelOverview(alc, dialogStartAction, this);
		dialogEditAccuDB = new DialogEditAccuDB(this, Messages.getString("Main.1"), true, alc);
		
		swingTimer = new Timer (5000, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateData();
			}
		});
		// Together with the direct call below, this gives one refresh at once, another after 500
		// ms, and then one every 5000 ms.
		swingTimer.setInitialDelay(500);

		// Without this mask, processWindowEvent would not receive window events and the closing
		// handler would never run.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		try {
			jbInit();
		}
		catch (Exception e) {
			logger.error("Error while init Main", e);
		}
		pack();
		
		// Fills the panels once before the timer starts, so the first view is not empty for half a
		// second.
		updateData();
		swingTimer.start();
	}

	/**
	 * Sets up the whole interface: listeners, menu structure, texts, icons, toolbar, header layout
	 * and tabs. The constructor calls it once, before pack.
	 */
	private void jbInit() throws Exception {
		// Hiding is only the default; the real shutdown goes through processWindowEvent, which
		// calls fileExit_actionPerformed and exits.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		this.setTitle("ChargeProfessional: " + alc.device.getSerial() + " @ " + DialogStart.getPort());
		this.addComponentListener(new ComponentAdapter() {

			// Keeps the window from shrinking below its preferred size
			public void componentResized(ComponentEvent e) {
				int h = e.getComponent().getHeight();
				int w = e.getComponent().getWidth();
				int hpref = e.getComponent().getPreferredSize().height;
				int wpref = e.getComponent().getPreferredSize().width;
				// Each dimension is checked on its own, so only the one that fell short is raised:
				// with a preferred size of 820x680, a drag to 700x700 is reset to 820x700. The
				// setSize call triggers another resize event, but both dimensions then meet the
				// preferred size, so the check does nothing and does not loop.
				if (h < hpref | w < wpref) {
					h = h < hpref ? hpref : h;
					w = w < wpref ? wpref : w;
					e.getComponent().setSize(w, h);
				}
			}
		});

		statusBar.setBackground(Color.lightGray);
		statusBar.setBorder(BorderFactory.createEtchedBorder());
		statusBar.setText(Messages.getString("Main.3"));
		
		this.setJMenuBar(jMenuBar);

		// Toolbar buttons and menu items call the same handler methods, so an action behaves the
		// same from either place.
		jButtonAccuDBEdit.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				accuDBEdit_actionPerformed();
			}
		});

		jButtonDeviceSearch.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deviceSearch_actionPerformed();
			}
		});
		
		jButtonStartAction.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				startAction_actionPerformed();
			}
		});

		jButtonDeviceKonfiguration.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deviceKonfiguration_actionPerformed();
			}
		});

		jButtonAccuDBimportAlc.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				accuDBimportAlc_actionPerformed();
			}
		});

		jButtonAccuDBExportAlc.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				accuDBExportAlc_actionPerformed();
			}
		});

		jButtonDBExportFile.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				exportFile_actionPerformed();
			}
		});

		jButtonDBImportFile.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				importFile_actionPerformed();
			}
		});

		jButtonDataRecordImportAlc.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				dataRecordImportAlc_actionPerformed();
			}
		});

		jButtonDataRecordExport.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				dataRecordExport_actionPerformed();
			}
		});

		jButtonFileConfiguration.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				fileConfiguration_actionPerformed();
			}
		});

		jMenuItemFileConfiguration.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				fileConfiguration_actionPerformed();
			}
		});

		jMenuItemFilePrint.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				filePrint_actionPerformed();
			}
		});

		jMenuItemFilePageview.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				filePageview_actionPerformed();
			}
		});

		jMenuItemFileSetupPrinter.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				fileSetupPrinter_actionPerformed();
			}
		});

		jMenuItemDeviceSearch.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deviceSearch_actionPerformed();
			}
		});

		jMenuItemDeviceKonfiguration.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deviceKonfiguration_actionPerformed();
			}
		});

		jMenuItemDeviceCheckComm.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				showNI("Die Funktion 'Kommunikation testen' ist noch nicht freigegeben.");
			}
		});

		jMenuItemAccuDBimportAlc.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				accuDBimportAlc_actionPerformed();
			}
		});

		jMenuItemDeviceUpdateFirmware.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deviceUpdateFirmware_action();
			}
		});

		jMenuItemAccuDBExportAlc.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				accuDBExportAlc_actionPerformed();
			}
		});

		jMenuItemAccuDBExportFile.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				exportFile_actionPerformed();
			}
		});

		jMenuItemAccuDBImportFile.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				importFile_actionPerformed();
			}
		});

		jMenuItemDataRecordImportAlc.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				dataRecordImportAlc_actionPerformed();
			}
		});

		jMenuItemDataRecordShow.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The curve is shown by clicking the button on the channel tab now in view, so the
				// behavior lives in ChannelInfo; with the overview tab selected, getActiveChannel
				// returns 0.
				channelInfo[getActiveChannel()].buttonShowMeasuringCurve.doClick();
			}
		});

		jMenuItemDataRecordExport.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				dataRecordExport_actionPerformed();
			}
		});

		jMenuItemHelpDoc.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jMenuItemHelpDoc_actionPerformed(e);
			}
		});
		
		// Icons are looked up by key through Icon.getIcon, and the toolbar buttons below reuse the
		// same keys as their menu items.
		jLabelLogo.setIcon(Icon.getIcon("logo"));
		jPanelHeader.setLayout(gridBagLayout1);
		
		jMenuBar.add(jMenuFile);
		jMenuBar.add(jMenuDevice);
		jMenuBar.add(jMenuAccuDB);
		jMenuBar.add(jMenuDataRecord);
		jMenuBar.add(jMenuHelp);

		jMenuFile.setText(Messages.getString("Main.6"));
		jMenuDevice.setText(Messages.getString("Main.7"));
		jMenuAccuDB.setText(Messages.getString("Main.8"));
		jMenuDataRecord.setText(Messages.getString("Main.9"));
		jMenuHelp.setText(Messages.getString("Main.10"));
		
		// Only the items added here appear in the menus; a listener or text set on an item that is
		// never added has no visible effect.
		jMenuFile.add(jMenuItemFileStartAction);
		jMenuFile.addSeparator();
		jMenuFile.add(jMenuItemFileConfiguration);
		jMenuFile.addSeparator();
		jMenuFile.add(jMenuItemFileExit);
		
		jMenuDevice.add(jMenuItemDeviceKonfiguration);
		jMenuDevice.add(jMenuItemDeviceUpdateFirmware);

		jMenuAccuDB.add(jMenuItemAccuDBEdit);
		jMenuAccuDB.addSeparator();
		jMenuAccuDB.add(jMenuItemAccuDBimportAlc);
		jMenuAccuDB.add(jMenuItemAccuDBExportAlc);
		jMenuAccuDB.addSeparator();
		jMenuAccuDB.add(jMenuItemAccuDBExportFile);
		jMenuAccuDB.add(jMenuItemAccuDBImportFile);
		
		jMenuDataRecord.add(jMenuItemDataRecordImportAlc);
		jMenuDataRecord.add(jMenuItemDataRecordShow);
		jMenuDataRecord.add(jMenuItemDataRecordExport);
		
		jMenuHelp.add(jMenuItemHelpDoc);
		// jMenuItemHelpUpdata fehlt noch
		jMenuHelp.addSeparator();
		jMenuHelp.add(jMenuItemHelpInfo);
		
		jMenuItemFileStartAction.setText(Messages.getString("Main.11"));
		jMenuItemFileStartAction.setIcon(Icon.getIcon("start"));
		jMenuItemFileStartAction.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				startAction_actionPerformed();
			}
		});
		jMenuItemFileConfiguration.setText(Messages.getString("Main.13"));
		jMenuItemFileConfiguration.setIcon(Icon.getIcon("configsoftware"));
		jMenuItemFilePrint.setText(Messages.getString("Main.15"));
		jMenuItemFilePageview.setText(Messages.getString("Main.16"));
		jMenuItemFileSetupPrinter.setText(Messages.getString("Main.17"));
		jMenuItemFileExit.setText(Messages.getString("Main.18"));
		jMenuItemFileExit.setIcon(Icon.getIcon("end"));
		jMenuItemFileExit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				fileExit_actionPerformed();
			}
		});

		jMenuItemDeviceSearch.setText(Messages.getString("Main.20"));
		jMenuItemDeviceSearch.setIcon(Icon.getIcon("find_alc"));
		jMenuItemDeviceKonfiguration.setText(Messages.getString("Main.22"));
		jMenuItemDeviceKonfiguration.setIcon(Icon.getIcon("configalc"));
		jMenuItemDeviceCheckComm.setText(Messages.getString("Main.24"));
		jMenuItemDeviceCheckComm.setIcon(Icon.getIcon("test_comm"));
		jMenuItemDeviceUpdateFirmware.setText(Messages.getString("Main.26"));
		jMenuItemDeviceUpdateFirmware.setIcon(Icon.getIcon("firmwareupdate"));
		jMenuItemAccuDBEdit.setText(Messages.getString("Main.28"));
		jMenuItemAccuDBEdit.setIcon(Icon.getIcon("edit_db"));
		jMenuItemAccuDBEdit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				accuDBEdit_actionPerformed();
			}
		});

		jMenuItemAccuDBimportAlc.setText(Messages.getString("Main.30"));
		jMenuItemAccuDBimportAlc.setIcon(Icon.getIcon("alc2db"));
		jMenuItemAccuDBExportAlc.setText(Messages.getString("Main.32"));
		jMenuItemAccuDBExportAlc.setIcon(Icon.getIcon("db2alc"));
		jMenuItemAccuDBExportFile.setText(Messages.getString("Main.34"));
		jMenuItemAccuDBExportFile.setIcon(Icon.getIcon("db2file"));
		jMenuItemAccuDBImportFile.setText(Messages.getString("Main.36"));
		jMenuItemAccuDBImportFile.setIcon(Icon.getIcon("file2db"));
		jMenuItemDataRecordImportAlc.setText(Messages.getString("Main.38"));
		jMenuItemDataRecordImportAlc.setIcon(Icon.getIcon("read_data"));
		jMenuItemDataRecordShow.setText(Messages.getString("Main.40"));
		jMenuItemDataRecordShow.setIcon(Icon.getIcon("db_view"));
		jMenuItemDataRecordExport.setText(Messages.getString("Main.42"));
		jMenuItemDataRecordExport.setIcon(Icon.getIcon("export"));
		jMenuItemHelpDoc.setText(Messages.getString("Main.44"));
		jMenuItemHelpDoc.setIcon(Icon.getIcon("book"));
		jMenuItemHelpUpdata.setText(Messages.getString("Main.45"));
		jMenuItemHelpUpdata.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jMenuItemHelpUpdata_actionPerformed(e);
			}
		});
		jMenuItemHelpInfo.setText(Messages.getString("Main.46"));
		jMenuItemHelpInfo.setIcon(Icon.getIcon("alc"));
		jMenuItemHelpInfo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jMenuItemHelpInfo_actionPerformed();
			}
		});
		
		jButtonDeviceSearch.setIcon(Icon.getIcon("find_alc"));
		jButtonStartAction.setIcon(Icon.getIcon("start"));
		jButtonDeviceKonfiguration.setIcon(Icon.getIcon("configalc"));
		jButtonAccuDBEdit.setIcon(Icon.getIcon("edit_db"));
		jButtonAccuDBimportAlc.setIcon(Icon.getIcon("alc2db"));
		jButtonAccuDBExportAlc.setIcon(Icon.getIcon("db2alc"));
		jButtonDBExportFile.setIcon(Icon.getIcon("db2file"));
		jButtonDBImportFile.setIcon(Icon.getIcon("file2db"));
		jButtonDataRecordImportAlc.setIcon(Icon.getIcon("read_data"));
		jButtonDataRecordExport.setIcon(Icon.getIcon("export"));
		jButtonFileConfiguration.setIcon(Icon.getIcon("configsoftware"));

		jButtonDeviceSearch.setToolTipText(Messages.getString("Main.59"));
		jButtonStartAction.setToolTipText(Messages.getString("Main.60"));
		jButtonDeviceKonfiguration.setToolTipText(Messages.getString("Main.61"));
		jButtonAccuDBEdit.setToolTipText(Messages.getString("Main.62"));
		jButtonAccuDBimportAlc.setToolTipText(Messages.getString("Main.63"));
		jButtonAccuDBExportAlc.setToolTipText(Messages.getString("Main.64"));
		jButtonDBExportFile.setToolTipText(Messages.getString("Main.65"));
		jButtonDBImportFile.setToolTipText(Messages.getString("Main.66"));
		// The tooltip for the data import button depends on the device type.
		if (alc.device.is8500()) {
			jButtonDataRecordImportAlc.setToolTipText(Messages.getString("Main.67"));
		} else {
			jButtonDataRecordImportAlc.setToolTipText(Messages.getString("Main.68"));
		}
		jButtonDataRecordExport.setToolTipText(Messages.getString("Main.69"));
		jButtonFileConfiguration.setToolTipText(Messages.getString("Main.70"));

		// Kept fixed so the toolbar stays in its grid cell inside the header panel.
		jToolBar.setFloatable(false);
		
		jToolBar.add(jButtonStartAction);
		jToolBar.add(jButtonDeviceKonfiguration);
		jToolBar.addSeparator();
		jToolBar.add(jButtonAccuDBEdit);
		jToolBar.add(jButtonAccuDBimportAlc);
		jToolBar.add(jButtonAccuDBExportAlc);
		jToolBar.add(jButtonDBImportFile);
		jToolBar.add(jButtonDBExportFile);
		jToolBar.addSeparator();
		
		jToolBar.add(jButtonDataRecordImportAlc);
		jToolBar.add(jButtonDataRecordExport);
		jToolBar.addSeparator();
		jToolBar.add(jButtonFileConfiguration);
		
		// The logo sits in column 1 with weight 0 and is anchored east. The toolbar sits in column
		// 0 with weightx 1 and fills horizontally, so all extra header width goes to the toolbar
		// and the logo stays at the right edge.
		jPanelHeader.add(jLabelLogo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanelHeader.add(jToolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		contentPane = (JPanel) this.getContentPane();
		contentPane.setFocusCycleRoot(true);
		contentPane.setLayout(borderLayoutContentPane);
		contentPane.setMinimumSize(new Dimension(800, 500));
		// pack uses this preferred size to open the content area at 800x600; the resize listener
		// above then keeps the frame from shrinking below the packed preferred size.
		contentPane.setPreferredSize(new Dimension(800, 600));
		
		contentPane.add(jTabbedPane1, java.awt.BorderLayout.CENTER);
		// The overview is added first, so it is tab index 0 and is shown when the window opens.
		jTabbedPane1.addTab(Messages.getString("Main.71"), channelOverview);
		// All four ChannelInfo panels are created even when a tab is skipped, because updateData,
		// getActiveChannel and fileExit index the array directly.
		for (int i=0;i<4;i++) {
			channelInfo[i] = new ChannelInfo(alc, i, dialogStartAction, this);
			// Channel 0 gets no tab on is8000 devices. The tab number is the index plus 1 on
			// is8500 devices, so channels 0 to 3 are labelled 1 to 4; otherwise the label equals
			// the index, so channels 1 to 3 are labelled 1 to 3.
			if (!(i == 0 & alc.device.is8000()))
				jTabbedPane1.addTab(Messages.getString("Main.72") + (i + (alc.device.is8500() ? 1 : 0)), channelInfo[i]);
		}

		contentPane.add(statusBar, java.awt.BorderLayout.SOUTH);
		contentPane.add(jPanelHeader, java.awt.BorderLayout.NORTH);

		// On is8000 devices both ways of reading data records are disabled, the menu item and the
		// toolbar button.
		if (alc.device.is8000()) {
			jMenuItemDataRecordImportAlc.setEnabled(false);
			jButtonDataRecordImportAlc.setEnabled(false);
		}
	}

	/**
	 * super runs first so the frame's own handling and any listeners see the event; then a closing
	 * request goes through the same exit path as the menu item.
	 */
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			fileExit_actionPerformed();
		}
	}

	/**
	 * Refreshes the panels now in view, then asks the device for new data. minchannel is 0 on
	 * is8500 devices and 1 otherwise, which matches the channel range used when saving
	 * preferences.
	 */
	public void updateData() {
		int minchannel = alc.device.is8500() ? 0 : 1;

		// setOnline(false) is called when either condition fails, so the overview is marked
		// offline even when it is only hidden behind another tab.
		if (channelOverview.isVisible() & alc.isGetDataALC()) {
			for (int channel=minchannel;channel<4;channel++) {
				channelOverview.channelShort[channel].updateValues();
			}
			// The temperature panel on the overview is updated only on is8000 devices.
			if (alc.device.is8000())
				channelOverview.channelTemperatures.updateValues();
			channelOverview.setOnline(true);
		} else
			channelOverview.setOnline(false);
		
		for (int channel=minchannel;channel<4;channel++) {
			// A JTabbedPane makes only its selected tab visible, so at most one channel panel is
			// updated per tick.
			if (channelInfo[channel].isVisible() & alc.isGetDataALC()) {
				channelInfo[channel].updateValues();
			}
		}

		// read system data from the device
		if (alc.isGetDataALC()) {
			alc.getTemperatures();
			// For each channel in range (four on is8500 devices, three otherwise), the code
			// requests accu data, function status and channel parameters. This happens after the
			// panels were updated in this tick.
			for (int channel=minchannel;channel<4;channel++) {
				alc.getAccuData(channel);
				alc.getFunctionStatus(channel);
				alc.getChannelParams(channel);
			}
		}

		// The status bar text is refreshed on every tick, whether or not data was requested.
		statusBar.setText(alc.getState());
	}

	/**
	 * Finds the selected channel by scanning for the visible channel panel, and keeps the last
	 * visible index. With tab "channel 2" selected it returns 2; with the overview selected no
	 * channel panel is visible, so it returns 0.
	 */
	int getActiveChannel() {
		int c = 0;
		for (int channel=0;channel<4;channel++) {
			if (channelInfo[channel].isVisible())
				c = channel;
		}
		return c;
	}

	/**
	 * Order matters here: preferences are exported and the log is closed before System.exit,
	 * because nothing runs after the exit call.
	 */
	void fileExit_actionPerformed() {
		// save the preferences, close the log and quit
		Properties_GUI.setStringPreference("default_com", alc.default_port);
		// The window's current position is stored under the keys "top" and "left".
		Properties_GUI.setIntPreference("top", this.getY());
		Properties_GUI.setIntPreference("left",this.getX());
		int minchannel = alc.device.is8500() ? 0 : 1;
		// Each channel panel stores its own preferences before the single export call writes them
		// out; channel 0 is included only on is8500 devices.
		for (int channel=minchannel;channel<4;channel++) {
			channelInfo[channel].setPrefs();
		}
		Properties_GUI.export();

		alc.logWrite("End of session.");
		alc.logClose();

		System.exit(0);
	}

	/**
	 * Both the channel panel and the channel field of the dialog are set to the selected channel
	 * before checkValues runs, so the check sees that channel; the dialog is then centered and
	 * shown.
	 */
	void startAction_actionPerformed() {
		dialogStartAction.panelChannel.setChannel(getActiveChannel());
		dialogStartAction.channel = getActiveChannel();
		dialogStartAction.checkValues();
		dialogStartAction.centerFrame();
		dialogStartAction.setVisible(true);
		dialogStartAction.repaint();
	}

	/**
	 * Centers the dialog on this frame: x = parent.x + frameWidth/2 − dialogWidth/2. For a frame
	 * at x=100 with width 800 and a dialog 400 wide, this gives 100 + 400 − 200 = 300. Integer
	 * division drops odd halves.
	 */
	void accuDBEdit_actionPerformed() {
		Dimension frameSize = this.getSize();
		Dimension panelDeviceSize = dialogEditAccuDB.getSize();
		Point parentLocation = this.getLocationOnScreen();
		dialogEditAccuDB.setLocation(
				parentLocation.x + frameSize.width / 2 - panelDeviceSize.width / 2,
				parentLocation.y + frameSize.height / 2 - panelDeviceSize.height / 2);
		dialogEditAccuDB.setVisible(true);
	}

	// "Not Implemented"
	void showNI(String message) {
		JOptionPane.showMessageDialog(this, message, Messages.getString("Main.77"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * The dialog is created on first use; later calls reuse it and call setDefaults so it shows
	 * fresh values instead of the last edit.
	 */
	void deviceKonfiguration_actionPerformed() {
		if (dialogDeviceConfiguration == null)
			dialogDeviceConfiguration = new DialogDeviceConfiguration(this, Messages.getString("Main.78"), true, alc);
		else
			dialogDeviceConfiguration.setDefaults();
		
		Dimension frameSize = this.getSize();
		Dimension panelDeviceSize = dialogDeviceConfiguration.getSize();
		Point parentLocation = this.getLocationOnScreen();
		dialogDeviceConfiguration.setLocation(
				parentLocation.x + frameSize.width / 2 - panelDeviceSize.width / 2,
				parentLocation.y + frameSize.height / 2 - panelDeviceSize.height / 2);
		dialogDeviceConfiguration.setVisible(true);
	}

	/**
	 * The confirmation is asked only while the "sicherheitsfrage" preference is true, which is the
	 * default. Any answer but Yes, including closing the box, cancels the action. A new
	 * DialogHardwareAccess in READ_DB mode is created on each call.
	 */
	void accuDBimportAlc_actionPerformed() {
		if (Properties_GUI.getBooleanPreference("sicherheitsfrage", true)) {
			if (JOptionPane.showConfirmDialog(this, Messages.getString("Main.80"), Messages.getString("Main.81"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return;
		}
		
		hardwareWindow = new DialogHardwareAccess(this,"",true, alc, Icon.getIcon("alc2db"), DialogHardwareAccess.READ_DB);
		Dimension frameSize = this.getSize();
		Dimension hardwareSize = hardwareWindow.getSize();
		Point parentLocation = this.getLocationOnScreen();
		hardwareWindow.setLocation(
				parentLocation.x + frameSize.width / 2 - hardwareSize.width / 2,
				parentLocation.y + frameSize.height / 2 - hardwareSize.height / 2);
		hardwareWindow.setVisible(true);
	}

	/**
	 * Same confirmation rule as the import; the new dialog is opened in WRITE_DB mode.
	 */
	void accuDBExportAlc_actionPerformed() {
		if (Properties_GUI.getBooleanPreference("sicherheitsfrage", true)) {
			if (JOptionPane.showConfirmDialog(this, Messages.getString("Main.85"), Messages.getString("Main.86"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return;
		}

		hardwareWindow = new DialogHardwareAccess(this, "", true, alc, Icon.getIcon("db2alc"), DialogHardwareAccess.WRITE_DB);
		Dimension frameSize = this.getSize();
		Dimension hardwareSize = hardwareWindow.getSize();
		Point parentLocation = this.getLocationOnScreen();
		hardwareWindow.setLocation(
				parentLocation.x + frameSize.width / 2 - hardwareSize.width / 2,
				parentLocation.y + frameSize.height / 2 - hardwareSize.height / 2);
		hardwareWindow.setVisible(true);
	}

	/**
	 * Serializes whatever alc.getAccuDB returns as one object into the chosen file, with
	 * "accu.alc" as the suggested name. If the user cancels the chooser, nothing happens. Any
	 * exception is logged with the path, and an error dialog is shown.
	 */
	void exportFile_actionPerformed() {
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File("accu.alc"));
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(chooser.getSelectedFile().getAbsolutePath()))) {
				out.writeObject(alc.getAccuDB());
				out.flush();
				out.close();
				// The success notice depends on the "hinweis" preference, which defaults to true;
				// the file is already closed at this point.
				if (Properties_GUI.getBooleanPreference("hinweis", true)) {
					JOptionPane.showMessageDialog(this, Messages.getString("Main.91"), Messages.getString("Main.119"), JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (Exception ec) {
				logger.error("Error while writing file" + chooser.getSelectedFile().getAbsolutePath(), ec);
				JOptionPane.showMessageDialog(this, Messages.getString("Main.93"), Messages.getString("Main.94"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Reads one serialized object and casts it to AccuStatic[]. alc.accuDB is replaced only when
	 * reading and the cast both succeed. On any exception the database already in memory stays as
	 * it was, and an error dialog is shown.
	 */
	void importFile_actionPerformed() {
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File("accu.alc"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(chooser.getSelectedFile().getAbsolutePath())) {
					// Each class named in the stream is checked before readObject returns. A
					// rejected class raises InvalidClassException, which ends the import through
					// the catch below.
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						Class<?> c = super.resolveClass(desc);
						if (!isAccuDBClass(c))
							throw new InvalidClassException(desc.getName(), "unexpected class in accu file");
						return c;
					}
				}) {
				alc.accuDB = (AccuStatic[]) in.readObject();
				in.close();
				if (Properties_GUI.getBooleanPreference("hinweis", true)) {
					JOptionPane.showMessageDialog(this, Messages.getString("Main.97"), Messages.getString("Main.98"), JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (Exception ec) {
				logger.error("Error while reading file " + chooser.getSelectedFile().getAbsolutePath(), ec);
				JOptionPane.showMessageDialog(this, Messages.getString("Main.99"), Messages.getString("Main.100"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Accepts a class for the import filter. Array dimensions are stripped first, then primitives
	 * pass. Any other class passes only when its package is java.lang or the package of
	 * AccuStatic. For example, AccuStatic[] reduces to AccuStatic and passes, Integer passes
	 * through java.lang, and java.util.ArrayList is rejected.
	 */
	private static boolean isAccuDBClass(Class<?> c) {
		while (c.isArray())
			c = c.getComponentType();
		if (c.isPrimitive())
			return true;
		String name = c.getName();
		// A class without a dot in its name is treated as having the empty package.
		String pkg = name.lastIndexOf('.') < 0 ? "" : name.substring(0, name.lastIndexOf('.'));
		String accuName = AccuStatic.class.getName();
		String accuPkg = accuName.lastIndexOf('.') < 0 ? "" : accuName.substring(0, accuName.lastIndexOf('.'));
		return pkg.equals("java.lang") || pkg.equals(accuPkg);
	}

	/**
	 * Delegates by clicking a button on the selected channel panel, so the actual read logic
	 * belongs to ChannelInfo.
	 */
	void dataRecordImportAlc_actionPerformed() {
		channelInfo[getActiveChannel()].buttonReadDataMemory.doClick();
	}

	void dataRecordExport_actionPerformed() {
		channelInfo[getActiveChannel()].buttonExportMeasuringCurve.doClick();
	}

	/**
	 * Same pattern as the device configuration: created once, and reset with setDefaults each time
	 * it is opened again.
	 */
	void fileConfiguration_actionPerformed() {
		if (dialogConfiguration == null)
			dialogConfiguration= new DialogConfiguration(this, Messages.getString("Main.101"), true);
		else
			dialogConfiguration.setDefaults();
		
		Dimension frameSize = this.getSize();
		Dimension panelDeviceSize = dialogConfiguration.getSize();
		Point parentLocation = this.getLocationOnScreen();
		dialogConfiguration.setLocation(
				parentLocation.x + frameSize.width / 2 - panelDeviceSize.width / 2,
				parentLocation.y + frameSize.height / 2 - panelDeviceSize.height / 2);
		dialogConfiguration.setVisible(true);
	}

	/**
	 * Print, page view, printer setup and device search each only show a message dialog through
	 * showNI.
	 */
	void filePrint_actionPerformed() {
		showNI(Messages.getString("Main.102"));
	}

	void filePageview_actionPerformed() {
		showNI(Messages.getString("Main.103"));
	}

	void fileSetupPrinter_actionPerformed() {
		showNI(Messages.getString("Main.104"));
	}

	void deviceSearch_actionPerformed() {
		showNI(Messages.getString("Main.105"));
	}

	/**
	 * The manual path is relative to the working directory. The German file is chosen only when
	 * the language equals Locale.GERMANY exactly; any other locale gets the English file. A
	 * missing file or lack of Desktop support ends in the catch, which logs the path and shows a
	 * message.
	 */
	void jMenuItemHelpDoc_actionPerformed(ActionEvent e) {
		String manualFilename = "manual\\ChargeProfessional_EN.pdf";
		try {
			if (Messages.getLanguage().equals(Locale.GERMANY)) {
				manualFilename = "manual\\ChargeProfessional_DE.pdf";
			}
			Desktop.getDesktop().open(new File(manualFilename));
		} catch (Exception ex) {
			logger.error("Error while opening " + new File(manualFilename), ex);
			JOptionPane.showMessageDialog(this, Messages.getString("Main.106"), Messages.getString("Main.107"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * The dialog text is built by joining five message entries in order.
	 */
	void jMenuItemHelpUpdata_actionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(this, Messages.getString("Main.109") + Messages.getString("Main.110")
				+ Messages.getString("Main.111") + Messages.getString("Main.112") + Messages.getString("Main.113"),
				Messages.getString("Main.120"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Passes the device serial and firmware, together with the connection, to AboutFrame.
	 */
	void jMenuItemHelpInfo_actionPerformed() {
		new AboutFrame(this, alc.device.getSerial(), alc.device.getFirmware(), alc);
	}

	/**
	 * Uses the same confirmation rule as the database transfers. A new DialogFlashUpdate is
	 * created and centered on each call, so no state from an earlier update dialog is reused.
	 */
	void deviceUpdateFirmware_action() {

		if (Properties_GUI.getBooleanPreference("sicherheitsfrage", true)) {
			if (JOptionPane.showConfirmDialog(this, Messages.getString("Main.116"),
					Messages.getString("Main.117"), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return;
		}
		
		flashWindow = new DialogFlashUpdate(this,"",true, alc);
		Dimension frameSize = this.getSize();
		Dimension hardwareSize = flashWindow.getSize();
		Point parentLocation = this.getLocationOnScreen();
		flashWindow.setLocation(
				parentLocation.x + frameSize.width / 2 - hardwareSize.width / 2,
				parentLocation.y + frameSize.height / 2 - hardwareSize.height / 2);
		flashWindow.setVisible(true);
	}
}
