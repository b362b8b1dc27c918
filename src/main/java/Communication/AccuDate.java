/*
 * Holds one reading of voltage, current and capacity as raw ints, set by the constructors, the
 * setters, or setValues, which decodes them from an int array through Convert. The HR getters hand
 * the stored ints to Convert for display text. NO_DATE marks an absent value.
 */
package Communication;

public class AccuDate {
    // dynamic
    public int voltage;
    public int current;
    public int capacity;

    /**
     * Sentinel for "no value delivered"; also the largest unsigned 16-bit number.
     */
    public final static int NO_DATE = 65535;

    // Default constructor
    public AccuDate() {
        this(0, 0, 0);
    }

    // Initialize instance variables as well
    public AccuDate(int voltage, int current, int capacity) {

        this.voltage = voltage;
        this.current = current;
        this.capacity = capacity;
    }

    public boolean isMissingDate() {
        if (current == AccuDate.NO_DATE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks voltage, not current, and is true for any value but the sentinel, including the 0 set
     * by the default constructor.
     */
    public boolean isBreak() {
        if (voltage != AccuDate.NO_DATE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs at least ten entries because indices 2 to 9 are read; entries 0 and 1 are skipped, and
     * voltage and current use the same pair conversion.
     */
    public void setValues(int[] valueAlc) {

        // Spannung aktuell
        voltage = Convert.alc2CurrentVoltage(valueAlc[2], valueAlc[3]);
        // Strom aktuell
        current = Convert.alc2CurrentVoltage(valueAlc[4], valueAlc[5]);
        // Kapazität aktuell
        capacity = Convert.alc2capacity(valueAlc[6], valueAlc[7], valueAlc[8], valueAlc[9]);
    }

    public int getVoltage() {
        return voltage;
    }

    public String getVoltageHR() {
        return Convert.voltage2HR(voltage);
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getCurrent() {
        return current;
    }

    public String getCurrentHR() {
        return Convert.current2HR(current);
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getCapacity() {
        return capacity;
    }

    public String getCapacityHR() {
        return Convert.capacity2HR(capacity);
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

}
