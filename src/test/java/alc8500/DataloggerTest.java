/*
 * Covers the data logger dialog and the measured-curve views of the main window. A fake charger
 * answers the logger info (0x69), recording details (0x62) and sample blocks (0x76). The tests
 * check the frames the dialog sends, how recordings are listed, and how samples land in a
 * channel's curve, including across the counter wrap, pauses and missing samples. The curve tests
 * fill a channel through 0x61 and 0x6D answers, then check its table, graph, CSV and PNG export
 * and mouse zoom.
 */
package alc8500;

import static org.junit.jupiter.api.Assertions.*;

import Communication.AccuDate;
import Communication.Channel;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 9 and 10: the data logger's recordings, and the curve of a channel */
class DataloggerTest extends MainWindowFixture {

	/** Channel 1 holds two recordings starting at samples 100 and 300; its counter stands at 420 */
	static int[] logger(int[] f) {
		// The 0x69 answer gives newest start 0x012C = 300 and ring entries 100 and 300, with the
		// rest empty.
		switch (f[0]) {
			case 0x69:
				return new int[] { 0x69, f[1], 1, 44, 0, 100, 1, 44, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,
						0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF };
			case 0x62:
				// Details echo the asked start; capacity bytes 0x01312D00 = 20000000 show in the
				// list as "2,000.000 mAh".
				return new int[] { 0x62, f[1], f[2], f[3], 7, 1, 0x30, 0x15, 0x12, 0x24, 0x12, 0x26, 1, 4, 0x01, 0x31, 0x2D,
						0x00, 0x01, 0xF4, 0, 0, 0x03, 0xE8, 0, 0, 0, 0 };
			case 0x76: {
				// 804 = 4 header ints plus 100 samples of 8 bytes. Block b holds samples b*100 to
				// b*100+99. Each sample has voltage 1000+sample, current 0x1388 = 5000, two zero
				// bytes and capacity = sample.
				int[] a = new int[804];
				System.arraycopy(f, 0, a, 0, 4);
				for (int i = 0; i < 100; i++) {
					int sample = (f[2] * 256 + f[3]) * 100 + i;
					a[4 + 8 * i] = (1000 + sample) >> 8;
					a[5 + 8 * i] = (1000 + sample) & 0xFF;
					a[6 + 8 * i] = 0x13;
					a[7 + 8 * i] = 0x88;
					a[10 + 8 * i] = sample >> 8;
					a[11 + 8 * i] = sample & 0xFF;
				}
				return a;
			}
			default:
				return null;
		}
	}

	/** The channel's settings as the charger answers them, its sample counter at the given sample */
	void counterAt(int ch, int sample) {
		// A 22-int 0x70 answer with every setting zero except the sample counter, a big-endian
		// word at ints 19 and 20.
		int[] params = new int[22];
		params[0] = 0x70;
		params[1] = ch;
		params[19] = sample >> 8;
		params[20] = sample & 0xFF;
		alc.doSerialInputCommand(params);
	}

	@Test
	void listsReadsAndDeletesTheRecordingsOfAChannel() throws Exception {
		Properties_GUI.setBooleanPreference("sicherheitsfrage", false);
		// With the counter at 420, the newest recording (start 300) runs up to sample 419.
		counterAt(0, 420);
		main.setVisible(true);
		Vector<int[]> sent = new Vector<int[]>();
		Thread charger = Charger.answering(alc, f -> {
			sent.add(f);
			return logger(f);
		});

		DialogDatalogger list = new DialogDatalogger(main, "", true, alc, 0, main);
		// The wait ends once the second entry is enabled; the empty event-thread step below lets
		// queued updates finish first.
		Charger.await(() -> list.jRadioButtonDL[1].isEnabled());
		Charger.onScreen(() -> {
		}); // the list is filled on the event thread: let it finish
		assertArrayEquals(new int[] { 0x69, 0 }, sent.get(0));
		assertArrayEquals(new int[] { 0x62, 0, 1, 44 }, sent.get(1));
		assertArrayEquals(new int[] { 0x62, 0, 0, 100 }, sent.get(2));
		assertEquals("1. Akku Nr: 7; NiMH; 2,000.000 mAh; ", list.jRadioButtonDL[0].getText());
		assertEquals("- no recording -", list.jRadioButtonDL[2].getText());
		assertFalse(list.jRadioButtonDL[2].isEnabled());
		assertTrue(list.jRadioButtonDL[0].isSelected());

		Thread reading = Charger.background(list::jButtonRead_actionPerformed);
		reading.join(10000);
		assertFalse(reading.isAlive());
		// Samples 304 to 419 lie in blocks 3 (300-399) and 4 (400-499), so exactly those two
		// blocks are asked for, giving 419 - 304 + 1 = 116 samples.
		assertArrayEquals(new int[] { 0x76, 0, 0, 3 }, sent.get(3));
		assertArrayEquals(new int[] { 0x76, 0, 0, 4 }, sent.get(4));
		Channel channel = alc.getChannel(0);
		assertEquals(116, channel.getCountVerlauf(), "samples 304 to 419 of the newest recording");
		AccuDate first = channel.getDateVerlauf(0);
		assertEquals(1304, first.getVoltage());
		assertEquals(5000, first.getCurrent());
		assertEquals(304, first.getCapacity());
		assertEquals(1419, channel.getDateVerlauf(115).getVoltage());

		sent.clear();
		list.jButtonDelete_actionPerformed(null);
		Charger.await(() -> !sent.isEmpty());
		// The sicherheitsfrage preference was switched off at the start, and delete is expected to
		// send 0x4C for channel 0 without any box being closed.
		assertArrayEquals(new int[] { 0x4C, 0 }, sent.get(0));
		charger.interrupt();
	}

