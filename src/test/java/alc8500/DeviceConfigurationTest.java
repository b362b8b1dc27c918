package alc8500;

import static org.junit.jupiter.api.Assertions.*;

import Communication.Comm;

import java.util.List;

import javax.swing.JSlider;

import org.junit.jupiter.api.Test;

/** Job 11: get the charger's settings, change one accu type's values, send them back */
class DeviceConfigurationTest {

	static int[] answer(int command, int length, int first) {
		int[] a = new int[length];
		a[0] = command;
		for (int i = 1; i < length; i++)
			a[i] = first + i;
		return a;
	}

	@Test
	void getsChangesAndSendsTheSettings() throws Exception {
		Comm alc = Charger.alc8500();
		Main main = Charger.mainWindow(alc);
		DialogDeviceConfiguration configuration = new DialogDeviceConfiguration(main, "", true, alc);
		configuration.jButtonGet_actionPerformed(null);
		List<int[]> asked = Charger.frames(alc);
		assertEquals(List.of(0x67, 0x68, 0x6A, 0x65, 0x7A), asked.stream().map(f -> f[0]).toList());

		int[] device = new int[22];
		device[0] = 0x67;
		int[] volts = { 900, 1000, 3000, 3100, 1850 };
		for (int i = 0; i < 5; i++) {
			device[1 + 2 * i] = volts[i] >> 8;
			device[2 + 2 * i] = volts[i] & 0xFF;
			device[15 + i] = 5;
		}
		device[11] = device[12] = device[13] = device[14] = 10;
		device[20] = 40;
		device[21] = 20;
		alc.doSerialInputCommand(device);
		alc.doSerialInputCommand(answer(0x68, 23, 0));
		alc.doSerialInputCommand(answer(0x6A, 11, 0));
		alc.doSerialInputCommand(answer(0x65, 22, 0));
		alc.doSerialInputCommand(new int[] { 0x7A, 0x0E, 0xD8, 0x0E, 0xD8, 0x0E, 0xD8, 0x0E, 0xD8 });
		configuration.thread.join(5000);
		Charger.onScreen(() -> {
		});

		JSlider dischargeEnd = Charger.field(configuration.deviceType[1], "jSliderDischargeEnd");
		assertEquals(1000, dischargeEnd.getValue());
		Charger.onScreen(() -> dischargeEnd.setValue(1050));
		alc.device.setUpdate(false);
		configuration.jButtonOk_actionPerformed(null);
		List<int[]> sent = Charger.frames(alc);
		assertEquals(List.of(0x47, 0x48, 0x4A, 0x45, 0x5A), sent.stream().map(f -> f[0]).toList());
		int[] expected = device.clone();
		expected[0] = 0x47;
		expected[3] = 1050 >> 8;
		expected[4] = 1050 & 0xFF;
		assertArrayEquals(expected, sent.get(0));
		assertEquals(23, sent.get(1).length);
		assertEquals(11, sent.get(2).length);
		assertEquals(22, sent.get(3).length);
		assertArrayEquals(new int[] { 0x5A, 0x0E, 0xD8, 0x0E, 0xD8, 0x0E, 0xD8, 0x0E, 0xD8 }, sent.get(4),
				"the storage voltages go back as they came");

		expected[0] = 0x67;
		alc.doSerialInputCommand(expected);
		configuration.thread.join(5000);
		assertFalse(configuration.thread.isAlive());
		configuration.dispose();
		main.dispose();
	}
}
