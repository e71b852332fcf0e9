/*
 * Draws a two-entry legend in screen pixels. Both boxes are maxH wide and maxH/3 tall, with a
 * 10-pixel gap between them and a text label right of each. The first box uses the normal fill and
 * line colours, and the second uses the selected colours.
 */
package fr.lorvetor.openmap.util.omgraphics;

import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.util.Colors;
import fr.lorvetor.openmap.util.find.Distance;

@SuppressWarnings("serial")
public class OMLegendPiece extends OMGraphicList {
	
	public OMLegendPiece(double distance, Projection proj, Colors colors, int x, int y) {
		LatLonPoint mapCenter = (LatLonPoint) proj.getCenter();
		LatLonPoint pt = new LatLonPoint.Double(mapCenter.getLatitude(), mapCenter.getLongitude() + (float)distance);
		
		// maxH is the pixel length of a point shifted distance degrees east of the map centre.
		// With maxH 30 and width 10, the first box spans x+15..x+45 and y+70..y+80.
		int maxH = Distance.computeDistanceInPixel(mapCenter, pt, proj);
		int width = maxH/3;
		
		int[] pts1 = new int[]{x+maxH/2,
							   y+2*maxH+10,
							   x+3*maxH/2,
							   y+2*maxH+10,
							   x+3*maxH/2,
							   y+2*maxH+width+10,
							   x+maxH/2,
							   y+2*maxH+width+10};
		
		// Starts 10 pixels below the first box; with maxH 30 it spans y+90..y+100.
		int[] pts2 = new int[]{x+maxH/2,
				   y+2*maxH+width+20,
				   x+3*maxH/2,
				   y+2*maxH+width+20,
				   x+3*maxH/2,
				   y+2*maxH+2*width+20,
				   x+maxH/2,
				   y+2*maxH+2*width+20};
		
		OMPoly plus = new OMPoly(pts1);
		plus.setFillPaint(colors.getFillColor());
		plus.setLinePaint(colors.getLineColor());
		
		// Each label is placed 3 pixels right of its box and lined up with the box's lower edge.
		OMText text1 = new OMText(x+3*maxH/2+3, y+2*maxH+width+10, "solde positif", 0);
		
		OMPoly minus = new OMPoly(pts2);
		OMText text2 = new OMText(x+3*maxH/2+3, y+2*maxH+2*width+20, "solde n\u00e9gatif", 0);
		minus.setFillPaint(colors.getSelectedFillColor());
		minus.setLinePaint(colors.getSelectedLineColor());
		
		
		add(plus);
		add(text1);
		add(minus);
		add(text2);
	}
	
}
