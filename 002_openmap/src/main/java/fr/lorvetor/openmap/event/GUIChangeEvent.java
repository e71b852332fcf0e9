/*
 * Event object carrying only the object that triggered a GUI change.
 */
package fr.lorvetor.openmap.event;

public class GUIChangeEvent {
		
	private Object source;
	
	public GUIChangeEvent(Object source) {
		this.source = source;
	}
	
	
	/**
	 * @return the source
	 */
	public Object getSource() {
		return source;
	}
	
}