	@Test
	void aRecordingAcrossTheCounterWrapIsReadInOrderAndItsGapsFilled() throws Exception {
		// The newest start 0xFDB6 = 64950 lies in block 649 = 2*256+137, and the counter of 50 has
		// wrapped into block 0. That gives 46 samples from 64954 to 64999, plus 50 from 0 to 49,
		// for 96 in all.
		counterAt(1, 50);
		main.setVisible(true);
		Vector<int[]> sent = new Vector<int[]>();
		Thread charger = Charger.answering(alc, f -> {
			sent.add(f);
			if (f[0] == 0x69)
				return new int[] { 0x69, 1, 0xFD, 0xB6, 0xFD, 0xB6, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,
						0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF };
			int[] a = logger(f);
			// In block 0, samples 10 to 12 get current 0xFFFF, and sample 20 gets voltage and
			// current 0xFFFF. The first should read as a pause with current and capacity 0. The
			// second should repeat sample 19, voltage 1019.
			if (f[0] == 0x76 && f[3] == 0) {
				for (int i = 10; i < 13; i++)
					a[6 + 8 * i] = a[7 + 8 * i] = 0xFF;
				a[4 + 8 * 20] = a[5 + 8 * 20] = a[6 + 8 * 20] = a[7 + 8 * 20] = 0xFF;
			}
			return a;
		});
		DialogDatalogger list = new DialogDatalogger(main, "", true, alc, 1, main);
		Charger.await(() -> list.jRadioButtonDL[0].isEnabled());
		Charger.onScreen(() -> {
		}); // the list is filled on the event thread: let it finish
		Thread reading = Charger.background(list::jButtonRead_actionPerformed);
		reading.join(10000);
		charger.interrupt();
		assertArrayEquals(new int[] { 0x76, 1, 2, 137 }, sent.get(2), "block 649 first");
		assertArrayEquals(new int[] { 0x76, 1, 0, 0 }, sent.get(3), "then block 0");
		Channel channel = alc.getChannel(1);
		assertEquals(96, channel.getCountVerlauf(), "samples 64954 to 64999 and 0 to 49");
		assertEquals(1000 + 64954, channel.getDateVerlauf(0).getVoltage());
		assertEquals(1000, channel.getDateVerlauf(46).getVoltage());
		AccuDate pause = channel.getDateVerlauf(46 + 11);
		assertEquals(1011, pause.getVoltage());
		assertEquals(0, pause.getCurrent(), "a pause reads as no current");
		assertEquals(0, pause.getCapacity());
		assertEquals(1019, channel.getDateVerlauf(46 + 20).getVoltage(), "a missing sample repeats the one before");
	}

	/** While a channel runs, each answer for its accu data adds a sample to its curve */
	void runChannel1WithSamples(int count) {
		// Status 60 makes function 3, so each 0x6D answer adds a sample. Voltage is 0x04D2+i =
		// 1234+i, shown as 1.234 V. Current 0x0190 = 400 shows as 40.0 mA, and capacity 0x2710 =
		// 10000 as 1.000 mAh.
		alc.doSerialInputCommand(new int[] { 0x61, 0, 60 });
		for (int i = 0; i < count; i++)
			alc.doSerialInputCommand(new int[] { 0x6D, 0, 0x04, 0xD2 + i, 0x01, 0x90, 0, 0, 0x27, 0x10 });
	}

