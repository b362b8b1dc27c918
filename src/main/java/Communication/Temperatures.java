/*
 * Holds three integer readings (accu, transformer, cooling) that are set one by one through
 * setters or all at once from a raw int array by setValues. The HR getters turn each reading into
 * text through Convert.temperature2HR. The no-argument constructor starts accu at NOTCON and the
 * other two at zero.
 */
package Communication;

public class Temperatures
{
    public int accu;
    public int transformer;
    public int cooling;

    static final int NOTCON = 44000;

    /**
     * Create Temperatures
     */
    public Temperatures ()
    {
	this(NOTCON, 0, 0);
    }

    public Temperatures (int accu, int transformer, int cooling)
    {
	this.accu = accu;
	this.transformer = transformer;
	this.cooling = cooling;
    }

    public void setValues (int valueAlc[])
    {
	// Each reading comes from a pair of array entries (1–2, 3–4, 5–6); index 0 is ignored, so the
	// array needs at least seven elements or an ArrayIndexOutOfBoundsException is thrown.
	accu = Convert.alc2CurrentVoltage(valueAlc[1], valueAlc[2]);
	transformer = Convert.alc2CurrentVoltage(valueAlc[3], valueAlc[4]);
	cooling = Convert.alc2CurrentVoltage(valueAlc[5], valueAlc[6]);
    }

    public int getAccu ()
    {
	return accu;
    }

    public String getAccuHR ()
    {
	return Convert.temperature2HR(accu);
    }

    public void setAccu (int accu)
    {
	this.accu = accu;
    }

    public int getTransformer ()
    {
	return transformer;
    }

    public String getTransformerHR ()
    {
	return Convert.temperature2HR(transformer);
    }

    public void setTransformer (int transformer)
    {
	this.transformer = transformer;
    }

    public int getCooling ()
    {
	return cooling;
    }

    public String getCoolingHR ()
    {
	return Convert.temperature2HR(cooling);
    }

    public void setCooling (int cooling)
    {
	this.cooling = cooling;
    }
}
