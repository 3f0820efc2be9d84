/*
 * Shows a modal window with two lists of entries read from the workspace file data/booklist.txt,
 * each entry holding an app name, a URL and cookbook titles. open builds the shell, both table
 * viewers and their buttons, then calls scanBookList, which parses the file, checks each entry's
 * titles against CookBookService.findAllCookBooks and gives the first viewer the entries whose
 * titles are all in the database and the second viewer the rest. Both viewers share the same
 * content provider and label provider classes, which show each entry's app name. Double-clicking a
 * row or pressing either More Info button goes through openUrl, which hands the entry's URL to a
 * command chosen by operating system.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import sandbox.CustomFormToolKit;

/**
 * This dialog is used to display the user's library information along with booklist
 * information with respect to his library.
 */
public class ReviewMyLibraryDialog extends Dialog {

	private Button titlesIOwnMoreInfo;
	private Button btnClose;
	private TableViewer titleIOwnViewer;
	private TableViewer titleDraleviaLibraryViewer;
	private Button titlesDraleviaLibraryMoreInfo;
	private Shell shell;
	/**
	 * Reset to 0 in open and returned by it; nothing else in this class assigns it.
	 */
	private int returnVal;
	boolean _perishable = false;
	
	private static ILog logger =
			PluginActivator.getDefault().getLog();
	
