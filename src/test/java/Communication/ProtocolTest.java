/*
 * Checks the framing rules that every Comm exchange depends on. Outgoing frames are STX 2, the
 * payload and ETX 3, with control values escaped. Frames queued from two threads at once stay
 * whole. Answers whose length does not fit their command change nothing. An accu name that is not
 * exactly nine characters is sent as spaces.
 */
package Communication;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The rules of Comm's protocol that every job rests on */
class ProtocolTest {

	@Test
	void controlBytesInAFrameGoEscaped() {
		Comm alc = new Comm();
		alc.sendQueue.clear();
		// Slots 2, 3 and 5 equal STX, ETX and the escape byte, so each goes as 5 followed by the
		// value plus 0x10 (2 becomes 0x12). Slot 6 goes unchanged.
		alc.readAccuDB(2);
		alc.readAccuDB(3);
		alc.readAccuDB(5);
		alc.readAccuDB(6);
		assertArrayEquals(new byte[] { 2, 0x64, 5, 0x12, 3 }, (byte[]) alc.sendQueue.get(0));
		assertArrayEquals(new byte[] { 2, 0x64, 5, 0x13, 3 }, (byte[]) alc.sendQueue.get(1));
		assertArrayEquals(new byte[] { 2, 0x64, 5, 0x15, 3 }, (byte[]) alc.sendQueue.get(2));
		assertArrayEquals(new byte[] { 2, 0x64, 6, 3 }, (byte[]) alc.sendQueue.get(3));
	}

	@Test
	void framesBuiltOnTwoThreadsAtOnceStayWhole() throws Exception {
		// Each thread queues 20000 frames; the test expects all 40000 in the queue, each one
		// exactly one of the two whole frames and never a mix.
		Comm alc = new Comm();
		alc.sendQueue.clear();
		Thread other = new Thread(() -> {
			for (int i = 0; i < 20000; i++)
				alc.getChannelParams(1);
		});
		other.start();
		for (int i = 0; i < 20000; i++)
			alc.getTemperatures();
		other.join();
		assertEquals(40000, alc.sendQueue.size());
		for (Object frame : alc.sendQueue) {
			byte[] f = (byte[]) frame;
			assertTrue(java.util.Arrays.equals(new byte[] { 2, 0x70, 1, 3 }, f)
					|| java.util.Arrays.equals(new byte[] { 2, 0x74, 3 }, f), java.util.Arrays.toString(f));
		}
	}

	@Test
	void answersOfAnotherLengthAreDropped() {
		Comm alc = new Comm();
		// Each answer is one byte off for its command (this 0x61 has 4 ints, the accepted one
		// below has 3), so none of them may change the channel, the temperature or slot 1.
		alc.doSerialInputCommand(new int[] { 0x61, 0, 60, 0 });
		alc.doSerialInputCommand(new int[] { 0x74, 0x09, 0xC4, 0x0B, 0xB8 });
		alc.doSerialInputCommand(new int[] { 0x64, 1, 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 1, 1, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 250 });
		assertEquals(0, alc.getChannel(0).getFunction());
		assertEquals("---", alc.getTemp().getAccuHR());
		assertEquals(0xFF, alc.accuDB[1].getType());
		alc.doSerialInputCommand(new int[] { 0x61, 0, 60 });
		assertEquals(3, alc.getChannel(0).getFunction());
	}

	@Test
	void anAccuNameOfAnotherLengthGoesAsSpaces() {
		Comm alc = new Comm();
		alc.sendQueue.clear();
		// "Short" has 5 characters, so the 9 name bytes at frame offset 3 (after STX, command and
		// slot) go as spaces; "Nine Char" fits exactly and goes as written.
		AccuStatic accu = new AccuStatic(4, 4, "Short", 1, 1, 100, 100, 10000, 0, 0, 250);
		alc.writeAccuDB(accu);
		byte[] frame = (byte[]) alc.sendQueue.get(0);
		assertEquals("         ", new String(frame, 3, 9));
		accu.setName("Nine Char");
		alc.writeAccuDB(accu);
		assertEquals("Nine Char", new String((byte[]) alc.sendQueue.get(1), 3, 9));
	}
}
