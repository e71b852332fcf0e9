/*
 * Builds a panel with a toolbar across the top and a tabbed pane filling the rest, into which the
 * constructors place configuration, coloration and data components under localized titles. The
 * no-argument constructor creates both containers, so every other constructor calls it before
 * adding tabs. The static helpers replace a tabbed pane's Metal UI delegate with one that skips
 * background and border painting on chosen tabs. SimplePaletteTabbedPane applies the list form
 * each time its UI is refreshed.
 */
package fr.lorvetor.openmap.layer.dataDisplayLayer.gui;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

public class SimplePalette extends JPanel{



	
	/** tabs */
	protected SimplePaletteTabbedPane tabs = null;
	
	/** toolbar */
	protected JToolBar toolBar = null;
	
	/** i18n manageer */
	protected I18n i18n = new BasicI18n(new Locale("fr", "FR"));

	
	
	/**
	 * Creates the toolbar and the tab container but adds no tabs; the other constructors
	 * dereference tabs right after calling this one.
	 */
	public SimplePalette(){
		
		// double buffer ?
		this.setDoubleBuffered(true);
		
		// create layout
		this.setLayout(new BorderLayout());

		// create tabs
		tabs = new SimplePaletteTabbedPane();

		// add tabs
		this.add(tabs, BorderLayout.CENTER);
		
		
		// toolbar
		toolBar =  new JToolBar(); 
        this.add(toolBar,BorderLayout.NORTH);

	}
	


	public SimplePalette(Component left, GraphicsPanel graphicsPanel) {
		
		// Must run first, since it is what creates tabs and toolBar.
		this();
		
		// create tabs
		if(left != null){
			// The third argument is the title used when no translation is found for the key.
			tabs.addTab(this.i18n.get(SimplePalette.this, "Configuration", "Configuration"), null, left);
		}

		// In this form Coloration follows Configuration, the reverse of the three-argument
		// constructor's order.
		tabs.addTab(this.i18n.get(SimplePalette.this, "Coloration", "Coloration"), null, graphicsPanel);
		
	}
	


	/**
	 * 
	 * @param left component
	 * @param graphicsPanel graphicspanel
	 * @param storagePanel storage panel
	 */
	public SimplePalette(Component left, GraphicsPanel graphicsPanel, JComponent storagePanel) {
		
		this();
		
		// The Data tab always comes first here; the later tabs are appended only for non-null
		// components, so the palette ends up with one to three tabs.
		tabs.addTab(this.i18n.get(SimplePalette.this, "Data", "Data"), null, storagePanel);
		
		if (graphicsPanel!=null)
		tabs.addTab(this.i18n.get(SimplePalette.this, "Coloration", "Coloration"), null, graphicsPanel);
		
		if (left!=null)
		tabs.addTab(this.i18n.get(SimplePalette.this, "Configuration", "Configuration"), null, left);
		

	}
	

	
	/**
	 * add a component to the toolbar
	 * @param component component
	 */
	public void addToToolBar(Component component) {
		
		// Any exception while adding is logged with the class name and a stack trace instead of
		// reaching the caller.
		try {
			// debug
			Debug.message(Util.className(this), this + " addButtonToToolBar()");
			// add component
			toolBar.add(component);
			
		} // end of try
		catch (Exception e) {
			Debug.error("===> [ " + Util.className(this) + " ] :  Error "
					+ e.toString());
			e.printStackTrace();
		}
	}
	

	/**
	 * get inner tabs
	 * @return inner tabs
	 */
	public SimplePaletteTabbedPane getTabs() {
		return tabs;
	}

	
	
	
	/**
	 * sets a ui on the tabbed pane that draws no background for the tab with specified index
	 * and only a left line as its border
	 * @param tabbed
	 * @param index
	 */
	public static void customTabbedPaneUI(JTabbedPane tabbed, final int index) {
		// Installs a new anonymous delegate, replacing whatever UI the pane had; index is captured
		// as a final value.
		tabbed.setUI(new MetalTabbedPaneUI() {
			@Override
			protected void paintTabBorder(Graphics g, int tabPlacement,
					int tabIndex, int x, int y, int w, int h,
					boolean isSelected) {
				// For the chosen tab the Metal border becomes a single gray vertical line along
				// the tab's left edge, from y to y+h.
				if (tabIndex == index) {
					g.setColor(new Color(100, 100, 100));
					g.drawLine(x, y, x, y + h);
				} else
					super.paintTabBorder(g, tabPlacement, tabIndex, x, y, w, h,
							isSelected);
			}

			@Override
			protected void paintTabBackground(Graphics g, int tabPlacement,
					int tabIndex, int x, int y, int w, int h,
					boolean isSelected) {
				// Empty branch: the chosen tab paints no background, so whatever lies behind it
				// shows through.
				if (tabIndex == index) {

				} else
					super.paintTabBackground(g, tabPlacement, tabIndex, x, y,
							w, h, isSelected);
			}
		});
	}

	/**
	 * Tabs listed in indices get neither background nor Metal border; among them only
	 * withRightBorderIndex gets the gray left-edge line, and that index is painted normally if it
	 * is not also in indices.
	 */
	public static void customTabbedPaneUI(JTabbedPane tabbed,
			final ArrayList<Integer> indices, final int withRightBorderIndex) {
		tabbed.setUI(new MetalTabbedPaneUI() {
			@Override
			protected void paintTabBorder(Graphics g, int tabPlacement,
					int tabIndex, int x, int y, int w, int h,
					boolean isSelected) {
				// contains boxes tabIndex to an Integer and compares by equals, so matching is by
				// value.
				if (!indices.contains(tabIndex)) {
					super.paintTabBorder(g, tabPlacement, tabIndex, x, y, w, h,
							isSelected);
				} else if (tabIndex == withRightBorderIndex) {
					g.setColor(new Color(100, 100, 100));
					g.drawLine(x, y, x, y + h);
				}
			}

			@Override
			protected void paintTabBackground(Graphics g, int tabPlacement,
					int tabIndex, int x, int y, int w, int h,
					boolean isSelected) {
				if (!indices.contains(tabIndex)) {
					super.paintTabBackground(g, tabPlacement, tabIndex, x, y,
							w, h, isSelected);
				}
			}
		});
	}
}
