package fr.lorvetor.openmap.layer.dataDisplayLayer;

import com.bbn.openmap.MapBean;
import com.bbn.openmap.MouseDelegator;
import com.bbn.openmap.event.MapMouseListener;
import com.bbn.openmap.event.SelectMouseMode;
import com.bbn.openmap.omGraphics.FontSizer;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.BoundingBox;
import fr.lorvetor.openmap.dataStorage.Centroid;
import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.OMDataLocation;
import fr.lorvetor.openmap.dataStorage.SelectionDataStorage;
import fr.lorvetor.openmap.dataStorage.gui.DataAndSelectionModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableModel;
import fr.lorvetor.openmap.dataStorage.gui.DataTableSelectionStoragePanel;
import fr.lorvetor.openmap.dataStorage.gui.SelectionStoragePanel;
import fr.lorvetor.openmap.layer.dataDisplayLayer.gui.ColorsPanel;
import fr.lorvetor.openmap.layer.dataDisplayLayer.gui.SelectionPalette;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.beancontext.BeanContext;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * Une couche permettant une interaction avec l'utilisateur sous forme de
 * 热点。此层允许加载和显示几何数据，也可以通过直接在地图上选择或者使用表格来定义选择，
 * 并通过几何图形渲染所选数据。
 *
 * 该层可以管理交互式信息：
 *  ----- 
 *  鼠标：
 *  	-使用左键和右键可以选择或取消选择几何对象
 *  	-在一个圆形区域内拖动左键或右键可以选择或取消选择该区域内的所有对象
 *      -悬停工具提示，使用toolTipsColumnName属性
 *  ----- 
 *  键盘：
 *      -快速定位：在文本框中输入城市名称的开头，在表格中找到对应的行
 *
 * 该类依赖于一个扩展SelectionDataStorage的DataStorage。
 *
 * @see SelectionDataStorage
 */


public class InteractiveDataDisplayLayer extends GeometryDataDisplayLayer implements MapMouseListener, ActionListener, DocumentListener, KeyListener {
 
	/** Property name of the quick location flag */
	public final static String quickLocationModeString = "quickLocationMode";
	
	/** Column name used for the quick location zoom */
	public final static String quickLocationColumnString = "quickLocationColumn";
	
	/** Flag using quick OMGraphic display, it means TooTips */
	public final static String drawToolTipsPropertyString = "drawToolTips";
	
	/** Column name used for the TooTip display */
	public final static String toolTipsColumnNamePropertyString = "toolTipsColumnName";
	
	/** Flag using quick localisation (text field and center and zoom button). */
    protected boolean quickLocationMode = false;
    
	/** Column name used for the quick location zoom */
    protected String quickLocationColumn = null;
    
    /** Column name used for the TooTip display */
    protected String toolTipsColumnName = null;
    
	/** Flag using quick OMGraphic display, it means TooTips */
    protected boolean drawToolTipsMode = false;
    
    /** Position controlling the initialisation of the graphic scale */
    protected boolean initializedScale = false;
	

	/** X position of the mouse when pressed for drawCircle */
	private int debX = 0;

	/** Y position of the mouse when pressed for drawCircle */
	private int debY = 0;
	
	/** X position of the mouse when released for drawCircle */
	private int finX = 0;
	
	/** Y position of the mouse when released for drawCircle */
	private int finY = 0;
	
	/** X position of the mouse when moved, for the tool tips */
	private int tipsX = 0;
	
	/** Y position of the mouse when moved, for the tool tips */
	private int tipsY = 0;
	
	/** X position of the mouse when released for the popup menu */
	public int popupX = 0;
	
	/** Y position of the mouse when released for the popup menu */
	public int popupY = 0;
	
	/** Defines if a circle should be displayed */
	private boolean drawArea = false;
	
	/** Defines if the grouping zone popup has to appear */
	public boolean changeZonePopup = false;
	
	/** Contain the OMGraphic for a sub zone selection (popupmenu) */
	private OMGraphic current_omgr = null;
	
	/** Contain the popup menu */
	private JPopupMenu popup = new JPopupMenu();
	
	/** Contain the popup menu item */
	private JMenuItem detail = new JMenuItem();
	
	/** Contain an OMCircle to display the choice zone */
	private OMCircle circle = null;
	
	/** Contain an OMText object to display the size of the choice area */
	private OMText selectionText = null;
	
	/** Contain an OMText object to display Toops text (desired column) */
	private OMText tipsText = null;
	
	/** Initialisation flag */
	private boolean initialized = false;
	
	/** Flag to warn that there is nothing to draw on the screen */
	private boolean nothingToDraw = false;
	
	/** Button to center and zoom on the selected point */
	private JButton centerAndZoomButton = null;
	
	/** Button to reset the original background map */
	private JButton resetMapButton = null;
	
	/** Button to select all elements */
	private JButton selectAllButton = null;
	
	/** Button to deselect all elements */
	private JButton deselectAllButton = null;
	
	/** Button to displays the current selection on the map */
	private JButton redrawSelectionOnMapButton = null;
	
	
	/** Button the control panel to add a new group */
	private JButton addSelectionButton = null;
	
	/** Button the control panel to add a new subgroup */
	private JButton addSubSelectionButton = null;
	
	/** Button the control panel to remove the current group */
	private JButton removeSelectionButton = null;
	
	/** Button the control panel to remove the current subgroup */
	private JButton removeSubSelectionButton = null;
	
	/** Textfield for quick localisation */
	private JTextField textField = null;

	/**
	 * Constructor passes the object for displaying text and circles on the
	 * screen.
	 */
	public InteractiveDataDisplayLayer() {
		super();
		Debug.message(Util.className(this), this + " new InteractiveDataDisplayLayer()");
		// One text object and one circle are created here and then reused on every paint instead
		// of being allocated each time.
		selectionText = new OMText(0, 0, "", 1);
		tipsText = new OMText(0, 0, "", 1);
		circle = new OMCircle(0, 0, 1, 1);
	}
	

