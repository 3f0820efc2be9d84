/*
 * Downloads an image from a URL after a short pause and passes it to the recipe editor's
 * updateImage. Interruption and malformed addresses are ignored silently; other I/O failures print
 * a stack trace.
 */
package com.taldelin.dralevia.ui.editors;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.swt.graphics.Image;

class RecipeImageLoader implements Runnable {

    private RecipeEditor editor;

    private final String url;

    RecipeImageLoader(RecipeEditor editor, String src) {
        this.editor = editor;
        this.url = src;
    }

    @Override
    public void run() {
        InputStream stream = null;
        try {
            Thread.sleep(100L);
            URLConnection connection = new URL(this.url).openConnection();
            // The request carries a browser-like User-Agent header instead of Java's default.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
            stream = connection.getInputStream();
            // The image is decoded on the editor shell's display straight from the stream.
            Image image = new Image(this.editor.getSite().getShell().getDisplay(), stream);
            this.editor.updateImage(image);
        } catch (InterruptedException e) {
        } catch (MalformedURLException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not decoding worked; a failing close is ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
