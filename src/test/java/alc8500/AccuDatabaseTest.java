/*
 * Drives the accu database features of the main window against a Comm with no serial port. It uses
 * the edit dialog's get, put and delete buttons and its name checks. It reads and writes all 40
 * slots through DialogHardwareAccess while Charger.answering plays the device. It also exports and
 * imports the database as a serialized file. Modal boxes and file choosers are opened on
 * background threads and closed through Charger.
 */
package alc8500;

import static org.junit.jupiter.api.Assertions.*;

import Communication.AccuStatic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 5 to 8: edit the accu database, read it from and write it to the charger, and to and from a file */
class AccuDatabaseTest extends MainWindowFixture {

	/** The charger's answer for a slot: nr, name, type, cells, capacity, discharge, charge, break, flags, factor */
	static int[] slot(int nr, String name, int type, int cells, int capacity, int discharge, int charge, int pause,
			int flags, int factor) {
		// The 0x64 answer is slot number, nine name characters (the name must have at least nine,
		// or charAt throws), type and cells. Capacity follows as four big-endian bytes, then
		// discharge, charge and pause as words, then flags, factor and a final 1.
		int[] a = new int[26];
		a[0] = 0x64;
		a[1] = nr;
		for (int i = 0; i < 9; i++)
			a[2 + i] = name.charAt(i);
		a[11] = type;
		a[12] = cells;
		a[13] = capacity >>> 24;
		a[14] = (capacity >> 16) & 0xFF;
		a[15] = (capacity >> 8) & 0xFF;
		a[16] = capacity & 0xFF;
		a[17] = discharge >> 8;
		a[18] = discharge & 0xFF;
		a[19] = charge >> 8;
		a[20] = charge & 0xFF;
		a[21] = pause >> 8;
		a[22] = pause & 0xFF;
		a[23] = flags;
		a[24] = factor;
		a[25] = 1;
		return a;
	}

	@Test
	void editorTakesChangesStoresAndDeletesASlot() {
		DialogEditAccuDB editor = main.dialogEditAccuDB;
		// Slot 2 is filled directly; after Put, slot 7 is expected to carry these same values
		// under the new name.
		alc.accuDB[2] = new AccuStatic(2, 2, "Eneloop  ", 1, 4, 5000, 10000, 20000000, 10, 0, 250);
		JComboBox<String> slots = Charger.field(editor, "comboBoxDBGet");
		JTextField name = Charger.field(editor, "textFieldName");
		// invokeAndWait runs the steps on the event thread, so the dialog's combo box is filled
		// before a slot is chosen and Get is clicked.
		Charger.onScreen(() -> {
			editor.this_componentShown(null);
			slots.setSelectedIndex(2);
			editor.buttonGetDB.doClick();
		});
		assertEquals("Eneloop  ", name.getText());
		assertEquals(1, editor.panelTeltaTro.getType());

		Charger.onScreen(() -> {
			name.setText("AA Akku");
			// The name is taken when the field fires its action; it is stored padded to nine
			// characters, "AA Akku  ".
			name.postActionEvent();
			slots.setSelectedIndex(7);
			editor.buttonPutDB.doClick();
		});
		AccuStatic stored = alc.accuDB[7];
		assertEquals("AA Akku  ", stored.getName());
		assertEquals(1, stored.getType());
		assertEquals(4, stored.getCells());
		assertEquals(20000000, stored.getCapacity());
		assertEquals(10000, stored.getChargeCurrent());
		assertEquals(5000, stored.getDischargeCurrent());
		assertEquals(10, stored.getBreakLoadUnload());
		assertTrue(slots.getItemAt(7).contains("AA Akku"));

		Charger.onScreen(() -> {
			slots.setSelectedIndex(2);
			editor.buttonDeleteDB.doClick();
		});
		// A deleted slot gets type 0xFF, the empty mark, and combo index 2 is shown as slot 3.
		assertEquals(0xFF, alc.accuDB[2].getType());
		assertEquals("Slot 3: empty", slots.getItemAt(2));
	}

	@Test
	void editorShortensLongNamesAndRefusesOtherCharacters() {
		DialogEditAccuDB editor = main.dialogEditAccuDB;
		JTextField name = Charger.field(editor, "textFieldName");
		name.setText("Eneloop AA Pro");
		// The warning box is modal, so the action runs off the test thread; the shortened text
		// appears only after the box is closed, hence the wait.
		Charger.background(name::postActionEvent);
		assertEquals("The name may have at most 9 characters; it has been shortened.",
				Charger.closeMessage(JOptionPane.OK_OPTION));
		Charger.await(() -> name.getText().equals("Eneloop A"));

		name.setText("Akku*1");
		Charger.background(name::postActionEvent);
		assertTrue(Charger.closeMessage(JOptionPane.OK_OPTION).startsWith("The name holds characters that are not allowed"));
		Charger.await(() -> name.getText().isEmpty());
	}

