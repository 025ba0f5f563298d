package com.privavik.myeclipse.patches.tests;

import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Templates of the third-party classes the class patches rewrite, renamed by the tests with ASM. */
public class Shapes {

	/** JSDT's npm / gulp / grunt content providers and their refresh helpers. */
	public static class Provider {
		protected Viewer viewer;

		public void resourceChanged(IResourceChangeEvent event) {
		}
	}

	public static class Refresher {
		public static int calls;

		public void resourceChanged(Viewer viewer, IResourceChangeEvent event) {
			calls++;
		}
	}

	/** JPT's project manager, its resource change listener, delta visitor and plug-in. */
	public static class JpaManager {
		public static String TRACE_OPTION = "/debug/jpa";
	}

	public static class JpaListener {
		public int processed;

		private void processPostChangeEvent(IResourceChangeEvent event) {
			processPostChangeDelta(event.getDelta());
		}

		private void processPostChangeDelta(IResourceDelta delta) {
			processed++;
		}
	}

	public static class PotentialChanges implements IResourceDeltaVisitor {
		public boolean hasPotentialChanges;

		@Override
		public boolean visit(IResourceDelta delta) {
			hasPotentialChanges = true;
			return false;
		}
	}

	public static class JpaPlugin {
		public static String traced;

		public static JpaPlugin instance() {
			return new JpaPlugin();
		}

		public void trace(String option, String message, Object... args) {
			traced = option + ' ' + message;
		}
	}

	/** JSDT's build task, editor utility and plug-in. */
	public interface Task {
		IFile getBuildFile();
	}

	public static class ParentTask implements Task {
		public IFile file;

		@Override
		public IFile getBuildFile() {
			return null;
		}

		public IFile getParent() {
			return file;
		}
	}

	public static class CommonPlugin {
		public static IWorkbenchPage getActivePage() {
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		}
	}

	public static class EditorUtility {
		public static IEditorPart isOpenInEditor(Task task) {
			return null;
		}
	}

	public static class EditorUtilityWithMissingTypes {
		public static Object pick(boolean one) {
			return one ? new GoneOne() : new GoneTwo();
		}
	}

	public static class GoneOne {
	}

	public static class GoneTwo {
	}

	/** Spring IDE / STS. */
	public static class SpringUIUtils {
		public static String opened;

		public static boolean showPreferenceDialog(String id, IProject project, Map<String, Object> data) {
			return false;
		}

		public static boolean openPreferenceNode(String id, IPreferenceNode node, String title, Object element,
				Map<String, Object> data) {
			opened = title + ": " + node.getId();
			return true;
		}
	}

	public static class SpringCoreUtils {
		public static final String NATURE_ID = "org.springframework.ide.eclipse.core.springnature";
	}

	public static class StsProperties {
		protected Properties createProperties() {
			Properties properties = new Properties();
			properties.put("sts.tracker.url.external", "true");
			properties.put("spring.guides.url.external", "true");
			return properties;
		}
	}

	/** Jimi, whose static initializer refuses to run without a licence. */
	public static class Jimi {
		public static String state;

		static {
			if (System.getProperty("jimi.licence") == null) {
				throw new IllegalStateException("no Jimi licence");
			}
			state = "ready";
		}
	}

	/** AJDT's memento tokenizer and plug-in. */
	public static class AJMementoTokenizer {
		public char[] memento;
		public int index;

		public String nextToken() {
			String token = "name";
			if (AJPlugin.USING_CU_PROVIDER) return "cu";
			if (!AJPlugin.USING_CU_PROVIDER) token = "aspect"; else token = "escaped";
			return token;
		}
	}

	public static class AJPlugin {
		public static boolean USING_CU_PROVIDER;
	}

	/** MicroProfile's JDT utilities. */
	public static class MicroProfileUtils {
		public static String getProjectURI(IProject project) {
			return project.getLocationURI().toString();
		}
	}
}
