/*
 * Builds a bordered panel that shows three read-only temperature readings beside a picture, and
 * refreshes them from the shared Comm object on request. The constructor stores the Comm and
 * builds every widget once. After that, updateValues only rewrites the text of the three fields,
 * so it needs construction to have completed. Layout uses one GridBagLayout with labels in column
 * 0, values in column 1 and the icon panel in column 2.
 */
package alc8500;

import Communication.Comm;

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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Temperaturanzeige
 *
 */
public class ChannelTemperatures extends JPanel {

    /**
     * Shared by all instances. Setup failures are only logged here, so a panel can appear partly
     * built without any exception reaching the caller.
     */
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(ChannelTemperatures.class);

    private static final long serialVersionUID = 1L;
    /**
     * Holds only the temperature icon. It sits in column 2 of the outer grid and spans five rows.
     */
    private JPanel jPanelGraphics = new JPanel();
    private TitledBorder titledBorderFrame;
    private JLabel labelAkkuTemp, labelCoolerTemp, labelTrafoTemp, labelTempIcon;

    /**
     * Source of the values shown by updateValues. It is read on each refresh, never during
     * construction.
     */
    public Comm alc;

    private JTextField textFieldAkkuTemp, textFieldCoolerTemp, textFieldTrafoTemp;

    /**
     * Konstruktor
     *
     * @param alc
     */
    public ChannelTemperatures(Comm alc) {
        // Stored before the widgets are built, so it is set by the time updateValues can run.
        this.alc = alc;

        // Any exception from the widget setup is logged and swallowed, so the constructor always
        // returns normally.
        try {
            initChannelTemperatures();
        } catch (Exception ex) {
            logger.error("Error while init ChannelTemperatures", ex);
        }
    }

    /**
     * Creates each widget first and places them afterwards, because the add calls need non-null
     * components. The init helpers must therefore run before any add call.
     */
    void initChannelTemperatures() throws Exception {

        this.setLayout(new GridBagLayout());

        titledBorderFrame = new TitledBorder(BorderFactory.createEtchedBorder(
                Color.white, new Color(165, 163, 151)), Messages
                .getString("ChannelTemperatures.0"));
        titledBorderFrame.setTitleColor(Color.BLUE);
        this.setBorder(titledBorderFrame);

        jPanelGraphics.setLayout(new GridBagLayout());

        initLabelTempIcon();
        initLabelAkkuTemp();
        initLabelCoolerTemp();
        initLabelTrafoTemp();

        jPanelGraphics.setMaximumSize(new Dimension(160, 200));

        initTextFieldAkkuTemp();
        initTextFieldCoolerTemp();
        initTextFieldTrafoTemp();

        // Labels take column 0, rows 0 to 2, and align EAST so their text sits against the value
        // fields. A weighty of 1.0 on each row spreads spare height evenly across the rows.
        this.add(labelAkkuTemp, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
                10, 10, 5, 2), 0, 0));
        this.add(labelCoolerTemp, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
                10, 5, 2), 0, 0));
        this.add(labelTrafoTemp, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
                10, 5, 2), 0, 0));
        // A weightx of 1.0 gives all extra width to this column, so columns 0 and 1 keep their
        // preferred widths when the panel grows. BOTH lets the icon panel fill its cell.
        this.add(jPanelGraphics, new GridBagConstraints(2, 0, 1, 5, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(10, 10, 10, 10), 0, 0));
        jPanelGraphics.add(labelTempIcon, new GridBagConstraints(0, 0, 1, 1,
                1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        // Each value field shares the row of its label in column 1. The 100 by 20 minimum set in
        // the init helpers keeps it from collapsing when space is tight.
        this.add(textFieldAkkuTemp, new GridBagConstraints(1, 0, 1, 1, 0.0,
                1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(10, 5, 5, 5), 0, 0));
        this.add(textFieldCoolerTemp, new GridBagConstraints(1, 1, 1, 1, 0.0,
                1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        this.add(textFieldTrafoTemp, new GridBagConstraints(1, 2, 1, 1, 0.0,
                1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
    }

    private void initLabelCoolerTemp() {
        labelCoolerTemp = new JLabel(Messages.getString("ChannelTemperatures.4"));
        labelCoolerTemp.setHorizontalAlignment(JLabel.RIGHT);
    }

    private void initLabelTrafoTemp() {
        labelTrafoTemp = new JLabel(Messages.getString("ChannelTemperatures.5"));
        labelTrafoTemp.setPreferredSize(new Dimension(48, 20));
        labelTrafoTemp.setHorizontalAlignment(JLabel.RIGHT);
    }

    private void initTextFieldAkkuTemp() {
        textFieldAkkuTemp = new JTextField("");
        textFieldAkkuTemp.setMinimumSize(new Dimension(100, 20));
        textFieldAkkuTemp.setPreferredSize(new Dimension(100, 20));
        // Not editable, because the field only displays text written by updateValues.
        textFieldAkkuTemp.setEditable(false);
    }

    private void initTextFieldTrafoTemp() {
        textFieldTrafoTemp = new JTextField("");
        textFieldTrafoTemp.setMinimumSize(new Dimension(100, 20));
        textFieldTrafoTemp.setPreferredSize(new Dimension(100, 20));
        textFieldTrafoTemp.setEditable(false);
    }

    private void initTextFieldCoolerTemp() {
        textFieldCoolerTemp = new JTextField("");
        textFieldCoolerTemp.setMinimumSize(new Dimension(100, 20));
        textFieldCoolerTemp.setPreferredSize(new Dimension(100, 20));
        textFieldCoolerTemp.setEditable(false);
    }

    private void initLabelAkkuTemp() {
        labelAkkuTemp = new JLabel(Messages.getString("ChannelTemperatures.3"));
        labelAkkuTemp.setAlignmentX(0.0f);
        labelAkkuTemp.setAlignmentY(0.5f);
        labelAkkuTemp.setPreferredSize(new Dimension(52, 15));
        labelAkkuTemp.setHorizontalAlignment(JLabel.RIGHT);
        labelAkkuTemp.setHorizontalTextPosition(SwingConstants.TRAILING);
    }

    private void initLabelTempIcon() {
        labelTempIcon = new JLabel("");
        labelTempIcon.setHorizontalAlignment(SwingConstants.RIGHT);
        labelTempIcon.setHorizontalTextPosition(SwingConstants.RIGHT);
        labelTempIcon.setIcon(Icon.getIcon("temperatures"));
        labelTempIcon.setVerticalAlignment(SwingConstants.CENTER);
        labelTempIcon.setVerticalTextPosition(SwingConstants.BOTTOM);
    }

    /**
     * Werte aktualisieren
     */
    public void updateValues() {
        // Each field gets the value from the Comm temperature object followed by a localized
        // suffix from Messages. The temperature object is fetched anew for each of the three
        // fields.
        textFieldAkkuTemp.setText(alc.getTemp().getAccuHR()
                + Messages.getString("ChannelTemperatures.8"));
        textFieldCoolerTemp.setText(alc.getTemp().getCoolingHR()
                + Messages.getString("ChannelTemperatures.9"));
        textFieldTrafoTemp.setText(alc.getTemp().getTransformerHR()
                + Messages.getString("ChannelTemperatures.10"));
    }

}
