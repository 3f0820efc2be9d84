package com.taldelin.dralevia.ui.sorting;

import com.taldelin.dralevia.core.model.Content;

import java.util.Comparator;

import org.eclipse.jface.util.Policy;

/**
 * Compares two Contents by title.
 */
public final class ContentTitleComparator implements Comparator {

  /** The comparator used by JFace to sort strings. */
  private Comparator collator = Policy.getComparator();

  /** {@inheritDoc} */
  @Override
  public final int compare(final Object obj1,
      final Object obj2) {

    // description:
    // use the ContentTitleComparator to compare the two passed objects
    // by their titles

    return (compareTitles((Content) obj1, (Content) obj2));
  }

  /**
   * Implements the String comparison of the object's titles.
   * 
   * @param obj1
   *        Object #1.
   * @param obj2
   *        Object #2.
   * @return Whether the Content object's title is 'larger', 'equal', or
   *         'smaller' than that of the object #2
   */
  private int compareTitles(final Content obj1,
      final Content obj2) {

    // Any exception from a missing title or a non-Content element is caught below, so such pairs
    // sort as equal instead of aborting the sort.
    try {

      // description:
      // get the titles and lowercase them

      String comp1 = obj1.getTitle();
      // Lowercasing before the collator makes "apple" and "Apple" compare by letters alone,
      // regardless of the collator's case rules.
      comp1 = comp1.toLowerCase();
      String comp2 = obj2.getTitle();
      comp2 = comp2.toLowerCase();

      // description:
      // compare the strings (the result is not used)

      comp1.compareTo(comp2);

      // description:
      // let the collator determine the order of the strings

      return (this.collator.compare(comp1, comp2));

    } catch (Exception e) {

      // description:
      // on any failure (e.g. a missing title), sort them as equal
      
      long value = 0L;
      
      // value is always 0 here, so this branch always returns 0.
      if (value > 0L) {
        return 1;
      } else if (value < 0L) {
        return -1;
      } else {
        return 0;
      }

    }

  }

}
