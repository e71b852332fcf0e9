/*
 * Measures the total length of the lines and polylines in an OpenMap graphic list, as great-circle
 * arc in radians or converted to kilometres.
 */
package fr.lorvetor.openmap.layer.isochroneLayer;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMLine;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.ProjMath;

public class IsochroneUtil {
	/* interne, essayer de proprifier la couche directement pour qu'il y ait un getter */

	public static float getLenthInKM(OMGraphicList omgl)
	{	
		// radians converted to km with the equatorial circumference
		return getLengthInRad(omgl)*40075.016f / 6.2831855f;
	}
	
	/**
	 * Graphics that are neither OMLine nor OMPoly add 0. A ClassCastException is logged and counts
	 * as 0 for that element.
	 */
	public static float getLengthInRad(OMGraphicList omgl)
	{
		float totalLength = 0;
	
		for (int j =0; j < omgl.size();j++)
		{
			float length = 0;
			try{
				OMGraphic omg= omgl.getOMGraphicAt(j);
				if (omg instanceof OMLine)
					length = getLengthInRad((OMLine)omg);
				if (omg instanceof OMPoly)
					length = getLengthInRad((OMPoly)omg);
			} catch (ClassCastException cce){length = 0;System.err.println("[IsochroneLayer] ### getLengthInRad: cast exception");}	
			totalLength +=length;
		}
		return totalLength;
	}
	
	public static float getLengthInRad(OMLine oml)
	{
		double [] coords = oml.getLL();
		// The four coordinates are converted from degrees to radians before the spherical distance
		// call.
		return (float) GreatCircle.sphericalDistance(ProjMath.degToRad(coords[0]),ProjMath.degToRad(coords[1]),
				ProjMath.degToRad(coords[2]), ProjMath.degToRad(coords[3]));
	}
	
	public static float getLengthInRad(OMPoly oml)
	{
		// These raw points go to the distance call unconverted. Three points (six values) give two
		// segments, (0,1)-(2,3) and (2,3)-(4,5); no closing segment back to the start is added.
		double [] coords = oml.getRawllpts();
		// Fewer than two points gives length 0.
		if (coords.length < 4) return 0;
		double length = 0;
		for (int i = 2; i + 1 < coords.length; i += 2)
			length += GreatCircle.sphericalDistance(coords[i-2],coords[i-1],
				coords[i], coords[i+1]);
		return (float) length;
	}
}
