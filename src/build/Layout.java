/*
 * Turns each entry of plugins/ that is a jar, or a folder holding a manifest, into a bundle named
 * from its manifest, renaming it in place. It then builds the simple configurator's bundle list
 * from those manifests. The loop keeps the file names of three bundles: the framework and the
 * configurator go into config.ini, and the launcher's name is printed at the end. The bundle list
 * and config.ini are written only after every entry has been renamed, so they name the final
 * files.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

/**
 * Lays out the runnable folder given as the argument (it holds plugins/) as an installed Eclipse program is: every
 * bundle of plugins/ (jar or folder) named <id>_<version>(.jar), a features/ folder, and configuration/config.ini
 * starting the simple configurator, whose configuration/org.eclipse.equinox.simpleconfigurator/bundles.info lists
 * every bundle, fragments without a start, and the bundles the workbench needs started.
 */
public class Layout {
	public static void main(String[] args) throws Exception {
		File app = new File(args[0]);
		// plugins/ must exist; otherwise listFiles returns null and the sort below fails.
		File[] jars = new File(app, "plugins").listFiles(
				f -> f.getName().endsWith(".jar") || new File(f, "META-INF/MANIFEST.MF").isFile());
		// Sorting by path fixes the order of the bundles.info lines from one run to the next.
		Arrays.sort(jars);
		StringBuilder bundles = new StringBuilder("#version=1\n");
		String framework = null, launcher = null, configurator = null;
		Set<String> laidOut = new HashSet<String>();
		for (File jar : jars) {
			Manifest mf;
			if (jar.isDirectory()) {
				try (FileInputStream in = new FileInputStream(new File(jar, "META-INF/MANIFEST.MF"))) {
					mf = new Manifest(in);
				}
			} else {
				try (JarFile jf = new JarFile(jar)) {
					mf = jf.getManifest();
				}
			}
			Attributes a = mf == null ? null : mf.getMainAttributes();
			String name = a == null ? null : a.getValue("Bundle-SymbolicName");
			if (name == null) {
				continue;
			}
			// Directives after the name are dropped, so "org.foo; singleton:=true" becomes
			// "org.foo".
			name = name.split(";")[0].trim();
			String version = a.getValue("Bundle-Version") == null ? "0.0.0" : a.getValue("Bundle-Version").trim();
			// With name org.foo and version 1.2.0, a jar becomes org.foo_1.2.0.jar and a folder
			// becomes org.foo_1.2.0.
			File laid = new File(jar.getParentFile(), name + "_" + version + (jar.isDirectory() ? "" : ".jar"));
			if (!laid.equals(jar)) {
				// An existing folder must be removed first, because the move cannot replace a
				// non-empty folder. Reverse order deletes children before their parents.
				if (laid.isDirectory()) {
					try (Stream<Path> old = Files.walk(laid.toPath())) {
						old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
					}
				}
				Files.move(jar.toPath(), laid.toPath(), StandardCopyOption.REPLACE_EXISTING);
				jar = laid;
			}
			// a new build's copy replaces the bundle laid out before, which is listed once
			if (!laidOut.add(jar.getName())) {
				continue;
			}
			// The framework and the launcher get no bundles.info line: config.ini names the
			// framework, and the launcher's name is printed.
			if (name.equals("org.eclipse.osgi")) {
				framework = jar.getName();
				continue;
			}
			if (name.equals("org.eclipse.equinox.launcher")) {
				launcher = jar.getName();
				continue;
			}
			// The start column is "level,started". Fragments always keep 4,false, and so does any
			// bundle not named below.
			String start = "4,false";
			if (a.getValue("Fragment-Host") == null) {
				switch (name) {
				case "org.eclipse.equinox.simpleconfigurator":
					configurator = jar.getName();
					start = "1,true";
					break;
				case "org.apache.felix.scr":
				case "org.eclipse.equinox.common":
				case "org.eclipse.equinox.event":
				case "org.apache.aries.spifly.dynamic.bundle":
					start = "2,true";
					break;
				case "org.eclipse.core.runtime":
				case "org.eclipse.equinox.http.jetty":
				case "org.eclipse.equinox.http.servlet":
				case "org.eclipse.equinox.http.registry":
					start = "4,true";
					break;
				default:
				}
			}
			bundles.append(name).append(',').append(version).append(",plugins/").append(jar.getName()).append(',')
					.append(start).append('\n');
		}
		new File(app, "features").mkdirs();
		File conf = new File(app, "configuration");
		new File(conf, "org.eclipse.equinox.simpleconfigurator").mkdirs();
		try (PrintWriter w = new PrintWriter(new File(conf, "org.eclipse.equinox.simpleconfigurator/bundles.info"))) {
			w.print(bundles);
		}
		try (PrintWriter w = new PrintWriter(new FileOutputStream(new File(conf, "config.ini")))) {
			// The framework and configurator names are the file names recorded in the loop,
			// relative to the program folder.
			w.println("osgi.framework=file\\:plugins/" + framework);
			w.println("osgi.bundles.defaultStartLevel=4");
			w.println("eclipse.application=com.taldelin.dralevia.ui.application");
			w.println("eclipse.product=com.taldelin.dralevia.ui.product");
			w.println("eclipse.ignoreApp=false");
			w.println("org.osgi.service.http.port=5918");
			w.println("osgi.bundles=reference\\:file\\:" + configurator + "@1\\:start");
			w.println("org.eclipse.equinox.simpleconfigurator.configUrl=file\\:org.eclipse.equinox.simpleconfigurator/bundles.info");
			// the extension registry drops its cache when the bundles changed (an update installed others)
			w.println("osgi.checkConfiguration=true");
		}
		// Prints the launcher's file name for the caller of this tool; it prints null when
		// plugins/ has no launcher.
		System.out.println(launcher);
	}
}
