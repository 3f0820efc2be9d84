/*
 * Serves audio bytes over HTTP, either for a stored record or for a file that an open editor
 * holds. service reads rid and entity; when both parse as numbers it asks the media service for
 * the stored audio and writes it with the stored content type. When either one does not parse, the
 * raw rid string is used to fetch bytes from the editor manager, with a content type found from
 * rid. Nothing is written when no data is found, and the other Servlet methods do nothing or
 * return null.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SoundRenderingServlet implements Servlet {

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
    public void init(ServletConfig config) throws ServletException {

    }

    @Override
    public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
        String rid = req.getParameter("rid");
        String entity = req.getParameter("entity");

        MediaService mediaService = ServiceFactory.getInstance().getMediaService();
        try {
            // A missing rid or entity also makes parseLong throw NumberFormatException and lands
            // in the fallback: rid 42 with entity 3 calls findAudio(42, 3), while rid 42 with no
            // entity looks up "42" in the editor manager.
            long id = Long.parseLong(rid);
            long entityType = Long.parseLong(entity);
            Media media = mediaService.findAudio(id, entityType);
            // Null or empty media data writes nothing and sets no content type.
            if (media != null && media.getMediaData() != null && media.getMediaData().length != 0) {
                ServletOutputStream os = res.getOutputStream();
                res.setContentType(media.getMediaContentType());
                os.write(media.getMediaData());
            }
        } catch (NumberFormatException e) {
            // Non-numeric ids refer to a file an unsaved editor handed over
            if (rid != null && !rid.isEmpty()) {
                // Looks up the file the editor handed over under the raw rid string, as the video
                // servlet does. The entity is not used on this path.
                byte[] mediaData = EditorManager.getInstance().getFileBytes(rid);
                // The same empty-data check as the stored path applies here.
                if (mediaData != null && mediaData.length > 0) {
                    ServletOutputStream os = res.getOutputStream();
                    res.setContentType(MediaType.getContentType(rid));
                    os.write(mediaData);
                }
            }
        }
    }

}
