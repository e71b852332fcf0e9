/*
 * Draws a latitude/longitude grid as an OpenMap layer, with lines at a fixed degree step and every
 * Nth line promoted to a second or third visual level with its own colour and optional label.
 * Settings come from properties or from the Swing panel built by getGUI, whose controls write the
 * fields directly and call refreshGraphics, which runs doPrepare and so prepare. prepare reads the
 * stored projection, clamps latitudes to ±80, splits views that cross the 180° meridian, and
 * builds parallels, meridians and labels into a generated OMGraphicList. projectionChanged stores
 * each new projection, records whether it is cylindrical, and starts that rebuild. Colours live on
 * the Colors enum constants, so every instance of the layer shares them.
 */
package fr.lorvetor.openmap.layer;

import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.layer.OMGraphicHandlerLayer;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMPoly;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Cylindrical;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.gui.ThemaMapColorChooser;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The layer is itself the ActionListener for the colour buttons; each button's action command is
 * the name of a Colors constant.
 */
public class GraticuleLayer extends OMGraphicHandlerLayer implements ActionListener {

	final static public String equatorCmd = "equatorCmd";
	final static public String graticuleCmd = "graticuleCmd";

	/**
	 * Degrees between neighbouring level-1 lines. The loops only run while the step is above zero,
	 * so a step of 0 leaves just the equator, 0° and 180° lines.
	 */
	private float latStep = 1.f, lonStep = 1.f;
	/**
	 * Every Nth line, counted outward from the equator or the 0° meridian, is promoted to level 2
	 * or 3; 0 turns that level off. With lonStep 1, 5 and 10 as here, 5°, 15° … are level 2 and
	 * 10°, 20° … are level 3, because level 3 is tested last and wins.
	 */
	private int intervalLevel2Lat = 0, intervalLevel3Lat = 0, intervalLevel2Lon = 5, intervalLevel3Lon = 10;

	/**
	 * Built only by setFontSize, which setProperties always calls, and passed unchanged to each
	 * label.
	 */
	protected Font font = null;
	protected int fontSize = 10;
	/**
	 * Each flag says whether lines of that level get a label. When a key is missing, setProperties
	 * falls back to these defaults rather than to the current value.
	 */
	protected boolean defaultShowRuler3 = false, showRuler3 = defaultShowRuler3;
	protected boolean defaultShowRuler2 = false, showRuler2 = defaultShowRuler2;
	protected boolean defaultShowRuler1 = true, showRuler1 = defaultShowRuler1;
	/**
	 * Pixel offsets handed to OMText, applied to the label's projected position.
	 */
	protected int latLabelXoffset = 2, latLabelYoffset = -2, lonLabelXoffset = 2, lonLabelYoffset = -5;


	public static final String LatStepProperty = "latStep";
	public static final String LonStepProperty = "lonStep";
	public static final String IntervalLevel2LatProperty = "intervalLevel2Lat";
	public static final String IntervalLevel3LatProperty = "intervalLevel3Lat";
	public static final String IntervalLevel2LonProperty = "intervalLevel2Lon";
	public static final String IntervalLevel3LonProperty = "intervalLevel3Lon";

	public static final String LatLabelXoffsetProperty = "latLabelXoffset";
	public static final String LatLabelYoffsetProperty = "latLabelYoffset";
	public static final String LonLabelXoffsetProperty = "lonLabelXoffset";
	public static final String LonLabelYoffsetProperty = "lonLabelYoffset";

	public static final String ThresholdProperty = "threshold";
	public static final String FontSizeProperty = "fontSize";
	public static final String ShowRuler3Property = "showRuler3";
	public static final String ShowRuler2Property = "showRuler2";
	public static final String ShowRuler1Property = "showRuler1";

	/**
	 * Each constant's name is used as the property key suffix, the label in the GUI and the button
	 * action command. The colour field stays null until setProperties or the colour chooser sets
	 * it.
	 */
	enum Colors {
		level1Color("b2ffffff"), equatorColor("c1d68171"), level2Color("94787878"), dateLineColor("ff000099"), level3Color("97323232"), textColor("999999");

		final String defaultValue;

		private Color color;

		Colors(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		public Color getColor() {
			return color;
		}

		public void setColor(Color color) {
			this.color = color;
		}
	};

