package com.taldelin.dralevia.ui;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * JUnit runner for tests that need the platform: starts Equinox inside the test JVM, once, with the
 * bundles of the test class path, this plug-in (target/classes), its tests as a fragment
 * (target/test-classes) and the resource bundles of bundles/, on a fresh temporary workspace, then
 * runs the test class as loaded by the plug-in. JUnit itself is shared with the test JVM.
 */
public final class TestRuntime extends Runner {

	private static Bundle plugin;

	private final Runner delegate;

	public TestRuntime(Class<?> testClass) throws Exception {
		// The test class is loaded again through the plug-in bundle, so it sees the program's
		// classes and services rather than the copies on the JVM class path.
		delegate = new BlockJUnit4ClassRunner(start().loadClass(testClass.getName()));
	}

	@Override
	public Description getDescription() {
		return delegate.getDescription();
	}

	@Override
	public void run(RunNotifier notifier) {
		delegate.run(notifier);
	}

	private static synchronized Bundle start() throws Exception {
		// Equinox starts once per JVM; later test classes reuse the same bundle and workspace.
		if (plugin != null) {
			return plugin;
		}
		File tmp = Files.createTempDirectory("recipe-test").toFile();
		File workspace = new File(tmp, "workspace");
		workspace.mkdirs();
		// the install folder holds the files of src/main/install, as target/app does
		org.apache.commons.io.FileUtils.copyDirectory(new File("src/main/install"), tmp);
		StringBuilder bundles = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			bundle(bundles, new File(entry));
		}
		// Listed even if absent, because bundle() ignores anything without a bundle manifest.
		bundle(bundles, new File("target/batik"));
		File[] resourceBundles = new File("bundles").listFiles();
		// listFiles returns null when bundles/ is missing; in that case no resource bundles are
		// added.
		for (File f : resourceBundles == null ? new File[0] : resourceBundles) {
			bundle(bundles, f);
		}
		Map<String, String> p = new HashMap<>();
		p.put("osgi.bundles", bundles.toString());
		p.put("osgi.bundles.defaultStartLevel", "4");
		// The app class loader is the parent. Together with boot delegation of the JUnit packages,
		// this gives bundles the same JUnit classes as the runner, so annotations and assertion
		// errors match.
		p.put("osgi.parentClassloader", "app");
		p.put("org.osgi.framework.bootdelegation", "org.junit.*,junit.*,org.hamcrest.*");
		p.put("osgi.install.area", tmp.toURI().toString());
		p.put("osgi.configuration.area", new File(tmp, "configuration").toURI().toString());
		p.put("osgi.instance.area", workspace.toURI().toString());
		p.put("osgi.user.area", new File(tmp, "user").toURI().toString());
		// No application runs and the framework stays up after startup, so the tests run against
		// the started bundles.
		p.put("eclipse.ignoreApp", "true");
		p.put("osgi.noShutdown", "true");
		p.put("org.osgi.service.http.port", "5918");
		EclipseStarter.setInitialProperties(p);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		for (Bundle b : context.getBundles()) {
			if ("com.taldelin.dralevia.ui".equals(b.getSymbolicName())) {
				// Only the ui plug-in is started explicitly. Its tests form a fragment of it and
				// load through it.
				b.start();
				plugin = b;
			}
		}
		return plugin;
	}

	/** Adds the jar or folder to the bundle list when it is a bundle, with the start the program gives it. */
	private static void bundle(StringBuilder bundles, File f) throws Exception {
		Manifest mf = null;
		if (f.isDirectory() && new File(f, "META-INF/MANIFEST.MF").isFile()) {
			try (java.io.FileInputStream in = new java.io.FileInputStream(new File(f, "META-INF/MANIFEST.MF"))) {
				mf = new Manifest(in);
			}
		} else if (f.isFile() && f.getName().endsWith(".jar")) {
			try (JarFile jar = new JarFile(f)) {
				mf = jar.getManifest();
			}
		}
		Attributes a = mf == null ? null : mf.getMainAttributes();
		String name = a == null ? null : a.getValue("Bundle-SymbolicName");
		if (name == null) {
			return;
		}
		// Drops directives such as ;singleton:=true.
		name = name.split(";")[0].trim();
		// The framework bundle is the one EclipseStarter runs, so it is not installed a second
		// time.
		if (name.equals("org.eclipse.osgi")) {
			return;
		}
		String start = "";
		// Fragments get no start entry; they attach to their host.
		if (a.getValue("Fragment-Host") == null) {
			switch (name) {
			case "org.apache.felix.scr":
			case "org.eclipse.equinox.common":
			case "org.eclipse.equinox.event":
			case "org.apache.aries.spifly.dynamic.bundle":
				// Start level 2 comes before the default level 4 set above, so later bundles find
				// these already running.
				start = "@2:start";
				break;
			case "org.eclipse.core.runtime":
			case "org.eclipse.equinox.http.jetty":
			case "org.eclipse.equinox.http.servlet":
			case "org.eclipse.equinox.http.registry":
				// These start at the default level 4.
				start = "@start";
				break;
			default:
			}
		}
		// reference: installs the jar or folder where it lies, without copying it into the
		// configuration area.
		bundles.append(bundles.length() == 0 ? "" : ",").append("reference:file:").append(f.getAbsolutePath()).append(start);
	}
}
