package Communication;

import teltaTro.AGM_CA;
import teltaTro.BleiSaeure_Gel;
import teltaTro.LithiumEisenPhosphat;
import teltaTro.LithiumTyp1;
import teltaTro.LithiumTyp2;
import teltaTro.LithiumTyp3;
import teltaTro.NickelCadmium;
import teltaTro.NickelMetallHybrid;
import teltaTro.NickelZink;

import alc8500.Messages;

import java.text.DecimalFormat;

// 0 NiCd, 
// 1 NiMH, 
// 2 Li 4.1, 
// 3 Li 4.2, 
// 4 Blei, 
// 5 Li FePo
// 6 Li 4.35
// 7 NiZn
// 8 AGM/CA
public class Convert {

    public static final String[] typeNames = {"NiCd", "NiMH", "Li-4.1", "Li-4.2", "Pb", "LiFePo", "Li-4.35", "NiZn", "AGM/CA"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
    /**
     * Each value is an index into typeNames, Utypes, typeDischargeMax and ALLOWEDFUNCTION, so all
     * those arrays must keep the 0..8 type order listed above.
     */
    public static final int[] uiOrder = {0, 1, 2, 3, 6, 5, 7, 4, 8};
    public static final int[] Utypes = {1200, 1200, 3600, 3700, 2000, 3300, 3780, 1650, 2000}; //Voltage per Cell
    public static final int[] typeDischargeMax = {250, 150, 20, 200, 10, 200, 200, 100, 10}; // max Discharge Current per Typ 
    // Allowed Functions for each cell Type : 0= disable - 1=Charge - 2= Discharge - 3=Discharge-Charge - 4=Test - 5=Maintain - 6=Forming - 7=Cycle - 8=Refresh
    public static final boolean ALLOWEDFUNCTION[][] = {NickelCadmium.ALLOWEDFUNCTION, NickelMetallHybrid.ALLOWEDFUNCTION, LithiumTyp1.ALLOWEDFUNCTION, LithiumTyp2.ALLOWEDFUNCTION, BleiSaeure_Gel.ALLOWEDFUNCTION, LithiumEisenPhosphat.ALLOWEDFUNCTION, LithiumTyp3.ALLOWEDFUNCTION, NickelZink.ALLOWEDFUNCTION, AGM_CA.ALLOWEDFUNCTION};
    public static final String programName[] = {Messages.getString("Convert.5"), //$NON-NLS-1$ 
            Messages.getString("Convert.6"), //$NON-NLS-1$ 
            Messages.getString("Convert.7"), //$NON-NLS-1$ 
            Messages.getString("Convert.8"), //$NON-NLS-1$
            Messages.getString("Convert.9"), //$NON-NLS-1$
            Messages.getString("Convert.10"), //$NON-NLS-1$
            Messages.getString("Convert.11"), //$NON-NLS-1$ 
            Messages.getString("Convert.12"), //$NON-NLS-1$
            Messages.getString("Convert.13")}; //$NON-NLS-1$
    //Disable 0, Charge 1, Discharge 2, Discharge-Charge 3, Test 4, Maintain 5,  Forming 6, Cycle 7, Refresh 8
    public static final String[] PROGRAM_ICON = {"accu_disable", "accu_charge", "accu_discharge", "accu_discharge-charge", "accu_test", "accu_maintain", "accu_forming", "accu_cycle", "accu_refresh"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
    public static final String functionName[] = { Messages.getString("Convert.23"), Messages.getString("Convert.24"), Messages.getString("Convert.25"), Messages.getString("Convert.26"), Messages.getString("Convert.27"), Messages.getString("Convert.28"), Messages.getString("Convert.29")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
    public static final String FUNCTION_ICON[] = { Messages.getString("Convert.30"), "arrow_wait", "arrow_discharge", "arrow_charge", "arrow_charge_small", "arrow_finish", "arrow_emergency"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
    public static final String formingName[] = {"C/2", "C/3", "C/5", "C/10"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    /**
     * Pairs with formingName by index: factor 5 belongs to "C/5".
     */
    public static final int[] formingFactor = {2, 3, 5, 10};
    /**
     * These DecimalFormat instances are static and shared, and DecimalFormat is not thread-safe.
     * Formatting from several threads at once needs outside locking.
     */
    public static DecimalFormat capacityFormat = new DecimalFormat("#,###,##0.000"); //  for Capacity Average //$NON-NLS-1$
    public static DecimalFormat temperatureFormat = new DecimalFormat("#,###,##0"); //  for Temperatur //$NON-NLS-1$
    public static DecimalFormat currentFormat = new DecimalFormat("#,###,##0.0"); // for Current Charge,Discharge,Forming Current //$NON-NLS-1$
    public static DecimalFormat voltageFormat = new DecimalFormat("##,###,##0.000"); // for Voltage Min, Average, Max per Cell  //$NON-NLS-1$
    public static DecimalFormat capacityShort = new DecimalFormat("#,###,##0"); // for Capacity Now //$NON-NLS-1$
    public static DecimalFormat currentShort = new DecimalFormat("#,###,##0"); // for  Discharge Current Now //$NON-NLS-1$
    public static DecimalFormat voltageShort = new DecimalFormat("#,###,##0.0"); //  for Voltage  //$NON-NLS-1$
    public static DecimalFormat percentDU = new DecimalFormat("0.00"); //  for D/U ratio  //$NON-NLS-1$
    public static DecimalFormat nr_five = new DecimalFormat("#####"); // for Numbers with 1-5 digits //$NON-NLS-1$


    public Convert() {
		super();
	}

	//CONVERTER ROUTINES
    public static int[] currentVoltage2alc(int current) {
        int[] currentAlc = new int[2];
        // High byte then low byte: 1000 gives {3, 232}. Inputs above 65535 give a high part above
        // 255.
        currentAlc[0] = current / 256;
        currentAlc[1] = current % 256;
        return currentAlc;
    }

    public static int alc2CurrentVoltage(int currentALC_H, int currentALC_L) {
        // Inverse of currentVoltage2alc: (3, 232) gives 1000.
        return currentALC_H * 256 + currentALC_L;
    }

    public static int[] capacity2alc(int capacity) {
        int[] capacityAlc = new int[4];
        // Four bytes, most significant first: 100000 gives {0, 1, 134, 160}.
        capacityAlc[3] = capacity % 256;
        capacityAlc[2] = (capacity / 256) % 256;
        capacityAlc[1] = (capacity / 65536) % 256;
        capacityAlc[0] = capacity / 16777216;
        return capacityAlc;
    }

    public static int alc2capacity(int capacityAlc1, int capacityAlc2, int capacityAlc3, int capacityAlc4) {
        // Inverse of capacity2alc: (0, 1, 134, 160) gives 100000. A first byte of 128 or more
        // overflows int and gives a negative result.
        return capacityAlc1 * 16777216 + capacityAlc2 * 65536 + capacityAlc3 * 256 + capacityAlc4;
    }

    public static int[] getStringBytes(String name) {
        int[] nameBytes = new int[9];
        // getBytes uses the platform default charset. Only an encoding of exactly 9 bytes is
        // copied; any other length gives nine spaces (32), so a short name is blanked, not padded.
        // Bytes above 127 come out negative.
        byte[] nameTMP = name.getBytes();
        if (nameTMP.length==9) {
            for (int i = 0; i < 9; i++) {
                nameBytes[i]=nameTMP[i];
            }
        } else {
            for (int i = 0; i < 9; i++) {
                nameBytes[i]=32;
            }
        }
        return nameBytes;
    }

    public static String getTypeName(int Type) {
        // 255 has its own localized label. Any other number beyond the table is returned as plain
        // digits.
        if (Type < Convert.typeNames.length) {
            return Convert.typeNames[Type];
        } else if (Type == 255) {
            return Messages.getString("Convert.50"); //$NON-NLS-1$
        } else {
            return Type + ""; //$NON-NLS-1$
        }
    }

    public static String getProgramName(int ProgramNr) {
        // 9 is the length of programName.
        if (ProgramNr < 9) {
            return Convert.programName[ProgramNr];
        } else {
            return ProgramNr + ""; //$NON-NLS-1$
        }
    }

    public static String getFunctionName(int Function) {
        // 7 is the length of functionName.
        if (Function < 7) {
            return Convert.functionName[Function];
        } else {
            return Function + ""; //$NON-NLS-1$
        }
    }

    public static String current2HR(int StromAlc) { // 1/100 Amp
        // 1234 gives "123.4".
        return currentFormat.format(StromAlc/10.0d);
    }

    public static String currentShort2HR(int StromAlc) { //mA
        return currentShort.format(StromAlc/10.0d);
    }

    public static String voltage2HR(int SpannungAlc) { // 1/1000 Volt
        return voltageFormat.format(SpannungAlc/1000.0d);
    }

    public static String voltageShort2HR(int SpannungAlc) { // 1/1000 Volt
        // Same scale as voltage2HR, one decimal: 3705 gives "3.7".
        return voltageShort.format((double)SpannungAlc/1000);
    }

    public static String temperature2HR(int TemperaturAlc) { // 1/100Grad+400
        // NOTCON shows "---". Values of 40000 or more have 40000 taken off before dividing by 100:
        // 42310 gives "23".
        return TemperaturAlc==Temperatures.NOTCON ? "---" : temperatureFormat.format((TemperaturAlc<40000 ? TemperaturAlc : (TemperaturAlc-40000))/100.0d); //$NON-NLS-1$
    }

    public static String capacity2HR(int KapazitaetAlc) { // 1/10000 Ah
        // 12340 gives "1.234".
        return capacityFormat.format(KapazitaetAlc/10000.0d);
    }

    public static String capacityShort2HR(int KapazitaetAlc) { // mAh
        // Same scale as capacity2HR but without decimals: 12340 gives "1".
        return capacityShort.format(KapazitaetAlc/10000.0d);
    }
    
    public static String percentDU(int percent) { // 1/100 
        // 1234 gives "12.34".
        return percentDU.format(percent/100.0d);
    }

    public static String nr_five(int nr_five_Alc) {
        return nr_five.format(nr_five_Alc);
    }
}