	void setShowRuler1(boolean s) {
		showRuler1 = s;
	}

	void setShowRuler2(boolean s) {
		showRuler2 = s;
	}

	void setShowRuler3(boolean s) {
		showRuler3 = s;
	}

	/**
	 * Rebuilds the font every time; the new size appears only once the graphics are built again.
	 */
	void setFontSize(int s) {
		fontSize = s;
		font = new Font("Helvetica", Font.PLAIN, fontSize);
	}

	/**
	 * True for Cylindrical projections. It selects straight instead of rhumb or great-circle line
	 * types and picks how constructLabel pins labels to the screen edge.
	 */
	protected boolean boxy;

	public GraticuleLayer() {
		super();
		// Assumed cylindrical until a projection arrives and sets it properly.
		boxy = true;
		setName("Graticule");
	}

	/**
	 * Numeric settings fall back to their current values, colours to each constant's default
	 * string, and the ruler flags to their defaults.
	 */
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		latStep = PropUtils.floatFromProperties(properties, prefix + LatStepProperty, latStep);
		lonStep = PropUtils.floatFromProperties(properties, prefix + LonStepProperty, lonStep);

		intervalLevel2Lat = PropUtils.intFromProperties(properties, prefix + IntervalLevel2LatProperty, intervalLevel2Lat);
		intervalLevel3Lat = PropUtils.intFromProperties(properties, prefix + IntervalLevel3LatProperty, intervalLevel3Lat);
		intervalLevel2Lon = PropUtils.intFromProperties(properties, prefix + IntervalLevel2LonProperty, intervalLevel2Lon);
		intervalLevel3Lon = PropUtils.intFromProperties(properties, prefix + IntervalLevel3LonProperty, intervalLevel3Lon);

		latLabelXoffset = PropUtils.intFromProperties(properties, prefix + LatLabelXoffsetProperty, latLabelXoffset);
		latLabelYoffset = PropUtils.intFromProperties(properties, prefix + LatLabelYoffsetProperty, latLabelYoffset);
		lonLabelXoffset = PropUtils.intFromProperties(properties, prefix + LonLabelXoffsetProperty, lonLabelXoffset);
		lonLabelYoffset = PropUtils.intFromProperties(properties, prefix + LonLabelYoffsetProperty, lonLabelYoffset);

		// Looked up under the constant's name, e.g. prefix + "level1Color".
		for (Colors c : Colors.values())
			c.setColor(PropUtils.parseColorFromProperties(properties, prefix + c.toString(), c.defaultValue, true));

		setFontSize(PropUtils.intFromProperties(properties, prefix + FontSizeProperty, fontSize));

		showRuler1 = PropUtils.booleanFromProperties(properties, prefix + ShowRuler1Property, defaultShowRuler1);
		showRuler2 = PropUtils.booleanFromProperties(properties, prefix + ShowRuler2Property, defaultShowRuler2);
		showRuler3 = PropUtils.booleanFromProperties(properties, prefix + ShowRuler3Property, defaultShowRuler3);
	}

	/**
	 * Writes back the same keys that setProperties reads, so saved properties can be loaded again.
	 */
	public Properties getProperties(Properties props) {
		props = super.getProperties(props);

		String prefix = PropUtils.getScopedPropertyPrefix(this);

		props.put(prefix + LatStepProperty, Float.toString(latStep));
		props.put(prefix + LonStepProperty, Float.toString(lonStep));
		props.put(prefix + IntervalLevel2LatProperty, Integer.toString(intervalLevel2Lat));
		props.put(prefix + IntervalLevel3LatProperty, Integer.toString(intervalLevel3Lat));
		props.put(prefix + IntervalLevel2LonProperty, Integer.toString(intervalLevel2Lon));
		props.put(prefix + IntervalLevel3LonProperty, Integer.toString(intervalLevel3Lon));

		props.put(prefix + LatLabelXoffsetProperty, Integer.toString(latLabelXoffset));
		props.put(prefix + LatLabelYoffsetProperty, Integer.toString(latLabelYoffset));
		props.put(prefix + LonLabelXoffsetProperty, Integer.toString(lonLabelXoffset));
		props.put(prefix + LonLabelYoffsetProperty, Integer.toString(lonLabelYoffset));

		for (Colors c : Colors.values())
			props.put(prefix + c.toString(), c.getColor() == null ? c.defaultValue : Integer.toHexString(c.getColor().getRGB()));

		props.put(prefix + FontSizeProperty, Integer.toString(fontSize));
		props.put(prefix + ShowRuler1Property, Boolean.toString(showRuler1));
		props.put(prefix + ShowRuler2Property, Boolean.toString(showRuler2));
		props.put(prefix + ShowRuler3Property, Boolean.toString(showRuler3));
		return props;
	}

