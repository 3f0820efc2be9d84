/*
 * Builds the model for a cookbook page from the "bid" request parameter, taking the cookbook only
 * from the editor. It adds the cookbook, its chapter folders, and image and video URLs that prefer
 * stored media over the "image" and "video" parameters. For the bundled cookbook template it adds
 * chapter wrappers and returns that template; otherwise it resolves a theme, writes the theme's
 * cookbook.ftl into the workspace templates folder and points ftl_filename at it.
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.support.FileLocations;
import com.dralevia.ui.MediaType2;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.template.StartPageTemplates;
import com.taldelin.dralevia.ui.actions.CookbookActions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;

public final class CookBookPage implements PageModelFiller {

	@Override
	public final void populateModel(Map<String, Object> model, ServletRequest req) {
		final String bid = req.getParameter("bid");
		final String image = req.getParameter("image");
		final String video = req.getParameter("video");

		if (bid == null || bid.isEmpty() || bid.equals("null"))
			return;

		// bid is not cleaned, so any space or comma makes Long.parseLong throw
		// NumberFormatException.
		long id = Long.parseLong(bid);
	
		CookBook cookbook = EditorManager.getInstance().getCookBook(id);
		if (cookbook == null)
			return;
		
		if (cookbook.getDescription() != null) {
			// Newlines become <br> in the editor's cookbook object itself, so the description
			// carries HTML breaks for the template.
			cookbook.setDescription(cookbook.getDescription().replaceAll("\n", "<br>"));
		} else {
			cookbook.setDescription("");
		}
		model.put("obj", cookbook);
		
		Collection<Folder> folders = new ArrayList<Folder>();
		if (cookbook.getId() != null) {
			final FolderService service = ServiceFactory.getInstance().getFolderService();
			folders = service.findAllFoldersWithParent(cookbook.getId());
		}
		model.put("chapters", folders);
		
		long entity = MediaType2.getEntityCode(MediaType2.COOKBOOK);
		
		// -1 stands for a cookbook without an id; it skips the chapter-recipe theme fallback and
		// is still used in the media URLs.
		long id2 = -1;
		if (cookbook.getId() != null) {
			id2= cookbook.getId();
		}
		final MediaService mservice = ServiceFactory.getInstance().getMediaService();

		// This default is always replaced by one of the three branches below.
		model.put("imageurl", "http://localhost:5918/getImage" + "?rid=" + id2 + "&entity=" + entity);
		Media media = mservice.findImage(id2, entity);
		// Stored media counts only with non-empty data; otherwise the "image" parameter becomes
		// the id, e.g. image=42 yields rid=42, and with neither the URL is empty.
		if (media != null && media.getMediaData() != null && media.getMediaData().length != 0) {
			model.put("imageurl", "http://localhost:5918/getImage" + "?rid=" + id2 + "&entity=" + entity);
		}
		else if (!((image == null) || image.isEmpty())) {
			model.put("imageurl", "http://localhost:5918/getImage" + "?rid=" + image + "&entity=" + entity);
		} else {
			model.put("imageurl", "");
		}
		
		media = mservice.findVideo(id2, entity);
		if (media != null && media.getMediaData() != null && media.getMediaData().length != 0) {
			model.put("videourl", "http://localhost:5918/getVideo" + "?rid=" + id2 + "&entity=" + entity);
		}
		else if (!((video == null) || video.isEmpty())) {
			model.put("videourl", "http://localhost:5918/getVideo" + "?rid=" + video + "&entity=" + entity);
		} else {
			model.put("videourl", "");
		}
		
		// For the bundled cookbook template, chapter wrappers built from the cookbook are added
		// and the template object itself becomes ftl_filename, skipping theme resolution and the
		// file write.
		if(StartPageTemplates.getCookbookTemplate().filename().equals("cookbook-13.0.0.ftl")) {
			new ArrayList<>();
			model.put("wrappers", CookbookActions.buildChapterWrappers(cookbook));
			
			model.put("ftl_filename", StartPageTemplates.getCookbookTemplate());
			return;
		}
		
		ThemeService themeservice = ServiceFactory.getInstance().getThemeService();

		Theme theme = null;
		// A cached theme id in StartPageTemplates wins over the cookbook's own theme.
		if (StartPageTemplates.cachedId != null) {
			theme = themeservice.getThemeById(StartPageTemplates.cachedId);
		}
		else
		{
			theme = themeservice.getThemeForDescriptor(id2);
		}
		if (theme == null) {
			// Falls back through every chapter's recipes; each lookup overwrites theme, so the
			// last descriptor visited decides.
			if (id2 != -1) {
				FolderService folderservice = ServiceFactory.getInstance().getFolderService();
				RecipeService recipeservice = ServiceFactory.getInstance().getRecipeService();
				Set<Folder> allFoldersWithParent = folderservice.findAllFoldersWithParent(id2);
				for (Folder folder : allFoldersWithParent) {
					Set<RecipeDescriptor> recipeDescs = recipeservice.findAllRecipeDescsWithParent(folder.getId());
					for (RecipeDescriptor descriptor : recipeDescs) {
						theme = themeservice.getThemeForDescriptor(descriptor.getId());
					}
				}
			}
		}

		// The default theme is the last resort; with none, no template is chosen and the model
		// lacks ftl_filename.
		if (theme == null) {
			theme = themeservice.findDefaultTheme();
		}

		if (theme == null) {
			return;
		}

		String template_content = null;


		template_content = theme.getThemeFile("cookbook.ftl").getTextContent();


		if (template_content == null || template_content.isEmpty()) {
			return;
		}
		
		model.put("THEME_URL", "http://localhost:5918/getFile");
		model.put("THEME_ID", theme.getId());

		// Copy the theme's cookbook template into the workspace templates folder
		String path = FileLocations.WORKSPACE_FOLDER_PATH + "templates";

		File folder_file = new File(path);
		if (!folder_file.exists()) {
			folder_file.mkdir();
		}

		File some_file = new File(path + File.separator + "cookbook.ftl");
		if (!some_file.exists()) {
			try {
				some_file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The template is rewritten on every request; I/O errors are only printed, and
		// ftl_filename still points at the file.
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(some_file);
			fos.write(template_content.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		model.put("ftl_filename", some_file);
	}
}
