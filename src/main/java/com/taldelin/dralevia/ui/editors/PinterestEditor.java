package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.model.ProblemPin;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.ProblemPinService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.support.MediaSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.pinterest4j.Pin;
import com.taldelin.dralevia.ui.cloudsync.SyncUiController;
import com.taldelin.dralevia.ui.importer2.RecipeCapture;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.sorting.ContentTitleComparator;
import com.taldelin.dralevia.ui.support2.CaptureLimits;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Editor that imports recipes from a list of Pinterest pins.
 */
public class PinterestEditor extends EditorPart implements IPartListener2, ISaveablePart2 {
    List<Pin> pins = null;
    private List<CookBook> cookBooks = null;
    ProgressBar progressBar = null;
    Browser browser = null;
    int pinIndex = 0;
    Pin currentPin = null;
    Label statusLabel = null;
    private boolean dirty = false;
    private Button cancelButton = null;
    public static boolean editorOpen = false;
    boolean autoCapture = false;
    boolean awaitingInit = false;
    Timer timer = null;
    long lastCaptureTime = 0L;
    PinterestIdleTimer captureTask = null;
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    String progressFormat = "Importing Pinterest Recipe {0} of {1}";
    
    /** 
     * Nothing to save, but it is expected that all editors implement doSave, so we just do nothing
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    /** 
     * Nothing to save, but it is expected that all editors implement doSave, so we just do nothing
     */
    @Override
    public void doSaveAs() {
    }

