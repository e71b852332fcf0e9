/*
 * Extends the OpenMap Environment with a static jws flag, set by setJWS and read by isJWS. The
 * flag is shared by the whole process, not by one instance.
 */
package fr.lorvetor.openmap;

import java.applet.Applet;
import java.util.Properties;

public class Environment extends com.bbn.openmap.Environment {

	static boolean jws = false;

	protected Environment(Applet applet) {
		super(applet);
	}

	protected Environment(Properties sysProps) {
		super(sysProps);
	}

	public static void setJWS(boolean b) {
		jws = b;
	}

	public static boolean isJWS() {
		return jws;
	}

}
