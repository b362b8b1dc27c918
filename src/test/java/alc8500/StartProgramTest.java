/*
 * Drives the start dialog of the main window and checks the 0x50 settings frame it sends, along
 * with the confirmation built from the charger's echo of those settings. It also checks the 0x41
 * start or stop request that follows, the range checks of the input fields and taking an accu from
 * the database. The test answers the dialog's questions while the dialog's code waits on another
 * thread.
 */
package alc8500;

import static org.junit.jupiter.api.Assertions.*;

import Communication.AccuStatic;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 3: start a program on a channel */
class StartProgramTest extends MainWindowFixture {

	StartAction start;

	@BeforeEach
	void open() {
		start = main.dialogStartAction;
	}

	/** As the main window opens the dialog for a channel */
	void forChannel(int channel) {
		start.panelChannel.setChannel(channel);
		start.channel = channel;
		start.checkValues();
	}

	/** The charger's answer to SETCHANNELPARAMS: the settings it has taken, its sample counter at 0 */
	static int[] taken(int[] params) {
		// The echo is 22 values long: values 1 to 18 come back unchanged, 19 and 20 stay 0 as the
		// sample counter, and the sent value 19 moves to 21, e.g. 250 in the first test.
		int[] taken = new int[22];
		taken[0] = 0x70;
		System.arraycopy(params, 1, taken, 1, 18);
		taken[21] = params[19];
		return taken;
	}

	@Test
	void sendsTheSettingsAndStartsWhenTheUserAgrees() throws Exception {
		forChannel(1);
		start.panelTeltaTro.setType(1);
		start.teltaTro = 1;
		start.jTextFieldCapacity.setText("2000");
		start.jTextFieldCapacity_actionPerformed();
		start.cells = 4;
		start.currentLoad = 500;
		start.currentUnload = 1000;
		start.jButtonStart_actionPerformed();

		int[] params = Charger.next(alc);
		// Currents and capacity go out scaled: charge 500 mA as 0x1388 (5000), discharge 1000 mA
		// as 0x2710 (10000), and 2000 mAh as 0x01312D00 (20000000).
		assertArrayEquals(new int[] { 0x50, 1, 41, 1, 4, 0x27, 0x10, 0x13, 0x88, 0x01, 0x31, 0x2D, 0x00, 1, 0x27, 0x10,
				0, 0, 0, 250 }, params);
		// Polling is off while the dialog waits for the echo, and is expected back on once the
		// start request has gone out.
		assertFalse(alc.isGetDataALC());

		Thread answer = Charger.background(() -> alc.doSerialInputCommand(taken(params)));
		String table = Charger.closeMessage(JOptionPane.YES_OPTION);
		answer.join();
		assertTrue(table.contains("Charge current:</td><td><font color=#000000>500 mA"), table);
		// The last value of 0x41 chooses the action: 0 starts and 1 stops, as in the busy-channel
		// test below.
		assertArrayEquals(new int[] { 0x41, 1, 0 }, Charger.next(alc));
		assertTrue(alc.isGetDataALC());
	}

	@Test
	void nothingStartsWhenTheUserSaysNo() throws Exception {
		forChannel(0);
		start.jButtonStart_actionPerformed();
		int[] params = Charger.next(alc);
		Thread answer = Charger.background(() -> alc.doSerialInputCommand(taken(params)));
		Charger.closeMessage(JOptionPane.NO_OPTION);
		answer.join();
		assertTrue(alc.sendQueue.isEmpty());
		assertTrue(alc.isGetDataALC());
	}

	@Test
	void aBusyChannelIsStoppedBeforeTheNewProgram() {
		// Status 60 marks channel 0 as busy, so confirming the question must send the stop request
		// before the new settings.
		alc.doSerialInputCommand(new int[] { 0x61, 0, 60 });
		forChannel(0);
		Thread pressing = Charger.background(start::jButtonStart_actionPerformed);
		assertTrue(Charger.closeMessage(JOptionPane.YES_OPTION).startsWith("Channel 1 is busy: Charging"));
		assertArrayEquals(new int[] { 0x41, 0, 1 }, Charger.next(alc));
		assertEquals(0x50, Charger.next(alc)[0]);
		assertDoesNotThrow(() -> pressing.join());
	}

	@Test
	void refusesCapacityBreakAndCurrentsOutOfRange() throws Exception {
		forChannel(0);
		start.jTextFieldCapacity.setText("10");
		Charger.background(start::jTextFieldCapacity_actionPerformed);
		assertEquals("The capacity must lie between 200 and 200000 mAh.", Charger.closeMessage(JOptionPane.OK_OPTION));
		Charger.await(() -> start.jTextFieldCapacity.getText().equals("200"));

		start.jTextFieldBreak.setText("61");
		Charger.background(start::jTextFieldBreak_focusLost);
		assertEquals("The break must lie between 0 and 60 minutes.", Charger.closeMessage(JOptionPane.OK_OPTION));
		Charger.await(() -> start.jTextFieldBreak.getText().equals("0"));

		start.jTextFieldLoad.setText("99999");
		Charger.background(start::jTextFieldLoad_focusLost);
		assertEquals("The charge current must lie between 40 mA and " + start.currentLoadMax + " mA.",
				Charger.closeMessage(JOptionPane.OK_OPTION));
		// A charge current above the maximum is reset to the slider's value, whereas capacity and
		// break are reset to fixed values (200 and 0).
		Charger.await(() -> start.jTextFieldLoad.getText().equals("" + start.jSliderLoad.getValue()));

		forChannel(2);
		start.jTextFieldUnload.setText("5");
		Charger.background(start::jTextFieldUnload_focusLost);
		assertEquals("The discharge current must lie between 8 mA and " + start.currentUnloadMax + " mA.",
				Charger.closeMessage(JOptionPane.OK_OPTION));
	}

	@Test
	void takesAnAccuFromTheDatabase() {
		alc.accuDB[5] = new AccuStatic(5, 5, "Eneloop  ", 1, 4, 5000, 10000, 20000000, 10, 0, 120);
		alc.accuDB[6] = new AccuStatic(6, 6, "Pack     ", 1, 30, 5000, 10000, 20000000, 10, 0, 250);
		forChannel(0);
		start.createNewList();
		start.jComboBoxDB.setSelectedIndex(5);
		start.jButtonChooseDB_actionPerformed(null);
		assertEquals(1, start.teltaTro);
		// The slot's stored values are scaled down when taken: 20000000 becomes 2000 mAh, 10000 a
		// charge current of 1000 mA and 5000 a discharge current of 500 mA.
		assertEquals(2000, start.capacity);
		assertEquals(4, start.cells);
		assertEquals(1000, start.currentLoad);
		assertEquals(500, start.currentUnload);
		assertEquals("10", start.jTextFieldBreak.getText());
		assertEquals(120, start.jPanelFullFactor.getFactor());

		start.jComboBoxDB.setSelectedIndex(6);
		Charger.background(() -> start.jButtonChooseDB_actionPerformed(null));
		assertEquals("This accu has too many cells for this channel.", Charger.closeMessage(JOptionPane.OK_OPTION));
		start.jComboBoxDB.setSelectedIndex(7);
		Charger.background(() -> start.jButtonChooseDB_actionPerformed(null));
		assertEquals("This slot of the accu database is empty.", Charger.closeMessage(JOptionPane.OK_OPTION));
	}
}
