package alc8500;

import Communication.Comm;

import java.awt.Container;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Test helper: plays the charger's side of Comm without a serial port (the frames that the
 * program queues in Comm.sendQueue, the answers handed to Comm.doSerialInputCommand as Comm.run
 * does), answers the program's message boxes and file choosers, and keeps System.exit from
 * ending the test run.
 */
public final class Charger {

	private Charger() {
	}

	/** A Comm that has identified an ALC 8500 (as DialogStart does at the start) */
	public static Comm alc8500() {
		Icon.loadIcon();
		Properties_GUI.setBooleanPreference("hinweis", false);
		Properties_GUI.setBooleanPreference("sicherheitsfrage", false);
		Comm alc = new Comm();
		// The device takes a 0x75 answer built here, as it would come from the charger.
		alc.device.setUpgrade(upgradeStatus("h2.05", "SN00004711"));
		return alc;
	}

	/** The main window, its polling timer stopped so that the tests decide what is sent */
	public static Main mainWindow(Comm alc) {
		Main main = new Main(alc);
		main.swingTimer.stop();
		// Drops the frames Main queued while it was built, so each test sees only its own.
		frames(alc);
		return main;
	}

	public static int[] upgradeStatus(String firmware, String serial) {
		// 22 values: 0x75, firmware padded with spaces to 9 characters, two zeros, then 10 serial
		// characters; a shorter serial throws.
		int[] a = new int[22];
		a[0] = 0x75;
		for (int i = 0; i < 9; i++)
			a[1 + i] = i < firmware.length() ? firmware.charAt(i) : ' ';
		for (int i = 0; i < 10; i++)
			a[12 + i] = serial.charAt(i);
		return a;
	}

	/** The frames queued for the charger, unescaped without STX/ETX; the queue is emptied */
	public static List<int[]> frames(Comm alc) {
		List<int[]> list = new ArrayList<int[]>();
		while (!alc.sendQueue.isEmpty())
			list.add(unframe((byte[]) alc.sendQueue.remove(0)));
		return list;
	}

	public static int[] unframe(byte[] frame) {
		// Unescaping never lengthens a frame, so its length bounds the output.
		int[] out = new int[frame.length];
		int n = 0;
		// Skips the first and last byte, STX and ETX.
		for (int i = 1; i < frame.length - 1; i++) {
			int b = frame[i] & 0xFF;
			// 0x05 marks an escaped byte: the next byte less 0x10 is the value, so 0x05 0x12 gives
			// 2.
			out[n++] = b == 0x05 ? (frame[++i] & 0xFF) - 0x10 : b;
		}
		return java.util.Arrays.copyOf(out, n);
	}

	/** The next frame queued for the charger, waiting up to 5 s */
	public static int[] next(Comm alc) {
		await(() -> !alc.sendQueue.isEmpty());
		return unframe((byte[]) alc.sendQueue.remove(0));
	}

	/** Answers every frame the program queues, from another thread, until the test ends it */
	public static Thread answering(Comm alc, Function<int[], int[]> charger) {
		Thread t = new Thread(() -> {
			// An interrupt ends the loop, also during the sleep; a null answer leaves the frame
			// without reply.
			while (!Thread.currentThread().isInterrupted()) {
				if (alc.sendQueue.isEmpty()) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				int[] answer = charger.apply(unframe((byte[]) alc.sendQueue.remove(0)));
				if (answer != null)
					alc.doSerialInputCommand(answer);
			}
		}, "test charger");
		// A daemon, so a thread left running does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	public static void await(Supplier<Boolean> condition) {
		// Polls every 10 ms and fails after 5 s.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.get()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs a job that opens a modal window on its own thread */
	public static Thread background(Runnable job) {
		Thread t = new Thread(job, "test job");
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** The message box showing now */
	public static JOptionPane optionPane() {
		return find(JOptionPane.class);
	}

	/** Closes the message box showing now and returns its message */
	public static String closeMessage(Object value) {
		JOptionPane pane = optionPane();
		// The message is read before the box closes.
		String message = String.valueOf(pane.getMessage());
		onScreen(() -> pane.setValue(value));
		return message;
	}

	/** Runs a step on the event dispatch thread and waits for it */
	public static void onScreen(Runnable step) {
		try {
			javax.swing.SwingUtilities.invokeAndWait(step);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Chooses the file in the file chooser showing now */
	public static void choose(File file) {
		JFileChooser chooser = find(JFileChooser.class);
		onScreen(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	public static <T extends Component> T find(Class<T> type) {
		List<T> found = new ArrayList<T>();
		await(() -> {
			// Only dialogs on screen are searched; the first match found is returned.
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					collect(w, type, found);
			return !found.isEmpty();
		});
		// a modal window is visible a moment before its thread waits for it to close
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return found.get(0);
	}

	public static <T extends Component> void collect(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				collect((Container) child, type, found);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			// Finds only fields declared in the owner's own class, not inherited ones.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** System.exit throws instead of ending the test run */
	@SuppressWarnings("removal")
	public static void trapExit() {
		// Installed once; a second call keeps the one in place.
		if (!(System.getSecurityManager() instanceof NoExit))
			System.setSecurityManager(new NoExit());
	}

	@SuppressWarnings("removal")
	public static void releaseExit() {
		System.setSecurityManager(null);
	}

	@SuppressWarnings("removal")
	static final class NoExit extends SecurityManager {
		/**
		 * Every other permission is granted, so only exit is stopped.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}
}
