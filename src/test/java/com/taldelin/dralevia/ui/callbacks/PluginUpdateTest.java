/*
 * Builds an update site of three zips under the folder StandIns.start returns: the configuration,
 * the features, and a plug-in jar one micro step above the running UI bundle. It lays out plugins/
 * and features/ in the installation and runs UpdateJob with PluginListFromBundlesInfo. It then
 * checks that the newer jar is installed, that features holds only the site's feature, that
 * bundles.info lists the new jar and that a cleanup-plugins file exists. Last,
 * cleanupPreviousInstall must drop a jar of another version and keep the running one.
 */
package com.taldelin.dralevia.ui.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Version;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.ui.StandIns;
import com.taldelin.dralevia.ui.TestRuntime;

/**
 * Check for Updates against the update-site stand-in, on an installation laid out as the start lays it out
 * (features/, plugins/<id>_<version>.jar).
 */
@RunWith(TestRuntime.class)
public class PluginUpdateTest {

	/**
	 * The arguments come in pairs: index i is an entry name and i + 1 is its text, written as
	 * UTF-8.
	 */
	private static void zip(File zip, String... namesAndTexts) throws Exception {
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
	}

	@Test
	public void newerPluginIsInstalledAndTheRunningOnesStay() throws Exception {
		File site = new File(StandIns.start(), "update-site/dralevia10-update");
		Version running = Platform.getBundle("com.taldelin.dralevia.ui").getVersion();
		// If the running bundle is 14.0.0, this gives com.taldelin.dralevia.ui_14.0.1.
		String newer = "com.taldelin.dralevia.ui_" + new Version(running.getMajor(), running.getMinor(), running.getMicro() + 1);
		zip(new File(site, "config.zip"), "config.ini", "osgi.bundles.defaultStartLevel=4\n", "bundles.info",
				"#version=1\n" + newer.replace('_', ',') + ",plugins/" + newer + ".jar,4,false\n");
		zip(new File(site, "features.zip"), "com.taldelin.dralevia.feature_1.0.0/feature.xml", "<feature/>");
		zip(new File(site, "plugins/" + newer + ".jar"), "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n");
		File plugins = FileSupport.getInstallationFile("plugins");
		plugins.mkdirs();
		// This older feature folder is replaced by the update, so afterwards only feature_1.0.0 is
		// listed.
		FileSupport.getInstallationFile("features/com.taldelin.dralevia.feature_0.9.0").mkdirs();
		File own = new File(plugins, "com.taldelin.dralevia.ui_" + running + ".jar");
		// Neither the running version nor the new one, so cleanupPreviousInstall must remove this
		// jar while own stays.
		File older = new File(plugins, "com.taldelin.dralevia.ui_13.0.0.jar");
		own.createNewFile();
		older.createNewFile();
		// no progress dialog: there is no workbench window here
		FeatureUtil.createFlag("display_update_progress");

		PluginListFromBundlesInfo updater = new PluginListFromBundlesInfo(null);
		// No progress monitor is passed.
		new UpdateJob(updater, "Update").run(null);

		assertTrue(new File(plugins, newer + ".jar").isFile());
		assertEquals("[com.taldelin.dralevia.feature_1.0.0]",
				Arrays.toString(FileSupport.getInstallationFile("features").list()));
		assertTrue(new String(Files.readAllBytes(FileSupport
				.getInstallationFile("configuration/org.eclipse.equinox.simpleconfigurator/bundles.info").toPath()),
				StandardCharsets.UTF_8).contains("plugins/" + newer + ".jar"));
		// The workspace file cleanup-plugins is left for the next check, which removes old
		// plug-ins first.
		assertTrue(FileSupport.getWorkspaceFile("cleanup-plugins").isFile());

		// the next check first removes the plug-ins of other versions than the running ones
		updater.cleanupPreviousInstall();
		assertTrue(own.isFile());
		assertFalse(older.exists());
	}
}
