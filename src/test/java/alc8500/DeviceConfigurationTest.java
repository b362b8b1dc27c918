/*
 * Tests the device configuration dialog against a Comm that has identified an ALC 8500. Get queues
 * five requests; the test answers them with values built from DeviceParams defaults. It then moves
 * one slider and checks that OK sends five set frames with only that value changed. A separate
 * test checks how the load and trickle sliders of one accu type hold each other in range.
 */
package alc8500;

import static org.junit.jupiter.api.Assertions.*;

import Communication.Comm;
import Communication.DeviceParams;

import java.util.List;

import javax.swing.JSlider;

import org.junit.jupiter.api.Test;

/** Job 11: get the charger's settings, change one accu type's values, send them back */
class DeviceConfigurationTest {

	/** A GET answer: the command, then the values, each of the given number of bytes */
	static int[] answer(int command, int[]... values) {
		// Each value is {value, byte count} and is appended big-endian, e.g. word(1000) adds 0x03,
		// 0xE8 after the command.
		int[] a = new int[1];
		a[0] = command;
		for (int[] v : values) {
			int size = v[1];
			a = java.util.Arrays.copyOf(a, a.length + size);
			for (int b = 0; b < size; b++)
				a[a.length - 1 - b] = (v[0] >> (8 * b)) & 0xFF;
		}
		return a;
	}

	static int[] word(int v) {
		return new int[] { v, 2 };
	}

	static int[] octet(int v) {
		return new int[] { v, 1 };
	}

	/** The settings of one accu type in the 0x6A and 0x65 answers */
	static int[][] type(int t) {
		// One type's block: charge-end voltage word, break byte (default plus t, so every type
		// differs), then load and trickle voltage words.
		return new int[][] { word(DeviceParams.U_STD[t]), octet(DeviceParams.BREAK_STD[t] + t),
				word(DeviceParams.U_LOAD_STD[t]), word(DeviceParams.U_TRICKLE_STD[t]) };
	}

	static int[][] join(int[][]... parts) {
		return java.util.Arrays.stream(parts).flatMap(java.util.Arrays::stream).toArray(int[][]::new);
	}

	@Test
	void getsChangesAndSendsTheSettings() throws Exception {
		Comm alc = Charger.alc8500();
		Main main = Charger.mainWindow(alc);
		DialogDeviceConfiguration configuration = new DialogDeviceConfiguration(main, "", true, alc);
		configuration.jButtonGet_actionPerformed(null);
		List<int[]> asked = Charger.frames(alc);
		assertEquals(List.of(0x67, 0x68, 0x6A, 0x65, 0x7A), asked.stream().map(f -> f[0]).toList());

		int[][] volts = new int[5][], breaks = new int[5][], loads = new int[10][];
		for (int t = 0; t < 5; t++) {
			volts[t] = word(DeviceParams.U_STD[t]);
			breaks[t] = octet(DeviceParams.BREAK_STD[t] + t);
			loads[2 * t] = word(DeviceParams.U_LOAD_STD[t]);
			loads[2 * t + 1] = word(DeviceParams.U_TRICKLE_STD[t]);
		}
		// The 0x67 answer holds five type voltages, four single bytes, five breaks and two more
		// bytes, in that order; type 1's voltage sits at ints 3 and 4.
		int[] device = answer(0x67, join(volts, new int[][] { octet(10), octet(12), octet(14), octet(16) }, breaks,
				new int[][] { octet(40), octet(20) }));
		int[] extra = answer(0x68, join(loads, new int[][] { word(130) }));
		int[] extra2 = answer(0x6A, join(type(5), new int[][] { octet(3), octet(1), octet(8) }));
		int[] extra3 = answer(0x65, join(type(6), type(7), type(8)));
		int[] extra4 = answer(0x7A, word(3750), word(3800), word(3300), word(3850));
		for (int[] a : new int[][] { device, extra, extra2, extra3, extra4 })
			alc.doSerialInputCommand(a);
		// The empty event-thread step afterwards lets the dialog finish filling its panels before
		// the slider is read.
		configuration.thread.join(5000);
		Charger.onScreen(() -> {
		});

		JSlider dischargeEnd = Charger.field(configuration.deviceType[1], "jSliderDischargeEnd");
		assertEquals(1000, dischargeEnd.getValue());
		Charger.onScreen(() -> dischargeEnd.setValue(1050));
		alc.device.setUpdate(false);
		configuration.jButtonOk_actionPerformed(null);
		List<int[]> sent = Charger.frames(alc);
		// Each set code is its get code minus 0x20: 0x67 to 0x47, 0x68 to 0x48, 0x6A to 0x4A, 0x65
		// to 0x45, 0x7A to 0x5A.
		assertEquals(List.of(0x47, 0x48, 0x4A, 0x45, 0x5A), sent.stream().map(f -> f[0]).toList());
		int[] expected = device.clone();
		expected[0] = 0x47;
		// Only type 1's discharge-end word changes, from 1000 to 1050, i.e. 0x04, 0x1A.
		expected[3] = 1050 >> 8;
		expected[4] = 1050 & 0xFF;
		assertArrayEquals(expected, sent.get(0));
		int[][] back = { extra, extra2, extra3, extra4 };
		for (int i = 0; i < 4; i++) {
			back[i][0] = sent.get(i + 1)[0];
			assertArrayEquals(back[i], sent.get(i + 1), "each setting goes back where it came from");
		}
		// The dialog's thread is expected to end once a 0x67 answer holding the sent values
		// arrives.
		expected[0] = 0x67;
		alc.doSerialInputCommand(expected);
		configuration.thread.join(5000);
		assertFalse(configuration.thread.isAlive());
		configuration.dispose();
		main.dispose();
	}

	@Test
	void theTrickleVoltageStaysBelowTheChargeEndVoltage() {
		DialogDeviceConfiguration configuration = new DialogDeviceConfiguration(null, "", true, Charger.alc8500());
		// On type 4, lowering load to 2250 under a trickle of 2280 should pull trickle down to
		// 2240. Raising trickle to 2270 should then push load up to 2270, while the panel's own
		// fields keep trickle below load.
		PanelDevice pb = configuration.deviceType[4];
		JSlider load = Charger.field(pb, "jSliderLoad");
		JSlider trickle = Charger.field(pb, "jSliderTrickle");
		Charger.onScreen(() -> {
			trickle.setValue(2280);
			load.setValue(2250);
		});
		assertEquals(2240, trickle.getValue());
		Charger.onScreen(() -> trickle.setValue(2270));
		assertEquals(2270, load.getValue());
		assertTrue(pb.trickle < pb.load);
		configuration.dispose();
	}
}
