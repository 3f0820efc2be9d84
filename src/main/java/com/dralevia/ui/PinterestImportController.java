/*
 * Imports Pinterest pins into the local cookbook store for the active cloud account. Boards and
 * board sections are mapped to chapters through external ids, and cookbooks and chapters are found
 * or created for them. Pins that already have a recipe descriptor are dropped. The rest go either
 * to ResultsUpdateRunnable on the display thread or, after link-dead pins are removed, to the
 * import editor. syncPinterestBoards and importBoards reach these steps through scanBoards, while
 * importFromUrl repeats the per-board steps itself. Shared state is the lazily created singleton,
 * the static running flag and the "pinterest_boards" preference string.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.ProblemPin;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.ProblemPinService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SocialService;
import com.taldelin.dralevia.pinterest.PinterestLimitExceedListener;
import com.taldelin.dralevia.pinterest.PinterestUtil;
import com.taldelin.dralevia.pinterest.UserBoard;
import com.taldelin.dralevia.pinterest.api.PinterestAPI;
import com.taldelin.dralevia.pinterest.api.PinterestAPIBoard;
import com.taldelin.dralevia.pinterest.api.PinterestAPISection;
import com.taldelin.dralevia.pinterest.api.PinterestUser;
import com.taldelin.dralevia.pinterest4j.Pin;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestInvalidUserException;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestLimitExceedException;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchWindowAdvisor;
import com.taldelin.dralevia.ui.editors.PinterestEditor;
import com.taldelin.dralevia.ui.editors.PinterestEditorInput;
import com.taldelin.dralevia.ui.dialogs.PinterestAuthorizationDialog;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.pref.DVOPreferenceDialog;
import com.taldelin.dralevia.ui.cloudsync.CloudSyncDialog;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceNode;

/**
 * Holds no instance state; the single instance is passed to the UI runnables and to the login
 * callback adapter as the controller reference.
 */
public class PinterestImportController {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PinterestImportController instance = null;
    /**
     * MessageFormat pattern in which the doubled quote yields one literal apostrophe, so "chef42"
     * formats to "chef42's Recipes". It names the default cookbook that is searched for when the
     * Pinterest-titled one is not found.
     */
    private static String recipesTitleFormat = "{0}''s Recipes";
    /**
     * Preferred cookbook title for imported pins: it is looked up first, and it is the name used
     * when a cookbook has to be created.
     */
    private static String pinterestRecipesTitleFormat = "{0}''s Pinterest Recipes";
    /** Set while {@link #importBoards} runs. */
    private static volatile boolean running = false;

    private PinterestImportController() {
    }

    public static PinterestImportController getInstance() {
        if (instance == null) {
            instance = new PinterestImportController();
        }

        return instance;
    }

