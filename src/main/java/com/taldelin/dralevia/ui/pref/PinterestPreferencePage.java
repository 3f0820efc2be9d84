/*
 * Preference page where the user signs in to Pinterest and picks which boards are synced into
 * chapters. createFieldEditors builds the API client from the stored token and adds the auth
 * button. createContents then appends a checkbox board list and a board URL row, and fills the
 * list through refreshBoards. Boards are tied to folders by external id, and a "nosync:" prefix on
 * that id marks a chapter that is not synced; unsyncBoard adds the prefix and processBoardUrl
 * removes it. performOk imports every checked board, and setContainer starts a
 * PinterestCaptureCheckThread that is told whether a token is missing.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.pinterest.PinterestUtil;
import com.taldelin.dralevia.pinterest.api.PinterestAPI;
import com.taldelin.dralevia.pinterest.api.PinterestAPIBoard;
import com.taldelin.dralevia.pinterest.api.PinterestUser;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestAuthException;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestInvalidUserException;
import com.taldelin.dralevia.pinterest4j.exceptions.PinterestLimitExceedException;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.PinterestImportController;
import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Preference page for Pinterest Authentication
 */

public class PinterestPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage{


	/**
	 * Rows are BoardCheckItem objects. The input is replaced by each loadBoardsForUser call, and
	 * performOk reads the checked flag from each row's data, not from the viewer's check state.
	 */
	CheckboxTableViewer boardViewer;
	Button authButton;
	private Button clearCacheButton;
	private Button addBoardButton;
	Text boardUrlText;
	/**
	 * Replaced in createFieldEditors by a client built from the stored token. getBoard,
	 * getBoardsForUser and getCurrentUser are called on that replacement afterwards.
	 */
	PinterestAPI api = new PinterestAPI();
	PinterestUser currentUser;
	/**
	 * When set, the next loadBoardsForUser clears it and may show the choose-your-boards message.
	 */
	boolean boardChooserPending = false;

	/**
	 * Sets the button bar's grid to one column for the Clear Cache button. The cast assumes the
	 * bar uses a GridLayout.
	 */
	protected void contributeButtons(Composite parent) {
		((GridLayout) parent.getLayout()).numColumns = 1;
		clearCacheButton = new Button(parent, SWT.NONE);
		clearCacheButton.setToolTipText("Clear Cache");
		clearCacheButton.setText("Clear Cache");
		clearCacheButton.addSelectionListener(new ClearCacheListener(this));
	}

	/**
	 * Called from super.createContents, so api and currentUser are set before createContents
	 * reaches refreshBoards.
	 */
	@Override
	protected void createFieldEditors() {

		// The token is the one stored for the active cloud account, and it goes straight into the
		// new client.
		String existingPatToken = ServiceFactory.getInstance().getSocialService().getPinterestAuthenticationToken(
				ServiceFactory.getInstance().getSyncService().findActiveCloudAccount());
		api = new PinterestAPI(existingPatToken);
		// Only this call fills currentUser; refreshBoards asks the client again instead of reading
		// the field.
		currentUser = api.getCurrentUser();



		GridLayout cols = new GridLayout();
		cols.numColumns = 3;

		  GridData prgGridData = new GridData();
		    prgGridData.horizontalIndent = 17;
		    prgGridData.widthHint = 300;

		final Composite parent = getFieldEditorParent();

			GridLayout glInfo = new GridLayout();
			glInfo.numColumns = 3;
			GridData gdInfo = new GridData();
		    gdInfo.widthHint = 300;

		    IWorkbench workbench = PlatformUI.getWorkbench();    
		    final Shell existingShell  = workbench.getActiveWorkbenchWindow().getShell(); 


	        // The login dialog is created once here, parented to the active workbench window's
	        // shell, and handed to the listener used by every click.
	        final PinterestLoginDialog pinterestLoginDialog = new PinterestLoginDialog(existingShell);

				authButton = new Button(parent, SWT.NONE);
				authButton.setToolTipText("Authenticate My Pinterest Account");
				authButton.setText("Authenticate My Pinterest Account");
		  	    authButton.addSelectionListener(new PinterestLoginListener(this, pinterestLoginDialog));

				// Two empty labels fill the rest of the three-column row.
				new Label(parent, SWT.NONE); new Label(parent, SWT.NONE);



			parent.setLayout(glInfo);
		    final int BUTTON_WIDTH = 100;
		    GridData WIZARD_BUTTON_DATA = new GridData(GridData.FILL_HORIZONTAL);
		    WIZARD_BUTTON_DATA.widthHint = BUTTON_WIDTH;
	}


