/*
 * Swing panel that controls one animation chain of filter data storages. Each storage gets a row
 * with a remove button, a checkbox that adds it to or drops it from the chain, and its own value
 * combo. Shared controls step through the chain's values, start or stop the timer, set the delay
 * and pick the sort format and direction. A compact copy of the value combo, next button and run
 * button is kept in toolGUI, and both copies are kept in step through the shared listener and
 * through refresh and updateSelectedValue. The activeListener flag stops changes made by code to
 * the combos from being sent back to the chain as user steps.
 */
package fr.lorvetor.openmap.animation.gui;

import com.bbn.openmap.I18n;
import com.bbn.openmap.Layer;
import com.bbn.openmap.LayerHandler;
import com.bbn.openmap.event.LayerEvent;
import com.bbn.openmap.event.LayerListener;
import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.Environment;
import fr.lorvetor.openmap.animation.AnimationDSChain;
import fr.lorvetor.openmap.dataStorage.MonoValuedFilterDataStorage;
import fr.lorvetor.openmap.dataStorage.SortDataStorage;
import fr.lorvetor.openmap.dataStorage.gui.AdaptorButtonArray;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Also acts as a LayerListener, but only once the creation panel has been built; from then on the
 * layer combo is refilled on each layer event.
 */
public class AnimationDSChainPanel extends JPanel implements LayerListener {

	/** The {@link AnimationDSChain} object */
	private AnimationDSChain dsChain;
	/** The animation tool is used in openmap tool bar */
	private JPanel toolGUI;
	private JToolBar toolButtons;
	/**
	 * Both combos share manualActionListener, so a pick in either one moves the chain and updates
	 * the other.
	 */
	private JComboBox cbValues, cbValuesTool;
	private JSpinner spinnerDelay;
	private JToggleButton bRun, bRunTool;
	/**
	 * nextButton and nextButtonTool, like bRun and bRunTool, are main and tool-bar twins built by
	 * the same factory methods.
	 */
	private JButton nextButton, nextButtonTool, bRemoveChain, bNewAnim, bShowTool;
	// top panel for adding new animations to the layer
	private JPanel pAddAnim;
	/**
	 * Filled by setLayers with ThematicDataDisplayLayer instances only; it is null until
	 * addAnimationCreationGUI first runs.
	 */
	private JComboBox comboboxLayers;
	private JComboBox boxFormat;
	private ActionListener manualActionListener;

	protected I18n i18n = Environment.getI18n();
	private Box listBox;
	private JRadioButton bAsc, bDesc;
	private HashMap<MonoValuedFilterDataStorage, JComponent> animationsGUI;
	/**
	 * Set to false while code repopulates or reselects the value combos, because JComboBox fires
	 * action events on selection changes made by code too; without it, refresh would call nextStep
	 * for every rebuilt list.
	 */
	private boolean activeListener;
	/**
	 * Keyed by storage, so refreshRemoveButtons and refreshCheckBoxes can map each storage back to
	 * its row widgets.
	 */
	private Map<MonoValuedFilterDataStorage, JButton> removeButtonMap = new HashMap<MonoValuedFilterDataStorage, JButton>();
	private Map<MonoValuedFilterDataStorage, JCheckBox> checkBoxMap = new HashMap<MonoValuedFilterDataStorage, JCheckBox>();

	/**
	 * Above this many values the combos show a single placeholder item; for example, 501 values
	 * show "*too many values*" and nothing can be picked.
	 */
	final static int MAX_DIFFERENT_VALUES = 500;

