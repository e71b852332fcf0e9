/*
 * Renders an OMRect as the text of a GML posList. JTSFactory supplies the rectangle's corner
 * coordinates, and each one is written as its y value, then its x value.
 */
package fr.lorvetor.openmap.dataStorage.gml.out;

import com.bbn.openmap.omGraphics.OMRect;
import com.vividsolutions.jts.geom.Coordinate;

import fr.lorvetor.openmap.jts.JTSFactory;

public class GMLRect {
    
    private OMRect rect;
    
    public GMLRect(OMRect omr) {
        this.rect = omr;
    }
    
    @Override
    public String toString() {
        // "lat lon" pairs separated by spaces, trailing space removed
        Coordinate[] coordinates = JTSFactory.extractCoordinates(rect);
        String coords = "";
        for (Coordinate c : coordinates) {
            coords += c.y + " " + c.x + " ";
        }
        // Drops the single trailing space; an empty coordinate array leaves coords as "", and
        // substring(0, -1) then throws StringIndexOutOfBoundsException.
        return coords.substring(0, coords.length()-1);
    }
}
