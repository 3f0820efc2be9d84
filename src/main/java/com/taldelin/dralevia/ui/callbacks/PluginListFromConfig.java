/*
 * Builds the plugin list for PluginUpdater from the osgi.bundles entry of the config.ini found in
 * the configuration file's folder. Each entry is stripped of its reference prefix and of any
 * start-level suffix so that only the plugin path remains. The post-extraction hook does nothing.
 * Creating an instance sets the static active flag, and nothing in this class clears it again.
 */
package com.taldelin.dralevia.ui.callbacks;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public final class PluginListFromConfig extends PluginUpdater {

    /** True once an update from the config.ini plugin list was started in this run. */
    public static boolean active = false;

    public PluginListFromConfig(final ToolbarListener listener) {
        super(listener);
        // The flag is raised when the updater is constructed, before any plugin list has been
        // read.
        active = true;
    }

    // Extract Plugin list from config.ini file
    @Override
	protected final List<String> listAvailablePlugins() {
        File cnfg = new File(FileLocations.CONFIG_FILE_PATH);
        File file = new File(cnfg.getParentFile().getAbsolutePath() +
        		             File.separator +
        		             "config.ini" );
        try {
            List<String> lines = FileUtils.readLines(file);
            List<String> pluginJars = new ArrayList<String>();
            for (String line : lines) {
                // Every line containing osgi.bundles= is parsed, so several such lines all add to
                // the same list.
                if (!line.contains("osgi.bundles="))
                    continue;
                String[] split = line.split("=");
                // Any other part count stops the scan, for example a value that itself contains
                // '=' or an empty value that gives only one part. The update flag is cleared
                // first, and the names collected so far are returned, or the empty-list exception
                // is thrown.
                if (split.length != 2) { // Unexpected osgi.bundles format
                    ApplicationWorkbenchAdvisor.updateInProgress= false;
                    break;
                }

                for (String plugin: split[1].split("[,]")) {
                    // The prefix is matched with its escaping backslashes as written in the file;
                    // "reference\:file\:x.jar@4\:start" becomes "x.jar@4\:start", which is then
                    // cut at "@" to give "x.jar".
                    if (plugin.contains("reference\\:file\\:")) {
                        plugin = plugin.replace("reference\\:file\\:", "");
                    }

                    // Cutting at "/@" first turns a folder entry such as "dir/@start" into "dir".
                    if (plugin.contains("/@")) {
                        plugin = plugin.substring(0, plugin.indexOf("/@"));
                    }
                    if (plugin.contains("@")) {
                        plugin = plugin.substring(0, plugin.indexOf("@"));
                    }
                    pluginJars.add(plugin);
                }
            }
            if (pluginJars.isEmpty())
                throw new Exception("No Plugins found.");
            return pluginJars;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
	}

    @Override
	protected final void onPluginsExtracted() {

	}

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
