/*
 * Drives the models behind the units and food groups editors, the form pages for groups and
 * brands, and the ingredient and brand services that the editor inputs supply. Each test adds,
 * changes and removes an entry, reading the list back after each step. Pages are built on a plain
 * shell with an anonymous editor whose getToolkit returns a toolkit made in the test. find looks
 * up a unit, food or brand by name in an array or iterable and returns null when none matches, and
 * names lists group names in order.
 */
package com.taldelin.dralevia.ui.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.dralevia.ui.BrandsFormPage;
import com.dralevia.ui.FoodGroupsPage;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Group;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.UnitType;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.TestRuntime;

/**
 * The foods, brands, units and food groups editors: what their lists load, and the add, edit and
 * delete their pages and models run.
 */
@RunWith(TestRuntime.class)
public class EntryEditorsTest {

	@Test
	public void unitsEditorAddsEditsAndDeletesAUnit() {
		UnitsModel model = new UnitsModel();
		Unit unit = new Unit();
		unit.setName("pinchful");
		unit.setPluralName("pinchfuls");
		unit.setAbbreviation("pf");
		unit.setType(UnitType.VOLUME);
		unit.setMeasure(4);
		unit.setAdjust(Boolean.FALSE);
		// The name is checked before and after saving: at first it is free, and afterwards both it
		// and the abbreviation pf are taken.
		assertFalse(model.isNameTaken(unit));
		model.saveUnit(unit, false);
		// The copy found in the reloaded list is the one that later edits and the delete use.
		Unit stored = find(model.getUnits(), "pinchful");
		assertTrue(model.isNameTaken(unit));
		assertTrue(model.isAbbreviationTaken(unit));

		stored.setAbbreviation("pfl");
		// pfl is used by no other unit, so no conflict is reported.
		assertFalse(model.hasAbbreviationConflict(stored));
		model.saveUnit(stored, true);
		// A fresh UnitsModel reads the units again, so this sees what was saved rather than the
		// edited object.
		assertEquals("pfl", EntryEditorsTest.<Unit>find(new UnitsModel().getUnits(), "pinchful").getAbbreviation());

		model.deleteUnits(new Unit[] { stored });
		assertEquals(null, find(new UnitsModel().getUnits(), "pinchful"));
	}

	@Test
	public void foodGroupsEditorAddsRenamesAndRemovesAGroup() {
		FoodGroupModel model = new FoodGroupModel();
		Group group = new Group();
		group.setName("Spice Rack");
		group.setPerishable(Boolean.FALSE);
		model.upsert(group, false);
		// After the upsert the same group counts as a duplicate, which shows it now exists.
		assertTrue(model.isDuplicateGroup(group));
		// The new group is expected last in the contents.
		Group stored = (Group) model.getContents()[model.getContents().length - 1];
		assertEquals("Spice Rack", stored.getName());

		stored.setName("Spice Shelf");
		// Renaming to an unused name is not a duplicate on update.
		assertFalse(model.isDuplicateUpdateGroup(stored));
		model.upsert(stored, true);
		assertEquals("Spice Shelf", names(model.getContents()).get(names(model.getContents()).size() - 1));

		model.remove(new Group[] { stored });
		assertFalse(names(model.getContents()).contains("Spice Shelf"));
	}

	@Test
	public void foodGroupsEditorListsEveryStarterGroupUnderItsParent() {
		FoodGroupWrapper tree = new FoodGroupWrapper();
		for (Group g : ServiceFactory.getInstance().getBrandService().findAllGroups()) {
			DisplayGroup shown = tree.findDisplayGroup(g);
			// Each stored group name must equal [parent] label rebuilt from its display node, and
			// a group missing from the tree fails.
			assertTrue(g.getName(), shown != null && g.getName().equals("[" + shown.getParent().getName() + "] " + shown.getLabel()));
		}
	}

	@Test
	public void foodGroupsEditorKeepsTheParentWordInsideAChildLabel() {
		BrandService service = ServiceFactory.getInstance().getBrandService();
		Group group = new Group();
		// The parent word Frozen also begins the label, which must still read Frozen Vegetables
		// after the split.
		group.setName("[Frozen] Frozen Vegetables");
		group.setPerishable(Boolean.TRUE);
		group.setId(service.createGroup(group, SyncOption.NO_SYNC));
		try {
			DisplayGroup shown = new FoodGroupWrapper().findDisplayGroup(group);
			assertEquals("Frozen", shown.getParent().getName());
			assertEquals("Frozen Vegetables", shown.getLabel());
		} finally {
			// The group is removed even if an assertion fails.
			service.removeGroup(group, SyncOption.NO_SYNC);
		}
	}

	@Test
	public void foodGroupsPageRefusesANewGroupWithAnEmptyNameUnderItsParent() {
		// The group count taken before the refused save must be unchanged after it.
		int groups = ServiceFactory.getInstance().getBrandService().findAllGroups().size();
		Shell shell = new Shell(Display.getDefault());
		List<String> dialogs = new ArrayList<String>();
		Runnable closer = com.taldelin.dralevia.ui.commands.PrintTest.closeDialogs(dialogs);
		try {
			final FormToolkit toolkit = new FormToolkit(Display.getDefault());
			FoodGroupsPage page = new FoodGroupsPage(new FoodGroupFormEditor() {
				@Override
				public FormToolkit getToolkit() {
					return toolkit;
				}
			});
			page.createPartControl(shell);
			// the new button: a new group under the selected group's parent, its name left empty
			page.getFoodGroupsPanel().addGroup();
			page.getFoodGroupsPanel().getDetailsPage().save();
			// Exactly one dialog, the refusal, was closed, and the page stays dirty because
			// nothing was saved.
			assertEquals(1, dialogs.size());
			assertTrue(page.isDirty());
			assertEquals(groups, ServiceFactory.getInstance().getBrandService().findAllGroups().size());
		} finally {
			// Cancels the pending closer before the shell goes.
			Display.getDefault().timerExec(-1, closer);
			shell.dispose();
		}
	}

