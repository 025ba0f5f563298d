package com.privavik.myeclipse.patches.tests;

import static com.privavik.myeclipse.patches.tests.TestBundles.shapes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.text.java.ContentAssistProcessor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IEditorAssociationOverride;
import org.junit.jupiter.api.Test;

/** The class patches, applied by the patch framework as their targets load. */
public class WeavingPatchesTest {

	static final String GENERIC = "org.eclipse.ui.genericeditor.GenericEditor", JSDT = "org.eclipse.wst.jsdt.js.common.";

	@Test
	public void workbenchClassesArePatched() throws Exception {
		IViewPart view = page().showView(IPageLayout.ID_PROBLEM_VIEW);
		view.getSite().registerContextMenu("patches.tests.popup", new MenuManager(), view.getSite().getSelectionProvider());
		MMenu menu = view.getSite().getService(MPart.class).getMenus().stream()
				.filter(m -> "patches.tests.popup".equals(m.getElementId())).findFirst().orElseThrow();
		// made by the patched PopupMenuExtender.createModelFor, which keeps the host's one aside
		assertTrue(menu.getTags().contains("menuContribution:popup"));
		assertFalse(menu.getPersistedState().containsKey("persistState"));
		Platform.getBundle("org.eclipse.ui.workbench").loadClass("org.eclipse.ui.internal.PopupMenuExtender")
				.getDeclaredMethod("_createModelFor", String.class);
		// the IDE keeps the JavaScript editor where an override switches to the generic editor
		IEditorDescriptor jsdt = descriptor("org.eclipse.wst.jsdt.ui.CompilationUnitEditor");
		assertSame(jsdt, IDE.overrideDefaultEditorAssociation(null, null, jsdt));
		assertEquals(GENERIC, IDE.overrideDefaultEditorAssociation(null, null, descriptor("org.eclipse.ui.DefaultTextEditor")).getId());
	}

	@Test
	public void jdtClassesArePatched() throws Exception {
		ContentAssistProcessor processor = new ContentAssistProcessor(new ContentAssistant(), IDocument.DEFAULT_CONTENT_TYPE);
		Method inform = ContentAssistProcessor.class.getDeclaredMethod("informUserAboutEmptyDefaultCategory");
		inform.setAccessible(true);
		List<IStatus> logged = logDuring(() -> {
			JavaPlugin.log(Status.warning("WARNING: javaeditor.DocumentAdapter added new line delimiter to code: a"));
			JavaPlugin.log(Status.warning("another warning"));
			// no dialog when all default content assist categories are off, a warning instead
			assertEquals(false, inform.invoke(processor));
			return null;
		});
		Field message = ContentAssistProcessor.class.getClassLoader()
				.loadClass(ContentAssistProcessor.class.getPackageName() + ".JavaTextMessages").getField("ContentAssistProcessor_all_disabled_message");
		message.setAccessible(true);
		assertEquals(List.of("another warning", message.get(null)),
				logged.stream().filter(s -> s.getSeverity() == IStatus.WARNING).map(IStatus::getMessage).toList());
	}

	@Test
	public void jsdtContentProvidersRefreshThroughAHelper() throws Exception {
		for (String provider : new String[] { "npm.internal.ui.NpmScriptContentProvider", "gulp.internal.ui.GulpFileContentProvider",
				"grunt.internal.ui.GruntFileContentProvider" }) {
			String helper = "org.eclipse.wst.jsdt.js." + provider.substring(0, provider.lastIndexOf('.') + 1) + "RefreshHelper";
			Class<?> type = shapes("Provider", "org.eclipse.wst.jsdt.js." + provider, "Refresher", helper);
			Object instance = type.getConstructor().newInstance();
			type.getMethod("resourceChanged", IResourceChangeEvent.class).invoke(instance, (Object) null);
			type.getMethod("resourceChanged", IResourceChangeEvent.class).invoke(instance, (Object) null);
			assertEquals(2, type.getClassLoader().loadClass(helper).getField("calls").get(null));
		}
	}

	interface Accept {
		void accept(IResourceDeltaVisitor visitor) throws CoreException;
	}

	@Test
	public void jpaListenerProcessesOnlyDeltasWithPotentialChanges() throws Exception {
		String jpa = "org.eclipse.jpt.jpa.core.internal.";
		Class<?> type = shapes("JpaListener", jpa + "InternalJpaProjectManager$ResourceChangeListener", "JpaManager",
				jpa + "InternalJpaProjectManager", "PotentialChanges", jpa + "HasPotentialChanges", "JpaPlugin", jpa + "plugin.JptJpaCorePlugin");
		Object listener = type.getConstructor().newInstance();
		Method process = type.getDeclaredMethod("processPostChangeEvent", IResourceChangeEvent.class);
		process.setAccessible(true);
		// no delta, a delta without changes, one with changes, one that cannot be read
		for (Accept accept : new Accept[] { null, visitor -> { }, visitor -> visitor.visit(null),
				visitor -> { throw new CoreException(Status.error("unreadable")); } }) {
			IResourceDelta delta = accept == null ? null : proxy(IResourceDelta.class, (p, m, a) -> {
				accept.accept((IResourceDeltaVisitor) a[0]);
				return null;
			});
			process.invoke(listener, proxy(IResourceChangeEvent.class, (p, m, a) -> m.getName().equals("getDelta") ? delta : null));
		}
		assertEquals(2, type.getField("processed").get(listener));
		assertEquals("/debug/jpa Resource POST_CHANGE event: {0}",
				type.getClassLoader().loadClass(jpa + "plugin.JptJpaCorePlugin").getField("traced").get(null));
	}

