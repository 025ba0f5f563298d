package com.privavik.myeclipse.perspective.migration.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.*;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.*;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.part.ViewPart;
import org.junit.jupiter.api.*;

/** The migration framework's start running the perspective bundle's registered migrations. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@SuppressWarnings("restriction")
class MigrationTest {

	private static final String PERSPECTIVE = "com.privavik.myeclipse.perspective.myeclipseperspective";
	private static final String OPERATION = "com.privavik.myeclipse.perspective.migration.perspective";
	private static final String DEPLOY = "com.privavik.eclipse.ast.deploy.core.serverview";
	private static final IEclipsePreferences RAN = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.migration.core");
	private static final List<String> LOG = new ArrayList<>();
	private static final ILogListener LISTENER = (status, plugin) -> LOG.add(status.getMessage());

	/** Test data: the views the perspective migration hides and shows. */
	public static class View extends ViewPart {
		@Override
		public void createPartControl(Composite parent) {
		}

		@Override
		public void setFocus() {
		}
	}

	@BeforeAll
	static void listen() {
		Platform.addLogListener(LISTENER);
	}

	@AfterAll
	static void stopListening() {
		Platform.removeLogListener(LISTENER);
	}

	/** Runs the framework's start as registered, then lets the workbench do what it queued. */
	private static void start() throws Exception {
		IConfigurationElement startup = Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor(
				"org.eclipse.ui.startup")).filter(e -> e.getContributor().getName().equals(
						"com.privavik.eclipse.migration.core")).findFirst().orElseThrow();
		((IStartup) startup.createExecutableExtension("class")).earlyStartup();
		Display display = Display.getCurrent();
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			while (display.readAndDispatch()) {
			}
			if (Job.getJobManager().isIdle()) {
				break;
			}
		}
		while (display.readAndDispatch()) {
		}
	}

	private static IProject project(String name, String facet) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		if (!project.getFolder(".settings").exists()) {
			project.getFolder(".settings").create(true, true, null);
		}
		project.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml").create(new ByteArrayInputStream(
				("<faceted-project><installed facet=\"" + facet + "\" version=\"1.0\"/></faceted-project>").getBytes()),
				true, null);
		return project;
	}

	private static List<String> files(IProject project) throws CoreException {
		List<String> files = new ArrayList<>();
		project.accept(r -> files.add(r.getFullPath() + "@" + r.getModificationStamp()));
		return files;
	}

	private static List<Shell> notices() {
		return Arrays.stream(Display.getCurrent().getShells())
				.filter(s -> s.isVisible() && s.getText().equals("MyEclipse - PhoneGap Tooling")).toList();
	}

	private static Link link(Composite parent) {
		for (Control c : parent.getChildren()) {
			Link link = c instanceof Link l ? l : c instanceof Composite k ? link(k) : null;
			if (link != null) {
				return link;
			}
		}
		return null;
	}

	@Test
	@Order(1)
	void phonegapNoticeShowsOnceForAProjectWithThePhonegapFacet() throws Exception {
		IEclipsePreferences core = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.core");
		RAN.putBoolean(OPERATION, true); // this workspace's perspective is migrated: the start leaves it
		project("plain", "jst.java");
		start();
		assertEquals(List.of(), notices(), "no PhoneGap project");
		assertFalse(core.getBoolean("pg.notification.shown", false));

		IProject phonegap = project("phonegap", "emt.phonegapapp");
		List<String> files = files(phonegap);
		start();
		List<Shell> shown = notices();
		assertEquals(1, shown.size());
		assertTrue(core.getBoolean("pg.notification.shown", false));
		assertEquals(files, files(phonegap), "it never applies: the project stays as it is");
		Link link = link(shown.get(0));
		assertTrue(link.getText().contains("PhoneGap project(s)"), link.getText());
		link.notifyListeners(SWT.Selection, new Event());
		assertTrue(shown.get(0).isDisposed(), "the link closes the notice");
		assertTrue(LOG.stream().anyMatch(m -> m.endsWith("its page 0, tab 1")), LOG.toString());

		project("phonegap2", "emt.phonegapapp");
		start();
		assertEquals(List.of(), notices(), "shown once");
		assertNotEquals(PERSPECTIVE, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getPerspective().getId());
	}

	/** Last: loading the perspective's factory starts the integrity check's exit timers. */
	@Test
	@Order(2)
	void perspectiveMigrationSwitchesToTheMyEclipsePerspectiveOnce() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IPerspectiveRegistry perspectives = PlatformUI.getWorkbench().getPerspectiveRegistry();
		IPerspectiveDescriptor other = perspectives.findPerspectiveWithId("org.eclipse.ui.resourcePerspective");
		page.setPerspective(perspectives.findPerspectiveWithId(PERSPECTIVE));
		page.showView(DEPLOY);
		page.setPerspective(other);
		RAN.remove(OPERATION);
		LOG.clear();
		start();

		assertEquals(PERSPECTIVE, page.getPerspective().getId());
		List<String> tags = ((WorkbenchPage) page).getCurrentPerspective().getTags();
		for (String tag : new String[] { "persp.newWizSC:com.privavik.eclipse.j2eedt.ui.wizard.WebProjectWizard",
				"persp.viewSC:com.privavik.eclipse.migration.ui.projectView",
				"persp.viewSC:com.privavik.eclipse.tools.MinimapView",
				"persp.showIn:com.privavik.eclipse.meexplorer.MENavigator",
				"persp.showIn:org.eclipse.jdt.ui.PackageExplorer" }) {
			assertEquals(1, Collections.frequency(tags, tag), tag);
		}
		assertNull(page.findView(DEPLOY), "the old deploy server view is hidden");
		assertNotNull(page.findView("com.privavik.eclipse.tools.MinimapView"));
		assertEquals("bottom", ((WorkbenchPage) page).findPart(page.findView("com.privavik.eclipse.migration.ui.projectView"))
				.getCurSharedRef().getParent().getElementId());
		assertTrue(LOG.stream().anyMatch(m -> m.contains("org.eclipse.wst.server.ui.ServersView")), LOG.toString());

		page.setPerspective(other);
		start();
		assertEquals(other, page.getPerspective(), "once per workspace");
	}
}
