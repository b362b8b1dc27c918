/*
 * Lets the user pick a percentage on a slider from 10 up to an adjustable maximum; the slider is
 * enabled only while a checkbox is ticked, and while it is clear the panel reports the fixed value
 * 250. setFactor, the checkbox handler and the slider listener keep the factor field, slider,
 * checkbox and read-only text field in step. Programmatic slider changes also fire the slider
 * listener, so each path that resets the slider sets the text and the factor afterwards.
 */
package alc8500;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelLadefaktor
    extends JPanel {
	private static final long serialVersionUID = 1L;
	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(PanelLadefaktor.class);
  /**
   * Holds the slider value while the checkbox is ticked; 250 marks the unticked state.
   */
  private int factor = 250;
  TitledBorder titledBorder1;
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JCheckBox jCheckBoxAuto = new JCheckBox();
  JSlider jSliderFactor = new JSlider();
  JLabel jLabelExplain = new JLabel();
  JLabel jLabelDisplay = new JLabel();
  JTextField jTextFieldMaxCap = new JTextField();

  public PanelLadefaktor() {
    try {
      initPanelLadefaktor();
    }
    catch (Exception ex) {
      logger.error("Error while init PanelLadefaktor ", ex);
    }
  }

  void initPanelLadefaktor() throws Exception {
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(165, 163, 151)), Messages.getString("PanelLadefaktor.0")); //$NON-NLS-1$
	   titledBorder1.setTitleColor(Color.BLUE);
    setBorder(titledBorder1);
    setLayout(gridBagLayout1);
    jCheckBoxAuto.setText(Messages.getString("PanelLadefaktor.1")); //$NON-NLS-1$
    jCheckBoxAuto.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jCheckBoxAuto_actionPerformed(e);
      }
    });
    jSliderFactor.setMajorTickSpacing(10);
    jSliderFactor.setMaximum(150);
    jSliderFactor.setMinimum(10);
    jSliderFactor.setMinorTickSpacing(1);
    jSliderFactor.setPaintLabels(true);
    jSliderFactor.setPaintTicks(true);
    jSliderFactor.setValue(100);
    jSliderFactor.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        jSliderFactor_stateChanged(e);
      }
    });
    jLabelExplain.setText(Messages.getString("PanelLadefaktor.2")); //$NON-NLS-1$
    jLabelDisplay.setText(Messages.getString("PanelLadefaktor.3")); //$NON-NLS-1$
    jTextFieldMaxCap.setPreferredSize(new Dimension(69, 20));
    jTextFieldMaxCap.setEditable(false);
    add(jCheckBoxAuto, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                                              , GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(2, 5, 0, 5), 0, 0));
    add(jLabelExplain, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                                              , GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(2, 5, 0, 5), 0, 0));
    add(jSliderFactor, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
                                         , GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 5, 0, 5), 0, 0));
    add(jTextFieldMaxCap, new GridBagConstraints(1, 3, 1, 1
        , 0.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(2, 5, 2, 5), 0, 0));
    add(jLabelDisplay, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
        , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(4, 5, 2, 5), 0, 0));
    // Disabled until the checkbox is ticked. The value is already 100, so setting it again fires
    // no change event.
    jSliderFactor.setEnabled(false);
    jSliderFactor.setValue(100);
    jTextFieldMaxCap.setText(Messages.getString("PanelLadefaktor.4")); //$NON-NLS-1$
  }

  /**
   * 250 resets the panel to unticked; any other value ticks the checkbox and moves the slider.
   */
  public void setFactor(int factor) {
    this.factor = factor;
    if (factor == 250) {
      jSliderFactor.setEnabled(false);
      // setValue can fire stateChanged, which writes factor and the text field; the next line
      // restores the text, and getFactor ignores the field while unticked.
      jSliderFactor.setValue(100);
      jCheckBoxAuto.setSelected(false);
      jTextFieldMaxCap.setText(Messages.getString("PanelLadefaktor.4")); //$NON-NLS-1$
    }
    else {
      jSliderFactor.setEnabled(true);
      // Swing's range model clamps the value into the slider range, and the change event then
      // overwrites factor with the clamped value, while the text below shows the argument.
      jSliderFactor.setValue(factor);
      jTextFieldMaxCap.setText(factor + " %"); //$NON-NLS-1$
      // setSelected fires no ActionEvent, so the checkbox handler does not run here.
      jCheckBoxAuto.setSelected(true);
    }
  }

  /**
   * While unticked the field is ignored and 250 is returned, whatever the slider last wrote into
   * it.
   */
  public int getFactor() {
    if (jCheckBoxAuto.isSelected()) {
      return factor;
    }
    else {
      return 250;
    }
  }

  /**
   * If the current value is above the new maximum, Swing's range model lowers it, and the change
   * event updates factor and the text field.
   */
  public void setMaxFactor(int maxfactor) {
    jSliderFactor.setMaximum(maxfactor);
  }

  /**
   * Runs only on user clicks; ticking takes over the slider's current value as the factor.
   */
  public void jCheckBoxAuto_actionPerformed(ActionEvent e) {
    if (jCheckBoxAuto.isSelected()) {
      jSliderFactor.setEnabled(true);
      jTextFieldMaxCap.setText("" + jSliderFactor.getValue() + " %"); //$NON-NLS-1$ //$NON-NLS-2$
      factor = jSliderFactor.getValue();
    }
    else {
      jSliderFactor.setEnabled(false);
      // This reset can fire stateChanged, setting factor to 100 and the text to "100 %", so both
      // are overwritten afterwards.
      jSliderFactor.setValue(100);
      jTextFieldMaxCap.setText(Messages.getString("PanelLadefaktor.4")); //$NON-NLS-1$
      factor = 250;
    }
  }

  /**
   * Fires for user drags and for programmatic setValue calls alike, including while the slider is
   * disabled.
   */
  public void jSliderFactor_stateChanged(ChangeEvent e) {
    factor = jSliderFactor.getValue();
    jTextFieldMaxCap.setText(factor + " %"); //$NON-NLS-1$
  }
}
