/*
 * Marks geometry columns; only the GEOM base type differs.
 */
package fr.lorvetor.openmap.dataStorage.dataTypes;

import fr.lorvetor.openmap.dataStorage.DataTable;

public class TGeom extends DataType {
	@Override
	public DataTable.BaseType getBaseType() {
		return DataTable.BaseType.GEOM ;
	}
	
}
