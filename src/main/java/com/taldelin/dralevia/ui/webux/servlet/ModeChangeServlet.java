/*
 * Reads the "mode" request parameter and, on the SWT display thread, shows the kitchen view for 0
 * or switches to the recipe browser perspective for 1. The other servlet lifecycle methods do
 * nothing.
 */
package com.taldelin.dralevia.ui.webux.servlet;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.swt.widgets.Display;

public class ModeChangeServlet implements Servlet {

	@Override
	public void destroy() {

	}

	@Override
	public ServletConfig getServletConfig() {
		return null;
	}

	@Override
	public String getServletInfo() {
		return null;
	}

	@Override
	public void init(ServletConfig config) {
	}

	@Override
	public void service(ServletRequest req, ServletResponse res) {
		// Given mode value:
		// 0 -- kitchen mode
		// 1 -- perspective mode
		String modeStr = req.getParameter("mode");
		// A missing or non-numeric value throws NumberFormatException, and any value other than 0
		// or 1 does nothing.
		Integer mode = Integer.parseInt(modeStr);
		if (mode == 0) {
			// syncExec holds the request until the runnable has finished on the UI thread.
			Display.getDefault().syncExec(new KitchenViewRunnable(this));
		}
		else if (mode == 1) {
			Display.getDefault().syncExec(new PerspectiveRunnable(this));
		}
	}
}
