/*
 * Checks program-wide features through their saved or shown results. The settings dialog and Exit
 * write prefs.xml under .ChargeProfessional in the user's home, which saved() reads back with
 * Properties.loadFromXML, and Exit is caught by trapping the program end as a SecurityException.
 * About and the debug window are judged by the texts of their components. The tests work on the
 * actual home directory and overwrite the preferences stored there.
 */
package alc8500;

import static org.junit.jupiter.api.Assertions.*;

import Communication.Comm;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/** Jobs 12, 14, 15 and 17: program settings and language, About, Exit, the DEBUG window */
class ProgramTest {

	static final File HOME = new File(System.getProperty("user.home"), ".ChargeProfessional");

	static Properties saved() throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(HOME, "prefs.xml"))) {
			p.loadFromXML(in);
		}
		return p;
	}

	@Test
	void settingsAreSavedAndReadBackAndTheLanguageIsTakenAtTheNextStart() throws Exception {
		HOME.mkdirs();
		DialogConfiguration settings = new DialogConfiguration();
		Charger.<JCheckBox>field(settings, "checkBoxBlink").setSelected(false);
		Charger.<JCheckBox>field(settings, "checkBoxWindow").setSelected(true);
		Charger.<JRadioButton>field(settings, "radioButtonLanguageGerman").setSelected(true);
		settings.buttonOK.doClick();
		Properties p = saved();
		assertEquals("false", p.getProperty("blink"));
		assertEquals("true", p.getProperty("position"));
		assertEquals("DE", p.getProperty("language"));

		// Changing position in memory and then calling read() must bring back the true saved
		// above, which setDefaults puts into the checkbox; a selected box thus proves the value
		// came from the file.
		Properties_GUI.setBooleanPreference("position", false);
		Properties_GUI.read();
		settings.setDefaults();
		assertTrue(Charger.<JCheckBox>field(settings, "checkBoxWindow").isSelected());
		assertEquals("Datei", ResourceBundle.getBundle("messages", Messages.getLanguage()).getString("Main.6"));

		// With the machine locale set to German, saving English must still switch the bundle to
		// English. The finally block restores the locale and overwrites the saved language so this
		// test's choice does not linger.
		Locale machine = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Charger.<JRadioButton>field(settings, "radioButtonLanguageEnglish").setSelected(true);
			settings.buttonOK.doClick();
			assertEquals("EN", saved().getProperty("language"));
			assertEquals("File", ResourceBundle.getBundle("messages", Messages.getLanguage()).getString("Main.6"));
		} finally {
			Locale.setDefault(machine);
			Properties_GUI.setStringPreference("language", "NN");
		}
	}

	@Test
	void aboutShowsSerialNumberAndFirmware() {
		Comm alc = Charger.alc8500();
		Main main = Charger.mainWindow(alc);
		// The click runs on another thread, and the test then polls all open windows until a
		// showing AboutFrame appears.
		Charger.background(main.jMenuItemHelpInfo::doClick);
		AboutFrame[] about = new AboutFrame[1];
		Charger.await(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof AboutFrame && w.isShowing())
					about[0] = (AboutFrame) w;
			return about[0] != null;
		});
		List<JLabel> labels = new java.util.ArrayList<JLabel>();
		Charger.collect(about[0], JLabel.class, labels);
		List<String> texts = labels.stream().map(JLabel::getText).toList();
		assertTrue(texts.contains("Serial number: SN00004711"), texts.toString());
		// The firmware is shown padded to nine characters, h2.05 and four spaces, as StartTest
		// also expects.
		assertTrue(texts.contains("Firmware: h2.05    "), texts.toString());
		Charger.onScreen(about[0]::dispose);
		main.dispose();
	}

	@Test
	void exitSavesThePreferencesAndClosesTheLog() throws Exception {
		Comm alc = Charger.alc8500();
		Main main = Charger.mainWindow(alc);
		alc.default_port = "/dev/ttyTEST";
		main.setLocation(12, 34);
		Charger.<JSpinner>field(main.channelInfo[2], "spinnerRefresh").setValue(7);
		Charger.trapExit();
		try {
			// While exit is trapped, ending the program surfaces as a SecurityException, so the
			// test survives Exit and can then read what was saved. releaseExit runs even if the
			// assertion fails.
			assertThrows(SecurityException.class, main::fileExit_actionPerformed);
		} finally {
			Charger.releaseExit();
		}
		Properties p = saved();
		assertEquals("/dev/ttyTEST", p.getProperty("default_com"));
		assertEquals("12", p.getProperty("left"));
		assertEquals("34", p.getProperty("top"));
		assertEquals("7", p.getProperty("refresh2"));
		List<String> log = Files.readAllLines(Path.of(HOME.getPath(), "logging", "log.txt"));
		assertTrue(log.get(log.size() - 1).endsWith(": End of session."));
		main.dispose();
	}

	@Test
	void debugWindowShowsTheTraffic() {
		Comm alc = Charger.alc8500();
		FrameDebug debug = new FrameDebug(alc);
		alc.doSerialInputCommand(new int[] { 0x74, 0x09, 0xC4, 0x0B, 0xB8, 0x0C, 0x80 });
		JTextArea traffic = debug.jTextAreaDebug;
		assertTrue(traffic.getText().contains("EMPFANG"));
		// Received bytes are listed in lower-case hex without leading zeros, so 0x09 shows as 9h
		// and 0x0B as bh.
		assertTrue(traffic.getText().endsWith(":  74h 9h c4h bh b8h ch 80h "), traffic.getText());
		debug.dispose();
	}
}
