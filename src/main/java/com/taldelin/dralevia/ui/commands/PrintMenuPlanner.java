/*
 * Builds an XML print job for a menu and opens it in a print preview. A DOM document gets a
 * dvo-print-job root. When the descriptor is a Menu, a menu element is added with the title, the
 * description text, and dishes grouped under sections made from the menu's ingredients, read in
 * order. Food ingredients become dishes whose name is built from amount, unit, qualifiers and food
 * name, recipe ingredients become dishes named by recipe title, and ingredients with neither
 * become section headers. The document then goes to AppFileUtils.previewPrint under menu.xml with
 * PrintType.MENU; any other descriptor type yields a root with no children.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.StringUtil;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.fop.PrintType;
import com.taldelin.dralevia.ui.editors.Refresher;
import com.dralevia.ui.AppFileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.commands.Command;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PrintMenuPlanner {

	/**
	 * Set again from the toggle command's state for every food ingredient, so the last read wins;
	 * being static, its value is shared by all callers and outlives a call.
	 */
	private static boolean useAbbreviatedUnits = false;

	/**
	 * Any failure, checked or not, leaves through sneakyThrow unchanged, so callers see the
	 * original exception type rather than a wrapper.
	 */
	public static void print(Descriptor descriptor) throws ParserConfigurationException, TransformerException, IOException {

		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document menuPlanerDoc = null;

		try {
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();

			menuPlanerDoc = db.newDocument();
			Element mainRootElement = menuPlanerDoc.createElement("dvo-print-job");
			menuPlanerDoc.appendChild(mainRootElement);

			// Collects the menu's top-level children in order; they are attached to the menu
			// element only after the loop. Sections are live nodes, so dishes appended to a
			// section after it was listed still print inside it.
			List<Element> elementList = new ArrayList<Element>();
			// Handle Menu Object
			if (descriptor instanceof Menu) {

				Menu menu = (Menu) descriptor;

				Element menuRootElement = menuPlanerDoc.createElement("menu");
				menuRootElement.setAttribute("name", menu.getTitle());
				mainRootElement.appendChild(menuRootElement);

				Element descriptionNode = menuPlanerDoc.createElement("description");

				String desc = menu.getDescription();
				desc = StringUtil.tranformString(desc);
				// On Mac or version 11, newlines become the text "&#x2028;"; setTextContent
				// escapes the ampersand, so the transform sees it literally.
				if (PlatformSupport.isMac() || Version.isVersion11()) {
					desc = desc.replace("\n", "&#x2028;");
				}

				descriptionNode.setTextContent(desc);
				menuRootElement.appendChild(descriptionNode);

				Collection<Ingredient> ingredients = menu.getIngredients();

				// section holds the last top-level section from a pre-qualifier header,
				// currentSection the last section of either kind; a post-qualifier header nests
				// under section, or stands at top level if none came before.
				Element section = null;
				Element currentSection = null;
				for (Iterator<Ingredient> itr = ingredients.iterator(); itr.hasNext();) {

					Ingredient i = itr.next();

					// An ingredient with a food or a recipe is a dish; one with neither is a
					// section header, handled in the else branch below.
					if ((i.getFood() != null) || (i.getRecipeDescriptor() != null)) {
						Ingredient ing = i;
						StringBuffer stringBuf = null;

						if (i.getFood() != null) {

							// items
							boolean wasItemAppendedToText = false;
							// The abbreviated-units setting comes from the toggle state of the
							// registered command; the state value's string form is parsed as a
							// Boolean, so anything but "true" (ignoring case) means full unit
							// names.
							ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);

							Command toggleCommand = commandService.getCommand("com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand");

							Object value = toggleCommand.getState("org.eclipse.ui.commands.toggleState").getValue();
							if (Boolean.valueOf(value.toString())) {
								useAbbreviatedUnits = true;

							} else {
								useAbbreviatedUnits = false;

							}

							stringBuf = new StringBuffer();
							if (ing != null) {
								if (ing.getAmount() != null) {
									// A quantity of exactly "0" is left out, so the text then
									// starts at the unit or food name.
									if ((ing.getAmount().getQuantityString() != null) && !ing.getAmount().getQuantityString().equals("0")) {
										stringBuf.append(ing.getAmount().getQuantityString() + " ");
									}

									if (ing.getAmount().getUnit() != null) {
										if (ing.getAmount().getUnit().getName() != null) {
											if (useAbbreviatedUnits) {
												stringBuf.append(ing.getAmount().getUnit().getAbbreviation() + " ");
											} else {
												String unit = "";
												if (ing.getAmount().getQuantityString() != null) {
													// The unit's plural follows the parsed value: "3/2"
													// is 1.5, above 1, so the plural name is used, while
													// "1" and "1/2" keep the singular. An empty plural
													// falls back to the singular name, and with no
													// quantity string the unit stays empty and only a
													// space is appended.
													Fraction f = Fraction.getFraction(ing.getAmount().getQuantityString());
													if (f.floatValue() > 1) {
														unit = ing.getAmount().getUnit().getPluralName();
													} else {
														unit = ing.getAmount().getUnit().getName();
													}
													if (unit == null || unit.isEmpty()) {
														unit = ing.getAmount().getUnit().getName();
													}
												}
												stringBuf.append(unit + " ");
											}
											wasItemAppendedToText = true;
										}
									}

								}
								if ((ing.getPreQualifier() != null) && !ing.getPreQualifier().isEmpty()) {
									stringBuf.append(ing.getPreQualifier() + " ");
									wasItemAppendedToText = true;
								}

								if (ing.getFood().getName() != null) {
									String ingredient = "";
									if (ing.getAmount() != null) {
										if (ing.getAmount().getQuantity() != null) {
											Fraction f = ing.getAmount().getQuantity();
											if (f != null) {
												// The food name pluralises on the whole part only,
												// unlike the unit: 3/2 has proper whole 1, so it
												// keeps the singular food name while the unit above
												// is plural; only 2 or more uses the plural, falling
												// back to the singular when the plural is empty.
												int properWhole = f.getProperWhole();
												if (properWhole > 1) {
													ingredient = ing.getFood().getPluralName();

													if (ingredient == null || ingredient.isEmpty()) {
														ingredient = ing.getFood().getName();
													}
												} else {
													ingredient = ing.getFood().getName();
												}
											} else {
												ingredient = ing.getFood().getName();
											}
										}
										if (ingredient == null || ingredient.isEmpty()) {
											ingredient = ing.getFood().getName();
										}
									} else {
										ingredient = ing.getFood().getName();
									}
									stringBuf.append(ingredient + " ");
									wasItemAppendedToText = true;
								}

								// Any non-null post-qualifier is appended, including an empty one,
								// which adds just a space.
								if (ing.getPostQualifier() != null) {
									stringBuf.append(ing.getPostQualifier() + " ");
									wasItemAppendedToText = true;
								}
								if (!wasItemAppendedToText) {
									stringBuf = null;
								}

							}
							StringBuffer dishNameBuffer = stringBuf;

							String dishName = dishNameBuffer.toString();

							Element dishItem = menuPlanerDoc.createElement("dish");
							dishItem.setAttribute("name", dishName);

							// where does the current item need to appended to
							if (currentSection == null) {
								elementList.add(dishItem);
							} else {
								if ((i.getPreQualifier() != null) && i.getPreQualifier().isEmpty() && (i.getPostQualifier() != null)
										&& i.getPostQualifier().isEmpty()) {
									if (currentSection != null) {
										currentSection.appendChild(dishItem);
									} else {
										elementList.add(dishItem);
									}
								} else {
									currentSection.appendChild(dishItem);
								}
							}
						} else if (i.getRecipeDescriptor() != null) {
							// recipe
							RecipeDescriptor recipeDescriptor = i.getRecipeDescriptor();
							Element dishItem = menuPlanerDoc.createElement("dish");
							dishItem.setAttribute("name", recipeDescriptor.getTitle());
							// Recipe dishes are placed by qualifiers only: no pre-qualifier puts
							// them at top level, as does a missing section target.
							if ((i.getPreQualifier() != null) && !i.getPreQualifier().isEmpty()) {
								// A recipe with both qualifiers goes under the latest section of
								// either kind; with only a pre-qualifier it goes under the latest
								// top-level section.
								if ((i.getPostQualifier() != null) && !i.getPostQualifier().isEmpty() && (currentSection != null)) {
									currentSection.appendChild(dishItem);
								} else if (section != null) {
									section.appendChild(dishItem);
								} else {
									elementList.add(dishItem);
								}
							} else {
								elementList.add(dishItem);
							}
						}

					} else {

						// A non-empty pre-qualifier wins over the post-qualifier and starts a new
						// top-level section that also becomes the target for following dishes; a
						// header with both qualifiers empty creates nothing and leaves both
						// targets as they were.
						if ((i.getPreQualifier() != null) && !i.getPreQualifier().isEmpty()) {
							section = menuPlanerDoc.createElement("section");
							section.setAttribute("name", i.getPreQualifier());
							elementList.add(section);
							currentSection = section;
						} else if ((i.getPostQualifier() != null) && !i.getPostQualifier().isEmpty()) {
							Element node = menuPlanerDoc.createElement("section");
							node.setAttribute("name", i.getPostQualifier());
							if (section != null) {
								section.appendChild(node);
							} else {
								elementList.add(node);
							}
							currentSection = node;
						}

					}

				}
				// Attaching here keeps the listed order of sections and loose dishes under the
				// menu element.
				for (Element e : elementList) {
					menuRootElement.appendChild(e);
				}
			}

			// The descriptor travels in a Refresher to previewPrint together with the document,
			// which is named menu.xml and typed as a menu print.
			Refresher refresher = new Refresher(descriptor, false, false, false, null, false, null, false, false, false);

			AppFileUtils.previewPrint("menu.xml", menuPlanerDoc, refresher, false, null, PrintType.MENU);

		} catch (Throwable t) {
			// sneakyThrow never returns; the leading throw only satisfies the compiler, so the
			// original Throwable propagates as it is.
			throw sneakyThrow(t);
		}

	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so it cannot fail whatever the throwable's actual
		// type.
		throw (T) thrown;
	}
}
