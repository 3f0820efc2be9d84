/*
 * Handles the clear button beside the unit search box: it empties the box, rebuilds the table
 * input, selects the first row and gives keyboard focus back to the box. The text is emptied
 * before it is read, so the table input becomes a plain Object. UnitsContentProvider answers that
 * input with the units of a newly built UnitsEditorInput model. The master block's searchText and
 * viewer fields are shared state, also read by SearchKeyListener and UnitsLabelProvider.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.util.StringUtil;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SearchButtonListener2 extends SelectionAdapter {

	private UnitsMasterBlock masterBlock;

	SearchButtonListener2(UnitsMasterBlock masterBlock) {
		super();
		this.masterBlock = masterBlock;
	}

	public void widgetSelected(SelectionEvent event) {
		// With the box empty, UnitsLabelProvider draws plain names without highlighting when the
		// table next refreshes.
		masterBlock.searchText.setText("");
		UnitsMasterBlock.logger.debug("Searching...");

		if (!masterBlock.searchText.getText().trim().isEmpty()) {

			List<Unit> units = null;

			String cond = "";
			String startsWithCond = "";
			String searchText = masterBlock.searchText.getText()
					.trim();
			StringTokenizer st = new StringTokenizer(searchText, " ");

			int tok = 1;
			int maxTok = st.countTokens();
			while (st.hasMoreTokens()) {

				String val = st.nextToken();

				String nVal = StringUtil.escape(val);

				if (tok == 1) {
					cond = "WHERE ";
					startsWithCond = "WHERE ";
				}
				cond += "NAME LIKE " + "'" + "%" + nVal + "%'"
						+ " AND NAME NOT LIKE " + "'" + nVal + "%'";
				if (tok == 1) {
					startsWithCond += "NAME LIKE " + "'" + nVal + "%'";
				} else {
					startsWithCond += "NAME LIKE " + "'" + "%" + nVal + "%" + "'";

				}
				if (tok != maxTok) {
					cond += " AND ";
					startsWithCond += " AND ";
				}

				tok++;
			}

			UnitsMasterBlock.logger.debug("Condition: " + cond);
			UnitsService unitService = ServiceFactory.getInstance()
					.getUnitsService();

			if (!cond.isEmpty()) {

				units = unitService.searchUnitByName(startsWithCond);
				List<Unit> otherUnits = unitService.searchUnitByName(cond);

				for (Unit unit : otherUnits) {
					units.add(unit);
				}
			} else {
				units = unitService.findAllUnitsOrderedByFrequency();
			}

			// Set the viewer data with search
			masterBlock.viewer.setInput(units);
		} else {
			Object obj = new Object();
			masterBlock.viewer.setInput(obj);
		}

		// Runs after the input change, so the first-row selection applies to the reloaded rows.
		EditorManager.getInstance().selectFirstItem(
				masterBlock.viewer);

		// Pressing the button takes focus from the box, so focus is handed back to let typing
		// resume.
		masterBlock.searchText.forceFocus();
	}

}
