/*
 * Renders the what's new template through TemplateServlet.render with a one-entry context; any
 * exception is printed and answered with a general error.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support.TemplateSupport.TemplateFile;

import java.util.HashMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class WhatsNewEditorServlet extends TemplateServlet {

	/**
	 * Renders the what's new template
	 */
	public void service(ServletRequest req, ServletResponse res) {
		try {
			HashMap<String, Object> templateContext = new HashMap<String, Object>();
			// The template sees ApplicationWorkbenchAdvisor.keepOldFiles under the key oldversion.
			templateContext.put("oldversion", ApplicationWorkbenchAdvisor.keepOldFiles);

			render(TemplateFile.WHATS_NEW, templateContext, req, res);
		} catch (Exception e) {
			e.printStackTrace();
			ServletSupport.writeError(res, ServletError.GENERAL_ERROR);
		}
	}
}
