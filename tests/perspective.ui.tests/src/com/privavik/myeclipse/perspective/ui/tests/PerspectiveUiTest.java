package com.privavik.myeclipse.perspective.ui.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.privavik.eclipse.core.PlatformCommonCore;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.perspective.PerspectivePlugin;
import com.privavik.myeclipse.ui.adapters.MyEclipseWorkspaceFile;
import com.privavik.myeclipse.ui.decoration.MyEclipseUniversalDecorator;
import com.privavik.myeclipse.ui.properties.ValidationOverridePropertiesPage;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.MessageFormat;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.*;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.help.IContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.browser.AbstractWebBrowser;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.help.AbstractHelpUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.ide.model.WorkbenchFile;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.wst.validation.internal.ValidationHelper;
import org.junit.jupiter.api.*;

/**
 * The perspective bundle's menu actions, commands, context menu actions, property and preference pages,
 * decorator and file images, through its plugin.xml. The MyEclipse perspective itself is not opened: loading its
 * factory starts the integrity check's exit timers.
 */
class PerspectiveUiTest {

	private static final String CORE = "com.privavik.eclipse.core";
	private static final String CHECKED = "validator.Checked", UNCHECKED = "validator.Unchecked";
	private static final String FACETS = ".settings/org.eclipse.wst.common.project.facet.core.xml";
	private static final String WEB_NATURE = "com.privavik.eclipse.j2eedt.core.webnature";

	/** Test data: records the pages the workbench browser support is asked to open. */
	public static class Browsers extends AbstractWorkbenchBrowserSupport {
		static final List<String> urls = new ArrayList<>();

		public IWebBrowser createBrowser(int style, String id, String name, String tooltip) {
			return createBrowser(id);
		}

		public IWebBrowser createBrowser(String id) {
			return new AbstractWebBrowser(id) {
				public void openURL(URL url) {
					urls.add(url.toString());
				}
			};
		}
	}

	/** Test data: records the topics the workbench help system is asked to display. */
	public static class Help extends AbstractHelpUI {
		static final List<String> topics = new ArrayList<>();

		public void displayHelp() {
		}

		public void displayContext(IContext context, int x, int y) {
		}

		public void displayHelpResource(String href) {
			topics.add(href);
		}

		public boolean isContextHelpDisplayed() {
			return false;
		}
	}

	private final List<IProject> projects = new ArrayList<>();

	@AfterEach
	void deleteProjects() throws CoreException {
		for (IProject p : projects) {
			p.delete(true, null);
		}
	}

	/** A new open project with the natures and the files (path, contents pairs). */
	private IProject project(String name, String[] natures, String... files) throws CoreException {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		description.setNatureIds(natures);
		p.create(description, null);
		p.open(null);
		projects.add(p);
		for (int i = 0; i < files.length; i += 2) {
			IFile file = p.getFile(files[i]);
			mkdirs(file.getParent());
			file.create(new ByteArrayInputStream(files[i + 1].getBytes()), true, null);
		}
		return p;
	}

	private static void mkdirs(IContainer c) throws CoreException {
		if (!c.exists()) {
			mkdirs(c.getParent());
			((IFolder) c).create(true, true, null);
		}
	}

	private static String facets(String id, String version) {
		return "<faceted-project><installed facet=\"" + id + "\" version=\"" + version + "\"/></faceted-project>";
	}

	/** This bundle's contribution to the extension point with that id. */
	private static IConfigurationElement element(String point, String id) {
		Deque<IConfigurationElement> todo = new ArrayDeque<>(
				Arrays.asList(Platform.getExtensionRegistry().getConfigurationElementsFor(point)));
		while (!todo.isEmpty()) {
			IConfigurationElement e = todo.pop();
			if (id.equals(e.getAttribute("id"))
					&& e.getContributor().getName().equals("com.privavik.myeclipse.perspective")) {
				return e;
			}
			todo.addAll(Arrays.asList(e.getChildren()));
		}
		throw new AssertionError(id + " not registered at " + point);
	}

	private static PreferenceDialog open(PreferenceDialog dialog) {
		dialog.setBlockOnOpen(false);
		dialog.open();
		while (Display.getCurrent().readAndDispatch()) {
		}
		return dialog;
	}

