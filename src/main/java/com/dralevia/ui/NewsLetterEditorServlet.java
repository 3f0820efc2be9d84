/*
 * Renders NEWSLETTER_ARTICLE with a model through renderWithModel; on failure it writes the
 * general error response without printing the exception.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support.TemplateSupport.TemplateFile;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class NewsLetterEditorServlet extends TemplateServlet{
	
	@Override
	public void service(ServletRequest aRequest, ServletResponse aResponse)
	{
		try {
			renderWithModel(TemplateFile.NEWSLETTER_ARTICLE, aRequest, aResponse);
		} catch (Exception e) {
			ServletSupport.writeError(aResponse, ServletError.GENERAL_ERROR);
		}
	}	
}
