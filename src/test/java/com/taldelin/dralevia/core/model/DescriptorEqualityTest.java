/*
 * Checks descriptor equality: saved objects with the same id are equal and hash alike even when
 * their classes differ, while objects without an id are equal only to themselves.
 */
package com.taldelin.dralevia.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class DescriptorEqualityTest {

	/**
	 * Sets the id and returns the same object with its own type, so objects can be built inline.
	 */
	private static <T extends AbstractDescriptor> T withId(T d, Long id) {
		d.setId(id);
		return d;
	}

	@Test
	public void savedDescriptorsAreEqualByIdAcrossKinds() {
		Recipe recipe = withId(new Recipe(), Long.valueOf(7));
		RecipeDescriptor descriptor = withId(new RecipeDescriptor(), Long.valueOf(7));
		assertEquals(recipe, descriptor);
		// Equal hash codes are what let the HashSet below find the descriptor through the recipe.
		assertEquals(recipe.hashCode(), descriptor.hashCode());
		Set<AbstractDescriptor> set = new HashSet<AbstractDescriptor>();
		set.add(recipe);
		assertTrue(set.contains(descriptor));
		assertFalse(recipe.equals(withId(new RecipeDescriptor(), Long.valueOf(8))));
	}

	@Test
	public void unsavedDescriptorsAreOnlyEqualToThemselves() {
		Folder a = new Folder();
		Folder b = new Folder();
		assertTrue(a.equals(a));
		assertFalse(a.equals(b));
		// A null id never equals a set id, and two null-id folders differ unless they are the same
		// object.
		assertFalse(a.equals(withId(new Folder(), Long.valueOf(1))));
	}
}
