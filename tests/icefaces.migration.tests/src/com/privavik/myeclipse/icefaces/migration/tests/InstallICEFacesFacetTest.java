package com.privavik.myeclipse.icefaces.migration.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.*;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.IStartup;
import org.junit.jupiter.api.*;

/** The ICEfaces facet installed on projects by the migration framework's start, which runs the registered delegate. */
class InstallICEFacesFacetTest {

	private static final String LIB = "melibrary.com.privavik.eclipse.icefaces.MYECLIPSE_ICEfaces_JSF12_";
	private static final String FACETS = ".settings/org.eclipse.wst.common.project.facet.core.xml";

	/** A Java project with the ICEfaces container of that version, if any, and that pom.xml, if any. */
	private static IProject project(String name, String container, String pom) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription description = project.getWorkspace().newProjectDescription(name);
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.create(description, null);
		project.open(null);
		JavaCore.create(project).setRawClasspath(container == null ? new IClasspathEntry[0]
				: new IClasspathEntry[] { JavaCore.newContainerEntry(IPath.fromPortableString(LIB + container)) }, null);
		if (pom != null) {
			write(project.getFile("pom.xml"), "<project><dependencies><dependency><groupId>org.icefaces</groupId>"
					+ "<artifactId>icefaces</artifactId><version>" + pom + "</version></dependency></dependencies></project>");
		}
		return project;
	}

	private static void write(IFile file, String text) throws CoreException {
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
	}

	private static String facets(IProject project) throws Exception {
		IFile file = project.getFile(FACETS);
		return file.exists() ? new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8) : "";
	}

	/** Runs the migration framework's start as registered: each delegate on each open project. */
	private static void migrate() throws CoreException {
		IConfigurationElement startup = Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor(
				"org.eclipse.ui.startup")).filter(e -> e.getContributor().getName().equals(
						"com.privavik.eclipse.migration.core")).findFirst().orElseThrow();
		((IStartup) startup.createExecutableExtension("class")).earlyStartup();
	}

	@AfterEach
	void clean() throws CoreException {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, null);
		}
	}

	@Test
	void containerVersionBecomesFacet() throws Exception {
		IProject p181 = project("p181", "181", null), p180 = project("p180", "180", null);
		if (!p180.getFolder(".settings").exists()) {
			p180.getFolder(".settings").create(true, true, null);
		}
		write(p180.getFile(FACETS), "<faceted-project>\n  <installed facet=\"jst.web\" version=\"2.5\"/>\n</faceted-project>");
		migrate();
		assertTrue(facets(p181).contains("<installed facet=\"icefaces\" version=\"1.8.2\"/>"), facets(p181)); // the 1.8 library
		String f180 = facets(p180);
		assertTrue(f180.contains("<installed facet=\"jst.web\" version=\"2.5\"/>\n  <installed facet=\"icefaces\" version=\"1.8.0\"/>"), f180);
		migrate(); // installed once only
		assertEquals(f180, facets(p180));
	}

	@Test
	void mavenDependencyWins() throws Exception {
		IProject maven = project("maven", "172", "1.8.2");
		migrate();
		assertTrue(facets(maven).contains("<installed facet=\"icefaces\" version=\"1.8.2\"/>"), facets(maven));
	}

	@Test
	void noKnownVersionNoFacet() throws Exception {
		IProject plain = project("plain", null, null), unknown = project("unknown", "999", "9.9.9");
		migrate();
		assertFalse(facets(plain).contains("icefaces"));
		assertFalse(facets(unknown).contains("icefaces"));
	}
}
