/*
 * Shows selections held by a SelectionDataStorage as tabs, with a right-click menu that creates,
 * renames, duplicates, deletes or describes them. A right-button press on a tab selects that tab
 * and shows a menu whose items depend on the mode: ALL_OPTIONS gives the full menu for selection
 * tabs, while CLOSE_ONLY gives only rename and delete for sub-area tabs. Each menu item carries a
 * one-character action command that actionPerformed maps to a private handler. Every handler acts
 * on the selected index, so the menu must select the tab first. For new, duplicated and renamed
 * selections, a name is refused and asked for again when it is blank or already used by another
 * tab, ignoring case.
 */
package fr.lorvetor.openmap.dataStorage.gui;

import fr.lorvetor.openmap.dataStorage.SelectionDataStorage;
import fr.lorvetor.openmap.layer.isochroneLayer.IsochroneDataObject;
import fr.lorvetor.openmap.util.Util;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

class CustomTabbedPane extends JTabbedPane implements ActionListener 
{
	protected Object[] options = {"Valider","Annuler"};
	/**
	 * Action-command strings for the menu items; the values are all distinct, so at most one
	 * branch of actionPerformed matches a command.
	 */
	private static final String NEW_SUB_TAB = "0";
	private static final String DELETE_SUB_TAB = "1";
	private static final String RENAME = "2";
	private static final String DUPLICATE = "3";
	private static final String NEW_SELECTION = "4";
	private static final String RENAME_SUB_TAB = "5";
	private static final String DELETE_TAB = "6";
	private static final String DISPLAY = "7";
	
	private SelectionDataStorage selectionDataStorage = null;

	// Mode du menu contextuel : CLOSE_ONLY ou ALL_OPTIONS
	protected int popupMenuMode = 0;
	/**
	 * The two popup modes accepted by setMode; any other value makes setMode throw
	 * IllegalArgumentException.
	 */
	static int CLOSE_ONLY = 0;
	static int ALL_OPTIONS = 1;
	
	private ImageIcon deleteButtonIcon = Util.loadIcon("delete.png");

	public CustomTabbedPane(SelectionDataStorage selectionDataStorage) 
	{
		super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		popupMenuMode = CLOSE_ONLY;
		this.selectionDataStorage = selectionDataStorage;
	}
	
	/**
	 * Starts in CLOSE_ONLY through the one-argument constructor, then switches to the given mode
	 * after checking it.
	 */
	public CustomTabbedPane(int mode, SelectionDataStorage selectionDataStorage) 
	{
		this(selectionDataStorage);
		setMode(mode);
	}
		
    /**
     * Does not chain to the other constructors, so the placement and layout policy given here
     * replace TOP with scrolling tabs.
     */
    public CustomTabbedPane(int tabPlacement, int tabLayoutPolicy, int mode, SelectionDataStorage selectionDataStorage) 
    {
    	super(tabPlacement, tabLayoutPolicy);
    	setMode(mode);
		this.selectionDataStorage = selectionDataStorage;
    }
    
	public void setMode(int mode)
	{
		if (isValidMode(mode))
		{
			this.popupMenuMode = mode;
		}	
		else 
			throw new IllegalArgumentException("Invalid mode : " + mode
					+ "\n mode may be either CustomTabbedPane.CLOSE_ONLY" +
					" or CustomTabbedPane.ALL_OPTIONS.");
	}

	public boolean isValidMode(int mode) 
	{
		if (mode != CLOSE_ONLY && mode != ALL_OPTIONS)
			return false;
		return true;
	}

	/**
	 * Right-button presses open the tab menu and are not passed to the superclass; every other
	 * mouse event keeps the default handling.
	 */
	protected void processMouseEvent(MouseEvent evt) {
		if (( evt.getID() == MouseEvent.MOUSE_PRESSED )
				&& ( evt.getButton() == MouseEvent.BUTTON3 )) {

			// indexAtLocation returns -1 when the click is not on a tab, and getTabPopup then
			// returns null, so no menu is shown.
			int index = indexAtLocation( evt.getX(), evt.getY() );
			if ( getTabPopup( index )!=null )
			{
				getTabPopup( index ).show( this, evt.getX(), evt.getY() ) ;
			}
		} 
		else 
			super.processMouseEvent(evt);
	}

