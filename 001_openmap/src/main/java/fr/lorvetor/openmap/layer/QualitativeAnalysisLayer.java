/*
 * Configures a thematic layer for qualitative analysis: it offers a single editable property,
 * DSGlobalConfiguration, through its own editor, and supplies a default global configuration
 * string when the loaded properties have none.
 */
package fr.lorvetor.openmap.layer;

import com.bbn.openmap.util.PropUtils;

import fr.lorvetor.openmap.layer.dataDisplayLayer.SimpleDataDisplayLayer;
import fr.lorvetor.openmap.layer.thematicDataDisplayLayer.ThematicDataDisplayLayer;

import java.util.Properties;

public class QualitativeAnalysisLayer extends ThematicDataDisplayLayer {

	/* *************************************** */
	/* PROPERTIES for the PropertiesEditor */
	@Override
	public Properties getPropertyInfo(Properties list) {

		// A null list is replaced so callers may pass null; the parent's property info is not
		// merged in here.
		if (list == null) {
			list = new Properties();
		}

		PropUtils.setI18NPropertyInfo(i18n, list, SimpleDataDisplayLayer.class,
				"DSGlobalConfiguration", "DSGlobalConfiguration",
				"DSGlobalConfiguration",
				"fr.lorvetor.openmap.util.propertyEditor.QualitativeAnalysisPropertyEditor");
		
		System.out.println("## QualitativeAnalysisLayer.getPropertyInfo() "+list);
		list.put("initProperties", "DSGlobalConfiguration");
		System.out.println("## QualitativeAnalysisLayer.getPropertyInfo() "+list);
		return list;

	}

	@Override
	public void setProperties(String prefix, Properties properties) {
		super.setProperties(prefix, properties);
		String ds_global = properties.getProperty(prefix + "." + DS_GLOBAL_CONFIGURATION_PROPERTY_STRING);
		
		System.out.println("##ds_global:"+ds_global);
		
		// Null and empty both count as missing; the default goes into the caller's Properties
		// under prefix plus ".DSGlobalConfiguration", after the parent has already read them.
		if ((ds_global==null) || ("".equals(ds_global))) {
			properties.put(prefix + "." + DS_GLOBAL_CONFIGURATION_PROPERTY_STRING, ".dataStorageClass=fr.lorvetor.openmap.dataStorage.QualitativeAnalysisDataStorage; .maxIterations=10000; .printSteps=false; .distance=170.0; .layerAndThematicName=Monde,visu_a1; .modeDifference=2; .autoStop=true; .difference=1.0;");
		}

	}

}
