package alc8500;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Klasse um GUI-Nachrichten aus einem Properties-File zu laden
 * messages_xy.properties muss ins Klassen-Verzeichnis gelegt werden
 */
public class Messages {
	private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
			BUNDLE_NAME, getLanguage());

	private static IEQ3Logger logger= EQ3LoggerFactory.getLogger(Messages.class); 

	/**
	 * Methode um zu einem Schlüssel das Label aus dem Properties-File zu laden, falls 
	 * kein Eintrag gefunden wird, wird der Schlüssel zwischen Ausrufezeichen zurueckgeliefert
	 * @param key
	 * @return String of Key or !key! in error case
	 */
	public static String getString(String key) {
		try {

			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {

			logger.error("Error while getting Message with key "+key, e); //$NON-NLS-1$
			
			
			return '!' + key + '!';
		}
	}
	/**
	 * Liefert die Sprache zurueck, die in den Einstellungen unter dem Key "language" gespeichert ist:
	 * NN=Default-Locale (Default)
	 * DE=de_DE
	 * sonst=en_GB
	 * 
	 * z.B.
	 * language=EN
	 *
	 */
	public static Locale getLanguage(){
		
		String language= Properties_GUI.getStringPreference("language","NN"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(language.equals("NN")){ //$NON-NLS-1$
			return Locale.getDefault();
		}
		else if(language.equals("DE")){ //$NON-NLS-1$
			return Locale.GERMANY;
		}
		else {
			return Locale.UK;
		}
		
		
	}
}
