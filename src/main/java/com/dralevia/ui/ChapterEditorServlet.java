/*
 * Serves the chapter page from the template that StartPageTemplates currently picks. Only
 * chapter-13.0.0.ftl is rendered with a model, and other templates go through renderFile.
 * Exceptions are printed and answered with a general error.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support.TemplateSupport.TemplateFile;
import com.taldelin.dralevia.ui.template.StartPageTemplates;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ChapterEditorServlet extends TemplateServlet{
	
	@Override
	public void service(ServletRequest aRequest, ServletResponse aResponse)
	{
		try {
			TemplateFile template = StartPageTemplates.getChapterTemplate();
			// This is an exact filename match, so any other chapter template name falls to the
			// plain renderFile path.
			if(template.filename().equals("chapter-13.0.0.ftl")) {
				renderWithModel(template, aRequest, aResponse);	
			} else {
				renderFile(template, aRequest, aResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ServletSupport.writeError(aResponse, ServletError.GENERAL_ERROR);
		}
	}
}
