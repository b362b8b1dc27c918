/*
 * Shows one charger channel's state in a Swing panel. It has read-only fields for measured values
 * and stored program settings, a start/stop button, and a tabbed area holding a curve graphic and
 * a text list of logged points. The constructor builds everything once through initChannelInfo.
 * After that, updateValues copies the channel data from the Comm object into the fields, restyles
 * the start/stop button and triggers the periodic curve redraw. The button handlers open the start
 * dialog or stop a running function, open the data-logger dialog, draw the curve, or export it as
 * CSV or PNG depending on the selected tab. paramChanged lets other code request a redraw for this
 * channel, which is queued onto the Swing event thread.
 */
package alc8500;

import Communication.AccuDate;
import Communication.Comm;
import Communication.Convert;
import Communication.DeviceParams;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Listens for parameter events so paramChanged can react to curve-view requests. All component
 * fields below are filled by initChannelInfo, so none of them exist before the constructor has run
 * it.
 */
public class ChannelInfo extends JPanel implements ParamChangeListener {

	private static final long serialVersionUID = 1L;

	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(ChannelInfo.class);
	
	private JPanel panelMain;

	private JPanel panelReadDataMemory;

	private JPanel panelMeasuredValues;

	private JPanel panelNominalValues;

	private JLabel labelChargingVoltage;

	private JLabel labelVoltageMeasuredValues;

	private JLabel labelCurrentMeasuredValues;

	private JLabel labelCapacityMeasuredValues;

	private JLabel labelCapacityNominalValues;

	private JLabel labelTemperatureMeasuredValues;

	private JLabel labelProgrammNominalValues;

	private JLabel labelDischargeCurrent;

	private JLabel labelChargeCurrent;

	private JLabel labelLoadCurrentNominalValues;

	private JLabel labelTimeMeasuredValues;

	private JLabel labelBatteryTypeMeasuredValues;

	private JLabel labelMinutesTillRefresh;

	private JLabel labelAllRefresh;

	private JLabel labelVoltageNominalValues;

	private JLabel labelMeasuredValues;

	public JButton buttonStartStop;

	public JButton buttonExportMeasuringCurve;

	public JButton buttonReadDataMemory;

	public JButton buttonShowMeasuringCurve;

	/**
	 * Channel index on the device. It selects the per-channel data from alc, forms the refresh
	 * preference key "refresh" + channel and decides the temperature handling in updateValues.
	 */
	private int alcChannel = 0;

	private JScrollPane scrollPaneMeasuredValues;

	public Comm alc;

	private JTextArea textAreaMeasuredValues;

	/**
	 * Function value last seen by updateValues. It starts at -1, so the first update that reads
	 * any other value enables and styles the start/stop button. buttonStartStop_actionPerformed
	 * reads it: 0 opens the start dialog, any other value stops the function.
	 */
	private int actualFunction = -1;

	private StartAction dialogStart;

	/**
	 * Created on the first click of the read-data-memory button; later clicks reuse the same
	 * instance after calling reset on it.
	 */
	private DialogDatalogger handleDatalogger;

	private JTextField textfieldChargingVoltage;

	private JTextField textFieldVoltageNominalValues;

	private JTextField textFieldVoltageMeasuredValues;

	private JTextField textFieldCurrentNominalValues;

	private JTextField textFieldCurrentMeasuredValues;

	private JTextField textFieldCapacityNominalValues;

	private JTextField textFieldCapacityMeasuredValues;

	private JTextField textFieldStatusNominalValues;

	private JTextField textFieldStatusMeasuredValues;

	private JTextField textFieldTemperatureMeasuredValues;

	private JTextField textFieldDischargeCurrent;

	private JTextField textFieldChargeCurrent;

	private JTextField textFieldTimeMeasuredValues;

	private JTextField textFieldBatteryTypeMeasuredValues;

	private TitledBorder titledBorderCurrentReadings;

	private TitledBorder titledBorderNominalData;

	private Border borderNominalData;

	private Border borderCurrentReadings;

	/**
	 * Main window, used as owner of the data-logger dialog and as the reference for centring it.
	 */
	private Main frame;

	private JTabbedPane tabbedPaneMeasuredData;

	/**
	 * Graphic tab. Its calculate() is called before each rebuild of the text list, and its
	 * screenshot is the image written by PNG export.
	 */
	private PanelGraphik panelGraphicMeasuringCurve;

	/**
	 * Data-block count read in the last updateValues. The automatic redraw fires when this count
	 * is a multiple of 12 times the spinner value.
	 */
	private int alc_count;

	private JCheckBox checkBoxAutoUpdate;

	/**
	 * Refresh interval selector. Its model (1 to 10, step 1) is set at the end of initChannelInfo,
	 * and setPrefs writes its value back as a preference.
	 */
	private JSpinner spinnerRefresh;

	/**
	 * Spacing shared by the value text fields of both value panels. Labels use the variant below,
	 * which has a smaller right margin.
	 */
	private Insets insetsTextfield = new Insets(2, 5, 2, 5);

	private Insets insetsLabel = new Insets(2, 5, 2, 2);

	/**
	 * Common minimum and preferred size passed to most of the read-only value fields.
	 */
	private Dimension defaultTextFieldDimension = new Dimension(100, 20);

