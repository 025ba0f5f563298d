package com.privavik.myeclipse.perspective.navigator.tests;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.privavik.myeclipse.perspective.PerspectivePlugin;
import com.privavik.myeclipse.ui.navigator.model.Leaf;
import com.privavik.myeclipse.ui.navigator.web.model.WebDeploymentDescriptor;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.*;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.texteditor.ITextEditor;
import org.jdom.JDOMException;
import org.junit.jupiter.api.*;

/** The web deployment descriptor tree under web projects in the Project Explorer, and its Open action. */
class WebDeploymentDescriptorTreeTest {

	private static final String EE5 = "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\">"
			+ "<display-name>Shop</display-name>";
	private static final String BODY = """
			<filter><filter-name>auth</filter-name>
			<init-param><param-name>realm</param-name><param-value>shop</param-value></init-param></filter>
			<filter-mapping><filter-name>auth</filter-name><url-pattern>/*</url-pattern></filter-mapping>
			<listener><listener-class>shop.Start</listener-class></listener>
			<servlet><servlet-name>cart</servlet-name>
			<init-param><param-name>size</param-name><param-value>10</param-value></init-param>
			<run-as><description>admin</description><role-name>admin</role-name></run-as>
			<security-role-ref><role-name>buyer</role-name></security-role-ref></servlet>
			<servlet-mapping><servlet-name>cart</servlet-name><url-pattern>/cart</url-pattern></servlet-mapping>
			<security-role><role-name>buyer</role-name></security-role>
			<security-constraint><display-name>checkout</display-name>
			<web-resource-collection><web-resource-name>pay</web-resource-name><url-pattern>/pay/*</url-pattern>
			<http-method>POST</http-method></web-resource-collection>
			<auth-constraint><description>buyers only</description><role-name>buyer</role-name></auth-constraint>
			<user-data-constraint><transport-guarantee>CONFIDENTIAL</transport-guarantee></user-data-constraint>
			</security-constraint>
			<resource-ref><res-ref-name>jdbc/db</res-ref-name></resource-ref>
			<resource-env-ref><resource-env-ref-name>jms/q</resource-env-ref-name></resource-env-ref>
			<ejb-ref><ejb-ref-name>ejb/Pay</ejb-ref-name></ejb-ref>
			<ejb-local-ref><ejb-ref-name>ejb/Stock</ejb-ref-name></ejb-local-ref>
			</web-app>""";
	private static final String TREE = """
			Deployment Descriptor : %s
			 Filter Mappings
			  Filter Mapping (auth -> /*)
			 Filters
			  auth
			   realm = shop
			 Listeners
			  shop.Start
			 References
			  ejb/Pay
			  ejb/Stock
			  jdbc/db
			  jms/q
			 Security
			  buyer
			  checkout
			   buyers only
			   pay
			    /pay/*
			    POST
			   UserDataConstraint CONFIDENTIAL
			 Servlet Mappings
			  Servlet Mapping (/cart -> cart)
			 Servlets
			  cart
			   Run As: admin
			    admin
			   Security Role Ref: buyer
			   size = 10
			""";

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static void waitFor(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> {
				});
				display.sleep();
			}
		}
	}

	private static IProject project(String name, String root, String webXml) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		if (root != null) {
			project.getFolder(root).create(true, true, null);
			project.getFolder(root + "/WEB-INF").create(true, true, null);
			project.getFile(root + "/WEB-INF/web.xml").create(new ByteArrayInputStream(webXml.getBytes(UTF_8)), true, null);
		}
		return project;
	}

	private static CommonViewer viewer() throws PartInitException {
		return ((CommonNavigator) page().showView(IPageLayout.ID_PROJECT_EXPLORER)).getCommonViewer();
	}

	/** The descriptor node under the project, expanded all the way; null when there is none. */
	private static TreeItem descriptor(CommonViewer viewer, IProject project) {
		while (Display.getCurrent().readAndDispatch()) {
		}
		viewer.expandToLevel(project, 1);
		for (TreeItem projectItem : viewer.getTree().getItems()) {
			for (TreeItem item : project.equals(projectItem.getData()) ? projectItem.getItems() : new TreeItem[0]) {
				if (item.getData() instanceof WebDeploymentDescriptor) {
					viewer.expandToLevel(item.getData(), AbstractTreeViewer.ALL_LEVELS);
					return item;
				}
			}
		}
		return null;
	}

	/** The texts of the item and its descendants, indented by depth; each shows the icon of its type. */
	private static String text(TreeItem item, String indent) {
		assertSame(PerspectivePlugin.getDefault().getImage(((Leaf) item.getData()).getType()), item.getImage(),
				item.getText());
		StringBuilder text = new StringBuilder(indent + item.getText() + "\n");
		for (TreeItem child : item.getItems()) {
			text.append(text(child, indent + " "));
		}
		return text.toString();
	}

	/** Opens the node as a double-click does; closes the error dialog it may show and returns its message. */
	private static List<String> open(CommonViewer viewer, TreeItem item) {
		Display display = Display.getCurrent();
		List<String> shown = new ArrayList<>();
		Runnable answer = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if ("Open Deployment Descriptor".equals(shell.getText())) {
						for (Control c : shell.getChildren()) {
							if (c instanceof Label label && !label.getText().isEmpty()) {
								shown.add(label.getText());
							}
						}
						shell.close();
						return;
					}
				}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, answer);
		try {
			viewer.setSelection(new StructuredSelection(item.getData()), true);
			Event event = new Event();
			event.item = item;
			viewer.getTree().notifyListeners(SWT.DefaultSelection, event);
		} finally {
			display.timerExec(-1, answer);
		}
		return shown;
	}

	@AfterEach
	void closeEditors() {
		page().closeAllEditors(false);
	}

	@Test
	void showsTheTreeOfEachWebXmlForm() throws Exception {
		CommonViewer viewer = viewer();
		String[][] forms = { { "javaee5", "WebRoot", EE5, "Shop" },
				{ "j2ee14", "WebContent", "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.4\">"
						+ "<display-name>Shop</display-name>", "Shop" },
				{ "nonamespace", "WebRoot", "<web-app>", "nonamespace" } };
		for (String[] form : forms) {
			assertEquals(TREE.formatted(form[3]), text(descriptor(viewer, project(form[0], form[1], form[2] + BODY)), ""),
					form[0]);
		}
	}

	@Test
	void openShowsWebXmlInItsDefaultEditorWhoseSaveRefreshesTheTree() throws Exception {
		CommonViewer viewer = viewer();
		IProject project = project("opened", "WebRoot", EE5 + BODY);
		assertEquals(List.of(), open(viewer, descriptor(viewer, project)));
		IEditorPart editor = page().getActiveEditor();
		IFile webXml = project.getFile("WebRoot/WEB-INF/web.xml");
		assertEquals(webXml, editor.getEditorInput().getAdapter(IFile.class));
		assertEquals(IDE.getDefaultEditor(webXml).getId(), editor.getSite().getId());

		IDocument document = ((ITextEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput());
		document.set(document.get().replace("Shop", "Store"));
		editor.doSave(null);
		waitFor(() -> descriptor(viewer, project) != null && descriptor(viewer, project).getText().endsWith("Store"));
		assertEquals(TREE.formatted("Store"), text(descriptor(viewer, project), ""));
	}

	@Test
	void noWebXmlShowsNoNodeAndAMalformedOneIsLoggedAndShowsTheNodeAlone() throws Exception {
		CommonViewer viewer = viewer();
		assertNull(descriptor(viewer, project("nowebxml", null, null)));

		List<IStatus> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			assertEquals("Deployment Descriptor\n",
					text(descriptor(viewer, project("malformed", "WebContent", "<web-app><servlet>")), ""));
		} finally {
			Platform.removeLogListener(listener);
		}
		assertTrue(logged.stream().anyMatch(s -> s.getPlugin().equals("com.privavik.myeclipse.perspective")
				&& s.getException() instanceof JDOMException), logged.toString());
	}

	@Test
	void openFailureShowsTheErrorDialogWithItsMessage() throws Exception {
		CommonViewer viewer = viewer();
		IProject project = project("unopenable", "WebRoot", "<web-app xmlns=\"urn:unopenable\">" + BODY);
		assertEquals(List.of("Unable to open external editor no-such-editor-program "
				+ "(com.privavik.myeclipse.perspective.navigator.tests.unopenable)."),
				open(viewer, descriptor(viewer, project)));
		assertNull(page().getActiveEditor());
	}
}
