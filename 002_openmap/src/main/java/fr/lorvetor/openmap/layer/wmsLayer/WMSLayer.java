package fr.lorvetor.openmap.layer.wmsLayer;

import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMRaster;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.geotools.data.ows.Layer;
import org.geotools.data.ows.WMSCapabilities;
import org.geotools.data.wms.WebMapServer;
import org.geotools.data.wms.request.GetMapRequest;
import org.geotools.data.wms.response.GetMapResponse;

@SuppressWarnings("serial")
/**
 *          Layer pouvant afficher des données issues d'un serveur WMS.
 * 
 *          Hérite de OMGraphicHandlerLayer afin de pouvoir passer les
 *          omGraphics prêts à être dessinés au ProjectionPainter.
 *          
 *          Génère un menu permettant de choisir la projection et le format de
 *          l'image utilisés. Permet à l'utilisateur de choisir dans la liste
 *          des tuiles disponibles via l'URL du serveur, les tuiles à afficher.
 *          Les images récupérées sont reprojetées puis rendues sous la forme
 *          d'une image prête à être affichée.
 * 
 */
public class WMSLayer extends OMGraphicHandlerLayer implements ActionListener {

	/**
	 * L'URL du serveur WMS
	 */
	private static final String urlPropertyString = "wmsURL";
	/**
	 * Nom de la propriété "liste des couches actuellement sélectionnées"
	 */
	private static final String layersPropertyString = "layersState";
	/**
	 * Nom de la propriété "format de géoréférencement"
	 */
	private static final String projPropertyString = "proj";
	/**
	 * Nom de la propriété "format de l'image récupérée"
	 */
	private static final String imgPropertyString = "img";

	/**
	 * Sauvegarde de l'URL utilisé pour récupérer les données
	 */
	private String wmsURL = "";
	/**
	 * Format de géoréférencement utilisé
	 */
	private String proj = "";
	/**
	 * format de l'image utilisée
	 */
	private String img = "";

	/**
	 * These bounds are written by getImagePart and prepare and read by getPixel, so a request must
	 * run before the pixel loops that use it. latMin holds the upper-left latitude and latMax the
	 * lower-right one, so latMin is normally the larger value.
	 */
	private double lonMin, lonMax, latMin, latMax;
	private int xShift;
	
	
	/* Sauvegarde de l'objet servant à communiquer avec le serveur */
	protected WebMapServer wms;
	protected WMSCapabilities capa;

	/* Eléments d'interface graphique de sélection des dalles et formats */
	private JPanel gui;
	private JList input, output;
	private DefaultListModel inputLM, outputLM;
	private JButton add, remove;
	private JComboBox projCB, imgCB;
	private JButton refresh;

	/**
	 * Les couches sous WMS actuellement affichées
	 */
	private ArrayList<String> layers;
	
	/**
	 * Le statut (visible ou non) des couches sous WMS affichables
	 */
	private HashMap<String, Boolean> state;

	/**
	 * l'objet gérant la création des DummyWMSLayer
	 */
	private WMSListener listener;

