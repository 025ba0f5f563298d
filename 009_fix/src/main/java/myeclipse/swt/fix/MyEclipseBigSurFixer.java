/*
 * Finds installed packages listed in a key=path file in the user's home directory and, for each
 * one chosen on standard input, either swaps selected SWT/JFace plugin jars for versions bundled
 * on the class path or puts the set-aside originals back. Every swap is recorded as a
 * prefix-to-VersionChange map, which is then applied to the package's bundles.info and to its
 * newest gzipped p2 profile XML. The .bigsurfix suffix is the shared marker: files carrying it are
 * backups, and their presence decides which packages are offered for fixing and which for
 * restoring or updating. Control runs main → executeMode → getAvailablePackages → user selection →
 * fixPackages and/or restorePackages → patchBundles and patchprofile. The selected mode is held in
 * static state that main sets once.
 */
package myeclipse.swt.fix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Scanner;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * This class fixes MyEclipse error when SWT application is executed on macOS Big Sur
 *
 */
public class MyEclipseBigSurFixer {

	/**
	 * Profile files are named <number>.profile.gz; getLatestProfileGz parses the part before this
	 * extension as a long.
	 */
	private static final String PROFILE_GZ_EXT = ".profile.gz";
	/**
	 * Appended to every original jar, bundles.info and profile.gz that is set aside; any plugin
	 * file ending with it counts as a backup.
	 */
	private static final String BIGSURFIX_SUFIX = ".bigsurfix";
	private static final String INVALID_ARGUMENTS_MESSAGE =
		"Invalid arguments, usage: myeclipse-bigsur.jar <mode>.\n\n" +
		"available modes:\n" +
		"--fix\n" +
		"--update\n" +
		"--restore\n\n" +
		"Example: java -jar myeclipse-bigsur.jar --fix";

