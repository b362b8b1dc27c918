/*
 * A modal progress dialog that reads or writes all 40 accuDB entries over the Comm link, one entry
 * at a time, on a thread the constructor starts. For each index the thread clears the entry's
 * update flag, issues the read or write request, and polls until the flag is set again. A timeout
 * retries the same index, and five consecutive timeouts end the run with an error message. Polling
 * of normal data is disabled for the duration and restored before the dialog is disposed.
 */
package alc8500;

import Communication.Comm;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class DialogHardwareAccess extends JDialog implements Runnable {
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(DialogHardwareAccess.class);

    private static final long serialVersionUID = 1L;
    /**
     * Values for modus; with any other value no request is issued for an entry.
     */
    public static final int READ_DB = 0;
    public static final int WRITE_DB = 1;
    JPanel panel1 = new JPanel();
    JLabel jLabelHardware = new JLabel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel jLabelWarten = new JLabel();
    JProgressBar jProgressBarHardware = new JProgressBar();

    Comm alc;
    Thread thread;
    int nr = 0;
    JLabel jLabelIcon = new JLabel();
    int modus;
    Border borderWindow;

    public DialogHardwareAccess(Frame frame, String title, boolean modal, Comm alc, ImageIcon icon, int modus) {
        super(frame, title, modal);
        this.modus = modus;
        this.alc = alc;
        try {
            jbInit();
            jLabelIcon.setIcon(icon);
            pack();
        } catch (Exception ex) {
            logger.error("Error while init DialogHardwareAccess", ex);
        }
        // Starting the thread here means the transfer begins while the caller is still showing the
        // dialog.
        thread = new Thread(this, Messages.getString("DialogHardwareAccess.0")); // $NON-NLS-1$
        thread.start();
    }

    private void jbInit() throws Exception {
        borderWindow = BorderFactory.createLineBorder(Color.black, 2);
        this.setUndecorated(true);
        panel1.setLayout(gridBagLayout1);
        jLabelHardware.setFont(new Font("Dialog", Font.BOLD, 24));
        jLabelHardware.setForeground(Color.red);
        jLabelHardware.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelHardware.setText(Messages.getString("DialogHardwareAccess.2"));
        this.setModal(true);
        jLabelWarten.setText(Messages.getString("DialogHardwareAccess.3")); //$NON-NLS-1$
        jProgressBarHardware.setForeground(Color.red);
        jProgressBarHardware.setMinimum(0);
        // 39 is the last index of the 40 entries; the bar value is set to the index of the entry
        // just finished.
        jProgressBarHardware.setMaximum(39);
        jProgressBarHardware.setStringPainted(true);
        jProgressBarHardware.setValue(0);
        panel1.setBackground(new Color(216, 228, 249));
        panel1.setBorder(borderWindow);
        jLabelIcon.setText(""); //$NON-NLS-1$
        getContentPane().add(panel1, BorderLayout.CENTER);

        panel1.add(jLabelHardware, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(100, 0, 10, 100), 0, 0));
        panel1.add(jProgressBarHardware, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(10, 50, 10, 50), 0, 0));
        panel1.add(jLabelWarten, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(10, 100, 100, 100), 0, 0));
        panel1.add(jLabelIcon, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(100, 100, 10, 10), 0, 0));
    }

    /**
     * Counts consecutive timeouts in versuche, resetting it after each confirmed entry, and stops
     * at entry 40 or after five failures in a row.
     */
    public void run() {
        int watchdog = 0;
        int versuche = 0;
        alc.enableGetDataALC(false);
        while (nr < 40 & versuche < 5) {
            // The flag is cleared before the request, so the wait below only ends on a fresh
            // confirmation for this entry.
            alc.accuDB[nr].setUpdate(false);
            if (modus == WRITE_DB) {
                alc.writeAccuDB(alc.getAccuDB()[nr]);
            }
            if (modus == READ_DB) {
                alc.readAccuDB(nr);
            }
            watchdog = 0;
            // Waits at most 100 polls of 50 ms, about 5 seconds, per attempt.
            while (alc.getAccuDB()[nr].isUpdate() != true & watchdog < 100) {
                try {
                    Thread.sleep(50);
                } catch (Exception ie) {
                    logger.error("Thread interrupted", ie);
                }
                watchdog++;
                // After about one second without a reply the bar switches to indeterminate mode;
                // this is posted again on every further poll.
                if (watchdog > 20) {
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            jProgressBarHardware.setIndeterminate(true);
                            jProgressBarHardware.setString(Messages.getString("DialogHardwareAccess.5"));
                        }
                    });
                }
            }
            // nr is not advanced, so the same entry is requested again.
            if (watchdog == 100) {
                versuche++;
                continue;
            }
            // A final copy is needed because the runnable runs later on the event thread, when nr
            // may already have moved on.
            final int uebertragen = nr;
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jProgressBarHardware.setIndeterminate(false);
                    jProgressBarHardware.setString(null);
                    jProgressBarHardware.setStringPainted(true);
                    jLabelWarten.setText(Messages.getString("DialogHardwareAccess.6") + (uebertragen + 1) //$NON-NLS-1$
                            + Messages.getString("DialogHardwareAccess.7")); //$NON-NLS-1$
                    jProgressBarHardware.setValue(uebertragen);
                }
            });

            versuche = 0;

            nr++;
        }
        if (nr == 40) {
            // Success is reported only when the "hinweis" preference is true, which is also its
            // default.
            if (Properties_GUI.getBooleanPreference("hinweis", true)) {
                JOptionPane.showMessageDialog(
                        this,
                        Messages.getString("DialogHardwareAccess.9"), Messages.getString("DialogHardwareAccess.10"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
            }
        } else {
            JOptionPane.showMessageDialog(this, Messages.getString("DialogHardwareAccess.11"), //$NON-NLS-1$
                    Messages.getString("DialogHardwareAccess.12"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        }
        alc.enableGetDataALC(true);
        dispose();
    }

}
