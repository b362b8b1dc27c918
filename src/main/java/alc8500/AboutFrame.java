package alc8500;

import Communication.Comm;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AboutFrame extends JDialog implements ActionListener{
	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(AboutFrame.class);
	private static final long serialVersionUID = 1L;
	private JPanel panelInfoLabelImage, panelButtonOk, panelImage, panelInfoLabels;
	private JButton buttonOk;
	private JLabel labelProductInfo, labelVersionInfo, labelInternalVersionInfo;
	private JLabel labelCopyrightInfo, labelComments, imageLabel;
	private GridLayout gridLayoutInfoLabels = new GridLayout();
	private String product = Messages.getString("About.0");
	private String version = Messages.getString("About.1");
	private String versionInternal = Messages.getString("About.2");
	private String copyright = Messages.getString("About.3");
	private String comments = "";
	public Comm alc;

	public AboutFrame(Frame parent, String serial, String firmware, Comm alc) {
		super(parent);
		this.alc = alc;
		// The serial and firmware are appended to the localized prefixes here, before initFrame
		// runs, because initFrame builds its labels from these fields.
		this.version += serial;
		this.versionInternal += firmware;
		// Window events must be enabled so that processWindowEvent receives WINDOW_CLOSING.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
	    	initFrame();
	  	} catch(Exception e) {
	    	// A failure in initFrame is only logged, so the dialog is still packed and shown,
	    	// possibly with only some components in place.
	    	logger.error("Error while init AboutFrame", e);
	  	}
		this.setModal(true);
        // pack has to run before centerFrame, because centerFrame reads getSize, which has no
        // layout size until pack.
        pack();
        centerFrame();		    	
        setVisible(true);        
	} // AboutFrame

	// Component initialization
	private void initFrame() {
		imageLabel = new JLabel();
		imageLabel.setIcon(Icon.getIcon("alc32"));
		setModal(true);
		setTitle("Info");    
		setLayout(new BorderLayout());
		panelInfoLabelImage = new JPanel(new BorderLayout());
		panelButtonOk = new JPanel(new FlowLayout());
		panelImage = new JPanel(new FlowLayout());
		panelImage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		labelProductInfo = new JLabel(product);
		labelVersionInfo = new JLabel(version);
		labelInternalVersionInfo = new JLabel(versionInternal);
		labelCopyrightInfo = new JLabel(copyright);
		labelComments = new JLabel(comments);
		// Five rows in one column stack the five info labels; the comments label has empty text
		// and stays as a blank row.
		gridLayoutInfoLabels.setRows(5);
		gridLayoutInfoLabels.setColumns(1);
		panelInfoLabels = new JPanel();
		panelInfoLabels.setLayout(gridLayoutInfoLabels);
		panelInfoLabels.setBorder(BorderFactory.createEmptyBorder(10, 60, 10, 10));
		buttonOk = new JButton(Messages.getString("About.7"));  
		buttonOk.addActionListener(this);    
		panelImage.add(imageLabel, null);
		panelInfoLabelImage.add(panelImage, BorderLayout.WEST);
		panelInfoLabels.add(labelProductInfo, null);
		panelInfoLabels.add(labelVersionInfo, null);
		panelInfoLabels.add(labelInternalVersionInfo, null);
		panelInfoLabels.add(labelCopyrightInfo, null);
		panelInfoLabels.add(labelComments, null);
		panelInfoLabelImage.add(panelInfoLabels, BorderLayout.CENTER);
		panelButtonOk.add(buttonOk, null);
		this.add(panelInfoLabelImage, BorderLayout.NORTH);
		this.add(panelButtonOk, BorderLayout.SOUTH);
		this.setResizable(false);
	} // initFrame
	
	// Overridden so the dialog is disposed when the window is closed
	protected void processWindowEvent(WindowEvent e) {
		// Only WINDOW_CLOSING is handled here, and other window event ids are not passed on to the
		// superclass.
		if(e.getID() == WindowEvent.WINDOW_CLOSING)	cancel();
	} // processWindowEvent
	
	// Center the frame
	void centerFrame() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension frameSize = this.getSize();
	    // The size is clamped to the screen so the computed offsets never go negative; for
	    // example, on a 1920x1080 screen a 400x200 dialog is placed at (760, 440).
	    if (frameSize.height > screenSize.height) frameSize.height = screenSize.height;
	    if (frameSize.width > screenSize.width)	frameSize.width = screenSize.width;
	    this.setLocation((screenSize.width - frameSize.width)/2,
	       (screenSize.height - frameSize.height)/2);
	} // centerFrame
	
	void cancel() {
		dispose();
	} // cancel
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonOk) cancel();
	} // actionPerformed
} // AboutFrame