	/** 
	 * Configuring the layer with the list of properties.
	 * Here define the parameters for the quick location and the tool tips,
	 * and register the layer as a listener of the data storage.
	 * */
	public void setProperties(String prefix, Properties props) {
		super.setProperties(prefix, props);
		Debug.message(Util.className(this), this + " setProperties() : InteractiveDataDisplayLayer");
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		quickLocationMode = Util.isTrue(props.getProperty(prefix + quickLocationModeString, "false"));
		// When the property is absent, the quick location column defaults to "defaultColumn" and
		// the tool tip column to "defaultColumnName".
		quickLocationColumn = props.getProperty(prefix + quickLocationColumnString, "defaultColumn");
		drawToolTipsMode = Util.isTrue(props.getProperty(prefix + drawToolTipsPropertyString, "false"));
		toolTipsColumnName = props.getProperty(prefix + toolTipsColumnNamePropertyString, "defaultColumnName");
		// The layer's data storage must be a SelectionDataStorage; any other storage fails on this
		// cast.
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		// The layer becomes a listener of the data storage
		selectionDataStorage.addLorvetorListener(this); 
	}

	/**
	 * Method called to get settings, so state is set to OpenMap.
	 */
	public Properties getProperties(Properties props) {
		props = super.getProperties(props);
		Debug.message(Util.className(this), this + " getProperties InteractiveDataDisplayLayer()");
		String prefix = PropUtils.getScopedPropertyPrefix(this);
		// Written under the same keys that setProperties reads, so saved settings reload
		// unchanged.
		props.put(prefix + quickLocationModeString, (new Boolean(quickLocationMode)).toString());
		props.put(prefix + quickLocationColumnString, quickLocationColumn);
		props.put(prefix + drawToolTipsPropertyString, (new Boolean(drawToolTipsMode)).toString());
		props.put(prefix + toolTipsColumnNamePropertyString, toolTipsColumnName);
		return props;
	}
	
	/**
	 * Return the column used for the quick location mode.
	 */
	public int getQuickLocationColumn() {
		
		// Montage de la table des donnees
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		DataTableModel model = selectionDataStorage.getDefaultDataTableModel();
		
		// Recherche de la colonne quickLocationColumn
		for (int i = 0; i < model.getColumnCount(); i++) {
			// Matches the configured name exactly against the real column names; returns -1 when
			// no column matches.
			if (quickLocationColumn.compareTo(model.getRealColumnName(i)) == 0) {
			    return  i;
			}    
		}
		return -1;
	}
	
	/**
	 * Return the flag using the quick location mode.
	 */
	public boolean getQuickLocationMode() {
		return this.quickLocationMode;
	}
	
	
	/* -------------- MapMouseListener stuff -------------------- */
	
	/**
	 * The layer acts itself as its MapMouseListener.
	 *
	 * @return the class that will act as the MapMouseListener.
	 */
	public synchronized MapMouseListener getMapMouseListener() {
		return this;
	}

	/**
	 * Return the list of services provided by this MapMouseListener.
	 * 
	 * <P>The list contains the ids of the MapMouseModes that should be
	 * active to take advantage of the MapMouseListener functions.
	 */
	public String[] getMouseModeServiceList() {
		// Mouse events reach this layer only while the "Gestures" mouse mode is active.
		String[] services = { "Gestures" };
		return services;
	}

