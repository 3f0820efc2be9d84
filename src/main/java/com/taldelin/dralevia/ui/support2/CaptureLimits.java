/*
 * Enforces a daily quota on captures and OCR for users without a standard or premium club
 * membership. The date and count for each quota are kept in the workbench preference store.
 * recordCapture updates the capture counter, while allowCapture and allowOcr only read their
 * counters. When a quota is used up, they show an upgrade dialog whose first button opens a login
 * page in a browser editor. Counts restart whenever the stored date text differs from today's date
 * formatted as MM/dd/yyyy.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.service.UsageMetricsService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class CaptureLimits {

	public String text = "";
	
    public CaptureLimits( String text )
    {
        this.text = text;
    }
    
    /**
     * Counts one capture against today's quota. For example, a count of 4 stored with today's date
     * becomes 5, which makes allowCapture refuse until the date changes.
     */
    public static void recordCapture() {
    	final IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
        String captureLimit = preferenceStore.getString( "capture.limit.date" );
        Date dateNow = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat( "MM/dd/yyyy" );

        // getString yields an empty string for a key that was never set, so this branch handles
        // the very first capture.
        if( captureLimit == null || captureLimit.isEmpty() )
        {
        	preferenceStore.setValue( "capture.limit.count", 1 );
        	preferenceStore.setValue( "capture.limit.date", formatter.format( dateNow ) );
        }
        else
        {
        	// check dates are the same then update
        	int captureCount = preferenceStore.getInt( "capture.limit.count" );
            // The comparison is on formatted text in the default time zone, so the first capture
            // on any other calendar day restarts the count at 1.
            if( captureLimit.equals( formatter.format( dateNow ) ) ) {
            	preferenceStore.setValue( "capture.limit.count", captureCount + 1 );
            } else {
            	// a new day: this is its first capture
            	preferenceStore.setValue( "capture.limit.count", 1 );
            }

            // Both branches store today's date, so the saved date always belongs to the latest
            // capture.
            preferenceStore.setValue( "capture.limit.date", formatter.format( dateNow ) );
        }
    }
    
    /**
     * Shows a two-button upgrade dialog and, on the first button, opens the login page for the
     * account. SWT dialogs need the UI thread, which is why worker threads go through
     * UpgradePromptTask.
     */
    static void promptUpgrade( CloudAccount account ) {
        final String[] upgradeOptions2 = {
            ButtonMessages.getMessage( "upgrade.me" ),
            ButtonMessages.getMessage( "may.be.later" ) };

        final int dialogResult2 = Dialogs.getInstance().showDialog(
        		AppMessages.getMessage( "upgrade.premium.title" ), 
        		AppMessages.getMessage( "upgrade.premium.capture.body" ),
        		null,
        		upgradeOptions2 );

        // 0 is the "upgrade.me" button
        if( dialogResult2 == 0 ) {
            // The account may be null, in which case buildLoginUrl returns the plan page address
            // instead of a login address.
            final String urlStr = buildLoginUrl( account );
            EditorManager.getInstance();
			EditorManager.findOrOpenBrowserPage( urlStr );
        }
    }

	/**
	 * Returns true for members, when no capture has been recorded, or under the rule below. It
	 * never changes the counter; counting is left to recordCapture. silent only suppresses the
	 * prompt and does not change the result.
	 */
	public static boolean allowCapture( boolean silent, boolean fromWorkerThread, boolean isSamplerUser ) {
		final SyncService service = ServiceFactory.getInstance().getSyncService();
		final CloudAccount cloudAccount = service.findActiveCloudAccount();
		final UsageMetricsService usageService = ServiceFactory.getInstance().getUsageMetricsService();

		if( cloudAccount != null && usageService.isDraleviaClubStandardOrPremiumMember( cloudAccount, AppFileUtils.hasSamplerFile() ) ) {
				// They're a member. Let'em in.
		    return true;
		}

		// Test for capture limit. Non-members may capture 5 times per day.
		final IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
		String captureLimit = preferenceStore.getString( "capture.limit.date" );
		Date dateNow = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat( "MM/dd/yyyy" );
		boolean allow = true;
		
		if( captureLimit != null && !captureLimit.isEmpty() ) {
			int captureCount = preferenceStore.getInt( "capture.limit.count" );
			// A stored date other than today means the old count no longer applies. Otherwise the
			// result depends on today's count: 4 allows and 5 refuses.
			allow = ( !captureLimit.equals( formatter.format( dateNow ) ) || ( captureCount < 5 ) );
		}

		if( allow ) {
			return true;
		}
		
		if( !silent ) {
			if( !fromWorkerThread ) {
				promptUpgrade( cloudAccount );
			} else {
			    // syncExec blocks until the dialog closes, so false is returned only after the
			    // user has answered.
			    Display.getDefault().syncExec( new UpgradePromptTask(cloudAccount) );
			}
		}
		
    	// Reached only when allow is false.
    	return allow;
	}

    /**
     * Applies the same rule as allowCapture to the separate ocr.limit keys, which recordCapture
     * does not touch. On refusal the dialog always opens on the calling thread, since there is no
     * silent or worker-thread path.
     */
    public static boolean allowOcr() {
    	final SyncService service = ServiceFactory.getInstance().getSyncService();
		final CloudAccount cloudAccount = service.findActiveCloudAccount();
		final UsageMetricsService usageService = ServiceFactory.getInstance().getUsageMetricsService();

		if( cloudAccount != null &&
				usageService.isDraleviaClubStandardOrPremiumMember(
					cloudAccount,
					AppFileUtils.hasSamplerFile() /* isSamplerUser */ ) ) {
				// They're a member. Give'em unlimited OCR.
		    return true;
		}

		// Test for OCR limit. Non-members may use OCR 5 times per day.
    	final IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
        String captureLimit = preferenceStore.getString("ocr.limit.date");
        Date dateNow = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

        boolean allow = true;
        if (captureLimit != null && !captureLimit.isEmpty()) {
            int captureCount = preferenceStore.getInt("ocr.limit.count");

            // A stored date other than today means earlier OCR use no longer counts.
            if (!captureLimit.equals(formatter.format(dateNow))) {
            	allow = true;
            } else if (captureCount >= 5) {
            	allow = false;
            } else {
            	allow = true;
            }
        }

        if (!allow) {
            final String[] upgradeOptions2 = {ButtonMessages.getMessage("upgrade.me"), ButtonMessages.getMessage("may.be.later")};
            final int dialogResult2 = Dialogs.getInstance().showDialog(
                    AppMessages.getMessage("upgrade.premium.title"), 
                    AppMessages.getMessage("upgrade.premium.ocr.body"),
                    null,
                    upgradeOptions2 );
            
            // 0 is the "upgrade.me" button
            if (dialogResult2 == 0) {
                // Builds the same address that buildLoginUrl returns. If encoding throws, nothing
                // opens and false is still returned.
                try {
                    String urlStr = "https://www.vendor.example/dralevia-cloud/login.php?plan=DRALEVIA_CLUB_MONTHLY"; //$NON-NLS-1$
                    if (cloudAccount != null) {
                        final String encodedEmailAddress = URLEncoder.encode(cloudAccount.getEmailAddress(), "UTF-8"); //$NON-NLS-1$
                        final String encodedPassword = URLEncoder.encode(cloudAccount.getPasswordPlainText(), "UTF-8"); //$NON-NLS-1$
                        urlStr = MessageFormat.format("https://www.vendor.example/dralevia-cloud/login.php?action=login&email={0}&pass={1}", //$NON-NLS-1$
                            encodedEmailAddress, encodedPassword);
                    }
                    EditorManager.getInstance();
                    EditorManager.findOrOpenBrowserPage( urlStr );
                } catch (UnsupportedEncodingException exc) {}
            }
        }
        
        return allow;
    }
    
    
    /**
     * With no account, returns the plan page address. Otherwise the email and password are
     * URL-encoded as UTF-8 and placed into the {0} and {1} slots by MessageFormat. Returns null
     * only if encoding throws.
     */
    public static String buildLoginUrl(CloudAccount cloudAccount) {
        String urlStr = null;
        try {
    		if( cloudAccount == null ) {
    			// the no user case
    			urlStr = "https://www.vendor.example/dralevia-cloud/login.php?plan=DRALEVIA_CLUB_MONTHLY"; //$NON-NLS-1$
    		} else {
				final String encodedEmailAddress = URLEncoder.encode( cloudAccount.getEmailAddress(), "UTF-8" ); //$NON-NLS-1$
				final String encodedPassword = URLEncoder.encode( cloudAccount.getPasswordPlainText(), "UTF-8" ); //$NON-NLS-1$
				final String action = "https://www.vendor.example/dralevia-cloud/login.php?action=login&email={0}&pass={1}";
				
				urlStr = MessageFormat.format( action, encodedEmailAddress, encodedPassword );
    		}
		} catch( UnsupportedEncodingException exc ) {
			// the url stays null
		}
        return urlStr;
    }
    
    /**
     * Unlike the quota checks, this accepts premium membership only. No active account, or any
     * exception from the services, yields false.
     */
    public static boolean isPremiumMember() {
        try {
        	final SyncService service = ServiceFactory.getInstance().getSyncService();
    		final CloudAccount cloudAccount = service.findActiveCloudAccount();

    		if( cloudAccount == null ) {
				return false;
			}

			final UsageMetricsService usageService = ServiceFactory.getInstance().getUsageMetricsService();
			
			return usageService.isDraleviaClubPremiumMember( cloudAccount, AppFileUtils.hasSamplerFile() );
        } catch (Exception exc1) {
        }
        return false;
    }
}
