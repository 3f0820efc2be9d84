import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Writes configuration/config.ini for the runnable folder given as the argument (it holds plugins/):
 * every bundle of plugins/ (jar or folder) as a reference, fragments without a start level, and the bundles the
 * workbench needs started.
 */
public class Layout {
	public static void main(String[] args) throws Exception {
		File app = new File(args[0]);
		File[] jars = new File(app, "plugins").listFiles(
				f -> f.getName().endsWith(".jar") || new File(f, "META-INF/MANIFEST.MF").isFile());
		Arrays.sort(jars);
		StringBuilder bundles = new StringBuilder();
		String framework = null, launcher = null;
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
			name = name.split(";")[0].trim();
			if (name.equals("org.eclipse.osgi")) {
				framework = jar.getName();
				continue;
			}
			if (name.equals("org.eclipse.equinox.launcher")) {
				launcher = jar.getName();
				continue;
			}
			String start = "";
			if (a.getValue("Fragment-Host") == null) {
				switch (name) {
				case "org.apache.felix.scr":
				case "org.eclipse.equinox.common":
				case "org.eclipse.equinox.event":
				case "org.apache.aries.spifly.dynamic.bundle":
					start = "@2:start";
					break;
				case "org.eclipse.core.runtime":
				case "org.eclipse.equinox.http.jetty":
				case "org.eclipse.equinox.http.servlet":
				case "org.eclipse.equinox.http.registry":
					start = "@start";
					break;
				default:
				}
			}
			bundles.append(bundles.length() == 0 ? "" : ",\\\n ").append("reference\\:file\\:").append(jar.getName()).append(start);
		}
		File conf = new File(app, "configuration");
		conf.mkdirs();
		try (PrintWriter w = new PrintWriter(new FileOutputStream(new File(conf, "config.ini")))) {
			w.println("osgi.framework=file\\:plugins/" + framework);
			w.println("osgi.bundles.defaultStartLevel=4");
			w.println("eclipse.application=com.taldelin.dralevia.ui.application");
			w.println("eclipse.product=com.taldelin.dralevia.ui.product");
			w.println("eclipse.ignoreApp=false");
			w.println("org.osgi.service.http.port=5918");
			w.println("osgi.bundles=" + bundles);
		}
		System.out.println(launcher);
	}
}
