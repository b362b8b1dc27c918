/*
 * Shows a borderless progress dialog while a background thread reads a range of stored data blocks
 * for one channel. The constructor builds the layout and starts the thread. run requests each
 * block through Comm, waits for the channel's update flag, retries on timeouts and posts progress
 * to the Swing event thread. It then reports success or failure and disposes the dialog. The
 * Cancel button and window closing share one handler that sets flags the loop polls.
 */
package Communication;

import alc8500.Icon;
import alc8500.Messages;
import alc8500.Properties_GUI;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.Border;

public class DialogGetReading extends JDialog implements Runnable
{
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(DialogGetReading.class);

    private static final long serialVersionUID = 1L;

    JPanel panel1 = new JPanel();

    Comm alc;

    Thread thread;
    int channel;
    /**
     * The current block offset; the loop decrements it to request the same block again.
     */
    int i = -1;
    int maxDataBlocks = -1;
    long time_progress;
    Timer progressTimer;

    /**
     * Written by the cancel handler on the event thread and read by the reading thread.
     */
    boolean stopReading = false;
    boolean wait_for_dialog = false;

    JProgressBar jProgressBarReading = new JProgressBar();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel jLabelProgressBar = new JLabel();
    JLabel jLabelRestDauer = new JLabel();
    JButton jButtonCancel = new JButton();
    JLabel jLabelIcon = new JLabel();
    JLabel jLabelHardware = new JLabel();
    JPanel jPanelHardware = new JPanel();
    Border border1;
    /**
     * The constructor receives raw positions here, and run divides them by 100 to get block
     * numbers.
     */
    int startblock = 0;
    int endblock = 0;
    int getblock = 0;

    public DialogGetReading (Frame frame, String title, boolean modal,
	    Comm alc, int channel, int startblock, int endblock)
    {
	super(frame, title, modal);

	this.startblock = startblock;
	this.endblock = endblock;
	this.alc = alc;

	this.channel = channel;

	try
	{
	    jbInit();
	    pack();
	} catch (Exception ex)
	{
	    ex.printStackTrace();
	}

	// Reading begins as soon as the dialog is constructed.
	thread = new Thread(this, "ALC get Reading");
	thread.start();
    }

