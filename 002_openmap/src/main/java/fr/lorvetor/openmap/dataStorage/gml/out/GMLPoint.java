/*
 * Renders an OMPoint as "lat lon" text separated by one space, which GMLWriter places inside a
 * gml:pos element.
 */
package fr.lorvetor.openmap.dataStorage.gml.out;

import com.bbn.openmap.omGraphics.OMPoint;

public class GMLPoint {

    private OMPoint omp;
    
    public GMLPoint(OMPoint omp) {
        this.omp = omp;
    }
    
    @Override
    public String toString() {
        return omp.getLat() + " " + omp.getLon() ;
    }
}
