package Communication;

import alc8500.Main;
import alc8500.Messages;
import alc8500.ParamChangeEvent;
import alc8500.ParamChangeListener;
import alc8500.ParamController;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.Dimension;
import java.awt.Point;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Object for channel that contains all variables and methodes that are needed in automatic mode Beside there is a subclass data of type accudate that contains the fresh taken
 * data during automode.
 */
public class Channel implements ParamChangeListener {
    private int channel;
    private int alcNr;
    private int type;
    private int cells;
    private int dischargeCurrent;
    private int chargeCurrent;
    private int capacity;
    private int programNr;
    private int formCurrent;
    private int breakLoadUnload;
    private int flags;
    private int function;

    private int messstart;
    private int messende;
    private int messlaenge;
    private int dataBlockCount;

    private ArrayList<AccuDate> verlauf = new ArrayList<>();
    private int verlaufCount;

    private int factor;

    private int storedValue = 0;
    /**
     * class that contains the actual data of selected channel
     */
    public AccuDate data = new AccuDate();
    /**
     * Reference to the hardware
     */
    public Comm alc;
    private boolean update = false;

    int actualDataBlock = 0;
    /**
     * handle operation data blocks
     */
    public DataloggerConverter blocklist;

    private String[] blockNames = new String[10];
    /**
     * Dialogbox to show the progress of getting the Data from Channels
     */
    public DialogGetReading getReading;

    private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(Channel.class);

   /**
    * Constructor
    * @param channel channel number
    * @param alcNr number in the system
    * @param type type 
    * @param cells number of cells
    * @param dischargeCurrent in mA
    * @param chargeCurrent in mA
    * @param capacity in mAh
    * @param programNr program number
    * @param formCurrent in mA
    * @param breakLoadUnload in min
    * @param flags flags
    * @param factor current factor
    * @param function function
    * @param dataBlockCount no of saved data sections
    * @param alc reference to the hardware
    */
    public Channel(int channel, int alcNr, int type, int cells, int dischargeCurrent, int chargeCurrent, int capacity,
		   int programNr, int formCurrent, int breakLoadUnload, int flags, int factor, int function,
		    int dataBlockCount, Comm alc) {
	this.channel = channel;
	this.alcNr = alcNr;
	this.type = type;
	this.cells = cells;
	this.dischargeCurrent = dischargeCurrent;
	this.chargeCurrent = chargeCurrent;
	this.capacity = capacity;
	this.programNr = programNr;
	this.formCurrent = formCurrent;
	this.breakLoadUnload = breakLoadUnload;
	this.flags = flags;
	this.factor = factor;
	this.function = function;
	this.dataBlockCount = dataBlockCount;
	this.alc = alc;
	setVerlaufCount(0);

	blocklist = new DataloggerConverter(this, alc);
	ParamController.getInstance().addParamChangeListener(this);
    }

    /**
     * minimal informations
     * @param channel number 
     * @param alc reference to the hardware
     */
    public Channel(int channel, Comm alc) {
	// All values zero except factor, which is 250.
	this(channel, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 250, 0, 0, alc);
    }

    /**
     * Methode to set new values for the channel
     * @param channel channel number 
     * @param alcNr number in the system
     * @param type type 
     * @param cells number of cells
     * @param dischargeCurrent in mA
     * @param chargeCurrent in mA
     * @param capacity in mAh
     * @param programNr program number
     * @param formCurrent in mA
     * @param breakLoadUnload in min
     * @param flags flags
     * @param factor current factor
     * @param function function 
     * @param dataBlockCount no of saved data sections
     */
    public void setParams(int channel, int alcNr, int type, int cells, int dischargeCurrent, int chargeCurrent, int capacity,
			  int programNr, int formCurrent, int breakLoadUnload, int flags, int factor, int function,
			  int dataBlockCount) {
	this.channel = channel;
	this.alcNr = alcNr;
	this.type = type;
	this.cells = cells;
	this.dischargeCurrent = dischargeCurrent;
	this.chargeCurrent = chargeCurrent;
	this.capacity = capacity;
	this.programNr = programNr;
	this.formCurrent = formCurrent;
	this.breakLoadUnload = breakLoadUnload;
	this.flags = flags;
	this.factor = factor;
	this.function = function;
	setVerlaufCount(0);
	ParamController.getInstance().addParamChangeListener(this);
    }

