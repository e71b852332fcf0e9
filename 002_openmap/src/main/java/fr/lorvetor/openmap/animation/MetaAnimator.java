/*
 * Manages animation chains built over mono-valued filter data storages taken from the map's data
 * display layers, and keeps those storages in two pools: free for animation, or already picked by
 * a chain. Chains come from properties or from the new-chain button, and each one is also
 * registered as a listener, so selection events fan out to every chain. Consecutive chains are
 * joined in the window by cascade panels placed between them. Storage add, remove and change
 * events from AnimationDSEventManager update the pools and are forwarded to each chain. Export
 * steps the first chain and writes one image per step, named from all chains' variable values.
 * findAndInit must supply a LayerHandler before the GUI is built, since the GUI build reads its
 * layers.
 */
package fr.lorvetor.openmap.animation;

import com.bbn.openmap.Layer;
import com.bbn.openmap.gui.OMToolComponent;
import com.bbn.openmap.util.Debug;
import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.Environment;
import fr.lorvetor.openmap.LayerHandler;
import fr.lorvetor.openmap.dataStorage.AnimationDSEventManager;
import fr.lorvetor.openmap.dataStorage.AnimationDataStorageListener;
import fr.lorvetor.openmap.dataStorage.DataStorage;
import fr.lorvetor.openmap.dataStorage.DataStorageIterator;
import fr.lorvetor.openmap.dataStorage.MonoValuedFilterDataStorage;
import fr.lorvetor.openmap.gui.ThemaMapFileChooserManager;
import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.layer.legendLayer.LegendLayer;
import fr.lorvetor.openmap.util.ImageExporter;
import fr.lorvetor.openmap.util.Util;
import fr.lorvetor.openmap.util.gui.ComponentSizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 *
 * MetaAnimator manages and gives access to all animations.
 * It controls the GUI.
 */
public class MetaAnimator extends OMToolComponent implements AnimationDataStorageListener{

      /**
       * Root panel of the window, built lazily by getGUI and cleared and refilled by reInitGUI.
       */
      private JComponent gui; 
      /**
       * Vertical box holding chain panels and cascade panels alternately, so the cascade joining
       * chain i-1 and chain i sits just above chain i.
       */
      private Box chainBoxList;
      /**
       * A storage moves between this list and usedDSList through fireAnimationDSSelected and
       * fireAnimationDSUnselected; collectAnimationDataStorages skips anything already in either
       * list.
       */
      private List<MonoValuedFilterDataStorage> availableDSList; // The MonoValuedFilterDataStorage already loaded and available for animation
      private List<MonoValuedFilterDataStorage> usedDSList; // The MonoValuedFilterDataStorage already loaded but the non available for animation
      
      /**
       * Null until findAndInit receives a LayerHandler; collectAnimationDataStorages and getLayers
       * dereference it.
       */
      private LayerHandler layerHanlder;
      
      /**
       * Icon button placed in toolGUI; it opens the animator window through popup.
       */
      private JButton bShortCut;
      /**
       * Stays hidden until popup has shown the window.
       */
      private JButton bNewChain;
      
      // The tool GUIs of the chains are added here
      private JPanel toolGUI;
      
      // File browser section
      private JTextField fieldPath;
      
 
      /**
       * Only holds the count read from properties; the live count is chains.size(), returned by
       * getNbChain.
       */
      private int		nbChain=0;
      /**
       * List order defines master/slave pairing in setProperties, cascade placement in
       * addChainGUI, and which chain drives export (index 0).
       */
      private List<AnimationDSChain>			chains;
      
      /**
       * Created on the first popup; Exporter.run sets its cursor while images are written.
       */
      private JFrame 		dialog;
      private JPanel 		toolBar;
      
      // Listeners
      private ArrayList<AnimationDSChainListener>		listeners;
      
      /**
       * One cascade for each adjacent pair of chains shown; initChainsGUI clears and rebuilds it.
       */
      private ArrayList<AnimationDSChainCascade>		cascades;
      
