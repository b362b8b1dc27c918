/*
 * A wizard dialog that walks the user through instruction pages, lets them pick an update file of
 * hexadecimal text, splits it into length-prefixed frames, and then sends those frames over the
 * Comm link on a background thread. Each frame is sent only after the previous one is
 * acknowledged. The step field drives the wizard pages. checkFile fills firmware_blocks, and run
 * consumes it. The block field is advanced by the worker thread and read by progress updates
 * posted to the event thread. The constructor switches off normal data polling and sets the flash
 * flag, and exitDialog reverses both on every way out.
 */
package alc8500;

import Communication.Comm;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.BorderLayout;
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
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class DialogFlashUpdate extends JDialog implements Runnable {
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(DialogFlashUpdate.class);

    private static final long serialVersionUID = 1L;
    /**
     * Indexed by step in doStep (pages 0 to 4) as the status line under the progress bar; index 0
     * is also set by jbInit.
     */
    final String[] SHORT_INFO = {
        Messages.getString("DialogFlashUpdate.0"), Messages.getString("DialogFlashUpdate.1"),
        Messages.getString("DialogFlashUpdate.2"), Messages.getString("DialogFlashUpdate.3"),
        Messages.getString("DialogFlashUpdate.4"), Messages.getString("DialogFlashUpdate.5")
    };
    /**
     * Five instruction texts, one per wizard page, indexed by step; step never exceeds 4 because
     * all buttons are disabled on page 4.
     */
    final String[] MANUAL = {
        Messages.getString("DialogFlashUpdate.6") + Messages.getString("DialogFlashUpdate.7")
                + Messages.getString("DialogFlashUpdate.8") + Messages.getString("DialogFlashUpdate.9")
                + Messages.getString("DialogFlashUpdate.10") + Messages.getString("DialogFlashUpdate.11"),
        Messages.getString("DialogFlashUpdate.12") + Messages.getString("DialogFlashUpdate.13")
                + Messages.getString("DialogFlashUpdate.14") + Messages.getString("DialogFlashUpdate.15")
                + Messages.getString("DialogFlashUpdate.16") + Messages.getString("DialogFlashUpdate.17"),
        Messages.getString("DialogFlashUpdate.18") + Messages.getString("DialogFlashUpdate.19")
                + Messages.getString("DialogFlashUpdate.20") + Messages.getString("DialogFlashUpdate.21")
                + Messages.getString("DialogFlashUpdate.22") + Messages.getString("DialogFlashUpdate.23")
                + Messages.getString("DialogFlashUpdate.24"),
        Messages.getString("DialogFlashUpdate.25") + Messages.getString("DialogFlashUpdate.26")
                + Messages.getString("DialogFlashUpdate.27") + Messages.getString("DialogFlashUpdate.28")
                + Messages.getString("DialogFlashUpdate.29"),
        Messages.getString("DialogFlashUpdate.30") + Messages.getString("DialogFlashUpdate.31")
                + Messages.getString("DialogFlashUpdate.32") + Messages.getString("DialogFlashUpdate.33")
                + Messages.getString("DialogFlashUpdate.34") };

    JPanel panel1 = new JPanel();
    JLabel jLabelHardware = new JLabel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel jLabelWarten = new JLabel();
    JProgressBar jProgressBarHardware = new JProgressBar();

    /**
     * Shared link to the device; run polls its flash_response field, which is set by code outside
     * this dialog.
     */
    Comm alc;
    Thread thread;
    int nr = 0;
    /**
     * Current wizard page, 0 to 4; Next and Back change it by one and then call doStep.
     */
    int step = 0;
    /**
     * Index of the next frame to send; it is incremented only after an acknowledgement, so a
     * failed frame is resent with the same index.
     */
    int block = 0;
    int maxBlocks = 0;
    JLabel jLabelSteps = new JLabel();
    JButton jButtonNext = new JButton();
    Border border1;
    JButton jButtonCancel = new JButton();
    JTextArea jTextAreaManual = new JTextArea();
    JFileChooser chooser = new JFileChooser();
    ArrayList<byte[]> firmware_blocks = new ArrayList<byte[]>();
    JPanel jPanelButtons = new JPanel();
    JButton jButtonBack = new JButton();
    /**
     * Transfer start time, used to estimate the remaining time from the average time per block so
     * far.
     */
    long time_progress;

    public DialogFlashUpdate(Frame frame, String title, boolean modal, Comm alc) {
        super(frame, title, modal);
        this.alc = alc;
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Polling stays off for the whole dialog; exitDialog turns it back on.
        alc.enableGetDataALC(false);
        alc.flash = true;
        // The thread is only created here; doStep starts it on page 4, and a Java Thread can be
        // started only once.
        thread = new Thread(this, Messages.getString("DialogFlashUpdate.35"));
    }

    private void jbInit() throws Exception {
        border1 = BorderFactory.createLineBorder(Color.black, 2);
        this.setUndecorated(true);
        panel1.setLayout(gridBagLayout1);
        jLabelHardware.setFont(new Font("Dialog", Font.BOLD, 24));
        jLabelHardware.setForeground(Color.red);
        jLabelHardware.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelHardware.setText(Messages.getString("DialogFlashUpdate.37"));
        jLabelHardware.setIcon(Icon.getIcon("firmwareupdate"));
        this.setModal(true);
        jLabelWarten.setText(Messages.getString("DialogFlashUpdate.39"));
        jProgressBarHardware.setForeground(Color.red);
        jProgressBarHardware.setMinimum(0);
        // A range of 0 to 5 is used while the bar shows the wizard page; on page 4 it is widened
        // to the number of firmware blocks.
        jProgressBarHardware.setMaximum(5);
        jProgressBarHardware.setStringPainted(true);
        jProgressBarHardware.setValue(0);
        panel1.setBackground(new Color(216, 228, 249));
        panel1.setBorder(border1);
        panel1.setMaximumSize(new Dimension(700, 500));
        panel1.setMinimumSize(new Dimension(700, 500));
        panel1.setPreferredSize(new Dimension(700, 500));
        jLabelSteps.setFont(new Font("Dialog", Font.BOLD, 18));
        jLabelSteps.setText(Messages.getString("DialogFlashUpdate.41"));
        jButtonNext.setText(Messages.getString("DialogFlashUpdate.42"));
        jButtonBack.setEnabled(false);
        jButtonNext.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonNext_actionPerformed(e);
            }
        });
        jButtonCancel.setText(Messages.getString("DialogFlashUpdate.43"));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonCancel_actionPerformed(e);
            }
        });
        jTextAreaManual.setLineWrap(true);
        jTextAreaManual.setWrapStyleWord(true);
        jTextAreaManual.setRows(8);
        jTextAreaManual.setMaximumSize(new Dimension(596, 141));
        jTextAreaManual.setMinimumSize(new Dimension(596, 141));
        jTextAreaManual.setPreferredSize(new Dimension(596, 141));
        jTextAreaManual.setEditable(false);
        jPanelButtons.setBackground(new Color(216, 228, 249));
        jButtonBack.setText(Messages.getString("DialogFlashUpdate.44"));
        jButtonBack.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonBack_actionPerformed(e);
            }
        });
        getContentPane().add(panel1, BorderLayout.CENTER);
        panel1.add(jLabelHardware,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(50, 100, 10, 100), 0, 0));
        panel1.add(jProgressBarHardware,
                new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
                        25, 50, 10, 50), 0, 0));
        panel1.add(jLabelWarten,
                new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0,
                        100, 50, 100), 0, 0));
        panel1.add(jLabelSteps,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,
                        0, 0, 0), 0, 0));
        panel1.add(jTextAreaManual, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(25, 50, 5, 50), 0, 0));
        panel1.add(jPanelButtons,
                new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0,
                        0, 50), 0, 0));
        jPanelButtons.add(jButtonCancel, null);
        jPanelButtons.add(jButtonBack, null);
        jPanelButtons.add(jButtonNext, null);
        // The dialog opens on page 0 with its first instruction text and status line.
        jTextAreaManual.setText(MANUAL[0]);
        jLabelWarten.setText(SHORT_INFO[0]);
    }

    /**
     * Sends the frames in order, retrying the current frame until it is acknowledged. The counter
     * versuche counts consecutive failures and is reset after each success. Five failures in a row
     * end the loop.
     */
    public void run() {
        maxBlocks = firmware_blocks.size();

        int watchdog = 0;
        int versuche = 0;
        time_progress = System.currentTimeMillis();
        while (block < maxBlocks & versuche < 5) {
            // The response is cleared before sending, so the wait loop below can only be ended by
            // a reply that arrives after this frame.
            alc.flash_response = 0x00;
            alc.transmitSerial(firmware_blocks.get(block));
            watchdog = 0;

            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jProgressBarHardware.setValue(block);
                    // The estimate is refreshed every second block and skipped at block 0, which
                    // would otherwise divide by zero.
                    if (block != 0 & block % 2 == 0) {

                        // Elapsed time per block times the blocks left, in seconds. For example,
                        // 8000 ms after 4 of 100 blocks gives 8000 / 4 = 2000 ms per block, times
                        // 96 = 192000 ms, which is 192 s, shown as 3 min 12 s.
                        long sekunden = (System.currentTimeMillis() - time_progress) / block * (maxBlocks - block) / 1000;
                        jLabelWarten.setText(Messages.getString("DialogFlashUpdate.45") + sekunden / 60 //$NON-NLS-1$
                                + Messages.getString("DialogFlashUpdate.46") + sekunden % 60 //$NON-NLS-1$
                                + Messages.getString("DialogFlashUpdate.47")); //$NON-NLS-1$
                    }
                }
            });

            // Waits at most 500 polls of 10 ms, about 5 seconds, for any reply.
            while (alc.flash_response == 0x00 & watchdog < 500) {
                try {
                    Thread.sleep(10);
                } catch (Exception ie) {
                    logger.error("Thread interrupted", ie);
                }
                watchdog++;
            }
            // A timeout or any reply other than 0x11 counts as a failure and resends the same
            // block; 0x11 acknowledges the block and moves on.
            if (watchdog == 500 || alc.flash_response != 0x11)
            {
                versuche++;
                continue;
            } else {
                versuche = 0;
                block++;
                continue;
            }
        }
        // Equality means every block was acknowledged; otherwise the loop stopped after five
        // consecutive failures.
        if (block == firmware_blocks.size()) {
            JOptionPane.showMessageDialog(this, Messages.getString("DialogFlashUpdate.48"), //$NON-NLS-1$
                    Messages.getString("DialogFlashUpdate.49"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
        } else {
            JOptionPane.showMessageDialog(this, Messages.getString("DialogFlashUpdate.50"), //$NON-NLS-1$
                    Messages.getString("DialogFlashUpdate.51"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$

        }
        // Runs on both the success and the error path, restoring polling and closing the dialog.
        exitDialog();

    }

    void jButtonCancel_actionPerformed(ActionEvent e) {
        exitDialog();
    }

    void jButtonNext_actionPerformed(ActionEvent e) {
        step++;
        doStep();
    }

    void doStep() {
        // Back is available on every page except the first.
        jButtonBack.setEnabled(step != 0);
        jProgressBarHardware.setValue(step);
        jLabelSteps.setText(Messages.getString("DialogFlashUpdate.52") + (step + 1) //$NON-NLS-1$
                + Messages.getString("DialogFlashUpdate.53")); //$NON-NLS-1$
        jLabelWarten.setText(SHORT_INFO[step]);
        // Pages 0 and 1 use one Next caption and page 2 uses another; page 3 gets its caption only
        // after a valid file is chosen.
        if (step < 2) {
            jButtonNext.setText(Messages.getString("DialogFlashUpdate.54")); // $NON-NLS-1$
        }
        if (step == 2) {
            jButtonNext.setText(Messages.getString("DialogFlashUpdate.55")); // $NON-NLS-1$
        }
        if (step == 3) {
            // The chooser opens with a default file name already filled in.
            chooser.setSelectedFile(new File("update.enc")); // $NON-NLS-1$
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                if (!checkFile()) {
                    JOptionPane.showMessageDialog(this, Messages.getString("DialogFlashUpdate.57"), //$NON-NLS-1$
                            Messages.getString("DialogFlashUpdate.58"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                    step--;
                } else {
                    jButtonNext.setText(Messages.getString("DialogFlashUpdate.59")); // $NON-NLS-1$
                }

            } else {
                step--;
            }
        }

        jTextAreaManual.setText(MANUAL[step]);
        // Page 4 locks every button, so the transfer cannot be cancelled or stepped back once the
        // thread starts.
        if (step == 4) {
            jButtonCancel.setEnabled(false);
            jButtonBack.setEnabled(false);
            jButtonNext.setEnabled(false);
            jLabelSteps.setText(Messages.getString("DialogFlashUpdate.60")); // $NON-NLS-1$
            jLabelWarten.setText(Messages.getString("DialogFlashUpdate.61")); // $NON-NLS-1$
            jProgressBarHardware.setMinimum(0);
            // The bar now counts blocks; run sets its value to the index of the block being sent.
            jProgressBarHardware.setMaximum(firmware_blocks.size() - 1);
            thread.start();
        }

    }

    /**
     * Single exit path for Cancel and for the end of run; it clears the flash flag and re-enables
     * polling before disposing.
     */
    void exitDialog() {

        alc.flash = false;
        alc.enableGetDataALC(true);
        dispose();
    }

    /**
     * Returns true only if the whole file was decoded and split into frames. Each pair of
     * characters becomes one byte value through their positions in the digit table, so "1A" gives
     * 1 * 16 + 10 = 26. Files larger than 512000 bytes or of odd length are rejected before
     * reading.
     */
    boolean checkFile() {

        final String hex = "0123456789ABCDEF"; // $NON-NLS-1$
        File update = chooser.getSelectedFile();
        long updateSize = update.length();
        if (updateSize > 512000 | updateSize % 2 == 1) {
            return false;
        }
        // Two characters make one value, so the array holds half the file length.
        int firmware_bin[] = new int[(int) updateSize / 2];
        char bufferUpdate[] = new char[2];
        try (BufferedReader updateFile = new BufferedReader(new FileReader(update))) {
            int i = 0;
            // read returns fewer than two characters at the end of the file, which ends decoding.
            while (updateFile.read(bufferUpdate) == 2) {
                firmware_bin[i++] = hex.indexOf(bufferUpdate[0]) * 16 + hex.indexOf(bufferUpdate[1]);
            }
            updateFile.close();
        } catch (Exception e) {
            logger.error("Error while reading Update File", e); // $NON-NLS-1$
            return false;
        }
        int frameSize = 0;
        ByteArrayOutputStream serialSend = new ByteArrayOutputStream();
        // blocks from a previously chosen file must not be sent again
        firmware_blocks.clear();
        try {

            // each frame starts with its two-byte length, followed by the payload
            for (int i = 0; i < firmware_bin.length; i += frameSize) {
                // The first two values of a frame are its length, high byte first, and 2 is added
                // for the length field itself. For example, 0x01 0x04 gives 1 * 256 + 4 + 2 = 262
                // values, and the next frame starts 262 entries later. Because frameSize is at
                // least 2, the loop always advances.
                frameSize = firmware_bin[i] * 256 + firmware_bin[i + 1] + 2;
                serialSend.reset();

                for (int k = 0; k < frameSize; k++) {
                    serialSend.write(firmware_bin[i + k]);
                }
                // Each block keeps its length prefix and is later sent exactly as stored.
                firmware_blocks.add(serialSend.toByteArray());

            }

            return true;
        } catch (Exception ex) {
            // A frame whose length runs past the end of the data throws an index exception, which
            // lands here and makes the file invalid.
            logger.error("", ex);
        }
        return false;
    }

    void jButtonBack_actionPerformed(ActionEvent e) {
        step--;
        doStep();

    }

}
