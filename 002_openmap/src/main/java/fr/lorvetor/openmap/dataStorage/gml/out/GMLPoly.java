/*
 * Turns an OMPoly into the comma-separated "x,y" tuples of a GML coordinates element. The lat/lon
 * array is read two values at a time and converted to degrees, and each tuple is written longitude
 * first, then followed by a space.
 */
package fr.lorvetor.openmap.dataStorage.gml.out;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.omGraphics.OMPoly;

public class GMLPoly {
    
    private OMPoly omp;
    
    public GMLPoly(OMPoly omp) {
        this.omp = omp;
    }
    
    @Override
    public String toString() {
        double[] coords = omp.getLatLonArray();
        StringBuffer ch = new StringBuffer();

        // The array holds lat,lon pairs, so i is a latitude and i+1 its longitude; for [0.5, 1.0]
        // the output is about "57.2958,28.6479 ".
        for(int i = 0; i < coords.length; i+=2) {
            ch.append(Geo.degrees(coords[i+1]) + "," + Geo.degrees(coords[i]) + " ");
        }

        return ch.toString();
    }
}