	private JPopupMenu getTabPopup( int index ) 
	{

		if ( index < 0 || index > this.getTabCount() ) return null ;

		// Selecting the clicked tab first is required, because every handler called from
		// actionPerformed reads getSelectedIndex to know which tab to act on.
		super.setSelectedIndex(index);
		String title = this.getTitleAt(index);
		JPopupMenu pm = new JPopupMenu();

		JMenuItem addNewSubTab = new JMenuItem("Ajouter une sous-zone");
		addNewSubTab.setHorizontalTextPosition(SwingConstants.LEADING);
		addNewSubTab.setActionCommand(NEW_SUB_TAB);
		addNewSubTab.addActionListener(this);

		//menuitem à ajouter
		JMenuItem rename = new JMenuItem("Renommer " + title);
		rename.setActionCommand(RENAME);
		rename.setHorizontalTextPosition(SwingConstants.LEADING);
		rename.addActionListener(this);
		// menu item à ajouter 
		JMenuItem renametab = new JMenuItem("Renommer " + title);
		renametab.setActionCommand(RENAME_SUB_TAB);
		renametab.setHorizontalTextPosition(SwingConstants.LEADING);
		renametab.addActionListener(this);
		//menuitem à ajouter
		JMenuItem duplicate = new JMenuItem("Dupliquer " + title);
		duplicate.setActionCommand(DUPLICATE);
		duplicate.setHorizontalTextPosition(SwingConstants.LEADING);
		duplicate.addActionListener(this);


		//menuitem à ajouter
		JMenuItem new_selection = new JMenuItem("Créer une nouvelle zone de chalandise");
		new_selection.setActionCommand(NEW_SELECTION);

		new_selection.addActionListener(this);
		// menu item à ajouter 
		JMenuItem affichage_informations = new JMenuItem("Afficher les informations de création de la zone de chalandise");
		affichage_informations.setActionCommand(DISPLAY);
		affichage_informations.addActionListener(this);
		
		//menuitem à ajouter
		JMenuItem delete = new JMenuItem("Supprimer " + title);
		delete.setHorizontalTextPosition(SwingConstants.LEADING);
		delete.setActionCommand(DELETE_SUB_TAB);
		delete.addActionListener(this);
		
		//menuItem à ajouter
		JMenuItem delete_tab = new JMenuItem("Supprimer " + title);
		delete_tab.setHorizontalTextPosition(SwingConstants.LEADING);
		delete_tab.setActionCommand(DELETE_TAB);
		delete_tab.addActionListener(this);




		// The info item is disabled when the storage has no creation information, so displayTab is
		// never reached with a null object from this menu.
		if (popupMenuMode == ALL_OPTIONS){
			// onglets zones de chalandise
			pm.add(rename);
			pm.add(duplicate);
			pm.add(affichage_informations);
			if(this.selectionDataStorage.getCurrentSelectionInformation()==null){
				affichage_informations.setEnabled(false);
			}
			pm.add(new JPopupMenu.Separator());
			pm.add(addNewSubTab);
			pm.add(new JPopupMenu.Separator());
			pm.add(new_selection);
			pm.add(delete_tab);
		}
		else {
			// onglets zones élementaires
			pm.add(renametab);
			pm.add(new JPopupMenu.Separator());
			pm.add(delete);
		}

		return pm;
	}

	public void actionPerformed(ActionEvent e)
	{
		if ( e.getActionCommand().equals( DELETE_SUB_TAB ) )
			this.removeSubTab(this.getSelectedIndex(), this.getTitleAt(this.getSelectedIndex()));

		if ( e.getActionCommand().equals( DELETE_TAB ) )
			this.removeTab(this.getSelectedIndex(), this.getTitleAt(this.getSelectedIndex()));
		
		if ( e.getActionCommand().equals( NEW_SUB_TAB ) )
			this.newSubTab(this.getSelectedIndex());	

		if ( e.getActionCommand().equals( RENAME ) )
			this.renameTab(this.getSelectedIndex(), this.getTitleAt(this.getSelectedIndex()));

		if ( e.getActionCommand().equals( DUPLICATE ) )
			this.duplicateTab(this.getSelectedIndex(), this.getTitleAt(this.getSelectedIndex()));	  

		if ( e.getActionCommand().equals( NEW_SELECTION ) )
			this.newTab(this.getSelectedIndex());
		
		if ( e.getActionCommand().equals( RENAME_SUB_TAB ) )
			this.renameSubTab(this.getSelectedIndex(),this.getTitleAt(this.getSelectedIndex()));
		
		if ( e.getActionCommand().equals( DISPLAY ) )
			this.displayTab(this.getSelectedIndex(),this.getTitleAt(this.getSelectedIndex()));
	}

