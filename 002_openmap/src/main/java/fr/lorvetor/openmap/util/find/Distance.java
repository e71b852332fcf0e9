package fr.lorvetor.openmap.util.find;

import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;

/**
 * Converts two geographic points to a screen distance in pixels through the given projection.
 */
public class Distance {
	
	/**
	 * Computes the distance between two LatLonPoint in pixel
	 * @param pt1
	 * @param pt2
	 * @param proj
	 * @return the distance between pt1 and pt2 in pixel
	 */
	public static int computeDistanceInPixel(LatLonPoint pt1, LatLonPoint pt2, Projection proj) {
		Point2D _pt1 = proj.forward(pt1);
		Point2D _pt2  = proj.forward(pt2);
		double[] p1 = new double[]{_pt1.getX(),_pt1.getY()};
		double[] p2 = new double[]{_pt2.getX(), _pt2.getY()};

		double dx = p2[0] - p1[0];
		double dy = p2[1] - p1[1];
		// The straight-line screen distance is multiplied by 3/2 and truncated toward zero: dx 3
		// and dy 4 give 5 * 1.5 = 7.5, returned as 7.
		int pix = (int)(Math.sqrt(dx*dx + dy*dy)*3./2.);
		return pix;
	}

}
