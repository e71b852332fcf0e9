package fr.lorvetor.openmap.dataStorage;

import com.bbn.openmap.proj.Projection;

/**
 * A DataStorage whose data depend on the projection of the map.
 */
public interface ProjectionSettable {

	/**
	 * Called with the current projection of the map.
	 */
	void setProjection(Projection proj);

}