	/**
	 * After confirmation, 0 being the OK choice, deletes the storage's current sub-selection,
	 * selects this pane's last tab and restores the selection index saved beforehand in the
	 * enclosing pane; the cast requires this pane to sit two containers below another
	 * CustomTabbedPane.
	 */
	private void removeSubTab(int index, String title) 
	{
		// Sauvegarde l'index de la sélection courante
		int initsel = this.selectionDataStorage.getCurrentSelection();
		
		String msg = "Êtes-vous sûr de vouloir supprimer l'onglet " + title +" ?";
		if (JOptionPane.showConfirmDialog(new Frame(), msg, "Suppression...", JOptionPane.OK_CANCEL_OPTION , JOptionPane.WARNING_MESSAGE) == 0)
		{
			this.selectionDataStorage.deleteSubSelection();
			
			// Sélectionne le dernier onglet
			setSelectedIndex(getTabCount()-1);
			
			// Puis resélectionne la sélection d'origine dans l'onglet parent
			((CustomTabbedPane)getParent().getParent()).setSelectedIndex(initsel);
		}
	}
	
	/**
	 * After confirmation, deletes the storage's current selection, then selects the last remaining
	 * tab.
	 */
	private void removeTab(int index, String title) 
	{
		String msg = "Êtes-vous sûr de vouloir supprimer l'onglet " + title +" ?";
		if (JOptionPane.showConfirmDialog(new Frame(), msg, "Suppression...", JOptionPane.OK_CANCEL_OPTION , JOptionPane.WARNING_MESSAGE) == 0)
		{
			this.selectionDataStorage.deleteCurrentSelection();
						
			// Sélectionne le dernier onglet
			setSelectedIndex(getTabCount()-1);
		}
	}

	
	/**
	 * Offers the storage's next sub-selection name as default; cancelling returns null and creates
	 * nothing, and no blank or duplicate check is made here.
	 */
	private void newSubTab(int index) 
	{		
		String s = JOptionPane.showInputDialog("Entrer le nom de la nouvelle sous-zone puis valider", this.selectionDataStorage.getNextSubSelectionName());	
		if(s!=null){
			this.selectionDataStorage.createSubSelection(s);
		}
	}

	/**
	 * Renomme l'onglet d'index donné.
	 * @param index index de l'onglet
	 * @param title titre proposé par défaut
	 */
	private void renameTab(int index, String title)
	{
		String s = JOptionPane.showInputDialog("Entrer le nouveau nom puis valider", title);
		if(s==null){
			return;
		}
		if(s.trim().equals("")) {
			// On refuse le nom puisque l'onglet n'a pas de titre.
			JOptionPane.showMessageDialog(this, "Nom invalide pour une zone de chalandise." , "Erreur" , JOptionPane.ERROR_MESSAGE );
			// A blank entry re-prompts recursively with an empty default; the recursion ends only
			// when the user cancels or enters a valid name.
			this.renameTab(index, "");	
			return;
		}
		// The tab's own index is skipped, so a change of case in its current name is accepted:
		// with tabs Paris and Lyon, entering " lyon " for tab 0 is refused but "PARIS" is
		// accepted. The trimmed name goes to both the tab title and the storage.
		if(s!=null && !this.isTitleExists(s,index)){
			this.setTitleAt(index, s.trim());
			this.selectionDataStorage.setCurrentSelectionName(s.trim());
			this.setSelectedIndex(index);			
		} else {
			// On refuse le nom puisqu'il est déjà pris par un autre onglet...
			JOptionPane.showMessageDialog(this, "La zone de chalandise \""+s.trim()+"\" existe déjà !" , "Erreur" , JOptionPane.ERROR_MESSAGE );
			this.renameTab(index, title);	
		}
	}
	
	
	/**
	 * Unlike renameTab, any non-null text is accepted as typed, without trimming or checks for
	 * blank or duplicate names, and the tab index is passed on to the storage.
	 */
	private void renameSubTab(int index, String title) 
	{	
		String s = JOptionPane.showInputDialog("Entrer le nouveau nom puis valider", title );
		if (s!=null){
			this.setTitleAt(index, s);
			this.selectionDataStorage.setCurrentSelectionSubName(index, s);
		}
	}
	