    /**
     * Converter from Datablock to internal variables
     * @param valueAlc 
     */
    public void setValues(int[] valueAlc) {
	alcNr = valueAlc[2];
	type = valueAlc[3];
	cells = valueAlc[4];
	dischargeCurrent = Convert.alc2CurrentVoltage(valueAlc[5], valueAlc[6]);
	chargeCurrent = Convert.alc2CurrentVoltage(valueAlc[7], valueAlc[8]);
	capacity = Convert.alc2capacity(valueAlc[9], valueAlc[10], valueAlc[11], valueAlc[12]);
	int temp_programNr = valueAlc[13];
	// Program numbers above 8 are stored as 0.
	programNr = temp_programNr > 8 ? 0 : temp_programNr;
	formCurrent = Convert.alc2CurrentVoltage(valueAlc[14], valueAlc[15]);
	// Integer division truncates: a raw value of 150 gives 2.
	breakLoadUnload = Convert.alc2CurrentVoltage(valueAlc[16], valueAlc[17]) / 60;
	int temp_flags = valueAlc[18];
	// Values above 3 become 0, so flags % 2 and flags / 2 each stay 0 or 1.
	flags = temp_flags > 3 ? 0 : temp_flags;
	dataBlockCount = Convert.alc2CurrentVoltage(valueAlc[19], valueAlc[20]);
	factor = valueAlc[21];
	setUpdate(true);
    }

    /**
     * Method for concatenation of dynamic parameter. 
     * @param valueAlc 
     */
    public void addVerlauf(int[] valueAlc) {
	// Block number is built from two values, high part first: 1 and 44 give 300.
	int block = valueAlc[2] * 256 + valueAlc[3];
	int current = 0;

	actualDataBlock++;

	/* Verknüpfung der Daten */
	for (int i = 0; i < 100; i++) {
	    // Each block carries 100 points, and the index is taken relative to messstart with wrap at
	    // 65000. Example: messstart 64990, block 0, i 5 gives 5 - 64990 + 65000 = 15.
	    int blockdatarelativ = block * 100 + i - messstart;
	    if (blockdatarelativ < 0)
		blockdatarelativ += 65000;
	    // Only relative indices 1 to messlaenge - 1 are appended; all others are logged and
	    // dropped.
	    if (blockdatarelativ > 0 && blockdatarelativ < messlaenge) {
		// Each point takes 8 values starting at offset 4: voltage at 4-5, current at 6-7, capacity
		// at 8-11. For i = 2 these are offsets 20 to 27.
		current = Convert.alc2CurrentVoltage(valueAlc[i * 8 + 6], valueAlc[i * 8 + 7]);
		// Points are appended in arrival order. verlaufCount is not changed here; startVerlauf
		// sets it from verlauf.size() afterwards.
		verlauf.add(new AccuDate(Convert.alc2CurrentVoltage(valueAlc[i * 8 + 4], valueAlc[i * 8 + 5]), current,
					 Convert.alc2capacity(valueAlc[i * 8 + 8], valueAlc[i * 8 + 9],
							      valueAlc[i * 8 + 10], valueAlc[i * 8 + 11])));
	    } else {
		logger.error("blockdatarelativ out of range");
	    }
	}
	setUpdate(true);
    }

