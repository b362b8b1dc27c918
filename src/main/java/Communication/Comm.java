/*
 * Exchanges framed commands and replies with a device over a serial port. Callers build each
 * command with startCommand, out and endCommand in a buffer owned by the calling thread, and
 * endCommand queues the finished frame. The thread started by open sends one queued frame at a
 * time and waits for a reply or a watchdog timeout before sending the next. serialEvent runs on
 * the serial library's thread, turns incoming bytes into unescaped frames and queues them. The
 * send thread passes each frame to doSerialInputCommand, which checks its first byte and length
 * and copies it into channels, the accu table, temperatures, device parameters or ParamController.
 */
package Communication;

import alc8500.Messages;
import alc8500.ParamController;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import gnu.io.CommPortIdentifier;
import gnu.io.NRSerialPort;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Die Klasse die die Serielle Kommunikation übernimmt, ALC herstellen und halten
 * bzw. auch die Protokollbefehle definiert
 */
public class Comm implements SerialPortEventListener, Runnable
{
	//serielle Eigenschaften
	final int STX = 0x02;
	/**
	 * ETX ends a frame, and ENQ marks an escaped byte whose value was raised by ESCAPE, so a
	 * payload byte 0x02 goes out as 0x05 0x12.
	 */
	final int ETX = 0x03;
	final int ENQ = 0x05;
	final int ESCAPE = 0x10;

	//Befehle der allgemeinen Anfragen
	final int GETSERIAL = 0x08;
	/**
	 * A frame's first byte after STX is one of these codes, and doSerialInputCommand matches a
	 * reply on the same code in its first byte.
	 */
	final int SETCHANNELPARAMS = 0x50;
	final int GETCHANNELPARAMS = 0x70;
	final int STARTFUNCTION = 0x41;
	final int GETSTATUS = 0x61;
	final int WRITEACCUDB = 0x44;
	final int READACCUDB = 0x64;
	final int GETACCUDATA = 0x6D;
	final int GETTEMPERATURES = 0x74;
	public final int GETTIME = 0x63;
	public final int SETTIME = 0x43;
	final int GETACCUREADING = 0x76;
	final int SETDEVICEPARAMS = 0x47;
	final int GETDEVICEPARAMS = 0x67;
	public final int GETEXTRAPARAM = 0x68;
	public final int GETEXTRA2PARAM = 0x6A;
	public final int GETEXTRA3PARAM = 0x65;
	public final int GETEXTRA4PARAM = 0x7A;
	public final int SETEXTRAPARAM = 0x48;
	public final int SETEXTRA2PARAM = 0x4A;
	public final int SETEXTRA3PARAM = 0x45;
	public final int SETEXTRA4PARAM = 0x5A;
	final int RESET = 0x52;
	final int FLASH = 0x46;
	final int UPGRADE = 0x55;
	final int UPGRADESTATUS = 0x75;
	/**
	 * The static codes DATA, GETDATALOGGERINFO and GETDATALOGGERDETAILINFO also serve as keys when
	 * values are passed to ParamController.setParamValue.
	 */
	public static final int DATA = 0x20;
	public static final int GETDATALOGGERINFO = 0x69;
	public static final int GETDATALOGGERDETAILINFO = 0x62;
	public static final int CHANNELDATALOGGERINFO = 0xF0;
	public final int DELETEDATALOGGERINFO = 0x4C;
	public static final int KLICKVIEW = 0xF1;
	final int NOCOMMAND = -1;

	boolean debug = false;
	/**
	 * Once set, transmitSerial writes nothing more, and each command method returns this flag.
	 */
	boolean error;
	boolean accuWritten = false;
	CommPortIdentifier portID;
	InputStream serialIn;
	public OutputStream serialOut;
	SerialPort serialPort;
	/**
	 * Raw bytes of the frame being received, kept across serialEvent calls so a frame may span
	 * several reads; more than 4096 bytes throws, and serialEvent logs it.
	 */
	int [] serialCommandBuffer = new int [4096];
	int serialCommandCount = 0;

	/**
	 * Indexed by the channel number in a reply's second byte, so that byte must be 0 to 3.
	 */
	Channel [] channel = new Channel [4];
	Channel channelTMP;
	/**
	 * Indexed by the accu number in a reply's second byte, which must be 0 to 39.
	 */
	public AccuStatic [] accuDB = new AccuStatic [40];
	Temperatures temp = new Temperatures ();
	public DeviceParams device = new DeviceParams ();
	FileWriter log;
	PrintWriter logfile;
	// jeder Thread baut seine Befehle in einem eigenen Puffer
	ThreadLocal <ByteArrayOutputStream> serialSend = new ThreadLocal <ByteArrayOutputStream> ();

