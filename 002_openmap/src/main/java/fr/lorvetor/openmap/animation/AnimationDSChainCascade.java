/*
 * Links a master chain to a slave chain so that the master's nextValue also steps the slave. The
 * constructor registers the cascade with the master for icon updates, and connect and disconnect
 * set or clear both sides of the link. A panel, built on first request, shows the link and its
 * turning icon.
 */
package fr.lorvetor.openmap.animation;

import fr.lorvetor.openmap.animation.gui.CascadePanel;

import javax.swing.JComponent;

public class AnimationDSChainCascade {
    
    private AnimationDSChain slave;
    private AnimationDSChain master;
    private CascadePanel gui;
    
    public AnimationDSChainCascade(AnimationDSChain master, AnimationDSChain slave) {
        this.master = master;
        this.slave = slave;
        master.setCascade(this);
    }
    
    /**
     * Checks only the master side, which connect and disconnect keep in step with the slave's
     * master.
     */
    public boolean isConnected() {
        return master.getSlave() == slave;
    }
    
    public void toggleConnect() {
        if (isConnected()) disconnect();
        else connect();
    }

    public void connect() {
        master.setSlave(slave);
        slave.setMaster(master);
        
    }

    public void disconnect() {
        master.setSlave(null);    
        slave.setMaster(null);
    }
    
    public JComponent getGUI() {
        if (gui == null) gui = new CascadePanel(this);
        return gui;
    }

    
    public void turnIcon() {
        if (gui == null)  return;
        gui.turnIcon();
    }
}