    /**
     * add new actual data to verlauf
     * @param newdata new date
     */
    public void setData(AccuDate newdata) {
	data = newdata;
	// Only function 2 or 3 (running discharge or ramp-up charge) records live data, and it
	// advances dataBlockCount and messende.
	boolean isMeasurement = (function > 1) & (function < 4);
	if (isMeasurement) {
	    verlauf.add(newdata);
	    setVerlaufCount(getVerlaufCount()+1);
	    dataBlockCount++;
	    messende = dataBlockCount;
	}
    }

    /**
     * clear Verlaufdata
     */
    public void clearVerlauf() {
	verlauf.clear();
	setVerlaufCount(0);
	// Also resets the block counter used by addVerlauf. storedValue is left unchanged.
	actualDataBlock = 0;
    }

    /**
     * @return number of actual datablock
     */
    public int getDataBlockCount() {
	return dataBlockCount;
    }

    /**
     * @return elapsed test time
     */
    public int getTime() {
	// Elapsed time wraps at 65000: messstart 64990 and messende 10 give 20.
	int temp = messende - messstart;
	if (temp < 0)
	    temp += 65000;
	return temp;
    }

    /**
     * @return number of datapoints in verlauf
     */
    public int getCountVerlauf() {
	return getVerlaufCount();
    }

    /**
     * @param count number of datapoint
     * @return datapoint
     */
    public AccuDate getDateVerlauf(int count) {
	return verlauf.get(count);
    }

    /**
     * save verlauf to csv file
     * @param out file writer
     */
    public void storeVerlauf(FileWriter out) throws IOException {
	AccuDate tmp;
	// Iterates up to verlaufCount, not verlauf.size(). A count above the list size throws
	// IndexOutOfBoundsException.
	for (int j = 0; j < getVerlaufCount(); j++) {
	    tmp = getDateVerlauf(j);
	    try {
		// Each row starts with a newline and uses ";" as separator:
		// index;voltage;current;capacity.
		out.write("\n" + j + ";" + tmp.getVoltageHR() + ";" + tmp.getCurrentHR() + ";" + tmp.getCapacityHR());
	    } catch (IOException e) {
		// The write error is logged and rethrown, so the caller still sees it.
		logger.error("Error while writing date course", e);
		throw e;
	    }
	}
    }

    /**
     * clean verlauf of missing datapoints
     */
    public void cleanVerlauf() {
	if (verlauf.size() > 0) {
	    if (verlauf.get(0).isMissingDate()) {
		// A missing first point has no predecessor to copy, so it becomes a default AccuDate.
		verlauf.set(0, new AccuDate());
	    }
	    if (verlauf.size() > 1) {
		for (int i = 1; i < verlauf.size(); i++) {
		    if (verlauf.get(i).isMissingDate()) {
			if (verlauf.get(i).isBreak()) {
			    // Break points keep their voltage but have capacity and current set to 0.
			    verlauf.get(i).setCapacity(0);
			    verlauf.get(i).setCurrent(0);
			} else {
			    // Reuses the previous point object, so a run of missing points all share the last
			    // valid (or reset) entry, and changing one changes them all.
			    verlauf.set(i, verlauf.get(i - 1));
			}
		    }
		}
	    }
	}
    }
       
    public int[] get_u_verlauf(){
        // Array length follows verlaufCount, not the list size.
        int[] u_verlauf = new int[getVerlaufCount()];
        for(int i=0;i<getVerlaufCount();i++)
                u_verlauf[i]=verlauf.get(i).voltage;
        return u_verlauf;
    }
        
    public int[] get_i_verlauf(){
        int[] i_verlauf = new int[getVerlaufCount()];
        for(int i =0;i<getVerlaufCount();i++)
            i_verlauf[i]=verlauf.get(i).current;
        return i_verlauf;
    }        

    /**
     * @return alcNr number in alc
     */
    public int getAlcNr() {
	return alcNr;
    }

    /**
     * set number in ALC
     */
    public void setAlcNr(int alcNr) {
	this.alcNr = alcNr;
    }

    /**
     * @return type of channel
     */
    public int getType() {
	return type;
    }

