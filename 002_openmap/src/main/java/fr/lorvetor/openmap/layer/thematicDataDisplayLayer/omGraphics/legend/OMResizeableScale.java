/*
 * Draws a map scale bar. It converts its pixel width at the anchor into kilometres through the
 * projection's inverse and a great-circle distance. It then either uses a fixed length per segment
 * or picks a rounded one. The bar is drawn as alternating black and white segments, with a "0"
 * label, an end label and tick lines. init rebuilds all children and must run after a projection
 * is set. It is called again whenever the width or height changes through the spinners or
 * setProperties.
 */
package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.legend;

import com.bbn.openmap.Environment;
import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.ProjMath;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.MouseControlPointsListener;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.omGraphics.Refreshable;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OMResizeableScale extends OMResizeableGroup {

	protected int nbSegs;
	protected double nbKmsPerSeg;
	protected Projection projection;
	/**
	 * Stays true for the scale's whole life, so the segment length is recomputed on every init
	 * even after nbKmsPerSeg has been set.
	 */
	private boolean autoKmsPerSeg;
	private final int defaultWidth = 50;
	private final int defautlHeight = 8;

	public OMResizeableScale(Refreshable r, MouseControlPointsListener ml,
			int x0, int y0, Projection proj) {
		// Four segments with a length of 0 turns on automatic segment length.
		this(r, ml, x0, y0, proj, 4, 0);
	}

	public OMResizeableScale(Refreshable r, MouseControlPointsListener ml,
			int x0, int y0, Projection proj, int nbSegs, int nbKmsPerSeg) {
		super(r, ml, x0, y0, 0, 0, "scale");
		// Without a projection, the segment fields and the default size are left unset.
		if (proj == null) {
			return;
		}
		this.nbSegs = nbSegs;
		this.nbKmsPerSeg = nbKmsPerSeg;
		this.autoKmsPerSeg = nbKmsPerSeg <= 0;
		this.projection = proj;
		width = defaultWidth;
		height = defautlHeight;
	}

	public void init() {
		// Clearing also removes the control points, so they are added back first.
		graphics.clear();
		add(omControlPoints);
		LatLonPoint.Double p1 = (LatLonPoint.Double) projection.inverse(
				xAnchor, yAnchor, new LatLonPoint.Double());
		LatLonPoint.Double p2 = (LatLonPoint.Double) projection.inverse(
				xAnchor + width, yAnchor, new LatLonPoint.Double());
		double widthInKm = Length.KM.fromRadians(GreatCircle.sphericalDistance(
				ProjMath.degToRad(p1.getLatitude()),
				ProjMath.degToRad(p1.getLongitude()),
				ProjMath.degToRad(p2.getLatitude()),
				ProjMath.degToRad(p2.getLongitude())));
		// Uses the unrounded pixel width, so later segment lengths convert to pixels at the true
		// map scale.
		double nbPixelsPerKM = width / widthInKm;
		if (autoKmsPerSeg || nbKmsPerSeg <= 0f) {
			// round the width down to its leading digit and pick a segment count dividing it
			double p = Math.pow(10.0, (int) Math.floor(Math.log10(widthInKm)));
			// The leading digit picks the segment count. For example, 37.4 km gives p=10 and digit
			// 3, which means 3 segments of 10 km. 8.2 km gives p=1 and digit 8, which means 4
			// segments of 2 km. Any other value falls to default and keeps the previous nbSegs.
			switch ((int) (widthInKm / p)) {
			case 0:
				nbSegs = 1;
				break;
			case 1:
				nbSegs = 2;
				break;
			case 2:
				nbSegs = 2;
				break;
			case 3:
				nbSegs = 3;
				break;
			case 4:
				nbSegs = 4;
				break;
			case 5:
				nbSegs = 5;
				break;
			case 6:
				nbSegs = 6;
				break;
			case 7:
				nbSegs = 2;
				break;
			case 8:
				nbSegs = 4;
				break;
			case 9:
				nbSegs = 2;
				break;
			default:
				break;
			}
			double roundedWidthInKm = p * (int) (widthInKm / p);
			nbKmsPerSeg = roundedWidthInKm / nbSegs;
		}
		// The pixel count is truncated, so the bar can be shorter than width. For example, 50 px
		// over 37.4 km is about 1.34 px/km, so a 10 km segment takes 13 px and three of them take
		// 39 px.
		int nbPixelsPerSeg = (int) (nbKmsPerSeg * nbPixelsPerKM);
		int x = xAnchor;
		// The labels and end ticks reach up from the bar's top edge at yAnchor by half the bar
		// height.
		int y1 = yAnchor - height / 2;
		int x0 = x;
		add(new OMResizeableText(refreshable, ml, x, y1, "0", 1,
				"0", false));
		add(new OMResizeableLine(refreshable, null, x, yAnchor, x, y1));
		for (int i = 0; i < nbSegs; ++i) {
			add(new OMResizeableRect(refreshable, null, x, yAnchor,
					nbPixelsPerSeg, height, (i % 2 == 0) ? Color.black
							: Color.white));
			x += nbPixelsPerSeg;
		}
		// Lengths under 1 km show in metres. For example, 3 segments of 0.2 km truncate to 0 km,
		// so the label reads "600 m".
		int tmaxKm = (int) (nbSegs * nbKmsPerSeg);
		String stringTmaxKm = tmaxKm > 0 ? String.format("%d km", tmaxKm)
				: String.format("%d m", (int) (1000 * nbSegs * nbKmsPerSeg));
		add(new OMResizeableText(refreshable, ml, x, y1, stringTmaxKm,
				1, "max", false));
		add(new OMResizeableLine(refreshable, null, x, yAnchor, x, y1));
		setName("Scale");
		setVisible(getVisible());
		Debug.message(
				"OMResizeableScale",
				"OMResizeableScale: " + width + " pixels => " + widthInKm
						+ " km " + nbPixelsPerKM + " px/km, " + nbSegs
						+ " segments of " + nbKmsPerSeg + " km, pixels [" + x0
						+ ", " + x + "]");
		
	}

	/**
	 * Brings width and height back inside the spinner bounds, because SpinnerNumberModel throws
	 * IllegalArgumentException when its starting value is outside min..max.
	 */
	private void fitWidthAndHeight() {
		if ((width < 1) || (width > 500)) {
			width = defaultWidth;
		}
		if ((height < 1) || (height > 50)) {
			height = defautlHeight;
		}
	}

	/**
	 * The scale is not resized by dragging; its size changes only through the GUI spinners or
	 * properties.
	 */
	@Override
	public void extend(int dw, int dh) {
	}

	@Override
	public JComponent getGUI() {

		JPanel gui = new JPanel();

		gui.add(getToolGUI());
		JLabel visibleLabel = new JLabel(Environment.getI18n().get(this,
				"title", "Scale"));
		gui.add(visibleLabel);
		gui.add(Box.createRigidArea(new Dimension(50, 20)));
		fitWidthAndHeight();
		JSpinner spWidth = new JSpinner(new SpinnerNumberModel(width, 1, 500, 1));
		JSpinner spHeight = new JSpinner(
				new SpinnerNumberModel(height, 1, 50, 1));
		// Each spinner change rebuilds the whole bar at the new size, then repaints.
		spHeight.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				SpinnerModel spm = (SpinnerModel) ((JSpinner) ce.getSource())
						.getModel();
				height = ((Integer) spm.getValue()).intValue();
				init();
				refreshGraphics();
			}
		});
		spWidth.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				SpinnerModel spm = (SpinnerModel) ((JSpinner) ce.getSource())
						.getModel();
				width = ((Integer) spm.getValue()).intValue();
				init();
				refreshGraphics();
			}
		});
		gui.add(new JLabel(Environment.getI18n().get(this, "height", "H")));
		gui.add(spHeight);
		gui.add(Box.createRigidArea(new Dimension(20, 20)));
		gui.add(new JLabel(Environment.getI18n().get(this, "width", "W")));
		gui.add(spWidth);
		return gui;
	}

	/**
	 * Values read from properties are clamped before init, so an out-of-range width or height
	 * falls back to the defaults.
	 */
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		height = PropUtils.intFromProperties(properties, prefix
				+ "height", height);
		width = PropUtils.intFromProperties(properties, prefix
				+ "width", width);
		fitWidthAndHeight();
		init();
	}

	/**
	 * Only width and height are saved; the segment settings are recomputed on init.
	 */
	public Properties getProperties(String prefix, Properties properties) {
		if (properties == null) {
			properties = new Properties();
		}
		properties = super.getProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);
		properties.put(prefix + "width", String.valueOf(width));
		properties
				.put(prefix + "height", String.valueOf(height));
		return properties;
	}
}
