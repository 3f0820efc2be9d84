/*
 * Streams a binary file from a theme, chosen by the THEME_ID and FILE_NAME parameters. Bytes are
 * written only when the theme exists, the file is binary and its content type is non-empty;
 * otherwise the response stays empty. Parse and lookup exceptions give a general error.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class GetFileServlet implements Servlet {
	
	public void destroy() {
	}

	public ServletConfig getServletConfig() {
		return null;
	}

	public String getServletInfo() {
		return null;
	}

	public void init(ServletConfig aArg0) {
	}

	public void service(ServletRequest aRequest, ServletResponse aResponse)
	{
		try {
			// A missing or non-numeric THEME_ID makes Long.parseLong throw, which ends in the
			// general error response.
			String themeId = aRequest.getParameter("THEME_ID");
			String filename = aRequest.getParameter("FILE_NAME");
			//lookup the theme
			Theme theme = ServiceFactory.getInstance().getThemeService().getThemeById(Long.parseLong(themeId));

			String contentType = "";
			byte[] content = null;
			if(theme != null) {
				ThemeFile themeFile = theme.getThemeFile(filename);
				contentType = themeFile.getContentType();
				// Non-binary theme files leave content null, so the check below never serves them.
				content = themeFile.isBinary() ? themeFile.getBinaryContent() : null;
			}
			
			if(contentType != null && !contentType.isEmpty() && content != null) {
				//serve up content
				ServletOutputStream out = aResponse.getOutputStream();
				aResponse.setContentType(contentType);
				out.write(content);
			}
		} catch (Exception e) {
			ServletSupport.writeError(aResponse, ServletError.GENERAL_ERROR);
		}
	}
}
