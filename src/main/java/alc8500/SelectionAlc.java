/*
 * Dialog with no content of its own, whose constructor only passes owner frame, title and modality
 * to JDialog.
 */
package alc8500;

import java.awt.Frame;

import javax.swing.JDialog;

public class SelectionAlc extends JDialog {
	private static final long serialVersionUID = 1L;

	public SelectionAlc(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
	}
}
