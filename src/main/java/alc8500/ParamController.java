/*
 * Holds one lazily created shared instance that broadcasts parameter changes. Each setParamValue
 * overload wraps the key, value and source in a ParamChangeEvent. The event is delivered to every
 * registered listener except one identical to the event's getSourceEvent().
 */
package alc8500;

import java.util.Vector;

public class ParamController {
	private static ParamController instance;

	private Vector<ParamChangeListener> paramListeners = new Vector<ParamChangeListener>();

	private ParamController() {
	}

	public static ParamController getInstance() {

		if (instance == null) {
			instance = new ParamController();
		}
		return instance;
	}

	public void setParamValue(int key, int value, Object source)
	{
		processParamChangeEvent(new ParamChangeEvent(source, key, value));
	}
	
	public void setParamValue(int key, String value, Object source)
	{
		processParamChangeEvent(new ParamChangeEvent(source, key, value));
	}
	
	public void setParamValue(int key, int[] value, Object source)
	{
		processParamChangeEvent(new ParamChangeEvent(source, key, value));
	}
	
	public synchronized void addParamChangeListener(ParamChangeListener listener) {
		paramListeners.add(listener);
	}

	public synchronized void removeParamChangeListener(ParamChangeListener listener) {
		paramListeners.remove(listener);
	}

	/**
	 * Delivery holds the controller's lock, so synchronized add and remove calls wait until every
	 * listener has been called.
	 */
	private synchronized void processParamChangeEvent(ParamChangeEvent e) {
		fireParamChangeEvent(e);
	}

	private void fireParamChangeEvent(ParamChangeEvent e) {
		// The size is read again on each pass, so the loop follows the current list length.
		for (int i = 0; i < paramListeners.size(); i++) {
			// Kein erneuter Aufruf der Source
			if (e.getSourceEvent() != paramListeners.get(i))
				paramListeners.get(i).paramChanged(e);
		}
	}
}
