/*
 * Brings the active workbench window to the front, checks the capture limits, then decodes Base64
 * recipe text and passes it to a new RecipeCapture together with a feature flag. A non-empty query
 * takes priority: it is URL-decoded and then decoded with the URL-safe Base64 alphabet. When the
 * query is null or empty, the body is decoded with the standard alphabet instead.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.ui.importer2.RecipeCapture;
import com.taldelin.dralevia.ui.support2.CaptureLimits;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Base64;

import org.eclipse.ui.PlatformUI;

/**
 * Task which can be used to run capture from different threads. Given the
 * encoded recipe data, it will import a recipe.
 */
class RecipeImportTask implements Runnable {

    private CaptureRecipeServlet servlet;

    private final String encodedQuery;

    private final String encodedBody;

    RecipeImportTask(CaptureRecipeServlet servlet, String encodedQuery,
                     String encodedBody) {
        this.servlet = servlet;
        this.encodedQuery = encodedQuery;
        this.encodedBody = encodedBody;
    }

    public void run() {
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().forceActive();
        // When the limit check fails, nothing is imported, but the window has already been raised.
        if (!CaptureLimits.allowCapture(false, false, false)) {
            return;
        }
        RecipeCapture recipeCapture = new RecipeCapture();
        // The flag is read once per run and passed to each startCapture call.
        boolean specialFlagVersion = FeatureUtil
                .flagExists("fixitfelix");
        if (null != encodedQuery && !encodedQuery.isEmpty()) {
            try {
                final String urlDecoded = URLDecoder.decode(encodedQuery,
                        "UTF-8");
                recipeCapture.startCapture(
                        new String(Base64.getUrlDecoder().decode(urlDecoded.getBytes())), specialFlagVersion, false);
            } catch (UnsupportedEncodingException e) {
                recipeCapture.startCapture(
                        new String(Base64.getDecoder().decode(encodedBody)), specialFlagVersion, false);
            }
        } else {
            recipeCapture.startCapture(
                    new String(Base64.getDecoder().decode(encodedBody)), specialFlagVersion, false);
        }
    }
}
