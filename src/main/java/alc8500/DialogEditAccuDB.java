/*
 * Edits the battery entries held in alc.accuDB and moves them between that array, the charger and
 * files on disk. The user picks an entry in the combo box and the get button copies it into fields
 * and widgets. Each edit passes a per-field validator, and the put button writes the fields back
 * into the same array slot with unit scaling. checkValues is the shared recalculation: after a
 * type, cell, capacity or temperature change it narrows the charge and discharge limits, clamps
 * the current values and rebuilds the slider and spinner ranges. On each show the dialog resets to
 * defaults, rebuilds the list and runs checkValues. Charger transfers go through
 * DialogHardwareAccess, and files use Java serialization with a class filter when reading.
 */
package alc8500;

import Communication.AccuStatic;
import Communication.Comm;
import Communication.Convert;
import Communication.DeviceParams;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Form state lives in the int and String fields below; widgets are refreshed from them by
 * setDefaults, jButtonGetDB_actionPerformed and checkValues, and written back to them by the field
 * handlers.
 */
public class DialogEditAccuDB extends JDialog {
	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(DialogEditAccuDB.class);
	private static final long	serialVersionUID		= 1L;
	/**
	 * Every character of an accepted battery name must appear in this string: space, ASCII letters
	 * and digits, '.', '-', '/' and the listed umlauts and ß. jTextFieldName_actionPerformed
	 * clears the whole name when any character falls outside it.
	 */
	final String				ALLOWED_CHARS			= " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.-/öäüß";
	/**
	 * Type selector whose "Type" property change drives newValue; its getType index selects rows
	 * in the Convert and DeviceParams tables.
	 */
	public PanelTeltaTro		panelTeltaTro			= new PanelTeltaTro();

	private JPanel				panelDBButtons;
	private JPanel				panelContainer;
	private JPanel				panelContent;
	private JPanel				panelLoad;
	private JPanel				panelUnload;
	private JPanel				panelDBGet;
	private JPanel				panelData;
	private JPanel				panelButtons;
	private JPanel				panelLoadButtons;
	private JPanel				panelUnloadButtons;
	/**
	 * titledBorderDBPut is created in initTitledBoarders like the others; titledBorderAlc frames
	 * the charger and file buttons panel.
	 */
	private TitledBorder		titledBorderLoad, titledBorderUnload, titledBorderDBGet, titledBorderDBPut, titledBorderData, titledBorderAlc;
	/**
	 * Lists one summary per database slot, in slot order, so its selected index is the array index
	 * used by get, put and delete.
	 */
	private JComboBox<String>	comboBoxDBGet			= new JComboBox<String>();

	/**
	 * Cell count editor; checkValues replaces its model on each pass so the upper bound follows
	 * maxCells.
	 */
	private JSpinner			jSpinnerCells			= new JSpinner();
	public JButton				buttonDBLoad;
	public JButton				buttonDBSave;

	public JButton				buttonPutDB;
	public JButton				buttonDeleteDB;
	public JButton				buttonCancel;
	public JButton				buttonGetDB;
	public JButton				buttonPutAlc, buttonGetAlc;
	private JCheckBox			checkBoxActivator;
	private JCheckBox			checkBoxTemperature;
	/**
	 * The value range is reset by setDefaults and checkValues; the minimum stays 0, and the
	 * mouse-release handler enforces the real lower bound.
	 */
	private JSlider				sliderUnload			= new JSlider();
	private JSlider				sliderLoad				= new JSlider();
	private JTextField			textFieldLoad, textFieldUnload, textFieldCapacity, textFieldBreakLU, textFieldName, textFieldVoltage;
	private JLabel				labelCells, labelCapacity, labelVoltage, labelLoad, labelUnload, labelBreakLU, labelName;
	/**
	 * Charger connection; its accuDB array is the data this dialog edits, and its device answers
	 * is8500 and getFull.
	 */
	public Comm					alc;
	/**
	 * Pause between charge and discharge, kept in 0..60 by jTextFieldBreakLU_actionPerformed and
	 * stored unscaled in the entry.
	 */
	private int					breakLU					= 0;
	/**
	 * Index of the battery type into Convert.typeNames, Convert.Utypes, Convert.typeDischargeMax
	 * and DeviceParams.U_LOAD_MAX. jButtonGetDB_actionPerformed falls back to 0 when a stored type
	 * is past the end of typeNames.
	 */
	private int					teltaTro				= 0;
	private int					function				= 0;
	/**
	 * Cell count, at least 1; checkValues caps it at maxVoltage divided by the type's load
	 * voltage.
	 */
	private int					cells					= 0;
	/**
	 * Voltage budget that bounds the cell count; it stays 0 until setDefaults sets 30000, which
	 * this_componentShown does before it runs checkValues.
	 */
	private int					maxVoltage				= 0;
	/**
	 * Charge current in the units shown on the slider and text field; the database entry holds ten
	 * times this value.
	 */
	private int					currentLoad				= 0;
	/**
	 * Working charge bounds; each checkValues pass restarts them at 8 and 5000 and then narrows
	 * them.
	 */
	private int					currentLoadMin			= 0;
	private int					currentLoadMax			= 0;
	/**
	 * Discharge current in slider units, also stored times ten.
	 */
	private int					currentUnload			= 0;
	/**
	 * Working discharge bounds, restarted at 8 and 5000 on each checkValues pass.
	 */
	private int					currentUnloadMin		= 0;
	private int					currentUnloadMax		= 0;
	/**
	 * Capacity in dialog units, accepted in 40..200000 by the capacity field; the entry stores it
	 * times 10000, so 200 becomes 2000000.
	 */
	private int					capacity				= 0;
	/**
	 * Written to the entry as 1 when the activator box is selected, otherwise 0.
	 */
	private int					flags					= 0;
	/**
	 * Charge factor copied to and from jPanelFactor; 250 until an entry is loaded.
	 */
	private int					factor					= 250;
	/**
	 * Battery name, at most 9 characters in the dialog; it is padded with spaces to exactly 9
	 * before it is stored.
	 */
	private String				name;
	/**
	 * Owner window cast from the constructor's Frame; the hardware dialogs opened here are stored
	 * in its hardwareWindow field.
	 */
	private Main				frame;
	private Border				border1;

	/**
	 * Factor editor; checkValues sets its maximum from the device for the current type, and the
	 * put button reads its value.
	 */
	public PanelLadefaktor		jPanelFactor			= new PanelLadefaktor();

	private JScrollPane			scrollPane				= new JScrollPane();

	/** Creates the accu database editor dialog. */
	public DialogEditAccuDB(final Frame frame, final String title, final boolean modal, final Comm alc) {
		super(frame, title, modal);
		this.frame = (Main) frame;
		this.alc = alc;
		// Build failures are logged, not thrown, so pack still runs and the caller gets a dialog
		// even when part of the form could not be built.
		try {
			initDialogEditAccuDB();
		} catch (Exception ex) {
			logger.error("Error while init DialogEditAccuDB", ex);
		}
		pack();
	}

