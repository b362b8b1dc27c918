/*
 * Holds a charger's settings per battery type and converts them to and from the int arrays
 * exchanged with the device. Static tables give minimum, standard and maximum limits, one entry
 * per type index, while instance arrays hold the current values. Each getXParam method packs one
 * group of settings, splitting every 16-bit value into a high byte and then a low byte. The
 * matching setXValues method unpacks a received array for the same group, starting at index 1.
 * setUpgrade parses the firmware text, upgrade value and serial, and picks the model from the
 * firmware's first character.
 */
package Communication;

import teltaTro.NickelCadmium;
import teltaTro.NickelMetallHybrid;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

public class DeviceParams
{
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(DeviceParams.class);

    /**
     * Each table has nine entries, and the position is the battery type index also used for
     * u_discharge, u_load, u_trickle and breakLoadUnload.
     */
    public static final int[] U_MIN =
    { 800, 800, 2700, 2700, 1700, 1800, 2700, 1200, 1700 };
    public static final int[] U_STD =
    { 900, 1000, 3000, 3100, 1850, 2300, 3100, 1400, 1850 };
    public static final int[] U_MAX =
    { 1100, 1100, 3100, 3200, 2000, 3000, 3200, 1500, 2000 };

    /**
     * Sized by Convert.typeNames.length, while the pack and unpack methods address indices 0
     * through 8.
     */
    public int[] u_discharge =
	new int[Convert.typeNames.length];
    public int[] u_load =
	new int[Convert.typeNames.length];
    public int[] u_trickle =
	new int[Convert.typeNames.length];

    /**
     * Holds four values, packed only by getExtra4Param and filled only by setExtra4Values.
     */
    public int[] einlagerungsspannung =
	new int[4];

    public static final int[] U_LOAD_MAX =
    { 1500, 1500, 4100, 4200, 2450, 3800, 4350, 1900, 2500 };
    public static final int[] U_LOAD_MIN =
    { 1500, 1500, 3900, 4000, 2250, 3400, 4000, 1750, 2350 };
    public static final int[] U_LOAD_STD =
    { 1500, 1500, 4100, 4200, 2360, 3650, 4350, 1900, 2450 };
    public static final int[] U_TRICKLE_MIN =
    { 1500, 1500, 3850, 3950, 2200, 3250, 3950, 1600, 2200 };
    public static final int[] U_TRICKLE_STD =
    { 1500, 1500, 4050, 4150, 2260, 3450, 4150, 1650, 2260 };
    public static final int[] U_TRICKLE_MAX =
    { 1500, 1500, 4050, 4150, 2280, 3650, 4250, 1800, 2280 };

    public static final int CYCLE_FORM_MIN = 2;
    public static final int CYCLE_FORM_STD = 10;
    public static final int CYCLE_FORM_MAX = 20;

