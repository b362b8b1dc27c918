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

	JScrollPane jScrollPane1 = new JScrollPane();

	JTextArea jTextArea1 = new JTextArea();

	JToggleButton jButton1 = new JToggleButton();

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

		ParamController.getInstance().addParamChangeListener(this);

		jScrollPane1.setAutoscrolls(true);

		jScrollPane1.setMinimumSize(new Dimension(850,400));

		jScrollPane1.setPreferredSize(new Dimension(850,400));

		jButton1.setText("Start/ Stop Autoscroll"); //$NON-NLS-1$

		jButton1.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent actionEvent) {
				jButton1_actionPerformed(actionEvent);
			}
		});

		getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		
		jScrollPane1.getViewport().add(jTextArea1);

		getContentPane().add(jButton1, BorderLayout.NORTH);

		jButton1.setSelected(true);

		jTextArea1
				.setText("HINWEIS: Gesendete Daten enthalten noch 02h, 03h und Ersetzungen, Empfangene Daten sind bereits bereinigt."); //$NON-NLS-1$
	}

	public void paramChanged(ParamChangeEvent e) {

		// debug output
		if (e.getKey() == Comm.DATA) {
			
			jTextArea1.append(e.getSValue()); 
			
			if (jButton1.isSelected()) {
				jTextArea1.setCaretPosition(jTextArea1.getDocument().getLength());
			}
		}

	}

	public void jButton1_actionPerformed(ActionEvent actionEvent) {

		if (jButton1.isSelected()) {

			// scroll down ...
			jTextArea1.setCaretPosition(jTextArea1.getDocument().getLength());

		}

	}
}
