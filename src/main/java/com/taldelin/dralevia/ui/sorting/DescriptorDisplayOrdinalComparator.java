/*
 * Orders Descriptors by display ordinal in JFace viewers, ignoring the viewer argument. Null
 * ordinals sort first, and two nulls count as equal.
 */
package com.taldelin.dralevia.ui.sorting;

import com.taldelin.dralevia.core.model.Descriptor;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Compares two Descriptors by displayOrdinal.
 */
public final class DescriptorDisplayOrdinalComparator
  extends ViewerComparator {

  /** {@inheritDoc} */
  @Override
  public final int compare(final Viewer viewer,
      final Object obj1,
      final Object obj2) {

    // description:
    // use the DescriptorDisplayOrdinalComparator to compare the two passed
    // items by their displayOrdinals

    Descriptor comp1 = (Descriptor) obj1;
    Descriptor comp2 = (Descriptor) obj2;

    if ((comp1.getDisplayOrdinal() == null)
        && (comp2.getDisplayOrdinal() == null)) {

      return 0;

    } else if (comp2.getDisplayOrdinal() == null) {

      return 1;

    } else if (comp1.getDisplayOrdinal() == null) {

      return -1;

    } else {

      long i = 0L;
      try {
        // Double.compare gives a total order, so NaN sorts after every number and -0.0 before 0.0.
        // Its result is folded to -1, 0 or 1, and any exception counts as equal.
        i = Double.compare(comp1.getDisplayOrdinal(),
            comp2.getDisplayOrdinal());
      } catch (Exception e) {
        i = 0L;
      }

      if (i > 0L) {
        return 1;
      } else if (i < 0L) {
        return -1;
      } else {
        return 0;
      }

    }

  }

}