	/**
	 * Called when a mouse button is pressed on the map. Stores the
	 * position as the center of the selection circle if the left or
	 * right button is used.
	 *
	 * @param e java.awt.event.MouseEvent that was detected on the map.
	 * @return true if the left or right button was pressed, false otherwise.
	 */
	public boolean mousePressed(MouseEvent e) {
		int modifiers = e.getModifiers();
		// Only the left or right button starts a selection. Returning true consumes the press, and
		// the start point becomes the circle center.
		if (((modifiers & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) || ((modifiers & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)) {
			debX = e.getX();
			debY = e.getY();
			return true;
		}
		return false;
	}
	
	/**
	 * Called right after mousePressed(), if no mouse drag event occurs.
	 * When this method is called, the map is in static mode, as
	 * opposed to when interactive pan and zoom events are occuring.
    */
    public boolean mouseClicked(MouseEvent e) {
		return true;
	}

	/**
	 * Mouse listener interface call, when the mouse is being dragged on the map.
	 * @param e MouseEvent.
	 * @return false, the event is not consumed.
	 */
	public boolean mouseDragged(MouseEvent e) {
		int modifiers = e.getModifiers();
		if (((modifiers & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) || ((modifiers & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)) {
			finX = e.getX();
			finY = e.getY();
			// Each drag with left or right held marks the circle for drawing and repaints so the
			// circle follows the cursor. Returning false leaves the drag to other listeners.
			drawArea = true;
			repaint();
		}
		return false;
	}

	/**
	 * 一旦鼠标点击释放被检测到，就调用此方法。
	 * 左键选择最近的对象，右键取消选择最近的对象；如果画了一个圆形区域，
	 * 则选择或取消选择该区域内的所有对象。
 	 */
	public boolean mouseReleased(MouseEvent e) {
		Debug.message(Util.className(this), this + " : mouseReleased");
		
		// DataStorage used in this layer
		SelectionDataStorage dataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		
		if ( dataStorage == null) {
			return true;
		}
		
		// Left and right are tested separately, so a release that carries both masks selects and
		// then deselects the same closest graphic.
		if (((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)) {
			Debug.message(Util.className(this), this + " : left button dragged");
			OMGraphicList omgl = (OMGraphicList) getList(); 
			if (omgl == null) {
				return true;
			}
			OMGraphic omgr = (OMGraphic) omgl.findClosest(e.getX(), e.getY()); 
			if (omgr == null) {
				return true;
			}
			Debug.message(Util.className(this), this + " : select object");
			selectOMGraphic(omgr);
		}
		
		// --------------------------------------------------------------

		if (((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)) {
			// Si l'utilisateur clique avec le bouton droit, il déselectionne l'objet graphique en question
			Debug.message(Util.className(this), this + " : clicked with right button => deselect ");
			OMGraphicList omgl = (OMGraphicList) getList(); 
			if (omgl == null) {
				return true;
			}
			OMGraphic omgr = (OMGraphic) omgl.findClosest(e.getX(), e.getY()); // On recupere l'objet graphique le plus proche
			if (omgr == null) {
				return true;
			}
			Debug.message(Util.className(this), this + " : deselect object");
			deselectOMGraphic(omgr);
		}
		
		// --------------------------------------------------------------

		/* S'il on fait une selection de zone => selection (gauche) ou deselection (droit) de tous les objets graphiques */
		if (drawArea) {
			drawArea = false; // on ne dessine plus de zone
			OMGraphicList omgl = (OMGraphicList) getList(); // liste des graphiques
			if (omgl == null) {
				return true;
			}
			int x = finX - debX; // distance en x
			int y = finY - debY; // distance en y
			// Radius in pixels from the press point to the last drag point, rounded up. A drag of
			// 30 by 40 pixels gives 50.
			double rayon = Math.ceil(Math.sqrt(x * x + y * y)); // calcul de la distance
			for (int i = 0; i < omgl.size(); i++) { // On parcourt les objets graphiques situés dans le cercle
				OMGraphic omg = omgl.getOMGraphicAt(i);
				// Strict comparison: a graphic whose distance from the press point equals the
				// radius is left out.
				if (omg.distance(debX, debY) < rayon) {
					if (((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)) { // Si le bouton utilisé est le gauche
						Debug.message(Util.className(this), this + " : _select object");
						selectOMGraphic(omg);
					} else if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) { // droit => deselectionne
						Debug.message(Util.className(this), this + " : _deselect object");
						deselectOMGraphic(omg);
					}
				}
			}
		}
		repaint();
		return true;
	}

	/**
	 * Callback for mouse cursor movement.
	 * @return false unless you consume the event.
	 */
	public boolean mouseMoved(MouseEvent e) {
		this.tipsX = e.getX();
		this.tipsY = e.getY();
		Projection projection = this.getProjection();
		// Repaints only below the scale at which tool tips are drawn; otherwise the move is only
		// recorded.
		if (projection.getScale() < 1000000) {
			repaint();
		}
		return false;
	}

	/**
	 * Callback for mouse cursor movement without event, does nothing.
	 */
	public void mouseMoved() {
	}

	/**
	 * Callback for when the mouse cursor has entered the map pane.
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Callback for when the mouse cursor has exited the map pane.
	 */
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Return the id of the active mouse mode, or null if no MouseDelegator is found.
	 */
	private String getCurrentMode() {
		BeanContext mapHandler = this.getBeanContext();
		if (mapHandler == null) {
			return null;
		}
		Iterator it = mapHandler.iterator();
		Object someObj;
		while (it.hasNext()) {
			someObj = it.next();
			// Returns the active mode of the first MouseDelegator found, or null when the layer
			// has no bean context.
			if (someObj instanceof MouseDelegator) {
				MouseDelegator md = (MouseDelegator) someObj;
				if (md != null) {
					return md.getActiveMouseModeID();
				}
			}
		}
		return null;
	}

	private void drawCircle(int x, int y, int rx, int ry, Graphics g, Color c, Projection projection) {
		int a = rx - x;
		int b = ry - y;
		// Same radius rule as mouseReleased. The circle is given twice that size, so a drag to
		// (103,104) from (100,100) gives radius 5 and width 10.
		int rayon = (int)Math.ceil(Math.sqrt(a * a + b * b));
		circle.setX(x);
		circle.setY(y);
		circle.setWidth(rayon * 2);
		circle.setHeight(rayon * 2);
		circle.setLinePaint(c);
		circle.setFillPaint(c);
		circle.setVisible(true);
		circle.select();
		circle.generate(projection);
		circle.render(g);
		Color transparent = new Color(1.0f, 1.0f, 1.0f, 1.0f);
		
		// Rayon du cercle en kilometres, affiche a cote du curseur
		LatLonPoint center = (LatLonPoint) projection.inverse(x, y);
		LatLonPoint border = (LatLonPoint) projection.inverse(rx, ry);
		double distance = GreatCircle.sphericalDistance(ProjMath.degToRad(center.getLatitude()), ProjMath.degToRad(center.getLongitude()), ProjMath.degToRad(border.getLatitude()), ProjMath.degToRad(border.getLongitude()));
		Length lengthSelected = Length.KM;
		DecimalFormat df = new DecimalFormat("0.### Km");
		
		// The label is drawn 5 pixels above the drag point, using the shared selectionText object.
		drawToolTips(selectionText, g, projection, rx, ry - 5, df.format(lengthSelected.fromRadians((float) distance)), Color.BLACK);

	}

	/**
	 * Affiche un texte a la position donnee dans la vue.
	 *
	 *@param text, l'OMText utilise pour l'affichage
	 *@param g, le Graphics
	 *@param projection, la projection courante
	 *@param x, position X dans la vue
	 *@param y, position Y dans la vue
	 *@param data, le texte a afficher
	 *@param color, couleur du texte à afficher
	 */
	protected void drawToolTips(OMText text, Graphics g, Projection projection, int x, int y, String data, Color color) {
		text.setData(data);
		text.setX(x);
		text.setY(y);
		text.setLinePaint(color);
		text.generate(projection);
		text.render(g);
	}
	

	/**
	 * Paints the layer.
	 * @param g java.awt.Graphics
	 */
	public void paint(Graphics g) {
		super.paint(g);
		Debug.message(Util.className(this), this + " : paint(Graphics g)");
		// The flag set by resetMap is cleared here, after the superclass has painted, so it lasts
		// for a single paint.
		nothingToDraw = false;
		OMGraphicList omgl = (OMGraphicList) getList();
		if (omgl == null) {
			return;
		}
		Projection projection = this.getProjection();
		if (projection == null) {
			return;
		}
		
		// If 1 then drawing the area selection circle
		if (drawArea) {
			drawCircle(debX, debY, finX, finY, g, ((SelectionDataStorage) this.dataStorageIterator.getDataStorage()).getCurrentColorSelection(), projection);
		}
		
		// If 1 then drawing Tips or Tool tips
		if (drawToolTipsMode) {
			// Uses the same strict scale limit as mouseMoved. Labels in getTextFromOMGraphicList
			// are still drawn at exactly 1000000.
			if (projection.getScale() < 1000000) {
				OMGraphic omgr = (OMGraphic) omgl.findClosest(this.tipsX, this.tipsY);
				if (omgr != null) {
					// Every displayed graphic must carry an Integer "index" attribute giving its
					// row in the data storage. This cast and the ones in generateGraphics,
					// redrawSelectionOnMap and the select helpers rely on it.
					int omgrIndex = ((Integer) omgr.getAttribute("index")).intValue(); // récupération de l'index
					SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
					if (selectionDataStorage == null) {
						return;
					}
					String tipsvalue = selectionDataStorage.getRowValue(omgrIndex, toolTipsColumnName);
					drawToolTips(tipsText, g, projection, this.tipsX, this.tipsY - 5, tipsvalue, Color.BLACK);
					// The popup is opened from paint, at the stored popup position, only when a
					// tool tip target exists. The flag is then cleared so it shows once per
					// request.
					if (changeZonePopup) {
						changeZonePopup(tipsvalue, omgr, this.popupX, this.popupY);
						this.changeZonePopup = false;
					}
				}
			}
		}
	}
	
	/**
	 * This method create a popup menu to allow the user to group cities.
	 * @param cityName the name of the city under the mouse
	 * @param omgr Graphic on which the popup menu appear
	 * @param x X position on the GUI
	 * @param y Y position on the GUI
	 */
	public void changeZonePopup(String cityName, OMGraphic omgr, int x, int y) {
		// Initialisation du menu contextuel
		popup = new JPopupMenu();
		current_omgr = omgr;
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		selectionDataStorage.getCurrentSelection();
		// on ajoute la liste des sous zones existantes
		int nb_sous_zones = selectionDataStorage.getCurrentSelectionSize();
		// With no sub-zones the menu is never shown, but the flag is still cleared below.
		if (nb_sous_zones > 0) {
			detail = new JMenuItem("Placer " + cityName + " dans une sous-zone"); 
			detail.setHorizontalTextPosition(SwingConstants.LEADING); // placement du texte
			detail.setEnabled(false);
			popup.add(detail);
			for (int i = 0; i < nb_sous_zones; i++) {
				JMenuItem sz_omgr = new JMenuItem("Sous-zone " + (i + 1)); 
				sz_omgr.setHorizontalTextPosition(SwingConstants.LEADING); 
				// The command is the zero-based sub-zone index that actionPerformed adds to the
				// data column count. The label shows the same index plus one.
				sz_omgr.setActionCommand("" + i); 
				sz_omgr.addActionListener(this); 
				popup.add(sz_omgr); 
			}
			popup.show(this, x, y); //affichage de la popup
		}
		changeZonePopup = false;
	}

	/**
	 * Method that will be triggered by the buttons to show the map
	 * @param e an event that is fired
	 */
	public void actionPerformed(ActionEvent e) {
		// The superclass handles its own sources first; then every branch below compares against
		// this layer's components.
		super.actionPerformed(e);
		
		if (e.getSource() == this.centerAndZoomButton) {
			this.centerAndZoom();
		}

		if (e.getSource() == this.resetMapButton) {
			this.resetMap();
		}
		
		if (e.getSource() == this.redrawSelectionOnMapButton) {
			this.redrawSelectionOnMap();
		}
		
		if (e.getSource() == this.selectAllButton) {
			this.selectAll();
		}
		
		if (e.getSource() == this.deselectAllButton) {
			this.deselectAll();
		}
		
		if (e.getSource() == this.addSelectionButton) {
			this.addSelection();
		}
		
		if (e.getSource() == this.addSubSelectionButton) {
			this.addSubSelection();
		}
			
		if (e.getSource() == this.removeSelectionButton) {
			this.removeCurrentSelection();
		}
		
		if (e.getSource() == this.removeSubSelectionButton) {
			this.removeSubSelection();
		}
		
		// The selected-only radio button sets mode 2 here and repaints so the labels follow at
		// once.
		if (e.getSource() ==  this.drawingSelectedButton) {
			drawGraphicNameMode = new Integer(2);
			repaint();
		}
	

		/*
		  * Grouping of cities from the popup menu:
		  * choosing a sub-zone item puts the city in that group.
		*/
		
		if (e.getSource().getClass() == JMenuItem.class) {
			/** Data Storage linked to the layer */
			SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
			/** DataAndSelection storage Model linked to the DataStorage and associated JTable */
			DataAndSelectionModel dsm = selectionDataStorage.getDataAndSelectionModel();
			/** City index */			
			int row = ((Integer) current_omgr.getAttribute("index")).intValue(); 
			/** position of the selection group in the matrix */
			int col = dsm.getDataColumnCount() + Integer.parseInt(e.getActionCommand());
			// This only ever sets the cell to true. Choosing a sub-zone the city already belongs
			// to leaves the model untouched and fires no change.
			if (!(((Boolean) dsm.getValueAt(row, col)).booleanValue())) {
				dsm.setValueAt(new Boolean(true), row, col);
			}
		}
	}

	/**
	 * A BasicLayer may provide a GUI to help manage the layer.
	 * This method should return a JComponent suitable for
	 * embedding in a GUI. Adds radio buttons for the drawing choice and the interactive tool bar buttons.
	 */
	public Component getGUI() {
		Debug.message(Util.className(this), this + " Interactive.getGUI()");
		// With no palette requested the layer offers no GUI, and the table-based helpers below
		// have no table to work with.
		if (this.createPalette == false) {
			return null;
		}
		
		// The palette is built once. Later calls return the cached box, so the buttons and
		// listeners are only added the first time.
		if (this.box == null) {
			// Panel for colors
			ColorsPanel colorPanel = new ColorsPanel(this.colors);
			colorPanel.addLorvetorListener(this);
			
			// JComponent that will embed the panel
			Component fatherGui = this.dataStorageIterator.getGUI();
			
			if (fatherGui == null) {
				fatherGui = new JPanel(new BorderLayout());
			} 
			
			JPanel radioPanel = new JPanel(new GridLayout(1, 0));
			radioPanel.setBorder(BorderFactory.createCompoundBorder(
								 BorderFactory.createTitledBorder("Affichage des informations"),
								 BorderFactory.createEmptyBorder(5, 5, 5, 5)
		    ));
			
			// Now, the three radio button
			String noDrawing = new String("Afficher aucune information");
			noDrawingButton = new JRadioButton(noDrawing);
			noDrawingButton.setActionCommand(noDrawing);
			String drawingAll = new String("Afficher toutes les informations");
			drawingAllButton = new JRadioButton(drawingAll);
			drawingAllButton.setActionCommand(drawingAll);
			String drawingSelected = new String("Afficher les informations pour les objets s\u00c3\u0083\u00c2\u00a9lectionn\u00c3\u0083\u00c2\u00a9s");
			drawingSelectedButton = new JRadioButton(drawingSelected);
			drawingSelectedButton.setActionCommand(drawingSelected);

			//Group the radio buttons.
			drawingGroup = new ButtonGroup();
			drawingGroup.add(noDrawingButton);
			drawingGroup.add(drawingAllButton);
			drawingGroup.add(drawingSelectedButton);

			// Adding listeners
			noDrawingButton.addActionListener(this);
			drawingAllButton.addActionListener(this);
			drawingSelectedButton.addActionListener(this);
			
			//Adding the button to the panel
			radioPanel.add(noDrawingButton);
			radioPanel.add(drawingAllButton);
			radioPanel.add(drawingSelectedButton);

			//Adding the panel to the JComponent
			((JComponent) fatherGui).add(radioPanel);

			// Check >> 0 : nothingh, 1 : all, 2 : only selected objects
			switch (this.drawGraphicNameMode) { // Check of the drawing mode for the names of OMGraphics
				case 0:
					noDrawingButton.setSelected(true);
					break;
				case 1:
					drawingAllButton.setSelected(true);
					break;
				case 2:
					drawingSelectedButton.setSelected(true);
					break;
				default:
					noDrawingButton.setSelected(true);
			}
			
			// Creation of the main palette
			this.box = new SelectionPalette(fatherGui, colorPanel, (SelectionStoragePanel) this.dataStorageIterator.getDataGUI());	
			
			// mise à jour des donnees de la palette
			if (this.box != null) {
				Debug.message(Util.className(this), this + " ajout des boutons interactifs ");
				
				this.resetMapButton = new JButton(Util.loadIcon("ResetMap.png"));
				this.resetMapButton.setToolTipText("Afficher le fond de carte original");
				this.resetMapButton.setActionCommand("resetMap");
				this.resetMapButton.addActionListener(this);
				((SelectionPalette) this.box).addToToolBar(this.resetMapButton);
				
				this.redrawSelectionOnMapButton = new JButton(Util.loadIcon("TableDisplayData.png"));
				this.redrawSelectionOnMapButton.setToolTipText("Afficher la s\u00c3\u0083\u00c2\u00a9lection courante sur la carte");
				this.redrawSelectionOnMapButton.setActionCommand("redrawSelectionOnMap");
				this.redrawSelectionOnMapButton.addActionListener(this);
				((SelectionPalette) this.box).addToToolBar(this.redrawSelectionOnMapButton);
				
				this.selectAllButton = new JButton(Util.loadIcon("SelectAll.png"));
				this.selectAllButton.setToolTipText("S\u00c3\u0083\u00c2\u00a9lectionner tous les composants de la carte");
				this.selectAllButton.setActionCommand("selectAll");
				this.selectAllButton.addActionListener(this);
				((SelectionPalette) this.box).addToToolBar(this.selectAllButton);
				
				this.deselectAllButton = new JButton(Util.loadIcon("DeselectAll.png"));
				this.deselectAllButton.setToolTipText("D\u00c3\u0083\u00c2\u00a9s\u00c3\u0083\u00c2\u00a9lectionner les communes de la sous-zone courante");
				this.deselectAllButton.setActionCommand("CenterAndZoom");
				this.deselectAllButton.addActionListener(this);
				((SelectionPalette) this.box).addToToolBar(this.deselectAllButton);
								
				SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
					// The search field and the center button exist only in quick location mode;
					// otherwise textField and centerAndZoomButton stay null.
					if (this.getQuickLocationMode()) {
						// Configuration du textfield pour la recherche rapide
						this.textField = new JTextField(20);
						this.textField.setToolTipText("Entrez le d\u00c3\u0083\u00c2\u00a9but de la commune recherch\u00c3\u0083\u00c2\u00a9e");
						this.textField.getDocument().addDocumentListener(this);
						this.textField.addKeyListener(this);
						((SelectionPalette) this.box).addToToolBar(this.textField);
						
						// Configuration du bouton pour centrer la carte sur l'objet sélectionné
						this.centerAndZoomButton = new JButton(Util.loadIcon("CenterAndZoom.png"));
						this.centerAndZoomButton.setToolTipText("Centrer et zoomer sur la commune s\u00c3\u0083\u00c2\u00a9lectionn\u00c3\u0083\u00c2\u00a9e");
						this.centerAndZoomButton.setActionCommand("centerAndZoom");
						this.centerAndZoomButton.addActionListener(this);
						((SelectionPalette) this.box).addToToolBar(this.centerAndZoomButton);
					}
					
					// Bouton pour creer une nouvelle zone de chalandise (group)
					this.addSelectionButton = new JButton(Util.loadIcon("CreateSelection.png"));
					this.addSelectionButton.setToolTipText("Cr\u00c3\u0083\u00c2\u00a9er une nouvelle zone de chalandise");
					this.addSelectionButton.setActionCommand("addSelection");
					this.addSelectionButton.addActionListener(this);
					((SelectionPalette) this.box).addToToolBar(this.addSelectionButton);
					
					// Bouton pour supprimer une zone de chalandise (group)
					this.removeSelectionButton = new JButton(Util.loadIcon("DeleteSelection.png"));
					this.removeSelectionButton.setToolTipText("Supprimer la zone de chalandise courante");
					this.removeSelectionButton.setActionCommand("removeSelection");
					this.removeSelectionButton.addActionListener(this);
					((SelectionPalette) this.box).addToToolBar(this.removeSelectionButton);
					
					// Bouton pour creer une nouvelle sous-zone dans la zone de chalandise courante
					this.addSubSelectionButton = new JButton(Util.loadIcon("CreateSubSelection.png"));
					this.addSubSelectionButton.setToolTipText("Cr\u00c3\u0083\u00c2\u00a9er une nouvelle sous-zone");
					this.addSubSelectionButton.setActionCommand("addSubSelection");
					this.addSubSelectionButton.addActionListener(this);
					((SelectionPalette) this.box).addToToolBar(this.addSubSelectionButton);
					
					// Bouton pour supprimer une sous-zone dans la zone de chalandise courante
					this.removeSubSelectionButton = new JButton(Util.loadIcon("DeleteSubSelection.png"));
					this.removeSubSelectionButton.setToolTipText("Supprimer la sous-zone courante");
					this.removeSubSelectionButton.setActionCommand("removeSubSelection");
					this.removeSubSelectionButton.addActionListener(this);
					((SelectionPalette) this.box).addToToolBar(this.removeSubSelectionButton);		
			} 
		} 
		return this.box;
	}

	/**
	 * Method called by the button CenterAndZoom to allow user to zoom and center the map.
	 */
	public void centerAndZoom() {
		BeanContext mapHandler = this.getBeanContext();
		if (mapHandler == null) {
			Debug.message(Util.className(this), this + "Error : mapHandler is null");
		}
		Iterator it = mapHandler.iterator();
		Object someObj = null;
		MapBean map = null;
		MouseDelegator msd = null;
		while (it.hasNext()) {
			someObj = it.next();
			// The bean context is scanned to the end, so the last MapBean and last MouseDelegator
			// found are the ones used.
			if (someObj instanceof MapBean) {
				map = (MapBean) someObj;
				continue;
			}
			if (someObj instanceof MouseDelegator) {
				msd = (MouseDelegator) someObj; 
			}
		}
		
		Projection projection = map.getProjection();
		Proj p = (Proj) projection;
		
		// Choix de la commune sélectionnée
		
		// Montage de la table des donnees
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		
		// Selection de la commune
		int line = getRowTableSelectionIndex();
		if (line != -1) {
			DataObject object = selectionDataStorage.getElementAt(line);
			Centroid centroid = object.getOMDataLocation(geometryColumnName).getCentroid();
			p.setCenter((float) centroid.getLat(), (float) centroid.getLon()); // centrage de la carte
			
			// On selectionne l'objet graphique correspondant
			OMGraphic omgraphic = object.getOMDataLocation(geometryColumnName).getOMGraphic();
			selectOMGraphic(omgraphic);
		} 
		
		// Activation du mode de selection
		msd.setActiveMouseModeWithID(SelectMouseMode.modeID);
		if (p.getScale() == 400000) { // si on est déjà à ce scale on doit le remettre au meme pour le recadrage de la couche
			map.setProjection(p); // remise à jour avec le nouveau scale
			repaint();
		} else {
			// Changing the scale and resetting the projection triggers the layer update, which
			// also picks up the new center.
			p.setScale(400000); // sinon on force le scale qui convient
			map.setProjection(p); // remise à jour avec le nouveau scale
		}
	}	
	
	/**
	* Iterating on data storage to create {@link OMGraphicList} objects to display.
	* Only the objects whose bounding box intersects the visible area are kept,
	* and they are filled with the color of their selection.
	* @return an OMGraphicList object ready to be displayed.
	*/
	public synchronized OMGraphicList generateGraphics() {
		Debug.message(Util.className(this), this + "GeometryDataDisplayLayer : generateGraphics()");
		OMGraphicList omgraphics = new OMGraphicList();
		
		// Verification of proper charge of the iterator
		if (this.dataStorageIterator == null) {
			return omgraphics;
		}
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		
		// Verification of proper initalization of projection
		Projection proj = getProjection();
		if (proj == null) {
			return omgraphics;
		}
		
		// Recovery borders (bounding box): project ow the screen projected as a rectangle
		LatLonPoint upperLeft = (LatLonPoint) proj.getUpperLeft();
		LatLonPoint lowerRight = (LatLonPoint) proj.getLowerRight();
		BoundingBox area = new BoundingBox(upperLeft.getLongitude(), upperLeft.getLatitude(), lowerRight.getLongitude(), lowerRight.getLatitude());
		omgraphics.clear(); // clear the OMGraphic list
		this.dataStorageIterator.reset();
		while (this.dataStorageIterator.hasNext()) {
			OMDataLocation omdl = this.dataStorageIterator.next().getOMDataLocation(geometryColumnName);
			// Only geometries whose bounding box meets the visible lat/lon rectangle are kept;
			// rows with no location or no bounding box are skipped.
			if ((omdl != null) && (omdl.getBoundingBox() != null) && (omdl.getBoundingBox().intersects(area))) { 
				
                // Recovery of the current OMGraphic
				OMGraphic omg = omdl.getOMGraphic();
				// Graphics are reused from the data storage rather than copied, so the paints set
				// here also persist on the stored objects.
				omg.setVisible(true); //but maybe will be deselected later;
				omg.setLinePaint(this.colors.getLineColor());
				int index = ((Integer) omg.getAttribute("index")).intValue(); 
				// A non-null color means the row belongs to a selection. A null color falls back
				// to the layer fill color. The same rule is used in redrawSelectionOnMap.
				Color redrawcolor = selectionDataStorage.getOMGraphicColor(index); 
				if (redrawcolor != null) {
					omg.setFillPaint(redrawcolor);
				} else {
					omg.setFillPaint(this.colors.getFillColor());
				}
				// A vague list behaves as one graphic, so findClosest and the selection code
				// handle a multi-part geometry as a single object.
				if (omg instanceof OMGraphicList) { // vague mode if the
					((OMGraphicList) omg).setVague(true); // omgraphic is a list
				}
				omgraphics.add(omg);
			}
		}
		Debug.message(classNameForDebug, this + " using " + omgraphics.size() + " objects.");
		omgraphics.generate(proj);
		return omgraphics;
	}
	
	
	/**
	 * Repaints the OMGraphics of the layer with the colors of their selection.
	 */
	public void redrawSelectionOnMap() {
		
		// Recovery of the OMGraphics list managed this layer
		OMGraphicList omgl = (OMGraphicList) getList();
		
		// Recovery of the current DataStorage
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		
		// Recolors the graphics already on screen from the current selection state, without
		// rebuilding or refiltering the list.
		for (int i = 0; i < omgl.size(); i++) {
			OMGraphic omg = omgl.getOMGraphicAt(i);
			
			//initialization
			omg.setLinePaint(this.colors.getLineColor());
			
			// Recovery of the eventual color of the OMGraphic
			int index = ((Integer) omg.getAttribute("index")).intValue(); 
			Color redrawcolor = selectionDataStorage.getOMGraphicColor(index); 
			if (redrawcolor != null) {
				omg.setFillPaint(redrawcolor);
			} else {
				omg.setFillPaint(this.colors.getFillColor());
			}
		}
		repaint();
	}
	
	/**
	 * Extend the method in GeometryDataDisplayLayer to consider the boolean nothingToDraw.
	 */
	public OMGraphicList getTextFromOMGraphicList() {
		Projection proj = getProjection(); // recuperation de la projection
		if (proj == null) {
			return null;
		}
		
		// Si le scale est inférieur à 1 000 000 et qu'il y a quelque chose à afficher
		if ((!nothingToDraw) && (!(proj.getScale() > 1000000))) {
			OMGraphicList liste = new OMGraphicList(); // liste des OMText
			OMGraphicList omgl = (OMGraphicList) getList(); // liste des OMGraphic
			if (omgl == null) {
				return null;
			}
			SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
			FontSizer fontsizer = new FontSizer(150000f, 1, 8, 16); // taille minimum de fonte 8 et maximum 16 pour l'affichage du nom des objets
			for (int i = 0; i < omgl.size(); i++) { // foreach OMGraphicList
				OMGraphic omg = omgl.getOMGraphicAt(i);
				int index = ((Integer) omg.getAttribute("index")).intValue(); 
				Color redrawcolor = selectionDataStorage.getOMGraphicColor(index); 
				
				// Choix d'afficher ou non le nom des communes
				if ((drawGraphicNameMode.intValue() == 1) || ((drawGraphicNameMode.intValue() == 2) && (redrawcolor != null))) {
					
					// Recovery of the DataObject and the geographical center of the current commune 
					DataObject dataObject = selectionDataStorage.getElementAt(index);
					Centroid centre = dataObject.getOMDataLocation(geometryColumnName).getCentroid();
					
					// Creation of the OMText showing the data
					OMText omt = new OMText((float) centre.getLat(), (float) centre.getLon(), (String) dataObject.getData(drawColumnName), 1);
					omt.setLinePaint(drawColumnNameColor);
					omt.setFontSizer(fontsizer);
					liste.add(omt);
				}
			}
			liste.generate(proj); // Generation of the OMText with the current projection
			return liste;
		}
		return null;
	}
	
	/**
	 * Allows to select all the elements of a DataStorage.
	 */
	public void selectAll() {
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		// The storage changes first, and then the existing graphics are recolored from it without
		// regenerating the list.
		selectionDataStorage.selectAllDefaultSelection();
		redrawSelectionOnMap();
	}
	
	/**
	 * Allows to deselect all the elements of a DataStorage, after confirmation.
	 */
	public void deselectAll() {
		int choice = JOptionPane.showConfirmDialog(null, "Attention, toutes les donn\u00c3\u0083\u00c2\u00a9es s\u00c3\u0083\u00c2\u00a9lectionn\u00c3\u0083\u00c2\u00a9es pour cette sous-zone seront perdues !\n\u00c3\u0083\u00c2\u008ates-vous s\u00c3\u0083\u00c2\u00bbrs de vouloir vider la sous-zone courante ?", "Vider la sous-zone courante", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Only the yes answer clears the current sub-zone; no or closing the dialog keeps it.
		if (choice != JOptionPane.OK_OPTION) {
			return;
		}
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		selectionDataStorage.deselectAllDefaultSelection();
		redrawSelectionOnMap();
	}
	
	/**
	 * Remove the selection display on the map.
	 */
	public void resetMap() {
		// Recovery of the OMGraphics list managed this layer
		OMGraphicList omgl = (OMGraphicList) getList();
		
		// For each OMGraphic, deselection
		for (int i = 0; i < omgl.size(); i++) {
			OMGraphic omg = omgl.getOMGraphicAt(i);
			//initialisation
			omg.setLinePaint(this.colors.getLineColor());
			omg.setFillPaint(this.colors.getFillColor());
		}
		// Also stops name labels from being drawn on the next paint.
		nothingToDraw = true; // Flag: we do not draw text anymore
		repaint();
	}

	/**
	 * Allow to create a new empty selection, asking its name to the user.
	 */
	public void addSelection() {
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		String s = JOptionPane.showInputDialog("Entrer le nom de la nouvelle s\u00c3\u0083\u00c2\u00a9lection puis valider", selectionDataStorage.getNextSelectionName());
		if (s == null) {
			return;
		}
		
		if (s.trim().equals("")) {
			JOptionPane.showMessageDialog(this.box, "Nom invalide pour une zone de chalandise.", "Erreur", JOptionPane.ERROR_MESSAGE);
			// A blank name asks again. Repeated blank input keeps prompting until the user cancels
			// or gives a usable name.
			this.addSelection();
			return;
		}
		// Names are trimmed before the duplicate check and before creation, so surrounding spaces
		// never create a distinct selection.
		if (!selectionDataStorage.isTitleExists(s.trim())) {
			selectionDataStorage.createNewEmptySelection(s.trim());
			// The new selection is the last one, so its tab is selected.
			selectionDataStorage.setTabSelectedIndex(selectionDataStorage.getSelectionsSize()-1);
		} else { 
			JOptionPane.showMessageDialog(this.box, "La zone de chalandise \"" + (s.trim()) + "\" existe d\u00c3\u0083\u00c2\u00a9j\u00c3\u0083\u00c2\u00a0 !", "Erreur", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Allow to create a new sub selection.
	 */
	public void addSubSelection() {
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		selectionDataStorage.createSubSelection();
	}
	 
	/**
	 * Allow to remove the current group.
	 */
	public void removeCurrentSelection() {
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		String msg = "\u00c3\u0083\u00c2\u008ates-vous s\u00c3\u0083\u00c2\u00bbr de vouloir supprimer l'onglet \"" + selectionDataStorage.getSelectionName(selectionDataStorage.getCurrentSelection()) + "\" ?";
		// A result of 0 is the OK button; cancel or closing the dialog keeps the selection.
		if (JOptionPane.showConfirmDialog(new Frame(), msg, "Suppression...", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == 0) {
			selectionDataStorage.deleteCurrentSelection();
		}
	}

 	/**
	 * Allow to remove current subgroup.
	 */
	public void removeSubSelection() {
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		int currentSelection = selectionDataStorage.getCurrentSelection();
		int subselection = selectionDataStorage.getSelectionMatrix(currentSelection).getCurrentSubSelection();
		String msg = "\u00c3\u0083\u00c2\u008ates-vous s\u00c3\u0083\u00c2\u00bbr de vouloir supprimer l'onglet \"" + selectionDataStorage.getSubSelectionName(currentSelection, subselection) + "\" ?";
		
		if (JOptionPane.showConfirmDialog(new Frame(), msg, "Suppression...", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == 0) {
			// The last remaining sub-zone of a selection cannot be deleted; the user gets an error
			// instead.
			if (selectionDataStorage.getSelectionMatrix(currentSelection).getNbCols() > 1) {
				selectionDataStorage.deleteSubSelection();
				// Re-selects the tab of the selection that was just edited.
				selectionDataStorage.setTabSelectedIndex(currentSelection);
			} else {
				JOptionPane.showMessageDialog(new Frame(), "Impossible de supprimer l'onglet", "ERREUR", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// ------------------------------------------------------------------------------------------------
	// ---------------------------- Implementation des evenements documentListener --------------------
	// ------------------------------------------------------------------------------------------------
	
   /**
	* Gives notification that there was an insert into the document. 
	* Selects in the table the first row whose quick location value is not before the typed text.
	* @param e   the document event.
	*/
	public void insertUpdate(DocumentEvent e) {
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		int col = getQuickLocationColumn();
		String textefield = null;
		try {
			textefield = e.getDocument().getText(0, e.getDocument().getLength());
		} catch (BadLocationException excep) {
			excep.printStackTrace();
			return;
		}
		if (textefield.length() == 0) {
			Debug.message(Util.className(this), this + " : on vide la table ");
			clearTableSelection();
			return;
		}
		Debug.message(Util.className(this), this + " Textefield : " + textefield);
		int pos = -1;
		// The default collator is rebuilt from its own rules with the first character replaced by
		// "<". If that fails to parse, the unmodified default-locale collator is used.
		RuleBasedCollator myCollator = (RuleBasedCollator) Collator.getInstance();
		String oldRules = myCollator.getRules();
		try {
			myCollator = new RuleBasedCollator("<" + oldRules.substring(1));
		} catch (ParseException pe) {
			; // do nothing
		}
		boolean goOn = true;
		for (int i = 0; (i < selectionDataStorage.getCount()) && (goOn == true); i++) {
			// Stops at the first row that does not sort before the typed text, so pos ends as the
			// last row before it; this finds the first prefix match only if the rows are in
			// ascending order of the quick location column.
			if (myCollator.compare((String) selectionDataStorage.getValueAt(i, col), textefield) < 0) { 
				pos = i;
			} else {
				goOn = false;
			}
		}
		
		// Three outcomes: the first row already sorts at or after the text, so row 0 is selected;
		// every row sorts before it, so nothing is selected; otherwise the row just after the last
		// smaller one is selected. With no rows, none of the branches runs and the table is left
		// as it is.
		if ((!goOn) && (pos == -1)) {
			setRowTableSelection(0);
			return;
		}
		if ((goOn) && (pos != -1)) {
			clearTableSelection();
			return;
		}
		if ((!goOn) && (pos != -1)) {
			setRowTableSelection(pos + 1);
		}
	}

	/**
   	* Gives notification that a portion of the document has been removed.
	* The range is given in terms of what the view last saw.
     * @param e the document event
     */
	public void removeUpdate(DocumentEvent e) {
		// A deletion re-runs the whole search on the full remaining text, so shortening the text
		// can move the selection back up the table.
		insertUpdate(e);
	}
	
	/**
     *	Gives notification that an attribute or set of attributes changed.
     * 	@param e the document event
     */
	public void changedUpdate(DocumentEvent e) {
	}
	
	// ------------------------------------------------------------------------------------------------
	// ---------------------------- KeyListener implementation ----------------------------------------
	// ------------------------------------------------------------------------------------------------
	
	/**
     * Invoked when a key has been pressed.
     */
	public void keyPressed(KeyEvent ke) {			
		// Enter in the search field centers and zooms on whichever table row the typed prefix
		// selected.
		if  (ke.getKeyCode() == KeyEvent.VK_ENTER) {
			centerAndZoom();
		}
	}
	
	/**
     * Invoked when a key has been released.
     */
	public void keyReleased(KeyEvent ke) {}
	
	/**
     * Invoked when a key has been typed.
     */
	public void keyTyped(KeyEvent ke) {}

	// ------------------------------------------------------------------------------------------------
	// ---------------------------- Used in the communication stuff -----------------------------------
	// ------------------------------------------------------------------------------------------------
	
	/**
	 * Method for the main application to get the Jtable
	 * @return JTable
	 */
	private JTable getJTable() {
		JTable mytable = null;
		// Accès a la table par le SelectionStoragePanel de la palette
		SelectionStoragePanel ssp = ((SelectionPalette) box).getDataPanel();
		DataTableSelectionStoragePanel dtssp = ssp.getDataTableSelectionStoragePanel();
		mytable = dtssp.getJTable();
		return mytable;
	}	
	/**
	 * Methode to clear table selection
	 */
	private void clearTableSelection() {
		getJTable().clearSelection();
	}

	/**
	 * Methode to set the row number of the selection
	 */
	private void setRowTableSelection(int row) {
		JTable mytable = getJTable();
		// Selects exactly one row and scrolls the table so that row is visible.
		mytable.setRowSelectionInterval(row, row);
		mytable.scrollRectToVisible(mytable.getCellRect(row, 0, true)); // on rend visible la ligne
	}
	
	/**
	* Method for getting the Jtable selected index
	* @return int
	*/
	private int getRowTableSelectionIndex() {
		// Returns -1 when no row is selected; centerAndZoom then only switches mouse mode and
		// rescales.
		return getJTable().getSelectedRow();
	}
	
	/**
     * Selection of a OMGraphic.
     * The model is modified and the graphic is also modified to be the fill color of the selection.
     */
	private void selectOMGraphic(OMGraphic omgraphic) {
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		// The fill changes only when the model reports that the row was actually selected, keeping
		// the graphic in step with the model.
		if (selectionDataStorage.selectIndexInModel(((Integer) omgraphic.getAttribute("index")).intValue())) {
			omgraphic.setFillPaint(selectionDataStorage.getCurrentColorSelection());
		}
	}
	
	/**
    * Unselection of a OMGraphic.
    * The model is modified and the graphic gets back the default line and fill colors.
    */
	private void deselectOMGraphic(OMGraphic omgraphic) {
		SelectionDataStorage selectionDataStorage = (SelectionDataStorage) this.dataStorageIterator.getDataStorage();
		// Line and fill are restored only when the model reports an actual deselection.
		if (selectionDataStorage.deselectIndexInModel(((Integer) omgraphic.getAttribute("index")).intValue())) {
			omgraphic.setLinePaint(this.colors.getLineColor());
			omgraphic.setFillPaint(this.colors.getFillColor());
		}
	}
}
