/*
 * Exposes a JavaScript function named _openEditor to an SWT Browser page so the web UI can open
 * application pages in the workbench. The script passes a page kind, which is the ordinal of a
 * PageType, and for most kinds an entity id. function parses both and queues the rest of the work
 * on the display thread. open then branches on the page kind to a helper, which looks up the
 * entity through a service from ServiceFactory, builds the matching editor input, and has
 * EditorManager or the active workbench page show it, sometimes switching perspective. A
 * PartInitException in a helper is printed rather than passed back to the script.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.BrandsFormPage;
import com.dralevia.ui.IngredientsFormPage;
import com.dralevia.ui.PageType;
import com.dralevia.ui.ReusableFormEditorInput;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.BrandsFormEditorInput;
import com.taldelin.dralevia.ui.editors.BrandsSimpleFormEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditorInput;
import com.taldelin.dralevia.ui.editors.CategoryHomeEditorInput;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookLibraryEditorInput;
import com.taldelin.dralevia.ui.editors.IngredientsFormEditorInput;
import com.taldelin.dralevia.ui.editors.IngredientsSimpleFormEditor;
import com.taldelin.dralevia.ui.editors.MenuEditorInput;
import com.taldelin.dralevia.ui.editors.MenuHomeEditorInput;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.editors.SearchEditor;
import com.taldelin.dralevia.ui.editors.SearchEditorInput;
import com.taldelin.dralevia.ui.editors.SmartFolderEditorInput;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.MenuPlanningView;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public final class OpenEditorFunction extends BrowserFunction
{
   public OpenEditorFunction (Browser browser)
   {
      // The page calls this as _openEditor(kind, id, ...); numbers from JavaScript arrive as
      // Double objects, so each argument is turned into a string and parsed back.
      super (browser, "_openEditor");
   }

   @Override
   public final Object function (final Object[] arguments)
   {
      // A call with no arguments does nothing and returns null to the script.
      if (arguments.length == 0)
         return null;
      
      String strType = arguments[0].toString ();
      if (strType.isEmpty ())
         return null;
         
      // The value -1 marks a failed parse: a non-numeric first argument leaves it at -1, and the
      // call returns null. For example, a script value of 7 arrives as "7.0", which parses to 7.0
      // and gives intValue 7.
      int editorType = -1;
      try
      {
         Double type = Double.parseDouble (strType);
         editorType = type.intValue ();
      } 
      catch (Exception ex)
      {
         ex.printStackTrace ();
      }
      
      if (editorType == -1)
         return null;
      
      // The number is used as an index into PageType.values(), so it must be a valid ordinal, and
      // the page's numbers must follow the enum's declaration order.
      PageType pageType = PageType.values ()[editorType];
      // The id stays -1 when there is no second argument or it does not parse; longValue
      // truncates, so "42.0" gives 42.
      long id = -1;
      
      if (arguments.length > 1)
      {
         String strId = arguments[1].toString ();
         try
         {
            Double pageId = Double.parseDouble (strId);
            id = pageId.longValue ();
         } 
         catch (Exception ex)
         {
            ex.printStackTrace ();
         }
      }
      
      // the page swap disposes this browser, so it runs after the JavaScript callback returned
      final long pageId = id;
      // The whole arguments array goes along because the RECIPE, DOSEARCH and URL kinds read extra
      // items from it.
      getBrowser ().getDisplay ().asyncExec (() -> open (pageType, pageId, arguments));
      // The script gets false at once; whether the page actually opened is never reported back.
      return false;
   }

   /**
    * Runs on the display thread and looks up the active page of the active window each time. A
    * page kind that no branch names does nothing.
    */
   private static void open (PageType pageType, long id, Object[] arguments)
   {
      IWorkbenchPage currentPage = PlatformUI.getWorkbench ().getActiveWorkbenchWindow ().getActivePage ();

      if (pageType == PageType.HOME)
      {
         openHomePage (currentPage);
      }
      else if (pageType == PageType.NEWSLETTER)
      {
         openNewsletter (currentPage);
      }
      else if (pageType == PageType.SUPPORT)
      {
         openSupport (currentPage);
      }
      else if (pageType == PageType.WHATSNEW)
      {
         openWhatsNew (currentPage);
      }
      else if (pageType == PageType.COOKBOOKS)
      {
         openCookBookLibrary (currentPage);
      }
      else if (pageType == PageType.COOKBOOK)
      {
         openCookBook (currentPage, id);
      }
      else if (pageType == PageType.CHAPTER)
      {
         openChapter (currentPage, id);
      }
      else if (pageType == PageType.RECIPE)
      {
         openRecipe (currentPage, id, arguments);
      }
      else if (pageType == PageType.CATEGORIES)
      {
         openCategories (currentPage);
      }
      else if (pageType == PageType.CATEGORY)
      {
         openCategory (currentPage, id);
      }
      else if (pageType == PageType.MENUS)
      {
         openMenus (currentPage);
      }
      else if (pageType == PageType.MENU)
      {
    	  // MENU opens no editor: it loads the Menu, switches to the menu planning perspective
    	  // with its view, and then hands the menu to MenuPlanningView.
    	  MenuPlannerService planner = ServiceFactory.getInstance().getMenuPlannerService();
    	  Menu menu = planner.getMenu(id);
		  MenuEditorInput editorInput = new MenuEditorInput (menu);
		  

		  PerspectiveManager.switchPerspective ("com.taldelin.dralevia.ui.application.MenuPlanningPerspectiveWithView", true);
		  
		  EditorManager.getInstance ();
		  MenuPlanningView planningView = EditorManager.getMenuPlanningView ();
		  planningView.setCurrentMenu (editorInput.getMenu ());
      }
      else if (pageType == PageType.SEARCH)
      {
         openSearch (currentPage);
      }
      else if (pageType == PageType.DOSEARCH)
      {
         // DOSEARCH expects exactly four arguments (kind, term, search type, scope), and any other
         // count is ignored. The second argument is the term here, so the id parsed from it
         // earlier plays no part.
         if (arguments.length == 4)
         {
            String term = arguments[1].toString ();
            String searchType = arguments[2].toString ();
            String scope = arguments[3].toString ();
            doSearch (term, searchType, scope);
         }
      }
      else if (pageType == PageType.BRAND)
      {
         openBrand (currentPage, id);
      }
      else if (pageType == PageType.FOOD)
      {
         openFood (currentPage, id);
      }
      else if (pageType == PageType.SMART_FOLDER)
      {
    	  openSmartFolder (currentPage, id);
      }
      else if (pageType == PageType.SHOPPING)
      {
         EditorManager.openReviewLibrary (currentPage);
      }
      else if (pageType == PageType.URL)
      {
         // URL expects exactly two arguments; the second is the location passed to
         // findOrOpenBrowserPage.
         if (arguments.length == 2)
         {
        	EditorManager.getInstance();
            EditorManager.findOrOpenBrowserPage(arguments[1].toString ());
         }
      }
   }
   
   private static void openHomePage (IWorkbenchPage currentPage)
   {
      // open home page
      try
      {
         // The editor opened under this id is cast to AbstractCookBookEditor, and an empty string
         // asks it for its default home content.
         AbstractCookBookEditor editor = (AbstractCookBookEditor) currentPage.openEditor (new ReusableFormEditorInput ("Cook'n Home"), "com.taldelin.dralevia.ui.AbstractEditor");
         editor.showHomePage ("");
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }
      
      return;
   }
   
   private static void openNewsletter (IWorkbenchPage currentPage)
   {
      try
      {
         ReusableFormEditorInput input = new ReusableFormEditorInput ("Cook'n Home");
         // Newsletter, support and what's-new each call deactivate(false) on a fresh input, which
         // the home page does not, and then show a different location in the same editor.
         input.deactivate (false);
         AbstractCookBookEditor editor = (AbstractCookBookEditor) currentPage.openEditor (input, "com.taldelin.dralevia.ui.AbstractEditor");
         editor.showHomePage ("http://localhost:5918/newsletter");
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }
   }
   
   private static void openSupport (IWorkbenchPage currentPage)
   {
      try
      {
         ReusableFormEditorInput input = new ReusableFormEditorInput ("Cook'n Home");
         input.deactivate (false);
         AbstractCookBookEditor editor = (AbstractCookBookEditor) currentPage.openEditor (input, "com.taldelin.dralevia.ui.AbstractEditor");
         editor.showHomePage("http://localhost:5918/support");
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }
   }
   
   private static void openWhatsNew (IWorkbenchPage currentPage)
   {
      try
      {
         ReusableFormEditorInput input = new ReusableFormEditorInput ("Cook'n Home");
         input.deactivate (false);
         AbstractCookBookEditor editor = (AbstractCookBookEditor) currentPage.openEditor (input, "com.taldelin.dralevia.ui.AbstractEditor");
         editor.showHomePage ("http://localhost:5918/whatsnew");
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }
      
      return;
   }
   
   private static void openCookBookLibrary (IWorkbenchPage currentPage)
   {
      try
      {
         // The editor is shown and navigated first, and the recipe browser perspective is switched
         // to only afterwards.
         AbstractCookBookEditor editor = EditorManager.getInstance ().showCookBookLibrary (currentPage, true);
         editor.navigateTo (new CookBookLibraryEditorInput ());
         PerspectiveManager.switchPerspective ("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }
      
      return;
   }
   
   private static void openCookBook (IWorkbenchPage currentPage, long cookBookId)
   {
      CookBookService service = ServiceFactory.getInstance ().getCookBookService ();
      // An unknown cookbook id yields null, and nothing is opened.
      CookBook cookBook = service.findCookBook (cookBookId);
      if (cookBook != null)
      {
         CookBookEditorInput editorInput = new CookBookEditorInput (cookBook);
         try
         {
            AbstractCookBookEditor editor = EditorManager.getInstance ().showCookBook (currentPage, editorInput, true);
            editor.navigateTo (editorInput);
         } 
         catch (PartInitException ex)
         {
            ex.printStackTrace ();
         }         
      }
      
      return;
   }
   
   private static void openChapter (IWorkbenchPage currentPage, long chapterId)
   {
      FolderService service = ServiceFactory.getInstance ().getFolderService ();
      Folder folder = service.findFolder (chapterId);
      if (folder == null)
         return;
      
      // A chapter is a Folder; its owning cookbook is looked up so the chapter input can carry
      // that cookbook's id.
      CookBook cookBook = service.findCookBookForFolder (folder.getId ()); 
      ChapterEditorInput editorInput = new ChapterEditorInput (folder, cookBook.getId ());
      try
      {
         AbstractCookBookEditor editor = EditorManager.getInstance ().showChapter (currentPage, editorInput, true);
         editor.navigateTo (editorInput);
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }      
      
      return;
   }

   private static void openRecipe (IWorkbenchPage currentPage, long recipeId, Object[] arguments)
   {
      RecipeService service = ServiceFactory.getInstance ().getRecipeService ();
      Recipe recipe = service.findRecipe (recipeId);
      // The recipe's chapter is fetched so the editor input gets the chapter id.
      Folder chapter = service.findChapterOfRecipe (recipe.getId ());
      RecipeEditorInput editorInput = new RecipeEditorInput (recipe, true, null, chapter.getId ());
      
      String mode = null;
      // An optional third argument selects a mode. For example, _openEditor(kind, 15, "view")
      // opens recipe 15 and then selects tab 0 of its recipe editor.
      if (arguments.length > 2)
         mode = arguments[2].toString ();
      
      try
      {
         AbstractCookBookEditor editor = EditorManager.getInstance ().showRecipe (currentPage, recipe, editorInput, true);
         editor.navigateTo (editorInput);
         if (mode != null && mode.equals ("view"))
         {
            editor.getRecipeEditor ().selectTab (0);
         }
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }
   }
   
   private static void openCategories (IWorkbenchPage currentPage)
   {
      try
      {
         AbstractCookBookEditor editor = EditorManager.getInstance ().showCategoryHome (currentPage, true);
         editor.navigateTo (new CategoryHomeEditorInput ());
         PerspectiveManager.switchPerspective ("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }
      
      return;
   }
   
   private static void openCategory (IWorkbenchPage currentPage, long categoryId)
   {
      CategoryService service = ServiceFactory.getInstance ().getCategoryService ();
      Category category = service.findCategory (categoryId);
      if (category == null)
         return;
      
      CategoryEditorInput editorInput = new CategoryEditorInput (category);
      try
      {
         AbstractCookBookEditor editor = EditorManager.getInstance ().showCategory (currentPage, editorInput, true);
         editor.navigateTo (editorInput);
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }
   }
   
   private static void openSmartFolder (IWorkbenchPage currentPage, long categoryId)
   {
      CategoryService service = ServiceFactory.getInstance ().getCategoryService ();
      // Smart folders are Category objects too, but they are found by findSmartFolderById and
      // shown with their own input type.
      Category category = service.findSmartFolderById (categoryId);
      if (category == null)
         return;
      
      SmartFolderEditorInput editorInput = new SmartFolderEditorInput (category);
      try
      {
         AbstractCookBookEditor editor = EditorManager.getInstance ().showSmartFolder (currentPage, editorInput, true);
         editor.navigateTo (editorInput);
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }
   }
   
   private static void openMenus (IWorkbenchPage currentPage)
   {
      try
      {
         AbstractCookBookEditor editor = EditorManager.getInstance ().showMenuHome (currentPage, true);
         editor.navigateTo (new MenuHomeEditorInput ());
         PerspectiveManager.switchPerspective ("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }
      
      return;
   }
   
   private static void openSearch (IWorkbenchPage currentPage)
   {
      try
      {
         // Opens the search editor without running a search; DOSEARCH is the kind that runs one.
         currentPage.openEditor (new SearchEditorInput (), "com.taldelin.dralevia.ui.editors.searchEditor");
         PerspectiveManager.switchPerspective ("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }
      
      return;
   }
   
   private static void doSearch (String term, String searchType, String scope)
   {
      // Maps the search type to a scope code: "library" gives 0, "cookbook" 1, "chapter" 2, and
      // anything else -1.
      long scopeCode = -1;
      if (searchType.equals ("library"))
      {
         scopeCode = 0;
      }
      else if (searchType.equals ("cookbook"))
      {
         scopeCode = 1;
      }
      else if (searchType.equals ("chapter"))
      {
         scopeCode = 2;
      }
      
      long searchScope = -1;
      try
      {
         // strip grouping separators before parsing
         String plainScope = scope.replace (",", "");
         // For example, scope "1,204" becomes "1204" and then 1204. An unparseable scope leaves
         // -1, which is passed to runSearch as it is.
         searchScope = Long.parseLong (plainScope);
      }
      catch (Exception ex)
      {
         // no-op
      }
      
      IWorkbenchPage currentPage = PlatformUI.getWorkbench ().getActiveWorkbenchWindow ().getActivePage ();
      
      try
      {
         IEditorPart part = currentPage.openEditor (new SearchEditorInput (), "com.taldelin.dralevia.ui.editors.searchEditor");
         PerspectiveManager.switchPerspective ("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
         // If the editor opened under the search editor id is not a SearchEditor, no search runs,
         // although the perspective has already switched.
         if (!(part instanceof SearchEditor))
         {
            return;
         }
         
         SearchEditor editor = (SearchEditor) part;
         editor.runSearch (term, scopeCode, searchScope);
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }      
      
      return;
   }
   
   private static void openBrand (IWorkbenchPage currentPage, long brandId)
   {
      BrandService service = ServiceFactory.getInstance ().getBrandService ();
      Brand brand = service.findBrand (brandId);
      if (brand == null)
         return;
      
      try
      {
         // The brands editor is opened or activated and cast to BrandsSimpleFormEditor, and then
         // the found brand is selected in its brand part.
         BrandsSimpleFormEditor brandsEditor = (BrandsSimpleFormEditor) currentPage.openEditor (new BrandsFormEditorInput ("Brands Editor"), "com.taldelin.dralevia.ui.editors.BrandsEditor");
         BrandsFormPage brandsPage = brandsEditor.getBrandsPage ();
         brandsPage.getBrandPart ().selectBrand (brand);
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }      
   }
   
   private static void openFood (IWorkbenchPage currentPage, long foodId)
   {
      IngredientService service = ServiceFactory.getInstance ().getIngredientService ();
      Food food = service.getFoodItem (foodId);
      if (food == null)
         return;
      
      try
      {
         IngredientsSimpleFormEditor foodsEditor = (IngredientsSimpleFormEditor) currentPage.openEditor (new IngredientsFormEditorInput ("Foods Editor"), "com.taldelin.dralevia.ui.editors.IngredientsEditor");
         IngredientsFormPage foodsPage = foodsEditor.getIngredientsPage ();
         // The food is selected in the ingredients editor by its name, not by its id.
         foodsPage.getController ().selectFood (food.getName ());
      } 
      catch (PartInitException ex)
      {
         ex.printStackTrace ();
      }      
   }
}
