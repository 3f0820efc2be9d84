package com.taldelin.dralevia.ui.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The food group view. It currently shows no content.
 */
public class FoodGroupView extends ViewPart {

  /**
   * Creates the control of this view; nothing is created.
   * 
   * @param parent
   *          parent component
   */
  public void createPartControl(final Composite parent) {
  }

  /**
   * Sets the focus to this view.
   */
  public void setFocus() {
  }

  /**
   * Only delegates to ViewPart, since this view creates no widgets or resources to release.
   */
  @Override
  public void dispose() {
    super.dispose();
  }

}
