/*
 * Shows the data-logger blocks of one channel of the device as ten mutually exclusive radio
 * buttons and lets the user start a readout of the chosen block or delete the channel's logger
 * data. Building the dialog registers it as a parameter listener and calls reset, which blanks and
 * disables all ten buttons and asks the channel for its info. When a CHANNELDATALOGGERINFO event
 * for the same channel arrives, paramChanged fills in the block names on the event thread. The
 * read, delete and close actions all end by disposing the dialog, except a declined delete.
 */
package alc8500;

import Communication.Comm;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class DialogDatalogger extends JDialog implements ParamChangeListener
  {
    private static final long serialVersionUID = 1L;
    
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(DialogDatalogger.class);
    
    JPanel panel1 = new JPanel();
    /**
     * Device connection, used to address the channel, request its info and delete its logger data.
     */
    Comm alc;
    /**
     * Zero-based channel index; the title and the delete prompt show it plus one, so channel 0
     * appears as 1.
     */
    int channel;
    /**
     * Exactly ten block slots; the loops in initDialogDatalogger, reset, paramChanged and the read
     * action all assume this length.
     */
    JRadioButton[] jRadioButtonDL = new JRadioButton[10];
    JButton jButtonRead = new JButton();
    /**
     * Groups the ten radio buttons so at most one can be selected, which lets the read action
     * start at most one readout.
     */
    ButtonGroup buttonGroupDL = new ButtonGroup();
    JButton jButtonDelete = new JButton();
    JButton jButtonClose = new JButton();
    TitledBorder titledBorderCDL;
    TitledBorder titledBorderDatalogger;
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanelDL = new JPanel();
    JPanel jPanelCDL = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Main window handed to startVerlauf when a readout is started.
     */
    Main frame;
    
    /**
     * Any exception from building the layout is logged rather than thrown, and pack is then
     * skipped, so the dialog still exists but may be partly built.
     */
    public DialogDatalogger(Frame frame, String title, boolean modal, Comm alc, int cN, Main f)
      {
        super(frame, title, modal);
        this.frame = f;
        this.alc = alc;
        channel = cN;
        try
          {
            initDialogDatalogger();
            pack();
          }
        catch (Exception ex)
          {
            logger.error("Error while init DialogDatalogger", ex);
          }
      }
    
    private void initDialogDatalogger() throws Exception
      {
        panel1.setLayout(gridBagLayout1);
        
        titledBorderDatalogger = new TitledBorder(
                BorderFactory.createEtchedBorder(Color.white, Color.blue),
                Messages.getString("DialogDatalogger.1"));
        titledBorderDatalogger.setTitleColor(Color.BLUE);
        jPanelDL.setBorder(titledBorderDatalogger);
        
        titledBorderCDL = new TitledBorder(
                BorderFactory.createEtchedBorder(Color.white, Color.red),
                Messages.getString("DialogDatalogger.2"));
        titledBorderCDL.setTitleColor(Color.BLUE);
        jPanelCDL.setBorder(titledBorderCDL);
        
        jButtonRead.setText(Messages.getString("DialogDatalogger.3"));
        jButtonRead.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                jButtonRead_actionPerformed();
              }
          });
        
        jButtonDelete.setText(Messages.getString("DialogDatalogger.4"));
        jButtonDelete.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                jButtonDelete_actionPerformed(e);
              }
          });
        
        jButtonClose.setText(Messages.getString("DialogDatalogger.5"));
        jButtonClose.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                jButtonClose_actionPerformed(e);
              }
          });
        
        getContentPane().setLayout(borderLayout1);
        
        jPanelDL.setLayout(gridBagLayout2);
        
        getContentPane().add(panel1, BorderLayout.CENTER);
        
        jPanelCDL.add(jButtonDelete);
        
        // Row 0 of the grid stays empty; the buttons take rows 1 to 10 and the read button row 11,
        // so slots keep their index order from top to bottom.
        for (int i = 0; i < 10; i++)
          {
            jRadioButtonDL[i] = new JRadioButton((i + 1)
                    + Messages.getString("DialogDatalogger.6"));
            buttonGroupDL.add(jRadioButtonDL[i]);
            jPanelDL.add(jRadioButtonDL[i],
                    new GridBagConstraints(0, i + 1, 1, 1, 1.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(0, 0, 0, 0), 0, 0));
          }
        
        jPanelDL.add(jButtonRead,
                new GridBagConstraints(0, 11, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
                                0, 5, 5, 5), 0, 0));
        
        panel1.add(
                jButtonClose,
                new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(5,
                                0, 5, 5), 0, 0));
        
        panel1.add(
                jPanelCDL,
                new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
                                5, 5, 5), 0, 0));
        
        panel1.add(jPanelDL,
                new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
                                5, 0, 5), 0, 0));
        
        // Registering before reset means the info event that reset triggers through getInfoChannel
        // can reach this dialog.
        ParamController.getInstance().addParamChangeListener(this);
        reset(channel);
      }
    
    /**
     * Can be called again to point the same dialog at another channel: it updates the title,
     * relabels every slot with its number and the placeholder text and disables it, then requests
     * the channel's info, whose reply re-enables usable slots through paramChanged.
     */
    public void reset(int cN)
      {
        channel = cN;
        this.setTitle(Messages.getString("DialogDatalogger.7") + (channel + 1));
        
        for (int i = 0; i < 10; i++)
          {
            jRadioButtonDL[i].setText((i + 1)
                    + Messages.getString("DialogDatalogger.8"));
            jRadioButtonDL[i].setSelected(false);
            jRadioButtonDL[i].setEnabled(false);
          }
        alc.getChannel(channel).getInfoChannel();
      }
    
    public void jButtonClose_actionPerformed(ActionEvent e)
      {
        dispose();
      }
    
    /**
     * The preference sicherheitsfrage, true when unset, decides whether a confirmation is shown;
     * with it off the logger info is deleted and the dialog closed at once.
     */
    public void jButtonDelete_actionPerformed(ActionEvent e)
      {
        if (!Properties_GUI.getBooleanPreference("sicherheitsfrage", true))
          {
            alc.deleteDataloggerInfo(channel);
            dispose();
          }
        else
          {
            int answer = JOptionPane.showConfirmDialog(this, Messages
                    .getString("DialogDatalogger.9")
                    + (channel + 1)
                    + Messages.getString("DialogDatalogger.10"), Messages
                    .getString("DialogDatalogger.11"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // Any answer other than yes, including closing the prompt, leaves the data and this
            // dialog as they are.
            if (answer == JOptionPane.YES_OPTION)
              {
                alc.deleteDataloggerInfo(channel);
                dispose();
              }
          }
      }
    
    /**
     * Events with another key or for another channel are ignored. The widget updates are posted to
     * the event queue because they touch Swing components, whatever thread delivers the event.
     */
    @Override
    public void paramChanged(ParamChangeEvent e)
      {
        final int key = e.getKey();
        // datalogger info of a channel has arrived
        if (key == Comm.CHANNELDATALOGGERINFO)
          {
            int cN = e.getIValue();
            if (cN == channel)
              {
                EventQueue.invokeLater(new Runnable()
                  {
                    public void run()
                      {
                        int i;
                        // The channel must supply at least ten names; a shorter array ends the
                        // loop with an index exception.
                        String[] blocknames = alc.getChannel(channel).getBlockNames();
                        for (i = 0; i < 10; i++)
                          {
                            jRadioButtonDL[i].setText(blocknames[i]);
                            
                            // A slot whose name equals message DialogDatalogger.12 is disabled and
                            // every other slot enabled; for example, that text at index 3 greys
                            // out only the button labelled in position 4.
                            if (blocknames[i].equals(Messages
                                    .getString("DialogDatalogger.12")))
                              {
                                jRadioButtonDL[i].setEnabled(false);
                              }
                            else
                              {
                                jRadioButtonDL[i].setEnabled(true);
                              }
                          }
                        // Preselects the first block only when it is usable, so a single click on
                        // read starts it.
                        if (!blocknames[0]
                                .equals(Messages.getString("DialogDatalogger.12")))
                          {
                            jRadioButtonDL[0].setSelected(true);
                          }
                        // When the channel reports a nonzero function, the readout of the
                        // preselected block starts at once and the dialog closes without waiting
                        // for a click.
                        if (alc.getChannel(channel).getFunction() != 0)
                          {
                            jButtonRead_actionPerformed();
                          }
                        // Repacks because the block names can be wider than the placeholder
                        // labels.
                        DialogDatalogger.this.pack();
                      }
                  });
              }
          }
      }
    
    /**
     * Starts the readout for whichever slot is selected; the button group allows at most one, and
     * with none selected the dialog simply closes.
     */
    public void jButtonRead_actionPerformed()
      {
        for (int zn = 0; zn < 10; zn++)
          {
            if (jRadioButtonDL[zn].isSelected())
              {
                alc.getChannel(channel).startVerlauf(zn, frame);
              }
          }
        this.dispose();
      }
  }