	@Test
	public void jsdtEditorUtilityFindsTheEditorOfATaskWithoutBuildFile() throws Exception {
		Class<?> utility = shapes("EditorUtility", JSDT + "util.EditorUtility", "Task", JSDT + "build.system.ITask",
				"ParentTask", JSDT + "build.system.ParentTask", "CommonPlugin", JSDT + "CommonPlugin");
		IFile file = project().getFile("build.txt");
		if (!file.exists()) {
			file.create(new ByteArrayInputStream(new byte[0]), true, null);
		}
		Class<?> taskType = utility.getClassLoader().loadClass(JSDT + "build.system.ParentTask");
		Object task = taskType.getConstructor().newInstance();
		taskType.getField("file").set(task, file);
		assertSame(IDE.openEditor(page(), file), utility.getMethod("isOpenInEditor", taskType.getInterfaces()[0]).invoke(null, task));
	}

	@Test
	public void weavingFailsWhenTwoTypesHaveNoCommonSuperclass() throws Exception {
		Class<?>[] utility = new Class<?>[1];
		List<IStatus> logged = logDuring(() -> utility[0] = shapes("EditorUtilityWithMissingTypes", JSDT + "util.EditorUtility",
				"Task", JSDT + "build.system.ITask", "GoneOne", "missing.One", "GoneTwo", "missing.Two"));
		assertTrue(logged.stream().anyMatch(s -> s.getPlugin().equals("com.privavik.myeclipse.patches")
				&& s.getMessage().equals("Cannot find a common class for missing/One and missing/Two")));
		// the class is defined as it was
		assertThrows(NoSuchMethodException.class, () -> utility[0].getMethod("_isOpenInEditor", utility[0].getClassLoader()
				.loadClass(JSDT + "build.system.ITask")));
	}

	@Test
	public void springClassesArePatched() throws Exception {
		Class<?> ui = shapes("SpringUIUtils", "org.velrerix.ide.eclipse.commons.ui.SpringUIUtils");
		assertEquals(true, ui.getMethod("showPreferenceDialog", String.class, IProject.class, Map.class).invoke(null, null, project(), null));
		assertEquals("Properties for patches: org.springframework.ide.eclipse.ui.projectPropertyPage", ui.getField("opened").get(null));
		assertEquals("com.privavik.eclipse.springframework.springnature",
				shapes("SpringCoreUtils", "org.velrerix.ide.eclipse.commons.core.SpringCoreUtils").getField("NATURE_ID").get(null));
		Class<?> sts = shapes("StsProperties", "org.velrerix.ide.eclipse.commons.core.preferences.StsProperties");
		Method create = sts.getDeclaredMethod("createProperties");
		create.setAccessible(true);
		assertEquals(Map.of("sts.tracker.url.external", "false", "spring.guides.url.external", "false"),
				create.invoke(sts.getConstructor().newInstance()));
	}

	@Test
	public void jimiAndMicroProfileClassesArePatched() throws Exception {
		// the static initializer runs without its licence check
		assertEquals("ready", shapes("Jimi", "com.sun.jimi.core.Jimi").getField("state").get(null));
		Method uri = shapes("MicroProfileUtils", "com.redhat.microprofile.jdt.core.utils.JDTMicroProfileUtils")
				.getMethod("getProjectURI", IProject.class);
		assertNull(uri.invoke(null, (Object) null));
		assertEquals(project().getLocationURI().toString(), uri.invoke(null, project()));
	}

	@Test
	public void ajdtMementoTokenizerIsPatched() throws Exception {
		// registered by the perspective bundle: after a '<' that is not escaped the token is a name
		Class<?> tokenizer = shapes("AJMementoTokenizer", "org.eclipse.ajdt.core.AJMementoTokenizer", "AJPlugin",
				"org.eclipse.ajdt.core.AspectJPlugin");
		for (String[] memento : new String[][] { { "ab<x", "aspect" }, { "a\\<x", "escaped" }, { "abcx", "name" },
				{ "<<x", "name" } }) {
			Object it = tokenizer.getConstructor().newInstance();
			tokenizer.getField("memento").set(it, memento[0].toCharArray());
			tokenizer.getField("index").set(it, memento[0].length() == 4 ? 3 : 2);
			assertEquals(memento[1], tokenizer.getMethod("nextToken").invoke(it), memento[0]);
		}
	}

	static List<IStatus> logDuring(Callable<?> action) throws Exception {
		List<IStatus> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			action.call();
		} finally {
			Platform.removeLogListener(listener);
		}
		return logged;
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static IProject project() throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("patches");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		return project;
	}

	static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}

	static IEditorDescriptor descriptor(String id) {
		return proxy(IEditorDescriptor.class, (p, m, a) -> m.getName().equals("getId") ? id : null);
	}

	/** Switches the default editor to the generic editor when asked without an editor input. */
	public static class GenericEditorOverride implements IEditorAssociationOverride {
		@Override
		public IEditorDescriptor[] overrideEditors(IEditorInput input, IContentType type, IEditorDescriptor[] editors) {
			return editors;
		}

		@Override
		public IEditorDescriptor[] overrideEditors(String fileName, IContentType type, IEditorDescriptor[] editors) {
			return editors;
		}

		@Override
		public IEditorDescriptor overrideDefaultEditor(IEditorInput input, IContentType type, IEditorDescriptor editor) {
			return input == null && editor != null ? descriptor(GENERIC) : editor;
		}

		@Override
		public IEditorDescriptor overrideDefaultEditor(String fileName, IContentType type, IEditorDescriptor editor) {
			return editor;
		}
	}
}
