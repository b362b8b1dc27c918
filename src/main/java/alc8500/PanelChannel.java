/*
 * Shows a titled panel of four radio buttons in one group for picking a charger channel. The
 * action command of each button holds the channel number, and a click republishes it as a
 * "Channel" property change. By default the commands run 0 to 3; setALC8000(true) disables the
 * fourth button, renumbers the rest 1 to 3 and sets channeloffset to 1. setChannel subtracts that
 * offset to map a channel back to a button index, and getChannel parses the command of the
 * selected button.
 */
package alc8500;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * vertikaler Bereich aus RadioButtons, dient zum auswählen der Ladegeräte-Kanäle
 */
public class PanelChannel extends JPanel {

	private static final long serialVersionUID = 1L;

	TitledBorder titledBorder1;

	JRadioButton[] jRadioButtonChannel = new JRadioButton[4];

	ButtonGroup channalGroup = new ButtonGroup();

	GridLayout gridLayout1 = new GridLayout();

	// Offset für die RadioButtons
	// Für den ALC 8000, die Kanäle laufen von 1 bis 3
	int channeloffset = 0;

	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(PanelChannel.class);


	public PanelChannel() {

		try {
			jbInit();
		}

		catch (Exception e) {

			logger.error("Error while init PanelTeltaTro ", e); //$NON-NLS-1$

		}
	}

	void jbInit() throws Exception {

		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(165, 163, 151)), Messages
				.getString("PanelChannel.0")); //$NON-NLS-1$

		gridLayout1.setRows(4);
		titledBorder1.setTitleColor(Color.BLUE);

		this.setBorder(titledBorder1);
		this.setLayout(gridLayout1);

		for (int i = 0; i < 4; i++) {

			jRadioButtonChannel[i] = new JRadioButton(Messages
					.getString("PanelChannel.1") + (i + 1)); //$NON-NLS-1$
			// Commands start as zero-based indexes, so getChannel returns 0 to 3 unless setALC8000
			// renumbers them.
			jRadioButtonChannel[i].setActionCommand("" + i); //$NON-NLS-1$ 
			channalGroup.add(jRadioButtonChannel[i]);
			jRadioButtonChannel[i]
					.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {

							valueChange(e.getActionCommand());
						}
					});
			this.add(jRadioButtonChannel[i]);
		}

		// A preselected button keeps getSelection in getChannel from being null.
		jRadioButtonChannel[0].setSelected(true);

	}

	public void setALC8000(boolean alc8000) {

		if (alc8000) {
			jRadioButtonChannel[3].setEnabled(false);

			jRadioButtonChannel[0].setActionCommand("1"); //$NON-NLS-1$
			jRadioButtonChannel[1].setActionCommand("2");  //$NON-NLS-1$
			jRadioButtonChannel[2].setActionCommand("3"); //$NON-NLS-1$

			// Nothing resets the offset, so calling with false keeps whatever mode was set
			// earlier.
			channeloffset = 1;
		}
	}

	/**
	 * Spread changes of the Source to all Listeners
	 * 
	 * @param channel
	 */
	public void valueChange(String channel) {

		// An old value of -1 never equals a parsed channel, so listeners are notified on each
		// click, even on the button already selected.
		firePropertyChange("Channel", -1, Integer.parseInt(channel)); //$NON-NLS-1$

	}

	public void setChannel(int channel) {

		// Example in ALC 8000 mode: channel 3 becomes index 2; channel 0 is not shifted and
		// selects button 0.
		if (channel > 0) {
			channel -= channeloffset;
		}

		// Indexes from 4 upward fall back to the first button.
		if (channel < 4) {
			jRadioButtonChannel[channel].setSelected(true);
		} else {
			jRadioButtonChannel[0].setSelected(true);
		}

	}

	public int getChannel() {
		return Integer.parseInt(channalGroup.getSelection().getActionCommand());
	}

}
