/*
 * Groups the fixed settings of one battery type as static constants: a name,
 * minimum/standard/maximum triples for discharge end, charge and trickle, break and full limits,
 * and an array of permitted-function flags; nothing is computed.
 */
package teltaTro;

public class AGM_CA {
    public final static String NAME = "AGM/CA";
    public final static int U_TYPE = 2000;
    public final static int U_TYPE_DISCHARGE_MAX = 10;
    public final static int U_MIN = 1700;
    public final static int U_STD = 1850;
    public final static int U_MAX = 2000;

    /**
     * The charge triple runs 2350 ≤ 2450 ≤ 2500 and lies wholly above the trickle triple of 2200
     * to 2280.
     */
    public final static int U_LOAD_MAX = 2500;
    public final static int U_LOAD_MIN = 2350;
    public final static int U_LOAD_STD = 2450;

    public final static int U_TRICKLE_MIN = 2200;
    public final static int U_TRICKLE_STD = 2260;
    public final static int U_TRICKLE_MAX = 2280;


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
    private final static boolean REFRESH = false;
    /**
     * Entries are positional, with index 0 for IDLE through index 8 for REFRESH; FORM, CYCLES and
     * REFRESH are the only false ones.
     */
    public final static boolean[] ALLOWEDFUNCTION = {IDLE, CHARGE, DISCHARGE, DISCHARGE_CHARGE,
            TEST, MAINTENANCE, FORM, CYCLES, REFRESH};
}
