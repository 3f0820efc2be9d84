/*
 * Keeps the publish state of a cookbook, its chapters and their recipes consistent through one
 * lazily created shared instance. publishCookBook pushes a state down to chapters and recipes,
 * while publishRecipe pulls a state up: it recomputes the chapter, and publishFolder then
 * recomputes the cookbook from all its chapters. Every write goes through the ServiceFactory
 * services with SyncOption.SYNC, and setting SHARED can open a PublishLinkDialog. The static
 * helpers resolve inherited states, set a publish button's image, tooltip and stored state, and
 * block publishing for cookbooks whose product UUID is listed.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.CookbookProductUuidSupport;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.text.MessageFormat;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Propagates publish state changes between cookbooks, chapters and recipes
 * and keeps the publish buttons in line with that state.
 */
public class InputValidator {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static InputValidator instance = null;

	private InputValidator() {

	}

	public static InputValidator getInstance() {
		if (instance == null) {
			instance = new InputValidator();
		}
		return instance;
	}

	/**
	 * The cookbook itself is always updated; for PRIVATE or SHARED, each direct child folder and
	 * all of its recipes get the same state. The publishRecipes argument is not read.
	 */
	public final PublishState publishCookBook(Long cookbookId, PublishState state, boolean publishRecipes) {
		CookBookService cbService = ServiceFactory.getInstance()
				.getCookBookService();
		CookBook cookbook = cbService.findCookBook(cookbookId);
		cbService.setCookbookPublishState(cookbook, state,
				SyncOption.SYNC);

		// PARTIAL describes a mix of child states, so nothing is pushed down and no alert is
		// shown.
		if (state == PublishState.PARTIAL)
			return state;

		FolderService flService = ServiceFactory.getInstance().getFolderService();
		Set<Folder> children = flService.findAllFoldersWithParent(cookbookId);

		if (!children.isEmpty()) {
			for (Folder folder : children) {
				flService.setFolderPublishState(folder, state, SyncOption.SYNC);
				// The cookbook state is already set, so the tree is not recomputed here (false),
				// recipes are included (true), and no alert is shown per folder (false); one alert
				// follows after the loop.
				publishFolder(folder.getId(), state, false, true, false);
			}
		}

		showWebPublishAlert(state);
		return state;
	}

	/**
	 * Sets the folder's state, optionally copies it to the folder's recipes, optionally recomputes
	 * the owning cookbook's state from all of its chapters, and optionally shows the web alert.
	 * The same state is returned.
	 */
	public final PublishState publishFolder(Long folderId, PublishState state, boolean updateCookbookTreeState, boolean publishRecipes, boolean showAlert) {
		CookBookService cbService = ServiceFactory.getInstance()
				.getCookBookService();

		FolderService flService = ServiceFactory.getInstance()
				.getFolderService();
		Folder folder = flService.findFolder(folderId);
		flService.setFolderPublishState(folder, state, SyncOption.SYNC);

		RecipeService rcService = ServiceFactory.getInstance()
				.getRecipeService();

		Set<RecipeDescriptor> children = rcService.findAllRecipeDescsWithParent(folderId);
		// publishRecipe passes false here, so a state aggregated upward from recipes never
		// overwrites the recipes themselves.
		if (publishRecipes && !children.isEmpty()) {
			for (RecipeDescriptor rdesc : children) {
				rcService.setRecipePublishState(rdesc, state, SyncOption.SYNC);
			}
		}

		if (updateCookbookTreeState) {
			CookBookDescriptor cbdesc = cbService
					.findCookBookDescriptorByChapter(folderId);
			// shared stays true only while no chapter is PRIVATE or PARTIAL; notShared stays true
			// only while none is SHARED or PARTIAL. Chapters with a null state change neither
			// flag.
			boolean shared = true;
			boolean notShared = true;

			Set<Folder> allSiblings = flService.findAllFoldersWithParent(cbdesc
					.getId());

			if (!allSiblings.isEmpty()) {
				for (Folder childFolder : allSiblings) {
					if (childFolder.getPublishState() == PublishState.PRIVATE) {
						shared = false;
						continue;
					}
					if (childFolder.getPublishState() == PublishState.PARTIAL) {
						shared = false;
						notShared = false;
						continue;
					}
					if (childFolder.getPublishState() == PublishState.SHARED) {
						notShared = false;
					}
				}
			}

			// Example: chapters PRIVATE, PRIVATE give PRIVATE; SHARED, SHARED give SHARED;
			// PRIVATE, SHARED or any PARTIAL give PARTIAL. With no chapters, notShared stays true
			// and the cookbook becomes PRIVATE.
			if (notShared) {
				cbService.setCookbookPublishState(cbdesc, PublishState.PRIVATE,
						SyncOption.SYNC);
			} else {
				if (shared) {
					cbService.setCookbookPublishState(cbdesc, PublishState.SHARED,
							SyncOption.SYNC);
				} else {
					cbService.setCookbookPublishState(cbdesc, PublishState.PARTIAL,
							SyncOption.SYNC);
				}
			}
		}

		if (showAlert)
			showWebPublishAlert(state);

		return state;
	}

