/*
 * Runs the page generation and upload for RecipeShareListener inside a progress monitor. It maps
 * the target tag to a referral name, then configures RecipeSharer with the HTML, image and recipe
 * data. Generating the page comes next. If that succeeds, it records the page's temp file on the
 * listener and uploads files. Failures of generation or upload are reported through the listener's
 * showPublishError. The listener reads the outcome afterwards from the shared RecipeSharer and its
 * tempFile field.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.support2.RecipeSharer;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class ShareRecipeTask implements IRunnableWithProgress {

	private RecipeShareListener owner;
	private final String target;
	private final RecipeSharer content;
	private final String html;
	private final String title;
	private final Recipe recipe;
	private final String sourceName;
	private final String sourceId;

	ShareRecipeTask(RecipeShareListener owner, String target, RecipeSharer content, String html, String title,
			Recipe recipe, String sourceName, String sourceId) {
		this.owner = owner;
		this.target = target;
		this.content = content;
		this.html = html;
		this.title = title;
		this.recipe = recipe;
		this.sourceName = sourceName;
		this.sourceId = sourceId;
	}

	@Override
	public final void run(IProgressMonitor mon) {
		// A total of -1 is IProgressMonitor.UNKNOWN, which shows indeterminate progress.
		mon.beginTask("Processing...", -1);
		mon.setTaskName("Processing...");


		// An empty referral name remains for any target outside the six known tags.
		String myRef = "";
		if (this.target.equals("FacebookRecipes")) {
			myRef = "facebook";
		} else if (this.target.equals("PinterestRecipes")) {
			myRef = "pinterest";
		} else if (this.target.equals("" + "T")) {
			myRef = "twitter";
		} else if (this.target.equals("GplusRecipes")) {
			myRef = "googleplus";
		} else if (this.target.equals("link")) {
			myRef = "link";
		} else if (this.target.equals("embed")) {
			myRef = "embed";
		}
		// The image kind is "image" only when the listener saved an image file, otherwise it is
		// empty.
		this.content.configure(html, title, owner.imageFile == null ? "" : "image",
				owner.imageFile, target, recipe, sourceName, sourceId, myRef);

		if (!content.generatePage()) {
			owner.showPublishError();
		} else {
			// Other targets always upload; "embed" uploads only when there is an image to host.
			// tempFile is set before the upload in both cases so it is available even if the
			// upload fails.
			if (!target.equals("embed")) {
				try {
					owner.tempFile = FileSupport.getTempFile(content.getHtmlFileName());
					content.uploadFiles(target);
				} catch (IOException ex) {
					owner.showPublishError();
				}
			} else {
				try {
					owner.tempFile = FileSupport.getTempFile(content.getHtmlFileName());
					if (owner.imageFile != null) {
						content.uploadFiles(target);
					}
				} catch (IOException ex) {
					owner.showPublishError();
				}
			}
		}
		// Reached after success and after any reported IOException.
		mon.done();
	}
}
