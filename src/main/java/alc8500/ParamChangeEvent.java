/*
 * Carries one parameter change as an integer key plus a value in string, int or int-array form,
 * chosen by which constructor is called. Each constructor fills only its own value field, so a
 * reader must use the getter that matches how the event was built.
 */
package alc8500;

import java.util.EventObject;

public class ParamChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private String value_s;
	private int value_i;
	private int[] value_a;
	private int key;
	/**
	 * Holds the same object passed to super, returned by getSourceEvent.
	 */
	private Object sourceEvent;
	
	public ParamChangeEvent(Object source, int key, String value) {
		super(source);
		this.value_s = value;
		// -1 marks that no int value was given, while the int-array constructor leaves value_i at
		// 0.
		this.value_i = -1;
		this.key = key;
		this.sourceEvent = source;
	}

	public ParamChangeEvent(Object source, int key, int value) {
		super(source);
		this.value_i = value;
		this.value_s = "";
		this.key = key;
		this.sourceEvent = source;
	}
	
	public ParamChangeEvent(Object source, int key, int[] value) {
		super(source);
		this.value_a = value;
		// value_a stays null when either of the other constructors is used.
		this.value_s = "";
		this.key = key;
		this.sourceEvent = source;
	}
	
	public String getSValue()
	{
		return value_s;
	}
	
	public int getIValue()
	{
		return value_i;
	}
	
	public int[] getAValue()
	{
		return value_a;
	}
	
	public int getKey()
	{
		return key;
	}
	
	public Object getSourceEvent()
	{
		return sourceEvent;
	}
}