    private void jbInit () throws Exception
    {
	border1 = BorderFactory.createLineBorder(SystemColor.controlText, 2);

	setUndecorated(true);

	jLabelIcon.setIcon(Icon.getIcon("read_data"));

	panel1.setLayout(gridBagLayout1);
	jLabelProgressBar.setText(Messages.getString("DialogGetReading.2")); //$NON-NLS-1$
	jLabelRestDauer.setText(Messages.getString("DialogGetReading.3")); //$NON-NLS-1$
	jLabelIcon.setText(""); //$NON-NLS-1$
	jProgressBarReading.setForeground(Color.red);
	jProgressBarReading.setPreferredSize(new Dimension(300, 18));
	jProgressBarReading.setStringPainted(true);
	jButtonCancel.setText(Messages.getString("DialogGetReading.5")); //$NON-NLS-1$
	jButtonCancel.addActionListener(new ActionListener()
	{
	    @Override
	    public void actionPerformed (ActionEvent e)
	    {
		jButtonCancel_actionPerformed();
	    }
	});
	jLabelHardware.setFont(new Font("Dialog", Font.BOLD, 24)); //$NON-NLS-1$
	jLabelHardware.setForeground(Color.red);
	jLabelHardware.setText(Messages.getString("DialogGetReading.7")); //$NON-NLS-1$
	panel1.setBackground(new Color(216, 228, 249));
	panel1.setBorder(border1);
	jPanelHardware.setBackground(new Color(216, 228, 249));
	getContentPane().add(panel1);
	panel1.add(jProgressBarReading, new GridBagConstraints(0, 1, 1, 1,
		1.0, 0.0, GridBagConstraints.CENTER,
		GridBagConstraints.BOTH, new Insets(10, 100, 10, 100), 0,
		0));
	panel1.add(jLabelRestDauer, new GridBagConstraints(0, 2, 1, 1, 0.0,
		0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(0, 100, 10, 0), 0, 0));
	panel1.add(jButtonCancel, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.NONE,
		new Insets(10, 100, 100, 100), 0, 0));
	panel1.add(jLabelProgressBar, new GridBagConstraints(0, 3, 1, 1, 0.0,
		0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		new Insets(0, 100, 10, 10), 0, 0));
	panel1.add(jPanelHardware, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(100, 100, 10, 100), 0, 0));
	jPanelHardware.add(jLabelIcon, null);
	jPanelHardware.add(jLabelHardware, null);
    }

    @Override
    protected void processWindowEvent (WindowEvent e)
    {
	// Closing asks the same confirmation as Cancel; the dialog is then disposed by run once its
	// loop stops, not by the default close.
	if (e.getID() == WindowEvent.WINDOW_CLOSING)
	{
	    jButtonCancel_actionPerformed();
	} else
	{
	    super.processWindowEvent(e);
	}
    }

    @Override
    public void run ()
    {
	int watchDog = 0;
	int readTrys = 0;
	int dataBlockCount = 0;

	// Data fetching is switched off for the whole read and switched back on after the loop,
	// whether the read completed or stopped.
	alc.enableGetDataALC(false);

	alc.getChannel(channel).setUpdate(false);
	alc.getChannel(channel).clearVerlauf();

	// Example: start 64000 and end 500 give blocks 640 and 5, and 5 - 640 = -635 plus 650 is 15,
	// so offsets 0 through 15 (16 blocks) are read.
	startblock = startblock / 100;
	endblock = endblock / 100;

	maxDataBlocks = endblock - startblock;

	// block numbers wrap around after 650
	if (maxDataBlocks < 0)
	    maxDataBlocks = maxDataBlocks + 650;

	jProgressBarReading.setMaximum(maxDataBlocks);

	time_progress = System.currentTimeMillis();
	i = 0;
	while (i <= maxDataBlocks)
	{
	    watchDog = 0;

	    alc.getChannel(channel).setUpdate(false);

	    // Wraps the requested block: with startblock 640 and i = 10 the sum reaches 650,
	    // startblock becomes -10 and block 0 is requested.
	    if ((startblock + i) == 650)
			startblock = startblock - 650;

		alc.getAccuReading(channel, startblock + i);

	    // Copied to a final local so the event-thread task shows this block even if i changes
	    // before the task runs.
	    final int block = i;
	    EventQueue.invokeLater(new Runnable()
	    {
		@Override
		public void run ()
		{
		    jLabelProgressBar
			    .setText(Messages.getString("DialogGetReading.8") + (block + 1) + Messages.getString("DialogGetReading.9") + (maxDataBlocks + 1) + Messages.getString("DialogGetReading.10")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    jProgressBarReading.setValue(block);
		    if (block != 0)
		    {
				// Remaining time is the average ms per finished block times the blocks left; 10000
				// ms after 5 of 15 blocks gives 2000 * 10 / 1000 = 20 s, shown as 0 min 20 s.
				// Block 0 is skipped to avoid dividing by zero.
				long sekunden = (((System.currentTimeMillis() - time_progress) / block) * (maxDataBlocks - block)) / 1000;
				jLabelRestDauer.setText(Messages.getString("DialogGetReading.11") + (sekunden / 60) + Messages.getString("DialogGetReading.12") + (sekunden % 60) + Messages.getString("DialogGetReading.13")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    }
		}
	    });

	    // wait up to 20 * 50 ms for the block
	    while (watchDog < 20 & !alc.getChannel(channel).isUpdate())
	    {
		watchDog++;
		try
		{
		    Thread.sleep(50);
		} catch (InterruptedException ex)
		{
		    logger.error("Thread interrupted", ex);
		}
	    }

	    // After about one second without an update, the coming i++ is undone so the same block is
	    // requested again. readTrys counts consecutive timeouts and resets after any block that
	    // arrives.
	    if (watchDog == 20)
	    {
		i--;
		readTrys++;
	    } else
	    {
		readTrys = 0;
	    }

	    // Six consecutive timeouts, or a confirmed cancel, leave the loop before the final i++.
	    if (readTrys == 6 | stopReading)
		break;

	    // Holds the loop while the cancel confirmation is open, so no further block is requested
	    // until the user answers.
	    while (wait_for_dialog)
	    {
		try
		{
		    Thread.sleep(50);
		} catch (InterruptedException ex)
		{
		    logger.error("Thread interrupted", ex);
		}
	    }
	    i++;
	}

	alc.enableGetDataALC(true);

	// A full run leaves i at maxDataBlocks + 1; an early break leaves it lower, which takes the
	// error branch and sets the history count to 0.
	if ((i - 1) != maxDataBlocks)
	{
	    JOptionPane.showMessageDialog(this, Messages.getString("DialogGetReading.14"), Messages.getString("DialogGetReading.15"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
	    alc.getChannel(channel).setVerlaufCount(0);
	} else
	{
	    if (Properties_GUI.getBooleanPreference("hinweis", true))
		JOptionPane.showMessageDialog(this, Messages.getString("DialogGetReading.17"), Messages.getString("DialogGetReading.18"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
	    alc.getChannel(channel).setVerlaufCount(dataBlockCount);
	}
	dispose();

    }

    void jButtonCancel_actionPerformed ()
    {
	// Pauses the reading loop while the question is open; the flag is cleared at the end whether
	// or not the user confirmed.
	wait_for_dialog = true;

	// When the sicherheitsfrage preference is off, reading stops at once without asking.
	if (Properties_GUI.getBooleanPreference("sicherheitsfrage", true)) //$NON-NLS-1$
	{

	    if (JOptionPane.showConfirmDialog(this, Messages.getString("DialogGetReading.20"), Messages.getString("DialogGetReading.21"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) //$NON-NLS-1$ //$NON-NLS-2$
	    {
		stopReading = true;
	    }

	} else
	    stopReading = true;

	wait_for_dialog = false;
    }
}
