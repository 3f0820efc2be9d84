package com.taldelin.dralevia.ui.forms;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.dralevia.ui.CategoryHomeTabFolder;
import com.dralevia.ui.CategoryTabFolder;
import com.dralevia.ui.ChapterTabFolder;
import com.dralevia.ui.CookBookLibraryTabFolder;
import com.dralevia.ui.CookBookTabFolder;
import com.dralevia.ui.HomeTabFolder;
import com.dralevia.ui.PlanningTabFolder;
import com.dralevia.ui.RecipeTabFolder;
import com.taldelin.dralevia.ui.editors.CategoryEditor;
import com.taldelin.dralevia.ui.editors.CategoryHomeEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.CookBookLibraryEditor;
import com.taldelin.dralevia.ui.editors.MenuHomeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.views.MenuPlanningView;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * 
 * Small extension to Eclipse forms toolkit that applies the same theme colours
 * and fonts to the widgets it creates.
 * 
 * 
 */
@SuppressWarnings("restriction")
public final class ThemedFormToolkit extends FormToolkit {

    /**
     * Shared by every toolkit instance and handed out by getTitleFont(), so changing it changes
     * the title font of forms made after that.
     */
    private static FontData titleFont = new FontData("Tahoma", 14, SWT.BOLD);

    private Color foreground;
    private Color background;

    private FontRegistry fonts = null;

