/*
 * Panel showing one charger channel's readings (voltage, current, capacity, status and, for
 * channel 0 only, temperature), with program and function icons and a start/stop button.
 * updateValues is called repeatedly and reads fresh data from alc.getChannel(channel) each time.
 * It swaps icons and button state only when the program number or function code differs from the
 * cached actualProgram and actualFunction. The button stays disabled until updateValues first
 * detects a function change. Pressing it either opens the shared StartAction dialog preset to this
 * channel, when the function is 0, or tells alc to start function 1 on the channel.
 */
package alc8500;

import Communication.Comm;
import Communication.Convert;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class ChannelShort extends JPanel
{
	private static final long serialVersionUID = -6570227512308167959L;
	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(ChannelShort.class);
	private JPanel panelGraphics;
	private TitledBorder titledBorderFrame;
	public GridBagLayout gridBagLayoutFrame;
	public GridBagLayout gridBagLayoutGraphics=new GridBagLayout();
	private JLabel labelVoltageName, labelCurrentName, labelCapacityName,
					labelTemperatureName, labelStatusName, labelAccuProgram, labelAccuFunction;
	public JButton buttonStartStop=new JButton();
	public Comm alc;
	private StartAction dialogStart;
    /**
     * Both caches start at -1, so the first updateValues call sees any non-negative program and
     * function as a change. That first call refreshes the icons and enables the button.
     */
    private int channel, actualProgram=-1;
    public int actualFunction=-1;
    private Insets insetsName = new Insets(10, 10, 5, 2);
    private Insets insetsTextfield = new Insets(5, 5, 5, 5);
	private JTextField textFieldVoltageValue;
	private JTextField textFieldCurrentValue;
	private JTextField textFieldCapacityValue;
	private JTextField textFieldStatusValue;
	private JTextField textFieldTemperatureValue;
		
	/**
	 * Exceptions from initChannelShort are only logged, so the panel may be left with only part of
	 * its components.
	 */
	public ChannelShort(int channel, Comm alc, StartAction dialogStart)
	{
	    this.dialogStart=dialogStart;
		this.alc=alc;
		this.channel=channel;
		try {
			initChannelShort();
		} catch (Exception ex) {
			logger.error("Error while init ChannelShort", ex);
		}
	} // ChannelShort
	
	void initChannelShort() throws Exception
	{
		this.setLayout(new GridBagLayout());
		// The title number is the channel index plus one on an 8500 device and the raw index
		// otherwise; for example, channel 0 on an 8500 is titled with 1.
		titledBorderFrame=new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151)), 
				Messages.getString("ChannelShort.0")+(channel+(alc.device.is8500()?1:0)));
		titledBorderFrame.setTitleColor(Color.BLUE);
		this.setBorder(titledBorderFrame);
		panelGraphics=new JPanel(new GridBagLayout());		    
	    initLabelAccuProgram();
	    initLabelAccuFunction();
	    initLabelVoltageName();
	    labelCurrentName = new JLabel(Messages.getString("ChannelShort.3"));
	    labelCurrentName.setHorizontalAlignment(SwingConstants.RIGHT);	    
	    initLabelCapacityName();
	    labelTemperatureName = new JLabel(Messages.getString("ChannelShort.5"));
	    labelTemperatureName.setHorizontalAlignment(SwingConstants.RIGHT);
	    labelStatusName = new JLabel(Messages.getString("ChannelShort.6"));
	    initButtonStartStop();	   	    
	    panelGraphics.setMaximumSize(new Dimension(160, 200));	    	    
	    initTextFieldVoltageValue();
	    initTextFieldCurrentValue();
	    initTextFieldCapacityValue();
	    initTextFieldStatusValue();    
	    initTextFieldTemperatureValue();	    	    
	    // Grid plan: column 0 holds the name labels and column 1 the value fields in rows 0 to 3.
	    // Columns 2 and 3 hold the graphics panel across rows 0 to 3. Row 5 holds the button
	    // across columns 0 and 1 and, for channel 0, the temperature pair in columns 2 and 3.
	    this.add(labelVoltageName, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0
	            ,GridBagConstraints.EAST, GridBagConstraints.NONE, insetsName, 0, 0));
	    this.add(labelCurrentName, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0
	            ,GridBagConstraints.EAST, GridBagConstraints.NONE, insetsName, 0, 0));
	    this.add(labelCapacityName, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0
	            ,GridBagConstraints.EAST, GridBagConstraints.NONE, insetsName, 0, 0));
	    this.add(labelStatusName, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0
	            ,GridBagConstraints.EAST, GridBagConstraints.NONE, insetsName, 0, 0));
	    this.add(buttonStartStop, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
	    this.add(panelGraphics, new GridBagConstraints(2, 0, 2, 4, 1.0, 1.0
	            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));	
	    // labelAccuFunction and labelAccuProgram share cell (0,0) of panelGraphics, so they are
	    // drawn over each other; setIconVisible hides or shows the function one.
	    panelGraphics.add(labelAccuFunction, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	    panelGraphics.add(labelAccuProgram, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));	  
	    this.add(textFieldVoltageValue, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0
	            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
	    this.add(textFieldCurrentValue, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
	            ,GridBagConstraints.EAST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
	    this.add(textFieldCapacityValue, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0
	            ,GridBagConstraints.EAST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
	    this.add(textFieldStatusValue, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0
	            ,GridBagConstraints.EAST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
	    // Only channel 0 gets the temperature row, matching updateValues, which writes the
	    // temperature field only for channel 0.
	    if(channel==0) {
		    this.add(labelTemperatureName, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.EAST, GridBagConstraints.NONE, insetsName, 0, 0));
		    this.add(textFieldTemperatureValue, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.EAST, GridBagConstraints.NONE, insetsTextfield, 0, 0));
	    }
	} // initChannelShort
	
	private void initButtonStartStop() {
        buttonStartStop.setEnabled(false);
        buttonStartStop.setText(Messages.getString("ChannelShort.7"));
        buttonStartStop.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e)
          {
            jButtonStartStopActionPerformed(e);
          }
        });
	}
	
	private void initLabelAccuProgram() {
		labelAccuProgram=new JLabel(Messages.getString("ChannelShort.1"));		
		labelAccuProgram.setHorizontalAlignment(SwingConstants.RIGHT);	
	    labelAccuProgram.setHorizontalTextPosition(SwingConstants.RIGHT);	    
	    labelAccuProgram.setIcon(Icon.getIcon(Convert.PROGRAM_ICON[0]));
	    labelAccuProgram.setVerticalAlignment(SwingConstants.CENTER);
	    labelAccuProgram.setVerticalTextPosition(SwingConstants.BOTTOM);
	}
	
	private void initLabelCapacityName() {
		labelCapacityName = new JLabel(Messages.getString("ChannelShort.4"));
	    labelCapacityName.setPreferredSize(new Dimension(48, 20));
	    labelCapacityName.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	private void initLabelAccuFunction() {
		labelAccuFunction=new JLabel();    
	    labelAccuFunction.setHorizontalAlignment(SwingConstants.RIGHT);	
	    labelAccuFunction.setHorizontalTextPosition(SwingConstants.RIGHT);	
	    labelAccuFunction.setIcon(Icon.getIcon(Convert.FUNCTION_ICON[0]));
	    labelAccuFunction.setVerticalTextPosition(SwingConstants.BOTTOM);
	}
	
	private void initLabelVoltageName() {
		labelVoltageName = new JLabel(Messages.getString("ChannelShort.2"));
	    labelVoltageName.setAlignmentX(0.0F);
	    labelVoltageName.setAlignmentY(0.5F);
	    labelVoltageName.setPreferredSize(new Dimension(52, 15));
	    labelVoltageName.setHorizontalAlignment(SwingConstants.RIGHT);
	    labelVoltageName.setHorizontalTextPosition(SwingConstants.TRAILING);
	}
	
	private void initTextFieldVoltageValue() {
		textFieldVoltageValue=new JTextField("");
	    textFieldVoltageValue.setMinimumSize(new Dimension(100, 20));
	    textFieldVoltageValue.setPreferredSize(new Dimension(100, 20));
	    textFieldVoltageValue.setEditable(false);		
	}

	private void initTextFieldCurrentValue() {
		textFieldCurrentValue=new JTextField("");
	    textFieldCurrentValue.setMinimumSize(new Dimension(100, 20));
	    textFieldCurrentValue.setPreferredSize(new Dimension(100, 20));
	    textFieldCurrentValue.setEditable(false);		
	}

	private void initTextFieldCapacityValue() {
		textFieldCapacityValue=new JTextField();
	    textFieldCapacityValue.setMinimumSize(new Dimension(100, 20));
	    textFieldCapacityValue.setPreferredSize(new Dimension(100, 20));
	    textFieldCapacityValue.setEditable(false);		
	}

	private void initTextFieldStatusValue() {
		textFieldStatusValue=new JTextField();
		textFieldStatusValue.setMinimumSize(new Dimension(100, 20));
	    textFieldStatusValue.setPreferredSize(new Dimension(100, 20));
		textFieldStatusValue.setEditable(false);
		textFieldStatusValue.setSelectionStart(11);		
	}
	
	private void initTextFieldTemperatureValue() {
	    textFieldTemperatureValue=new JTextField("");
	    textFieldTemperatureValue.setMinimumSize(new Dimension(100, 20));
	    textFieldTemperatureValue.setPreferredSize(new Dimension(100, 20));
	    textFieldTemperatureValue.setEditable(false);		
	}
	
	public void setVoltage(String voltage){
		textFieldVoltageValue.setText(voltage);
	} // setVoltage
	
	public void setCurrent(String current) {
		textFieldCurrentValue.setText(current);
	} // setCurrent
	
	public void setCapacity(String capacity) {
		textFieldCapacityValue.setText(capacity);		
	} // setCapacity
	
	public void setTemperature(String temperature) {
		textFieldTemperatureValue.setText(temperature);		
	} // setTemperature

	public void setFunction(String function) {
		textFieldStatusValue.setText(function);		
	} // setFunction
	
	public synchronized void setIconVisible(boolean state) {
		labelAccuFunction.setVisible(state);
	} // setIconVisible
	
	public void updateValues()
	{
		textFieldVoltageValue.setText(alc.getChannel(channel).data.getVoltageHR()+ Messages.getString("ChannelShort.11"));
		// Function codes above 1 show the measured current and capacity; codes 0 and 1 show fixed
		// localized texts instead.
		if(alc.getChannel(channel).getFunction()>1) {
			textFieldCurrentValue.setText(alc.getChannel(channel).data.getCurrentHR()+ Messages.getString("ChannelShort.12"));
		    textFieldCapacityValue.setText(alc.getChannel(channel).data.getCapacityHR()+ Messages.getString("ChannelShort.13"));
		} else {
			textFieldCurrentValue.setText(Messages.getString("ChannelShort.14"));
			textFieldCapacityValue.setText(Messages.getString("ChannelShort.15"));
		}
	    textFieldStatusValue.setText(alc.getChannel(channel).getFunctionName());
		if(channel==0) textFieldTemperatureValue.setText(alc.getTemp().getAccuHR()+ Messages.getString("ChannelShort.16"));
		// The program icon index is 0 while the function is 0, and the program number otherwise.
		// This lookup uses actualFunction from the previous call, so the function-change branch
		// below looks the program icon up again with the new function code.
		if(alc.getChannel(channel).getProgramNr()!=actualProgram) {
			actualProgram=alc.getChannel(channel).getProgramNr();
		    labelAccuProgram.setIcon(Icon.getIcon(Convert.PROGRAM_ICON[(actualFunction==0)?0:actualProgram]));
		}
		// On a function change, the program icon is refreshed and alc.getChannelParams is called
		// for this channel. The function icon is indexed directly by the function code, so the
		// code must be a valid index into FUNCTION_ICON. The button is enabled and relabelled:
		// start in black for function 0, stop in red for any other code.
		if(alc.getChannel(channel).getFunction()!=actualFunction) {
			actualFunction=alc.getChannel(channel).getFunction();
		    labelAccuProgram.setIcon(Icon.getIcon(Convert.PROGRAM_ICON[(actualFunction==0)?0:actualProgram]));
		    alc.getChannelParams(channel);
		    labelAccuFunction.setIcon(Icon.getIcon(Convert.FUNCTION_ICON[actualFunction]));
			buttonStartStop.setEnabled(true);
			if(actualFunction==0) {
				buttonStartStop.setIcon(Icon.getIcon("start"));
				buttonStartStop.setText(Messages.getString("ChannelShort.18"));
				buttonStartStop.setForeground(Color.black);
			} else {
				buttonStartStop.setIcon(Icon.getIcon("stop"));
				buttonStartStop.setText(Messages.getString("ChannelShort.20"));
				buttonStartStop.setForeground(Color.red);
			}
		}
	} // updateValues

	/**
	 * The current function is read again from alc instead of from actualFunction, so the action
	 * follows the device state even if updateValues has not run since the last change.
	 */
	public void jButtonStartStopActionPerformed(ActionEvent e){
	    if(alc.getChannel(channel).getFunction()==0){
	    	// The single StartAction dialog is shared, so its channel panel and channel field must
	    	// be set to this channel before checkValues runs and the dialog is shown.
	    	dialogStart.panelChannel.setChannel(channel);
	    	dialogStart.channel=channel;
	    	dialogStart.checkValues();
			dialogStart.centerFrame();
			dialogStart.setVisible(true);
	    } else {
	    	// After requesting function 1, the button stays disabled with a waiting label until
	    	// updateValues sees a different function code and enables it again.
	    	alc.startFunction(channel, 1);
	    	buttonStartStop.setEnabled(false);
	    	buttonStartStop.setText(Messages.getString("ChannelShort.21"));
	    }
  }
} // ChannelShort
