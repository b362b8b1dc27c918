/*
 * Shows a modal dialog in which the user picks a COM port from the list the caller passes in. The
 * constructor builds, packs, centres and shows the dialog; because it is modal, setVisible(true)
 * blocks the caller until dispose(). Okay passes the selected item's text to DialogStart.setPort
 * and closes the dialog. Closing the window instead ends the program with status 2.
 */
package alc8500;

import Communication.Comm;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectCommPortFrame extends JDialog implements ActionListener {

	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(SelectCommPortFrame.class);

	private static final long serialVersionUID = 1L;
	private JPanel panelButtonOk;
	private JPanel panelInfoLabels;
	private JButton buttonOk;
	private JLabel labelComPort;
	public Comm alc;
	private JComboBox<Object> comboComPorts;
	private ArrayList<Object> comPorts;

	public SelectCommPortFrame(ArrayList<Object> comPorts) {
		// Without this mask, processWindowEvent would not receive the closing event.
		enableEvents(java.awt.AWTEvent.WINDOW_EVENT_MASK);
		this.comPorts = comPorts;
		try {
			initFrame();
		} catch (Exception e) {
			logger.error("Error while init AboutFrame", e); //$NON-NLS-1$
		}
		// Modality must be set before setVisible so that the call blocks until the user confirms.
		setModal(true);
		pack();
		centerFrame();
		setVisible(true);
	}

	private void initFrame() {
		setModal(true);
		setTitle("Auswahl COM-Port");
		setLayout(new FlowLayout());
		panelButtonOk = new JPanel(new FlowLayout());
		panelInfoLabels = new JPanel(new FlowLayout());

		setButtonOk(new JButton("Okay")); //$NON-NLS-1$
		getButtonOk().addActionListener(this);

		labelComPort = new JLabel("COM-Port");
		comboComPorts = new JComboBox<Object>();
		// Items keep the list's order, and the combo box selects the first one by default.
		for (Object s : comPorts) {
			comboComPorts.addItem(s);
		}

		panelInfoLabels.add(labelComPort, null);
		panelInfoLabels.add(comboComPorts, null);

		panelButtonOk.add(getButtonOk(), null);

		add(panelInfoLabels);
		// FlowLayout ignores the "South" constraint, so the button panel simply follows the label
		// panel.
		add(panelButtonOk, "South"); //$NON-NLS-1$

		setResizable(false);
	}

	/** Beendet das Programm, wenn das Fenster geschlossen wird */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// Closing the dialog ends the whole program with status 2 rather than returning to the
			// caller.
			System.exit(2);
			cancel();
		}
	}

	void centerFrame() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		// For example, a 1920x1080 screen and a 300x100 dialog give (810, 490); a size clamped to
		// the screen gives 0 on that axis.
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

	void cancel() {
		dispose();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getButtonOk()) {
			// The port name is the selected item's toString() text.
			DialogStart.setPort(comboComPorts.getSelectedItem().toString());
			cancel();
		}
	}

	public JButton getButtonOk() {
		return buttonOk;
	}

	public void setButtonOk(JButton buttonOk) {
		this.buttonOk = buttonOk;
	}
}
