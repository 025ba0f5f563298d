package com.privavik.myeclipse.icefaces.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.privavik.myeclipse.icefaces.MessageHandler;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.*;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.List;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.*;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.*;

/** Add ICEfaces capabilities and Add Facelets support, as the bundle's popup menu actions, on workspace projects. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ICEfacesActionsTest {

	private static final String LIB = "melibrary.com.privavik.eclipse.icefaces.MYECLIPSE_ICEfaces_";
	private static final String JSF = "com.privavik.eclipse.jsf.jsfnature";
	private static final String ICEFACES = "com.privavik.myeclipse.icefaces.icefacesnature";
	private static final String FACELETS = "com.privavik.myeclipse.icefaces.faceletsnature";
	private static final String WEB_XML = "WebRoot/WEB-INF/web.xml", FACES_CONFIG = "WebRoot/WEB-INF/faces-config.xml";
	private static final String FACES_CONFIG_12 = """
			<?xml version="1.0" encoding="UTF-8"?>
			<faces-config xmlns="http://java.sun.com/xml/ns/javaee" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" \
			xsi:schemaLocation="http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/web-facesconfig_1_2.xsd" version="1.2">
			  <managed-bean>
			    <managed-bean-name>bean</managed-bean-name>
			    <managed-bean-class>Bean</managed-bean-class>
			    <managed-bean-scope>request</managed-bean-scope>
			  </managed-bean>
			</faces-config>
			""";

	private final IAction action = new Action("action") {
	};

	/** A web project as MyEclipse lays it out, at that J2EE level, with a JSF web.xml and faces-config.xml. */
	private static IProject project(String name, String spec, String... natures) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription description = project.getWorkspace().newProjectDescription(name);
		description.setNatureIds(natures);
		project.create(description, null);
		project.open(null);
		project.getFolder("WebRoot").create(true, true, null);
		project.getFolder("WebRoot/WEB-INF").create(true, true, null);
		write(project, ".mymetadata", "<project-module type=\"WEB\" j2ee-spec=\"" + spec + "\"/>");
		write(project, WEB_XML, """
				<?xml version="1.0" encoding="UTF-8"?>
				<web-app xmlns="http://java.sun.com/xml/ns/javaee" version="2.5">
				  <context-param>
				    <param-name>javax.faces.STATE_SAVING_METHOD</param-name>
				    <param-value>client</param-value>
				  </context-param>
				  <servlet>
				    <servlet-name>Faces Servlet</servlet-name>
				    <servlet-class>javax.faces.webapp.FacesServlet</servlet-class>
				  </servlet>
				  <servlet-mapping>
				    <servlet-name>Faces Servlet</servlet-name>
				    <url-pattern>*.faces</url-pattern>
				  </servlet-mapping>
				</web-app>
				""");
		write(project, FACES_CONFIG, FACES_CONFIG_12);
		return project;
	}

	private static void write(IProject project, String path, String content) throws CoreException {
		project.getFile(path).create(content.getBytes(StandardCharsets.UTF_8), true, false, null);
	}

	private static String read(IProject project, String path) throws Exception {
		return new String(project.getFile(path).getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static List<String> classpath(IProject project) throws CoreException {
		return Arrays.stream(JavaCore.create(project).getRawClasspath()).map(IClasspathEntry::getPath)
				.map(IPath::toString).toList();
	}

	private static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	/** The delegate of the action, created as the workbench creates it from the popup menu contribution. */
	private static IObjectActionDelegate delegate(String id) throws CoreException {
		for (IConfigurationElement contribution : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.popupMenus")) {
			for (IConfigurationElement action : contribution.getChildren("action")) {
				if (action.getAttribute("id").equals("com.privavik.myeclipse.icefaces." + id)) {
					assertEquals(IProject.class.getName(), contribution.getAttribute("objectClass"));
					return (IObjectActionDelegate) action.createExecutableExtension("class");
				}
			}
		}
		throw new AssertionError(id + " not registered");
	}

	private boolean enabled(IObjectActionDelegate delegate, IProject project) throws Exception {
		delegate.setActivePart(action, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.jdt.ui.PackageExplorer"));
		delegate.selectionChanged(action, new StructuredSelection(project));
		return action.isEnabled();
	}

	/** Runs the action, answering the dialogs it opens in turn; what each dialog showed, as text. */
	@SafeVarargs
	private List<String> run(IObjectActionDelegate delegate, Consumer<Shell>... answers) {
		Display display = Display.getCurrent();
		Set<Shell> seen = new HashSet<>(Arrays.asList(display.getShells()));
		Deque<Consumer<Shell>> todo = new ArrayDeque<>(Arrays.asList(answers));
		List<String> shown = new ArrayList<>();
		Runnable poll = new Runnable() {
			public void run() {
				display.timerExec(100, this);
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && seen.add(shell)) {
						shown.add(String.join("\n", texts(shell, new ArrayList<>())));
						try {
							todo.pop().accept(shell);
						} catch (Throwable t) {
							shown.add("FAILED " + t);
							shell.close();
						}
						return;
					}
				}
			}
		};
		display.timerExec(100, poll);
		try {
			delegate.run(action);
		} finally {
			display.timerExec(-1, poll);
		}
		assertTrue(todo.isEmpty() && shown.stream().noneMatch(s -> s.startsWith("FAILED")), shown::toString);
		return shown;
	}

	private static List<String> texts(Control control, List<String> texts) {
		if (control instanceof Label label) {
			texts.add(label.getText());
		} else if (control instanceof Text text) {
			texts.add(text.getText());
		} else if (control instanceof Combo combo) {
			texts.add(String.join(",", combo.getItems()));
		} else if (control instanceof Button button && !button.isEnabled()) {
			texts.add("disabled " + button.getText());
		} else if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				texts(child, texts);
			}
		}
		return texts;
	}

	private static <T extends Control> T find(Control control, Class<T> type, String text) {
		if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText()))) {
			return type.cast(control);
		}
		for (Control child : control instanceof Composite c ? c.getChildren() : new Control[0]) {
			T found = find(child, type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Consumer<Shell> press(String button) {
		return shell -> {
			Button b = find(shell, Button.class, button);
			assertTrue(b.isEnabled(), button);
			b.notifyListeners(SWT.Selection, new Event());
		};
	}

	private static Consumer<Shell> choose(String version) {
		return shell -> {
			Combo combo = find(shell, Combo.class, null);
			combo.select(combo.indexOf(version));
			combo.notifyListeners(SWT.Selection, new Event());
			press(IDialogConstants.FINISH_LABEL).accept(shell);
		};
	}

	@Test
	@Order(1)
	void addICEfacesCapabilitiesToAJSFProject() throws Exception {
		IProject project = project("ice", "5.0", JavaCore.NATURE_ID, JSF);
		IObjectActionDelegate delegate = delegate("addICEfaces");
		assertFalse(enabled(delegate, project("plain", "5.0", JavaCore.NATURE_ID)), "no JSF nature");
		assertTrue(enabled(delegate, project));

		List<String> shown = run(delegate, press(IDialogConstants.FINISH_LABEL));
		assertTrue(shown.get(0).contains("\n1.8.1,1.7.1\n"), shown.get(0));
		assertEquals(1, shown.size(), "no downgrade question for 1.8.1");
		assertTrue(classpath(project).contains(LIB + "JSF12_181"));
		String webXml = read(project, WEB_XML);
		for (String part : new String[] { "com.icesoft.faces.webapp.xmlhttp.PersistentFacesServlet",
				"com.icesoft.faces.webapp.xmlhttp.BlockingServlet", "com.icesoft.faces.component.inputfile.FileUploadServlet",
				"com.icesoft.faces.util.event.servlet.ContextEventRepeater", "<url-pattern>*.jspx</url-pattern>",
				"<url-pattern>*.iface</url-pattern>", "<url-pattern>/xmlhttp/*</url-pattern>", "<url-pattern>/block/*</url-pattern>",
				"<url-pattern>/uploadHtml</url-pattern>", "<param-value>upload</param-value>", "<param-value>4048576</param-value>",
				"<param-value>.jspx</param-value>", "javax.faces.STATE_SAVING_METHOD", "<param-value>client</param-value>" }) {
			assertEquals(1, count(webXml, part), part);
		}
		assertTrue(Pattern.compile("<servlet-name>Persistent Faces Servlet</servlet-name>\\s*<url-pattern>\\*\\.faces<")
				.matcher(webXml).find(), "*.faces pages go through ICEfaces");
		assertTrue(project.getFile("WebRoot/xmlhttp/css/xp/xp.css").exists());
		assertEquals(FACES_CONFIG_12, read(project, FACES_CONFIG));
		assertTrue(project.hasNature(ICEFACES));
		assertFalse(enabled(delegate, project), "added already");
	}

	@Test
	@Order(2)
	void cancelChangesNothing() throws Exception {
		IProject project = project("cancelled", "5.0", JavaCore.NATURE_ID, JSF);
		IObjectActionDelegate delegate = delegate("addICEfaces");
		List<String> classpath = classpath(project);
		for (int i = 0; i < 2; i++) {
			assertTrue(enabled(delegate, project));
			run(delegate, press(IDialogConstants.CANCEL_LABEL));
		}
		assertEquals(FACES_CONFIG_12, read(project, FACES_CONFIG));
		assertFalse(read(project, WEB_XML).contains("icesoft"));
		assertFalse(project.getFolder("WebRoot/xmlhttp").exists());
		assertEquals(classpath, classpath(project));
		assertFalse(project.hasNature(ICEFACES));
	}

	@Test
	@Order(3)
	void icefacesBefore172DowngradesTheFacesConfigWhenAsked() throws Exception {
		IProject project = project("old", "5.0", JavaCore.NATURE_ID, JSF);
		IObjectActionDelegate delegate = delegate("addICEfaces");
		assertTrue(enabled(delegate, project));
		List<String> shown = run(delegate, choose("1.7.1"), press(IDialogConstants.YES_LABEL));
		assertTrue(shown.get(1).contains(MessageFormat.format(MessageHandler.ICEfacesSupportWizard_dialog_message, "1.7.1")));
		assertTrue(classpath(project).contains(LIB + "JSF12_171"));
		String config = read(project, FACES_CONFIG);
		assertTrue(config.contains("<!DOCTYPE faces-config PUBLIC \"-//Sun Microsystems, Inc.//DTD JavaServer Faces Config 1.1//EN\""));
		assertFalse(config.contains("xmlns") || config.contains("version=\"1.2\""), config);
		assertTrue(config.contains("<managed-bean-class>Bean</managed-bean-class>"), config);
		assertEquals(FACES_CONFIG_12, read(project, FACES_CONFIG + ".orig"));
	}

	@Test
	@Order(4)
	void noICEfacesLibraryForJ2EE14() throws Exception {
		IProject project = project("j2ee14", "1.4", JavaCore.NATURE_ID, JSF);
		IObjectActionDelegate delegate = delegate("addICEfaces");
		assertTrue(enabled(delegate, project));
		List<String> shown = run(delegate, press(IDialogConstants.CANCEL_LABEL));
		assertTrue(shown.get(0).contains(MessageHandler.ICEfacesSupportWizard_error_failed_to_find_library), shown.get(0));
		assertTrue(shown.get(0).contains("disabled " + IDialogConstants.FINISH_LABEL), shown.get(0));
		assertFalse(project.hasNature(ICEFACES));
	}

	@Test
	@Order(5)
	void addFaceletsSupportToTheICEfacesProject() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ice");
		IObjectActionDelegate delegate = delegate("addFacelets");
		assertFalse(enabled(delegate, ResourcesPlugin.getWorkspace().getRoot().getProject("cancelled")), "no ICEfaces");
		assertTrue(enabled(delegate, project));

		List<String> shown = run(delegate, press(IDialogConstants.FINISH_LABEL));
		assertTrue(shown.get(0).contains("\n/ice/" + WEB_XML + "\n") && shown.get(0).contains("\n/ice/" + FACES_CONFIG),
				shown.get(0));
		assertTrue(classpath(project).contains(LIB + "Facelets_JSF12_181"));
		String webXml = read(project, WEB_XML);
		assertEquals(1, count(webXml, "javax.faces.DEFAULT_SUFFIX"));
		assertTrue(webXml.contains("<param-value>.xhtml</param-value>"), webXml);
		assertTrue(webXml.contains("com.sun.faces.config.ConfigureListener"), webXml);
		assertTrue(read(project, FACES_CONFIG).matches(
				"(?s).*<application>\\s*<view-handler>com.icesoft.faces.facelets.D2DFaceletViewHandler</view-handler>\\s*</application>.*"));
		assertTrue(project.hasNature(FACELETS));
		assertFalse(enabled(delegate, project), "added already");
	}

	@Test
	@Order(6)
	void faceletsNeedTheICEfacesLibrary() throws Exception {
		IProject project = project("nolib", "5.0", JavaCore.NATURE_ID, JSF, ICEFACES);
		IObjectActionDelegate delegate = delegate("addFacelets");
		assertTrue(enabled(delegate, project));
		List<String> shown = run(delegate, press(IDialogConstants.FINISH_LABEL), press(IDialogConstants.OK_LABEL));
		assertTrue(shown.get(1).contains(
				MessageFormat.format(MessageHandler.ICEfacesFaceletsSupportWizard_MSG_MISSING_ICEFACES_LIBRARY, "nolib")));
		assertFalse(project.hasNature(FACELETS));
		assertFalse(classpath(project).stream().anyMatch(path -> path.startsWith(LIB)));
	}

	@Test
	@Order(7)
	void faceletsOfAMavenProjectFollowItsICEfacesDependency() throws Exception {
		IProject project = project("maven", "5.0", JavaCore.NATURE_ID, JSF, ICEFACES);
		write(project, "pom.xml", "<project><dependencies><dependency><groupId>org.icefaces</groupId>"
				+ "<artifactId>icefaces</artifactId><version>1.7.1</version></dependency></dependencies></project>");
		IObjectActionDelegate delegate = delegate("addFacelets");
		assertTrue(enabled(delegate, project));
		run(delegate, press(IDialogConstants.FINISH_LABEL));
		assertTrue(classpath(project).contains(LIB + "Facelets_JSF12_171"));
		assertTrue(project.hasNature(FACELETS));
	}

	@Test
	@Order(8)
	void icefacesFailsOnAnUnreadableWebXmlOrFacesConfigAndStaysOpen() throws Exception {
		IObjectActionDelegate delegate = delegate("addICEfaces");
		IProject project = project("badweb", "5.0", JavaCore.NATURE_ID, JSF);
		project.getFile(WEB_XML).setContents("<web-app>".getBytes(StandardCharsets.UTF_8), true, false, null);
		assertTrue(enabled(delegate, project));
		List<String> shown = run(delegate, press(IDialogConstants.FINISH_LABEL).andThen(press(IDialogConstants.CANCEL_LABEL)),
				press(IDialogConstants.OK_LABEL));
		assertTrue(shown.get(1).contains(MessageHandler.ICEfacesSupportWizard_error_failed_to_add_cap), shown.get(1));
		assertFalse(project.hasNature(ICEFACES));

		project = project("badconfig", "5.0", JavaCore.NATURE_ID, JSF);
		project.getFile(FACES_CONFIG).setContents("<faces-config>".getBytes(StandardCharsets.UTF_8), true, false, null);
		assertTrue(enabled(delegate, project));
		shown = run(delegate, choose("1.7.1").andThen(press(IDialogConstants.CANCEL_LABEL)), press(IDialogConstants.YES_LABEL),
				press(IDialogConstants.OK_LABEL));
		assertTrue(shown.get(2).contains(MessageHandler.ICEfacesSupportWizard_error_failed_to_add_cap), shown.get(2));
		assertFalse(project.hasNature(ICEFACES));
	}

	@Test
	@Order(9)
	void faceletsFailOnAnUnreadableOrReadOnlyWebXmlAndStayOpen() throws Exception {
		IObjectActionDelegate delegate = delegate("addFacelets");
		for (String name : new String[] { "badfacelets", "readonly" }) {
			IProject project = project(name, "5.0", JavaCore.NATURE_ID, JSF, ICEFACES);
			write(project, "pom.xml", "<project><dependencies><dependency><groupId>org.icefaces</groupId>"
					+ "<artifactId>icefaces</artifactId><version>1.7.1</version></dependency></dependencies></project>");
			IFile webXml = project.getFile(WEB_XML);
			if (name.equals("badfacelets")) {
				webXml.setContents("<web-app>".getBytes(StandardCharsets.UTF_8), true, false, null);
			} else {
				ResourceAttributes attributes = webXml.getResourceAttributes();
				attributes.setReadOnly(true);
				webXml.setResourceAttributes(attributes);
			}
			assertTrue(enabled(delegate, project));
			List<String> shown = run(delegate, press(IDialogConstants.FINISH_LABEL).andThen(press(IDialogConstants.CANCEL_LABEL)),
					press(IDialogConstants.OK_LABEL));
			assertTrue(shown.get(1).contains(MessageHandler.ICEfacesFaceletsSupportWizard_MSG_FAILED), name + shown);
			assertFalse(project.hasNature(FACELETS), name);
		}
	}
}
