package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UnitsService;
import com.taldelin.dralevia.core.util.StringUtil;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SearchKeyListener extends KeyAdapter {

	private UnitsMasterBlock masterBlock;

	SearchKeyListener(UnitsMasterBlock masterBlock) {
		super();
		this.masterBlock = masterBlock;
	}

	@Override
	public void keyReleased(KeyEvent event) {
		// Runs on every key release; clearing the field reloads all units.
		if (!masterBlock.searchText.getText().trim().isEmpty()) {

			List<Unit> units = null;

			String cond = "";
			String startsWithCond = "";
			String searchText = masterBlock.searchText.getText()
					.trim();
			StringTokenizer st = new StringTokenizer(searchText, " ");

			int tok = 1;
			final int maxTok = st.countTokens();
			while (st.hasMoreTokens()) {

				String val = st.nextToken();

				String nVal = StringUtil.escape(val);

				// Example: "cup t" gives "WHERE NAME LIKE 'cup%' AND NAME LIKE '%t%'" for
				// starts-with; the other query is contains for each word but not starts-with the first.
				if (tok == 1) {
					cond = "WHERE ";
					startsWithCond = "WHERE ";
				}
				// Excludes names starting with the first word, so results of the two queries do not
				// overlap.
				cond += "NAME LIKE " + "'" + "%" + nVal + "%'";
				if (tok == 1) {
					cond += " AND NAME NOT LIKE " + "'" + nVal + "%'";
				}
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

				// Results are appended to the list the service returns, so that list must accept
				// additions.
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

		// Keeps a row selected so the details page follows the search results.
		EditorManager.getInstance().selectFirstItem(
				masterBlock.viewer);
	}
}
