/*
 * Static helpers find the Content the user is working on from the active workbench page. The
 * source is the selected Content items of the bookshelf or recipe view, the menu planning view's
 * menu, or an editor's model object. Editors nested in an AbstractCookBookEditor are unwrapped to
 * its inner active editor first, and the build flag chooses between rebuilding the object from the
 * form and returning the stored one. Other statics run a command's handler by id through the
 * handler service of a part site or a window, and start HTML export with the state of the
 * abbreviated-units toggle. Instances are a plain bean of text fields and a ratio, which none of
 * the static methods use.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.ui.commands.ExportCCRhtml;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditorInput;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditorInput;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.MenuPlanningView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class ActiveContentHelper {
	private String name;
	private String label;
	private String title;
	private String description;
	private String author;
	private String source;
	private String url;
	private String note;
	private String imagePath;
	private double ratio;
	private String code;
	private String slug;
	private String subtitle;
	private String footer;
	private String prefix;
	private String suffix;
	private String tag;

	/**
	 * With activePartOnly, an editor is returned only when the focused part is an editor, so a
	 * focused view gives null. Without it, the page's active editor is used even while a view has
	 * focus. Both paths unwrap a multi-page editor, and a missing window or page gives null.
	 */
	public static IEditorPart getActiveEditor3(
			boolean activePartOnly) {
		IWorkbenchPage page = null;
		
		// A failure anywhere in this call chain, such as no active window, is printed and leaves
		// page null, which the next check turns into a null result.
		try {
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (page == null) {
			return null;
		}

		if (activePartOnly) {
			IWorkbenchPart part = page.getActivePart();
			if (part instanceof IEditorPart) {
				return unwrapEditor((IEditorPart) part);
			}
			return null;
		} else {
			IEditorPart editor = page.getActiveEditor();
			return unwrapEditor(editor);
		}
	}

	/**
	 * Returns the inner active editor of an AbstractCookBookEditor, which may itself be null; any
	 * other part, null included, is returned unchanged.
	 */
	private static IEditorPart unwrapEditor(IEditorPart part) {
		if (part instanceof AbstractCookBookEditor) {
			IEditorPart activeEditor = ((AbstractCookBookEditor) part)
					.getActiveEditor();

			return activeEditor;
		} else {
			return part;
		}
	}

	/**
	 * Always returns a non-null list of Content, empty when there is no page, no active part or
	 * nothing selected; the type of the active part picks the source. The build flag matters only
	 * for the menu planning view and editors.
	 */
	@SuppressWarnings("rawtypes")
	public static List getActiveContents(boolean build) {
		List<Content> result = new ArrayList<Content>();

		IWorkbenchPage page = null;
		
		try {
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (page == null) {
			return result;
		}
		
		IWorkbenchPart part = page.getActivePart();
		if (part == null) {
			return result;
		}		
		if (part instanceof BookshelfView) {
			BookshelfView view = (BookshelfView) part;
			result = getSelectedBookshelfItems(view);
		} else if (part instanceof RecipeView) {
			RecipeView view = (RecipeView) part;
			result = getSelectedRecipes(view);
		} else if (part instanceof MenuPlanningView) {
			final boolean buildFlag = build;
			final MenuPlanningView viewCopy = (MenuPlanningView) part;
			List<Content> list = new ArrayList<Content>();

			// With build set, the view assembles a new Menu from its current state; otherwise its
			// current menu is returned. A null menu leaves the list empty.
			Menu menu = buildFlag ? viewCopy.buildMenu() : viewCopy
					.getCurrentMenu();

			if (menu != null) {
				list.add(menu);
			}
			result = list;
		} else if (part instanceof IEditorPart) {
			// An editor adds at most one element; a null from getEditorContent leaves the list
			// empty.
			Content content = getEditorContent((IEditorPart) part, build);
			if (content != null) {
				result.add(content);
			}
		}

		return result;
	}

	/**
	 * Dispatches first on whether the part is a multi-page editor, then on the concrete editor
	 * type. With build, each type calls the editor's build or collect method; without it, the
	 * stored object comes from the editor or its editor input. For example, a ChapterEditor with
	 * build false returns its ChapterEditorInput's folder. Each editor's input must be of the
	 * matching input class, or the cast throws ClassCastException. Unknown types and a missing
	 * inner editor give null.
	 */
	public static Content getEditorContent(IEditorPart e,
			boolean build) {
		if (e instanceof AbstractCookBookEditor) {
			IEditorPart activeEditor = ((AbstractCookBookEditor) e)
					.getActiveEditor();

			if (activeEditor == null) {
				return null;
			}
			
			if (activeEditor instanceof RecipeEditor) {
				return build ? ((RecipeEditor) activeEditor).buildRecipe()
						: ((RecipeEditor) activeEditor).getRecipe();
			} else if (activeEditor instanceof CookBookEditor) {
				return build ? ((CookBookEditor) activeEditor).buildCookBook()
						: ((CookBookEditorInput) ((CookBookEditor) activeEditor)
								.getEditorInput()).getCookBook();
			} else if (activeEditor instanceof ChapterEditor) {
				return build ? ((ChapterEditor) activeEditor).collectFolder()
						: ((ChapterEditorInput) ((ChapterEditor) activeEditor)
								.getEditorInput()).getFolder();
			} else if (activeEditor instanceof CategoryEditor) {
				return build ? ((CategoryEditor) activeEditor)
						.buildCategoryFromForm()
						: ((CategoryEditorInput) ((CategoryEditor) activeEditor)
								.getEditorInput()).getCategory();
			} else {
				return null;
			}
		} else {
			if (e instanceof CookBookEditor) {
				return build ? ((CookBookEditor) e).buildCookBook()
						: ((CookBookEditorInput) ((CookBookEditor) e)
								.getEditorInput()).getCookBook();
			} else if (e instanceof RecipeEditor) {
				return build ? ((RecipeEditor) e).buildRecipe()
						: ((RecipeEditor) e).getRecipe();
			} else if (e instanceof ChapterEditor) {
				return build ? ((ChapterEditor) e).collectFolder()
						: ((ChapterEditorInput) ((ChapterEditor) e)
								.getEditorInput()).getFolder();
			} else if (e instanceof CategoryEditor) {
				return build ? ((CategoryEditor) e)
						.buildCategoryFromForm()
						: ((CategoryEditorInput) ((CategoryEditor) e)
								.getEditorInput()).getCategory();
			} else if (e instanceof RecipeEditor) {
				return build ? ((RecipeEditor) e).buildRecipe()
						: ((RecipeEditor) e).getRecipe();
			} else {
				return null;
			}
		}

	}

	/**
	 * The viewer's selection must be a StructuredSelection, or the cast throws. Only Content
	 * elements are kept, in selection order, and any others are dropped without notice.
	 */
	private static List<Content> getSelectedRecipes(RecipeView view) {
		List<Content> result = new ArrayList<Content>();

		StructuredSelection sel = (StructuredSelection) view.getTreeViewer()
				.getSelection();

		if (sel.isEmpty()) {
			return result;
		}

		List list = sel.toList();

		for (Object o : list) {
			if (o instanceof Content) {
				result.add((Content) o);
			}
		}

		return result;
	}

	/**
	 * Same filtering as for recipes, but read from the bookshelf's viewer. Each call returns a new
	 * list.
	 */
	public static List<Content> getSelectedBookshelfItems(
			BookshelfView view) {
		List<Content> result = new ArrayList<Content>();

		StructuredSelection selection = (StructuredSelection) view.getViewer()
				.getSelection();

		if (selection.isEmpty()) {
			return result;
		}

		List list = selection.toList();

		for (Object o : list) {
			if (o instanceof Content) {
				Content c = (Content) o;
				result.add(c);
			}
		}

		return result;
	}

	/**
	 * Looks the command up by id in the workbench command service and builds the execution event
	 * through the site's handler service, so it carries that site's context. It then calls the
	 * command's current handler directly. An ExecutionException is printed and swallowed; any
	 * other exception reaches the caller.
	 */
	public static void executeCommandForSite(String id,
			IWorkbenchPartSite site) {
		ICommandService service = PlatformUI.getWorkbench()
				.getService(ICommandService.class);
		Command command = service.getCommand(id);

		// No real widget event exists here, so an empty SWT Event serves as the trigger.
		Event trigger = new Event();

		IHandlerService handlerService = site
				.getService(IHandlerService.class);
		ExecutionEvent execEvent = handlerService.createExecutionEvent(command,
				trigger);
		try {
			command.getHandler().execute(execEvent);
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as executeCommandForSite, but the event context comes from a window, for callers
	 * without a part site.
	 */
	public static void executeCommandForWindow(String id, IWorkbenchWindow site) {
		ICommandService service = PlatformUI.getWorkbench()
				.getService(ICommandService.class);
		Command command = service.getCommand(id);

		Event trigger = new Event();

		IHandlerService handlerService = site
				.getService(IHandlerService.class);
		ExecutionEvent execEvent = handlerService.createExecutionEvent(command,
				trigger);

		try {
			command.getHandler().execute(execEvent);
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The toggle state's value is turned to text and read with Boolean.valueOf, so only text equal
	 * to "true" in any case turns abbreviated units on; for example, Boolean.TRUE gives "true" and
	 * so true. The export receives null as its first argument and the active window's shell.
	 */
	public static void exportHtml(List<Descriptor> selections) {
		boolean isAbbreviated = false;
		ICommandService cservice = PlatformUI.getWorkbench()
				.getService(ICommandService.class);
		Command cmd = cservice
				.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");

		String value = cmd.getState("org.eclipse.ui.commands.toggleState")
				.getValue().toString();
		if (Boolean.valueOf(value)) {
			isAbbreviated = true;
		}

		ExportCCRhtml.exportHtml(null, isAbbreviated, selections, PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getShell());
	}
	
	public String getTitle() {
		return this.title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return this.description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAuthor() {
		return this.author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getSource() {
		return this.source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getUrl() {
		return this.url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getImagePath() {
		return this.imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLabel() {
		return this.label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getNote() {
		return this.note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	/**
	 * Defaults to 0.0 until set.
	 */
	public double getRatio() {
		return this.ratio;
	}
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}
	public void setCode(String ccid) {
		this.code = ccid;
	}
	public void setSlug(String slug) {
		this.slug = slug;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public void setFooter(String footer) {
		this.footer = footer;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public String getTag() {
		return this.tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
