/*
 * Creates a cookbook with two chapters through the services without sync and reloads the Library
 * data. It then walks the tree through a BookshelfContentProvider built with a null argument, from
 * the top-level sections down to the new book's chapters and back to a chapter's parent.
 */
package com.taldelin.dralevia.ui.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.TestRuntime;

/** The Library view's tree (BookshelfView.loadData and its content provider) on stored cookbooks. */
@RunWith(TestRuntime.class)
public class BookshelfTreeTest {

	@Test
	public void libraryTreeShowsTheSectionsThenEachCookbookWithItsChaptersInDisplayOrder() {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Shelf Tree Book " + System.nanoTime());
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		String[] titles = { "Shelf Tree Second", "Shelf Tree First" };
		for (int k = 0; k < titles.length; k++) {
			Folder chapter = new Folder();
			chapter.setTitle(titles[k]);
			// 1 - k gives "Shelf Tree Second" ordinal 1.0 and "Shelf Tree First" 0.0, so creation
			// order is the reverse of display order.
			chapter.setDisplayOrdinal((double) (1 - k));
			sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		}

		BookshelfView.loadData();
		BookshelfContentProvider tree = new BookshelfContentProvider(null);
		// no Smart Folders section below edition 12
		assertArrayEquals(new Object[] { "Cookbook Library", "Categories", "Menus", "Search" }, tree.getElements(null));
		CookBook shelved = null;
		// Other cookbooks may be listed too, so the new one is picked out by id.
		for (Object o : tree.getChildren("Cookbook Library")) {
			if (((CookBook) o).getId() == bookId) {
				shelved = (CookBook) o;
			}
		}
		Object[] chapters = tree.getChildren(shelved);
		assertEquals(2, chapters.length);
		assertEquals("Shelf Tree First", ((Folder) chapters[0]).getTitle());
		assertEquals("Shelf Tree Second", ((Folder) chapters[1]).getTitle());
		// assertSame: the parent must be the listed instance itself, not an equal copy.
		assertSame(shelved, tree.getParent(chapters[1]));
	}
}
