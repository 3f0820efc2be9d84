/*
 * Static helpers that write and resolve share states for folders, their recipes and the cookbook
 * that contains them, and set a share button's image and tool tip. applyShareState writes a state
 * down to recipes and recomputes the cookbook state from its folders. The resolve methods choose
 * which state to show. updateShareButton stores the state on the button, where ShareToggleListener
 * reads it back to choose the next state. Services come from ServiceFactory on each call, and
 * every write uses SyncOption.SYNC.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.Set;

import org.eclipse.swt.widgets.Button;

/**
 * Helper class to coordinate share states for a tree section
 * of items and to set the correct share images and tool tips.
 * 
 * @see com.taldelin.dralevia.ui.editors.CookBookEditor
 * @see com.taldelin.dralevia.ui.editors.ChapterEditor
 */

public class ShareStateHelper {

    private static ShareStateHelper instance = null;

    private ShareStateHelper() {
        super();
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static ShareStateHelper getInstance() {
        if(instance == null) {
            instance = new ShareStateHelper();
        }
        return instance;
    }
    
	/**
	 * Sets target on the folder, then optionally on each recipe directly under it, then optionally
	 * recomputes the state of the cookbook that holds the chapter from all of its folders. Returns
	 * target unchanged.
	 */
	public static ShareState applyShareState(Long folderId, ShareState target, boolean updateCookBook, boolean updateRecipes) {
    	CookBookService cbService = ServiceFactory.getInstance().getCookBookService();
    	FolderService folderService = ServiceFactory.getInstance().getFolderService();
    	
    	// Update Folder
        Folder folder = folderService.findFolder(folderId);
        folderService.setFolderShareState(folder, target,SyncOption.SYNC);

    	RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

        // Get all recipes with this parent id.
        Set<RecipeDescriptor> recipeDescriptors = recipeService.findAllRecipeDescsWithParent(folderId);
    	
        // With no recipes under the folder, nothing is written.
        if (updateRecipes && !recipeDescriptors.isEmpty()) {

            for (RecipeDescriptor recipeDescriptor : recipeDescriptors) {
                recipeService.setRecipeShareState(recipeDescriptor, target, SyncOption.SYNC);
            }
        }
        
        if (updateCookBook) {
            CookBookDescriptor cookBook = cbService.findCookBookDescriptorByChapter(folderId);
            // Both flags start true, and each folder can only clear them. PRIVATE clears
            // isAllShared, SHARED clears isAllPrivate, PARTIAL clears both, and a null state
            // clears neither.
            boolean isAllShared = true;
            boolean isAllPrivate = true;

            Set<Folder> folders = folderService.findAllFoldersWithParent(cookBook.getId());
            
            if(folders != null && !folders.isEmpty()) {

                for (Folder cookBookFolder: folders) {
                    if (cookBookFolder.getShareState() == ShareState.PRIVATE) {
                        isAllShared = false;
                    } else if (cookBookFolder.getShareState() == ShareState.PARTIAL) {
                        isAllShared = false;
                        isAllPrivate = false;
                    } else if (cookBookFolder.getShareState() == ShareState.SHARED) {
                        isAllPrivate = false;
                    }
                }
            }
            
            // isAllPrivate is tested first, so a cookbook with no folders, where both flags stay
            // true, becomes PRIVATE. Example: folders PRIVATE and SHARED clear both flags and give
            // PARTIAL; two SHARED folders give SHARED.
            if(isAllPrivate) {
                cbService.setCookbookShareState(cookBook, ShareState.PRIVATE, SyncOption.SYNC);
            } else if(isAllShared) {
                cbService.setCookbookShareState(cookBook, ShareState.SHARED, SyncOption.SYNC);
            } else {
                cbService.setCookbookShareState(cookBook, ShareState.PARTIAL, SyncOption.SYNC);
            }
        }
        return target;
    }
	
    /**
     * Chooses the state to show for a folder. A stored SHARED or PRIVATE state wins. When the
     * folder is missing, PARTIAL or has no state, target is used, and a null target counts as
     * PRIVATE. Example: stored PARTIAL with target SHARED gives SHARED.
     */
    public static ShareState resolveFolderShareState(Long folderId, ShareState target) {
    	if (folderId == null) {
    		if (target == null) return ShareState.PRIVATE;
    		return target;
        }

    	FolderService folderService = ServiceFactory.getInstance().getFolderService();
    	Folder folder = folderService.findFolder(folderId); 
    	
        if (target == null)
        	target = ShareState.PRIVATE;
        
        if (folder == null)
        	return target;

        // If the current share state is shared or private then keep its share state
        if(folder.getShareState() != null && folder.getShareState() != ShareState.PARTIAL)
        	return folder.getShareState();
        
        return target;    	
    }

    /**
     * Makes the same choice for a cookbook looked up by id: a stored SHARED or PRIVATE state wins,
     * and otherwise target is returned as given. A null target becomes PRIVATE only when the id is
     * null.
     */
    public static ShareState resolveCookBookShareState(Long folderId, ShareState target) {
    	if (folderId == null) {
    		if (target == null) return ShareState.PRIVATE;
    		return target;
        }

    	CookBookService cbService = ServiceFactory.getInstance().getCookBookService();
    	CookBookDescriptor cookBook = cbService.findCookBookDescriptor(folderId); 
        
        if (cookBook == null)
        	return target;

        // If the current share state is shared or private then keep its share state
        if(cookBook.getShareState() != null && cookBook.getShareState() != ShareState.PARTIAL)
        	return cookBook.getShareState();
        
        return target;    	
    }

    
    /**
     * Does nothing unless Version.isVersion12() is true. The state is stored as the button's data
     * before the image is chosen, and a null state is drawn as PRIVATE. The tool tip depends on
     * whether the type is a recipe, a chapter or folder, or anything else.
     */
    public static void updateShareButton(Button btn, ShareState ss, DescriptorType type) {
    	if (!Version.isVersion12()) return;
    	
          btn.setData(ss);
          if (ss == null || ss == ShareState.PRIVATE) {
            btn.setImage( PluginActivator.getDefault().getImage("private") );
            if (type == DescriptorType.RECIPE)
            	btn.setToolTipText(AppMessages.getMessage("recipe.share.tool.tip"));
            else if (type == DescriptorType.CHAPTER || type == DescriptorType.FOLDER)          
            	btn.setToolTipText(AppMessages.getMessage("chapter.share.tool.tip"));
            else
            	btn.setToolTipText(AppMessages.getMessage("cookbook.share.tool.tip")); //$NON-NLS-1$
          } else if (ss == ShareState.PARTIAL){
            btn.setImage( PluginActivator.getDefault().getImage("parital") );
            if (type == DescriptorType.CHAPTER || type == DescriptorType.FOLDER)                       
            	btn.setToolTipText(AppMessages.getMessage("chapter.partial.share.tool.tip")); //$NON-NLS-1$
            else
                btn.setToolTipText(AppMessages.getMessage("cookbook.partial.share.tool.tip")); //$NON-NLS-1$
          } else if (ss == ShareState.SHARED){
              btn.setImage( PluginActivator.getDefault().getImage("share") );
              if (type == DescriptorType.RECIPE)
              	btn.setToolTipText(AppMessages.getMessage("recipe.stop.share.tool.tip"));
              else if (type == DescriptorType.CHAPTER || type == DescriptorType.FOLDER)                     
              	btn.setToolTipText(AppMessages.getMessage("chapter.stop.share.tool.tip")); //$NON-NLS-1$
              else
              	btn.setToolTipText(AppMessages.getMessage("cookbook.stop.share.tool.tip")); //$NON-NLS-1$
          }     	
    }
    
}
