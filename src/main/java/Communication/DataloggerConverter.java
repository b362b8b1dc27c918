/*
 * Turns one channel's datalogger index block into up to ten measurements, newest first, and shows
 * a one-line summary for each. Calls run in order: setRohdaten stores the raw block,
 * calculateValues finds each measurement's start and end blocks and asks the device for details of
 * each one, and paramChanged fills the per-slot arrays as replies arrive. All the arrays share one
 * slot index. lastData holds the slot whose reply triggers setStringInfo and a redraw request.
 */
package Communication;

import alc8500.Messages;
import alc8500.ParamChangeEvent;
import alc8500.ParamChangeListener;
import alc8500.ParamController;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class DataloggerConverter implements ParamChangeListener{
	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(DataloggerConverter.class);

	int[] rohdaten = new int[27];
	int[] indexliste = new int[11];
	int[] messstart = new int[11];
	int[] messende = new int[11];

	int[] akkunr = new int[10];
	int[] function = new int[10];
	GregorianCalendar[] alctime = new GregorianCalendar[10];
	int[] akkutyp = new int[10];
	int[] zellenzahl = new int[10];
	int[] nennkapazitaet = new int[10];

	int[] ladestrom = new int[10];
	int[] entladestrom = new int[10];
	int[] formierstrom = new int[10];
	int[] pause = new int[10];
	Channel channel;
	Comm alc;
	SimpleDateFormat timeFormat = new SimpleDateFormat();
	/**
	 * -1 means no detail reply is awaited.
	 */
	int lastData=-1;

	public DataloggerConverter(Channel parent, Comm parentAlc) {
		channel=parent;
		alc = parentAlc;
		timeFormat.applyPattern("EEEE', 'dd. MMMM yyyy HH:mm:ss");
		// Registers for parameter events, so detail replies reach paramChanged.
		ParamController.getInstance().addParamChangeListener(this);
	}

	public void setRohdaten(int[] blocklist){
		rohdaten=blocklist;
	}

	public void calculateValues(){
		for (int i=0;i<10;i++){
			indexliste[i]=65535;
			messstart[i]=65535;
			messende[i]=65535;
			// Placeholder date until a detail reply sets the real one.
			alctime[i]=new GregorianCalendar(0,0,0,0,0,0);
		}
		indexliste[10]=65535;
		// Bytes 2 and 3 hold the last written block (high*256+low); bytes 4 to 25 hold 11 index
		// entries in the same form, with 65535 meaning empty.
		int lastBlock=rohdaten[2]*256+rohdaten[3];
		for (int i=0;i<11;i++){
			indexliste[i]=rohdaten[i*2+4]*256+rohdaten[i*2+5];
		}
		int lastBlockNr=-1;
		for (int i=0;i<11;i++) {
			if (indexliste[i]==lastBlock) lastBlockNr=i;
		}
		// If the last block is not in the index, every slot stays 65535 and no details are
		// requested.
		if (lastBlockNr==-1) return ;// Keine Messungen vorhanden
		messende[0]=channel.getDataBlockCount();
		// Steps one past the newest entry, so the backward walk below reads it first and wraps
		// from 0 to 10. Example: newest at 3 gives reads of 3, 2, 1, 0, 10, 9 and so on.
		if(++lastBlockNr==11)lastBlockNr=0;
		int indexUebersicht=0;
		int zeigerIndex=lastBlockNr;
		for (int i=0;i<10;i++) {
			if(--zeigerIndex==-1)zeigerIndex=10;
			if (indexliste[zeigerIndex]!=65535){ // mit vorhandenen Daten
				messstart[indexUebersicht++]=indexliste[zeigerIndex];
				// An older measurement ends one block before the newer one starts; the newest ends
				// at the channel's block count.
				messende[indexUebersicht]=indexliste[zeigerIndex]-1;
			}
		}
		messende[indexUebersicht]=65535;
		for (int i=0;i<10;i++) {
			if (messstart[i]!=65535){
				// Ends as the highest filled slot.
				lastData=i;
				alc.getDataloggerDetailInfo(channel.getChannel(),messstart[i]);
			}
		}
	}

	public void setStringInfo(){
		String[] temp=new String[10];
		for (int i=0;i<10;i++) {
			if (messstart[i]!=65535){
				StringBuffer accuinfo=new StringBuffer((i+1)+". Akku Nr: "); //$NON-NLS-1$
				accuinfo.append(akkunr[i]);
				accuinfo.append("; "+Convert.getTypeName(akkutyp[i])); //$NON-NLS-1$
				accuinfo.append("; "+Convert.capacity2HR(nennkapazitaet[i]));
				accuinfo.append(" mAh; "); //$NON-NLS-1$
				temp[i]=accuinfo.toString();
			} else {
				temp[i]=Messages.getString("DataloggerConverter.0"); //$NON-NLS-1$
			}
		}
		channel.setBlockNames(temp);
	}
	/**
	 * Liefert den Index der Messung aus dem Start-Value 
	 */
	private int getIndexNr(int start){
	        for (int i=0;i<10;i++){
	                if (messstart[i]==start) return i;
	        }
	        return -1;
	}

	@Override
	public void paramChanged(ParamChangeEvent e) {
		if (e.getKey()==Comm.GETDATALOGGERDETAILINFO) {// Einen Akkusatz beantworten (Datalogger-Info)
			int[] temp=e.getAValue();// value[0]=ALC Nr.value[1]=channel,
			// error=1, OK=0 * Index H * Index L * Akkunr. 5 Bytes * Init Function * TT.MM.JJ hh:mm:ss * Akkutyp * Akkuzellen * Akkukapazit\u00e4t * Ladestrom_h * Ladestrom_L * mAh pro Cycle * ENTLADE Strom H * Entladestrom L *  FORMIER Strom H * Formierstrom L * Pause H * Pause L * Warnlevel * Verteilt * 0 9 Parameter
			if (temp[1]==channel.getChannel()) {// channel OK
				// Finds the slot whose start block matches the reply's index.
				int index=getIndexNr(temp[2]*256+temp[3]);
				if ((index>=0)&(index<=10)) {
					akkunr[index]=temp[4];
					function[index]=temp[5];
					// BCD to decimal: 0x23 (35) becomes 2*10+3 = 23.
					for (int i=6;i<12;i++) temp[i]=(temp[i]/16)*10+(temp[i]%16); //Number is BCD
					// Year counts from 2000; month minus one because GregorianCalendar months
					// start at 0.
					alctime[index]=new GregorianCalendar(2000+temp[11],temp[10]-1,temp[9],temp[8],temp[7],temp[6]);
					akkutyp[index]=temp[12];
					zellenzahl[index]=temp[13];
					nennkapazitaet[index]=Convert.alc2capacity(temp[14],temp[15],temp[16],temp[17]);
					ladestrom[index]=Convert.alc2CurrentVoltage(temp[18],temp[19]);
					entladestrom[index]=Convert.alc2CurrentVoltage(temp[22],temp[23]);
					formierstrom[index]=Convert.alc2CurrentVoltage(temp[24],temp[25]);
					pause[index]=Convert.alc2CurrentVoltage(temp[26],temp[27]);
				} else {
					logger.error("Index out of range");
				}
				if (lastData==index) {
					lastData=-1;
					setStringInfo();
					// redraw request
					ParamController.getInstance().setParamValue(Comm.CHANNELDATALOGGERINFO,temp[1],this);
				}
			}
		}
	}
}
