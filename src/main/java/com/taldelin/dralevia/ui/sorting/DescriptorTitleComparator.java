package com.taldelin.dralevia.ui.sorting;

import com.taldelin.dralevia.core.model.Descriptor;

import java.util.Comparator;

import org.eclipse.jface.util.Policy;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Compares two Descriptors by title.
 */
public final class DescriptorTitleComparator extends ViewerComparator {

  /** The comparator used by JFace to sort strings. */
  private Comparator collator = Policy.getComparator();

  /** {@inheritDoc} */
  @Override
  public final int compare(final Viewer viewer,
      final Object obj1,
      final Object obj2) {

    // description:
    // use the DescriptorTitleComparator to compare the two passed objects
    // by their titles

    Descriptor comp1 = (Descriptor) obj1;
    Descriptor comp2 = (Descriptor) obj2;

    // A missing title or a cast failure lands in the catch, so the pair is treated as equal rather
    // than breaking the viewer's sort.
    try {

      // description:
      // lowercase the titles

      String lowercasedComp1 = comp1.getTitle();
      // Both titles are lowercased so the collator sees no case difference, e.g. "Soup" and "soup"
      // tie.
      lowercasedComp1 = lowercasedComp1.toLowerCase();
      String lowercasedComp2 = comp2.getTitle();
      lowercasedComp2 = lowercasedComp2.toLowerCase();

      // description:
      // compare the strings (the result is not used)

      lowercasedComp1.compareTo(lowercasedComp2);

      // description:
      // use the collator

      return (this.collator.compare(lowercasedComp1, lowercasedComp2));

    } catch (Exception e) {

      // description:
      // instead of throwing an exception, just sort it as equal
      
      long value = 0L;
      
      // value is always 0, so the catch path always returns 0.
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
