// Stand-in for Eclipse Web Tools (not served by any registry): a project with facets.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

import org.eclipse.core.resources.IProject;

public interface IFacetedProject {

	IProject getProject();

	Set<IProjectFacetVersion> getProjectFacets();

	/** A change of one facet: its type, the facet version, the configuration its install reads. */
	final class Action {

		public enum Type {
			INSTALL, UNINSTALL, VERSION_CHANGE
		}

		private final Type type;
		private final IProjectFacetVersion version;
		private final Object config;

		public Action(Type type, IProjectFacetVersion version, Object config) {
			this.type = type;
			this.version = version;
			this.config = config;
		}

		public Type getType() {
			return type;
		}

		public IProjectFacetVersion getProjectFacetVersion() {
			return version;
		}

		public Object getConfig() {
			return config;
		}
	}
}
