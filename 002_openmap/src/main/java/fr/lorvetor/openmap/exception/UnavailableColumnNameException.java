package fr.lorvetor.openmap.exception;

import com.bbn.openmap.Environment;
import com.bbn.openmap.I18n;

/**
 * Exception signalling that a chosen column name cannot be used, either
 * because it already exists or because it is reserved.
 */
public class UnavailableColumnNameException extends Exception {

    /**
     * Allowed values of type; each one selects the message returned by getMessage.
     */
    public static final int DS_COLUMN_MESS = 1;
    public static final int FUNCTION_MESS = 2;

	/**
	 * Looked up once per exception, when it is constructed.
	 */
	protected I18n i18n = Environment.getI18n();

    // Attributes
    private int type;

    // Constructors
    public UnavailableColumnNameException(int type) {
        this.type = type;
    }

    // Methods
    @Override
    public String getMessage() {
        switch (type) {
            case DS_COLUMN_MESS:
                return i18n.get(this, "ds_mess", "Column Name already exists. Please choose a new one.");

            case FUNCTION_MESS:
                return i18n.get(this, "function_mess", "The choosen name is reserved (function name). Please pick another one");

            default:
                // Any other type falls back to this fixed text, which is not translated.
                return "*Internal error*";
        }
    }
}
