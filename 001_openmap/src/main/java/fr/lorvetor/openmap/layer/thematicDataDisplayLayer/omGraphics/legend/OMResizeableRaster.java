/*
 * Shows an image file as a movable legend element whose path can be changed from a GUI panel or
 * from properties. Setting the path reloads the icon into the raster and asks the refreshable to
 * redraw. The path is stored under the scoped key imagePath, and the file panel reports changes
 * back through reloadFromGUI.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.omGraphics.OMRaster;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.event.GUIChangeEvent;
import fr.lorvetor.openmap.event.GUIChangeListener;
import fr.lorvetor.openmap.gui.FileNamePanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlNPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.OMControlPoint;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.propertyEditor.FileTypeDescription;

import java.awt.Color;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OMResizeableRaster extends OMResizeableGraphic
	implements GUIChangeListener {
	
	OMRaster omRaster;
	String imagePath;
	
	public static final String IMAGEPATH_PROPERTY_STRING = "imagePath";
	
	public OMResizeableRaster(
			Refreshable r, MouseControlPointsListener ml,
			int x, int y, String imagePath, String nameForGUI) {
		super(r, ml, nameForGUI);
		this.imagePath = imagePath;
		ImageIcon icon = Util.loadIcon(imagePath);
		// The raster's top is placed one icon height above y, so the given y is the image's bottom
		// edge.
		omRaster = new OMRaster(x, y - icon.getIconHeight(), icon);
		// The control point sits on the image centre, with each coordinate clamped to at least 10.
		addOMControlPoint(new OMControlNPoint(
				Math.max(10, x + icon.getIconWidth() / 2),
				Math.max(10,  y - icon.getIconHeight() / 2),
				4, Color.yellow, Color.red,
				refreshable.getMapBean()));
		add(omRaster);
	}

	@Override
	public void translate(int dx, int dy) {
		// The raster and its control points move by the same delta, so the handle stays on the
		// image.
		omRaster.setX(omRaster.getX() + dx);
		omRaster.setY(omRaster.getY() + dy);
		for (int i = 0; i < omControlPoints.size(); i++) {
			((OMControlPoint)omControlPoints.getOMGraphicAt(i)).translate(dx, dy);
		}
	}

	@Override
	public void extend(int dw, int dh) {
	}

	@Override
	public int getXAnchor() {
		return omRaster.getX();
	}

	@Override
	public int getYAnchor() {
		return omRaster.getY();
	}

	@Override
	public int getWidth() {
		return omRaster.getWidth();
	}

	@Override
	public int getHeight() {
		return omRaster.getHeight();
	}
	
	public void setImagePath(String path) {
		this.imagePath = path;
		setImageIcon(Util.loadIcon(path));
		// A refresh is requested after the icon is swapped, so the new image gets drawn.
		refreshable.refreshInteractiveGraphics();
	}
	
	public void setImageIcon(ImageIcon icon) {
		omRaster.setImageIcon(icon);
	}

	private FileNamePanel imgFilePanel;
	
	public JComponent getGUI() {
		JPanel p = new JPanel();
		JComponent tg = getToolGUI();
		p.add(tg);
		JLabel lab = new JLabel(getName());
		lab.setToolTipText(getName());
		p.add(lab);
		// The panel accepts names ending in png, jpg, gif, bmp or svg and reports changes to this
		// object. It is kept in a field so reloadFromGUI can recognise it.
		imgFilePanel = new FileNamePanel(
			FileTypeDescription.IMG_DESCRIPTION, imagePath,
			"(.*)\\.(png|jpg|gif|bmp|svg)", this);
		p.add(imgFilePanel);
		return p;
	}

	public void reloadFromGUI(GUIChangeEvent event) {
		Object source = event.getSource();
		// Events from any other source are ignored, and the panel field stays null until getGUI
		// has run.
		if (source == imgFilePanel) {
			final String imgFile = imgFilePanel.getFilePath();
			setImagePath(imgFile);
		}
	}
	
	public void setProperties(String prefix, Properties props) {
	    super.setProperties(prefix, props);
	    prefix = PropUtils.getScopedPropertyPrefix(prefix);
	    // The current path is the default, so a missing key keeps the same image but still reloads
	    // it and triggers a refresh.
	    setImagePath(props.getProperty(prefix + IMAGEPATH_PROPERTY_STRING, imagePath));
	}

    public Properties getProperties(String prefix, Properties props) {
    	super.getProperties(prefix, props);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		props.put(prefix + IMAGEPATH_PROPERTY_STRING, imagePath);
		return props;
    }

}
