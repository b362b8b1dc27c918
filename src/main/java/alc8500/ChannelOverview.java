/*
 * Builds a Swing panel that lays out channel summary panels in a two-by-two grid and blinks the
 * function icons of channels whose actualFunction is above 1. The constructor builds the layout
 * and starts a half-second timer whose ticks call doBlink, which changes nothing until
 * setOnline(true) has been called. A component listener disables the main frame's data-record
 * export and import controls while the panel is shown and re-enables them when it is hidden,
 * restoring import only for an 8500 device.
 */
package alc8500;

import Communication.Comm;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.Timer;

public class ChannelOverview extends JPanel
{
	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(ChannelOverview.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Holds channels 0 to 3, each created in initChannelOverview; doBlink reads all four.
	 */
	public ChannelShort[]  channelShort=new ChannelShort[4];
	public ChannelTemperatures channelTemperatures;
	public Comm alc;
	private StartAction dialogStart;
	/**
	 * Set only through setOnline; while false, timer ticks leave the icons as they are.
	 */
	private boolean online=false;
	/**
	 * Blink phase, flipped on each tick while online, so a blinking icon is shown for 500 ms and
	 * then hidden for 500 ms.
	 */
	private boolean status=true;
	private boolean blink = Properties_GUI.getBooleanPreference("blink", true); // Blink the function icon of running channels
	private Timer blinkSwing;
	private Main frame;

	public ChannelOverview(Comm alc, StartAction dialogStart, Main frame)
	{
    	this.frame=frame;
    	this.dialogStart=dialogStart;
		this.alc=alc;
		// A layout failure is logged, not rethrown, so construction finishes and the timer still
		// starts.
		try {
			initChannelOverview();
		} catch (Exception ex) {
			logger.error("Error while init ChannelOverview", ex);
		}	

		// A Swing Timer fires on the event dispatch thread, so doBlink can change components
		// directly.
		blinkSwing=new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doBlink();
			}
		});
		blinkSwing.start();
	} // ChannelOverview constructor

	void initChannelOverview() throws Exception
	{
		this.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
		        this_componentHidden(e);
		      }
			public void componentShown(ComponentEvent e) {
		        this_componentShown(e);
		      }
		});
		this.setLayout(new GridBagLayout());
		channelShort[0]=new ChannelShort(0, alc, dialogStart);
		channelShort[1]=new ChannelShort(1, alc, dialogStart);
		channelShort[2]=new ChannelShort(2, alc, dialogStart);
		channelShort[3]=new ChannelShort(3, alc, dialogStart);
		channelTemperatures = new ChannelTemperatures(alc);

		// The first row depends on the device: an 8500 shows channels 0 and 1, while an 8000 shows
		// channel 1 and then the temperature panel.
		if (alc.device.is8500()) {
			this.add(channelShort[0], new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 0, 0), 0, 0));
			this.add(channelShort[1], new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 0, 0), 0, 0));
		}
		if(alc.device.is8000()){
			this.add(channelShort[1], new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 0, 0), 0, 0));
			this.add(channelTemperatures, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 0, 0), 0, 0));
		}
		// The second row holds channels 2 and 3 whatever the device.
		this.add(channelShort[2], new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 0, 0), 0, 0));
		this.add(channelShort[3], new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 0, 0), 0, 0));
	} // initChannelOverview
	
	public void setOnline(boolean online)
	{
		this.online=online;
	} // setOnline
	
	public void doBlink()
	{
		if(online) {
			status=!status;
			for(int i=0; i<4; i++) 
			{
				// A channel with actualFunction 2 follows status when blinking is on; any other
				// channel is forced visible, so an icon hidden mid-blink reappears once its
				// function drops to 1 or below.
				if(channelShort[i].actualFunction>1 & blink)	channelShort[i].setIconVisible(status);
				else	channelShort[i].setIconVisible(true);	
			} // for
		} // if online
	} // doBlink
			
  	void this_componentShown(ComponentEvent e){
  		// These controls stay disabled for as long as the overview is visible.
  		frame.jButtonDataRecordExport.setEnabled(false);
  		frame.jButtonDataRecordImportAlc.setEnabled(false);
  		frame.jMenuItemDataRecordExport.setEnabled(false);
  		frame.jMenuItemDataRecordImportAlc.setEnabled(false);
  		frame.jMenuItemDataRecordShow.setEnabled(false);
  	}
	  
    void this_componentHidden(ComponentEvent e){
    	frame.jButtonDataRecordExport.setEnabled(true);
    	frame.jMenuItemDataRecordShow.setEnabled(true);
    	frame.jMenuItemDataRecordExport.setEnabled(true);
    	// On a device that is not an 8500, import stays disabled after the panel is first shown.
    	if(alc.device.is8500()){
    		frame.jMenuItemDataRecordImportAlc.setEnabled(true);
    		frame.jButtonDataRecordImportAlc.setEnabled(true);
    	}    	
  	} 	
} // ChannelOverview