	/**
	 * One installed package. Equality, hash code and ordering use only mainPackageDirectory, so
	 * two install lines pointing to the same path give a single candidate through the contains
	 * check in getAvailablePackages.
	 */
	private static class FixCandidate implements Comparable<FixCandidate> {
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof FixCandidate)) {
			return false;
		}
		return this.mainPackageDirectory.equals(((FixCandidate)obj).mainPackageDirectory);
	}
	@Override
	public int hashCode() {
		return this.mainPackageDirectory.hashCode();
	}

	/**
	 * Always <mainPackageDirectory>/plugins; both fixPackages and restorePackages scan it.
	 */
	File pluginsDirectory;
	/**
	 * Raw path text taken from the installs file. Display code cuts it at the first ".app", so it
	 * must contain ".app": indexOf would return -1 and substring would throw.
	 */
	String mainPackageDirectory;
	/**
	 * Key before '=' in the installs line; patchprofile uses it to build the profile registry
	 * directory name.
	 */
	String packageId;
	/**
	 * Set only in FIX mode, when the SWT cocoa jar's version fails isOldSWT's check.
	 */
	boolean oldSWT;

	@Override
	public int compareTo(FixCandidate o) {
		return this.mainPackageDirectory.compareTo(o.mainPackageDirectory);
	}
}

	private enum Mode {
		FIX, RESTORE, UPDATE
	}

	/**
	 * Each prefix ends with the underscore that separates the bundle id from its version, so
	 * "org.eclipse.jface_" does not match "org.eclipse.jface.text_..." files. replaceVersion and
	 * patchBundles drop this last character to get the bare bundle id.
	 */
	private static String[] JAR_TO_REPLACE_PREFIXES = new String[] {
		"org.eclipse.jface_",
		"org.eclipse.jface.databinding_",
		"org.eclipse.jface.notifications_",
		"org.eclipse.jface.text_",
		"org.eclipse.swt_",
		"org.eclipse.swt.cocoa.macosx.x86_64_",
		"com.privavik.myeclipse.patches_"
	};

	/**
	 * Stays null unless main matches one of the three flags; null after parsing means the argument
	 * was not recognised.
	 */
	private static Mode mode;

	public static void main(String[] args) {
		if(args.length != 1) {
			System.out.println(INVALID_ARGUMENTS_MESSAGE);
			return;
		}

		// Matching is exact and case-sensitive, so "--FIX" falls through to the usage message.
		if(args[0].equals("--fix")) {
			mode = Mode.FIX;
		} else if (args[0].equals("--restore")) {
			mode = Mode.RESTORE;
		} else if (args[0].equals("--update")) {
			mode = Mode.UPDATE;
		}
		if(mode == null) {
			System.out.println(INVALID_ARGUMENTS_MESSAGE);
			return;
		}

		File userHome = new File(System.getProperty("user.home"));
		File deliveryCenterInstalls = new File(userHome, ".deliverycenter.installs");
		if(!deliveryCenterInstalls.isFile()) {
			System.out.println("Error: could not find file: " + deliveryCenterInstalls.getAbsolutePath());
			return;
		}

		executeMode(deliveryCenterInstalls, mode);
	}

	private static void executeMode(File deliveryCenterInstalls, Mode mode) {
		// Candidates are already filtered by mode: unfixed packages for FIX, packages holding
		// backups for RESTORE and UPDATE.
		List<FixCandidate> candidates = getAvailablePackages(deliveryCenterInstalls.getAbsolutePath(), mode);
		if(candidates.isEmpty()) {
			System.out.println("Unable to detect a compatible MyEclipse package to " + mode.name().toLowerCase());
			return;
		}
		Scanner in = new Scanner(System.in);

		if(Mode.FIX == mode) {
			List<FixCandidate> toFix = new ArrayList<>();

			// With several candidates the user types indexes; with one candidate a yes/no prompt
			// is used instead. Example: input "0, 2,x" trims to "0" and "2", which are kept when
			// in range, while "x" is reported as invalid and skipped.
			if(candidates.size() != 1) {
				System.out.println("The following packages can be fixed: ");
				for(int i = 0; i < candidates.size(); i++) {
					FixCandidate candidate = candidates.get(i);
					System.out.println(i + ") "
							+ candidate.mainPackageDirectory.substring(0, candidate.mainPackageDirectory
							.indexOf(".app")));
				}

				System.out.println("\nList package(s) to fix separated by comma, eg: 1,2");
				String response = in.nextLine();
				if(!response.isEmpty()) {
					for(String indexText : response.split(",")) {
						int candidateIndex;
						try {
							candidateIndex = Integer.valueOf(indexText.trim());
						} catch (NumberFormatException e) {
							System.out.println("Invalid index: " + indexText.trim());
							continue;
						}
						if(candidateIndex < 0 || candidateIndex >= candidates.size()) {
							System.out.println("Invalid index: " + candidateIndex);
							continue;
						}
						FixCandidate candidate = candidates.get(candidateIndex);
						// Old-SWT candidates need a second confirmation; any answer other than yes
						// or y (case-insensitive) drops this candidate, and the loop continues
						// with the next index.
						if(candidate.oldSWT) {
							System.out.println("WARNING: " + candidate.mainPackageDirectory
									+ "contains a version of SWT that is more than 2 years old. It's possible that " +
									"the fix doesn't work as expected. You can revert the change using --restore if " +
									"it does not work as intended. Do you want to try to fix it anyway?  (yes | no)");
							response = in.nextLine();
							if(!response.equalsIgnoreCase("yes") && !response.equalsIgnoreCase("y")) {
								continue;
							}
						}
						toFix.add(candidate);
					}
				}
				// The scanner is closed only after every prompt, including the per-candidate
				// warnings inside the loop.
				in.close();
			} else {
				FixCandidate candidate = candidates.get(0);
				if(candidate.oldSWT) {
					System.out.println("WARNING: The following package has been detected but it " +
							"contains a version of SWT that is more than 2 years old. It's possible that " +
							"the fix doesn't work as expected. You can revert the change using --restore if " +
							"it does not work as intended.");
				} else {
					System.out.println("The following package can be fixed: ");
				}

				System.out.println(candidate.mainPackageDirectory
						.substring(0, candidate.mainPackageDirectory.indexOf(".app")));
				System.out.println("Do you want to fix it? (yes | no)");
				String response = in.nextLine();
				in.close();
				if(response.equalsIgnoreCase("yes") || response.equalsIgnoreCase("y")) {
					toFix.add(candidate);
				}
			}

			if(toFix.isEmpty()) {
				System.out.println("No packages have been selected");
				return;
			}

			fixPackages(toFix);
		} else if(Mode.RESTORE == mode) {
			List<FixCandidate> toRestore = new ArrayList<>();

			if(candidates.size() != 1) {
				System.out.println("The following packages can be restored: ");
				for(int i = 0; i < candidates.size(); i++) {
					FixCandidate candidate = candidates.get(i);
					System.out.println(i + ") "
							+ candidate.mainPackageDirectory.substring(0, candidate.mainPackageDirectory
							.indexOf(".app")));
				}

				System.out.println("\nList package(s) to restore separated by comma, eg: 1,2");
				String response = in.nextLine();
				in.close();
				if(!response.isEmpty()) {
					for(String indexText : response.split(",")) {
						int candidateIndex;
						try {
							candidateIndex = Integer.valueOf(indexText.trim());
						} catch (NumberFormatException e) {
							System.out.println("Invalid index: " + indexText.trim());
							continue;
						}
						if(candidateIndex < 0 || candidateIndex >= candidates.size()) {
							System.out.println("Invalid index: " + candidateIndex);
							continue;
						}
						FixCandidate candidate = candidates.get(candidateIndex);
						toRestore.add(candidate);
					}
				}
			} else {
				FixCandidate candidate = candidates.get(0);

				System.out.println("The following package can be restored: ");
				System.out.println(candidate.mainPackageDirectory
						.substring(0, candidate.mainPackageDirectory.indexOf(".app")));
				System.out.println("Do you want to restore it? (yes | no)");
				String response = in.nextLine();
				in.close();
				if(response.equalsIgnoreCase("yes") || response.equalsIgnoreCase("y")) {
					toRestore.add(candidate);
				}
			}

			if(toRestore.isEmpty()) {
				System.out.println("No packages have been selected");
				return;
			}

			restorePackages(toRestore);
		} else if(Mode.UPDATE == mode) {

			// UPDATE takes every candidate without a per-package selection; one yes or y confirms
			// all of them.
			System.out.println("The following packages will be updated: ");
			for(int i = 0; i < candidates.size(); i++) {
				FixCandidate candidate = candidates.get(i);
				System.out.println(i + ") "
						+ candidate.mainPackageDirectory.substring(0, candidate.mainPackageDirectory
						.indexOf(".app")));
			}
			System.out.println("continue? (yes | no)");

			String response = in.nextLine();
			in.close();
			// Restoring first brings back the original jar names, bundles.info versions and
			// profile versions, so the following fix swaps originals for the currently bundled
			// jars, not the previously installed replacements.
			if(response.equalsIgnoreCase("yes") || response.equalsIgnoreCase("y")) {
				//restore
				restorePackages(candidates);

				//fix
				fixPackages(candidates);
			}
		}
	}

	/**
	 * For each candidate, plugin files matching a prefix are split into backups (toRecover) and
	 * current replacements (potentialRemove). Both maps are keyed by prefix, so when several files
	 * share a prefix, only the last one listed is kept.
	 */
	private static void restorePackages(List<FixCandidate> toRestore) {
		for(FixCandidate candidate : toRestore) {
			System.out.println("Restoring " + candidate.mainPackageDirectory);

			Map<String, File> toRecover = new HashMap<>();
			Map<String, File> potentialRemove = new HashMap<>();

			for(File file : candidate.pluginsDirectory.listFiles()) {
				String fileName = file.getName();
				for(String prefix : JAR_TO_REPLACE_PREFIXES) {
					if(fileName.startsWith(prefix)) {
						if (fileName.endsWith(BIGSURFIX_SUFIX)) {
							toRecover.put(prefix, file);
						} else {
							potentialRemove.put(prefix, file);
						}
					}
				}
			}
			Map<String,VersionChange> replaces = new HashMap<>();
			for(Entry<String, File> restore : toRecover.entrySet()) {
				File restoreFile = restore.getValue();
				// Strips the suffix to get the original name, e.g.
				// "org.eclipse.swt_3.105.0.jar.bigsurfix" becomes "org.eclipse.swt_3.105.0.jar".
				String newName = restoreFile.getName().substring(0, restoreFile.getName().indexOf(BIGSURFIX_SUFIX));
				File newlyRestoredFile = new File(restoreFile.getParentFile(), newName);
				restoreFile.renameTo(newlyRestoredFile);

				System.out.println("File restored: " + newlyRestoredFile.getAbsolutePath());

				String prefix = restore.getKey();
				File removeFile = potentialRemove.get(prefix);
				if(removeFile != null) {
					if(removeFile.delete()) {
						System.out.println("File removed: " + removeFile.getAbsolutePath());
					}

					// The change runs from the replacement's version back to the backup's version,
					// so the same patch routines undo the fix. Example: removed
					// "org.eclipse.swt_3.116.0.jar" and restored "org.eclipse.swt_3.105.0.jar"
					// give old "3.116.0" and new "3.105.0".
					String fileName = removeFile.getName();
					String oldVersion = fileName
							.substring(prefix.length(), fileName.indexOf(".jar"));
					String newVersion = newName.substring(prefix.length(), newName.indexOf(".jar"));
					replaces.put(prefix, new VersionChange(oldVersion, newVersion));
				}
			}

			// A bundles.info failure does not stop the profile from being patched; both results
			// decide the final message.
			boolean patched = patchBundles(candidate.mainPackageDirectory, replaces);
			if(!patched) {
				System.out.println("Failed to restore" + candidate.mainPackageDirectory);
			}

			boolean profilePatched = patchprofile(candidate, replaces);
			if(patched && profilePatched) {
				System.out.println(candidate.mainPackageDirectory + " restored successfully");
			} else {
				System.out.println("Failed to restore " + candidate.mainPackageDirectory);
			}
		}
	}

	/**
	 * Aborts before touching any package if the bundled jar list is empty. For each plugin file
	 * matching a prefix, the original is renamed to a backup, the bundled jar is copied in under
	 * its own name, and the old-to-new version change is recorded.
	 */
	private static void fixPackages(List<FixCandidate> toFix) {
		Map<String, String> updatedJars = getUpdatedJars();
		if(updatedJars.isEmpty()) {
			System.out.println("Failed to read the list of jars to update");
			return;
		}
		for(FixCandidate candidate : toFix) {
			System.out.println("Fixing " + candidate.mainPackageDirectory);

			Map<String, VersionChange> replaces = new HashMap<>();
			boolean copied = true;
			for(File file : candidate.pluginsDirectory.listFiles()) {
				for(Entry<String, String> entry : updatedJars.entrySet()) {
					String prefix = entry.getKey();
					String updatedJarName = entry.getValue();
					String fileName = file.getName();
					if(fileName.startsWith(prefix)) {
						// Backups also start with a prefix; skipping them keeps an existing backup
						// from being wrapped in a second suffix.
						if(fileName.endsWith(BIGSURFIX_SUFIX)) {
							//skip already patched bundles
							continue;
						}
						System.out.println("Patching: " + fileName);
						//rename existing file
						file.renameTo(new File(file.getParent(), fileName + BIGSURFIX_SUFIX));

						//copy updated version of the jar file
						try {
							File dest = new File(candidate.pluginsDirectory, updatedJarName);
							copyFile(updatedJarName, dest);

							// Example: prefix "org.eclipse.swt_" and file
							// "org.eclipse.swt_3.105.0.jar" give "3.105.0". The version is
							// recorded only after a successful copy, so a failed copy leaves this
							// prefix out of replaces.
							String oldVersion = fileName.substring(prefix.length(), fileName.indexOf(".jar"));
							String newVersion = updatedJarName
									.substring(prefix.length(), updatedJarName.indexOf(".jar"));
							replaces.put(prefix, new VersionChange(oldVersion, newVersion));
						} catch (IOException e) {
							e.printStackTrace();
							copied = false;
						}
					}
				}
			}

			boolean patched = patchBundles(candidate.mainPackageDirectory, replaces);
			if(!patched) {
				System.out.println("Failed to patch bundles.info for " + candidate.mainPackageDirectory);
			}

			boolean profilePatched = patchprofile(candidate, replaces);
			if(copied && patched && profilePatched) {
				System.out.println(candidate.mainPackageDirectory + " fixed successfully");
			} else {
				System.out.println("Failed to fix " + candidate.mainPackageDirectory);
			}
		}
	}

	/**
	 * Builds the profile registry directory from the package path and packageId, then takes the
	 * newest .profile.gz in it. Steps: decompress it, parse the XML, rewrite versions, write the
	 * XML back, rename the original gz to a backup and compress the new XML under the original gz
	 * name. Returns false if the directory or file is missing or an IO or XML error occurs.
	 */
	private static boolean patchprofile(FixCandidate candidate, Map<String, VersionChange> replaces) {
		File profilesDir = new File(candidate.mainPackageDirectory,
				"p2/org.eclipse.equinox.p2.engine/profileRegistry/com.privavik.delivery.package.profile."
						+ candidate.packageId + ".profile");

		if(!profilesDir.isDirectory()) {
			System.out.println("'Could not locate the package's profiles at " + profilesDir);
			return false;
		}

		File profileGz = getLatestProfileGz(profilesDir);
		if(profileGz == null || !profileGz.isFile()) {
			System.out.println("no profile.gz file was located at " + profilesDir);
			return false;
		}
		System.out.println("Patching " + profileGz.getAbsolutePath());

		try {
			String profilegzName = profileGz.getName();
			// Example: "123.profile.gz" is extracted to "123.profile" in the same directory.
			File uncompressedProfile = new File(profileGz.getParent(), profilegzName.substring(0,
					profilegzName.indexOf(PROFILE_GZ_EXT)) + ".profile");
			decompressGzip(profileGz, uncompressedProfile);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities and external DTD loading are turned off, so
			// parsing reads only the profile file's own content.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(new FileInputStream(uncompressedProfile));
			Element root = doc.getDocumentElement();

			// Each call pairs an element tag with the attribute holding the bundle id and the
			// attribute holding its version or range.
			replaceVersion(replaces, root, "required", "name", "range");
			replaceVersion(replaces, root, "unit", "id", "version");
			replaceVersion(replaces, root, "artifact", "id", "version");
			replaceVersion(replaces, root, "update", "id", "range");
			replaceVersion(replaces, root, "provided", "name", "version");

			// The DOM is held in memory, so the extracted file can be deleted and written again
			// from it.
			uncompressedProfile.delete();

			writeDocumentToFile(doc, uncompressedProfile);

			// The backup name ends in ".profile.gz.bigsurfix", which getLatestProfileGz ignores,
			// so later runs pick the newly written profile.
			profileGz.renameTo(new File(profileGz.getParent(), profilegzName + BIGSURFIX_SUFIX));
			compressGzip(uncompressedProfile, new File(profileGz.getParent(), profilegzName));

			System.out.println("profile patched successfully");
			return true;
		} catch (IOException | ParserConfigurationException | SAXException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Visits every element with the given tag anywhere below root and compares its id attribute
	 * with each prefix minus its trailing underscore. "org.eclipse.swt_" becomes
	 * "org.eclipse.swt", which does not equal "org.eclipse.swt.cocoa.macosx.x86_64", so each
	 * prefix affects only its exact id. The version text is changed by substitution, so a range
	 * like "[3.105.0,3.105.0]" has both bounds changed.
	 */
	public static void replaceVersion(
			Map<String, VersionChange> replaces,
			Element root,
			String elementName,
			String pluginAttributName,
			String versionAttributeName) {
		NodeList unitElements = root.getElementsByTagName(elementName);
		for(int i = 0; i < unitElements.getLength(); i++) {
			Node next = unitElements.item(i);
			if(next instanceof Element) {
				Element element = (Element)next;
				String elementPluginName = element.getAttribute(pluginAttributName);
				if(elementPluginName != null) {
					for(Entry<String, VersionChange> entry : replaces.entrySet()) {
						String plugin = entry.getKey().substring(0, entry.getKey().length()-1);
						if(elementPluginName.equals(plugin)) {
							VersionChange versionChange = entry.getValue();

							String versionValue = element.getAttribute(versionAttributeName);
							if(versionValue.contains(versionChange.oldVersion)) {
								element.setAttribute(versionAttributeName, versionValue
										.replaceAll(versionChange.oldVersion, versionChange.newVersion));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1 at end of stream; both streams are closed by
	 * try-with-resources.
	 */
	public static void decompressGzip(File source, File target) throws IOException {
		try (GZIPInputStream gis = new GZIPInputStream(new FileInputStream(source))) {

			try (FileOutputStream fos = new FileOutputStream(target)) {

				byte[] buffer = new byte[1024];
				int len;
				while ((len = gis.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
			}
		}
	}

	/**
	 * Closing the gzip stream finishes compression and writes the gzip trailer, so the target is
	 * complete only once the outer try block ends.
	 */
	public static void compressGzip(File source, File target) throws IOException {
		try (GZIPOutputStream gos = new GZIPOutputStream(new FileOutputStream(target))) {
			try (FileInputStream fis = new FileInputStream(source)) {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = fis.read(buffer)) > 0) {
					gos.write(buffer, 0, len);
				}
			}
		}
	}

	/**
	 * Returns the .profile.gz whose numeric prefix is largest, or null if there is none. Every
	 * such name must start with a number that Long.valueOf can parse. Example: "5.profile.gz" and
	 * "12.profile.gz" give the latter.
	 */
	private static File getLatestProfileGz(File profilesDir) {
		File latestFile = null;
		long latestTimeStamp = -1;

		for(File file : profilesDir.listFiles()) {
			String name = file.getName();
			if(name.endsWith(PROFILE_GZ_EXT)) {
				long timeStamp = Long.valueOf(name.substring(0, name.indexOf(PROFILE_GZ_EXT)));
				if(latestFile == null || timeStamp > latestTimeStamp) {
					latestFile = file;
					latestTimeStamp = timeStamp;
				}
			}
		}
		return latestFile;
	}

	/**
	 * Reads bundles.info as UTF-8 lines, joins them with "\n", applies every version change and
	 * writes the result back. Example: a line
	 * "org.eclipse.swt,3.105.0,plugins/org.eclipse.swt_3.105.0.jar,..." has its version column
	 * changed through the "id," form and its jar path changed through the "prefix+version" form.
	 */
	private static boolean patchBundles(String mainPackageProfileDirectory, Map<String, VersionChange> replaces) {
		File profileDirectory = new File(mainPackageProfileDirectory);
		File bundlesFile = new File(profileDirectory,
				"configuration/org.eclipse.equinox.simpleconfigurator/bundles.info");
		if(!bundlesFile.isFile()) {
			System.out.println("bundles.info file could not be located at " + bundlesFile.getAbsolutePath());
			return false;
		}

		StringBuilder newText = new StringBuilder();

		try (Stream<String> stream = Files.lines(Paths.get(bundlesFile.getAbsolutePath()), StandardCharsets.UTF_8)) {
			stream.forEach(s -> newText.append(s).append("\n"));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		String content = newText.toString();
		for(Entry<String, VersionChange> entry : replaces.entrySet()) {
			String prefix = entry.getKey();
			VersionChange versionChange = entry.getValue();
			String prefixWithComma = prefix.substring(0, prefix.length()-1) + ",";
			content = content
					.replaceAll(prefix + versionChange.oldVersion, prefix + versionChange.newVersion);
			content = content
					.replaceAll(prefixWithComma + versionChange.oldVersion,
							prefixWithComma + versionChange.newVersion);
		}

		String parent = bundlesFile.getParent();
		File originalBackup = new File(parent, bundlesFile.getName() + BIGSURFIX_SUFIX);

		// Only the first run creates the backup; later runs delete the current file instead, so
		// the backup keeps the contents from before the first fix.
		if(originalBackup.exists()) {
			bundlesFile.delete();
		} else {
			bundlesFile.renameTo(originalBackup);
		}

		File newBundlesFile = new File(parent, "bundles.info");
		BufferedWriter writer = null;
		try {
			// FileWriter uses the platform default charset, while the file was read as UTF-8.
			writer = new BufferedWriter(new FileWriter(newBundlesFile));
			writer.write(content);
			System.out.println("bundles.info patched successfully");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (writer != null) writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Serialises the DOM with indenting and an indent amount of 4. Any exception, including
	 * transformer configuration errors, is rethrown as IOException.
	 */
	private static void writeDocumentToFile(Document doc, File dest) throws IOException {
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();

			DOMSource source = new DOMSource(doc);

			FileWriter writer = new FileWriter(dest);
			StreamResult result = new StreamResult(writer);

			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			transformer.transform(source, result);
			writer.close();
		} catch	(Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Copies a class-path resource, looked up by the exact jar name listed in toupdate.txt, to
	 * dest. If the resource is missing, the null stream fails on read and the failure arrives as
	 * an IOException, which fixPackages reports by clearing copied.
	 */
	private static void copyFile(String source, File dest) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		final ClassLoader loader = MyEclipseBigSurFixer.class.getClassLoader();

		try {
			is = loader.getResourceAsStream(source);
			os = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		} catch(Exception e) {
			throw new IOException(e);
		} finally {
			if (is != null) is.close();
			if (os != null) os.close();
		}
	}

	/**
	 * Maps each prefix to the line of toupdate.txt that starts with it; a later line replaces an
	 * earlier one for the same prefix. If the resource cannot be read, the exception is printed
	 * and the map may be empty, which makes fixPackages stop.
	 */
	private static Map<String, String> getUpdatedJars() {
		final ClassLoader loader = MyEclipseBigSurFixer.class.getClassLoader();
		Map<String, String> updatedJars = new HashMap<>();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(loader.getResourceAsStream("toupdate.txt")))) {
			String s;
			while ((s = reader.readLine()) != null) {
				for(String prefix : JAR_TO_REPLACE_PREFIXES) {
					if(s.startsWith(prefix)) {
						updatedJars.put(prefix, s);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updatedJars;
	}

	/**
	 * Each installs line is split at the first '='; lines without one, and paths that are not
	 * existing directories, are skipped. In RESTORE and UPDATE, any backup file in plugins
	 * qualifies the package. In FIX, an unsuffixed SWT cocoa jar qualifies it unless any backup
	 * exists.
	 */
	private static List<FixCandidate> getAvailablePackages(String filePath, final Mode mode) {
		List<FixCandidate> candidates = new ArrayList<>();
		try (Stream<String> stream = Files.lines(Paths.get(filePath), StandardCharsets.UTF_8)) {
			stream.forEach(s -> {
				int equalsLoc = s.indexOf("=");
				if(equalsLoc >= 0) {
					String packageId = s.substring(0, equalsLoc);
					String path = s.substring(equalsLoc+1, s.length());
					File packageDirectory = new File(path);
					if(!packageDirectory.isDirectory()) {
						return;
					}

					File pluginsDir = new File(packageDirectory, "plugins");
					boolean matchfound = false;
					boolean wasFixed = false;
					boolean oldSWT = false;
					for(String fileName :pluginsDir.list()) {
						if(fileName.endsWith(BIGSURFIX_SUFIX)) {
							wasFixed = true;
							// One backup is enough for RESTORE and UPDATE, so the scan stops early
							// and oldSWT stays false.
							if(Mode.RESTORE == mode || Mode.UPDATE == mode) {
								matchfound = true;
								break;
							}
						}
						if(Mode.FIX == mode
								&& fileName.startsWith("org.eclipse.swt.cocoa.macosx.x86_64_")
								&& !fileName.endsWith(BIGSURFIX_SUFIX)) {
							matchfound = true;
							// The version is the text between the prefix and the last ".jar", e.g.
							// "3.105.0" from "org.eclipse.swt.cocoa.macosx.x86_64_3.105.0.jar".
							if (isOldSWT(fileName.substring(
									"org.eclipse.swt.cocoa.macosx.x86_64_".length(),
									fileName.lastIndexOf(".jar")))) {
								oldSWT = true;
							}
						}
					}
					// A package that already holds a backup is not offered for fixing again, even
					// if an unsuffixed SWT jar is present.
					if(Mode.FIX == mode && wasFixed) {
						matchfound = false;
					}
					if(matchfound) {
						FixCandidate candidate = new FixCandidate();
						candidate.pluginsDirectory = pluginsDir;
						candidate.mainPackageDirectory = path;
						candidate.packageId = packageId;
						candidate.oldSWT = oldSWT;
						// contains uses FixCandidate.equals, so a repeated path is added only
						// once, with the packageId from its first line.
						if(!candidates.contains(candidate)) {
							candidates.add(candidate);
						}
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		return candidates;
	}

	//only versions with major >= 3 and minor >= 110 are treated as recent
	private static boolean isOldSWT(String version) {
		// Example: "3.114.0" splits into 3 and 114 and is not old; "3.105.3" is old because 105 is
		// below 110.
		String[] v = version.split("\\.");
		if(Integer.valueOf(v[0]) >= 3 && Integer.valueOf(v[1]) >= 110) {
			return false;
		}
		return true;
	}

	/**
	 * An old-to-new version pair. Its direction depends on the caller: fixPackages records
	 * original to bundled, and restorePackages records bundled back to original.
	 */
	private static class VersionChange {
		String oldVersion;
		String newVersion;

		public VersionChange(String oldVersion, String newVersion) {
			this.oldVersion = oldVersion;
			this.newVersion = newVersion;
		}
	}

}
