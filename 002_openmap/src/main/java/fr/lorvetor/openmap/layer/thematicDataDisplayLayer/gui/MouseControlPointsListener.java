package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.SelectMouseMode;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlAngle;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.ThemaMapControlPoint;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * Le listener pour les Control Points graphiques. 
 */
public class MouseControlPointsListener implements MapMouseListener
{
	/** La liste des Object de controle graphique. */
	protected OMGraphicList omcps;
	/** The map bean on which we are drawing the graphics. */
	protected MapBean	     mapBean;

	/** 
	 * Constructeur. 
	 * 
	 * @param omcps liste des points de controle graphique. 
	 */
	public MouseControlPointsListener(OMGraphicList omcps) { this.omcps = omcps; }

	/** Constructeur par défaut. */
	public MouseControlPointsListener() { omcps = new OMGraphicList(); }

	/** 
	 * Ajouter un control point graphique. 
	 * 
	 * @param  omcp Object du control point graphique. 
	 */
	public void addOMControlPoints(OMGraphicList omcp) { omcps.add(omcp); }

	/**
	 *  Effacer les control points graphiques 
	 */
	public void removeAllOMControlPoints() { omcps.clear(); }

	/** 
	 * Enregistrer les control points graphiques. 
	 * 
	 * @param omcp liste des control points graphiques. 
	 */
	public void setOMControlPoints(OMGraphicList omcp) { omcps = omcp; }

	/**
	 * Return the list of graphical control points.
	 * 
	 * @return the list of graphical control points.
	 */
	public OMGraphicList getOMControlPoints() { return omcps; }

	/**
	 * Kept apart from the list's own visibility flag.
	 */
	private boolean omControlPointsVisible = false;

	/**
	 * Get OMControlPoint visibility.
	 * 
	 * @return OMControlPoint visibility.
	 */
	public boolean getOMControlPointVisible() { return omControlPointsVisible; }

	/**
	 * Set OMControlPoint visibilty.
	 * 
	 * @param v OMControlPoint visibility.
	 */
	public void setOMControlPointsVisible(boolean v)
	{
		omControlPointsVisible = v;

		// Showing makes the list and every direct child visible. Hiding clears only the list flag,
		// so children keep their own flags.
		if (omControlPointsVisible) 
		{
		  omcps.setVisible(true);
		  for (int i = 0; i < omcps.size(); i++)
        omcps.getOMGraphicAt(i).setVisible(v);
		}
		else omcps.setVisible(false);
	}

	/**
	 * Events arrive only in the select mouse mode.
	 */
	public String[] getMouseModeServiceList() { return new String[] { SelectMouseMode.modeID }; }

	protected ThemaMapControlPoint omcpSelected = null;

	
	/**
	 *  Controls point action
	 * @param e the MouseEvent associated.
	 * @return true to request event.
	 */
	public boolean mousePressed(MouseEvent e) {
		Debug.message("LegendMouse", ">> mousePressed(" + e.getX() + ", " + e.getY() + ") " + omcps.size());
        // Looks for the nearest control within 2 pixels. The instanceof test rejects both a miss
        // and other graphic types.
        OMGraphic omg = (OMGraphic)omcps.findClosest(e.getX(), e.getY(), 2);
		if (!(omg instanceof ThemaMapControlPoint)) return false;
		// The selection is kept for the following drag and release events.
		omcpSelected = (ThemaMapControlPoint) omg;
		//pour afficher nouvelles coordonnes
		if (omcpSelected != null) {
			Debug.message("LegendMouse", omcpSelected + ".doActionPressed");
			omcpSelected.doActionPressed(e);
			return true;
		}
		return false;
	}
	/**
	 * Controls point action
	 * @param e the press point. 
	 * @return true to request events.
	 */
	public boolean mouseReleased(MouseEvent e) {
		Debug.message("LegendMouse", "<< mouseReleased(" + e.getX() + ", " + e.getY() + ") " + omcpSelected);
		if (omcpSelected != null) {
			Debug.message("LegendMouse", omcpSelected + ".doActionReleased");
			omcpSelected.doActionReleased(e);
			// Cleared so later drags go nowhere until the next press.
			omcpSelected = null;
			return true;
		}
		return false;
	}
	/**
	 * Controls point action
	 * @param e the MouseEvent associated.
	 * @return true to request mouse events. 
	 */
	public boolean mouseClicked(MouseEvent e) { return true; }
	/**
	 * Controls point action
	 * @param e the MouseEvent associated.
	 * @return true to request events.
	 */
	public boolean mouseDragged(MouseEvent e) {
		Debug.message("LegendMouse", ">> Legend mouseDragged(" + e.getX() + ", " + e.getY() + ") " + omcpSelected);
		// A drag is forwarded only while it is inside the map bean. If no map bean is set, every
		// drag is forwarded.
		if (omcpSelected != null && (mapBean == null || mapBean.contains(e.getX(), e.getY()))) {
			Debug.message("LegendMouse", omcpSelected + ".doActionDragged");
			omcpSelected.doActionDragged(e);
			return true;
		}
		return false;
	}

	/**
	 * Controls point action
	 * @param e No different action if we enter in the map
	 */
	public void mouseEntered(MouseEvent e) { }

	/**
	 * Controls point action
	 * @param e No different action if we exit in the map
	 */
	public void mouseExited(MouseEvent e) { }

	/**
	 * Controls point action
	 * no different action if we move the mouse.
	 */
	public void mouseMoved() { }

	/**
	 * Controls point action: sets the cursor depending on the control point under the mouse.
	 * @param e the MouseEvent associated.
	 * @return true if a control point is under the mouse.
	 */
	public boolean mouseMoved(MouseEvent e) {
		// The cursor cannot change without a map bean.
		if (mapBean == null) return false;
		OMControlPoint omcp;
		omcp = (OMControlPoint)omcps.findClosest(e.getX(), e.getY(), 2);
		if (omcp != null) {
			if (omcp instanceof OMControlAngle) {
				// An angle control supplies its own cursor type. Any other control gets a
				// crosshair, and empty space gets the default cursor.
				mapBean.setCursor(new Cursor(((OMControlAngle)omcp).getCursor()));
				return true;
			}
			mapBean.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
			return true;
		}
		mapBean.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		return false;
	}
	/**
	 * Control point action
	 * @return the map bean.
	 */
	public MapBean getMapBean() { return mapBean; }

	/**
	 * Set the mapBean
	 * @param mapBean the map bean.
	 */
	public void setMapBean(MapBean mapBean) { this.mapBean = mapBean; }
	
	/**
	 * Writes one line per top-level entry. A nested list line starts with its size, followed by
	 * its children.
	 */
	public String omcpsToString() {
		StringBuffer ret = new StringBuffer();
		for (OMGraphic omg : omcps) {
			if (omg instanceof OMGraphicList)
			{
				ret.append(((OMGraphicList)omg).size());
				for (OMGraphic omg2 : (OMGraphicList)omg)
					ret.append(" "+omg2);
			}
			else 
				ret.append(" "+omg);
			ret.append("\n");
		}
		return ret.toString();
	}
}
