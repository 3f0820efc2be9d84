/*
 * Builds the model for a chapter page from the "cid" request parameter, taking the folder only
 * from the editor. It adds the folder, the book name, a recipe-opening URL prefix and the folder's
 * recipes with HTML removed from their descriptions. With the bundled chapter template it stops
 * there; otherwise it resolves a theme, adds image, video and theme URLs, and writes the theme's
 * chapter.ftl into the workspace templates folder as ftl_filename.
 */
package com.taldelin.dralevia.ui.webux;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.support.FileLocations;
import com.dralevia.ui.MediaType2;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.template.StartPageTemplates;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;

public final class ChapterPage implements PageModelFiller {

	@Override
	public final void populateModel(Map<String, Object> model, ServletRequest req) {
		final String cid = req.getParameter("cid");
		final String book = req.getParameter("book");

		if (cid == null || cid.isEmpty() || cid.equals("null")) {
			return;
		}

		final String cid2;
		if (cid.contains(" ")) {
			// Only spaces are removed, so "12 34" parses as 1234 while a comma still makes
			// Long.parseLong throw.
			cid2 = cid.replace(" ", "");
		} else {
			cid2 = cid;
		}
		long id = Long.parseLong(cid2);

		Folder folder = EditorManager.getInstance().getFolder(id);
		if (folder == null) {
			return;
		}

		if (folder.getDescription() != null) {
			// Newlines become <br> directly on the editor's folder object, so the template renders
			// the description's line breaks.
			folder.setDescription(folder.getDescription().replaceAll("\n", "<br>"));
		} else {
			folder.setDescription("");
		}

		model.put("obj", folder);
		model.put("book", book);
		// The value ends in "?rid=", leaving the recipe id to be appended after it.
		model.put("openrecipe", "http://localhost:5918/openrecipe" + "?rid=");

		List<RecipeDescriptor> recipes = new ArrayList<RecipeDescriptor>();
		if (folder.getId() != null) {
			final RecipeService service = ServiceFactory.getInstance().getRecipeService();
			recipes = service.findRecipesByChapterId(folder.getId());

			// Strip HTML tags from the recipe descriptions
			for (RecipeDescriptor descriptor : recipes) {
				if (descriptor.getDescription() == null) {
					descriptor.setDescription("");
				} else {
					// Removes everything from "<" to the next ">", so "<b>Hot</b> soup" becomes
					// "Hot soup"; character entities are left as they are.
					String plainstring = descriptor.getDescription().replaceAll("\\<[^>]*>", "");
					descriptor.setDescription(plainstring);
				}
			}
		}

		model.put("recipes", recipes);

		// With the bundled template, ftl_filename holds the object from getChapterTemplate, and no
		// theme lookup, media URLs or file write happen.
		if (StartPageTemplates.getChapterTemplate().filename().equals("chapter-13.0.0.ftl")) {
			model.put("ftl_filename", StartPageTemplates.getChapterTemplate());
			return;
		}

		// -1 marks a folder without an id; it selects the cookbook fallback below and still
		// appears in the media URLs.
		long temp_id = -1;
		if (folder.getId() != null) {
			temp_id = folder.getId();
		}

		final String source_image = req.getParameter("image");
		final String source_video = req.getParameter("video");

		final MediaService mservice = ServiceFactory.getInstance().getMediaService();
		final ThemeService themeservice = ServiceFactory.getInstance().getThemeService();

		Theme theme = null;
		// A cached theme id in StartPageTemplates wins over the folder's own theme.
		if (StartPageTemplates.cachedId != null) {
			theme = themeservice.getThemeById(StartPageTemplates.cachedId);
		} else {
			theme = themeservice.getThemeForDescriptor(temp_id);
		}

		if (theme == null) {
			// Each recipe's theme lookup overwrites theme, so the last descriptor the set yields
			// decides the result.
			if (temp_id != -1) {
				final RecipeService recipeservice = ServiceFactory.getInstance().getRecipeService();
				Set<RecipeDescriptor> recipeDescs = recipeservice.findAllRecipeDescsWithParent(temp_id);
				for (RecipeDescriptor descriptor : recipeDescs) {
					theme = themeservice.getThemeForDescriptor(descriptor.getId());
				}
			} else {
				final CookBookService cbservice = ServiceFactory.getInstance().getCookBookService();
				final CookBook cb = cbservice.findCookBookByName(book);
				if (cb != null) {
					if (cb.getId() != null) {
						theme = themeservice.getThemeForDescriptor(cb.getId());
					}
				}
			}
		}

		if (theme == null) {
			theme = themeservice.findDefaultTheme();
		}

		if (theme == null) {
			return;
		}

		String template_content = null;

		template_content = theme.getThemeFile("chapter.ftl").getTextContent();

		// A missing or empty template returns before any media URLs are added, leaving
		// ftl_filename unset.
		if (template_content == null || template_content.isEmpty()) {
			return;
		}

		if (template_content == null || template_content.isEmpty()) {
			return;
		}

		long entity = MediaType2.getEntityCode(MediaType2.CHAPTER);


		model.put("imageurl", "http://localhost:5918/getImage" + "?rid=" + temp_id + "&entity="
				+ entity);
		final Long img_id = temp_id;

		Media media = mservice.findImage(img_id, entity);
		// Stored media counts only with non-empty data; otherwise the "image" parameter is used,
		// e.g. image=42 giving rid=42, and with neither the URL is empty.
		if (media == null || media.getMediaData() == null || media.getMediaData().length == 0) {
			if (!((source_image == null) || source_image.isEmpty()))
				model.put("imageurl", "http://localhost:5918/getImage" + "?rid="
						+ source_image + "&entity=2");
			else
				model.put("imageurl", "");
		} else {
			model.put("imageurl", "http://localhost:5918/getImage" + "?rid=" + img_id
					+ "&entity=2");
		}

		media = mservice.findVideo(img_id, entity);
		if (media == null || media.getMediaData() == null || media.getMediaData().length == 0) {
			if (!((source_video == null) || source_video.isEmpty()))
				model.put("videourl",
						"http://localhost:5918/getVideo" + "?rid=" + source_video + "&entity=2");
			else
				model.put("videourl", "");
		} else {
			model.put("videourl", "http://localhost:5918/getVideo" + "?rid=" + img_id
					+ "&entity=" + entity);
		}

		model.put("THEME_URL", "http://localhost:5918/getFile");
		model.put("THEME_ID", theme.getId());

		// Copy the theme's chapter template into the workspace templates folder
		String path = FileLocations.WORKSPACE_FOLDER_PATH + "templates";

		File folder_file = new File(path);
		if (!folder_file.exists()) {
			folder_file.mkdir();
		}

		File some_file = new File(path + File.separator + "chapter.ftl");
		if (!some_file.exists()) {
			try {
				some_file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// chapter.ftl is overwritten on every request using the platform default charset; I/O
		// failures are only printed and ftl_filename is still set.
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
