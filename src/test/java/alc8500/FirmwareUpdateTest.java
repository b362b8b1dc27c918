/*
 * Tests the firmware update dialog without a serial port. A hex file is checked and split into
 * blocks, each a two-byte length followed by that many bytes. Starting the transfer writes each
 * block as a frame to Comm.serialOut, which the test replaces with a stream that records frames
 * and sets flash_response. An acknowledging byte lets the update complete; otherwise each frame is
 * retried and the update fails.
 */
package alc8500;

import static org.junit.jupiter.api.Assertions.*;

import Communication.Comm;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: update the charger's firmware */
class FirmwareUpdateTest {

	@TempDir
	Path dir;

	File file(String name, String hex) throws Exception {
		return Files.writeString(dir.resolve(name), hex).toFile();
	}

	/** The serial line, on which the charger acknowledges each frame with the given byte */
	static Vector<byte[]> line(Comm alc, int acknowledge) {
		// Every write(byte[]) records a copy and sets flash_response at once, as if the charger
		// had answered; single-byte writes are discarded.
		Vector<byte[]> sent = new Vector<byte[]>();
		alc.serialOut = new OutputStream() {
			@Override
			public void write(byte[] b) {
				sent.add(b.clone());
				alc.flash_response = (byte) acknowledge;
			}

			@Override
			public void write(int b) {
			}
		};
		return sent;
	}

	/** As the user goes on from step 4 of the dialog */
	static void startTransfer(DialogFlashUpdate update) {
		// Setting step 3 before Next starts the transfer, as moving on from step 4 does.
		update.step = 3;
		update.jButtonNext_actionPerformed(null);
	}

	@Test
	void splitsTheFileIntoFramesAndSendsThemUntilTheChargerAcknowledges() throws Exception {
		Comm alc = Charger.alc8500();
		DialogFlashUpdate update = new DialogFlashUpdate(null, "", true, alc);
		assertTrue(alc.flash);
		// "0004DEADBEEF0002CAFE" splits into a 4-byte block and a 2-byte block, each kept with its
		// length prefix, so the first is 6 bytes.
		update.chooser.setSelectedFile(file("update.enc", "0004DEADBEEF0002CAFE"));
		assertTrue(update.checkFile());
		assertEquals(2, update.firmware_blocks.size());
		assertArrayEquals(new byte[] { 0, 4, (byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF },
				(byte[]) update.firmware_blocks.get(0));

		// With 0x11 as the answer each frame is accepted on the first write, so exactly two frames
		// go out and flash mode ends.
		Vector<byte[]> sent = line(alc, 0x11);
		startTransfer(update);
		assertEquals("The firmware update has been completed.", Charger.closeMessage(JOptionPane.OK_OPTION));
		update.thread.join(5000);
		assertEquals(2, sent.size());
		assertArrayEquals(new byte[] { 0, 2, (byte) 0xCA, (byte) 0xFE }, sent.get(1));
		assertFalse(alc.flash);
	}

	@Test
	void refusesOddOrOversizedFilesAndFailsWithoutAcknowledge() throws Exception {
		Comm alc = Charger.alc8500();
		DialogFlashUpdate update = new DialogFlashUpdate(null, "", true, alc);
		// An odd number of hex digits is refused, as is a 512002-byte file for its size.
		update.chooser.setSelectedFile(file("odd.enc", "0004DEADBEE"));
		assertFalse(update.checkFile());
		File big = dir.resolve("big.enc").toFile();
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			f.setLength(512002);
		}
		update.chooser.setSelectedFile(big);
		assertFalse(update.checkFile());

		update.chooser.setSelectedFile(file("update.enc", "0002CAFE"));
		assertTrue(update.checkFile());
		// With 0x13 as the answer no frame is accepted, and the update should fail after five
		// writes of the first frame.
		List<byte[]> sent = line(alc, 0x13);
		startTransfer(update);
		assertEquals("The firmware update has failed.", Charger.closeMessage(JOptionPane.OK_OPTION));
		assertEquals(5, sent.size(), "five tries of the same frame");
	}
}
