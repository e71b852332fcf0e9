/*
 * Lets the user outline a latitude/longitude rectangle on the map and reports its corners and
 * area. A press on a MapBean records the start point. While the pressed flag is set, each later
 * mouse move erases the previous rectangle by drawing it again in XOR mode, draws the new one and
 * sends a text line through the info delegator. The flag stays set until a double click clears
 * both points; a single click only repaints the map. When no selection is active, moves just
 * report the mouse location.
 */
package fr.lorvetor.openmap.event;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.CoordMouseMode;
import com.bbn.openmap.event.InfoDisplayEvent;
import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;

import fr.lorvetor.openmap.InformationDelegator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.Vector;

public class AreaMouseMode extends CoordMouseMode {
	
    public static final transient String modeID = "Area".intern();
	/**
	 * Static, so the value given to the four-argument constructor changes the line type of every
	 * instance; it is passed to OMRect when drawing.
	 */
	public static int lineType = 1;
	private boolean mousePressed;
	private Point2D startPoint;
	private Point2D endPoint;
	protected MapBean theMap;
	
	private String upperLeft;
	private String lowerRight;
	private double area;
	
    public AreaMouseMode() {
        this(true);
    }
    public AreaMouseMode(boolean consume) {
        super(modeID, consume);
    }
    public AreaMouseMode(String ID, boolean consume) {
        super(ID, consume);
    }
	public AreaMouseMode(boolean ltc, InformationDelegator id, Length u) {
        super(modeID, ltc);
        infoDelegator = id;
    }

    public AreaMouseMode(boolean ltc, InformationDelegator id, Length u, int lineType) {
        super(modeID, ltc);
        infoDelegator = id;
        this.lineType = lineType;
    }

	public AreaMouseMode(boolean consume, InformationDelegator id) {
		super(modeID, consume);
		infoDelegator = id;
	}
	
	public AreaMouseMode(String modeID, boolean consume, InformationDelegator id) {
		super(modeID, consume);
		infoDelegator = id;
	}
	
	/**
	 * Notification that mouse button was pressed down. Remember initial pressed
	 * location.
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mousePressed(MouseEvent e) {
		super.mouseSupport.fireMapMousePressed(e);
		e.getComponent().requestFocus();
		/*
		 * The getSource returns the object that fired the event. If it came
		 * from a class derived from MapBean, we know that we can propagate the
		 * event. If for some reason the event has been diverted to go back to a
		 * component, like the OverviewMapBean, ignore this event.
		 */
		if (e.getSource() instanceof MapBean) {
			mousePressed = true;
			if (theMap == null) {
				// The map is cached from the first press and used later for drawing and
				// projection.
				theMap = (MapBean) e.getSource();
			}
			// Points hold longitude in x and latitude in y, which is how the later getY/getX calls
			// read them.
			startPoint = theMap.getCoordinates(e);
			// Cleared so the first move after a press has no old rectangle to erase.
			endPoint = null;
		}
	}
	
	/**
	 * a double click resets the rectangle and points
	 */
	public void mouseClicked(MouseEvent e) {
		super.mouseSupport.fireMapMouseClicked(e);
		if (e.getSource() instanceof MapBean) {
			// Two or more clicks end the selection; a single click repaints the map, which redraws
			// it without the XOR rectangle.
			if (e.getClickCount() >= 2) {
				mousePressed = false;
				startPoint = null;
				endPoint = null;
				// With both points null this only sets XOR mode on the map graphics and draws
				// nothing.
				paintRectangle(endPoint, endPoint);
			}
			else
				((MapBean) e.getSource()).repaint();
		}
	}
	
	/**
	 * Notification that the mouse was moved. Draws the rectangle while a
	 * selection is in progress, otherwise reports the mouse location.
	 * 
	 * @param e
	 *            the event
	 */
	public void mouseMoved(MouseEvent e) {
		mouseSupport.fireMapMouseMoved(e);
		if (e.getSource() instanceof MapBean) {
			if(mousePressed) {
				theMap = (MapBean) ((MapBean) e.getSource());
				// XOR drawing is its own inverse, so repainting the old rectangle erases it before
				// endPoint moves; on the first move endPoint is null and nothing is drawn.
				paintRectangle(startPoint, endPoint);
				endPoint = theMap.getCoordinates(e);
				paintRectangle(startPoint, endPoint);
				if (infoDelegator != null) {
					double startLat = startPoint.getY();
					double startLon = startPoint.getX();
					double endLat = endPoint.getY();
					double endLon = endPoint.getX();
					String infoLine = createDistanceInformationLine(startPoint, endPoint);
					InfoDisplayEvent info = new InfoDisplayEvent(this, infoLine, 1);
					infoDelegator.requestInfoLine(info);
				}
			}
			else
				fireMouseLocation(e);
		}
	}
	
	public void paintRectangle(Point2D startPoint, Point2D endPoint) {
		if(theMap != null)
			paintRectangle(startPoint, endPoint, theMap.getGraphics(true));
	}
	
	public void paintRectangle(Point2D startPoint, Point2D endPoint, Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setXORMode(Color.lightGray);
		g2d.setColor(Color.darkGray);
		// Nothing is drawn unless both corners are set.
		if (startPoint != null && endPoint != null) {
			OMRect rect = new OMRect(startPoint.getY(), startPoint.getX(),
					endPoint.getY(), endPoint.getX(), lineType);
			Projection proj = theMap.getProjection();
			// The rectangle is projected with the current map projection before it can be rendered
			// in screen coordinates.
			rect.generate(proj);
			rect.render(g2d);
		}
	}
	
	private String createDistanceInformationLine(Point2D startPoint, Point2D endPoint) {
		String line = "";
		line += "North West point: " + formatDouble(startPoint.getY()) + ";"
				+ formatDouble(startPoint.getX());
		line += "   South East point: " + formatDouble(endPoint.getY()) + ";"
				+ formatDouble(endPoint.getX());
		
		Vector<Geo> points = new Vector<Geo>();
		 points.add(new Geo(startPoint.getY(), startPoint.getX()));
		 // Four corners in order around the rectangle: start, down the start longitude, across to
		 // the end, then back along the start latitude.
		 points.add(new Geo(endPoint.getY(), startPoint.getX()));
		 points.add(new Geo(endPoint.getY(), endPoint.getX()));
		 points.add(new Geo(startPoint.getY(), endPoint.getX()));

		// l is the absolute mean latitude of the two corners, e.g. 40 and 50 give 45.
		double l = Math.abs((startPoint.getY()+endPoint.getY())/2);
		// Radius in kilometres that shrinks linearly with l: 6378.137 at 0, about 6367.445 at 45
		// and about 6356.752 at 90.
		double r = (6378137 +l*(- 237.60762000000105)) / 1000;
		
		// Geo.area of the corner polygon is scaled by r squared to give square kilometres.
		line += "  -   Area: " + String.valueOf(formatDouble(Geo.area(points.elements())*r*r) + " km\u00b2") ;
		
		return line;
	}

	private String formatDouble(double d) {
		// Always four decimals and no leading zero below one: 2.5 gives 2.5000, 0.5 gives .5000.
		DecimalFormat df = new DecimalFormat("########.0000");
		return df.format(d);
	}
}
