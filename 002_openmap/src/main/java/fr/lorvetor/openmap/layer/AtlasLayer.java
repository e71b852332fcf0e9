/*
 * Contract for layers that expose a single no-argument purge operation.
 */
package fr.lorvetor.openmap.layer;

public interface AtlasLayer {
	
	public void purge();

}
