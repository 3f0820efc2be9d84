package com.taldelin.dralevia.ui.webux.browser;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Turns text sent by the host web page into a url.
 */
public final class UrlFunction extends BrowserFunction {

    public UrlFunction(Browser browser) {
        super(browser, "_getUrl");
    }

    @Override
    public final Object function(final Object[] args) {
        if (args.length != 1) {
            return StringUtils.EMPTY;
        }
        String param = args[0].toString();
        if (param == null || param.isEmpty()) {
            return StringUtils.EMPTY;
        }
        String lowerParam = param.toLowerCase();
        // The prefix test uses the lowered copy, so it ignores case, but the original text is
        // returned.
        if (lowerParam.startsWith("http") || lowerParam.startsWith("www")) {
            return param;
        } else if (param.contains(".")) {
            String beginPart = StringUtils.substringBefore(param, ".");
            String endPart = StringUtils.substringAfter(param, ".");
            if (beginPart == null || beginPart.isEmpty()) {
                return StringUtils.EMPTY;
            }
            if (endPart == null || endPart.isEmpty()) {
                return StringUtils.EMPTY;
            }
            if (beginPart.contains(" ")) {
                String[] pieces = beginPart.split("[ ]");
                if (pieces != null && pieces.length > 0) {
                    beginPart = pieces[pieces.length -1];
                }
            }
            if (endPart.contains(" ")) {
                String[] pieces = endPart.split("[ ]");
                if (pieces != null && pieces.length > 0) {
                    endPart = pieces[0];
                }
            }
            String retValue = beginPart + "."  + endPart;
            if (!retValue.toLowerCase().startsWith("http://") && !retValue.toLowerCase().startsWith("https://")) {
            	retValue = "http://" + retValue;
            }
            return retValue;
        } else {
            return StringUtils.EMPTY;
        }
    }
}
