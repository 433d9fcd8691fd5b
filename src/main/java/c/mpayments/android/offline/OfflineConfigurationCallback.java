/*
 * Continues an offline purchase once the service's configuration has been fetched. On failure it
 * picks a message that matches the service status and shows it in the additional slot. On success
 * it either lists the products for the user, or, when the request already names a quantity or a
 * price, shows the progress dialog and resolves the package itself. Sandbox requests then go
 * straight to the remote state poll, and the rest reuse productChosenCallback as if the user had
 * chosen. When no package matches, it stops running work and shows an unsuccessful message.
 */
package c.mpayments.android.offline;


import c.mpayments.android.dto.AndroidPackageInfoDTO;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.util.Utils;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.operation.dialog.RemoteStateOperation;
import c.mpayments.android.operation.dialog.ShowMessageOperation;
import mpayments.android.operation.ShowProductsOperation;

class OfflineConfigurationCallback implements OperationListener {
    final OfflinePaymentHandler service;

    OfflineConfigurationCallback(OfflinePaymentHandler service) {
        this.service = service;
    }

    @Override
    public void onCancel() {
        Logger.log("Impossible state.", "CentiliOfflinePaymentService");
    }

    @Override
    public void onFailure() {
        Logger.log("Get products operation FAILED.");
        // The generic title and message are defaults; only the message changes with the status.
        String title = ResourceUtils.getString(service.activityRef.get(),
                "purchase_unsuccessfull");
        String message = ResourceUtils.getString(service.activityRef.get(),
                "fetching_fail_generic");
        // Without service info the generic message stays. With it, getStatus() is compared against
        // four status constants, and an unmatched status also keeps the generic text; equals is
        // called on the status, so the status must be non-null whenever service info exists.
        if (service.session.getServiceInfo() != null) {
            if (service.session.getServiceInfo().getStatus().equals(ApiConstants.STATUS_OPERATOR_NOT_SUPPORTED)) {
                message = ResourceUtils.getString(service.activityRef.get(),
                        "fetching_fail_unsupported_mno");
                Logger.log("UNSUPPORTED MOBILE NETWORK OPERATOR");
            } else if (service.session.getServiceInfo().getStatus().equals(ApiConstants.STATUS_COUNTRY_NOT_SUPPORTED)) {
                message = ResourceUtils.getString(service.activityRef.get(),
                        "fetching_fail_unsupported_country");
                Logger.log("UNSUPPORTED COUNTRY");
            } else if (service.session.getServiceInfo().getStatus().equals(ApiConstants.STATUS_SERVICE_NOT_FOUND)) {
                message = ResourceUtils.getString(service.activityRef.get(),
                        "fetching_fail_unexisting_service");
            } else if (service.session.getServiceInfo().getStatus().equals(ApiConstants.STATUS_SERVICE_DISABLED)) {
                message = ResourceUtils.getString(service.activityRef.get(),
                        "fetching_fail_disabled_service");
            }
        }

        ShowMessageOperation operation = new ShowMessageOperation(service.failureMessageCallback, service.session);
        operation.setTitle(title);
        operation.setMessage(message);
        // The message goes to the additional slot (second argument true), not the current one, and
        // runs at once; closing it reaches failureMessageCallback.
        service.setOperation(operation, true);
        operation.run();

    }

    @Override
    public void onSuccess() {
        Logger.log("Parse offline configuration operation COMPLETED.");
        Double price = service.session.getPurchaseRequest().getPrice();
        int quantity = service.session.getPurchaseRequest().getQuantity();
        // A price and quantity both exactly -1 mean the request named no product, so the product
        // list is shown; the comparison is exact, so only a price of precisely -1.0 counts.
        if (Double.compare(price, -1.0) == 0 && quantity == -1) {
            ShowProductsOperation operation = new ShowProductsOperation(service.productChosenCallback,
                    service.session);
            service.setCurrentOperation(operation);
            operation.run();
        } else {
            String progress = ResourceUtils.getString(service.activityRef.get(),
                    "processing_please_wait")
                    + "\n" + ResourceUtils.getString(service.activityRef.get(), "processing1");
            // The cancel listener is attached before show, so cancelling the progress dialog
            // reaches the handler's cancelListener.
            service.session.getDialog().setOnCancelListener(service.cancelListener);
            service.session.setProgressMessage(progress);
            service.session.setProgressShown(true);
            service.session.getDialog().show();
            int size = service.session.getServiceInfo().getPackages().size();
            int productIndex;
            // The quantity serves as a package index only when it lies in [0, size): with five
            // packages, a quantity of 2 picks index 2, while -1 or 7 fall back to a lookup by
            // price.
            if (quantity > -1 && quantity < size) {
                productIndex = quantity;
            } else {
                productIndex = Utils.findPackageIndex(price, service.session.getServiceInfo());
            }
            // Any index above -1 counts as a match; -1 means neither the quantity nor the price
            // found a package.
            if (productIndex > -1) {
                AndroidPackageInfoDTO chosenPackageInfo = service.session
                        .getServiceInfo().getPackages().get(productIndex);
                service.session.setPackageInfo(chosenPackageInfo);
                Logger.log("Product chosen and payment confirmed.");
                // Sandbox requests poll the remote state directly, reporting to outcomeCallback.
                if (service.session.getPurchaseRequest().isSandboxMode()) {
                    RemoteStateOperation operation = new RemoteStateOperation(service.outcomeCallback,
                            service.session);
                    service.setCurrentOperation(operation);
                    operation.run();

                } else {
                    // Calls the product-chosen callback directly, reusing the path that follows a
                    // user's choice now that the package is set on the session.
                    service.productChosenCallback.onSuccess();
                }
            } else {
                // With no package found, any operations in either slot are stopped and the dialog
                // is dismissed before the failure message appears.
                if (service.currentOperation != null || service.secondaryOperation != null) {
                    service.session.dismissDialog();
                    if (service.currentOperation != null) {
                        Logger.log("Destroying current operation...");
                        service.currentOperation.stop();
                    }
                    if (service.secondaryOperation != null) {
                        Logger.log("Destroying additional operation...");
                        service.secondaryOperation.stop();
                    }
                }
                String title = ResourceUtils.getString(service.activityRef.get(),
                        "purchase_unsuccessfull");
                String message = ResourceUtils.getString(service.activityRef.get(),
                        "please_try_again")
                        + "\n"
                        + ResourceUtils.getString(service.activityRef.get(), "nothing_charged_note");
                ShowMessageOperation operation = new ShowMessageOperation(service.failureMessageCallback,
                        service.session);
                operation.setTitle(title);
                operation.setMessage(message);
                // As in onFailure, the message runs in the additional slot and reports to
                // failureMessageCallback.
                service.setOperation(operation, true);
                operation.run();
            }
        }
    }
}
