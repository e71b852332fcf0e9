/*
 * Shows a collapsible data storage panel whose toggle button is painted by hand: a collapse arrow
 * at the left, the storage icon and name in the middle, and four action icons at the right. The
 * button's mouse listener turns the pointer's x position into an Action by measuring 25-pixel
 * bands from the right edge. It stores that Action to highlight the hovered icon, and on a click
 * passes it to bMouseClicked. bMouseClicked either toggles collapse, opens a new layer sharing
 * rds, swaps rds between a DummyRemovableDataStorage wrapper and its real storage, shows an add
 * menu, or triggers removal. Expanding and collapsing also record the state in rds.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.Environment;
import fr.lorvetor.openmap.dataStorage.DummyRemovableDataStorage;
import fr.lorvetor.openmap.dataStorage.RemovableDataStorage;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.HorizontalThematicConfPanel;
import fr.lorvetor.openmap.util.LayerFactoryFromFile;
import fr.lorvetor.openmap.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.MouseInputAdapter;

public class HorizontalRemovableDataStoragePanel extends HorizontalThematicConfPanel{
	
	/**
	 * The storage this panel acts on; the DUMMY action replaces it, so the icons and later actions
	 * follow the swap.
	 */
	protected RemovableDataStorage rds;
	
	public HorizontalRemovableDataStoragePanel(String name) {
		super(name);
	}
		
	public HorizontalRemovableDataStoragePanel(String name, boolean fixed) {
		this(name);
		this.fixedSize = fixed;
	}
	
	
	public HorizontalRemovableDataStoragePanel(String name, RemovableDataStorage rds) {
		this(name, false);
		this.rds = rds;
	}
	
	@Override
	public void expand() {
		// The collapsed state is written to rds before the superclass changes the view; collapse
		// does the same with true.
		rds.guiSetCollapse(false);
		super.expand();
	}
	
	@Override
	public void collapse() {
		rds.guiSetCollapse(true);
		super.collapse();
	}
	
	@Override
	protected JToggleButton createCollapseButton() {
		// Replaces the default collapse button with the hand-painted one that splits its width
		// into action zones.
		return new HorizontalRemovableDataStorageJButton(name);
	}
	
	@Override
	protected ActionListener createCollapseButtonActionListener() {
		// No action listener: clicks are handled by the button's own mouse listener, which picks
		// the Action from the click position.
		return null;
	}
	

	@Override
	public void paint (Graphics g) {
		// children are painted first, then the rounded border is drawn on top
		super.paint(g);
		final Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        
		g2d.setColor(Color.GRAY);
		g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
    }
	
	enum Action{NOTHING, REMOVE, ADD, DUMMY, NEWVISU, COLLAPSE;
		/**
		 * Maps a band number to an action: 0 NOTHING, 1 REMOVE, 2 ADD, 3 and 4 DUMMY, 5 and 6
		 * NEWVISU, and any other value COLLAPSE. The two wider icons therefore each cover two
		 * bands.
		 */
		public static Action getAction(int i){
			switch(i){
			case 0: 
				return NOTHING;
			case 1: 
				return REMOVE;
			case 2: 
				return ADD;
			case 3: 
				return DUMMY;
			case 4: 
				return DUMMY;
			case 5: 
				return NEWVISU;
			case 6: 
				return NEWVISU;
			default: 
				return COLLAPSE;
			}
		}
	}
	
	public void bMouseClicked(Action a){
		switch(a){
		case COLLAPSE:
			if (isCollapsed())
				expand();
			else
				collapse();
			break;
		case NEWVISU:
			LayerFactoryFromFile.createLayerForSharedDS(rds.getLayer(), rds, 0); // new layer sharing this data storage
			break;
		// Toggles the wrapper: an existing DummyRemovableDataStorage is unwrapped and removed,
		// otherwise rds is wrapped in a new one. The next paint shows the matching on or off icon.
		case DUMMY:
			if(rds instanceof DummyRemovableDataStorage){
				DummyRemovableDataStorage dummyDS = (DummyRemovableDataStorage) rds;
				rds = dummyDS.getRealDataStorage();
				dummyDS.removeItSelf();
			}else{
				RemovableDataStorage drds = new DummyRemovableDataStorage(rds);
				rds = drds;
			}
			break;
		case ADD:
			JPopupMenu popup = new JPopupMenu();
			AdaptorButtonArray adp = new AdaptorButtonArray(this.rds);
			for(JComponent c : adp.getMenuItems()) {
				popup.add(c);
			}
			// The popup lists the AdaptorButtonArray menu items for rds and opens offset toward
			// the right end of the button.
			popup.show(collapseButton, collapseButton.getX()+collapseButton.getWidth()-20, collapseButton.getY());
			break;
		case REMOVE:
			adp = new AdaptorButtonArray(this.rds);
			// Removal reuses the AdaptorButtonArray remove listener, fed a synthetic event whose
			// source is the collapse button.
			adp.getRemoveActionListener().actionPerformed(new ActionEvent(collapseButton, 0, ""));
			break;
		default :
			break;
		}
	}
	
	class HorizontalRemovableDataStorageJButton extends JToggleButton {
		
		private Action selected = Action.NOTHING;
		/**
		 * Width of one hit band in pixels.
		 */
		final int iconWidth = 25;
		
		public HorizontalRemovableDataStorageJButton(String name) {
			super(name);
	        setBorderPainted(false);
	        setContentAreaFilled(false);
	        
	        final MouseInputAdapter mia = new MouseInputAdapter(){
	        	private Action getAction(final int x){
	        		// Example with a 300-pixel button: x = 290 gives 1 + 10/25 = 1, REMOVE; x =
	        		// 260 gives 2, ADD; x = 210 gives 1 + 90/25 = 4, DUMMY; x = 100 gives 1 +
	        		// 200/25 = 9, COLLAPSE.
	        		return Action.getAction(1+(getWidth()-x)/iconWidth);
	        	}
	        	public void mouseClicked(MouseEvent event){
	        		bMouseClicked(getAction(event.getX()));
	        	}
				public void mouseEntered(MouseEvent event) {
					// Hover tracking stores the zone under the pointer so paint can draw the
					// selected icon and tooltip; leaving resets it to NOTHING.
					selected = getAction(event.getX());
					repaint();
				}
				public void mouseExited(MouseEvent event) {
					selected = Action.NOTHING;
					repaint();
				}
	        	public void mouseMoved(MouseEvent event) {
					selected = getAction(event.getX());
					repaint();
	        	}
	        };
	        // Registered for motion events too, since hover highlighting relies on mouseMoved.
	        addMouseListener(mia);
	        addMouseMotionListener(mia);
		}
		
		@Override
		public void paint(Graphics g) {
			// Each paint sizes the button to the parent's width and places the icons from that
			// width. The icons therefore line up with the bands getAction measures from the
			// button's own right edge when the two widths agree.
			final int width = getParent().getWidth();
			final Dimension dim = new Dimension(width, iconWidth);
			setPreferredSize(dim);
			setMinimumSize(dim);
			setMaximumSize(dim);

			setBackground(getParent().getBackground());
	        
			setBorder(null);
			super.paint(g);
			final Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        
			g2d.setColor(buttonColor);
			g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 12, 12);
			g2d.setColor(Color.GRAY);
			g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 12, 12);
	        
			// Clears collapseButton's text before the content area is painted; the name is drawn
			// by hand below.
			collapseButton.setText("");
			super.paintComponent(g);
        
			g.setColor(Color.BLACK);
			// Centres the icon and name as one block: a 24-pixel icon, then the text at x + 30.
			// For example, width 300 and text width 60 give x = 150 - 15 - 30 = 105, so the block
			// spans 105 to 195 around the centre at 150.
			final int x = width/2-15-Util.getStringWidth(name, g)/2;
			g.drawImage(Util.loadIcon(rds.getIconName ()).getImage(), x, 1, 24, 24, this);
			g.drawString(name, x+30, 15);
        
			Image image = Util.loadIcon(isCollapsed() ? (selected == Action.COLLAPSE ? "doubleArrowRight-selected.png" : "doubleArrowRight.png" ) : (selected == Action.COLLAPSE ? "doubleArrowDown-selected.png" : "doubleArrowDown.png" )).getImage();
			g.drawImage(image, 5, 5, this);
			
			// Action icons step left from the right edge: remove at width - 25, add at width - 50,
			// the on/off toggle at width - 102, and the new visualisation at width - 152.
			final int iconX = width-25;
			g.drawImage(Util.loadIcon(selected == Action.REMOVE ? "Delete10-selected.png" : "Delete10.png" ).getImage(), iconX, 5, this);
			g.drawImage(Util.loadIcon(selected == Action.ADD ? "addThemaSmall-selected.png" : "addThemaSmall.png" ).getImage(), iconX-25, 5, this);
			g.drawImage(Util.loadIcon(selected == Action.DUMMY ? (rds instanceof DummyRemovableDataStorage ? "off40-selected.png" :  "on40-selected.png") : (rds instanceof DummyRemovableDataStorage ? "off40.png" : "on40.png")).getImage(), iconX-25-50-2, 2, this);
			g.drawImage(Util.loadIcon(selected == Action.NEWVISU ? "newvisu-selected.png" : "newvisu.png" ).getImage(), iconX-25-50-50-2, 2, this);
			// Tooltips appear only over the four action icons and use the enum name as both
			// translation key and fallback.
			if(selected != Action.NOTHING && selected != Action.COLLAPSE)
				setToolTipText(Environment.getI18n().get(HorizontalRemovableDataStoragePanel.class, selected.toString(), selected.toString()));
			else setToolTipText("");
		}
	}
}