	Thread thread;
	/**
	 * Volatile so the send thread sees the value written by close from another thread.
	 */
	volatile boolean endThread = false;

	/**
	 * Holds finished byte[] frames; Vector is synchronized, since any thread adds while the send
	 * thread removes.
	 */
	public Vector <Object> sendQueue = new Vector <Object> ();
	/**
	 * Filled by serialEvent and drained by run, each entry being one unescaped frame.
	 */
	Vector <int []> receiveQueue = new Vector <int []> ();
	/**
	 * When a reply's code equals this, the first switch in doSerialInputCommand handles it once
	 * and resets this to NOCOMMAND.
	 */
	int replyCommand = NOCOMMAND;
	boolean getDataALC = true;

	/**
	 * While true, serialEvent keeps only the first received byte in flash_response and run
	 * discards every queued frame.
	 */
	public boolean flash = false;

	public byte flash_response;
	public String default_port;

	AccuDate tmp_accu;

	/**
	 * transmitSerial ends the process on a write failure only while this is true.
	 */
	public static boolean connection = false;

	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger (Comm.class);

	// Konstruktor

	public Comm ()
	{
		try
		{
			String home = System.getProperty ("user.home");
			String separator = System.getProperty ("file.separator");
			String path = home + separator + ".ChargeProfessional" + separator + "logging" + separator;

			File f = new File (path);

			if (!f.exists ())
				f.mkdirs ();

			// Opens the log for appending; if any step fails, logfile stays null and a dialog is
			// shown.
			log = new FileWriter (path + "log.txt", true);
			logfile = new PrintWriter (log);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog (null, Messages.getString ("Comm.2"), Messages.getString ("Comm.3"),
					JOptionPane.ERROR_MESSAGE);
			logger.error ("Error while writing log.txt", ex);
		}

		//Kanaele initialisieren, Akkuarray initialisieren

		for (int i = 0; i < 4; i++)
			channel[i] = new Channel (i, this);
		// Each slot starts as a placeholder whose first two arguments are its own index.
		for (int i = 0; i < 40; i++)
			accuDB[i] = new AccuStatic (i, i, "---------", 0xFF, 0, 0, 0, 0, 0, 0, 250);
	}

	/**
	 * If the log could not be opened, println throws a NullPointerException, which is caught here
	 * and shown as a dialog.
	 */
	public void logWrite (String data)
	{
		try
		{
			logfile.println (new Date ().toString () + ": " + data);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog (null, Messages.getString ("Comm.6"), Messages.getString ("Comm.7"),
					JOptionPane.ERROR_MESSAGE);
			logger.error ("Error while writing date to log.txt", ex);
		}
	}

	public void logClose ()
	{
		logfile.close ();
	}

	public Channel getChannel (int c)
	{
		return channel[c];
	}

	public AccuStatic [] getAccuDB ()
	{
		return accuDB;
	}

	public Temperatures getTemp ()
	{
		return temp;
	}

	/**
	 * Both accessors are synchronized, so a change made on the send thread in doSerialInputCommand
	 * is visible to other threads.
	 */
	public synchronized void enableGetDataALC (boolean getDataALC)
	{
		this.getDataALC = getDataALC;
	}

	public synchronized boolean isGetDataALC ()
	{
		return getDataALC;
	}

	public boolean open (String port)
	{
		try
		{
			// Waits up to 2000 ms for the port. The listener is added before the port settings,
			// and the send thread starts only after all of them succeed; any exception closes the
			// port and returns false.
			portID = CommPortIdentifier.getPortIdentifier (port);
			serialPort = (SerialPort) portID.open ("ALC8500", 2000);
			serialIn = serialPort.getInputStream ();
			serialOut = serialPort.getOutputStream ();
			serialPort.addEventListener (this);
			serialPort.notifyOnDataAvailable (true);
			// 38400 baud, 8 data bits, 1 stop bit, even parity.
			serialPort.setSerialPortParams (38400, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
					SerialPort.PARITY_EVEN);
			thread = new Thread (this, "ALC serial Send");
			thread.start ();
			default_port = port;

			return true;
		}
		catch (Exception ex)
		{
			logWrite (Messages.getString ("Comm.10") + ex);
			logger.error ("Error while opening port", ex);
			if (serialPort != null)
				serialPort.close ();
		}
		return false;
	}

