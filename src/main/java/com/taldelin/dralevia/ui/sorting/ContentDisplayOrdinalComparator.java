/*
 * Orders Contents by display ordinal. Items without an ordinal sort before those with one, and two
 * missing ordinals count as equal. Both arguments must be Contents, or the casts throw.
 */
package com.taldelin.dralevia.ui.sorting;

import com.taldelin.dralevia.core.model.Content;

import java.util.Comparator;

/**
 * Compares two Contents by displayOrdinal.
 */
public final class ContentDisplayOrdinalComparator implements Comparator {

  /** {@inheritDoc} */
  @Override
  public final int compare(final Object obj1,
      final Object obj2) {

    // description:
    // use the ContentDisplayOrdinalComparator to compare the two passed
    // items by their displayOrdinals

    Content comp1 = (Content) obj1;
    Content comp2 = (Content) obj2;

    if ((comp1.getDisplayOrdinal() == null)
        && (comp2.getDisplayOrdinal() == null)) {

      return 0;

    } else if (comp2.getDisplayOrdinal() == null) {

      return 1;

    } else if (comp1.getDisplayOrdinal() != null) {

      // The difference is only used to test for equality; the sign comes from the direct
      // comparison below, e.g. 2.5 against 1.0 gives 1.
      double dif = comp1.getDisplayOrdinal() - comp2.getDisplayOrdinal();

      if (dif == 0.0) {
        return 0;
      } else if (comp1.getDisplayOrdinal() > comp2.getDisplayOrdinal()) {
        return 1;
      } else {
        return -1;
      }

    }

    // Reached only when the first ordinal is null and the second is not, so the missing one sorts
    // first.
    return -1;

  }

}
