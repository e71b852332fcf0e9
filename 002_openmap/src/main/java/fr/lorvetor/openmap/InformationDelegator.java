/*
 * Lays out the information panel as a single row: a hidden progress bar, a two-label info line and
 * a status light panel. The tooltip dismiss delay lives in a static field shared by all instances.
 * setProperties only stores that delay, and initToolTip applies it only when it first creates the
 * tooltip manager. For a configured delay to take effect, setProperties must therefore run before
 * initToolTip. After that, setTooltipManagerDismissDelay is the only way to change it.
 */
package fr.lorvetor.openmap;

import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.gui.StatusLightPanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

/*
 * InformationDelegator sans barre de boutons, avec un délai
 * de disparition des infobulles configurable.
 */
public class InformationDelegator extends com.bbn.openmap.InformationDelegator {

	/**
	 * The delay is in milliseconds, so the default is 10 seconds. Because the field is static,
	 * setProperties on any instance changes it for every instance initialised afterwards.
	 */
	private static int dismissDelay = 10000;

	private String fudgeString = " ";

	public void initInfoWidgets() {
		Debug.message("info", "InformationDelegator.initInfoWidgets");

		// info line
		GridBagLayout gridbag = new GridBagLayout();
		// The same constraints object is reused for all three outer components. Each value set on
		// it carries over to every component added after it, so the progress bar gets the
		// untouched defaults.
		GridBagConstraints c = new GridBagConstraints();
		// how does this font set the default size ??
		setFont(new Font("Helvetica", Font.PLAIN, 9));
		setLayout(gridbag);

		// creation de la progressBar
		progressBar = new JProgressBar();
		gridbag.setConstraints(progressBar, c);
		add(progressBar);
		progressBar.setVisible(false);

		JPanel infoLinePanel = new JPanel();
		// A weight of 1 gives the info line panel all extra horizontal space in the row.
		c.weightx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(infoLinePanel, c);

		GridBagLayout gridbag2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
		infoLinePanel.setLayout(gridbag2);

		// first line
		infoLineHolder = new JLabel(fudgeString);
		// Extra width is split 0.9 / 0.1 between the two labels. The fill and insets set here
		// carry over to the second label because c2 is reused.
		c2.weightx = .9;
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.anchor = GridBagConstraints.WEST;
		c2.insets = new Insets(3, 10, 3, 10);
		gridbag2.setConstraints(infoLineHolder, c2);
		infoLinePanel.add(infoLineHolder);

		// second line
		infoLineHolder2 = new JLabel(fudgeString, SwingConstants.RIGHT);
		c2.weightx = .1;
		c2.anchor = GridBagConstraints.EAST;
		gridbag2.setConstraints(infoLineHolder2, c2);
		infoLinePanel.add(infoLineHolder2);

		addInfoLine(1, infoLineHolder);
		addInfoLine(0, infoLineHolder2);

		add(infoLinePanel);

		// how much space does this take up?
		c.weightx = 0.0;
		// With weightx reset to 0, the status lights keep their preferred width and sit at the
		// east edge.
		c.anchor = GridBagConstraints.EAST;

		statusBar = new StatusLightPanel();
		statusBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
		gridbag.setConstraints(statusBar, c);
		add(statusBar);

		// This only reflects showLights as it is at init time. setProperties updates it later
		// through setShowLights.
		statusBar.setVisible(showLights);

	}

	public void initToolTip() {

		// Only the first call sets the delay and registers the map. Later calls just clear the
		// map's tooltip text.
		if (ttmanager == null) {
			ttmanager = ToolTipManager.sharedInstance();
			ttmanager.setDismissDelay(dismissDelay);
			ttmanager.registerComponent(map);
			ttmanager.setEnabled(true);
		} else {
			// if a new map has been added...
			if (map != null) {
				map.setToolTipText(null);
			}
		}
	}

	public void addScrollButton(JToggleButton scroll) {
		add(scroll);
		updateUI();
	}

	public void addExternMapButton(JToggleButton b) {
		add(b);
		updateUI();
	}

	/**
	 * This changes only a manager that already exists. It does not update the stored dismissDelay,
	 * so getProperties keeps writing the old value.
	 */
	public void setTooltipManagerDismissDelay(int delay) {
		if (ttmanager != null) {
			ttmanager.setDismissDelay(delay);
		}
	}

	public static String tooltipDimissDelay = "tooltipDismissDelay";

	@Override
	public void setProperties(String prefix, Properties props) {
		setPropertyPrefix(prefix);
		prefix = PropUtils.getScopedPropertyPrefix(prefix);

		// statusBar is dereferenced here, so initInfoWidgets must already have built it.
		statusBar.setProperties(prefix, props);

		setShowLights(PropUtils.booleanFromProperties(props, prefix + "showLights", showLights));

		setShowInfoLine(PropUtils.booleanFromProperties(props, prefix + "showInfoLine", getShowInfoLine()));

		setShowCoordsInfoLine(PropUtils.booleanFromProperties(props, prefix + "showCoordsInfoLine", getShowCoordsInfoLine()));

		String pl = props.getProperty(prefix + "preferredLocation");
		if (pl != null) {
			setPreferredLocation(pl);
		}
		// For example, prefix "info" is scoped to "info.", so the key read is
		// "info.tooltipDismissDelay". If that key is missing, the current value is kept. A
		// non-numeric value makes parseInt throw NumberFormatException.
		String delay = props.getProperty(prefix + tooltipDimissDelay, String.valueOf(dismissDelay));
		dismissDelay = Integer.parseInt(delay);
	}

	@Override
	public Properties getProperties(Properties props) {
		Properties properties = super.getProperties(props);
		String prefix = PropUtils.getScopedPropertyPrefix(this);
		properties.put(prefix + tooltipDimissDelay, String.valueOf(dismissDelay));
		return properties;
	}
}
