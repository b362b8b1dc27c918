package alc8500;

import Communication.Comm;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Tests that work in the main window of a program connected to an ALC 8500 */
abstract class MainWindowFixture {

	Comm alc;
	Main main;

	@BeforeEach
	void openMainWindow() {
		alc = Charger.alc8500();
		main = Charger.mainWindow(alc);
	}

	/**
	 * A fresh charger and window for each test, disposed after it so no window outlives its test.
	 */
	@AfterEach
	void closeMainWindow() {
		main.dispose();
	}
}