	/**
	 * Returns the state a new item in the given folder should take: the folder's own state when it
	 * is PRIVATE or SHARED, otherwise the requested state, defaulting to PRIVATE.
	 */
	public static PublishState resolvePublishState(Long folderId, PublishState desiredState) {
		PublishState resolvedState = desiredState;

		// With no folder, no lookup is made and a null request falls back to PRIVATE.
		if (folderId == null) {
			return (desiredState == null) ? PublishState.PRIVATE : desiredState;
		}

		Folder folder = ServiceFactory.getInstance()
				.getFolderService().findFolder(folderId);

		// Defaulted before the missing-folder check, so that path also never returns null.
		if (desiredState == null) {
			desiredState = PublishState.PRIVATE;
		}

		if (folder == null) {
			return desiredState;
		}

		// an explicit, non-partial folder state wins over the requested one
		if ((folder.getPublishState() == null)
				|| (folder.getPublishState() == PublishState.PARTIAL)) {
			resolvedState = desiredState;
		} else {
			// Example: folder SHARED and desired PRIVATE give SHARED; folder PARTIAL and desired
			// PRIVATE give PRIVATE.
			resolvedState = folder.getPublishState();
		}

		return resolvedState;
	}

	/**
	 * Same rule as resolvePublishState, applied to the cookbook descriptor instead of a folder.
	 */
	public static PublishState resolveCookBookPublishState(Long cookbookId, PublishState desiredState) {
		PublishState resolvedState = desiredState;

		if (cookbookId == null) {
			return (desiredState == null) ? PublishState.PRIVATE : desiredState;
		}

		CookBookService cbService = ServiceFactory.getInstance().getCookBookService();

		CookBookDescriptor cbdesc = cbService.findCookBookDescriptor(cookbookId);

		// Unlike the folder variant, desiredState is not defaulted before this point, so a null
		// request comes back as null when no descriptor is found.
		if (cbdesc == null) {
			return desiredState;
		}

		// an explicit, non-partial cookbook state wins over the requested one
		if ((cbdesc.getPublishState() == null) ||
				(cbdesc.getPublishState() == PublishState.PARTIAL)) {
			resolvedState = desiredState;
		} else {
			resolvedState = cbdesc.getPublishState();
		}

		return resolvedState;
	}

	/**
	 * Sets the recipe's state, derives its chapter's state from all recipes in that chapter, and
	 * lets publishFolder carry the change up to the cookbook. The recipe must have a chapter,
	 * since parent is dereferenced without a check.
	 */
	public final PublishState publishRecipe(Long recipeId, PublishState state) {
		RecipeService rpService = ServiceFactory.getInstance().getRecipeService();

		RecipeDescriptor rdesc = rpService.findRecipeDescriptor(recipeId);
		rpService.setRecipePublishState(rdesc, state, SyncOption.SYNC);

		Folder parent = rpService.findChapterOfRecipe(recipeId);
		boolean shared = true;
		boolean notShared = true;

		// Only PRIVATE and SHARED recipes affect the flags; PARTIAL or null recipes change
		// neither.
		Set<RecipeDescriptor> children = rpService.findAllRecipeDescsWithParent(parent.getId());
		if (!children.isEmpty()) {
			for (RecipeDescriptor cchld : children) {
				if (cchld.getPublishState() == PublishState.PRIVATE) {
					shared = false;
					continue;
				}
				if (cchld.getPublishState() == PublishState.SHARED) {
					notShared = false;
				}
			}
		}

		// Example: recipes PRIVATE, SHARED make the chapter PARTIAL; with no recipes the chapter
		// becomes PRIVATE. The arguments true, false, false recompute the cookbook, leave the
		// recipes alone and show no alert.
		if (notShared) {
			publishFolder(parent.getId(), PublishState.PRIVATE, true, false, false);
		} else {
			if (shared) {
				publishFolder(parent.getId(), PublishState.SHARED, true, false, false);
			} else {
				publishFolder(parent.getId(), PublishState.PARTIAL, true, false, false);
			}
		}
		return state;
	}

