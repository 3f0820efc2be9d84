/*
 * Sets the text, style and icon for each MenuTreeObject row of the menu planning tree. Rows
 * without an ingredient show only their name. An ingredient with a pre- or post-qualifier whose
 * name matches one of the view's labels is drawn bold with the label icon. Other ingredients get
 * an icon from their recipe descriptor: the view's menu image for type 7, a recipe thumbnail
 * otherwise, or the food icon when there is no descriptor id. The bold font, its font data and the
 * styler are cached on the view and created the first time they are needed.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Label;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.model.MenuTreeObject;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.ThumbnailHelper;

import java.sql.SQLException;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

class MenuPlanningLabelProvider2 extends StyledCellLabelProvider
{

	MenuPlanningView view;

	MenuPlanningLabelProvider2(MenuPlanningView view)
	{
		this.view = view;
	}

	@Override
	public void update(ViewerCell cell)
	{
		Object element = cell.getElement();
		if (element == null)
			return;

		// Elements of any other type keep whatever the cell already shows.
		if (!(element instanceof MenuTreeObject))
			return;

		MenuTreeObject mto = (MenuTreeObject) element;

		Ingredient ingredient = mto.getIngredient();

		String name = mto.getName();

		if (ingredient == null)
		{
			cell.setText(name);
			cell.setStyleRanges(null);
			super.update(cell);
			return;
		}

		// Only qualified ingredients are checked against the view's label texts, and the
		// comparison is an exact, case-sensitive equals.
		if ((ingredient.getPreQualifier() != null && !ingredient.getPreQualifier().isEmpty())
				|| (ingredient.getPostQualifier() != null && !ingredient.getPostQualifier().isEmpty()))
		{
			boolean isLabel = false;
			for (Label label : view.labels)
			{
				if (label.getLabelText().equals(name))
				{
					isLabel = true;
					break;
				}
			}
			if (isLabel)
			{
				// The tree's font data is read once and kept on the view. The bold font and styler
				// built from it are then reused for every later label cell.
				if (view.fontData == null)
					view.fontData = view.menuViewer.getTree().getFont().getFontData();

				if (view.font == null)
				{
					FontData fd[] = MenuPlanningView.boldFontData(view.fontData, SWT.BOLD);
					view.font = new Font(Display.getCurrent(), fd);
					view.styler = new LabelFontStyler(this);
				}

				StyledString ss = new StyledString(name);
				// The range covers the whole name: for example, the name "Dessert" gets one bold
				// range starting at 0 with length 7.
				ss.setStyle(0, name.length(), view.styler);
				cell.setText(ss.toString());
				cell.setStyleRanges(ss.getStyleRanges());

				cell.setImage(PluginActivator.getDefault().getImage("label"));
				// Label rows return here, so they skip the descriptor image lookup and the final
				// super.update.
				return;
			}

			cell.setText(name);
			cell.setStyleRanges(null);

			cell.setImage(PluginActivator.getDefault().getImage("food"));
			// There is no return after this, so the descriptor image chosen below can still
			// replace the food icon set here.
			super.update(cell);
		}
		else
		{
			cell.setText(name);
			cell.setStyleRanges(null);
			super.update(cell);
		}

		if (ingredient.getRecipeDescriptor() != null
				&& ingredient.getRecipeDescriptor().getId() != null)
		{
			FolderService folderService = ServiceFactory.getInstance().getFolderService();

			try
			{

				// The descriptor is fetched again from the folder service on every update, only to
				// read its type.
				Descriptor r = folderService.findDescriptorById(ingredient.getRecipeDescriptor()
						.getId());
				// type 7 marks a menu descriptor
				if (r != null && r.getType().intValue() == 7)
					cell.setImage(view.menuImage);
				else
				{
					cell.setImage(ThumbnailHelper.getInstance().getRecipeImage(
							ingredient.getRecipeDescriptor()));
				}
			} catch (RuntimeException e)
			{
				// A runtime failure during the lookup is only printed, and the cell keeps the
				// image it already had.
				e.printStackTrace();
			}

		}
		else
		{
			cell.setImage(PluginActivator.getDefault().getImage("food"));
		}

		// Pushes the final text, style ranges and image into the cell.
		super.update(cell);
	}

}
