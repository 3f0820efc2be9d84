/*
 * Serves kitchen-view.html from the com.taldelin.dralevia.extension bundle. It resolves the bundle
 * entry to a file URL and copies the file's bytes to the response writer. A missing bundle or
 * entry throws, and that error is printed and answered with a general error.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;

import java.io.File;
import java.net.URL;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class KitchenViewServlet extends TemplateServlet{
	
	@Override
	public void service(ServletRequest aRequest, ServletResponse aResponse)
	{
		try {
			Bundle bundle = Platform.getBundle("com.taldelin.dralevia.extension");
	        URL urlInThisBundle = bundle.getEntry("web-resources/web-ux/kitchen-view.html");
	        File file = new File(FileLocator.toFileURL(urlInThisBundle).getPath());			
			
			byte[] content = FileUtils.readFileToByteArray(file);
			// IOUtils.write to a Writer decodes the bytes with the platform default charset.
			IOUtils.write(content, aResponse.getWriter());
		} catch (Exception e) {
			e.printStackTrace();
			ServletSupport.writeError(aResponse, ServletError.GENERAL_ERROR);
		}
	}
}
