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
import java.util.Iterator;
import java.util.List;

/**
 * Thin static wrappers that run JTS operations on OMGraphics by converting them through
 * JTSFactory, so all coordinates are lon/lat in degrees.
 */
public class JTS {

	/**
	 * Polygonizes the collection of DataObject and returns an ArrayList of new DataObject. 
	 * @param dataObjects the collection of DataObject to polygonize
	 * @param lineColumnName input data column name
	 * @param lineDataColumnName input name data column name
	 * @param isoPolyColumnName output data column name
	 * @param isoPolyDataColumnName output name column name
	 * @return the new DataObjects, one per polygon found
	 */
	public static ArrayList<DataObject> polygonize(List<DataObject> dataObjects, String lineColumnName, String lineDataColumnName, String isoPolyColumnName, String isoPolyDataColumnName) {
		Polygonizer polygonizer = new Polygonizer();
		for(DataObject data:dataObjects) {
			// Null entries and rows with no location in lineColumnName are skipped, so an empty or
			// all-null input yields an empty list, never null.
			if(data==null) continue;
			OMDataLocation oml = data.getOMDataLocation(lineColumnName);
			if(oml==null) continue;
			Geometry geom = JTSFactory.OMGraphicToJTSGeometry(oml.getOMGraphic());
			// The user data is attached before add so any label travels with the line. The result
			// gets a label only when the output polygon carries non-null user data.
			geom.setUserData(data.getData(lineDataColumnName));
			if (Debug.debugging("JTS")) {
				System.out.print(geom.getUserData() + " \t");
				for (Coordinate coord : geom.getCoordinates())
					System.out.print("(" + coord.x + ", " + coord.y + ") ");
				System.out.println();
			}
			polygonizer.add(geom);
		}
		
		ArrayList<DataObject> ret = new ArrayList<DataObject>();
		// The JTS collection is untyped here, hence the raw iterator and the casts.
		Iterator i = polygonizer.getPolygons().iterator();
		while (i.hasNext()) {
			Geometry geom = (Geometry) i.next();
			if (Debug.debugging("JTS")) {
				System.out.print(geom.getUserData() + "D \t");
				for (Coordinate coord : geom.getCoordinates())
					System.out.print("(" + coord.x + ", " + coord.y + ") ");
				System.out.println();
			}
			OMDataLocation omdl = JTSFactory.JTSGeometryToOMDataLocation(geom);
			DataObject data = new DataObject();
			data.addOMDataLocation(isoPolyColumnName, omdl);
			Object userData = geom.getUserData();
			if(userData!=null) data.addData(isoPolyDataColumnName, userData);
			ret.add(data);
		}
		// Dangles, cut edges and invalid ring lines are left out of the result. They are only
		// listed when "JTS" debugging is on.
		if (Debug.debugging("JTS")) {
			i = polygonizer.getDangles().iterator();
			while (i.hasNext()) {
				Geometry geom = (Geometry) i.next();
				System.out.print(geom.getUserData() + "Dangles \t");
				for (Coordinate coord : geom.getCoordinates())
					System.out.print("(" + coord.x + ", " + coord.y + ") ");
				System.out.println();
			}
			i = polygonizer.getCutEdges().iterator();
			while (i.hasNext()) {
				Geometry geom = (Geometry) i.next();
				System.out.print(geom.getUserData() + "CutEdges \t");
				for (Coordinate coord : geom.getCoordinates())
					System.out.print("(" + coord.x + ", " + coord.y + ") ");
				System.out.println();
			}
			i = polygonizer.getInvalidRingLines().iterator();
			while (i.hasNext()) {
				Geometry geom = (Geometry) i.next();
				System.out.print(geom.getUserData() + "InvalidRingLines \t");
				for (Coordinate coord : geom.getCoordinates())
					System.out.print("(" + coord.x + ", " + coord.y + ") ");
				System.out.println();
			}
		}
		return ret;
	}

	/**
	 * Returns the area of an OMGraphic
	 * @param omg
	 * @return the area of the corresponding JTS geometry
	 */
	public static double area(OMGraphic omg) {
		// Coordinates are in degrees, so the area is in square degrees, not a ground area.
		return JTSFactory.OMGraphicToJTSGeometry(omg).getArea();
	}
	
	/**
	 * Returns a new buffer OMGraphic of input OMGraphic.
	 * @param omg
	 * @param distance  the buffer distance
	 * @return the buffer as an OMGraphic
	 */
	public static OMGraphic buffer(OMGraphic omg, double distance){
		Geometry geom = JTSFactory.OMGraphicToJTSGeometry(omg);
		// The distance is in degrees as well. The buffer is converted back, so the result may be a
		// list, or null for an empty buffer.
		return JTSFactory.JTSGeometryToOMGraphic((Geometry)BufferOp.bufferOp(geom, distance));
	}
}
