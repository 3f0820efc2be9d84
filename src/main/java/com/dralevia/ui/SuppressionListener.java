/*
 * Sets the owner's unitCheckSuppressed flag on onStart and clears it on onFinish, so the unit
 * field's focus-lost check is skipped in between.
 */
package com.dralevia.ui;

class SuppressionListener implements FlagListener
{
	private SaveablePart owner;

	SuppressionListener(SaveablePart _saveablePart)
	{
		owner = _saveablePart;
	}

	@Override
	public final void onFinish()
	{
		owner.unitCheckSuppressed = false;
	}

	@Override
	public final void onStart()
	{
		owner.unitCheckSuppressed = true;
	}
}
