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
 * Panel with the forming radiobuttons
 */
public class PanelForm extends JPanel {
	private static final long serialVersionUID = 1L;
	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(PanelForm.class);
    TitledBorder titledBorder1;
	JRadioButton jRadioButtonForm[] = new JRadioButton[Convert.formingName.length];
	ButtonGroup accuFormGroup = new ButtonGroup();
	GridLayout gridLayout1 = new GridLayout();

	/**
	 * The constructor initialize the panel
	 */
	public PanelForm() {
		try {
			jbInit();
		}
		catch (Exception ex) {
			logger.error("Error while init PanelForm ", ex);
		}
	}

	/**
	 * Init the Panel
	 *
	 * @throws Exception on initialisation errors
	 */
	void jbInit() throws Exception {
		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(165, 163, 151)), Messages.getString(
				"PanelForm.0")); //$NON-NLS-1$
		gridLayout1.setRows(Convert.formingName.length);
		this.setBorder(titledBorder1);
		titledBorder1.setTitleColor(Color.BLUE);
		this.setLayout(gridLayout1);

		for (int i = 0; i < Convert.formingName.length; i++) {
			jRadioButtonForm[i] = new JRadioButton(Convert.formingName[i]);
			jRadioButtonForm[i].setActionCommand("" + i); //$NON-NLS-1$
			jRadioButtonForm[i].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					formChange(e.getActionCommand());
				}
			});
			accuFormGroup.add(jRadioButtonForm[i]);
			this.add(jRadioButtonForm[i]);
		}
		jRadioButtonForm[0].setSelected(true);
	}

	/**
	 * Action for changing the forming parameter
	 *
	 * @param action index of the selected forming as action command
	 */
	public void formChange(String action) {
		firePropertyChange(Messages.getString("PanelForm.5"), -1, Integer.parseInt(action)); //$NON-NLS-1$
	}

	/**
	 * Selects the radio button of the given forming
	 *
	 * @param form index of the forming
	 */
	public void setForming(int form) {

		if (form < Convert.formingName.length) {
			jRadioButtonForm[form].setSelected(true);
		}
		else {
			jRadioButtonForm[1].setSelected(true);
		}
	}

	/**
	 * Set the Forming Labels depending on the type
	 *
	 * @param min lowest forming current
	 * @param max highest forming current
	 * @param capacity capacity of the accu
	 */
	public void setFormLabel(int min, int max, int capacity) {

		for (int i = 0; i < 4; i++) {
			int formCurrent;
			formCurrent = capacity / Convert.formingFactor[i];
			if (formCurrent < min) {
				formCurrent = min;
			}
			if (formCurrent > max) {
				formCurrent = max;
			}
			jRadioButtonForm[i].setText(Convert.formingName[i] + Messages.getString("PanelForm.6") + formCurrent + Messages.getString("PanelForm.4")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Get the Forming parameter depending on the selected type
	 *
	 * @return forming parameter
	 */
	public int getForming() {
		return Convert.formingFactor[Integer.parseInt(accuFormGroup.getSelection().getActionCommand())];
	}

	/**
	 * Enable / Disable the radiobuttons
	 *
	 * @param state true to enable
	 */
	public void setState(boolean state) {

		for (int i = 0; i < Convert.formingName.length; i++) {
			jRadioButtonForm[i].setEnabled(state);
		}
	}
}
