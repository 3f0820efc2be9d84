/*
 * Handles the Back command by moving the active editor or the menu planning view one step back in
 * its own history and then showing the entry it returns. The path taken depends on the active
 * editor and the active part, checked in this order: a NavigationState editor, then an
 * AbstractCookBookEditor, then a RecipeEditor, then a MenuPlanningView. Stored items found in
 * history are fetched again by id before they are shown. After each navigation attempt, the shared
 * ToolbarController enables or disables its back and forward buttons from the history index and
 * size. Errors while showing an entry are written to the plugin log rather than thrown.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SocialService;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.ReusableFormEditorInput;
import com.dralevia.ui.RssPinnable;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditorInput;
import com.taldelin.dralevia.ui.editors.CategoryHomeEditorInput;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookLibraryEditorInput;
import com.taldelin.dralevia.ui.editors.InternetSearchEditorInput;
import com.taldelin.dralevia.ui.editors.MenuHomeEditorInput;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.editors.SmartFolderEditorInput;
import com.taldelin.dralevia.ui.editors.SmartFolderHomeEditorInput;
import com.taldelin.dralevia.ui.history.NavigationState;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.model.InternetSearch;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.template.StartPageTemplates;
import com.taldelin.dralevia.ui.views.MenuPlanningView;
import com.taldelin.dralevia.ui.webux.browser.AccountIdFunction;
import com.taldelin.dralevia.ui.webux.browser.SelectThemeFunction;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

/**
 * Also implements IElementUpdater, so the command's toolbar or menu element gets its icon from
 * updateElement.
 */
public class BackHandler extends AbstractHandler implements IElementUpdater {

  /**
   * One log shared by every instance, taken from the plugin activator when the class loads, so the
   * activator must already exist at that point.
   */
  private static ILog logger = PluginActivator.getDefault().getLog();
  