      /* Properties */
      public static String nbChainsPropertyString = "nbChains";
      /**
       * Property keys are scoped as prefix+"nbChains" and prefix+"chain.<i>.", for example
       * "chain.0." for the first chain.
       */
      public static String chainPropertyString = "chain";
      
      /**
       * Set by the PNG/SVG radio buttons; the export picks PNG when true, SVG otherwise.
       */
      private boolean typePNG = true;
      public void setTypePNG(boolean png){typePNG=png;}
      public boolean getTypePNG(){return typePNG;}
      
      
      public MetaAnimator(){
        init();
      }
      
      /**
       * Creates the lists and buttons and registers with AnimationDSEventManager, so
       * animationAdded, animationRemoved and animationChanged reach this object.
       */
      public void init(){
          
        listeners = new ArrayList<AnimationDSChainListener>();
        availableDSList = new ArrayList<MonoValuedFilterDataStorage>();
        usedDSList = new ArrayList<MonoValuedFilterDataStorage>();
        cascades = new ArrayList<AnimationDSChainCascade>();
        chains = new ArrayList<AnimationDSChain>();
        
        bShortCut = new JButton(Util.loadIcon("Movie24.png"));
        AnimationDSEventManager.addAnimationDataStorageListener(this);
        bShortCut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                popup();
              }
        });
        ComponentSizer.fixComponentSize(bShortCut, new Dimension(28,28));
        bShortCut.setBackground(Color.GRAY);
        bShortCut.setOpaque(false);
        initToolGUI();
        
        bNewChain=new JButton(Util.loadIcon("newAnim.png"));
        bNewChain.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) 
            {
                // initChain appends the chain before getNbChain is read, so the index passed is
                // the new chain's 1-based position; with two chains already present it is 3, and
                // addChainGUI joins chains 1 and 2 with a cascade.
                addChainGUI(initChain(),getNbChain());
            }
        });
        
        bNewChain.setToolTipText(i18n.get(this,"addAnimation", "Add an animation"));
        ComponentSizer.fixComponentSize(bNewChain, new Dimension(35,35));
        bNewChain.setBackground(Color.GRAY);
        bNewChain.setOpaque(false);
        bNewChain.setVisible(false);
      }
      
      /**
       * Leaves only the shortcut button in toolGUI; addChainGUI later appends each chain's tool
       * component after it.
       */
      public void initToolGUI(){
          if(toolGUI==null){
            toolGUI = new JPanel();
          }
          toolGUI.removeAll();
          toolGUI.add(bShortCut);
          toolGUI.setBackground(Color.GRAY);
          toolGUI.setOpaque(false);
      }
      
      /**
       * The frame is built once; later calls only place it near the shortcut button, show it and
       * bring it to the front.
       */
      public void popup(){
          if(dialog == null){

            dialog = new JFrame(i18n.get(this,"metaAnimator", "Meta Animator"));
            dialog.getContentPane().add(getGUI());
            dialog.pack();
            dialog.setSize(700,600);
          }
          
          dialog.setLocationRelativeTo(bShortCut);
          dialog.setVisible(true);
          dialog.toFront();
          
          
          bNewChain.setVisible(true);
          bNewChain.requestFocusInWindow();
          
      }
      
      /**
       * Only a LayerHandler is kept; any other object passed in is ignored.
       */
      public void findAndInit(Object someObj){
          if(someObj  instanceof LayerHandler)
                layerHanlder = (LayerHandler)someObj;
      }
      
      
      /**
       * Rebuilds the available pool from scratch: every SimpleDataDisplayLayer's animation
       * storages are gathered, skipping duplicates and anything in usedDSList. For example, layers
       * giving [s1, s2] and [s2] with s1 used leave [s2]. Returns the pool size.
       */
      private int collectAnimationDataStorages(){
          
        availableDSList.clear();
        List<MonoValuedFilterDataStorage> tmpList = new ArrayList<MonoValuedFilterDataStorage>();
        for(Layer l:layerHanlder.getLayers()){
            if(l instanceof SimpleDataDisplayLayer){
                SimpleDataDisplayLayer sddl = (SimpleDataDisplayLayer)l;
                tmpList.addAll(sddl.getDataStorageIterator().getDataStorage().getAnimationDataStorageList());
            }
        }
        for(MonoValuedFilterDataStorage ads: tmpList){
            if(!availableDSList.contains(ads) && !usedDSList.contains(ads)){
                availableDSList.add(ads);
            }
        }
        return availableDSList.size();
     }
      
      public Component getGUI(){
          if(gui == null)
            initGUI();
          return gui;
      }
      
      /**
       * gui is assigned before reInitGUI runs, so reInitGUI's own null check cannot call back here
       * in a loop.
       */
      private void initGUI(){
        gui = new JPanel(new BorderLayout());
        reInitGUI();
      }
      
      /**
       * Rebuilds the whole window: gathers storages again, builds a toolbar with the new-chain
       * button and an export toggle, then a scrollable chain list. The export panel stays hidden
       * until the toggle is selected.
       */
      public void reInitGUI(){
          if(gui==null){
              initGUI(); return;
          }
          gui.removeAll();
          
          collectAnimationDataStorages();
          
          JPanel wrap = new JPanel(new BorderLayout());
          gui.add(wrap, BorderLayout.NORTH);
          
          // Tool Bar
          toolBar = new JPanel(new BorderLayout());
          // Scroll content; chainBoxList is placed inside it further down.
          Box box = Box.createVerticalBox();
          
          JPanel wrapAnimExport = new JPanel();
          wrapAnimExport.add(bNewChain);
          
          toolBar.add(wrapAnimExport,BorderLayout.WEST);
          
          JToggleButton exportButton = new JToggleButton(Util.loadIcon("Export16.png"));
          wrapAnimExport.add(exportButton);
          
          
          
          // Files selection
          JPanel panelExport = new JPanel();
          
          // Not editable, so only the browse button changes it; its first value is the
          // "data_save_path" environment entry, falling back to the working directory.
          fieldPath = new JTextField();
          fieldPath.setEditable(false);
          JButton bBrowse = new JButton("browse");
          
          
          // Types selection
          Box boxTypePNG = Box.createVerticalBox();
          ButtonGroup imageTypeButtonGroup = new ButtonGroup();
          final JRadioButton bPNG = new JRadioButton("PNG");
          bPNG.setSelected(true);
          final JRadioButton bSVG = new JRadioButton("SVG");
          imageTypeButtonGroup.add(bPNG);
          imageTypeButtonGroup.add(bSVG);
          
          // One listener serves both buttons; reading bPNG.isSelected keeps typePNG correct
          // whichever button fires, since the group deselects one as the other is selected.
          ItemListener pngSvgListener =new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    setTypePNG(bPNG.isSelected());
                }
          };
          bPNG.addItemListener(pngSvgListener);
          bSVG.addItemListener(pngSvgListener);
          
          ComponentSizer.fixComponentSize(bPNG, new Dimension(64, 16));
          ComponentSizer.fixComponentSize(bSVG, new Dimension(64, 16));
          boxTypePNG.add(bPNG);
          boxTypePNG.add(bSVG);
          panelExport.add(boxTypePNG);
          
          
          JButton bExport = new JButton("Export");
          
          
          exportButton.setBackground(Color.GRAY);
          exportButton.setOpaque(false);
          ComponentSizer.fixComponentSize(exportButton, new Dimension(35, 35));
          
          
          fieldPath.setText(Environment.get("data_save_path", System.getProperty("user.dir")));
          
          bBrowse.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent ae){
                // Switches the shared chooser to directories only, then stores the chosen path
                // with the platform file separator appended.
                ThemaMapFileChooserManager.dataLoadFileChooser
                  .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fieldPath.setText(ThemaMapFileChooserManager.dataLoadDialog("",null)
                        +System.getProperty("file.separator"));
              }
          });
          
          bExport.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                    // Exporter extends Thread, but run is called directly, so the export runs on
                    // the Swing event thread once invokeLater gets to it. The Exporter constructor
                    // rewinds every chain at that point.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            (new Exporter(fieldPath.getText(),getTypePNG()?ImageExporter.ImageType.PNG : ImageExporter.ImageType.SVG)).run();
                        }        
                    };
              SwingUtilities.invokeLater(r);
              }
          });
          
          
          panelExport.add(new JLabel(i18n.get(this,"exportDir", "Export Dir:")));
          panelExport.add(fieldPath);
          panelExport.add(bBrowse);
          panelExport.add(bExport);
          
          exportButton.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                    panelExport.setVisible(exportButton.isSelected());
              }
          });
          
          wrapAnimExport.add(panelExport);
          panelExport.setVisible(false);
          
          // One-pixel gray border on the top, left and right sides only.
          toolBar.setBorder(BorderFactory
                .createMatteBorder(1, 1, 0, 1, Color.gray));
          
          wrap.add(toolBar, BorderLayout.NORTH);
          wrap.add(new JScrollPane(box), BorderLayout.CENTER);
          
          chainBoxList = Box.createVerticalBox();
          box.add(chainBoxList);
         
          // Each chain adds its pending animations before the chain panels are laid out again.
          for(AnimationDSChain ch: chains){
            ch.addAnimationsToAdd();
          }
          initChainsGUI();
      }
      
      /**
       * Moves the storage from available to used unless it is already used. Listeners are told in
       * both cases, unlike the unselect path.
       */
      public synchronized void fireAnimationDSSelected(AnimationDSChain source, MonoValuedFilterDataStorage ads){
            if(getUsedDSList().contains(ads))
                Debug.message("Animation","--++ "+ads+ " already selected "+"Available : "+getAvailableDSList()+" Used :"+getUsedDSList());
            else{
                getUsedDSList().add(ads);
                getAvailableDSList().remove(ads);
            }
          for(AnimationDSChainListener adscl:listeners)
            adscl.animationDSSelected(source, ads);
          Debug.message("Animation","++ "+ads+ " selected "+"Available : "+getAvailableDSList()+" Used :"+getUsedDSList());
      }

      /**
       * Returns early without notifying listeners when the storage is already available; otherwise
       * moves it back to available and notifies every listener.
       */
      public synchronized void fireAnimationDSUnselected(AnimationDSChain source, MonoValuedFilterDataStorage ads){
          if(getAvailableDSList().contains(ads)){
            Debug.message("Animation","---- "+ads+ " already unselected\nAvailable : "+getAvailableDSList()+"\nUsed :"+getUsedDSList());
            return;
          }
          
          getAvailableDSList().add(ads);
          getUsedDSList().remove(ads);
          
          for(AnimationDSChainListener adscl:listeners){
            adscl.animationDSUnselected(source, ads);
          }
          Debug.message("Animation","-- "+ads+ " unselected "+"Available : "+getAvailableDSList()+" Used :"+getUsedDSList());
          
      }    
      
      /**
       * Rebuilds the chain layout, which also builds the whole GUI if needed, so each chain's tool
       * component is in toolGUI before it is returned. Adding a component that is already there
       * first removes it from its old parent, so repeated calls do not duplicate it.
       */
      public Container getFace(){
        
          initChainsGUI();
          return toolGUI;
      }
      
      public boolean	getUseAsTool(){return true;}
      
      /**
       * Names the chain from the current count plus one, so with two chains the new one is
       * "Animation 3". It is also registered as a listener so it gets selection events.
       */
      private AnimationDSChain initChain(){
        AnimationDSChain newChain = new AnimationDSChain(this,i18n.get(MetaAnimator.class, "animation", "Animation " )+(getNbChain()+1));
        chains.add(newChain);
        listeners.add(newChain);
        return newChain;
      }
      
      /**
       * Clears the chain box and the cascades, then adds every chain again with 1-based indexes so
       * cascades are rebuilt in list order.
       */
      public void initChainsGUI(){
            if(gui == null){
                initGUI();
            }
            chainBoxList.removeAll();
            cascades.clear();
            int i=1;
            for(AnimationDSChain chain: chains)
                addChainGUI(chain,i++);
      }
      
      /**
       * Warning : index starts from 1
       * @param chain
       * @param index 
       */
      private void addChainGUI(AnimationDSChain chain,int index){
          // Precondition: chain sits at chains[index-1]. For index above 1 the cascade pairs
          // chains[index-2] with chains[index-1]; index 3 pairs chains 1 and 2.
          Debug.message("Animation","=== MetaAnimator.addChainGUI " + index);
          if(index>1){
              AnimationDSChainCascade cascade = new AnimationDSChainCascade(chains.get(index-2),chains.get(index-1));
              chainBoxList.add(cascade.getGUI());
              cascades.add(cascade);
          }
            
        JComponent chainPanel = chain.getGUI();
        chainPanel.setBorder(BorderFactory.createTitledBorder(chain.getName()));
        chainBoxList.add(chainPanel);
        
        JComponent cp = chain.getToolGUI();
        toolGUI.add(cp);
        // A chain's tool component shows only once the chain reports it is ready.
        cp.setVisible(chain.isReady());
        
        
        toolGUI.updateUI();
        // Hiding and showing the panel again forces Swing to lay out and repaint the changed
        // contents.
        gui.setVisible(false);
        gui.setVisible(true);        
      }
      
      
      /**
       * @return the MonoValuedFilterDataStorage available for animation
       */
      public List<MonoValuedFilterDataStorage> getAvailableDSList() {
        return availableDSList;
      }
      /**
       * Replaces the list reference itself; later pool moves and collectAnimationDataStorages work
       * on the new list.
       */
      public void setAvailableDSList(List<MonoValuedFilterDataStorage> availableDSList){
        this.availableDSList = availableDSList;
      }

      /**
       * @return the MonoValuedFilterDataStorage already used
       */
      private List<MonoValuedFilterDataStorage> getUsedDSList(){
          return usedDSList;
      }
      
      /**
       * Stops the chain, unregisters it and breaks its master and slave links in both directions
       * before removing its panels.
       */
      public void removeChain(AnimationDSChain chain){
          chain.stop();
          listeners.remove(chain);
          chains.remove(chain);
          if(chain.getMaster() != null)
              chain.getMaster().setSlave(null);
          if(chain.getSlave() != null)
              chain.getSlave().setMaster(null);
             
          if(chainBoxList!=null)
            chainBoxList.remove(chain.getGUI());
          
          // Drops the most recently added cascade only when chains remain, so there is one cascade
          // fewer than chains; with no chains left, no cascade panel is removed.
          if(!chains.isEmpty() 
                  && cascades.size()>0 && chainBoxList !=null)
            chainBoxList.remove(cascades.remove(cascades.size()-1).getGUI());
          
          // Removes the chain's tool component from toolGUI; the visibility toggle below forces
          // the chain box to relayout.
          toolGUI.remove(chain.getToolGUI());
          toolGUI.updateUI();
          
          if(chainBoxList!=null) {
            chainBoxList.setVisible(false);
            chainBoxList.setVisible(true);
          }
      }
      
      /**
       * Drops the storage from both pools, then forwards the removal to each chain.
       */
      @Override
      public void animationRemoved(MonoValuedFilterDataStorage ads){
          Debug.message("Animation","[MetaAnimator].animationRemoved("+ads+") "+availableDSList);
          availableDSList.remove(ads);
          usedDSList.remove(ads);
          
          for(int i=0; i < chains.size(); i++)
              chains.get(i).animationRemoved(ads);
      }
      /**
       * Appends to the available pool without a duplicate check and gives the storage a reference
       * back to this animator before the chains are told.
       */
      @Override
      public void animationAdded(MonoValuedFilterDataStorage ads){
          Debug.message("Animation","[MetaAnimator].animationAdded("+ads+") "+availableDSList);
          availableDSList.add(ads);
          ads.setMetaAnimator(this);
          
          for(AnimationDSChain adsc: chains)
            adsc.animationAdded(ads);
          
          
          Debug.message("Animation","[MetaAnimator] -- animationAdded "+ads+ " selected  Available : "+getAvailableDSList()+"  Used :"+getUsedDSList());
      }
      @Override
      public void animationChanged(MonoValuedFilterDataStorage ads){
          for(AnimationDSChain adsc: chains)
              adsc.animationChanged(ads);
      }
      
      /**
       *
       * Useful functions
       */
      public LayerHandler getLayerHandler(){
          return layerHanlder;
      }
      public Layer[] getLayers(){
        return layerHanlder.getLayers();
      }
      
      /**
       * Returns the first LegendLayer among the handler's layers, or null when there is none.
       */
      public LegendLayer getLegendLayer(){
            for(Layer l:getLayers())
                if(l instanceof LegendLayer)
                    return (LegendLayer)l;
            return null;
      }
        
      public void refreshLegendLayer(){
            LegendLayer l = getLegendLayer();
            if(l!=null)
                l.refreshGraphicsAndGUI();
      }
      
      /**
       * Counts the live chains, not the nbChain value read from properties.
       */
      public int getNbChain(){return chains.size();}
      
      /**
       * Properties
       */
      public void setProperties(String prefix, Properties properties) {
        super.setProperties(prefix, properties);
        prefix = PropUtils.getScopedPropertyPrefix(prefix);
        
        // nbChains defaults to 1, and that many chains are appended. Each chain is then configured
        // from prefix "chain.<i>.". When its isSlave flag is true, chain i becomes the slave of
        // chain i-1; for example, chain.1 with isSlave set makes chain 0 its master. Chain 0
        // cannot be a slave, so an error is logged instead.
        nbChain = Integer.parseInt(properties.getProperty(prefix+nbChainsPropertyString, "1"));
        for(int i=0; i<nbChain; i++)
            initChain();
        
        for(int i=0; i<chains.size(); i++){
            String chainPrefix = prefix+chainPropertyString+"."+String.valueOf(i)+".";
            chains.get(i).setProperties(chainPrefix, properties);
          if(PropUtils.booleanFromProperties(properties, chainPrefix + AnimationDSChain.isSlavePropertyString, false)){
              if(i==0){
                  Debug.error("**Error in properties: MetaAnimator 1st AnimationDSChain is slave");
              }else{
                  
                  chains.get(i-1).setSlave(chains.get(i));
                  chains.get(i).setMaster(chains.get(i-1));
              }
          }
        }
        
      }

      public java.util.Properties getProperties(java.util.Properties properties) {
            properties = super.getProperties(properties);
            String prefix = PropUtils.getScopedPropertyPrefix(this);
            // Writes the live chain count, then lets each chain write its own keys under the same
            // "chain.<i>." layout that setProperties reads.
            properties.put(prefix+nbChainsPropertyString, String.valueOf(chains.size()));
            for(int i=0; i<chains.size(); i++){
                String chainPrefix = prefix+chainPropertyString+"."+String.valueOf(i)+".";
                chains.get(i).getProperties(chainPrefix,properties);
            }

            return properties;

      }
      
      /**
       * Gives the storage's position in its layer's animation storage list, or -1 when the
       * iterator, the data storage or the list is null. Together with the layer name, this index
       * locates a storage in findAnimationDataStorage.
       */
      private int indexOf(MonoValuedFilterDataStorage ads){
          DataStorageIterator dsi = ads.getLayer().getDataStorageIterator();
          if(dsi==null) return -1;
          
          DataStorage ds = dsi.getDataStorage();
          if(ds==null) return -1;
          
          return ds.getAnimationDataStorageList()==null?-1 : ds.getAnimationDataStorageList().indexOf(ads);
      }
      
      /**
       * Searches the available pool first, then the used pool, and returns the first storage whose
       * layer name and list index both match. It prints "-" and returns null when none matches.
       */
      public MonoValuedFilterDataStorage findAnimationDataStorage(String layerName,int index){
          Debug.message("Animation","[MetaAnimator].findAnimationDataStorage("+layerName+" "+index+") in "+availableDSList+" "+usedDSList);
          
          for(MonoValuedFilterDataStorage ads: availableDSList){
              if(Debug.debugging("Animation"))
              System.out.print(" "+ads+"/"+ads.getLayer());
              if(ads.getLayer().getName().equals(layerName)){
                if(indexOf(ads)==index){
                    if(Debug.debugging("Animation"))
                    System.out.println("*");
                    return ads;
                }
              }
          }
          
          for(MonoValuedFilterDataStorage ads: usedDSList){
              if(Debug.debugging("Animation"))
              System.out.print(" "+ads+"/"+ads.getLayer());
              if(ads.getLayer().getName().equals(layerName)){
                if(indexOf(ads)==index){
                    if(Debug.debugging("Animation"))
                    System.out.println("*");
                    return ads;
                }
              }
          }
          System.out.println("-");
          return null;
      }
      
      public String getVariablesValuesAsString(){
          // Joins each non-empty chain string, each followed by '_', so chain strings "a" and "b"
          // give "a_b_".
          StringBuffer ret = new StringBuffer();
          for(AnimationDSChain anim:chains){
              String s= anim.getVariablesValuesAsString();
              if(s != null && s.length() > 0){
                ret.append(s);
                ret.append('_');
              }
          }
          return ret.toString();
      }
      
      public ArrayList<String> getVariablesValuesAsArrayOfString(){
          // Concatenates each chain's list of variable values, each built with a space separator;
          // chains with empty or null lists add nothing.
          ArrayList<String> ret= new ArrayList<>();
          for(AnimationDSChain anim:chains){
              ArrayList<String> s= anim.getVariablesValuesAsArrayOfString(" ");
              if(s != null && s.size() > 0){
                ret.addAll(s);
              }
          }
          return ret;
      }
      
      /**
       * Asks every chain to refresh its remove buttons.
       */
      public void fireRefreshRemoveButtons(){
          for(AnimationDSChain chain: chains)
            chain.refreshRemoveButtons();
      }
      
      /**
       * Asks every chain to add pending animations and update whether its tool component is shown.
       */
      public void setToolGuiVisibleIfNecessary(){
          for(AnimationDSChain chain: chains)
            chain.addAnimationsToAddAndSetToolGUIVisibility();
      }

      /**
       * Exports one image per step of the first chain into a folder, naming files "Map-" followed
       * by all chains' variable values.
       */
      class Exporter extends Thread{
          private String fileName="Map-";
          private String folder;
          private ImageExporter.ImageType type;
          
          public Exporter(String folder, ImageExporter.ImageType type){
            this.folder = folder;
            // Appends the platform separator unless the folder already ends with "/".
            if(!folder.endsWith("/"))
              this.folder = folder + System.getProperty("file.separator");
            this.type=type;
            //rewind everything
            for (AnimationDSChain ch : chains)
                ch.rewind();
          }
          
          /**
           * Does nothing when there are no chains. Otherwise it sets a wait cursor on the window,
           * rewinds the first chain and writes an image after every nextValue call, including the
           * call that returns false and ends the loop. Slashes are removed from the value string
           * so it can form a file name, such as "Map-a_b_.png".
           */
          public void run(){
            if(chains.isEmpty())
                return;
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            AnimationDSChain chain = chains.get(0);
            chain.rewind();
            
            boolean go = true;
            while(go){
                go = chain.nextValue();
                String varsVals = getVariablesValuesAsString();
                varsVals = ImageExporter.removeSlashesFrom(varsVals);
                ImageExporter.exportInFile(folder+fileName+varsVals+"."+type.toString().toLowerCase(), type);
            }
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          }
      }
      
}
