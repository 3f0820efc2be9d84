package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Recipe;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * A form page that shows web content in an embedded browser, from which recipes can be dragged
 * onto the bookshelf (see {@link HomePage}). The state here is shared with the page's helpers
 * (drag source, refresh task, delayed toolbar setup).
 */
public abstract class RssPinnable extends FormPage
{
	/** The embedded browser; set when the page builds its content. */
	Browser browser;

	/** Link (or title) of the recipe under the pointer; empty when nothing can be dragged. */
	String recipeName = "";

	/** Image link of the recipe under the pointer, used when a captured recipe has no image. */
	String recipeId;

	/** The recipe being dragged out of the browser, picked up by the drop targets. */
	public static Recipe currentRecipe = null;

	/** The form body that holds the browser and the capture toolbar. */
	Composite body = null;

	/**
	 * The page keeps no state of its own beyond these fields, which subclasses and helpers set.
	 * currentRecipe is static, so all such pages share one dragged recipe.
	 */
	protected RssPinnable(FormEditor editor, String id, String title)
	{
		super(editor, id, title);
	}

	/** @return the embedded browser */
	public abstract Browser getBrowser();

	/** Shows the given location; an empty location shows the start page. */
	public abstract void navigate(String location);

	/** Reloads the current page when it is worth it. */
	public abstract void refreshBrowser();

	/** Rebuilds the browser beside the capture (or OCR capture) toolbar and shows the url. */
	public abstract void refreshWith(String url, boolean wide, boolean showOcr);
}