	public AnimationDSChainPanel(AnimationDSChain dsc) {
		super(new BorderLayout());
		dsChain = dsc;
		activeListener = true;
		animationsGUI = new HashMap<>();
		
		manualActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!activeListener)
					return;
				JComboBox source = (JComboBox) e.getSource();
				if (source.getSelectedItem() != null) {
					String item = source.getSelectedItem().toString();
					// The chain moves first, then both combos are synced; updateSelectedValue
					// clears activeListener so its own setSelectedItem calls do not come back
					// here.
					dsChain.nextStep(item);
					updateSelectedValue(item);
				}
			}
		};

		cbValues = new JComboBox();
		cbValues.addActionListener(manualActionListener);
		// Created before the storage rows are built, because addAnimationGUI selects the current
		// filter value in cbValues for storages already in the chain.
		ComponentSizer.fixComponentSize(cbValues, new Dimension(120, 20));

		listBox = Box.createVerticalBox();
		
		// init GUI from existing filters
		for (MonoValuedFilterDataStorage ads : dsChain.getAnimationDatastorages())
			addAnimationGUI(ads);
		// init GUI for other filters
		for (MonoValuedFilterDataStorage ads : dsChain.getMetaAnimator().getAvailableDSList())
			addAnimationGUI(ads);
				
		add(listBox, BorderLayout.WEST);
		listBox.setBorder(BorderFactory.createTitledBorder(i18n.get(AnimationDSChainPanel.class, "filters", "Filters")));
		
		Box panParameters = Box.createVerticalBox();

		ButtonGroup bg = new ButtonGroup();
		bAsc = new JRadioButton();
		bDesc = new JRadioButton();
		bg.add(bAsc);
		bg.add(bDesc);

		// One listener serves both radio buttons: they share a ButtonGroup, so picking bDesc
		// deselects bAsc and fires this listener with asc false. The non "-2" icon marks the
		// active direction.
		bAsc.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				boolean asc = bAsc.isSelected();
				bAsc.setIcon(asc ? Util.loadIcon("Up16.png") : Util.loadIcon("Up16-2.png"));
				bDesc.setIcon(asc ? Util.loadIcon("Down16-2.png") : Util.loadIcon("Down16.png"));
				dsChain.setAscSort(asc);
				sort();
			}
		});
		
		Box wrapSort = Box.createVerticalBox();
		JPanel panSort = new JPanel();
		JPanel wrapCustom = new JPanel();
		wrapSort.add(panSort);
		wrapSort.add(wrapCustom);
				
		// configure the combo box by default selection
		boxFormat = new JComboBox<SortDataStorage.Format>(SortDataStorage.Format.values());
		// Set before the action listener below is attached, so the initial selection does not call
		// setSortingFormat or sort.
		boxFormat.setSelectedItem(dsChain.getSortingFormat());
		
		JPanel panFormat = new JPanel();
		panFormat.add(boxFormat);
				
		JLabel labCustom = new JLabel(i18n.get(AnimationDSChainPanel.class, "customFormat", "Custom Format "));
		wrapCustom.add(labCustom);
		JTextField fieldCustomFormat = new JTextField("", 15);
		wrapCustom.add(fieldCustomFormat);
		labCustom.setVisible(false);
		fieldCustomFormat.setVisible(false);
		
		fieldCustomFormat.addKeyListener(new KeyAdapter() {
		    public void keyReleased(KeyEvent evt){
		        // Each key release copies the text into the current format's inner pattern; no
		        // sort happens until the format or direction changes.
		        dsChain.getSortingFormat().setInnerFormat(fieldCustomFormat.getText());
		    }
		});
		
		boxFormat.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SortDataStorage.Format selectedFormat = (SortDataStorage.Format) (((JComboBox) e.getSource()).getSelectedItem());
				dsChain.setSortingFormat(selectedFormat);
				// The custom pattern field is shown only for DATE_CUSTOM.
				labCustom.setVisible(selectedFormat == SortDataStorage.Format.DATE_CUSTOM);
				fieldCustomFormat.setVisible(selectedFormat == SortDataStorage.Format.DATE_CUSTOM);
				sort();
			}
		});
		
		bAsc.setIcon(Util.loadIcon("Up16-2.png"));
		bDesc.setIcon(Util.loadIcon("Down16-2.png"));
		panFormat.add(bAsc);
		panFormat.add(bDesc);
		panSort.add(new JLabel(i18n.get(AnimationDSChainPanel.class, "sort", "Sort")));
		panSort.add(panFormat);
		
		JPanel panValues = new JPanel();
		panValues.add(new JLabel(i18n.get(AnimationDSChainPanel.class, "values", "Values")));
		nextButton = newNextButton();

		panParameters.add(panValues);

		// TIMER
		JPanel panTimer = new JPanel();
		// Integer model from 0 to 60 in steps of 1, starting at the chain's delay; because it is
		// an integer model, parsing getValue().toString() is valid.
		spinnerDelay = new JSpinner(new SpinnerNumberModel(dsChain.getDelay(), 0, 60, 1));
		spinnerDelay.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				int del = Integer.parseInt(spinnerDelay.getValue().toString());
				dsChain.setDelay(del);
			}
		});

		bRun = newRunButton();

		panValues.add(cbValues);
		panValues.add(nextButton);
		panValues.add(panTimer);

		panTimer.add(bRun);
		panTimer.add(new JLabel(i18n.get(AnimationDSChainPanel.class, "delay", "Delay")));
		panTimer.setBorder(BorderFactory.createLineBorder(Color.gray));
		ComponentSizer.fixComponentSize(bRun, new Dimension(30, 20));
		panTimer.add(spinnerDelay);

		panParameters.add(wrapSort);

		add(panParameters, BorderLayout.CENTER);
		panParameters.setBorder(BorderFactory.createTitledBorder(""));

		bRemoveChain = new JButton(Util.loadIcon("Delete16.png"));
		bRemoveChain.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dsChain.delete();
			}
		});
		bRemoveChain.setToolTipText(i18n.get(AnimationDSChainPanel.class, "delete", "Delete the Chain"));

		bNewAnim = new JButton(Util.loadIcon("addanim.png"));
		bNewAnim.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// bNewAnim stays disabled until Ok or Cancel re-enables it, so only one creation
				// request is open at a time.
				addAnimationCreationGUI();	
				bNewAnim.setEnabled(false);
			}
		});
		bNewAnim.setToolTipText(i18n.get(AnimationDSChainPanel.class, "addAnimationToLayer", "Add a new filter to a layer"));
		
		bShowTool = new JButton(Util.loadIcon("enabled.png"));
		bShowTool.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggles the chain's tool GUI and swaps the icon to show whether it is visible.
				boolean visibility = !dsChain.getToolGUI().isVisible();
				dsChain.getToolGUI().setVisible(visibility);
				bShowTool.setIcon(visibility ? Util.loadIcon("enabled.png") : Util.loadIcon("disabled.png"));
			}
		});
		bShowTool.setToolTipText(i18n.get(AnimationDSChainPanel.class, "showAnimationTool", "Show/Hide animation tool in the map panel tool bar"));

		bRemoveChain.setBackground(Color.gray);
		bRemoveChain.setOpaque(false);
		bNewAnim.setBackground(Color.gray);
		bNewAnim.setOpaque(false);
		bShowTool.setBackground(Color.gray);
		bShowTool.setOpaque(false);

		toolButtons = new JToolBar();
		toolButtons.setFloatable(false);
		toolButtons.add(bNewAnim);
		toolButtons.add(bShowTool);
		toolButtons.add(Box.createRigidArea(new Dimension(20, 20)));
		toolButtons.add(bRemoveChain);

		ComponentSizer.fixComponentSize(bNewAnim, new Dimension(35, 35));
		ComponentSizer.fixComponentSize(bRemoveChain, new Dimension(35, 35));
		ComponentSizer.fixComponentSize(bShowTool, new Dimension(35, 35));
		add(toolButtons, BorderLayout.NORTH);
		
		// Must run before refresh, which clears and fills cbValuesTool, and before any run-button
		// click, which sets bRunTool's icon.
		toolGUI = buildToolGUI();
		refresh();
		setEnabledSortGUI(false);
		// Also turns the sort controls back on when the chain already has storages, because
		// setEnabledParametersGUI calls setEnabledSortGUI.
		setEnabledParametersGUI(dsChain.getAnimationDatastorages().size() > 0);

		// Runs last because it fires the bAsc item listener, which sets ascending order and calls
		// sort and refresh; every component those touch exists by now.
		bAsc.setSelected(true);
	}

	private JButton newNextButton() {
		JButton b = new JButton(Util.loadIcon("FastForward16.png"));
		b.setToolTipText(i18n.get(AnimationDSChainPanel.class, "next", "Next value"));
		// Every next button shares the chain's own next-value action.
		b.addActionListener(dsChain.getNextValueAction());
		b.setBackground(Color.gray);
		b.setOpaque(false);
		return b;
	}

	private JToggleButton newRunButton() {
		JToggleButton b = new JToggleButton(Util.loadIcon("Play16.png"));
		b.setToolTipText(i18n.get(AnimationDSChainPanel.class, "start", "Start"));
		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!(e.getSource() instanceof JToggleButton))
					return;

				JToggleButton b = (JToggleButton) e.getSource();
				// The chain's running state decides the toggle, not the button's own selected
				// state. Both run buttons get the same icon, so the main and tool copies stay
				// matched whichever one is clicked.
				if (dsChain.isRunning()) {
					dsChain.stop();
					bRun.setIcon(Util.loadIcon("Play16.png"));
					bRunTool.setIcon(Util.loadIcon("Play16.png"));
				} else {
					dsChain.start();
					bRun.setIcon(Util.loadIcon("Pause16.png"));
					bRunTool.setIcon(Util.loadIcon("Pause16.png"));
				}
				// Here b is the clicked button from the event, which shadows the outer local.
				b.updateUI();
			}
		});
		b.setBackground(Color.gray);
		b.setOpaque(false);
		return b;
	}

	/**
	 * Call dsChain to sort the data according to the current value. Update
	 * combobox list. If an error occurs, display a message box.
	 */
	public void sort() {
		// Guard for calls made before the constructor has set the chain.
		if (dsChain == null)
			return;
		try {
			dsChain.sortValues();
			refresh();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(
					AnimationDSChainPanel.this,
					i18n.get(AnimationDSChainPanel.this, "sortWarning", "Your data will not be sorted"),
					i18n.get(AnimationDSChainPanel.this, "sortWarningTitle", "Format error"), JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Built after the main controls, so it reuses manualActionListener and the same factory
	 * methods for the compact tool-bar copy.
	 */
	private JPanel buildToolGUI() {
		JPanel tool = new JPanel();
		tool.setBackground(Color.GRAY);
		tool.setOpaque(false);

		nextButtonTool = newNextButton();

		bRunTool = newRunButton();

		cbValuesTool = new JComboBox();
		cbValuesTool.addActionListener(manualActionListener);

		tool.add(cbValuesTool);
		tool.add(nextButtonTool);
		tool.add(bRunTool);

		return tool;
	}

	/**
	 * Sets both run buttons together so the main panel and tool copy agree.
	 */
	public void setEnabledRunButton(boolean b) {
		bRun.setEnabled(b);
		bRunTool.setEnabled(b);
	}

	public JComponent getToolGUI() {
		return toolGUI;
	}

	public void refresh() {
		activeListener = false;
		
		// Checkboxes are synced first, so rows match the chain's membership before the value list
		// is rebuilt.
		refreshCheckBoxes();
		
		cbValues.removeAllItems();
		cbValuesTool.removeAllItems();
		// Stays -1 when the current value is null or not in the list, and selecting index -1
		// leaves both combos with no selection.
		int selectedIndex = -1;

		if (dsChain.getValues() == null)
			return;

		if (dsChain.getValues().length > MAX_DIFFERENT_VALUES) {
			System.err.println("[Animation] ***WARNING*** too many different values for the filter");
			cbValues.addItem("*too many values*");
			cbValuesTool.addItem("*too many values*");
			return;
		}

		int index = 0;
		for (Object o : dsChain.getValues()) {
			cbValues.addItem(o);
			cbValuesTool.addItem(o);
			// Matching uses equals, so the current value needs to be equal to, not the same object
			// as, a list entry; for values {a, b, c} with current b, index 1 is selected in both
			// combos.
			if (dsChain.getCurrentValue() != null && dsChain.getCurrentValue().equals(o)) {
				selectedIndex = index;
			}
			index++;
		}
		cbValues.setSelectedIndex(selectedIndex);
		cbValuesTool.setSelectedIndex(selectedIndex);

		activeListener = true;

		cbValues.updateUI();
		cbValuesTool.updateUI();
	}

	
	/**
	 * Removes the storage's row and its map entries if it has a row, then asks the chain to
	 * refresh remove buttons in any case, because the top storage may have changed.
	 */
	public void removeAnimationFromGUI(MonoValuedFilterDataStorage ads) {
		if (animationsGUI.get(ads) != null) {
			listBox.remove(animationsGUI.get(ads));
			listBox.updateUI();
			animationsGUI.remove(ads);
			removeButtonMap.remove(ads);
			checkBoxMap.remove(ads);
		}
		fireRefreshRemoveButtons();		
		updateUI();
	}
	
	private void addAnimationCreationGUI() {
		// Built lazily on the first request; later requests only make the same panel visible
		// again.
		if (pAddAnim == null) {			
			pAddAnim = new JPanel();
			
			JLabel labNewAnimation = new JLabel(i18n.get(AnimationDSChainPanel.class, "addAnimationTo", "Add an annimation to: "));
			
			LayerHandler layerHandler = dsChain.getMetaAnimator().getLayerHandler();						
			comboboxLayers = new JComboBox();

			// Registering here makes the layer handler call setLayers, which fills comboboxLayers
			// with the current thematic layers.
			layerHandler.addLayerListener(this);
			
			JButton bOk = new JButton(i18n.get(AnimationDSChainPanel.class, "ok", "Ok"));
			JButton bCancel = new JButton(i18n.get(AnimationDSChainPanel.class, "cancel", "Cancel"));
			pAddAnim.add(labNewAnimation);
			pAddAnim.add(comboboxLayers);
			pAddAnim.add(bOk);
			pAddAnim.add(bCancel);
			
			toolButtons.add(pAddAnim);
			toolButtons.updateUI();
			
			toolButtons.add(pAddAnim);
			
			ComponentSizer.fixComponentSize(comboboxLayers, new Dimension(120, 20));
			
			bOk.setBorder(null);
			bCancel.setBorder(null);
			bOk.setBackground(Color.LIGHT_GRAY);
			bCancel.setBackground(Color.LIGHT_GRAY);
			
			ComponentSizer.fixComponentSize(pAddAnim, new Dimension(450, 25));
			pAddAnim.setBackground(Color.gray);
			pAddAnim.setOpaque(false);
			
			bOk.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent ae) {
				pAddAnim.setVisible(false);
				bNewAnim.setEnabled(true);
				// Hides the panel and re-enables bNewAnim before the chain adds an animation to
				// the chosen layer.
				dsChain.addAnimationToLayer((Layer)comboboxLayers.getSelectedItem());
			}});
			
			bCancel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				pAddAnim.setVisible(false);
				bNewAnim.setEnabled(true);
			}});
			
		}
		pAddAnim.setVisible(true);
	}

	/**
	 * Builds one row for a storage and records it in animationsGUI, removeButtonMap and
	 * checkBoxMap. The storage's meta GUI must be a JComboBox, or the cast fails.
	 */
	public void addAnimationGUI(final MonoValuedFilterDataStorage ads) {
		listBox.setVisible(true);
		
		JPanel panAnim = new JPanel();
		
		// build GUI for remove button
		JButton removeButton = new JButton(Util.loadIcon("Delete10.png"));
		panAnim.add(removeButton);
		
		
		// build GUI for check box
		final JCheckBox checkBox = new JCheckBox(ads.getFullName());
		checkBoxMap.put(ads, checkBox); 
		panAnim.add(checkBox);
		
		// build GUI for filter value
		final JComboBox adsGUI = (JComboBox) ads.getMetaGUI();
		panAnim.add(adsGUI);		
		// Refreshes the storage's own value combo before the row is shown.
		ads.updateMetaGUI(null);
		
		animationsGUI.put(ads, panAnim);

		ComponentSizer.fixComponentSize(removeButton, new Dimension(13,13));
		ComponentSizer.fixComponentSize(checkBox, new Dimension(130, 25));
		ComponentSizer.fixComponentSize(adsGUI, new Dimension(100, 25));
		ComponentSizer.fixComponentSize(panAnim, new Dimension(280, 30));
		
		listBox.add(panAnim);
		
		// action for remove button
		removeButton.setBackground(Color.gray);
		removeButton.setOpaque(false);
		removeButton.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent ae) {

				// Storages stack on a layer, so only the top one may be removed; others get an
				// information dialog instead.
				if (!ads.isOnTop()) {
			        JOptionPane.showMessageDialog(removeButton, i18n.get(AdaptorButtonArray.class, "cantRemove",
			                "Can't remove an adaptor not on top"));
					return;
				}
				String mess = String.format(
						i18n.get(AdaptorButtonArray.class, "removeAdaptorConfirmation", 3,
								"Do you really want to remove the adapter %s?"), ads.getName());
		        int rep = JOptionPane.showConfirmDialog(removeButton, mess,
		                i18n.get(AdaptorButtonArray.class, "removeAdaptorConfirmation","Confirmation"),
		                JOptionPane.YES_NO_OPTION);
		        if (rep == JOptionPane.YES_OPTION) {
		        	// After confirmation the storage leaves the chain and is popped from its
		        	// layer, whose listener must be a SimpleDataDisplayLayer for the cast to hold.
		        	dsChain.removeAnimationDataStorage(ads);
		        	((SimpleDataDisplayLayer)ads.getDataStorageListener()).removeTopAdaptorDataStorage();
		        }
				}});
		removeButtonMap.put(ads, removeButton);
		// Goes through the chain, so remove buttons are re-enabled by top status once the new row
		// is registered.
		fireRefreshRemoveButtons();
		
		// action for check box
		checkBox.addActionListener(new ActionListener(){ 
			public void actionPerformed(ActionEvent ae) {
				if (checkBox.isSelected()) {
					// Ticking adds the storage to the chain and puts its value combo back into the
					// row; unticking only removes it from the chain.
					dsChain.addAnimationDataStorage(ads);
					checkBox.setToolTipText(i18n.get(AnimationDSChainPanel.this, "rmFilter", "Remove filter from animation"));
					JComponent adsGUI = (JComponent) ads.getMetaGUI();
					panAnim.add(adsGUI);
					adsGUI.setVisible(true);
				} else {
					dsChain.removeAnimationDataStorage(ads);
					checkBox.setToolTipText(i18n.get(AnimationDSChainPanel.this, "addFilter", "Add filter to animation"));
				}
				panAnim.updateUI();
				
				// The shared controls stay usable only while at least one storage is in the chain.
				setEnabledParametersGUI(dsChain.getAnimationDatastorages().size() > 0);
			}});
		boolean contains = dsChain.containsAnimationDatastorage(ads);
		Debug.message("Animation", "[AnimationDSChainPanel] " + ads + " is contained in ["+dsChain.getAnimationDatastorages()+"] "+ contains);
		// setSelected does not fire action events, so this only mirrors the chain's membership and
		// does not add or remove the storage again.
		checkBox.setSelected(contains);
		checkBox.setToolTipText(checkBox.isSelected() ? 
				i18n.get(this, "rmFilter", "Remove filter from animation") : 
					i18n.get(this, "addFilter", "Add filter to animation"));
		
		if (contains) {
			// For a storage already in the chain, the shared combo is pointed at that storage's
			// filter value.
			cbValues.setSelectedItem(ads.getFilterColumnValue());
			adsGUI.setVisible(true);
		}
		
		
		listBox.updateUI();
	}

	/**
	 * Delegates to the chain rather than calling refreshRemoveButtons directly.
	 */
	private void fireRefreshRemoveButtons() {
		dsChain.fireRefreshRemoveButtons();
	}

	public void refreshRemoveButtons() {
		for (Map.Entry<MonoValuedFilterDataStorage, JButton> entry : removeButtonMap.entrySet()) {
			// Only a storage that is on top of its layer keeps an enabled remove button.
			entry.getValue().setEnabled(entry.getKey().isOnTop());
		}		
	}
	
	/**
	 * Mirrors chain membership into the checkboxes, calling setSelected only where they differ;
	 * this fires no action events, so the chain is not changed.
	 */
	public void refreshCheckBoxes() {
		for (Map.Entry<MonoValuedFilterDataStorage, JCheckBox> entry : checkBoxMap.entrySet()) {
			boolean contained = dsChain.getAnimationDatastorages().contains(entry.getKey());
			JCheckBox cb = entry.getValue();
			if (contained && !cb.isSelected())
				cb.setSelected(true);
			else
				if (!contained && cb.isSelected())
					cb.setSelected(false);
		}		
	}

	/**
	 * Selects the value in both combos with the listener off, so the sync does not call nextStep
	 * again.
	 */
	public void updateSelectedValue(String value) {

		activeListener = false;

		cbValues.setSelectedItem(value);
		cbValues.updateUI();

		cbValuesTool.setSelectedItem(value);
		cbValuesTool.updateUI();

		activeListener = true;

	}

	/**
	 * Keeps only ThematicDataDisplayLayer instances, then replaces the combo's contents in handler
	 * order.
	 */
	private void updateComboLayers(Layer[] layers) {
		ArrayList<Layer> lNames = new ArrayList<Layer>();

		for (Layer l: layers)
			if (l instanceof ThematicDataDisplayLayer)	lNames.add(l);

		comboboxLayers.removeAllItems();
		for (Layer l: lNames) comboboxLayers.addItem(l);
	}

	@Override
	public void setLayers(LayerEvent le) {
		updateComboLayers(le.getLayers());
	}

	// GUI tools

	public void setEnabledParametersGUI(boolean b) {

		// Guard for calls made before the value combo exists.
		if (cbValues == null) return;

		cbValues.setEnabled(b);
		bRun.setEnabled(b);		
		nextButton.setEnabled(b);

		cbValuesTool.setEnabled(b);
		bRunTool.setEnabled(b);	

		setEnabledSortGUI(b);			
		// When the chain has a master, the timer controls are disabled whatever b is; this call
		// runs last, so it overrides the run-button state set just above.
		setEnabledTimerGUI(dsChain.getMaster() != null ? false : b);

	}
	/**
	 * Enables or disables both run buttons and the delay spinner together.
	 */
	public void setEnabledTimerGUI(boolean b) {
		// animation timer goes to slave
		bRunTool.setEnabled(b);
		bRun.setEnabled(b);		
		spinnerDelay.setEnabled(b);		
	}
	/**
	 * Covers the format combo and both direction buttons; the custom pattern field is not
	 * included.
	 */
	public void setEnabledSortGUI(boolean b) {
		boxFormat.setEnabled(b);
		bAsc.setEnabled(b);
		bDesc.setEnabled(b);
	}
}
