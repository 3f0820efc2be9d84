import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Writes the bundle manifest with a Bundle-ClassPath naming every library jar embedded under lib/.
 * Arguments: source manifest, folder of the embedded jars, manifest to write.
 */
public class BundleClassPath {
	public static void main(String[] args) throws Exception {
		Manifest mf;
		try (FileInputStream in = new FileInputStream(args[0])) {
			mf = new Manifest(in);
		}
		String[] jars = new File(args[1]).list((d, n) -> n.endsWith(".jar"));
		// File.list has no set order; sorting keeps the Bundle-ClassPath the same on every build.
		Arrays.sort(jars);
		// The leading "." keeps the bundle's own classes on its class path, ahead of the embedded
		// jars.
		StringBuilder cp = new StringBuilder(".");
		for (String jar : jars) {
			cp.append(",lib/").append(jar);
		}
		mf.getMainAttributes().put(new Attributes.Name("Bundle-ClassPath"), cp.toString());
		new File(args[2]).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(args[2])) {
			mf.write(out);
		}
	}
}
