/*
 * Shows a titled panel of radio buttons stacked in one column, one for each entry of
 * Convert.programName from index 1 on, of which only one can be selected at a time. Clicking a
 * button fires an "Action" property change that carries its index. setFunction and getFunction
 * convert between an index and the selection. setAllowedList enables buttons from one row of
 * Convert.ALLOWEDFUNCTION and falls back to index 1 when the current choice becomes disabled.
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

public class PanelVorgang extends JPanel {

	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(PanelVorgang.class);

	private static final long serialVersionUID = 1L;
	TitledBorder titledBorder1;
	/**
	 * Slot 0 stays empty, so each button's array index equals its program index.
	 */
	JRadioButton[] jRadioButtonFunction = new JRadioButton[Convert.programName.length];
	ButtonGroup functionGroup = new ButtonGroup();
	GridLayout gridLayout1 = new GridLayout();

	public PanelVorgang() {
		try {
			jbInit();
		} catch (Exception ex) {
			logger.error("Error while init PanelVorgang ", ex);
		}
	}

	void jbInit() throws Exception {
		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)), Messages.getString("PanelVorgang.0")); //$NON-NLS-1$
		// With the default column count of 0, this row count gives exactly one column.
		gridLayout1.setRows(Convert.programName.length - 1);
		setBorder(titledBorder1);
		titledBorder1.setTitleColor(Color.BLUE);
		setLayout(gridLayout1);
		for (int i = 1; i < Convert.programName.length; i++) {
			jRadioButtonFunction[i] = new JRadioButton(Convert.programName[i]);
			// The index is stored as text; newValue and getFunction parse it back into an int.
			jRadioButtonFunction[i].setActionCommand("" + i);  //$NON-NLS-1$
			jRadioButtonFunction[i].addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					newValue(e.getActionCommand());

				}
			});
			functionGroup.add(jRadioButtonFunction[i]);
			add(jRadioButtonFunction[i]);
		}
		// Gives the group an initial selection, which getFunction needs because it reads
		// getSelection().
		jRadioButtonFunction[1].setSelected(true);
	}

	public void newValue(String action) {
		// The old value -1 never equals an index of 1 or more, so an event fires even when the
		// same button is clicked again.
		firePropertyChange("Action", -1, Integer.parseInt(action)); //$NON-NLS-1$
	}

	public void setFunction(int function) {
		// Indexes at or past the end select button 1; for example, with 5 names, 7 selects button
		// 1.
		if (function < Convert.programName.length)
			jRadioButtonFunction[function].setSelected(true);
		else
			jRadioButtonFunction[1].setSelected(true);
	}

	public int getFunction() {
		return Integer.parseInt(functionGroup.getSelection().getActionCommand());
	}

	public void setAllowedList(int type) {
		for (int i = 1; i < Convert.programName.length; i++) {
			jRadioButtonFunction[i].setEnabled(Convert.ALLOWEDFUNCTION[type][i]);
		}
		// Runs after enabling, so a choice that has just been disallowed is replaced by button 1.
		if (!jRadioButtonFunction[getFunction()].isEnabled())
			jRadioButtonFunction[1].setSelected(true);
	}
}