    /**
     * Constructor.
     * 
     * @param display the SWT display to use.
     */
    public ThemedFormToolkit(final Display display) {
        // The theme colours are created once per toolkit and reused for every widget it makes, so
        // all widgets share the same Color objects.
        super(display);
        foreground = new Color(display, new RGB(54, 112, 200));
        background = new Color(display, new RGB(234, 241, 253));
        
        // Widgets look their fonts up by key in this registry ("label", "button", "section",
        // "title"), so the keys put here must match those used by the create methods.
        fonts = new FontRegistry(display);
        // Windows gets 8 point text and other platforms get 10 point; only the size differs, the
        // face and weight are the same.
        if (PlatformSupport.isWin()) {
            fonts.put("label", new FontData[]{new FontData("Tahoma", 8, SWT.NORMAL)});
            fonts.put("button", new FontData[]{new FontData("Tahoma", 8, SWT.NORMAL)});
            fonts.put("section", new FontData[]{new FontData("Tahoma", 8, SWT.BOLD)});
        } else {
            fonts.put("label", new FontData[]{new FontData("Tahoma", 10, SWT.NORMAL)});
            fonts.put("button", new FontData[]{new FontData("Tahoma", 10, SWT.NORMAL)});
            fonts.put("section", new FontData[]{new FontData("Tahoma", 10, SWT.BOLD)});
        }

        // The title font is the same on every platform: 14 point bold.
        fonts.put("title", new FontData[]{titleFont});

    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.forms.widgets.FormToolkit#createLabel
     *       (org.eclipse.swt.widgets.Composite, java.lang.String)
     */
    @Override
    public Label createLabel(final Composite parent, final String text) {
        // Routes through the three-argument overload so a plain label also gets the theme colour
        // and the label font.
        return createLabel(parent, text, SWT.NONE);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.forms.widgets.FormToolkit#createButton
     *       (org.eclipse.swt.widgets.Composite, java.lang.String, int)
     */
    @Override
    public Button createButton(final Composite parent, final String text, final int style) {
        // The button keeps the base toolkit's colours; only the font is replaced.
        Button button = super.createButton(parent, text, style);
        button.setFont(fonts.get("button"));
        return button;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.forms.widgets.FormToolkit#createLabel
     *       (org.eclipse.swt.widgets.Composite, java.lang.String, int)
     */
    @Override
    public Label createLabel(final Composite parent, final String text, final int style) {
        Label label = super.createLabel(parent, text, style);
        label.setForeground(foreground);
        // SWT.SHADOW_NONE is used as the marker for a title label; any other style, SWT.NONE
        // included, gets the smaller label font.
        if (style == SWT.SHADOW_NONE) {
            label.setFont(fonts.get("title"));
        } else {
            label.setFont(fonts.get("label"));  
        }

        return label;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.forms.widgets.FormToolkit#createText
     *       (org.eclipse.swt.widgets.Composite, java.lang.String)
     */
    public Text createText(final Composite parent, final String value) {
        // Passes SWT.BORDER, and the three-argument overload adds it again anyway, so every text
        // field this toolkit creates has a border.
        return createText(parent, value, SWT.BORDER);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.forms.widgets.FormToolkit#createText
     *       (org.eclipse.swt.widgets.Composite, java.lang.String, int)
     */
    @Override
    public Text createText(final Composite parent, final String value, final int style) {
        // The border bit is ORed in, so callers cannot turn it off, but any other style bits they
        // pass are kept.
        return super.createText(parent, value, style | SWT.BORDER);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.forms.widgets.FormToolkit#createSeparator(org.eclipse.swt
     * .widgets.Composite, int)
     */
    @Override
    public Label createSeparator(final Composite parent, final int style) {
        Label label = super.createSeparator(parent, style);
        label.setForeground(foreground);
        return label;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.forms.widgets.FormToolkit#createSection(org.eclipse.swt
     * .widgets.Composite, int)
     */
    @Override
    public Section createSection(final Composite parent, final int style) {
        Section section = super.createSection(parent, style);
        // Colours are applied only when the style is exactly Section.TITLE_BAR; TITLE_BAR combined
        // with other flags keeps the default title bar colours.
        if (style == Section.TITLE_BAR) {
            section.setTitleBarForeground(foreground);
            section.setTitleBarBackground(background);
        }
        // The section font is set whatever the style.
        section.setFont(fonts.get("section"));
        return section;
    }    

    /**
     * Creates a tab folder and sets the background and font.
     * 
     * @param parent the parent composite.
     * @param style the SWT style constant.
     * @return the composite object.
     */
    public CTabFolder createTabFolder(final Composite parent, final int style) {
        // The style argument is ignored and tabs always sit on top. The background is a new Color
        // with the same RGB as the background field, not the field itself.
        CTabFolder folder = new CTabFolder(parent, SWT.TOP);
        folder.setBackground(new Color(parent.getDisplay(), new RGB(234, 241, 253)));
        folder.setForeground(foreground);
        folder.setFont(fonts.get("label"));
        return folder;        
    }
    
    /**
     * Creates a {@link RecipeTabFolder} and sets the background and font.
     * 
     * @param parent the parent composite.
     * @param style the SWT style constant.
     * @param editor the recipe editor associated with the folder.
     * 
     * @return the composite object.
     */
    public RecipeTabFolder createRecipeFolder(final Composite parent, final int style, final RecipeEditor editor) {
        // As in createTabFolder, the style argument is ignored and SWT.TOP is always used.
        RecipeTabFolder folder = new RecipeTabFolder(parent, SWT.TOP, editor);
        folder.setBackground(new Color(parent.getDisplay(), new RGB(234, 241, 253)));
        folder.setForeground(foreground);
        folder.setFont(fonts.get("label"));
        return folder;        
    }

    /**
     * Creates a {@link ChapterTabFolder} and sets the background and font.
     * 
     * @param parent the parent composite.
     * @param style the SWT style constant.
     * @param editor the chapter editor associated with the folder.
     * 
     * @return the composite object.
     */
    public ChapterTabFolder createChapterFolder(final Composite parent, final int style, final ChapterEditor editor) {
        ChapterTabFolder folder = new ChapterTabFolder(parent, SWT.TOP, editor);
        folder.setBackground(new Color(parent.getDisplay(), new RGB(234, 241, 253)));
        folder.setForeground(foreground);
        folder.setFont(fonts.get("label"));
        return folder;        
    }

    /**
     * Creates a {@link PlanningTabFolder} and sets the background and font.
     * 
     * @param parent the parent composite.
     * @param style the SWT style constant.
     * @param view the menu planning view associated with the folder.
     * 
     * @return the composite object.
     */
    public PlanningTabFolder createMenuPlanningFolder(final Composite parent, final int style, final MenuPlanningView view) {
        PlanningTabFolder folder = new PlanningTabFolder(parent, SWT.TOP, view);
        folder.setBackground(new Color(parent.getDisplay(), new RGB(234, 241, 253)));
        folder.setForeground(foreground);
        folder.setFont(fonts.get("label"));
        return folder;        
    }

    /**
     * Creates a {@link CategoryTabFolder} and sets the background and font.
     * 
     * @param parent the parent composite.
     * @param style the SWT style constant.
     * @param editor the editor associated with the folder.
     * 
     * @return the composite object.
     */
    public CategoryTabFolder createCategoryFolder(final Composite parent, final int style, final CategoryEditor editor) {
        CategoryTabFolder folder = new CategoryTabFolder(parent, SWT.TOP, editor);
        folder.setBackground(new Color(parent.getDisplay(), new RGB(234, 241, 253)));
        folder.setForeground(foreground);
        folder.setFont(fonts.get("label"));
        return folder;        
    }

    /**
     * Creates a {@link CookBookLibraryTabFolder} and sets the background and font.
     * 
     * @param parent the parent composite.
     * @param style the SWT style constant.
     * @param editor the editor associated with the folder.
     * 
     * @return the composite object.
     */
    public CookBookLibraryTabFolder createCookBookLibraryFolder(final Composite parent, final int style, final CookBookLibraryEditor editor) {
        CookBookLibraryTabFolder folder = new CookBookLibraryTabFolder(parent, SWT.TOP, editor);
        folder.setBackground(new Color(parent.getDisplay(), new RGB(234, 241, 253)));
        folder.setForeground(foreground);
        folder.setFont(fonts.get("label"));
        return folder;        
    }
    
    /**
     * Creates a {@link CategoryHomeTabFolder} and sets the background and font.
     * 
     * @param parent the parent composite.
     * @param style the SWT style constant.
     * @param editor the editor associated with the folder.
     * 
     * @return the composite object.
     */
    public CategoryHomeTabFolder createCategoryHomeFolder(final Composite parent, final int style, final CategoryHomeEditor editor) {
        CategoryHomeTabFolder folder = new CategoryHomeTabFolder(parent, SWT.TOP, editor);
        folder.setBackground(new Color(parent.getDisplay(), new RGB(234, 241, 253)));
        folder.setForeground(foreground);
        folder.setFont(fonts.get("label"));
        return folder;        
    }

    
    /**
     * Creates a {@link HomeTabFolder} and sets the background and font.
     * 
     * @param parent the parent composite.
     * @param style the SWT style constant.
     * @param editor the editor associated with the folder.
     * 
     * @return the composite object.
     */
    public HomeTabFolder createMenuHomeFolder(final Composite parent, final int style, final MenuHomeEditor editor) {
        HomeTabFolder folder = new HomeTabFolder(parent, SWT.TOP, editor);
        folder.setBackground(new Color(parent.getDisplay(), new RGB(234, 241, 253)));
        folder.setForeground(foreground);
        folder.setFont(fonts.get("label"));
        return folder;        
    }

    /**
     * Creates a {@link CookBookTabFolder} and sets the background and font.
     * 
     * @param parent the parent composite.
     * @param style the SWT style constant.
     * @param editor the editor associated with the folder.
     * 
     * @return the composite object.
     */
    public CookBookTabFolder createCookBookFolder(final Composite parent, final int style, final CookBookEditor editor) {
        CookBookTabFolder folder = new CookBookTabFolder(parent, SWT.TOP, editor);
        folder.setBackground(new Color(parent.getDisplay(), new RGB(234, 241, 253)));
        folder.setForeground(foreground);
        folder.setFont(fonts.get("label"));
        return folder;        
    }

    
    /**
     * Creates a spinner with a border.
     * 
     * @param parent the parent composite.
     * @param style the SWT style constant.
     * @return the spinner object.
     */
    public static Spinner createSpinner(final Composite parent, @SuppressWarnings("unused") final int style) {
        // The style argument is ignored; every spinner is created with only SWT.BORDER.
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        return spinner;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.forms.widgets.FormToolkit#createScrolledForm
     *       (org.eclipse.swt.widgets.Composite)
     */
    @Override
    public ScrolledForm createScrolledForm(final Composite parent) {
        ScrolledForm form = super.createScrolledForm(parent);
        // Uses the same 14 point bold title font on every platform.
        form.setFont(fonts.get("title"));
        form.setForeground(foreground);
        return form;
    }

    /**
     * Returns the FontData for the title font.
     * 
     * @return FontData.
     */
    public static FontData getTitleFont() {
        return titleFont;
    }
    
    /**
     * Creates a tab item with the appropriate format.
     * 
     * @param folder the tab folder to assign the item.
     * @param style the index at which the item is inserted.
     * 
     * @return the tab item widget.
     */
    public CTabItem createTabItem(final CTabFolder folder, final int style) {
        // SWT.TOP is the style, and the style parameter is passed as the insertion index, so it
        // must lie between 0 and the folder's current item count.
        CTabItem item = new CTabItem(folder, SWT.TOP, style);
        item.setFont(fonts.get("section"));
        return item;
    }

}
