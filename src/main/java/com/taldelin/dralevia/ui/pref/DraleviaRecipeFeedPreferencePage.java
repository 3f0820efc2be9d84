/*
 * Builds and saves a preferences page for choosing recipe feeds, plus one auto-play video setting.
 * The page shows three board tables: suggested boards from a branding file and the premium flag,
 * custom boards, and the live feed. Boards move into the live feed by add buttons, double-click,
 * drag-and-drop or a pasted board URL checked against the fetched page. The up, down and remove
 * controls reorder or trim the live feed. Two flags, feedsChanged and autoPlayChanged, are set
 * while the page is open and decide what savePreferences does on OK or Apply. Each table is saved
 * to the workbench preference store as newline-separated records.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.pinterest.api.PinterestAPI;
import com.taldelin.dralevia.pinterest.api.PinterestAPIBoard;
import com.taldelin.dralevia.pinterest.rss.PinterestRss;
import com.taldelin.dralevia.pinterest.rss.RssBoard;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.PinterestLoginDialog;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.dralevia.ui.HomePage;
import com.taldelin.dralevia.ui.webux.browser.PatSaveFunction;
import com.taldelin.dralevia.ui.support2.CaptureLimits;
import com.taldelin.dralevia.ui.template.StartPageTemplates;
import com.taldelin.dralevia.ui.pinterestfeed.PinterestFeedManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A field-editor preference page that lays out its own tables around a single BooleanFieldEditor;
 * the nested listener classes reach into its package-private fields.
 */
public class DraleviaRecipeFeedPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Evaluated once, when the class is loaded: 7 if CaptureLimits reports a premium member,
	 * otherwise 6.
	 */
	static final int feedCount=CaptureLimits.isPremiumMember()?7:6;
	private Button authButton=null;
	
	private TableViewer suggestedViewer=null;
	TableViewer customViewer=null;
	TableViewer liveFeedViewer=null;
	
	/**
	 * Set when a board is added from a URL or a live feed row is moved; only when it is true does
	 * savePreferences show the refresh dialog and reload feeds.
	 */
	boolean feedsChanged=false;
	/**
	 * Set only by propertyChange, and makes savePreferences reload open home pages even when no
	 * feed changed.
	 */
	private boolean autoPlayChanged=false;
	
	List<RssBoard> boards=new ArrayList<RssBoard>();
	/**
	 * Passed to PinterestAPI by loadUserBoards; it stays empty unless other code assigns it.
	 */
	String accessToken="";
	/**
	 * Read from the store in createContents, filled from the API's current user by loadUserBoards
	 * when empty, and written back by savePreferences.
	 */
	String username="";
	
	
	public DraleviaRecipeFeedPreferencePage() {
		
	}
	
	/**
	 * Left empty because the one field editor is added inside createContents, after the tables
	 * exist.
	 */
	@Override
	protected void createFieldEditors()
	{
	    
	}

	/**
	 * Order matters: every viewer gets its label, content provider and comparator before setInput
	 * is called, and the field editor is added last so the initialize call below can load its
	 * value.
	 */
	protected Control createContents(Composite parent) {
		// The superclass returns the field-editor parent composite, so the two panes and the
		// BooleanFieldEditor added later share this two-column grid.
		Composite advancedComposite = (Composite) super.createContents(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		advancedComposite.setLayout(layout);
		advancedComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite leftPane= new Composite(advancedComposite,SWT.NONE);
		GridLayout gl1=new GridLayout();
		gl1.numColumns=1;
		gl1.marginHeight=0;
		leftPane.setLayout(gl1);
		leftPane.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite rightPane= new Composite(advancedComposite,SWT.NONE);
		GridLayout gl2=new GridLayout();
		gl2.numColumns=2;
		rightPane.setLayout(gl2);
		rightPane.setLayoutData(new GridData(GridData.FILL_BOTH));

		
		Composite suggestedPane= new Composite(leftPane,SWT.NONE);
		GridLayout glsp=new GridLayout();
		glsp.numColumns=2;
		suggestedPane.setLayout(glsp);
		suggestedPane.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label label3=new Label(suggestedPane,SWT.NONE);
		label3.setText("Suggested Feeds");
		GridData wd=new GridData();
		wd.horizontalSpan=2;
		label3.setLayoutData(wd);

		
		suggestedViewer=new TableViewer(suggestedPane, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData wdl=new GridData(GridData.FILL_BOTH);
		wdl.heightHint=120;
		wdl.widthHint=150;
		suggestedViewer.getControl().setLayoutData(wdl);		
		// Rows dragged from this table travel as text, matching the TextTransfer of the live feed
		// drop target.
		DragSource source = new DragSource(suggestedViewer.getControl(), DND.DROP_DEFAULT | DND.DROP_COPY);
	    source.setTransfer(new Transfer[]{ TextTransfer.getInstance() });
	    source.addDragListener(new BoardDragListener(this,suggestedViewer));
		
		
		Button suggestedAddButton=new Button(suggestedPane,SWT.PUSH);
		suggestedAddButton.setToolTipText("Add selection to My Live Recipe Feed");
		suggestedAddButton.setImage(PluginActivator.getDefault().getImage("go"));
		// Starts disabled; the ButtonEnablerSelectionListener installed by bindButtons changes it
		// as the selection changes.
		suggestedAddButton.setEnabled(false);
		
		bindButtons(suggestedViewer, new Button[] {
			suggestedAddButton
		});
		
		// The add button and a double-click on a row both get listeners holding this same viewer.
		bindActions(suggestedViewer, suggestedAddButton);

		
		Composite customPane= new Composite(leftPane,SWT.NONE);
		GridLayout gl1s=new GridLayout();
		gl1s.numColumns=3;
		gl1s.marginHeight=0;
		customPane.setLayout(gl1s);
		customPane.setLayoutData(new GridData(GridData.FILL_BOTH));


		Label lbls=new Label(customPane,SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData wdlbl=new GridData(GridData.FILL_HORIZONTAL);
		wdlbl.horizontalSpan=2;
		lbls.setLayoutData(wdlbl);
		

		// empty cell to fill the third grid column
		new Label(customPane,SWT.NONE);
		
		authButton=new Button(customPane,1);
		authButton.setToolTipText("Authenticate My Pinterest Account");
		authButton.setText("Authenticate My Pinterest Account");
		authButton.addSelectionListener(new ResetFeedsListener(this));
		
		Label label2=new Label(customPane,SWT.NONE);
		label2.setText("Custom Feeds");
		GridData wd2=new GridData();
		wd2.horizontalSpan=3;
		label2.setLayoutData(wd2);

		
		customViewer=new TableViewer(customPane, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData wdl2=new GridData(GridData.FILL_BOTH);
		wdl2.heightHint=150;
		wdl2.widthHint=150;
		wdl2.horizontalSpan=2;
		customViewer.getControl().setLayoutData(wdl2);		
		
		DragSource source2 = new DragSource(customViewer.getControl(), DND.DROP_DEFAULT | DND.DROP_COPY);
	    source2.setTransfer(new Transfer[]{ TextTransfer.getInstance() });
	    source2.addDragListener(new BoardDragListener(this,customViewer));
		
		Button customAddButton=new Button(customPane,SWT.PUSH);
		customAddButton.setToolTipText("Add selection to My Live Recipe Feed");
		customAddButton.setImage(PluginActivator.getDefault().getImage("go"));
		customAddButton.setEnabled(false);
		
		bindButtons(customViewer, new Button[] {
			customAddButton
		});
		
		bindActions(customViewer, customAddButton);
		
		// Spans all three columns of the custom pane and holds two rows, each made of a label, a
		// text field and a go button.
		final Composite grp4=new Composite(customPane,SWT.NONE);
		GridLayout gl4=new GridLayout();		
		gl4.numColumns=3;
		gl4.marginTop=0;
		gl4.marginHeight=0;
		grp4.setLayout(gl4);
		GridData wdgrp4=new GridData();
		wdgrp4.verticalIndent=8;
		wdgrp4.horizontalSpan=3;
		
		grp4.setLayoutData(wdgrp4);
		
		final Label uname=new Label(grp4,SWT.NONE);
		uname.setText("Pinterest Username");
		GridData wduname=new GridData();
		wduname.horizontalIndent=0;
		wduname.horizontalIndent=0;
		
		uname.setLayoutData(wduname);
		
		final Text userText=new Text(grp4,SWT.BORDER | SWT.SINGLE);
		GridData wduserText=new GridData(GridData.FILL_HORIZONTAL);
		wduserText.widthHint=180;
		wduserText.horizontalIndent=0;
		userText.setLayoutData(wduserText);
		
		final Button userButton=new Button(grp4,SWT.PUSH);
		userButton.setImage(PluginActivator.getDefault().getImage("go"));
		userButton.setToolTipText("Add Pinterest User to My Live Recipe Feed");
		userButton.addSelectionListener(new AddFeedListener(this,userText));
		
		
		final Label board=new Label(grp4,SWT.NONE);
		board.setText("Board URL:");
		GridData wdboard=new GridData();
		wdboard.horizontalIndent=0;
		wdboard.horizontalIndent=0;
		
		board.setLayoutData(wdboard);

		
		final Text boardText=new Text(grp4,SWT.BORDER | SWT.SINGLE);
		GridData wdboardText=new GridData(GridData.FILL_HORIZONTAL);
		wdboardText.widthHint=180;
		wdboardText.horizontalIndent=0;
		boardText.setLayoutData(wdboardText);
		
		
		final Button boardButton=new Button(grp4,SWT.PUSH);
		boardButton.setImage(PluginActivator.getDefault().getImage("go"));
		boardButton.setToolTipText("Add board to My Live Recipe Feed");
		
		boardButton.addSelectionListener(new ApplyTextListener(this,boardText));

		
		Label liveFeedLabel=new Label(rightPane,SWT.NONE);
		liveFeedLabel.setText("My Live Recipe Feed");
		GridData wdliveFeedLabel=new GridData();
		wdliveFeedLabel.horizontalSpan=2;
		liveFeedLabel.setLayoutData(wdliveFeedLabel);

		
		liveFeedViewer=new TableViewer(rightPane, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData wdl3=new GridData(GridData.FILL_BOTH);
		wdl3.heightHint=200;
		wdl3.widthHint=150;
		liveFeedViewer.getControl().setLayoutData(wdl3);		
		
		// The live feed is the only drop target; both drag sources feed it through
		// BoardDropListener.
		final DropTarget target = new DropTarget(liveFeedViewer.getControl(), DND.DROP_DEFAULT | DND.DROP_COPY);
	    target.setTransfer(new Transfer[]{ TextTransfer.getInstance() });
	    target.addDropListener(new BoardDropListener(this));
		
		
		Composite liveFeedControlPane= new Composite(rightPane,SWT.NONE);
		GridLayout gl5=new GridLayout();
		liveFeedControlPane.setLayout(gl5);
		
		Button upButton=new Button(liveFeedControlPane,SWT.PUSH);
		upButton.setToolTipText("Up");
		upButton.setImage(PluginActivator.getDefault().getImage("up"));
		// Up, down and delete stay disabled until bindButtons sees a selection in the live feed.
		upButton.setEnabled(false);
		upButton.addSelectionListener(new UpButtonSelectionListenerAdp(this));
		
		Button downButton=new Button(liveFeedControlPane,SWT.PUSH);
		downButton.setToolTipText("Down");
		downButton.setImage(PluginActivator.getDefault().getImage("down"));
		downButton.setEnabled(false);
		downButton.addSelectionListener(new DownButtonSelectionListenerAdp(this));;
		
		Button removeButton=new Button(liveFeedControlPane,SWT.PUSH);
		removeButton.setToolTipText("Delete");
		removeButton.setImage(PluginActivator.getDefault().getImage("delete11"));
		removeButton.setEnabled(false);
		
		bindButtons(liveFeedViewer, new Button[] {
			upButton,
			downButton,
			removeButton
		});
		
		liveFeedViewer.addDoubleClickListener(new RemoveFeedDoubleClickListener(this));
		removeButton.addSelectionListener(new FeedMoveSelectionListener(this));
		
		suggestedViewer.setLabelProvider(new BoardLabelProvider2(this));
		suggestedViewer.setContentProvider(new BoardContentProvider(this));
		// Up and down change only display orders and then refresh, so the visible row order comes
		// from this comparator, not from list order.
		suggestedViewer.setComparator(createComparator());

		customViewer.setLabelProvider(new BoardLabelProvider2(this));
		customViewer.setContentProvider(new BoardContentProvider(this));
		customViewer.setComparator(createComparator());

		liveFeedViewer.setLabelProvider(new BoardLabelProvider2(this));
		liveFeedViewer.setContentProvider(new BoardContentProvider(this));
		liveFeedViewer.setComparator(createComparator());
		// A mutable list is needed, because addBoardFromUrl and addBoardsToLiveFeed add straight
		// to the input; loadBoards replaces it below.
		liveFeedViewer.setInput(new ArrayList<PinterestAPIBoard>());

		File propertyFile=FileSupport.getWorkspaceFile("branding.properties");
		Properties p=FileSupport.readProperties(propertyFile);
		// Suggested boards depend on the partner.id property of the workspace branding.properties
		// file and on the premium flag.
		suggestedViewer.setInput(PinterestRss.getInstance().getDefaultFeeds(p.getProperty("partner.id"),CaptureLimits.isPremiumMember()));
		
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		String currentUsername=store.getString("rss_username");
		// A missing key reads back as an empty string; the literal text "null" is treated as empty
		// too, so loadUserBoards will ask the API for the current user.
		username=(currentUsername==null || currentUsername.equals("null"))? "" : currentUsername;
		
		String currentBoardsCustom=store.getString("rss_custom_feeds");
		// Custom boards keep their stored display orders; only the live feed is renumbered 0..n-1
		// on load.
		loadBoards(customViewer,currentBoardsCustom,false);
		
		String currentBoards=store.getString("rss_feeds");
		loadBoards(liveFeedViewer,currentBoards,true);
		
		// Added after the superclass has already initialized its editors, so the extra initialize
		// call is what loads this value and attaches the page as its property listener.
		addField(new BooleanFieldEditor("auto_play_videos","Auto Play Videos", getFieldEditorParent()));
		
		super.initialize();
		
		return advancedComposite;
	}
	
	/**
	 * Shared by the up and down listeners; only the message changes between callers.
	 */
	protected static void showFeedLocked(String msg)
	{
		Image img=PluginActivator.getDefault().getImage("app");
		Dialogs.getInstance().showInfo(AppMessages.getMessage("feed.locked.title"), msg,img);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// The superclass call runs first so validation and state updates still happen; afterwards
		// only the auto-play key is recorded.
		super.propertyChange(event);
		
		if(event.getSource() instanceof BooleanFieldEditor)
		{
			if(((BooleanFieldEditor)event.getSource()).getPreferenceName().equals("auto_play_videos"))
				autoPlayChanged=true;
		}
	}
	
	public void init(IWorkbench workbench) {
		// The same workbench store that savePreferences writes to directly, so the field editor
		// and the feed lists persist together.
		setPreferenceStore(PlatformUI.getPreferenceStore());
	}

	
	public boolean performOk() {
		// The field editor is stored first, then the feed lists; the superclass result is returned
		// no matter what saving the lists did.
		boolean ok = super.performOk();
		savePreferences();
		return ok;
	}
	

	@Override
	protected void performApply() {
		super.performApply();
		savePreferences();
	}
	
	@Override
	protected void initialize() {
		super.initialize();
	}
	
	
	/**
	 * With an empty button array no listener is installed at all.
	 */
	private void bindButtons(final TableViewer viewer, final Button[] buttons) {
		if (buttons.length == 0) {
			return;
		}

		viewer.addSelectionChangedListener(new ButtonEnablerSelectionListener(this,viewer,buttons));
	}
	
	
	/**
	 * Returns an empty list for null or empty input; each board gets its list position as display
	 * order, and the username, or the fallback if it is null, is also used as display name.
	 * Example: two boards with null usernames and fallback "u" give ("u", name, id, "u", 0) and
	 * ("u", name, id, "u", 1).
	 */
	protected static List<RssBoard> toRssBoards(List<PinterestAPIBoard> testBoards, String defaultUsername) {
		
		List<RssBoard> rssBoards=new ArrayList<RssBoard>();
		String uname;
		
		if(testBoards==null || testBoards.isEmpty())
			return rssBoards;
		
		int cnt=0;
		for(PinterestAPIBoard p:testBoards)
		{
			uname=p.getUsername()!=null?p.getUsername():defaultUsername;
			RssBoard r=new RssBoard(uname,p.getName(),p.getBoardId(),uname);
			r.setDisplayOrder(cnt);
			rssBoards.add(r);
			cnt++;
		}
		
		return rssBoards;
	}
	
	private ViewerComparator createComparator() {
		return new BoardOrderComparator(this);
	}
	
	private void bindActions(final TableViewer viewer, final Button addButton) {
		addButton.addSelectionListener(new RemoveFeedSelectionListener(this,viewer));
		viewer.addDoubleClickListener(new FeedDoubleClickListener(this,viewer));
	}
	
	/**
	 * Always writes the username and both tables; reloads home pages if auto-play changed; stops
	 * there unless feedsChanged, in which case it shows the refresh notice, may delete the cached
	 * feeds.json, reloads feeds silently and refreshes editors again.
	 */
	private void savePreferences()
	{
		PlatformUI.getPreferenceStore().setValue("rss_username",this.username);
		IPreferenceStore store=PlatformUI.getPreferenceStore();
		
		String currentBoardsCustom=serializeBoards(customViewer);		
		store.setValue("rss_custom_feeds", currentBoardsCustom);

		String currentBoards=serializeBoards(liveFeedViewer);		
		store.setValue("rss_feeds", currentBoards);
		
		if(autoPlayChanged)
			refreshEditors();
		
		
		if(!feedsChanged)
			return;
		
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		
		Image img=PluginActivator.getDefault().getImage("app");	
		Dialogs.getInstance().showInfo(AppMessages.getMessage("refresh.feed.title"),
				AppMessages.getMessage("refresh.feed.msg"),img);
		
		// The cached feeds.json is deleted only when the boards field holds entries, and a failed
		// delete is ignored.
		if(boards!=null && boards.size()>0)
		{
			File feedFile=FileSupport.getFeedFile("feeds.json");
			if(feedFile.exists())
				try {
					feedFile.delete();
				} catch(Exception e2)
				{
					
				}
		}
		PinterestFeedManager.getInstance().refreshFeedsSilently();

		refreshEditors();
	}

	/**
	 * Writes one record per row in table (sorted) order, as
	 * username->boardname->boardId->displayname->order joined by newlines; an empty table gives an
	 * empty string. Example: "u", "soups", "12", "u", 0 becomes u->soups->12->u->0.
	 */
	private static String serializeBoards(TableViewer viewer)
	{
		String ret="";
		int cnt=viewer.getTable().getItemCount();
		if(cnt>0)
		{
			for(int i=0;i<cnt;i++)
			{
				RssBoard b=(RssBoard)viewer.getElementAt(i);
				if(!ret.isEmpty())
					ret=ret+"\n";
				ret=ret+b.getUsername()+"->"+b.getBoardname()+"->"+b.getBoardId()+"->"+b.getDisplayname()
						+"->"+b.getDisplayOrder();
			}
		}
				
		return ret;
	}
	
	/**
	 * Only lines that split into exactly five parts are kept, so the empty stored string, blank
	 * lines and names containing "->" are dropped. A non-numeric fifth part throws
	 * NumberFormatException from Integer.valueOf, which is not caught here.
	 */
	private void loadBoards(TableViewer viewer, String props, boolean adjustNumbering)
	{
		List<RssBoard> boards=new ArrayList<RssBoard>();
		String[] boardsStrings=props.split("[\n]");
		for(String s:boardsStrings)
		{
			String[] s1=s.split("->");
			if(s1.length==5)
				boards.add(new RssBoard(s1[0],s1[1],s1[2],s1[3],Integer.valueOf(s1[4])));
		}
		// Renumbering turns stored orders such as 3, 7, 9 into 0, 1, 2 in the order the lines were
		// read.
		if(adjustNumbering)
			renumberBoards(boards);
		viewer.setInput(boards);
		viewer.refresh();
	}
	
	
	/**
	 * Looks only at editors of the active page that are already created, because getEditor(false)
	 * does not restore them. A home page browser is reloaded only when its URL starts with the
	 * start page URL.
	 */
	private static void refreshEditors()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		IEditorReference[] refs =page.getEditorReferences();
		for (IEditorReference ref : refs) {
			IEditorPart editor = ref.getEditor(false);
			if(editor instanceof AbstractCookBookEditor)
			{
				AbstractCookBookEditor aEditor=(AbstractCookBookEditor)editor;
				if(aEditor.getActivePage()!=-1)
				{
					if(aEditor.getActivePageInstance() instanceof HomePage)
					{
						HomePage p=(HomePage)aEditor.getActivePageInstance();
						if(p.getBrowser().getUrl().equals(StartPageTemplates.getStartPageUrl()) || 
								p.getBrowser().getUrl().startsWith(StartPageTemplates.getStartPageUrl()))
							p.getBrowser().refresh();			
					}
				}
			}
		}
	}
	
	
	/**
	 * Sets each board's display order to its list position, so gaps or duplicates in stored orders
	 * are removed.
	 */
	private static void renumberBoards(List<RssBoard> boards)
	{
		int cnt=0;
		for(RssBoard b:boards)
		{
			if(b.getDisplayOrder()!=cnt)
				b.setDisplayOrder(cnt);
			++cnt;
		}
	}
	
	
	/**
	 * With a stored token for the active cloud account the board is added at once; without one a
	 * login dialog opens and browses to the OAuth authorize URL, and PatSaveFunction attaches
	 * DialogActionListener to that browser.
	 */
	protected final void authenticate(final Text boardText)
	{
		//see if we already have a valid token
		boolean shouldAuth=true;
		
		String token=ServiceFactory.getInstance().getSocialService().getPinterestAuthenticationToken(ServiceFactory.getInstance().getSyncService().findActiveCloudAccount());
		if(token!=null && !token.isEmpty())
		{
			shouldAuth=false;
			addBoardFromUrl(boardText);
		}
		
		if(!shouldAuth)
			return;
		
				
		final PinterestLoginDialog dialog=new PinterestLoginDialog(this.getShell());
		dialog.open();
		
		Browser b=dialog.getBrowser();
		b.setUrl("https://api.pinterest.com/oauth/?response_type=code&redirect_uri=https://www.recipe-vendor.example/pinterest/api.php&client_id=YOUR_PINTEREST_CLIENT_ID&scope=read_public,write_public&state=dralevia");
				
		new PatSaveFunction(b,new DialogActionListener(this,dialog,boardText));
		
	}
	
	/**
	 * Accepts only URLs whose host contains "pinterest". For "/cook/soups/" the split gives ["",
	 * "cook", "soups"], so user is "soups" and the username and display name are "cook". A path
	 * like "/cook" has length 2 and indexing [2] throws, which ends in the invalid-URL message.
	 */
	final void addBoardFromUrl(Text boardText)
	{
		boolean invalid=true;
		try
		{
			
			URL u=new URL(boardText.getText().trim());
			if(u.getHost().contains("pinterest"))
			{
				String path=u.getPath();
				String[] pathp=path.split("[/]");
				if(pathp.length>=2)
				{
					String user=pathp[0].isEmpty()?pathp[2]:pathp[1];
					boolean isValid=false;
					Document document=null;
					
					// Fetches and parses the board page with Jsoup; network or HTTP failures land
					// in the catch and leave invalid set.
					document=Jsoup.connect(boardText.getText().trim()).get();
					// Only the first og:url element is checked, because the loop breaks after one
					// pass; the page is accepted when its content contains the user segment.
					for(Element element:document.getElementsByAttributeValue("property", "og:url")){ 
						if(element.attr("content").contains(user))
							isValid=true;
						break;
					} 
					if(isValid)
					{
						
						// Only the first twitter:title supplies the board name. The new board gets
						// one more than the last row's display order, or 0 in an empty table, and
						// is added both to the input list and to the viewer.
						for(Element element:document.getElementsByAttributeValue("property", "twitter:title")){ 
							RssBoard b=new RssBoard(pathp[0].isEmpty()?pathp[1]:pathp[0],element.attr("content"),user,pathp[0].isEmpty()?pathp[1]:pathp[0]);
							int cnt=liveFeedViewer.getTable().getItemCount();
							if(cnt>0)
							{
								RssBoard topBoard=(RssBoard)liveFeedViewer.getTable().getItem(cnt-1).getData();
								b.setDisplayOrder(topBoard.getDisplayOrder()+1);
							} else
								b.setDisplayOrder(0);
							((List<RssBoard>)liveFeedViewer.getInput()).add(b);
							liveFeedViewer.add(b);
							liveFeedViewer.reveal(b);
							feedsChanged=true;
							invalid=false;
							break;
						} 
					}

				}
			}
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The field is cleared every time, and the message appears whenever no board was
			// added, including after any exception.
			boardText.setText("");
			if(invalid)
				Dialogs.getInstance().showInfo(AppMessages.getMessage("invalid.board.url.title"), AppMessages.getMessage("invalid.board.url.msg"), null);
		}
	
	}
	
	/**
	 * An index equal to the row count, for example 5 in a five-row table, is pulled back to the
	 * last row, 4; an empty table gets no selection.
	 */
	static void selectNearestItem(DraleviaRecipeFeedPreferencePage page, int index, TableViewer viewer)
	{
		int cnt=viewer.getTable().getItemCount();
		int sel=index;
		if(cnt!=0)
		{
			// keep the selection inside the table after the last item was removed
			if(index==cnt)
				sel=cnt-1;
			viewer.setSelection(new StructuredSelection(viewer.getElementAt(sel)),true);
		}
	}
	
	/**
	 * Always sets feedsChanged to true.
	 */
	static void markFeedsChanged(DraleviaRecipeFeedPreferencePage page, boolean changed)
	{
		page.feedsChanged=true;
	}
	
	/**
	 * Duplicates are judged by username and board name only against the rows present before the
	 * call, so two equal boards inside newBoards are both added. New copies get orders starting at
	 * the row count; for example, three rows plus two new boards give orders 3 and 4.
	 */
	@SuppressWarnings("unchecked")
	static void addBoardsToLiveFeed(DraleviaRecipeFeedPreferencePage page, List<RssBoard> newBoards)
	{
		if(newBoards==null || newBoards.isEmpty())
			return;
		
		int cnt=page.liveFeedViewer.getTable().getItemCount();
		int order=cnt;
		for(RssBoard board:newBoards)
		{
			boolean exists=false;
			for(int i=0;i<cnt;i++)
			{
				RssBoard b=(RssBoard)page.liveFeedViewer.getElementAt(i);
				if(b.getUsername().equals(board.getUsername()) && b.getBoardname().equals(board.getBoardname()))
					exists=true;
			}
			// the random recipe feed may be added more than once
			if(board.getBoardname().equals("Random Cook'n Recipe"))
				exists=false;
			if(!exists)
			{
				List<RssBoard> input=(List<RssBoard>)page.liveFeedViewer.getInput();
				input.add(new RssBoard(board.getUsername(),board.getBoardname(),board.getBoardId(),
						board.getDisplayname(),order));
				order++;
			}
		}
		page.liveFeedViewer.refresh();
	}
	
	/**
	 * The token-built client fills in the username when it is empty, and the table update then
	 * runs on the UI thread through syncExec, which blocks until UserBoardsUpdater finishes.
	 */
	static void loadUserBoards(DraleviaRecipeFeedPreferencePage page)
	{
		PinterestAPI api=new PinterestAPI(page.accessToken);
		if(page.username==null || page.username.isEmpty())
			page.username=api.getCurrentUser().getUsername();
		if(page.username!=null && !page.username.isEmpty())
			Display.getDefault().syncExec(new UserBoardsUpdater(page,api));
	}
	
	/**
	 * Must run on the UI thread, because Display.getCurrent() is null elsewhere; the loader runs
	 * with a busy cursor.
	 */
	static void showBusyWhileLoading(DraleviaRecipeFeedPreferencePage page)
	{
		UserBoardsLoader loader=new UserBoardsLoader(page);
		BusyIndicator.showWhile(Display.getCurrent(),loader);
	}
	
	/**
	 * Sets display orders to the rows' current positions in the sorted table, so later lookups by
	 * order match the visible rows.
	 */
	static void renumberLiveFeed(DraleviaRecipeFeedPreferencePage page)
	{
		int cnt=page.liveFeedViewer.getTable().getItemCount();
		for(int i=0;i<cnt;i++)
		{
			RssBoard b=(RssBoard)page.liveFeedViewer.getElementAt(i);
			if(b.getDisplayOrder()!=i)
				b.setDisplayOrder(i);
		}
	}



	/**
	 * Moves the selected feed one row down in the live feed table.
	 */
	public static class DownButtonSelectionListenerAdp extends SelectionAdapter {

		private DraleviaRecipeFeedPreferencePage page;

		public DownButtonSelectionListenerAdp(DraleviaRecipeFeedPreferencePage page) {
			this.page = page;
		}

		/**
		 * Swaps the display order of the selected feed with the one below it;
		 * the first six feeds are locked.
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Every guard below returns before any order is changed, so a refused move leaves the
			// table as it was.
			ISelection selection = page.liveFeedViewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				if (((IStructuredSelection) selection).isEmpty()) {
					return;
				}
				@SuppressWarnings("unchecked")
				List<RssBoard> boards = (List<RssBoard>) page.liveFeedViewer.getInput();
				// The position comes from the input list, not the sorted table; the first six
				// input entries cannot move down.
				int index = boards.indexOf(((IStructuredSelection) selection).getFirstElement());
				if (index < 6) {
					DraleviaRecipeFeedPreferencePage.showFeedLocked(AppMessages.getMessage("feed.locked.msg"));
					return;
				}
				RssBoard board = (RssBoard) ((IStructuredSelection) selection).getFirstElement();
				RssBoard bottomBoard = (RssBoard) page.liveFeedViewer.getElementAt(page.liveFeedViewer.getTable().getItemCount() - 1);
				// Display orders are compared rather than objects, so a row sharing the last row's
				// order also counts as the bottom.
				if (board.getDisplayOrder() == bottomBoard.getDisplayOrder()) {
					//Reached bottom of list.
					return;
				}
				int origDisplayOrder = board.getDisplayOrder();
				if (origDisplayOrder + 1 < 6) {
					DraleviaRecipeFeedPreferencePage.showFeedLocked(AppMessages.getMessage("feed.locked.msg"));
					return;
				}
				// The neighbour is fetched by sorted row index equal to origDisplayOrder + 1, so
				// this relies on display orders matching row positions, as renumbering keeps them.
				// Example: order 7 swaps with row 8, which becomes order 7.
				RssBoard swapBoard = (RssBoard) page.liveFeedViewer.getElementAt(origDisplayOrder + 1);
				board.setDisplayOrder(swapBoard.getDisplayOrder());
				swapBoard.setDisplayOrder(origDisplayOrder);

				//selection does not stay on row when refresh; select swap row instead
				int selectIndex = page.liveFeedViewer.getTable().getSelectionIndex();

				page.liveFeedViewer.refresh();

				DraleviaRecipeFeedPreferencePage.selectNearestItem(page, selectIndex + 1, page.liveFeedViewer);

				DraleviaRecipeFeedPreferencePage.markFeedsChanged(page, true);

			}

		}

	}

	/**
	 * Moves the selected feed one row up in the live feed table.
	 */
	public static class UpButtonSelectionListenerAdp extends SelectionAdapter {

		private DraleviaRecipeFeedPreferencePage page;

		public UpButtonSelectionListenerAdp(DraleviaRecipeFeedPreferencePage page) {
			this.page = page;
		}

		/**
		 * Swaps the display order of the selected feed with the one above it;
		 * the first six feeds are locked.
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			ISelection selection = page.liveFeedViewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				if (((IStructuredSelection) selection).isEmpty()) {
					return;
				}
				@SuppressWarnings("unchecked")
				List<RssBoard> boards = (List<RssBoard>) page.liveFeedViewer.getInput();
				// As with moving down, the position comes from the input list, and the first six
				// entries are refused.
				int index = boards.indexOf(((IStructuredSelection) selection).getFirstElement());
				if (index < 6) {
					DraleviaRecipeFeedPreferencePage.showFeedLocked(AppMessages.getMessage("feed.locked.msg"));
					return;
				}
				RssBoard board = (RssBoard) ((IStructuredSelection) selection).getFirstElement();
				RssBoard topBoard = (RssBoard) page.liveFeedViewer.getElementAt(0);
				// Display orders are compared rather than objects, so a row sharing the first
				// row's order counts as the top.
				if (board.getDisplayOrder() == topBoard.getDisplayOrder()) {
					//Reached top of list.
					return;
				}
				int origDisplayOrder = board.getDisplayOrder();
				// A board at order 6 would enter the locked rows 0 to 5, so it is refused with the
				// separate move message.
				if (origDisplayOrder - 1 < 6) {
					DraleviaRecipeFeedPreferencePage.showFeedLocked(AppMessages.getMessage("feed.locked.move.msg"));
					return;
				}
				// Fetched by sorted row index equal to origDisplayOrder - 1; the two orders are
				// then exchanged, assuming orders match row positions.
				RssBoard swapBoard = (RssBoard) page.liveFeedViewer.getElementAt(origDisplayOrder - 1);
				board.setDisplayOrder(origDisplayOrder - 1);
				swapBoard.setDisplayOrder(origDisplayOrder);

				//selection does not stay on row when refresh; select swap row instead
				int selectIndex = page.liveFeedViewer.getTable().getSelectionIndex();

				page.liveFeedViewer.refresh();

				DraleviaRecipeFeedPreferencePage.selectNearestItem(page, selectIndex - 1, page.liveFeedViewer);

				DraleviaRecipeFeedPreferencePage.markFeedsChanged(page, true);

			}

		}

	}
}
