package fr.lorvetor.openmap.util;

import com.bbn.openmap.Environment;

/**
 * Thrown when a legend layer is loaded while the map already has one.
 */
public class TooManyLegendException extends Exception {

	private static final long serialVersionUID = 1L;

	public TooManyLegendException() {
		// The message comes from the OpenMap i18n resources, with the English text here as the
		// default.
		super(Environment.getI18n().get(TooManyLegendException.class, "message",
				"The map already has a legend layer: only one can be loaded."));
	}
}
