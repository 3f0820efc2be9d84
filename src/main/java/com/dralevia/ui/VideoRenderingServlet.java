/*
 * Serves media bytes for a servlet request. With numeric rid and entity parameters, it loads the
 * video through MediaService and streams it with its stored content type and length. When parsing
 * fails, it treats rid as a name, fetches bytes from EditorManager and writes them with a content
 * type derived from that name. Other failures are printed and answered with a general error.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Servlet for rendering video files
 * 
 */
public class VideoRenderingServlet implements Servlet {
	public void destroy() {
	}

	public ServletConfig getServletConfig() {
		// init stores nothing, so no configuration is available and this returns null.
		return null;
	}

	public String getServletInfo() {
		return null;
	}

	public void init(ServletConfig config) {

	}

	public void service(ServletRequest req, ServletResponse res) {
		// the request carries the rid and entity ids as parameters
		String ridStr = req.getParameter("rid");
		String entityStr = req.getParameter("entity");

		MediaService mediaService = ServiceFactory.getInstance()
				.getMediaService();
		Media media = null;
		try {
			// Long.parseLong also throws NumberFormatException for null, so a missing rid or
			// entity ends in the name lookup below.
			long rid = Long.parseLong(ridStr);
			long entityId = Long.parseLong(entityStr);

			media = mediaService.findVideo(rid, entityId);
			if (media == null || media.getMediaData() == null
					|| media.getMediaData().length == 0) {
				// With no video or no bytes, the method returns without writing anything, leaving
				// the response empty.
				return;
			}

			ServletOutputStream os = res.getOutputStream();
			BufferedInputStream is = new BufferedInputStream(new ByteArrayInputStream(
					media.getMediaData()));
			res.setContentType(media.getMediaContentType());
			// The length comes from the byte array, e.g. 5000 bytes give a Content-Length of 5000
			// and five reads of the 1024-byte buffer, the last of 904.
			res.setContentLength(media.getMediaData().length);
			
			byte[] buffer = new byte[1024];
			int read;
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
		} catch (NumberFormatException e) {
			// rid is not numeric: look up the file bytes by that name
			if(ridStr != null && !ridStr.isEmpty()) {
				// This path sets no content length, and a null or empty result writes nothing.
				byte[] fileBytes = EditorManager.getInstance().getFileBytes(ridStr);
				if(fileBytes != null && fileBytes.length > 0) {
					ServletOutputStream os;
					try {
						os = res.getOutputStream();
						res.setContentType(MediaType.getContentType(ridStr));
						os.write(fileBytes);
					} catch (IOException ex) {
						ServletSupport.writeError(res, ServletError.GENERAL_ERROR);
					}					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ServletSupport.writeError(res, ServletError.GENERAL_ERROR);
		}
	}
}