    public static final int[] BREAK_MIN =
    { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final int[] BREAK_STD =
    { 5, 5, 5, 5, 5, 5, 5, 5, 5 };
    public static final int[] BREAK_MAX =
    { 60, 60, 60, 60, 60, 60, 60, 60, 60 };

    /**
     * getFull reads only FULL_MAX; FULL_STD is not read in this class.
     */
    public static final int[] FULL_MAX =
	{ 150, 150, 120, 120, 150, 120, 120, 150, 150 };
    public static final int[] FULL_STD =
	{ 120, 120, 105, 105, 120, 105, 105, 120, 120 };

    public int cycle_nc;
    public int cycle_nimh;
    public int form_nc;
    public int form_nimh;

    public int[] breakLoadUnload =
	new int[Convert.typeNames.length];

    public int delta_nc;
    public int delta_nimh;

    String firmware;
    String serial;
    int upgrade;
    public String model;

    /**
     * Set to true by setValues and setUpgrade; the setExtra*Values methods leave it unchanged.
     */
    public boolean update;
    int defaultaccu;
    int configalc;
    int contrast;
    /** min input voltage */
    public int minInputVoltage = 120;

    /**
     * Create Params
     */
    public DeviceParams ()
    {
	// Starts from minimum discharge voltages and cycle/forming counts, the longest break per type,
	// and "-", "-" and -1 for firmware, serial and upgrade until setUpgrade overwrites them.
	this(U_MIN, CYCLE_FORM_MIN, CYCLE_FORM_MIN, CYCLE_FORM_MIN,
		CYCLE_FORM_MIN, BREAK_MAX, NickelCadmium.DELTA_NC_MIN, NickelMetallHybrid.DELTA_NIMH_MIN, "-", "-", -1);
    }

    public DeviceParams (int[] u_discharge, int cycle_nc,
	    int cycle_nimh, int form_nc, int form_nimh, int[] breakLoadUnload,
	    int delta_nc, int delta_nimh, String firmware, String serial,
	    int upgrade)
    {
	// Cloned because setValues and the setExtra*Values methods write into u_discharge and
	// breakLoadUnload element by element; without the copy those writes would change U_MIN,
	// BREAK_MAX or the caller's array.
	this.u_discharge = u_discharge.clone();
	this.cycle_nc = cycle_nc;
	this.cycle_nimh = cycle_nimh;
	this.form_nc = form_nc;
	this.form_nimh = form_nimh;
	this.breakLoadUnload = breakLoadUnload.clone();
	this.delta_nc = delta_nc;
	this.delta_nimh = delta_nimh;

	this.firmware = firmware;
	this.serial = serial;
	this.upgrade = upgrade;

	// u_load and u_trickle are not constructor parameters, so every new instance starts with its
	// own copies of the standard tables.
	this.u_load = U_LOAD_STD.clone();
	this.u_trickle = U_TRICKLE_STD.clone();
    }

    public void setUpdate (boolean update)
    {
	this.update = update;
    }

    public boolean isUpdate ()
    {
	return update;
    }

    /**
     * Send
     */
    public int[] getParams ()
    {
	// Each 16-bit value becomes high = v / 256 and low = v % 256; for example 1850 gives 7 and 58,
	// since 7 * 256 + 58 = 1850.
	int params[] = new int[21];
	for (int i = 0; i < 9; i++)
	{
	    params[i * 2] = u_discharge[i] / 256;
	    params[i * 2 + 1] = u_discharge[i] % 256;
	}
	// Counts, five breaks and two deltas sit at indices 10 to 20, each one position below where
	// setValues reads them back.
	params[10] = cycle_nc;
	params[11] = cycle_nimh;
	params[12] = form_nc;
	params[13] = form_nimh;
	// breaks
	params[14] = breakLoadUnload[0];
	params[15] = breakLoadUnload[1];
	params[16] = breakLoadUnload[2];
	params[17] = breakLoadUnload[3];
	params[18] = breakLoadUnload[4];
	params[19] = delta_nc;
	params[20] = delta_nimh;

	return params;
    }

    /**
     * Send 1
     */
    public int[] getExtraParam ()
    {
	// Takes four ints for each of types 0 to 4 (load high, load low, trickle high, trickle low),
	// then the minimum input voltage at 20 and 21; setExtraValues reads the same layout shifted up
	// by one.
	int params[] = new int[22];
	for (int i = 0; i < 5; i++)
	{
	    params[i * 4] = u_load[i] / 256;
	    params[i * 4 + 1] = u_load[i] % 256;

	    params[i * 4 + 2] = u_trickle[i] / 256;
	    params[i * 4 + 3] = u_trickle[i] % 256;
	}
	params[20] = minInputVoltage / 256;
	params[21] = minInputVoltage % 256;
	return params;
    }

    /**
     * Send 2
     */
    public int[] getExtra2Param ()
    {
	// Covers only type 5, followed by three single-int settings; setExtra2Values reads them back
	// in the same order from index 1.
	int params[] = new int[10];
	int t = 0;
	// u_discharge [5]
	params[t++] = u_discharge[5] / 256;
	params[t++] = u_discharge[5] % 256;
	// breaks [5]
	params[t++] = breakLoadUnload[5];
	// u_load [5]
	params[t++] = u_load[5] / 256;
	params[t++] = u_load[5] % 256;
	// u_trickle [5]
	params[t++] = u_trickle[5] / 256;
	params[t++] = u_trickle[5] % 256;
	params[t++] = defaultaccu;
	params[t++] = configalc;
	params[t++] = contrast;

	return params;
    }

    /**
     * Send 3
     */
    public int[] getExtra3Param ()
    {
	// Covers types 6, 7 and 8 in turn, seven ints each: discharge voltage (2), break (1), load
	// voltage (2) and trickle voltage (2), for 21 in total.
	int params[] = new int[21];
	int t = 0;
	// u_discharge [6]
	params[t++] = u_discharge[6] / 256;
	params[t++] = u_discharge[6] % 256;
	// breaks [6]
	params[t++] = breakLoadUnload[6];
	// u_load [6]
	params[t++] = u_load[6] / 256;
	params[t++] = u_load[6] % 256;
	// u_trickle [6]
	params[t++] = u_trickle[6] / 256;
	params[t++] = u_trickle[6] % 256;
	// u_discharge [7]
	params[t++] = u_discharge[7] / 256;
	params[t++] = u_discharge[7] % 256;
	// breaks [7]
	params[t++] = breakLoadUnload[7];
	// u_load [7]
	params[t++] = u_load[7] / 256;
	params[t++] = u_load[7] % 256;
	// u_trickle [7]
	params[t++] = u_trickle[7] / 256;
	params[t++] = u_trickle[7] % 256;
	// u_discharge [8]
	params[t++] = u_discharge[8] / 256;
	params[t++] = u_discharge[8] % 256;
	// breaks [8]
	params[t++] = breakLoadUnload[8];
	// u_load [8]
	params[t++] = u_load[8] / 256;
	params[t++] = u_load[8] % 256;
	// u_trickle [8]
	params[t++] = u_trickle[8] / 256;
	params[t++] = u_trickle[8] % 256;

	return params;
    }

    /**
     * Send 4
     */
    public int[] getExtra4Param ()
    {
	// j advances by two for each value, so value i is stored at 2i and 2i + 1.
	int params[] = new int[8];
	for (int i = 0, j = 0; i < 4; i++, j += 2)
	{
	    params[j] = einlagerungsspannung[i] / 256;
	    params[j + 1] = einlagerungsspannung[i] % 256;
	}
	return params;
    }

    public void setParams (int[] u_discharge, int cycle_nc,
	    int cycle_nimh, int form_nc, int form_nimh, int[] breakLoadUnload,
	    int delta_nc, int delta_nimh, String firmware, String serial,
	    int upgrade)
    {
	// Unlike the constructor, this leaves u_load, u_trickle and the update flag untouched.
	this.u_discharge = u_discharge.clone();
	this.cycle_nc = cycle_nc;
	this.cycle_nimh = cycle_nimh;
	this.form_nc = form_nc;
	this.form_nimh = form_nimh;
	this.breakLoadUnload = breakLoadUnload.clone();
	this.delta_nc = delta_nc;
	this.delta_nimh = delta_nimh;

	this.firmware = firmware;
	this.serial = serial;
	this.upgrade = upgrade;
    }

    public void setValues (int valueAlc[])
    {
	// Index 0 of the received array is not read. For example, 7 at index 1 and 58 at index 2 give
	// u_discharge[0] = 1850.
	for (int i = 0; i < 5; i++)
	{
	    u_discharge[i] = valueAlc[2 * i + 1] * 256
		    + valueAlc[2 * i + 2];
	    breakLoadUnload[i] = valueAlc[i + 15];
	}
	cycle_nc = valueAlc[11];
	cycle_nimh = valueAlc[12];
	form_nc = valueAlc[13];
	form_nimh = valueAlc[14];
	delta_nc = valueAlc[20];
	delta_nimh = valueAlc[21];

	// Marks that fresh values arrived, for callers that poll isUpdate.
	setUpdate(true);
    }

    public void setExtraValues (int valueAlc[])
    {
	for (int i = 0; i < 5; i++)
	{
	    u_load[i] = valueAlc[4 * i + 1] * 256
		    + valueAlc[4 * i + 2];
	    u_trickle[i] = valueAlc[4 * i + 3] * 256
		    + valueAlc[4 * i + 4];
	}
	// Reads indices 21 and 22, just past the last trickle low byte at index 20.
	minInputVoltage = (valueAlc[21] * 256) + valueAlc[22];
    }

    public void setExtra2Values (int valueAlc[])
    {
	// t starts at 1 to skip index 0. Java evaluates operands left to right, so in each sum the
	// first t++ reads the high byte and the second reads the low byte.
	int t = 1;
	// u_discharge [5]
	u_discharge[5] = valueAlc[t++] * 256 + valueAlc[t++];
	// breaks [5]
	breakLoadUnload[5] = valueAlc[t++];
	// u_load [5]
	u_load[5] = valueAlc[t++] * 256 + valueAlc[t++];
	// u_trickle [5]
	u_trickle[5] = valueAlc[t++] * 256 + valueAlc[t++];
	defaultaccu = valueAlc[t++];
	configalc = valueAlc[t++];
	contrast = valueAlc[t++];
    }

    public void setExtra3Values (int valueAlc[])
    {
	// Reads 21 values from indices 1 to 21, in the order getExtra3Param writes them.
	int t = 1;
	// u_discharge [6]
	u_discharge[6] = valueAlc[t++] * 256 + valueAlc[t++];
	// breaks [6]
	breakLoadUnload[6] = valueAlc[t++];
	// u_load [6]
	u_load[6] = valueAlc[t++] * 256 + valueAlc[t++];
	// u_trickle [6]
	u_trickle[6] = valueAlc[t++] * 256 + valueAlc[t++];
	// u_discharge [7]
	u_discharge[7] = valueAlc[t++] * 256 + valueAlc[t++];
	// breaks [7]
	breakLoadUnload[7] = valueAlc[t++];
	// u_load [7]
	u_load[7] = valueAlc[t++] * 256 + valueAlc[t++];
	// u_trickle [7]
	u_trickle[7] = valueAlc[t++] * 256 + valueAlc[t++];
	// u_discharge [8]
	u_discharge[8] = valueAlc[t++] * 256 + valueAlc[t++];
	// breaks [8]
	breakLoadUnload[8] = valueAlc[t++];
	// u_load [8]
	u_load[8] = valueAlc[t++] * 256 + valueAlc[t++];
	// u_trickle [8]
	u_trickle[8] = valueAlc[t++] * 256 + valueAlc[t++];
    }

    public void setExtra4Values (int valueAlc[])
    {
	// j starts at 1, so value i comes from indices 2i + 1 and 2i + 2.
	for (int i = 0, j = 1; i < 4; i++, j += 2)
	{
	    einlagerungsspannung[i] = valueAlc[j] * 256
		    + valueAlc[j + 1];
	}
    }

    /**
     * type is used directly as an array index, so it must lie within u_load.
     */
    public int getUload (int type)
    {
	return u_load[type];
    }

    public int getMinInputVoltage ()
    {
	return minInputVoltage;
    }

    public void setMinInputVoltage (int v)
    {
	minInputVoltage = v;
    }

    public int getUtrickle (int type)
    {
	return u_trickle[type];
    }

    public int getFull (int type)
    {
	// Always returns the static FULL_MAX entry, independent of this instance.
	return FULL_MAX[type];
    }

    public void setUpgrade (int valueAlc[])
    {
	// Firmware text comes from indices 1 to 9 (nine chars), the upgrade value from the 16-bit pair
	// at 10 and 11, and the serial from indices 12 to 21 (ten chars).
	StringBuffer tmp = new StringBuffer("");
	for (int i = 1; i < 10; i++)
	{
	    try
	    {
		tmp.append((char) valueAlc[i]);
	    } catch (Exception ex)
	    {
		logger.error("Error while adding chars to StringBuffer", ex);
	    }
	}
	firmware = tmp.toString();
	upgrade = valueAlc[10] * 256 + valueAlc[11];

	tmp = new StringBuffer("");
	for (int i = 12; i < 22; i++)
	{
	    try
	    {
		tmp.append((char) valueAlc[i]);
	    } catch (Exception ex)
	    {
		logger.error("Error while adding chars to StringBuffer", ex);
	    }
	}
	serial = tmp.toString();

	// Only the first firmware character decides: c or e, b or d, i, or h. Since the letters
	// differ, at most one branch assigns, and any other letter leaves model unchanged.
	if (firmware.substring(0, 1).equals("c")
		| firmware.substring(0, 1).equals("e"))
	    model = "ALC 8000_OLD";
	if (firmware.substring(0, 1).equals("b")
		| firmware.substring(0, 1).equals("d"))
	    model = "ALC 8500_OLD";
	if (firmware.substring(0, 1).equals("i"))
	    model = "ALC 8000";
	if (firmware.substring(0, 1).equals("h"))
	    model = "ALC 8500";

	setUpdate(true);
    }

    public boolean is8500 ()
    {
	// True when setUpgrade last assigned the literal "ALC 8500"; string literals are interned, so
	// model then holds that same object.
	return (model == "ALC 8500");
    }

    public boolean is8000 ()
    {
	return (model == "ALC 8000");
    }

    public boolean isOld8500 ()
    {
	// Matches either of the two older models set by setUpgrade.
	return (model == "ALC 8500_OLD") | (model == "ALC 8000_OLD");
    }

    public int getDischargeVoltage (int i)
    {
	return u_discharge[i];
    }

    public int getCyclesNC ()
    {
	return cycle_nc;
    }

    public int getCyclesNiMH ()
    {
	return cycle_nimh;
    }

    public int getFormsNC ()
    {
	return form_nc;
    }

    public int getFormsNiMH ()
    {
	return form_nimh;
    }

    public int getBreakLE (int i)
    {
	return breakLoadUnload[i];
    }

    public int getDeltaNC ()
    {
	return delta_nc;
    }

    public int getDeltaNiMH ()
    {
	return delta_nimh;
    }

    public int getUpgradeStatus ()
    {
	return upgrade;
    }

    public String getFirmware ()
    {
	return firmware;
    }

    public String getSerial ()
    {
	return serial;
    }
}
