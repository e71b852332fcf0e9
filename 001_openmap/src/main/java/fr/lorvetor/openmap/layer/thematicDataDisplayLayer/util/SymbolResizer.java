package fr.lorvetor.openmap.layer.thematicDataDisplayLayer.util;

import com.bbn.openmap.BasicI18n;
import com.bbn.openmap.I18n;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.dataStorage.DataObject;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.event.RefreshableGUI;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ResizerPanel;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.gui.ThematicConfPanel;
import fr.lorvetor.openmap.util.Util;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Resizer that either returns one fixed pixel size or defers to the proportional sizing of a
 * data column. It also builds the Swing panel that switches between the two.
 */
public class SymbolResizer extends Resizer implements RefreshableGUI {

	public final static String dataColumnNamePropertyString = "dataColumnName";

	//data Column Name
	protected String dataColumnName = "";

	private JPanel mainPanel;

	/**
	 * For i18n
	 */
	protected I18n i18n = new BasicI18n();

	/**
	 * Get the data column name, or null if the size is fixed.
	 * @return the data column name
	 */
	public String getDataColumnName(){
		// null signals the fixed mode, whatever name is stored.
		return (getIsFixedSize())?null:dataColumnName;
	}

	/**
	 * Set the data column's name that we will use to size the data
	 * objects.
	 * @param newValue - new data column's name
	 * @return true if the new data column's name is different from the previous 
	 */
	public boolean setDataColumnName(String newValue){
		// An unchanged name is a no-op and fires no event.
		if((dataColumnName != null)&&(dataColumnName.equals(newValue))){
			Debug.message("Resizer", "SymbolResizer.setDataColumnName() skipped for " + newValue);
			return false;
		}
		else {
			dataColumnName = newValue;
			// The new name is forwarded only to a column-based computer.
			if(dc != null){
				if(dc instanceof DataColumnValueComputer)
					((DataColumnValueComputer)dc).setDataColumnName(dataColumnName);
			}
			Debug.message("Resizer", "SymbolResizer.setDataColumnName() changed to " + newValue);
			if(getDataStorageIterator() != null){
				// Min and max are recomputed only once an iterator is known, and setMinMaxValue
				// skips this in fixed mode.
				setMinMaxValue(getDataStorageIterator());
				refreshGUI();
			}
			fireResizerChanged();
			return true;
		}
	}

	/**
	 * Is the size fixed ?
	 */
	protected boolean isFixedSize = true;

	public final static String isFixedSizePropertyString = "isFixedSize";
	public final static String fixedSizePropertyString = "fixedSize";

	/**
	 * Get the fixed state, whether the size is taken from the records
	 * or forced.
	 */
	public boolean getIsFixedSize(){
		return isFixedSize;
	}


	/**
	 * Set the state to choose a fixed size/symbol or not.
	 */
	public void setIsFixedSize(boolean isFixedSize){
		if(this.isFixedSize == isFixedSize)
			return;
		this.isFixedSize = isFixedSize;
		fireResizerChanged();
	}

	/**
	 * A missing property sets 25, not this initial 10.
	 */
	int fixedSize = 10;

	/**
	 * Get the fixed size.
	 */
	protected int getFixedSize(){
		return fixedSize;
	}

	/**
	 * Set the fixed size, used when the size is not proportional.
	 */
	public void setFixedSize(int newSize){
		if(fixedSize == newSize)
			return;
		fixedSize = newSize;
		fireResizerChanged();
	}

	private DataStorageIterator dsi;

	protected ResizerPanel proportionalGUI;

	protected JComboBox<String>	comboSize; 

	protected ItemListener comboSizeListener; 

	/** 
	 * Set the properties for this Resizer.
	 */
	@Override
	public void setProperties(String prefix, Properties properties){
		super.setProperties(prefix, properties);

		// The current name is the default, so a missing property changes nothing and fires
		// nothing.
		setDataColumnName(properties.getProperty(prefix + dataColumnNamePropertyString, dataColumnName));
		// This runs after the column name, so the min/max recomputation above still sees the
		// previous fixed state.
		setIsFixedSize(Util.isTrue(properties.getProperty(prefix + isFixedSizePropertyString, "true")));
		setFixedSize(PropUtils.intFromProperties(properties, prefix + fixedSizePropertyString, 25));
	}

	/**
	 * Get the properties for this Resizer.
	 * @param prefix String
	 * @param properties Properties object
	 */
	@Override
	public Properties getProperties(String prefix, Properties properties){
		properties = super.getProperties(prefix, properties);

		if(dataColumnName != null) {
			properties.put(prefix + dataColumnNamePropertyString, dataColumnName);
		}
		properties.put(prefix + isFixedSizePropertyString, new Boolean(getIsFixedSize()).toString());
		properties.put(prefix + fixedSizePropertyString, String.valueOf(getFixedSize()));

		return properties;
	}


	/** 
	 * Get the size in pixels for the value.  
	 * @param value data value 
	 * @return a size in pixels 
	 */ 
	@Override
	public float getSize(double value)
	{
		// Fixed mode returns the same size for every value.
		if(getIsFixedSize()) {
			return getFixedSize();
		}
		else {
			return super.getSize(value);
		}
	}

	/** 
	 * Get the size in pixels for the data object.  
	 * @param data DataObject 
	 * @return a size in pixels 
	 */ 
	@Override
	public float getSize(DataObject data)
	{
		if(isFixedSize) {
			return getFixedSize();
		}
		else {
			return super.getSize(data);
		}
	}

