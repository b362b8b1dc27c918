/*
 * Shows a dialog where the user edits program preferences stored through Properties_GUI: five
 * on/off options, a default export directory and the interface language. The constructor builds
 * and packs the widgets, then setDefaults loads the stored preferences into them. OK writes every
 * control back to Properties_GUI, calls its export method and hides the dialog, while Cancel only
 * hides it. The export directory is picked through one shared JFileChooser, whose selection is
 * read only when OK is pressed.
 */
package alc8500;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Programm Konfiguration
 */
public class DialogConfiguration extends JDialog {

    /**
     * Used for setup failures and for a missing export directory on OK. In both cases the dialog
     * carries on after logging.
     */
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(DialogConfiguration.class);
    // IO-Variablen
    private static final long serialVersionUID = 1L;
    private JPanel panelConfiguration, panelButtons, panelSettings;
    public JButton buttonOK, buttonCancel, buttonExport;
    private JCheckBox checkBoxBlink, checkBoxDB, checkBoxWindow, checkBoxNote, checkBoxSecurityQuestion;
    private JLabel labelExportStandard;
    private JLabel labelLanguage;
    private TitledBorder titledBorderUserCofigurations;

    /**
     * Created once and kept for the dialog's lifetime, so a directory picked through the export
     * button is still held when OK is pressed later.
     */
    private JFileChooser fileChooser = new JFileChooser();

    private JRadioButton radioButtonLanguageGerman;
    private JRadioButton radioButtonLanguageEnglish;

    /**
     * Makes the two language buttons mutually exclusive, so once setDefaults has selected one,
     * exactly one stays selected.
     */
    private ButtonGroup buttonGroupLanguage = new ButtonGroup();

