/*
 * Keeps a static cache that maps each name in a fixed list to an ImageIcon read from
 * "/icon/<name>.png" on the classpath. loadIcon fills the cache, and getIcon and isIcon only read
 * it, so before loadIcon has run they yield null and false for every name.
 */
package alc8500;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Klasse um Icons zu laden und eine Referenz zurückzugeben
 */
public class Icon {

	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(Icon.class);

	private static Hashtable<String,ImageIcon> iconCollection = new Hashtable<String,ImageIcon>();

	/**
	 * Each entry is both the cache key and the PNG file name without its extension.
	 */
	private static String[] iconList = { 
	    "accu_charge",
		"accu_cycle",
		"accu_disable",
		"accu_disable_xmas",
		"accu_discharge-charge",
		"accu_discharge",
		"accu_forming",
		"accu_maintain",
		"accu_refresh",
		"accu_test",
		
		"alc",
		"alc16",
		"alc2data",
		"alc2db",
		"alc32",
		
		"arrow_charge",
		"arrow_charge_small",
		"arrow_discharge",
		"arrow_emergency",
		"arrow_finish",
		"arrow_green_down",
		"arrow_red_cross",
		"arrow_red_up",
		"arrow_spikel",
		"arrow_wait",
		
		"configalc",
		"configsoftware",
		
		"data2alc",
		"db2alc",
		"db2file",
		"db_view",
		"edit_db",
		"end",
		"export",
		"file2db",
		"find_alc",
		"firmwareupdate",
		"logo",
		
		"temperatures",
		"test_comm",
		"read_data",
		"start",
		"stop",
		
		"book"

	};

	private Icon() {
	}

	/**
	 * Methode um die Icons beim Start aus dem Jar zu laden
	 */
	public static void loadIcon() {

		// Once the cache holds entries, later calls return at once, so icons are read a single
		// time.
		if (iconCollection.size()==0) {
				
			Icon icons = new Icon();
	
			for (int i = 0; i < iconList.length; i++) {
	
				// The leading slash makes getResource resolve the path from the classpath root,
				// not from the package.
				URL iconLocation = icons.getClass().getResource(
						"/icon/" + iconList[i] + ".png"); //$NON-NLS-1$ //$NON-NLS-2$
	
				ImageIcon icon = new ImageIcon(iconLocation);
	
				iconCollection.put(iconList[i], icon);
	
			}
		}

	}

	public static ImageIcon getIcon(String iconName) {

		// "nn" is a sentinel that yields null without logging an error.
		if ("nn".equals(iconName)) { //$NON-NLS-1$
			return null;
		}

		// Any unknown name, and every name before loadIcon has run, is logged and yields null.
		if (!iconCollection.containsKey(iconName)) {
			logger.error("Icon could not be found "+iconName); //$NON-NLS-1$
			return null;
		}

		return iconCollection.get(iconName);
	}
	public static boolean isIcon(String iconName) {
		return iconCollection.containsKey(iconName);
	}
}
