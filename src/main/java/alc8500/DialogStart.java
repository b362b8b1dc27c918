/*
 * Shows a start-up dialog that searches the serial ports for a device that answers, reads its data
 * and closes once a port works. The constructor builds the layout, fills comPorts from
 * Comm.getPortList, hides the manual port controls and starts a thread that executes run(). run
 * picks ports one after another and probes each through tryConnect and tryGetData. On success it
 * may load the accu database with getAccuDB, then reads channel and device parameters through the
 * shared Comm object. If no port answers, an error is shown and the program exits with status 1.
 */
package alc8500;

import Communication.Comm;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import gnu.io.NoSuchPortException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Funktionen:
 * 
 * - auswählen und öffnen der Schnittstelle
 * - ladevorgang beobachten
 */
public class DialogStart extends JDialog implements Runnable {

	private static final long serialVersionUID = 1L;

	private static IEQ3Logger logger = EQ3LoggerFactory
			.getLogger(DialogStart.class);

	private JPanel panelStart = new JPanel();

	private JComboBox<Object> jComboBoxCOMPorts = new JComboBox<Object>();

	private JButton buttonConnect = new JButton();

	private JLabel labelCOMPorts = new JLabel();

	public Comm alc;

	private JLabel labelInfoText = new JLabel();

	private JProgressBar progressBarWaiting = new JProgressBar();

	private JTextField textFieldStatus = new JTextField();
	/**
	 * Ports still to be tried; the branches of run that take a port from this list also remove it,
	 * so the list shrinking to empty ends the search.
	 */
	private ArrayList<Object> comPorts;

	private String lastComPort;

	private Thread threadConnect;

	/**
	 * Becomes true only after every parameter read in run has been issued; it is both the loop
	 * condition and the success flag checked after the loop.
	 */
	private boolean connection;

	/**
	 * Static so setPort can change it without a DialogStart reference; run reads it after the port
	 * selection step.
	 */
	private static String port;

	private String com;
	/**
	 * Index of the next accu DB entry to read (0 to 40); it is a field and is not reset inside
	 * getAccuDB, so a second call continues where the first stopped.
	 */
	private int nr = 0;
	/**
	 * Konstruktor
	 * 
	 * @throws NoSuchPortException
	 */
	public DialogStart(Frame frame, String title, boolean modal, Comm alc,String com)
			throws NoSuchPortException {
		super(frame, title, modal);

		this.alc = alc;
		this.com=com;
		
		try {
			initDialogStart();
			pack();
		} catch (Exception e) {

			logger.error("Error while init DialogStart", e);
		}
		
		comPorts = Comm.getPortList();

		for (int i = 0; i < comPorts.size(); i++) {

			jComboBoxCOMPorts.addItem(comPorts.get(i));

		}
		// read last Com-Port
		lastComPort = Properties_GUI.getStringPreference("default_com", "COM3");

		// The manual selection controls stay in the layout but are hidden, so the automatic search
		// in run is what the user sees.
		labelCOMPorts.setVisible(false);
		jComboBoxCOMPorts.setVisible(false);
		buttonConnect.setVisible(false);

		// Started last because run reads comPorts and lastComPort, which must already be set here.
		threadConnect = new Thread(this, "ALC Connect");

		threadConnect.start();
	}

