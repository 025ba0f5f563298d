// Stand-in for Eclipse Web Tools (not served by any registry): the configuration of an operation, by property.
package org.eclipse.wst.common.frameworks.datamodel;

public interface IDataModel {

	void setBooleanProperty(String propertyName, boolean value);
}
