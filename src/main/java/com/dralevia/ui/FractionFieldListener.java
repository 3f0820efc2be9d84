/*
 * Re-checks the quantity field on every edit. Text that parses as a fraction above 1 shows the
 * quantity error icon, and a value of 1 or less hides it.
 */
package com.dralevia.ui;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class FractionFieldListener implements ModifyListener
{
	private SaveablePart owner;

	FractionFieldListener(SaveablePart _saveablePart)
	{
		owner = _saveablePart;
	}

	@Override
	public void modifyText(ModifyEvent e)
	{

		String qty = owner.quantityField.getText().trim();
		if (qty == null || qty.isEmpty()) return;
		try
		{
			// Accepts forms like "3/4" (0.75, icon hidden) or "1 1/2" (1.5, icon shown); text that
			// does not parse throws and leaves the icon unchanged.
			float qty2 = Fraction.getFraction(qty).floatValue();
			if (qty2 > 1)
			{
				owner.showErrorIcon(owner.quantityIndicator, true);
			} else
			{
				owner.showErrorIcon(owner.quantityIndicator, false);
			}
		} catch (Exception ex)
		{
			return;
		}
	}
}