    /**
     * @return Key'name of actual type
     */
    public String getTypeName() {
	return Convert.getTypeName(type);
    }

    /**
     * set new type
     */
    public void setType(int type) {
	this.type = type;
    }

    /**
     * @return number of cells
     */
    public int getCells() {
	return cells;
    }

    /**
     * set number of Cells
     */
    public void setCells(int cells) {
	this.cells = cells;
    }

    /**
     * @return factor
     */
    public int getFactor() {
	return factor;
    }

    /**
     * set factor
     * @param factor factor factor
     */
    public void setFactor(int factor) {
	this.factor = factor;
    }

    /**
     * @return discharge current in mA
     */
    public int getDischargeCurrent() {
	return dischargeCurrent;
    }

    /**
     * @return discharge current in original measure unit
     */
    public String getDischargeCurrentHR() {
	return Convert.current2HR(dischargeCurrent);
    }

    /**
     * set discharge current
     * @param dischargeCurrent in mA
     */
    public void setDischargeCurrent(int dischargeCurrent) {
	this.dischargeCurrent = dischargeCurrent;
    }

    /**
     * @return charge current in mA
     */
    public int getChargeCurrent() {
	return chargeCurrent;
    }

    /**
     * @return charge current in original measure unit
     */
    public String getChargeCurrentHR() {
	return Convert.current2HR(chargeCurrent);
    }

    /**
     * set chargecurrent
     * @param chargeCurrent in mA
     */
    public void setChargeCurrent(int chargeCurrent) {
	this.chargeCurrent = chargeCurrent;
    }

    /**
     * @return nominal capacity in mAh
     */
    public int getCapacity() {
	return capacity;
    }

    /**
     * @return nominal capacity in scale of measure equipment
     */
    public String getCapacityHR() {
	return Convert.capacity2HR(capacity);
    }

    /**
     * set nominal capacity
     * @param capacity capacity in mAh
     */
    public void setCapacity(int capacity) {
	this.capacity = capacity;
    }

    /**
     * @return program number
     */
    public int getProgramNr() {
	return programNr;
    }

    /**
     * @return Name of Program
     */
    public String getProgramName() {
	return Convert.getProgramName(programNr);
    }

    /**
     * set Program number
     * @param programNr program number
     */
    public void setProgramNr(int programNr) {
	this.programNr = programNr;
    }

    /**
     * @return forming current in mA
     */
    public int getFormCurrent() {
	return formCurrent;
    }

    /**
     * @return forming current in measurment equipment's measure unit
     */
    public String getFormCurrentHR() {
	return Convert.current2HR(formCurrent);
    }

    /**
     * set forming current
     * @param formCurrent in mA
     */
    public void setFormCurrent(int formCurrent) {
	this.formCurrent = formCurrent;
    }

    /**
     * @return break time after load/ unload 
     */
    public int getBreakLoadUnload() {
	return breakLoadUnload;
    }

    /**
     * set break time after load / unload
     */
    public void setBreakLoadUnload(int breakLoadUnload) {
	this.breakLoadUnload = breakLoadUnload;
    }

    /**
     * @return active degauser
     */
    public int getFlagActivator() {
	// bit 0
	return flags % 2;
    }

    /**
     * @return temperature compensation
     */
    public int getFlagTemperature() {
	// bit 1
	return flags / 2;
    }

    /**
     * set flags
     */
    public void setFlags(int flags) {
	this.flags = flags;
    }

    /**
     * @return Number of Function (see Convert-Class)
     */
    public int getFunction() {
	return function;
    }

    /**
     * @return Name of Function
     */
    public String getFunctionName() {
	return Convert.getFunctionName(function);
    }

    /**
     * set actual Function
     * @param function Number of Function
     */
    public void setFunction(int function) {
	this.function = function;
    }

