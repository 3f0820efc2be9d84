/*
 * Imports recipes from the pins on Pinterest boards. getCookBookTitle must run before
 * collectChapterLinks, because it stores the user name without which no boards are read.
 * collectChapterLinks then lists either every board of that user or the one board in the link. It
 * fetches each board's pins through the Pinterest API and keeps names and pins in two maps keyed
 * by the board URL. importChapter looks up a chapter's pins by that same key and passes each
 * source link to capturePin, which scrapes the page and stores a recipe in the chapter folder;
 * reset finally shows the collected messages.
 */
package com.taldelin.dralevia.ui.importer2;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.Timespan;
import com.taldelin.dralevia.pinterest.UserBoard;
import com.taldelin.dralevia.pinterest.api.PinterestAPI;
import com.taldelin.dralevia.pinterest.api.PinterestAPIBoard;
import com.taldelin.dralevia.pinterest.api.PinterestAPIPin;
import com.taldelin.dralevia.pinterest.api.PinterestPage;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestAuthException;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestInvalidUserException;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestLimitExceedException;
import com.dralevia.ui.PinterestImportController;
import com.taldelin.dralevia.ui.support2.CaptureLimits;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implementation of {@link RecipeScraper} that imports recipes from the pins
 * of Pinterest boards.
 *
 */
public final class PinterestImporter extends RecipeScraper
{
    /**
     * User name of the Pinterest account
     */
    private String                          username        = "";

    /**
     * Board names by board url
     */
    private Map<String, String>             boardNames      = null;

    /**
     * Pins by board url
     */
    private Map<String, List<PinterestAPIPin>> pinsByBoard     = null;

    /**
     * Set once the capture limit is reached; further chapters are skipped.
     */
    private boolean                         cancelled       = false;

    /**
     * Creates Pinterest importer.
     *
     */
    public PinterestImporter()
    {
        // Both message lists start empty; importChapter and capturePin append to them, and reset
        // shows them once the run ends.
        createdRecipes = new ArrayList<String>();
        skippedMessages = new ArrayList<String>();
    }

    @Override
    public final Map<String, String> collectChapterLinks(final String webLink)
    {
        String[] pinterestUrl = webLink.split("/");

        // Both maps are replaced on each call, so results of an earlier link are discarded.
        boardNames = new HashMap<String, String>();
        pinsByBoard = new HashMap<String, List<PinterestAPIPin>>();

        // The field is only filled by getCookBookTitle, so calling this method before it yields no
        // chapters.
        if (username == null || username.isEmpty())
        {
            return boardNames;
        }

        PlatformUI.getPreferenceStore();
        String oauthToken = ServiceFactory.getInstance().getSocialService()
            .getPinterestAuthenticationToken(ServiceFactory.getInstance().getSyncService()
                .findActiveCloudAccount());

        List<PinterestAPIBoard> boards = null;
        PinterestAPI pinterest = new PinterestAPI(oauthToken);
        int totalPins = 0;

        // Four parts means a profile link, so all of the user's boards are listed; otherwise the
        // last-but-one part is the user and the link is read as a single board.
        if (pinterestUrl.length == 4)
        {
            username = pinterestUrl[pinterestUrl.length - 1];

            try
            {
                boards = fetchUserBoards(pinterest, username);
            }
            catch (PinterestAuthException ex)
            {
                // An auth failure while listing boards ends with empty maps and no step total set.
                return boardNames;
            }
        }
        else
        {
            username = pinterestUrl[pinterestUrl.length - 2];
            // A null result leaves the board list empty, so the link gives no chapters.
            PinterestAPIBoard board = PinterestImporter.resolveRedirects(webLink);

            boards = new ArrayList<PinterestAPIBoard>();
            if (board != null)
            {
                boards.add(board);
            }
        }

        try
        {
            List<UserBoard> uboards = new ArrayList<UserBoard>();

            // If fetchUserBoards returns null after a cancel, no boards are read.
            if (boards == null)
            {
                return boardNames;
            }

            for (PinterestAPIBoard b : boards)
            {
                // The board URL is the key shared by boardNames, pinsByBoard and the returned
                // chapter links, so getChapterTitle and importChapter must be called with that
                // same string.
                boardNames.put(b.getUrl(), b.getName());

                List<PinterestAPIPin> pins = fetchBoardPins(pinterest, b.getUsername(), b.getName());

                totalPins = totalPins + pins.size();
                pinsByBoard.put(b.getUrl(), pins);

                UserBoard ub = new UserBoard();
                ub.setBoardid(b.getId());
                ub.setUsername(username);
                ub.setTitle(b.getName());

                uboards.add(ub);
            }

            // Boards are saved only after all pins were read; an auth failure before this point
            // skips the save but keeps the boards and pins gathered up to then.
            PinterestImportController.getInstance().saveUserBoards(uboards);
            this.setTotalSteps(totalPins);
        }
        catch (PinterestAuthException e)
        {
            // Do nothing
        }

        // Also reached after an auth failure in the try block, so the step total still matches the
        // pins gathered before it.
        this.setTotalSteps(totalPins);
        return boardNames;
    }