	/**
	 * Widgets are created first and laid out afterwards. The order of calls matters because later
	 * steps add components that earlier steps create: initPanelLoadButtons needs labelLoad and
	 * textFieldLoad, and the load and unload panels read their borders from initTitledBoarders.
	 */
	private void initDialogEditAccuDB() throws Exception {
		this.titledBorderAlc = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, Color.red), Messages.getString("DialogEditAccuDB.1"));
		this.border1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, Color.blue), Messages.getString("DialogEditAccuDB.2"));
		this.titledBorderAlc.setTitleColor(Color.BLUE);
		this.initComboBoxDBGet();

		// panelContent must exist before initScrollPane places it in the scroll pane's viewport.
		this.panelContent = new JPanel(new GridBagLayout());

		this.initScrollPane();
		// Runs before initPanelLoad and initPanelUnload, which read titledBorderLoad and
		// titledBorderUnload; calling it later would leave those panels with a null border.
		this.initTitledBoarders();
		this.initButtonCancel();
		this.initPanelLoad();

		this.checkBoxTemperature = new JCheckBox(Messages.getString("DialogEditAccuDB.9"));
		// The temperature box changes the charge limit for NiCd, NiMH and LiFePo (capacity times 4
		// instead of capacity), so toggling it recomputes all limits.
		this.checkBoxTemperature.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.checkValues();
			}
		});

		this.initSliderLoad();
		this.initTextFieldLoad();
		this.initPanelUnload();
		this.initTextFieldUnload();
		this.initSliderUnload();
		this.panelDBGet = new JPanel();
		this.panelDBGet.setBorder(this.titledBorderDBGet);
		this.panelDBGet.setLayout(new GridBagLayout());
		this.panelData = new JPanel();
		this.panelData.setBorder(this.titledBorderData);
		this.panelData.setLayout(new GridBagLayout());
		this.labelCells = new JLabel(Messages.getString("DialogEditAccuDB.13"));
		this.labelCapacity = new JLabel(Messages.getString("DialogEditAccuDB.14"));
		this.initTextFieldCapacity();

		this.labelVoltage = new JLabel(Messages.getString("DialogEditAccuDB.16"));
		this.initTextFieldBreakLU();

		this.initLabelLoad();
		this.labelUnload = new JLabel(Messages.getString("DialogEditAccuDB.19"));
		this.labelBreakLU = new JLabel(Messages.getString("DialogEditAccuDB.20"));
		this.labelName = new JLabel(Messages.getString("DialogEditAccuDB.21"));
		this.initTextFieldName();

		this.checkBoxActivator = new JCheckBox(Messages.getString("DialogEditAccuDB.23"));
		this.checkBoxActivator.setForeground(Color.blue);
		// The activator option is shown only when the device reports is8500; checkValues then sets
		// its enabled state from the type.
		this.checkBoxActivator.setVisible((this.alc.device.is8500()));

		// A cell change updates the voltage display and rechecks the limits, because the
		// cell-based current limit divides by the cell count.
		this.jSpinnerCells.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				DialogEditAccuDB.this.jSpinnerCells_stateChanged(e);
			}
		});
		this.panelButtons = new JPanel(new GridBagLayout());
		this.panelButtons.setBorder(this.titledBorderAlc);

		this.textFieldVoltage = new JTextField(Messages.getString("DialogEditAccuDB.24"));
		this.textFieldVoltage.setPreferredSize(new Dimension(120, 20));
		this.textFieldVoltage.setEditable(false);

		this.jSpinnerCells.setPreferredSize(new Dimension(50, 18));

		// On every show the dialog drops its current field values and starts again from defaults
		// through this_componentShown.
		this.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentShown(final ComponentEvent e) {
				DialogEditAccuDB.this.this_componentShown(e);
			}
		});
		this.initButtonPutDB();
		this.initButtonDeleteDB();
		this.initButtonGetDB();
		this.initButtonPutAlc();
		this.initButtonGetAlc();
		this.initButtonDBSave();
		this.initButtonDBLoad();
		this.panelContainer = new JPanel();
		this.panelContainer.setLayout(new GridBagLayout());
		this.panelContainer.setBorder(this.border1);
		// Both labelLoad and textFieldLoad have to exist by this point; they were created by
		// initLabelLoad and initTextFieldLoad above.
		this.initPanelLoadButtons();
		this.initPanelLoadContent();
		// Container grid: row 0 holds the database buttons across three columns. Rows 1 and 2 hold
		// the load and unload panels in column 0, the data panel in column 1 and the type panel in
		// column 2. The factor panel fills row 4.
		this.panelContainer.add(this.panelData, new GridBagConstraints(1, 1, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		this.panelUnload.add(this.sliderUnload, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		this.panelUnloadButtons = new JPanel();
		this.panelUnload.add(this.panelUnloadButtons, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		this.panelUnloadButtons.add(this.labelUnload, null);
		this.panelUnloadButtons.add(this.textFieldUnload, null);
		this.panelDBButtons = new JPanel();
		this.panelContainer.add(this.panelDBButtons, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
				5, 5), 0, 0));
		this.panelDBButtons.add(this.buttonGetDB, null);
		this.panelDBButtons.add(this.buttonDeleteDB, null);
		this.panelDBButtons.add(this.buttonPutDB, null);
		this.panelContainer.add(this.panelTeltaTro, new GridBagConstraints(2, 1, 1, 2, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(5,
				5, 5, 5), 0, 0));
		// Content grid: row 0 holds the selection panel in column 0 and the charger and file
		// buttons in column 1, row 1 holds the container, and row 2 holds the cancel button at the
		// right.
		this.panelContent.add(this.panelContainer, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
				5, 5, 5), 0, 0));
		this.panelContainer.add(this.panelLoad, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
				5, 5, 5), 0, 0));

		this.panelContent.add(this.buttonCancel, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0,
				5, 5), 0, 0));
		this.panelContent.add(this.panelButtons, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5,
				5, 5), 0, 0));
		this.panelContent.add(this.panelDBGet, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5,
				5, 5), 0, 0));
		this.panelDBGet.add(this.comboBoxDBGet, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		this.initPanelButtonsContent();
		this.initPanelDataContent();
		this.panelContainer.add(this.jPanelFactor, new GridBagConstraints(0, 4, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 5), 0, 0));
		this.panelContainer.add(this.panelUnload,
				new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		// Dragging only mirrors the slider value into the text field; currentLoad changes only on
		// mouse release or when the text field is committed.
		this.sliderLoad.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent event) {
				DialogEditAccuDB.this.textFieldLoad.setText(DialogEditAccuDB.this.sliderLoad.getValue() + "");
			}
		});
		this.sliderUnload.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent event) {
				DialogEditAccuDB.this.textFieldUnload.setText(DialogEditAccuDB.this.sliderUnload.getValue() + "");
			}
		});
		// newValue acts only on the "Type" property; other property changes from the type panel
		// are ignored.
		this.panelTeltaTro.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent e) {
				DialogEditAccuDB.this.newValue(e);
			}
		});
	}

	private void initPanelLoadButtons() {
		this.panelLoadButtons = new JPanel();
		this.panelLoadButtons.add(this.labelLoad, null);
		this.panelLoadButtons.add(this.textFieldLoad, null);
	}

	/**
	 * The save button writes the whole database array to a file chosen by the user.
	 */
	private void initButtonDBSave() {
		this.buttonDBSave = new JButton("");
		this.buttonDBSave.setToolTipText(Messages.getString("DialogEditAccuDB.40")); //$NON-NLS-1$
		this.buttonDBSave.setIcon(Icon.getIcon("db2file")); //$NON-NLS-1$
		this.buttonDBSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.jButtonDBSave_actionPerformed(e);
			}
		});
	}

	private void initButtonGetAlc() {
		this.buttonGetAlc = new JButton("");
		this.buttonGetAlc.setToolTipText(Messages.getString("DialogEditAccuDB.37")); //$NON-NLS-1$
		this.buttonGetAlc.setIcon(Icon.getIcon("alc2db")); //$NON-NLS-1$
		this.buttonGetAlc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.jButtonGetAlc_actionPerformed(e);
			}
		});
	}

	/**
	 * The charger and file buttons sit in one row, ordered by gridx: read from charger (0), write
	 * to charger (1), load from file (2), save to file (3).
	 */
	private void initPanelButtonsContent() {

		this.panelButtons.add(this.buttonPutAlc, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
				5, 5, 5, 5), 0, 0));
		this.panelButtons.add(this.buttonGetAlc, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
				5, 5, 5, 5), 0, 0));
		this.panelButtons.add(this.buttonDBLoad, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
				5, 5, 5, 5), 0, 0));
		this.panelButtons.add(this.buttonDBSave, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
				5, 5, 5, 5), 0, 0));
	}

	/**
	 * Two-column form with right-aligned labels in column 0 and left-aligned inputs in column 1.
	 * Rows 0 to 4 hold name, cells, voltage, capacity and pause.
	 */
	private void initPanelDataContent() {
		this.panelData.add(this.labelCells, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5,
				5, 5), 0, 0));

		this.panelData.add(this.labelCapacity, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
				5, 5, 5), 0, 0));
		this.panelData.add(this.textFieldCapacity, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		this.panelData.add(this.jSpinnerCells, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
				5, 5, 5), 10, 0));
		this.panelData.add(this.labelVoltage, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5,
				5, 5), 0, 0));
		this.panelData.add(this.textFieldBreakLU, new GridBagConstraints(1, 4, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		this.panelData.add(this.labelBreakLU, new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
				5, 5, 5), 0, 0));
		this.panelData.add(this.labelName, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5,
				5, 5), 0, 0));
		this.panelData.add(this.textFieldName, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
				5, 5, 5), 0, 0));
		this.panelData.add(this.textFieldVoltage, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * The activator box sits left and the temperature box right on row 0, the slider spans row 1,
	 * and the label and text field fill row 2.
	 */
	private void initPanelLoadContent() {
		this.panelLoad.add(this.checkBoxTemperature, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		this.panelLoad.add(this.sliderLoad, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,
				5, 5, 5), 0, 0));
		this.panelLoad.add(this.checkBoxActivator, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
				5, 5, 5, 5), 0, 0));
		this.panelLoad.add(this.panelLoadButtons, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
	}

	private void initButtonDBLoad() {
		this.buttonDBLoad = new JButton("");
		this.buttonDBLoad.setToolTipText(Messages.getString("DialogEditAccuDB.42")); //$NON-NLS-1$
		this.buttonDBLoad.setIcon(Icon.getIcon("file2db")); //$NON-NLS-1$
		this.buttonDBLoad.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.jButtonDBLoad_actionPerformed(e);
			}
		});
	}

	/**
	 * The tooltip joins two message strings into one text.
	 */
	private void initButtonPutAlc() {
		this.buttonPutAlc = new JButton(Icon.getIcon("db2alc")); //$NON-NLS-1$
		this.buttonPutAlc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.jButtonPutAlc_actionPerformed(e);
			}
		});
		this.buttonPutAlc.setToolTipText(Messages.getString("DialogEditAccuDB.34") + Messages.getString("DialogEditAccuDB.35"));
	}

	private void initButtonGetDB() {
		this.buttonGetDB = new JButton(Messages.getString("DialogEditAccuDB.31")); //$NON-NLS-1$
		this.buttonGetDB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.jButtonGetDB_actionPerformed(e);
			}
		});
		this.buttonGetDB.setToolTipText(Messages.getString("DialogEditAccuDB.32")); //$NON-NLS-1$
		this.buttonGetDB.setIcon(Icon.getIcon("arrow_green_down")); //$NON-NLS-1$
		this.buttonGetDB.setMnemonic('L');
	}

	private void initButtonDeleteDB() {
		this.buttonDeleteDB = new JButton(Messages.getString("DialogEditAccuDB.29")); //$NON-NLS-1$
		this.buttonDeleteDB.setToolTipText(Messages.getString("DialogEditAccuDB.28")); //$NON-NLS-1$
		this.buttonDeleteDB.setIcon(Icon.getIcon("arrow_red_cross")); //$NON-NLS-1$
		this.buttonDeleteDB.setVerticalAlignment(SwingConstants.CENTER);
		this.buttonDeleteDB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.jButtonDeleteDB_actionPerformed(e);
			}
		});
	}

	private void initButtonPutDB() {
		this.buttonPutDB = new JButton(Messages.getString("DialogEditAccuDB.26")); //$NON-NLS-1$
		this.buttonPutDB.setToolTipText(Messages.getString("DialogEditAccuDB.25")); //$NON-NLS-1$
		this.buttonPutDB.setVerticalAlignment(SwingConstants.CENTER);
		this.buttonPutDB.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.jButtonPutDB_actionPerformed(e);
			}
		});
		this.buttonPutDB.setIcon(Icon.getIcon("arrow_red_up")); //$NON-NLS-1$
		this.buttonPutDB.setMnemonic('S');
	}

	/**
	 * The name is checked both on Enter and on a permanent focus loss; temporary losses, such as
	 * switching to another window, skip the check.
	 */
	private void initTextFieldName() {
		this.textFieldName = new JTextField(Messages.getString("DialogEditAccuDB.22")); //$NON-NLS-1$
		this.textFieldName.setPreferredSize(new Dimension(120, 20));
		this.textFieldName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.jTextFieldName_actionPerformed();
			}
		});
		this.textFieldName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				if(!e.isTemporary()) {
					DialogEditAccuDB.this.jTextFieldName_actionPerformed();
				}
			}
		});
	}

	/**
	 * Same commit pattern as the name field: Enter or a permanent focus loss runs the range check.
	 */
	private void initTextFieldBreakLU() {
		this.textFieldBreakLU = new JTextField("0"); //$NON-NLS-1$
		this.textFieldBreakLU.setMinimumSize(new Dimension(25, 20));
		this.textFieldBreakLU.setPreferredSize(new Dimension(120, 20));
		this.textFieldBreakLU.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				if(!e.isTemporary()) {
					DialogEditAccuDB.this.jTextFieldBreakLU_actionPerformed();
				}
			}
		});
		this.textFieldBreakLU.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.jTextFieldBreakLU_actionPerformed();
			}
		});
	}

	private void initLabelLoad() {
		this.labelLoad = new JLabel(Messages.getString("DialogEditAccuDB.18")); //$NON-NLS-1$
		this.labelLoad.setMaximumSize(new Dimension(92, 15));
		this.labelLoad.setMinimumSize(new Dimension(92, 15));
		this.labelLoad.setPreferredSize(new Dimension(92, 15));
	}

	/**
	 * The slider minimum is 0, so the knob can be dragged below currentUnloadMin. On release the
	 * value is clamped into [currentUnloadMin, currentUnloadMax] and only then copied into
	 * currentUnload; with bounds 8..300, a release at 3 snaps to 8.
	 */
	private void initSliderUnload() {
		this.sliderUnload.setPaintLabels(true);
		this.sliderUnload.setPaintTicks(true);
		this.sliderUnload.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				if(DialogEditAccuDB.this.sliderUnload.getValue() < DialogEditAccuDB.this.currentUnloadMin) {
					DialogEditAccuDB.this.sliderUnload.setValue(DialogEditAccuDB.this.currentUnloadMin);
				}
				if(DialogEditAccuDB.this.sliderUnload.getValue() > DialogEditAccuDB.this.currentUnloadMax) {
					DialogEditAccuDB.this.sliderUnload.setValue(DialogEditAccuDB.this.currentUnloadMax);
				}
				DialogEditAccuDB.this.currentUnload = DialogEditAccuDB.this.sliderUnload.getValue();
			}
		});

	}

	/**
	 * The renderer defers to BasicComboBoxRenderer and returns itself, so entries show their
	 * summary strings as plain labels. The box is not editable, so only existing slots can be
	 * chosen, and its width is fixed at 200 pixels.
	 */
	private void initComboBoxDBGet() {
		this.comboBoxDBGet.setRenderer(new BasicComboBoxRenderer() {
			private static final long	serialVersionUID	= 1L;

			@Override
			public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
					final boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				return this;
			}
		});
		this.comboBoxDBGet.setMaximumSize(new Dimension(200, 20));
		this.comboBoxDBGet.setMinimumSize(new Dimension(200, 20));
		this.comboBoxDBGet.setPreferredSize(new Dimension(200, 20));
		this.comboBoxDBGet.setEditable(false);
	}

	/**
	 * The text starts as "0", below the accepted minimum of 40; setDefaults overwrites it with 200
	 * before the dialog is used.
	 */
	private void initTextFieldCapacity() {
		this.textFieldCapacity = new JTextField("0"); //$NON-NLS-1$
		this.textFieldCapacity.setMinimumSize(new Dimension(120, 20));
		this.textFieldCapacity.setPreferredSize(new Dimension(120, 20));
		this.textFieldCapacity.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				if(!e.isTemporary()) {
					DialogEditAccuDB.this.jTextFieldCapacity_actionPerformed();
				}
			}
		});
		this.textFieldCapacity.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.jTextFieldCapacity_actionPerformed();
			}
		});
	}

	private void initTextFieldUnload() {
		this.textFieldUnload = new JTextField("0"); //$NON-NLS-1$
		this.textFieldUnload.setPreferredSize(new Dimension(50, 20));
		this.textFieldUnload.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				if(!e.isTemporary()) {
					DialogEditAccuDB.this.jTextFieldUnload_actionPerformed();
				}
			}
		});
		this.textFieldUnload.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.jTextFieldUnload_actionPerformed();
			}
		});
	}

	private void initTextFieldLoad() {
		this.textFieldLoad = new JTextField("0"); //$NON-NLS-1$
		this.textFieldLoad.setPreferredSize(new Dimension(50, 20));
		this.textFieldLoad.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				if(!e.isTemporary()) {
					DialogEditAccuDB.this.jTextFieldLoad_actionPerformed();
				}
			}
		});
		this.textFieldLoad.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.jTextFieldLoad_actionPerformed();
			}
		});
	}

	/**
	 * The fixed minimum and preferred sizes keep the unload panel wide enough for its slider.
	 */
	private void initPanelUnload() {
		this.panelUnload = new JPanel();
		this.panelUnload.setBorder(this.titledBorderUnload);
		this.panelUnload.setMinimumSize(new Dimension(450, 99));
		this.panelUnload.setPreferredSize(new Dimension(450, 114));
		this.panelUnload.setLayout(new GridBagLayout());
	}

	private void initPanelLoad() {
		this.panelLoad = new JPanel(new GridBagLayout());
		this.panelLoad.setBorder(this.titledBorderLoad);
		this.panelLoad.setMinimumSize(new Dimension(450, 157));
		this.panelLoad.setPreferredSize(new Dimension(450, 157));

	}

	private void initTitledBoarders() {
		this.titledBorderLoad = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)),
				Messages.getString("DialogEditAccuDB.3")); //$NON-NLS-1$
		this.titledBorderLoad.setTitleColor(Color.BLUE);
		this.titledBorderUnload = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)),
				Messages.getString("DialogEditAccuDB.4")); //$NON-NLS-1$
		this.titledBorderUnload.setTitleColor(Color.BLUE);
		this.titledBorderDBGet = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, Color.blue), Messages.getString("DialogEditAccuDB.5")); //$NON-NLS-1$
		this.titledBorderDBGet.setTitleColor(Color.BLUE);
		this.titledBorderDBPut = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)),
				Messages.getString("DialogEditAccuDB.6")); //$NON-NLS-1$
		this.titledBorderDBPut.setTitleColor(Color.BLUE);
		this.titledBorderData = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)),
				Messages.getString("DialogEditAccuDB.7")); //$NON-NLS-1$
		this.titledBorderData.setTitleColor(Color.BLUE);
	}

	/**
	 * Extent 0 lets the knob reach the slider maximum. On release the value is clamped into
	 * [currentLoadMin, currentLoadMax] before it becomes currentLoad.
	 */
	private void initSliderLoad() {
		this.sliderLoad.setExtent(0);
		this.sliderLoad.setPaintLabels(true);
		this.sliderLoad.setPaintTicks(true);
		this.sliderLoad.setMinimumSize(new Dimension(300, 47));
		this.sliderLoad.setPreferredSize(new Dimension(300, 47));
		this.sliderLoad.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				if(DialogEditAccuDB.this.sliderLoad.getValue() < DialogEditAccuDB.this.currentLoadMin) {
					DialogEditAccuDB.this.sliderLoad.setValue(DialogEditAccuDB.this.currentLoadMin);
				}
				if(DialogEditAccuDB.this.sliderLoad.getValue() > DialogEditAccuDB.this.currentLoadMax) {
					DialogEditAccuDB.this.sliderLoad.setValue(DialogEditAccuDB.this.currentLoadMax);
				}
				DialogEditAccuDB.this.currentLoad = DialogEditAccuDB.this.sliderLoad.getValue();
			}
		});
	}

	/**
	 * Cancel only hides the dialog; the next show resets every field through this_componentShown.
	 */
	private void initButtonCancel() {
		this.buttonCancel = new JButton(Messages.getString("DialogEditAccuDB.8")); //$NON-NLS-1$
		this.buttonCancel.setMaximumSize(new Dimension(85, 23));
		this.buttonCancel.setMinimumSize(new Dimension(85, 23));
		this.buttonCancel.setPreferredSize(new Dimension(85, 23));
		this.buttonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogEditAccuDB.this.jButtonCancel_actionPerformed(e);
			}
		});
	}

	/**
	 * Puts panelContent in a scroll pane at the center of the content pane, with both bars shown
	 * as needed, so a window smaller than the form can still reach every control. New bars with
	 * autoscrolling are installed on the pane.
	 */
	private void initScrollPane() {
		final JPanel rootContainer = (JPanel) this.getContentPane();
		this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		this.scrollPane.setHorizontalScrollBar(new JScrollBar(Adjustable.HORIZONTAL));
		this.scrollPane.setVerticalScrollBar(new JScrollBar(Adjustable.VERTICAL));
		final JScrollBar vScrollBar = this.scrollPane.getVerticalScrollBar();
		final JScrollBar hScrollBar = this.scrollPane.getHorizontalScrollBar();

		vScrollBar.setAutoscrolls(true);
		hScrollBar.setAutoscrolls(true);
		this.scrollPane.setVerticalScrollBar(vScrollBar);
		this.scrollPane.setHorizontalScrollBar(hScrollBar);

		this.scrollPane.setViewportView(this.panelContent);

		rootContainer.add(this.scrollPane, BorderLayout.CENTER);

	}

	/**
	 * Clears the box and adds getSummery of slots 0 to 39 in order, so the box index equals the
	 * array index. It needs at least 40 entries in the array. When accuDB is null the box stays
	 * empty and its selected index is -1.
	 */
	public void createNewList() {
		this.comboBoxDBGet.removeAllItems();
		if(this.alc.accuDB != null) {
			for(int i = 0; i < 40; i++) {
				this.comboBoxDBGet.addItem(this.alc.getAccuDB()[i].getSummery());
			}
		}
	}

	/**
	 * Restores a neutral entry: type 0, 1 cell, capacity 200, currents 10 with bounds 8..5000, no
	 * pause and the default name. The slider ranges set here are provisional; both callers in this
	 * class run checkValues afterwards, and checkValues sets the real ranges.
	 */
	void setDefaults() {
		this.capacity = 200;
		this.maxVoltage = 30000;
		this.teltaTro = 0;
		this.cells = 1;
		this.currentLoad = 10;
		this.currentLoadMin = 8;
		this.currentLoadMax = 5000;
		this.currentUnload = 10;
		this.currentUnloadMin = 8;
		this.currentUnloadMax = 5000;
		this.breakLU = 0;
		this.name = Messages.getString("DialogEditAccuDB.46");
		this.textFieldName.setText(this.name);
		this.textFieldCapacity.setText("" + this.capacity); //$NON-NLS-1$
		this.panelTeltaTro.setType(this.teltaTro);
		this.checkBoxActivator.setSelected(false);
		this.checkBoxActivator.setEnabled(false);
		this.checkBoxTemperature.setSelected(false);
		this.checkBoxTemperature.setEnabled(true);
		this.textFieldLoad.setText("" + this.currentLoadMin); //$NON-NLS-1$

		this.sliderLoad.setMinimum(0);
		this.sliderLoad.setMaximum(this.currentLoadMin);
		this.sliderLoad.setMinorTickSpacing(50);
		this.sliderLoad.setMajorTickSpacing(500);

		this.textFieldUnload.setText("" + this.currentUnloadMin); //$NON-NLS-1$

		this.sliderUnload.setMinimum(0);
		this.sliderUnload.setMaximum(this.currentUnloadMin);
		this.sliderUnload.setMinorTickSpacing(50);
		this.sliderUnload.setMajorTickSpacing(500);

		// The value is set on the old model, then the model is replaced by one that starts at
		// cells and allows 1..20; checkValues later narrows the upper bound to maxCells.
		this.jSpinnerCells.setValue(new Integer(this.cells));
		this.jSpinnerCells.setModel(new SpinnerNumberModel(this.cells, 1, 20, 1));
		this.textFieldVoltage.setText("1,2"); //$NON-NLS-1$
		this.textFieldBreakLU.setText("" + this.breakLU); //$NON-NLS-1$

		// Both sliders start at the lower bound of 8, matching the text fields set above.
		this.sliderLoad.setValue(this.currentLoadMin);
		this.sliderUnload.setValue(this.currentUnloadMin);
	}

	/**
	 * Replaces the selected slot with a fresh AccuStatic built from its index, rebuilds the list
	 * and reselects the same index, so the user stays on the cleared slot. A failing reselect is
	 * only logged.
	 */
	void jButtonDeleteDB_actionPerformed(final ActionEvent e) {
		final int nr = this.comboBoxDBGet.getSelectedIndex();
		this.alc.accuDB[nr] = new AccuStatic(nr, nr);
		this.createNewList();
		try {
			this.comboBoxDBGet.setSelectedIndex(nr);
		} catch (Exception ex) {
			logger.error("JComboBox Selected Index out off range", ex);
		}
	}

	/**
	 * Trims the text and cuts it to 9 characters, showing an error when it was longer. A second
	 * error and an empty name follow when any character is outside ALLOWED_CHARS. "NiMH 2000mAh"
	 * becomes "NiMH 2000", and "Akku#1" becomes "" because '#' is not allowed. The result is
	 * written back into the field.
	 */
	void jTextFieldName_actionPerformed() {
		// check for size (max :9) smaller is allowed
		String tmpName = this.textFieldName.getText().trim();
		if(tmpName.length() > 9) {
			try {
				tmpName = tmpName.substring(0, 9);
			} catch (IndexOutOfBoundsException t) {
				tmpName = ".";
				logger.error("Index out off bounds", t);
			}
			JOptionPane.showMessageDialog(this, Messages.getString("DialogEditAccuDB.108"), Messages.getString("DialogEditAccuDB.109"),
					JOptionPane.ERROR_MESSAGE);
		}
		// Test for not allowed chars in prog-Name
		boolean no_char = false;
		// Every character is checked; one rejected character is enough to clear the whole name.
		for(int i = 0; i < tmpName.length(); i++) {
			if(this.ALLOWED_CHARS.indexOf(tmpName.charAt(i)) == -1) {
				no_char = true;
			}
		}
		if(no_char) {
			JOptionPane.showMessageDialog(this, Messages.getString("DialogEditAccuDB.0"), Messages.getString("DialogEditAccuDB.110"),
					JOptionPane.ERROR_MESSAGE);
		}
		this.name = no_char ? "" : tmpName;
		this.textFieldName.setText(this.name);
	}

	void newValue(final PropertyChangeEvent e) {
		// value has changed by external class
		final String valueChanged = e.getPropertyName();
		// The property name is compared by reference with the literal "Type".
		if(valueChanged == "Type") {
			this.teltaTro = this.panelTeltaTro.getType();
			this.checkValues();
		}
	}

	/**
	 * Reads the spinner and shows cells times Convert.Utypes for the panel's current type as a
	 * readable voltage. checkValues then runs and may clamp cells and rewrite that display.
	 */
	void jSpinnerCells_stateChanged(final ChangeEvent e) {
		this.cells = Integer.parseInt(this.jSpinnerCells.getValue().toString());
		this.textFieldVoltage.setText(Convert.voltageShort2HR((this.cells) * (Convert.Utypes[this.panelTeltaTro.getType()])));
		this.checkValues();
	}

	/**
	 * Applies the same activator rule as checkValues, using the stored teltaTro: enabled only for
	 * the type name "Pb", otherwise cleared and disabled.
	 */
	void teltatro_mouseExited(final MouseEvent e) {
		// check if type is Pb
		if(Convert.typeNames[this.teltaTro].equals("Pb")) {
			this.checkBoxActivator.setEnabled(true);
		} else {
			this.checkBoxActivator.setSelected(false);
			this.checkBoxActivator.setEnabled(false);
		}
	}

	/**
	 * Recomputes every dependent limit from teltaTro, cells, capacity and the temperature box,
	 * then pushes the results into the widgets. The order matters: cells are clamped first,
	 * because both current limits divide by the cell count, and each current is clamped down to
	 * its maximum before the minimum floor is applied.
	 */
	void checkValues() {
		// The factor panel's maximum follows the device's getFull value for the current type.
		this.jPanelFactor.setMaxFactor(this.alc.device.getFull(this.teltaTro));
		// maxload
		this.currentLoadMax = 5000;
		this.currentUnloadMax = 5000;
		this.currentLoadMin = 8;
		this.currentUnloadMin = 8;
		// temperature control only for nickel and LiFePo
		if(Convert.typeNames[this.teltaTro].equals("NiCd") || Convert.typeNames[this.teltaTro].equals("NiMH") || Convert.typeNames[this.teltaTro].equals("LiFePo")) {
			// The temperature option is allowed only for NiCd, NiMH and LiFePo. For other types it
			// is cleared, which also removes the times-4 charge boost computed below.
			this.checkBoxTemperature.setEnabled(true);
		} else {
			this.checkBoxTemperature.setSelected(false);
			this.checkBoxTemperature.setEnabled(false);
		}
		// check if type is Pb
		if(Convert.typeNames[this.teltaTro].equals("Pb")) {
			// The activator is enabled only for the type name "Pb"; for any other type it is
			// cleared and disabled.
			this.checkBoxActivator.setEnabled(true);
		} else {
			this.checkBoxActivator.setSelected(false);
			this.checkBoxActivator.setEnabled(false);
		}
		// test capacity
		int tmp = -1;
		try {
			tmp = Integer.parseInt(this.textFieldCapacity.getText());
		} catch (NumberFormatException ex) {
			logger.error("Numberformat is incorrect", ex);
		}
		boolean allertBox;
		allertBox = tmp != this.capacity;
		allertBox |= this.capacity < 40;
		if(allertBox) {
		}

		// computing max number of cells
		final int maxCells = this.maxVoltage / (DeviceParams.U_LOAD_MAX[this.teltaTro]);
		// check if cells > maxCells
		if(this.cells > maxCells) {
			// With maxVoltage 30000 and a load voltage of 1500, for example, maxCells is 20, and a
			// count of 25 is cut to 20.
			this.cells = maxCells;
		}
		// display max voltage depending on cells
		this.textFieldVoltage.setText(Convert.voltageShort2HR(this.cells * (Convert.Utypes[this.teltaTro])));
		// The spinner model is rebuilt as 1..maxCells, starting at the clamped cell count.
		this.jSpinnerCells.setModel(new SpinnerNumberModel(this.cells, 1, maxCells, 1));

		// Capacity-based charge limit: NiCd, NiMH and LiFePo allow capacity times 4 with the
		// temperature box selected and capacity without it. Li-4.1, Li-4.2 and Li-4.35 allow
		// capacity, Pb allows capacity/2, and other types allow capacity. With capacity 200, NiMH
		// with temperature gives 800 and Pb gives 100. The result only lowers the bound.
		int currentTMP = 0;
		// max load
		if(Convert.typeNames[this.teltaTro].equals("NiCd") || Convert.typeNames[this.teltaTro].equals("NiMH")) {
			if(this.checkBoxTemperature.isSelected()) {
				currentTMP = this.capacity * 4;
			} else {
				currentTMP = this.capacity;
			}
		} else if(Convert.typeNames[this.teltaTro].equals("Li-4.1") || Convert.typeNames[this.teltaTro].equals("Li-4.2")
				|| Convert.typeNames[this.teltaTro].equals("Li-4.35")) {
			currentTMP = this.capacity;
		} else if(Convert.typeNames[this.teltaTro].equals("Pb")) {
			currentTMP = this.capacity / 2;
		} else if(Convert.typeNames[this.teltaTro].equals("LiFePo")) {
			if(this.checkBoxTemperature.isSelected()) {
				currentTMP = this.capacity * 4;
			} else {
				currentTMP = this.capacity;
			}
		}else{
			currentTMP = this.capacity;
		}
		if(currentTMP < this.currentLoadMax)
			this.currentLoadMax = currentTMP;

		// load depends on cells
		currentTMP = 4000000 / (this.cells * (DeviceParams.U_LOAD_MAX[this.teltaTro])) * 10;
		// Cell-based limit: 4000000 is divided by cells times the load voltage, and the quotient
		// is multiplied by 10 after integer division. A product of 8000 gives 500, then 5000. A
		// product of 4500 gives 888, then 8880, which leaves a bound of 5000 unchanged.
		if(currentTMP < this.currentLoadMax)
			this.currentLoadMax = currentTMP;

		// The current is clamped to the maximum before the floor is applied, so a tiny limit still
		// gives a usable range. Capacity 10 as Pb yields a limit of 5, which is then raised to 8,
		// with the current at 8.
		if(this.currentLoad > this.currentLoadMax)
			this.currentLoad = this.currentLoadMax;

		if(this.currentLoadMax < this.currentLoadMin)
			this.currentLoadMax = this.currentLoadMin;
		if(this.currentLoad < this.currentLoadMin)
			this.currentLoad = this.currentLoadMin;

		// The slider maximum is the limit rounded up to a whole hundred: 230 gives 300 and 5000
		// stays 5000. Ticks are max/5 and max/20, so 300 gives 60 and 15.
		int max = (this.currentLoadMax / 100) + ((this.currentLoadMax % 100) == 0 ? 0 : 1);
		max *= 100;
		this.sliderLoad.setMaximum(max);
		this.sliderLoad.setValue(this.currentLoad);
		this.textFieldLoad.setText("" + this.currentLoad); //$NON-NLS-1$
		this.sliderLoad.setMajorTickSpacing(max / 5);
		this.sliderLoad.setMinorTickSpacing(max / 20);
		// The old label table is cleared so that setPaintLabels(true) builds new standard labels
		// for the new major spacing; without the reset, labels from the previous range would
		// remain.
		this.sliderLoad.setLabelTable(null);
		this.sliderLoad.setPaintLabels(true);
		// max discharge current depending on capacity
		currentTMP = this.capacity / 10 * Convert.typeDischargeMax[this.teltaTro];
		// Capacity-based discharge limit: capacity/10 times the type's typeDischargeMax, with the
		// division first. Capacity 205 counts as 20. The result only lowers the bound.
		if(this.currentUnloadMax > currentTMP)
			this.currentUnloadMax = currentTMP;
		// load depends on cells
		currentTMP = 4000000 / (this.cells * (DeviceParams.U_LOAD_MAX[this.teltaTro])) * 10;
		// The same cell-based limit as for charging also caps discharge.
		if(this.currentUnloadMax > currentTMP)
			this.currentUnloadMax = currentTMP;

		if(this.currentUnload > this.currentUnloadMax)
			this.currentUnload = this.currentUnloadMax;

		if(this.currentUnloadMax < this.currentUnloadMin)
			this.currentUnloadMax = this.currentUnloadMin;
		if(this.currentUnload < this.currentUnloadMin)
			this.currentUnload = this.currentUnloadMin;

		// Rounded up to a whole hundred exactly as for the charge slider.
		max = (this.currentUnloadMax / 100) + ((this.currentUnloadMax % 100) == 0 ? 0 : 1);
		max *= 100;

		this.sliderUnload.setMaximum(max);
		this.sliderUnload.setValue(this.currentUnload);
		this.textFieldUnload.setText("" + this.currentUnload); //$NON-NLS-1$
		this.sliderUnload.setMajorTickSpacing(max / 5);
		this.sliderUnload.setMinorTickSpacing(max / 20);
		this.sliderUnload.setLabelTable(null);
		this.sliderUnload.setPaintLabels(true);
	}

	/**
	 * setDefaults must come first so that maxVoltage and cells are valid before checkValues
	 * divides by them. The list is rebuilt from whatever accuDB holds at that moment.
	 */
	void this_componentShown(final ComponentEvent e) {
		this.setDefaults();
		this.createNewList();
		this.checkValues();
	}

	/**
	 * Text that does not parse leaves -1, which falls below the minimum and takes the error path.
	 * On error the text reverts to the slider value and focus returns with the text selected. On
	 * success the slider and currentUnload take the value. With bounds 8..300, "350" is rejected
	 * and "120" accepted.
	 */
	void jTextFieldUnload_actionPerformed() {
		int load = -1;
		try {
			load = Integer.parseInt(this.textFieldUnload.getText());
		} catch (NumberFormatException ex) {
			logger.error("Numberformat is incorrect", ex);
		}
		boolean allertBox;
		allertBox = load < this.currentUnloadMin;
		allertBox |= load > this.currentUnloadMax;
		if(allertBox) {
			JOptionPane.showMessageDialog(this, Messages.getString("DialogEditAccuDB.61") + this.currentUnloadMin + Messages.getString("DialogEditAccuDB.62")
					+ this.currentUnloadMax + Messages.getString("DialogEditAccuDB.63"), Messages.getString("DialogEditAccuDB.64"), JOptionPane.ERROR_MESSAGE);
			this.textFieldUnload.setText("" + this.sliderUnload.getValue()); //$NON-NLS-1$
			this.textFieldUnload.requestFocus();
			this.textFieldUnload.selectAll();
		} else {
			this.sliderUnload.setValue(load);
			this.currentUnload = load;
		}

	}

	/**
	 * Same checks as the unload field, against currentLoadMin and currentLoadMax. Unparsable text
	 * becomes -1 and is rejected.
	 */
	void jTextFieldLoad_actionPerformed() {
		int load = -1;
		try {
			load = Integer.parseInt(this.textFieldLoad.getText());
		} catch (NumberFormatException ex) {
			logger.error("Numberformat is incorrect", ex);
		}
		boolean allertBox;
		allertBox = load < this.currentLoadMin;
		allertBox |= load > this.currentLoadMax;
		if(allertBox) {
			JOptionPane.showMessageDialog(this, Messages.getString("DialogEditAccuDB.66") + this.currentLoadMin + Messages.getString("DialogEditAccuDB.67")
					+ this.currentLoadMax + Messages.getString("DialogEditAccuDB.68"), Messages.getString("DialogEditAccuDB.69"), JOptionPane.ERROR_MESSAGE);
			this.textFieldLoad.setText("" + this.sliderLoad.getValue()); //$NON-NLS-1$
			this.textFieldLoad.requestFocus();
			this.textFieldLoad.selectAll();
		} else {
			this.sliderLoad.setValue(load);
			this.currentLoad = load;
		}
	}

	void jButtonCancel_actionPerformed(final ActionEvent e) {
		this.setVisible(false);
	}

	/**
	 * Values in 40..200000 are stored and trigger checkValues. On error the field text becomes 40
	 * but capacity keeps its previous value, and no recomputation happens until the field is
	 * committed again. Unparsable text becomes -1 and is rejected.
	 */
	void jTextFieldCapacity_actionPerformed() {
		int tmp = -1;
		try {
			tmp = Integer.parseInt(this.textFieldCapacity.getText());
		} catch (NumberFormatException ex) {
			logger.error("Numberformat is incorrect", ex);
		}
		// check for <40 or >200000
		int capacityMIN = 40;
		boolean allertBox;
		allertBox = tmp < capacityMIN;
		allertBox |= tmp > 200000;
		if(allertBox) {
			JOptionPane.showMessageDialog(this, Messages.getString("DialogEditAccuDB.71") + capacityMIN + Messages.getString("DialogEditAccuDB.72"),
					Messages.getString("DialogEditAccuDB.73"), JOptionPane.ERROR_MESSAGE);
			this.textFieldCapacity.setText("" + capacityMIN); //$NON-NLS-1$
			this.textFieldCapacity.requestFocus();
			this.textFieldCapacity.selectAll();
		} else {
			this.capacity = tmp;
			this.checkValues();
		}
	}

	/**
	 * Accepts 0..60. On error the field shows "0" while breakLU keeps its previous value until the
	 * next valid commit.
	 */
	void jTextFieldBreakLU_actionPerformed() {
		int tmp = -1;
		try {
			tmp = Integer.parseInt(this.textFieldBreakLU.getText());
		} catch (NumberFormatException ex) {
			logger.error("Numberformat is incorrect", ex);
		}
		boolean allertBox;
		allertBox = tmp < 0;
		allertBox |= tmp > 60;
		if(allertBox) {
			JOptionPane.showMessageDialog(this, Messages.getString("DialogEditAccuDB.75"), Messages.getString("DialogEditAccuDB.76"), JOptionPane.ERROR_MESSAGE);
			this.textFieldBreakLU.setText("0"); //$NON-NLS-1$
			this.textFieldBreakLU.requestFocus();
			this.textFieldBreakLU.selectAll();
		} else {
			this.breakLU = tmp;
		}
	}

	/**
	 * Writes the database to the charger. A confirmation is asked only when the preference named
	 * by message DialogEditAccuDB.78 is true; it defaults to false, so by default the transfer
	 * window opens at once in WRITE_DB mode and is kept in frame.hardwareWindow.
	 */
	void jButtonPutAlc_actionPerformed(final ActionEvent e) {
		// put accu data into alc
		if(!Properties_GUI.getBooleanPreference(Messages.getString("DialogEditAccuDB.78"), false) || (JOptionPane.showConfirmDialog(this,
				Messages.getString("DialogEditAccuDB.79"), Messages.getString("DialogEditAccuDB.80"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)) {
			this.frame.hardwareWindow = new DialogHardwareAccess(this.frame, "", true, this.alc, Icon.getIcon("db2alc"), DialogHardwareAccess.WRITE_DB);
			final Dimension frameSize = this.getSize();
			final Dimension hardwareSize = this.frame.hardwareWindow.getSize();
			final Point parentLocation = this.getLocationOnScreen();
			// Centers the transfer window over this dialog. With the dialog at x 100 and 600 wide
			// and the transfer window 200 wide, x is 100 + 300 - 100 = 300; y works the same way
			// with heights.
			this.frame.hardwareWindow.setLocation(parentLocation.x + (frameSize.width / 2) - (hardwareSize.width / 2), parentLocation.y + (frameSize.height / 2)
					- (hardwareSize.height / 2));
			this.frame.hardwareWindow.setVisible(true);
		}
	}

	/**
	 * Loads the selected slot into the form. Entries need a selection and a type other than 0xff;
	 * otherwise an error is shown and defaults are restored.
	 */
	void jButtonGetDB_actionPerformed(final ActionEvent e) {
		// get data from alcDB
		final int nr = this.comboBoxDBGet.getSelectedIndex();
		// nr >= 0 is tested first, so an empty selection never indexes the array.
		if((nr >= 0) && (this.alc.accuDB[nr].getType() != 0xff)) {
			this.teltaTro = this.alc.accuDB[nr].getType();
			if(this.teltaTro >= Convert.typeNames.length)
				this.teltaTro = 0;
			this.name = this.alc.accuDB[nr].getName();
			// Stored values are scaled down with integer division, which truncates: a charge
			// current of 1234 shows as 123, and a capacity of 2000000 shows as 200.
			this.currentLoad = this.alc.accuDB[nr].getChargeCurrent() / 10;
			this.currentUnload = this.alc.accuDB[nr].getDischargeCurrent() / 10;
			this.capacity = this.alc.accuDB[nr].getCapacity() / 10000;
			this.breakLU = this.alc.accuDB[nr].getBreakLoadUnload();
			this.cells = this.alc.accuDB[nr].getCells();
			this.factor = this.alc.accuDB[nr].getLoadFactor();
			// At least 1 cell, so the cell-based limits in checkValues never divide by zero.
			if(this.cells < 1)
				this.cells = 1;
			this.panelTeltaTro.setType(this.teltaTro);
			this.textFieldCapacity.setText(this.capacity + ""); //$NON-NLS-1$
			this.textFieldBreakLU.setText(this.breakLU + ""); //$NON-NLS-1$
			this.textFieldName.setText(this.name);
			// Only a flags value of exactly 1 selects the activator; the checkValues call at the
			// end reapplies the type rule to its enabled state.
			if(this.alc.accuDB[nr].getFlags() == 1) {
				this.checkBoxActivator.setEnabled(true);
				this.checkBoxActivator.setSelected(true);
			} else {
				this.checkBoxActivator.setEnabled(false);
				this.checkBoxActivator.setSelected(false);
			}
			// check if temperature controll
			if(this.currentLoad > this.capacity) {
				// Temperature control is inferred from the data: a charge current above the
				// capacity, such as 800 with capacity 200, selects it. For types without the
				// option, checkValues clears it again.
				this.checkBoxTemperature.setSelected(true);
			} else {
				this.checkBoxTemperature.setSelected(false);
			}
			this.jPanelFactor.setFactor(this.factor);
		} else {
			JOptionPane.showMessageDialog(this, Messages.getString("DialogEditAccuDB.85"), Messages.getString("DialogEditAccuDB.86"), JOptionPane.ERROR_MESSAGE);
			this.setDefaults();
		}
		// Runs in both branches, so loaded values are clamped to the current limits; a stored
		// current above the limit is lowered in the form, not in the slot.
		this.checkValues();
	}

	/**
	 * Reads the database from the charger. With the "sicherheitsfrage" preference true, its
	 * default, a confirmation is asked first; otherwise the transfer window opens at once in
	 * READ_DB mode.
	 */
	void jButtonGetAlc_actionPerformed(final ActionEvent e) {
		// get data from alc
		// if sicherheitsfrage is true, bzw, sicherheitsfrage is empty
		if(!Properties_GUI.getBooleanPreference("sicherheitsfrage", true)
				|| (JOptionPane.showConfirmDialog(this, Messages.getString("DialogEditAccuDB.88"), Messages.getString("DialogEditAccuDB.89"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)) {
			this.frame.hardwareWindow = new DialogHardwareAccess(this.frame, "", true, this.alc, Icon.getIcon("alc2db"), DialogHardwareAccess.READ_DB);
			final Dimension frameSize = this.getSize();
			final Dimension hardwareSize = this.frame.hardwareWindow.getSize();
			final Point parentLocation = this.getLocationOnScreen();
			this.frame.hardwareWindow.setLocation(parentLocation.x + (frameSize.width / 2) - (hardwareSize.width / 2), parentLocation.y + (frameSize.height / 2)
					- (hardwareSize.height / 2));
			this.frame.hardwareWindow.setVisible(true);
		}
		// The list is rebuilt even when the user declined, so the box always reflects the current
		// array.
		this.createNewList();
	}

	/**
	 * Stores the form into the selected slot of getAccuDB(); sending to the charger is the
	 * separate write action. Currents are stored times 10 and capacity times 10000, so load 50
	 * becomes 500 and capacity 200 becomes 2000000.
	 */
	void jButtonPutDB_actionPerformed(final ActionEvent e) {
		// put into dB
		// create flags
		this.flags = 0;
		// Flags is 1 with the activator selected and 0 without it.
		if(this.checkBoxActivator.isSelected())
			this.flags++;
		// Relies on a selection; the index matches the array index because createNewList fills the
		// box in slot order.
		final int nr = this.comboBoxDBGet.getSelectedIndex();

		// The name is cut to 9 characters and then padded with spaces, so it is stored with
		// exactly 9: "AA" is stored as "AA" followed by 7 spaces.
		if(this.name.length() > 9)
			this.name = this.name.substring(0, 9);
		while(this.name.length() < 9)
			this.name = this.name + " ";

		this.alc.getAccuDB()[nr].setAlcNr(nr);
		this.alc.getAccuDB()[nr].setName(this.name);
		this.alc.getAccuDB()[nr].setType(this.teltaTro);
		this.alc.getAccuDB()[nr].setCells(this.cells);
		this.alc.getAccuDB()[nr].setChargeCurrent(this.currentLoad * 10);
		this.alc.getAccuDB()[nr].setDischargeCurrent(this.currentUnload * 10);
		this.alc.getAccuDB()[nr].setCapacity(this.capacity * 10000);
		this.alc.getAccuDB()[nr].setBreakLoadUnload(this.breakLU);
		this.alc.getAccuDB()[nr].setFlags(this.flags);

		// The factor is read from the panel at store time, so edits made there need no separate
		// commit.
		this.factor = this.jPanelFactor.getFactor();

		this.alc.getAccuDB()[nr].setLoadFactor(this.factor);

		this.createNewList();
		try {
			this.comboBoxDBGet.setSelectedIndex(nr);
		} catch (Exception ex) {
			logger.error("JComboBox Selected Index out off range", ex);
		}
		// The confirmation appears only while the "hinweis" preference is true, its default.
		if(Properties_GUI.getBooleanPreference("hinweis", true)) {
			JOptionPane.showMessageDialog(this, Messages.getString("DialogEditAccuDB.94"), Messages.getString("DialogEditAccuDB.95"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Serializes the array from getAccuDB as one object into the chosen file, defaulting to
	 * accu.alc. Any exception is logged and shown as an error; try-with-resources closes the
	 * stream on every path.
	 */
	void jButtonDBSave_actionPerformed(final ActionEvent e) {
		final JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File("accu.alc")); //$NON-NLS-1$
		if(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			try (final ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(chooser.getSelectedFile().getAbsolutePath()))) {
				out.writeObject(this.alc.getAccuDB());
				out.flush();
				out.close();
				if(Properties_GUI.getBooleanPreference("hinweis", true))
					JOptionPane.showMessageDialog(this, Messages.getString("DialogEditAccuDB.98"), Messages.getString("DialogEditAccuDB.105"),
							JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception ec) {
				logger.error("Error while writing AccuDB", ec);
				JOptionPane.showMessageDialog(this, Messages.getString("DialogEditAccuDB.100"), Messages.getString("DialogEditAccuDB.101"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Reads one object through the filtered stream, casts it to AccuStatic[] and replaces
	 * alc.accuDB wholesale, then rebuilds the list. A rejected class, a failed cast or an I/O
	 * error throws before the assignment, so accuDB keeps its old contents and only an error
	 * dialog appears.
	 */
	void jButtonDBLoad_actionPerformed(final ActionEvent e) {
		final JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File("accu.alc")); //$NON-NLS-1$
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			try (final ObjectInputStream in = openAccuDBStream(chooser.getSelectedFile().getAbsolutePath())) {
				this.alc.accuDB = (AccuStatic[]) in.readObject();
				in.close();
				this.createNewList();
				if(Properties_GUI.getBooleanPreference("hinweis", true))
					JOptionPane.showMessageDialog(this, Messages.getString("DialogEditAccuDB.104"), Messages.getString("DialogEditAccuDB.105"),
							JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception ec) {
				logger.error("Error while reading AccuDB", ec);
				JOptionPane.showMessageDialog(this, Messages.getString("DialogEditAccuDB.106"), Messages.getString("DialogEditAccuDB.107"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * resolveClass hands each class named in the stream to isAccuDBClass; a refused class raises
	 * InvalidClassException with its name, which aborts readObject.
	 */
	private static ObjectInputStream openAccuDBStream(final String path) throws IOException {
		return new ObjectInputStream(new FileInputStream(path)) {
			@Override
			protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				final Class<?> cls = super.resolveClass(desc);
				if(!isAccuDBClass(cls)) {
					throw new InvalidClassException(desc.getName(), "not part of the accu database");
				}
				return cls;
			}
		};
	}

	/**
	 * Strips array dimensions first, so AccuStatic[][] is judged as AccuStatic, and accepts
	 * primitives. Other classes pass only when their package name equals AccuStatic's package or
	 * is exactly "java.lang"; java.util and java.lang.reflect do not match. A missing package is
	 * compared as "".
	 */
	private static boolean isAccuDBClass(final Class<?> cls) {
		Class<?> type = cls;
		while(type.isArray()) {
			type = type.getComponentType();
		}
		if(type.isPrimitive()) {
			return true;
		}
		final Package pkg = type.getPackage();
		final String pkgName = (pkg == null) ? "" : pkg.getName();
		final Package accuPkg = AccuStatic.class.getPackage();
		final String accuPkgName = (accuPkg == null) ? "" : accuPkg.getName();
		return pkgName.equals(accuPkgName) || pkgName.equals("java.lang");
	}

	/**
	 * @return the function
	 */
	public int getFunction() {
		return this.function;
	}

	/**
	 * @param function the function to set
	 */
	public void setFunction(final int function) {
		this.function = function;
	}
}