	public boolean close ()
	{
		// run ends within one 50 ms cycle and then sets this back to false, so a later open can
		// start a new send thread.
		endThread = true;
		try
		{
			// If no port was ever opened, serialPort is null and the exception makes this return
			// false.
			serialPort.close ();
			return true;
		}
		catch (Exception ex)
		{
			logWrite (Messages.getString ("Comm.11") + ex);
			logger.error ("Error while closing port", ex);
		}
		return false;
	}

	public String getState ()
	{
		return Messages.getString ("Comm.0") + channel[0].getFunctionName () + Messages.getString ("Comm.13")
				+ channel[1].getFunctionName ()
				+ Messages.getString ("Comm.14") + channel[2].getFunctionName () + Messages.getString ("Comm.15")
				+ channel[3].getFunctionName () + Messages.getString ("Comm.16") + temp.getCoolingHR ()
				+ Messages.getString ("Comm.17");
	}

	public void transmitSerial (final byte [] data)
	{
		// With error set, the frame is dropped without a message.
		if (!error)
			try
			{
				serialOut.write (data);
				error = false;

				String message = "";

				// data[0] is STX, so data[1] is the command code; GETSERIAL, RESET, FLASH, UPGRADE
				// and UPGRADESTATUS fall into default, but the frame is still sent and reported
				// with an empty message.
				switch (data[1])
				{
					case GETEXTRA3PARAM:
						message = "Rufe Zusatzparameter 3 ab...";
						break;
					case SETCHANNELPARAMS:
						message = "Setze Kanalparameter...";
						break;
					case GETCHANNELPARAMS:
						message = "Rufe Kanalparameter ab...";
						break;
					case STARTFUNCTION:
						message = "Starte Funktion...";
						break;
					case GETSTATUS:
						message = "Rufe Status ab...";
						break;
					case WRITEACCUDB:
						message = "Schreibe Akku Nr. " + data[2] + " in Datenbank...";
						break;
					case READACCUDB:
						message = "Lese Akkud Nr. " + data[2] + " aus Datenbank...";
						break;
					case GETACCUDATA:
						message = "Lese Akkuparameter...";
						break;
					case GETTEMPERATURES:
						message = "Rufe Temperaturen ab...";
						break;
					case GETTIME:
						message = "Lese Uhrzeit...";
						break;
					case SETTIME:
						message = "Schreibe Uhrzeit...";
						break;
					case GETACCUREADING:
						message = "Rufe Datenblock ab...";
						break;
					case SETDEVICEPARAMS:
						message = "Setze Geraeteparameter...";
						break;
					case GETDEVICEPARAMS:
						message = "Rufe Geraeteparameter ab...";
						break;
					case GETEXTRAPARAM:
						message = "Rufe Zusatzparameter ab...";
						break;
					case GETEXTRA2PARAM:
						message = "Rufe Zusatzparameter 2 ab...";
						break;
					case GETEXTRA4PARAM:
						message = "Rufe Zusatzparameter ab 4 ...";
						break;
					case SETEXTRAPARAM:
						message = "Setze Zusatzparameter...";
						break;
					case SETEXTRA2PARAM:
						message = "Setze Zusatzparameter 2 ...";
						break;
					case SETEXTRA3PARAM:
						message = "Setze Zusatzparameter 3 ...";
						break;
					case SETEXTRA4PARAM:
						message = "Setze Zusatzparameter 4 ...";
						break;
					case GETDATALOGGERINFO:
						message = "Rufe Datenloggerinfo ab...";
						break;
					case GETDATALOGGERDETAILINFO:
						message = "Rufe DatenloggerDetailinfo ab...";
						break;
					case DELETEDATALOGGERINFO:
						message = "Loesche Datenloggerinfo...";
						break;

					default:
						logger.error ("Could not find message for transmiting data");
				}

				StringBuffer hexVal = new StringBuffer ();
				hexVal.append (" ");
				// Bytes are shown unsigned: -1 becomes 255 and is written as "ffh ".
				for (int j = 0; j < data.length; j++)
				{
					int hV = data[j];
					if (hV < 0)
						hV += 256;
					hexVal.append (Integer.toHexString (hV) + "h ");
				}

				ParamController.getInstance ().setParamValue (
						DATA,
						"\n" + message + "\nGESENDET " + new Date ().toString ()
								+ ": "
								+ hexVal.toString (), this);
			}
			catch (IOException e)
			{
				// With connection false an IOException is ignored and error stays false. Otherwise
				// the log is closed, the port closed, a dialog shown and the process exits with
				// status 1.
				if (connection)
				{
					logWrite (Messages.getString ("Comm.18") + e);
					logClose ();
					error = true;
					close ();
					JOptionPane.showMessageDialog (null, Messages.getString ("Comm.19"), Messages
							.getString ("Comm.20"),
							JOptionPane.ERROR_MESSAGE);
					System.exit (1);
					logger.error ("Connection with alc interrupted");
				}
			}
	}

