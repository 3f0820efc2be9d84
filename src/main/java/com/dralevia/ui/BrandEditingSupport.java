/*
 * Edits the brand column of the ingredient details page's brand table. The constructor builds the
 * page's proposal provider and shared BrandCellEditor, and hooks the editor's Text for key,
 * traverse and focus events, which refresh the page's brand search. setValue commits an edited
 * name in one of three ways. An empty name removes the row. A name found in the database copies
 * that brand into the row and offers to make it preferred. An unknown name asks whether to
 * quick-add it, set it up in the Brands editor, or drop the row. Most state lives on the page,
 * which this class reads and writes directly.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.ui.editors.BrandsFormEditorInput;
import com.taldelin.dralevia.ui.editors.BrandsSimpleFormEditor;
import com.taldelin.dralevia.ui.messages.ButtonMessages;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class BrandEditingSupport extends EditingSupport implements
		FocusListener, KeyListener, TraverseListener {

	private IngredientsDetailsPage page;

	private final int indexZero, indexOne, indexTwo, indexNone;

	public BrandEditingSupport(IngredientsDetailsPage page, ColumnViewer viewer) {
		super(viewer);
		this.page = page;
		indexZero = 0;
		indexOne = 1;
		indexTwo = 2;
		indexNone = -1;
		try {
			// The keystroke is stored on the page. A ParseException is printed and logged to the
			// plugin log, and construction carries on.
			page.proposalKeyStroke = KeyStroke.getInstance("Ctrl+Space");
		} catch (ParseException e) {
			e.printStackTrace();
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui",e.getMessage(), e);
				IngredientsDetailsPage.pluginLog.log(status);			
		}
		// The provider searches the page's brand database under the label "Brand", with name
		// search switched on.
		page.brandProposalProvider = new ItemProposalProvider(IngredientsDetailsPage.getBrandDatabase(page),
				null, null, "Brand");
		page.brandProposalProvider.setEnabled(true);
		page.brandProposalProvider.enableBrandNameSearch(true);

		// The viewer must be a TableViewer, or this cast throws. The cell editor is built on its
		// table and shared for every row through getCellEditor.
		Table ttt = ((TableViewer) viewer).getTable();
		page.brandCellEditor = new BrandCellEditor(ttt, page.brandViewer, this);
		final Control controlc = page.brandCellEditor.getControl();
		// Listeners are attached only when the editor's control is a Text. Otherwise, typing does
		// not drive the brand search.
		if (controlc instanceof Text) {
			((Text) controlc).addTraverseListener(this);
			((Text) controlc).addKeyListener(this);
			((Text) controlc).addFocusListener(this);
		}
		// Starts with an empty search, so the proposals cover all brands before anything is typed.
		IngredientsDetailsPage.refreshBrandSearch(page, "");
	}

	protected boolean canEdit(Object element) {
		return true;
	}

	protected CellEditor getCellEditor(Object element) {
		return page.brandCellEditor;
	}

	protected Object getValue(Object element) {
		if (element instanceof Brand)
			return ((Brand) element).getName();
		return null;
	}

	protected void setValue(final Object element, final Object value) {
				
		// A null value, as from a cancelled edit, leaves the row untouched.
		if(value == null) return;
		final Brand brand = (Brand) element;

		// An unchanged name is a no-op, except that a row still holding the placeholder prompt is
		// dropped.
		if(brand.getName().equals(value)) {
			if (value.equals("[begin typing name of brand]")) {
				this.page.brandViewer.remove(brand);
			}
			return;
		}
		// Clearing the name deletes the row. A row with no id was never saved and is simply
		// removed. If the row was the preferred brand, the preferred id, text and the food's
		// default brand are reset first.
		if (value.toString().isEmpty()) {
			if (brand == null) {
				return;
			} else {
				if (brand.getId() == null) {
					this.page.brandViewer.remove(brand);
					return;
				}
				if (brand.getId() == this.page.preferredBrandId) {
					this.page.preferredBrandId = -1L;
					this.page.preferredBrandText.setText("");
					this.page.food.setDefaultBrand(new Brand());
				}
				this.page.brandViewer.remove(brand);
			}
			return;
		} else {
			
			final String brandName = value.toString();
			// Whether any database brand matches the typed name decides between the lookup branch
			// and the new-brand dialog.
			final Set<Brand> f = this.page.db
					.getAllBrandsFromDb(brandName);
			final boolean as = f.size() > 0 ? true
					: false;
			if (as) {
				// existing brand: look it up and copy its data into the row
				Brand temp = null;
				// Joins the provider's proposals with commas, so proposals A and B give "A,B". No
				// proposals give "0". The string is passed to the name lookup.
				StringBuilder sb = new StringBuilder();
				for (Object cp : this.page.brandProposalProvider.proposals) {
					sb.append(cp).append(",");
				}
				if (sb.length() > 0)
					sb.replace(sb.length() - 1, sb.length(), "");
				String allBrandsId = sb.toString();
				if (allBrandsId.isEmpty())
					allBrandsId = "0";
				String tempName = brandName;
				// Apostrophes are doubled for the name query, so O'Neil becomes O''Neil. The id
				// lookup does not use the name.
				if (brandName.contains("'")) {
					tempName = brandName.replaceAll("'", "''");
					// An unsaved row takes the first brand matching the name. A saved row is
					// reloaded by its own id.
					if (brand.getId() == null) {
						final Brand[] temp1 = this.page.db
								.getBrandsByNameRemoveDup(tempName, allBrandsId).toArray(new Brand[0]);
						if (temp1.length != 0) {
							temp = temp1[0];
						}
					} else {
						temp = this.page.db.getBrandById(brand
								.getId());
					}
				} else {
					if (brand.getId() == null) {
						final Brand[] temp1 = this.page.db
								.getBrandsByNameRemoveDup(brandName, allBrandsId).toArray(new Brand[0]);
						if (temp1.length != 0) {
							temp = temp1[0];
						}
					} else {
						temp = this.page.db.getBrandById(brand
								.getId());
					}
				}

				// When no brand was found, temp stays null and the row keeps its typed name
				// unchanged.
				if (temp != null) {
					brand.setName(temp.getName());
					brand.setId(temp.getId());
					brand.setGroup(temp.getGroup());
					brand.setDivide(temp.getDivide());
					brand.setNutrients(temp.getNutrients());
					brand.setPackageSize(temp
							.getPackageSize());
					brand.setPrice(temp.getPrice());
					brand.setServingSize(temp
							.getServingSize());
					brand.setServingsPerContinerString(temp
							.getServingsPerContinerString());
					brand.setUpc(temp.getUpc());
					brand.setVolumeWeightConversions(temp
							.getVolumeWeightConversions());

					// These property names tell the viewer which columns to refresh in update.
					final String[] props = new String[] { "id", "name",
							"group", "divide", "price", "packageSize",
							"servingSize", "servingsPerContainer",
							"servingsPerContinerString", "upc", "nutrients",
							"volumeWeightConversions", };

					// The page is marked dirty before the dialog, so the copied data counts as a
					// change even if the user answers No.
					this.page.dirty = true;
					this.page.editorManager.markDirty();

					// Button 0 is Yes, which is also the default.
					MessageDialog mb = new MessageDialog(PlatformUI .getWorkbench() .getActiveWorkbenchWindow().getShell(),"Preferred Brand?", null, " Would you like to make this the preferred brand?", MessageDialog.QUESTION, new String[] {ButtonMessages.getMessage("yes"), ButtonMessages.getMessage("no")}, 0);
					final int result = mb.open();
					
					if (result == 0) {
						// Choosing a brand that is already preferred returns early, skipping the
						// pending-change handling and the row update below.
						if (temp.getId() == this.page.preferredBrandId) {
							return;
						}
						// Making the brand preferred swaps in BrandLabelProvider2, records the
						// brand as the page's and food's default, and tracks the row in
						// changedBrands.
						this.page.brandViewer.setLabelProvider(new BrandLabelProvider2(this.page));
						this.page.preferredBrandText
								.setText(temp.getName());
						this.page.preferredBrandId = temp.getId();
						this.page.food
								.setDefaultBrand(temp);
						if(this.page.changedBrands == null) this.page.changedBrands  = new ArrayList<Brand> ();
						this.page.changedBrands.add(brand);
						this.page.changedBrands.remove(temp);
						this.page.brandViewer.refresh();				
						this.page.brandChangePending = false;
					}
					// With a change still pending, as after answering No, the row is added to
					// changedBrands once, with no duplicate.
					if(this.page.brandChangePending) {
						if(!this.page.changedBrands.contains(brand))
						this.page.changedBrands.add(brand);
						this.page.brandChangePending = false;
					}
					this.getViewer().update(element, props);
					return;
				}
				return;
			}

			else {
				final Shell shell2 = PlatformUI .getWorkbench() .getActiveWorkbenchWindow() .getShell();

				// Ampersands are doubled so the dialog shows them literally instead of as
				// mnemonics. Button indexes are 0 Quick Add, 1 Setup, 2 Cancel.
				final MessageDialog mb = new MessageDialog( shell2, "New Brand?", null, 
						 brandName.replace("&", "&&") + " is not on the Brand list. \n\n" //$NON-NLS-1$ //$NON-NLS-2$
										+ "To automatically add " //$NON-NLS-1$
										+ brandName.replace("&", "&&") + " to the Brand list, click Quick Add.  "   
										+ "You can enter more detailed information later."
										+ "\n\n"   //$NON-NLS-1$
										+ "To enter the detailed information now, click Setup.", //$NON-NLS-1$
										MessageDialog.QUESTION, new String[] { ButtonMessages.getMessage("quick.add"), ButtonMessages.getMessage("setup"),ButtonMessages.getMessage("cancel.with.mnemonic") }, 0);
				int open = mb.open();
				
				if (open == 0) { // Quick add
					// origBrand keeps the name as typed, while the row is saved trimmed. It is
					// then reloaded so its name and id match what was stored.
					final Brand origBrand = new Brand();
					origBrand.setName(brandName);

					brand.setName(value.toString().trim());
					final long tempId2 = this.page.db.insertBrandInDb(brand, SyncOption.SYNC);
					final Brand newJs = this.page.db.getBrandById(tempId2);
					brand.setName(newJs.getName());
					brand.setId(newJs.getId());
					final String[] props2 = new String[] { "id", "name", };
					getViewer().update(element, props2);
					IngredientsDetailsPage.refreshBrandSearch(this.page, "");

					if(this.page.changedBrands == null) this.page.changedBrands  = new ArrayList<Brand> ();
					this.page.changedBrands.add(origBrand);
					this.page.changedBrands.remove(brand);
					this.page.brandViewer.refresh();				
					this.page.brandChangePending = false;
					
				} else {
					if (open == 1) { //Setup	
						
						// Setup records the name, switches the page into details editing, and
						// opens the Brands editor on a new brand showing that name. A
						// PartInitException is only logged.
						final Brand origBrand = new Brand();
						origBrand.setName(brandName);
                        
						if(this.page.changedBrands == null) this.page.changedBrands  = new ArrayList<Brand> ();
						this.page.changedBrands.add(origBrand);
						this.page.changedBrands.remove(brand);
						this.page.brandViewer.refresh();				
						
						IngredientsDetailsPage.setDetailsEditing(this.page, true);
						this.page.setupBrand = origBrand;
						this.page.brandChangePending = false;
						
						final IWorkbenchPage page = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getActivePage();
						try {
							final BrandsFormEditorInput input = new BrandsFormEditorInput(
									"Brands Editor");
							final BrandsSimpleFormEditor editor = (BrandsSimpleFormEditor) page
									.openEditor(input,
											"com.taldelin.dralevia.ui.editors.BrandsEditor");

							final BrandsFormPage p = editor.getBrandsPage();
							p.getBrandPart().startNewBrand();
							p.getBrandPart().getTablePart().showBrand(origBrand.getName(), false, -1L);
							
						} catch (final PartInitException e) {
							final IStatus status = new Status(IStatus.ERROR,
									"com.taldelin.dralevia.ui", e.getMessage(), e);
							IngredientsDetailsPage.pluginLog.log(status);
						}
					}
					else
					{
						// -1 is what the dialog returns when closed from the window. Like Cancel,
						// it drops the row.
						if((open == 2) || (open == -1)) //cancel or x 
						{
							this.page.brandViewer.remove(brand);
							this.getViewer().update(element, null);

						}
					}
				}
			}
		}
	}


	/**
	 * Tab accepts the popup's current selection, if a popup exists, and repaints the shell.
	 */
	public void keyTraversed(final TraverseEvent e) {

		if (e.character == SWT.TAB) {
			final BrandProposalPopup popup = (BrandProposalPopup) this.page.brandProposalAdapter.getPopup();
			if (popup != null) {
				popup.acceptSelection();
			}
			this.page.brandProposalAdapter.getControl().getShell().update();
			return;
		}
		return;
	}

	/**
	 * Shift re-runs the search with the current text, treating the placeholder prompt as empty.
	 * Other keys close an open popup while the field still shows the prompt.
	 */
	public void keyPressed(final KeyEvent e) {
		final String typedText = ((Text) e.getSource()).getText().trim();
		
		if(e.keyCode == SWT.SHIFT){
			if(typedText.equals("[begin typing name of brand]")){
				IngredientsDetailsPage.refreshBrandSearch(this.page, "");	
				return;
			}
			IngredientsDetailsPage.refreshBrandSearch(this.page, typedText);
							
			return;
		}
		if(typedText.equals("[begin typing name of brand]")&&(this.page.brandProposalAdapter.getPopup() !=null)){
			this.page.brandProposalAdapter.getPopup().close();
		}
		
	}

	/**
	 * Each key release re-runs the brand search with the trimmed text.
	 */
	public void keyReleased(final KeyEvent e) {
		
		String typedText = ((Text) e.getSource()).getText().trim();
		
		if(typedText.isEmpty()) {
			IngredientsDetailsPage.refreshBrandSearch(this.page, "");
			
			return;
		}			
		IngredientsDetailsPage.refreshBrandSearch(this.page, typedText);
		
	}

	/**
	 * Gaining focus resets the search to all brands.
	 */
	public void focusGained(final FocusEvent e) {
		IngredientsDetailsPage.refreshBrandSearch(this.page, "");
	}

	public void focusLost(final FocusEvent e) {
		// no-op
	}
}