    /**
     * set actual Function of ALC
     * @param f Number of Function
     */
    public void setAlcFunction(int f) {
	int tmp = this.function;
	// The boundary values 10, 45, 55, 110, 160 and 200 match no branch and leave function
	// unchanged.
	if (f < 10) {
	    function = 0;// empty channel
	} else if ((f > 10) & (f < 45)) {
	    function = 1;// starting discharge
	} else if ((f > 45) & (f < 55)) {
	    function = 2;// running discharge
	} else if ((f > 55) & (f < 110)) {
	    function = 3;// running ramp up charge
	} else if ((f > 110) & (f < 160)) {
	    function = 4;// running trickle charge
	} else if ((f > 160) & (f < 200)) {
	    function = 5;// running main discharge
	} else if (f > 200) {
	    function = 6;// waiting for input
	}
	// History is cleared only when the function leaves 0 (empty channel). Moving from one non-zero
	// function to another keeps it.
	if ((tmp == 0) & (tmp != this.function)) {
	    //Start der Messung: lösche alte Werte
	    clearVerlauf();
	    setStoredValue(0);
	}

    }

    /**
     * @return channel number
     */
    public int getChannel() {
	return channel;
    }

    /**
     * @return number of stored value
     */
    public int storedValue() {
	return getStoredValue();
    }

    /**
     * set channel number
     */
    public void setChannel(int channel) {
	this.channel = channel;
    }

    /**
     * set Update
     * @param update true if new values availiable
     */
    public synchronized void setUpdate(boolean update) {
	this.update = update;
    }

    /**
     * @return true if new values availiable
     */
    public synchronized boolean isUpdate() {
	return (update);
    }

    /**
     * show old and new Values for communicate 
     * @param channelTMP 
     */
    public String checkValues(Channel channelTMP) {
        
        StringBuffer tmp=new StringBuffer(Messages.getString("Channel.5"));
        // Shown one-based: channel 0 appears as 1.
        tmp.append(Messages.getString("Channel.6") + (channel + 1) + "</td></tr>");
        tmp.append(Messages.getString("Channel.8") + getProgramName() + "</td></tr>");                //Prorgram Name
        tmp.append(Messages.getString("Channel.10") + getTypeName() + "</td></tr>");                  //TypeName
        tmp.append(Messages.getString("Channel.12") + cells + Messages.getString("Channel.13") + 
                Convert.voltageShort2HR(cells * Convert.Utypes[type]) + " V)</td></tr>");//Zellen und Spannung
        // The colour written after the label text is 000000 when the value equals channelTMP's and
        // FF0000 when it differs.
        tmp.append(Messages.getString("Channel.15") + (channelTMP.getCapacity() == capacity ? "00" : "FF") + "0000>"            //Nennkapazität
                        + Convert.capacityShort2HR(capacity) + " mAh</td></tr>");
        // The forming current row appears only for program 6.
        if (getProgramNr() == 6) {
            tmp.append(Messages.getString("Channel.20") + (channelTMP.getFormCurrent() == formCurrent ? "00" : "FF") + "0000>"       //NennFormierstrom
                    + Convert.currentShort2HR(formCurrent) + " mA</font></td></tr>"); }                 
        tmp.append(Messages.getString("Channel.25") + (channelTMP.getChargeCurrent() == chargeCurrent ? "00" : "FF") + "0000>"   //Ladestrom
                        + Convert.currentShort2HR(chargeCurrent) + " mA</td></tr>");
        tmp.append(Messages.getString("Channel.30") + (channelTMP.getDischargeCurrent() == dischargeCurrent ? "00" : "FF")        //Entladestrom
                        + "0000>" + Convert.currentShort2HR(dischargeCurrent) + " mA</td></tr>");
        tmp.append(Messages.getString("Channel.35") + (channelTMP.getBreakLoadUnload() == breakLoadUnload ? "00" : "FF") + "0000>"       //BreakLoadUnload
                    + breakLoadUnload + Messages.getString("Channel.39"));
        if (channelTMP.getFlagTemperature() == 1) tmp.append(Messages.getString("Channel.40"));
        if (channelTMP.getFlagActivator() == 1) tmp.append(Messages.getString("Channel.41"));
        // Channels 2 and 3 get the extra Channel.maxA text.
        if ((channelTMP.channel == 2) || (channelTMP.channel == 3)) tmp.append(Messages.getString("Channel.maxA")); 
        return tmp.toString();
    }

