/*
 * Stand-in for the ELV ALC 8500 charger, for running ChargeProfessional without the device.
 * It is not the charger: it only answers the frames that Communication/Comm.java speaks,
 * keeps what it is told (channel settings, the 40 accu slots, the device settings) for its
 * lifetime and, while a channel runs, records a sample per interval computed from that
 * channel's settings. It talks over its end of a pty pair made by socat (see start.sh).
 *
 * java AlcDevice.java <tty> [--firmware <9 characters, default h2.05>] [--interval <seconds, default 5>]
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.util.Arrays;

public class AlcDevice {

	static final int STX = 0x02, ETX = 0x03, ENQ = 0x05, ESCAPE = 0x10;
	static final int SAMPLES = 65000, EMPTY = 0xFFFF;
	/** Nennspannung je Zelle in mV, wie Convert.Utypes */
	static final int[] U_CELL = { 1200, 1200, 3600, 3700, 2000, 3300, 3780, 1650, 2000 };

	final String firmware;
	final String serial = "SN00000001";
	final int interval;
	final OutputStream out;

	final Channel[] channels = new Channel[4];
	final int[][] accuDB = new int[40][];
	/** Geraeteparameter je GET-Befehl: 0x67, 0x68, 0x6A, 0x65, 0x7A */
	final int[] device = new int[21], extra = new int[22], extra2 = new int[10], extra3 = new int[21], extra4 = new int[8];
	final int[][] settings = { device, extra, extra2, extra3, extra4 };
	/** Die GET-Befehle dieser Parameter; das SET dazu ist 0x20 kleiner und wird wie GET beantwortet */
	static final int[] GET_SETTINGS = { 0x67, 0x68, 0x6A, 0x65, 0x7A };

	static class Channel {
		int accuNr, type, cells, discharge, charge, capacity, program, forming, pause, flags, factor = 250;
		boolean running;
		int counter;
		int[] voltage = new int[SAMPLES], current = new int[SAMPLES], charged = new int[SAMPLES];
		boolean[] recorded = new boolean[SAMPLES];
		int[] ring = new int[11];
		int ringPos, newest = EMPTY;
		int lastVoltage, lastCurrent, lastCharged, runSamples;
		java.util.Map<Integer, int[]> runs = new java.util.HashMap<>();
		{
			Arrays.fill(ring, EMPTY);
		}

		boolean discharging() {
			return program == 2 || program == 3;
		}
	}

	AlcDevice(OutputStream out, String firmware, int interval) {
		this.out = out;
		this.firmware = (firmware + "         ").substring(0, 9);
		this.interval = interval;
		for (int i = 0; i < 4; i++)
			channels[i] = new Channel();
		for (int i = 0; i < 40; i++) {
			accuDB[i] = new int[24];
			putString(accuDB[i], 0, "---------");
			accuDB[i][9] = 0xFF;
			accuDB[i][22] = 250;
		}
		// Startwerte wie die Standardwerte der Geraetekonfiguration (DeviceParams, PanelDevice)
		int[] uDischarge = { 900, 1000, 3000, 3100, 1850, 2300, 3100, 1400, 1850 };
		int[] uLoad = { 1500, 1500, 4100, 4200, 2360, 3650, 4350, 1900, 2450 };
		int[] uTrickle = { 1500, 1500, 4050, 4150, 2260, 3450, 4150, 1650, 2260 };
		for (int i = 0; i < 5; i++) {
			put2(device, 2 * i, uDischarge[i]);
			device[14 + i] = 5;
			put2(extra, 4 * i, uLoad[i]);
			put2(extra, 4 * i + 2, uTrickle[i]);
		}
		device[10] = device[11] = device[12] = device[13] = 10;
		device[19] = 40;
		device[20] = 20;
		put2(extra, 20, 120);
		putType(extra2, 0, 5, uDischarge, uLoad, uTrickle);
		extra2[9] = 8;
		for (int i = 0; i < 3; i++)
			putType(extra3, 7 * i, 6 + i, uDischarge, uLoad, uTrickle);
		int[] storage = { 3750, 3800, 3300, 3850 };
		for (int i = 0; i < 4; i++)
			put2(extra4, 2 * i, storage[i]);
	}

	static void putType(int[] a, int at, int type, int[] uDischarge, int[] uLoad, int[] uTrickle) {
		put2(a, at, uDischarge[type]);
		a[at + 2] = 5;
		put2(a, at + 3, uLoad[type]);
		put2(a, at + 5, uTrickle[type]);
	}

	static void put2(int[] a, int at, int v) {
		a[at] = (v >> 8) & 0xFF;
		a[at + 1] = v & 0xFF;
	}

	static void put4(int[] a, int at, int v) {
		put2(a, at, v >>> 16);
		put2(a, at + 2, v & 0xFFFF);
	}

	static int get2(int[] a, int at) {
		return a[at] * 256 + a[at + 1];
	}

	static void putString(int[] a, int at, String s) {
		for (int i = 0; i < s.length(); i++)
			a[at + i] = s.charAt(i);
	}

	static int bcd(int v) {
		return (v / 10) * 16 + v % 10;
	}

	synchronized void send(int... payload) throws IOException {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		b.write(STX);
		for (int v : payload) {
			if (v == STX || v == ETX || v == ENQ) {
				b.write(ENQ);
				v += ESCAPE;
			}
			b.write(v);
		}
		b.write(ETX);
		out.write(b.toByteArray());
		out.flush();
	}

	static int[] join(int cmd, int[]... parts) {
		int n = 1;
		for (int[] p : parts)
			n += p.length;
		int[] r = new int[n];
		r[0] = cmd;
		int at = 1;
		for (int[] p : parts) {
			System.arraycopy(p, 0, r, at, p.length);
			at += p.length;
		}
		return r;
	}

	int[] channelParams(int ch) {
		Channel c = channels[ch];
		int[] r = new int[22];
		r[0] = 0x70;
		r[1] = ch;
		r[2] = c.accuNr;
		r[3] = c.type;
		r[4] = c.cells;
		put2(r, 5, c.discharge);
		put2(r, 7, c.charge);
		put4(r, 9, c.capacity);
		r[13] = c.program;
		put2(r, 14, c.forming);
		put2(r, 16, c.pause);
		r[18] = c.flags;
		put2(r, 19, c.counter);
		r[21] = c.factor;
		return r;
	}

	int[] loggerInfo(int ch) {
		Channel c = channels[ch];
		int[] r = new int[26];
		r[0] = 0x69;
		r[1] = ch;
		put2(r, 2, c.newest);
		for (int i = 0; i < 11; i++)
			put2(r, 4 + 2 * i, c.ring[i]);
		return r;
	}

	int status(Channel c) {
		return !c.running ? 0 : c.discharging() ? 50 : 60;
	}

	/** Ein Befehl vom Programm; jeder bekommt eine Antwort */
	synchronized void command(int[] f) throws IOException {
		int cmd = f[0];
		for (int i = 0; i < GET_SETTINGS.length; i++) {
			if (cmd == GET_SETTINGS[i] - 0x20)
				System.arraycopy(f, 1, settings[i], 0, settings[i].length);
			if (cmd == GET_SETTINGS[i] || cmd == GET_SETTINGS[i] - 0x20) {
				send(join(GET_SETTINGS[i], settings[i]));
				return;
			}
		}
		switch (cmd) {
			case 0x75: {
				int[] r = new int[22];
				r[0] = 0x75;
				putString(r, 1, firmware);
				putString(r, 12, serial);
				send(r);
				break;
			}
			case 0x70:
				send(channelParams(f[1]));
				break;
			case 0x50: {
				Channel c = channels[f[1]];
				c.accuNr = f[2];
				c.type = f[3];
				c.cells = f[4];
				c.discharge = get2(f, 5);
				c.charge = get2(f, 7);
				c.capacity = get2(f, 9) * 65536 + get2(f, 11);
				c.program = f[13];
				c.forming = get2(f, 14);
				c.pause = get2(f, 16);
				c.flags = f[18];
				c.factor = f[19];
				send(channelParams(f[1]));
				break;
			}
			case 0x41: {
				Channel c = channels[f[1]];
				if (f[2] == 0 && !c.running)
					startRun(c, f[1]);
				else if (f[2] == 1)
					c.running = false;
				send(0x61, f[1], status(c));
				break;
			}
			case 0x61:
				send(0x61, f[1], status(channels[f[1]]));
				break;
			case 0x6D: {
				Channel c = channels[f[1]];
				int[] r = new int[10];
				r[0] = 0x6D;
				r[1] = f[1];
				put2(r, 2, c.lastVoltage);
				put2(r, 4, c.running ? c.lastCurrent : 0);
				put4(r, 6, c.lastCharged);
				send(r);
				break;
			}
			case 0x74: {
				int running = 0;
				for (Channel c : channels)
					running += c.running ? 1 : 0;
				int[] r = new int[7];
				r[0] = 0x74;
				put2(r, 1, 44000);
				put2(r, 3, 3000 + 200 * running);
				put2(r, 5, 2800 + 300 * running);
				send(r);
				break;
			}
			case 0x64:
				send(join(0x64, new int[] { f[1] }, accuDB[f[1]]));
				break;
			case 0x44:
				accuDB[f[1]] = Arrays.copyOfRange(f, 2, 26);
				send(join(0x64, new int[] { f[1] }, accuDB[f[1]]));
				break;
			case 0x69:
				send(loggerInfo(f[1]));
				break;
			case 0x4C: {
				Channel c = channels[f[1]];
				Arrays.fill(c.ring, EMPTY);
				c.newest = EMPTY;
				c.runs.clear();
				send(loggerInfo(f[1]));
				break;
			}
			case 0x62: {
				int[] run = channels[f[1]].runs.get(get2(f, 2));
				int[] r = new int[28];
				r[0] = 0x62;
				r[1] = f[1];
				r[2] = f[2];
				r[3] = f[3];
				if (run != null)
					System.arraycopy(run, 0, r, 4, 24);
				send(r);
				break;
			}
			case 0x76: {
				Channel c = channels[f[1]];
				int block = get2(f, 2);
				int[] r = new int[804];
				r[0] = 0x76;
				r[1] = f[1];
				r[2] = f[2];
				r[3] = f[3];
				for (int i = 0; i < 100; i++) {
					int s = (block * 100 + i) % SAMPLES;
					int at = 4 + 8 * i;
					if (c.recorded[s]) {
						put2(r, at, c.voltage[s]);
						put2(r, at + 2, c.current[s]);
						put4(r, at + 4, c.charged[s]);
					} else {
						put2(r, at, EMPTY);
						put2(r, at + 2, EMPTY);
					}
				}
				send(r);
				break;
			}
			default:
				send(cmd);
		}
	}

	/** Start eines Programms: die erste Messung des Laufs kommt in den Ring des Datenloggers */
	void startRun(Channel c, int ch) {
		c.running = true;
		c.runSamples = 0;
		c.lastCharged = 0;
		int start = (c.counter + 1) % SAMPLES;
		c.ring[c.ringPos] = start;
		c.ringPos = (c.ringPos + 1) % 11;
		c.newest = start;
		LocalDateTime now = LocalDateTime.now();
		int[] run = new int[24];
		run[0] = c.accuNr;
		run[1] = c.program;
		run[2] = bcd(now.getSecond());
		run[3] = bcd(now.getMinute());
		run[4] = bcd(now.getHour());
		run[5] = bcd(now.getDayOfMonth());
		run[6] = bcd(now.getMonthValue());
		run[7] = bcd(now.getYear() % 100);
		run[8] = c.type;
		run[9] = c.cells;
		put4(run, 10, c.capacity);
		put2(run, 14, c.charge);
		put2(run, 18, c.discharge);
		put2(run, 20, c.forming);
		put2(run, 22, c.pause);
		c.runs.put(start, run);
	}

	/** Eine Messung je laufendem Kanal, aus dessen Einstellungen berechnet */
	synchronized void sample() {
		for (Channel c : channels) {
			if (!c.running)
				continue;
			c.counter = (c.counter + 1) % SAMPLES;
			c.runSamples++;
			int current = c.discharging() ? c.discharge : c.charge;
			int rise = Math.min(c.runSamples, 100);
			int cell = U_CELL[c.type < U_CELL.length ? c.type : 0];
			int perCell = c.discharging() ? cell - cell * rise / 1000 : cell + cell * rise / 1000;
			c.lastVoltage = Math.max(c.cells, 1) * perCell;
			c.lastCurrent = current;
			c.lastCharged += (int) ((long) current * interval * 1000 / 3600);
			c.voltage[c.counter] = c.lastVoltage;
			c.current[c.counter] = c.lastCurrent;
			c.charged[c.counter] = c.lastCharged;
			c.recorded[c.counter] = true;
		}
	}

	/** Liest Rahmen STX ... ETX; ein Rahmen ohne STX ist ein Block des Firmware-Updates (Laenge 2 Byte + Daten) */
	void read(InputStream in) throws IOException {
		int[] buffer = new int[4096];
		int n = 0;
		boolean frame = false, escape = false;
		int b;
		while ((b = in.read()) >= 0) {
			if (!frame) {
				if (b == STX) {
					frame = true;
					n = 0;
				} else {
					int length = b * 256 + in.read();
					for (int i = 0; i < length; i++)
						in.read();
					synchronized (this) {
						out.write(0x11);
						out.flush();
					}
				}
			} else if (b == ETX) {
				frame = false;
				if (n > 0)
					command(Arrays.copyOf(buffer, n));
			} else if (b == ENQ) {
				escape = true;
			} else {
				buffer[n++] = escape ? b - ESCAPE : b;
				escape = false;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		String firmware = "h2.05";
		int interval = 5;
		for (int i = 1; i + 1 < args.length; i += 2) {
			if (args[i].equals("--firmware"))
				firmware = args[i + 1];
			else if (args[i].equals("--interval"))
				interval = Integer.parseInt(args[i + 1]);
		}
		AlcDevice alc = new AlcDevice(new FileOutputStream(args[0]), firmware, interval);
		final int seconds = interval;
		Thread sampler = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(seconds * 1000L);
				} catch (InterruptedException e) {
					return;
				}
				alc.sample();
			}
		}, "ALC samples");
		sampler.setDaemon(true);
		sampler.start();
		System.err.println("ALC 8500 stand-in on " + args[0] + ", firmware " + alc.firmware);
		alc.read(new FileInputStream(args[0]));
	}
}
