/*
 * Feeds hand-made charger answers into a Comm object with doSerialInputCommand and checks what the
 * main window does with them. It checks the request frames one refresh sends, and the texts that
 * the overview, a channel tab and the status bar show after their update methods run again on the
 * screen thread. The second test checks that Start/Stop on a channel reported as running sends a
 * stop request.
 */
package alc8500;

import static org.junit.jupiter.api.Assertions.*;

import Communication.Comm;

import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Job 2: the main window polls the charger and shows its answers; job 4: stop a running channel */
class LiveValuesTest {

	@Test
	void pollsTheChargerAndShowsItsAnswers() {
		Comm alc = Charger.alc8500();
		Main main = Charger.mainWindow(alc);
		main.updateData();
		List<int[]> sent = Charger.frames(alc);
		// One refresh sends 13 frames: a single 0x74 request, then 0x6D, 0x61 and 0x70 for each of
		// the four channels in turn. Channel ch therefore uses frames 1+3*ch to 3+3*ch; channel
		// 2's 0x61, for example, is frame 8.
		assertEquals(13, sent.size());
		assertArrayEquals(new int[] { 0x74 }, sent.get(0));
		for (int ch = 0; ch < 4; ch++) {
			assertArrayEquals(new int[] { 0x6D, ch }, sent.get(1 + 3 * ch));
			assertArrayEquals(new int[] { 0x61, ch }, sent.get(2 + 3 * ch));
			assertArrayEquals(new int[] { 0x70, ch }, sent.get(3 + 3 * ch));
		}

		alc.doSerialInputCommand(new int[] { 0x61, 0, 60 });
		// Channel 0's measured values: 0x04D2 is 1234, shown as 1.234 V; 0x0190 is 400, shown as
		// 40.0 mA; the four bytes 0x00002710 are 10000, shown as 1.000 mAh.
		alc.doSerialInputCommand(new int[] { 0x6D, 0, 0x04, 0xD2, 0x01, 0x90, 0, 0, 0x27, 0x10 });
		alc.doSerialInputCommand(new int[] { 0x74, 0x09, 0xC4, 0x0B, 0xB8, 0x0C, 0x80 });
		Charger.onScreen(main::updateData);

		ChannelShort overview = main.channelOverview.channelShort[0];
		assertEquals("1.234 V", Charger.<JTextField>field(overview, "textFieldVoltageValue").getText());
		assertEquals("40.0 mA", Charger.<JTextField>field(overview, "textFieldCurrentValue").getText());
		assertEquals("1.000 mAh", Charger.<JTextField>field(overview, "textFieldCapacityValue").getText());
		assertEquals("25 \u00b0C", Charger.<JTextField>field(overview, "textFieldTemperatureValue").getText());
		assertEquals("Charging", Charger.<JTextField>field(overview, "textFieldStatusValue").getText());
		assertEquals("Stop", overview.buttonStartStop.getText());
		assertEquals("Channel 1: Charging   Channel 2: Idle   Channel 3: Idle   Channel 4: Idle   Cooling: 32 \u00b0C",
				main.statusBar.getText());

		Charger.onScreen(main.channelInfo[0]::updateValues);
		assertEquals("1.234 V", Charger.<JTextField>field(main.channelInfo[0], "textFieldVoltageMeasuredValues").getText());
		assertEquals("Charging", Charger.<JTextField>field(main.channelInfo[0], "textFieldStatusMeasuredValues").getText());

		int[] settings = new int[22];
		settings[0] = 0x70;
		settings[1] = 1;
		// Byte 18 of the 0x70 settings answer is set to 3; the temperature field of channel 2's
		// tab is then expected to read on.
		settings[18] = 3;
		alc.doSerialInputCommand(settings);
		alc.doSerialInputCommand(new int[] { 0x61, 1, 60 });
		Charger.onScreen(main.channelInfo[1]::updateValues);
		assertEquals("on", Charger.<JTextField>field(main.channelInfo[1], "textFieldTemperatureMeasuredValues").getText(),
				"the activator, whose flag comes with that of temperature compensation");
		main.dispose();
	}

	@Test
	void stopsARunningChannelFromTheOverviewAndFromItsTab() {
		Comm alc = Charger.alc8500();
		Main main = Charger.mainWindow(alc);
		alc.doSerialInputCommand(new int[] { 0x61, 1, 60 });
		alc.doSerialInputCommand(new int[] { 0x61, 2, 50 });
		ChannelShort overview = main.channelOverview.channelShort[1];
		Charger.onScreen(() -> {
			overview.updateValues();
			main.channelInfo[2].updateValues();
		});
		Charger.frames(alc);

		Charger.onScreen(overview.buttonStartStop::doClick);
		assertArrayEquals(new int[] { 0x41, 1, 1 }, Charger.next(alc));
		assertFalse(overview.buttonStartStop.isEnabled());
		assertEquals("Stopping...", overview.buttonStartStop.getText());

		Charger.onScreen(main.channelInfo[2].buttonStartStop::doClick);
		assertArrayEquals(new int[] { 0x41, 2, 1 }, Charger.next(alc));
		assertEquals("Stopping...", main.channelInfo[2].buttonStartStop.getText());
		main.dispose();
	}
}
