/*
 * Fixed settings for the NiCd type as static constants, sharing names and flag order with the
 * other battery classes and adding its own delta triple under the DELTA_NC_* names.
 */
package teltaTro;

public class NickelCadmium {
    public final static String NAME = "NiCd";
    public final static int U_TYPE = 1200;
    public final static int U_TYPE_DISCHARGE_MAX = 250;
    public final static int U_MIN = 800;
    public final static int U_STD = 900;
    public final static int U_MAX = 1100;

    /**
     * All six charge and trickle values are 1500, so minimum, standard and maximum collapse to one
     * value and charge and trickle share it.
     */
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

    // Spannungsdifferenzen (Delta) fuer NiCd-Zellen
    public final static int DELTA_NC_MIN = 15;
    /**
     * The delta triple keeps 15 < 40 < 100.
     */
    public final static int DELTA_NC_STD = 40;
    public final static int DELTA_NC_MAX = 100;


    private final static boolean IDLE = true;
    private final static boolean CHARGE = true;
    private final static boolean DISCHARGE = true;
    private final static boolean DISCHARGE_CHARGE = true;
    private final static boolean TEST = true;
    private final static boolean MAINTENANCE = true;
    private final static boolean FORM = true;
    private final static boolean CYCLES = true;
    private final static boolean REFRESH = true;
    /**
     * All nine positional flags are true, so this type permits every function, including FORM,
     * CYCLES and REFRESH.
     */
    public final static boolean[] ALLOWEDFUNCTION = {IDLE, CHARGE, DISCHARGE, DISCHARGE_CHARGE,
            TEST, MAINTENANCE, FORM, CYCLES, REFRESH};
}
