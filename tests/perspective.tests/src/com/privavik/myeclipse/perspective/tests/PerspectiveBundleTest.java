package com.privavik.myeclipse.perspective.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.privavik.myeclipse.perspective.MyEclipsePerspectiveFactory;
import com.privavik.myeclipse.perspective.PerspectivePlugin;
import com.privavik.myeclipse.ui.navigator.web.WebNavigatorConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.*;
import java.util.List;

import org.eclipse.core.runtime.*;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.junit.jupiter.api.*;
import org.osgi.framework.Bundle;

/** The perspective bundle's start, early startup, themes menu and perspective, through its plugin.xml. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PerspectiveBundleTest {

	private static final String PERSPECTIVE = "com.privavik.myeclipse.perspective.myeclipseperspective";
	private static final String CAPTURE = "com.privavik.eclipse.capability.pro.screencapture";
	private static final String MAVEN = "com.privavik.eclipse.capability.pro.maven";

	/** The element of that name in this bundle's contributions to the extension point. */
	private static IConfigurationElement find(String point, String name) {
		Deque<IConfigurationElement> todo = new ArrayDeque<>(
				Arrays.asList(Platform.getExtensionRegistry().getConfigurationElementsFor(point)));
		while (!todo.isEmpty()) {
			IConfigurationElement e = todo.pop();
			if (e.getName().equals(name) && e.getContributor().getName().equals("com.privavik.myeclipse.perspective")) {
				return e;
			}
			todo.addAll(Arrays.asList(e.getChildren()));
		}
		throw new AssertionError(name + " not registered at " + point);
	}

	private static Display dispatch() {
		Display display = Display.getCurrent();
		while (display.readAndDispatch()) {
		}
		return display;
	}

	@Test
	@Order(1)
	void startRefusesTheLicenceAndRegistersEveryImage() throws Exception {
		PerspectivePlugin plugin = PerspectivePlugin.getDefault();
		assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());
		assertEquals(1, Arrays.stream(dispatch().getShells()).filter(Shell::isVisible).count(),
				"no trial or licence dialog besides the workbench window");
		List<String> keys = new ArrayList<>();
		for (String icon : ("web_project ear_project ejb_project appclient_project web_fragment connector spring_obj "
				+ "tapestry wseditor restnature javascript icefaces report jpa portlet custom_decoration/struts "
				+ "custom_decoration/jsf custom_decoration/hibernate_small_icon custom_decoration/spring_ovr "
				+ "custom_decoration/appclient_ovr").split(" ")) {
			keys.add("icons/" + icon + ".gif");
		}
		for (String icon : new String[] { "eargroup_obj", "ejbgroup_obj", "sessionBean_obj" }) {
			keys.add("/icons/navigator/" + icon + ".gif");
		}
		for (Field f : WebNavigatorConstants.class.getFields()) {
			if (!f.getName().endsWith("_PATH")) {
				keys.add((String) f.get(null));
			}
		}
		assertEquals(49, keys.size());
		for (String key : keys) {
			assertNotNull(plugin.getImage(key), key);
		}
	}

	@Test
	@Order(2)
	void earlyStartupTurnsOffActivitiesAndChecksTheInstall() throws Exception {
		PerspectivePlugin plugin = PerspectivePlugin.getDefault();
		IStartup startup = (IStartup) find("org.eclipse.ui.startup", "startup").createExecutableExtension("class");
		IWorkbenchActivitySupport activities = PlatformUI.getWorkbench().getActivitySupport();
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.core");
		String commands = System.getProperty("eclipse.commands");
		String exitCode = System.getProperty("eclipse.exitcode");
		try {
			for (String given : new String[] { null, "-os\nlinux\n-clean\n-data\nworkspace" }) {
				Set<String> enabled = new HashSet<>(activities.getActivityManager().getEnabledActivityIds());
				enabled.addAll(List.of(CAPTURE, MAVEN));
				activities.setEnabledActivityIds(enabled);
				prefs.remove("installCheckCompleted");
				if (given == null) {
					System.clearProperty("eclipse.commands");
				} else {
					System.setProperty("eclipse.commands", given);
				}
				startup.earlyStartup();

				enabled = activities.getActivityManager().getEnabledActivityIds();
				assertFalse(enabled.contains(CAPTURE), "screen capture is Windows only");
				assertFalse(enabled.contains(MAVEN), "the pro check refuses");
				assertEquals(given != null, prefs.getBoolean("installCheckCompleted", false));
				assertEquals(exitCode, System.getProperty("eclipse.exitcode"), "no relaunch asked");
			}
		} finally {
			System.setProperty("eclipse.commands", commands);
		}
		assertSame(plugin, PerspectivePlugin.getDefault());
		assertNotEquals(PERSPECTIVE, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getPerspective().getId());
	}

	@Test
	@Order(3)
	void themesMenuChecksTheActiveThemeAndSwitchesTheme() throws Exception {
		IThemeEngine engine = PlatformUI.getWorkbench().getService(IThemeEngine.class);
		ITheme active = engine.getActiveTheme();
		IConfigurationElement dynamic = find("org.eclipse.ui.menus", "dynamic");
		assertEquals("menu:window?after=additions",
				((IConfigurationElement) ((IConfigurationElement) dynamic.getParent()).getParent()).getAttribute("locationURI"));
		IContributionItem contribution = (IContributionItem) dynamic.createExecutableExtension("class");
		Shell shell = new Shell();
		try {
			Menu menu = new Menu(shell, SWT.POP_UP);
			contribution.fill(menu, 0);
			MenuItem[] items = menu.getItems();
			assertEquals(engine.getThemes().size(), items.length);
			assertTrue(items.length > 1);
			assertTrue(Arrays.stream(items).allMatch(i -> (i.getStyle() & SWT.RADIO) != 0), "one radio group");
			List<MenuItem> checked = Arrays.stream(items).filter(MenuItem::getSelection).toList();
			assertEquals(1, checked.size());
			assertEquals(active.getLabel(), checked.get(0).getText());

			MenuItem other = Arrays.stream(items).filter(i -> !i.getSelection()).findFirst().get();
			other.setSelection(true);
			other.notifyListeners(SWT.Selection, new Event());
			assertEquals(other.getText(), engine.getActiveTheme().getLabel());
		} finally {
			engine.setTheme(active, true);
			shell.dispose();
		}
	}

	/** Last: loading the perspective factory starts the integrity check's exit timers. */
	@Test
	@Order(4)
	void perspectiveLaysOutItsViewsAndTheIntegrityCheckFails() throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(PERSPECTIVE));
		dispatch();
		assertEquals(PERSPECTIVE, page.getPerspective().getId());

		EModelService models = window.getService(EModelService.class);
		Map<String, MPlaceholder> views = new HashMap<>();
		for (MPlaceholder p : models.findElements(models.getActivePerspective(window.getService(MWindow.class)),
				null, MPlaceholder.class, null)) {
			views.put(p.getElementId(), p);
		}
		for (String[] folder : new String[][] { { "topleft", "org.eclipse.jdt.ui.PackageExplorer",
				"org.eclipse.jdt.ui.TypeHierarchy" }, { "bottomright", "org.eclipse.ui.views.PropertySheet" },
				{ "bottom", "org.eclipse.ui.views.ProblemView", "org.eclipse.ui.views.TaskList",
						"org.eclipse.ui.console.ConsoleView", "org.eclipse.search.ui.views.SearchView",
						"org.eclipse.ui.views.BookmarkView" } }) {
			for (int i = 1; i < folder.length; i++) {
				assertEquals(folder[0], views.get(folder[i]).getParent().getElementId(), folder[i]);
			}
		}
		assertNotNull(page.findView("org.eclipse.jdt.ui.PackageExplorer"));
		assertNotNull(page.findView("org.eclipse.ui.views.ContentOutline"));
		assertFalse(views.get("org.eclipse.search.ui.views.SearchView").isToBeRendered(), "a placeholder");
		assertNull(page.findViewReference(MyEclipsePerspectiveFactory.MENAVIGATOR_VIEW_ID), "not installed");

		Method verify = MyEclipsePerspectiveFactory.class.getDeclaredMethod("verifySigning");
		verify.setAccessible(true);
		IStatus status = (IStatus) verify.invoke(null);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("com.privavik.eclipse.core", status.getPlugin());
		assertInstanceOf(SecurityException.class, status.getException());
		assertTrue(status.getMessage().contains("MyEclipse features will not start with an unsigned installation"));
	}
}
