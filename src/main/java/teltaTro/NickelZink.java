/*
 * Fixed settings for the NiZn type as static constants, using the same names, triples and flag
 * order as the other battery classes.
 */
package teltaTro;

public class NickelZink {
    public final static String NAME = "NiZn";
    public final static int U_TYPE = 1650;
    public final static int U_TYPE_DISCHARGE_MAX = 100;
    public final static int U_MIN = 1200;
    public final static int U_STD = 1400;
    public final static int U_MAX = 1500;

    /**
     * The charge standard equals its maximum, 1900, and the charge minimum is 1750.
     */
    public final static int U_LOAD_MAX = 1900;
    public final static int U_LOAD_MIN = 1750;
    public final static int U_LOAD_STD = 1900;

    public final static int U_TRICKLE_MIN = 1600;
    public final static int U_TRICKLE_STD = 1650;
    /**
     * The trickle range of 1600 to 1800 overlaps the charge range, because its maximum exceeds the
     * charge minimum of 1750.
     */
    public final static int U_TRICKLE_MAX = 1800;

    public final static int BREAK_MIN = 0;
    public final static int BREAK_STD = 5;
    public final static int BREAK_MAX = 60;

    public final static int FULL_MAX = 150;
    public final static int FULL_STD = 120;

    private final static boolean IDLE = true;
    private final static boolean CHARGE = true;
    private final static boolean DISCHARGE = true;
    private final static boolean DISCHARGE_CHARGE = true;
    private final static boolean TEST = true;
    private final static boolean MAINTENANCE = true;
    private final static boolean FORM = false;
    private final static boolean CYCLES = false;
    private final static boolean REFRESH = true;
    /**
     * Unlike the AGM/CA and Li-4.1 types, only FORM and CYCLES are false here, while REFRESH stays
     * true.
     */
    public final static boolean[] ALLOWEDFUNCTION = {IDLE, CHARGE, DISCHARGE, DISCHARGE_CHARGE,
            TEST, MAINTENANCE, FORM, CYCLES, REFRESH};
}
