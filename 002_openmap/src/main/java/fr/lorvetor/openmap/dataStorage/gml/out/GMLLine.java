/*
 * Turns an OMLine into GML position text: every value from getLL() is appended in array order,
 * each followed by one space, so the string ends with a space.
 */
package fr.lorvetor.openmap.dataStorage.gml.out;

import com.bbn.openmap.omGraphics.OMLine;

public class GMLLine {

    private OMLine oml;
    
    public GMLLine(OMLine oml) {
        this.oml = oml;
    }
    
    @Override
    public String toString() {
        double[] coords = oml.getLL();
        StringBuffer ch = new StringBuffer();
        for(int i = 0; i < coords.length; i++) {
            ch.append(coords[i] + " ");
        }

        return ch.toString();
    }
}