	@Test
	void showsTheCurveAsTableAndGraphAndExportsItAsCsvAndPng(@TempDir Path dir) throws Exception {
		runChannel1WithSamples(3);
		ChannelInfo tab = main.channelInfo[0];
		Charger.onScreen(tab.buttonShowMeasuringCurve::doClick);
		JTextArea table = Charger.field(tab, "textAreaMeasuredValues");
		assertEquals("\nNr. 0:   U [V] = 1.234   I [mA] = 40.0   C [mAh] = 1.000"
				+ "\nNr. 1:   U [V] = 1.235   I [mA] = 40.0   C [mAh] = 1.000"
				+ "\nNr. 2:   U [V] = 1.236   I [mA] = 40.0   C [mAh] = 1.000", table.getText());
		PanelGraphik graph = Charger.field(tab, "panelGraphicMeasuringCurve");
		assertTrue(graph.data_availbale);
		assertEquals(3, graph.u_data.length);

		JTabbedPane views = Charger.field(tab, "tabbedPaneMeasuredData");
		// Tab 1 (the table) exports as semicolon-separated CSV; tab 0 (the graph) exports as a PNG
		// as wide as the panel.
		Charger.onScreen(() -> views.setSelectedIndex(1));
		File csv = dir.resolve("curve.csv").toFile();
		Thread saving = Charger.background(tab.buttonExportMeasuringCurve::doClick);
		Charger.choose(csv);
		saving.join();
		assertEquals(List.of("Nr.;Voltage [V];Current [mA];Capacity [mAh]", "0;1.234;40.0;1.000", "1;1.235;40.0;1.000",
				"2;1.236;40.0;1.000"), Files.readAllLines(csv.toPath()));

		Charger.onScreen(() -> views.setSelectedIndex(0));
		File png = dir.resolve("curve.png").toFile();
		saving = Charger.background(tab.buttonExportMeasuringCurve::doClick);
		Charger.choose(png);
		saving.join();
		assertEquals(graph.getWidth(), ImageIO.read(png).getWidth());
	}

	static MouseEvent mouse(PanelGraphik graph, int id, int x, int button) {
		// A press, drag or release at x and y 200, with click count 1 and the given button.
		return new MouseEvent(graph, id, 0, 0, x, 200, 1, false, button);
	}

	@Test
	void aDragZoomsTheCurveAndAPlainClickOnlyItsTenSamples() {
		runChannel1WithSamples(100);
		ChannelInfo tab = main.channelInfo[0];
		PanelGraphik graph = Charger.field(tab, "panelGraphicMeasuringCurve");
		Charger.onScreen(() -> {
			tab.buttonShowMeasuringCurve.doClick();
			graph.getScreenshot(); // painted, as on screen
			// Dragging from x 100 to 300 should narrow the shown range to more than 10 samples,
			// strictly inside the 100-sample curve.
			graph.dispatchEvent(mouse(graph, MouseEvent.MOUSE_PRESSED, 100, 1));
			graph.dispatchEvent(mouse(graph, MouseEvent.MOUSE_DRAGGED, 300, 1));
			graph.dispatchEvent(mouse(graph, MouseEvent.MOUSE_RELEASED, 300, 1));
		});
		assertTrue(graph.min_x > 0 && graph.max_x - graph.min_x > 10 && graph.max_x < 100, graph.min_x + ".." + graph.max_x);
		Charger.onScreen(() -> {
			graph.dispatchEvent(mouse(graph, MouseEvent.MOUSE_RELEASED, 300, 3));
			// After a button-3 release, a plain click at x 150 is expected to leave a window of
			// exactly 10 samples.
			graph.dispatchEvent(mouse(graph, MouseEvent.MOUSE_PRESSED, 150, 1));
			graph.dispatchEvent(mouse(graph, MouseEvent.MOUSE_RELEASED, 150, 1));
		});
		assertEquals(10, graph.max_x - graph.min_x);
	}

	@Test
	void saysSoWhenThereIsNoCurveToExport() {
		// Channel 4 (index 3) has no samples, so export only shows the message.
		ChannelInfo tab = main.channelInfo[3];
		Charger.background(tab.buttonExportMeasuringCurve::doClick);
		assertEquals("There are no measured data to export.", Charger.closeMessage(JOptionPane.OK_OPTION));
	}
}
