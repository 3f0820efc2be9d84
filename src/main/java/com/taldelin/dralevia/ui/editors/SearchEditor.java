/*
 * Builds a search editor with a search line, a scope label, a filter line, a sortable three-column
 * result table and a count label. runSearch(String) runs a search under a cancellable progress
 * dialog: the scope held in searchCriteria becomes cookbook and chapter names, RecipeSearch
 * returns descriptors, and each descriptor becomes a Model row by looking up its chapter's
 * cookbook and its categories. The rows go into the shared results list, which is the viewer's
 * input, and ResultFilter narrows them on each refresh by the name text, the cookbook/category
 * text and favoriteFilter. createPartControl must run before the methods that touch the widgets,
 * while applySearchCriteria also works before it and then only records the scope.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.dralevia.ui.RecipeSearch;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * Local recipe search ({@link SearchEditorInput}): finds the recipes of the library, of one cookbook
 * or of one chapter whose title, description, ingredients or instructions contain the words typed
 * (through {@link RecipeSearch} over the recipe service), and lists them with their cookbook and
 * categories. The list can be narrowed by recipe name, by cookbook or category name and by minimum
 * rating; a double click opens a recipe.
 */
public class SearchEditor extends EditorPart {

	/**
	 * Shared plug-in log; runSearch writes failures of the search runnable here as ERROR statuses.
	 */
	static ILog log = PluginActivator.getDefault().getLog();

	/** Search scopes as the pages send them. */
	private static final long SCOPE_LIBRARY = 0;
	/**
	 * findScope compares the incoming scope with this and the next constant; any other value,
	 * SCOPE_LIBRARY included, gives null, the library.
	 */
	private static final long SCOPE_COOKBOOK = 1;
	private static final long SCOPE_CHAPTER = 2;
	/** RecipeSearch's value for "no time limit". */
	private static final int NO_TIME_LIMIT = 100000;

	/** One result row: the recipe, the title of its cookbook and the titles of its categories. */
	public static class Model {
		/**
		 * updateQuickLinks replaces this in place, so a row keeps its position while showing a
		 * newer descriptor.
		 */
		RecipeDescriptor recipe;
		String cookbook;
		String category;

		Model(RecipeDescriptor recipe, String cookbook, String category) {
			this.recipe = recipe;
			// Nulls become empty strings so ResultFilter can lowercase both fields without a
			// check; category holds joined titles such as "Dessert, Vegan".
			this.cookbook = cookbook == null ? "" : cookbook;
			this.category = category == null ? "" : category;
		}

		public RecipeDescriptor getRecipeDescriptor() {
			return recipe;
		}

		/** The text shown for the result: the recipe title. */
		public String getLabel() {
			// ResultFilter lowercases this, so a missing title must become "" rather than null.
			return recipe.getTitle() == null ? "" : recipe.getTitle();
		}
	}

	Text searchText;
	Text nameText;
	Text optionText;
	TableViewer resultViewer;
	/**
	 * The same list object stays the viewer input for the editor's life; runSearch and clearSearch
	 * clear and refill it instead of replacing it, so a refresh shows the change.
	 */
	List<Model> results = new ArrayList<Model>();
	/** Minimum rating a result must have; 0 shows all. */
	int favoriteFilter = 0;
	/** Where the search runs: null for the library, else the cookbook or chapter descriptor. */
	Object searchCriteria;

	private ThemedFormToolkit toolkit;
	private Label scopeLabel;
	private Label countLabel;
	private SearchViewerComparator comparator;
	/**
	 * Both filters are stored trimmed and lowercased by their apply methods; an empty value
	 * disables that check.
	 */
	private String nameFilter = "";
	private String optionFilter = "";
	/**
	 * Normalized terms of the last search that passed the empty check; it is set before the search
	 * runs, so a cancelled search is still remembered for search().
	 */
	private String lastTerms = "";

