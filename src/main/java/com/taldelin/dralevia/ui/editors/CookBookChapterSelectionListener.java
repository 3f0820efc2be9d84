package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.PublishState;
import com.taldelin.dralevia.core.model.ShareState;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.InputValidator;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Text;

/**
 * This listener class is invoked whenever a Cookbook or Chapter is selected.
 */
class CookBookChapterSelectionListener implements SelectionListener {

	CookBookChapterSelectionListener(RecipeEditor parent) {
		this.editor = parent;
	}

	private RecipeEditor editor;

	/**
	 * {@inheritDoc}
	 * <p>
	 * Not used.
	 * </p>
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse
	 *      .swt.events.SelectionEvent)
	 */
	@Override
	public void widgetDefaultSelected(final SelectionEvent e) {
		// does nothing
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * If a "Cookbook" or "Chapter" name is entered that is not yet in the data
	 * store, the user is asked whether a new item should be created.
	 * </p>
	 * 
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse
	 *      .swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(final SelectionEvent e) {
		// The source must be a Text whose data names the field ("book" or "chapter"); any other
		// value only marks the editor dirty.
		Text textField = (Text) e.getSource();
		String field = textField.getData().toString();

		if (field.equalsIgnoreCase("book")) {
			CookBookService cookBookService =
					ServiceFactory.getInstance().getCookBookService();
			// The result is discarded.
			ServiceFactory.getInstance().getFolderService();

			String name = textField.getText();

			// An empty entry neither looks up nor creates anything, and skips the publish-button
			// and markDirty steps below.
			if ((name == null) || (name.isEmpty())) {
				return;
			}

			// see if this item is already in the data store
			CookBook cookBook = cookBookService.findCookBookByName(name);
			if (cookBook != null) {
				// found match
				editor.recipeId = cookBook.getId();
				editor.filterChapters(name, true, "");
				editor.dirty = true;
			} else {
				// did not find a cookbook match

				// prompt user to create new cookbook
				int result = editor.createNewType(name, "Cookbook");
				// Zero is taken as the user's yes; every other answer clears both fields.
				if (result == 0) // yes, create the new cookbook
				{
					CookBook c = new CookBook();
					c.setTitle(name);
					c.setDescription("");
					c.setDisplayOrdinal(editor.getDisplayOrdinal());
					c.setShareState(ShareState.SHARED);
					c.setPublishState(PublishState.SHARED);

					long id = cookBookService.createCookBook(c, false,
							SyncOption.SYNC);

					// update book field proposals
					editor.filterCookBooks(name, true);
					editor.filterChapters(name, true, "");

					// enable the chapter field
					editor.recipeId = id;

					// add new cookbook to bookshelf
					BookshelfView b =
							PerspectiveManager.getBookshelfView();

					// The stored copy is read back by id and given an empty content list before it
					// joins the bookshelf.
					CookBook c2 = cookBookService.findCookBook(id);
					c2.setContent(new ArrayList<>());
					editor.editorState.addToBookshelf(c2, null);
					// show the new cookbook node in the bookshelf
					if (b != null) {
						b.addNode(c2, null);
						b.revealNode(c2, null, false);
					}
					editor.dirty = true;
				}

				// user cancelled operation, clear fields
				else {
					// An empty filter and null book reset both proposal lists after the typed
					// names are discarded.
					editor.filterCookBooks("", true);

					editor.bookText.setText("");
					editor.chapterNameText.setText("");
					editor.filterChapters(null, true, "");

					editor.dirty = true;
				}
			}

			// manually set the visibility of the publish button
			editor.publishButton
					.setVisible(InputValidator.getInstance()
							.isCookBookNameAvailable(editor.bookText.getText()));

			// notify listeners
			editor.markDirty();

		} else if (field.equalsIgnoreCase("chapter")) {
			// handle new chapter creation
			CookBookService cookBookService =
					ServiceFactory.getInstance().getCookBookService();
			FolderService folderService =
					ServiceFactory.getInstance().getFolderService();

			CookBook cookbook =
					cookBookService.findCookBookByName(editor.bookText
							.getText());

			// check if cookbook reference is still null
			if (cookbook == null) {
				editor.chapterNameText.setText("");
				return;
			}

			// chapter reference will be assigned by the check below
			Folder chapter = null;

			String name = textField.getText();

			if ((name == null) || (name.isEmpty())) {
				return;
			}

			// check if this item is already in the data store
			chapter =
					folderService.findChapterByName(name,
							cookbook.getId());

			if (chapter != null) {
				editor.filterChapters(editor.bookText.getText(),
						true, name);
			} else {
				int result =
						editor.createNewType(name, "Chapter");
				// Zero means yes, as for books; the new chapter belongs to the book whose id is in
				// recipeId.
				if (result == 0) {
					Folder c = new Folder();
					c.setTitle(name);
					c.setDescription("");
					c.setDisplayOrdinal(editor.getChapterDisplayOrdinal());
					c.setPublishState(PublishState.SHARED);
					c.setShareState(ShareState.SHARED);

					long id = folderService.createFolder(c,
							editor.recipeId, SyncOption.SYNC);
					// The id returned by the service is copied back so the local folder matches
					// the stored one.
					c.setId(id);

					// get reference to this book
					CookBook book =
							cookBookService.findCookBook(editor.recipeId);

					// add chapter to bookshelf
					Folder folder =
							folderService.findFolder(id);
					editor.editorState.addToBookshelf(folder, book);

					BookshelfView b =
							PerspectiveManager.getBookshelfView();

					if (b != null) {
						b.addNode((Object) folder, (Object) book);
						// Refreshed before revealing so the new child node exists in the viewer.
						b.getTreeViewer().refresh();
						b.revealNode(folder, book, false);
					}

					editor.filterChapters(editor.bookText.getText(),
							false, name);
				} else {
					editor.chapterNameText.setText("");
				}
			}

			// mark dirty and notify listeners
			editor.dirty = true;
			editor.markDirty();

		} else {
			// Fields other than book and chapter only set the flag, without notifying listeners.
			editor.dirty = true;
		}
	}
}
