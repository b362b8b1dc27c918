/*
 * Holds the stored settings of one battery slot as plain public fields and turns them into display
 * text. Values come either from constructors or from setValues, which unpacks a numeric record
 * using Convert and marks the object as updated. getSummery, getAllNames and checkValues combine
 * the fields with localized Messages strings and Convert's human-readable formatters. Changes to
 * the load factor, through setValues or setLoadFactor, are also passed to ParamController under
 * Comm.DATA.
 */
package Communication;

import alc8500.Messages;
import alc8500.ParamController;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.io.Serializable;

public class AccuStatic implements Serializable {
    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(AccuStatic.class);
    private static final long serialVersionUID = 1L;

    /**
     * internalNr and alcNr are independent here, but setValues writes the same record value into
     * both.
     */
    public int internalNr;
    public int alcNr;
    public String name;
    public int type;
    public int cells;
    public int dischargeCurrent;
    public int chargeCurrent;
    public int capacity;
    public int breakLoadUnload;
    public int flags;
    public int loadFactor;
    /**
     * False after every constructor; setValues sets it true, and only setUpdate clears it again.
     */
    public boolean update;

    /**
     * Default constructor
     */
    public AccuStatic() {
        // Defaults match the three-argument path: a nine-space name, type 255 and load factor 250,
        // with all other values zero.
        this(0, 0, "         ", 255, 0, 0, 0, 0, 0, 0, 250);
    }

    /**
     * Constructor with some internal data
     */
    public AccuStatic(int internalNr, int alcNr) {
        this(internalNr, alcNr, "         ", 255, 0, 0, 0, 0, 0, 0, 250);
    }

    /**
     * Initialize instance variables
     */
    public AccuStatic(int internalNr, int alcNr, String name, int type, int cells, int dischargeCurrent,
            int chargeCurrent, int capacity, int breakLoadUnload, int flags, int loadFactor) {

        this.internalNr = internalNr;
        this.alcNr = alcNr;
        this.name = name;
        this.type = type;
        this.cells = cells;
        this.dischargeCurrent = dischargeCurrent;
        this.chargeCurrent = chargeCurrent;
        this.capacity = capacity;
        this.breakLoadUnload = breakLoadUnload;
        this.flags = flags;
        this.loadFactor = loadFactor;
        this.update = false;
    }

    /**
     * Builds one display line per array element, in array order; a null element would fail when
     * its name is read.
     */
    public static String[] getAllNames(AccuStatic[] accus) {
        String[] names = new String[accus.length];
        for (int i = 0; i < accus.length; i++) {
            StringBuffer tmp = new StringBuffer(Messages.getString("AccuStatic.2"));
            // Indexes below 10 get two spaces of padding so one-digit numbers line up with
            // two-digit ones: 3 becomes "  3", 12 stays "12".
            if (i < 10) {
                tmp.append("  ");
            }
            tmp.append(i);
            tmp.append("; ");
            tmp.append(accus[i].name);
            tmp.append("; ");
            tmp.append(accus[i].getTypeName());
            tmp.append("; ");
            tmp.append(accus[i].getCapacityHR());
            tmp.append(Messages.getString("AccuStatic.7")); //$NON-NLS-1$
            names[i] = tmp.toString();
        }
        return names;
    }

    /**
     * Type 255, the value the two shorter constructors set, gives a short text with only the slot
     * number; any other type lists name, type and capacity.
     */
    public String getSummery() {
        if (this.type == 255) {
            return Messages.getString("AccuStatic.1") + (this.alcNr + 1) + Messages.getString("AccuStatic.0");
        }
        StringBuffer tmp = new StringBuffer();
        tmp.append(Messages.getString("AccuStatic.35"));
        // The slot number shown is alcNr plus one, so alcNr 0 is displayed as 1.
        tmp.append(this.alcNr + 1);
        tmp.append(Messages.getString("AccuStatic.36"));
        tmp.append(this.name);
        tmp.append("; ");
        tmp.append(this.getTypeName());
        tmp.append("; ");
        tmp.append(Convert.capacityShort2HR(this.getCapacity()));
        tmp.append(Messages.getString("AccuStatic.14"));
        return tmp.toString();
    }

