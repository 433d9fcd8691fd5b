/*
 * Decides what follows the product fetch. With no preselected price or index it shows the product
 * list. Otherwise it picks the product itself behind a cancelable progress dialog and, if one is
 * found, stores it on the session and starts either a remote-state check or payment
 * initialization. A missing product, a fetch failure and a cancel each end in a
 * ShowMessageOperation, and on failure the text is picked from the response status. Every next
 * step is registered with setCurrentOperation before run, so later listeners and
 * BackPressCancelListener can find and stop it.
 */
package c.mpayments.android.offline;

import c.mpayments.android.dto.AndroidPackageInfoDTO;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.RemoteStateOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import mpayments.android.operation.PaymentInitializationOperation;
import mpayments.android.operation.ShowProductsOperation;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.util.Utils;

class ProductsFetchCallback implements OperationListener {
	
	final OneTimePaymentHandler purchase;
	
	ProductsFetchCallback(OneTimePaymentHandler purchase) {
		this.purchase = purchase;
	}

	@Override
	public void onSuccess() {
		Logger.log("Get products operation COMPLETED.");
		AbstractOperation operation;
		Double desiredPrice = purchase.session.getPurchaseRequest().getPrice();
		int desiredIndex = purchase.session.getPurchaseRequest().getQuantity();
		// Both values equal to -1 mean the request preselected nothing. Double.compare tests the
		// price sentinel exactly, so -1.0 matches but -0.99 counts as a price.
		if(Double.compare(desiredPrice, -1.0) == 0 && desiredIndex == -1){
			operation = new ShowProductsOperation(purchase.productSelectionListener, purchase.session);
			purchase.setCurrentOperation(operation);
			operation.run();
		} else {
			//showing cancelable progress dialog
			String progress = ResourceUtils.getString(purchase.activityRef.get(), "processing_please_wait") + "\n" + 
					ResourceUtils.getString(purchase.activityRef.get(), "processing1");
			// The cancel listener and the cancelable flag are set before show, so a back press
			// during selection or the steps it starts reaches dialogCancelListener.
			purchase.session.getDialog().setOnCancelListener(purchase.dialogCancelListener);
			purchase.session.setProgressMessage(progress);
			purchase.session.getDialog().setCancelable(true);
			purchase.session.getDialog().show();
			int packageSize = purchase.session.getServiceInfo().getPackages().size();
			int priceSize = purchase.session.getServiceInfo().getWalletPackages().size();
			AndroidPackageInfoDTO chosenProduct = null;
			// An index takes priority over a price. The package list is tried first, and the
			// wallet list is used only for indexes past the end of the packages: with 3 packages
			// and 5 wallet entries, quantity 1 picks package 1 and quantity 4 picks wallet entry
			// 4.
			if(desiredIndex > -1 && desiredIndex < packageSize)
				//find by package index
				chosenProduct = purchase.session.getServiceInfo().getPackages().get(desiredIndex);
			else if(desiredIndex > -1 && desiredIndex < priceSize)
				//find by index
				chosenProduct = purchase.session.getServiceInfo().getWalletPackages().get(desiredIndex);
			else if(Double.compare(desiredPrice, -1.0) != 0 && packageSize > 0){
				//find by price - return packages
				int index = Utils.findPackageIndex(desiredPrice, purchase.session.getServiceInfo());
				// The price lookup is reached only when the index is -1 or beyond both lists and
				// at least one package exists; the index from Utils.findPackageIndex is applied to
				// the package list.
				chosenProduct = purchase.session.getServiceInfo().getPackages().get(index);
			}
			else if(Double.compare(desiredPrice, -1.0) != 0 && packageSize > 0){
				//find by price - return prices
				int index = Utils.findPackageIndex(desiredPrice, purchase.session.getServiceInfo());
				chosenProduct = purchase.session.getServiceInfo().getWalletPackages().get(index);
			}
			// Null here means the index fit neither list and no price lookup ran, for example
			// quantity 7 with 3 packages, 5 wallet entries and price -1.
			if(chosenProduct == null){
				Logger.log("Pre-selection - There is no price point or package index for that service", "CentiliPaymentService");
				// Operations left in either slot are stopped and the progress dialog is closed
				// before the failure message takes the current slot.
				if(purchase.currentOperation != null || purchase.additionalOperation != null){
					purchase.session.dismissDialog();
					if(purchase.currentOperation != null){
						Logger.log("Destroying current operation...");
						purchase.currentOperation.stop();
					}
					if(purchase.additionalOperation != null){
						Logger.log("Destroying additional operation...");
						purchase.additionalOperation.stop();
					}
				}
				ShowMessageOperation message = new ShowMessageOperation(purchase.failureMessageListener, purchase.session);
				message.setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_unsuccessfull"));
				message.setMessage(ResourceUtils.getString(purchase.activityRef.get(), "please_try_again") + "\n" +
						    ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));
				purchase.setCurrentOperation(message);
				message.run();
			}
			else {
				purchase.session.setPackageInfo(chosenProduct);
				Logger.log("Product chosen and payment confirmed.");
				// Remote-state requests go to RemoteStateOperation with transactionStatusListener. Other
				// requests start payment initialization, which continues at paymentInitListener.
				if(purchase.session.getPurchaseRequest().isSandboxMode()){
					AbstractOperation next = new RemoteStateOperation(purchase.transactionStatusListener, purchase.session);
					purchase.setCurrentOperation(next);
					next.run();
				}
				else {
					AbstractOperation next = new PaymentInitializationOperation(purchase.paymentInitListener, purchase.session);
					purchase.setCurrentOperation(next);
					next.run();
				}
			}
		
		}
	}

	@Override
	public void onFailure() {
		Logger.log("Get products operation FAILED.");
		ShowMessageOperation operation;
		//pick the failure message by the error code of the response
		String purchaseFailed = ResourceUtils.getString(purchase.activityRef.get(), "purchase_unsuccessfull");
		String failureResponse = ResourceUtils.getString(purchase.activityRef.get(), "fetching_fail_generic");
		// Without service info, or with a status other than the four listed, the generic fetch
		// failure text stays.
		if(purchase.session.getServiceInfo() != null){
			if(purchase.session.getServiceInfo().getStatus().equals(ApiConstants.STATUS_OPERATOR_NOT_SUPPORTED)){
				failureResponse = ResourceUtils.getString(purchase.activityRef.get(), "fetching_fail_unsupported_mno");
			}
			else if(purchase.session.getServiceInfo().getStatus().equals(ApiConstants.STATUS_COUNTRY_NOT_SUPPORTED)){
				failureResponse = ResourceUtils.getString(purchase.activityRef.get(), "fetching_fail_unsupported_country");
			}
			else if(purchase.session.getServiceInfo().getStatus().equals(ApiConstants.STATUS_SERVICE_NOT_FOUND)){
				failureResponse = ResourceUtils.getString(purchase.activityRef.get(), "fetching_fail_unexisting_service");
			}
			else if(purchase.session.getServiceInfo().getStatus().equals(ApiConstants.STATUS_SERVICE_DISABLED)){
				failureResponse = ResourceUtils.getString(purchase.activityRef.get(), "fetching_fail_disabled_service");
			}
		}
		// The failure message continues at failureMessageListener, the same listener used when no
		// product is found.
		operation = new ShowMessageOperation(purchase.failureMessageListener, purchase.session);
		operation.setTitle(purchaseFailed);
		operation.setMessage(failureResponse);
		purchase.setCurrentOperation(operation);
		operation.run();
	}

	@Override
	public void onCancel() {
		Logger.log("Get products operation CANCELED.");
		ShowMessageOperation message;
		// Cancel here continues at canceledMessageListener and states that nothing was charged.
		message = new ShowMessageOperation(purchase.canceledMessageListener, purchase.session);
		message.setTitle(ResourceUtils.getString(purchase.activityRef.get(), "purchase_canceled"));
		message.setMessage(ResourceUtils.getString(purchase.activityRef.get(), "purchase_has_been_canceled") + "\n" + 
				 ResourceUtils.getString(purchase.activityRef.get(), "nothing_charged_note"));
	 	purchase.setCurrentOperation(message);
	 	message.run();
	}

}
