/*
 * Routes map mouse events in the Gestures mode to control points held in an OMGraphicList, which
 * may itself contain nested lists. A press picks the ThemaMapControlPoint nearest the cursor.
 * Later drags and the release are forwarded to that same point, and the release forgets it. Mouse
 * moves change the map bean's cursor to show what lies under the pointer, and the optional map
 * bean also bounds drags.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlAngle;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.ThemaMapControlPoint;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

public class MouseControlPointsListener implements MapMouseListener {
    protected OMGraphicList omcps;
    protected MapBean mapBean;
    
    public MouseControlPointsListener(OMGraphicList omcps) {
	this.omcps = omcps;
    }

    public MouseControlPointsListener() {
	omcps = new OMGraphicList();
    }

    public void addOMControlPoints(OMGraphicList omcp) {
	omcps.add(omcp);
    }

    public void removeAllOMControlPoints() {
	omcps.clear();
    }

    public void setOMControlPoints(OMGraphicList omcp) {
	omcps=omcp;
    }

    public OMGraphicList getOMControlPoints() {
	return omcps;
    }

    private boolean omControlPointsVisible = false;

    public boolean getOMControlPointVisible() {
	return omControlPointsVisible;
    }

    /**
     * Showing marks each top-level entry visible one by one, while hiding makes a single
     * setVisible(false) call on the list itself.
     */
    public void setOMControlPointsVisible(boolean v) {
	omControlPointsVisible=v;
	if (omControlPointsVisible)
	    for (int i=0;i<omcps.size();i++)
		omcps.getOMGraphicAt(i).setVisible(v);
	else
	    omcps.setVisible(false);

    }

    /** 
     * @return a list of Strings that contain the names of the mouse modes that this 
     * listener is responsible for.  It is assumed that the MouseEvent that starts 
     * the gesture will use the first mouse mode in the list that is returned.
     */
    public String[] getMouseModeServiceList() {
	// Only the Gestures mouse mode delivers events here.
	return new String [] {"Gestures"};
    }

    /**
     * Set by a press on a control point, used by each drag and cleared by the release, so drags
     * reach the point grabbed at press time.
     */
    protected ThemaMapControlPoint omcpSelected=null;

    /**
     * MapMouseListener interface method
     */
    public boolean mousePressed(MouseEvent e) {
	Debug.message("LegendMouse", ">> mousePressed(" + e.getX() + ", " + e.getY() + ") " + omcps.size());	    
	// Looks for the nearest graphic within 2 pixels. A miss, or a graphic that is not a
	// ThemaMapControlPoint, returns false and leaves omcpSelected as it was.
	OMGraphic omg = (OMGraphic)omcps.findClosest(e.getX(),e.getY(),2);
	if (!(omg instanceof ThemaMapControlPoint))
	    return false;
	omcpSelected=(ThemaMapControlPoint)omg;
	if(omcpSelected!=null){
	    Debug.message("LegendMouse", omcpSelected + ".doActionPressed");
	    omcpSelected.doActionPressed(e);
            return true;
        } else {
	    return false;
        }
    }

    public boolean mouseReleased(MouseEvent e) {
	Debug.message("LegendMouse", "<< mouseReleased(" + e.getX() + ", " + e.getY() + ") " + omcpSelected);	    
	if(omcpSelected!=null){
	    Debug.message("LegendMouse", omcpSelected + ".doActionReleased");
	    omcpSelected.doActionReleased(e);
            omcpSelected=null;
	    return true;
        }
	return false;
    }

    public boolean mouseClicked(MouseEvent e) {
	// Every click is reported as handled, whether or not it hit a control point.
	return true;
    }

    public boolean mouseDragged(MouseEvent e) {

	Debug.message("LegendMouse", ">> Legend mouseDragged(" + e.getX() + ", " + e.getY() + ") " + omcpSelected);
	// Without a map bean the bounds check is skipped; with one, drags outside its area are
	// dropped.
	if(omcpSelected!=null && (mapBean==null || mapBean.contains(e.getX(),e.getY()))){
	    Debug.message("LegendMouse",omcpSelected + ".doActionDragged");
	    omcpSelected.doActionDragged(e);
	    return true;
        }
	return false;
    }

    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved() {
    }

    public boolean mouseMoved(MouseEvent e) {
	if(mapBean==null) return false;
	// An angle control supplies its own cursor type, any other control point shows the move
	// cursor, and empty space restores the default cursor and returns false.
	OMControlPoint omcp = (OMControlPoint)omcps.findClosest(e.getX(),e.getY(),2);
	if (omcp != null) {
	    if (omcp instanceof OMControlAngle){
		mapBean.setCursor(new Cursor(((OMControlAngle) omcp).getCursor()));
	    }
	    else
		mapBean.setCursor(new Cursor(Cursor.MOVE_CURSOR));
	    return true;
        } else {
	    mapBean.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    return false;
        }
    }

    public MapBean getMapBean() {
	return mapBean;
    }
 
    public void setMapBean(MapBean mapBean) {
	this.mapBean =  mapBean;
    }

    public String omcpsToString() {
	StringBuffer ret=new StringBuffer();
	// Writes one line per top-level entry; a nested list prints its size then its members, so a
	// sublist of two points a and b gives "2 a b".
	for (OMGraphic omg : omcps) {
	    if (omg instanceof OMGraphicList) {
		ret.append(((OMGraphicList)omg).size());
		for (OMGraphic omg2 : (OMGraphicList)omg)
		    ret.append(" "+omg2);
	    }
	    else {
		ret.append(" "+omg);
	    }
	    ret.append("\n");
	}
	return ret.toString();
    }

}