	private static Control page(PreferenceDialog dialog) {
		return ((PreferencePage) dialog.getSelectedPage()).getControl();
	}

	/** The texts of the labels, buttons and groups under the control, each with whether it is enabled. */
	private static Map<String, Boolean> texts(Control c) {
		Map<String, Boolean> texts = new LinkedHashMap<>();
		String text = c instanceof Label l ? l.getText() : c instanceof Button b ? b.getText()
				: c instanceof Group g ? g.getText() : "";
		if (!text.isEmpty()) {
			texts.put(text, c.getEnabled());
		}
		if (c instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				texts.putAll(texts(child));
			}
		}
		return texts;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Control> T find(Control c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((Button) c).getText()))) {
			return (T) c;
		}
		for (Control child : c instanceof Composite composite ? composite.getChildren() : new Control[0]) {
			T found = find(child, type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(Button button) {
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static void ok(PreferenceDialog dialog) {
		click(find(dialog.getShell(), Button.class, JFaceResources.getString("PreferencesDialog.okButtonLabel")));
	}

	/** Runs the job, which opens a dialog; hands the dialog to reply, which closes it; returns its title and texts. */
	private static List<String> dialog(Callable<?> job, Consumer<Window> reply) throws Exception {
		Display display = Display.getCurrent();
		Set<Shell> before = new HashSet<>(Arrays.asList(display.getShells()));
		List<String> seen = new ArrayList<>();
		Runnable[] poll = { null };
		poll[0] = () -> {
			for (Shell s : display.getShells()) {
				if (!before.contains(s) && s.isVisible() && s.getData() instanceof Window w) {
					seen.add(s.getText());
					seen.addAll(texts(s).keySet());
					reply.accept(w);
					return;
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
		job.call();
		display.timerExec(-1, poll[0]);
		assertFalse(seen.isEmpty(), "no dialog opened");
		return seen;
	}

	/** The action of the item in the action set's menu, as the workbench built it. */
	private static IAction menuItem(IMenuManager menu, String id) {
		return ((ActionContributionItem) ((SubContributionItem) menu.find("com.privavik.myeclipse.actions." + id))
				.getInnerItem()).getAction();
	}

	@Test
	void menuActionsAndCommandsOpenTheirPagesTheHelpTopicAndTheMemoryFigures() throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		window.getActivePage().showActionSet("com.privavik.myeclipse.actions");
		IMenuManager menu = (IMenuManager) ((SubContributionItem) ((WorkbenchWindow) window).getMenuBarManager()
				.find("com.privavik.myeclipse.menu")).getInnerItem();
		IHandlerService handlers = window.getService(IHandlerService.class);
		for (String id : new String[] { "home", "support" }) {
			menuItem(menu, id).run();
		}
		for (String id : new String[] { "feedback", "searchSupport", "educationalMaterial" }) {
			handlers.executeCommand("com.privavik.myeclipse.commands." + id, null);
		}
		assertEquals(List.of(Messages.OpenMyEclipseHomeActionDelegate_home_url,
				Messages.OpenMyEclipseSupportActionDelegate_home_url,
				Messages.OpenMyEclipseFeedbackActionDelegate_myeclipse_feedback_url,
				Messages.OpenMyEclipseSearchSupportActionDelegate_myeclipse_searchsupport_url,
				Messages.OpenMyEclipseEducationalMaterialActionDelegate_myeclipse_educationalmaterial_url), Browsers.urls);

		handlers.executeCommand(window.getService(ICommandService.class).deserialize(
				"com.privavik.myeclipse.commands.openHelp(com.privavik.eclipse.dashboard.topicId=/doc/topic.html)"), null);
		assertEquals(List.of("/doc/topic.html"), Help.topics);

		List<String> shown = dialog(() -> {
			menuItem(menu, "gc").run();
			return null;
		}, Window::close);
		assertEquals(Messages.RunGarbageCollectionActionDelegate_dialog_title, shown.get(0));
		String message = shown.stream().filter(t -> t.startsWith("Memory before")).findFirst().get();
		List<String> figures = new ArrayList<>();
		for (Matcher m = Pattern.compile("\\d[\\d,.]*").matcher(message); m.find();) {
			figures.add(m.group());
		}
		assertEquals(8, figures.size());
		assertEquals(figures.get(0), figures.get(4), "the maximum allowed stays");
		assertEquals(MessageFormat.format(
				Messages.RunGarbageCollectionActionDelegate_memoryUsage_maxAllowed_allocated_used_available_afterAllowed_afterAllocated_afterUsed_afterAvailable_dialog_message,
				Collections.nCopies(8, "#").toArray()), message.replaceAll("\\d[\\d,.]*", "#"));
	}

	@Test
	void excludeFromValidationTogglesResourcesAndManageValidationOpensTheOverridePage() throws Exception {
		IProject p = project("val", new String[0], "a.txt", "", "f/x.txt", "", "f/y.txt", "");
		IFile b = project("other", new String[0], "b.txt", "").getFile("b.txt");
		IEclipsePreferences prefs = new ProjectScope(p).getNode(CORE);
		IObjectActionDelegate exclude = (IObjectActionDelegate) element("org.eclipse.ui.popupMenus",
				"com.privavik.myeclipse.excludeFromValidation").createExecutableExtension("class");
		IAction toggle = new Action("", IAction.AS_CHECK_BOX) {
		};
		IMarker problem = p.getFile("a.txt").createMarker(IMarker.PROBLEM);
		// checked and unchecked lists before; the selected resource; the lists after
		for (String[] c : new String[][] { { "", "", "a.txt", "a.txt", "" }, { "a.txt", "", "a.txt", "", "" },
				{ "/", "", "a.txt", "/", "a.txt" }, { "/", "a.txt", "a.txt", "/", "" },
				{ "/", "f/x.txt,f/y.txt", "f", "/", "f" } }) {
			prefs.put(CHECKED, c[0]);
			prefs.put(UNCHECKED, c[1]);
			ValidationHelper.getInstance().update(p);
			IResource r = p.findMember(c[2]);
			boolean excluded = ValidationHelper.getInstance().isChecked(r);
			exclude.selectionChanged(toggle, new StructuredSelection(r));
			assertTrue(toggle.isEnabled());
			assertEquals(excluded, toggle.isChecked());
			exclude.run(toggle);
			assertEquals(c[3] + " / " + c[4], prefs.get(CHECKED, null) + " / " + prefs.get(UNCHECKED, null));
			assertEquals(!excluded, ValidationHelper.getInstance().isChecked(r));
		}
		assertFalse(problem.exists(), "excluding clears the problem markers");
		exclude.selectionChanged(toggle, new StructuredSelection(new Object[] { p.getFile("a.txt"), b }));
		assertFalse(toggle.isEnabled(), "a selection spanning two projects");

		IObjectActionDelegate manage = (IObjectActionDelegate) element("org.eclipse.ui.popupMenus",
				"com.privavik.myeclipse.manageValidation").createExecutableExtension("class");
		manage.selectionChanged(toggle, new StructuredSelection(p));
		Object[] page = { null };
		dialog(() -> {
			manage.run(toggle);
			return null;
		}, w -> {
			page[0] = ((PreferenceDialog) w).getSelectedPage();
			w.close();
		});
		assertInstanceOf(ValidationOverridePropertiesPage.class, page[0]);
		assertEquals(p, ((ValidationOverridePropertiesPage) page[0]).getElement());
	}

	@Test
	void validationOverridePageWritesTheListsShowsThemAgainAndRestoresDefaults() throws Exception {
		IProject p = project("override", new String[0], "a.txt", "", "f/x.txt", "");
		IEclipsePreferences prefs = new ProjectScope(p).getNode(CORE);
		String revalidateLabel = Messages.ValidationOverridePropertiesPage_revalidate_project_on_modification;
		for (int round = 0; round < 2; round++) {
			PreferenceDialog d = open(PreferencesUtil.createPropertyDialogOn(null, p, "myeclipse.validationOverride",
					null, null));
			Tree tree = find(page(d), Tree.class, null);
			TreeItem project = tree.getItem(0), a = null, f = null;
			for (TreeItem i : project.getItems()) {
				a = i.getData().equals(p.getFile("a.txt")) ? i : a;
				f = i.getData().equals(p.getFolder("f")) ? i : f;
			}
			Button revalidate = find(page(d), Button.class, revalidateLabel);
			if (round == 0) {
				assertTrue(revalidate.getSelection());
				for (TreeItem i : new TreeItem[] { project, a }) {
					i.setChecked(!i.getChecked());
					Event e = new Event();
					e.item = i;
					e.detail = SWT.CHECK;
					tree.notifyListeners(SWT.Selection, e);
				}
				click(revalidate);
			} else {
				assertTrue(project.getChecked() && project.getGrayed() && f.getChecked() && !f.getGrayed());
				assertFalse(a.getChecked() || revalidate.getSelection());
				click(find(d.getShell(), Button.class, JFaceResources.getString("defaults")));
				assertFalse(project.getChecked() || f.getChecked());
			}
			ok(d);
			assertEquals(round == 0 ? "/ a.txt" : " ", prefs.get(CHECKED, null) + " " + prefs.get(UNCHECKED, null));
			assertFalse(prefs.getBoolean("validator.Revalidate", true));
			assertEquals(round == 0, ValidationHelper.getInstance().isChecked(p.getFile("f/x.txt")));
			assertFalse(ValidationHelper.getInstance().isChecked(p.getFile("a.txt")));
		}
	}

	@Test
	void infoPageShowsTheSpecificationTheCapabilitiesAndTheDeployments() throws Exception {
		IProject web = project("web", new String[] { WEB_NATURE }, FACETS, facets("jst.jsf", "1.2"));
		IProject j2ee = project("j2ee", new String[] { WEB_NATURE }, ".mymetadata", "<project-module j2ee-spec=\"1.4\"/>");
		IProject jee = project("jee", new String[0], FACETS, facets("jst.web", "2.5"));
		for (Object[] c : new Object[][] { { web, "N/A" }, { j2ee, "J2EE 1.4" }, { jee, "Java EE 5" } }) {
			PreferenceDialog d = open(PreferencesUtil.createPropertyDialogOn(null, (IProject) c[0],
					"com.privavik.myeclipse.projectInfo", null, null));
			Map<String, Boolean> texts = texts(page(d));
			assertEquals(List.of(Messages.InfoProjectPropertiesPage_label_j2ee_specification, c[1],
					Messages.InfoProjectPropertiesPage_group_installedCapabilities), List.copyOf(texts.keySet()).subList(0, 3));
			assertTrue(texts.get(Messages.InfoProjectPropertiesPage_label_web));
			assertEquals(c[0] == web, texts.get(Messages.InfoProjectPropertiesPage_label_jsf));
			assertFalse(texts.get(Messages.InfoProjectPropertiesPage_label_ejb));
			Table deployments = find(page(d), Table.class, null);
			assertEquals(c[0] != jee, texts.containsKey(Messages.InfoProjectPropertiesPage_group_deploymentOverview));
			if (c[0] != jee) {
				assertEquals(4, deployments.getColumnCount());
				assertEquals(0, deployments.getItemCount());
			}
			d.close();
		}
	}

	@Test
	void pagesOpenWithTheirTextsAndExperimentalModeAsksForARestart() throws Exception {
		IProject p = project("pages", new String[0]);
		for (String[] c : new String[][] { { "frameworks", "Frameworks" }, { "deployment", "Deployment" } }) {
			PreferenceDialog d = open(PreferencesUtil.createPropertyDialogOn(null, p, "com.privavik.myeclipse." + c[0],
					null, null));
			assertEquals(c[1], ((PreferencePage) d.getSelectedPage()).getTitle());
			d.close();
		}
		PreferenceDialog d = open(PreferencesUtil.createPreferenceDialogOn(null,
				"com.privavik.myeclipse.preferences.frameworks", null, null));
		assertEquals(List.of(Messages.Frameworks_PreferencePage_label, Messages.Frameworks_PreferencePage_message),
				List.copyOf(texts(page(d)).keySet()));
		d.close();

		IPreferenceStore store = PlatformCommonCore.getDefault().getPreferenceStore();
		boolean before = store.getBoolean(PlatformUtil.PREF_EXPERIMENTAL_ENABLED);
		PreferenceDialog experimental = open(PreferencesUtil.createPreferenceDialogOn(null,
				"com.privavik.myeclipse.preferences.experimental", null, null));
		assertTrue(texts(page(experimental)).containsKey(Messages.ExperimentalModePreferencePage_label_linux));
		click(find(page(experimental), Button.class, Messages.ExperimentalModePreferencePage_check));
		List<String> question = dialog(() -> {
			ok(experimental);
			return null;
		}, w -> click(find(w.getShell(), Button.class, IDialogConstants.NO_LABEL)));
		assertEquals(List.of(Messages.ExperimentalModePreferencePage_title_restart_dialog,
				Messages.ExperimentalModePreferencePage_description_restart_dialog), question.subList(0, 2));
		assertEquals(!before, store.getBoolean(PlatformUtil.PREF_EXPERIMENTAL_ENABLED));
		store.setToDefault(PlatformUtil.PREF_EXPERIMENTAL_ENABLED);
	}

	@Test
	void decoratorAndFileImagesFollowTheXmlContentType() throws Exception {
		IProject p = project("images", new String[0], "a.tld", "<taglib/>", "struts-config.xml",
				"<?xml version=\"1.0\"?><struts-config/>",
				"other.xml", "<beans/>", "a.txt", "");
		ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager()
				.getLabelDecorator("com.privavik.myeclipse.ui.decoration.MyEclipseUniversalDecorator");
		Method registry = MyEclipseUniversalDecorator.class.getDeclaredMethod("getImageRegistry");
		registry.setAccessible(true);
		ImageRegistry icons = (ImageRegistry) registry.invoke(null);
		Image base = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
		URL root = FileLocator.resolve(PerspectivePlugin.getDefault().getBundle().getEntry("/"));
		WorkbenchFile ide = new WorkbenchFile();
		String struts = MyEclipseUniversalDecorator.STRUTS_CONFIG_CNTTYPE_ID;
		for (String[] c : new String[][] { { "a.tld", MyEclipseUniversalDecorator.TLD_CNTTYPE_ID, "tld_file" },
				{ "struts-config.xml", struts, "struts" }, { "other.xml" }, { "a.txt" } }) {
			IFile file = p.getFile(c[0]);
			IWorkbenchAdapter adapter = Adapters.adapt(file, IWorkbenchAdapter.class);
			assertInstanceOf(MyEclipseWorkspaceFile.class, adapter);
			assertEquals(c.length == 1 ? ide.getImageDescriptor(file)
					: ImageDescriptor.createFromURL(new URL(root, "icons/custom_decoration/" + c[2] + ".gif")),
					adapter.getImageDescriptor(file), c[0]);
			assertSame(c.length == 1 ? base : icons.get(c[1]), decorator.decorateImage(base, file), c[0]);
		}
		// a file changed since it was seen: the decorator and the workbench adapter read it again
		IFile file = p.getFile("struts-config.xml");
		file.setContents(new ByteArrayInputStream("<beans/>".getBytes()), true, false, null);
		assertSame(base, decorator.decorateImage(base, file));
		assertEquals(ide.getImageDescriptor(file), Adapters.adapt(file, IWorkbenchAdapter.class).getImageDescriptor(file));
	}

	@Test
	void springProjectsGetTheSpringOverlay() throws Exception {
		IProject spring = project("spring", new String[] { "com.privavik.eclipse.springframework.springnature" });
		// as the navigators decorate: through the decorator manager, which runs the lightweight decorators in the background
		ILabelDecorator decorators = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
		Image base = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER), decorated = base;
		for (long end = System.currentTimeMillis() + 10_000; decorated == base && System.currentTimeMillis() < end;) {
			while (Display.getCurrent().readAndDispatch()) {
			}
			decorated = decorators.decorateImage(base, spring);
		}
		// the overlay art is blank: the image the manager made is the one shared for the base with that overlay
		ImageDescriptor[] overlays = new ImageDescriptor[IDecoration.REPLACE + 1];
		overlays[IDecoration.BOTTOM_RIGHT] = PerspectivePlugin.getDefault().getImageDescriptor("icons/custom_decoration/spring_ovr.gif");
		assertSame(JFaceResources.getResources().create(new DecorationOverlayIcon(base, overlays)), decorated);
	}
}
