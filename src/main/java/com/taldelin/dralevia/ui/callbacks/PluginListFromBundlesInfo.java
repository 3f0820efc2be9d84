/*
 * Reads the bundles.info file that sits in the same folder as the configuration file and turns its
 * plugin entries into the plugin name list the PluginUpdater base works from. After extraction it
 * copies that same bundles.info into the installation's
 * configuration/org.eclipse.equinox.simpleconfigurator folder. Both methods build the source path
 * the same way from FileLocations.CONFIG_FILE_PATH. Any failure, checked IO errors included, is
 * rethrown unchanged through sneakyThrow, so callers receive it without a wrapper.
 */
package com.taldelin.dralevia.ui.callbacks;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public final class PluginListFromBundlesInfo extends PluginUpdater {

    public PluginListFromBundlesInfo(final ToolbarListener listener) {
        super(listener);
    }

    @Override
	protected final List<String> listAvailablePlugins() {
        File cnfg = new File(FileLocations.CONFIG_FILE_PATH);
        // The file is looked up in the parent folder of the configuration file, not beside the
        // program.
        File file = new File(cnfg.getParentFile().getAbsolutePath()
                + File.separator + "bundles.info");
        try {
            List<String> lines = FileUtils.readLines(file);
            List<String> pluginJars = new ArrayList<String>();
            for (String line : lines) {
                // Each comma-separated token is kept only if it contains "plugins" anywhere; for
                // example "plugins/x.jar" becomes "x.jar" once "plugins/" and then every remaining
                // "/" are removed.
                for (String plugin: line.split("[,]")) {
                    if (plugin.contains("plugins")) {
                        plugin = plugin.replace("plugins/", "");
                        plugin = plugin.replace("/", "");
                        pluginJars.add(plugin);
                    }
                }
            }
            // An empty result is treated as an error rather than returned as an empty list.
            if (pluginJars.isEmpty())
                throw new Exception("No Plugins found.");
            return pluginJars;
        } catch (Throwable t) {
            // sneakyThrow itself throws the original throwable; the throw here only lets the
            // method compile without a return.
            throw sneakyThrow(t);
        }
	}

    @Override
	protected final void onPluginsExtracted() {
        try {
            File cnfg = new File(FileLocations.CONFIG_FILE_PATH);
            File bundles = new File(cnfg.getParentFile().getAbsolutePath()
                    + File.separator + "bundles.info");
            File copyTo = FileSupport.getInstallationFile("configuration"
                    + File.separator + "org.eclipse.equinox.simpleconfigurator"
                    + File.separator + bundles.getName());
            FileUtils.copyFile(bundles, copyTo);
            System.out.println("Copied 'bundles.info'");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
