package fr.lorvetor.openmap.animation;

import com.bbn.openmap.util.Debug;

import fr.lorvetor.openmap.animation.gui.CascadePanel;

import javax.swing.JComponent;

/**
 * The cascade is the GUI interface between two {@link AnimationDSChain}: a
 * master chain and a slave chain. When connected, the master drives its slave.
 * The {@link CascadePanel} is the component displaying this cascade.
 */
public class AnimationDSChainCascade {
	private AnimationDSChain slave;
	private AnimationDSChain master;

	private CascadePanel gui;

	public AnimationDSChainCascade(AnimationDSChain master,
			AnimationDSChain slave) {
		this.master = master;
		this.slave = slave;
		// Only the master gets a reference to the cascade, so the master's ticks can turn the
		// icon.
		master.setCascade(this);
		Debug.message("Animation", "new " + this + " " + master + " " + slave);

	}

	/**
	 * @return if the cascading slave-master is correct
	 */
	public boolean isConnected() {
		// Connected only while the master's slave is this slave; another cascade may have replaced
		// it.
		return master.getSlave() == slave;
	}

	/**
	 * connect if disconnected, disconnect otherwise
	 */
	public void toggleConnect() {
		if (isConnected()) {
			disconnect();
		} else {
			connect();
		}
	}

	/**
	 * make the cascade connexion
	 */
	public void connect() {
		// Both links are set together, since isSlave depends on master and nextValue depends on
		// slave.
		master.setSlave(slave);
		slave.setMaster(master);
	}

	/**
	 * removes an animation cascad
	 */
	public void disconnect() {
		master.setSlave(null);
		slave.setMaster(null);

	}

	public JComponent getGUI() {
		if (gui == null) {
			gui = new CascadePanel(this);
		}
		return gui;
	}

	/**
	 * turn icon when slave-master is enabled
	 */
	public void turnIcon() {
		if (gui == null)
			return;
		gui.turnIcon();
	}
}