  /**
   * Always returns null; the effect lies in the navigation and the toolbar updates.
   * PartInitException is logged in the cook book branch, and any exception is logged in the recipe
   * and menu branches.
   */
  public Object execute(ExecutionEvent event) {
    IEditorPart editor = HandlerUtil.getActiveEditor(event);
    // A NavigationState editor gets no navigation here. The handler only calls setEnabled, passing
    // the editor's loading flag when a previous entry exists and false otherwise, then returns.
    if(editor != null && editor instanceof NavigationState) {
      NavigationState nv = (NavigationState)editor;
      if(nv.hasPrevious()) {
        boolean loading = nv.isLoading();
        setEnabled(new EvaluationContext(null, loading));
      } else {
        setEnabled(new EvaluationContext(null, false));
      }
      
      return null;
    }
    
    // The active part is looked up apart from the active editor because a MenuPlanningView part
    // must take precedence over both editor branches.
    IWorkbenchWindow w = HandlerUtil.getActiveWorkbenchWindow(event);
    IWorkbenchPage page = w.getActivePage();
    IWorkbenchPart part = page.getActivePart();

    if(!(part instanceof MenuPlanningView)
            && editor instanceof AbstractCookBookEditor) {
      AbstractCookBookEditor e = (AbstractCookBookEditor) editor;
      // Button 1 goes back in the current editor and button 3 opens the previous entry in a new
      // editor. Any other value leaves everything unchanged, and the toolbar is not touched.
      int buttonID = EditorManager.getInstance().confirmEditorSwitch(e, -1, -1L, false);
      boolean isUserConifrm = buttonID == 1;
      boolean isInNewView = buttonID == 3;

      if(isUserConifrm || isInNewView) {
        // goBack returns the history entry now current, or null at the start of history. The null
        // case returns before the try, so the finally block that refreshes the toolbar does not
        // run.
        Object previous = e.goBack();
        if(previous == null) {
          NotificationService.getInstance().showInfo(AppMessages.a("wait"), AppMessages.a("first.editor.opened"), //$NON-NLS-1$ //$NON-NLS-2$
              PluginActivator.getDefault().getImage("home"));
          return null;
        }

        try {
          //reload it so that the reference is up to date
          if(previous instanceof CookBookEditorInput) {
            CookBookEditorInput input = (CookBookEditorInput)previous;
            CookBook book = ((CookBookEditorInput)previous).getCookBook();
            
            // Only cook books with an id are fetched again; a book without an id is shown as it
            // was stored in history.
            if(book.getId() != null) {
              book = ServiceFactory.getInstance().getCookBookService().findCookBook(book.getId());
              input.setCookBook(book);
            }
            
            // For a new editor, a locked ReusableFormEditorInput is created and e is reassigned,
            // so page.activate and the finally block both work on the newly opened editor.
            if(isInNewView) {
              ReusableFormEditorInput reusableFormEditor = new ReusableFormEditorInput("cookbook");
              reusableFormEditor.lock(true);
              e = EditorManager.getInstance()
                  .openCookBookEditor(reusableFormEditor, input, page, true);
            } else {
              EditorManager.getInstance()
                  .showCookBookInEditor(input, e, e.getCookBookEditor());
            }
            
            page.activate(e);
          } else if(previous instanceof RecipeEditorInput) {
            RecipeEditorInput input = (RecipeEditorInput)previous;

            Recipe recipe = input.getRecipe();
            if(recipe.getId() != null) {
              input.setRecipe(ServiceFactory.getInstance().getRecipeService().findRecipe(recipe.getId()));
            }
            
            // In the kitchen view the recipe is shown through showRecipe, and the returned editor
            // navigates to the input. e is not reassigned here, so the finally block reads the
            // history of the editor that went back.
            if(PerspectiveManager.isKitchenViewActive()) {
              AbstractCookBookEditor ce = EditorManager.getInstance().showRecipe(page, recipe, input, true);
              ce.navigateTo(input);
            } else {
              if(isInNewView) {
                e = EditorManager.getInstance()
                    .openRecipeInNewEditor(page, recipe, input, true);
              } else { 
                EditorManager.getInstance()
                    .showRecipeInEditor(input.getRecipe(), input, e);
              }
              
              //activate the editor
              page.activate(e);
            }
          } else if(previous instanceof ChapterEditorInput) {
            ChapterEditorInput input = (ChapterEditorInput)previous;
            Folder chapter = ((ChapterEditorInput)previous).getFolder();
            
            if(chapter.getId() != null) {
              chapter = ServiceFactory.getInstance().getFolderService().findFolder(chapter.getId());
              input.setFolder(chapter);
            }

            if(isInNewView) {
              ReusableFormEditorInput reusableFormEditor = new ReusableFormEditorInput("cookbook");
              reusableFormEditor.lock(true);
              e = EditorManager.getInstance().openChapterEditor(reusableFormEditor, input, page);
            } else {
              EditorManager.getInstance().showChapterInEditor(input, e);
            }
            
            page.activate(e);
          } else if(previous instanceof CategoryEditorInput) {
            CategoryEditorInput input = (CategoryEditorInput)previous;
            Folder category = ((CategoryEditorInput)previous).getCategory();
            
            if(category.getId() != null) {
              input.setCategory(
                  ServiceFactory.getInstance().getCategoryService().findCategory(category.getId()));
            }
            
            if(isInNewView) {
              ReusableFormEditorInput reusableFormEditor = new ReusableFormEditorInput("cookbook");
              reusableFormEditor.lock(true);
              e = EditorManager.getInstance()
                  .openCategoryEditor(reusableFormEditor, input, page);
            } else {
              EditorManager.getInstance().showCategoryInEditor(input, e);
            }
            
            page.activate(e);
          } else if(previous instanceof SmartFolderEditorInput) {
            SmartFolderEditorInput input = (SmartFolderEditorInput)previous;
            Folder category = ((SmartFolderEditorInput)previous).getCategory();
            
            if(category.getId() != null) {
              input.setCategory(
                  ServiceFactory.getInstance().getCategoryService().findSmartFolderById(category.getId()));
            }
            
            if(isInNewView) {
              ReusableFormEditorInput reusableFormEditor = new ReusableFormEditorInput("cookbook");
              reusableFormEditor.lock(true);
              e = EditorManager.getInstance()
                  .openSmartFolderEditor(reusableFormEditor, input, page);
            } else {
              EditorManager.getInstance().showSmartFolderInEditor(input, e);
            }
            
            page.activate(e);
          } else if (previous instanceof InternetSearchEditorInput) {
            InternetSearchEditorInput input = (InternetSearchEditorInput)previous;
            InternetSearch search = input.getSearch();
            if(isInNewView) {
              e = EditorManager.getInstance().openInternetSearchInNewEditor(
                  page, search, input, true);
            } else {
              EditorManager.getInstance()
              .showSearchInEditor(search, input, e);
            }
            
            //activate the editor
            page.activate(e);
          } else if (previous instanceof CookBookLibraryEditorInput) {
            // Library and home entries carry no item, so they are reopened through their show
            // methods without any fetch.
            EditorManager.getInstance().showCookBookLibrary(page, true);
          } else if (previous instanceof CategoryHomeEditorInput) {
            EditorManager.getInstance().showCategoryHome(page, true);
          } else if (previous instanceof SmartFolderHomeEditorInput) {
            EditorManager.getInstance().showSmartFolderHome(page, true);
          }  else if (previous instanceof MenuHomeEditorInput) {
            EditorManager.getInstance().showMenuHome(page, true);
          } else if (previous instanceof String) {
            if(PlatformSupport.isWin()) {
              navigate(page, previous);
            } else {
              if(part instanceof AbstractCookBookEditor) {
                AbstractCookBookEditor ce = (AbstractCookBookEditor)part;
                if(ce.getActivePageInstance() != null 
                    && ce.getActivePageInstance() instanceof RssPinnable) {
                  RssPinnable p = (RssPinnable) ce.getActivePageInstance();
                  p.getBrowser().stop();
                  p.getBrowser().setUrl((String)previous);
                  ce.navigateTo(previous);
                } else {
                  navigate(page, previous);
                }
              } else {
                navigate(page, previous);
              }
            }
          }
        } catch (PartInitException exc) {
          Status status = new Status(IStatus.ERROR, 
              "com.taldelin.dralevia.ui", exc.getMessage(), exc);
          logger.log(status);
        } finally {
          // Runs after every attempt, including a failed one, so the buttons match the history.
          // Example: with 3 entries at index 0, back is disabled and forward is enabled; at index
          // 2, back is enabled and forward is disabled.
          if(e.getHistoryIndex() == 0) {
            ToolbarController.getInstance().setBackEnabled(false);
          } else {
            ToolbarController.getInstance().setBackEnabled(true);
          }
          
          if(e.getHistoryIndex() == (e.getHistorySize() -1)) {
            ToolbarController.getInstance().setForwardEnabled(false);
          } else {
            ToolbarController.getInstance().setForwardEnabled(true);
          }
        }
      }
    } else if(!(part instanceof MenuPlanningView) 
            && editor instanceof RecipeEditor) {
        //same task for recipe editor
      RecipeEditor re = (RecipeEditor) editor;

      // A dirty recipe prompts first. Answer 0 saves and continues only if the save cleared the
      // dirty flag, 2 cancels, and any other answer goes back without saving.
      if(re.isDirty()) {
        final int ret = NotificationService.getInstance().askSaveChanges(
            EditorManager.saveRecipeTitle, re.getEditorInput().getName(), PluginActivator.getDefault().getImage("recipe"));
      if(ret == 0) {
        IProgressMonitor monitor = new NullProgressMonitor();
        re.doSave(monitor);

        boolean notSaved = re.isDirty();
        if(notSaved == true) {
          return null;
        }
      } else if(ret == 2){  
        return null;
      }
      }
      
      // The recipe editor supplies a single previous input here rather than an entry from goBack.
      // A null input means there is nothing to return to, and the toolbar is left as it was.
      IEditorInput input = re.getPreviousInput();
      if(input == null) {
        NotificationService.getInstance().showInfo(AppMessages.a("wait"), AppMessages.a("first.editor.opened"), //$NON-NLS-1$ //$NON-NLS-2$
            PluginActivator.getDefault().getImage("home"));
        return null;
      }

      try {
        // The previous input is cast to RecipeEditorInput; any other input type throws
        // ClassCastException, which the catch below logs.
        RecipeEditorInput i = (RecipeEditorInput)input;    
        Recipe recipe = i.getRecipe();
        if(recipe.getId() != null) {
          i.setRecipe(ServiceFactory.getInstance().getRecipeService().findRecipe(recipe.getId()));
        }
        
        //re init input
        re.initFromInput(i);
        // The fetched recipe is pushed into the editor after initFromInput and before reload, so
        // the reloaded form shows the stored recipe rather than the copy kept in history.
        re.setRecipe(i.getRecipe());
        re.reload();
        re.markModified2();
        
        page.activate(re);
      }catch (Exception ex) {
        Status status = new Status(IStatus.ERROR, 
            "com.taldelin.dralevia.ui", ex.getMessage(), ex);
        logger.log(status);
      } finally {
        if(re.getHistoryIndex() == 0) {
          ToolbarController.getInstance().setBackEnabled(false);
        } else {
          ToolbarController.getInstance().setBackEnabled(true);
        }
        
        if(re.getHistoryIndex() == (re.getHistorySize() -1)) {
          ToolbarController.getInstance().setForwardEnabled(false);
        } else {
          ToolbarController.getInstance().setForwardEnabled(true);
        }
      }
    } else if(part != null && part instanceof MenuPlanningView) {
      // Menu Planning View
      MenuPlanningView menuView = (MenuPlanningView) part;
      
      // Uses the same save prompt as recipes: 0 saves and stops if the view is still dirty, 2
      // cancels, and other answers continue without saving.
      if(menuView.isDirty()) {
        final int ret = NotificationService.getInstance().askSaveChanges(
            EditorManager.saveMenuTitle, menuView.getCurrentMenu().getTitle(), PluginActivator.getDefault().getImage("menu"));
        if(ret == 0) {
          IProgressMonitor monitor = new NullProgressMonitor();
          menuView.doSave(monitor);
          
          boolean notSaved = menuView.isDirty();
          if(notSaved == true) {
            return null;
          }
        } else if(ret == 2){  
          return null;
        }
      }
      
      // A null result means the view is already at its first menu. The notice is shown, and the
      // toolbar is not refreshed.
      Menu previous = menuView.goBack();
      if(previous == null) {
        NotificationService.getInstance().showInfo(AppMessages.a("wait"), AppMessages.a("first.editor.opened"), //$NON-NLS-1$ //$NON-NLS-2$
            PluginActivator.getDefault().getImage("home"));
        return null;
      }
      
      try {
        //reload it so that the reference is up to date
        Menu menu = previous;
        
        // Menus with an id are fetched again from the menu planner service; a menu without one is
        // shown from the history entry itself.
        if(menu.getId() != null) {
          menu = ServiceFactory.getInstance().getMenuPlannerService()
              .getMenu(menu.getId());
        }
        
        menuView.setCurrentMenu(menu);
      } catch (Exception exc) {
        Status status = new Status(IStatus.ERROR, 
            "com.taldelin.dralevia.ui", exc.getMessage(), exc);
        logger.log(status);
      } finally {
        if(menuView.getHistoryIndex() == 0) {
          ToolbarController.getInstance().setBackEnabled(false);
        } else {
          ToolbarController.getInstance().setBackEnabled(true);
        }
        
        if(menuView.getHistoryIndex() == (menuView.getHistorySize() -1)) {
          ToolbarController.getInstance().setForwardEnabled(false);
        } else {
          ToolbarController.getInstance().setForwardEnabled(true);
        }
      }
    }

    return null;
  }
  