	public void startCommand ()
	{
		// Starting a new frame replaces this thread's buffer, so an unfinished frame on the same
		// thread is lost; endCommand and out need startCommand first on the same thread, or get
		// returns null.
		serialSend.set (new ByteArrayOutputStream ());
		serialSend.get ().write (STX);
	}

	public void endCommand ()
	{
		serialSend.get ().write (ETX);
		// toByteArray copies the bytes, so the queued frame does not change if the buffer is
		// written again.
		sendQueue.add (serialSend.get ().toByteArray ());
	}

	public void out (int data)
	{
		// A value equal to a control byte is sent as ENQ then value plus 0x10. Values should be 0
		// to 255, because the stream keeps only the low eight bits.
		if ((data == STX) | (data == ETX) | (data == ENQ))
		{
			serialSend.get ().write (ENQ);
			data += ESCAPE;
		}
		serialSend.get ().write (data);
	}

	public void out (int[] data)
	{
		for (int i = 0; i < data.length; i++)
			out (data[i]);
	}

	public static ArrayList<Object> getPortList ()
	{
		try
		{
			ArrayList<Object> ComList = new ArrayList<Object> ();
			// Any exception while listing ports yields an empty list.
			Enumeration<String> portList = new Vector<String> (NRSerialPort.getAvailableSerialPorts ()).elements ();
			String portId;

			while (portList.hasMoreElements ())
			{
				portId = portList.nextElement ();
				ComList.add (portId);
			}
			return ComList;
		}
		catch (Exception ex)
		{
			return new ArrayList<Object> ();
		}
	}

	// allgemeine Kommunikationsbefehle

	public boolean getAllAccu ()
	{
		// Queues 40 requests and returns at once; replies arrive later and are stored by the
		// second switch of doSerialInputCommand.
		for (int i = 0; i < 40; i++)
			readAccuDB (i);
		return true;
	}

	public boolean getSerial ()
	{
		startCommand ();
		out (GETSERIAL);
		endCommand ();
		// The returned flag reflects the state when the frame is queued; the frame itself is sent
		// later by the send thread.
		return error;
	}

	public boolean setChannelParams (Channel channel)
	{
		// Set before queuing so the confirming reply goes to the first switch, which stores the
		// values, compares them with channelTMP in a dialog and may start function 0.
		replyCommand = GETCHANNELPARAMS;
		startCommand ();
		out (SETCHANNELPARAMS);
		out (channel.getChannel ());
		out (channel.getAlcNr ());
		out (channel.getType ());
		out (channel.getCells ());
		// Multi-byte values come from Convert as int arrays, and each element is escaped by
		// out(int[]).
		out (Convert.currentVoltage2alc (channel.getDischargeCurrent ()));
		out (Convert.currentVoltage2alc (channel.getChargeCurrent ()));
		out (Convert.capacity2alc (channel.getCapacity ()));
		out (channel.getProgramNr ());
		out (Convert.currentVoltage2alc (channel.getFormCurrent ()));
		// The break value is multiplied by 60 before it is converted.
		out (Convert.currentVoltage2alc (channel.getBreakLoadUnload () * 60));
		out (channel.getFlagActivator ());
		out (channel.getFactor ());
		endCommand ();
		channelTMP = channel;
		return error;
	}

	public boolean getChannelParams (int channelNr)
	{
		startCommand ();
		out (GETCHANNELPARAMS);
		out (channelNr);
		endCommand ();
		return error;
	}

	public boolean getDataloggerInfo (int channelNr)
	{
		startCommand ();
		out (GETDATALOGGERINFO);
		out (channelNr);
		endCommand ();
		return error;
	}