	/**
	 * Builds one line per field, then one numbered line per zone, so zones {10, 20} give "Zone 1 :
	 * 10 minutes" and "Zone 2 : 20 minutes"; a null zone array adds no zone lines.
	 */
	private void displayTab(int index, String title)
	{
		IsochroneDataObject datas = this.selectionDataStorage.getCurrentSelectionInformation();		
		StringBuffer buffer = new StringBuffer();
		buffer.append("Latitude : ");
		buffer.append(datas.getOrigineLatitude());
		buffer.append("\n");
		buffer.append("Longitude : ");
		buffer.append(datas.getOrigineLongitude());
		buffer.append("\n");
		buffer.append("Autoroute : ");
		buffer.append(datas.getAutorouteSpeedCoef());
		buffer.append(" km/h \n");
		buffer.append("Nationale : ");
		buffer.append(datas.getNationaleSpeedCoef());
		buffer.append(" km/h \n");
		buffer.append("Départementale : ");
		buffer.append(datas.getDepartementaleSpeedCoef()); 
		buffer.append(" km/h \n");
		buffer.append("Route de liaison : ");
		buffer.append(datas.getLiaisonSpeedCoef());
		buffer.append(" km/h \n");
		int [] zones = datas.getZones();
		if (zones!=null){
			for(int i=0;i<zones.length;i++){
				buffer.append("Zone "); buffer.append(i+1); buffer.append(" : ");
				buffer.append(zones[i]); buffer.append(" minutes \n");
			}
		}
		JOptionPane.showMessageDialog(this, buffer.toString() , "Informations sur la génération de l'isochrone" , JOptionPane.INFORMATION_MESSAGE );
		
		
	}
	
	/**
	 * Copies the selection at the given tab under a new name; cancelling only reselects the source
	 * tab, and a blank or taken name re-prompts.
	 */
	private void duplicateTab(int index, String title)
	{
		this.getComponentAt(index);
		
		String s = JOptionPane.showInputDialog("Entrer le nom de la nouvelle sélection puis valider", this.selectionDataStorage.getNextSelectionName());
		if (s==null){
			this.setSelectedIndex(index);
			return;
		}
		if(s.trim().equals("")) {
			// On refuse le nom puisque l'onglet n'a pas de titre.
			JOptionPane.showMessageDialog(this, "Nom invalide pour une zone de chalandise." , "Erreur" , JOptionPane.ERROR_MESSAGE );
			this.duplicateTab(index, "");	
			return;
		}
		// Passing -1 checks every tab, since the copy needs a name no tab uses; after the copy is
		// created the last tab is selected.
		if(!this.isTitleExists(s, -1)){
			// OK 
			this.selectionDataStorage.createSelectionCopy(index, s.trim());
			this.setSelectedIndex(this.getTabCount()-1);
		} else {
			// On refuse le nom puisqu'il est déjà pris par un autre onglet...
			JOptionPane.showMessageDialog(this, "La zone de chalandise \""+s.trim()+"\" existe déjà !" , "Erreur" , JOptionPane.ERROR_MESSAGE );
			this.duplicateTab(index, title);
		}
		
	}
	
	/**
	 * Creates an empty selection named by the user; each re-prompt offers the storage's next
	 * selection name again as default, and on success the last tab is selected.
	 */
	private void newTab(int index){
		
		String s = JOptionPane.showInputDialog("Entrer le nom de la nouvelle sélection puis valider" , this.selectionDataStorage.getNextSelectionName());
		if(s==null){
			return;
		}
		if(s.trim().equals("")) {
			// On refuse le nom puisque l'onglet n'a pas de titre.
			JOptionPane.showMessageDialog(this, "Nom invalide pour une zone de chalandise." , "Erreur" , JOptionPane.ERROR_MESSAGE );
			this.newTab(index);	
			return;
		}
		if(s!=null && !this.isTitleExists(s, -1)){
			// OK 
			this.selectionDataStorage.createNewEmptySelection(s.trim());
			this.setSelectedIndex(this.getTabCount()-1);
		} else {
			// On refuse le nom puisqu'il est déjà pris par un autre onglet...
			JOptionPane.showMessageDialog(this, "La zone de chalandise \""+s.trim()+"\" existe déjà !" , "Erreur" , JOptionPane.ERROR_MESSAGE );
			this.newTab(index);
		}
	}
	
	/**
	 * Vérifie si une séléction a déjà pour nom "title".
	 * @param title
	 * @param ignoredIndex -1 pour ne pas faire d'exception.
	 * @return true si un autre onglet porte déjà ce nom
	 */
	public boolean isTitleExists(String title, int ignoredIndex )
	{
		// Only the candidate is trimmed before upper-casing, so " lyon " matches a tab titled
		// "Lyon" but not one titled "Lyon "; tabs whose title is null are skipped.
		for(int i = 0 ; i<this.getTabCount() ; i++)
		{
			if (i!=ignoredIndex) {
				// Pour chaque onglet
				if (this.getTitleAt(i)!=null)
				{
					// s'il y a un titre et que c'est le même que title
					if(title.trim().toUpperCase().equals(this.getTitleAt(i).toUpperCase()))
					{
						// alors retourner vrai.
						return true;
					}
				}
			}
		}
		// Aucune correspondance trouvé ?
		return false;
	}
}