	/**
	 * Sets the button's image and tooltip for the given state and item type and stores the state
	 * in the button's data, which PublishButtonListener reads back to decide the toggle.
	 */
	public static void updatePublishButton(Button button, PublishState state, DescriptorType type) {
		// The button is left entirely unchanged unless Version.isVersion13 is true.
		if (!Version.isVersion13()) {
			return;
		}

		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// The profile URL is built from the cloud.username preference and passed as the argument
		// of every tooltip message.
		String urlPath = MessageFormat.format("http://www.recipe-site.example/cookbook/{0}", store.getString("cloud.username"));

		button.setData(state);

		// A null state is shown as PRIVATE, but the button data still stores null.
		if ((state == null) || (state == PublishState.PRIVATE)) {
			button.setImage(PluginActivator.getDefault().getImage("publish.private"));
			String caption = "cookbook.publish.tool.tip";
			if (type == DescriptorType.RECIPE)
				caption = "recipe.publish.tool.tip";
			else if ((type == DescriptorType.FOLDER) || (type == DescriptorType.CHAPTER))
				caption = "chapter.publish.tool.tip";
			button.setToolTipText(AppMessages.format(caption, urlPath));

			return;
		}

		// There is no recipe-specific partial key, so a RECIPE falls back to the cookbook tooltip.
		if (state == PublishState.PARTIAL) {
			button.setImage(PluginActivator.getDefault().getImage("publish.parital"));
			String caption = "cookbook.partial.publish.tool.tip";
			if ((type == DescriptorType.FOLDER) || (type == DescriptorType.CHAPTER))
				caption = "chapter.partial.publish.tool.tip";
			button.setToolTipText(AppMessages.format(caption, urlPath));
			return;
		}

		// For SHARED the tooltip describes stopping publication, matching the listener's SHARED →
		// PRIVATE toggle.
		if (state == PublishState.SHARED) {
			button.setImage(PluginActivator.getDefault().getImage("publish.share"));
			String caption = "cookbook.stop.publish.tool.tip";
			if (type == DescriptorType.RECIPE)
				caption = "recipe.stop.publish.tool.tip";
			else if ((type == DescriptorType.FOLDER) || (type == DescriptorType.CHAPTER))
				caption = "chapter.stop.publish.tool.tip";

			button.setToolTipText(AppMessages.format(caption, urlPath));
			return;
		}
	}

	/**
	 * Returns false only for a saved cookbook whose non-empty product UUID is in
	 * CookbookProductUuidSupport.productUuids; a null cookbook, a null id or a null or empty UUID
	 * all return true.
	 */
	public static boolean isCookBookPublishable(CookBook cookBook) {
		if ((cookBook == null) || (cookBook.getId() == null)) {
			return true;
		}

		String cookbookProductUuid = cookBook.getProductUuid();
		if ((cookbookProductUuid == null) || (cookbookProductUuid.isEmpty())) {
			return true;
		}

		if (CookbookProductUuidSupport.productUuids.contains(cookbookProductUuid)) {
			return false;
		}

		return true;
	}

	public final boolean isCookBookNameAvailable(String cookBookTitle) {
		if ((cookBookTitle == null) || (cookBookTitle.isEmpty()))
			return true;

		CookBookService cbService = ServiceFactory.getInstance()
				.getCookBookService();
		CookBook cookBook = cbService.findCookBookByName(cookBookTitle);
		// A title with no matching cookbook returns true through the null check in
		// isCookBookPublishable; a match is rejected only when its product UUID is listed. Null or
		// empty titles are accepted without a lookup.
		return isCookBookPublishable(cookBook);
	}

	/**
	 * Opens the publish-link dialog only after a change to SHARED, and only while the
	 * publish.to.web.alert preference is true.
	 */
	private static void showWebPublishAlert(PublishState currentPublishState) {
		if (currentPublishState != PublishState.SHARED)
			return;

		IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
		boolean alertEnabld = preferenceStore.getBoolean("publish.to.web.alert");

		if (!alertEnabld) {
			return;
		}

		// The dialog is parented to the active workbench window's shell, so this must run on the
		// UI thread with a window open.
		Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		IPreferenceStore store = PlatformUI.getPreferenceStore();
		String userName = store.getString("cloud.username");

		String url = MessageFormat.format("http://www.recipe-site.example/cookbook/{0}", userName);

		PublishLinkDialog dialog = new PublishLinkDialog(parentShell, url);
		dialog.open();
	}
}