	public boolean getDataloggerDetailInfo (int channelNr, int startIndex)
	{
		startCommand ();
		out (GETDATALOGGERDETAILINFO);
		out (channelNr);
		out (Convert.currentVoltage2alc (startIndex));
		endCommand ();
		return error;
	}

	public boolean deleteDataloggerInfo (int channelNr)
	{
		startCommand ();
		out (DELETEDATALOGGERINFO);
		out (channelNr);
		endCommand ();
		return error;
	}

	public boolean startFunction (int channelNr, int function)
	{
		// The next GETSTATUS reply is handled by the first switch, which updates the channel
		// function as the second switch would.
		replyCommand = GETSTATUS;
		startCommand ();
		out (STARTFUNCTION);
		out (channelNr);
		out (function);
		endCommand ();
		return error;
	}

	public boolean getFunctionStatus (int channelNr)
	{
		startCommand ();
		out (GETSTATUS);
		out (channelNr);
		endCommand ();
		return error;
	}

	public boolean writeAccuDB (AccuStatic accu)
	{
		startCommand ();
		out (WRITEACCUDB);
		out (accu.getAlcNr ());
		out (Convert.getStringBytes (accu.getName ()));
		out (accu.getType ());
		out (accu.getCells ());
		out (Convert.capacity2alc (accu.getCapacity ()));
		out (Convert.currentVoltage2alc (accu.getDischargeCurrent ()));
		out (Convert.currentVoltage2alc (accu.getChargeCurrent ()));
		out (Convert.currentVoltage2alc (accu.getBreakLoadUnload () * 60));
		out (accu.getFlags ());
		out (accu.getLoadFactor ());
		// Each accu write ends with the constant byte 0x01 before ETX.
		out (0x01);
		endCommand ();
		return error;
	}

	public boolean readAccuDB (int accuNr)
	{
		startCommand ();
		out (READACCUDB);
		out (accuNr);
		endCommand ();
		return error;
	}

	public boolean getAccuData (int channelNr)
	{
		startCommand ();
		out (GETACCUDATA);
		out (channelNr);
		endCommand ();
		return error;
	}

	public boolean getTemperatures ()
	{
		startCommand ();
		out (GETTEMPERATURES);
		endCommand ();
		return error;
	}

	public boolean getAccuReading (int channelNr, int blockNr)
	{
		startCommand ();
		out (GETACCUREADING);
		out (channelNr);
		out (Convert.currentVoltage2alc (blockNr));
		endCommand ();
		return error;
	}

	public boolean setDeviceParams ()
	{
		startCommand ();
		out (SETDEVICEPARAMS);
		out (device.getParams ());
		endCommand ();
		return error;
	}

	public boolean getDeviceParams ()
	{
		startCommand ();
		out (GETDEVICEPARAMS);
		endCommand ();
		return error;
	}

	public boolean getExtraParam ()
	{
		startCommand ();
		out (GETEXTRAPARAM);
		endCommand ();
		return error;
	}

	public boolean getExtra2Param ()
	{
		startCommand ();
		out (GETEXTRA2PARAM);
		endCommand ();
		return error;
	}

	public boolean getExtra3Param ()
	{
		startCommand ();
		out (GETEXTRA3PARAM);
		endCommand ();
		return error;
	}

	public boolean getExtra4Param ()
	{
		startCommand ();
		out (GETEXTRA4PARAM);
		endCommand ();
		return error;
	}

	public boolean setExtraParam ()
	{
		startCommand ();
		out (SETEXTRAPARAM);
		out (device.getExtraParam ());
		endCommand ();
		return error;
	}

	public boolean setExtra2Param ()
	{
		startCommand ();
		out (SETEXTRA2PARAM);
		out (device.getExtra2Param ());
		endCommand ();
		return error;
	}

	public boolean setExtra3Param ()
	{
		startCommand ();
		out (SETEXTRA3PARAM);
		out (device.getExtra3Param ());
		endCommand ();
		return error;
	}

	public boolean setExtra4Param ()
	{
		startCommand ();
		out (SETEXTRA4PARAM);
		out (device.getExtra4Param ());
		endCommand ();
		return error;
	}

	public boolean reset ()
	{
		startCommand ();
		out (RESET);
		endCommand ();
		return error;
	}

	public boolean flash ()
	{
		startCommand ();
		out (FLASH);
		endCommand ();
		return error;
	}