	public SearchEditor() {
		super();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only a SearchEditorInput is accepted; the part name comes from the input's getName.
		if (!(input instanceof SearchEditorInput)) {
			throw new PartInitException("Invalid input: must be a SearchEditorInput");
		}
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	@Override
	public void createPartControl(Composite parent) {
		toolkit = new ThemedFormToolkit(parent.getDisplay());
		Composite body = toolkit.createComposite(parent);
		body.setLayout(new GridLayout(1, false));

		// search line
		Composite searchLine = toolkit.createComposite(body);
		searchLine.setLayout(new GridLayout(4, false));
		searchLine.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toolkit.createLabel(searchLine, LabelMessages.getMessage("search.label"));
		searchText = toolkit.createText(searchLine, "", SWT.BORDER | SWT.SINGLE | SWT.SEARCH);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		searchText.addFocusListener(new SearchFieldFocusListener2(this));
		searchText.addKeyListener(new SearchKeyAdapter(this));
		// Pressing Enter in the search field fires default selection, which runs the search with
		// the field's text.
		searchText.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				runSearch();
			}
		});
		// Proposals come from the stored search terms; with neither a key stroke nor activation
		// characters given, typing alphanumeric characters opens the popup.
		ContentProposalAdapter proposals = new ContentProposalAdapter(searchText, new TextContentAdapter(),
				new SearchTermProposals(), null, null);
		// An accepted proposal replaces the whole field text instead of being inserted at the
		// cursor.
		proposals.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		proposals.addContentProposalListener(new ProposalAcceptedListener(this));
		SearchButtonListener buttonListener = new SearchButtonListener(this);
		Button searchButton = toolkit.createButton(searchLine, ButtonMessages.getMessage("search.search"), SWT.PUSH);
		searchButton.addSelectionListener(buttonListener);
		Button clearButton = toolkit.createButton(searchLine, ButtonMessages.getMessage("search.clear"), SWT.PUSH);
		clearButton.addSelectionListener(buttonListener);

		scopeLabel = toolkit.createLabel(body, "", SWT.NONE);
		scopeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// filter line
		Composite filterLine = toolkit.createComposite(body);
		// Ten columns: two label/text pairs, the Rating label and five star buttons.
		filterLine.setLayout(new GridLayout(10, false));
		filterLine.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toolkit.createLabel(filterLine, "Recipe:");
		nameText = toolkit.createText(filterLine, "", SWT.BORDER | SWT.SINGLE);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameText.addFocusListener(new NameFieldFocusListener2(this));
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				applyNameFilter();
			}
		});
		toolkit.createLabel(filterLine, "Cookbook or category:");
		optionText = toolkit.createText(filterLine, "", SWT.BORDER | SWT.SINGLE);
		optionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		optionText.addFocusListener(new OptionFieldFocusListener(this));
		optionText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				applyOptionFilter();
			}
		});
		toolkit.createLabel(filterLine, "Rating:");
		FavoriteButtonListener favoriteListener = new FavoriteButtonListener(this);
		String[] stars = { "one", "two", "three", "four", "five" };
		for (int i = 0; i < stars.length; i++) {
			// Labels run from 1+ to 5+, and the "fav" data carries the matching word, e.g. i = 2
			// gives "3+" with "three".
			Button star = toolkit.createButton(filterLine, (i + 1) + "+", SWT.PUSH);
			star.setData("fav", stars[i]);
			star.setToolTipText("Show recipes rated " + (i + 1) + " or more; click again to show all");
			star.addSelectionListener(favoriteListener);
		}

		// results
		resultViewer = new TableViewer(body, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		resultViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		resultViewer.getTable().setHeaderVisible(true);
		resultViewer.getTable().setLinesVisible(true);
		resultViewer.setContentProvider(new SearchContentProvider(this));
		comparator = new SearchViewerComparator(this);
		resultViewer.setComparator(comparator);
		// The filter reads nameFilter, optionFilter and favoriteFilter at each refresh, so a
		// change to them shows only after refreshResults.
		resultViewer.addFilter(new ResultFilter());
		// Columns 0 and 1 read saved widths from preference keys; the Category column has no key
		// and always starts at 200.
		createColumn("Recipe", "Search.Recipe", 250, 0, new SearchResultLabelProvider(this)).addControlListener(
				new RecipeColumnResizeListener(this));
		createColumn("Cookbook", "Search.Cookbook", 200, 1, new SearchResultCookbookLabelProvider(this))
				.addControlListener(new CookbookColumnResizeListener(this));
		createColumn("Category", null, 200, 2, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof Model ? ((Model) element).category : "";
			}
		});
		resultViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				openSelectedRecipes((IStructuredSelection) event.getSelection());
			}
		});
		resultViewer.setInput(results);

		countLabel = toolkit.createLabel(body, "", SWT.NONE);
		countLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Shows a scope that was set before the widgets existed, when applySearchCriteria could
		// only store it.
		applySearchCriteria(searchCriteria, true);
	}

	private TableColumn createColumn(String title, String widthKey, int defaultWidth, final int index,
			ColumnLabelProvider labelProvider) {
		TableViewerColumn viewerColumn = new TableViewerColumn(resultViewer, SWT.LEFT);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		// getInt gives 0 for a key with no stored value, so width > 0 picks the saved width and
		// otherwise the default, e.g. nothing stored for Search.Recipe gives 250.
		int width = widthKey == null ? 0 : PlatformUI.getPreferenceStore().getInt(widthKey);
		column.setWidth(width > 0 ? width : defaultWidth);
		column.setResizable(true);
		viewerColumn.setLabelProvider(labelProvider);
		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The comparator gets the column first, so the direction it then reports is the
				// one the header shows and the refresh sorts by.
				comparator.setSortColumn(index);
				resultViewer.getTable().setSortColumn(column);
				resultViewer.getTable().setSortDirection(comparator.getSortDirectionStyle());
				resultViewer.refresh();
			}
		});
		return column;
	}

	@Override
	public void setFocus() {
		if (searchText != null && !searchText.isDisposed()) {
			searchText.setFocus();
		}
	}

	@Override
	public void dispose() {
		// The toolkit is created in createPartControl; the null check covers an editor disposed
		// before its controls were built.
		if (toolkit != null) {
			toolkit.dispose();
		}
		super.dispose();
	}

	/**
	 * Nothing is saved: isDirty is always false, so these stay empty and Save As is refused.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/* ---------------------------------------------------------------- searching */

	/** Runs the search typed in the field, in the current scope. */
	public void runSearch() {
		runSearch(searchText.getText());
	}

	/**
	 * Searches for the terms in the library (scope 0), in the cookbook (1) or in the chapter (2)
	 * with the id; an unknown scope or id searches the library.
	 */
	public void runSearch(String terms, long scope, long id) {
		// The scope is applied before the search runs because runSearch(String) reads
		// searchCriteria to build the scope names.
		applySearchCriteria(findScope(scope, id), true);
		if (searchText != null && !searchText.isDisposed()) {
			searchText.setText(terms == null ? "" : terms);
		}
		runSearch(terms);
	}

	/** The same as {@link #runSearch(String, long, long)}, for the search pages. */
	public void search(String terms, long scope, long id) {
		runSearch(terms, scope, id);
	}

	/** Runs the last search again (e.g. after recipes changed). */
	public void search() {
		// Does nothing until a search has run, or after clearSearch has emptied lastTerms.
		if (!lastTerms.isEmpty()) {
			runSearch(lastTerms);
		}
	}

	private static Object findScope(long scope, long id) {
		// A negative id means no specific cookbook or chapter, e.g. scope 1 with id -1 searches
		// the library.
		if (id < 0) {
			return null;
		}
		if (scope == SCOPE_COOKBOOK) {
			return ServiceFactory.getInstance().getCookBookService().findCookBookDescriptor(Long.valueOf(id));
		}
		if (scope == SCOPE_CHAPTER) {
			return ServiceFactory.getInstance().getFolderService().findDescriptorById(Long.valueOf(id));
		}
		return null;
	}

	private void runSearch(String terms) {
		// Trims and collapses runs of whitespace, e.g. "  apple   pie " becomes "apple pie"; blank
		// or null input returns without touching the results.
		final String words = terms == null ? "" : terms.trim().replaceAll("\\s+", " ");
		if (words.isEmpty()) {
			return;
		}
		lastTerms = words;
		// Scope names are worked out here on the UI thread, because with fork true the runnable
		// runs in a background thread and only reads the final array.
		final String[] scopeNames = scopeNames(searchCriteria);
		// Rows collect in a separate list, so the visible results change only after the dialog
		// returns, and a cancel drops them.
		final List<Model> found = new ArrayList<Model>();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getSite().getShell());
		try {
			dialog.run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InterruptedException {
					// The normalized words and the two scope names go in their slots, the other
					// text criteria stay empty, and both NO_TIME_LIMIT values lift the time
					// limits.
					List<RecipeDescriptor> descriptors = RecipeSearch.getInstance().findRecipeDescriptors(0, words, "",
							"", "", scopeNames[0], scopeNames[1], "", false, 0, NO_TIME_LIMIT, NO_TIME_LIMIT, false,
							monitor);
					// The dialog passes this InterruptedException back to the catch below, which
					// leaves the old results on screen.
					if (monitor.isCanceled()) {
						throw new InterruptedException();
					}
					// A null answer ends the run normally, so the results are then replaced by an
					// empty list.
					if (descriptors == null) {
						return;
					}
					monitor.setTaskName("Preparing results");
					for (RecipeDescriptor descriptor : descriptors) {
						if (monitor.isCanceled()) {
							throw new InterruptedException();
						}
						// Each row costs up to three service lookups, so cancel is checked per
						// recipe.
						found.add(toModel(descriptor));
					}
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			// Any exception from the runnable arrives wrapped here and is logged; execution then
			// goes on to replace the results with the rows collected so far.
			Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			log.log(status);
		} catch (InterruptedException e) {
			// cancelled: the earlier results stay
			return;
		}
		results.clear();
		results.addAll(found);
		refreshResults();
	}

	/**
	 * The cookbook and chapter name RecipeSearch restricts to: empty for the library; the
	 * cookbook's title; or the chapter's title and its cookbook's title.
	 */
	private static String[] scopeNames(Object criteria) {
		String cookBookName = "";
		String chapterName = "";
		// A CookBook or its descriptor restricts by title alone; a chapter needs an id to find its
		// cookbook, and without one both names stay empty, as for the library.
		if (criteria instanceof CookBookDescriptor || criteria instanceof CookBook) {
			cookBookName = title((Descriptor) criteria);
		} else if (criteria instanceof Folder && ((Folder) criteria).getId() != null) {
			chapterName = title((Descriptor) criteria);
			// E.g. chapter "Soups" in cookbook "Winter" gives { "Winter", "Soups" }; if no
			// cookbook is found, only the chapter name is set.
			CookBook cookBook = ServiceFactory.getInstance().getFolderService().findCookBookForFolder(
					((Folder) criteria).getId());
			if (cookBook != null) {
				cookBookName = title(cookBook);
			}
		}
		return new String[] { cookBookName, chapterName };
	}

	private static String title(Descriptor descriptor) {
		return descriptor == null || descriptor.getTitle() == null ? "" : descriptor.getTitle();
	}

	/** The result row of a recipe: the title of its chapter's cookbook and its category titles. */
	private static Model toModel(RecipeDescriptor descriptor) {
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
		CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
		String cookbook = "";
		String categories = "";
		// A descriptor without an id gets empty cookbook and category text.
		if (descriptor.getId() != null) {
			Folder chapter = recipeService.findChapterOfRecipe(descriptor.getId());
			if (chapter != null && chapter.getId() != null) {
				// The cookbook is reached through the chapter: recipe id, then its chapter, then
				// the cookbook descriptor for that chapter id.
				CookBookDescriptor book = cookBookService.findCookBookDescriptorByChapter(chapter.getId());
				cookbook = title(book);
			}
			Set<Category> found = categoryService.findCategoriesForRecipe(descriptor.getId());
			if (found != null) {
				List<String> titles = new ArrayList<String>();
				for (Category category : found) {
					if (category.getTitle() != null) {
						titles.add(category.getTitle());
					}
				}
				// Titles sort ignoring case and are joined with commas, e.g. "vegan" and "Dessert"
				// give "Dessert, vegan"; null titles are skipped.
				Collections.sort(titles, String.CASE_INSENSITIVE_ORDER);
				categories = String.join(", ", titles);
			}
		}
		return new Model(descriptor, cookbook, categories);
	}

	/** Empties the fields, the filters, the scope and the results. */
	public void clearSearch() {
		// Setting the filter texts fires their modify listeners, which reset nameFilter and
		// optionFilter, so those fields are not cleared directly here.
		searchText.setText("");
		nameText.setText("");
		optionText.setText("");
		favoriteFilter = 0;
		lastTerms = "";
		applySearchCriteria(null, true);
		results.clear();
		refreshResults();
	}

	/**
	 * Sets where the search runs (null: the library; a cookbook or chapter descriptor) and shows it;
	 * with hint the empty search field also names it.
	 */
	public void applySearchCriteria(Object criteria, boolean hint) {
		// Stored before the widget check, so runSearch uses the scope even while the labels can't
		// show it yet.
		searchCriteria = criteria;
		if (scopeLabel == null || scopeLabel.isDisposed()) {
			return;
		}
		String where;
		// Both the model object and its descriptor count as a cookbook; any other object is shown
		// as the library.
		if (criteria instanceof CookBookDescriptor || criteria instanceof CookBook) {
			where = "cookbook \"" + title((Descriptor) criteria) + "\"";
		} else if (criteria instanceof Folder) {
			where = "chapter \"" + title((Descriptor) criteria) + "\"";
		} else {
			where = "the library";
		}
		// Without hint the placeholder is cleared; with hint a chapter "Soups" shows Search
		// chapter "Soups".
		searchText.setMessage(hint ? "Search " + where : "");
		// Laid out only on a change: a layout while the search field gains focus gives it the
		// focus again (GTK), and SearchFieldFocusListener2 calls this on every focus gain.
		if (!scopeLabel.getText().equals("Searching " + where)) {
			scopeLabel.setText("Searching " + where);
			scopeLabel.getParent().layout();
		}
	}

	/* ---------------------------------------------------------------- filtering */

	public void applyNameFilter() {
		// Lowercased once here; ResultFilter lowercases the row side for a case-insensitive
		// contains match.
		nameFilter = nameText.getText().trim().toLowerCase();
		refreshResults();
	}

	public void applyOptionFilter() {
		optionFilter = optionText.getText().trim().toLowerCase();
		refreshResults();
	}

	/** Shows the results again through the filters. */
	public void refreshResults() {
		if (resultViewer == null || resultViewer.getTable().isDisposed()) {
			return;
		}
		resultViewer.refresh();
		// getItemCount counts the rows left after filtering and results.size() all rows found,
		// e.g. "3 of 12 recipes"; the layout lets the label fit a longer text.
		countLabel.setText(resultViewer.getTable().getItemCount() + " of " + results.size() + " recipes");
		countLabel.getParent().layout();
	}

	/** Shows the changed title of a recipe that is among the results. */
	public void updateQuickLinks(RecipeDescriptor descriptor) {
		// Matched by id: every row with that id gets the new descriptor, and a recipe that is not
		// among the results is ignored.
		if (descriptor == null || descriptor.getId() == null) {
			return;
		}
		for (Model model : results) {
			if (descriptor.getId().equals(model.recipe.getId())) {
				model.recipe = descriptor;
			}
		}
		if (resultViewer != null && !resultViewer.getTable().isDisposed()) {
			resultViewer.refresh();
		}
	}

	private void openSelectedRecipes(IStructuredSelection selection) {
		List<RecipeDescriptor> recipes = new ArrayList<RecipeDescriptor>();
		// Rows are taken in selection order; non-Model elements are skipped, and nothing opens if
		// no row remains.
		for (Object element : selection.toList()) {
			if (element instanceof Model) {
				recipes.add(((Model) element).recipe);
			}
		}
		if (!recipes.isEmpty()) {
			EditorManager.openRecipes(recipes);
		}
	}

	/** Keeps the results that match the name, cookbook/category and rating filters. */
	private final class ResultFilter extends ViewerFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// The cast assumes each element is a Model, as the results list holds.
			Model model = (Model) element;
			if (!nameFilter.isEmpty() && !model.getLabel().toLowerCase().contains(nameFilter)) {
				return false;
			}
			if (!optionFilter.isEmpty() && !model.cookbook.toLowerCase().contains(optionFilter)
					&& !model.category.toLowerCase().contains(optionFilter)) {
				return false;
			}
			// E.g. favoriteFilter 3 keeps ranks 3, 4 and 5; a descriptor that is not a Recipe, or
			// has no rank, is hidden while any rating filter is set.
			if (favoriteFilter > 0) {
				Integer rank = model.recipe instanceof Recipe ? ((Recipe) model.recipe).getRank() : null;
				return rank != null && rank.intValue() >= favoriteFilter;
			}
			return true;
		}
	}

	/** Proposes the stored search terms that start with the text typed (at most 8). */
	private static final class SearchTermProposals implements IContentProposalProvider {
		@Override
		public IContentProposal[] getProposals(String contents, int position) {
			List<IContentProposal> proposals = new ArrayList<IContentProposal>();
			List<String> terms = AppMaintenance.getSearchTerms();
			// The prefix is the text before the cursor, clamped to the text length and lowercased,
			// e.g. "pasta" with the cursor at 3 matches terms starting with "pas".
			String prefix = contents == null ? "" : contents.substring(0, Math.min(position, contents.length()))
					.toLowerCase();
			if (terms != null && !prefix.isEmpty()) {
				for (String term : terms) {
					// Proposals follow the stored order of the terms and stop at 8; an empty
					// prefix proposes nothing.
					if (proposals.size() >= 8) {
						break;
					}
					if (term.toLowerCase().startsWith(prefix)) {
						proposals.add(new ContentProposal(term));
					}
				}
			}
			return proposals.toArray(new IContentProposal[proposals.size()]);
		}
	}
}