	/**
	 * Initialisiert den gesamten Dialog.
	 * 
	 * @throws Exception
	 *             Falls irgend ein Fehler auftaucht.
	 */
	private void initDialogStart() throws Exception {

		new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
				new Color(165, 163, 151)), Messages
				.getString("DialogStart.3")); //$NON-NLS-1$

		panelStart.setLayout(new GridBagLayout());
		
		initProgressBarWaiting();

		buttonConnect.setText(Messages.getString("DialogStart.4")); //$NON-NLS-1$
		buttonConnect.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				buttonConnect_actionPerformed(e);

			}
		});

		labelCOMPorts.setText(Messages.getString("DialogStart.5")); //$NON-NLS-1$

		initLabelInfoText();

		textFieldStatus.setEditable(false);
		textFieldStatus.setText(""); //$NON-NLS-1$

		getContentPane().add(panelStart);

		initPanelStart();
	}

	private void initLabelInfoText() {

		labelInfoText.setFont(new Font("Dialog", Font.BOLD, 15)); //$NON-NLS-1$
		labelInfoText.setForeground(Color.blue);
		labelInfoText.setHorizontalAlignment(SwingConstants.CENTER);
		labelInfoText.setHorizontalTextPosition(SwingConstants.TRAILING);
		labelInfoText.setText(Messages.getString("DialogStart.7")); //$NON-NLS-1$
		labelInfoText.setVerticalAlignment(SwingConstants.CENTER);
		labelInfoText.setIcon(Icon.getIcon("find_alc")); //$NON-NLS-1$

	}

	private void initPanelStart() {

		panelStart.add(jComboBoxCOMPorts, new GridBagConstraints(0, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 5, 5, 5), 100, 0));
		panelStart.add(buttonConnect, new GridBagConstraints(1, 0, 1, 2, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		panelStart.add(labelCOMPorts, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 2, 5), 0, 0));
		panelStart.add(labelInfoText, new GridBagConstraints(0, 2, 2, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		panelStart.add(progressBarWaiting, new GridBagConstraints(0, 3, 2, 1,
				0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panelStart.add(textFieldStatus, new GridBagConstraints(0, 4, 2, 1, 0.0,
				0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

	}

	private void initProgressBarWaiting() {
		progressBarWaiting.setForeground(Color.blue);

		progressBarWaiting.setMaximumSize(new Dimension(300, 18));

		progressBarWaiting.setMinimumSize(new Dimension(300, 18));

		progressBarWaiting.setPreferredSize(new Dimension(300, 18));

		progressBarWaiting.setIndeterminate(true);

	}

	/**
	 * Behandelt die Fensterereignisse.
	 * 
	 * @param WindowEvent
	 *            to handle
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Closing the dialog ends the whole JVM with status 0, even while the connect thread is
		// still probing ports.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			System.exit(0);
		}
	}

	public void run() {
		connection = false;
		// Repeats until a port delivers data or no untried ports remain.
		while (!connection & comPorts.size() > 0) {

			// Auswahl der seriellen Schnittstelle
			if (com != null && comPorts.contains(com)) {
				port = com;
				comPorts.remove(com);

			} else {
				// no port given
				if (com == null){
					
					// show Frame to select port by user
					new SelectCommPortFrame(comPorts);
																	

				}
				else {
					// check if last used com-port is in List to reselect it, or try first in the list
					// use last Com-Port if available
					if (comPorts.indexOf(lastComPort) > 0) {

						// indexOf returns -1 when the last port is absent; if it sits at index 0
						// the else branch takes it as the first entry anyway, so in both cases it
						// is tried first.
						comPorts.remove(comPorts.indexOf(lastComPort));
	
						port = lastComPort;
	
					} else {

						// take first in list
						port = (String) comPorts.get(0);
	
						// remove from list
						comPorts.remove(0);
	
					}
				}
			}

			// Try to connect
			textFieldStatus.setText(Messages.getString("DialogStart.10") + port + "..."); //$NON-NLS-1$ //$NON-NLS-2$

			// On success the port stays open and the following reads use it; on failure tryConnect
			// has already closed it and the loop picks the next port.
			if (tryConnect(port)) {
				// ALC8500 gefunden ...
				labelInfoText.setText(Messages.getString("DialogStart.12") + alc.device.model+ "..."); //$NON-NLS-1$ //$NON-NLS-2$
				// anderen Icon anzeigen ...
				labelInfoText.setIcon(Icon.getIcon("test_comm")); //$NON-NLS-1$

				// DB Sync?
				if (Properties_GUI.getBooleanPreference("db_load",true)) {

					// DB laden ...
					textFieldStatus.setText(Messages.getString("DialogStart.16") + alc.device.model + "..."); //$NON-NLS-1$ //$NON-NLS-2$
					// Reads all 40 accu DB entries; an incomplete load only shows a message, and
					// startup continues with the parameter reads below.
					getAccuDB();
				}

				// Parameter holen ...
				for (int i = 0; i < 4; i++) {
					// Requests the parameters of channels 0 to 3.
					alc.getChannelParams(i);
				}

				// get all other Device-Params
				alc.getDeviceParams();
				alc.getExtraParam();
				alc.getExtra2Param();
				alc.getExtra3Param();
				alc.getExtra4Param();

				// Daten wurden gelesen, Start erfolgreich
				connection = true;

			}
		}

		if (connection) {
			// Publishes the successful connection through the static Comm flag before the dialog
			// goes away.
			Comm.connection = true;
			dispose();
		} else {
			textFieldStatus.setText(Messages.getString("DialogStart.18")); //$NON-NLS-1$

			JOptionPane.showMessageDialog(
					this,
					Messages.getString("DialogStart.19") //$NON-NLS-1$
							+ Messages.getString("DialogStart.20") //$NON-NLS-1$
							+ Messages.getString("DialogStart.21") //$NON-NLS-1$
							+ Messages.getString("DialogStart.22") //$NON-NLS-1$
							+ Messages.getString("DialogStart.23") //$NON-NLS-1$
							+ Messages.getString("DialogStart.24"), //$NON-NLS-1$
					Messages.getString("DialogStart.25"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$

			dispose();
			// No port answered, so the program stops with status 1 after the message is confirmed.
			System.exit(1);
		}
	}

	/**
	 * test connection to port and check if we can get data
	 * 
	 * @param port
	 * @return true if connected and data is received, else false
	 */
	public boolean tryConnect(String port) {

		// Opening the port alone is not enough; a port that opens but never answers is closed
		// again below.
		boolean connection = alc.open(port);

		if (connection) {
			textFieldStatus.setText(Messages.getString("DialogStart.26") + port + "..."); //$NON-NLS-1$ //$NON-NLS-2$

			// try 200 times, to only filter out RS232-client:
			if (!tryGetData()) {
				connection = false;
				alc.close();
			}
		}

		return connection;
	}

	public boolean tryGetData() {

		// Clears the flag first so that one left set by earlier traffic cannot count as the answer
		// to this request.
		alc.device.setUpdate(false);

		// getUpgradeStatus senden
		alc.getUpgradeStatus();

		// warten bis Antwort kommt
		int watchdog = 0;
		// Polls 200 times at 10 ms, about 2 seconds, for the flag set by the reply.
		while (!alc.device.isUpdate() & watchdog < 200) {
			try {
				Thread.sleep(10);
			} catch (Exception ie) {
				logger.error("Thread interrupted", ie);
			}

			watchdog++;
		}

		// Reports whether the reply arrived, not whether the timeout was reached.
		return alc.device.isUpdate();
	}

	void buttonConnect_actionPerformed(ActionEvent e) {

		// Opens the chosen port and closes the dialog on success, without the probe and parameter
		// reads done in run.
		if (!alc.open((String) jComboBoxCOMPorts.getSelectedItem())) {
			JOptionPane.showMessageDialog(null, Messages
					.getString("DialogStart.28"), //$NON-NLS-1$
					Messages.getString("DialogStart.29"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		} else {
			dispose();
		}
	}

	void getAccuDB() {

		progressBarWaiting.setMinimum(0);
		// The range 0 to 39 matches the entry indices, so after entry 39 is read the bar value 39
		// fills it completely.
		progressBarWaiting.setMaximum(39);

		int watchdog = 0;
		int versuche = 0;

		// Stops after all 40 entries or after 5 timeouts in a row for the same entry.
		while (nr < 40 & versuche < 5) {

			// Reset before the request so that only a new response marks this entry as updated.
			alc.accuDB[nr].setUpdate(false);
			alc.readAccuDB(nr);

			// Daten warten bis response
			watchdog = 0;
			// Waits up to 100 polls of 50 ms, about 5 seconds, per attempt.
			while (!alc.getAccuDB()[nr].isUpdate() & watchdog < 100) {
				try {
					Thread.sleep(50);
				} catch (Exception ie) {
					logger.error("Thread interrupted", ie);
				}
				watchdog++;
				// After 20 polls (about 1 second) the bar switches to indeterminate with a waiting
				// text; the update is queued again on every further poll.
				if (watchdog > 20) {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							progressBarWaiting.setIndeterminate(true);

							progressBarWaiting
									.setString(Messages
											.getString("DialogStart.30") //$NON-NLS-1$
											+ alc.device.model + "..."); //$NON-NLS-1$
						}
					});
				}
			}

			// keine Antwort: dieselbe nochmal lesen
			if (watchdog == 100) {
				// The same nr is requested again on the next pass; five such misses in a row end
				// the loop.
				versuche++;
			} else {

				// The runnable executes later on the event thread while nr keeps advancing, so it
				// needs this fixed copy; entry 0 is shown to the user as 1.
				final int gelesen = nr;
				EventQueue.invokeLater(new Runnable() {
					public void run() {

						progressBarWaiting.setIndeterminate(false);

						progressBarWaiting.setString(null);
						progressBarWaiting.setStringPainted(true);

						textFieldStatus.setText(Messages
								.getString("DialogStart.32") //$NON-NLS-1$
								+ (gelesen + 1)
								+ Messages.getString("DialogStart.33") //$NON-NLS-1$
								);

						progressBarWaiting.setValue(gelesen);
					}
				});
				// The retry count is per entry, so it starts again at zero after each successful
				// read.
				versuche = 0;
				nr++;
			}
		}

		// nr below 40 means the retry limit stopped the load.
		if (nr != 40) {
			JOptionPane.showMessageDialog(
					this,

					Messages.getString("DialogStart.34") + alc.device.model //$NON-NLS-1$
							+ ".",//$NON-NLS-1$
					Messages.getString("DialogStart.36"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}
	/**
	 * Lets other code set the port that run then tries to connect to.
	 */
	public static void setPort(String newPort){
		DialogStart.port=newPort;
	}
	public static String getPort(){
		return DialogStart.port;
	}

}
