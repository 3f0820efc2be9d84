package com.taldelin.dralevia.ui.webux.browser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Reads a script bundled with the plugin (a platform:/plugin/... address) so that it can be
 * executed in a browser.
 */
public final class ScriptFileReader {

    /**
     * Holds no state; every method used is static.
     */
    private static ScriptFileReader instance = null;

    private ScriptFileReader() {
    }

    public static ScriptFileReader getInstance() {
        if (instance == null) {
            instance = new ScriptFileReader();
        }
        return instance;
    }

    /**
     * Reads the whole script as UTF-8 text.
     *
     * @param url address of the script, e.g. platform:/plugin/com.taldelin.dralevia.ui/resources/files/x.js
     * @return the script text, or an empty string when it cannot be read (so executing it does nothing)
     */
    public static String readFile(String url) {
        InputStream in = null;
        try {
            in = new URL(url).openConnection().getInputStream();
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on success and failure alike; closeQuietly accepts the null left by a failed
            // open.
            IOUtils.closeQuietly(in);
        }
    }
}