    /**
     * Collects the boards and sections that are already mapped to chapters and
     * imports any new pins from them
     */
    public final void syncPinterestBoards(boolean bShowSyncProgress, boolean bSyncImmmediate, boolean bSilent) {

        // Without an active cloud account there is no token to read, so syncing does nothing.
        CloudAccount cloudAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();

        if (cloudAccount == null)
            return;

        // get token for user
        SocialService socialService = ServiceFactory.getInstance().getSocialService();

        String token = socialService.getPinterestAuthenticationToken(cloudAccount);
        // The API client is built from the stored token, and the current user is resolved from it
        // before any board is read.
        PinterestAPI pinterestAPI = new PinterestAPI(token);
        PinterestUser pinterestUser = pinterestAPI.getCurrentUser();
        // Fails fast with PinterestInvalidUserException when the token does not resolve to a user;
        // callers have to handle that exception.
        if (pinterestUser == null) {
            throw new PinterestInvalidUserException("Invalid Pinterest Username");
        }
        String username = pinterestUser.getUsername();

        // Auto-capture is on only when the current user has a non-empty username, and the value is
        // passed through to importBoards.
        boolean bAutoCapture = false;
        if (username != null && !username.isEmpty()) {
            bAutoCapture = true;
        }

        // contains all boards imported
        List<PinterestAPIBoard> importedBoards = new ArrayList<PinterestAPIBoard>();

        // contains all sections imported
        List<PinterestAPISection> importedSections = new ArrayList<PinterestAPISection>();

        // get all chapters that have an external id, we will check each chapter
        // to see if it is still in
        // the pinterest boards array, chapters left in this array after all
        // boards have been checked are handled below
        FolderService folderService = ServiceFactory.getInstance().getFolderService();
        // Starts as every chapter that has an external id. Chapters matched to a listed board or
        // section are removed below, so what remains are mappings that the board listing did not
        // return.
        List<Folder> externalChaptersToCheck = folderService.findChaptersWithExternalId();

        try {
            List<PinterestAPIBoard> pinterestBoards = pinterestAPI.getBoardsForUser(username, true);
            for (PinterestAPIBoard pinterestBoard : pinterestBoards) {
                // A board counts as imported only when some chapter already carries its board id
                // as external id; unmapped boards are not pulled in here.
                Folder folder = folderService.findChapterByExternalId(pinterestBoard.getBoardId());
                if (folder != null) {
                    importedBoards.add(pinterestBoard);
                    for (Folder chapter : externalChaptersToCheck) {
                        if (chapter.getId().longValue() == folder.getId().longValue()) {
                            // The removal during iteration is followed at once by a break, so the
                            // for-each iterator is never advanced after the list changes.
                            externalChaptersToCheck.remove(chapter);
                            break;
                        }
                    }
                }

                // for each board, check if a section is mapped
                if (pinterestBoard.getSections() != null && !pinterestBoard.getSections().isEmpty()) {
                    for (PinterestAPISection pinterestAPISection : pinterestBoard.getSections()) {
                        // boardid:section:sectionid
                        String extId = pinterestBoard.getId() + ":section:" + pinterestAPISection.getId();
                        Folder chapter = folderService.findChapterByExternalId(extId);
                        if (chapter != null) {
                            importedSections.add(pinterestAPISection);

                            for (Folder chapterToCheck : externalChaptersToCheck) {
                                if (chapterToCheck.getId().longValue() == chapter.getId().longValue()) {
                                    externalChaptersToCheck.remove(chapterToCheck);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (PinterestLimitExceedException plex) {
            throw plex;
        } catch (PinterestInvalidUserException pex) {
            throw pex;
        } catch (Exception ex) {
            // ignored
        }

        // go though and add all unmapped boards and sections to the array
        for (Folder folder : externalChaptersToCheck) {
            // Chapters whose external id carries the nosync: prefix are left out of syncing.
            if (folder.getExternalId().startsWith("nosync:")) {
                continue;
            }
            String externalId = folder.getExternalId();
            // Only ids with exactly one slash, the owner/board form used for other users' boards,
            // are rebuilt; for example, "chef42/dinner" splits into ["chef42", "dinner"].
            String[] parts = externalId.split("[/]");
            if (parts.length == 2) {

                if (externalId.contains("section")) {
                    // Import section treat as board and add to imported
                    // sections
                    String[] bid = parts[1].split("[:]");
                    // For "chef42/dinner:section:77" the second part splits into ["dinner",
                    // "section", "77"]. The section keeps id 77, and its synthetic board keeps
                    // owner chef42 and board id dinner.
                    if (bid.length == 3) {
                        PinterestAPISection sectionBoard = new PinterestAPISection();
                        sectionBoard.setId(bid[2]);

                        PinterestAPIBoard board = new PinterestAPIBoard();
                        board.setUsername(parts[0]);
                        // The board URL is rebuilt from the site root plus the board id, and the
                        // chapter title is used as the board name.
                        String url = "https://www.pinterest.com/" + bid[0];
                        board.setUrl(url);
                        board.setBoardId(bid[0]);
                        board.setName(folder.getTitle());

                        sectionBoard.setBoard(board);
                        importedSections.add(sectionBoard);
                    }

                } else {
                    PinterestAPIBoard board = new PinterestAPIBoard();
                    board.setUsername(parts[0]);
                    // Here the whole owner/board id is appended to the site root and is also
                    // stored as the board id.
                    String url = "https://www.pinterest.com/" + externalId;
                    board.setUrl(url);
                    board.setBoardId(externalId);
                    board.setName(folder.getTitle());
                    importedBoards.add(board);
                }
            }
        }

        // Sections alone never start an import: with no boards collected the method returns, even
        // when importedSections is non-empty.
        if (importedBoards.isEmpty()) {
            return;
        }
        // import boards and sections
        importBoards(importedBoards, importedSections, null, true, bAutoCapture, true);

    }

    /**
     * Imports Pinterest Boards
     * 
     * @param boards
     */
    public final void importBoards(List<PinterestAPIBoard> boards, List<PinterestAPISection> sections, IProgressMonitor monitor, boolean bSyncImmmediate, boolean bAutoCapture,
            boolean bDeleteMissingRecipes) {
        // The flag is set before scanning and cleared in finally, so isRunning turns false again
        // even when scanning throws.
        running = true;
        try {
            scanBoards(boards, sections, monitor, bSyncImmmediate, bAutoCapture, bDeleteMissingRecipes);
        } finally {
            running = false;
        }
    }

    /**
     * @return true while boards are being scanned for new pins
     */
    public static boolean isRunning() {
        // Reads the volatile flag, so a caller on another thread sees the value set by
        // importBoards without extra locking.
        return running;
    }

    /**
     * Resolves each board's cookbook and chapter, collects the pins that have no recipe descriptor
     * yet and assigns section pins. It then either hands the result to ResultsUpdateRunnable on
     * the display thread or filters dead links and opens the editor.
     */
    private void scanBoards(List<PinterestAPIBoard> boards, List<PinterestAPISection> sections, IProgressMonitor monitor, boolean bSyncImmmediate, boolean bAutoCapture,
            boolean bDeleteMissingRecipes) {

        // Checks only for a missing token. Outside immediate mode the authorization dialog is
        // shown; in immediate mode a ResultsRefreshRunnable runs synchronously on the display
        // thread. Scanning continues below either way.
        if (!boards.isEmpty()) {
            CloudAccount cloudAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();

            if (cloudAccount != null) {
                // get token for user
                SocialService socialService = ServiceFactory.getInstance().getSocialService();

                String token = socialService.getPinterestAuthenticationToken(cloudAccount);
                if (token == null || token.isEmpty()) {
                    if (!bSyncImmmediate) {
                        showPinterestDialog();
                    } else {
                        Display.getDefault().syncExec(new ResultsRefreshRunnable(PinterestImportController.this));
                    }
                }
            }
        }

        // get the token
        CloudAccount cloudAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();

        // The account is looked up again here, so the scan stops whenever no account is active.
        if (cloudAccount == null)
            return;

        // get token for user
        SocialService socialService = ServiceFactory.getInstance().getSocialService();

        // The token is read again and a fresh API client is built; it is used for board titles and
        // for section lookups.
        String token = socialService.getPinterestAuthenticationToken(cloudAccount);
        PinterestAPI pinterestAPI = new PinterestAPI(token);
        PinterestUser pinterestUser = pinterestAPI.getCurrentUser();

        Map<String, Map<String, List<Pin>>> savedPins = new HashMap<String, Map<String, List<Pin>>>();

        Map<String, String> boardNames = new HashMap<String, String>();

        List<CookBook> cookBooks = new ArrayList<CookBook>();

        List<Pin> scanPins = new ArrayList<Pin>();
        // get the unique recipe pins

        boolean bImportSections = (sections == null);
        // get boards from recorded boards
        CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();

        for (PinterestAPIBoard pinterestBoard : boards) {
            String boardName = pinterestBoard.getName();

            String username = pinterestBoard.getUsername();

            String uniqueId = pinterestBoard.getBoardId();

            // keep track of the boardids and their names for later use
            boardNames.put(boardName, uniqueId);

            // Own boards use the plain board id as chapter external id. Another user's board uses
            // owner/boardIdFromUrl, for example "chef42/dinner", which is the form
            // syncPinterestBoards rebuilds.
            String externalId = uniqueId;
            if (!pinterestBoard.getUsername().equals(pinterestUser.getUsername())) {
                externalId = MessageFormat.format("{0}/{1}", pinterestBoard.getUsername(), PinterestUtil.getInstance().getBoardIdFromUrl(pinterestBoard.getUrl()));
            }


            // get the pins from the board
            List<Pin> pins = PinterestUtil.getInstance().getPins(username, boardName, token, pinterestBoard.getUrl(), uniqueId, null);

            CookBook cookBook;

            // get chapter
            Folder existingChapter = ServiceFactory.getInstance().getFolderService().findChapterByExternalId(externalId);

            // The cookbook title is computed up front because it serves both the lookup by name
            // and the creation of a cookbook.
            String cookBookName = null;
            if (pinterestBoard.getUsername().equals(pinterestUser.getUsername())) {
                cookBookName = formatBookTitle(pinterestUser.getFirst_name(), pinterestUser.getUsername(), pinterestRecipesTitleFormat);
            } else {
                cookBookName = formatBoardTitle(pinterestAPI, pinterestBoard.getUsername(), PinterestUtil.getInstance().getBoardIdFromUrl(pinterestBoard.getUrl()), pinterestRecipesTitleFormat);
            }
            // Cookbook resolution order is: the parent of the existing chapter, then the
            // Pinterest-titled cookbook, then the default Recipes-titled one, and finally a new
            // cookbook with the Pinterest title.
            if (existingChapter != null) {
                cookBook = cookBookService.findCookBook(existingChapter.getParentId());
            } else {

                // if we didnt find the cookbook, search by name
                cookBook = cookBookService.findCookBookByName(cookBookName);
            }
            if (cookBook == null) {
                // look for the default cookbook
                String defaultCookBookName = null;
                if (pinterestBoard.getUsername().equals(pinterestUser.getUsername())) {
                    // For the current user's own boards, the default title falls back to the last
                    // name when the first name is null.
                    defaultCookBookName = formatBookTitle(pinterestUser.getFirst_name(), pinterestUser.getLast_name(), recipesTitleFormat);
                } else {
                    defaultCookBookName = formatBoardTitle(pinterestAPI, pinterestBoard.getUsername(), PinterestUtil.getInstance().getBoardIdFromUrl(pinterestBoard.getUrl()), recipesTitleFormat);
                }
                cookBook = cookBookService.findCookBookByName(defaultCookBookName);
            }

            // create cookbook
            if (cookBook == null) {
                cookBook = createCookBook(cookBookName);
            }

            // create chapter

            if (existingChapter == null) {
                // we didn't find an existing chapter, try by name
                existingChapter = findOrCreateChapter(boardName, cookBook.getId(), externalId);
            }
            // Every pin of the board is first pointed at the board's chapter; assignSectionPins
            // may later move pins that also appear in a section.
            for (Pin pin : pins) {
                pin.setChapterId(existingChapter.getId());
            }

            // Cookbooks are de-duplicated by id, so several boards in one cookbook list it only
            // once for the editor.
            if (!containsCookBook(cookBooks, cookBook)) {
                cookBooks.add(cookBook);
            }

            // scan for new pins by checking the external repository
            // both pins which are in recipe descriptor table and pins that are
            // being pushed to import
            // once approved, will be excluded

            // check all recipes in cookbook
            List<Pin> recipePins = new ArrayList<Pin>();
            RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
            // A pin counts as already imported when a recipe descriptor uses the pin id as its
            // external id.
            for (Pin pin : pins) {
                RecipeDescriptor rd = recipeService.findRecipeDescriptorByExternalId(pin.getId());

                if (rd != null) {
                    recipePins.add(pin);
                }
            }

            scanPins.addAll(pins);
            // remove any recipes from the unique list that already are in
            // the database
            scanPins.removeAll(recipePins);

            // add single board to master array of boards
            Map<String, List<Pin>> singleBoardPinsMap = savedPins.get(username);
            if (singleBoardPinsMap == null) {
                singleBoardPinsMap = new HashMap<String, List<Pin>>();
            }

            // Pins are keyed by board name under the owner's username; a second board with the
            // same name for the same owner replaces the first entry.
            singleBoardPinsMap.put(boardName, pins);

            savedPins.put(username, singleBoardPinsMap);

            if (bImportSections) {
                // do sections for this board
                try {

                    // The list is created at the first board and then reused, so the sections of
                    // all boards accumulate in one list.
                    if (sections == null) {
                        sections = new ArrayList<PinterestAPISection>();
                    }
                    // A section lookup failure is printed and skipped, so one board's error does
                    // not stop the remaining boards.
                    List<PinterestAPISection> savedSections = pinterestAPI.getSectionsForBoard(pinterestAPI.getCurrentUser().getUsername(), pinterestBoard, false);
                    sections.addAll(savedSections);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // With no new pins, neither section assignment nor the hand-off runs.
        if (scanPins.isEmpty()) {
            return;
        }

        // assign pins that belong to board sections to their section chapters
        assignSectionPins(pinterestAPI, scanPins, sections, null);

        // lets open the pin editor

        if (bSyncImmmediate) {
            // pass unique pins
            Display.getDefault().syncExec(new ResultsUpdateRunnable(PinterestImportController.this, scanPins, cookBooks, bAutoCapture, bDeleteMissingRecipes));
            return;
        }
        // Otherwise, known dead-link pins are removed from scanPins in place before the editor
        // opens.
        removeLinkDeadPins(scanPins);
        openPinterestEditor(scanPins, cookBooks, bAutoCapture, bDeleteMissingRecipes);
    }

    /**
     * For each pin, check sections and assign chapter
     * 
     * @param pinsToImport
     * @param sections
     * @param limitExceedListener
     */
    private void assignSectionPins(PinterestAPI pinterestAPI, List<Pin> pinsToImport, List<PinterestAPISection> sections, PinterestLimitExceedListener limitExceedListener) {
        FolderService folderService = ServiceFactory.getInstance().getFolderService();
        for (PinterestAPISection section : sections) {

            // get pins from section
            List<Pin> pins = PinterestUtil.getInstance().getPins(pinterestAPI.getCurrentUser().getUsername(), section, pinterestAPI, limitExceedListener);

            for (Pin pin : pins) {
                if (pin.getLink() != null) {
                    // find the pin in the unique import list
                    for (Pin uniquePin : pinsToImport) {
                        if (uniquePin.getLink() != null) {
                            // Links are compared with equals, so only exact string matches count.
                            if (pin.getLink().equals(uniquePin.getLink())) {
                                // found
                                // assign section
                                // lets see if the section is mapped

                                String externalId = section.getBoard().getId() + ":section:" + section.getId();

                                // For another user's board the section id gets the owner prefix,
                                // for example "chef42/12:section:77".
                                if (!pinterestAPI.getCurrentUser().getUsername().equals(section.getBoard().getUsername())) {
                                    externalId = section.getBoard().getUsername() + "/" + externalId;
                                }
                                // get chapter
                                Folder existingChapter = folderService.findChapterByExternalId(externalId);

                                if (existingChapter == null) {

                                    String cookBookName = null;

                                    if (section.getBoard().getUsername().equals(pinterestAPI.getCurrentUser().getUsername())) {
                                        cookBookName = formatBookTitle(pinterestAPI.getCurrentUser().getFirst_name(), pinterestAPI.getCurrentUser().getUsername(),
                                                pinterestRecipesTitleFormat);
                                    } else {
                                        cookBookName = formatBoardTitle(pinterestAPI, section.getBoard().getUsername(), PinterestUtil.getInstance().getBoardIdFromUrl(section
                                                .getBoard()
                                                .getUrl()), pinterestRecipesTitleFormat);
                                    }
                                    CookBook cookBook;
                                    // The lookup starts with the cookbook name and not with a
                                    // chapter's parent, because no chapter matched the external
                                    // id.
                                    cookBook = ServiceFactory.getInstance().getCookBookService().findCookBookByName(cookBookName);
                                    if (cookBook == null) {
                                        // look for the default cookbook
                                        String defaultCookBookName = null;
                                        if (section.getBoard().getUsername().equals(pinterestAPI.getCurrentUser().getUsername())) {
                                            // Unlike scanBoards, the default title here falls back
                                            // to the username when the first name is null.
                                            defaultCookBookName = formatBookTitle(pinterestAPI.getCurrentUser().getFirst_name(), pinterestAPI.getCurrentUser().getUsername(), recipesTitleFormat);
                                        } else {
                                            defaultCookBookName = formatBoardTitle(pinterestAPI, section.getBoard().getUsername(), PinterestUtil.getInstance().getBoardIdFromUrl(section
                                                    .getBoard()
                                                    .getUrl()), recipesTitleFormat);
                                        }
                                        cookBook = ServiceFactory.getInstance().getCookBookService().findCookBookByName(defaultCookBookName);
                                    }

                                    // create cookbook
                                    if (cookBook == null) {
                                        cookBook = createCookBook(cookBookName);
                                    }

                                    // The " - Section" suffix makes findOrCreateChapter number the
                                    // title, for example "Dinner - Section 1".
                                    existingChapter = findOrCreateChapter(section.getBoard().getName() + " - Section", cookBook.getId(), externalId);

                                }

                                // The chapter id is set on the object inside pinsToImport, so the
                                // caller's list carries the new value.
                                uniquePin.setChapterId(existingChapter.getId());
                            }
                        }
                    }
                }
            }

            String username = null;
            if (section.getBoard() != null) {
                username = section.getBoard().getUsername();
            }
            // The loop over sections stops at the first section whose board or board username is
            // null, and later sections are not processed.
            if (username == null) {
                break;
            }

        }

    }

    /**
     * Shows the Pinterest authorization dialog.
     */
    static void showPinterestDialog() {
        // The dialog is parented to the active workbench window's shell, which needs the display
        // thread and an open window.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        PinterestAuthorizationDialog authorizationDialog = new PinterestAuthorizationDialog(shell);
        authorizationDialog.open();

    }

    /**
     * Compares by id value rather than by reference, because different lookups can return the same
     * cookbook as separate objects.
     */
    private static boolean containsCookBook(List<CookBook> cookBooks, CookBook cookBook) {
        for (CookBook c : cookBooks) {
            if (c.getId().longValue() == cookBook.getId().longValue()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Merges boards into the newline-separated "pinterest_boards" preference, one row per board in
     * the form username->title->boardid, for example "chef42->Dinner->123".
     */
    public static void saveUserBoards(List<UserBoard> boards) {
        IPreferenceStore store = PlatformUI.getPreferenceStore();
        String mappedBoards = store.getString("pinterest_boards");

        // each row: username->title->boardid

        // recorded user boards
        List<UserBoard> existingBoards = new ArrayList<UserBoard>();
        String[] pieces = mappedBoards.split("[\n]");

        for (String row : pieces) {
            String[] columns = row.split("->");

            // Rows that do not split into exactly three columns are ignored, including the single
            // empty row that an empty preference produces.
            if (columns.length == 3) {
                UserBoard existingUserBoard = new UserBoard();
                existingUserBoard.setBoardid(columns[2]);
                existingUserBoard.setUsername(columns[0]);
                existingUserBoard.setTitle(columns[1]);
                existingBoards.add(existingUserBoard);
            }
        }

        List<UserBoard> newBoards = new ArrayList<UserBoard>();
        for (UserBoard newBoard : boards) {
            boolean boardFound = false;

            // With no stored rows, every given board is new.
            if (existingBoards.isEmpty()) {
                newBoards.add(newBoard);
                continue;
            }

            for (UserBoard user : existingBoards) {
                String userid = user.getUsername();
                String title = user.getTitle();
                // A board counts as known when both username and title match. The board id is not
                // compared, so a renamed board is added as a new row.
                if (userid.equals(newBoard.getUsername()) && title.equals(newBoard.getTitle())) {
                    boardFound = true;
                }
            }

            if (!boardFound) {
                newBoards.add(newBoard);
            }
        }

        // New rows are appended after the existing text, with a newline only between rows, so the
        // string never starts with one.
        for (UserBoard ub : newBoards) {
            if (!mappedBoards.isEmpty()) {
                mappedBoards += "\n";
            }
            mappedBoards += ub.getUsername() + "->" + ub.getTitle() + "->" + ub.getBoardid();
        }

        store.putValue("pinterest_boards", mappedBoards);

    }

    /**
     * Fills the format with the first name, falling back to the second argument and then to an
     * empty string. For example, (null, "chef42", the Pinterest format) gives "chef42's Pinterest
     * Recipes".
     */
    private static String formatBookTitle(String firstname, String lastname, String format) {
        if (firstname == null) {
            firstname = lastname;
        }

        if (firstname == null) {
            firstname = "";
        }

        return MessageFormat.format(format, firstname);
    }

    /**
     * Builds a title for another user's board from the board creator's first name, or from the
     * username when that name is null. An API failure, or a board without a creator, falls back to
     * formatting with the username.
     */
    private String formatBoardTitle(PinterestAPI pinterestAPI, String username, String boardid, String format) {
        PinterestAPIBoard board = null;
        try {
            board = pinterestAPI.getBoard(username, boardid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (board != null) {
            if (board.getCreator() != null) {
                return formatBookTitle(board.getCreator().getFirst_name(), username, format);
            }
        }

        return MessageFormat.format(format, username);
    }

    /**
     * Creates a shared, published cookbook placed after all others. It is re-read by name, so the
     * caller gets the stored instance with its id.
     */
    private static CookBook createCookBook(String cookBookName) {
        CookBookService service = ServiceFactory.getInstance().getCookBookService();

        CookBook cookBook = new CookBook();
        cookBook.setTitle(cookBookName);
        cookBook.setDescription("");
        cookBook.setShareState(ShareState.SHARED);
        cookBook.setPublishState(PublishState.SHARED);

        // The first cookbook gets ordinal 0; any other gets the current maximum plus one, so a
        // maximum of 4 gives 5.
        if (service.findAllCookBooks().isEmpty()) {
            cookBook.setDisplayOrdinal(0);
        } else {
            cookBook.setDisplayOrdinal(service.findCookBookDisplayOrderMaxValue() + 1);
        }

        service.createCookBook(cookBook, false, SyncOption.SYNC);

        return service.findCookBookByName(cookBookName);
    }

    /**
     * Returns the chapter for an external id, creating one under parentId when needed. Returns
     * null when no chapter matched the id and boardname is null or empty.
     */
    private Folder findOrCreateChapter(String boardname, long parentId, String externalId) {
        // A match on the plain or the nosync: id comes first; a nosync: chapter found this way is
        // returned under the plain id.
        Folder chapter = findChapterByExternalIdOrNosync(externalId);
        if (chapter != null) {
            return chapter;
        }

        FolderService folderService = ServiceFactory.getInstance().getFolderService();

        if (boardname != null && !boardname.isEmpty()) {
            // Section chapters always get a numbered title, so several sections of one board can
            // coexist in one cookbook.
            if (boardname.endsWith(" - Section")) {
                boardname = uniqueChapterName(boardname, parentId);
            }

            double displayOrder = 0;
            // A new chapter goes after the cookbook's existing chapters, at the maximum display
            // order plus one, or at 0 in an empty cookbook.
            if (!folderService.findAllFoldersWithParent(parentId).isEmpty() && folderService.findAllFoldersWithParent(parentId) != null) {
                displayOrder = folderService.getMaxDisplayOrderOfChapterInCookBook(parentId) + 1;
            }

            // A same-named chapter is reused only when it already carries this external id.
            // Otherwise a new chapter with a numbered name is created, and the old chapter is left
            // as it is.
            chapter = folderService.findChapterByName(boardname, parentId);

            if (chapter == null) {
                Folder newFolder = new Folder();
                newFolder.setTitle(boardname);
                newFolder.setDescription("");
                newFolder.setDisplayOrdinal(displayOrder);
                newFolder.setExternalId(externalId);
                newFolder.setShareState(ShareState.SHARED);
                newFolder.setPublishState(PublishState.SHARED);
                // createFolder returns the new id, and the chapter is re-read so the caller gets
                // the stored folder.
                long chapterId = folderService.createFolder(newFolder, parentId, SyncOption.SYNC);

                chapter = folderService.findFolder(chapterId);

            } else {

                if (chapter.getExternalId() == null || !chapter.getExternalId().equals(externalId)) {
                    chapter = new Folder();
                    boardname = uniqueChapterName(boardname, parentId);

                    chapter.setTitle(boardname);
                    chapter.setDescription("");
                    chapter.setDisplayOrdinal(displayOrder);
                    chapter.setExternalId(externalId);
                    chapter.setShareState(ShareState.SHARED);
                    chapter.setPublishState(PublishState.SHARED);

                    long chapterId = folderService.createFolder(chapter, parentId, SyncOption.SYNC);
                    chapter = folderService.findFolder(chapterId);
                }
            }

            return chapter;
        }

        return null;
    }

    /**
     * Finds a chapter by its external id; a chapter stored under the
     * "nosync:" prefixed id gets the plain external id back
     * 
     * @param externalId
     * @return
     */
    private static Folder findChapterByExternalIdOrNosync(String externalId) {
        FolderService service = ServiceFactory.getInstance().getFolderService();
        Folder chapter = service.findChapterByExternalId(externalId);

        if (chapter == null) {
            String nosyncExternalId = MessageFormat.format("nosync:{0}", externalId);
            chapter = service.findChapterByExternalId(nosyncExternalId);

            if (chapter != null) {
                chapter.setExternalId(externalId);

                service.updateFolder(chapter, SyncOption.SYNC);

            }
        }

        return chapter;
    }

    /**
     * Returns a unique chapter name, appended a number to the end
     * 
     * @param boardname
     * @param cookBookId
     * @return
     */
    private static String uniqueChapterName(String boardname, Long cookBookId) {

        Folder chapter;
        FolderService folderService = ServiceFactory.getInstance().getFolderService();
        boolean nameWorks = false;

        long count = 1;

        do {
            String newName = boardname + " " + String.valueOf(count);

            chapter = folderService.findChapterByName(newName, cookBookId);

            if (chapter == null) {
                boardname = newName;
                nameWorks = true;
            } else {
                count++;
            }

        } while (!nameWorks);

        return boardname;
    }

    /**
     * Imports from one user's board URL: the first path segment names the user, and the rest
     * selects boards by URL substring. Pins go to board chapters only; sections are not assigned,
     * and missing recipes are not deleted.
     */
    public final void importFromUrl(String url, boolean bShowSyncProgress) {

        // A malformed URL gives null and an empty path gives an empty name; both end the import
        // just below.
        String username = getFirstPathSegment(url);

        if (username == null || username.isEmpty()) {
            username = "";
        }

        if (username == null || username.isEmpty()) {
            return;
        }

        // get token for user
        CloudAccount cloudAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();

        if (cloudAccount == null)
            return;

        // get token for user
        SocialService socialService = ServiceFactory.getInstance().getSocialService();

        String token = socialService.getPinterestAuthenticationToken(cloudAccount);
        PinterestAPI pinterestAPI = new PinterestAPI(token);
        PinterestUser pinterestUser = pinterestAPI.getCurrentUser();

        // Auto-capture depends on the token's user having a username, not on the user named in the
        // URL.
        boolean bAutoCapture = false;
        if (pinterestUser.getUsername() != null && !pinterestUser.getUsername().isEmpty()) {
            bAutoCapture = true;
        }

        // get the unique recipe pins
        List<Pin> scanPins = new ArrayList<Pin>();

        List<CookBook> cookBooks = new ArrayList<CookBook>();

        try {

            List<PinterestAPIBoard> pinterestBoards = pinterestAPI.getBoardsForUser(username, true);
            if (pinterestBoards.isEmpty()) {
                return;
            }

            Map<String, Map<String, List<Pin>>> savedPins = new HashMap<String, Map<String, List<Pin>>>();

            Map<String, String> boardNames = new HashMap<String, String>();

            // get boards from recorded boards
            CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
            // For the path "/chef42/dinner/" the stub is "dinner/". With no second segment the
            // stub is the whole first segment, so any board whose URL contains the username passes
            // the filter.
            String boardStub = getPathAfterFirstSegment(url);
            for (PinterestAPIBoard pinterestBoard : pinterestBoards) {
                // Boards whose URL does not contain the stub are skipped; the test is containment,
                // not equality.
                if (!pinterestBoard.getUrl().contains(boardStub)) {
                    continue;
                }

                String uniqueId = pinterestBoard.getId();

                String boardName = pinterestBoard.getName();
                // keep track of the boardids and their names for later use
                boardNames.put(boardName, pinterestBoard.getId());

                // get the pins from the board
                List<Pin> pins = PinterestUtil.getInstance().getPins(username, pinterestBoard.getName(), token, pinterestBoard.getUrl(), pinterestBoard.getId(),
                        new PinterestLimitHandler());

                // Uses the same external id rule as scanBoards, but here the own-board id comes
                // from getId.
                String externalId = uniqueId;
                if (!pinterestBoard.getUsername().equals(pinterestUser.getUsername())) {
                    externalId = MessageFormat.format("{0}/{1}", pinterestBoard.getUsername(), PinterestUtil.getInstance().getBoardIdFromUrl(pinterestBoard.getUrl()));
                }

                CookBook cookBook;

                // get chapter
                Folder existingChapter = ServiceFactory.getInstance().getFolderService().findChapterByExternalId(externalId);

                String cookBookName = null;
                if (pinterestBoard.getUsername().equals(pinterestUser.getUsername())) {
                    cookBookName = formatBookTitle(pinterestUser.getFirst_name(), pinterestUser.getUsername(), pinterestRecipesTitleFormat);
                } else {
                    cookBookName = formatBoardTitle(pinterestAPI, pinterestBoard.getUsername(), PinterestUtil.getInstance().getBoardIdFromUrl(pinterestBoard.getUrl()),
                            pinterestRecipesTitleFormat);
                }

                // Uses the same resolution order as scanBoards, except that the default title
                // falls back to the username.
                if (existingChapter != null) {
                    cookBook = cookBookService.findCookBook(existingChapter.getParentId());
                } else {
                    // check the cookbook by name
                    cookBook = cookBookService.findCookBookByName(cookBookName);
                }
                if (cookBook == null) {
                    // look for the default cookbook
                    String defaultCookBookName = null;
                    if (pinterestBoard.getUsername().equals(pinterestUser.getUsername())) {
                        defaultCookBookName = formatBookTitle(pinterestUser.getFirst_name(), pinterestUser.getUsername(), recipesTitleFormat);
                    } else {
                        defaultCookBookName = formatBoardTitle(pinterestAPI, pinterestBoard.getUsername(), PinterestUtil.getInstance().getBoardIdFromUrl(pinterestBoard.getUrl()),
                                recipesTitleFormat);
                    }
                    cookBook = cookBookService.findCookBookByName(defaultCookBookName);
                }

                // create cookbook
                if (cookBook == null) {
                    cookBook = createCookBook(cookBookName);
                }

                if (existingChapter == null) {
                    // if we still have not found a chapter, try by name
                    existingChapter = findOrCreateChapter(boardName, cookBook.getId(), externalId);
                }

                // Every pin of the board goes to the board chapter, since no section assignment
                // follows in this method.
                for (Pin pin : pins) {
                    pin.setChapterId(existingChapter.getId());
                }

                if (!containsCookBook(cookBooks, cookBook)) {
                    cookBooks.add(cookBook);
                }

                // scan for new pins by checking the external repository
                // both pins which are in recipe descriptor table and pins that
                // are being pushed to import
                // once approved, will be excluded

                // check all recipes in cookbook
                List<Pin> recipePins = new ArrayList<Pin>();
                RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
                for (Pin pin : pins) {
                    RecipeDescriptor rd = recipeService.findRecipeDescriptorByExternalId(pin.getId());

                    if (rd != null) {
                        recipePins.add(pin);
                    }
                }

                scanPins.addAll(pins);
                // remove any recipes from the unique list that already are in
                // the database
                scanPins.removeAll(recipePins);

                // add single board to master array of boards
                Map<String, List<Pin>> singleBoardPinsMap = savedPins.get(username);
                if (singleBoardPinsMap == null) {
                    singleBoardPinsMap = new HashMap<String, List<Pin>>();
                }

                singleBoardPinsMap.put(boardName, pins);
                savedPins.put(username, singleBoardPinsMap);

            }

            if (scanPins.isEmpty()) {
                return;
            }

        } catch (Exception e) {
            // Failures are printed and swallowed. The steps below still run, so the editor opens
            // with whatever pins were gathered before the failure, possibly none.
            e.printStackTrace();
        }

        removeLinkDeadPins(scanPins);

        // Opens the editor with missing-recipe deletion off.
        openPinterestEditor(scanPins, cookBooks, bAutoCapture, false);
    }

    /**
     * Opens the Pinterest editor with the pins to import
     * 
     * @param pinsToImport
     * @param cookBooks
     * @param bAutoCapture
     * @param bDeleteMissingRecipes
     */
    static void openPinterestEditor(List<Pin> pinsToImport, List<CookBook> cookBooks, boolean bAutoCapture, boolean bDeleteMissingRecipes) {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IEditorPart activeEditor = page.getActiveEditor();

        PinterestEditorInput editorInput = new PinterestEditorInput(pinsToImport, cookBooks, bDeleteMissingRecipes);
        editorInput.setAutoCapture(bAutoCapture);
        try {
            // Opened by editor id, so this string has to match the id the editor is registered
            // under.
            page.openEditor(editorInput, "com.taldelin.dralevia.ui.editors.PinterestEditor");

            // keep focus on active editor if we have one so the pinterest
            // editor does not steal focus
            if (activeEditor != null) {
                page.activate(activeEditor);
            }
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the path up to the first slash after the leading one; for example, "/chef42/dinner/"
     * gives "chef42". A malformed URL gives null.
     */
    private static String getFirstPathSegment(String url) {
        try {
            URL u = new URL(url);
            String p = u.getPath();
            if (p.startsWith("/")) {
                p = p.substring(1);
            }
            int i = p.indexOf("/");
            if (i != -1) {
                p = p.substring(0, i);
            }
            return p;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the path after the first segment; for example, "/chef42/dinner/" gives "dinner/". A
     * single-segment path comes back whole.
     */
    private static String getPathAfterFirstSegment(String url) {
        try {
            URL u = new URL(url);
            String p = u.getPath();
            if (p.startsWith("/")) {
                p = p.substring(1);
            }
            int i = p.indexOf("/");
            if (i != -1) {
                p = p.substring(i + 1, p.length());
            }
            return p;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gives an option to prompt the user that a pinterest import is available
     */
    public static void promptPinterestImport(boolean bContinueIfNotAuthorized) {
        CloudAccount cloudAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();

        if (cloudAccount == null)
            return;

        if (CloudSyncDialog.restartPending) {
            return;
        }

        if (PinterestEditor.editorOpen) {
            return;
        }

        // has the user seen the pinterest wizard
        SocialService socialService = ServiceFactory.getInstance().getSocialService();

        if (socialService.hasUserSeenPinterestWizard(cloudAccount)) {
            if (bContinueIfNotAuthorized) {
                // get the pat token
                socialService = ServiceFactory.getInstance().getSocialService();

                String pat = socialService.getPinterestAuthenticationToken(cloudAccount);

                if (pat == null || pat.isEmpty()) {
                    return;
                }

                String title = AppMessages.getMessage("continue.pinterest.import.title");
                String message = AppMessages.getMessage("continue.pinterest.import.msg");
                String[] buttonlabels = new String[] { ButtonMessages.getMessage("continue.pinterest.import.no"), ButtonMessages.getMessage("continue.pinterest.import.yes") };

                // Index 1 is the second label, the yes button.
                int selected = NotificationService.getInstance().showDialog(title, message, null, buttonlabels, 1);

                if (selected == 1) {
                    // The login dialog is opened first, so its browser exists before the
                    // authorization request is loaded into it.
                    PinterestLoginDialog pinterestLoginDialog = new PinterestLoginDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
                    pinterestLoginDialog.open();
                    Browser browser = pinterestLoginDialog.getBrowser();
                    // The OAuth request asks for an authorization code with read and write scopes
                    // for public data, tagged with a fixed state value.
                    String authorizeUrl = "https://api.pinterest.com/oauth/?response_type=code"
                            + "&redirect_uri=https://www.recipe-app.example/pinterest/api.php" + "&client_id=YOUR_PINTEREST_CLIENT_ID"
                            + "&scope=read_public,write_public&state=dralevia";

                    browser.setUrl(authorizeUrl);

                    // PatSaveFunction is bound to the browser with a callback adapter that carries
                    // this controller and the login dialog.
                    new PatSaveFunction(browser, new PinterestLoginCallbackAdapter(PinterestImportController.getInstance(), pinterestLoginDialog));
                }
            }

            // A user who has seen the wizard never gets the first-run prompt again.
            return;
        }

        if (!socialService.isPinterestEnabled()) {
            return;
        }

        String title = AppMessages.getMessage("import.pinterest.recipes.title");
        String message = AppMessages.getMessage("import.pinterest.recipes.msg");
        String[] buttonlabels = new String[] { ButtonMessages.getMessage("import.pinterest.recipes.no"), ButtonMessages.getMessage("import.pinterest.recipes.yes") };

        int selected = NotificationService.getInstance().showDialog(title, message, null, buttonlabels, 1);

        // The wizard is marked as seen whatever the answer, so declining also suppresses the
        // prompt next time.
        socialService.userSeenPinterestWizard(cloudAccount, true);

        if (selected != 1)
            return;

        // If a preference dialog is already open, its tree is switched to the Pinterest page among
        // its top-level items, and no second dialog is opened.
        if (ApplicationWorkbenchWindowAdvisor.preferenceDialog != null) {

            final TreeItem[] items = ApplicationWorkbenchWindowAdvisor.preferenceDialog.getTreeViewer().getTree().getItems();

            if (items != null) {
                for (final TreeItem item : items) {
                    WorkbenchPreferenceNode node = (WorkbenchPreferenceNode) item.getData();
                    if (node.getId().equals("com.taldelin.dralevia.ui.pinterest.page")) {
                        ApplicationWorkbenchWindowAdvisor.preferenceDialog.getTreeViewer().setSelection(new StructuredSelection(node));
                        return;
                    }
                }
            }

        }

        // else show the preference
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // Otherwise, a new preference dialog opens with the Pinterest page preselected.
        DVOPreferenceDialog preferenceDialog = new DVOPreferenceDialog(shell, PlatformUI.getWorkbench().getPreferenceManager());

        String id = "com.taldelin.dralevia.ui.pinterest.page";

        preferenceDialog.setSelectedNode(id);

        preferenceDialog.open();

    }

    /**
     * Returns false when no cloud account is active.
     */
    public static boolean hasSeenPinterestWizard() {
        SocialService socialService;

        CloudAccount cloudAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();

        if (cloudAccount == null)
            return false;
        // has the user seen the pinterest wizard
        socialService = ServiceFactory.getInstance().getSocialService();

        return socialService.hasUserSeenPinterestWizard(cloudAccount);
    }

    /**
     * Keeps pins that have no problem record or whose record is not link-dead, in their original
     * order. The list is cleared and refilled in place, so the caller's own reference sees the
     * filtered pins.
     */
    private static void removeLinkDeadPins(List<Pin> pinsToImport) {
        List<Pin> newList = new ArrayList<Pin>();
        ProblemPinService service = ServiceFactory.getInstance().getProblemPinService();

        for (Pin pin : pinsToImport) {
            ProblemPin problemPin = service.findProblemPinById(pin.getId());
            if (problemPin == null) {
                newList.add(pin);
            } else if (!problemPin.isLinkDead()) {
                newList.add(pin);
            }
        }

        pinsToImport.clear();
        pinsToImport.addAll(newList);
    }

}
