/*
 * Callbacks a chain receives when some chain, passed as source, selects or releases a filter
 * storage.
 */
package fr.lorvetor.openmap.animation;

import fr.lorvetor.openmap.dataStorage.MonoValuedFilterDataStorage;

public interface AnimationDSChainListener {
    public void animationDSSelected(AnimationDSChain  source, MonoValuedFilterDataStorage ads);
    public void animationDSUnselected(AnimationDSChain source, MonoValuedFilterDataStorage ads);
}
