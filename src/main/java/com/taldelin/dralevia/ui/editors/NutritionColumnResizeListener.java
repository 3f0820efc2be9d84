/*
 * Saves the width of every nutrition table column to the workbench preference store each time a
 * table column it listens to is resized. Each width is read by index from editor.nutritionViewer
 * and written as a string under a fixed key, so the key order must match the column order of that
 * table. Any exception is caught and logged through the editor's log instead of reaching the
 * resize event.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

/**
 * Remembers the width settings for each of the columns in the Nutrition table.
 * 
 *
 */

class NutritionColumnResizeListener implements ControlListener {
	
	private ShoppingAndNutritionEditor editor;
	
	NutritionColumnResizeListener(ShoppingAndNutritionEditor editor) {
		this.editor = editor;
	}

	/**
	 * Column moves change no width, so nothing is saved here.
	 */
	public void controlMoved(ControlEvent e) {
	}

	public void controlResized(ControlEvent e) {
		Object o = e.getSource();
		// Events whose source is not a TableColumn are ignored, so resizing the table itself saves
		// nothing.
		if (o instanceof TableColumn) {
			// something resized
			try {
				// A column 0 width of 120 pixels is stored as the string "120"; all columns are
				// re-read on every resize, not just the one that changed.
				String s = String.valueOf(editor.nutritionViewer.getTable().getColumn(0).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.Items", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(1).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.BestBuy", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(2).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.Amount", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(3).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.Cal", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(4).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.CalFat", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(5).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.TotalFat", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(6).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.SatFat", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(7).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.Chol", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(8).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.Sodium", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(9).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.Carbs", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(10).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.Fiber", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(11).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.Sugar", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(12).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.Protien", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(13).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.VitA", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(14).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.VitC", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(15).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.Calcium", s);

				s = String.valueOf(editor.nutritionViewer.getTable().getColumn(15).getWidth());
				PlatformUI.getPreferenceStore().putValue("Nutrition.Iron", s);

			} catch (Exception ex) {
				// A failing getColumn, such as an index past the last column, stops the saving
				// there; keys already written keep their new values and later keys keep their old
				// ones.
				Status s = new Status(Status.ERROR, "com.taldelin.dralevia.ui", ex.getMessage(), ex);
				ShoppingAndNutritionEditor.LOG.log(s);
			}
		}
	}

}
