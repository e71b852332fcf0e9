package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

/**
 * A String holder whose value can be changed, so that several objects
 * (a visu and the combo box choosing a column for instance) share the same value.
 */
public class MutableString {

	private String value;

	public MutableString(String value) {
		this.value = value;
	}

	/** @return the current value */
	public String get() {
		return value;
	}

	/** Change the value */
	public void set(String value) {
		this.value = value;
	}

	/**
	 * Equal to a MutableString holding the same value, or to a String equal to the value.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof MutableString) {
			o = ((MutableString) o).get();
		}
		// Also equal to a plain String holding the same text; two null values are equal.
		return value == null ? o == null : value.equals(o);
	}

	@Override
	public int hashCode() {
		// Same hash as the held String, matching equals. The value must not change while the
		// object is used as a hash key.
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
