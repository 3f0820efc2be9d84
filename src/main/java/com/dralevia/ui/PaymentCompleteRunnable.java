/*
 * Completes a purchase on a print billing listener and then drops that listener's entry, keyed by
 * the purchase key, from the workbench advisor's shared static collection of listeners.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;

import de.vonloesch.pdf4eclipse.oneflow.billing.PrintBillingListener;

class PaymentCompleteRunnable implements Runnable {

    private final PaymentCompleteServlet servlet;

    private final PrintBillingListener listener;

    private final String purchaseKey;

    /**
     * @param paymentCompleteServlet
     */
    PaymentCompleteRunnable(PaymentCompleteServlet paymentCompleteServlet,
            PrintBillingListener listener, String purchaseKey) {
        this.servlet = paymentCompleteServlet;
        this.listener = listener;
        this.purchaseKey = purchaseKey;
    }

    public void run() {
        listener.completePurchase();
        // Removal comes after completePurchase, so the entry stays registered while the purchase
        // is being completed.
        ApplicationWorkbenchAdvisor.printBillingListeners.remove(purchaseKey);
    }

}
