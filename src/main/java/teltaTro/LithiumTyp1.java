/*
 * Fixed settings for the type named Li-4.1, as static constants with the same names, triples and
 * flag order as the other battery classes; nothing is computed.
 */
package teltaTro;

public class LithiumTyp1 {
    public final static String NAME = "Li-4.1";
    public final static int U_TYPE = 3600;
    public final static int U_TYPE_DISCHARGE_MAX = 20;
    public final static int U_MIN = 2700;
    public final static int U_STD = 3000;
    public final static int U_MAX = 3100;

    public final static int U_LOAD_MAX = 4100;
    public final static int U_LOAD_MIN = 3900;
    /**
     * The standard charge value equals the maximum, 4100, so the default already sits at the top
     * of the allowed range.
     */
    public final static int U_LOAD_STD = 4100;

    public final static int U_TRICKLE_MIN = 3850;
    public final static int U_TRICKLE_STD = 4050;
    /**
     * The trickle standard likewise equals its maximum, 4050, while the trickle minimum is 3850.
     */
    public final static int U_TRICKLE_MAX = 4050;

    public final static int BREAK_MIN = 0;
    public final static int BREAK_STD = 5;
    public final static int BREAK_MAX = 60;

    public final static int FULL_MAX = 120;
    public final static int FULL_STD = 105;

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
     * The nine positions match the other classes, and the last three, FORM, CYCLES and REFRESH,
     * are disabled for this type.
     */
    public final static boolean[] ALLOWEDFUNCTION = {IDLE, CHARGE, DISCHARGE, DISCHARGE_CHARGE,
            TEST, MAINTENANCE, FORM, CYCLES, REFRESH};
}
