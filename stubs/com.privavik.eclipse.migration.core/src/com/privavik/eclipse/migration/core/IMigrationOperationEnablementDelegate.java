// Stand-in for the MyEclipse migration framework (not served by any registry): decides whether a migration
// operation applies to an object; params are the parameters its registration gives.
package com.privavik.eclipse.migration.core;

public interface IMigrationOperationEnablementDelegate<T> {

	boolean isApplicable(IMigratingObject<T> object, String params);
}
