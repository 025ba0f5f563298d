package com.privavik.myeclipse.product.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.privavik.eclipse.core.ui.dialog.ConfigurationSummaryDialog;
import com.privavik.eclipse.core.util.PreferencesUtils;
import com.privavik.myeclipse.product.AboutDialog;
import com.privavik.myeclipse.product.CreditsDialog;
import com.privavik.myeclipse.product.Messages;
import com.privavik.myeclipse.product.ProductPlugin;
import com.privavik.myeclipse.product.ProductViewer;
import com.privavik.myeclipse.product.splash.FortuneSplashHandler;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.branding.IProductConstants;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class ProductTest {

	static final Bundle PRODUCT = Platform.getBundle(ProductPlugin.PLUGIN_ID);
	static final Bundle TESTS = FrameworkUtil.getBundle(ProductTest.class); // has no about.mappings, no fortune.txt

	@Test
	public void integrityCheckRefusesUnsignedAndMissingCore() {
		assertNotNull(Platform.getBundle("com.privavik.eclipse.core"));
		for (String id : new String[] { ProductViewer.signedPluginIDs[0], "com.privavik.eclipse.missing" }) {
			IStatus status = new ProductViewer().verifyJarSignatures(new String[] { id });
			assertEquals(IStatus.ERROR, status.getSeverity());
			assertEquals(id, status.getPlugin());
			assertTrue(status.getMessage().contains("MyEclipse features will not start"), status.getMessage());
			assertInstanceOf(SecurityException.class, status.getException());
		}
	}

	@Test
	public void aboutActionShowsVersionCreditsDetailsAndLink() throws Exception {
		plugin(null);
		Properties mappings = new Properties();
		mappings.load(PRODUCT.getEntry("about.mappings").openStream());
		modal(AboutDialog.class, () -> menu("Help", "About MyEclipse"), about -> {
			List<String> texts = texts(about);
			assertTrue(texts.containsAll(List.of(mappings.getProperty("1"), mappings.getProperty("0"),
					Messages.AboutDialog_label_copyright)), texts.toString());
			String root = find(about, Text.class).get(0).getText();
			assertTrue(FileLocator.getBundleFileLocation(PRODUCT).get().getPath().startsWith(root), root);
			modal(CreditsDialog.class, () -> press(about, Messages.AboutDialog_button_openCredits),
					credits -> assertEquals(Messages.AboutDialog_dialog_credits_message, find(credits, Text.class).get(0).getText()));
			modal(ConfigurationSummaryDialog.class, () -> press(about, Messages.AboutDialog_button_openInstallationDetails),
					details -> assertTrue(List.of(find(details, org.eclipse.swt.widgets.List.class).get(0).getItems())
							.contains(PRODUCT.getSymbolicName() + " " + PRODUCT.getVersion())));
			Event enter = new Event();
			enter.character = '\r';
			find(about, Hyperlink.class).get(0).notifyListeners(SWT.KeyDown, enter);
			assertEquals(List.of(Messages.AboutDialog_url_link), Browsers.opened);
		});
	}

	@Test
	public void aboutWithoutMappingsShowsFallbacks() throws Exception {
		plugin(TESTS);
		modal(AboutDialog.class, () -> new AboutDialog(null).open(), about -> assertTrue(texts(about).containsAll(List.of(
				Messages.AboutDialog_message_version_seeAbout, Messages.AboutDialog_message_buildID_unavailable))));
	}

	@Test
	public void preferencesActionOpensThePreferencesDialogOnTheMyEclipsePage() {
		modal(PreferenceDialog.class, () -> menu("Window", "MyEclipse Preferences"), prefs -> assertEquals(
				PreferencesUtils.ROOT_MYECLIPSE_PREF_ID,
				((IPreferenceNode) ((PreferenceDialog) prefs.getData()).getTreeViewer().getStructuredSelection().getFirstElement()).getId()));
	}

	@Test
	public void splashShowsProgressAreaOfTheProductAndOneFortune() throws Exception {
		assertEquals(ProductPlugin.PLUGIN_ID + ".product", Platform.getProduct().getId());
		plugin(null);
		List<String> fortunes = new String(PRODUCT.getEntry("fortune.txt").openStream().readAllBytes()).lines()
				.map(line -> "Fortune: " + line).collect(Collectors.toList());
		Shell splash = splash();
		assertEquals(StringConverter.asRectangle(Platform.getProduct().getProperty(IProductConstants.STARTUP_PROGRESS_RECT)),
				find(splash, ProgressIndicator.class).get(0).getBounds());
		assertEquals(1, texts(splash).stream().filter(fortunes::contains).count(), texts(splash).toString());
		splash.dispose();
		plugin(TESTS);
		splash = splash();
		assertTrue(texts(splash).stream().noneMatch(text -> text.startsWith("Fortune")), texts(splash).toString());
		splash.dispose();
	}

	/** A splash shell after the workbench has run the product's splash handler on it. */
	static Shell splash() {
		Shell shell = new Shell(Display.getCurrent(), SWT.NO_TRIM);
		shell.setSize(400, 250);
		FortuneSplashHandler handler = new FortuneSplashHandler();
		handler.init(shell);
		handler.getBundleProgressMonitor();
		return shell;
	}

	/** A fresh shared plug-in instance (not started) whose bundle is the given one, or its own. */
	static void plugin(Bundle bundle) throws Exception {
		ProductPlugin plugin = new ProductPlugin();
		Field field = Plugin.class.getDeclaredField("bundle");
		field.setAccessible(true);
		field.set(plugin, bundle);
	}

	/** Runs open, which blocks on a modal window of the given type; checks that window's shell, then closes it. */
	static void modal(Class<?> type, Runnable open, Consumer<Shell> check) {
		Display display = Display.getCurrent();
		Throwable[] failure = { null };
		int[] state = { 0 };
		display.timerExec(100, new Runnable() {
			public void run() {
				if (state[0] != 0)
					return;
				for (Shell shell : display.getShells())
					if (type.isInstance(shell.getData())) {
						state[0] = 1;
						try {
							check.accept(shell);
						} catch (Throwable t) {
							failure[0] = t;
						}
						((Window) shell.getData()).close();
						return;
					}
				display.timerExec(100, this);
			}
		});
		open.run();
		boolean checked = state[0] == 1;
		state[0] = 2;
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
		assertTrue(checked, type.getSimpleName() + " did not open");
	}

	static void menu(String menu, String item) {
		for (MenuItem top : PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().getMenuBar().getItems())
			if (top.getText().replace("&", "").equals(menu)) {
				Menu items = top.getMenu();
				items.notifyListeners(SWT.Show, new Event());
				for (MenuItem it : items.getItems())
					if (it.getText().replace("&", "").startsWith(item)) {
						it.notifyListeners(SWT.Selection, new Event());
						return;
					}
			}
		fail(menu + " > " + item + " not found");
	}

	static void press(Shell shell, String label) {
		find(shell, Button.class).stream().filter(b -> b.getText().equals(label)).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	static List<String> texts(Shell shell) {
		List<String> texts = find(shell, Label.class).stream().map(Label::getText).collect(Collectors.toList());
		find(shell, Text.class).forEach(text -> texts.add(text.getText()));
		return texts;
	}

	static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite composite)
				found.addAll(find(composite, type));
		}
		return found;
	}

	/** The workbench's browser support here: it records the URLs it is asked to open. */
	public static class Browsers extends AbstractWorkbenchBrowserSupport {
		static final List<String> opened = new ArrayList<>();

		public IWebBrowser createBrowser(int style, String id, String name, String tooltip) {
			return createBrowser(id);
		}

		public IWebBrowser createBrowser(String id) {
			return new IWebBrowser() {
				public String getId() {
					return id;
				}

				public void openURL(URL url) {
					opened.add(url.toString());
				}

				public boolean close() {
					return true;
				}
			};
		}
	}
}
