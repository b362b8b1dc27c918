/*
 * Keeps application preferences in one static Properties object. read() loads it from prefs.xml in
 * a .ChargeProfessional folder under the user's home, and export() writes it back. The setters
 * change only memory, so export() must run for them to persist; remove() is the only call that
 * writes at once. Typed getters parse the stored text, and when a key is absent they store the
 * default so that a later export writes it.
 */
package alc8500;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Properties_GUI {

	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(Properties_GUI.class);

	/**
	 * Shared by all callers; it stays empty until read() succeeds.
	 */
	private static java.util.Properties properties = new java.util.Properties();

	private static String home = System.getProperty("user.home"); //$NON-NLS-1$
	private static String separator = System.getProperty("file.separator"); //$NON-NLS-1$
	/**
	 * For example, home /home/u with separator / gives /home/u/.ChargeProfessional/prefs.xml;
	 * nothing here creates the folder.
	 */
	private static String pathPreferences = home + separator + ".ChargeProfessional" + separator; //$NON-NLS-1$
	private static File propertiesFile = new File(pathPreferences + "prefs.xml"); //$NON-NLS-1$

	private static FileInputStream inputStream = null;
	private static FileOutputStream outputStream = null;

	/**
	 * Writes the whole file straight after the removal.
	 */
	public Object remove(Object key) {
		Object previousValue = properties.remove(key);
		export();
		return previousValue;
	}

	/**
	 * Properties.getProperty returns null for values that are not Strings, so the getters return
	 * their default for such entries.
	 */
	public static void put(String key, Object value) {
		properties.put(key, value);
	}

	public static void setIntPreference(String key, int value) {
		properties.setProperty(key, String.valueOf(value));
	}

	public static void setStringPreference(String key, String value) {
		properties.put(key, value);
	}

	public static void setBooleanPreference(String key, boolean value) {
		properties.put(key, String.valueOf(value));
	}

	/**
	 * Unlike the typed getters, this does not store the default when the key is missing.
	 */
	public static Object get(String key, Object default_value) {
		String value = properties.getProperty(key);
		return value != null ? value : default_value;
	}

	public static boolean getBooleanPreference(String key, boolean default_value) {
		String value = properties.getProperty(key);
		// Any stored text other than "true" (case-insensitive) reads as false.
		if (value != null)
			return Boolean.parseBoolean(value);
		else {
			setBooleanPreference(key, default_value);
			return default_value;
		}
	}

	public static int getIntPreference(String key, int default_value) {
		String value = properties.getProperty(key);
		// Non-numeric stored text makes parseInt throw NumberFormatException, which is not caught
		// here.
		if (value != null)
			return Integer.parseInt(value);
		else {
			setIntPreference(key, default_value);
			return default_value;
		}
	}

	public static String getStringPreference(String key, String default_value) {
		String value = properties.getProperty(key);
		if (value != null)
			return value;
		else {
			setStringPreference(key, default_value);
			return default_value;
		}
	}

	public static void export() {
		try {
			// Each call rewrites the file. If the folder is missing, the FileNotFoundException,
			// which is an IOException, is logged.
			outputStream = new FileOutputStream(propertiesFile);
			properties.storeToXML(outputStream, null);
		} catch (IOException e) {
			logger.error("An I/O exception occurred when saving the properties", e); //$NON-NLS-1$
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				logger.error("An I/O exception occurred when closing the stream", e); //$NON-NLS-1$
			}
		}
	}

	public static void read() {
		try {
			inputStream = new FileInputStream(propertiesFile);
			// loadFromXML adds entries and replaces keys that already exist. When the file is
			// missing, the error is logged and memory keeps its current entries.
			properties.loadFromXML(inputStream);
		} catch (FileNotFoundException e) {
			logger.error("File not found", e); //$NON-NLS-1$
		} catch (NullPointerException e) {
			logger.error("File not found", e); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error("I/O exception when loading the properties. file: " + propertiesFile, e); //$NON-NLS-1$
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				logger.error("I/O exception when closing the stream", e); //$NON-NLS-1$
			}
		}
	}
}
