// Stand-in for the MyEclipse migration framework (not served by any registry): an object being migrated.
package com.privavik.eclipse.migration.core;

public interface IMigratingObject<T> {

	T getObject();
}
