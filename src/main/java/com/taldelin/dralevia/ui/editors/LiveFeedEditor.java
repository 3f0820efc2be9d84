/*
 * Walks the pins of a list of boards one at a time, loads pages in a nearly hidden embedded
 * browser while a label and progress bar show how far it has got, and then rebuilds and stores the
 * aggregated live feed. init takes the pins map and board list from LiveFeedEditorInput and
 * registers the editor as a part listener. The first partActivated marks the editor dirty and
 * starts a LiveFeedFetchThread. nextPin moves the shared cursor (currentBoard, pinIndex,
 * recipeIndex), loadUrl sends a page to the browser and restarts the timeout task, and
 * startFetching(false) advances the cursor and starts a LiveFeedLoadThread. showEndOfCaptureDialog
 * hands the rebuild to a FeedUpdateThread that runs updateFeeds.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.pinterest.api.PinterestAPIPin;
import com.taldelin.dralevia.pinterest.rss.RssBoard;
import com.dralevia.ui.PinterestImportController;
import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.cloudsync.SyncUiController;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.pinterest.feed.ListFeedProcessorProvider;
import com.taldelin.dralevia.ui.pinterestfeed.PinterestFeedManager;
import com.taldelin.dralevia.ui.pinterest.feed.PinterestFeedOptions;
import com.taldelin.dralevia.ui.pinterestfeed.PinterestFeedProcessor;
import com.taldelin.dralevia.ui.pinterest.feed.PinterestPinFeedProcessor;
import com.taldelin.dralevia.ui.startpage.FeedListProvider;
import com.taldelin.dralevia.ui.startpage.FeedStorage;
import com.taldelin.dralevia.ui.startpage.dvo.DvoJsonFeedProcessor;
import com.taldelin.dralevia.ui.startpage.impl.DefaultFeedAggregator;
import com.taldelin.dralevia.ui.startpage.impl.DefaultResourceFetch;
import com.taldelin.dralevia.ui.startpage.impl.JsonAggregateFeedSerializer;
import com.taldelin.dralevia.ui.startpage.model.AggregateFeed;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;
import com.taldelin.dralevia.ui.webux.feed.FeedFileStorage;
import com.taldelin.dralevia.ui.webux.feed.PreferenceFeedListProvider;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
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
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class LiveFeedEditor extends EditorPart implements IPartListener2, ISaveablePart2 {
    
    /**
     * Board id to that board's pins, taken by reference from the editor input;
     * currentBoard.getBoardId() is the key used to look a board's list up.
     */
    Map<String, List<PinterestAPIPin>> pinsByBoard = null;
    List<RssBoard> boards = null;
    ProgressBar progressBar = null;
    Browser browser = null;
    RssBoard currentBoard = null;
    /**
     * Position within the current board's pin list; nextPin resets it to 0 each time it moves to
     * another board.
     */
    int pinIndex = 0;
    /**
     * Running count of pins stepped over across all boards; it is never reset on a board change,
     * so the status text keeps counting up.
     */
    int recipeIndex = 0;
    /**
     * Sum of the sizes of every list in pinsByBoard, computed once in init and used as the
     * progress bar maximum.
     */
    int totalPins = 0;
    PinterestAPIPin capturedPin = null;
    Label statusLabel = null;
    /**
     * Also serves as a started flag: partActivated sets it on the first activation and returns
     * early afterwards, so fetching starts only once.
     */
    private boolean dirty = false;
    private Button cancelButton = null;
    boolean promptPending = false;
    private boolean initialized = false;
    Timer timer = null;
    long lastFetchTime = 0;
    /**
     * Created on the first loadUrl call and reused afterwards; stopAll cancels it.
     */
    PinterestTimeoutThread fetchTask = null;
    /**
     * A single worker thread, so a resubmitted fetchTask runs only after any earlier submission
     * has finished.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * MessageFormat pattern: {0} is the 1-based recipe number and {1} the size of the current
     * board's pin list.
     */
    String progressFormat = "Updating the Live Recipe Feed. Fetching recipe {0} of {1}"; //$NON-NLS-1$
    FeedListProvider feedListProvider = null;
    /**
     * Static, so every editor instance reads and writes through the same storage object.
     */
    static final FeedStorage feedStorage = new FeedFileStorage();
    int capturedCount = 0;

    @Override
    public void doSave(IProgressMonitor monitor) {
        
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
        setPartName(AppMessages.getMessage("fetching.feeds")); //$NON-NLS-1$
        pinsByBoard = ((LiveFeedEditorInput)getEditorInput()).getPinsByBoard();
        boards = ((LiveFeedEditorInput)getEditorInput()).getBoards();
        dirty = false;
        // Example: boards A with 3 pins and B with 2 give totalPins 5. An id whose list is empty
        // adds 0.
        int count = 0;
        for(String boardId : pinsByBoard.keySet()) {
            count += pinsByBoard.get(boardId).size();
        }
        totalPins = count;
        // The input's fetchAllowed flag becomes the initial prompt state.
        promptPending = ((LiveFeedEditorInput)getEditorInput()).getFetchAllowed();
        initialized = true;
        feedListProvider = new PreferenceFeedListProvider();
        // Page-wide listener: it hears events for every part on the page, so each handler below
        // filters on this editor's id. dispose removes it again.
        getSite().getPage().addPartListener(this);
        capturedCount = 0;
    }

    @Override
    public void dispose() {
        getSite().getPage().removePartListener(this);
        super.dispose();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void createPartControl(Composite parent) {
        Composite top = new Composite(parent, SWT.BORDER);
        final GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        top.setLayout(layout);
        final GridData topData = new GridData(GridData.FILL_BOTH);
        topData.grabExcessHorizontalSpace = true;
        topData.grabExcessVerticalSpace = true;
        parent.setLayoutData(topData);
        top.setLayoutData(topData);
        Composite refreshPane = new Composite(top, SWT.NONE);
        final GridLayout layout2 = new GridLayout();
        layout2.numColumns = 1;
        refreshPane.setLayout(layout2);
        GridData layout2Data = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        refreshPane.setLayoutData(layout2Data);
        statusLabel = new Label(refreshPane, SWT.WRAP);
        statusLabel.setText(""); //$NON-NLS-1$
        statusLabel.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, true, false));
        progressBar = new ProgressBar(refreshPane, SWT.HORIZONTAL);
        GridData progressBarLData = new GridData();
        progressBarLData.heightHint = 30;
        progressBarLData.widthHint = 400;
        progressBarLData.verticalIndent = 30;
        progressBar.setMinimum(0);
        progressBar.setLayoutData(progressBarLData);
        // The Mozilla renderer is requested only on Windows; other platforms get the default
        // browser widget.
        int style = PlatformSupport.isWin() ? SWT.MOZILLA : SWT.NONE;
        browser = new Browser(refreshPane, style);
        GridData browserData = new GridData(GridData.FILL_HORIZONTAL);
        // A height hint of 1 keeps the browser almost invisible. It is still used to load pages,
        // and LiveFeedLocationListener reacts to its navigation.
        browserData.heightHint = 1;
        browser.setLayoutData(browserData);
        cancelButton = new Button(refreshPane, SWT.PUSH);
        cancelButton.setText(ButtonMessages.getMessage("cancel"));
        GridData cancelButtonLData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        cancelButtonLData.heightHint = 30;
        cancelButton.setLayoutData(cancelButtonLData);
        cancelButton.addSelectionListener(new LiveFeedRefreshListener(this));
        // JavaScript is turned off before the location listener is attached, so pages load without
        // running scripts.
        browser.setJavascriptEnabled(false);
        browser.addLocationListener(new LiveFeedLocationListener(this)); 
    }
    
    /**
     * Starting at currentBoard, skips forward to the first board whose list is present and
     * non-empty, and leaves currentBoard pointing at it. Example: boards [A, B, C] with A empty
     * and B holding 4 pins returns B's list with currentBoard = B. If it runs past the last board,
     * it returns that board's null or empty value. currentBoard must not be null.
     */
    final List<PinterestAPIPin> getPinsForCurrentBoard() {
        List<PinterestAPIPin> rv = pinsByBoard.get(currentBoard.getBoardId());
        while(rv==null || rv.isEmpty()) {
            int index = boards.indexOf(currentBoard);
            index++;
            if(index < boards.size()) {
                currentBoard = boards.get(index);               
            }
            else {
                break;
            }
            rv = pinsByBoard.get(currentBoard.getBoardId());
        }
        return rv;
    }
    
    final void refreshUi() {
        // syncExec runs the scroll task on the UI thread and blocks the calling thread until it
        // finishes.
        Display.getDefault().syncExec(new LiveFeedScrollTask(this));
    }


    @Override
    public void setFocus() {
        
    }
    
    final void stopAll() {
        if(fetchTask!=null) {
            fetchTask.cancel();
        }
        closeEditor2();
        cancelTimer();
    }

    final void closeEditor2() {
        dirty = false;
        // Closes through the active page of the active window. Passing false skips the save
        // prompt, and dirty is cleared first so nothing asks to save.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        page.closeEditor(LiveFeedEditor.this, false);                    
    }  

    @Override
    public void partActivated(IWorkbenchPartReference partRef) {
        // The literal must match this editor's id, or fetching never starts.
        if (!partRef.getId().equals("com.taldelin.dralevia.ui.editors.LiveFeedEditor")) { //$NON-NLS-1$
            return;
        }
        if(dirty == true) {
            return;
        }
        // Firing PROP_DIRTY makes the workbench see unsaved changes, so closing goes through
        // promptToSaveOnClose.
        dirty = true;
        firePropertyChange(ISaveablePart2.PROP_DIRTY);
        if(boards == null || boards.isEmpty()) {
            cancelTimer();
            closeEditor2();
        }
        if(pinsByBoard==null || pinsByBoard.isEmpty()) {
            cancelTimer();
            closeEditor2();
        }
        if(statusLabel.isDisposed() || progressBar.isDisposed() || browser.isDisposed()) {
            return;
        }
        // Each pin stepped over or captured advances the bar by one, so its range runs from 0 to
        // the total pin count across all boards.
        progressBar.setMaximum(totalPins);
        Thread editorThread = new LiveFeedFetchThread(this);
        editorThread.start(); // start fetching
    }

    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {
       
    }

    @Override
    public void partClosed(IWorkbenchPartReference partRef) {
        if (!partRef.getId().equals("com.taldelin.dralevia.ui.editors.LiveFeedEditor")) { //$NON-NLS-1$
            return;
        }
        // Cancels the timer and refires the dirty property once this editor itself is closed.
        cancelTimer();
        firePropertyChange(ISaveablePart2.PROP_DIRTY);
    }

    @Override
    public void partDeactivated(IWorkbenchPartReference partRef) {
        
    }

    @Override
    public void partOpened(IWorkbenchPartReference partRef) {
        if (!partRef.getId().equals("com.taldelin.dralevia.ui.editors.LiveFeedEditor")) { //$NON-NLS-1$
            return;
        }
    }

    @Override
    public void partHidden(IWorkbenchPartReference partRef) {
        
    }

    @Override
    public void partVisible(IWorkbenchPartReference partRef) {
        
    }

    @Override
    public void partInputChanged(IWorkbenchPartReference partRef) {
        
    }

    @Override
    public int promptToSaveOnClose() {
        // Answering NO lets the workbench close the editor without calling doSave; the sync view
        // is refreshed on the way out.
        dirty = false;
        SyncUiController.getInstance().refresh(false);
        return NO;
    }
    
    final void cancelTimer() {
        if(timer == null) {
            return;
        }
        try { 
            timer.cancel();
            // Nulling the field makes later calls return at once, so stopAll, closeEditor2 and
            // partClosed can all call this without harm.
            timer = null;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    final void startFetching(boolean first) {
        if(first) {
            // If the wizard has been seen, the walk is abandoned: the editor is closed, the timer
            // stopped and the first-run dialog shown instead of the login flow.
            boolean logged = PinterestImportController.hasSeenPinterestWizard();
            if(logged) { 
                stopAll();
                closeEditor2();
                cancelTimer();
                PinterestFeedManager.showFirstRunDialog();
                return;
            }
            // The prompt state is recorded both in the field and in the workbench preference store
            // before the login dialog opens.
            promptPending = true;
            IPreferenceStore prefs = PlatformUI.getPreferenceStore();
            prefs.setValue("live.feed.fetcher.prompt.status", true); //$NON-NLS-1$
            PinterestLoginDialog pat = new PinterestLoginDialog(getSite().getShell());
            pat.setCallback(new LoginDialogCallback(this, pat));
            pat.open();        
            final Browser b = pat.getBrowser();
            b.setUrl("https://api.pinterest.com/oauth/?response_type=code&redirect_uri=https://www.app-vendor.example/pinterest/api.php&client_id=YOUR_PINTEREST_CLIENT_ID&scope=read_public,write_public&state=dralevia"); //$NON-NLS-1$
            // The same kind of callback goes both to the dialog and to the save function attached
            // to the dialog's browser.
            new PatSaveFunction(b, new LoginDialogCallback(this, pat));
        }
        else {
            // nextPin leaves pinIndex on the pin it returned, so this increment moves past it
            // before the next load thread starts.
            pinIndex++;
            recipeIndex++;
            Thread editorThread = new LiveFeedLoadThread(this);
            editorThread.start(); 
        }      
    }

    // Loads the page and restarts the timeout watch for it.
    static void loadUrl(LiveFeedEditor editor, String url) {
        editor.browser.setUrl(url);
        // The time is taken right after the URL is set and becomes the timeout task's start time.
        editor.lastFetchTime = System.currentTimeMillis();
        // A task that already exists is reset and queued on the single-thread executor instead of
        // starting a second thread.
        if (editor.fetchTask != null) {
            editor.fetchTask.setStartTime(editor.lastFetchTime);
            editor.executor.submit(editor.fetchTask);
            return;
        }
        editor.fetchTask = new PinterestTimeoutThread(editor, editor.lastFetchTime);
        editor.fetchTask.start();
    }

    static void restartFetching(LiveFeedEditor editor, boolean first) {
        editor.startFetching(first);
    }

    static void fetchNext(LiveFeedEditor editor) {
        editor.startFetching(false);
    }

    static void setPromptPending(LiveFeedEditor editor, boolean pending) {
        editor.promptPending = true;
    }

    // Walks through the boards until a pin with a recipe link is found.
    static PinterestAPIPin nextPin(LiveFeedEditor editor, boolean background, boolean refresh) {
        boolean useDisplay = true;
        if (editor.boards != null && !editor.boards.isEmpty()) {
            if (editor.pinsByBoard != null && !editor.pinsByBoard.isEmpty()) {
                PinterestAPIPin pin = null;
                // Loops until a matching pin is found or the boards run out. Example: a list [p0
                // with link "x", p1 whose link contains "/r/pin"] with pinIndex 0 steps over p0
                // (progress +1, pinIndex 1, recipeIndex 1), then keeps p1 and leaves the loop with
                // pinIndex still 1.
                while (pin == null) {
                    if (editor.currentBoard == null) {
                        editor.currentBoard = editor.boards.get(0);
                    }
                    List<PinterestAPIPin> pins = editor.getPinsForCurrentBoard();
                    if (editor.pinIndex < pins.size()) {
                        pin = pins.get(editor.pinIndex);
                        if (useDisplay) {
                            // syncExec runs the status update on the UI thread and waits for it to
                            // finish.
                            Display.getDefault().syncExec(new LiveFeedStatusTask(editor));
                        } else {
                            editor.statusLabel.setText(MessageFormat.format(editor.progressFormat,
                                    Integer.valueOf(editor.recipeIndex + 1), Integer.valueOf(pins.size())));
                            editor.statusLabel.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, true, false));
                            editor.statusLabel.getParent().layout(true);
                        }
                        // A non-null pin here ends the while loop, so this continue exits with the
                        // pin kept.
                        if (pin != null && pin.getLink() != null && pin.getLink().contains("/r/pin")) { //$NON-NLS-1$
                            continue;
                        }
                        if (pin != null) {
                            pin.getLink();
                        }
                        // Pins without a matching link are dropped. Progress still advances for
                        // them, so the bar counts pins examined, not pins captured.
                        pin = null;
                        if (useDisplay) {
                            editor.refreshUi();
                        } else {
                            editor.progressBar.setSelection(editor.progressBar.getSelection() + 1);
                        }
                        editor.pinIndex++;
                        editor.recipeIndex++;
                        continue;
                    }
                    // The current board is used up. Move to the next one, or stop after the last
                    // board.
                    int index = editor.boards.indexOf(editor.currentBoard);
                    index++;
                    if (index >= editor.boards.size()) {
                        break;
                    }
                    editor.currentBoard = editor.boards.get(index);
                    // Starting the new board from its first pin. If it and every later board are
                    // empty, the walk ends with a null pin.
                    editor.pinIndex = 0;
                    List<PinterestAPIPin> nextPins = editor.getPinsForCurrentBoard();
                    if (nextPins == null || nextPins.isEmpty()) {
                        break;
                    }
                }
                // Remembered even when null, so capturedPin always reflects the latest call.
                editor.capturedPin = pin;
                if (pin != null) {
                    System.out.println("Pin To captured: " + pin.getLink()); //$NON-NLS-1$
                    editor.capturedCount++;
                }
                return pin;
            }
            return null;
        }
        return null;
    }

    static void startFeedUpdate(LiveFeedEditor editor, boolean notify) {
        new FeedUpdateThread(editor, true).start();
    }

    static void updateFeeds(LiveFeedEditor editor, boolean notify) {
        DefaultResourceFetch fetch = new DefaultResourceFetch();
        PinterestFeedOptions options = new PinterestFeedOptions();
        DefaultFeedAggregator aggregator = new DefaultFeedAggregator(3000);
        aggregator.setFeedListProvider(editor.feedListProvider);
        // The processors go into the list in this order: board pins, DVO JSON, then the
        // options-driven feed processor.
        List processors = new LinkedList<>();
        processors.add(new PinterestPinFeedProcessor(fetch, feedStorage, editor.pinsByBoard));
        processors.add(new DvoJsonFeedProcessor());
        processors.add(new PinterestFeedProcessor(fetch, feedStorage, options));
        aggregator.setFeedProcessorProvider(new ListFeedProcessorProvider(processors));
        try {
            AggregateFeed feed = aggregator.aggregateFeeds();
            String json = new JsonAggregateFeedSerializer().serialize(feed);
            // The aggregated feed is serialized to JSON and written to the shared storage before
            // any notification.
            feedStorage.writeAggregateFeed(null, json);
            // With notify false, the feed is still written but no UI task is posted.
            if (!notify) {
                return;
            }
            // asyncExec queues the task on the UI thread and returns at once, so this background
            // thread does not wait for it.
            Display.getDefault().asyncExec(new FeedUpdatedTask(editor));
        } catch (Exception ex) {
            // Any failure in aggregation, serialization or writing is printed and swallowed, so
            // FeedUpdatedTask is not posted.
            ex.printStackTrace();
        }
    }

    /**
     * Called once the pins are walked: tells the user the feeds are being refreshed and rebuilds
     * the live feed from the collected pins in the background.
     *
     * @param notify whether the user is told and the store views refreshed when the feed is written
     */
    final void showEndOfCaptureDialog(boolean notify) {
        if (notify) {
            Dialogs.getInstance().showInfo(AppMessages.getMessage("refresh.feed.title"),
                    AppMessages.getMessage("refresh.feed.msg"), PluginActivator.getDefault().getImage("app"));
        }
        startFeedUpdate(this, notify);
    }
}
