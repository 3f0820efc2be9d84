/*
 * Opens a fixed shop web page in the system browser through AppMaintenance and returns null,
 * without tracking usage or touching the workbench.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.support2.AppMaintenance;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

public class ShopBrevilleHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) {
        String url = "http://www.appliance-shop.example/";
        AppMaintenance.openInSystemBrowser(url);
        return null;
    }

}
