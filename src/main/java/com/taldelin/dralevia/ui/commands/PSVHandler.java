/*
 * Lets the user attach an image, video or audio file to the cookbook, category, chapter or recipe
 * that is active in the workbench, and remove it again. uploadMedia takes the first active
 * content, works out its id and entity type, looks up any media of that type already stored, opens
 * a file dialog and passes the chosen file to attachFile. attachFile checks images and scales down
 * any wider than 1000 pixels. It then either hands the path to the editor of an entity that has no
 * id yet or stores the record through saveMediaToService. removeMedia finds its target from the
 * bookshelf selection or the active editor, then deletes the stored media or clears the editor's
 * pending path. The static entityUnsaved flag is shared by both entry points and is reset at the
 * start of each.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.MediaSupport;
import com.dralevia.ui.EntityType;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditorInput;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditorInput;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Attaches media to content and removes it again.
 */
public class PSVHandler
{

    /**
     * Let the user pick a media file and attach it to the active content
     *
     * @param	type
     * 			media type
     *
     */
    @SuppressWarnings("incomplete-switch")
	public static void uploadMedia(MediaType type)
    {
        // Both stay 0 for an entity without an id, or for content that none of the four branches
        // below handle, and the media lookups then run with 0.
        long entityType = 0, entityId = 0;
        Descriptor entity = null;

        // The flag is static and keeps its value from the previous call, so it must be cleared
        // before the branches below set it again.
        entityUnsaved = false;

        Image image = PluginActivator.getDefault().getImage("app");

        // An empty list means there is no active content, and the user is told that media cannot
        // be attached.
        List<Object> list = ActiveContentHelper.getActiveContents(false);
        if (list.isEmpty())
        {
            NotificationService.getInstance().showInfo(
                    AppMessages.getMessage("invalid.multimedia.title"), AppMessages.getMessage("invalid.multimedia.msg"), image);
            return;
        }

        // The first active content is checked by isContentObject, so a String or Menu selection
        // reaches the notification.
        Object obj = list.get(0);
        // The editor is taken now so that attachFile can hand the file path to it or refresh its
        // preview afterwards.
        IEditorPart editor = ActiveContentHelper.getActiveEditor3(false);
        if (!isContentObject(obj))
        {
            NotificationService.getInstance().showInfo(
                    AppMessages.getMessage("invalid.multimedia.title"), AppMessages.getMessage("invalid.multimedia.msg"), image);
            return;
        }

        // Each branch records the entity's id and its EntityType id; a null id marks the entity as
        // unsaved and leaves entity null, so the file later goes to the editor instead of the
        // media service.
        MediaService mediaService = getMediaService();
        if (obj instanceof CookBook)
        {
        	CookBook cookBook = (CookBook) obj;
            if (cookBook.getId() != null)
            {
                entityId = cookBook.getId();
                entity = cookBook;
            } else
            {
                entityUnsaved = true;
            }
            entityType = EntityType.getTypeId(EntityType.COOKBOOK);
        } else if (obj instanceof Category)
        {
            Category category = (Category) obj;
            if (category.getId() != null)
            {
                entityId = category.getId();
                entity = category;
            } else
            {
                entityUnsaved = true;
            }
            entityType = EntityType.getTypeId(EntityType.CATEGORY);
        } else if (obj instanceof Folder)
        {
            Folder folder = (Folder) obj;
            if (folder.getId() != null)
            {
                entityId = folder.getId();
                entity = folder;
            } else
            {
                entityUnsaved = true;
            }
            entityType = EntityType.getTypeId(EntityType.CHAPTER);
        } else if (obj instanceof RecipeDescriptor)
        {
            RecipeDescriptor recipe = (RecipeDescriptor) obj;
            if (recipe.getId() != null)
            {
                entityId = recipe.getId();
                entity = recipe;
            } else
            {
                entityUnsaved = true;
            }
            entityType = EntityType.getTypeId(EntityType.RECIPE);
        }

        // Each case sets the dialog filters and loads the media of that type already stored for
        // the entity, so a new upload updates that record instead of inserting a second one.
        Media media = null;
        String[] filterNames = null;
        String[] filterExts = null;
        // A media type not listed here leaves both filter arrays and media null.
        switch (type)
        {
        case IMAGE:
        {
            // The second filter lets any file be picked, which attachFile then checks by extension
            // and by decoding.
            filterNames = new String[]
                    {"Image Files [*.jpg, *.jpeg, *.bmp, *.gif, *.png, *.webp]",
                    "All Files [*.*]"};
            filterExts = new String[]{"*.jpg;*.jpeg;*.bmp;*.gif;*.png;*.webp", "*.*"};
            media = mediaService.findImage(entityId, entityType);
            break;
        }

        case VIDEO:
        {
            filterNames = new String[]
            {"Video Files [*.mp4, *.m4v, *.mov]"};
            filterExts = new String[]
            {"*.mp4;*.m4v;*.mov"};
            media = mediaService.findVideo(entityId, entityType);
            break;
        }

        case AUDIO:
        {
            filterNames = new String[]
            {"Audio Files [*.wav]"};
            filterExts = new String[]
            {"*.wav"};
            media = mediaService.findAudio(entityId, entityType);
            break;
        }
        }

        // With nothing stored yet, a fresh record without an id is made, which saveMediaToService
        // inserts rather than updates.
        if (media == null)
        {
            media = new Media();
        }
        media.setMediaType(type);
        
        // The chosen name is read back from the dialog after open returns, not from its return
        // value.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        FileDialog fileDlg = new FileDialog(shell, SWT.OPEN);
        fileDlg.setFilterNames(filterNames);
        fileDlg.setFilterExtensions(filterExts);
        fileDlg.open();
        String fileName = fileDlg.getFileName().trim();
        // An empty name means the dialog was closed without a choice, and nothing is attached.
        if (fileName.isEmpty())
        {
            return;
        }
        // The full path is rebuilt from the directory the dialog ended in and the picked name.
        String filepath = fileDlg.getFilterPath() + File.separator + fileDlg.getFileName();

        File file = new File(filepath);

        // The ids are boxed here because attachFile takes Long objects, which saveMediaToService
        // unboxes again.
        attachFile(type, file, shell, editor, entity, Long.valueOf(entityId), Long.valueOf(entityType), media, entityUnsaved);
    }