	@Test
	void readsAllFortySlotsFromTheCharger() throws Exception {
		// The fake charger answers each slot's read with values taken from the slot number. For
		// example, slot 39 reads as "Akku 39  ", type 3 and one cell. Slot 2 gets flags 2, which
		// should be dropped to 0.
		Thread charger = Charger.answering(alc, f -> slot(f[1], String.format("Akku %-4d", f[1]), f[1] % 9, 1 + f[1] % 3,
				2000 * 10000, 4000, 3000, 600, f[1] % 3, 250));
		DialogHardwareAccess read = new DialogHardwareAccess(main, "", true, alc, null, DialogHardwareAccess.READ_DB);
		read.thread.join(10000);
		// Interrupting ends the answering loop once the dialog's thread has finished or timed out.
		charger.interrupt();
		for (int nr = 0; nr < 40; nr++) {
			assertEquals(String.format("Akku %-4d", nr), alc.accuDB[nr].getName());
			assertEquals(nr % 9, alc.accuDB[nr].getType());
			assertEquals(1 + nr % 3, alc.accuDB[nr].getCells());
		}
		assertEquals(20000000, alc.accuDB[39].getCapacity());
		assertEquals(3000, alc.accuDB[39].getChargeCurrent());
		assertEquals(4000, alc.accuDB[39].getDischargeCurrent());
		assertEquals(10, alc.accuDB[39].getBreakLoadUnload());
		assertEquals(0, alc.accuDB[2].getFlags(), "flags above 1 are not taken");
		assertTrue(alc.isGetDataALC());
	}

	@Test
	void writesAllFortySlotsIntoTheCharger() throws Exception {
		// Expected frame for slot 3: code 0x44, capacity 22000000 as 0x014FB180, discharge 10000
		// as 0x2710, charge 15000 as 0x3A98, break 5 as 300 (0x012C), flags 1, factor 120.
		alc.accuDB[3] = new AccuStatic(3, 3, "LiPo 3S  ", 3, 3, 10000, 15000, 22000000, 5, 1, 120);
		List<int[]> written = new ArrayList<int[]>();
		Thread charger = Charger.answering(alc, f -> {
			written.add(f);
			int[] answer = new int[26];
			System.arraycopy(f, 0, answer, 0, 26);
			// Each written frame is echoed back under the read answer code 0x64.
			answer[0] = 0x64;
			return answer;
		});
		DialogHardwareAccess write = new DialogHardwareAccess(main, "", true, alc, null, DialogHardwareAccess.WRITE_DB);
		write.thread.join(10000);
		charger.interrupt();
		assertEquals(40, written.size());
		assertArrayEquals(new int[] { 0x44, 3, 'L', 'i', 'P', 'o', ' ', '3', 'S', ' ', ' ', 3, 3, 0x01, 0x4F, 0xB1, 0x80,
				0x27, 0x10, 0x3A, 0x98, 0x01, 0x2C, 1, 120, 1 }, written.get(3));
		// Slot 4 was never filled, so it goes out with type 0xFF.
		assertEquals(0xFF, written.get(4)[11]);
	}

	@Test
	void exportsAndImportsTheDatabaseAndRefusesOtherFiles(@TempDir Path dir) throws Exception {
		alc.accuDB[1] = new AccuStatic(1, 1, "Eneloop  ", 1, 4, 5000, 10000, 20000000, 10, 0, 250);
		File file = dir.resolve("accu.alc").toFile();
		// The file chooser is modal, so export runs on its own thread while Charger.choose picks
		// the file.
		Thread saving = Charger.background(main::exportFile_actionPerformed);
		Charger.choose(file);
		saving.join();
		assertTrue(file.length() > 0);

		// A fresh array of nulls means the import alone must fill the slots; the empty slot 2
		// should come back with type 0xFF.
		alc.accuDB = new AccuStatic[40];
		Thread loading = Charger.background(main::importFile_actionPerformed);
		Charger.choose(file);
		loading.join();
		assertEquals("Eneloop  ", alc.accuDB[1].getName());
		assertEquals(0xFF, alc.accuDB[2].getType());

		File other = dir.resolve("other.alc").toFile();
		// A serialized list of strings instead of a database: import must show the error, keep the
		// very same array and leave the exported file in place.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(other))) {
			out.writeObject(new ArrayList<String>(List.of("not", "accus")));
		}
		AccuStatic[] before = alc.accuDB;
		Charger.background(main::importFile_actionPerformed);
		Charger.choose(other);
		assertEquals("The file could not be loaded or holds no accu database.", Charger.closeMessage(JOptionPane.OK_OPTION));
		assertSame(before, alc.accuDB);
		assertTrue(Files.exists(file.toPath()));
	}
}