    /**
     * Retries until the API returns a board list. On a rate-limit error the OK/Cancel dialog
     * decides: a result of 1 returns null at once, anything else sleeps an hour and tries again.
     * An invalid user also yields null, after the error dialog.
     */
    private static List<PinterestAPIBoard> fetchUserBoards(final PinterestAPI pinterest, final String user)
    {
        List<PinterestAPIBoard> boards = null;

        while (boards == null)
        {
            try
            {
                boards = pinterest.getBoardsForUser(user, true);
            }
            catch (PinterestLimitExceedException e)
            {
                if (EditorManager.getInstance().showOkCancelDialog(true) == 1)
                {
                    return boards;
                }

                // Sleep the thread for an hour.
                try
                {
                    Thread.sleep(Timespan.ONE_HOUR.milliseconds());
                }
                catch (InterruptedException ie)
                {
                    // Do nothing
                }
            }
            catch (PinterestInvalidUserException e)
            {
                // The error is shown and null is returned, as after a cancel.
                EditorManager.getInstance().showPinterestError(true);
                return boards;
            }
        }

        return boards;
    }

    /**
     * Gathers all pins of one board across rate limits. The limit exception carries the pins read
     * so far and the page to resume from, so they are appended and the next request goes on from
     * that page instead of page one. A cancel or an invalid user returns this partial list, never
     * null.
     */
    private static List<PinterestAPIPin> fetchBoardPins(final PinterestAPI pinterest, final String user,
        final String board)
    {
        boolean fetchFailed = true;
        PinterestPage page = null;
        List<PinterestAPIPin> pins = new ArrayList<PinterestAPIPin>();

        while (fetchFailed)
        {
            try
            {
                pins.addAll(pinterest.getPinsFromBoard(user, board, page));
                fetchFailed = false;
            }
            catch (PinterestLimitExceedException e)
            {
                fetchFailed = true;
                pins.addAll(e.getPins());
                page = e.getPage();

                // Terminate the task if needed
                if (EditorManager.getInstance().showOkCancelDialog(true) == 1)
                {
                    return pins;
                }

                // Sleep the thread for an hour.
                try
                {
                    Thread.sleep(Timespan.ONE_HOUR.milliseconds());
                }
                catch (InterruptedException ie)
                {
                    // Do nothing
                }
            }
            catch (PinterestInvalidUserException e)
            {
                // The error is shown and the pins gathered so far are returned.
                EditorManager.getInstance().showPinterestError(true);
                return pins;
            }
        }

        return pins;
    }

    @Override
    public final String getCookBookTitle(final String webLink)
    {
        String title = parseRecipeJson(webLink);

        if (title != null && !title.isEmpty())
        {
            // Stored for collectChapterLinks; an empty or malformed link leaves the field as it
            // was and returns an empty title.
            this.username = title;
            title = "Pinterest Recipes for " + title;
        }
        else
        {
            title = "";
        }

        return title;
    }

    /**
     * Extracts the user name, the first path segment, from the given URL.
     *
     * @param sourceLink
     *            the Pinterest URL
     * @return the user name, or null if the URL is malformed
     */
    private static String parseRecipeJson(final String sourceLink)
    {
        String username = null;

        try
        {
            URL url = new URL(sourceLink);
            String path = url.getPath();
            if (path.startsWith("/"))
            {
                path = path.substring(1);
            }

            int slashIndex = path.indexOf("/");
            if (slashIndex != -1)
            {
                path = path.substring(0, slashIndex);
            }

            username = path;
        }
        catch (MalformedURLException e)
        {
            // The error is only printed; null makes getCookBookTitle return an empty title.
            e.printStackTrace();
        }

        return username;
    }

