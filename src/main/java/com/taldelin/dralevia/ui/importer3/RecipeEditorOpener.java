/*
 * Runnable that opens a recipe in a new editor. When that editor's active page is a RecipeEditor,
 * it marks the page modified, hands the image, audio and video media in turn to the importer's
 * addMediaToRecipe, then starts the image download; otherwise nothing is added.
 */
package com.taldelin.dralevia.ui.importer3;

import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

final class RecipeEditorOpener implements Runnable {

  private BaseImporter owner;
  private final Recipe recipe;
  private final Media image;
  private final Media audio;
  private final Media video;

  RecipeEditorOpener(BaseImporter owner, Recipe recipe, Media image, Media audio, Media video) {
    this.owner = owner;
    this.recipe = recipe;
    this.image = image;
    this.audio = audio;
    this.video = video;
  }
  
  public final void run() {
    RecipeEditorInput recipeEditorInput = new RecipeEditorInput(recipe, false, null, -1L);
    // The input is marked before the editor is opened with it, so the editor receives it already
    // in this state.
    recipeEditorInput.markClosed(true);
    
    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    try {
      AbstractCookBookEditor abstractCookBookEditor = EditorManager.getInstance().openRecipeInNewEditor(activePage, recipe, recipeEditorInput, false);
      
      // Continue only if the opened editor shows a recipe editor
      if (!(abstractCookBookEditor.getActiveEditor() instanceof RecipeEditor)) {
        return;
      }
      RecipeEditor existingEditor = (RecipeEditor) abstractCookBookEditor.getActiveEditor();
      
      // Set before the media calls, so the editor is flagged as modified regardless of what they
      // add.
      existingEditor.setModified(true);
      
      // Add the media records to the recipe editor
      owner.addMediaToRecipe(image, MediaType.IMAGE, existingEditor);
      owner.addMediaToRecipe(audio, MediaType.AUDIO, existingEditor);
      owner.addMediaToRecipe(video, MediaType.VIDEO, existingEditor);
      // Runs only after all three media types have been handed over.
      existingEditor.startImageDownload(true);
    } catch (PartInitException e) {
      // An editor that fails to open only prints its stack trace; no media is added and no error
      // reaches the caller.
      e.printStackTrace();
    }
    
  }

}