	public ReviewMyLibraryDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Completely overrides the super's implementation.
	 */
	@Override
	public int open() {
		returnVal = 0;
		final Shell parent = getParentShell();
		shell = new Shell(parent, SWT.BORDER 
								| SWT.TITLE
								| SWT.CLOSE
								| SWT.APPLICATION_MODAL
								| SWT.CENTER);
		shell.setText("My Cookbook Library");
		
		// Create a GridLayout
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		shell.setLayout(layout);
		
		shell.setLayout(new GridLayout());
		CustomFormToolKit toolkit = new CustomFormToolKit(shell.getDisplay());
		
		// create composite for application
		Composite ownComposite = toolkit.createComposite(shell);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		ownComposite.setLayout(layout);
		
		Label label = toolkit.createLabel(ownComposite, Messages.getString("review.my.library.dralevia.titles.own"));
		
		// create viewers
		titleIOwnViewer = new TableViewer(ownComposite, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData();
		gd.widthHint = 350;
		gd.heightHint = 100;
		titleIOwnViewer.getControl().setLayoutData(gd);
		
		// set label provider
		titleIOwnViewer.setLabelProvider(new BookInfoLabelProvider());

		// set content provider
		titleIOwnViewer.setContentProvider(new BookInfoContentProvider());
		
		// add double click listener
		titleIOwnViewer.addDoubleClickListener(new BookInfoDoubleClickListener());

		// create more information button
		titlesIOwnMoreInfo = toolkit.createButton(ownComposite, Messages.getString("review.my.library.dralevia.titles.own.more.info"),
				SWT.PUSH);

		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd.widthHint = 80;
		gd.heightHint = 25;
		titlesIOwnMoreInfo.setLayoutData(gd);
		
		titlesIOwnMoreInfo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection sel = (StructuredSelection) titleIOwnViewer.getSelection();
				openUrl(sel, titleIOwnViewer);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		// create composite for external (to Dralevia application) book titles
		Composite libraryComposite = toolkit.createComposite(shell);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		libraryComposite.setLayout(layout);
		
		label = toolkit.createLabel(libraryComposite, Messages.getString("review.my.library.dralevia.titles.to.add")); 
		gd = new GridData();
		gd.verticalIndent = 5;
		label.setLayoutData(gd);
			
		// create viewer
		titleDraleviaLibraryViewer = new TableViewer(libraryComposite, SWT.BORDER | SWT.SINGLE);
		gd = new GridData();
		gd.widthHint = 350;
		gd.heightHint = 150;
		titleDraleviaLibraryViewer.getControl().setLayoutData(gd);
		
		// set label provider
		titleDraleviaLibraryViewer.setLabelProvider(new BookInfoLabelProvider());

		// set content provider
		titleDraleviaLibraryViewer.setContentProvider(new BookInfoContentProvider());
		
		titleDraleviaLibraryViewer.addDoubleClickListener(new BookInfoDoubleClickListener());

		// create more information button
		titlesDraleviaLibraryMoreInfo = toolkit.createButton(libraryComposite, Messages.getString("review.my.library.dralevia.titles.own.more.info"),
				SWT.PUSH);

		gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd.widthHint = 80;
		gd.heightHint = 25;
		titlesDraleviaLibraryMoreInfo.setLayoutData(gd);
		
		titlesDraleviaLibraryMoreInfo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				StructuredSelection sel = (StructuredSelection) titleDraleviaLibraryViewer.getSelection();
				openUrl(sel, titleDraleviaLibraryViewer);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		// close button
		btnClose = toolkit.createButton(libraryComposite, "Close",
				SWT.PUSH);

		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.verticalIndent = 15;
		gd.widthHint = 80;
		gd.heightHint = 25;
		btnClose.setLayoutData(gd);
		
		btnClose.addSelectionListener(new ButtonSelectionListenerAdp());
		// Runs only after both viewers have their content providers, because scanBookList calls
		// setInput on them, and before pack so the shell is sized with the rows already loaded.
		scanBookList();
		
		shell.setBackground(ownComposite.getBackground());
		
		              
		// Now calculate the needed size for the dialog (the minimum size that 
        // we can make it while keeping all of the contents still visible).
		shell.pack();

        // Center the new dialog within the parent shell.
        Rectangle shellBounds = parent.getBounds(); // Get the bounds of the parent
        // The dialog is centred on the parent shell: with a parent at x=100, width 1000 and a
        // packed width of 400, x = 100 + (1000 - 400) / 2 = 400, and the same is done vertically.
        // A dialog larger than the parent gets a negative offset and sits left of or above it.
        Point dialogSize = shell.getSize(); // Get the (now packed) size of this dialog
        shell.setLocation(
                shellBounds.x + (shellBounds.width - dialogSize.x) / 2,
                shellBounds.y + (shellBounds.height - dialogSize.y) / 2
                );
        
		// open returns as soon as the shell is shown, without running an event loop, so the caller
		// gets 0 before the user acts; the shell is disposed later by the Close button or the
		// title bar close.
		shell.open();
		return returnVal;
	}

	/**
	 * Opens the URL of the double-clicked book.
	 */
	private final class BookInfoDoubleClickListener implements
			IDoubleClickListener {
		/**
		 * The event source is the viewer that was double-clicked, so one listener class serves
		 * both tables and openUrl falls back to that viewer's first row.
		 */
		public void doubleClick(DoubleClickEvent event) {
			StructuredSelection sel = (StructuredSelection) event.getSelection();
			openUrl(sel, (TableViewer) event.getSource());
		}
	}
	

	public class ButtonSelectionListenerAdp extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// The button is told apart only by its label, so the text given to btnClose at
			// creation and this string must stay equal or Close does nothing.
			String value = ((Button)e.getSource()).getText();
			
			if (value.equals("Close")) {
				shell.dispose();
			}
		}
	}
	
	private void scanBookList() {
		File file;
		
		try {
			// read from booklist.txt
			file = new File(FileLocations.WORKSPACE_FOLDER_PATH + "data/" + "booklist.txt");

			ArrayList<BookInfo> books = new ArrayList<BookInfo>();
			Scanner s = new Scanner (file);
			
			// Only the newline splits tokens, so each token is a whole line; the trim below strips
			// spaces and the carriage return left by Windows line ends.
			s.useDelimiter("[\n]");
			
			BookInfo bookInfo = null;
			while(s.hasNext()) {
				String text = s.next().trim();
				
				if (text.equals("AppName:")) {
					bookInfo = new BookInfo();
					String appName = s.next().trim();
					bookInfo.setAppName(appName);
					books.add(bookInfo);
				} else if (text.startsWith("http://")) {
					if (bookInfo != null) {
						bookInfo.setUrl(text);
					}
				} else {
					if (bookInfo != null) {
						bookInfo.setCookbook(text);
					}
				}
			}
			
			// Sorted before splitting, and both sublists are filled in this order, so each viewer
			// shows its entries in the order CookBookSortByName gives.
			Collections.sort(books, new CookBookSortByName());
			
			ArrayList<BookInfo> booksAvailable = new ArrayList<BookInfo>();
			ArrayList<BookInfo> booksNotAvailable = new ArrayList<BookInfo>();
			
			// populate the viewer
			titleDraleviaLibraryViewer.setInput(books);
			
			CookBookService service = ServiceFactory.getInstance().getCookBookService();
			
			// retrieve the cookbooks data
			Set<CookBook> cookbooksInDb = service.findAllCookBooks();
			
			// now, check if all the cookbooks within BookInfo are available in the database
			for (BookInfo book : books) {
				// An entry counts as owned only if each of its titles matches some database title,
				// ignoring case, and the first missing title ends the check. An entry with no
				// titles stays owned because the inner loop never runs. For example, titles Soups
				// and Stews against a database holding only SOUPS: Soups matches, Stews does not,
				// so the entry goes to booksNotAvailable.
				boolean cookBookAvailable = true;
				
				// check for cookbooks from booklist.txt against our database
				for (String cookBookName : book.getCookbooks()) {
					boolean flag = false;
					
					for (CookBook cookBook : cookbooksInDb) {
						if (cookBook.getTitle().equalsIgnoreCase(cookBookName)) {
							flag = true;
							break;
						}
					}
					
					if (!flag) {
						cookBookAvailable = false;
						break;
					}
				}
				
				if (cookBookAvailable) {
					booksAvailable.add(book);
				} else {
					booksNotAvailable.add(book);
				}
			}
			
			// Replaces the full list given to this viewer earlier, so it ends up showing only
			// entries with at least one missing title.
			titleDraleviaLibraryViewer.setInput(booksNotAvailable);
			
			// add owned books to the first viewer
			titleIOwnViewer.setInput(booksAvailable);
			
		} catch (FileNotFoundException e) {
			// Only a missing file is caught; then neither viewer gets input, both tables stay
			// empty, and the error goes to the plugin log.
			e.printStackTrace();
			
			IStatus detailStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(detailStatus);
		}
	}
	
	/**
	 * With nothing selected, the viewer's first row is selected, revealed and used; an empty
	 * viewer returns at once. A row that is not a BookInfo, or whose URL is null or blank after
	 * trimming, opens nothing.
	 */
	private void openUrl(StructuredSelection selection, TableViewer viewer) {
		Object obj = null;
		if (selection.isEmpty()) {
			obj = viewer.getElementAt(0);
			if (obj == null) {
				return;
			}
			
			viewer.setSelection(new StructuredSelection(obj), true);
		} else {
			obj = selection.getFirstElement();
		}
		
		BookInfo bookInfo = null;
		if (obj instanceof BookInfo) {
			bookInfo = (BookInfo) obj;
		}
		
		if (bookInfo == null) {
			return;
		}
		
		String url = bookInfo.getUrl() == null ? null : bookInfo.getUrl().trim();
		if (url != null) {
			if (url.isEmpty()) {
				return;
			}
		} else {
			return;
		}
		
		// The platform is chosen by substring of the lower-cased os.name: "win" uses the rundll32
		// URL handler, "mac" uses open, and every other name falls to the shell chain below.
		String os = System.getProperty("os.name" ).toLowerCase();
	    Runtime rt = Runtime.getRuntime();

	    try {
		    if (os.indexOf( "win" ) >= 0) {
		 
		        String[] cmd = new String[3];
		        cmd[0] = "rundll32" ;
		        cmd[1] = "url.dll,FileProtocolHandler" ;
		        cmd[2] = url;
		        rt.exec( cmd );
		 
		    } else if (os.indexOf( "mac" ) >= 0) {
		    	rt.exec( new String[] { "open", url });
		    } else {
		    	// assume Unix or Linux
		 
		    	String[] browsers = {
		                "epiphany", "firefox", "mozilla", "konqueror", "netscape", "opera", "links", "lynx"
		        };
		
		        // the url is passed as a positional argument so the shell never interprets it
		        StringBuffer cmd = new StringBuffer();
		        // Builds one shell command of the form epiphany "$1" || firefox "$1" || ..., so
		        // each browser is tried in turn until one exits with status zero, and later ones
		        // are not started after that.
		        for (int i = 0; i < browsers.length; i++) {
		            cmd.append( (i == 0 ? "" : " || " ) + browsers[ i ] +" \"$1\" ");
		    	}
		
		        // The word after the script becomes $0 and the URL becomes $1, so it reaches each
		        // browser as one argument. exec does not wait, so a chain where no browser starts
		        // is not reported; only an IOException from starting sh is logged.
		        rt.exec( new String[] { "sh", "-c", cmd.toString(), "sh", url });
		    	
		    }
	    } catch (IOException e) {
	    	e.printStackTrace();
			IStatus detailStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(detailStatus);
	    }
	}

	/**
	 * Provides content for both viewers.
	 */
	public class BookInfoContentProvider implements IStructuredContentProvider {

		/**
		 * Returns the BookInfo elements of the input list.
		 */
		public Object[] getElements(Object inputElement) {
			// Any List input is copied into an array; any other input yields null.
			if (inputElement instanceof List) {
				List<BookInfo> list = (List<BookInfo>) inputElement;
				return list.toArray(new BookInfo[]{});
			} else {
				return null;
			}
		}
		
		/**
		 * No implementation.
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/**
		 * No implementation.
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(Viewer, Object, Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	@SuppressWarnings("unused")
	public class BookInfoLabelProvider extends LabelProvider implements ITableLabelProvider {

		
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			
			// Each row shows only the entry's app name whatever the column index; non-BookInfo
			// elements show as an empty string.
			if (element instanceof BookInfo) {
				BookInfo bookInfo = (BookInfo)element;
				return bookInfo.getAppName();
			}
			
			return "";
		}

	}
	
	/**
	 * One parsed booklist entry; setCookbook appends a title rather than replacing, so repeated
	 * calls from the parser build the list the availability check walks.
	 */
	class BookInfo {
		private String appName;
		private String url;
		private ArrayList<String> cookbooks = new ArrayList<String>();
		
		public String getAppName() {
			return appName;
		}
		public void setAppName(String appName) {
			this.appName = appName;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public ArrayList<String> getCookbooks() {
			return cookbooks;
		}
		public void setCookbook(String cookbook) {
			this.cookbooks.add(cookbook);
		}
		
	}
	
}