  /**
   * Picks the version-11 back icon when Version.isVersion11() is true and the standard 32-pixel
   * icon otherwise; the parameters map is not read.
   */
  public void updateElement(UIElement element, Map parameters) {
    if(Version.isVersion11()){
      element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_back_32_11.png"));
    } else {
      element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_back_32.png"));
    }
  }
  
  /**
   * Opens the generic cook book editor for a new ReusableFormEditorInput and shows the URL in it.
   * The cast expects that editor id to produce an AbstractCookBookEditor, and PartInitException
   * goes up to the catch in execute.
   */
  private static void navigate(IWorkbenchPage page, Object previous) throws PartInitException {
    ReusableFormEditorInput input = new ReusableFormEditorInput("Cook'n Home");
    AbstractCookBookEditor e = (AbstractCookBookEditor) page.openEditor(
        input, "com.taldelin.dralevia.ui.AbstractEditor");
    String toUrl = previous.toString();
    
    // When going back to the start page and the browser has back history of its own, the browser
    // steps back instead of reloading the start page, and nothing below runs.
    if(toUrl.equals(StartPageTemplates.getStartPageUrl()) 
        && e.getActivePageInstance() != null
        && e.getActivePageInstance() instanceof RssPinnable) {
      RssPinnable c = (RssPinnable)e.getActivePageInstance();
      if(c.getBrowser().isBackEnabled()) {
        c.getBrowser().back();
        return;
      }
    }
    
    // After the page is shown, a browser helper is attached according to the URL:
    // SelectThemeFunction for the theme-selection page, or AccountIdFunction for any URL beginning
    // with the social app URL. Other URLs get neither.
    e.showHomePage(toUrl);
    ServiceFactory serviceFactory = ServiceFactory.getInstance();
    SocialService socialService = serviceFactory.getSocialService();
    
    String socialUrl = socialService.getSocialAppUrl();
    
    if(toUrl.equals("http://localhost:5918/select-ui-theme")) {
      new SelectThemeFunction(e.getBrowser());
    } else if(toUrl.startsWith(socialUrl)) {
      new AccountIdFunction(e.getBrowser());
    }
  }  

}
