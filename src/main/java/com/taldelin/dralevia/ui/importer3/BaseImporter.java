/*
 * Shared base for importers that links a background import job to the Eclipse workbench UI.
 * Progress calls feed a SubMonitor chain that setProgress builds, so setProgress must come first.
 * Dialogs and pickers run on the UI thread through Display.syncExec and pass their answers back
 * through the fields result, dialogResult, selectedCookBook and currentFolder, which the calling
 * method reads after the dialog closes. Saving a cookbook, chapter or recipe first binds a theme
 * to it from temporary import data, then moves its temporary image, audio and video into media
 * records. Small key/value lookups are kept in two properties files under the workspace data
 * folder.
 */
package com.taldelin.dralevia.ui.importer3;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.model.ThemeSource;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.core.service.ThemeUpdateService;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.MediaSupport;
import com.taldelin.dralevia.core.support.ThemeFileSupport;
import com.taldelin.dralevia.core.util.PropertiesUtil;
import com.dralevia.ui.FileContentReader;
import com.dralevia.ui.MediaType2;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditorInput;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.importer.ImportDescriptor;
import com.taldelin.dralevia.ui.importer.ImportView;
import com.taldelin.dralevia.ui.importer.ListAction;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public abstract class BaseImporter implements ImportView, IRunnableWithProgress {

	/**
	 * Reports the workbench preference MemorizeData as the busy flag; the value comes only from
	 * that preference and not from any import state.
	 */
	@Override
    public final boolean isBusy() {
		IPreferenceStore uiPrefs = PlatformUI.getPreferenceStore();
		boolean cacheData = uiPrefs.getBoolean("MemorizeData");
		return cacheData;
	}

	/**
	 * Set by subclasses before progress methods run; when it is null, setProgress, setMaxProgress
	 * and showRecipes skip progress reporting.
	 */
	protected IProgressMonitor progressMonitor = null;
	/**
	 * Label passed to beginTask; showMessage replaces it with the latest message.
	 */
	protected String taskName = "Importing...";

	/**
	 * Built by setProgress; showMessage and showError use taskMonitor directly, so they need
	 * setProgress to have run with a monitor first.
	 */
	private SubMonitor rootMonitor = null;
	private SubMonitor taskMonitor = null;
	
	/**
	 * Return code of the last ingredient dialog, written on the UI thread by MessageDialogTask or
	 * PromptDialogTask and used as an index into ListAction.allValues().
	 */
	protected int result = -1;
	/**
	 * Index into ImportDescriptor.allValues(), written by AddToBookPrompt during findDescriptor.
	 */
	protected int dialogResult = 0;
	
	private String currentPath = "";
	private String targetPath = "";
	
	/**
	 * Filled by CookBookPickerTask and cleared before each pick, so a cancelled dialog yields
	 * null.
	 */
	protected CookBook selectedCookBook = null;
	/**
	 * Filled by FolderPickerTask, or null after a cancelled pick; getCurrentCookBook derives the
	 * book from it.
	 */
	protected Folder currentFolder = null;
	
	/**
	 * Paths relative to FileLocations.WORKSPACE_FOLDER_PATH; the units file backs setProperty and
	 * getAttribute, and the ingredients file backs addProperty and getProperty2.
	 */
	private static final String UNITS_FILE_PATH = "data" + File.separator + "unitsm.properties";
	private static final String INGREDIENTS_FILE_PATH = "data" + File.separator + "ingredientsm.properties";

	
	/**
	 * Empty here; subclasses that run the import override it.
	 */
	public void run(IProgressMonitor monitor) {
	}

	@Override
    public final void setProgress(int max) {
		// Each call restarts progress: the whole max goes to one child monitor, and every
		// setMaxProgress call then uses up one unit, so max should equal the number of steps
		// reported, e.g. max 50 for 50 saved items.
		if (progressMonitor != null){
			progressMonitor.beginTask(taskName, max);
			rootMonitor = SubMonitor.convert(progressMonitor, max);
			taskMonitor = rootMonitor.newChild(max).setWorkRemaining(max);
		}
	}

	@Override
    public final void showMessage(String message) {
		// Kept as taskName as well, so a later setProgress starts its task with this message.
		taskName = message;
		taskMonitor.setTaskName(message);
	}
	
	@Override
    public final void showError(String message) {
		// Shown like a status message, but unlike showMessage it leaves taskName unchanged.
		taskMonitor.setTaskName(message);
	}
	
	@Override
    public final void setMaxProgress(int current) {
		// The argument is ignored; each call advances progress by exactly one unit.
		if (progressMonitor != null){
			taskMonitor.worked(1);
		}
	}
	
	@Override
	public final Folder getCurrentFolder() {
		return currentFolder;
	}

	@Override
	public final CookBook getCurrentCookBook() {
		// Without a current folder there is no book to look up, so null is returned.
		if(this.currentFolder != null) { 
			FolderService srv = ServiceFactory.getInstance().getFolderService(); 
			return srv.findCookBookForFolder(currentFolder.getId());
		}
		return null;
	}
	
	@Override
	public final void showRecipes(List<CookBook> books, Folder currentFolder,
			RecipeDescriptor currentRecipe, Menu currentMenu, int impactUpdate) {
		if (progressMonitor != null){
			progressMonitor.setTaskName("Refreshing Bookshelf");			
		}
		// asyncExec queues the refresh and returns at once, so done() below runs before the
		// bookshelf has actually been refreshed.
		Display.getDefault().asyncExec(
				new RefreshBookshelfTask(this, books, impactUpdate, currentFolder,
						currentRecipe, currentMenu));
		if (progressMonitor != null){
			progressMonitor.done();			
		}
	}
	
	/**
	 * Resets the active editor to its first tab when it shows the same cookbook or chapter as
	 * descr; any other editor, or one whose entity has no id yet, is left alone. descr needs a
	 * non-null id when the ids are compared.
	 */
	protected static void refreshOpenEditor(Descriptor descr){
		IEditorPart part = ActiveContentHelper.getActiveEditor3(true);
		if (part == null)
			return;
		if (descr instanceof CookBook) {
			if (! (part instanceof CookBookEditor))
				return;
			CookBookEditor cookBookEditor = (CookBookEditor) part;
			IEditorInput input = cookBookEditor.getEditorInput();
			CookBookEditorInput cbEditorInput = (CookBookEditorInput) input;
			CookBook book = cbEditorInput.getCookBook();
			if (book.getId() != null){
				if (book.getId().longValue() == descr.getId().longValue()){
					cookBookEditor.selectTab(0);
				}
			}
		} else if (descr instanceof Folder) {
			if (! (part instanceof ChapterEditor))
				return;
			ChapterEditor chapterEditor = (ChapterEditor) part;
			IEditorInput input = chapterEditor.getEditorInput();
			ChapterEditorInput cbEditorInput = (ChapterEditorInput) input;
			Folder folder = cbEditorInput.getFolder();
			if (folder.getId() != null){
				if (folder.getId().longValue() == descr.getId().longValue()){
					chapterEditor.selectTab(0);
				}
			}
		}
	}
	

	@Override
    public final ListAction loadRecipe(String message) {
		// syncExec blocks until the dialog closes, so result already holds the dialog's return
		// code when it is used; for example, a return code of 2 selects the third ListAction.
		MessageDialogTask runnable = new MessageDialogTask(this, message);
		Display.getDefault().syncExec(runnable);
		return ListAction.allValues()[result];
	}

	@Override
    public final ListAction loadFolder(String message) {
		// Same flow as loadRecipe, but with the prompt form.
		PromptDialogTask runnable = new PromptDialogTask(this, message);
		Display.getDefault().syncExec(runnable);
		return ListAction.allValues()[result];
	}
	
	@Override
    public final String getCurrentPath() {
		return this.currentPath;
	}
	
	public final void setSourcePath(String path) {
		this.currentPath = path;
	}
	
	@Override
    public final String getTargetPath() {
		return this.targetPath;
	}
	
	public final void setTargetPath(String path) {
		this.targetPath = path;
	}

	@Override
    public final void addProperty(String name, String value){
		writePropertyToFile(name, value, INGREDIENTS_FILE_PATH);
	}

	@Override
    public final void setProperty(String name, String value){
		writePropertyToFile(name, value, UNITS_FILE_PATH);
	}

	@Override
	public final String getProperty2(String name){
		return readPropertyFromFile(name, INGREDIENTS_FILE_PATH);
	}

	@Override
	public final String getAttribute(String name) {
		return readPropertyFromFile(name, UNITS_FILE_PATH);
	}

	private static void writePropertyToFile(String name, String value, String fileName){
		// The relative data path is appended directly to the workspace path, so that path must end
		// with a separator.
		File f = new File(com.taldelin.dralevia.core.support.FileLocations.WORKSPACE_FOLDER_PATH 
				+ fileName);
		try {
			// IO failures are only printed; the caller gets no signal that the value was not
			// stored.
			PropertiesUtil.writeProperty(f, name, value, true);
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}
			
	private static String readPropertyFromFile(String name, String fileName){
		String value = null;
		File f = new File(com.taldelin.dralevia.core.support.FileLocations.WORKSPACE_FOLDER_PATH 
				+ fileName);
		try {
			Properties props = PropertiesUtil.readProperties(f);
			value = props.getProperty(name);
		} catch (IOException e) { 
			e.printStackTrace();
		}
		// Missing keys and unreadable files both yield the empty string, never null.
		return (value != null ? value : ""); 
	}

	@Override
    public final CookBook getDefaultCookBook() {
		// Cleared so that a cancelled picker returns null rather than a book from an earlier call.
		selectedCookBook = null;
		Display.getDefault().syncExec(new CookBookPickerTask(this));
		return selectedCookBook;
	}
	
	@Override
    public final Folder getDefaultFolder() {
		selectedCookBook = null;
		// The folder picker writes currentFolder directly and sets it to null on cancel, so its
		// answer replaces whatever folder was current.
		Display.getDefault().syncExec(new FolderPickerTask(this));
		return currentFolder;
	}

	@Override
    public final ImportDescriptor findDescriptor(String bookName) {
		String message = "The book that you are trying to import, " + 
			bookName + ", already exists.\n" + 
			"You can add new recipes to the existing book or create a new book altogether.\n\n" +
			"Would you like to add to the existing book?";
		// Blocks until the prompt closes; dialogResult then indexes ImportDescriptor.allValues().
		Display.getDefault().syncExec(new AddToBookPrompt(this, message));
		return ImportDescriptor.allValues()[dialogResult];
	}
	
	@Override
    public final void saveCookBook(CookBook book, long defaultTempId) {
		// The entity-type code is the MediaType2 ordinal plus one, the same code that
		// saveDescriptor compares against and that the temp media lookups use. Theme binding runs
		// before media copying, and the entity id must already be set because it becomes the owner
		// of the copied media.
		this.saveDescriptor(Long.valueOf(defaultTempId), book, MediaType2.COOKBOOK.ordinal() + 1);
		this.copyTempMediaToEntity(book.getId(), defaultTempId, MediaType2.COOKBOOK.ordinal() + 1);
	}
	
	@Override
    public final void saveFolder(Folder folder, long defaultTempId) {
		this.saveDescriptor(Long.valueOf(defaultTempId), folder, MediaType2.CHAPTER.ordinal() + 1);
		this.copyTempMediaToEntity(folder.getId(), defaultTempId, MediaType2.CHAPTER.ordinal() + 1);
	}
	
	@Override
    public final void saveRecipe(Recipe recipe, long defaultTempId) {
		this.saveDescriptor(Long.valueOf(defaultTempId), recipe, MediaType2.RECIPE.ordinal() + 1);
		this.copyTempMediaToEntity(recipe.getId(), defaultTempId, MediaType2.RECIPE.ordinal() + 1);
	}
	
	/**
	 * Read by RefreshBookshelfTask to decide whether to show the import success notification.
	 */
	boolean showSuccessMessage = true;
	protected final void setShowSuccessMessage(boolean showSuccessMessage) {
		this.showSuccessMessage = showSuccessMessage;
	}

	/**
	 * Hands an imported photo, sound or video to the recipe editor as its pending media file: the
	 * stored media file when there is one, else the media's bytes written to the temp folder.
	 */
	final void addMediaToRecipe(Media media, MediaType mediaType, RecipeEditor editor) {
		if (media == null) {
			return;
		}
		// The media's stored file is preferred; bytes are written out only when no such file
		// exists and the media carries data.
		File file = media.getUuid() == null ? null : FileSupport.getMediaFile(media.getUuid());
		if ((file == null || !file.isFile()) && media.getMediaData() != null && media.getMediaData().length > 0) {
			String type = media.getMediaContentType() == null ? "" : media.getMediaContentType();
			// The extension comes from the content type's subtype, with jpeg mapped to jpg:
			// image/jpeg gives .jpg, video/mp4 gives .mp4, and a type without a slash gives no
			// extension.
			String extension = type.contains("/") ? "." + type.substring(type.indexOf('/') + 1).replace("jpeg", "jpg") : "";
			// nanoTime keeps the names distinct across media written during one import.
			file = new File(FileLocations.TEMP_FOLDER_PATH, "import_" + System.nanoTime() + extension);
			try {
				FileUtils.writeByteArrayToFile(file, media.getMediaData());
			} catch (IOException e) {
				e.printStackTrace();
				// A failed write hands nothing to the editor.
				return;
			}
		}
		if (file != null && file.isFile()) {
			editor.setMediaPath(file.getAbsolutePath(), mediaType);
		}
	}

	@Override
    public final void saveRecipeMedia(Recipe recipe, Media image, Media audio, Media video) {
		// Runs on the UI thread and waits for RecipeEditorOpener to finish.
		Display.getDefault().syncExec(new RecipeEditorOpener(this,
				recipe,
				image,
				audio,
				video));
	}
		
	/**
	 * Per-importer caches keyed by theme display name: themesSeen makes the full theme update run
	 * once per name, and previewedThemes records names whose preview was built successfully so it
	 * is not built again.
	 */
	final private List<String> themesSeen = new ArrayList<String>();
	final private List<String> previewedThemes = new ArrayList<String>();
	
	@Override
	public final void saveDescriptor(Long defaultTempId, Descriptor descriptor, long entityType) {
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();
		ThemeUpdateService themeUpdateService = ServiceFactory.getInstance().getThemeUpdateService();
		Theme theme = null;
		// Entity types other than these three codes leave theme null and fall back to the default
		// theme.
		if(entityType == MediaType2.COOKBOOK.ordinal() + 1) {
			theme = themeService.findTempCookbookTheme(defaultTempId);
		} else if(entityType == MediaType2.CHAPTER.ordinal() + 1) {
			theme = themeService.findTempChapterTheme(defaultTempId);
		} else if(entityType == MediaType2.RECIPE.ordinal() + 1) {
			theme = themeService.findTempRecipeTheme(defaultTempId);
		}
		if(theme == null) {
			Theme defaultTheme = themeService.findDefaultTheme();
			if(defaultTheme != null) {
				themeService.updateDescriptorTheme(defaultTheme.getId(), descriptor, SyncOption.SYNC);				
			}
			return;
		} else {
			// A name that was already processed counts as active, without calling updateTheme
			// again.
			boolean themeAlreadyAdded = themesSeen.contains(theme.getDisplayName());
			boolean activeTheme = false;
			if(!themeAlreadyAdded) {
				activeTheme = themeUpdateService.updateTheme(theme.getDisplayName(), null, true, null);
			} else {
				activeTheme = true;
			}
			
			if(!previewedThemes.contains(theme.getDisplayName())) {
				if(themeUpdateService.updatePreview(theme.getDisplayName(), true)) {
					previewedThemes.add(theme.getDisplayName());
				}					
			}
			if(activeTheme) {
				makeThemeVisible(theme.getDisplayName());
			}
			themesSeen.add(theme.getDisplayName());
			Theme existingTheme = themeService.getThemeByName(theme.getDisplayName());
			if(existingTheme != null && (existingTheme == null || existingTheme.isVisible()) && activeTheme) {
				themeService.updateDescriptorTheme(existingTheme.getId(), descriptor, SyncOption.SYNC);
			} else {
				if(existingTheme != null) {
					existingTheme.setThemeSource(ThemeSource.USER);
				}
				if(existingTheme != null && !existingTheme.isVisible() && 
						existingTheme.getThemeFiles() != null && !existingTheme.getThemeFiles().isEmpty()) {
					existingTheme.setVisible(true);
					themeUpdateService.updateTheme(existingTheme.getDisplayName(), null, false, null);
					makeThemeVisible(theme.getDisplayName());
					if(!previewedThemes.contains(existingTheme.getDisplayName())) {
						if(themeUpdateService.updatePreview(existingTheme.getDisplayName(), true)) {
							previewedThemes.add(existingTheme.getDisplayName());
						}					
					}					
					themeService.updateDescriptorTheme(existingTheme.getId(), descriptor, SyncOption.SYNC);
					// If the imported theme was active, the revived theme is enough; otherwise a
					// theme is still rebuilt from the temporary files below.
					if(activeTheme) {
						return;
					}
				}
				Theme tempTheme = new Theme();
				tempTheme.setDefaultTheme(false);
				tempTheme.setDisplayName(theme.getDisplayName());
				tempTheme.setThemeSource(ThemeSource.USER);
				tempTheme.setVisible(true);
				if(existingTheme != null && !existingTheme.isVisible()) {
					tempTheme.setId(existingTheme.getId());
				}
				List<ThemeFile> themeFiles = new ArrayList();
				// Temporary theme files are named with the temp theme id and an underscore as a
				// prefix, and the prefix is stripped to get the file name, e.g. id 42 and
				// 42_style.css give style.css.
				String search = theme.getId() + "_";
				for(File f : FileSupport.getTempFile().listFiles()) {
					if(f.getName().startsWith(search)) {
						// Directories and hidden files that carry the prefix are skipped.
						if(!f.isFile() || f.isHidden()) {
							continue;
						}
						ThemeFile themeFile = new ThemeFile();
						themeFile.setFileName(f.getName().replace(search, ""));
						themeFile.setBinary(ThemeFileSupport.isBinary(f.getName()));
						themeFile.setContentType(ThemeFileSupport.getContentType(f.getName()));
						themeFile.setThemeName(tempTheme.getDisplayName());
						themeFile.setThemeSource(tempTheme.getThemeSource());
						// A file that fails to read is still added, without content.
						try {
							if(themeFile.isBinary()) {
								themeFile.setBinaryContent(FileUtils.readFileToByteArray(f));
							} else {
								themeFile.setTextContent(FileUtils.readFileToString(f));
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						themeFiles.add(themeFile);
					}
				}				
				tempTheme.setThemeFiles(themeFiles);
				// When a stored theme of the same name exists, its id is reused, so that theme is
				// updated in place rather than added again.
				if(existingTheme != null) {
					tempTheme.setId(existingTheme.getId());
				}
				if(tempTheme.getId() == null) {
					// For a new theme, the value returned by addTheme is used as the theme id for
					// the descriptor.
					themeService.updateDescriptorTheme(themeService.addTheme(tempTheme, SyncOption.SYNC) 
							, descriptor, SyncOption.SYNC);
				} else {
					// When the update service does not report success, the theme is saved directly
					// through the theme service.
					if(!themeUpdateService.updateTheme(tempTheme.getDisplayName(), null, true, null)) {
						themeService.updateTheme(tempTheme, SyncOption.SYNC);						
					}
					makeThemeVisible(theme.getDisplayName());
					if(!previewedThemes.contains(tempTheme.getDisplayName())) {
						if(themeUpdateService.updatePreview(tempTheme.getDisplayName(), true)) {
							previewedThemes.add(tempTheme.getDisplayName());
						}
					}					
					themeService.updateDescriptorTheme(tempTheme.getId(), descriptor, SyncOption.SYNC);
				}
			}			
		}
	}
	
	/**
	 * Names with no stored theme are ignored.
	 */
	private static void makeThemeVisible(String name) {
		ThemeService themeService = ServiceFactory.getInstance().getThemeService();
		Theme theme = themeService.getThemeByName(name);
		if(theme == null) {
			return;
		}
		
		themeService.setVisible(theme, SyncOption.SYNC);
	}
	
	/**
	 * Moves each kind of temporary media attached to tempId onto the saved entity. For each kind
	 * found, its bytes are loaded from the temp folder using the temp media id, which is why
	 * loading comes before setId(null). The id and uuid are then cleared before addMedia, and the
	 * record is added only when bytes were loaded.
	 */
	private static void copyTempMediaToEntity(long entityId, long tempId, long entityType) {
		MediaService ms = ServiceFactory.getInstance().getMediaService();
		
		Media image = ms.findTempImage(tempId, entityType);
		if(image != null) {
			image.setEntityId(entityId);
			image.setEntityType((int)entityType);
			image.setMediaType(MediaType.IMAGE);
			loadTempMediaData(image);
			image.setId(null);
			image.setUuid(null);
			if(image.getMediaData() != null) {
				ms.addMedia(image, SyncOption.SYNC);				
			}
		}
		
		Media audio = ms.findTempAudio(tempId, entityType);
		if(audio != null) {
			audio.setEntityId(entityId);
			audio.setEntityType((int)entityType);
			audio.setMediaType(MediaType.AUDIO);
			loadTempMediaData(audio);
			audio.setId(null);
			audio.setUuid(null);
			if(audio.getMediaData() != null) {
				ms.addMedia(audio, SyncOption.SYNC);
			}
		}
		
		Media video = ms.findTempVideo(tempId, entityType);
		if(video != null) {
			video.setEntityId(entityId);
			video.setEntityType((int)entityType);
			video.setMediaType(MediaType.VIDEO);
			loadTempMediaData(video);
			video.setId(null);
			video.setUuid(null);
			if(video.getMediaData() != null) {
				ms.addMedia(video, SyncOption.SYNC);
			}
		}
	}
	
	private static void loadTempMediaData(Media media) {
		// Needs a non-null id; the file's name in the temp folder is the id itself.
		String idStr = media.getId().toString();
		File f = new File(FileLocations.TEMP_FOLDER_PATH + idStr);
		MediaSupport.getInstance().readMediaDataFromFile(f, media);
	}

	// Writes the temporary media data to a file with a matching extension and shows it in the recipe editor
	static void openMediaInEditor(BaseImporter importer, Media media, MediaType type, RecipeEditor editor) {
		// The copy goes to a temp subfolder of the workspace, created here if missing, while the
		// source bytes are read from FileLocations.TEMP_FOLDER_PATH.
		File tempFolder = new File(FileLocations.WORKSPACE_FOLDER_PATH + "temp");
		if(!tempFolder.exists()) {
			tempFolder.mkdir();
		}
		// Without an id and a content type nothing is written.
		if(media != null && media.getId() != null && media.getMediaContentType() != null) {
			// For example, id 17 with image/png becomes temp_17.png; a content type not listed
			// below leaves the name without an extension.
			StringBuilder path = new StringBuilder(FileLocations.WORKSPACE_FOLDER_PATH + "temp"
					+ File.separator + "temp_" + String.valueOf(media.getId()));
			String contentType = media.getMediaContentType();
			String extension = "";
			if(contentType.equalsIgnoreCase("image/bmp")) {
				extension = ".bmp";
			} else if(contentType.equalsIgnoreCase("image/jpg") || contentType.equalsIgnoreCase("image/jpeg")) {
				extension = ".jpg";
			} else if(contentType.equalsIgnoreCase("image/gif")) {
				extension = ".gif";
			} else if(contentType.equalsIgnoreCase("image/png")) {
				extension = ".png";
			} else if(contentType.equalsIgnoreCase("audio/wav")) {
				extension = ".wav";
			} else if(contentType.equalsIgnoreCase("video/mpeg")) {
				extension = ".mpg";
			} else if(contentType.equalsIgnoreCase("video/x-ms-wmv")) {
				extension = ".wmv";
			} else if(contentType.equalsIgnoreCase("video/mp4")) {
				extension = ".mp4";
			} else if(contentType.equalsIgnoreCase("video/x-m4v")) {
				extension = ".m4v";
			} else if(contentType.equalsIgnoreCase("video/quicktime")) {
				extension = ".mov";
			}
			File mediaFile = new File(path.append(extension).toString());
			// Any earlier copy for the same id is deleted so the bytes are written fresh.
			if(mediaFile.exists()) {
				mediaFile.delete();
			}
			if(!mediaFile.exists()) {
				try {
					mediaFile.createNewFile();
					FileOutputStream stream = new FileOutputStream(mediaFile);
					stream.write(FileContentReader.readBytes(
							new File(FileLocations.TEMP_FOLDER_PATH + String.valueOf(media.getId()))));
					stream.close();
					// The editor gets the path only after the bytes are written; an IO error
					// leaves the editor unchanged.
					editor.setMediaFile(mediaFile.getAbsolutePath(), type);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