    /**
     * setDefaults runs last because it writes into controls that initDialogConfiguration creates.
     */
    public DialogConfiguration(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            initDialogConfiguration();
            pack();
        } catch (Exception ex) {
            logger.error("Error while init DialogConfiguration", ex);
        }
        setDefaults();
    }

    public DialogConfiguration() {
        // Builds an ownerless, untitled, modeless dialog.
        this(null, "", false);
    }

    /**
     * Dialogelemente erzeugen und anordnen
     *
     * @throws Exception
     */
    private void initDialogConfiguration() throws Exception {
        // The border is created here but attached only in initPanelSettings.
        titledBorderUserCofigurations = new TitledBorder(BorderFactory
                .createEtchedBorder(Color.white, Color.lightGray),
                Messages.getString("DialogConfiguration.1"));
        titledBorderUserCofigurations.setTitleColor(Color.BLUE);

        initButtonOK();
        initButtonCancel();

        checkBoxBlink = new JCheckBox(Messages
                .getString("DialogConfiguration.5"));
        checkBoxBlink.setToolTipText(Messages
                .getString("DialogConfiguration.4"));

        initCheckBoxDB();
        initCheckBoxWindow();
        initCheckBoxNote();
        initCheckBoxSecurityQuestion();

        labelExportStandard = new JLabel(Messages
                .getString("DialogConfiguration.21"));
        labelExportStandard.setToolTipText(Messages
                .getString("DialogConfiguration.20"));

        initButtonExport();

        labelLanguage = new JLabel(Messages
                .getString("DialogConfiguration.25"));

        panelConfiguration = new JPanel();
        panelSettings = new JPanel();
        panelButtons = new JPanel();

        // Adding the panel before its layout and children are set works because Swing lays it out
        // only when pack runs.
        this.getContentPane().add(panelConfiguration);

        initPanelConfiguration();

        // Cancel is added before OK, so with the panel's default flow layout Cancel appears to the
        // left of OK.
        panelButtons.add(buttonCancel, null);
        panelButtons.add(buttonOK, null);

        // The chooser's title and mode are set here, but its starting directory is set later in
        // setDefaults.
        initFileChooser();

        // The language buttons must exist before initPanelSettings, which places them in row 6.
        initButtonLanguageSettings();

        initPanelSettings();
    }

    /**
     * Eingabefelder für die zu verwendende Sprache festlegen.
     */
    private void initButtonLanguageSettings() {
        // The button texts are fixed rather than taken from Messages, so each language shows under
        // its own name whatever the current locale.
        radioButtonLanguageGerman = new JRadioButton("Deutsch");
        radioButtonLanguageEnglish = new JRadioButton("English");
        buttonGroupLanguage.add(radioButtonLanguageGerman);
        buttonGroupLanguage.add(radioButtonLanguageEnglish);
    }

    /**
     * Checkbox für Laden und Speichern der Fensterposition
     */
    private void initCheckBoxWindow() {
        checkBoxWindow = new JCheckBox(Messages
                .getString("DialogConfiguration.11"));
        // The tooltip is joined from two message parts, as with several other checkboxes here.
        checkBoxWindow.setToolTipText(Messages
                .getString("DialogConfiguration.9")
                + Messages.getString("DialogConfiguration.10"));
    }

    /**
     * Checkbox für Laden des letzten Bordstatus
     */
    private void initCheckBoxDB() {
        checkBoxDB = new JCheckBox(Messages.getString("DialogConfiguration.8"));
        checkBoxDB.setToolTipText(Messages.getString("DialogConfiguration.6")
                + Messages.getString("DialogConfiguration.7"));
    }

    /**
     * Checkbox für Hinweise beim Programmstart
     */
    private void initCheckBoxNote() {
        checkBoxNote = new JCheckBox(Messages
                .getString("DialogConfiguration.15"));
        checkBoxNote.setToolTipText(Messages
                .getString("DialogConfiguration.12")
                + Messages.getString("DialogConfiguration.13")
                + Messages.getString("DialogConfiguration.14"));
    }

    /**
     * Konfigurationspanel vorbereiten
     */
    private void initPanelConfiguration() {
        panelConfiguration.setLayout(new GridBagLayout());
        panelConfiguration.add(panelSettings, new GridBagConstraints(0, 0, 1,
                1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        panelConfiguration.add(panelButtons, new GridBagConstraints(0, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(2, 0, 2, 2), 0, 0));
    }

    /**
     * Dateiauswahldialog vorbereiten
     */
    private void initFileChooser() {
        fileChooser.setDialogTitle(Messages.getString("DialogConfiguration.23"));
        // Restricts selection to directories, so getSelectedFile yields the export folder rather
        // than a file.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setApproveButtonText(Messages
                .getString("DialogConfiguration.24"));
    }

    /**
     * Sicherheitsfrage bei Schreiboperationen ein-/ausschalten
     */
    private void initCheckBoxSecurityQuestion() {
        checkBoxSecurityQuestion = new JCheckBox(Messages
                .getString("DialogConfiguration.19"));
        checkBoxSecurityQuestion.setToolTipText(Messages
                .getString("DialogConfiguration.16")
                + Messages.getString("DialogConfiguration.17")
                + Messages.getString("DialogConfiguration.18"));
    }

    /**
     * Einstellungen darstellen
     */
    private void initPanelSettings() {
        panelSettings.setLayout(new GridBagLayout());
        panelSettings.setBorder(titledBorderUserCofigurations);
        // The five checkboxes span three columns in rows 0 to 4. Row 5 pairs the export label (two
        // columns) with its button in column 2, and row 6 holds the language label followed by one
        // radio button per column.
        panelSettings.add(checkBoxBlink, new GridBagConstraints(0, 0, 3, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 2, 2, 2), 0, 0));
        panelSettings.add(checkBoxDB, new GridBagConstraints(0, 1, 3, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        panelSettings.add(checkBoxWindow, new GridBagConstraints(0, 2, 3, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        panelSettings.add(checkBoxNote, new GridBagConstraints(0, 3, 3, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        panelSettings.add(checkBoxSecurityQuestion, new GridBagConstraints(0,
                4, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        panelSettings.add(labelExportStandard, new GridBagConstraints(0, 5, 2,
                1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        panelSettings.add(buttonExport, new GridBagConstraints(2, 5, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        panelSettings.add(labelLanguage, new GridBagConstraints(0, 6, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        panelSettings.add(radioButtonLanguageGerman, new GridBagConstraints(1,
                6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        panelSettings.add(radioButtonLanguageEnglish, new GridBagConstraints(2,
                6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * Standart fuer Exportpfad auswählen
     */
    private void initButtonExport() {
        buttonExport = new JButton(Messages
                .getString("DialogConfiguration.22"));
        // Alt+F triggers the button; Cancel and OK use A and O below.
        buttonExport.setMnemonic('F');
        buttonExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonExport_actionPerformed(e);
            }
        });
    }

    /**
     * Beenden ohne Übernahme geänderter Einstellungen
     */
    private void initButtonCancel() {
        buttonCancel = new JButton(Messages.getString("DialogConfiguration.3"));
        buttonCancel.setMnemonic('A');
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonCancel_actionPerformed(e);
            }
        });
    }

    /**
     * Einstellungen anwenden
     */
    private void initButtonOK() {
        buttonOK = new JButton(Messages.getString("DialogConfiguration.2"));
        buttonOK.setMnemonic('O');
        buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonOK_actionPerformed(e);
            }
        });
    }

    /**
     * Loads each control from Properties_GUI, using the second argument when a key is absent. For
     * example, with nothing stored yet, the window position checkbox starts cleared while the
     * other four start checked.
     */
    public void setDefaults() {
        checkBoxBlink.setSelected(Properties_GUI.getBooleanPreference(
                "blink", true));
        checkBoxDB.setSelected(Properties_GUI.getBooleanPreference(
                "db_load", true));
        checkBoxWindow.setSelected(Properties_GUI.getBooleanPreference(
                "position", false));
        checkBoxNote.setSelected(Properties_GUI.getBooleanPreference(
                "hinweis", true));
        checkBoxSecurityQuestion.setSelected(Properties_GUI
                .getBooleanPreference("sicherheitsfrage", true));
        fileChooser.setCurrentDirectory(new File(Properties_GUI
                .getStringPreference("export_path", "")));

        // NN marks a missing language, which is then derived from the JVM default locale. Only an
        // exact match with Locale.GERMANY (de_DE) gives DE, so de_AT or en_US both lead to EN.
        String language = Properties_GUI.getStringPreference("language", "NN");
        if (language.equals("NN")) {
            if (Locale.getDefault().equals(Locale.GERMANY)) {
                language = "DE";
            } else {
                language = "EN";
            }
        }
        // Any value other than DE, including an unknown stored code, selects English.
        if (language.equals("DE")) {
            radioButtonLanguageGerman.setSelected(true);
        } else {
            radioButtonLanguageEnglish.setSelected(true);
        }
    }

    void buttonCancel_actionPerformed(ActionEvent e) {
        // Hides without writing anything. The edited controls keep their values until setDefaults
        // is called again.
        this.setVisible(false);
    }

    /**
     * Writes each control back under the same keys setDefaults reads, so reopening the dialog
     * shows the saved state.
     */
    void buttonOK_actionPerformed(ActionEvent e) {
        Properties_GUI.setBooleanPreference("blink", checkBoxBlink
                .isSelected());
        Properties_GUI.setBooleanPreference("db_load", checkBoxDB
                .isSelected());
        Properties_GUI.setBooleanPreference("position", checkBoxWindow
                .isSelected());
        Properties_GUI.setBooleanPreference("hinweis", checkBoxNote
                .isSelected());
        // Only DE or EN is ever stored here, never the NN marker.
        Properties_GUI.setStringPreference("language",
                (radioButtonLanguageGerman.isSelected() ? "DE" : "EN"));

        Properties_GUI.setBooleanPreference("sicherheitsfrage",
                checkBoxSecurityQuestion.isSelected());

        // getSelectedFile returns null when no directory has been picked. getAbsolutePath then
        // throws, the error is logged and export_path keeps its previous value.
        try {
            Properties_GUI.setStringPreference("export_path", fileChooser
                    .getSelectedFile().getAbsolutePath());
        } catch (Exception ex) {
            logger.error("Error while getting selected File: " + fileChooser.getSelectedFile(), ex);
        }

        // Runs after all the setters, so one export covers every change made on OK.
        Properties_GUI.export();

        this.setVisible(false);
    }

    void buttonExport_actionPerformed(ActionEvent e) {
        // The chooser's return value is ignored. The chosen directory is read from the chooser
        // only when OK is pressed.
        fileChooser.showOpenDialog(this);
    }
}
