/*
 * Edits the device's configuration as one tab per device type and exchanges it with the connected
 * device. Get and OK each clear the device's update flag, request or send the five parameter
 * groups, disable both buttons and start a worker thread on run, which waits for the flag to be
 * set again. On success each tab's setTypesValues is called on the event thread and an optional
 * notice shows the message chosen by the button; otherwise an error is shown, and in both cases
 * the buttons are re-enabled. Standard only calls setDefaultValues on every tab and sends nothing
 * itself.
 */
package alc8500;

import Communication.Comm;
import Communication.Convert;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class DialogDeviceConfiguration extends JDialog implements Runnable
  {
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(DialogDeviceConfiguration.class);

    private static final long serialVersionUID = 1L;
    
    JPanel panelDeviceConfiguration = new JPanel();
    JButton jButtonCancel = new JButton();
    /**
     * Device connection; its device object holds the firmware text and the update flag that run
     * polls.
     */
    Comm alc;
    /**
     * Indexed by type index, not by tab position; the init loop fills slot uiOrder[i] for each i,
     * so uiOrder must name every index from 0 to typeNames.length - 1 once, or a slot stays null
     * and the loops over this array fail.
     */
    PanelDevice[] deviceType = new PanelDevice[Convert.typeNames.length];
    JTabbedPane tabbedPaneTypes = new JTabbedPane();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel jLabelWarning = new JLabel();
    JButton jButtonOk = new JButton();
    JPanel jPanelButtons = new JPanel();
    JButton jButtonStandard = new JButton();
    JButton jButtonGet = new JButton();
    /**
     * Worker started by Get or OK; a new one is created each time, and both buttons stay disabled
     * while it runs, so the buttons cannot start a second one alongside it.
     */
    Thread thread;
    /**
     * Notice text picked by the button that started the worker and shown by run on success; it is
     * set before the thread starts, so run sees it.
     */
    String message;
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JTextField jTextFieldFirmware = new JTextField();
    JLabel jLabelFirmware = new JLabel();
    
    /**
     * Exceptions while building are logged and not rethrown, which also skips pack.
     */
    public DialogDeviceConfiguration(Frame frame, String title, boolean modal, Comm alc)
      {
        super(frame, title, modal);
        this.alc = alc;
        try
          {
            initDialogDeviceConfiguration();
            pack();
          }
        catch (Exception ex)
          {
            logger.error("Error while init DialogDeviceConfiguration", ex);
          }
      }
    
    private void initDialogDeviceConfiguration() throws Exception
      {
        panelDeviceConfiguration.setLayout(gridBagLayout1);
        
        // The firmware text is read once here; the Get and OK actions do not update this field.
        jTextFieldFirmware.setText(alc.device.getFirmware());
        
        jButtonCancel.setText(Messages.getString("DialogDeviceConfiguration.0"));
        jButtonCancel.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                jButtonCancel_actionPerformed(e);
              }
          });
        
        // Tabs are added in uiOrder sequence while each panel is stored under its own type index;
        // with uiOrder {2, 0, 1}, for example, the first tab shows type 2 and its panel lives in
        // deviceType[2].
        for (int i = 0; i < Convert.typeNames.length; i++)
          {
            int typeIndex = Convert.uiOrder[i];
            deviceType[typeIndex] = new PanelDevice(alc, typeIndex);
            deviceType[typeIndex].revalidate();
            tabbedPaneTypes.addTab(Convert.typeNames[typeIndex], deviceType[typeIndex]);
          }
        
        jLabelWarning.setForeground(Color.red);
        jLabelWarning.setText(Messages.getString("DialogDeviceConfiguration.1")
                + Messages.getString("DialogDeviceConfiguration.2"));
        
        jButtonOk.setText(Messages.getString("DialogDeviceConfiguration.3"));
        jButtonOk.setIcon(Icon.getIcon("data2alc"));
        
        jButtonOk.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                jButtonOk_actionPerformed(e);
              }
          });
        
        jButtonStandard.setText(Messages.getString("DialogDeviceConfiguration.5"));
        jButtonStandard.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                jButtonStandard_actionPerformed(e);
              }
          });
        
        jButtonGet.setText(Messages.getString("DialogDeviceConfiguration.6"));
        jButtonGet.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                jButtonGet_actionPerformed(e);
              }
          });
        
        jButtonGet.setIcon(Icon.getIcon("alc2data"));
        
        jPanelButtons.setLayout(new GridBagLayout());
        
        // Setting the minimum, preferred and maximum size keeps the read-only field at 70 by 20
        // pixels whatever its grid cell offers.
        jTextFieldFirmware.setMaximumSize(new Dimension(70, 20));
        jTextFieldFirmware.setMinimumSize(new Dimension(70, 20));
        jTextFieldFirmware.setPreferredSize(new Dimension(70, 20));
        jTextFieldFirmware.setEditable(false);
        
        jLabelFirmware.setText(Messages.getString("DialogDeviceConfiguration.8"));
        
        // Keeps the dialog from being shrunk below its preferred size, raising each too-small
        // dimension on its own: a resize to 300 x 200 with a preferred 400 x 150 becomes 400 x
        // 200.
        this.addComponentListener(new ComponentAdapter()
          {
            @Override
            public void componentResized(ComponentEvent e)
              {
                int height = e.getComponent().getHeight();
                int width = e.getComponent().getWidth();
                int pHeight = e.getComponent().getPreferredSize().height;
                int pWidth = e.getComponent().getPreferredSize().width;
                if ((height < pHeight) | (width < pWidth))
                  {
                    height = (height < pHeight) ? pHeight : height;
                    width = (width < pWidth) ? pWidth : width;
                    e.getComponent().setSize(width, height);
                  }
              }
          });
        
        getContentPane()
                .add(panelDeviceConfiguration, java.awt.BorderLayout.CENTER);
        
        panelDeviceConfiguration
                .add(tabbedPaneTypes,
                        new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(5, 5, 5, 5), 0, 0));
        
        panelDeviceConfiguration
                .add(jLabelWarning,
                        new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                new Insets(5, 5, 5, 5), 0, 0));
        
        // The button panel spans rows 2 and 3 in column 1, while the firmware label sits in column
        // 0 row 2 with the field below it in row 3.
        panelDeviceConfiguration
                .add(jPanelButtons,
                        new GridBagConstraints(1, 2, 1, 2, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(10, 0, 10, 5), 0, 2));
        
        jPanelButtons
                .add(jButtonStandard,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(5, 5, 5, 5), 0, 0));
        
        jPanelButtons
                .add(jButtonGet,
                        new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                new Insets(5, 5, 5, 5), 0, 0));
        
        jPanelButtons
                .add(jButtonOk,
                        new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                new Insets(5, 5, 5, 5), 0, 0));
        
        jPanelButtons
                .add(jButtonCancel,
                        new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(5, 5, 5, 5), 0, 0));
        
        panelDeviceConfiguration
                .add(jTextFieldFirmware,
                        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                new Insets(0, 15, 10, 5), 0, 0));
        
        panelDeviceConfiguration
                .add(jLabelFirmware,
                        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
                                new Insets(10, 15, 2, 5), 0, 0));
      }
    
    /**
     * Only hides the dialog; it is not disposed here.
     */
    void jButtonCancel_actionPerformed(ActionEvent e)
      {
        setVisible(false);
      }
    
    /**
     * Each tab's getValues runs first, before any parameter group is sent.
     */
    void jButtonOk_actionPerformed(ActionEvent e)
      {
        for (int i = 0; i < deviceType.length; i++)
          {
            deviceType[i].getValues();
          }
        // Clearing the flag before sending lets run tell a fresh reply from an earlier one; left
        // set, run would report success at once.
        alc.device.setUpdate(false);

        // Werte übertragen
        alc.setDeviceParams();
        alc.setExtraParam();
        alc.setExtra2Param();
        alc.setExtra3Param();
        alc.setExtra4Param();

        message = Messages.getString("DialogDeviceConfiguration.9");
        // Both exchange buttons stay disabled until the worker's last step re-enables them, after
        // success and timeout alike.
        jButtonGet.setEnabled(false);
        jButtonOk.setEnabled(false);
        thread = new Thread(this, "Wait for ALC");
        thread.start();
      }
    
    void jButtonStandard_actionPerformed(ActionEvent e)
      {
        for (int i = 0; i < deviceType.length; i++)
          {
            deviceType[i].setDefaultValues();
          }
      }
    
    /**
     * Same sequence as OK, but it requests the five parameter groups instead of sending them and
     * does not read the tabs first.
     */
    void jButtonGet_actionPerformed(ActionEvent e)
      {
        alc.device.setUpdate(false);

        // Werte anfragen
        alc.getDeviceParams();
        alc.getExtraParam();
        alc.getExtra2Param();
        alc.getExtra3Param();
        alc.getExtra4Param();

        message = Messages.getString("DialogDeviceConfiguration.11");
        jButtonGet.setEnabled(false);
        jButtonOk.setEnabled(false);
        thread = new Thread(this, "Wait for ALC");
        thread.start();
      }
    
    /**
     * Same reset as the Standard button, for callers without an action event.
     */
    void setDefaults()
      {
        for (int i = 0; i < deviceType.length; i++)
          {
            deviceType[i].setDefaultValues();
          }
      }
    
    /**
     * Runs on the worker thread rather than the event thread, so its sleeps do not freeze the
     * dialog.
     */
    public void run()
      {
        int watchdog = 0;
        // Polls every 50 ms for at most 40 rounds, about 2 seconds in all; an interrupt is only
        // logged and still counts as a round, so the wait cannot exceed 40 rounds.
        while ((!alc.device.isUpdate()) & (watchdog < 40))
          {
            try
              {
                Thread.sleep(50);
              }
            catch (InterruptedException ex)
              {
                logger.error("Thread interrupted", ex);
              }
            watchdog++;
          }
        
        // The flag is checked again instead of the counter, so a flag set during the last round
        // still counts as success.
        if (alc.device.isUpdate())
          {
            try
              {
                // A further 1.5 s pause after the flag appears, before the tabs are refreshed.
                Thread.sleep(1500);
              }
            catch (InterruptedException ex)
              {
                logger.error("Thread interrupted", ex);
              }
            // Tab updates are posted to the event queue because this code runs on the worker
            // thread.
            EventQueue.invokeLater(new Runnable()
              {
                public void run()
                  {
                    for (int i = 0; i < deviceType.length; i++)
                      {
                        deviceType[i].setTypesValues();
                      }
                  }
              });
            
            // The notice is suppressed when the preference hinweis is false; it counts as true
            // when unset.
            if (Properties_GUI.getBooleanPreference("hinweis", true))
              {
                JOptionPane
                        .showMessageDialog(this, message, Messages
                                .getString("DialogDeviceConfiguration.15"),
                                JOptionPane.INFORMATION_MESSAGE);
              }
          }
        else
          {
            // Reached when 40 rounds pass without the flag being set.
            JOptionPane.showMessageDialog(this, Messages
                    .getString("DialogDeviceConfiguration.16"), Messages
                    .getString("DialogDeviceConfiguration.17"),
                    JOptionPane.ERROR_MESSAGE);
          }
        // Posted after both branches, so the buttons come back after success or timeout.
        EventQueue.invokeLater(new Runnable()
          {
            public void run()
              {
                jButtonGet.setEnabled(true);
                jButtonOk.setEnabled(true);
              }
          });
      }
  }
