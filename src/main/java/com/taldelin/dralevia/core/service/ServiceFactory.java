/*
 * Holds one lazily created instance of each service and cloud client in a process-wide singleton.
 * Each caching getter is synchronized on the factory, checks its field and constructs the
 * implementation only on the first call, so concurrent first calls still yield a single instance.
 * Some services take collaborators from other getters: the social service and the account client
 * get the shared URL provider, and the theme update service gets the theme service.
 * getUnitsService also registers its finder with the shopping-list helper. No method clears a
 * field, so each instance lives as long as the factory.
 */
package com.taldelin.dralevia.core.service;

import com.taldelin.dralevia.core.service.impl.BrandServiceImpl;
import com.taldelin.dralevia.core.service.impl.CategoryServiceImpl;
import com.taldelin.dralevia.core.service.impl.CloudServiceUrlProvider;
import com.taldelin.dralevia.core.service.impl.CookBookServiceImpl;
import com.taldelin.dralevia.core.service.impl.DatastoreMigrationServiceImpl;
import com.taldelin.dralevia.core.service.impl.DefaultSyncService;
import com.taldelin.dralevia.core.service.impl.EmailServiceImpl;
import com.taldelin.dralevia.core.service.impl.ExportServiceImpl;
import com.taldelin.dralevia.core.service.impl.FolderServiceImpl;
import com.taldelin.dralevia.core.service.impl.IngredientServiceImpl;
import com.taldelin.dralevia.core.service.impl.MediaServiceImpl;
import com.taldelin.dralevia.core.service.impl.MenuPlannerServiceImpl;
import com.taldelin.dralevia.core.service.impl.PreferencesServiceImpl;
import com.taldelin.dralevia.core.service.impl.ProblemPinServiceImpl;
import com.taldelin.dralevia.core.service.impl.RecipeServiceImpl;
import com.taldelin.dralevia.core.service.impl.SocialServiceImpl;
import com.taldelin.dralevia.core.service.impl.ThemeServiceImpl;
import com.taldelin.dralevia.core.service.impl.ThemeUpdateServiceImpl;
import com.taldelin.dralevia.core.service.impl.UnitsServiceImpl;
import com.taldelin.dralevia.core.service.impl.UsageMetricsServiceImpl;
import com.taldelin.dralevia.core.service.impl.VolumeWeightServiceImpl;
import com.taldelin.dralevia.core.util.UrlProvider;
import com.taldelin.dralevia.sync.client.CloudAccountMgmtClient;

/**
 * Hands out the one instance of each service. The services store their data in the workspace
 * database through the connection of {@link CookBookService#getConnection()}, which is opened (and
 * given its schema, for a new workspace) on first use.
 */
public final class ServiceFactory {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking; the services
     * themselves are still created lazily.
     */
    private static final ServiceFactory INSTANCE = new ServiceFactory();

    /**
     * Each cache field stays null until its getter first runs, and it is read and written only
     * inside synchronized methods, so the factory's monitor guards all of them.
     */
    private BrandService brandService;
    private CategoryService categoryService;
    private CookBookService cookBookService;
    private DatastoreMigrationService datastoreMigrationService;
    private EmailService emailService;
    private ExportService exportService;
    private FolderService folderService;
    private IngredientService ingredientService;
    private MediaService mediaService;
    private MenuPlannerService menuPlannerService;
    private PreferencesService preferencesService;
    private ProblemPinService problemPinService;
    private RecipeService recipeService;
    private SocialService socialService;
    private SyncService syncService;
    private ThemeService themeService;
    private ThemeUpdateService themeUpdateService;
    private UnitsService unitsService;
    private UsageMetricsService usageMetricsService;
    private VolumeWeightService volumeWeightService;
    private UrlProvider cloudServiceUrlProvider;
    private CloudAccountMgmtClient cloudAccountMgmtClient;

    /**
     * Private, so INSTANCE is the only factory and every caller shares its cached services.
     */
    private ServiceFactory() {
    }

    public static ServiceFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The null check and the assignment run under the factory lock, so two threads asking at once
     * both get the same BrandServiceImpl; the getters below follow the same pattern.
     */
    public synchronized BrandService getBrandService() {
        if (brandService == null) {
            brandService = new BrandServiceImpl();
        }
        return brandService;
    }

    public synchronized CategoryService getCategoryService() {
        if (categoryService == null) {
            categoryService = new CategoryServiceImpl();
        }
        return categoryService;
    }

    public synchronized CookBookService getCookBookService() {
        if (cookBookService == null) {
            cookBookService = new CookBookServiceImpl();
        }
        return cookBookService;
    }

    public synchronized DatastoreMigrationService getDatastoreMigrationService() {
        if (datastoreMigrationService == null) {
            datastoreMigrationService = new DatastoreMigrationServiceImpl();
        }
        return datastoreMigrationService;
    }