	public boolean upgrade ()
	{
		startCommand ();
		out (UPGRADE);
		endCommand ();
		return error;
	}

	public boolean getUpgradeStatus ()
	{
		startCommand ();
		out (UPGRADESTATUS);
		endCommand ();
		return error;
	}

	public void serialEvent (SerialPortEvent event)
	{
		// The else branch runs whenever flash is set or the event is not DATA_AVAILABLE.
		if ((event.getEventType () == SerialPortEvent.DATA_AVAILABLE) & (!flash))
		{
			byte[] readBuffer = new byte [4096];

			try
			{
				// read returns the bytes available now, so STX, payload and ETX of one frame may
				// come in different events.
				int numBytes = serialIn.read (readBuffer);

				for (int i = 0; i < numBytes; i++)
				{
					if (readBuffer[i] == STX)
						serialCommandCount = 0;
					else
					{
						if (readBuffer[i] == ETX)
                        {
							// Unescapes: 0x05 0x13 becomes 0x03. b ends at most at
							// serialCommandCount, so the result is copied into an array of exactly
							// b values.
							int[] buffer = new int[serialCommandCount];
							int b = 0;
							for (int j = 0; j < serialCommandCount; j++)
							{
								if (serialCommandBuffer[j] == ENQ)
								{
									buffer[b++] = serialCommandBuffer[++j] - ESCAPE;
								}
								else
									buffer[b++] = serialCommandBuffer[j];
							}
							int[] buffer2 = new int [b];
							System.arraycopy (buffer, 0, buffer2, 0, b);
							receiveQueue.add (buffer2);
							serialCommandCount = 0;
						}
						else
							serialCommandBuffer[serialCommandCount++] = readBuffer[i] >= 0 ? readBuffer[i]
									: readBuffer[i] + 256;
					}
				}
			}
			catch (Exception ex)
			{
				logWrite (Messages.getString ("Comm.21") + ex);
			}
		}
		else
		{
			byte[] readBuffer = new byte [512];

			try
			{
				serialIn.read (readBuffer);
				// Only the first byte of the read is kept as the response.
				flash_response = readBuffer[0];
			}
			catch (Exception ex)
			{
				logWrite (Messages.getString ("Comm.22") + ex);
				logger.error ("Error at flashing");
			}
		}
	}

