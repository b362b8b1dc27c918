/*
 * Fixed settings for the NiMH type as static constants in the same layout as the other battery
 * classes, plus a delta triple named DELTA_NIMH_* rather than the NiCd class's DELTA_NC_* names.
 */
package teltaTro;

public class NickelMetallHybrid {
    public final static String NAME = "NiMH";
    public final static int U_TYPE = 1200;
    /**
     * Shares U_TYPE, U_MIN, U_MAX and the charge and trickle values with NiCd; it differs in U_STD
     * (1000 against 900), in this value (150 against 250) and in the delta triple.
     */
    public final static int U_TYPE_DISCHARGE_MAX = 150;
    public final static int U_MIN = 800;
    public final static int U_STD = 1000;
    public final static int U_MAX = 1100;

    public final static int U_LOAD_MAX = 1500;
    public final static int U_LOAD_MIN = 1500;
    public final static int U_LOAD_STD = 1500;

    public final static int U_TRICKLE_MIN = 1500;
    public final static int U_TRICKLE_STD = 1500;
    public final static int U_TRICKLE_MAX = 1500;

    public final static int BREAK_MIN = 0;
    public final static int BREAK_STD = 5;
    public final static int BREAK_MAX = 60;

    public final static int FULL_MAX = 150;
    public final static int FULL_STD = 120;

    // Spannungsdifferenzen (Delta) fuer NiMH-Zellen
    public final static int DELTA_NIMH_MIN = 10;
    public final static int DELTA_NIMH_STD = 20;
    /**
     * The delta triple is 10 ≤ 20 ≤ 40, and each value is below its NiCd counterpart (15, 40,
     * 100).
     */
    public final static int DELTA_NIMH_MAX = 40;


    private final static boolean IDLE = true;
    private final static boolean CHARGE = true;
    private final static boolean DISCHARGE = true;
    private final static boolean DISCHARGE_CHARGE = true;
    private final static boolean TEST = true;
    private final static boolean MAINTENANCE = true;
    private final static boolean FORM = true;
    private final static boolean CYCLES = true;
    private final static boolean REFRESH = true;
    public final static boolean[] ALLOWEDFUNCTION = {IDLE, CHARGE, DISCHARGE, DISCHARGE_CHARGE,
            TEST, MAINTENANCE, FORM, CYCLES, REFRESH};
}
