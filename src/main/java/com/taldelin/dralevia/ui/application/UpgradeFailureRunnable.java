/*
 * Run on the display thread by DataUpgradeRunnable when the SQL upgrade script fails, it reads the
 * workspace upgrade log, to which System.err was redirected during the upgrade, and shows it as a
 * notification titled with the upgrade.failed message.
 */
package com.taldelin.dralevia.ui.application;

import com.taldelin.dralevia.core.support.FileLocations;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;

import java.io.File;

import org.eclipse.swt.graphics.Image;

/**
 * Displays the log of the upgrade failure as a notification.
 */
class UpgradeFailureRunnable implements Runnable{
    private DataUpgradeRunnable upgradeJob;
    UpgradeFailureRunnable(DataUpgradeRunnable job){
        upgradeJob = job;
    }
    
    public void run()
    {
        NotificationService s = NotificationService.getInstance();
        String title = AppMessages.getMessage("upgrade.failed");
        String contents = AppFileUtils.
            readFileText(new File( FileLocations.WORKSPACE_FOLDER_PATH + 
                FileLocations.UPGRADE_LOG_FILE ));
        Image icon = upgradeJob.advisor.appImage;
        NotificationService.showMessage( title, contents );
    }
}
