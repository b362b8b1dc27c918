/*
 * Shows a titled panel with one radio button per battery type in Convert.typeNames, one per row.
 * The rows follow Convert.uiOrder, but each button is stored under its type index and carries that
 * index as its action command. A click republishes the index as a "Type" property change. setType
 * and getType convert between a type index and the selected button.
 */
package alc8500;

import Communication.Convert;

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
 * vertikaler Bereich aus RadioButtons, dient zum auswählen des Akkutypes
 */
public class PanelTeltaTro extends JPanel {

	private static final long serialVersionUID = 1L;

	TitledBorder titledBorder1;

	/**
	 * Slots are indexed by type index, not by display row.
	 */
	JRadioButton[] jRadioButtonType = new JRadioButton[Convert.typeNames.length];

	ButtonGroup teltaTroGroup = new ButtonGroup();

	GridLayout gridLayout1 = new GridLayout();

	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(PanelTeltaTro.class);


	public PanelTeltaTro() {


		try {
			jbInit();
		}

		catch (Exception e) {

			logger.error("Error while init PanelTeltaTro ", e); //$NON-NLS-1$

		}
	}

	void jbInit() throws Exception {


		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151)),Messages.getString("PanelTeltaTro.0")); //$NON-NLS-1$
		gridLayout1.setRows(Convert.typeNames.length);
		titledBorder1.setTitleColor(Color.BLUE);

		this.setBorder(titledBorder1);

		this.setLayout(gridLayout1);

		for (int i = 0; i < Convert.typeNames.length ; i++) {

			// uiOrder must list each index once, because a repeated index would leave a slot null.
			// Example: if uiOrder[0] is 2, typeNames[2] takes the top row but is stored in slot 2
			// with the command "2".
			int typeIndex=Convert.uiOrder[i];
			
			jRadioButtonType[typeIndex] = new JRadioButton(Convert.typeNames[typeIndex]);

			jRadioButtonType[typeIndex].setActionCommand("" + typeIndex); //$NON-NLS-1$

			jRadioButtonType[typeIndex].addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					valueChange(e.getActionCommand());
				}
			});

			teltaTroGroup.add(jRadioButtonType[typeIndex]);

			this.add(jRadioButtonType[typeIndex]);
		}

		// Type 0 is preselected wherever its row sits, and this keeps getSelection non-null.
		jRadioButtonType[0].setSelected(true);
	}

	/**
	 * Spread changes of the Source to all Listeners
	 * @param type
	 */
	public void valueChange(String type) {

		// The old value -1 differs from every index, so each click reaches the listeners.
		firePropertyChange("Type", -1, Integer.parseInt(type)); //$NON-NLS-1$

	}

	public void setType(int type) {

		// Indexes past the last type fall back to type 0.
		if (type < Convert.typeNames.length) {
			jRadioButtonType[type].setSelected(true);
			
		} else {
			jRadioButtonType[0].setSelected(true);
		}

	}
	public int getType() {

		return Integer.parseInt(teltaTroGroup.getSelection().getActionCommand());

	}

}