	public void doSerialInputCommand (int[] serialBuffer)
	{
		// Replies are chosen by first byte and exact length; a reply of any other length is
		// ignored. An out-of-range index in the second byte throws, and run reports it.
		int serialCount = serialBuffer.length;

		StringBuffer hexVal = new StringBuffer ();
		hexVal.append (" ");
		for (int j = 0; j < serialCount; j++)
			hexVal.append (Integer.toHexString (serialBuffer[j]) + "h ");

		ParamController.getInstance ().setParamValue (DATA,
				"\nEMPFANG " + new Date ().toString () + ": " + hexVal.toString (), this);

		// READACCUDB needs 25 values in this branch but 26 in the second.
		if (replyCommand == serialBuffer[0])
		{
			replyCommand = NOCOMMAND;
			switch (serialBuffer[0])
			{
				case GETCHANNELPARAMS:
					if (serialCount == 22)
					{
						channel[serialBuffer[1]].setValues (serialBuffer);
						// The dialog is modal and runs on the send thread, so nothing is sent or
						// processed until it is answered; choosing yes queues function 0 for that
						// channel.
						if (JOptionPane.showConfirmDialog (null, channel[serialBuffer[1]].checkValues (channelTMP),
								Messages.getString ("Comm.23"),
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
							startFunction (serialBuffer[1], 0x00);
						enableGetDataALC (true);
					}
					break;
				case GETSTATUS:
					if (serialCount == 3)
						channel[serialBuffer[1]].setAlcFunction (serialBuffer[2]);
					break;
				case READACCUDB:
					if (serialCount == 25)
					{
						accuDB[serialBuffer[1]].setValues (serialBuffer);
						JOptionPane.showMessageDialog (null, accuDB[serialBuffer[1]].checkValues (), Messages
								.getString
								("Comm.29"),
								JOptionPane.INFORMATION_MESSAGE);
					}
					break;
				default:
					logger.error ("Could not find reply command: " + serialBuffer[0]);
					break;
			}
		}
		else
			switch (serialBuffer[0])
			{
				case GETSTATUS:
					if (serialCount == 3)
						channel[serialBuffer[1]].setAlcFunction (serialBuffer[2]);
					break;
				case GETCHANNELPARAMS:
					if (serialCount == 22)
						channel[serialBuffer[1]].setValues (serialBuffer);
					break;
				case GETACCUREADING:
					if (serialCount == 804)
						channel[serialBuffer[1]].addVerlauf (serialBuffer);
					break;
				case GETACCUDATA:
					if (serialCount == 10)
					{
						// A new AccuDate per reply, so each stored object belongs to one reply.
						tmp_accu = new AccuDate ();
						tmp_accu.setValues (serialBuffer);
						channel[serialBuffer[1]].setData (tmp_accu);
					}
					break;
				case READACCUDB:
					if (serialCount == 26)
						accuDB[serialBuffer[1]].setValues (serialBuffer);
					break;
				case GETTEMPERATURES:
					if (serialCount == 7)
						temp.setValues (serialBuffer);
					break;
				case GETDEVICEPARAMS:
					if (serialCount == 22)
						device.setValues (serialBuffer);
					break;
				case GETEXTRAPARAM:
					if (serialCount == 23)
						device.setExtraValues (serialBuffer);
					break;
				case GETEXTRA3PARAM:
					if (serialCount == 22)
						device.setExtra3Values(serialBuffer);
					break;
				case GETEXTRA4PARAM:
					if (serialCount == 9)
						device.setExtra4Values(serialBuffer);
					break;
				case GETEXTRA2PARAM:
					if (serialCount == 11)
						device.setExtra2Values(serialBuffer);
					break;
				case UPGRADESTATUS:
					if (serialCount == 22)
						device.setUpgrade (serialBuffer);
					break;
				case GETDATALOGGERINFO:
					if (serialCount == 26)
						ParamController.getInstance ().setParamValue (GETDATALOGGERINFO, serialBuffer, this);
					break;
				case GETDATALOGGERDETAILINFO:
					if (serialCount == 28)
						ParamController.getInstance().setParamValue(GETDATALOGGERDETAILINFO,serialBuffer,this);
					break;
				default:
					logger.error ("Could not find parameter for answer: " + serialBuffer[0]);
			}
	}

	/**
	 * Each cycle handles at most one received frame, then sends at most one frame, updates the
	 * watchdog and sleeps 50 ms. After a send, the next send waits until any frame arrives or the
	 * watchdog expires. The frame need not answer the sent command.
	 */
	public void run ()
	{
		boolean sendEnable = true;
		int watchdog = 0;
		while (!endThread)
		{
			// Flashvorgang
			if (flash & !sendQueue.isEmpty())
				sendQueue.clear();

			// Empfangen
			int commandReceive[];
			// Receiving comes before sending, so a reply handled in this cycle lets the next frame
			// go out in the same cycle.
			if (!receiveQueue.isEmpty())
			{
				sendEnable = true;
				commandReceive = receiveQueue.firstElement();
				receiveQueue.removeElementAt(0);
				try
				{
					// Any exception while handling a frame is shown in a dialog and logged, and
					// the loop continues.
					doSerialInputCommand (commandReceive.clone());
				}
				catch (Exception e)
				{
					JOptionPane.showMessageDialog (null, Messages.getString ("Comm.25"), Messages
							.getString ("Comm.26"), JOptionPane.ERROR_MESSAGE);
					logWrite (Messages.getString ("Comm.27"));
					logger.error ("Error of invalid data from alc", e);
				}
			}

			// Senden
			byte commandSend[];
			if (!sendQueue.isEmpty() & sendEnable)
			{
				commandSend = (byte[]) sendQueue.firstElement();
				sendQueue.removeElementAt(0);
				transmitSerial (commandSend);
				sendEnable = false;
			}

			// Watchdog
			if (!sendEnable)
			{
				// Counts cycles without a reply; on the 51st, about 2.5 s at 50 ms each, it logs a
				// timeout and allows the next send.
				if (++watchdog > 50)
				{
					logWrite (Messages.getString ("Comm.28"));
					sendEnable = true;
					watchdog = 0;
				}
			}
			else
				watchdog = 0;

			try
			{
				Thread.sleep (50);
			}
			catch (InterruptedException ie)
			{
				logger.error ("Thread interrupted", ie);
			}
		}

		// Cleared so a later open can start a new loop with the same instance.
		endThread = false;
	}
}