	/**
	 * The field editor area is built first by super.createContents, and the board chooser is added
	 * beneath it: the checkbox list and its label on top, the URL entry row below.
	 */
	@Override
	protected Control createContents(Composite parent) {

		Composite editorComoposite = (Composite) super.createContents(parent);

		Composite boardsAndSaveComposite = new Composite(editorComoposite,
				SWT.NONE);
		GridLayout boardsAndSaveLayout = new GridLayout();
		boardsAndSaveLayout.numColumns = 3;
		boardsAndSaveComposite.setLayout(boardsAndSaveLayout);

		Composite boardCheckBoxBase = new Composite(boardsAndSaveComposite,
				SWT.NONE);
		GridLayout boardLayout = new GridLayout();
		boardLayout.numColumns = 1;
		boardLayout.verticalSpacing = 0;
		boardLayout.marginHeight = 0;
		boardCheckBoxBase.setLayout(boardLayout);
		boardCheckBoxBase.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		Composite boardTableWithLabelDataBox = new Composite(boardCheckBoxBase,
				SWT.NONE);
		GridLayout boardTableWithLabelDataBoxLayout = new GridLayout();
		boardTableWithLabelDataBoxLayout.numColumns = 2;

		boardTableWithLabelDataBoxLayout.marginTop = 0;
		boardTableWithLabelDataBoxLayout.marginHeight = 0;
		boardTableWithLabelDataBoxLayout.marginTop = 0;
		boardTableWithLabelDataBoxLayout.verticalSpacing = 0;

		boardTableWithLabelDataBox
				.setLayout(boardTableWithLabelDataBoxLayout);
		Label boardSelectionLabel = new Label(boardTableWithLabelDataBox,
				SWT.NONE);
		boardSelectionLabel.setText("Select the Boards");
		GridData boardSelectionLabelLayoutData = new GridData();
		boardSelectionLabelLayoutData.horizontalSpan = 2;
		boardSelectionLabel.setLayoutData(boardSelectionLabelLayoutData);

		// Each provider and listener attached to the viewer gets a reference to this page.
		boardViewer = CheckboxTableViewer.newCheckList(
				boardTableWithLabelDataBox,
				SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData featuredItemBoxLayoutData = new GridData();
		featuredItemBoxLayoutData.horizontalSpan = 2;
		featuredItemBoxLayoutData.horizontalIndent = 8;
		featuredItemBoxLayoutData.verticalIndent = 4;
		featuredItemBoxLayoutData.widthHint = 250;
		featuredItemBoxLayoutData.heightHint = 270;
		boardViewer.getControl().setLayoutData(featuredItemBoxLayoutData);

		boardViewer.setContentProvider(new PinterestBoardContentProvider(this));
		boardViewer.setLabelProvider(new BoardCheckLabelProvider(this));
		boardViewer.setCheckStateProvider(new BoardCheckStateProvider(this));
		boardViewer.addCheckStateListener(new BoardCheckListener(this));

		Composite boardAdditionBox = new Composite(boardCheckBoxBase, SWT.NONE);
		GridLayout boardAdditionBoxLayout = new GridLayout();
		boardAdditionBoxLayout.numColumns = 3;
		boardAdditionBoxLayout.marginTop = 0;
		boardAdditionBoxLayout.marginHeight = 0;
		boardAdditionBox.setLayout(boardAdditionBoxLayout);
		GridData boardAdditionBoxLayoutData = new GridData();
		boardAdditionBoxLayoutData.verticalIndent = 8;
		boardAdditionBox.setLayoutData(boardAdditionBoxLayoutData);
		Label featuredUrlLabel = new Label(boardAdditionBox, SWT.NONE);
		featuredUrlLabel.setText("Board URL:");
		GridData boardUrlLabelLayoutData = new GridData();
		boardUrlLabelLayoutData.horizontalIndent = 0;
		boardUrlLabelLayoutData.horizontalIndent = 0;
		featuredUrlLabel.setLayoutData(boardUrlLabelLayoutData);
		boardUrlText = new Text(boardAdditionBox, SWT.SINGLE | SWT.BORDER
				| SWT.BORDER | SWT.BORDER);
		GridData boardUrlTextLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		boardUrlTextLayoutData.widthHint = 180;
		boardUrlTextLayoutData.horizontalIndent = 0;
		boardUrlText.setLayoutData(boardUrlTextLayoutData);
		addBoardButton = new Button(boardAdditionBox, SWT.PUSH);
		addBoardButton.setImage(PluginActivator.getDefault().getImage("go"));
		addBoardButton
				.setToolTipText("Add board to My Pinterest Cookbook");
		// A click sends the URL text to addBoardFromUrl, which may start authentication instead of
		// adding a board.
		addBoardButton.addSelectionListener(new BoardAddListener(this));

		// The list is filled synchronously while the page is built, using the client from
		// createFieldEditors.
		refreshBoards();
		
		return editorComoposite;

	}

	/**
	 * Adds the board at the given URL to the list, asking for Pinterest
	 * authentication first if there is no token yet
	 * 
	 * @param urlText
	 */
	protected final void addBoardFromUrl(Text urlText) {

		// With no stored token (null or empty), the URL is not processed in this call. The login
		// dialog opens, and PinterestAuthCompletion handles the captured token with this page and
		// dialog.
		String token = ServiceFactory.getInstance().getSocialService()
				.getPinterestAuthenticationToken(
						ServiceFactory.getInstance().getSyncService()
								.findActiveCloudAccount());
		if (token==null||token.isEmpty()) {

			// pop up dialog to get authentication
			final PinterestLoginDialog pinterestLoginDialog = new PinterestLoginDialog(this.getShell());


			pinterestLoginDialog.open();
			Browser browser = pinterestLoginDialog.getBrowser();


			final String uri = "https://api.pinterest.com/oauth/?response_type=code&redirect_uri=https://app.example/pinterest/api.php&client_id=YOUR_CLIENT_ID&scope=read_public,write_public&state=dralevia";

			// The PatSaveFunction created next watches this browser to capture the token.
			browser.setUrl(uri);

	        // Set the function to capture the pat token
			new PatSaveFunction(browser, new PinterestAuthCompletion(this, pinterestLoginDialog, false, false, true, null));
			
		} else {		
			// With a token present, the URL is validated and added right away.
			processBoardUrl(urlText);			
		}

	}

	/**
	 * Resolves a pasted board URL, checks the fetched page to confirm it is that board, then adds
	 * a checked row and relinks any "nosync:" chapter. The finally block always empties the text
	 * field and shows one invalid-URL notice unless a board was added, including after any
	 * exception.
	 */
	void processBoardUrl(Text urlText) {

		boolean boardAdded = false;

		try {
			String urlString = followRedirects2(urlText.getText().trim());
			if (urlString.contains("?"))
				urlString = urlString.substring(0, urlString.indexOf("?"));
			URL url = new URL(urlString);

			// Now have to see if it's valid
			if (url.getHost().contains("pinterest")) {
				String path = url.getPath();
				// For path "/user/soups/", split gives ["", "user", "soups"] because trailing
				// empty strings are dropped. The leading empty element makes paths[2] the id and
				// paths[1] the username. Shorter results leave boardAdded false.
				String[] paths = path.split("[/]");
				if (paths.length >= 2) {
					PinterestAPIBoard board = new PinterestAPIBoard();
					board.setBoardId(paths[0].isEmpty() ? paths[2] : paths[1]);
					boolean foundMatchingBoardUrl = false;
					// The page is fetched again with jsoup, and its og:url meta tag must contain
					// the board id before anything is added.
					Document html = Jsoup.connect(urlString)
							.followRedirects(true).get();
					String baseUri = html.baseUri();
					Elements pageUrls = html.getElementsByAttributeValue(
							"property", "og:url");

					// only the first og:url entry is checked
					for (Element e2 : pageUrls) {
						String temp = e2.attr("content");
						if (temp.contains(board.getBoardId())) {
							foundMatchingBoardUrl = true;
						}
						break;
					}

					// The first og:title supplies the board name, and the loop always ends in
					// break, so its body runs at most once. With no og:title, boardAdded stays
					// false and the notice appears.
					if (foundMatchingBoardUrl) {
						Elements boardNames = html.getElementsByAttributeValue(
								"property", "og:title");

						for (Element e2 : boardNames) {
							board.setName(e2.attr("content"));
							board.setUsername(paths[0].isEmpty() ? paths[1]
									: paths[0]);
							board.setUrl(url.toString());
							// The id is rebuilt as the username, a slash and the id PinterestUtil
							// extracts from the URL. loadBoardsForUser splits stored chapter ids
							// on the slash to read this same form.
							board.setBoardId(MessageFormat.format("{0}/{1}",
									board.getUsername(), PinterestUtil
											.getInstance().getBoardIdFromUrl(
													board.getUrl())));

							// Pin counts and creator are copied only when the API returns the
							// board. Otherwise counts stay unset, and performOk adds nothing to
							// its total for this board.
							PinterestAPIBoard apiBoard = api
									.getBoard(
											board.getUsername(),
											PinterestUtil
													.getInstance()
													.getBoardIdFromUrl(
															board.getUrl()));
							if (apiBoard != null) {
								board.setCounts(apiBoard.getCounts());
								board.setCreator(apiBoard.getCreator());
							}

							FolderService folderService = ServiceFactory
									.getInstance().getFolderService();
							// A chapter unsynced earlier as "nosync:<id>" gets its plain id back
							// and is saved, so it is linked to the board again.
							Folder folder = folderService
									.findChapterByExternalId(MessageFormat
											.format("nosync:{0}",
													board.getBoardId()));
							if (folder != null) {
								folder.setExternalId(board.getBoardId());

								folderService.updateFolder(folder,
										SyncOption.SYNC);
							}

							// If the table is disposed, no row is added, but boardAdded is still
							// set and no notice appears.
							if (!boardViewer.getTable().isDisposed()) {

								List<BoardCheckItem> itemsToAdd = new ArrayList<BoardCheckItem>();

								itemsToAdd.add(new BoardCheckItem(this, board, true));
								// we found a match, so set this up as an
								// existing board
								addNewBoardItems(itemsToAdd, boardViewer);
							}

							boardAdded = true;

							break;
						}
					} else {
						boardAdded = false;
					}

				}
			} else {
				boardAdded = false;
			}
		} catch (Exception e) {
			boardAdded = false;
			e.printStackTrace();
		} finally {

			urlText.setText("");
			if (!boardAdded) {
				NotificationService
				.getInstance()
				.showInfo(AppMessages.getMessage("invalid.board.url.title"),
						AppMessages.getMessage("invalid.board.url.msg"), null);
			}

		}
	}

	/**
	 * Follows up to five HTTP redirects by hand and returns the last URL reached. A 200, any
	 * non-redirect status, or a redirect with no Location returns the current URL. Any exception
	 * returns the original input rather than a partly resolved URL. After five hops, the latest
	 * location is returned without being requested.
	 */
	private static String followRedirects2(String loc) {
		String curr = loc;

		int maxRedirects = 5;

		for (int i = 0; i < maxRedirects; ++i){
			HttpURLConnection con;
			try {
				con = (HttpURLConnection) new URL(curr)
						.openConnection();

				// Automatic redirects are off so each Location header can be read and checked
				// here.
				con.setInstanceFollowRedirects(false);
				// The five-second limit covers reads only; connecting uses the connection's
				// default timeout.
				con.setReadTimeout(5000);
				con.connect();

				int resCode = con.getResponseCode();


				String location = con.getHeaderField("Location");
				con.disconnect();
				if (resCode == HttpURLConnection.HTTP_OK)
	                return curr;    // no more resolving necessary
	            else {
	            	if (resCode == HttpURLConnection.HTTP_MULT_CHOICE ||
	                    resCode == HttpURLConnection.HTTP_MOVED_PERM ||
	                    resCode == HttpURLConnection.HTTP_MOVED_TEMP ||
	                    resCode == HttpURLConnection.HTTP_SEE_OTHER ||
	                    resCode == HttpURLConnection.HTTP_NOT_MODIFIED ||
	                    resCode == HttpURLConnection.HTTP_USE_PROXY) {

	            			if (location != null && !location.isEmpty()) {

	            				// A Location without "http" is not adopted, so curr keeps its
	            				// value.
	            				if (location.contains("http")) {
	            					curr = location;
	            				}

	            			} else {
	            				return curr;
	            			}

	            	} else {
	            		return curr;
	            	}
	            }


			} catch (Exception e) {
				return loc;
			}



		}

	    return curr;
		}

	/** Unchecks the board and marks its chapters as no longer synced */
	protected final void unsyncBoard(BoardCheckItem boardItem) {
		boardItem.checked = false;
		PinterestAPIBoard board = boardItem.board;

		FolderService folderService = ServiceFactory.getInstance()
				.getFolderService();
		// The chapter whose id equals the board id is renamed to "nosync:<id>", for example
		// "user/soups" becomes "nosync:user/soups", and saved with SyncOption.SYNC.
		Folder folder = folderService.findChapterByExternalId(board
				.getBoardId());
		if (folder != null && folder.getExternalId() != null) {
			folder.setExternalId(MessageFormat.format("nosync:{0}",
					folder.getExternalId()));
			folderService.updateFolder(folder, SyncOption.SYNC);
		}

		// Chapters whose ids contain the board id are prefixed as well. Ones already starting with
		// "nosync:" are skipped so the prefix is never doubled.
		List<Folder> chapters = folderService
				.findChaptersByExternalIdContainingValue(board.getBoardId());
		for (Folder chapter : chapters) {
			if (chapter.getExternalId().startsWith("nosync:"))
				continue;
			chapter.setExternalId(MessageFormat.format("nosync:{0}",
					chapter.getExternalId()));
			folderService.updateFolder(chapter, SyncOption.SYNC);
		}
	}

	/**
	 * Adds rows to the viewer, skipping any whose username and name both match a row already
	 * shown. An empty list does nothing, and an empty table takes every item at once without
	 * comparison.
	 */
	private static void addNewBoardItems(List<BoardCheckItem> boardItemsList,
			TableViewer boardViewer2) {
		if (boardItemsList.isEmpty())
			return;
		int itemCount = boardViewer2.getTable().getItemCount();

		if (itemCount == 0) {
			boardViewer2.add(boardItemsList
					.toArray(new BoardCheckItem[boardItemsList.size()]));
		} else {
			for (BoardCheckItem boardItem : boardItemsList) {
				boolean found = false;
				for (int i = 0; i < itemCount; i++) {
					BoardCheckItem boardItemFromCheckbox = (BoardCheckItem) boardViewer2
							.getElementAt(i);
					if (boardItemFromCheckbox.board.getUsername().equals(
							boardItem.board.getUsername())) {
						if (boardItemFromCheckbox.board.getName().equals(
								boardItem.board.getName())) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					boardViewer2.add(boardItem);
				}
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {

		super.propertyChange(event);

	}

	/** Loads the boards of the given user while showing a busy cursor */
	void loadBoardsWithBusyIndicator(String username) {
		if (username != null && !username.isEmpty()) {
			UserBoardsLoader loader = new UserBoardsLoader(this, username);
			// showWhile runs the loader on the calling thread with a busy cursor, and
			// Display.getCurrent only returns a display on the UI thread. A null or empty username
			// shows an error box instead.
			BusyIndicator.showWhile(Display.getCurrent(), loader);
		} else {
			NotificationService
					.getInstance()
					.showMessageBox(
							AppMessages.getMessage("error"),
							AppMessages.getMessage("invalid.username",
									"Username"), 1);
		}
	}

	/** Prep for async call */
	void loadBoardsForUser(String username) {


    	// Rows come in two groups: one per board the API returns, checked when a chapter's
    	// external id equals its board id, then one checked row per remaining linked chapter the
    	// API did not return.
    	List<BoardCheckItem> boardItemList = new ArrayList<BoardCheckItem>();


			FolderService folderService = ServiceFactory.getInstance().getFolderService();
			// folders and pinterestFolders are the same list. The loop below breaks right after
			// removing, so it does not keep iterating the changed list.
			List<Folder> pinterestFolders = folderService.findChaptersWithExternalId();
			List<Folder> folders = pinterestFolders;

			try {
				List<PinterestAPIBoard> boardItems = api.getBoardsForUser(
						username, true);

				for (PinterestAPIBoard board : boardItems) {
									
					BoardCheckItem boardItem = new BoardCheckItem(this, board, false);

					Folder folder = folderService
							.findChapterByExternalId(board.getBoardId());
					if (folder != null) { 
						boardItem.checked = true;
					}
					boardItemList.add(boardItem);

					if (folder != null) {
						for (Folder folder2 : folders) {
							// Matching by folder id drops the chapter of a returned board, so that
							// board is not listed a second time below.
							if (folder2.getId().longValue() == folder.getId().longValue()) {
								pinterestFolders.remove(folder2);
								break;
							}
						}
					}
				}

				// A leftover chapter becomes a row only if its id lacks "nosync:" and has exactly
				// one slash. For example, "user/soups" gives username "user" and a pinterest.com
				// URL ending in that id.
				for (Folder pinterestFolder : pinterestFolders) {
					if (pinterestFolder.getExternalId()
							.startsWith("nosync:"))
						continue;
					String boardExternalId = pinterestFolder.getExternalId();
					String[] bits = boardExternalId.split("[/]");
					if (bits.length != 2)
						continue;
					PinterestAPIBoard board = new PinterestAPIBoard();
					board.setUsername(bits[0]);
					board.setUrl("https://www.pinterest.com/"
							+ boardExternalId);
					board.setBoardId(boardExternalId);
					board.setName(pinterestFolder.getTitle());

					boardItemList.add(new BoardCheckItem(this, board, true));
				}

			} catch (Exception ex) {
				// An API failure is printed, not rethrown, and the rows built so far still become
				// the viewer input.
				ex.printStackTrace();
			}
	
			// setInput replaces every row from a previous load.
			boardViewer.setInput(boardItemList);
			boardViewer.refresh();


			if (boardChooserPending) {
				boardChooserPending = false;

				// The choose-your-boards message is shown once per preference store, because
				// pref.boards.add is set right after it appears.
				IPreferenceStore preferenceStore = PlatformUI
						.getPreferenceStore();
				boolean shownPolicy = preferenceStore
						.getBoolean("pref.boards.add");
				if (!shownPolicy) {
					NotificationService
							.getInstance()
							.showMessageBox(
									AppMessages
											.getMessage("choose.your.boards.title"),
									AppMessages
											.getMessage("choose.your.boards.msg"),
									2);
					preferenceStore.setValue("pref.boards.add",
							true);
				}

			}

	}
	@Override
	public void init(IWorkbench workbench) {
		// Bind to the workbench preference store
		setPreferenceStore(PlatformUI.getPreferenceStore());
		

		
	}
	
	
	/**
	 * Collects the board of every checked row and sums the pin counts that are known. On the first
	 * OK with any board checked, it shows two notices gated by pref.working, then passes the
	 * boards to the import controller. Import errors are printed and do not change the result of
	 * super.performOk.
	 */
	@Override
	public boolean performOk() {

		List<PinterestAPIBoard> pins = new ArrayList<PinterestAPIBoard>();
		int count = 0;

			// For example, two checked rows with 40 and 12 pins give a count of 52 in the first
			// notice.
			for (TableItem t : boardViewer.getTable().getItems()) {
				BoardCheckItem item = (BoardCheckItem) t.getData();
				if (item.checked) {
					pins.add(item.board);
					if (item.board.getCounts() != null) {
						count += item.board.getCounts().getPins();
					}
				}
			}
			if (!pins.isEmpty()) {
				IPreferenceStore preferenceStore = PlatformUI
						.getPreferenceStore();
				boolean shownPolicy = preferenceStore
						.getBoolean("pref.working");
				if (!shownPolicy) {

					NotificationService.getInstance().showDialog(
							AppMessages.getMessage("pinterest.working.title"),
							AppMessages.getMessage("pinterest.working", count),
							null,
							new String[] { ButtonMessages.getMessage("cool") });

					NotificationService
							.getInstance()
							.showDialog(
									AppMessages
											.getMessage("pinterest.new.pins.too.title"),
									AppMessages
											.getMessage("pinterest.new.pins.too"),
									null,
									new String[] { ButtonMessages
											.getMessage("really.cool") });

					preferenceStore.setValue("pref.working", true);
				}
				
				try {
					PinterestImportController.getInstance().importBoards(pins,
							null, null, false, true, false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		
		
		
		return super.performOk();
	}
	

	@Override
	protected void performApply() {
		
		
		super.performApply();
	}

	@Override
	protected void initialize() {
		
		super.initialize();
	}
	
	/**
	 * Every call starts a new capture-check thread, telling it whether the stored token is null or
	 * empty.
	 */
	@Override
	public void setContainer(IPreferencePageContainer container) {

		
	    super.setContainer(container);

			String existingPatToken = ServiceFactory.getInstance()
					.getSocialService()
					.getPinterestAuthenticationToken(
							ServiceFactory.getInstance().getSyncService()
									.findActiveCloudAccount());
			
			
			boolean tokenNull = (existingPatToken == null || existingPatToken.isEmpty() );
			
			new PinterestCaptureCheckThread(this, tokenNull).start();
			
		

	}
	
	/**
	 * Reads the current user's name from the client and loads that user's boards. Auth, limit and
	 * invalid-user errors are only printed, and the list is left unchanged.
	 */
	final void refreshBoards() {
		try {
			String username = api.getCurrentUser().getUsername();
			loadBoardsForUser(username);
		} catch (PinterestAuthException e) {
			e.printStackTrace();
		} catch (PinterestLimitExceedException e) {
			e.printStackTrace();
		} catch (PinterestInvalidUserException e) {
			e.printStackTrace();
		}

	}

}
