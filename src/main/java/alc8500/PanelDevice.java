/*
 * Builds a Swing panel that edits the charge settings for one accu type, picked by the index
 * teltaTro, and keeps them in step with alc.device. The constructor reads the device values,
 * builds the widgets in initPanelDevice and then loads them with setTypesValues, which must come
 * after setup because the slider ranges and listeners are created there. Slider listeners copy
 * each value into the fields dischargeEnd, dischargeDelta, load and trickle and into the read-only
 * text fields; for types other than NiCd and NiMH they also keep trickle below load. Nothing
 * reaches the device until getValues copies the fields and spinner values back, and
 * setDefaultValues resets only the panel.
 */
package alc8500;

import Communication.Comm;
import Communication.Convert;
import Communication.DeviceParams;

import teltaTro.NickelCadmium;
import teltaTro.NickelMetallHybrid;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for Init-Options
 */
public class PanelDevice extends JPanel {
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(PanelChannel.class);
	private static final long serialVersionUID = 1L;
    private TitledBorder titledBorder4;
    private JSlider jSliderDischargeEnd = new JSlider();
    private JLabel jLabeldischargeEnd = new JLabel();
    private JTextField jTextFieldDischargeEnd = new JTextField();
    private JLabel jLabelCycle = new JLabel();
    private JTextField jTextFieldDischargeDelta = new JTextField();
    /**
     * Its value is stored as cycle_nc or cycle_nimh by getValues, while jSpinnerCycleForm goes to
     * form_nc or form_nimh.
     */
    private JSpinner jSpinnerCycle = new JSpinner();
    private JSpinner jSpinnerCycleForm = new JSpinner();
    private JLabel jLabelCycleForm = new JLabel();
    private JLabel jLabeldischargeDelta = new JLabel();
    private JSlider jSliderDischargeDelta = new JSlider();
    private JLabel jLabelBreakLE = new JLabel();
    private JSpinner jSpinnerBreakLE = new JSpinner();

    /**
     * The device object on this connection is read when the panel is built and written only by
     * getValues.
     */
    public Comm alc;
    /**
     * Index of the accu type; it selects the name in Convert.typeNames and the entry in each
     * per-type array of DeviceParams and alc.device used here.
     */
    private int teltaTro = 0;
    /**
     * Discharge-end value in mV, kept equal to the slider by its listener and stored into
     * u_discharge by getValues.
     */
    private int dischargeEnd = 0;
    /**
     * Raw slider step for the -dU threshold; only NiCd and NiMH set it, so other types keep 0
     * here, and getValues writes it back only for those two.
     */
    private int dischargeDelta = 0;

    /**
     * Values in mV that mirror the load and trickle sliders; the constructor seeds both from
     * u_load, and setTypesValues then replaces them with getUload and getUtrickle.
     */
    public int load = 0;
    public int trickle = 0;

    private JLabel jLabelLoad = new JLabel();
    private JTextField jTextFieldLoad = new JTextField();
    private JLabel jLabelTrickle = new JLabel();
    private JTextField jTextFieldTrickle = new JTextField();
    private JSlider jSliderLoad = new JSlider();
    private JSlider jSliderTrickle = new JSlider();

    public PanelDevice(Comm alc, int teltaTro) {
        this.alc = alc;
        this.teltaTro = teltaTro;
        this.dischargeEnd = alc.device.getDischargeVoltage(teltaTro);
        if (Convert.typeNames[teltaTro].equals("NiCd")) {
            this.dischargeDelta = alc.device.delta_nc;
        }
        if (Convert.typeNames[teltaTro].equals("NiMH")) {
            this.dischargeDelta = alc.device.delta_nimh;
        }

        load = alc.device.u_load[teltaTro];
        trickle = alc.device.u_load[teltaTro];

        // If setup fails, the error is only logged and setTypesValues still runs on whatever
        // widgets were configured.
        try {
            initPanelDevice();
        } catch (Exception ex) {
            logger.error("Error while init PanelDevice ", ex);
        }
        setTypesValues();
    }