    public synchronized EmailService getEmailService() {
        if (emailService == null) {
            emailService = new EmailServiceImpl();
        }
        return emailService;
    }

    public synchronized ExportService getExportService() {
        if (exportService == null) {
            exportService = new ExportServiceImpl();
        }
        return exportService;
    }

    public synchronized FolderService getFolderService() {
        if (folderService == null) {
            folderService = new FolderServiceImpl();
        }
        return folderService;
    }

    public synchronized IngredientService getIngredientService() {
        if (ingredientService == null) {
            ingredientService = new IngredientServiceImpl();
        }
        return ingredientService;
    }

    public synchronized MediaService getMediaService() {
        if (mediaService == null) {
            mediaService = new MediaServiceImpl();
        }
        return mediaService;
    }

    public synchronized MenuPlannerService getMenuPlannerService() {
        if (menuPlannerService == null) {
            menuPlannerService = new MenuPlannerServiceImpl();
        }
        return menuPlannerService;
    }

    public synchronized PreferencesService getPreferencesService() {
        if (preferencesService == null) {
            preferencesService = new PreferencesServiceImpl();
        }
        return preferencesService;
    }

    public synchronized ProblemPinService getProblemPinService() {
        if (problemPinService == null) {
            problemPinService = new ProblemPinServiceImpl();
        }
        return problemPinService;
    }

    public synchronized RecipeService getRecipeService() {
        if (recipeService == null) {
            recipeService = new RecipeServiceImpl();
        }
        return recipeService;
    }

    public synchronized SocialService getSocialService() {
        if (socialService == null) {
            // Calls getCloudServiceUrlProvider while already holding the factory lock; Java
            // monitors are reentrant, so this nested call does not block, and the social service
            // receives the same provider every other cloud client uses.
            socialService = new SocialServiceImpl(getCloudServiceUrlProvider());
        }
        return socialService;
    }

    public synchronized SyncService getSyncService() {
        if (syncService == null) {
            syncService = new DefaultSyncService();
        }
        return syncService;
    }

    public synchronized ThemeService getThemeService() {
        if (themeService == null) {
            themeService = new ThemeServiceImpl();
        }
        return themeService;
    }

    public synchronized ThemeUpdateService getThemeUpdateService() {
        if (themeUpdateService == null) {
            // Passes the cached theme service, creating it first if needed, so theme updates act
            // on the very instance getThemeService returns.
            themeUpdateService = new ThemeUpdateServiceImpl(getThemeService());
        }
        return themeUpdateService;
    }

    public synchronized UnitsService getUnitsService() {
        if (unitsService == null) {
            unitsService = new UnitsServiceImpl();
            // Runs only on the first call, together with creation. The method reference is bound
            // to this cached instance, so ShopList asks this units service for its units.
            com.taldelin.dralevia.core.util.adjust.ShopList.setUnitSource(unitsService::findAllUnits);
        }
        return unitsService;
    }

    public synchronized UsageMetricsService getUsageMetricsService() {
        if (usageMetricsService == null) {
            usageMetricsService = new UsageMetricsServiceImpl();
        }
        return usageMetricsService;
    }

    public synchronized VolumeWeightService getVolumeWeightConverstionService() {
        if (volumeWeightService == null) {
            volumeWeightService = new VolumeWeightServiceImpl();
        }
        return volumeWeightService;
    }

    /** Where the cloud services are: see {@link CloudServiceUrlProvider}. */
    public synchronized UrlProvider getCloudServiceUrlProvider() {
        // One provider is shared by getSocialService, getCloudAccountMgmtClient and
        // getCloudServiceUrl, so all of them resolve addresses the same way.
        if (cloudServiceUrlProvider == null) {
            cloudServiceUrlProvider = new CloudServiceUrlProvider();
        }
        return cloudServiceUrlProvider;
    }

    /** The client of the cloud account service, at the address of {@link #getCloudServiceUrlProvider()}. */
    public synchronized CloudAccountMgmtClient getCloudAccountMgmtClient() {
        if (cloudAccountMgmtClient == null) {
            // Like getSocialService, this reenters the held lock to fetch the shared provider
            // before building the client.
            cloudAccountMgmtClient = new CloudAccountMgmtClient(getCloudServiceUrlProvider());
        }
        return cloudAccountMgmtClient;
    }

    /** The full URL of a cloud service path, e.g. "/search/find2?". */
    public String getCloudServiceUrl(String servicePath) {
        // Not synchronized itself: the lock is held only inside getCloudServiceUrlProvider, and
        // getFullServiceUrl then runs outside it on the shared provider.
        return getCloudServiceUrlProvider().getFullServiceUrl(servicePath);
    }
}