	/**
	 * Adds an initProperties entry with an empty value; no descriptions of this layer's own keys
	 * are added.
	 */
	public Properties getPropertyInfo(Properties list) {
		list = super.getPropertyInfo(list);

		list.put("initProperties", "");

		return list;
	}

	/**
	 * Builds four titled panels side by side: latitude lines, longitude lines, colours and labels.
	 * Each call makes new widgets seeded from the current field values, and every control writes
	 * its field at once and asks for a redraw.
	 */
	public Component getGUI() {
		JPanel gui = new JPanel(new BorderLayout());

		Box boxConf = Box.createHorizontalBox();

		ThematicConfPanel tcpLatLine = ThematicConfPanel.createVerticalThematicConfPanel("Latitude Lines preferences");
		ThematicConfPanel tcpLonLine = ThematicConfPanel.createVerticalThematicConfPanel("Longitude Lines preferences");
		ThematicConfPanel tcpColors = ThematicConfPanel.createVerticalThematicConfPanel("Colors preferences");
		ThematicConfPanel tcpLabel = ThematicConfPanel.createVerticalThematicConfPanel("Labels preferences");

		// Double-valued model from 0 to 90 in 0.1 steps. The value is read back through toString
		// so that any Number type parses to a float.
		JSpinner latSpinner = new JSpinner(new SpinnerNumberModel(latStep, 0.0, 90.0, 0.1f));
		latSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				JSpinner sp = ((JSpinner) ce.getSource());
				latStep = Float.parseFloat(sp.getValue().toString());
				refreshGraphics();
			}
		});

		// The range starts at 0, which turns the level off, as the modulo tests in
		// constructGraticuleLines require.
		JSpinner intervalLevel2LatSpinner = new JSpinner(new SpinnerNumberModel(intervalLevel2Lat, 0, 100, 1));
		intervalLevel2LatSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				JSpinner sp = ((JSpinner) ce.getSource());
				intervalLevel2Lat = Integer.parseInt(sp.getValue().toString());
				refreshGraphics();
			}
		});


		JSpinner intervalLevel3LatSpinner = new JSpinner(new SpinnerNumberModel(intervalLevel3Lat, 0, 100, 1));
		intervalLevel3LatSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				JSpinner sp = ((JSpinner) ce.getSource());
				intervalLevel3Lat = Integer.parseInt(sp.getValue().toString());
				refreshGraphics();
			}
		});

		JPanel wrap;
		Box spinnersLineBox = Box.createVerticalBox();
		wrap = new JPanel();
		wrap.add(new JLabel("Level 1 latitude step"));
		wrap.add(latSpinner);
		wrap.add(new JLabel(" degrees"));
		spinnersLineBox.add(wrap);

		wrap = new JPanel();
		wrap.add(new JLabel("Level 2 lines every "));
		wrap.add(intervalLevel2LatSpinner);
		wrap.add(new JLabel("lines"));
		spinnersLineBox.add(wrap);

		wrap = new JPanel();
		wrap.add(new JLabel("Level 3 lines every "));
		wrap.add(intervalLevel3LatSpinner);
		wrap.add(new JLabel("lines"));
		spinnersLineBox.add(wrap);

		tcpLatLine.setContent(spinnersLineBox);

		boxConf.add(tcpLatLine);

		JSpinner lonSpinner = new JSpinner(new SpinnerNumberModel(lonStep, 0.0, 180.0, 0.1f));
		lonSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				JSpinner sp = ((JSpinner) ce.getSource());
				lonStep = Float.parseFloat(sp.getValue().toString());
				refreshGraphics();
			}
		});

		JSpinner intervalLevel2LonSpinner = new JSpinner(new SpinnerNumberModel(intervalLevel2Lon, 0, 100, 1));
		intervalLevel2LonSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				JSpinner sp = ((JSpinner) ce.getSource());
				intervalLevel2Lon = Integer.parseInt(sp.getValue().toString());
				refreshGraphics();
			}
		});

		JSpinner intervalLevel3LonSpinner = new JSpinner(new SpinnerNumberModel(intervalLevel3Lon, 0, 100, 1));
		intervalLevel3LonSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				JSpinner sp = ((JSpinner) ce.getSource());
				intervalLevel3Lon = Integer.parseInt(sp.getValue().toString());
				refreshGraphics();
			}
		});

		spinnersLineBox = Box.createVerticalBox();

		wrap = new JPanel();
		wrap.add(new JLabel("Level 1 longitude step"));
		wrap.add(lonSpinner);
		wrap.add(new JLabel(" degrees"));
		spinnersLineBox.add(wrap);

		wrap = new JPanel();
		wrap.add(new JLabel("Level 2 lines every "));
		wrap.add(intervalLevel2LonSpinner);
		wrap.add(new JLabel("lines"));
		spinnersLineBox.add(wrap);

		wrap = new JPanel();
		wrap.add(new JLabel("Level 3 lines every "));
		wrap.add(intervalLevel3LonSpinner);
		wrap.add(new JLabel("lines"));
		spinnersLineBox.add(wrap);

		tcpLonLine.setContent(spinnersLineBox);

		boxConf.add(tcpLonLine);

		JPanel boxColorsButtons = new JPanel();
		// Three rows of four cells hold the six colours, each as a label cell plus a button cell.
		boxColorsButtons.setLayout(new GridLayout(3, 4));

		for (Colors c : Colors.values()) {
			JPanel p = new JPanel();
			p.add(new JLabel(c.toString()));
			boxColorsButtons.add(p);
			boxColorsButtons.add(new PropertyColorButton(c));
		}

		tcpColors.setContent(boxColorsButtons);

		// The colour panel starts collapsed; the others start open.
		tcpColors.collapse();

		boxConf.add(tcpColors);

		Box boxLabel = Box.createVerticalBox();

		final JCheckBox cbShowRuler1 = new JCheckBox("1");
		cbShowRuler1.setSelected(showRuler1);
		final JCheckBox cbShowRuler2 = new JCheckBox("2");
		cbShowRuler2.setSelected(showRuler2);
		final JCheckBox cbShowRuler3 = new JCheckBox("3");
		cbShowRuler3.setSelected(showRuler3);

		// A single listener for all three boxes, so any click copies every box's state into the
		// flags.
		ActionListener cbActionListener = new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				setShowRuler1(cbShowRuler1.isSelected());
				setShowRuler2(cbShowRuler2.isSelected());
				setShowRuler3(cbShowRuler3.isSelected());

				refreshGraphics();

			}
		};

		cbShowRuler1.addActionListener(cbActionListener);
		cbShowRuler2.addActionListener(cbActionListener);
		cbShowRuler3.addActionListener(cbActionListener);

		// Font sizes from 0 to 40 points; setFontSize is used so the Font object is rebuilt.
		JSpinner fontSizeSpinner = new JSpinner(new SpinnerNumberModel(fontSize, 0, 40, 1));
		fontSizeSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				JSpinner sp = ((JSpinner) ce.getSource());
				setFontSize(Integer.parseInt(sp.getValue().toString()));
				refreshGraphics();
			}
		});

		JSpinner latLabelXoffsetSpinner = new JSpinner(new SpinnerNumberModel(latLabelXoffset, -99, 99, 1));
		latLabelXoffsetSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				JSpinner sp = ((JSpinner) ce.getSource());
				latLabelXoffset = Integer.parseInt(sp.getValue().toString());
				refreshGraphics();
			}
		});
		JSpinner latLabelYoffsetSpinner = new JSpinner(new SpinnerNumberModel(latLabelYoffset, -99, 99, 1));
		latLabelYoffsetSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				JSpinner sp = ((JSpinner) ce.getSource());
				latLabelYoffset = Integer.parseInt(sp.getValue().toString());
				refreshGraphics();
			}
		});

		JSpinner lonLabelXoffsetSpinner = new JSpinner(new SpinnerNumberModel(lonLabelXoffset, -99, 99, 1));
		lonLabelXoffsetSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				JSpinner sp = ((JSpinner) ce.getSource());
				lonLabelXoffset = Integer.parseInt(sp.getValue().toString());
				refreshGraphics();
			}
		});
		JSpinner lonLabelYoffsetSpinner = new JSpinner(new SpinnerNumberModel(lonLabelYoffset, -99, 99, 1));
		lonLabelYoffsetSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				JSpinner sp = ((JSpinner) ce.getSource());
				lonLabelYoffset = Integer.parseInt(sp.getValue().toString());
				refreshGraphics();
			}
		});

		wrap = new JPanel();
		wrap.add(new JLabel("Label lines level"));
		wrap.add(cbShowRuler1);
		wrap.add(cbShowRuler2);
		wrap.add(cbShowRuler3);
		boxLabel.add(wrap);

		wrap = new JPanel();
		wrap.add(new JLabel("Lat label offset"));
		wrap.add(new JLabel("x"));
		wrap.add(latLabelXoffsetSpinner);
		wrap.add(new JLabel(" y "));
		wrap.add(latLabelYoffsetSpinner);
		boxLabel.add(wrap);

		wrap = new JPanel();
		wrap.add(new JLabel("Lon label offset"));
		wrap.add(new JLabel("x"));
		wrap.add(lonLabelXoffsetSpinner);
		wrap.add(new JLabel(" y "));
		wrap.add(lonLabelYoffsetSpinner);
		boxLabel.add(wrap);

		wrap = new JPanel();
		wrap.add(new JLabel("Font Size"));
		wrap.add(fontSizeSpinner);
		boxLabel.add(wrap);

		tcpLabel.setContent(boxLabel);
		boxConf.add(tcpLabel);

		gui.add(boxConf, BorderLayout.WEST);
		return gui;
	}

	/**
	 * Renders into a caller-supplied Graphics. It rebuilds the list synchronously, and only when
	 * the given projection differs from the stored one. A clone is stored so later changes to the
	 * caller's projection do not change this layer's copy.
	 */
	public synchronized void renderDataForProjection(Projection proj, Graphics g) {
		if (proj == null) {
			Debug.error("GraticuleLayer.renderDataForProjection: null projection!");
			return;
		}
		if (!proj.equals(getProjection())) {
			setProjection(proj.makeClone());
			boxy = proj instanceof Cylindrical;
			setList(constructGraticuleLines());
		}

		paint(g);
	}

	/**
	 * A null result from setProperties(e) leads only to a repaint of the existing graphics, with
	 * no rebuild.
	 */
	public void projectionChanged(ProjectionEvent e) {
		Projection proj = setProjection(e);
		if (proj == null) {
			repaint();
			return;
		}
		boxy = proj instanceof Cylindrical;
		// Drops the old graphics so lines for the previous view are not painted before doPrepare
		// finishes the rebuild.
		setList(null);
		doPrepare();
	}

	/**
	 * Run through doPrepare; the returned list becomes the layer's graphics. Both it and
	 * renderDataForProjection lock this layer, so the shared point field is never used by two
	 * builds at once.
	 */
	public synchronized OMGraphicList prepare() {
		return constructGraticuleLines();
	}

	/**
	 * Returns an empty list when no projection is set yet. Otherwise it takes the corner
	 * coordinates, clamps latitudes, and builds one list, or two when the view wraps.
	 */
	protected OMGraphicList constructGraticuleLines() {
		OMGraphicList newgraphics = new OMGraphicList();
		Projection projection = getProjection();
		if (projection == null) {
			return newgraphics;
		}

		/*
		 * Current values around edge
		 */
		Point2D ul = projection.getUpperLeft();
		Point2D lr = projection.getLowerRight();
		float left = (float) ul.getX();
		float right = (float) lr.getX();
		float up = (float) ul.getY();
		float down = (float) lr.getY();

		/*
		 * Handle polar views
		 */
		if (up > 80) {
			up = 80;
		}
		if (down > 80) {
			down = 80;
		}
		if (up < -80) {
			up = -80;
		}
		if (down < -80) {
			down = -80;
		}

		// left > right means the view crosses 180°: left 170, right -170 gives 170..180 and
		// -180..-170 as two nested lists. Corners within 1° of each other are treated as a
		// full-world view and split the same way.
		if (left > right || Math.abs(left - right) < 1) {
			newgraphics.add(constructGraticuleLines(up, down, left, 180));
			newgraphics.add(constructGraticuleLines(up, down, -180, right));
		} else {
			newgraphics = constructGraticuleLines(up, down, left, right);
		}

		if (Debug.debugging("graticule")) {
			Debug.output("GraticuleLayer.constructGraticuleLines(): constructed " + newgraphics.size() + " graticule lines");
		}

		return newgraphics;
	}

	/**
	 * Builds a parallel as lat/lon pairs, adding points at -90, 0 and 90 wherever they fall
	 * between left and right, so that within -180..180 no segment spans more than 90°. The first
	 * pass counts the points and the second fills them in the same order, so the two must stay in
	 * step. For example, left -170 and right 100 give 5 points: -170, -90, 0, 90, 100.
	 */
	private OMPoly constructParrallelLine(float left, float right, float lat, Color color) {
		int nbPoints = 1; /* previous point */
		if (left < -90) {
			if (right > -90)
				nbPoints++;
			if (right > 0)
				nbPoints++;
			if (right > 90)
				nbPoints++;
		} else if (left < 0) {
			if (right > 0)
				nbPoints++;
			if (right > 90)
				nbPoints++;
		} else if (left < 90) {
			if (right > 90)
				nbPoints++;
		}
		nbPoints++; /* next point */

		double llp[] = new double[nbPoints * 2];
		int nbp = 0;
		llp[nbp++] = lat;
		llp[nbp++] = left;

		if (left < -90) {
			if (right > -90) {
				llp[nbp++] = lat;
				llp[nbp++] = -90;
			}
			if (right > 0) {
				llp[nbp++] = lat;
				llp[nbp++] = 0;
			}
			if (right > 90) {
				llp[nbp++] = lat;
				llp[nbp++] = 90;
			}
		} else if (left < 0) {
			if (right > 0) {
				llp[nbp++] = lat;
				llp[nbp++] = 0;
			}
			if (right > 90) {
				llp[nbp++] = lat;
				llp[nbp++] = 90;
			}
		} else if (left < 90) {
			if (right > 90) {
				llp[nbp++] = lat;
				llp[nbp++] = 90;
			}
		}

		llp[nbp++] = lat;
		llp[nbp++] = right;

		// Cylindrical views join the points with straight lines; other views follow rhumb lines so
		// the parallel keeps a constant latitude.
		OMPoly line = new OMPoly(llp, OMGraphic.DECIMAL_DEGREES, (boxy) ? OMGraphic.LINETYPE_STRAIGHT : OMGraphic.LINETYPE_RHUMB);
		line.setLinePaint(color);
		return line;
	}

	/**
	 * A scratch Point reused by constructLabel for forward projection instead of allocating one
	 * per label.
	 */
	private java.awt.Point point = new java.awt.Point();

	/**
	 * Builds a meridian from up to down. An extra point at latitude 0 is added only when up is
	 * negative and down positive; otherwise there are two points.
	 */
	protected OMPoly constructMeridianLine(float up, float down, float lon, Color color) {
		double[] llp;
		if (up < 0 && down > 0) {
			llp = new double[6];
			llp[2] = 0;
			llp[3] = lon;
			llp[4] = down;
			llp[5] = lon;
		} else {
			llp = new double[4];
			llp[2] = down;
			llp[3] = lon;
		}
		llp[0] = up;
		llp[1] = lon;

		OMPoly line = new OMPoly(llp, OMGraphic.DECIMAL_DEGREES, (boxy) ? OMGraphic.LINETYPE_STRAIGHT : OMGraphic.LINETYPE_GREATCIRCLE);
		line.setLinePaint(color);

		return line;
	}

	/**
	 * Formats t as a whole number when its fractional part is within 0.1, otherwise with one
	 * decimal. For example 45.05 gives "45", -0.05 gives "0", 2.5 gives "2.5", and 12.95 gives
	 * "13.0" because its remainder is 0.95.
	 */
	protected OMText constructLabel(float lat, float lon, float t, int xoffset, int yoffset, boolean meridian, float stepSize, int justify) {
		String text;

		if (Math.abs(t % 1) <= .1) {
			text = Integer.toString((int) t);
		} else {
			text = String.format("%.1f", t);
		}

		Projection projection = getProjection();

		LatLonPoint llpoint;

		// In cylindrical views the point is projected, moved to the bottom edge (meridian labels)
		// or the left edge (parallel labels), then turned back into lat/lon. This keeps labels on
		// the screen edge.
		if (boxy) {
			projection.forward(lat, lon, point);

			if (meridian) {
				point.y = projection.getHeight();
			} else {
				point.x = 0;
			}

			llpoint = (LatLonPoint) projection.inverse(point.x, point.y, new LatLonPoint.Double());
		} else {
			// In other views the label starts at the given point and its latitude is raised by
			// stepSize, at least 0.1, until its projected y is no longer below the screen height.
			llpoint = new LatLonPoint.Double(lat, lon);

			if (stepSize < .1) {
				stepSize = .1f;
			}

			while (projection.forward(llpoint).getY() > projection.getHeight()) {
				llpoint.setLatitude(llpoint.getY() + stepSize);
			}
		}

		// Carries the lat/lon position plus pixel offsets and justification; the text uses the
		// shared textColor.
		OMText omText = new OMText(llpoint.getY(), llpoint.getX(), xoffset, yoffset, text, font, justify);
		omText.setLinePaint(Colors.textColor.getColor());

		return omText;
	}

	/**
	 * Builds one span without wrapping. The equator comes first, then the north and south
	 * parallels, then the 0° and 180° meridians in dateLineColor, then the east and west
	 * meridians. The index i counts lines out from 0 so each level repeats at the same interval in
	 * both directions.
	 */
	protected OMGraphicList constructGraticuleLines(float up, float down, float left, float right) {
		OMGraphicList lines = new OMGraphicList();

		Projection projection = getProjection();

		Color color;
		boolean showRuler;
		int i;

		// Drawn only when the view straddles latitude 0. It gets a label if any level's label flag
		// is set.
		if (up > 0 && 0 > down) {
			lines.add(constructParrallelLine(left, right, 0, Colors.equatorColor.getColor()));

			if (showRuler1 || showRuler2 || showRuler3) {
				lines.add(constructLabel(0, left, 0, latLabelXoffset, latLabelYoffset, false, latStep, OMText.JUSTIFY_LEFT));
			}
		}

		// Positive latitudes
		i = 1;
		// Starts one step north of the equator and goes on below the clamped top. For example,
		// i=10 with level intervals 5 and 10 gives level3Color, and the label shows if any of the
		// three flags is set, because showRuler ORs the matching levels.
		for (float lat = latStep; latStep > 0 && lat < up; lat += latStep, i++) {

			color = Colors.level1Color.getColor();
			showRuler = showRuler1;

			if (intervalLevel2Lat > 0 && i % intervalLevel2Lat == 0) {
				color = Colors.level2Color.getColor();
				showRuler |= showRuler2;
			}

			if (intervalLevel3Lat > 0 && i % intervalLevel3Lat == 0) {
				color = Colors.level3Color.getColor();
				showRuler |= showRuler3;
			}

			lines.add(constructParrallelLine(left, right, lat, color));

			if (showRuler) {
				lines.add(constructLabel(lat, left, lat, latLabelXoffset, latLabelYoffset, false, latStep, OMText.JUSTIFY_LEFT));
			}

		}


		// Negative latitudes
		i = 1;
		// Mirrors the northern loop southward, with i reset to 1 so the southern levels fall at
		// the same distances from the equator.
		for (float lat = -latStep; latStep > 0 && lat > down; lat -= latStep, i++) {

			color = Colors.level1Color.getColor();
			showRuler = showRuler1;

			if (intervalLevel2Lat > 0 && i % intervalLevel2Lat == 0) {
				color = Colors.level2Color.getColor();
				showRuler |= showRuler2;
			}

			if (intervalLevel3Lat > 0 && i % intervalLevel3Lat == 0) {
				color = Colors.level3Color.getColor();
				showRuler |= showRuler3;
			}

			lines.add(constructParrallelLine(left, right, lat, color));

			if (showRuler) {
				lines.add(constructLabel(lat, left, lat, latLabelXoffset, latLabelYoffset, false, latStep, OMText.JUSTIFY_LEFT));
			}

		}

		// Meridians

		if (right > 0 && 0 > left) {
			OMPoly meridian = constructMeridianLine(up, down, 0, Colors.dateLineColor.getColor());
			lines.add(meridian);

			if (showRuler1 || showRuler2 || showRuler3) {
				lines.add(constructLabel(down, 0, 0, lonLabelXoffset, lonLabelYoffset, true, lonStep, OMText.JUSTIFY_LEFT));
			}
		}
		// True for the eastern part of a split view, where right is passed as exactly 180.
		if (Math.abs(right - 180) < 1) {
			OMPoly meridian = constructMeridianLine(up, down, 180, Colors.dateLineColor.getColor());
			lines.add(meridian);

			if (showRuler1 || showRuler2 || showRuler3) {
				lines.add(constructLabel(down, 180, 180, lonLabelXoffset, lonLabelYoffset, true, lonStep, OMText.JUSTIFY_LEFT));
			}
		}

		// Meridians
		i = 1;
		// Eastward meridians from lonStep up to right, labelled at the bottom latitude down.
		for (float lon = lonStep; lonStep > 0 && lon < right; lon += lonStep, i++) {

			color = Colors.level1Color.getColor();
			showRuler = showRuler1;

			if (intervalLevel2Lon > 0 && i % intervalLevel2Lon == 0) {
				color = Colors.level2Color.getColor();
				showRuler |= showRuler2;
			}

			if (intervalLevel3Lon > 0 && i % intervalLevel3Lon == 0) {
				color = Colors.level3Color.getColor();
				showRuler |= showRuler3;
			}

			lines.add(constructMeridianLine(up, down, lon, color));

			if (showRuler) {
				lines.add(constructLabel(down, lon, lon, lonLabelXoffset, lonLabelYoffset, true, lonStep, OMText.JUSTIFY_LEFT));
			}

		}

		i = 1;
		// Westward meridians down to left, counted from 1 like the eastward ones so level
		// positions match on both sides.
		for (float lon = -lonStep; lonStep > 0 && lon > left; lon -= lonStep, i++) {

			color = Colors.level1Color.getColor();
			showRuler = showRuler1;

			if (intervalLevel2Lon > 0 && i % intervalLevel2Lon == 0) {
				color = Colors.level2Color.getColor();
				showRuler |= showRuler2;
			}

			if (intervalLevel3Lon > 0 && i % intervalLevel3Lon == 0) {
				color = Colors.level3Color.getColor();
				showRuler |= showRuler3;
			}

			lines.add(constructMeridianLine(up, down, lon, color));

			if (showRuler) {
				lines.add(constructLabel(down, lon, lon, lonLabelXoffset, lonLabelYoffset, true, lonStep, OMText.JUSTIFY_LEFT));
			}

		}

		if (Debug.debugging("graticule")) {
			Debug.output("GraticuleLayer.constructGraticuleLines(" + left + "," + right + "): " + "constructed " + lines.size() + " graticule lines");
		}

		// Projects every graphic against the current projection so the list can be painted
		// straight away.
		lines.generate(projection);

		return lines;
	}

	/**
	 * Rebuilds only when visible; changes made while the layer is hidden appear at the next
	 * projection change or refresh.
	 */
	public void refreshGraphics() {
		if (isVisible()) {
			doPrepare();
		}
	}

	public void actionPerformed(ActionEvent e) {
		// valueOf turns the button's action command back into its Colors constant.
		Colors c = Colors.valueOf(e.getActionCommand());

		JButton source = (JButton) e.getSource();

		// The chooser opens on the current colour, and its result is stored on the shared constant
		// before the button background is updated.
		c.setColor(ThemaMapColorChooser.showDialog(source, "Choose Color", c.getColor()));

		source.setBackground(c.getColor());

		refreshGraphics();
	}

	/**
	 * The 15 by 15 button sits inside a JPanel, whose flow layout keeps the button at its own size
	 * instead of filling the grid cell.
	 */
	class PropertyColorButton extends JPanel {
		public PropertyColorButton(Colors c) {
			JButton b = new JButton();
			ComponentSizer.fixComponentSize(b, new Dimension(15, 15));
			b.setActionCommand(c.toString());
			b.addActionListener(GraticuleLayer.this);
			b.setBackground(c.getColor());
			add(b);
		}
	}
}
