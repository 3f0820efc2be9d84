/*
 * Serves image bytes chosen by the rid parameter. A positive numeric rid looks up stored media by
 * id and entity type. A zero or negative rid fetches the remote photourl. A non-numeric rid or
 * entity drops into the NumberFormatException handler, which reads bytes from EditorManager.
 * Remote fetches pass a protocol check, and callers not on loopback also pass the isInternalHost
 * check.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.support.ServletError;
import com.taldelin.dralevia.ui.support.ServletSupport;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class ImageRenderingServlet implements Servlet {
	
	public void destroy() {
	}

	public ServletConfig getServletConfig() {
		return null;
	}

	public String getServletInfo() {
		return null;
	}

	public void init(ServletConfig arg0) {
	}

	public void service(ServletRequest aRequest, ServletResponse aResponse) throws IOException
	{
		String imgId = aRequest.getParameter("rid");
		String mediaTypeId = aRequest.getParameter("entity");
		
		MediaService mediaService = ServiceFactory.getInstance().getMediaService();

		try {
			System.out.println();
			String nid = imgId;
			// Commas are stripped first, so "1,234" parses as 1234; a missing rid throws a
			// NullPointerException here and ends in the general error response.
			if(nid.contains(",")) {
				nid = nid.replace(",", "");
			}
			long id = Long.parseLong(nid);
			long mtId = Long.parseLong(mediaTypeId);
			if(id > 0) {
				Media img = mediaService.findImage(id, mtId);
				// The content type is blanked before both branches, so on platforms other than
				// Windows the stored image goes out with no content type set.
				aResponse.setContentType(""); //clear any content-type because render below
				if(img != null && img.getMediaData() != null && img.getMediaData().length > 0) {
					//pull the image
					ServletOutputStream out = aResponse.getOutputStream();
					if(PlatformSupport.isWin()) {
						aResponse.setContentType(img.getMediaContentType()); 
					}
					out.write(img.getMediaData());
				} else {
					//render default image
					if(mtId == MediaType2.COOKBOOK.ordinal() + 1) {
						// Reached only when the entity id equals COOKBOOK's ordinal plus one;
						// other entity types with no image data get an empty response.
						Bundle bundle = FrameworkUtil.getBundle(this.getClass());
						URL url = FileLocator.find(bundle, new Path("resources/images/icons/icon_book_default.png"), null);
						if(url != null) {
							ServletOutputStream out = aResponse.getOutputStream();
							aResponse.setContentType("image/png");
							out.write(fetchUrlBytes(url.toString()));
						}
					}
				}				
			} else {
				String url = aRequest.getParameter("photourl");
				if(url == null) {
					return;
				}
				String protocol = new URL(url).getProtocol();
				// Only http and https are fetched; a malformed photourl makes new URL throw and
				// ends in the general error response.
				if(!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
					return;
				}
				//the program's own pages ask from this machine; another machine gets no internal address
				if(!InetAddress.getByName(aRequest.getRemoteAddr()).isLoopbackAddress() && isInternalHost(new URL(url).getHost())) {
					// A caller not on loopback is refused when any address of the host is
					// internal; loopback callers may fetch any host.
					return;
				}
				//fetch image from the given url
				byte[] bytes = fetchUrlBytes(url);
				ServletOutputStream out = aResponse.getOutputStream();
				aResponse.setContentType("image/jpg");
				out.write(bytes);
			}
		} catch(NumberFormatException nfe) {
			//non-numeric id: look up the stored file bytes
			if(imgId != null && !imgId.isEmpty()) {
				EditorManager em = EditorManager.getInstance();
				// The raw rid string is the key here, and MediaType.getContentType derives the
				// content type from that same string.
				byte[] imgData = em.getFileBytes(imgId);
				if(imgData != null && imgData.length > 0) {
					//pull the image
					ServletOutputStream out = aResponse.getOutputStream();
					aResponse.setContentType(MediaType.getContentType(imgId)); 
					out.write(imgData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ServletSupport.writeError(aResponse, ServletError.GENERAL_ERROR);
		}
	}
	
	
    /**
     * Resolves every address of the host and returns true if any of them is loopback, site-local,
     * link-local, wildcard or multicast. It also returns true for an IPv6 address whose first byte
     * masked with 0xfe equals 0xfc, which is the fc00::/7 unique local range. A failed lookup
     * throws, which reaches the general error response.
     */
    private static boolean isInternalHost(String host) throws IOException {
	    for(InetAddress addr : InetAddress.getAllByName(host)) {
	        if(addr.isLoopbackAddress() || addr.isSiteLocalAddress() || addr.isLinkLocalAddress()
	                || addr.isAnyLocalAddress() || addr.isMulticastAddress()
	                || (addr instanceof Inet6Address && (addr.getAddress()[0] & 0xfe) == 0xfc)) {
	            return true;
	        }
	    }
	    return false;
	}

    /**
     * Opens the URL with a browser-style User-Agent and copies the body into memory one byte at a
     * time, returning the whole body as one array.
     */
    private static byte[] fetchUrlBytes(String urlstr) throws IOException {
 
	    URL url1 = new URL(urlstr);
 
	    URLConnection uc = url1.openConnection();
	    uc.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");
	    InputStream webpage = uc.getInputStream();
	    // to create a byte array from the input stream
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
 
	    int i=0;
	    while((i = webpage.read())!=-1){
	        baos.write(i);
	    }
 
	    return baos.toByteArray();
	}
}