	@Test
	public void brandsEditorListsEveryBrandAndShowsOneUntouched() {
		BrandService service = ServiceFactory.getInstance().getBrandService();
		Brand added = new Brand();
		added.setName("Orchard Lane");
		service.createBrand(added, SyncOption.NO_SYNC);
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			final FormToolkit toolkit = new FormToolkit(display);
			BrandsFormPage page = new BrandsFormPage(new BrandsSimpleFormEditor() {
				@Override
				public FormToolkit getToolkit() {
					return toolkit;
				}
			});
			page.createPartControl(shell);
			TableViewer list = page.getBrandPart().getBrandViewer();
			// The viewer's input is an array holding every brand.
			Object[] shown = (Object[]) list.getInput();
			assertEquals(service.findAllBrands().size(), shown.length);

			// brands with units and other groups: filling the page opens no proposals and leaves it unchanged
			list.setSelection(new StructuredSelection(EntryEditorsTest.<Brand>find(shown, "all-purpose flour")));
			list.setSelection(new StructuredSelection(EntryEditorsTest.<Brand>find(shown, "butter")));
			while (display.readAndDispatch()) {
			}
			// No child shells means no proposal popup opened.
			assertEquals(0, shell.getShells().length);
			assertFalse(page.isDirty());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void foodsEditorAddsEditsAndDeletesAFoodWithItsPreferredBrand() {
		// The services come from the editor inputs, as the foods and brands editors get them.
		IngredientService service = IngredientsFormEditorInput.initIngredientService();
		BrandService brands = BrandsFormEditorInput.loadBrandService();
		Brand brand = new Brand();
		brand.setName("Hill Farm");
		brand.setId(brands.createBrand(brand, SyncOption.NO_SYNC));
		Food food = new Food();
		food.setName("quince");
		food.setPluralName("quinces");
		List<Brand> linked = new ArrayList<Brand>();
		linked.add(brand);
		food.setBrands(linked);
		service.createFoodItem(food, SyncOption.SYNC);
		// The brand is linked to the food first and then made preferred; the listing must report
		// it as the default brand, with exactly one brand linked.
		service.setPreferredBrandForFood(brand.getId(), food, SyncOption.SYNC);
		Food listed = find(service.getAllFoodItemsOrderedByFrequency(), "quince");
		assertEquals(brand.getId(), listed.getDefaultBrand().getId());
		assertEquals(1, brands.findBrandsByFoodId(listed.getId()).size());

		listed.setName("golden quince");
		service.updateFoodItem(listed, SyncOption.SYNC);
		assertEquals("golden quince", service.getFoodItem(listed.getId()).getName());
		// After the rename, the old name no longer finds any food.
		assertTrue(service.findFoodByName("quince").isEmpty());

		service.deleteFoodItem(listed, SyncOption.SYNC);
		assertEquals(null, find(service.getAllFoodItemsOrderedByFrequency(), "golden quince"));
	}

	@Test
	public void brandsEditorAddsEditsAndDeletesABrand() {
		BrandService service = BrandsFormEditorInput.loadBrandService();
		Brand brand = new Brand();
		brand.setName("Riverside Mills");
		brand.setUpc("0001");
		brand.setId(service.createBrand(brand, SyncOption.SYNC));
		// Each check reloads the brands through a new loadBrandService call and finds the row by
		// name.
		assertEquals("0001", EntryEditorsTest.<Brand>find(BrandsFormEditorInput.loadBrandService().getContents(), "Riverside Mills").getUpc());

		brand.setUpc("0002");
		service.storeBrandToDatastore(brand, SyncOption.SYNC);
		assertEquals("0002", EntryEditorsTest.<Brand>find(BrandsFormEditorInput.loadBrandService().getContents(), "Riverside Mills").getUpc());

		service.deleteBrandInDb(brand, SyncOption.SYNC);
		assertEquals(null, find(BrandsFormEditorInput.loadBrandService().getContents(), "Riverside Mills"));
		// After the delete, a name search also finds nothing.
		assertTrue(service.findAllBrandsByName("Riverside Mills").isEmpty());
	}

	private static List<String> names(Object[] groups) {
		List<String> names = new ArrayList<String>();
		for (Object g : groups) {
			names.add(((Group) g).getName());
		}
		return names;
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(Object entries, String name) {
		// An array is wrapped as a list and anything else is cast to Iterable, so any other input
		// throws ClassCastException.
		Iterable<Object> all = entries instanceof Object[] ? java.util.Arrays.asList((Object[]) entries) : (Iterable<Object>) entries;
		for (Object e : all) {
			// Elements that are neither Unit nor Food are cast to Brand.
			String n = e instanceof Unit ? ((Unit) e).getName() : e instanceof Food ? ((Food) e).getName() : ((Brand) e).getName();
			if (name.equals(n)) {
				return (T) e;
			}
		}
		return null;
	}
}
