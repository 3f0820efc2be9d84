/*
 * Collects a billing address and card details in a modal form, charges the card, and hands the
 * completed order to an OrderReceiptSender. createDialogArea builds the two-column form, then
 * loadBillingDefaults fills in the address fields and the country from the workbench preference
 * store. Pressing OK runs the required-field checks in order, copies each value into an
 * ActiveContentHelper, saves the address back to preferences, and calls submitPayment to set up
 * the payment customer and charge it. Only when the charge succeeds is the order stamped with
 * today's date and passed to an OrderSubmitThread; on either outcome the dialog closes once
 * payment has been attempted.
 */
package com.taldelin.dralevia.ui.actions;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.payment.Card;
import com.taldelin.dralevia.payment.Charge;
import com.taldelin.dralevia.payment.Customer;
import com.taldelin.dralevia.payment.Payment;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;
import com.stripe.exception.InvalidRequestException;

import de.vonloesch.pdf4eclipse.util.ZenCountryCodeUtil;
import de.vonloesch.pdf4eclipse.zen.CountryCodeContentProvider;
import de.vonloesch.pdf4eclipse.zen.CountryCodeLabelProvider;
import de.vonloesch.pdf4eclipse.zen.model.CountryCode;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public final class BillingDialog extends Dialog
{
   /**
    * Starts as the parent shell passed to the constructor and is replaced by the dialog's own
    * shell in configureShell, so message boxes opened while the dialog is showing are parented to
    * the dialog; the error tasks read this field directly.
    */
   Shell shell;
   private Button agreeButton;
   private Text firstNameText;
   private Text lastNameText;
   private Text address1Text;
   private Text address2Text;
   private Text cityText;
   private Text stateText;
   private Text zipText;
   private Text emailText;
   private Text cardNumberText;
   private Text cvcText;
   private Text nameOnCardText;
   private Text businessNameText;
   private Combo paymentTypeCombo;
   private Combo expMonthCombo;
   private Combo expYearCombo;
   private ComboViewer countryViewer = null;
   /**
    * Renders the total with two decimals and no grouping, e.g. 5 becomes "5.00" and 1234.5 becomes
    * "1234.50"; the result is shown after a dollar sign.
    */
   private static final DecimalFormat priceFormat = new DecimalFormat("#########0.00");
   /**
    * Two-digit month strings; the selected text is sent as the card's expiry month and is also
    * stored on the order.
    */
   private static final String[] MONTHS = new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
   /**
    * Receives the finished order through sendOrder once payment succeeds; ProcessOrderTask reaches
    * it by way of the submit thread.
    */
   OrderReceiptSender sender = null;
   /**
    * Dollar amount shown in the form, converted to whole cents for the charge and carried on the
    * order through setRatio.
    */
   private double totalCost;
   private String description;
   private String agreementLabel;
   private String agreementText;
   /**
    * Formats the date stamped on a submitted order as a zero-padded month and day followed by a
    * four-digit year, e.g. "03/07/" and then the year.
    */
   private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
   
   /**
    * Keeps the texts and the amount that the form displays; agreementLabel becomes the checkbox
    * text and agreementText the wrapped paragraph beneath it.
    */
   public BillingDialog(Shell parent, String agreementLabel, String agreementText, double totalCost, String description, OrderReceiptSender sender)
   {
      super(parent);
      this.description = description;
      this.agreementLabel = agreementLabel;
      this.agreementText = agreementText;
      this.totalCost = totalCost;
      shell = parent;
      this.sender = sender;
   }

   /**
    * The submit button is created as the default button, so the default-selection key triggers the
    * same checks as clicking it.
    */
   protected final void createButtonsForButtonBar(Composite parent)
   {
      createButton(parent, IDialogConstants.OK_ID, ButtonMessages.getMessage("submit.this.order"), true);
      createButton(parent, IDialogConstants.CANCEL_ID, ButtonMessages.getMessage("cancel"), false);
   }
   
   @Override
   protected final Control createDialogArea(Composite parent)
   {
      // Each label and field pair fills one row of the two-column grid; every field gets a fresh
      // GridData because SWT layout data must not be shared between controls.
      Composite area = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.numColumns = 2;
      layout.marginLeft = 20;
      layout.marginRight = 20;
      layout.marginTop = 20;
      area.setLayout(layout);
      
      // First name
      Label nameLabel = new Label(area, SWT.WRAP);
      nameLabel.setText(LabelMessages.getMessage("lbl.first"));
      
      GridData data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;

      firstNameText = new Text(area, SWT.BORDER);
      firstNameText.setLayoutData(data);
      
      Label lastNameLabel = new Label(area, SWT.WRAP);
      lastNameLabel.setText(LabelMessages.getMessage("lbl.last"));
      
      data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;

      lastNameText = new Text(area, SWT.BORDER);
      lastNameText.setLayoutData(data);
      
      // Address line 1
      Label address1Label = new Label(area, SWT.WRAP);
      address1Label.setText(LabelMessages.getMessage("lbl.address1"));
      
      data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;

      address1Text = new Text(area, SWT.BORDER);
      address1Text.setLayoutData(data);
      
      // Address line 2
      Label address2Label = new Label(area, SWT.WRAP);
      address2Label.setText(LabelMessages.getMessage("lbl.address2"));
      
      data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;

      address2Text = new Text(area, SWT.BORDER);
      address2Text.setLayoutData(data);
      
      // City
      Label cityLabel = new Label(area, SWT.WRAP);
      cityLabel.setText(LabelMessages.getMessage("lbl.city"));
      
      data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;
      
      cityText = new Text(area, SWT.BORDER);
      cityText.setLayoutData(data);
      
      // State
      Label stateLabel = new Label(area, SWT.WRAP);
      stateLabel.setText(LabelMessages.getMessage("lbl.state"));
      
      data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;
      
      stateText = new Text(area, SWT.BORDER);
      stateText.setLayoutData(data);
      
      // ZIP (postal code)
      Label zipLabel = new Label(area, SWT.WRAP);
      zipLabel.setText(LabelMessages.getMessage("lbl.zip.code"));
      
      data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;
      
      zipText = new Text(area, SWT.BORDER);
      zipText.setLayoutData(data);
      
      // Email
      Label emailLabel = new Label(area, SWT.WRAP);
      emailLabel.setText(LabelMessages.getMessage("lbl.email"));
      
      data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;
      
      emailText = new Text(area, SWT.BORDER);
      emailText.setLayoutData(data);

      // Country
      Label countryCodeLabel = new Label(area, SWT.WRAP);
      countryCodeLabel.setText(LabelMessages.getMessage("lbl.country.code"));
      
      data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;
      
      // Read-only, so only listed countries can be chosen; the viewer's input is the list of
      // CountryCode objects that selectCountryByName later searches.
      countryViewer = new ComboViewer(area, SWT.BORDER|SWT.READ_ONLY);
      countryViewer.getControl().setLayoutData(data);
      countryViewer.setLabelProvider(new CountryCodeLabelProvider());
      countryViewer.setContentProvider(new CountryCodeContentProvider());
      countryViewer.setInput(ZenCountryCodeUtil.getInstance().getCountryCodes());
      
      // Payment type
      Label paymentTypeLabel = new Label(area, SWT.WRAP);
      paymentTypeLabel.setText(LabelMessages.getMessage("lbl.payment.type"));
      
      data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;
      
      paymentTypeCombo = new Combo(area, SWT.BORDER|SWT.READ_ONLY);
      paymentTypeCombo.setLayoutData(data);
      paymentTypeCombo.setItems(new String[]{LabelMessages.getMessage("val.visa"), LabelMessages.getMessage("val.mastercard"), LabelMessages.getMessage("val.discover"), LabelMessages.getMessage("val.american.express")});
      paymentTypeCombo.select(0);

      // Card Number
      Label cardNumberLabel = new Label(area, SWT.WRAP);
      cardNumberLabel.setText(LabelMessages.getMessage("lbl.card.number"));
      
      data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;
      
      cardNumberText = new Text(area, SWT.BORDER);
      cardNumberText.setLayoutData(data);
      
      // CVC (secure value)
      Label cvcLabel = new Label(area, SWT.WRAP);
      cvcLabel.setText(LabelMessages.getMessage("lbl.card.v.value"));
      
      data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;

      cvcText = new Text(area, SWT.BORDER);
      cvcText.setLayoutData(data);
      
      // Name on card
      Label nameOnCardLabel = new Label(area, SWT.WRAP);
      nameOnCardLabel.setText(LabelMessages.getMessage("lbl.name.on.card"));

      data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;

      nameOnCardText = new Text(area, SWT.BORDER);
      nameOnCardText.setLayoutData(data);

      // Billing business name
      Label company = new Label(area, SWT.WRAP);
      company.setText(LabelMessages.getMessage("lbl.business.name"));

      data = new GridData();
      data.widthHint = 300;
      data.heightHint = 20;

      businessNameText = new Text(area, SWT.BORDER);
      businessNameText.setLayoutData(data);
      
      // Expiration date
      Label expDateLabel = new Label(area, SWT.WRAP);
      expDateLabel.setText(LabelMessages.getMessage("lbl.expiration.date"));

      // A nested two-column composite places month and year side by side within the single value
      // column.
      Composite expDateField = new Composite(area, SWT.NONE);
      layout = new GridLayout();
      layout.numColumns = 2;
      expDateField.setLayout(layout);

      expMonthCombo = new Combo(expDateField, SWT.BORDER|SWT.READ_ONLY);
      data = new GridData();
      data.widthHint = 100;
      data.heightHint = 20;
      expMonthCombo.setItems(MONTHS);
      expMonthCombo.select(0);
      expMonthCombo.setLayoutData(data);

      expYearCombo = new Combo(expDateField, SWT.BORDER|SWT.READ_ONLY);
      data = new GridData();
      data.widthHint = 150;
      data.heightHint = 20;
      // The year list is still empty at this point; loadBillingDefaults fills it and selects the
      // first year.
      expYearCombo.select(0);
      expYearCombo.setLayoutData(data);

      // Agreement
      agreeButton = new Button(area, SWT.CHECK|SWT.WRAP);
      agreeButton.setText(agreementLabel);
      
      data = new GridData();
      data.horizontalSpan = 2;
      data.widthHint = 510;
      
      agreeButton.setLayoutData(data);
      
      Label termsLabel = new Label(area, SWT.WRAP);
      termsLabel.setText(agreementText);
      data = new GridData();
      data.horizontalSpan = 2;
      data.widthHint = 510;
      
      termsLabel.setLayoutData(data);

      // Total cost
      Label totalCostLabel = new Label(area, SWT.NONE);
      totalCostLabel.setText(LabelMessages.getMessage("lbl.total.cost"));
      
      Label dropdown2Label = new Label(area, SWT.NONE);
      // Shown as a dollar amount, e.g. a totalCost of 49.5 displays "$49.50".
      dropdown2Label.setText("$" + priceFormat.format(totalCost));
      
      // Must run after every widget exists, because it writes into the text fields, the year combo
      // and the country viewer.
      loadBillingDefaults();
      
      return area;
   }
   
   /**
    * Fills the expiry year choices and restores the last saved billing address from the workbench
    * preference store; keys that were never saved return empty strings, which leaves those fields
    * blank.
    */
   private void loadBillingDefaults()
   {
      // Expiration Year
      int thisYear = Calendar.getInstance().get(Calendar.YEAR);
      List<String> years = new ArrayList<String>();
      // Builds the current year and the next fourteen years, 15 entries in all, so the first
      // choice is always the current year.
      int offset = 0;
      do {
         years.add(String.valueOf(thisYear+offset));
         offset++;
      } while (offset < 15);
      
      expYearCombo.setItems(years.toArray(new String[years.size()]));

      expYearCombo.select(0);
      
      // Preference store
      IPreferenceStore store = PlatformUI.getPreferenceStore();
      firstNameText.setText(store.getString("bill.first.name"));
      lastNameText.setText(store.getString("bill.last.name"));
      address1Text.setText(store.getString("bill.address.1"));
      address2Text.setText(store.getString("bill.address.2"));
      cityText.setText(store.getString("bill.city"));
      // The key must match the one written in buttonPressed exactly, including its upper-case
      // suffix.
      stateText.setText(store.getString("bill.STATE"));
      zipText.setText(store.getString("bill.zip.code"));
      emailText.setText(store.getString("bill.email"));

      // The country is stored by display name, so a name that is no longer in the list leaves the
      // viewer empty, and validation then asks for a country on submit.
      this.selectCountryByName(store.getString("bill.country"));
   }
   
   @Override
   public final boolean close()
   {
      return super.close();
   }
   
   @Override
   protected final void configureShell(Shell newShell)
   {
      // Replaces the parent shell kept by the constructor with the dialog's own shell; getShell
      // then returns this shell and message boxes use it as their parent.
      super.configureShell(newShell);
      shell = newShell;
      newShell.setText(AppMessages.getMessage("billing.information"));
   }

   @Override
   protected final void buttonPressed(int buttonId)
   {
      // OK runs the full submit flow; any other button, including Cancel, only closes the dialog.
      switch (buttonId)
      {
         case IDialogConstants.OK_ID: 
            if (!validateRequiredField(firstNameText, LabelMessages.getMessage("lbl.first")))
            {
               return;
            }
            
            if (!validateRequiredField(lastNameText, LabelMessages.getMessage("lbl.last")))
            {
               return;
            }
            
            if (!validateRequiredField(address1Text, LabelMessages.getMessage("lbl.address1")))
            {
               return;
            }
            
            if (!validateRequiredField(cityText, LabelMessages.getMessage("lbl.city")))
            {
               return;
            }
            
            if (!validateRequiredField(stateText, LabelMessages.getMessage("lbl.state")))
            {
               return;
            }
            
            if (!validateRequiredField(zipText, LabelMessages.getMessage("lbl.zip.code")))
            {
               return;
            }
            
            // This check must pass before getSelectedCountry is used below, because that method
            // returns null when nothing is selected.
            if (!validateSelection(this.countryViewer, LabelMessages.getMessage("lbl.country.code")))
            {
               return;
            }
            
            if (!validateRequiredField(emailText, LabelMessages.getMessage("lbl.email")))
            {
               return;
            }
            
            if (!validateRequiredField(cardNumberText, LabelMessages.getMessage("lbl.card.number")))
            {
               return;
            }
            
            if (!validateRequiredField(cvcText, LabelMessages.getMessage("lbl.card.v.value")))
            {
               return;
            }
            
            if (!validateRequiredField(nameOnCardText, LabelMessages.getMessage("lbl.name.on.card")))
            {
               return;
            }
            
            if (!agreeButton.getSelection())
            {
               final String message = ButtonMessages.getMessage("please.accept.the.agreement.to.place.the.order");
               
               // syncExec runs the task on the display thread; when called from a button handler
               // it runs at once and blocks until the box is dismissed.
               Display.getDefault().syncExec(new AgreementErrorTask(this, message));
               return;
            }
            
            // Collect the order details
            ActiveContentHelper order = new ActiveContentHelper();
            order.setName(firstNameText.getText());
            order.setLabel(lastNameText.getText());
            order.setTitle(address1Text.getText());
            order.setDescription(address2Text.getText());
            order.setAuthor(cityText.getText());
            order.setSource(stateText.getText());
            order.setUrl(zipText.getText());
            order.setImagePath(emailText.getText());
            order.setNote(getSelectedCountry().getName());
            order.setCode(cardNumberText.getText());
            order.setSubtitle(nameOnCardText.getText());
            order.setSlug(cvcText.getText());
            order.setFooter(businessNameText.getText());
            order.setPrefix(expMonthCombo.getText());
            order.setSuffix(expYearCombo.getText());
            order.setRatio(totalCost);
            
            // Save billing defaults
            IPreferenceStore store = PlatformUI.getPreferenceStore();
            store.putValue("bill.first.name", order.getName());
            store.putValue("bill.last.name", order.getLabel());
            store.putValue("bill.address.1", order.getTitle());
            store.putValue("bill.address.2", order.getDescription());
            store.putValue("bill.city", order.getAuthor());
            store.putValue("bill.STATE", order.getSource());
            store.putValue("bill.zip.code", order.getUrl());
            store.putValue("bill.email", order.getImagePath());
            store.putValue("bill.country", order.getNote());
            
            // Validate and process the payment
            if (!submitPayment())
            {
               super.close();
               return;
            }
            
            // Close the dialog
            super.close();
            
            // Stamp the order with today's date
            order.setTag(dateFormat.format(new Date(System.currentTimeMillis())));
            
            // Submit the order object
            final OrderSubmitThread submitThread = new OrderSubmitThread(this, order);
            submitThread.start();
            break;
         default:
            super.close();
            break;
      }
   }

   /**
    * Builds card, customer and charge objects from the form, makes sure the payment customer
    * exists and holds this card, then charges it. Returns true only when the charge call completes
    * without an exception; every failure prints the stack trace, shows the message through
    * showError and returns false.
    */
   private boolean submitPayment()
   {
      Card card = new Card();
      card.setAddress_city(cityText.getText());
      card.setAddress_line1(address1Text.getText());
      // An empty second address line is sent as null rather than as an empty string.
      card.setAddress_line2
      ((address2Text.getText() !=null && !address2Text.getText().isEmpty()) ? address2Text.getText() : null);
      // Uses the three-letter country code, whereas the order and the preferences hold the country
      // name.
      card.setAddress_country(getSelectedCountry().getCode_3());
      card.setAddress_state(stateText.getText());
      card.setAddress_zip(zipText.getText());
      card.setName(nameOnCardText.getText());
      card.setNumber(cardNumberText.getText());
      card.setExp_month(expMonthCombo.getText());
      card.setExp_year(expYearCombo.getText());
      card.setCvc(cvcText.getText());
      
      Customer customer = new Customer();
      // A business name, when given, becomes the customer description; an empty one becomes null.
      customer.setDescription((businessNameText.getText() != null && !businessNameText.getText().isEmpty()) ? businessNameText.getText() : null);
      customer.setEmail(emailText.getText());
      
      // The customer id defaults to the email and is replaced by the active cloud account's id
      // when one exists.
      String customerId = emailText.getText();
      
      final CloudAccount account = ServiceFactory.getInstance().getSyncService().findActiveCloudAccount();
      if (account != null)
      {
         customerId = account.getAccountId();
      }
      
      customer.setId(customerId);
      customer.setSource(card);
      
      Charge charge = new Charge();
      // Amount in cents
      charge.setAmount(String.valueOf((int) Math.round(totalCost * 100.0d)));
      charge.setCurrency("USD");
      charge.setDescription(description);
      // The charge names the customer by id and does not set the card, so the customer step below
      // must succeed before charging.
      charge.setCustomer(customer.getId());
      
      // Retrieve or create customer
      try
      {
         Payment.createCustomer(customer);
      }
      catch (InvalidRequestException ire)
      {
         // Could just be already exists; that's OK
         if (ire.getMessage().equals("Customer already exists."))
         {
            try
            {
               // Put the new card on the existing customer
               List<?> cards = Payment.getCardsForCustomer(customer.getId());
               // A customer with no cards gets this card added; otherwise the existing card is
               // updated with these details.
               if (cards == null || cards.isEmpty())
                  // Just add
                  Payment.addCardToCustomer(customer, card);
               else
                  // Update the existing card
                  Payment.updateCardOnCustomer(customer, card);
            }
            catch (Exception e)
            {
               e.printStackTrace();
               
               // Show error and prompt and do not continue
               showError(e.getMessage());
               return false;
            }
         }
         else
         {
            ire.printStackTrace();
            showError(ire.getMessage());
            return false;
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         showError(e.getMessage());
         return false;
      }
      
      try
      {
         // Charge credit card
         Payment.charge(charge);
         
         // Remember that automatic charging is set up
         IPreferenceStore store = PlatformUI.getPreferenceStore();
         store.putValue("bill.auto.charge", "true");
      }
      catch (Exception e)
      {
         e.printStackTrace();
         showError(e.getMessage());
         return false;
      }
      
      return true;
   }
   
   @Override
   protected final Control createButtonBar(Composite parent)
   {
      // Centers the standard button bar horizontally under the form.
      Control control = super.createButtonBar(parent);
      GridData data = new GridData(GridData.FILL_HORIZONTAL);
      data.horizontalAlignment = SWT.CENTER;
      
      control.setLayoutData(data);
      
      return control;
   }

   /**
    * When nothing is selected, returns false after showing a box titled with the wait message; the
    * box text is the field label followed directly by the cannot-be-empty text, with no separator.
    */
   private boolean validateSelection(ComboViewer textField, String fieldName)
   {
      if (textField.getSelection() == null || textField.getSelection().isEmpty())
      {
         final MessageBox pleaseWait = new MessageBox(shell);
         pleaseWait.setText(AppMessages.getMessage("wait"));
         pleaseWait.setMessage(fieldName + AppMessages.getMessage("cannot.be.empty"));
         pleaseWait.open();
         return false;
      }
      
      return true;
   }
   
   /**
    * Works like validateSelection but for text fields; only an empty string fails, so a field
    * holding only spaces is accepted.
    */
   private boolean validateRequiredField(Text textField, String fieldName)
   {
      if (textField.getText() == null || textField.getText().isEmpty())
      {
         final MessageBox pleaseWait = new MessageBox(shell);
         pleaseWait.setText(AppMessages.getMessage("wait"));
         pleaseWait.setMessage(fieldName + AppMessages.getMessage("cannot.be.empty"));
         pleaseWait.open();
         return false;
      }
      
      return true;
   }
   
   protected final boolean isResizable()
   {
      return false;
   }
   
   /**
    * Returns the tracked shell: the parent until configureShell runs, then the dialog's own shell.
    */
   @Override
   public final Shell getShell()
   {
      return shell;
   }
   
   protected final int getShellStyle()
   {
      return 16844832;
   }
   
   /**
    * Shows the message through a PaymentErrorTask parented to the dialog shell, which replaces a
    * null message with an empty string.
    */
   private void showError(final String message)
   {
      Display.getDefault().syncExec(new PaymentErrorTask(this, message));
   }
   
   /**
    * Returns the first selected CountryCode, or null when nothing is selected.
    */
   private CountryCode getSelectedCountry()
   {
      StructuredSelection selection = (StructuredSelection) countryViewer.getSelection();
      
      if (selection.isEmpty())
      {
         return null;
      }
      
      return (CountryCode) selection.getFirstElement();
   }
   
   /**
    * Selects and reveals the first country whose name equals the given text exactly; no match,
    * including an empty stored name, leaves the selection unchanged.
    */
   private void selectCountryByName(final String country)
   {
      List<CountryCode> codes = (List<CountryCode>) this.countryViewer.getInput();
      
      if (codes != null)
      {
         for (CountryCode code : codes)
         {
            if (code.getName().equals(country))
            {
               countryViewer.setSelection(new StructuredSelection(code), true);
               break;
            }
         }
      }
   }
}
