/*
 * Handles every button of the theme dialog in one listener, branching on the button's localized
 * text: cancel, ok, set as default, purchase or one-click, and redeem. Ok applies the selected
 * theme to the dialog's descriptor only if the theme has the template for that kind (cookbook,
 * chapter or recipe), and may then cascade the theme to child chapters and recipes. Paths that
 * finish a theme change end in reactivateEditor. All state is read from ThemeDialog's fields.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.model.ThemeFile;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.ThemeService;
import com.taldelin.dralevia.payment.StripeCode;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.actions.ThemePurchase;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.model.ThemeInfo;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.AppMaintenance;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ThemeSelectionListener2 extends SelectionAdapter {
	
	private ThemeDialog themeDialog;
	
	public ThemeSelectionListener2(ThemeDialog themeDialog)
	{
		this.themeDialog = themeDialog;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@SuppressWarnings("restriction")
	public void widgetSelected(SelectionEvent e)
	{
		Image windowImage = PluginActivator.getDefault().getImage("app");
		
		// Dispatch depends on the labels matching the ButtonMessages entries exactly; a button
		// whose text matches none of them does nothing.
		String buttonText = ((Button)e.getSource()).getText();
		if ( buttonText.equals(ButtonMessages.getMessage("cancel")))
		{
			themeDialog.dialogShell.dispose();
		}
		else if ( buttonText.equals(ButtonMessages.getMessage("ok")))
		{
			StructuredSelection sselection  = (StructuredSelection) themeDialog.themeViewer.getSelection();
			if ( sselection.isEmpty() )
			{
				// With showAllChapterRecipes set, an empty selection means finishing without a
				// change, so the dialog closes and the editor is refreshed; otherwise the user is
				// asked to pick a theme and the dialog stays open.
				if ( !themeDialog.showAllChapterRecipes )
				{
					Dialogs.getInstance().showInfo(AppMessages.getMessage("change.theme"), AppMessages.getMessage("select.theme.change"), windowImage);
				}
				else
				{
					themeDialog.dialogShell.dispose();
					reactivateEditor();
					UsageTracker.track(UsageEvent.CHANGE_THEMES);
				}
				
				return;
			}
			
			// Tracked before the template checks, so a choice that is rejected below for a missing
			// template is still counted.
			UsageTracker.track(UsageEvent.CHANGE_THEMES);
			
			Theme theme = (Theme)sselection.getFirstElement();
			ThemeService ts = ServiceFactory.getInstance().getThemeService();
			
			if ( themeDialog.descriptor instanceof CookBook )
			{
				// A theme usable for a cookbook needs cookbook.ftl with text; a missing file and a
				// file with null content are both rejected the same way.
				ThemeFile cbThemeFile = theme.getThemeFile("cookbook.ftl");
				if ( cbThemeFile == null || cbThemeFile.getTextContent() == null )
				{
					if ( !themeDialog.showAllChapterRecipes )
					{
						Dialogs.getInstance().showInfo(AppMessages.getMessage("change.theme") , AppMessages.getMessage("no.cookbook.theme.") , windowImage);
					}
					else
					{
						themeDialog.dialogShell.dispose();
						reactivateEditor();
					}
					
					return;
				}
				
				// The cookbook is updated before the user is asked, so answering no still leaves
				// the new theme on the cookbook itself.
				ts.updateDescriptorTheme(theme.getId(), themeDialog.descriptor, SyncOption.SYNC);
				
				int answer = Dialogs.getInstance().showMessageBox(AppMessages.getMessage("assign.theme.all.title"), AppMessages.getMessage("assign.theme.all.msg"), SWT.YES | SWT.NO);
				if ( answer == SWT.YES )
				{
					FolderService fs = ServiceFactory.getInstance().getFolderService();

					// Every folder whose parent is parentId, and every recipe directly inside each
					// of those folders, gets the same theme through one service call per item.
					Set<Folder> folders = fs.findAllFoldersWithParent(themeDialog.parentId);

					for ( Folder f : folders)
					{
						long folderId = f.getId();
						ts.updateDescriptorTheme(theme.getId(), f, SyncOption.SYNC);

						// Also assign themes to all recipes within each chapter
						RecipeService rs = ServiceFactory.getInstance().getRecipeService();
						Set<RecipeDescriptor> rds = rs.findAllRecipeDescsWithParent(folderId);

						for ( RecipeDescriptor rd : rds )
						{
							ts.updateDescriptorTheme(theme.getId(), rd, SyncOption.SYNC);
						}
					}
				}
			}
			else if ( themeDialog.descriptor instanceof Folder )
			{
				// Chapters need chapter.ftl with text, and the rejection follows the same rules as
				// for cookbooks.
				ThemeFile fThemeFile = theme.getThemeFile("chapter.ftl");
				if ( fThemeFile == null || fThemeFile.getTextContent() == null )
				{
					if ( !themeDialog.showAllChapterRecipes )
					{
						Dialogs.getInstance().showInfo(AppMessages.getMessage("change.theme"), AppMessages.getMessage("no.chapter.theme.tpl."), windowImage);
					}
					else 
					{
						themeDialog.dialogShell.dispose();
						reactivateEditor();
					}
					
					return;
				}
				
				ts.updateDescriptorTheme(theme.getId(), themeDialog.descriptor, SyncOption.SYNC);
				
				int answer = Dialogs.getInstance().showMessageBox(AppMessages.getMessage("assign.theme.recipes.title"), AppMessages.getMessage("assign.theme.recipes.msg"), SWT.YES | SWT.NO);
				
				if ( answer == SWT.YES )
				{
					RecipeService rs = ServiceFactory.getInstance().getRecipeService();
					// Only recipes whose parent is parentId are updated; the user is asked only
					// after the chapter itself has been changed.
					Set<RecipeDescriptor> rds = rs.findAllRecipeDescsWithParent(themeDialog.parentId);
					
					for ( RecipeDescriptor rd : rds )
					{
						ts.updateDescriptorTheme(theme.getId(), rd, SyncOption.SYNC);
					}
				}
			}
			else if ( themeDialog.descriptor instanceof Recipe )
			{
				// recipe.ftl is preferred, and recipe2.ftl is tried only when the first is missing
				// or has null content; the theme is rejected if neither has text.
				ThemeFile rThemeFile = theme.getThemeFile("recipe.ftl");
				if ( rThemeFile == null || rThemeFile.getTextContent() == null )
				{
					rThemeFile = theme.getThemeFile("recipe2.ftl"); 
				}
				
				if ( rThemeFile == null || rThemeFile.getTextContent() == null )
				{
					if ( !themeDialog.showAllChapterRecipes )
					{
						Dialogs.getInstance().showInfo(AppMessages.getMessage("change.theme"), AppMessages.getMessage("no.recipe.theme.tpl"), windowImage);
					}
					else 
					{
						themeDialog.dialogShell.dispose();
						reactivateEditor();
					}
					
					return;
				}
				
				// Recipes have no children, so no cascade question is asked.
				ts.updateDescriptorTheme(theme.getId(), themeDialog.descriptor, SyncOption.SYNC);
			}
			
			// A descriptor of none of the three kinds also arrives here, closing the dialog
			// without changing any theme.
			themeDialog.dialogShell.dispose();
			
			reactivateEditor();
		}
		else if ( buttonText.equals(ButtonMessages.getMessage("set.as.default")))
		{
			StructuredSelection sselection  = (StructuredSelection) themeDialog.themeViewer.getSelection();
			if ( sselection.isEmpty() )
			{
				Dialogs.getInstance().showInfo(AppMessages.getMessage("default.theme.title"), AppMessages.getMessage("default.theme.msg"), windowImage);
				return;
			}
			
			Theme theme = (Theme)sselection.getFirstElement();
			try 
			{
				ThemeService ts = ServiceFactory.getInstance().getThemeService();
				// The current default is cleared before the new one is set.
				ts.clearDefaultTheme();
				ts.setDefaultTheme(theme.getId());
				
				// Themes are reloaded so the asterisk moves to the new default, and the same theme
				// is selected again in the refreshed list.
				List<Theme> themes = themeDialog.loadThemes();
				
				themeDialog.themeViewer.setInput(themes);
				themeDialog.themeViewer.refresh();
				
				themeDialog.selectTheme(themes, theme);
				
				// The chosen theme's contents are then copied into the built-in default theme,
				// which is looked up by its fixed name.
				Theme defaultTheme = ts.getThemeByName("The Default Cook'n Theme");
				ts.copyTheme(theme, defaultTheme);
				
				reactivateEditor();
				
				Dialogs.getInstance().showInfo(AppMessages.getMessage("default.theme.title"), AppMessages.getMessage("default.theme.success"), windowImage);
			}
			catch(Exception ex)
			{
				// Any exception in these steps shows an error and closes the dialog; steps that
				// already ran are not undone.
				Dialogs.getInstance().showInfo(AppMessages.getMessage("default.theme.title"), AppMessages.getMessage("default.theme.error"), windowImage);
				themeDialog.dialogShell.dispose();
			}
		}
		else if ( buttonText.equals(ButtonMessages.getMessage("purchase")) || buttonText.equals(ButtonMessages.getMessage("one.click")))
		{
			StructuredSelection sselection  = (StructuredSelection) themeDialog.themeViewer.getSelection();
			if ( sselection.isEmpty() )
			{
				Dialogs.getInstance().showInfo(AppMessages.getMessage("purchase.theme.title"), AppMessages.getMessage("purchase.theme.msg"), windowImage);
				return;
			}
			
			Theme t = (Theme)sselection.getFirstElement();
			ThemeInfo themeInfo = themeDialog.getThemeInfo(t);
			
			final ThemePurchase themePurchase = new ThemePurchase(themeInfo.getDownloadUrl(), themeInfo.getThemeName(), false);
			
			final double price;
			// The price is parsed only when its text holds a dollar sign, and anything else counts
			// as free. For example, $2.99 becomes 2.99, while Free becomes 0.0 and takes the
			// direct-order branch.
			if ( themeInfo.getPrice().contains("$") )
			{
				price = Double.valueOf((themeInfo.getPrice().replace("$", "")));
			}
			else
			{
				price = 0.0;
			}
			
			if ( price != 0.0 )
			{
				// The same millisecond value is sent as the code parameter and used as the key for
				// themePurchase in editorStates, so both places must receive it unchanged.
				final long code = System.currentTimeMillis();
				String aid = "";
				
				CloudAccount cloudAccount = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
				// With no active cloud account, the aid parameter is sent empty.
				if ( cloudAccount != null )
				{
					aid = cloudAccount.getAccountId();
				}
				
				final StringBuilder sb = new StringBuilder("https://www.recipesoft.example/cloud/desktop-payments.php?");			
				
				try 
				{
					// Text values are URL-encoded as UTF-8, which Java always supports, so the
					// catch below is not expected to run; code and price are appended unencoded.
					sb.append("aid=").append(URLEncoder.encode(aid, "UTF-8"));
					sb.append("&product=").append(URLEncoder.encode(StripeCode.THEME.value(), "UTF-8"));
					sb.append("&name=").append(URLEncoder.encode(themeInfo.getThemeName(), "UTF-8"));
					sb.append("&code=").append(code);
					sb.append("&price=").append(price);
				} 
				catch (UnsupportedEncodingException e1) 
				{
					e1.printStackTrace();
				}
				
				ApplicationWorkbenchAdvisor.editorStates.put(new StringBuilder(String.valueOf(code)).toString(), themePurchase);
				
				System.out.println("Purchase URL: "+sb.toString());
				
				AppMaintenance.openInSystemBrowser(sb.toString());
			}
			else
			{
				// A free theme is ordered at once, with no browser step and no shell.
				themePurchase.sendOrder(null, null);
			}
			
			themeDialog.dialogShell.dispose();
		}
		else if ( buttonText.equals(ButtonMessages.getMessage("redeem")))
		{
			StructuredSelection sselection  = (StructuredSelection) themeDialog.themeViewer.getSelection();
			if ( sselection.isEmpty() )
			{
				Dialogs.getInstance().showInfo(AppMessages.getMessage("purchase.theme.title"), AppMessages.getMessage("purchase.theme.msg"), windowImage);
				return;
			}
			
			Theme t = (Theme)sselection.getFirstElement();
			ThemeInfo themeInfo = themeDialog.getThemeInfo(t);
			// When getThemeInfo finds nothing for the theme, the user is told it does not exist
			// and the dialog stays open.
			if ( themeInfo == null )
			{
				Dialogs.getInstance().showInfo(AppMessages.getMessage("purchase.theme.title"), AppMessages.getMessage("theme.does.not.exist"), windowImage);
				return;
			}
			
			// The third argument is true here, unlike the purchase branch, and the order gets the
			// dialog's shell.
			ThemePurchase themePurchase = new ThemePurchase(themeInfo.getDownloadUrl(), themeInfo.getThemeName(), true);
			themePurchase.sendOrder(null, themeDialog.getShell());
			
			themeDialog.dialogShell.dispose();
		}
	}
	
	/**
	 * Refreshes the source editor's preview and activates the editor to return to.
	 */
	private void reactivateEditor()
	{
		// Each editor kind has its own refresh call; an editor of any other kind is only activated
		// and not refreshed.
		if ( themeDialog.sourceEditor instanceof RecipeEditor )
		{
			((RecipeEditor)themeDialog.sourceEditor).refreshPreview(false);
		}
		else if ( themeDialog.sourceEditor instanceof ChapterEditor )
		{
			((ChapterEditor)themeDialog.sourceEditor).updateBrowserUrl();
		}
		else if ( themeDialog.sourceEditor instanceof CookBookEditor )
		{
			((CookBookEditor)themeDialog.sourceEditor).refreshPreview();
		}
		
		// returnEditor can differ from sourceEditor, and it is activated after the refresh so that
		// focus goes back to it.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();									
		page.activate(themeDialog.returnEditor);
	}
}
