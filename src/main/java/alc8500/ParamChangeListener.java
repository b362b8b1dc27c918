/*
 * Callback that receives a ParamChangeEvent carrying a key and its value.
 */
package alc8500;

import java.util.EventListener;

public interface ParamChangeListener extends EventListener {
	public void paramChanged(ParamChangeEvent e);
}
