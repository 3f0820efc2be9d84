/*
 * Handles clicks on a recipe editor's share buttons, where the button's data string names the
 * target. The editor's recipe is rendered into HTML from a theme template, then ShareRecipeTask
 * generates and uploads the page under a progress dialog. The listener shares two fields with that
 * task: imageFile, which the listener sets before the task runs, and tempFile, which the task sets
 * and the embed branch reads afterwards. After the task, each target gets its own follow-up: a
 * social share dialog, a pin URL opened in the system browser, a link dialog or an HTML export
 * dialog.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.model.UsageFeature;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.social.SocialPost;
import com.taldelin.dralevia.themes.ThemeTemplates;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.dralevia.ui.DownloadProgressDialog;
import com.dralevia.ui.HtmlExportDialog;
import com.dralevia.ui.MediaType2;
import com.dralevia.ui.RecipeLinkDialog2;
import com.dralevia.ui.SocialShareDialog;
import com.taldelin.dralevia.ui.support.MetricsApiSupport;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.RecipeSharer;
import com.taldelin.dralevia.ui.support2.ThumbnailHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public final class RecipeShareListener extends SelectionAdapter {

	/**
	 * Assigned by ShareRecipeTask to the temp file of the generated page; the "embed" branch reads
	 * its HTML back.
	 */
	File tempFile = null;

	/**
	 * Cleared at the start of every click and set only when the recipe image was saved to a temp
	 * file; ShareRecipeTask uses it to decide whether to flag and upload an image.
	 */
	File imageFile;

	private RecipeEditor editor;

	public RecipeShareListener(RecipeEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		// The button's data string is the share target; any data outside the six accepted tags is
		// ignored.
		String tg = ((Button) event.getSource()).getData().toString();
		if (!tg.equals("FacebookRecipes") && !tg.equals("PinterestRecipes") && !tg.equals("" + "T") && !tg.equals("GplusRecipes")
				&& !tg.equals("link") && !tg.equals("embed")) {
			return;
		}
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();
		MediaService mediaService = ServiceFactory.getInstance().getMediaService();
		this.imageFile = null;
		Recipe recipe;
		// If the editor cannot build a recipe, there is nothing to share.
		if ((recipe = editor.buildRecipe()) == null) {
			return;
		}
		Theme theme;
		// A recipe without an id has no stored theme assignment, so the default theme is used.
		if (recipe.getId() == null) {
			theme = themeService.findDefaultTheme();
		} else {
			theme = themeService.getThemeForDescriptor(recipe.getId());
		}
		if (theme == null) {
			return;
		}
		String themeName = theme.getDisplayName();
		final Theme curTheme = theme;
		final Recipe finalRecipe = recipe;
		ThemeFile tf;
		if (recipe == null) {
			tf = null;
		} else {
			tf = null;
			IPreferenceStore prefs = PlatformUI.getPreferenceStore();
			// The "dvo.format" preference decides which of the two recipe templates is tried
			// first; the other one is the fallback.
			boolean sysFmt = prefs.getBoolean("dvo.format");
			if (sysFmt) {
				tf = curTheme.getThemeFile(ThemeTemplates.RECIPE.fileName());
				if (tf == null) {
					tf = curTheme.getThemeFile(ThemeTemplates.RECIPE_2.fileName());
				}
			} else {
				tf = curTheme.getThemeFile(ThemeTemplates.RECIPE_2.fileName());
				if (tf == null) {
					tf = curTheme.getThemeFile(ThemeTemplates.RECIPE.fileName());
				}
			}
		}
		final ThemeFile finalTf = tf;
		// Without a template, or with a template that has no text, the share is abandoned
		// silently.
		if (tf == null || finalTf.getTextContent() == null) {
			return;
		}
		StringBuilder instructionBuilder = new StringBuilder();
		if (recipe.getInstructions() != null)
			instructionBuilder.append(recipe.getInstructions());
		// The newline separates existing instructions from the footer and is added only when there
		// are instructions.
		if (!instructionBuilder.toString().isEmpty()) {
			instructionBuilder.append("\n");
		}
		// Appended markup first closes a div, then adds two promotional blocks around five
		// embedded video frames; it becomes part of the recipe's instructions text.
		instructionBuilder.append("</div>" +
				"	 <div style=\"text-align: center; padding-top: 6px; padding-bottom: 10px\">" +
				"		<p style=\"font-family: 'Quattrocento Sans', sans-serif; font-size: 14px; font-weight: bold; padding-top: 12px;\">" +
				"			RecipeBox is a next generation recipe app that makes it fun and easy to share favorite recipes." +
				"		</p>" +
				"		<h4 style=\"font-family: 'Quattrocento Sans', sans-serif; font-size: 16px;\">" +
				"			Click here to get RecipeBox (it's free!)<br />" +
				"		</h4>" +
				"		<div style=\"width: 100%; text-align: center; font-family: 'Quattrocento Sans', sans-serif; font-size: 16px; color: #43413f; font-size: 16px; line-height: 150%; font-weight: bold; padding-bottom: 20px;\">" +
				"				<a href=\"http://www.recipeshare.example\" target=\"_blank\" style=\"display: inline-block; min-width: 30%; text-align: center; margin: auto; background-color: #f94343; color: #ffffff; border-radius: 21px; padding: 13px 30px; font-size: 16px; line-height: 1; letter-spacing: 0.5px; font-weight: bold; word-wrap: break-word; -ms-text-size-adjust: 100%; -webkit-text-size-adjust: 100%; color: #ffffff; font-weight: bold; text-decoration: none; cursor: pointer;\">" +
				"					Get RecipeBox" +
				"				</a>" +
				"		</div>" +
				"	</div>" +
				"	<div style=\"margin:auto; width: 60%\">" +
				"		<center>" +
				"			<div style=\"position: relative; padding-bottom: 56.25%; padding-top: 35px; height: 0; overflow: hidden;\">" +
				"			  <iframe style=\"position: absolute; top:0; left: 0; height: 100%; display: block; width: 100%;\" src=\"https://www.youtube.com/embed/aE2gFR8qAfo?rel=0\" frameborder=\"0\" allowfullscreen = ''></iframe>" +
				"			</div>" +
				"			<br>" +
				"			<br>" +
				"			<div style=\"position: relative; padding-bottom: 56.25%; padding-top: 35px; height: 0; overflow: hidden;\">" +
				"			  <iframe style=\"position: absolute; top:0; left: 0; height: 100%; display: block; width: 100%;\" src=\"https://www.youtube.com/embed/w2WAZJ1Tdi8?rel=0\" frameborder=\"0\" allowfullscreen = ''></iframe>" +
				"			</div>" +
				"			<br>" +
				"			<br>" +
				"			<div  style=\"position: relative; padding-bottom: 56.25%; padding-top: 35px; height: 0; overflow: hidden;\">" +
				"			  <iframe style=\"position: absolute; top:0; left: 0; height: 100%; display: block; width: 100%;\" src=\"https://www.youtube.com/embed/CY-_G7082MQ?rel=0\" frameborder=\"0\" allowfullscreen = ''></iframe>" +
				"			</div>" +
				"			<br>" +
				"			<br>" +
				"			<div style=\"position: relative; padding-bottom: 56.25%; padding-top: 35px; height: 0; overflow: hidden;\">" +
				"			  <iframe style=\"position: absolute; top:0; left: 0; height: 100%; display: block; width: 100%;\" src=\"https://www.youtube.com/embed/ivE_aMupCQ4?rel=0\" frameborder=\"0\" allowfullscreen = ''></iframe>" +
				"			</div>" +
				"			<br>" +
				"			<br>" +
				"			<div style=\"position: relative; padding-bottom: 56.25%; padding-top: 35px; height: 0; overflow: hidden;\">" +
				"			  <iframe style=\"position: absolute; top:0; left: 0; height: 100%; display: block; width: 100%;\"src=\"https://www.youtube.com/embed/vt-q_8fOdBQ?rel=0\" frameborder=\"0\" allowfullscreen = ''></iframe>" +
				"			</div>" +
				"			<br>" +
				"			<br>" +
				"		</center>    </div>" +
				"	<div style=\"text-align: center; padding-top: 6px; padding-bottom: 10px\">" +
				"		<p style=\"font-family: 'Quattrocento Sans', sans-serif; font-size: 14px; font-weight: bold; padding-top: 12px;\">" +
				"			RecipeBox is a next generation recipe app that makes it fun and easy to share favorite recipes." +
				"		</p>" +
				"		<h4 style=\"font-family: 'Quattrocento Sans', sans-serif; font-size: 16px;\">" +
				"			Click here to get RecipeBox (it's free!)<br />" +
				"		</h4>" +
				"		<div style=\"width: 100%; text-align: center; font-family: 'Quattrocento Sans', sans-serif; font-size: 16px; color: #43413f; font-size: 16px; line-height: 150%; font-weight: bold; padding-bottom: 20px;\">" +
				"				<a href=\"http://www.recipeshare.example\" target=\"_blank\" style=\"display: inline-block; min-width: 30%; text-align: center; margin: auto; background-color: #f94343; color: #ffffff; border-radius: 21px; padding: 13px 30px; font-size: 16px; line-height: 1; letter-spacing: 0.5px; font-weight: bold; word-wrap: break-word; -ms-text-size-adjust: 100%; -webkit-text-size-adjust: 100%; color: #ffffff; font-weight: bold; text-decoration: none; cursor: pointer;\">" +
				"					Get RecipeBox" +
				"				</a>" +
				"		</div>");

		// This changes the recipe object built by the editor, and that object is the one handed to
		// the task.
		finalRecipe.setInstructions(instructionBuilder.toString());

		// The page starts as the template text after RecipeSharer.replaceThemeUrls has applied the
		// theme name to it.
		String basePath = RecipeSharer.replaceThemeUrls(finalTf.getTextContent(), themeName);
		// The same timestamp names the temp image file and is passed to ShareRecipeTask as its
		// title argument.
		final String timeStamp = RecipeSharer.timestamp();
		final String chapName = editor.getChapterTitle();
		// The chapter title and chapter name become the task's sourceName and sourceId.
		final String chapId = editor.getChapterName();

		String imageKey = editor.getMediaKey();
		// An image is looked for when the editor holds a media key or when a stored recipe image
		// exists for a saved recipe.
		if ((imageKey != null && !imageKey.isEmpty()) || (recipe.getId() != null && mediaService.findImage(recipe.getId(), MediaType2.toType(MediaType2.RECIPE)) != null)) { // Save image to html work
			// A failure to save the image is printed and leaves imageFile null, so the share
			// continues without an image.
			try {
				ThumbnailHelper.getInstance();
				Media img = mediaService.findImage(recipe.getId(), MediaType2.toType(MediaType2.RECIPE));
				recipe.getTitle();

				String path = ThumbnailHelper.saveMediaToTempFile(img, timeStamp);
				this.imageFile = new File(path);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The ${imageurl} placeholder gets the bare image file name for most targets; "embed"
			// gets an absolute address under the share site's embed path.
			if (this.imageFile != null) {
				if (!tg.equals("embed"))
					basePath = basePath.replace("${imageurl}", this.imageFile.getName());
				else
					basePath = basePath.replace("${imageurl}", "http://www.recipeshare.example/embed/" + this.imageFile.getName());
			}
		}

		// Wraps CSS url arguments in single quotes, e.g. url(<share site>/a.png) becomes
		// url('<share site>/a.png'). The image suffix replacements apply anywhere in the page, not
		// only inside url(...).
		String processed = basePath;
		if (processed.contains("url(http://www.recipeshare.example")) {
			processed = processed.replace("url(http://www.recipeshare.example", "url('http://www.recipeshare.example");
		}
		if (processed.contains("png)")) {
			processed = processed.replace("png)", "png')");
		}
		if (processed.contains("jpg)")) {
			processed = processed.replace("jpg)", "jpg')");
		}
		if (processed.contains("jpeg)")) {
			processed = processed.replace("jpeg)", "jpeg')");
		}
		if (processed.contains("gif)")) {
			processed = processed.replace("gif)", "gif')");
		}
		final RecipeSharer content = new RecipeSharer();
		final String htmlContent = processed;
		DownloadProgressDialog dialog = new DownloadProgressDialog(shell, "Processing...");
		// RecipeShareListener.this is passed so the task can read imageFile, set tempFile and
		// report errors through showPublishError.
		ShareRecipeTask task = new ShareRecipeTask(RecipeShareListener.this, tg, content, htmlContent, timeStamp,
				finalRecipe, chapName, chapId);
		try {
			// Failures in the task are only printed; the check below on the generated page name
			// decides whether sharing continues.
			dialog.run(true, false, task);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// With no generated page name there is nothing to link to, except for "embed", which uses
		// tempFile instead.
		if ((content.getHtmlFileName() == null || content.getHtmlFileName().isEmpty()) && !tg.equals("embed"))
			return;
		PlatformUI.getPreferenceStore();
		// Platform code for SocialShareDialog: 1 for "FacebookRecipes", 2 for "T" and 3 for
		// "GplusRecipes".
		int platform = 0;
		SocialPost post = new SocialPost();
		post.setDescription(finalRecipe.getDescription());
		// This local shadows the imageFile field and holds the uploaded image name, which each
		// branch turns into a full address.
		String imageFile = content.getImageFileName();
		post.setTitle(content.getTitle());
		if (tg.equals("FacebookRecipes")) {
			platform = 1;
			post.setHtmlFile("http://www.recipeshare.example/FacebookRecipes/" + content.getHtmlFileName() + "?CID=Facebook");
			// Without an uploaded image, a 48-pixel stock image is used here; the other social
			// targets use the 128-pixel one.
			imageFile = imageFile == null || imageFile.isEmpty()
					? "http://www.recipeshare.example/images/strawberry" + "_48.png" : "http://www.recipeshare.example/FacebookRecipes/" + imageFile;
		} else if (tg.equals("PinterestRecipes")) {
			String theImage;
			if (imageFile == null || imageFile.isEmpty()) {
				theImage = "http://www.recipeshare.example/images/strawberry" + "_128.png";
			} else {
				theImage =
						"http://www.recipeshare.example/PinterestRecipes/" + imageFile;
			}
			// This target opens the pin-creation page in the system browser and returns, so it
			// gets no share dialog and no usage log.
			AppMaintenance.openInSystemBrowser("http://pinterest.com/pin/create/button/" +
					"?redirect_uri=http://www.recipeshare.example/close_social.html&url=" +
					"http://www.recipeshare.example/PinterestRecipes/" + content.getHtmlFileName() +
					"?CID=Pin&media=" + theImage);
			return;

		} else if (tg.equals("" + "T")) {
			platform = 2;
			post.setHtmlFile("http://www.recipeshare.example/T/" + content.getHtmlFileName() + "?CID=Pin");

			imageFile = imageFile == null || imageFile.isEmpty()
					? "http://www.recipeshare.example/images/strawberry" + "_128.png" : "http://www.recipeshare.example/T/" + imageFile;
		} else if (tg.equals("GplusRecipes")) {
			platform = 3;
			post.setHtmlFile("http://www.recipeshare.example/GplusRecipes/" + content.getHtmlFileName() + "?CID=Pin");

			imageFile = imageFile == null || imageFile.isEmpty()
					? "http://www.recipeshare.example/images/strawberry" + "_128.png" : "http://www.recipeshare.example/GplusRecipes/" + imageFile;
		} else if (tg.equals("link")) {
			// "link" only shows the page address in a dialog and logs no usage.
			RecipeLinkDialog2 dlg = new RecipeLinkDialog2(shell,
					"http://www.recipeshare.example/link/" + content.getHtmlFileName());
			dlg.open();
		} else if (tg.equals("embed")) {
			// "embed" shows the generated page's HTML, read from the task's temp file as UTF-8;
			// without that file it stops.
			if (this.tempFile == null)
				return;
			try {
				HtmlExportDialog dlg = new HtmlExportDialog(shell, FileUtils.readFileToString(this.tempFile,
						"UTF-8"));
				dlg.open();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Only social targets reaching this point open the share dialog and record SHARE_RECIPE
		// usage.
		if (tg.equals("FacebookRecipes") ||
				tg.equals("PinterestRecipes") ||
				tg.equals("GplusRecipes") ||
				tg.equals("" + "T")) {
			post.setImageFile(imageFile);
			SocialShareDialog dialog2 = new SocialShareDialog(shell, post, content, platform);
			dialog2.open();
			MetricsApiSupport.logFeatureUsage(UsageFeature.SHARE_RECIPE);
		}
	}

	/**
	 * Called from the task's worker thread; syncExec runs the notifier on the UI thread and waits
	 * for the message box to finish.
	 */
	protected final void showPublishError() {
		Display.getDefault().syncExec(new PublishFailureNotifier(this));
	}
}
