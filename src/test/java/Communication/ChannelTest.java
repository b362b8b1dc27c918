/*
 * Checks what a Channel makes of its inputs, using a Comm built without a serial port. A status
 * byte set through setAlcFunction maps to a function number. Samples given to setData are kept
 * only while a function runs, and a new run starts an empty curve. A logger-info answer fed to
 * doSerialInputCommand fills the channel's blocklist newest first and queues one detail request
 * per recording.
 */
package Communication;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** What a channel makes of the charger's status bytes and samples, and of the logger's ring */
class ChannelTest {

	@Test
	void statusBytesMapToFunctions() {
		Channel channel = new Comm().getChannel(0);
		// Each pair is a status byte and the function number the channel should report for it,
		// e.g. status 60 gives function 3.
		int[][] cases = { { 5, 0 }, { 20, 1 }, { 50, 2 }, { 60, 3 }, { 120, 4 }, { 170, 5 }, { 210, 6 } };
		for (int[] c : cases) {
			channel.setAlcFunction(c[0]);
			assertEquals(c[1], channel.getFunction(), "status " + c[0]);
		}
	}

	@Test
	void aRunCollectsItsSamplesAndTheNextRunStartsAfresh() {
		Channel channel = new Comm().getChannel(1);
		channel.setData(new AccuDate(1200, 400, 10));
		assertEquals(0, channel.getCountVerlauf(), "an idle channel records nothing");
		// Status 60 gives function 3, so the two samples that follow are kept in order.
		channel.setAlcFunction(60);
		channel.setData(new AccuDate(1200, 400, 10));
		channel.setData(new AccuDate(1210, 400, 20));
		assertEquals(2, channel.getCountVerlauf());
		assertArrayEquals(new int[] { 1200, 1210 }, channel.get_u_verlauf());
		// Dropping to status 0 and then starting again with 50 begins a new run, which should
		// empty the curve.
		channel.setAlcFunction(0);
		channel.setAlcFunction(50);
		assertEquals(0, channel.getCountVerlauf());
	}

	/** The charger's logger answer: newest start, then the ring of 11 starts */
	static int[] loggerInfo(int ch, int newest, int... ring) {
		// The answer is 26 ints: code 0x69, the channel, the newest start as a big-endian word,
		// then 11 ring entries as words; entries not passed in are filled with 0xFFFF, the empty
		// mark.
		int[] a = new int[26];
		a[0] = 0x69;
		a[1] = ch;
		a[2] = newest >> 8;
		a[3] = newest & 0xFF;
		for (int i = 0; i < 11; i++) {
			int v = i < ring.length ? ring[i] : 0xFFFF;
			a[4 + 2 * i] = v >> 8;
			a[5 + 2 * i] = v & 0xFF;
		}
		return a;
	}

	@Test
	void recordingsAreListedNewestFirstAcrossTheEndOfTheRing() {
		Comm alc = new Comm();
		alc.sendQueue.clear();
		int[] ring = new int[11];
		java.util.Arrays.fill(ring, 0xFFFF);
		// The newest start 500 sits at ring index 0, and the older ones at the end of the ring, so
		// walking back wraps from 0 to 10 and then 9. That gives starts 500, 200, 100, ended by
		// 65535; each older recording ends one before the next newer start (200 ends at 499, 100
		// at 199).
		ring[0] = 500;
		ring[9] = 100;
		ring[10] = 200;
		alc.doSerialInputCommand(loggerInfo(2, 500, ring));
		DataloggerConverter logger = alc.getChannel(2).blocklist;
		assertArrayEquals(new int[] { 500, 200, 100, 65535 }, java.util.Arrays.copyOf(logger.messstart, 4));
		assertArrayEquals(new int[] { 0, 499, 199, 65535 }, java.util.Arrays.copyOf(logger.messende, 4));
		assertEquals(3, alc.sendQueue.size(), "details of the three recordings are asked for");

		alc.sendQueue.clear();
		// Newest start 0xFFFF with every ring entry empty.
		alc.doSerialInputCommand(loggerInfo(2, 0xFFFF));
		assertTrue(alc.sendQueue.isEmpty(), "an empty logger has nothing to ask for");
	}
}