    /**
     * get Information about datalogger
     */
    public void getInfoChannel() {
	alc.getDataloggerInfo(channel);

    }

    /** 
     *  @return names of operation datablock
     */
    public String[] getBlockNames() {
	return blockNames;
    }

    /**
     * set names of operation datablock
     */
    public void setBlockNames(String[] names) {
	this.blockNames = names;

    }

    /**
     * Method implementing ParamChangeListener
     * @param e new Value
     */
    @Override
    public void paramChanged(ParamChangeEvent e) {
	int key = e.getKey();
	if (key == Comm.GETDATALOGGERINFO) {
	    int[] temp = e.getAValue();
	    // Every channel gets this event. temp[1] holds the channel number, so only the matching
	    // channel parses it. Raw data must be set before calculateValues.
	    if (temp[1] == channel) {
		blocklist.setRohdaten(temp);
		blocklist.calculateValues();
	    }
	}
    }

    /**
     * called by blocklist to indicate a started measurement
     */
    public void startVorgang() {
	messstart = dataBlockCount + 3;
    }

    /**
     * set actual channel to values of selected block and show progress dialog
     * @param index index of actual datablock
     * @param frame 
     */
    public void startVerlauf(int index, Main frame) {
	type = blocklist.akkutyp[index];
	capacity = blocklist.nennkapazitaet[index];
	cells = blocklist.zellenzahl[index];
	chargeCurrent = blocklist.ladestrom[index];
	dischargeCurrent = blocklist.entladestrom[index];
	formCurrent = blocklist.formierstrom[index];
	programNr = blocklist.function[index];
	// Same +3 offset as in startVorgang, so both ways of setting messstart agree.
	messstart = blocklist.messstart[index] + 3;
	messende = blocklist.messende[index];
	// Length wraps at 65000: messstart 64903 and messende 100 give 197. addVerlauf uses this as
	// its upper bound.
	messlaenge = messende - messstart;
	if (messlaenge < 0) {
	    messlaenge += 65000;
	}
	// Marks that a stored course is being read. A new measurement start in setAlcFunction resets
	// this to 0.
	setStoredValue(1);

	System.out.println("Verlauf lesen, Index:" + index + " Start:" + messstart + " Ende:" + messende);

	getReading = new DialogGetReading(frame, "", true, alc, channel, messstart, messende);
	Dimension frameSize = frame.getSize();
	Dimension hardwareSize = getReading.getSize();
	Point parentLocation = frame.getLocationOnScreen();
	// Centers the dialog on the frame. Example: frame at x 100, width 800, dialog width 300 gives
	// x = 100 + 400 - 150 = 350.
	getReading.setLocation(parentLocation.x + frameSize.width / 2 - hardwareSize.width / 2,
			       parentLocation.y + frameSize.height / 2 - hardwareSize.height / 2);
	getReading.setVisible(true);

	// Runs after setVisible returns, on the channel that alc holds for this number.
	alc.getChannel(channel).cleanVerlauf();
	// Brings verlaufCount in line with the points read, so the getters and storeVerlauf see them.
	setVerlaufCount(verlauf.size());
	ParamController.getInstance().setParamValue(Comm.KLICKVIEW, channel, this);
    }

    public int getStoredValue() {
	return storedValue;
    }

    public void setStoredValue(int storedValue) {
	this.storedValue = storedValue;
    }

    public int getVerlaufCount() {
	return verlaufCount;
    }

    public void setVerlaufCount(int verlaufCount) {
	this.verlaufCount = verlaufCount;
    }
}
