/*
 * Starts the charger application: main reads GUI preferences, ensures a logging directory under
 * the user's home, sets the system look and feel and stores an optional serial port argument in a
 * static field. The constructor builds one Comm object, shows a centered start dialog that is
 * given that port, then checks the connected device. For an old 8500 it shows an error, opens a
 * flash update dialog and exits; otherwise it creates the Main window with the same Comm, an
 * optional debug frame, and places the window at a saved or centered position.
 */
package alc8500;

import Communication.Comm;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import gnu.io.NoSuchPortException;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Ersteller der Hauptklasse
 */
public class ChargeProfessional2005 {

    public Main frame;
    private static String port = null;

    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(ChargeProfessional2005.class);

    public ChargeProfessional2005() throws NoSuchPortException {

        Messages.getString("ChargeProfessional2005.1"); // init ressource
        // bundles
        Icon.loadIcon();

        // This single Comm instance is shared by the start dialog, the flash dialog, Main and the
        // debug frame.
        Comm alc = new Comm();

        JFrame owner = new JFrame();
        if (Icon.isIcon("alc16"))
            owner.setIconImage(Icon.getIcon("alc16").getImage());
        DialogStart startDialog = new DialogStart(owner, Messages
                .getString("ChargeProfessional2005.2"), true, alc, ChargeProfessional2005.getPort());
        // Dialog Zentrieren
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = startDialog.getSize();
        // Clamping keeps the centering offset from going negative, so an oversized window is
        // placed at 0 instead of off screen.
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }

        // Centers the dialog, e.g. a 1280x1024 screen and a 400x300 dialog give (440, 362).
        startDialog.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        startDialog.setVisible(true);

        // The device is read only after the start dialog has been shown.
        if (alc.device.isOld8500()) {
            JOptionPane.showMessageDialog(null, Messages
                    .getString("ChargeProfessional2005.1"), Messages
                    .getString("ChargeProfessional2005.3"),
                    JOptionPane.ERROR_MESSAGE);
            DialogFlashUpdate flashWindow = new DialogFlashUpdate(null, "",
                    true, alc);
            frameSize = flashWindow.getSize();
            if (frameSize.height > screenSize.height) {
                frameSize.height = screenSize.height;
            }
            if (frameSize.width > screenSize.width) {
                frameSize.width = screenSize.width;
            }
            flashWindow.setLocation((screenSize.width - frameSize.width) / 2,
                    (screenSize.height - frameSize.height) / 2);
            flashWindow.setVisible(true);
            // Exiting here means Main is never built for an old device.
            System.exit(0);
        }
        Main frame = new Main(alc);
        if (Properties_GUI.getBooleanPreference("debug", false)) {
            FrameDebug debugFrame = new FrameDebug(alc);
            debugFrame.pack();
            debugFrame.setVisible(true);
        }
        // Dialog Zentrieren
        frame.validate();

        frameSize = frame.getSize();
        if (frameSize.height > screenSize.height)
            frameSize.height = screenSize.height;

        if (frameSize.width > screenSize.width)
            frameSize.width = screenSize.width;

        // With "position" set, the saved left and top are used, each falling back to the centered
        // value when absent.
        if (Properties_GUI.getBooleanPreference("position", false)) {
            frame.setLocation(Properties_GUI.getIntPreference("left",
                    (screenSize.width - frameSize.width) / 2), Properties_GUI
                    .getIntPreference("top", (screenSize.height - frameSize.height) / 2));
        } else {
            frame.setLocation((screenSize.width - frameSize.width) / 2,
                    (screenSize.height - frameSize.height) / 2);
        }

        frame.setVisible(true);
        if (Icon.isIcon("alc16"))
            frame.setIconImage(Icon.getIcon("alc16").getImage());
        frame.setVisible(true);

    }

    /**
     * @param args
     * @throws NoSuchPortException
     */
    public static void main(String[] args) throws NoSuchPortException {

        // Any failure in this setup is logged and printed, and startup still continues with
        // whatever was set.
        try {

            Properties_GUI.read();
            String home = System.getProperty("user.home");
            String separator = System.getProperty("file.separator");
            // Builds ~/.ChargeProfessional/logging/ with the platform separator; mkdirs also
            // creates missing parent folders.
            String path = home + separator + ".ChargeProfessional" + separator + "logging" + separator;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            // The first argument overrides the serial port, both as the saved "default_com"
            // preference and as the static port the constructor passes to the start dialog.
            if (args.length > 0) {
                Properties_GUI.setStringPreference("default_com", args[0]);
                System.err.println("Override serial Port to " + args[0]);
                ChargeProfessional2005.setPort(args[0]);
            }

        } catch (Exception ex) {
            logger.error("Error while get Look and Feel", ex);
            ex.printStackTrace();
        }
        new ChargeProfessional2005();
    }

    public static String getPort() {
        return port;
    }

    public static void setPort(String port) {
        ChargeProfessional2005.port = port;
    }

}
