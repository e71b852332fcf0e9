/*
 * Draws a colour legend in screen pixels: a title, then one filled rectangle and a "low - high"
 * label for each pair of neighbouring break values.
 */
package fr.lorvetor.openmap.util.omgraphics;

import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import fr.lorvetor.openmap.util.ColorTable;
import fr.lorvetor.openmap.util.Colors;
import fr.lorvetor.openmap.util.find.Distance;

@SuppressWarnings("serial")
public class OMColorScale extends OMGraphicList {
	
	public OMColorScale(double distance, Projection proj, int x, int y, ColorTable colors, Colors default_color, double[] breaks, String title) {
		LatLonPoint mapCenter = (LatLonPoint) proj.getCenter();
		LatLonPoint pt = new LatLonPoint.Double(mapCenter.getLatitude(), mapCenter.getLongitude() + (float)distance);
		
		// maxH is the pixel length of a point shifted distance degrees east of the map centre. For
		// example, maxH 30 gives width 10, xpos x+15 and ypos y+80.
		int maxH = Distance.computeDistanceInPixel(mapCenter, pt, proj);
		int width = maxH/3;
		int step = 20;
		int xpos = x+maxH/2;
		int ypos = y + step + 2*maxH;
			
		add(new OMText(xpos, ypos, title, 0));
		
		
		
		// breaks of length n gives n-1 rows, so with fewer than two breaks only the title is
		// drawn.
		for(int i=0;i<breaks.length-1;i++) {
			// Arguments are evaluated left to right, so the top uses the old ypos and ypos+=width
			// moves down one row. With the numbers above the rectangle spans 15,80 to 30,90, and
			// the text goes at 35,90.
			OMRect rect = new OMRect(xpos, ypos, xpos+maxH/2, ypos+=width);
			OMText text = new OMText(xpos+maxH/2+5, ypos , breaks[i]+" - "+breaks[i+1], 0);
			Colors c = colors.getColors(breaks[i]);
			// Each colour is looked up by the lower bound of its interval, and default_color is
			// used when that lookup returns null.
			if(c == null) c = default_color;
			rect.setFillPaint(c.getFillColor());
			rect.setLinePaint(c.getLineColor());
			
			add(rect);
			add(text);
		}
	
	}

}
