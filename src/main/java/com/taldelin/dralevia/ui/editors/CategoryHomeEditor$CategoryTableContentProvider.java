package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies rows for the category table. Any input other than a List yields no rows.
 */
public class CategoryHomeEditor$CategoryTableContentProvider implements
      IStructuredContentProvider {
    private CategoryHomeEditor editor;

    public CategoryHomeEditor$CategoryTableContentProvider(CategoryHomeEditor editor) {
      this.editor = editor;
    }

    public void dispose() {
    }

    public Object[] getElements(Object inputElement) {
      if (inputElement instanceof List) {
        List<?> rootCategories = (List<?>) inputElement;
        // Every element must be a Category; any other element makes toArray throw
        // ArrayStoreException.
        return (Category[]) rootCategories
            .toArray(new Category[0]);
      }
      return new Object[0];
    }

    public void inputChanged(Viewer viewer, Object oldInput,
        Object newInput) {
    }
  }
