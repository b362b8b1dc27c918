/*
 * Ersatz fuer die Logger-Bibliothek des Herstellers (de.eq3.cbcs.util), die nicht
 * oeffentlich zu haben ist: nur die Methoden, die das Programm aufruft.
 */
package de.eq3.cbcs.util;

public interface IEQ3Logger {

	void error(String message);

	void error(String message, Throwable cause);
}