	/**
	 * Constructeur d'instance, attend ses paramètres via OMGraphicHandlerLayer
	 */
	public WMSLayer() {
		// Only the GUI is built here. The server is contacted only in initialize, which
		// setProperties calls.
		Debug.message("WMSLayer", this + " new WMSLayer()");

		// initialize GUI
		wms = null;
		capa = null;
		listener = null;

		gui = new JPanel();
		gui.setLayout(new BoxLayout(gui, BoxLayout.X_AXIS));

		inputLM = new DefaultListModel();
		outputLM = new DefaultListModel();

		input = new JList(inputLM);
		output = new JList(outputLM);

		JScrollPane inputSP = new JScrollPane(input);
		JScrollPane outputSP = new JScrollPane(output);

		inputSP.setPreferredSize(new Dimension(100, 220));
		outputSP.setPreferredSize(new Dimension(100, 220));

		input.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		output.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		add = new JButton("->");
		add.addActionListener(this);
		remove = new JButton("<-");
		remove.addActionListener(this);

		JPanel inner = new JPanel(new GridLayout(2, 1));
		JPanel right = new JPanel(new GridLayout(1, 3));
		JPanel left = new JPanel();
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));

		refresh = new JButton("Refresh");
		refresh.addActionListener(this);

		projCB = new JComboBox();
		projCB.addActionListener(this);
		projCB.setEditable(true);

		imgCB = new JComboBox();
		imgCB.addActionListener(this);
		imgCB.setEditable(true);

		left.add(Box.createVerticalGlue());
		left.add(projCB);
		left.add(Box.createRigidArea(new Dimension(0, 10)));
		left.add(imgCB);
		left.add(Box.createRigidArea(new Dimension(0, 10)));
		left.add(refresh);
		left.add(Box.createVerticalGlue());

		inner.add(add);
		inner.add(remove);

		right.add(inputSP);
		right.add(inner);
		right.add(outputSP);

		gui.add(Box.createHorizontalGlue());
		gui.add(left);
		gui.add(Box.createRigidArea(new Dimension(50, 0)));
		gui.add(right);
		gui.add(Box.createHorizontalGlue());
		gui.setVisible(true);

	}

	/**
	 * On a bad URL or a connection error this returns early with wms and capa still null, and
	 * getImage then returns null.
	 */
	private void initialize() {
		try {
			wms = new WebMapServer(new URL(wmsURL));
		} catch (MalformedURLException ex) {
			Debug.error("WMS : URL \"" + wmsURL + "\" is malformed.");
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		capa = wms.getCapabilities();

		// formats de géoréférencement ; l'ajout d'éléments modifie la sélection,
		// l'ancienne valeur est donc restaurée ensuite
		String projOld = "" + proj;
		projCB.removeAllItems();
		for (String p : capa.getLayer().getSrs())
			projCB.addItem(p);
		if (!projOld.equals(proj))
			for (int idx = 0; idx < projCB.getItemCount(); idx++)
				if (projCB.getItemAt(idx).equals(projOld)) {
					projCB.setSelectedIndex(idx);
					break;
				}

		// formats d'images
		String imgOld = "" + img;
		imgCB.removeAllItems();
		imgCB.addItem("image/gif");
		imgCB.addItem("image/png");
		imgCB.addItem("image/jpeg");
		if (!imgOld.equals(img))
			for (int idx = 0; idx < imgCB.getItemCount(); idx++)
				if (imgCB.getItemAt(idx).equals(imgOld)) {
					imgCB.setSelectedIndex(idx);
					break;
				}

		// tuiles
		inputLM.clear();
		outputLM.clear();
		// Both are null only when the properties held no layersState entry, and then every named
		// layer starts in the input list. Layers without a name are never listed because a GetMap
		// request needs a name.
		if (layers == null && state == null) {
			layers = new ArrayList<String>(capa.getLayerList().size());
			state = new HashMap<String, Boolean>();

			// pour chaque tuile, ajout à la selection IN
			for (Layer l : capa.getLayerList()) {
				String name = l.getName();
				if (name != null)
					inputLM.addElement(name);
			}
		} else {
			for (Layer l : capa.getLayerList()) {
				String name = l.getName();
				if (name != null) {
					if (layers.contains(name)) {
						outputLM.addElement(name);
					} else
						inputLM.addElement(name);
				}
			}
		}

		gui.updateUI();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == refresh) {
			doPrepare();
		} else if (source == add) {
			int idx;
			// This moves the selection from input to output and keeps the same index in input, or
			// goes back to 0 when the last item was taken. On an empty list, JList ignores the
			// index. listener must have been set by associer first.
			if ((idx = input.getSelectedIndex()) != -1) {
				outputLM.addElement(inputLM.remove(idx));
				input.setSelectedIndex(idx < inputLM.size() ? idx : 0);
				output.setSelectedIndex(outputLM.size() - 1);
				// The DummyWMSLayer constructor appends the name to layers. No visibility entry is
				// put in state here.
				listener.addWMSLayer(new DummyWMSLayer("" + outputLM.lastElement(), this, layers, state));
			}
		} else if (source == remove) {
			int idx;
			if ((idx = output.getSelectedIndex()) != -1) {
				inputLM.addElement(outputLM.remove(idx));
				output.setSelectedIndex(idx < outputLM.size() ? idx : 0);
				input.setSelectedIndex(inputLM.size() - 1);
				// The listener gets the parent and the name, because this side keeps no reference
				// to the DummyWMSLayer.
				listener.delWMSLayer(this, "" + inputLM.lastElement());
			}
		} else if (source == imgCB) {
			// This also fires while initialize refills the combo box, which is why initialize
			// restores the previous value.
			img = (String) imgCB.getSelectedItem();
		} else if (source == projCB) {
			proj = (String) projCB.getSelectedItem();
		}

		gui.updateUI();
	}

	@Override
	public Component getGUI() {
		gui.updateUI();
		return gui;
	}

	/**
	 * Maps a screen pixel to the matching pixel of the fetched image by linear interpolation over
	 * the current bounds. For example, with lonMin -10, lonMax 10 and a width of 200, lon 5 gives
	 * x = 200*15/20 = 150. For y, with an upper latitude of 50, a lower latitude of 40 and a
	 * height of 100, lat 45 gives 100*(-5)/(-10) = 50. Points outside the image give 0, which is
	 * fully transparent in ARGB.
	 */
	protected int getPixel(int x, int y, Projection p, BufferedImage image) {
		LatLonPoint pt = (LatLonPoint) p.inverse(x, y);
		double lon = pt.getX();
		double lat = pt.getY();
		try {
			return image.getRGB(
					(int) Math.round(image.getMinX() + image.getWidth() * (lon - lonMin) / (lonMax - lonMin)),
					(int) Math.round(image.getMinY() + image.getHeight() * (lat - latMin) / (latMax - latMin)));
		} catch (ArrayIndexOutOfBoundsException e) {
			return 0;
		}
	}

	public OMGraphicList prepare() {
		Projection p = getProjection();
		BufferedImage[] images = getImage(p);

		int w = p.getWidth();
		int h = p.getHeight();
		OMGraphicList omgl = new OMGraphicList();

		if (images == null)
			return omgl;

		if (images.length == 1) {
			BufferedImage image = (BufferedImage) images[0];
			if (image == null)
				return omgl;
			// When the image size differs from the view, it is drawn unprojected at the origin.
			if (w != image.getWidth() || h != image.getHeight()) {
				omgl.add(new OMRaster(0, 0, image));
				omgl.generate(p);
				return omgl;
			}
			BufferedImage pImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			for (int x = 0; x < w; x++) {
				for (int y = 0; y < h; y++)
					pImage.setRGB(x, y, getPixel(x, y, p, image));
			}
			omgl.add(new OMRaster(0, 0, pImage));
		} 
		// two images to project and assemble
		else {
			BufferedImage left = (BufferedImage) images[0],
					right = (BufferedImage) images[1];
			if (left == null || right == null)
				return omgl;
			LatLonPoint ul = (LatLonPoint) p.getUpperLeft();
			LatLonPoint lr = (LatLonPoint) p.getLowerRight();
			// This is the screen x of the 180 degree meridian, taken at the equator.
			int splitX = (int) p.forward(0.0, 180.0).getX();

			// The bounds are reset per half because the last getImagePart call left the right
			// half's values. The latitudes need no reset because both halves were requested with
			// the same ones.
			lonMin = ul.getLongitude();
			lonMax = 180;
			// Each buffer is w wide, but only its own columns are filled, and the rest stays
			// transparent.
			BufferedImage pLeft = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			for (int x = 0; x < splitX; x++) {
				for (int y = 0; y < h; y++)
					pLeft.setRGB(x, y, getPixel(x, y, p, left));
			}

			lonMin = -180;
			lonMax = lr.getLongitude();
			BufferedImage pRight = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			// x - splitX moves the pixel into pRight's own coordinates, since that raster is
			// placed at splitX.
			for (int x = splitX; x < w; x++) {
				for (int y = 0; y < h; y++)
					pRight.setRGB(x - splitX, y, getPixel(x, y, p, right));
			}

			omgl.add(new OMRaster(0, 0, pLeft));
			omgl.add(new OMRaster(splitX, 0, pRight));
		}
		omgl.generate(p);
		return omgl;
	}

	// donner les bons paramètres pour récupérer l'image et
	// la traduire en bufferedimage
	public BufferedImage[] getImage(Projection p) {
	    if (capa == null || wms == null || p == null)
	    	return null;
	    
	    GetMapRequest getMap = wms.createGetMapRequest();
	    LatLonPoint.Double ul = (LatLonPoint.Double) p.getUpperLeft();
	    LatLonPoint.Double lr = (LatLonPoint.Double) p.getLowerRight();
	    // If the 180 degree meridian lies outside the view, one request is enough. Otherwise the
	    // view crosses the antimeridian and is fetched in two parts whose widths match their
	    // screen spans. For example, with a width of 800 and both meridians at x=300, the parts
	    // are 300 and 500 px wide.
	    Point2D longitude180 = p.forward(0.0, 180.0);
	    
	    // doesn't need two images
	    if (longitude180.getX() < 0 || longitude180.getX() > p.getWidth()) {
	    	BufferedImage[] ret = { getImagePart(p, ul, lr, p.getWidth()) };
	    	return ret;
	    } else {
	    	BufferedImage left = getImagePart(p, ul, new LatLonPoint.Double(lr.getLatitude(), 180.0), 
	    			(int) p.forward(0.0, 180.0).getX()),
	    			
	    		right = getImagePart(p, new LatLonPoint.Double(ul.getLatitude(), -180.0), lr, 
	    			p.getWidth() - (int) p.forward(0.0, -180.0).getX());
	    	BufferedImage[] ret = { left, right };
	    	return ret;
	    }
	}
	
	/**
	 * As a side effect, this sets the bounds used later by getPixel.
	 */
	public BufferedImage getImagePart(Projection p, LatLonPoint ul, LatLonPoint lr, int imgWidth) {
		GetMapRequest getMap = wms.createGetMapRequest();
		
		lonMin = ul.getLongitude();
		lonMax = lr.getLongitude();
		latMin = ul.getLatitude();
		latMax = lr.getLatitude();
		
	    // Since latMax holds the lower latitude, the string reads west,south,east,north.
	    String bbox = lonMin + "," + latMax + "," + lonMax + "," + latMin,
	    		height = Integer.toString(p.getHeight()),
	    		width = Integer.toString(imgWidth);

	    getMap.setBBox(bbox);
	    // WMS 1.3.0 reads CRS and 1.1.x reads SRS, so both are sent to reach either version.
	    getMap.setVendorSpecificParameter("CRS", proj);
	    getMap.setVendorSpecificParameter("SRS", proj);
	    getMap.setDimensions(width, height);
	    getMap.setFormat(img);

	    // Only layers marked visible are requested, in list order. WMS draws the first name
	    // bottommost, so moveLayer changes the stacking order. containsKey guards against unboxing
	    // a missing entry.
	    for (String name: layers) {
	    	if (state.containsKey(name) && state.get(name)) {
	    		getMap.addLayer(name, (String) null);
	    	}
	    }
	
	    GetMapResponse getMapResponse = null;
	    try {
	    	getMapResponse = wms.issueRequest(getMap);
	    } catch (NullPointerException ex) {
	    	return null;
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    	return null;
	    }
	    // A non-image answer, such as a service exception, gives null.
	    if (getMapResponse.getContentType().startsWith("image")) {
	    	try {
	    		return ImageIO.read(getMapResponse.getInputStream());
	    	} catch (Exception ex) {
	    		ex.printStackTrace();
	    	}
	    }
	    return null;
	}

	/**
	 * récupère les propriétés relatives à cette instance
	 */
	public void setProperties(String prefix, Properties properties) {
		// initialize runs last because it reads the URL, proj, img and layers read here.
		super.setProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		//recuperer l'URL du server WMS
		wmsURL = properties.getProperty(prefix + urlPropertyString);
		Debug.message("WMSLayer", "[WMSLayer] wmsURL: " + wmsURL + ".");
		
		//récupérer les couches actuellement en cours d'affichage
		String layersStateProp = properties.getProperty(prefix + layersPropertyString);
		Debug.message("WMSLayer", "[WMSLayer] layers: " + layersStateProp + ".");
		
		// s'il y a déjà des couches d'affichées (récupérer la liste)
		if (layersStateProp != null) {
			String[] layersState = layersStateProp.split(";");
			layers = new ArrayList<String>();
			state = new HashMap<String, Boolean>();

			// The value is read as name;flag pairs. For example, "a;true;b;false" gives layers [a,
			// b]. A trailing name without a flag is dropped, and any flag other than "true"
			// (ignoring case) reads as false.
			for (int i = 0; i < layersState.length; i += 2) {
				String name = layersState[i];
				if (i + 1 >= layersState.length)
					break;
				String active = layersState[i + 1];
				layers.add(name);
				state.put(name, Boolean.valueOf(active));
			}
		}

		//récupérer la projection
		proj = properties.getProperty(prefix + projPropertyString);
		Debug.message("WMSLayer", "[WMSLayer] proj: " + proj + ".");
		
		//récupérer le format d'image
		img = properties.getProperty(prefix + imgPropertyString);
		Debug.message("WMSLayer", "[WMSLayer] img: " + img + ".");

		//initialiser la couche wms
		initialize();
	}

	/**
	 * met les propriétés à jour
	 */
	public Properties getProperties(Properties properties) {
		properties = super.getProperties(properties);
		String prefix = PropUtils.getScopedPropertyPrefix(this);

		//URL du serveur
		properties.put(prefix + urlPropertyString, PropUtils.unnull(wmsURL));

		//liste et statut des couches d'affichées
		if (layers != null && state != null) {
			// This writes the same name;flag format with no trailing separator. A missing state
			// entry is written as "null" and reads back as false.
			String layersState = new String();
			Iterator<String> i = layers.iterator();
			while (i.hasNext()) {
				String name = i.next();
				if (i.hasNext())
					layersState += name + ";" + state.get(name) + ";";
				else
					layersState += name + ";" + state.get(name);
			}
			properties.put(prefix + layersPropertyString, layersState);
		}

		//format de géoréférencement
		properties.put(prefix + projPropertyString, PropUtils.unnull(proj));

		//format de l'image
		properties.put(prefix + imgPropertyString, PropUtils.unnull(img));
		return properties;
	}

	public Properties getPropertyInfo(Properties properties) {
		properties = super.getPropertyInfo(properties);
		properties.put(initPropertiesProperty, urlPropertyString);

		PropUtils.setI18NPropertyInfo(i18n, properties, WMSLayer.class, urlPropertyString, "URL", "WMS server",
				"fr.lorvetor.openmap.util.propertyEditor.WMSServerChooserPropertyEditor");

		return properties;
	}

	/**
	 * créer une association avec un WMSListener
	 */
	public void associer(WMSListener l) {
		// The listener is kept even on early return, so the add and remove buttons work later.
		listener = l;

		if (outputLM.isEmpty() || layers == null || state == null)
			return;

		// The copies allow the loop to change layers without a ConcurrentModificationException.
		// Removing each name before the constructor appends it again keeps the original order and
		// avoids duplicates.
		ArrayList<String> layersCopy = new ArrayList<String>(layers);
		HashMap<String, Boolean> stateCopy = new HashMap<String, Boolean>(state);

		for (String name : layersCopy) {
			layers.remove(name);
			DummyWMSLayer newLayer = new DummyWMSLayer(name, this, layers, state);
			listener.addWMSLayer(newLayer);
			// Visibility is restored from the copy only after the listener has received the layer.
			newLayer.setVisible(stateCopy.get(name));
		}
	}
	
	/**
	 * permet de déplacer la priorité d'une couche d'affichage
	 * 
	 * @param name : nom de la couche déplacée
	 * @param offset : déplacement à faire dans la liste des couches
	 */
	public void moveLayer(String name, int offset) {
		// layerIdx + offset must stay within the list, or get throws IndexOutOfBoundsException. An
		// offset of -1 swaps the layer with the previous one.
		int layerIdx = layers.indexOf(name);
		if (layerIdx == -1)
			return;
		String tmp = (String) layers.get(layerIdx + offset);
		layers.set(layerIdx + offset, name);
		layers.set(layerIdx, tmp);
	}
}
