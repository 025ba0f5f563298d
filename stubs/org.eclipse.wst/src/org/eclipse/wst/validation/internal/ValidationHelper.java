/*
 * Stand-in for Eclipse Web Tools (not served by any registry): tells whether a resource is checked, that is
 * excluded from validation, from the lists of checked and unchecked project-relative paths ("/" for the
 * project) kept in the project's com.privavik.eclipse.core preferences. The nearest listed path at or above
 * the resource decides; nothing listed: validated. What was read is kept for all helpers until update(project).
 */
package org.eclipse.wst.validation.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class ValidationHelper {

	private static final ValidationHelper INSTANCE = new ValidationHelper();

	private static final Map<IProject, Map<String, Boolean>> cache = new ConcurrentHashMap<>();

	protected ValidationHelper() {
	}

	public static ValidationHelper getInstance() {
		return INSTANCE;
	}

	public boolean isChecked(IResource resource) {
		Map<String, Boolean> listed = cache.computeIfAbsent(resource.getProject(), ValidationHelper::read);
		for (IPath path = resource.getProjectRelativePath();; path = path.removeLastSegments(1)) {
			Boolean checked = listed.get(path.toString());
			if (checked != null || path.isEmpty()) {
				return checked != null && checked;
			}
		}
	}

	/** Forgets what was read for the project, so that its preferences are read again. */
	public void update(IProject project) {
		cache.remove(project);
	}

	private static Map<String, Boolean> read(IProject project) {
		IEclipsePreferences node = new ProjectScope(project).getNode("com.privavik.eclipse.core");
		Map<String, Boolean> listed = new HashMap<>();
		put(listed, node.get("validator.Checked", ""), Boolean.TRUE);
		put(listed, node.get("validator.Unchecked", ""), Boolean.FALSE);
		return listed;
	}

	private static void put(Map<String, Boolean> listed, String paths, Boolean checked) {
		for (String path : paths.split(",")) {
			if (!path.isEmpty()) {
				listed.put(path.equals("/") ? "" : path, checked);
			}
		}
	}
}