	/**
	 * Keeps the references, registers for parameter events, then builds the UI. An exception while
	 * building is only logged, so the panel is still made visible with whatever components were
	 * created up to that point.
	 */
	public ChannelInfo(Comm alc, int channel, StartAction dialogStart, Main frame) {
		this.frame = frame;
		this.dialogStart = dialogStart;
		this.alc = alc;
		alcChannel = channel;
		ParamController.getInstance().addParamChangeListener(this);
		try {
			initChannelInfo();
		}
		catch (Exception ex) {
			logger.error("Error while init ChannelInfo", ex);
		}
		setVisible(true);
	}

	/**
	 * Builds every component and lays them out, so the order of steps matters. The borders must
	 * exist before the value panels that use them, and each label and field must exist before the
	 * initContent method that adds it. The check box must exist before
	 * initContentPanelReadDataMemory adds it, and the spinner, which that method creates, gets its
	 * model only at the very end.
	 */
	void initChannelInfo() {
		setLayout(new GridBagLayout());
		panelMain = new JPanel(new BorderLayout());
		// Shares the Comm object and channel index. It is created before the tabbed pane exists
		// and is added as the first tab near the end of this method.
		panelGraphicMeasuringCurve = new PanelGraphik(alc, alcChannel);
		titledBorderCurrentReadings = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)), 
				Messages.getString("ChannelInfo.0"));
		titledBorderCurrentReadings.setTitleColor(Color.BLUE);
		titledBorderNominalData = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)),
				Messages.getString("ChannelInfo.1"));
		titledBorderNominalData.setTitleColor(Color.BLUE);
		// Each titled border is wrapped with a 2-pixel empty border for inner padding.
		// initPanelNominalValues and initPanelMeasuredValues apply these compound borders.
		borderNominalData = BorderFactory.createCompoundBorder(titledBorderNominalData, BorderFactory.createEmptyBorder(2, 2, 2, 2));
		borderCurrentReadings = BorderFactory.createCompoundBorder(titledBorderCurrentReadings, BorderFactory.createEmptyBorder(2, 2, 2, 2));

		initLabelVoltageMeasuredValues();
		initLabelCurrentMeasuredValues();
		initLabelCapacityMeasuredValues();
		initLabelChargingVoltage();

		labelTemperatureMeasuredValues = new JLabel(Messages.getString("ChannelInfo.9"));
		labelTemperatureMeasuredValues.setHorizontalAlignment(JLabel.RIGHT);

		// On an 8500 device channel 1 gets a different label here. In the same case updateValues
		// puts one of two status texts into the matching field instead of a temperature.
		if ((alcChannel == 1) & (alc.device.is8500() == true)) labelTemperatureMeasuredValues.setText(Messages.getString("ChannelInfo.10"));

		labelLoadCurrentNominalValues = new JLabel(Messages.getString("ChannelInfo.11"));

		initButtonStartStop();
		initButtonReadDataMemory();
		initButtonExportMeasuringCurve();

		// Every time the panel becomes shown, its values are refreshed and the curve may be
		// redrawn (see this_componentShown).
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				this_componentShown(e);
			}
		});

		initButtonShowMeasuringCurve();
		initTextFieldVoltageNominalValues();
		labelVoltageNominalValues = new JLabel(Messages.getString("ChannelInfo.20"));
		initLabelMeasuredValues();
		initTextFieldVoltageMeasuredValues();
		initTextFieldCurrentNominalValues();
		initTextFieldCurrentMeasuredValues();
		initTextFieldCapacityNominalValues();
		initTextFieldCapacityMeasuredValues();
		initTextFieldStatusNominalValues();
		initTextFieldStatusMeasuredValues();
		initTextFieldTemperatureMeasuredValues();
		initTextfieldChargingVoltage();

		initPanelNominalValues();
		initPanelMeasuredValues();
		// These labels must exist before initContentPanelNominalValues adds them at the end of
		// this method.
		labelCapacityNominalValues = new JLabel(Messages.getString("ChannelInfo.29"));
		labelProgrammNominalValues = new JLabel(Messages.getString("ChannelInfo.30"));
		labelDischargeCurrent = new JLabel(Messages.getString("ChannelInfo.31"));
		labelChargeCurrent = new JLabel(Messages.getString("ChannelInfo.32"));
		labelTimeMeasuredValues = new JLabel(Messages.getString("ChannelInfo.33"));

		initTextFieldDischargeCurrent();
		initTextFieldChargeCurrent();
		initTextFieldTimeMeasuredValues();
		initLabelBatteryTypeMeasuredValues();
		initTextFieldBatteryTypeMeasuredValues();

		// Auto update starts switched on. updateValues and this_componentShown check it before
		// clicking the show-curve button.
		checkBoxAutoUpdate = new JCheckBox(Messages.getString("ChannelInfo.40"));
		checkBoxAutoUpdate.setSelected(true);
		labelMinutesTillRefresh = new JLabel(Messages.getString("ChannelInfo.41"));
		labelAllRefresh = new JLabel(Messages.getString("ChannelInfo.42"));

		panelReadDataMemory = new JPanel(new GridBagLayout());

		// Right-hand column. It spans all four grid rows and takes the spare space through its
		// 17.0 weights. The ipadx/ipady of -1000 subtract 1000 pixels from the size the layout
		// asks for this panel in each direction.
		this.add(panelMain, new GridBagConstraints(1, 0, 1, 4, 17.0, 17.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 10, 10), -1000, -1000));
		panelMain.add(panelReadDataMemory, BorderLayout.SOUTH);

		// Column 3 of the bottom bar is reserved for the read-memory button, which is added only
		// on 8500 devices. Other devices show just the check box, spinner, show and export
		// controls.
		if(alc.device.is8500() == true)	panelReadDataMemory.add(buttonReadDataMemory, new GridBagConstraints(3, 0, 1, 2, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

		initContentPanelReadDataMemory();

		// The order of tabs fixes the indices the export handler relies on: the graphic is added
		// first (index 0) and the text list second (index 1).
		tabbedPaneMeasuredData = new JTabbedPane();
		panelMain.add(tabbedPaneMeasuredData, BorderLayout.CENTER);

		scrollPaneMeasuredValues = new JScrollPane();
		textAreaMeasuredValues = new JTextArea();
		scrollPaneMeasuredValues.getViewport().add(textAreaMeasuredValues, null);

		// Left column rows: measured values in row 0, nominal values in row 1, start/stop in row
		// 2. The button carries vertical weight 2.0, while the two value panels carry none.
		this.add(buttonStartStop, new GridBagConstraints(0, 2, 1, 1, 0.0, 2.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

		this.add(panelMeasuredValues, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		initContentPanelMeasuredValues();

		this.add(panelNominalValues, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		initContentPanelNominalValues();
		tabbedPaneMeasuredData.add(panelGraphicMeasuringCurve, Messages.getString("ChannelInfo.43"));

		tabbedPaneMeasuredData.add(scrollPaneMeasuredValues, Messages.getString("ChannelInfo.44"));

		try {
			// Reads the preference "refresh" + channel, default 5, limited to 1..10. A stored
			// value outside that range makes the SpinnerNumberModel constructor throw
			// IllegalArgumentException. The catch only logs it, so the spinner keeps its default
			// model with value 0, which is why updateValues checks for a zero period.
			spinnerRefresh.setModel(new SpinnerNumberModel(Properties_GUI.getIntPreference("refresh" + alcChannel, 5), 1, 10, 1));
		}
		catch (java.lang.Exception e) {
			logger.error("SpinnerModel is null", e);
		}
	}
	/**
	 * Read-only field, filled in updateValues from the DeviceParams.U_LOAD_MAX entry for the
	 * channel's type.
	 */
	private void initTextfieldChargingVoltage() {
		textfieldChargingVoltage = new JTextField();
		textfieldChargingVoltage.setMinimumSize(defaultTextFieldDimension);
		textfieldChargingVoltage.setPreferredSize(defaultTextFieldDimension);
		textfieldChargingVoltage.setEditable(false);
	}

	private void initLabelChargingVoltage() {
		labelChargingVoltage = new JLabel(Messages.getString("ChannelInfo.110"));
		labelChargingVoltage.setHorizontalAlignment(JLabel.RIGHT);
		labelChargingVoltage.setHorizontalTextPosition(SwingConstants.TRAILING);
	}

	private void initPanelNominalValues() {
		panelNominalValues = new JPanel();
		panelNominalValues.setLayout(new GridBagLayout());
		panelNominalValues.setBorder(borderNominalData);
	}

	private void initLabelMeasuredValues() {
		labelMeasuredValues = new JLabel(Messages.getString("ChannelInfo.22"));
		labelMeasuredValues.setToolTipText("");
	}

	private void initPanelMeasuredValues() {
		panelMeasuredValues = new JPanel(new GridBagLayout());
		panelMeasuredValues.setAlignmentX(0.5f);
		panelMeasuredValues.setAlignmentY(0.5f);
		panelMeasuredValues.setBorder(borderCurrentReadings);
	}

	private void initTextFieldDischargeCurrent() {
		textFieldDischargeCurrent = new JTextField();
		textFieldDischargeCurrent.setMinimumSize(defaultTextFieldDimension);
		textFieldDischargeCurrent.setPreferredSize(defaultTextFieldDimension);
		textFieldDischargeCurrent.setEditable(false);
	}

	private void initTextFieldChargeCurrent() {
		textFieldChargeCurrent = new JTextField();
		textFieldChargeCurrent.setMinimumSize(defaultTextFieldDimension);
		textFieldChargeCurrent.setPreferredSize(defaultTextFieldDimension);
		textFieldChargeCurrent.setEditable(false);
	}

	private void initLabelCurrentMeasuredValues() {
		labelCurrentMeasuredValues = new JLabel(Messages.getString("ChannelInfo.3"));
		labelCurrentMeasuredValues.setHorizontalAlignment(JLabel.RIGHT);
	}

	private void initLabelCapacityMeasuredValues() {
		labelCapacityMeasuredValues = new JLabel(Messages.getString("ChannelInfo.4"));
		labelCapacityMeasuredValues.setPreferredSize(new Dimension(48, 20));
		labelCapacityMeasuredValues.setHorizontalAlignment(JLabel.RIGHT);
	}

	/**
	 * Measured-value fields use blue text, while nominal-value fields keep the default colour.
	 */
	private void initTextFieldTimeMeasuredValues() {
		textFieldTimeMeasuredValues = new JTextField();
		textFieldTimeMeasuredValues.setForeground(Color.blue);
		textFieldTimeMeasuredValues.setMinimumSize(defaultTextFieldDimension);
		textFieldTimeMeasuredValues.setPreferredSize(defaultTextFieldDimension);
		textFieldTimeMeasuredValues.setEditable(false);
	}

	/**
	 * This label and its text field are placed in the first row of the nominal panel by
	 * initContentPanelNominalValues.
	 */
	private void initLabelBatteryTypeMeasuredValues() {
		labelBatteryTypeMeasuredValues = new JLabel(Messages.getString("ChannelInfo.38"));
		labelBatteryTypeMeasuredValues.setRequestFocusEnabled(true);
		labelBatteryTypeMeasuredValues.setToolTipText("");
	}

	private void initTextFieldBatteryTypeMeasuredValues() {
		textFieldBatteryTypeMeasuredValues = new JTextField();
		textFieldBatteryTypeMeasuredValues.setMinimumSize(new Dimension(100, 20));
		textFieldBatteryTypeMeasuredValues.setPreferredSize(new Dimension(100, 20));
		textFieldBatteryTypeMeasuredValues.setEditable(false);
	}

	private void initTextFieldTemperatureMeasuredValues() {
		textFieldTemperatureMeasuredValues = new JTextField();
		textFieldTemperatureMeasuredValues.setForeground(Color.blue);
		textFieldTemperatureMeasuredValues.setMinimumSize(defaultTextFieldDimension);
		textFieldTemperatureMeasuredValues.setPreferredSize(defaultTextFieldDimension);
		textFieldTemperatureMeasuredValues.setEditable(false);
	}

	private void initTextFieldStatusMeasuredValues() {
		textFieldStatusMeasuredValues = new JTextField();
		textFieldStatusMeasuredValues.setForeground(Color.blue);
		textFieldStatusMeasuredValues.setMinimumSize(defaultTextFieldDimension);
		textFieldStatusMeasuredValues.setPreferredSize(new Dimension(100, 20));
		textFieldStatusMeasuredValues.setEditable(false);
	}

	private void initTextFieldStatusNominalValues() {
		textFieldStatusNominalValues = new JTextField();
		textFieldStatusNominalValues.setMinimumSize(defaultTextFieldDimension);
		textFieldStatusNominalValues.setPreferredSize(defaultTextFieldDimension);
		textFieldStatusNominalValues.setEditable(false);
	}

	private void initTextFieldCapacityMeasuredValues() {
		textFieldCapacityMeasuredValues = new JTextField();
		textFieldCapacityMeasuredValues.setForeground(Color.blue);
		textFieldCapacityMeasuredValues.setMinimumSize(defaultTextFieldDimension);
		textFieldCapacityMeasuredValues.setPreferredSize(defaultTextFieldDimension);
		textFieldCapacityMeasuredValues.setEditable(false);
	}

	private void initTextFieldCapacityNominalValues() {
		textFieldCapacityNominalValues = new JTextField();
		textFieldCapacityNominalValues.setMinimumSize(defaultTextFieldDimension);
		textFieldCapacityNominalValues.setPreferredSize(defaultTextFieldDimension);
		textFieldCapacityNominalValues.setEditable(false);
	}

	private void initTextFieldCurrentMeasuredValues() {
		textFieldCurrentMeasuredValues = new JTextField();
		textFieldCurrentMeasuredValues.setForeground(Color.blue);
		textFieldCurrentMeasuredValues.setMinimumSize(defaultTextFieldDimension);
		textFieldCurrentMeasuredValues.setPreferredSize(defaultTextFieldDimension);
		textFieldCurrentMeasuredValues.setEditable(false);
	}

	private void initTextFieldCurrentNominalValues() {
		textFieldCurrentNominalValues = new JTextField();
		textFieldCurrentNominalValues.setMinimumSize(defaultTextFieldDimension);
		textFieldCurrentNominalValues.setPreferredSize(defaultTextFieldDimension);
		textFieldCurrentNominalValues.setEditable(false);
	}

	private void initTextFieldVoltageMeasuredValues() {
		textFieldVoltageMeasuredValues = new JTextField();
		textFieldVoltageMeasuredValues.setForeground(Color.blue);
		textFieldVoltageMeasuredValues.setMinimumSize(defaultTextFieldDimension);
		textFieldVoltageMeasuredValues.setPreferredSize(defaultTextFieldDimension);
		textFieldVoltageMeasuredValues.setEditable(false);
	}

	private void initLabelVoltageMeasuredValues() {
		labelVoltageMeasuredValues = new JLabel(Messages.getString("ChannelInfo.2"));
		labelVoltageMeasuredValues.setPreferredSize(new Dimension(52, 15));
		labelVoltageMeasuredValues.setHorizontalAlignment(JLabel.RIGHT);
		labelVoltageMeasuredValues.setHorizontalTextPosition(SwingConstants.TRAILING);
	}

	private void initTextFieldVoltageNominalValues() {
		textFieldVoltageNominalValues = new JTextField();
		textFieldVoltageNominalValues.setMinimumSize(new Dimension(100, 20));
		textFieldVoltageNominalValues.setPreferredSize(new Dimension(100, 20));
		textFieldVoltageNominalValues.setEditable(false);
	}

	private void initButtonShowMeasuringCurve() {
		buttonShowMeasuringCurve = new JButton(Messages.getString("ChannelInfo.17"));
		buttonShowMeasuringCurve.setIcon(Icon.getIcon("db_view"));
		buttonShowMeasuringCurve.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonShowMeasuringCurve_actionPerformed();
			}
		});
	}

	private void initButtonExportMeasuringCurve() {
		buttonExportMeasuringCurve = new JButton(Messages.getString("ChannelInfo.16"));
		buttonExportMeasuringCurve.setIcon(Icon.getIcon("export"));
		buttonExportMeasuringCurve.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonExportMeasuringCurve_actionPerformed(e);
			}
		});
	}

	private void initButtonReadDataMemory() {
		buttonReadDataMemory = new JButton(Messages.getString("ChannelInfo.14"));
		buttonReadDataMemory.setIcon(Icon.getIcon("read_data"));
		buttonReadDataMemory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonReadDataMemory_actionPerformed(e);
			}
		});
	}

	/**
	 * Starts disabled and red with its initial text. updateValues enables it and sets its icon,
	 * text and colour once it first reads a function value different from the cached one.
	 */
	private void initButtonStartStop() {
		buttonStartStop = new JButton(Messages.getString("ChannelInfo.12"));
		buttonStartStop.setEnabled(false);
		buttonStartStop.setForeground(Color.red);
		buttonStartStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonStartStop_actionPerformed(e);
			}
		});
	}

	/**
	 * Bottom bar layout. Row 0 holds the auto-update check box across columns 0-2. Row 1 holds the
	 * refresh label, the spinner and the minutes label in columns 0, 1 and 2. The buttons sit in
	 * columns 3-5 and span both rows.
	 */
	private void initContentPanelReadDataMemory() {
		panelReadDataMemory.add(buttonShowMeasuringCurve, new GridBagConstraints(4, 0, 1, 2, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		panelReadDataMemory.add(buttonExportMeasuringCurve, new GridBagConstraints(5, 0, 1, 2, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		panelReadDataMemory.add(checkBoxAutoUpdate, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		panelReadDataMemory.add(labelMinutesTillRefresh, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		// The spinner is created here rather than in initChannelInfo, so its model can be set only
		// after this method has run.
		spinnerRefresh = new JSpinner();
		panelReadDataMemory.add(spinnerRefresh, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		panelReadDataMemory.add(labelAllRefresh, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 8, 3, 3), 0, 0));
	}

	/**
	 * Eight rows, each with a label in column 0 aligned east and a field in column 1 aligned west.
	 * Every field has vertical weight 1.0, so extra height is shared evenly among the rows.
	 */
	private void initContentPanelNominalValues() {
		panelNominalValues.add(labelBatteryTypeMeasuredValues, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLabel, 0, 0));
		panelNominalValues.add(textFieldBatteryTypeMeasuredValues, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
		panelNominalValues.add(labelChargingVoltage, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLabel, 0, 0));
		panelNominalValues.add(textfieldChargingVoltage, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
		panelNominalValues.add(labelCapacityNominalValues, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLabel, 0, 0));
		panelNominalValues.add(textFieldCapacityNominalValues, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
		panelNominalValues.add(labelVoltageNominalValues, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLabel, 0, 0));
		panelNominalValues.add(textFieldVoltageNominalValues, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
		panelNominalValues.add(labelLoadCurrentNominalValues, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 5, 2, 2), 0, 0));
		panelNominalValues.add(textFieldCurrentNominalValues, new GridBagConstraints(1, 4, 1, 1, 0.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
		panelNominalValues.add(labelDischargeCurrent, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLabel, 0, 0));
		panelNominalValues.add(textFieldDischargeCurrent, new GridBagConstraints(1, 5, 1, 1, 0.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
		panelNominalValues.add(labelChargeCurrent, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLabel, 0, 0));
		panelNominalValues.add(textFieldChargeCurrent, new GridBagConstraints(1, 6, 1, 1, 0.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
		panelNominalValues.add(labelProgrammNominalValues, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLabel, 0, 0));
		panelNominalValues.add(textFieldStatusNominalValues, new GridBagConstraints(1, 7, 1, 1, 0.0, 1.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
	}

	/**
	 * Six rows, in order: voltage, current, capacity, status (labelled by labelMeasuredValues),
	 * temperature and time. The add order differs from the row order; only the gridy values decide
	 * where each component goes.
	 */
	private void initContentPanelMeasuredValues() {
		panelMeasuredValues.add(labelMeasuredValues, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 5, 2, 2), 0, 0));
		panelMeasuredValues.add(textFieldCurrentMeasuredValues, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
		panelMeasuredValues.add(textFieldCapacityMeasuredValues, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
		panelMeasuredValues.add(labelCurrentMeasuredValues, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLabel, 0, 0));
		panelMeasuredValues.add(labelVoltageMeasuredValues, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLabel, 0, 0));
		panelMeasuredValues.add(labelCapacityMeasuredValues, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLabel, 0, 0));
		panelMeasuredValues.add(textFieldTemperatureMeasuredValues, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
		panelMeasuredValues.add(labelTemperatureMeasuredValues, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLabel, 0, 0));
		panelMeasuredValues.add(textFieldStatusMeasuredValues, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
		panelMeasuredValues.add(textFieldVoltageMeasuredValues, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
		panelMeasuredValues.add(textFieldTimeMeasuredValues, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
		panelMeasuredValues.add(labelTimeMeasuredValues, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLabel, 0, 0));
	}

	/**
	 * Stores the spinner value under the same per-channel key read at the end of initChannelInfo.
	 * Parsing its toString assumes the spinner holds an integer value.
	 */
	void setPrefs() {
		Properties_GUI.setIntPreference("refresh" + alcChannel,
				Integer.parseInt(spinnerRefresh.getValue().toString()));
	}
	
	/**
	 * Copies the channel's current state into the panel. Measured fields are rewritten on every
	 * call, and nominal fields only while storedValue() is below 2. The start/stop button changes
	 * only when the function value changed. Finally the method may click the show-curve button so
	 * the curve is redrawn at a fixed block interval.
	 */
	public void updateValues() {
		// Each measured value is the formatted text from the channel data followed by a localized
		// unit string.
		textFieldVoltageMeasuredValues.setText("" + alc.getChannel(alcChannel).data.getVoltageHR() + Messages.getString("ChannelInfo.47"));
		textFieldTimeMeasuredValues.setText("" + getTime());
		textFieldCurrentMeasuredValues.setText("" + alc.getChannel(alcChannel).data.getCurrentHR() + Messages.getString("ChannelInfo.48"));
		textFieldCapacityMeasuredValues.setText("" + alc.getChannel(alcChannel).data.getCapacityHR() + Messages.getString("ChannelInfo.49"));
		textFieldStatusMeasuredValues.setText(alc.getChannel(alcChannel).getFunctionName());

		// The temperature field has three cases. On an 8500 channel 0, and on other devices
		// channel 1, it shows the temperature from alc.getTemp(). Channel 1 on an 8500 gets one of
		// two status texts. Any other channel gets a fixed text.
		if(alcChannel == (alc.device.is8500()?0:1) ){
			textFieldTemperatureMeasuredValues.setText(alc.getTemp().getAccuHR() + Messages.getString("ChannelInfo.52"));
		}
		else if( (alcChannel == 1) & (alc.device.is8500()==true) ){
			// The non-short-circuit | evaluates both getters. The first text is chosen when the
			// activator flag is 0 or the function is below 1; otherwise the second text is shown.
			textFieldTemperatureMeasuredValues.setText(((alc.getChannel(alcChannel).getFlagActivator() == 0) | (alc.getChannel(alcChannel).getFunction() < 1)) ? Messages.getString("ChannelInfo.105") : Messages.getString("ChannelInfo.106"));
		}
		else textFieldTemperatureMeasuredValues.setText(Messages.getString("ChannelInfo.107"));

		// Nominal data is written while storedValue() is 0 or 1. A value of 1 is changed to 2 just
		// below, so later calls skip this block until storedValue() returns less than 2 again.
		if (alc.getChannel(alcChannel).storedValue() < 2)
		{
			// Nominal voltage is the cell count times the Convert.Utypes entry for the channel's
			// type, then formatted. getType() is used as an index here and for U_LOAD_MAX below,
			// so it must fall within both arrays.
			textFieldVoltageNominalValues.setText(Convert.voltageShort2HR(alc.getChannel(alcChannel).getCells() * Convert.Utypes[alc.getChannel(alcChannel).getType()]) + Messages.getString("ChannelInfo.56"));
			textFieldCurrentNominalValues.setText(Convert.currentShort2HR(alc.getChannel(alcChannel).getChargeCurrent()) + Messages.getString("ChannelInfo.57"));
			textFieldCapacityNominalValues.setText(Convert.capacityShort2HR(alc.getChannel(alcChannel).getCapacity()) + Messages.getString("ChannelInfo.58"));
			textFieldStatusNominalValues.setText(alc.getChannel(alcChannel).getProgramName());
			textFieldDischargeCurrent.setText(Convert.currentShort2HR(alc.getChannel(alcChannel).getDischargeCurrent()) + Messages.getString("ChannelInfo.59"));
			textfieldChargingVoltage.setText(Convert.voltageShort2HR(DeviceParams.U_LOAD_MAX[alc.getChannel(alcChannel).getType()]) + Messages.getString("ChannelInfo.56"));
			// For program number 6 the label keeps its original text and the field shows the form
			// current. For any other program the label is switched and the field shows the factor.
			// A factor of 250 is replaced by a fixed text; a factor of 80, for example, shows "80
			// %".
			if (alc.getChannel(alcChannel).getProgramNr() == 6) {
				labelChargeCurrent.setText(Messages.getString("ChannelInfo.32"));
				textFieldChargeCurrent.setText(Convert.currentShort2HR(alc.getChannel(alcChannel).getFormCurrent()) + Messages.getString("ChannelInfo.60"));
			} else {
				labelChargeCurrent.setText(Messages.getString("ChannelInfo.108"));
				int factor=alc.getChannel(alcChannel).getFactor();
				if (factor==250) textFieldChargeCurrent.setText(Messages.getString("ChannelInfo.109"));
				else textFieldChargeCurrent.setText("" + alc.getChannel(alcChannel).getFactor() + " %");
			}
			textFieldBatteryTypeMeasuredValues.setText(alc.getChannel(alcChannel).getTypeName());
		}
		// Setting the value to 2 right after the write means the nominal block runs only once more
		// after storedValue() becomes 1.
		if (alc.getChannel(alcChannel).storedValue() == 1)
		{
			alc.getChannel(alcChannel).setStoredValue(2);
		}

		// Only a change of function restyles the button, so a button disabled by a stop request
		// stays disabled until a different function is read. Function 0 gives the start icon with
		// black text; any other value gives the stop icon with red text.
		if (alc.getChannel(alcChannel).getFunction() != actualFunction) {
			actualFunction = alc.getChannel(alcChannel).getFunction();
			buttonStartStop.setEnabled(true);
			if (actualFunction == 0) {
				buttonStartStop.setIcon(Icon.getIcon("start"));
				buttonStartStop.setText(Messages.getString("ChannelInfo.70"));
				buttonStartStop.setForeground(Color.black);
			}
			else {
				buttonStartStop.setIcon(Icon.getIcon("stop"));
				buttonStartStop.setText(Messages.getString("ChannelInfo.72"));
				buttonStartStop.setForeground(Color.red);
			}
		}

		alc_count = alc.getChannel(alcChannel).getDataBlockCount();
		// Refresh period in data blocks is 12 times the spinner value. With the spinner at 5 the
		// period is 60, so the redraw fires at block counts 0, 60, 120 and so on. The zero check
		// covers a spinner left at its default value 0 when its model could not be set.
		int spinnerRefreshValue = 12 * Integer.parseInt(spinnerRefresh.getValue().toString());
		if(spinnerRefreshValue!=0) {
			int temp = alc_count % spinnerRefreshValue;
			// Auto redraw needs three things: a function above 0, the check box selected, and a
			// block count on a period boundary. doClick fires the button's listener, which runs
			// buttonShowMeasuringCurve_actionPerformed.
			if ((alc.getChannel(alcChannel).getFunction() > 0) & (checkBoxAutoUpdate.isSelected() == true) & (temp==0))
				buttonShowMeasuringCurve.doClick();
		}
	}

	/**
	 * Builds the data-logger dialog on first use; later clicks call reset with this channel on the
	 * existing instance. The dialog is then centred over the main frame. It is made visible only
	 * while the channel function is 0; otherwise it is positioned but not shown.
	 */
	void buttonReadDataMemory_actionPerformed(ActionEvent e) {
		if (handleDatalogger == null) handleDatalogger = new DialogDatalogger(frame, "", true, alc, alcChannel, frame);
		else handleDatalogger.reset(alcChannel);
		// Example of the centring: a frame at x 100 that is 800 wide, with a dialog 400 wide,
		// gives x = 100 + 400 - 200 = 300. The y position is computed the same way.
		Dimension frameSize = frame.getSize();
		Dimension hardwareSize = handleDatalogger.getSize();
		Point parentLocation = frame.getLocationOnScreen();
		handleDatalogger.setLocation((parentLocation.x + frameSize.width / 2 - hardwareSize.width / 2), 
				(parentLocation.y + frameSize.height / 2 - hardwareSize.height / 2));
		if (alc.getChannel(alcChannel).getFunction() == 0) handleDatalogger.setVisible(true);

	}

	/**
	 * Exports this channel's logged curve; with no logged points it only shows an error dialog.
	 * With tab index 1 (the text list) selected it writes CSV. With any other tab (the graphic) it
	 * writes a PNG screenshot of the graphic.
	 */
	void buttonExportMeasuringCurve_actionPerformed(ActionEvent e) {
		if (alc.getChannel(alcChannel).getCountVerlauf() == 0)
			JOptionPane.showMessageDialog(this, Messages.getString("ChannelInfo.74"),
					Messages.getString("ChannelInfo.75"), JOptionPane.ERROR_MESSAGE);
		else {
			JFileChooser chooser = new JFileChooser();

			if (tabbedPaneMeasuredData.getSelectedIndex() == 1) {
				chooser.setDialogTitle(Messages.getString("ChannelInfo.76"));

				// The suggested name is export.csv under the directory stored in the "export_path"
				// preference. The user can still pick any other file in the save dialog.
				File exportFile = new File(Properties_GUI.getStringPreference("export_path", "") + "/export.csv");
				chooser.setSelectedFile(exportFile);
				if (chooser.showSaveDialog(this.getParent()) == JFileChooser.APPROVE_OPTION) {
					// try-with-resources closes the writer even on failure. A header string is
					// written first, then the channel writes its logged points through
					// storeVerlauf. Any exception is shown to the user and logged.
					try (FileWriter out = new FileWriter(chooser.getSelectedFile().getAbsolutePath())) {
						out.write(Messages.getString("ChannelInfo.80"));
						alc.getChannel(alcChannel).storeVerlauf(out);

						out.close();
					}
					catch (Exception ec) {
						JOptionPane.showMessageDialog(this, Messages.getString("ChannelInfo.81") + ec.getLocalizedMessage(),
								Messages.getString("ChannelInfo.82"), JOptionPane.ERROR_MESSAGE);
						logger.error("Error with FileWriter while exporting data to " + exportFile, ec);
					}
				}
			} else {
				chooser.setDialogTitle(Messages.getString("ChannelInfo.83"));

				File exportPicture = new File(Properties_GUI.getStringPreference("export_path", "") + "/export.png");
				chooser.setSelectedFile(exportPicture);
				if (chooser.showSaveDialog(this.getParent()) == JFileChooser.APPROVE_OPTION) {
					try {
						// ImageIO writes the graphic's screenshot as PNG to the chosen file.
						// Failures are reported and logged the same way as for CSV.
						ImageIO.write(panelGraphicMeasuringCurve.getScreenshot(), "png", chooser.getSelectedFile());
					}
					catch (Exception ec) {
						JOptionPane.showMessageDialog(this, Messages.getString("ChannelInfo.88") + ec.getLocalizedMessage(),
								Messages.getString("ChannelInfo.89"), JOptionPane.ERROR_MESSAGE);
						logger.error("Error with ImageIO while exporting data to " + exportPicture, ec);
					}
				}
			}
		}
	}

	/**
	 * Works from the function value cached by updateValues, not from a fresh read. At 0 it points
	 * the start dialog at this channel, lets it check its values, centres it and shows it.
	 * Otherwise it disables the button, shows an interim text and calls startFunction(channel, 1).
	 */
	void buttonStartStop_actionPerformed(ActionEvent e) {
		if (actualFunction == 0) {
			dialogStart.panelChannel.setChannel(alcChannel);
			dialogStart.channel = alcChannel;
			dialogStart.checkValues();
			dialogStart.centerFrame();
			dialogStart.setVisible(true);
		} else {
			// The button stays disabled until a later updateValues reads a different function and
			// enables it again.
			buttonStartStop.setEnabled(false);
			buttonStartStop.setText(Messages.getString("ChannelInfo.90"));
			alc.startFunction(alcChannel, 1);
		}
	}

	/**
	 * Recalculates the graphic and rebuilds the text list from scratch, appending one entry per
	 * logged point with its index, voltage, current and capacity. With no points only the text
	 * area is set to a message and the graphic is left as it was. Runs from the button, from
	 * paramChanged, and through doClick for auto refresh.
	 */
	void buttonShowMeasuringCurve_actionPerformed() {
		AccuDate tmp;
		if (alc.getChannel(alcChannel).getCountVerlauf() > 0) {
			panelGraphicMeasuringCurve.calculate();
			textAreaMeasuredValues.setText("");
			// getCountVerlauf() is read again on each pass, so the loop bound is the count at that
			// moment.
			for (int j = 0; j < alc.getChannel(alcChannel).getCountVerlauf(); j++) {
				tmp = alc.getChannel(alcChannel).getDateVerlauf(j);
				textAreaMeasuredValues.append(Messages.getString("ChannelInfo.92") + j
						+ Messages.getString("ChannelInfo.93") + tmp.getVoltageHR()
						+ Messages.getString("ChannelInfo.94") + tmp.getCurrentHR()
						+ Messages.getString("ChannelInfo.95") + tmp.getCapacityHR());
			}
		} else {
			textAreaMeasuredValues.setText(Messages.getString("ChannelInfo.96"));

		}
	}

	/**
	 * Runs whenever the panel becomes shown. It refreshes all fields and revalidates the layout
	 * for the changed texts. It then redraws the curve if a function is running and auto update is
	 * on.
	 */
	void this_componentShown(ComponentEvent e) {
		updateValues();
		revalidate();
		if ((alc.getChannel(alcChannel).getFunction() > 0) & (checkBoxAutoUpdate.isSelected() == true)) {
			buttonShowMeasuringCurve.doClick();
		}
	}
	
	/**
	 * Acts only on KLICKVIEW events whose integer value equals this channel. The redraw is posted
	 * with invokeLater, so the Swing components are changed on the event dispatch thread whatever
	 * thread fired the event.
	 */
	public void paramChanged(ParamChangeEvent e) {
		if (e.getKey() == Comm.KLICKVIEW) {
			if (e.getIValue() == alcChannel) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						buttonShowMeasuringCurve_actionPerformed();
					}
				});
			}
		}
	}

	/**
	 * Formats the channel time as hours, minutes and seconds with separator strings between them.
	 * Each part gets one of two prefix strings, chosen by whether it is above 9. Hours are not
	 * capped, so they can run past two digits.
	 */
	private String getTime() {
		// The raw time is multiplied by 5 and then split as seconds. Example: a raw value of 1000
		// gives 5000. That is 1 hour (5000 / 3600), and the remainder 1400 gives 23 minutes and 20
		// seconds.
		int timeS = (5 * alc.getChannel(alcChannel).getTime());

		int minutes = 0;
		int hours = 0;

		hours = timeS / 3600;
		timeS = timeS % 3600;
		minutes = timeS / 60;
		timeS = timeS % 60;

		StringBuffer tmp = new StringBuffer();
		tmp.append((hours > 9) ? Messages.getString("ChannelInfo.97") + hours : Messages.getString("ChannelInfo.98") + hours);
		tmp.append(Messages.getString("ChannelInfo.99"));
		tmp.append((minutes > 9) ? Messages.getString("ChannelInfo.100") + minutes : Messages.getString("ChannelInfo.101") + minutes);
		tmp.append(Messages.getString("ChannelInfo.102"));
		tmp.append((timeS > 9) ? Messages.getString("ChannelInfo.103") + timeS : Messages.getString("ChannelInfo.104") + timeS);

		return tmp.toString();
	}
}
