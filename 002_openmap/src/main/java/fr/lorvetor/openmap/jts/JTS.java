/*
 * Turns records that hold line graphics into polygon records, and measures or buffers single
 * OpenMap graphics, by converting each graphic to a JTS geometry through JTSFactory and, for
 * buffer, converting the result back. In polygonize, each record's line becomes a geometry tagged
 * with that record's data value and is fed to a JTS Polygonizer. Each resulting polygon is then
 * labelled with the set of tag values of the input lines that its boundary covers, and wrapped in
 * a new DataObject. When the "JTS" debug flag is on, every input line and output polygon is
 * printed with its coordinates.
 */
package fr.lorvetor.openmap.jts;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.util.Debug;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.operation.buffer.BufferOp;
import com.vividsolutions.jts.operation.polygonize.Polygonizer;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class JTS {
    
    /**
     * Null records, records with no location under lineColumnName, and graphics that convert to
     * null are all skipped. The result holds one new DataObject per polygon found, and is empty
     * when no line closes an area.
     */
    public static ArrayList<DataObject> polygonize (List<DataObject> dataObjects, String lineColumnName, 
    		String lineDataColumnName, String isoPolyColumnName, String isoPolyDataColumnName) {
    	
    	Polygonizer polygonizer = new Polygonizer();
    	List<Geometry> lines = new ArrayList<Geometry>();
    	
        for(DataObject data : dataObjects) {
        	if (data == null) continue;
        	
        	OMDataLocation oml = data.getOMDataLocation(lineColumnName);
        	if (oml == null) continue;
        	
        	Geometry geom = JTSFactory.OMGraphicToJTSGeometry(oml.getOMGraphic());
        	if (geom == null) continue;
        	// The tag is attached before the line is added. The polygonizer does not carry it over
        	// to its output polygons, so the tagged lines are also kept in the lines list for the
        	// matching pass below.
        	geom.setUserData(data.getData(lineDataColumnName));
        	if (Debug.debugging("JTS")) {
        		System.out.print(geom.getUserData() + " \t");
        		for (Coordinate coord : geom.getCoordinates())
        			System.out.print("(" + coord.x + ", " + coord.y + ") ");
        		System.out.println();
        	}
        	polygonizer.add(geom);
        	lines.add(geom);
        }

        // Extract polygons
        ArrayList<DataObject> ret = new ArrayList<DataObject>();
        for (Iterator i = polygonizer.getPolygons().iterator(); i.hasNext(); ) {
        	Geometry geom = (Geometry)i.next();
        	// the polygonizer gives no user data: the set of the values of the lines on the polygon's boundary
        	Geometry boundary = geom.getBoundary();
        	Set<Object> values = new HashSet<Object>();
        	// Every polygon is tested against every line. A line counts only when the boundary
        	// covers all of it, so a line that crosses the polygon's inside adds nothing. The set
        	// drops duplicates, so two boundary lines tagged 10 give the label {10}.
        	for (Geometry line : lines)
        		if (boundary.covers(line))
        			values.add(line.getUserData());
        	geom.setUserData(values);
        	if (Debug.debugging("JTS")) {
        		System.out.print(geom.getUserData() + "D \t");
        		for (Coordinate coord : geom.getCoordinates())
        			System.out.print("(" + coord.x + ", " + coord.y + ") ");
        		System.out.println();
        	}
        	OMDataLocation omdl = JTSFactory.JTSGeometryToOMDataLocation(geom);
        	DataObject data = new DataObject();
        	data.addOMDataLocation(isoPolyColumnName, omdl);
        	
        	// The user data is the set just assigned, so it is never null here and the column is
        	// always written, possibly with an empty set.
        	Object userData = geom.getUserData();
        	if (userData != null)
        		data.addData(isoPolyDataColumnName, userData);
        	
    		ret.add(data);
        }
        
        return ret;
    }
    
    /**
     * The area is planar, in the units of the converted coordinates, which are lon/lat degrees, so
     * it is in square degrees rather than a ground area.
     */
    public static double area (OMGraphic omg) {
    	Geometry geom = JTSFactory.OMGraphicToJTSGeometry(omg);
    	return geom.getArea();
    }
    
    /**
     * The distance d is in the same degree units as the coordinates. Any holes in the buffered
     * polygon are lost when it is converted back.
     */
    public static OMGraphic buffer (OMGraphic omg, double d) {
    	Geometry geom = JTSFactory.OMGraphicToJTSGeometry(omg);
    	return JTSFactory.JTSGeometryToOMGraphic((Geometry)BufferOp.bufferOp(geom, d));
    }
}
