package com.taldelin.dralevia.ui;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts Equinox inside the test JVM, once, with the bundles of the test class path and this
 * plug-in (target/classes), on a fresh temporary workspace. Every bundle delegates class loading
 * to the application class loader, so tests and bundles share one copy of each class.
 */
public final class TestRuntime {

	private static File workspace;

	private TestRuntime() {
	}

	public static synchronized File start() throws Exception {
		if (workspace != null) {
			return workspace;
		}
		File tmp = Files.createTempDirectory("recipe-test").toFile();
		workspace = new File(tmp, "workspace");
		workspace.mkdirs();
		StringBuilder bundles = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File f = new File(entry);
			String start = "";
			if (f.isFile() && f.getName().endsWith(".jar")) {
				Manifest mf;
				try (JarFile jar = new JarFile(f)) {
					mf = jar.getManifest();
				}
				Attributes a = mf == null ? null : mf.getMainAttributes();
				String name = a == null ? null : a.getValue("Bundle-SymbolicName");
				if (name == null || name.startsWith("org.eclipse.osgi;") || name.equals("org.eclipse.osgi")) {
					continue;
				}
				name = name.split(";")[0].trim();
				if (a.getValue("Fragment-Host") == null && (name.equals("org.apache.felix.scr")
						|| name.equals("org.eclipse.equinox.common") || name.equals("org.eclipse.equinox.event")
						|| name.equals("org.eclipse.core.runtime"))) {
					start = "@2:start";
				}
			} else if (!new File(f, "META-INF/MANIFEST.MF").isFile() || !new File(f, "plugin.xml").isFile()) {
				continue;
			}
			bundles.append(bundles.length() == 0 ? "" : ",").append("reference:file:").append(f.getAbsolutePath()).append(start);
		}
		Map<String, String> p = new HashMap<>();
		p.put("osgi.bundles", bundles.toString());
		p.put("osgi.bundles.defaultStartLevel", "4");
		p.put("osgi.parentClassloader", "app");
		p.put("org.osgi.framework.bootdelegation", "*");
		p.put("osgi.install.area", tmp.toURI().toString());
		p.put("osgi.configuration.area", new File(tmp, "configuration").toURI().toString());
		p.put("osgi.instance.area", workspace.toURI().toString());
		p.put("osgi.user.area", new File(tmp, "user").toURI().toString());
		p.put("eclipse.ignoreApp", "true");
		p.put("osgi.noShutdown", "true");
		p.put("osgi.console.enable.builtin", "false");
		p.put("org.osgi.service.http.port", "5918");
		EclipseStarter.setInitialProperties(p);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		// classes come from the application class loader, so lazy activation never fires: start
		// every bundle, this plug-in last
		for (Bundle b : context.getBundles()) {
			if (b.getHeaders().get("Fragment-Host") == null && !b.getSymbolicName().equals("com.taldelin.dralevia.ui")) {
				try {
					b.start(Bundle.START_TRANSIENT);
				} catch (Exception e) {
					// a bundle this test run does not need
				}
			}
		}
		Platform.getBundle("com.taldelin.dralevia.ui").start();
		return workspace;
	}
}