    @Override
    public final String getChapterTitle(final String webLink)
    {
        String title = null;

        if (this.boardNames != null)
        {
            title = this.boardNames.get(webLink);
        }

        return title;
    }

    @Override
    public final Recipe fillMissingRecipeFields(final Recipe recipe, final String sourceLink,
        final Element head)
    {
        // Without a source link there is nothing to add
        if (sourceLink == null || sourceLink.isEmpty())
        {
            return recipe;
        }

        // Only missing instructions are filled, with a link to the source page whose visible text
        // is the link's domain.
        boolean isEmpty = (recipe.getInstructions() == null || recipe.getInstructions().isEmpty());
        if (isEmpty)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Source: <a href=\"");
            sb.append(sourceLink).append("\">");
            sb.append(this.extractDomain(sourceLink));
            sb.append("</a>");

            recipe.setInstructions(sb.toString());
        }

        return recipe;
    }

    @Override
    protected final void importChapter(final String webLink, final long chapterId,
        final IProgressMonitor progressMonitor)
    {
        // Once the capture limit was hit the flag stays set, so every later chapter of this
        // importer returns without reading anything.
        if (cancelled)
        {
            return;
        }

        // A link with no fetched pins gives null here, so the chapter is skipped.
        List<PinterestAPIPin> pins = pinsByBoard.get(webLink);
        if (pins == null)
        {
            return;
        }

        FolderService folderService = ServiceFactory.getInstance().getFolderService();
        Folder cookbook = folderService.findFolder(Long.valueOf(chapterId));
        String cookbookName = (cookbook != null) ? cookbook.getTitle() : "";

        StringBuilder sb = new StringBuilder();
        sb.append("Total Number of pins identified for '");
        sb.append(cookbookName);
        sb.append("': ").append(pins.size());
        // The summary is recorded before any pin is tried, so the report shows the pin count even
        // when nothing gets captured.
        createdRecipes.add(sb.toString());

        for (PinterestAPIPin pin : pins)
        {
            // Checked before each pin, so a cancel stops between captures and recipes already
            // stored stay.
            if (progressMonitor != null && progressMonitor.isCanceled())
            {
                return;
            }

            progressMonitor.setTaskName("Capturing " + pin.getNote());

            // Checks maximum allowed recipes limit.
            boolean allowed = CaptureLimits.allowCapture(false, true, false);

            // If recipe limit exceeded then stop the sync.
            if (!allowed)
            {
                // The flag also stops all remaining chapters, not just this one.
                cancelled = true; // Mark cancelled
                return;
            }

            if (pin.getLink() == null || pin.getLink().isEmpty())
            {
                StringBuilder skipMsg = new StringBuilder();
                skipMsg.append("[").append(pin.getUrl()).append(" is skipped because source URL can't be ");
                skipMsg.append("identified.");

                skippedMessages.add(skipMsg.toString());

                continue;
            }

            capturePin(pin.getLink(), chapterId, pin, progressMonitor);
        }
    }

    private void capturePin(final String link, final long chapterId, final PinterestAPIPin pin, final IProgressMonitor progressMonitor)
    {
        RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
        FolderService folderService = ServiceFactory.getInstance().getFolderService();

        if (progressMonitor.isCanceled())
        {
            return;
        }

        String title = "";
        // pageLink stays empty unless the page has a full-directions element; redir stays the pin
        // link if the fetch fails.
        String pageLink = "";
        String redir = link;

        try
        {
            // Fetched with a fixed User-Agent and a 4000 ms timeout; the document's base URI then
            // replaces the pin link for parsing, naming and the duplicate check.
            Document html = Jsoup.connect(link).header("User-Agent", "Mozilla/4.0").timeout(4000).get();
            title = html.title();
            redir = html.baseUri();

            Element fullDir = html.getElementById("source-full-directions");

            if (fullDir != null)
            {
                String theLink = fullDir.attr("abs:link");

                if ((theLink != null) && (!theLink.isEmpty()))
                {
                    pageLink = theLink;
                }
            }
        }
        catch (Exception e)
        {
            // Fall back the pin title.
            title = pin.getNote();
        }

        progressMonitor.setTaskName("Capturing " + pin.getNote());

        // A blank parsed title, or one equal to the URL, is replaced by the HTML page title, or by
        // the pin note when the fetch failed.
        Recipe rcp = this.parseRecipe(redir, null);

        if (rcp != null)
        {
            if (rcp.getTitle() == null || rcp.getTitle().trim().isEmpty() || rcp.getTitle().equals(redir))
            {
                // Use the page title
                rcp.setTitle(title);
            }
        }

        // Special handling for Yummly
        if (redir.toLowerCase().contains("yummly"))
        {
            // For Yummly the page named by the full-directions element is parsed too, and its
            // instructions replace the first recipe's only when non-empty.
            Recipe yumrecipe = this.parseRecipe(pageLink, null);

            if (yumrecipe != null && rcp != null)
            {
                if (yumrecipe.getInstructions() != null
                    && !yumrecipe.getInstructions().isEmpty())
                {
                    rcp.setInstructions(yumrecipe.getInstructions());
                }
            }
        }

        // A recipe without a usable title is not stored, but the pin still counts as one progress
        // step at the end.
        if (rcp == null || rcp.getTitle() == null || rcp.getTitle().trim().isEmpty())
        {
            skippedMessages.add(pin.getLink() + " capture failed.");
        }
        else
        {
            if (rcp.getTitle().toLowerCase().contains("reachli.com"))
            {
                rcp.setTitle(redir);
            }

            // Fall back to the page URL as title
            if (!redir.toLowerCase().contains("reachli.com"))
            {
                if (rcp.getTitle() == null)
                {
                    rcp.setTitle(redir);
                }
            }

            // A null name means this URL was already captured in the chapter; the pin counts as
            // done and is reported instead of stored twice.
            String name = findUniqueRecipeName(rcp.getTitle(), chapterId, redir);
            if (name == null || name.isEmpty())
            {
                if (progressMonitor != null)
                {
                    progressMonitor.worked(1);
                }

                skippedMessages.add(rcp.getTitle() + " already exists.");

                return;
            }

            Recipe recipe = new Recipe();

            recipe.setTitle(name);
            recipe.setDescription(rcp.getDescription());
            double maxDisplayOrder = 0.0;

            // New recipes go after all others: 0.0 in an empty chapter, else the highest order
            // plus one, e.g. 4.0 becomes 5.0.
            if (recipeService.getRecipeDescriptorsByParentId(chapterId).size() != 0)
            {
                maxDisplayOrder = recipeService.getMaxDisplayOrder(chapterId);
                maxDisplayOrder = maxDisplayOrder + 1.0d;
            }
            recipe.setDisplayOrdinal(maxDisplayOrder);
            recipe.setServes(rcp.getServes());

            int cookTime = rcp.getCookTime() == null ? 0 : rcp.getCookTime();
            recipe.setCookTime(cookTime);
            recipe.setCookTimeString(rcp.getCookTimeString());

            int prepTime = rcp.getPrepTime() == null ? 0 : rcp.getPrepTime();
            recipe.setPrepTime(prepTime);
            recipe.setPrepTimeString(rcp.getPrepTimeString());

            recipe.setYield(rcp.getYield());
            recipe.setInstructions(rcp.getInstructions());
            recipe.setRank(rcp.getRank());

            if (rcp.getIngredients() != null && (rcp.getIngredients().size() > 0))
            {
                this.clearUnknownIngredientRefs(rcp.getIngredients());
            }
            recipe.setIngredients(rcp.getIngredients());

            Folder cookbook = folderService.findFolder(chapterId);
            // The saved recipe returned by the service replaces the local one, so the image below
            // is attached to the stored record.
            recipe = recipeService.createRecipe(recipe, cookbook, SyncOption.SYNC);

            // Take the image URL from the pin if needed
            if (rcp.getImageurl() == null && pin.getImage() != null)
            {
                // A page image wins; otherwise the pin's "original" image is used, and failing
                // that the last entry visited in the pin's image map, since each pass overwrites
                // the one before.
                rcp.setImageurl(pin.getImage().get("original") != null
                    ? pin.getImage().get("original").getUrl() : null);

                if (rcp.getImageurl() == null)
                {
                    for (String key : pin.getImage().keySet())
                    {
                        rcp.setImageurl(pin.getImage().get(key).getUrl());
                    }
                }
            }

            if (rcp.getImageurl() != null && !rcp.getImageurl().isEmpty())
            {
                downloadRecipeImage(recipe, rcp.getImageurl());
            }

            createdRecipes.add(rcp.getTitle() + " captured.");

            this.recipesCaptured += 1;
        }

        progressMonitor.worked(1);
    }

    @Override
    public final void reset()
    {
        // syncExec runs the log dialog on the UI thread and blocks until that runnable has run;
        // nothing is shown when no chapter was imported, as importChapter adds a summary line for
        // each chapter it reads.
        if (this.createdRecipes != null && !this.createdRecipes.isEmpty())
        {
            Display.getDefault().syncExec(new SyncLogTask(this));
        }
    }

    /**
     * Finds a unique {@link Recipe} name for the given name within the given
     * chapter.
     *
     * @param name
     *            the proposed name
     * @param cookBookId
     *            the cookBookId
     * @param webLink
     *            is url of recipe page.
     * @return the recipe unique name or null if already a recipe exists the
     *         given url.
     */
    private static String findUniqueRecipeName(final String name, final long cookBookId,
        final String webLink)
    {
        RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

        // A free name is returned as is; if the recipe holding the name has instructions
        // containing this URL, the page counts as captured and null is returned.
        RecipeDescriptor rd = recipeService.findRecipesNameForGivenChapterId(name, cookBookId);
        if (rd == null)
        {
            return name;
        }
        else
        {
            String result = name;
            if (rd != null)
            {
                Recipe recipe = recipeService.findRecipe(rd.getId());
                if (recipe.getInstructions() != null && recipe.getInstructions().contains(webLink))
                {
                    return null;
                }

                // Numbered names are tried from 0 up, each checked the same way, until one is
                // free: with "Pie" and "Pie 0" taken by other pages, "Pie 1" is returned if free.
                int i = 0;
                while (rd != null)
                {
                    result = name + " " + i;
                    rd = recipeService.findRecipesNameForGivenChapterId(result, cookBookId);
                    if (rd != null)
                    {
                        recipe = recipeService.findRecipe(rd.getId());
                        if (recipe.getInstructions() != null && recipe.getInstructions().contains(webLink))
                            return null;
                    }
                    ++i;
                }
                return result;
            }
            else
            {
                return result;
            }

        }
    }

    /**
     * Builds a board reference from a Pinterest board URL by reading the
     * board page.
     *
     * @param pinterestLink Pinterest URL
     * @return PinterestAPIBoard Board reference, or null if the page is not a
     *         matching board
     */
    private static PinterestAPIBoard resolveRedirects(final String pinterestLink)
    {

        try
        {
            // Links whose host lacks "pinterest", and any error caught below, give null.
            URL pUrl = new URL(pinterestLink);

            if (!pUrl.getHost().contains("pinterest"))
            {
                return null;
            }

            String uri = pUrl.getPath();
            // For "/someuser/cakes/" the split gives "", "someuser", "cakes" (trailing empty part
            // dropped), so after a leading empty part the board segment is at index 2 and the user
            // at index 1.
            String[] uriComponents = uri.split("[/]");

            // Search for minimal uri
            if (uriComponents.length < 2)
            {
                return null;
            }

            /*
                The path holds the user name followed by the board segment,
                preceded by an empty component when it starts with a slash.
             */
            PinterestAPIBoard board = new PinterestAPIBoard();

            board.setUrl(uriComponents[0].isEmpty() ? uriComponents[2] : uriComponents[1]);

            // The ten-second span is converted from a millisecond long to the int timeout Jsoup
            // takes.
            Document doc = Jsoup.connect(pinterestLink).timeout(
                    new Long(Timespan.TEN_SECONDS.milliseconds()).intValue()).get();

            boolean validate = false;

            // Check that the page's og:url refers to the board
            Elements pinterestUrls = doc.getElementsByAttributeValue("property", "og:url");

            // Only the first og:url tag is checked; the page is accepted when its content contains
            // the board segment, and a page without the tag is rejected.
            for (Element e : pinterestUrls)
            {
                validate = e.attr("content").contains(board.getUrl());
                break;
            }

            if (!validate)
            {
                return null;
            }

            // The board name comes from og:title
            Elements boardTitle = doc.getElementsByAttributeValue("property", "og:title");

            if (boardTitle.isEmpty())
            {
                return null;
            }

            for (Element e : boardTitle)
            {
                board.setName(e.attr("content"));
                break;
            }

            board.setUsername(uriComponents[0].isEmpty() ? uriComponents[1] : uriComponents[0]);

            return board;
        }
        catch (Exception e)
        {
            // Errors are printed and end in null, which the caller turns into an empty board list.
            e.printStackTrace();
        }

        return null;
    }
}
