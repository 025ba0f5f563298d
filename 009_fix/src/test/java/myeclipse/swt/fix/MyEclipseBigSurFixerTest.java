package myeclipse.swt.fix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the fixer as its own program on MyEclipse installs laid out in a temporary home folder. */
class MyEclipseBigSurFixerTest {

	private static final String OLD = "3.112.0.v20191204-0601";
	private static final String NEW_SWT = "3.116.100.v20210602-2209";
	private static final String COCOA = "org.eclipse.swt.cocoa.macosx.x86_64_";

	@TempDir
	Path home;

	private Path install(String id) throws IOException {
		Path dir = home.resolve("MyEclipse " + id + ".app/Contents/Profile");
		Path plugins = Files.createDirectories(dir.resolve("plugins"));
		Files.writeString(plugins.resolve(COCOA + OLD + ".jar"), "old cocoa");
		Files.writeString(plugins.resolve("org.eclipse.swt_" + OLD + ".jar"), "old swt");
		Files.writeString(plugins.resolve("org.eclipse.ui_3.116.0.jar"), "ui");
		Files.writeString(plugins.resolve("com.privavik.myeclipse.patches_1.0.0.v20191204.jar"), "old patches");
		Path info = Files.createDirectories(dir.resolve("configuration/org.eclipse.equinox.simpleconfigurator"));
		Files.writeString(info.resolve("bundles.info"), "org.eclipse.swt," + OLD + ",plugins/org.eclipse.swt_" + OLD
				+ ".jar,4,false\norg.eclipse.ui,3.116.0,plugins/org.eclipse.ui_3.116.0.jar,4,false\n");
		Path profiles = Files.createDirectories(dir.resolve(
				"p2/org.eclipse.equinox.p2.engine/profileRegistry/com.privavik.delivery.package.profile." + id + ".profile"));
		gzip(profiles.resolve("1000.profile.gz"), "<profile/>");
		gzip(profiles.resolve("2000.profile.gz"), "<profile><units><unit id='org.eclipse.swt' version='" + OLD
				+ "'/><unit id='org.eclipse.ui' version='3.116.0'/></units></profile>");
		Files.writeString(home.resolve(".deliverycenter.installs"), id + "=" + dir + "\n", StandardCharsets.UTF_8,
				java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
		return dir;
	}

	private static void gzip(Path file, String text) throws IOException {
		try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(file))) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String profile(Path dir, String id) throws IOException {
		Path gz = dir.resolve("p2/org.eclipse.equinox.p2.engine/profileRegistry/com.privavik.delivery.package.profile."
				+ id + ".profile/2000.profile.gz");
		try (InputStream in = new GZIPInputStream(Files.newInputStream(gz))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private String run(String input, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), MyEclipseBigSurFixer.class.getName()));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		try (OutputStream in = process.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		process.getInputStream().transferTo(out);
		process.waitFor();
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void fixReplacesJarsBundlesInfoAndNewestProfile() throws Exception {
		Path dir = install("pkg");
		String out = run("yes\n", "--fix");
		assertTrue(out.contains("fixed successfully"), out);
		Path plugins = dir.resolve("plugins");
		assertTrue(Files.isRegularFile(plugins.resolve(COCOA + OLD + ".jar.bigsurfix")));
		assertArrayEquals(getClass().getResourceAsStream("/" + COCOA + NEW_SWT + ".jar").readAllBytes(),
				Files.readAllBytes(plugins.resolve(COCOA + NEW_SWT + ".jar")));
		assertTrue(Files.isRegularFile(plugins.resolve("org.eclipse.swt_" + NEW_SWT + ".jar")));
		assertTrue(Files.isRegularFile(plugins.resolve("org.eclipse.ui_3.116.0.jar")));
		assertTrue(Files.isRegularFile(plugins.resolve("com.privavik.myeclipse.patches_1.0.0.jar")));
		String info = Files.readString(dir.resolve("configuration/org.eclipse.equinox.simpleconfigurator/bundles.info"));
		assertTrue(info.startsWith("org.eclipse.swt," + NEW_SWT + ",plugins/org.eclipse.swt_" + NEW_SWT + ".jar"), info);
		assertTrue(info.contains("org.eclipse.ui,3.116.0"), info);
		String profile = profile(dir, "pkg");
		assertTrue(profile.contains("version=\"" + NEW_SWT + "\"") && profile.contains("3.116.0"), profile);

		out = run("yes\n", "--restore");
		assertTrue(out.contains("restored successfully"), out);
		assertEquals("old cocoa", Files.readString(plugins.resolve(COCOA + OLD + ".jar")));
		assertFalse(Files.exists(plugins.resolve(COCOA + NEW_SWT + ".jar")));
		assertTrue(Files.readString(dir.resolve("configuration/org.eclipse.equinox.simpleconfigurator/bundles.info"))
				.startsWith("org.eclipse.swt," + OLD + ",plugins/org.eclipse.swt_" + OLD + ".jar"));
		assertTrue(profile(dir, "pkg").contains("version=\"" + OLD + "\""));
	}

	@Test
	void fixOnlyTheChosenOfSeveralAndUpdateRefixes() throws Exception {
		Path first = install("one");
		Path second = install("two");
		String out = run("1\n", "--fix");
		assertTrue(out.contains("0) " + home.resolve("MyEclipse one")), out);
		assertTrue(Files.exists(first.resolve("plugins/" + COCOA + OLD + ".jar")));
		assertTrue(Files.exists(second.resolve("plugins/" + COCOA + NEW_SWT + ".jar")));

		out = run("no\n", "--update");
		assertFalse(out.contains("Restoring"), out);
		out = run("yes\n", "--update");
		assertTrue(out.contains("Restoring") && out.contains("fixed successfully"), out);
		assertTrue(Files.exists(second.resolve("plugins/" + COCOA + OLD + ".jar.bigsurfix")));
		assertTrue(Files.exists(second.resolve("plugins/" + COCOA + NEW_SWT + ".jar")));
		assertTrue(profile(second, "two").contains(NEW_SWT));
	}

	@Test
	void fixWithoutBundlesInfoWritesNoneAndFails() throws Exception {
		Path info = install("pkg").resolve("configuration/org.eclipse.equinox.simpleconfigurator/bundles.info");
		Files.delete(info);
		String out = run("yes\n", "--fix");
		assertTrue(out.contains("Failed to patch bundles.info") && !out.contains("fixed successfully"), out);
		assertFalse(Files.exists(info));
	}

	@Test
	void fixKeepsTheProfileItCannotWriteBackAndFails() throws Exception {
		Path dir = install("pkg");
		gzip(dir.resolve("p2/org.eclipse.equinox.p2.engine/profileRegistry/com.privavik.delivery.package.profile.pkg.profile"
				+ "/2000.profile.gz"), "<profile><unit id='org.eclipse.swt' version='" + OLD + "' p:kept='1'/></profile>");
		String out = run("yes\n", "--fix");
		assertTrue(out.contains("Failed to fix") && !out.contains("profile patched successfully"), out);
		assertTrue(profile(dir, "pkg").contains("p:kept='1'"));
	}

	@Test
	void usageAndMissingInstallsFile() throws Exception {
		assertTrue(run("").startsWith("Invalid arguments, usage: myeclipse-bigsur.jar <mode>."));
		assertTrue(run("", "--repair").startsWith("Invalid arguments"));
		assertTrue(run("", "--fix").startsWith("Error: could not find file: " + home.resolve(".deliverycenter.installs")));
	}
}