    /**
     * Listeners are attached before the slider ranges are set, so a setMinimum or setMaximum that
     * moves a slider's value already fires them and overwrites the mirrored fields; setTypesValues
     * resets those fields afterwards.
     */
    void initPanelDevice() throws Exception {
        titledBorder4 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)),
                Messages.getString("PanelDevice.0")); //$NON-NLS-1$
        titledBorder4.setTitleColor(Color.BLUE);
        this.setBorder(titledBorder4);
        this.setMinimumSize(new Dimension(10, 10));
        this.setPreferredSize(new Dimension(650, 400));
        // Both cycle spinners start at CYCLE_FORM_MIN and step by 1 within the CYCLE_FORM bounds;
        // their real values are loaded by setTypesValues.
        jSpinnerCycle.setModel(new SpinnerNumberModel(DeviceParams.CYCLE_FORM_MIN, DeviceParams.CYCLE_FORM_MIN, DeviceParams.CYCLE_FORM_MAX, 1));
        jSpinnerCycleForm.setModel(new SpinnerNumberModel(DeviceParams.CYCLE_FORM_MIN, DeviceParams.CYCLE_FORM_MIN, DeviceParams.CYCLE_FORM_MAX, 1));
        jSliderDischargeEnd.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                jTextFieldDischargeEnd.setText(jSliderDischargeEnd.getValue() + " mV"); //$NON-NLS-1$
                dischargeEnd = jSliderDischargeEnd.getValue();
            }
        });

        jSliderLoad.addChangeListener(new ChangeListener() {
            @Override
			public void stateChanged(ChangeEvent e) {
                jTextFieldLoad.setText(jSliderLoad.getValue() + " mV"); //$NON-NLS-1$
                load = jSliderLoad.getValue();
                // For types other than NiCd and NiMH, moving load down to or below trickle pulls
                // trickle to 10 below load; for example, load 500 with trickle 500 sets trickle to
                // 490, and the trickle listener then sees 490 < 500 and stops.
                if (load <= trickle & !Convert.typeNames[teltaTro].equals("NiCd")&& !Convert.typeNames[teltaTro].equals("NiMH")) { //$NON-NLS-1$ //$NON-NLS-2$
                    trickle = load - 10;
                    jTextFieldTrickle.setText(trickle + " mV"); //$NON-NLS-1$
                    // setValue clamps to the trickle slider's range and fires its listener only
                    // when the value changes, so trickle ends as the slider value, which may
                    // differ from load - 10.
                    jSliderTrickle.setValue(trickle);
                }
            }
        });

        jSliderTrickle.addChangeListener(new ChangeListener() {
            @Override
			public void stateChanged(ChangeEvent e) {
                jTextFieldTrickle.setText(jSliderTrickle.getValue() + " mV"); //$NON-NLS-1$
                trickle = jSliderTrickle.getValue();
                // Raising trickle to or above load sets load equal to trickle, and the load
                // listener then pushes trickle back 10 below it; traced, load 500 with trickle
                // dragged to 520 gives load 520 and then trickle 510, as long as both values fit
                // in their slider ranges.
                if (trickle >= load & !Convert.typeNames[teltaTro].equals("NiCd")&& !Convert.typeNames[teltaTro].equals("NiMH")) { //$NON-NLS-1$ //$NON-NLS-2$
                    load = trickle;
                    jTextFieldLoad.setText(load + " mV"); //$NON-NLS-1$
                    jSliderLoad.setValue(load);
                }
            }
        });


        // Column 0 holds the labels and the read-only value fields, and each slider spans columns
        // 1 to 3 over two rows; rows 4 and 5 place the three spinner labels above their spinners
        // side by side.
        this.setLayout(new GridBagLayout());
        jSliderDischargeEnd.setMinimumSize(new Dimension(600, 47));
        jSliderDischargeEnd.setPreferredSize(new Dimension(600, 47));
        jSliderTrickle.setMinimumSize(new Dimension(600, 47));
        jSliderTrickle.setPreferredSize(new Dimension(600, 47));
        jSliderLoad.setMinimumSize(new Dimension(600, 47));
        jSliderLoad.setPreferredSize(new Dimension(600, 47));
        jLabeldischargeEnd.setText(Messages.getString("PanelDevice.2")); //$NON-NLS-1$
        jTextFieldDischargeEnd.setMaximumSize(new Dimension(100, 20));
        jTextFieldDischargeEnd.setMinimumSize(new Dimension(70, 20));
        jTextFieldDischargeEnd.setPreferredSize(new Dimension(70, 20));
        jTextFieldLoad.setMaximumSize(new Dimension(100, 20));
        jTextFieldLoad.setMinimumSize(new Dimension(70, 20));
        jTextFieldLoad.setPreferredSize(new Dimension(70, 20));
        jTextFieldTrickle.setMaximumSize(new Dimension(100, 20));
        jTextFieldTrickle.setMinimumSize(new Dimension(70, 20));
        jTextFieldTrickle.setPreferredSize(new Dimension(70, 20));
        jTextFieldDischargeEnd.setEditable(false);
        jTextFieldDischargeEnd.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldLoad.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldTrickle.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCycle.setText(Messages.getString("PanelDevice.4")); //$NON-NLS-1$
        jTextFieldDischargeDelta.setMaximumSize(new Dimension(100, 20));
        jTextFieldDischargeDelta.setMinimumSize(new Dimension(70, 20));
        jTextFieldDischargeDelta.setPreferredSize(new Dimension(70, 20));
        jTextFieldDischargeDelta.setEditable(false);
        jTextFieldDischargeDelta.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCycleForm.setText(Messages.getString("PanelDevice.6")); //$NON-NLS-1$

        jLabeldischargeDelta.setText(Messages.getString("PanelDevice.7")); //$NON-NLS-1$
        jSliderDischargeDelta.setMinimumSize(new Dimension(600, 47));
        jSliderDischargeDelta.setPreferredSize(new Dimension(600, 47));
        jSliderDischargeDelta.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The slider and dischargeDelta keep the raw step value; only the text shows it as
                // a percentage through Convert.percentDU.
                jTextFieldDischargeDelta.setText(Convert.percentDU(jSliderDischargeDelta.getValue()) + " % -dU"); //$NON-NLS-1$
                dischargeDelta = jSliderDischargeDelta.getValue();
            }
        });

        jLabelBreakLE.setText(Messages.getString("PanelDevice.9")); //$NON-NLS-1$
        jLabelLoad.setText(Messages.getString("PanelDevice.10")); //$NON-NLS-1$
        jTextFieldLoad.setMinimumSize(new Dimension(90, 20));
        jTextFieldLoad.setPreferredSize(new Dimension(90, 20));

        jLabelTrickle.setText(Messages.getString("PanelDevice.11")); //$NON-NLS-1$
        jTextFieldTrickle.setMinimumSize(new Dimension(90, 20));
        jTextFieldTrickle.setPreferredSize(new Dimension(90, 20));
        jTextFieldLoad.setEditable(false);
        jTextFieldTrickle.setEditable(false);

        // The break spinner allows 0 to 60 in steps of 1; its start value comes from getBreakLE in
        // setTypesValues.
        jSpinnerBreakLE.setModel(new SpinnerNumberModel(0, 0, 60, 1));
        // The discharge-end range comes from the per-type U_MIN and U_MAX entries.
        jSliderDischargeEnd.setMaximum(DeviceParams.U_MAX[teltaTro]);
        jSliderDischargeEnd.setMinimum(DeviceParams.U_MIN[teltaTro]);
        jSliderDischargeEnd.setPaintLabels(true);
        jSliderDischargeEnd.setPaintTicks(true);

        // LiFePo gets major ticks every 100 instead of 50; the minor spacing is 10 for every type.
        if (Convert.typeNames[teltaTro].equals("LiFePo")) { //$NON-NLS-1$
            jSliderDischargeEnd.setMajorTickSpacing(100);
            jSliderDischargeEnd.setMinorTickSpacing(10);
        } else {
            jSliderDischargeEnd.setMajorTickSpacing(50);
            jSliderDischargeEnd.setMinorTickSpacing(10);
        }

        jSliderLoad.setMaximum(DeviceParams.U_LOAD_MAX[teltaTro]);
        jSliderLoad.setMinimum(DeviceParams.U_LOAD_MIN[teltaTro]);
        jSliderLoad.setPaintLabels(true);
        jSliderLoad.setPaintTicks(true);
        jSliderLoad.setMajorTickSpacing(50);
        jSliderLoad.setMinorTickSpacing(10);

        jSliderTrickle.setMaximum(DeviceParams.U_TRICKLE_MAX[teltaTro]);
        jSliderTrickle.setMinimum(DeviceParams.U_TRICKLE_MIN[teltaTro]);
        jSliderTrickle.setPaintLabels(true);
        jSliderTrickle.setPaintTicks(true);
        jSliderTrickle.setMajorTickSpacing(50);
        jSliderTrickle.setMinorTickSpacing(10);

        this.add(jLabeldischargeEnd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(20, 10, 5, 5), 0, 0));
        this.add(jTextFieldDischargeEnd, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 10, 10, 5), 0, 0));
        // Only this slider has horizontal weight 5.0, so extra width goes to the columns it spans.
        this.add(jSliderDischargeEnd, new GridBagConstraints(1, 0, 3, 2, 5.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(20, 5, 10, 10), 0, 0));

        this.add(jSpinnerCycle, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 20, 10), 0, 0));
        this.add(jLabelCycleForm, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(20, 10, 5, 5), 0, 0));

        this.add(jLabeldischargeDelta, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(20, 10, 5, 5), 0, 0));
        this.add(jTextFieldDischargeDelta, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 10, 10, 5), 0, 0));
        this.add(jSliderDischargeDelta, new GridBagConstraints(1, 2, 3, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(20, 5, 10, 10), 0, 0));

        this.add(jLabelCycle, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(20, 20, 5, 5), 0, 0));
        this.add(jSpinnerCycleForm, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 20, 10), 0, 0));
        this.add(jLabelBreakLE, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(20, 20, 5, 5), 0, 0));
        this.add(jSpinnerBreakLE, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(5, 5, 20, 10), 0, 0));

        this.add(jLabelLoad, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        this.add(jTextFieldLoad, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        this.add(jSliderLoad, new GridBagConstraints(1, 6, 3, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(5, 5, 10, 10), 0, 0));

        this.add(jLabelTrickle, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.NONE, new Insets(20, 5, 0, 5), 0, 0));
        this.add(jTextFieldTrickle, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        this.add(jSliderTrickle, new GridBagConstraints(1, 8, 3, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(20, 5, 10, 10), 0, 0));
    }

    /**
     * Set the right values and enable/disable items on change of acc_type
     */
    void setTypesValues() {

        // Delta and cycle controls are disabled for every type except NiCd; the NiMH branch below
        // enables them again, so they are active only for NiCd and NiMH.
        if (!Convert.typeNames[teltaTro].equals("NiCd")) { //$NON-NLS-1$
            jSliderDischargeDelta.setEnabled(false);
            jTextFieldDischargeDelta.setEnabled(false);
            jLabeldischargeDelta.setEnabled(false);
            jSpinnerCycle.setEnabled(false);
            jSpinnerCycleForm.setEnabled(false);
            jLabelCycle.setEnabled(false);
            jLabelCycleForm.setEnabled(false);
        }
        // For NiCd the delta slider gets the NiCd range and ticks, and the spinners load the NiCd
        // counters; the load and trickle sliders are hidden, while their labels and text fields
        // stay visible.
        if (Convert.typeNames[teltaTro].equals("NiCd")) { //$NON-NLS-1$
            this.dischargeDelta = alc.device.delta_nc;
            jSliderDischargeDelta.setValue(dischargeDelta);
            jSliderDischargeDelta.setMajorTickSpacing(5);
            jSliderDischargeDelta.setMaximum(NickelCadmium.DELTA_NC_MAX);
            jSliderDischargeDelta.setMinimum(NickelCadmium.DELTA_NC_MIN);
            jSliderDischargeDelta.setMinorTickSpacing(1);
            jSliderDischargeDelta.setPaintTicks(true);

            jSpinnerCycle.setValue(new Integer(alc.device.cycle_nc));
            jSpinnerCycleForm.setValue(new Integer(alc.device.form_nc));
            jSliderTrickle.setVisible(false);
            jSliderLoad.setVisible(false);
        }
        // NiMH gets the same treatment with its own range and counters, and it also re-enables the
        // controls that the first branch disabled.
        if (Convert.typeNames[teltaTro].equals("NiMH")) { //$NON-NLS-1$
            this.dischargeDelta = alc.device.delta_nimh;
            jSliderDischargeDelta.setValue(dischargeDelta);
            jSliderDischargeDelta.setMajorTickSpacing(5);
            jSliderDischargeDelta.setMaximum(NickelMetallHybrid.DELTA_NIMH_MAX);
            jSliderDischargeDelta.setMinimum(NickelMetallHybrid.DELTA_NIMH_MIN);
            jSliderDischargeDelta.setMinorTickSpacing(1);
            jSliderDischargeDelta.setPaintTicks(true);
            jSpinnerCycle.setValue(new Integer(alc.device.cycle_nimh));
            jSpinnerCycleForm.setValue(new Integer(alc.device.form_nimh));
            jSliderTrickle.setVisible(false);
            jSliderLoad.setVisible(false);

            jSliderDischargeDelta.setEnabled(true);
            jTextFieldDischargeDelta.setEnabled(true);
            jLabeldischargeDelta.setEnabled(true);
            jSpinnerCycle.setEnabled(true);
            jSpinnerCycleForm.setEnabled(true);
            jLabelCycle.setEnabled(true);
            jLabelCycleForm.setEnabled(true);

        }
        jSpinnerBreakLE.setValue(new Integer(alc.device.getBreakLE(teltaTro)));

        // These setValue calls can fire the listeners, including the load/trickle cascade for
        // other types, so the assignments below take load, trickle and dischargeEnd straight from
        // the device and the fields match the stored values whatever the sliders did.
        jSliderDischargeEnd.setValue(alc.device.getDischargeVoltage(teltaTro));
        jSliderTrickle.setValue(alc.device.getUtrickle(teltaTro));
        jSliderLoad.setValue(alc.device.getUload(teltaTro));
        this.load = alc.device.getUload(teltaTro);
        this.trickle = alc.device.getUtrickle(teltaTro);
        this.dischargeEnd = alc.device.getDischargeVoltage(teltaTro);
    }

    /**
     * Writes the values of the panel back into the device parameters
     */
    void getValues() {
        // Only this method writes back to alc.device; the spinner values are Integers from
        // SpinnerNumberModel, read through toString and parseInt.
        if (Convert.typeNames[teltaTro].equals("NiCd")) { //$NON-NLS-1$
            alc.device.delta_nc = dischargeDelta;
            alc.device.cycle_nc = Integer.parseInt(jSpinnerCycle.getValue().toString());
            alc.device.form_nc = Integer.parseInt(jSpinnerCycleForm.getValue().toString());
        }
        if (Convert.typeNames[teltaTro].equals("NiMH")) { //$NON-NLS-1$
            alc.device.delta_nimh = dischargeDelta;
            alc.device.cycle_nimh = Integer.parseInt(jSpinnerCycle.getValue().toString());
            alc.device.form_nimh = Integer.parseInt(jSpinnerCycleForm.getValue().toString());
        }
        // The break value and the discharge end are stored for every type.
        alc.device.breakLoadUnload[teltaTro] = Integer.parseInt(jSpinnerBreakLE.getValue().toString());
        alc.device.u_discharge[teltaTro] = dischargeEnd;

        // Load and trickle are written for every type except NiCd, so NiMH stores them even though
        // its sliders are hidden.
        if (!Convert.typeNames[teltaTro].equals("NiCd")) { //$NON-NLS-1$
            alc.device.u_load[teltaTro] = load;
            alc.device.u_trickle[teltaTro] = trickle;
        }
    }

    /**
     *  sets the standardvalues
     */
    void setDefaultValues() {

        // Resets the widgets and fields to the STD constants of DeviceParams, NickelCadmium and
        // NickelMetallHybrid; alc.device changes only if getValues runs afterwards.
        if (Convert.typeNames[teltaTro].equals("NiCd")) { //$NON-NLS-1$
            this.dischargeDelta = NickelCadmium.DELTA_NC_STD;
            jSliderDischargeDelta.setValue(dischargeDelta);
            jSpinnerCycle.setValue(new Integer(DeviceParams.CYCLE_FORM_STD));
            jSpinnerCycleForm.setValue(new Integer(DeviceParams.CYCLE_FORM_STD));
        }
        if (Convert.typeNames[teltaTro].equals("NiMH")) { //$NON-NLS-1$
            this.dischargeDelta = NickelMetallHybrid.DELTA_NIMH_STD;
            jSliderDischargeDelta.setValue(dischargeDelta);
            jSpinnerCycle.setValue(new Integer(DeviceParams.CYCLE_FORM_STD));
            jSpinnerCycleForm.setValue(new Integer(DeviceParams.CYCLE_FORM_STD));
        }
        jSpinnerBreakLE.setValue(new Integer(DeviceParams.BREAK_STD[teltaTro]));
        this.dischargeEnd = DeviceParams.U_STD[teltaTro];
        jSliderDischargeEnd.setValue(this.dischargeEnd);
        // Load is set before trickle; for types other than NiCd and NiMH each setValue can start
        // the cascade that keeps trickle below load, and a trickle value at or above load pushes
        // load up again.
        this.load = DeviceParams.U_LOAD_STD[teltaTro];
        jSliderLoad.setValue(this.load);
        this.trickle = DeviceParams.U_TRICKLE_STD[teltaTro];
        jSliderTrickle.setValue(this.trickle);
        // The texts are set directly because a slider already at its default fires no change
        // event, which would leave the text fields unchanged.
        jTextFieldLoad.setText("" + DeviceParams.U_LOAD_STD[teltaTro] + " mV"); //$NON-NLS-1$
        jTextFieldTrickle.setText("" + DeviceParams.U_TRICKLE_STD[teltaTro] + " mV"); //$NON-NLS-1$
    }
}
