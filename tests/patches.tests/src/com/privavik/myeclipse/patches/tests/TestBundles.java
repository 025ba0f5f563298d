package com.privavik.myeclipse.patches.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.FrameworkWiring;

/** Bundles the tests make and install in the running Eclipse. */
final class TestBundles {

	private static int count;

	/** Installs and resolves a bundle of these entries (path, content). */
	static Bundle install(String name, Map<String, byte[]> entries) throws Exception {
		String manifest = "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: " + name
				+ ";singleton:=true\nDynamicImport-Package: *\n";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes, new Manifest(new ByteArrayInputStream(manifest.getBytes())))) {
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				jar.putNextEntry(new JarEntry(entry.getKey()));
				jar.write(entry.getValue());
			}
		}
		BundleContext context = FrameworkUtil.getBundle(TestBundles.class).getBundleContext();
		Bundle bundle = context.installBundle("test:" + name, new ByteArrayInputStream(bytes.toByteArray()));
		assertTrue(context.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(List.of(bundle)));
		return bundle;
	}

	/**
	 * Renames templates of {@link Shapes} with ASM (pairs: template, class name), installs them in a bundle, leaving
	 * out classes named missing.*, and loads the first from it.
	 */
	static Class<?> shapes(String... pairs) throws Exception {
		Map<String, String> names = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			names.put("com/privavik/myeclipse/patches/tests/Shapes$" + pairs[i], pairs[i + 1].replace('.', '/'));
		}
		Map<String, byte[]> entries = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			if (!pairs[i + 1].startsWith("missing.")) {
				ClassWriter writer = new ClassWriter(0);
				new ClassReader(Shapes.class.getResourceAsStream("Shapes$" + pairs[i] + ".class"))
						.accept(new ClassRemapper(new ClassVisitor(Opcodes.ASM9, writer) {
							// the renamed classes are top-level ones
							@Override
							public void visitInnerClass(String name, String outer, String inner, int access) {
							}

							@Override
							public void visitNestHost(String nestHost) {
							}
						}, new SimpleRemapper(names)), 0);
				entries.put(pairs[i + 1].replace('.', '/') + ".class", writer.toByteArray());
			}
		}
		return install("shapes" + ++count, entries).loadClass(pairs[1]);
	}
}
