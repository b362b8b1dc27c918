/*
 * A dialog that collects the settings for a process on one channel of the device behind a Comm
 * object, then sends them and starts that channel. Input comes from the channel, type, action and
 * forming panels, the cells spinner, the capacity, break, load and unload fields, the sliders, the
 * C-rate buttons and a battery database entry. Most of these paths update the int fields and then
 * call checkValues, which recomputes every limit, clamps the currents and refreshes the widgets.
 * setDefaults resets everything at construction, on cancel, on window close and after a start. The
 * start button rebuilds the flag bits, confirms replacing a running function, and hands all values
 * to the channel in one setParams call.
 */
package alc8500;

import Communication.Comm;
import Communication.Convert;
import Communication.DeviceParams;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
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
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class StartAction extends JDialog {
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(StartAction.class);

	private static final long serialVersionUID = 1L;
	/**
	 * Holds every section in a GridBagLayout. jbInit places this panel inside a scroll pane
	 * instead of using it as the dialog's content pane.
	 */
	JPanel contentPane = new JPanel();
	PanelChannel panelChannel = new PanelChannel();
	PanelTeltaTro panelTeltaTro = new PanelTeltaTro();
	PanelVorgang panelAction = new PanelVorgang();
	PanelForm panelForm = new PanelForm();
	GridBagLayout gridBagLayoutContentPane = new GridBagLayout();
	JButton jButtonCancel = new JButton();
	JButton jButtonStart = new JButton();
	JPanel jPanelLoad = new JPanel();
	TitledBorder titledBorderLoad;
	JCheckBox jCheckBoxTemperature = new JCheckBox();
	GridBagLayout gridBagLayoutLoad = new GridBagLayout();
	JSlider jSliderLoad = new JSlider();
	JTextField jTextFieldLoad = new JTextField();
	JPanel jPanelUnload = new JPanel();
	TitledBorder titledBorderUnload;
	JSlider jSliderUnload = new JSlider();
	JTextField jTextFieldUnload = new JTextField();
	GridBagLayout gridBagLayoutUnload = new GridBagLayout();
	JPanel jPanelDB = new JPanel();
	TitledBorder titledBorderDB;
	GridBagLayout gridBagLayoutDB = new GridBagLayout();
	JComboBox<String> jComboBoxDB = new JComboBox<String>();
	JPanel jPanelAccuData = new JPanel();
	TitledBorder titledBorderAccuData;
	JLabel jLabelCells = new JLabel();
	JLabel jLabelCapacity = new JLabel();
	GridBagLayout gridBagLayoutAccuData = new GridBagLayout();
	JTextField jTextFieldCapacity = new JTextField();
	JSpinner jSpinnerCells = new JSpinner();
	JCheckBox jCheckBoxActivator = new JCheckBox();
	JLabel jLabelLoad = new JLabel();
	JPanel jPanelButtons = new JPanel();
	JLabel jLabelVoltage = new JLabel();
	JTextField jTextFieldVoltage = new JTextField();
	JLabel jLabelBreak = new JLabel();
	JTextField jTextFieldBreak = new JTextField();
	JLabel jLabelUnload = new JLabel();

	/**
	 * Device connection. The constructor assigns it before calling jbInit, which already reads
	 * alc.device, so it must not be null.
	 */
	Comm alc;
	SpinnerNumberModel spinnerNumberCells;
	/**
	 * Working copy of the settings. setDefaults and checkValues refresh the widgets from these
	 * fields, and jButtonStart_actionPerformed sends them. breakLU is kept in 0..60 by its field
	 * handler.
	 */
	int breakLU = 0;
	int channel = 0;
	int teltaTro = 0;
	int function = 0;
	int cells = 0;
	/**
	 * maxVoltage and the current minimums and maximums below are not user values. Each call to
	 * checkValues recomputes them from the channel index, battery type, cell count and capacity.
	 */
	int maxVoltage = 0;
	int formCurrent = 0;
	int currentLoad = 0;
	int currentLoadMin = 0;
	int currentLoadMax = 0;
	int currentUnload = 0;
	int currentUnloadMin = 0;
	int currentUnloadMax = 0;
	/**
	 * Kept between 200 and 200000 on channels 0 and 1, and between 40 and 200000 on higher
	 * channels, by jTextFieldCapacity_actionPerformed. The C-rate buttons derive their currents
	 * from it.
	 */
	int capacity = 0;
	/**
	 * Passed unchanged as the factor argument of setParams. At start it is read again from
	 * jPanelFullFactor, so the value sent is the one set in the panel.
	 */
	int factor = 250; // 250=final ladungsrate
	/**
	 * Bit 0 (value 1) is the activator option and bit 1 (value 2) the temperature option. The
	 * start handler rebuilds it from the checkboxes, a database entry can load it, and checkValues
	 * clears it whenever the activator is not allowed.
	 */
	int flags = 0;
	JButton jButtonStandard = new JButton();
	/**
	 * Holds eight discharge C-rate buttons in a 2 by 4 grid. jPanelLoadDirect below holds the same
	 * layout for charging.
	 */
	JPanel jPanelUnloadDirect = new JPanel();
	GridLayout gridLayout1 = new GridLayout();
	JButton jButtonUnload4C = new JButton();
	JButton jButtonUnload2C = new JButton();
	JButton jButtonUnload1C = new JButton();
	JButton jButtonUnloadC3 = new JButton();
	JButton jButtonUnloadC2 = new JButton();
	JButton jButtonUnloadC5 = new JButton();
	JButton jButtonUnloadC10 = new JButton();
	JButton jButtonUnloadC20 = new JButton();

	JPanel jPanelLoadDirect = new JPanel();
	JPanel jPanelLoadTextAndButton = new JPanel();
	GridLayout gridLayout2 = new GridLayout();
	JButton jButtonLoad4C = new JButton();
	JButton jButtonLoadC3 = new JButton();
	JButton jButtonLoadC2 = new JButton();
	JButton jButtonLoadC5 = new JButton();
	JButton jButtonLoad1C = new JButton();
	JButton jButtonLoadC10 = new JButton();
	JButton jButtonLoad2C = new JButton();
	JButton jButtonLoadC20 = new JButton();

	GridBagLayout gridBagLayout1 = new GridBagLayout();
	Border border1;
	TitledBorder titledBorder1;
	Border border2;
	/**
	 * Used only by centerFrame, which positions the dialog relative to this frame.
	 */
	Frame frameParent;

	JButton jButtonChooseDB = new JButton();
	PanelLadefaktor jPanelFullFactor = new PanelLadefaktor();

	/**
	 * Any exception from jbInit is logged and pack still runs, so a partly built dialog can result
	 * instead of the constructor throwing.
	 */
	public StartAction(Frame frame, String title, boolean modal, Comm alc) {
		super(frame, title, modal);
		this.frameParent = frame;
		this.alc = alc;
		try {
			jbInit();
		} catch (Exception e) {
            logger.error("Error while init StartAction", e);
		}
		pack();
	}

	void jbInit() throws Exception {
		// The renderer calls the base renderer for each cell and returns itself without further
		// changes.
		jComboBoxDB.setRenderer(new BasicComboBoxRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				return this;
			}

		} // ListCellRenderer
		); // setRenderer
		jTextFieldBreak.setMaximumSize(new Dimension(67, 20));
		jTextFieldBreak.setMinimumSize(new Dimension(67, 20));
		jTextFieldBreak.setPreferredSize(new Dimension(67, 20));
		jTextFieldCapacity.setMaximumSize(new Dimension(67, 20));
		jTextFieldCapacity.setMinimumSize(new Dimension(67, 20));
		jTextFieldCapacity.setPreferredSize(new Dimension(67, 20));
		JPanel rootContainer;
		rootContainer = (JPanel) getContentPane();
		titledBorderLoad = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)),
				Messages.getString("StartAction.0")); //$NON-NLS-1$
		titledBorderLoad.setTitleColor(Color.BLUE);
		titledBorderUnload = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)),
				Messages.getString("StartAction.1")); //$NON-NLS-1$
		titledBorderUnload.setTitleColor(Color.BLUE);
		titledBorderDB = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)),
				Messages.getString("StartAction.2")); //$NON-NLS-1$
		titledBorderDB.setTitleColor(Color.BLUE);
		titledBorderAccuData = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)),
				Messages.getString("StartAction.3")); //$NON-NLS-1$
		titledBorderAccuData.setTitleColor(Color.BLUE);
		contentPane.setLayout(gridBagLayoutContentPane);
		// The database list is rebuilt each time the dialog becomes visible. Combo indexes must
		// keep matching the accuDB slots that jButtonChooseDB_actionPerformed reads.
		this.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				createNewList();
			}
		});
		jButtonCancel.setToolTipText(""); //$NON-NLS-1$
		jButtonCancel.setMnemonic('A');
		jButtonCancel.setText(Messages.getString("StartAction.5")); //$NON-NLS-1$
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
			}
		});
		jButtonStart.setMaximumSize(new Dimension(87, 23));
		jButtonStart.setMinimumSize(new Dimension(87, 23));
		jButtonStart.setPreferredSize(new Dimension(87, 23));
		jButtonStart.setToolTipText(""); //$NON-NLS-1$
		jButtonStart.setHorizontalAlignment(SwingConstants.CENTER);
		jButtonStart.setMargin(new Insets(5, 5, 5, 5));
		jButtonStart.setMnemonic('K');
		jButtonStart.setText(Messages.getString("StartAction.7")); //$NON-NLS-1$
		jButtonStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonStart_actionPerformed();
			}
		});
		jPanelLoad.setBorder(titledBorderLoad);
		jPanelLoad.setLayout(gridBagLayoutLoad);
		jCheckBoxTemperature.setText(Messages.getString("StartAction.8")); //$NON-NLS-1$
		jCheckBoxTemperature.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkValues();
			}
		});
		jSliderLoad.setExtent(0);
		jSliderLoad.setPaintLabels(true);
		jSliderLoad.setPaintTicks(true);
		// Starting cell range is 1..20. checkValues replaces this model with one capped at the
		// cell count that the channel's voltage limit allows.
		spinnerNumberCells = new SpinnerNumberModel(1, 1, 20, 1);
		jSpinnerCells.setValue(new Integer(1));
		jSpinnerCells.setMaximumSize(new Dimension(50, 18));
		jSpinnerCells.setMinimumSize(new Dimension(50, 18));
		jSpinnerCells.setPreferredSize(new Dimension(50, 18));
		jSpinnerCells.setModel(spinnerNumberCells);
		jTextFieldLoad.setMaximumSize(new Dimension(50, 20));
		jTextFieldLoad.setMinimumSize(new Dimension(50, 20));
		jTextFieldLoad.setPreferredSize(new Dimension(50, 20));
		jTextFieldLoad.setText("0"); //$NON-NLS-1$
		// A typed load current is committed when focus leaves the field permanently, or on Enter
		// through the action listener added further down. Both paths run jTextFieldLoad_focusLost.
		jTextFieldLoad.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary()) // Excluding temporary focus events
					jTextFieldLoad_focusLost();
			}
		});
		jPanelUnload.setBorder(titledBorderUnload);
		jPanelUnload.setLayout(gridBagLayoutUnload);
		jTextFieldUnload.setMaximumSize(new Dimension(50, 20));
		jTextFieldUnload.setMinimumSize(new Dimension(50, 20));
		jTextFieldUnload.setPreferredSize(new Dimension(50, 20));
		jTextFieldUnload.setText("0"); //$NON-NLS-1$
		jSliderUnload.setPaintLabels(true);
		jSliderUnload.setPaintTicks(true);
		jPanelDB.setBorder(titledBorderDB);
		jPanelDB.setLayout(gridBagLayoutDB);
		jPanelAccuData.setBorder(titledBorderAccuData);
		jPanelAccuData.setLayout(gridBagLayoutAccuData);
		jLabelCells.setText(Messages.getString("StartAction.11")); //$NON-NLS-1$
		jLabelCapacity.setDisplayedMnemonic('0');
		jLabelCapacity.setLabelFor(jTextFieldCapacity);
		jLabelCapacity.setText(Messages.getString("StartAction.12")); //$NON-NLS-1$
		jCheckBoxActivator.setForeground(Color.blue);
		jCheckBoxActivator.setText(Messages.getString("StartAction.13")); //$NON-NLS-1$
		// Shown only when alc.device.is8500() is true. checkValues still decides whether the box
		// is enabled.
		jCheckBoxActivator.setVisible(alc.device.is8500());
		jCheckBoxActivator.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxActivator_actionPerformed(e);
			}
		});
		jLabelLoad.setText(Messages.getString("StartAction.14")); //$NON-NLS-1$
		jLabelVoltage.setText(Messages.getString("StartAction.15")); //$NON-NLS-1$
		jTextFieldVoltage.setMaximumSize(new Dimension(67, 20));
		jTextFieldVoltage.setMinimumSize(new Dimension(67, 20));
		jTextFieldVoltage.setPreferredSize(new Dimension(67, 20));
		jTextFieldVoltage.setEditable(false);
		jTextFieldVoltage.setText("1,2"); //$NON-NLS-1$
		jLabelBreak.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelBreak.setHorizontalTextPosition(SwingConstants.RIGHT);
		jLabelBreak.setLabelFor(jTextFieldBreak);
		jLabelBreak.setText(Messages.getString("StartAction.17")); //$NON-NLS-1$
		jTextFieldBreak.setText("0"); //$NON-NLS-1$
		jTextFieldBreak.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary()) // Excluding temporary focus events
					jTextFieldBreak_focusLost();
			}
		});
		jLabelUnload.setText(Messages.getString("StartAction.19")); //$NON-NLS-1$
		// Tells the channel panel which device model is attached before any channel change event
		// can arrive.
		panelChannel.setALC8000(alc.device.is8000());
		// All four panels report their edits as property changes. They share newValue, which
		// dispatches on the property name.
		panelChannel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				newValue(e);
			}
		});
		panelTeltaTro.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				newValue(e);
			}
		});
		panelAction.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				newValue(e);
			}
		});
		jSpinnerCells.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				jSpinnerCells_stateChanged(e);
			}
		});
		panelForm.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				newValue(e);
			}
		});
		jButtonStandard.setToolTipText(""); //$NON-NLS-1$
		jButtonStandard.setMnemonic('S');
		jButtonStandard.setText(Messages.getString("StartAction.21")); //$NON-NLS-1$
		// Resets every field, then runs checkValues so the defaults are clamped to the limits of
		// the default channel and type.
		jButtonStandard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDefaults();
				checkValues();
			}
		});
		jPanelUnloadDirect.setLayout(gridLayout1);
		gridLayout1.setColumns(4);
		gridLayout1.setHgap(2);
		gridLayout1.setRows(2);
		gridLayout1.setVgap(2);
		// Each discharge button sets currentUnload from capacity using integer division; with
		// capacity 2000, C/3 gives 666. checkValues then clamps the result and disables any button
		// whose rate exceeds currentUnloadMax.
		jButtonUnload4C.setText("4C"); //$NON-NLS-1$
		jButtonUnload4C.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentUnload = capacity * 4;
				checkValues();
			}
		});
		jButtonUnload2C.setText("2C"); //$NON-NLS-1$
		jButtonUnload2C.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentUnload = capacity * 2;
				checkValues();
			}
		});
		jButtonUnload1C.setText("1C"); //$NON-NLS-1$
		jButtonUnload1C.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentUnload = capacity;
				checkValues();
			}
		});
		jButtonUnloadC3.setText("C/3"); //$NON-NLS-1$
		jButtonUnloadC3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentUnload = capacity / 3;
				checkValues();
			}
		});
		jButtonUnloadC2.setText("C/2"); //$NON-NLS-1$
		jButtonUnloadC2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentUnload = capacity / 2;
				checkValues();
			}
		});
		jButtonUnloadC5.setText("C/5"); //$NON-NLS-1$
		jButtonUnloadC5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentUnload = capacity / 5;
				checkValues();
			}
		});
		jButtonUnloadC10.setText("C/10"); //$NON-NLS-1$
		jButtonUnloadC10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentUnload = capacity / 10;
				checkValues();
			}
		});
		jButtonUnloadC20.setText("C/20"); //$NON-NLS-1$
		jButtonUnloadC20.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentUnload = capacity / 20;
				checkValues();
			}
		});
		jPanelLoadDirect.setLayout(gridLayout2);
		gridLayout2.setColumns(4);
		gridLayout2.setHgap(2);
		gridLayout2.setRows(2);
		gridLayout2.setVgap(2);
		// Charge buttons work like the discharge ones but set currentLoad, which checkValues
		// clamps to currentLoadMin..currentLoadMax.
		jButtonLoad4C.setText("4C"); //$NON-NLS-1$
		jButtonLoad4C.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentLoad = capacity * 4;
				checkValues();
			}
		});
		jButtonLoadC3.setText("C/3"); //$NON-NLS-1$
		jButtonLoadC3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentLoad = capacity / 3;
				checkValues();
			}
		});
		jButtonLoadC2.setText("C/2"); //$NON-NLS-1$
		jButtonLoadC2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentLoad = capacity / 2;
				checkValues();
			}
		});
		jButtonLoadC5.setText("C/5"); //$NON-NLS-1$
		jButtonLoadC5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentLoad = capacity / 5;
				checkValues();
			}
		});
		jButtonLoad1C.setText("1C"); //$NON-NLS-1$
		jButtonLoad1C.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentLoad = capacity;
				checkValues();
			}
		});
		jButtonLoadC10.setText("C/10"); //$NON-NLS-1$
		jButtonLoadC10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentLoad = capacity / 10;
				checkValues();
			}
		});
		jButtonLoad2C.setText(Messages.getString("StartAction.36")); //$NON-NLS-1$
		jButtonLoad2C.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentLoad = capacity * 2;
				checkValues();
			}
		});
		jButtonLoadC20.setText("C/20"); //$NON-NLS-1$
		jButtonLoadC20.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				currentLoad = capacity / 20;
				checkValues();
			}
		});
		jPanelLoadTextAndButton.setLayout(gridBagLayout1);
		jPanelLoadDirect.setBorder(null);
		jButtonChooseDB.setText(Messages.getString("StartAction.38")); //$NON-NLS-1$
		jButtonChooseDB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonChooseDB_actionPerformed(e);
			}
		});
		jButtonChooseDB.setToolTipText(Messages.getString("StartAction.39")); //$NON-NLS-1$
		jButtonChooseDB.setIcon(Icon.getIcon("arrow_green_down")); //$NON-NLS-1$
		jButtonChooseDB.setMnemonic('W');
		// Grid of contentPane. Row 0 holds the channel, form and database panels. Column 1 holds
		// the action panel across rows 0 and 1. Row 1 holds type and load, row 2 battery data and
		// unload, row 3 the charge factor panel across all four columns, and row 4 the buttons at
		// the right.
		contentPane.add(panelTeltaTro, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		contentPane.add(panelAction, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		contentPane.add(jPanelLoad, new GridBagConstraints(2, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		jPanelLoad.add(jCheckBoxTemperature,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 5), 0, 0));
		// The ipadx of 200 makes the slider 200 pixels wider than its preferred size.
		jPanelLoad.add(jSliderLoad, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 200, 0));
		jPanelLoad.add(jCheckBoxActivator, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanelLoad.add(jPanelLoadTextAndButton, new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		jPanelLoadTextAndButton.add(jLabelLoad, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		jPanelLoadTextAndButton.add(jTextFieldLoad, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		jPanelLoadTextAndButton.add(jPanelLoadDirect, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		contentPane.add(panelChannel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		jPanelUnload.add(jSliderUnload, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		jPanelUnload.add(jTextFieldUnload, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanelUnload.add(jLabelUnload, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanelUnload.add(jPanelUnloadDirect, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		contentPane.add(panelForm, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		contentPane.add(jPanelButtons, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		jPanelButtons.add(jButtonStandard, null);
		jPanelButtons.add(jButtonCancel, null);
		jPanelButtons.add(jButtonStart, null);
		contentPane.add(jPanelDB, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		jPanelDB.add(jComboBoxDB, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		jPanelDB.add(jButtonChooseDB, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		contentPane.add(jPanelAccuData, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		jPanelAccuData.add(jLabelCells, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanelAccuData.add(jLabelCapacity, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanelAccuData.add(jTextFieldCapacity, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanelAccuData.add(jSpinnerCells, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanelAccuData.add(jLabelVoltage, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanelAccuData.add(jTextFieldVoltage, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanelAccuData.add(jLabelBreak, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		jPanelAccuData.add(jTextFieldBreak, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		contentPane.add(jPanelUnload, new GridBagConstraints(2, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		jPanelUnloadDirect.add(jButtonUnload4C, null);
		jPanelUnloadDirect.add(jButtonUnload2C, null);
		jPanelUnloadDirect.add(jButtonUnload1C, null);
		jPanelUnloadDirect.add(jButtonUnloadC2, null);
		jPanelUnloadDirect.add(jButtonUnloadC3, null);
		jPanelUnloadDirect.add(jButtonUnloadC5, null);
		jPanelUnloadDirect.add(jButtonUnloadC10, null);
		jPanelUnloadDirect.add(jButtonUnloadC20, null);

		jPanelLoadDirect.add(jButtonLoad4C, null);
		jPanelLoadDirect.add(jButtonLoad2C, null);
		jPanelLoadDirect.add(jButtonLoad1C, null);
		jPanelLoadDirect.add(jButtonLoadC2, null);
		jPanelLoadDirect.add(jButtonLoadC3, null);
		jPanelLoadDirect.add(jButtonLoadC5, null);
		jPanelLoadDirect.add(jButtonLoadC10, null);
		jPanelLoadDirect.add(jButtonLoadC20, null);
		contentPane.add(jPanelFullFactor, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		// Scroll bars appear only when needed, so the dialog stays usable if the window is smaller
		// than the packed size.
		JScrollPane jspane = new JScrollPane();
		jspane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		jspane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jspane.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
		jspane.setVerticalScrollBar(new JScrollBar(JScrollBar.VERTICAL));
		JScrollBar vScrollBar = jspane.getVerticalScrollBar();
		JScrollBar hScrollBar = jspane.getHorizontalScrollBar();
		vScrollBar.setAutoscrolls(true);
		hScrollBar.setAutoscrolls(true);
		jspane.setVerticalScrollBar(vScrollBar);
		jspane.setHorizontalScrollBar(hScrollBar);
		jspane.setViewportView(contentPane);
		rootContainer.add(jspane, BorderLayout.CENTER);
		// Slider moves are only mirrored into the text fields. currentLoad and currentUnload
		// change on mouse release or when the text is committed.
		jSliderLoad.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				jTextFieldLoad.setText("" + jSliderLoad.getValue()); //$NON-NLS-1$
			}
		});

		jSliderUnload.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				jTextFieldUnload.setText("" + jSliderUnload.getValue()); //$NON-NLS-1$
			}
		});
		// Runs after the slider change listeners exist, so its setValue calls also rewrite the
		// load and unload text.
		setDefaults();
		jTextFieldUnload.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary()) // Excluding temporary focus events
					jTextFieldUnload_focusLost();
			}
		});
		// The slider minimum is 0 and checkValues rounds the maximum up to a multiple of 100, so a
		// drag can end outside currentLoadMin..currentLoadMax. On release the value is pulled back
		// into range before it is stored in currentLoad. Keyboard moves do not pass through this
		// listener.
		jSliderLoad.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (jSliderLoad.getValue() < currentLoadMin) {
					jSliderLoad.setValue(currentLoadMin);
				}
				if (jSliderLoad.getValue() > currentLoadMax) {
					jSliderLoad.setValue(currentLoadMax);
				}
				currentLoad = jSliderLoad.getValue();
			}
		});

		// Same release clamp for the discharge slider, using the unload limits.
		jSliderUnload.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (jSliderUnload.getValue() < currentUnloadMin) {
					jSliderUnload.setValue(currentUnloadMin);
				}
				if (jSliderUnload.getValue() > currentUnloadMax) {
					jSliderUnload.setValue(currentUnloadMax);
				}
				currentUnload = jSliderUnload.getValue();
			}
		});

		jTextFieldLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldLoad_focusLost();
			}
		});
		jTextFieldUnload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldUnload_focusLost();
			}
		});
		// Capacity is validated on Enter and on permanent focus loss. Both paths use the same
		// handler.
		jTextFieldCapacity.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldCapacity_actionPerformed();
			}
		});
		jTextFieldBreak.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jTextFieldBreak_focusLost();
			}
		});
		jTextFieldCapacity.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary()) // Excluding temporary focus events
					jTextFieldCapacity_actionPerformed();
			}
		});

		jComboBoxDB.setMinimumSize(new Dimension(80, 19));
		jComboBoxDB.setPreferredSize(new Dimension(80, 19));
		jComboBoxDB.setMaximumSize(new Dimension(80, 19));
	}

	/**
	 * Centers the dialog over its parent. Example: a parent at x 100 and 800 wide, with a dialog
	 * 400 wide, gives x = 100 + 400 - 200 = 300. getLocationOnScreen throws if the parent is not
	 * showing, so call this only while the parent frame is visible.
	 */
	void centerFrame() {
		Dimension frameSize = frameParent.getSize();
		Dimension panelDeviceSize = this.getSize();
		Point parentLocation = frameParent.getLocationOnScreen();
		this.setLocation(parentLocation.x + (frameSize.width / 2) - (panelDeviceSize.width / 2),
				parentLocation.y + (frameSize.height / 2) - (panelDeviceSize.height / 2));
	}

	/**
	 * Restores defaults before hiding, so edits are discarded and the next showing starts from
	 * defaults.
	 */
	void jButtonCancel_actionPerformed(ActionEvent e) {
		setDefaults();
		this.setVisible(false);
	}

	/**
	 * Closing through the window frame behaves like Cancel. The base class handles the event
	 * first.
	 */
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			setDefaults();
			this.setVisible(false);
		}
	}

	/**
	 * Resets every working value and widget to channel 0, type index 0 and function 1. It does not
	 * call checkValues, so caps derived from type and capacity apply only after a later event; the
	 * Standard button calls both.
	 */
	void setDefaults() {
		capacity = 200;
		maxVoltage = 30000;
		channel = 0;
		teltaTro = 0;
		function = 1;
		cells = 1;
		currentLoad = 40;
		currentLoadMin = 40;
		currentLoadMax = 5000;
		currentUnload = 40;
		currentUnloadMin = 40;
		currentUnloadMax = 5000;
		formCurrent = 40;
		breakLU = 0;
		factor = 250;
		jTextFieldCapacity.setText("" + capacity); //$NON-NLS-1$
		panelChannel.setChannel(channel);
		panelTeltaTro.setType(teltaTro);
		panelAction.setFunction(function);
		panelAction.setAllowedList(teltaTro);
		panelForm.setForming(0);
		panelForm.setState(false);
		jCheckBoxActivator.setSelected(false);
		jCheckBoxActivator.setEnabled(false);
		jCheckBoxTemperature.setSelected(false);
		jCheckBoxTemperature.setEnabled(true);
		jTextFieldLoad.setText("" + currentLoadMin); //$NON-NLS-1$
		jSliderLoad.setMinimum(0);
		jSliderLoad.setMaximum(currentLoadMin);
		jSliderLoad.setMinorTickSpacing(50);
		jSliderLoad.setMajorTickSpacing(500);
		jTextFieldUnload.setText("" + currentUnloadMin); //$NON-NLS-1$
		jSliderUnload.setMinimum(0);
		jSliderUnload.setMaximum(currentUnloadMin);
		jSliderUnload.setMinorTickSpacing(50);
		jSliderUnload.setMajorTickSpacing(500);
		jSpinnerCells.setValue(new Integer(cells));
		// The voltage shown is U_LOAD_MAX for the type that alc reports on the selected channel,
		// formatted by Convert.voltage2HR.
		jTextFieldVoltage.setText(Convert.voltage2HR(DeviceParams.U_LOAD_MAX[alc.getChannel(channel).getType()]));
		jTextFieldBreak.setText("" + breakLU); //$NON-NLS-1$
		jSliderLoad.setValue(currentLoadMin);
		jSliderUnload.setValue(currentUnloadMin);
		jPanelFullFactor.setFactor(factor); // 100=1.00Imax 250=2,5Imax
	}

	/**
	 * Runs checkValues first, so the currents sent are already clamped. Then the flags are rebuilt
	 * from the checkboxes and a busy channel must be confirmed.
	 */
	void jButtonStart_actionPerformed() {
		checkValues();
		flags = 0;
		// Bit 0 is set only on channel 1, even if the activator box stays ticked.
		if (((jCheckBoxActivator.isSelected()) & (channel == 1))) {
			flags++;
		}
		if (jCheckBoxTemperature.isSelected()) {
			flags += 2;
		}
		boolean startAction = false;

		// If getFunction returns 0, the start proceeds at once. Any other value shows a yes/no
		// warning naming the current function; on yes, startFunction(channel, 1) is sent first. On
		// no, nothing is sent and the dialog stays open.
		if (alc.getChannel(channel).getFunction() == 0) {
			startAction = true;
		} else {
			if (JOptionPane.showConfirmDialog(this,
					Messages.getString("StartAction.48") + (channel + 1) + Messages.getString("StartAction.49") + alc.getChannel(channel).getFunctionName() + Messages.getString("StartAction.50"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					Messages.getString("StartAction.51"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) { //$NON-NLS-1$
				alc.startFunction(channel, 1); // Irgendeine Funktion beenden
				startAction = true;
			}
		}
		if (startAction) {
			// Polling is switched off, then the thread handling the click sleeps one second before
			// the new parameters are sent. The dialog does not respond during that second.
			alc.enableGetDataALC(false);
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
                logger.error("", e);
			}
			// The factor panel is read here, so its current setting is used even if no checkValues
			// call followed the edit.
			factor = jPanelFullFactor.getFactor();
			// Currents and formCurrent are multiplied by 10 and capacity by 10000; capacity 2000
			// goes out as 20000000 and a load of 400 as 4000. jButtonChooseDB_actionPerformed
			// divides stored values by the same factors. The argument 40 + channel and the
			// trailing zeros are passed as they are.
			alc
					.getChannel(channel)
					.setParams(channel, 40 + channel, teltaTro, cells, currentUnload * 10, currentLoad * 10,
							capacity * 10000, function, formCurrent * 10, breakLU, flags, factor, 0, 0);
			// The channel object is started and then passed to setChannelParams. Only after both
			// calls return are the fields reset and the dialog hidden.
			alc.getChannel(channel).startVorgang();
			alc.setChannelParams(alc.getChannel(channel));
			setDefaults();
			this.setVisible(false);
		}
	}

	/**
	 * Fills the combo with 40 summaries when accuDB is set, so each index equals its database
	 * slot. When accuDB is null the list stays empty.
	 */
	public void createNewList() {
		jComboBoxDB.removeAllItems();
		if (alc.accuDB != null) {
			for (int i = 0; i < 40; i++) {
				jComboBoxDB.addItem(alc.getAccuDB()[i].getSummery());
			}
		}
	}

	/**
	 * Channel, Type and Action re-read the matching panel into its field. Forming derives
	 * formCurrent. Each then runs checkValues, and any other property name is ignored.
	 */
	void newValue(PropertyChangeEvent e) {
		String valueChanged = e.getPropertyName();
		if (valueChanged == "Channel") { //$NON-NLS-1$
			channel = panelChannel.getChannel();
			checkValues();
		}
		if (valueChanged == "Type") { //$NON-NLS-1$
			teltaTro = panelTeltaTro.getType();
			checkValues();
		}
		if (valueChanged == "Action") { //$NON-NLS-1$
			function = panelAction.getFunction(); // Unload=2;Load=1;Cycle=3;Formation=6
			checkValues(); // Betroffene Stellen neu berechnen
		}
		if (valueChanged == "Forming") {
			// Example: capacity 2000 with a forming divisor of 10 gives 200. checkValues
			// recomputes and clamps this value again right after.
			formCurrent = capacity / panelForm.getForming();
			checkValues();
		}
	}

	/**
	 * Copies a database entry into the dialog. Entries typed 0xFF are refused. So is any entry
	 * whose U_LOAD_MAX times cell count exceeds maxVoltage from the last checkValues.
	 */
	void jButtonChooseDB_actionPerformed(ActionEvent e) {
		int accuIndex = jComboBoxDB.getSelectedIndex();
		if (alc.accuDB[accuIndex].getType() != 0xFF) {
			// Example: with maxVoltage 30000, an entry with 10 cells is refused when its type's
			// U_LOAD_MAX is above 3000.
			if (maxVoltage < DeviceParams.U_LOAD_MAX[alc.accuDB[accuIndex].getType()]
					* alc.accuDB[accuIndex].getCells()) {
				JOptionPane.showMessageDialog(this, Messages.getString("StartAction.56"), Messages.getString("StartAction.82"), //$NON-NLS-1$ //$NON-NLS-2$
						JOptionPane.ERROR_MESSAGE);
			} else {
				teltaTro = alc.accuDB[accuIndex].getType();
				// Stored currents are divided by 10 and capacity by 10000, the reverse of the
				// scaling applied at start.
				currentLoad = (alc.accuDB[accuIndex].chargeCurrent) / 10;
				currentUnload = (alc.accuDB[accuIndex].getDischargeCurrent()) / 10;
				capacity = (alc.accuDB[accuIndex].getCapacity()) / 10000;
				breakLU = alc.accuDB[accuIndex].getBreakLoadUnload();
				cells = alc.accuDB[accuIndex].getCells();
				// Restores the broad caps so checkValues can recompute the real limits for the new
				// type, cells and capacity.
				currentLoadMax = 5000;
				currentUnloadMax = 5000;
				panelTeltaTro.setType(teltaTro);
				jTextFieldCapacity.setText(capacity + ""); //$NON-NLS-1$
				jTextFieldBreak.setText(breakLU + ""); //$NON-NLS-1$
				flags = alc.accuDB[accuIndex].getFlags();
				factor = alc.accuDB[accuIndex].getLoadFactor();
				jPanelFullFactor.setFactor(factor); // 100=1.00Imax 250=2,5Imax
				// On channel 0 the temperature option is ticked when the stored charge current is
				// above 1C; for capacity 2000, a current of 2500 ticks it. checkValues unticks it
				// again for types other than NiCd, NiMH and LiFePo.
				if (channel == 0) {
					jCheckBoxTemperature.setEnabled(true);
					jCheckBoxTemperature.setSelected(currentLoad > capacity);
				}
				checkValues();
			}
		} else {
			JOptionPane.showMessageDialog(this, Messages.getString("StartAction.60"), Messages.getString("StartAction.61"), //$NON-NLS-1$ //$NON-NLS-2$
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Reads the cell count from the spinner. This display uses Convert.Utypes of the type panel's
	 * selection, while checkValues writes the same field from the teltaTro field.
	 */
	void jSpinnerCells_stateChanged(ChangeEvent e) {
		cells = Integer.parseInt(jSpinnerCells.getValue().toString());
		jTextFieldVoltage.setText("" + Convert.voltageShort2HR(cells * Convert.Utypes[panelTeltaTro.getType()])); //$NON-NLS-1$
		checkValues();
	}

	/**
	 * Non-numeric text leaves tmp at -1, so it fails the range test like a value below the
	 * minimum. On failure, an error is shown, the field is reset to the minimum and refocused, and
	 * capacity keeps its old value. On success, checkValues runs; capacity then matches the text,
	 * so checkValues does not call back here.
	 */
	void jTextFieldCapacity_actionPerformed() {
		int tmp = -1;
		try {
			tmp = Integer.parseInt(jTextFieldCapacity.getText());
		} catch (NumberFormatException ex) {
            logger.error("Numberformat is incorrect", ex);
		}
		int capacityMIN = (channel > 1) ? 40 : 200;
		if ((tmp < capacityMIN) | (tmp > 200000)) {
			JOptionPane.showMessageDialog(this, Messages.getString("StartAction.63") + capacityMIN + Messages.getString("StartAction.64"), Messages.getString("StartAction.65"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					JOptionPane.ERROR_MESSAGE);
			jTextFieldCapacity.setText(("" + capacityMIN)); //$NON-NLS-1$
			jTextFieldCapacity.requestFocus();
			jTextFieldCapacity.selectAll();
		} else {
			capacity = tmp;
			checkValues();
		}
	}

	/**
	 * Accepts 0..60 and stores it in breakLU. Non-numeric or out-of-range text shows an error,
	 * resets the field to 0 and keeps breakLU unchanged.
	 */
	void jTextFieldBreak_focusLost() {
		int tmp = -1;
		try {
			tmp = Integer.parseInt(jTextFieldBreak.getText());
		} catch (NumberFormatException ex) {
            logger.error("Numberformat is incorrect", ex);
		}
		if ((tmp < 0) | (tmp > 60)) {
			JOptionPane.showMessageDialog(this, Messages.getString("StartAction.67"), Messages.getString("StartAction.68"), //$NON-NLS-1$ //$NON-NLS-2$
					JOptionPane.ERROR_MESSAGE);
			jTextFieldBreak.setText("0"); //$NON-NLS-1$
			jTextFieldBreak.requestFocus();
			jTextFieldBreak.selectAll();
		} else {
			breakLU = tmp;
			checkValues();
		}
	}

	/**
	 * The range comes from the last checkValues. Invalid text is replaced by the slider's value,
	 * which still holds the last accepted or clamped current. Valid text moves the slider and sets
	 * currentLoad without calling checkValues.
	 */
	void jTextFieldLoad_focusLost() {
		int load = -1;
		try {
			load = Integer.parseInt(jTextFieldLoad.getText());
		} catch (NumberFormatException ex) {
            logger.error("Numberformat is incorrect", ex);
		}
		if ((load < currentLoadMin) | (load > currentLoadMax)) {
			JOptionPane.showMessageDialog(this, Messages.getString("StartAction.70") + currentLoadMin
					+ Messages.getString("StartAction.71") + currentLoadMax + Messages.getString("StartAction.72"), Messages.getString("StartAction.73"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			jTextFieldLoad.setText(("" + jSliderLoad.getValue())); //$NON-NLS-1$
			jTextFieldLoad.requestFocus();
			jTextFieldLoad.selectAll();
		} else {
			jSliderLoad.setValue(load);
			currentLoad = load;
		}
	}

	/**
	 * Same pattern as the load field, using the unload limits and slider.
	 */
	void jTextFieldUnload_focusLost() {
		int unload = -1;
		try {
			unload = Integer.parseInt(jTextFieldUnload.getText());
		} catch (NumberFormatException ex) {
            logger.error("Numberformat is incorrect", ex);
		}
		if ((unload < currentUnloadMin) | (unload > currentUnloadMax)) {
			JOptionPane.showMessageDialog(this, Messages.getString("StartAction.75") + currentUnloadMin
					+ Messages.getString("StartAction.76") + currentUnloadMax + Messages.getString("StartAction.77"), Messages.getString("StartAction.78"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			jTextFieldUnload.setText(("" + jSliderUnload.getValue())); //$NON-NLS-1$
			jTextFieldUnload.requestFocus();
			jTextFieldUnload.selectAll();
		} else {
			jSliderUnload.setValue(unload);
			currentUnload = unload;
		}
	}

	/**
	 * The order matters. Channel limits are reset first. Capacity is revalidated and the cell
	 * count capped, then the charge cap is worked out from type and power, then the discharge cap,
	 * then the forming current, and last the C-rate button states.
	 */
	void checkValues() {
		int currentTMP = 0;
		// The charge factor panel's upper limit is taken from the device for the current type.
		jPanelFullFactor.setMaxFactor(alc.device.getFull(teltaTro));
		// The temperature option is offered only on channel 0 for NiCd, NiMH and LiFePo. Otherwise
		// it is unticked and disabled, so flag bit 1 cannot be sent.
		if ((channel == 0)
				& ((Convert.typeNames[teltaTro].equals("NiCd") || Convert.typeNames[teltaTro].equals("NiMH")) | Convert.typeNames[teltaTro] //$NON-NLS-1$ //$NON-NLS-2$
						.equals("LiFePo"))) { //$NON-NLS-1$
			jCheckBoxTemperature.setEnabled(true);
		} else {
			jCheckBoxTemperature.setSelected(false);
			jCheckBoxTemperature.setEnabled(false);
		}
		// The activator is offered only for Pb on channel 1 when function is not 2. Otherwise
		// flags becomes 0, which also drops flags loaded from a database entry.
		if (Convert.typeNames[teltaTro].equals("Pb") & (channel == 1) & (function != 2)) { //$NON-NLS-1$
			jCheckBoxActivator.setEnabled(true);
			jCheckBoxActivator.setSelected(flags > 0);
		} else {
			jCheckBoxActivator.setSelected(false);
			jCheckBoxActivator.setEnabled(false);
			flags = 0;
		}
		// Channels 0 and 1 allow up to 30000 for voltage and 40..5000 for current. Higher channels
		// allow 15000 and 8..1000. The maximums are reset here on every call, before the type and
		// capacity caps lower them.
		if (channel < 2) {
			maxVoltage = 30000;
			currentLoadMax = 5000;
			currentUnloadMax = 5000;
			currentLoadMin = 40;
			currentUnloadMin = 40;
		} else {
			maxVoltage = 15000;
			currentLoadMax = 1000;
			currentUnloadMax = 1000;
			currentLoadMin = 8;
			currentUnloadMin = 8;
		}
		// setAllowedList can change the panel's selected function for the new type, so function is
		// read again afterwards.
		panelAction.setAllowedList(teltaTro);
		function = panelAction.getFunction(); // Unload=2;Load=1;Cycle=3;Formation=6
		if ((function == 1) || (function == 2)) { // Laden oder entladen
		}
		// Reruns the capacity handler, and possibly its error dialog, when the text differs from
		// capacity or capacity is below the channel minimum. Example: 40 accepted on channel 2,
		// then channel 0 selected.
		int tmp = -1; // Kapazität
		try {
			tmp = Integer.parseInt(jTextFieldCapacity.getText());
		} catch (NumberFormatException ex) {
            logger.error("Numberformat is incorrect", ex);
		}
		if ((capacity != tmp) | (capacity < ((channel > 1) ? 40 : 200))) {
			jTextFieldCapacity_actionPerformed();
		}
		// Example: maxVoltage 30000 and a U_LOAD_MAX entry of 4200 give 7 cells at most. A higher
		// count is lowered, and the spinner model is rebuilt with that bound.
		int maxCells = maxVoltage / DeviceParams.U_LOAD_MAX[teltaTro];
		if (cells > maxCells) {
			cells = maxCells;
		}
		jTextFieldVoltage.setText(Convert.voltageShort2HR(cells * Convert.Utypes[teltaTro]));
		jSpinnerCells.setModel(new SpinnerNumberModel(cells, 1, maxCells, 1));
		// Charge cap by type. NiCd, NiMH and LiFePo allow 4C with the temperature option and 1C
		// without it. The Li-4.x types allow 1C, Pb allows C/2, and any other type 1C. Example: Pb
		// with capacity 2000 limits currentLoadMax to 1000.
		if (Convert.typeNames[teltaTro].equals("NiCd") || Convert.typeNames[teltaTro].equals("NiMH")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (jCheckBoxTemperature.isSelected()) {
				currentTMP = capacity * 4;
			} else {
				currentTMP = capacity;
			}
		} else if ((Convert.typeNames[teltaTro].equals("Li-4.1") || Convert.typeNames[teltaTro].equals("Li-4.2")) || Convert.typeNames[teltaTro] //$NON-NLS-1$ //$NON-NLS-2$
				.equals("Li-4.35")) { //$NON-NLS-1$
			currentTMP = capacity;
		} else if (Convert.typeNames[teltaTro].equals("Pb")) { //$NON-NLS-1$
			currentTMP = capacity / 2;
		} else if (Convert.typeNames[teltaTro].equals("LiFePo")) { //$NON-NLS-1$
			if (jCheckBoxTemperature.isSelected()) {
				currentTMP = capacity * 4;
			} else {
				currentTMP = capacity;
			}
		} else
			currentTMP = capacity;
		if (currentTMP < currentLoadMax) {
			currentLoadMax = currentTMP;
		}
		if (channel < 2) {
			// On channels 0 and 1, 4000000 is divided by cells times U_LOAD_MAX and then
			// multiplied by 10, which truncates to a multiple of 10. With a product of 30000 this
			// gives 133 * 10 = 1330.
			currentTMP = ((40 * 100000) / (cells * DeviceParams.U_LOAD_MAX[teltaTro])) * 10;
			if (currentTMP < currentLoadMax) {
				currentLoadMax = currentTMP;
			}
		}
		// The current is cut to the maximum first, then the maximum is raised to the minimum, then
		// the current is raised to the minimum. When the caps fall below currentLoadMin, both
		// values end at currentLoadMin.
		if (currentLoad > currentLoadMax) {
			currentLoad = currentLoadMax;
		}
		if (currentLoadMax < currentLoadMin) {
			currentLoadMax = currentLoadMin;
		}
		if (currentLoad < currentLoadMin) {
			currentLoad = currentLoadMin;
		}
		// Rounds the slider maximum up to the next hundred: 1330 becomes 1400 and 1300 stays 1300.
		// Major and minor ticks are a fifth and a twentieth of it, here 280 and 70.
		int max = 100 * ((currentLoadMax / 100) + ((currentLoadMax % 100 == 0) ? 0 : 1));
		jSliderLoad.setMaximum(max);
		jSliderLoad.setValue(currentLoad);
		jTextFieldLoad.setText("" + currentLoad); //$NON-NLS-1$
		jSliderLoad.setMajorTickSpacing(max / 5);
		jSliderLoad.setMinorTickSpacing(max / 20);
		// With the label table cleared and labels painted, JSlider builds a new standard table
		// from the new major spacing. Otherwise the labels for the old range would remain.
		jSliderLoad.setLabelTable(null);
		jSliderLoad.setPaintLabels(true);

		// ****************** Entladestrom C Factor ******************************
		currentTMP = (capacity / 10) * Convert.typeDischargeMax[teltaTro];
		if (currentUnloadMax > currentTMP) {
			currentUnloadMax = currentTMP;
		}
		currentTMP = ((40 * 100000) / (cells * DeviceParams.U_LOAD_MAX[teltaTro])) * 10;
		if (currentUnloadMax > currentTMP) {
			currentUnloadMax = currentTMP;
		}
		// Same clamp order as for charging, so a cap below currentUnloadMin leaves both values at
		// the minimum.
		if (currentUnload > currentUnloadMax) {
			currentUnload = currentUnloadMax;
		}
		if (currentUnloadMax < currentUnloadMin) {
			currentUnloadMax = currentUnloadMin;
		}
		if (currentUnload < currentUnloadMin) {
			currentUnload = currentUnloadMin;
		}
		max = 100 * ((currentUnloadMax / 100) + ((currentUnloadMax % 100 == 0) ? 0 : 1));
		jSliderUnload.setMaximum(max);
		jSliderUnload.setValue(currentUnload);
		jTextFieldUnload.setText("" + currentUnload); //$NON-NLS-1$
		jSliderUnload.setMajorTickSpacing(max / 5);
		jSliderUnload.setMinorTickSpacing(max / 20);
		jSliderUnload.setLabelTable(null);
		jSliderUnload.setPaintLabels(true);
		// ******************** Formierstrom *********************************************
		formCurrent = (capacity / panelForm.getForming());
		if (formCurrent < currentLoadMin) {
			formCurrent = currentLoadMin;
		}
		if (formCurrent > currentLoadMax) {
			formCurrent = currentLoadMax;
		}
		// The forming panel is enabled only for function 6, and is then told the charge limits and
		// capacity to display.
		if (function == 6) {
			panelForm.setState(true);
			panelForm.setFormLabel(currentLoadMin, currentLoadMax, capacity);
		} else
			panelForm.setState(false);
		currentTMP = ((40 * 100000) / (cells * DeviceParams.U_LOAD_MAX[teltaTro])) * 10;
		if (formCurrent > currentTMP) {
			formCurrent = currentTMP;
		}
		// *************************** Buttons *********************************************
		jButtonLoad4C.setEnabled(capacity * 4 <= currentLoadMax);
		jButtonLoad2C.setEnabled(capacity * 2 <= currentLoadMax);
		jButtonLoad1C.setEnabled(capacity <= currentLoadMax);
		jButtonLoadC2.setEnabled(capacity / 2 <= currentLoadMax);
		jButtonLoadC3.setEnabled(capacity / 3 <= currentLoadMax);
		jButtonLoadC5.setEnabled(capacity / 5 <= currentLoadMax);
		jButtonLoadC10.setEnabled(capacity / 10 <= currentLoadMax);
		jButtonLoadC20.setEnabled(capacity / 20 <= currentLoadMax);

		jButtonUnload4C.setEnabled(capacity * 4 <= currentUnloadMax);
		jButtonUnload2C.setEnabled(capacity * 2 <= currentUnloadMax);
		jButtonUnload1C.setEnabled(capacity <= currentUnloadMax);
		jButtonUnloadC2.setEnabled(capacity / 2 <= currentUnloadMax);
		jButtonUnloadC3.setEnabled(capacity / 3 <= currentUnloadMax);
		jButtonUnloadC5.setEnabled(capacity / 5 <= currentUnloadMax);
		jButtonUnloadC10.setEnabled(capacity / 10 <= currentUnloadMax);
		jButtonUnloadC20.setEnabled(capacity / 20 <= currentUnloadMax);
	}

	/**
	 * Stores only bit 0, so any bit 1 is dropped. The start handler rebuilds bit 1 from the
	 * temperature box anyway.
	 */
	void jCheckBoxActivator_actionPerformed(ActionEvent e) {
		flags = (jCheckBoxActivator.isSelected()) ? 1 : 0;
	}
}
