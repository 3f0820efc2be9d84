/*
 * Reads the capture toolbar JavaScript, in a plain and an OCR variant, from files bundled in the
 * UI plugin. The Windows or macOS file is chosen once, when the class loads. A lazily created
 * single instance exposes the two getters. Both getters go through the static reader, which
 * returns the whole text, or null after an I/O error.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.support.PlatformSupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Loads the capture toolbar scripts bundled with the plugin for the current platform.
 */
public final class ToolbarScriptLoader {

    /**
     * The platform check runs during class initialization, so the chosen files stay fixed for the
     * life of the process.
     */
    private static final String captureToolbarUrl = "platform:/plugin/com.taldelin.dralevia.ui/resources/files/" + (PlatformSupport.isWin() ? "capture_toolbar_win.js" : "capture_toolbar_mac.js");
    private static final String ocrCaptureToolbarUrl = "platform:/plugin/com.taldelin.dralevia.ui/resources/files/" + (PlatformSupport.isWin() ? "ocr_capture_toolbar_win.js" : "ocr_capture_toolbar_mac.js");

    private static ToolbarScriptLoader instance = null;

    private ToolbarScriptLoader() {
    }

    public static ToolbarScriptLoader getInstance() {
        if(instance == null) {
            instance = new ToolbarScriptLoader();
        }
        return instance;
    }
    
    // ocr variation of capture toolbar script
    public final String getOcrCaptureToolbarScript() {
        return readUrlContent(ocrCaptureToolbarUrl);
    }

    public final String getCaptureToolbarScript() {
        return readUrlContent(captureToolbarUrl);
    }

    public static String readUrlContent(String url)
    {
        InputStream is = null;
        BufferedReader br = null;
        String line;
        StringBuilder htmlText = new StringBuilder(); 

        try
        {
            URL urlPage = new URL(url);
            is = urlPage.openConnection().getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            // readLine strips line endings. Appending a newline after each line keeps the script's
            // lines apart, so a line comment cannot swallow the code that follows it.
            while ((line = br.readLine()) != null)
            {
                htmlText.append(line).append('\n');
            }
            return htmlText.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            { 
                if (is != null) {
                    is.close(); 
                }
                if (br != null) {
                    br.close(); 
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // This is reached only after an IOException, once the finally block has closed the
        // streams.
        return null; 
    }
}