    /**
     * Attach file to content
     *
     * @param	mediaType
     * 			type of the media file
     * @param	file
     * 			file to attach
     * @param	shell
     * 			current shell
     * @param	editor
     * 			active editor containing content
     * @param	entity
     * 			content to attach Media
     * @param	entityId
     * 			unique id of the entity
     * @param	entityType
     * 			type of entity being enhanced with multimedia
     * @param	media
     * 			media record to fill from the file
     * @param	entityUnsaved
     * 			true if the entity has not been saved yet
     */
    public static void attachFile(MediaType mediaType, File file, Shell shell, IEditorPart editor, Descriptor entity, Long entityId, Long entityType,
            Media media, boolean entityUnsaved)
    {
        // Only images are checked and resized; video and audio files go on unchanged.
        if (mediaType == MediaType.IMAGE)
        {
            // The extension test runs first, so a file with an unlisted extension is rejected
            // without being read.
            if (!isImageFile(file.getName()))
            {
                NotificationService.getInstance().showInfo(
                        AppMessages.getMessage("invalid.image.title"), AppMessages.getMessage("invalid.image.msg"), null);
                return;
            }

            try
            {
                // ImageIO.read returns null for a format it cannot decode, and the file is then
                // rejected as an invalid image.
                BufferedImage image = ImageIO.read(file);
                if (image == null)
                {
                    NotificationService.getInstance().showInfo(
                            AppMessages.getMessage("invalid.image.title"), AppMessages.getMessage("invalid.image.msg"), null);
                    return;
                }
                int width = image.getWidth();
                // scale wide images down to a width of 1000, keeping the aspect ratio
                if (width > 1000)
                {
                    // Example: a 2400 by 1800 image gives aspect 0.75, so it is written at 1000 by
                    // 750 to a temp file, and that copy is attached instead of the original.
                    double aspect = (double) image.getHeight() / (double) image.getWidth();
                    width = 1000;
                    int height = (int) (aspect * width);

                    // The temp file keeps the source extension, and Thumbnailator picks the output
                    // format from it.
                    File newFile = FileSupport.getTempFileWithExtension(FilenameUtils.getExtension(file.getName()));

                    Thumbnails.of(file).size(width, height).toFile(newFile);
                    file = newFile;
                }
            } catch (IOException e)
            {
                // On a read or resize failure the trace is printed and the file as it stands goes
                // on to be attached.
                e.printStackTrace();
            }
        }

        // The wait cursor stays until the file is handed over or stored, and setting null
        // afterwards restores the default.
        shell.setCursor(new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT));
        if (entityUnsaved) // entity not saved yet, so hand the file to its editor
        {
            // Only the recipe editor also redraws its image right away; the other editors are only
            // given the path.
            if (editor instanceof RecipeEditor)
            {
                ((RecipeEditor) editor).setMediaPath(file.getAbsolutePath(), mediaType);
                ((RecipeEditor) editor).showImage();
            } else if (editor instanceof ChapterEditor)
            {
                ((ChapterEditor) editor).setMediaPath(file.getAbsolutePath(), mediaType);
            } else if (editor instanceof CookBookEditor)
            {
                ((CookBookEditor) editor).setMediaPath(file.getAbsolutePath(), mediaType);
            } else if (editor instanceof CategoryEditor)
            {
                ((CategoryEditor) editor).setMediaPath(file.getAbsolutePath(), mediaType);
            }
        }
        else // entity is saved, so store the media directly
        {
            MediaService mediaService = getMediaService();
            saveMediaToService(editor, mediaService, entityId, entityType, media, file);
        }
        shell.setCursor(null);
    }

    /**
     * Bypass editor and save media to service sync.
     *
     * @param	editor
     * 			active editor
     * @param	mediaService
     * 			media service responsible for media ops
     * @param	entityId
     * 			unique identifier to map media to entity
     * @param	entityType
     * 			entity type, i.e. category, cookbook, chapter, recipe
     * @param	media
     * 			media record associated with entity
     * @param	file
     * 			file reference to be persisted
     */
    public static void saveMediaToService(IEditorPart editor, MediaService mediaService, long entityId,
            long entityType, Media media, File file)
    {
    	// Helper that reads the file contents into the media record.
    	MediaSupport ms = MediaSupport.getInstance();
        // An update needs the uuid; the stored record is reloaded before the new file data and
        // fields are written into it.
        if (media.getId() != null && media.getUuid() == null)
        {
            media = mediaService.findMedia(media.getId()); // reload to grab uuid
        }
        // Content type comes from the file name and the entity fields from the arguments, with the
        // type narrowed to int, before the file data is read into the record.
        media.setMediaContentType(MediaType.getContentType(file.getName()));
        media.setEntityId(entityId);
        media.setEntityType((int) entityType);
        ms.readMediaDataFromFilepath(file.getAbsolutePath(), media);

        // A record without an id is inserted and one with an id, such as the media found by
        // uploadMedia, is updated, both with SyncOption.SYNC.
        if (media.getId() == null) // insert new
        {
            mediaService.addMedia(media, SyncOption.SYNC);
            mediaService.findMedia(mediaService.getMediaMaxId());
        } else // update existing
        {
            mediaService.updateMedia(media, SyncOption.SYNC);
        }

        // Each editor is refreshed in its own way so that the new media shows; any other editor,
        // or null, gets no refresh.
        if (editor instanceof RecipeEditor)
        {
            ((RecipeEditor) editor).refreshPreview(false);
            ((RecipeEditor) editor).loadRecipeImage();
        } else if (editor instanceof ChapterEditor)
        {
            ((ChapterEditor) editor).updateBrowserUrl();
        } else if (editor instanceof CookBookEditor)
        {
            ((CookBookEditor) editor).refreshPreview();
        } else if (editor instanceof CategoryEditor)
        {
            ((CategoryEditor) editor).refreshBrowser();
        }
    }

    /**
     * Remove multimedia from content
     *
     */
    public static void removeMedia(MediaType mediaType)
    {
        // Cleared for the same reason as in uploadMedia, since the static flag keeps its last
        // value.
        entityUnsaved = false;

        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // When the bookshelf view is open, its first selected element is the default target.
        bookshelfView = (BookshelfView) page.findView("com.taldelin.dralevia.ui.views.bookshelfView");
        Object obj = null;
        if (bookshelfView != null)
        {
            ISelection sel = bookshelfView.getViewer().getSelection();
            // The selection is cast to IStructuredSelection, and an empty selection gives null.
            obj = ((IStructuredSelection) sel).getFirstElement();
        }

        Image image = PluginActivator.getDefault().getImage("app");

        // The editor comes from the bookshelf view's page when that view is found, otherwise from
        // the active page.
        IEditorPart editor = (bookshelfView != null ? bookshelfView.getSite().getPage() : page).getActiveEditor();
        // A multi-page cookbook editor is unwrapped to its active inner editor, which the
        // instanceof checks below expect.
        if (editor != null && editor instanceof AbstractCookBookEditor)
        {
            editor = ((AbstractCookBookEditor) editor).getActiveEditor();
        }

        // An open editor of a known kind overrides the tree selection, so removal targets what is
        // being edited.
        if (editor != null)
        {
            if (editor instanceof RecipeEditor)
            {
                RecipeEditorInput recipeInput = (RecipeEditorInput) editor.getEditorInput();
                obj = recipeInput.getRecipe();
            } else if (editor instanceof CookBookEditor)
            {
                CookBookEditorInput cookbookInput = (CookBookEditorInput) editor.getEditorInput();
                obj = cookbookInput.getCookBook();
            } else if (editor instanceof ChapterEditor)
            {
                ChapterEditorInput chapterInput = (ChapterEditorInput) editor.getEditorInput();
                obj = chapterInput.getFolder();
            } else if (editor instanceof CategoryEditor)
            {
                CategoryEditorInput categoryInput = (CategoryEditorInput) editor.getEditorInput();
                obj = categoryInput.getCategory();
            }
        }

        // A null, String or Menu target has nothing to remove.
        if (!isContentObject(obj))
        {
            NotificationService.getInstance().showInfo(
                    AppMessages.getMessage("nothing.to.remove"), AppMessages.getMessage("no.multimedia"), image);
            return;
        }

        MediaService mediaService = getMediaService();
        long entityId = 0;
        long entityType = 0;
        // Same id and type resolution as in uploadMedia; an entity without an id sets
        // entityUnsaved and keeps id 0.
        if (obj instanceof CookBook)
        {
        	CookBook cookBook = (CookBook) obj;
            if (cookBook.getId() != null)
            {
                entityId = cookBook.getId();
            } else
            {
                entityUnsaved = true;
            }
            entityType = EntityType.getTypeId(EntityType.COOKBOOK);
        } else if (obj instanceof Category)
        {
        	Category category = (Category) obj;
            if (category.getId() != null)
            {
                entityId = category.getId();
            } else
            {
                entityUnsaved = true;
            }
            entityType = EntityType.getTypeId(EntityType.CATEGORY);
        } else if (obj instanceof Folder)
        {
            Folder folder = (Folder) obj;
            if (folder.getId() != null)
            {
                entityId = folder.getId();
            } else
            {
                entityUnsaved = true;
            }
            entityType = EntityType.getTypeId(EntityType.CHAPTER);
        } else if (obj instanceof RecipeDescriptor)
        {
            RecipeDescriptor recipe = (RecipeDescriptor) obj;
            if (recipe.getId() != null)
            {
                entityId = recipe.getId();
            } else
            {
                entityUnsaved = true;
            }
            entityType = EntityType.getTypeId(EntityType.RECIPE);
        }

        // The stored media is looked up even for an unsaved entity, but it is only used when
        // entityUnsaved is false.
        Media media = null;
        switch (mediaType)
        {
        case IMAGE:
            media = mediaService.findImage(entityId, entityType);
            break;
        case VIDEO:
            media = mediaService.findVideo(entityId, entityType);
            break;
        case AUDIO:
            media = mediaService.findAudio(entityId, entityType);
            break;
        }

        // A saved entity with stored media has it deleted and its editor refreshed; a saved entity
        // without media gets no message.
        if (!entityUnsaved && media != null)
        {
            mediaService.deleteMedia(media, SyncOption.SYNC);
            if (editor instanceof RecipeEditor)
            {
                ((RecipeEditor) editor).refreshPreview(false);
                // only a removed photo leaves the form without one
                if (mediaType == MediaType.IMAGE)
                {
                    ((RecipeEditor) editor).clearImage();
                }
            } else if (editor instanceof ChapterEditor)
            {
                ((ChapterEditor) editor).updateBrowserUrl();
            } else if (editor instanceof CookBookEditor)
            {
                ((CookBookEditor) editor).refreshPreview();
            } else if (editor instanceof CategoryEditor)
            {
                ((CategoryEditor) editor).refreshBrowser();
            }
        } else if (entityUnsaved)
        {
            // For an unsaved entity the editor drops its pending path, and a false result makes
            // the user be told that no media of that type is set.
            if (editor instanceof RecipeEditor)
            {
                if (((RecipeEditor) editor).clearMedia(mediaType))
                {
                    if (mediaType == MediaType.IMAGE)
                    {
                        ((RecipeEditor) editor).clearImage();
                    }
                } else
                {
                    NotificationService.getInstance().showInfo(
                            AppMessages.getMessage("dralevia.recipe"), AppMessages.getMessage("media.not.available", mediaType.name()),
                            image);
                }
            } else if (editor instanceof ChapterEditor)
            {
                if (!((ChapterEditor) editor).clearMediaPath(mediaType))
                {
                    NotificationService.getInstance().showInfo(
                            AppMessages.getMessage("dralevia.recipe"), AppMessages.getMessage("media.not.available", mediaType.name()),
                            image);
                }
            } else if (editor instanceof CategoryEditor)
            {
                if (!((CategoryEditor) editor).clearMediaPath(mediaType))
                {
                    NotificationService.getInstance().showInfo(
                            AppMessages.getMessage("dralevia.recipe"), AppMessages.getMessage("media.not.available", mediaType.name()),
                            image);
                }
            } else if (editor instanceof CookBookEditor)
            {
                if (!((CookBookEditor) editor).clearMediaPath(mediaType))
                {
                    NotificationService.getInstance().showInfo(
                            AppMessages.getMessage("dralevia.recipe"), AppMessages.getMessage("media.not.available", mediaType.name()),
                            image);
                }
            }
        }
    }

    /**
     * Fetches the media service from the shared ServiceFactory instance on each call.
     */
    private static MediaService getMediaService()
    {
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        MediaService mediaService = serviceFactory.getMediaService();
        return mediaService;
    }

    /**
     * Any object other than null, a String or a Menu counts as content, including types that none
     * of the entity branches handle.
     */
    private static boolean isContentObject(Object obj)
    {
        if ((obj == null) || (obj instanceof String) || (obj instanceof Menu))
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Only .jpg, .jpeg, .bmp, .gif and .png pass, in any case; the extension starts at the last
     * dot, so "photo.tar.PNG" gives ".png" and a name without a dot fails.
     */
    private static boolean isImageFile(String fileName)
    {
        int dot = fileName.lastIndexOf(".");
        if (dot < 0)
        {
            return false;
        }
        String lfn = fileName.substring(dot).toLowerCase();
        if (lfn.equals(".jpg") || lfn.equals(".jpeg") || lfn.equals(".bmp") || lfn.equals(".gif")
                || lfn.equals(".png"))
        {
            return true;
        } else
        {
            return false;
        }
    }
    
    /**
     * Assigned and read only in removeMedia.
     */
    private static BookshelfView bookshelfView;
    /**
     * True when the target entity has no id yet; shared by uploadMedia and removeMedia and reset
     * at the start of each.
     */
    private static boolean entityUnsaved = false;
}
