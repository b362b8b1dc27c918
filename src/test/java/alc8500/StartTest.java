/*
 * Tests the connection dialog without opening the machine's serial ports: QuietStart leaves run
 * empty, and connect runs the dialog's own loop on a port list set by reflection. A background
 * thread answers the 0x75 request with an upgrade status, from which the device model, serial and
 * firmware are derived, and the first firmware letter picks the model family. Exit is trapped for
 * the whole class, so paths that end the program show up as SecurityException.
 */
package alc8500;

import static org.junit.jupiter.api.Assertions.*;

import Communication.Comm;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 1: connect to the charger and identify it */
class StartTest {

	/** DialogStart without its connect loop, which would try the machine's own serial ports */
	static class QuietStart extends DialogStart {
		private static final long serialVersionUID = 1L;

		QuietStart(Comm alc) throws Exception {
			this(alc, "none");
		}

		QuietStart(Comm alc, String port) throws Exception {
			super(null, "", true, alc, port);
		}

		@Override
		public void run() {
		}

		/** The connect loop, on the given ports */
		void connect(Object... ports) throws Exception {
			java.lang.reflect.Field list = DialogStart.class.getDeclaredField("comPorts");
			list.setAccessible(true);
			// List.of is unmodifiable, so the ports are copied into an ArrayList before being put
			// into the private comPorts field.
			list.set(this, new java.util.ArrayList<Object>(java.util.List.of(ports)));
			super.run();
		}
	}

	@BeforeAll
	static void setUp() {
		Charger.trapExit();
	}

	@AfterAll
	static void tearDown() {
		Charger.releaseExit();
	}

	@Test
	void identifiesTheChargerFromItsUpgradeStatus() throws Exception {
		Comm alc = new Comm();
		DialogStart start = new QuietStart(alc);
		Thread charger = Charger.background(() -> {
			int[] asked = Charger.next(alc);
			assertArrayEquals(new int[] { 0x75 }, asked);
			alc.doSerialInputCommand(Charger.upgradeStatus("h2.05", "SN00004711"));
		});
		assertTrue(start.tryGetData());
		charger.join();
		assertTrue(alc.device.is8500());
		assertEquals("ALC 8500", alc.device.model);
		assertEquals("SN00004711", alc.device.getSerial());
		assertEquals("h2.05    ", alc.device.getFirmware());
		start.dispose();
	}

	@Test
	void givesUpWhenThePortCannotBeOpenedOrNothingAnswers() throws Exception {
		Comm alc = new Comm();
		DialogStart start = new QuietStart(alc);
		// A port that cannot be opened leaves nothing queued, and with no answer tryGetData gives
		// false.
		assertFalse(start.tryConnect("/nonexistent/port"));
		assertTrue(alc.sendQueue.isEmpty());
		assertFalse(start.tryGetData());
		start.dispose();
	}

	@Test
	void triesTheGivenPortOnceAndEndsWhenNothingAnswersThere() throws Exception {
		QuietStart start = new QuietStart(new Comm(), "/nonexistent/port");
		Throwable[] ended = new Throwable[1];
		Thread connecting = Charger.background(() -> {
			try {
				start.connect("/nonexistent/port");
			} catch (Throwable t) {
				ended[0] = t;
			}
		});
		assertTrue(Charger.closeMessage(JOptionPane.OK_OPTION).startsWith(Messages.getString("DialogStart.19")));
		// The join is bounded, so a loop that does not end fails the check below instead of
		// hanging the run.
		connecting.join(5000);
		assertTrue(ended[0] instanceof SecurityException, "the program ends");
	}

	@Test
	void modelFollowsTheFirstLetterOfTheFirmware() {
		Comm alc = new Comm();
		// Firmware starting with b or e counts as an old 8500, i as an 8000, and h, in the first
		// test, as an 8500.
		alc.device.setUpgrade(Charger.upgradeStatus("b1.00", "SN00000001"));
		assertTrue(alc.device.isOld8500());
		alc.device.setUpgrade(Charger.upgradeStatus("e1.00", "SN00000001"));
		assertTrue(alc.device.isOld8500());
		alc.device.setUpgrade(Charger.upgradeStatus("i1.00", "SN00000001"));
		assertTrue(alc.device.is8000());
		assertFalse(alc.device.is8500() || alc.device.isOld8500());
	}

	@Test
	void mainWindowRefusesAnAlc8000() throws Exception {
		Comm alc = new Comm();
		alc.device.setUpgrade(Charger.upgradeStatus("i1.00", "SN00000001"));
		Throwable[] ended = new Throwable[1];
		Thread opening = Charger.background(() -> {
			try {
				new Main(alc);
			} catch (Throwable t) {
				ended[0] = t;
			}
		});
		assertEquals(Messages.getString("Main.121"), Charger.closeMessage(JOptionPane.OK_OPTION));
		opening.join(5000);
		assertTrue(ended[0] instanceof SecurityException, "the program ends");
	}
}