    /**
     * Expects at least 25 entries, reading indexes 1 to 24; index 0 is not read, and a shorter
     * array throws before update is set.
     */
    public void setValues(int[] valueAlc) {
        this.internalNr = valueAlc[1];
        this.alcNr = valueAlc[1];

        // accu name: bytes 2..10
        StringBuffer tmp = new StringBuffer(""); //$NON-NLS-1$
        // Indexes 2 to 10 give exactly nine characters, the same length as the default blank name.
        for (int i = 2; i < 11; i++) {
            try {
                tmp.append((char) valueAlc[i]);
            } catch (Exception ex) {
                logger.error("Error while reading chars to StringBuffer", ex);
            }
        }
        this.name = tmp.toString();

        this.type = valueAlc[11];
        this.cells = valueAlc[12];
        this.capacity = Convert.alc2capacity(valueAlc[13], valueAlc[14],
                valueAlc[15], valueAlc[16]);
        this.dischargeCurrent = Convert.alc2CurrentVoltage(valueAlc[17],
                valueAlc[18]);
        this.chargeCurrent = Convert.alc2CurrentVoltage(valueAlc[19],
                valueAlc[20]);
        // Integer division truncates: a converted value of 125 becomes 2.
        this.breakLoadUnload = (Convert.alc2CurrentVoltage(valueAlc[21],
                valueAlc[22]) / 60);
        int temp_flags = valueAlc[23];
        // Values greater than 1 are stored as 0, so 0 and 1 pass through unchanged.
        this.flags = temp_flags > 1 ? 0 : temp_flags;
        this.loadFactor = valueAlc[24];
        // Runs after loadFactor is assigned, so the reported value is the one just read.
        ParamController.getInstance().setParamValue(Comm.DATA,
                "\nSetze loadFactor in AccuStatic auf: " + this.loadFactor + " für Nr. " + this.alcNr, this);
        // Set last, so the flag is only raised once every field has been filled.
        this.update = true;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isUpdate() {
        return this.update;
    }

    public int getLoadFactor() {
        return loadFactor;
    }

    /**
     * Besides storing the value, reports it to ParamController the same way setValues does.
     */
    public void setLoadFactor(int loadFactor) {
        this.loadFactor = loadFactor;
        ParamController.getInstance().setParamValue(Comm.DATA,
                "\nSetze loadFactor in AccuStatic auf: " + loadFactor + " für Nr. " + this.alcNr, this);
    }

    public int getInternalNr() {
        return internalNr;
    }

    public void setInternalNr(int internalNr) {
        this.internalNr = internalNr;
    }

    public int getAlcNr() {
        return alcNr;
    }

    public void setAlcNr(int alcNr) {
        this.alcNr = alcNr;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return Convert.getTypeName(this.type);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCells() {
        return cells;
    }

    public void setCells(int cells) {
        this.cells = cells;
    }

    public int getDischargeCurrent() {
        return dischargeCurrent;
    }

    public String getDischargeCurrentHR() {
        return Convert.current2HR(this.dischargeCurrent);
    }

    public void setDischargeCurrent(int dischargeCurrent) {
        this.dischargeCurrent = dischargeCurrent;
    }

    public int getChargeCurrent() {
        return chargeCurrent;
    }

    public String getChargeCurrentHR() {
        return Convert.current2HR(this.chargeCurrent);
    }

    public void setChargeCurrent(int chargeCurrent) {
        this.chargeCurrent = chargeCurrent;
    }

    public int getCapacity() {
        return capacity;
    }

    public String getCapacityHR() {
        return Convert.capacity2HR(this.capacity);
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getBreakLoadUnload() {
        return breakLoadUnload;
    }

    public void setBreakLoadUnload(int breakLoadUnload) {
        this.breakLoadUnload = breakLoadUnload;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Returns an HTML table of all settings, one row per value, with the labels and closing tags
     * coming from Messages.
     */
    public String checkValues() {
        StringBuffer tmp = new StringBuffer(Messages.getString("AccuStatic.16")); //$NON-NLS-1$
        tmp.append("<table><tr><td>Nr.</td><td>" + this.alcNr + "</td></tr>");
        tmp.append(Messages.getString("AccuStatic.37") + this.name + "</td></tr>");
        tmp.append(Messages.getString("AccuStatic.21") + this.getTypeName() + "</td></tr>");
        // The voltage shown is cells times the per-type value Convert.Utypes[type], so type must
        // be a valid index into that array.
        tmp.append(Messages.getString("AccuStatic.23") + this.cells + Messages.getString("AccuStatic.24")
                + Convert.voltageShort2HR(this.cells * Convert.Utypes[this.type]) + Messages.getString("AccuStatic.25"));
        tmp.append(Messages.getString("AccuStatic.26") + Convert.capacityShort2HR(this.capacity)
                + Messages.getString("AccuStatic.27"));
        tmp.append(Messages.getString("AccuStatic.28") + Convert.currentShort2HR(this.chargeCurrent)
                + Messages.getString("AccuStatic.29"));
        tmp.append(Messages.getString("AccuStatic.30") + Convert.currentShort2HR(this.dischargeCurrent)
                + Messages.getString("AccuStatic.31"));
        tmp.append(
                Messages.getString("AccuStatic.32") + this.breakLoadUnload + Messages.getString("AccuStatic.33"));
        // The extra row only appears when flags is exactly 1.
        if (this.flags == 1) {
            tmp.append(Messages.getString("AccuStatic.34"));
        }
        return tmp.toString();
    }

}
