/*
 * Opens a debug window that logs data from parameter change events in a scrolling text area.
 * jbInit registers the frame with the ParamController singleton, so paramChanged is called for
 * each event. Only events whose key is Comm.DATA have their string value appended. A toggle button
 * sets whether the view follows new text to the end.
 */
package alc8500;

import Communication.Comm;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

public class FrameDebug extends JFrame  implements ParamChangeListener{

	private static final long serialVersionUID = 1L;
	
	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(FrameDebug.class);

	BorderLayout borderLayout1 = new BorderLayout();

	Comm alc;

	JScrollPane jScrollPaneDebug = new JScrollPane();

	JTextArea jTextAreaDebug = new JTextArea();

	JToggleButton jButtonAutoscroll = new JToggleButton();

	public FrameDebug(Comm alc) {

		try {
			this.alc = alc;

			jbInit();

		} catch (Exception e) {
			
			logger.error("Error while init FrameDebug", e);
		}
	}

	private void jbInit() throws java.lang.Exception {
		
		getContentPane().setLayout(borderLayout1);
		
		this.setTitle("DEBUG"); //$NON-NLS-1$

		// Registration happens during init, so the frame receives events from then on, whether or
		// not it is visible.
		ParamController.getInstance().addParamChangeListener(this);

		jScrollPaneDebug.setAutoscrolls(true);

		jScrollPaneDebug.setMinimumSize(new Dimension(850,400));

		jScrollPaneDebug.setPreferredSize(new Dimension(850,400));

		jButtonAutoscroll.setText("Start/ Stop Autoscroll"); //$NON-NLS-1$

		jButtonAutoscroll.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent actionEvent) {
				jButtonAutoscroll_actionPerformed(actionEvent);
			}
		});

		getContentPane().add(jScrollPaneDebug, BorderLayout.CENTER);
		
		jScrollPaneDebug.getViewport().add(jTextAreaDebug);

		getContentPane().add(jButtonAutoscroll, BorderLayout.NORTH);

		jButtonAutoscroll.setSelected(true);

		jTextAreaDebug
				.setText("HINWEIS: Gesendete Daten enthalten noch 02h, 03h und Ersetzungen, Empfangene Daten sind bereits bereinigt."); //$NON-NLS-1$
	}

	public void paramChanged(ParamChangeEvent e) {

		// debug output
		if (e.getKey() == Comm.DATA) {
			
			// Text is appended with no separator, so line breaks must come from the event values
			// themselves.
			jTextAreaDebug.append(e.getSValue()); 
			
			if (jButtonAutoscroll.isSelected()) {
				// Moving the caret to the end of the document scrolls the viewport to the last
				// appended text.
				jTextAreaDebug.setCaretPosition(jTextAreaDebug.getDocument().getLength());
			}
		}

	}

	public void jButtonAutoscroll_actionPerformed(ActionEvent actionEvent) {

		// Turning autoscroll back on jumps to the end right away instead of waiting for the next
		// data event; turning it off leaves the caret where it is.
		if (jButtonAutoscroll.isSelected()) {

			// scroll down ...
			jTextAreaDebug.setCaretPosition(jTextAreaDebug.getDocument().getLength());

		}

	}
}
