/*
 * Ersatz fuer die Logger-Bibliothek des Herstellers (de.eq3.cbcs.util), die nicht
 * oeffentlich zu haben ist: gibt die Meldungen an java.util.logging weiter.
 */
package de.eq3.cbcs.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EQ3LoggerFactory {

	private EQ3LoggerFactory() {
	}

	public static IEQ3Logger getLogger(Class<?> owner) {
		final Logger logger = Logger.getLogger(owner.getName());
		return new IEQ3Logger() {

			public void error(String message) {
				logger.log(Level.SEVERE, message);
			}

			public void error(String message, Throwable cause) {
				logger.log(Level.SEVERE, message, cause);
			}
		};
	}
}