    /** 
     * Initialize the editor
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
        setPartName(AppMessages.getMessage("capturing.pins"));
        pins = ((PinterestEditorInput)getEditorInput()).getPins();
        cookBooks = ((PinterestEditorInput)getEditorInput()).getCookBooks();
        dirty = false;
        {
            autoCapture = ((PinterestEditorInput)getEditorInput()).getAutoCapture();
        	awaitingInit = true;
        }
        getSite().getPage().addPartListener(this);
    }

    @Override
    public void dispose() {
        getSite().getPage().removePartListener(this);
        super.dispose();
    }

    /**
     * Getter for dirty flag
     */
    @Override
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Return false always
     */
    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }
    
    /**
     * Create parts
     */
    @Override
    public void createPartControl(final Composite parent)  {
        // create main composite
        final Composite main = new Composite(parent,SWT.BORDER);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        main.setLayout(layout);
        GridData gridDataBordered = new GridData (GridData.FILL_BOTH);
        gridDataBordered.grabExcessHorizontalSpace = true;
        gridDataBordered.grabExcessVerticalSpace = true;
        parent.setLayoutData(gridDataBordered);
        main.setLayoutData(gridDataBordered);
        
        // create composite for centering
        final Composite center = new Composite(main, SWT.NONE);
        GridLayout centerLayout = new GridLayout();
        centerLayout.numColumns = 1;
        center.setLayout(centerLayout);
        center.setLayoutData (new GridData(SWT.CENTER, SWT.CENTER, true,  true));
        
        // status label
        statusLabel = new Label(center, SWT.WRAP);
        statusLabel.setText("");
        statusLabel.setLayoutData (new GridData(SWT.CENTER, SWT.NONE, true,  false));
        
        // progress bar
        progressBar = new ProgressBar(center, SWT.HORIZONTAL);
        GridData pgd = new GridData ();
        pgd.heightHint = 30;
        pgd.widthHint = 400;
        pgd.verticalIndent = 30;
        progressBar.setMinimum(0);
        progressBar.setLayoutData (pgd);
        
        // Use this browser control to load the various Pinterest pins that we are parsing
        // On Windows use the Mozilla browser
        browser = new Browser(center, PlatformSupport.isWin() ? SWT.MOZILLA : SWT.NONE);
        GridData gdb = new GridData (GridData.FILL_HORIZONTAL);
        gdb.heightHint = 1;
        browser.setLayoutData (gdb);
        
        // cancel button
        cancelButton = new Button(center, SWT.PUSH);
        cancelButton.setText(ButtonMessages.getMessage("cancel"));
        GridData gd = new GridData (GridData.HORIZONTAL_ALIGN_END);
        gd.heightHint = 30;
        cancelButton.setLayoutData (gd);
        cancelButton.addSelectionListener(new PinterestSelectionListener(this));
        
        // load pages with JavaScript disabled
        browser.setJavascriptEnabled(false);
        browser.addLocationListener(new PinterestLocationListener(this));
    }

    /**
     * Capture the recipe found at this pin link URL
     * 
     * @param pin the pin to be captured
     * @return return true for success or false for failure
     */
    protected final boolean captureRecipe(final Pin pin) {
        // The log line runs before the null checks, so a null pin or link prints "Capturing: null"
        // and then returns false.
        final String pinURL = (pin == null) ? null : pin.getLink();
        System.out.println("Capturing: " + pinURL);
        if (pin==null || pinURL==null || pinURL.isEmpty()) {
            return false;
        }
        try {
            // parse the recipe from the page at the pin link
            final Recipe r = RecipeCapture.fetchRecipe(pinURL);
            if (r == null) {
                System.out.println("Recipe null for: " + pinURL);
                return false;
            }
            // A missing, blank or URL-shaped title is replaced first by the page's HTML title, and
            // if fetching the page fails, by the pin description.
            if(r != null && ((r.getTitle() == null) || r.getTitle().trim().isEmpty() || r.getTitle().equals(pinURL))){
                // fall back to the page title, or the pin description if the page can't be read
                String title = pin.getDescription();
            	
                // This fetch waits at most 4 seconds; any failure is swallowed so the pin
                // description stays as the title.
                try {
                    Document d = Jsoup.connect(pinURL)
                        	.followRedirects(true)
                            .header("User-Agent","Mozilla/4.0")
                            .timeout(4000)
                            .get();
                    title = d.title();
                
                }catch (Exception e) {
                	
                }
                r.setTitle(title);
            	}
            	
			// The title is made unique within the pin's chapter before the recipe is created, so
			// two pins with the same title land as "Soup" and "Soup 0".
			String title = uniqueRecipeName(r.getTitle(), pin.getChapterId());
            if ((title == null) || title.isEmpty()) {
                return false;
            }
            
            // Create the recipe in the pin's chapter
            RecipeService dao = ServiceFactory.getInstance().getRecipeService();
            FolderService cdao = ServiceFactory.getInstance().getFolderService();
            r.setTitle(title);

            Recipe rec = new Recipe();
            rec.setTitle(r.getTitle());
            rec.setExternalId(pin.getId());
            rec.setDescription(r.getDescription());
            // An empty chapter keeps ordinal 0; computeDisplayOrdinal is only asked when there are
            // siblings to place the recipe among.
            double ordinal = 0;
            List<RecipeDescriptor> cbRDs = dao.getRecipeDescriptorsByParentId(pin.getChapterId());
            if (cbRDs.size()!=0){
                ordinal = computeDisplayOrdinal(rec.getTitle() , pin.getChapterId());
            }
            rec.setDisplayOrdinal(ordinal);
            rec.setServes(r.getServes());
            rec.setCookTime((r.getCookTime() == null) ? 0 : r.getCookTime());
            rec.setCookTimeString(r.getCookTimeString());
            rec.setPrepTime((r.getPrepTime() == null) ? 0 : r.getPrepTime());
            rec.setPrepTimeString(r.getPrepTimeString());
            rec.setYield(r.getYield());
            rec.setInstructions(r.getInstructions());
            rec.setRank(r.getRank());
            // Units and foods not found by name are dropped from the ingredients so the created
            // recipe only references known entries.
            if ((r.getIngredients() != null) && (r.getIngredients().size() > 0)) {
                clearUnknownIngredientRefs(r.getIngredients());
            }
            rec.setIngredients(r.getIngredients());
            rec.setShareState(ShareState.SHARED);
            rec.setPublishState(PublishState.SHARED);
            // The recipe must be created first, because the image media below is keyed to the new
            // recipe's id.
            rec = dao.createRecipe(rec, cdao.findFolder(pin.getChapterId()), SyncOption.SYNC);

            // download the image if we have one
            if ((r.getImageurl() == null) && (pin.getImageURL() != null)) {
                r.setImageurl(pin.getImageURL());
            }
            if ((r.getImageurl() != null) && (!r.getImageurl().isEmpty())) {
                com.taldelin.dralevia.core.model.Recipe srec = rec; 
                String imageurl = r.getImageurl();
                MediaService service = ServiceFactory.getInstance().getMediaService();
                try {
                    Media mediaTable = new Media();
                    mediaTable.setMediaType(MediaType.IMAGE);
                    mediaTable.setMediaData(null);
                    mediaTable.setMediaContentType(MediaType.getContentType(".jpg"));
                    mediaTable.setEntityId(srec.getId());
                    // Entity type 4 marks the media as belonging to a recipe entity, with the
                    // recipe id set above.
                    mediaTable.setEntityType(4);
                    MediaSupport.getInstance().readMediaDataFromUrl(imageurl, mediaTable);
                    // Media is only stored when the download produced data; a failed image
                    // download leaves the recipe in place and still counts as success.
                    if (mediaTable.getMediaData() != null) {
                        service.addMedia(mediaTable, SyncOption.SYNC);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } catch (Exception ex) {
            System.out.println("Exception while capturing: " + pinURL);
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Clear any unknown foods or units from the ingredients
     */
    private static void clearUnknownIngredientRefs(Collection<Ingredient> ingredients) {
        IngredientService ingService = com.taldelin.dralevia.core.service.ServiceFactory.getInstance().getIngredientService();
        UnitsService untService = com.taldelin.dralevia.core.service.ServiceFactory.getInstance().getUnitsService();
        for (Ingredient ing : ingredients) {
            // Assumes every ingredient has a non-null amount; a null amount throws and aborts the
            // capture of this pin.
            Unit unit = ing.getAmount().getUnit();
            if ((unit != null) && (unit.getName() != null) && (!unit.getName().isEmpty())) {
                List<Unit> u = untService.findUnitByName(unit.getName());
                if (u.size() == 0) {
                    ing.getAmount().setUnit(null);
                }
            }
            Food food = ing.getFood();
            if ((food != null) && (food.getName() != null) && (!food.getName().isEmpty())) {
                List<Food> f = ingService.findFoodByName(food.getName());
                if (f.size() == 0) {
                    ing.setFood(null);
                }
            }
        }
    }
    
    /**
     * Get the next pin for capture from the Pinterest account
     * 
     * @param captureNext flag passed to the capture limit check
     * @param bgLoad flag indicating whether or not we're called from a background thread
     * @param rpt flag passed to the UI update run before the search
     * @return returns the pin
     */
    final Pin nextPin(boolean captureNext, boolean bgLoad, final boolean rpt) {
        Pin retVal = null;
        // Runs on the UI thread and blocks until done, so the retry state is updated before the
        // capture limit check.
        Display.getDefault().syncExec(new PinterestRetryRunnable(this, rpt));
        // Returning null here ends the capture run when the capture limit is reached, even if pins
        // remain.
        if (!CaptureLimits.allowCapture(!((PinterestEditorInput)getEditorInput()).getSingleImport(), captureNext, false)) {
            return null;
        }
        if ((pins != null) && (!pins.isEmpty())) {
            // Skips pins until one is accepted; every skipped pin advances both pinIndex and the
            // progress bar, so they stay in step.
            while ((retVal == null) && (pinIndex < pins.size())) {
                final Pin pin = pins.get(pinIndex);
                // Background callers must hop to the UI thread to touch widgets; UI-thread callers
                // update the label directly.
                if (bgLoad) {
                	// Now on each new display update the counter label using this thread safe way within the SWT UI thread
                    Display.getDefault().syncExec(new PinterestCounterRunnable(this));
                }else{
                    statusLabel.setText(MessageFormat.format(progressFormat, pinIndex+1,pins.size()));
                    statusLabel.setLayoutData(new GridData (SWT.CENTER, SWT.NONE, true,  false));
                    statusLabel.getParent().layout(true);
                }
                // Only links containing "/r/pin" are treated as capturable; anything else,
                // including a null pin, is skipped.
                if ((pin != null) && (pin.getLink() != null) && (pin.getLink().contains("/r/pin"))) {
                    try {
                        retVal = pin; // take it assuming its ok
                        if (pin != null) {
                            // Dont do again if recipe already captured for this pin
                            RecipeDescriptor rd = ServiceFactory.getInstance().getRecipeService().findRecipeDescriptorByExternalId(pin.getId());
                            // A recipe already stored with this pin's id as its external id means
                            // the pin was captured before, so it is skipped.
                            if (rd != null) {
                                retVal = null;  // didn't want it anyway
                                pinIndex++;
                                if (bgLoad) {
                                    advanceProgress();
                                }else {
                                    progressBar.setSelection(progressBar.getSelection()+1);
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        retVal = null;  // didn't want it anyway
                        if (bgLoad) {
                            advanceProgress();
                        }
                        else {
                            progressBar.setSelection(progressBar.getSelection()+1);
                        }
                        pinIndex++;
                    }
                }
                else {
                    String s = "BadPin";
                    if (pin != null) {
                        s = pin.getLink();
                    }
                    retVal = null;  // didn't want it anyway
                    if (bgLoad) {
                        advanceProgress();
                    }
                    else {
                        progressBar.setSelection(progressBar.getSelection()+1);
                    }
                    pinIndex++;
                }
            }
            // currentPin becomes null when the list is exhausted, which callers can use as the end
            // of the run.
            currentPin = retVal;
            if (retVal != null) {
                System.out.println("Pin To captured: "+retVal.getLink());
            }
        }
        return retVal;
    }
    
    /**
     * Advance the progress bar 
     */
    final void advanceProgress() {
        Display.getDefault().syncExec(new PinterestProgressRunnable(this));
    }
    
    /**
     * Required empty method
     */
    @Override
    public void setFocus() {
    }
    
    /**
     * Close the editor
     */
    final void closeEditor3() {
        dirty = false;
        // Closes through the active page, so this must run on the UI thread while a workbench
        // window is active.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        page.closeEditor(this, false);
    }
        
    /**
     * Method to return a unique name based on an input string
     * @param name original name 
     * @param cbid id of the chapter the name must be unique in
     * @return return a unique name derived from the input string
     */
    private static String uniqueRecipeName(String name, long cbid) {
        String retName = name;
        RecipeService dao = ServiceFactory.getInstance().getRecipeService();
        RecipeDescriptor d = dao.findRecipesNameForGivenChapterId(name, cbid);
        if (d == null) {
            return retName;
        }
        else if (d != null) {
            // Suffixes count from 0 and grow until the name is free: "Soup" taken gives "Soup 0",
            // then "Soup 1", and so on.
            int i = 0;
            while (d != null) {
                retName = name + " " + i;
                d = dao.findRecipesNameForGivenChapterId(retName, cbid);
                i++;
            }
        }
        return retName;
    }
    
    /**
     * Implementation of IPartListener2.activated
     */
    @Override
    public void partActivated(IWorkbenchPartReference partRef) {
        // The listener is registered on the whole page, so events for other parts are ignored by
        // id.
        if (!(partRef.getId().equals("com.taldelin.dralevia.ui.editors.PinterestEditor"))) {
            return;
        }
        // The dirty flag doubles as a started marker, so activating the editor again does not
        // start a second capture thread.
        if (dirty) {
            return;
        }
        this.dirty = true;
        this.firePropertyChange(IEditorPart.PROP_DIRTY);
        // With no pins there is nothing to import, so the editor closes as soon as it is shown.
        if ((pins == null) || (pins.isEmpty())) {
            cancelTimer();
            closeEditor3();
        }
        else if (statusLabel.isDisposed() || progressBar.isDisposed() || browser.isDisposed()) {
            return;
        }
        else {
            // One progress step per pin, matching the single increment made for each skipped or
            // captured pin.
            progressBar.setMaximum(pins.size());
            
            // fire up the capture thread
            PinterestLoadThread pltCapture = new PinterestLoadThread(this);
            pltCapture.start();
        }
    }
    
    /**
     * Implementation of IPartListener2.partBroughtToTop
     */
    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {
    }

    /**
     * Implementation of IPartListener2.partClosed
     */
    @Override
    public void partClosed(IWorkbenchPartReference partRef) {
        if (!(partRef.getId().equals("com.taldelin.dralevia.ui.editors.PinterestEditor"))) {
            return;
        }
        editorOpen = false;
        cancelTimer();
        this.firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    /**
     * Implementation of IPartListener2.partDeactivated
     */
    @Override
    public void partDeactivated(IWorkbenchPartReference partRef) {
    }
    
    /**
     * Implementation of IPartListener2.partOpened
     */
    @Override
    public void partOpened(IWorkbenchPartReference partRef) {
        if (!(partRef.getId().equals("com.taldelin.dralevia.ui.editors.PinterestEditor"))) {
            return;
        }
        editorOpen = true;
    }
    
    /**
     * Implementation of IPartListener2.partHidden
     */
    @Override
    public void partHidden(IWorkbenchPartReference partRef) {
    }

    /**
     * Implementation of IPartListener2.partVisible
     */
    @Override
    public void partVisible(IWorkbenchPartReference partRef) {
    }

    /**
     * Implementation of IPartListener2.partInputChanged
     */
    @Override
    public void partInputChanged(IWorkbenchPartReference partRef) {
    }
    
    /**
     * Implementation of ISaveablePart2.promptToSaveOnClose
     */
    @Override
    public int promptToSaveOnClose() {
        // Closing never prompts; the dirty flag only keeps the workbench treating the editor as
        // busy while capturing.
        dirty = false;
        SyncUiController.getInstance().refresh(false);
        return ISaveablePart2.NO;
    }


    /**
     * Method to compute a new displayOrdinal that we need when we add a new item to a recipe list that is being sorted by title.
     * If the chapter's recipes are not in title order they are renumbered first.
     * The new title is then placed after the last title that is less than or equal to it.
     * @param title
     * @param parentId
     * @return the display ordinal for the new recipe
     */
    private double  computeDisplayOrdinal(String title, Long parentId) {
        double rv = 0;
        List<RecipeDescriptor> rl = ServiceFactory.getInstance().getRecipeService().findRecipesByChapterId(parentId);
        // The descriptors are copied and sorted by title; if the copy's order differs from the
        // stored order, the chapter is renumbered first.
        if (rl!=null && rl.size()>0){
			List<RecipeDescriptor> list = new ArrayList<RecipeDescriptor>();
			for (int i = 0; i < rl.size(); i++) {
			   
				list.add(rl.get(i));
			}
			
if (list.size()>0){
                    java.util.Collections.sort(list, new RecipeTitleComparator(this));
                }
				
				// check whether the recipes are already in title order
				boolean inorder = true;
				for (int i = 0; i < rl.size(); i++) {
					if (rl.get(i) != list.get(i)) {
						inorder = false;
						break;
					}
				}
				
				// not in order so renumber
				if (!inorder) {
					renumberRecipes(rl,parentId);
				}
				

                // now insert at right location (ie one place ahead of title that is less than)
                int index = -1;                
                int count = 0;
                // index ends at the last recipe whose title sorts at or before the new title,
                // ignoring case.
                for (RecipeDescriptor rd : rl) {
                    // the title is lower than the title here
                    if(rd.getTitle().compareToIgnoreCase(title) <= 0) {
                        index = count;
                    }
                    count++;
                }
                
                // A title before all others goes one below the first ordinal, for example 0 when
                // the first is 1.
                if (index == -1){
                    // insert at front
                    if (rl.size()>0) {
                        return rl.get(0).getDisplayOrdinal() - 1;
                    }
                    return 1;
                }
                // After the last recipe the ordinal is last + 1, with a missing last ordinal
                // counted as 0.
                if ( index== rl.size()-1 || index >= rl.size()){
                    // insert at back
                    RecipeDescriptor last = rl.get(rl.size()-1);
                    rv = last.getDisplayOrdinal()!=null ? last.getDisplayOrdinal().doubleValue() : 0;
                    rv = rv + 1;
                }
                else{
                    // insert in middle
                    rv = (rl.get(index).getDisplayOrdinal() + rl.get(index+1).getDisplayOrdinal())/2.0;
                }
            }
        return rv;
    }

    /**
     * Sort the recipes by title and renumber them in that order
     */
    private static void renumberRecipes(List<RecipeDescriptor> list, Long parentId) {
        // Ordinals become 1, 2, 3 … in title order and each descriptor is saved with SYNC.
        java.util.Collections.sort(list, new ContentTitleComparator());
        for (RecipeDescriptor r : list) {
            r.setDisplayOrder(list.indexOf(r)+1);
            r.setDisplayOrdinal((double) (list.indexOf(r)+1));
            r.setParentId(parentId);
            ServiceFactory.getInstance().getRecipeService().updateRecipeDescriptor(r,SyncOption.SYNC);
        }
    }
    
    /**
     * Utility method to cancel the time used to init
     */
    final void cancelTimer() {
        if (timer == null) {
            return;
        }
        try {
            // Cleared after cancelling so a second call does nothing.
            timer.cancel();
            timer = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Load the url in the browser and start or restart the idle timer task
     */
    static void loadUrl(PinterestEditor editor, String url) {
        // Recording the load time lets the idle task measure how long the page has been loading.
        editor.browser.setUrl(url);
        editor.lastCaptureTime = System.currentTimeMillis();
        // The existing idle task is reused and resubmitted with the new load time rather than
        // creating another one.
        if (editor.captureTask != null) {
            editor.captureTask.setLastActivity(editor.lastCaptureTime);
            editor.executor.submit(editor.captureTask);
            return;
        }
        editor.captureTask = new PinterestIdleTimer(editor, editor.lastCaptureTime);
        editor.captureTask.start();
    }

    /**
     * Move to the next pin and start capturing it
     */
    static void captureNextPin(PinterestEditor editor, boolean repeat) {
        // The index moves past the current pin before the next capture thread starts looking.
        editor.pinIndex++;
        new PinterestFetchThread(editor, repeat).start();
    }

    /**
     * Stop capturing and close the editor
     */
    static void cancelCapture(PinterestEditor editor) {
        // The idle task is stopped before closing so it does not act on a closed editor.
        if (editor.captureTask != null) {
            editor.captureTask.clearLastActivity();
        }
        editor.closeEditor3();
        SyncUiController.getInstance().refresh(false);
        editor.cancelTimer();
    }

    static void clearAwaitingInit(PinterestEditor editor, boolean value) {
        editor.awaitingInit = false;
    }

    static void enableAutoCapture(PinterestEditor editor, boolean value) {
        editor.autoCapture = true;
    }
    
    /**
     * Static method to record a problem pin so we don't try and recapture the same problem pin in the future
     * @param editor 
     * @param pin 
     */
    static void recordProblemPin(PinterestEditor editor, Pin pin) {
        ProblemPinService dao = com.taldelin.dralevia.core.service.ServiceFactory.getInstance().getProblemPinService();
        ProblemPin rv = dao.findProblemPinById(pin.getId());
        if (rv != null) {
            // only 5 tries to import the recipe
            if (rv.getNumFailedImports().intValue() >= 5) {
                rv.setLinkDead(true);
            }
            else {
                rv.setNumFailedImports(rv.getNumFailedImports()+1);
            }
            dao.updateProblem(rv);
        }
        else {
            // The first failure creates the record with a count of 1 and the link still live.
            rv = new ProblemPin();
            rv.setId(pin.getId());
            rv.setLinkDead(false);
            rv.setNumFailedImports(1);
            dao.createProblemPin(rv);
        }
    }

    /**
     * Get the next pin from a background thread
     */
    static Pin nextPinInBackground(PinterestEditor editor, boolean captureNext, boolean bgLoad, boolean rpt) {
        // Always passes true for captureNext and bgLoad, whatever the caller gave.
        return editor.nextPin(true, true, rpt);
    }
}// end class PinterestEditor