	/** 
	 * Get the string to render for the data object. 
	 * If a fixed size is used, return its value
	 * as a String.
	 * @param data DataObject 
	 * @return data as a String 
	 */ 
	public String getString(DataObject data){
		if(getIsFixedSize())
			return String.valueOf(getFixedSize());
		else 
			return dc.getString(data);
	}


	/**
	 * Construct a new SymbolResizer.
	 */
	public SymbolResizer(DataValueComputer dc){
		super(dc);
	}

	/**
	 * Set the min and max values from the data, unless the size is fixed.
	 */
	@Override
	public void setMinMaxValue(DataStorageIterator dsi){
		if(!getIsFixedSize())
			super.setMinMaxValue(dsi);
	}

	/**
	 * Get the DataStorageIterator associated with this resizer.
	 */
	public DataStorageIterator getDataStorageIterator(){
		return dsi;
	}

	/**
	 * Set the DataStorageIterator associated with this resizer.
	 */
	protected void setDataStorageIterator(DataStorageIterator dsi){
		this.dsi = dsi;
	}


	@Override
	public void refreshGUI(DataStorageIterator dsi){
		setDataStorageIterator(dsi);
		if(proportionalGUI != null)
			proportionalGUI.setDataList(this);
	}

	@Override
	public void refreshGUI(){
		if(proportionalGUI != null)
			proportionalGUI.refresh();
	}

	/**
	 * These must match the item order of comboSize: proportional first, unique second.
	 */
	private final int FIXED_INDEX=1;
	private final int PROPORTIONAL_INDEX = 0;

	public ItemListener getFixedSizeRBGroupListener(){
		return comboSizeListener;
	}

	@Override
	public JComponent getGUI(DataStorageIterator dsi){
		setDataStorageIterator(dsi);

		// Max size is derived from the record count only while unset. This runs even when the
		// panel is already cached.
		if(maxSize == NO_MAX_SIZE){
			setMaxSize(getMaxSizeAccordingToNbRecords(dsi.getDataStorage().getCount()));
		}
		// The panel is built once. Later calls only update the iterator and max size.
		if(confPanel != null)	
			return confPanel;
		else{
			comboSize=new JComboBox<>(new String[] {i18n.get(ResizerPanel.class, "proportional", "Proportional"),i18n.get(ResizerPanel.class,"unique","Unique")});

			JPanel fixedGUI = new JPanel();

			if(proportionalGUI == null){
				proportionalGUI = new ResizerPanel(this);
			}

			// The spinner allows 0 to 1000 pixels in steps of 1. Each change goes through
			// setFixedSize, which fires only on a real change.
			final JSpinner		fixedSizeField = new JSpinner(new SpinnerNumberModel(getFixedSize(),0,1000,1));
			fixedSizeField.addChangeListener(new ChangeListener(){
				@Override				
				public void stateChanged(ChangeEvent e){
					setFixedSize((Integer)fixedSizeField.getValue());
				}
			});

			fixedGUI.add(new JLabel(i18n.get(ResizerPanel.class, "sizeInPixels","Size in pixels")));
			fixedGUI.add(fixedSizeField);
			fixedSizeField.setEnabled(true);

			final JPanel panel = new JPanel();
			final CardLayout cl = new CardLayout();
			panel.setLayout(cl);


			panel.add("prop", proportionalGUI);
			panel.add("fix", fixedGUI);


			comboSizeListener = new ItemListener(){					
				@Override
				public void itemStateChanged(ItemEvent event){					// c'est selectedIndex qui indique la classe dans laquelle on se trouve
					// The selected index alone decides the mode; the card shown is chosen below.
					setIsFixedSize(comboSize.getSelectedIndex() == FIXED_INDEX);//donc soit mode col ou simple apres verification
					String card = "";
					switch(comboSize.getSelectedIndex()){
					case FIXED_INDEX:
						card = "fix";
						break;
					case PROPORTIONAL_INDEX:
						card = "prop";
						proportionalGUI.setDataListWanted(SymbolResizer.this, true);
						break;
					default:
						card = "prop";
						proportionalGUI.setDataListWanted(SymbolResizer.this, false);
						proportionalGUI.setEnabled(true);
					}
					cl.show(panel, card);
				}
			};
			mainPanel = new JPanel(new BorderLayout());			
			// The listener is attached before the initial selection below. When fixed, selecting
			// index 1 fires it and shows the "fix" card. When proportional, index 0 is already
			// selected, so no event fires and CardLayout shows "prop", the first card added.
			comboSize.addItemListener(comboSizeListener);
			JPanel wrapNorth = new JPanel();
			wrapNorth.add(new JLabel(i18n.get(ResizerPanel.class, "size", "Size")));
			wrapNorth.add(comboSize);
			mainPanel.add(wrapNorth,BorderLayout.NORTH);
			mainPanel.add(panel,BorderLayout.CENTER);
			proportionalGUI.setEnabled(true);
			// 1 and 0 are FIXED_INDEX and PROPORTIONAL_INDEX.
			comboSize.setSelectedIndex(isFixedSize?1:0);

			confPanel = ThematicConfPanel.createThematicConfPanel(i18n.get(ResizerPanel.class, "size", "Size"), false);
			((ThematicConfPanel)confPanel).setContent(mainPanel);
			return confPanel;
		}		
	}

	public ResizerPanel getProportionalGUI(){
		return proportionalGUI;
	}

	/**
	 * This needs proportionalGUI, which getGUI builds. Each call adds another south panel.
	 */
	public void setShowNullAsPoint(JCheckBox cb){
		JPanel wrapSouth = new JPanel();
		wrapSouth.add(cb);
		proportionalGUI.add(wrapSouth,BorderLayout.SOUTH);
		proportionalGUI.updateUI();
	}

	public JComboBox<String> getComboSize(){return comboSize;}
}
