/*
 * Builds and shows a payment dialog in which the user sees the price of the selected package and
 * can pick another package from wallet or mobile lists. run() checks that the session has service
 * info with at least one package. buildPaymentDialog() then stores the package lists and default
 * selections in fields and lays out the logo, price question, billing text, optional tab buttons
 * and dropdown rows, plus Pay, Cancel and optional Info buttons. Listener classes receive this
 * operation and use its package-visible fields and the dropdown and info builders. destroy()
 * dismisses any dialog still held and drops three of the text views.
 */
package mpayments.android.operation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.dialog.ListDialog;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.dto.AndroidPackageInfoDTO;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.util.FontLoader;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.util.TextFormatter;
import c.mpayments.android.util.Utils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShowProductsOperation extends AbstractOperation {

    private int selectedIndex = -1;

    /**
     * Set by run() once the payment dialog is built; resume() re-shows the dialog only while this
     * is true.
     */
    boolean dialogShown = false;

    /** A package dropdown, or the info dialog, is on screen. */
    boolean dropdownDialogShown = false;

    boolean infoDialogShown = false;

    boolean walletTabSelected = false;

    boolean mobileTabSelected = false;

    /**
     * Weak reference to the payment dialog, read by resume() and destroy().
     */
    private WeakReference<Dialog> dialogRef = null;

    /**
     * Replaced on every wallet dropdown click with a newly built list dialog; destroy() dismisses
     * whichever one it still holds.
     */
    WeakReference<ListDialog> walletDropdownDialogRef = null;

    WeakReference<ListDialog> mobileDropdownDialogRef = null;

    /**
     * destroy() dismisses this info dialog if the reference still holds one.
     */
    WeakReference<Dialog> infoDialogRef = null;

    /**
     * Start empty and are replaced in buildPaymentDialog() by the service info's lists. The
     * dropdown builders iterate these same lists, so a row's position in a list dialog equals its
     * package's index here.
     */
    List<AndroidPackageInfoDTO> walletPackages = new ArrayList<AndroidPackageInfoDTO>();

    List<AndroidPackageInfoDTO> mobilePackages = new ArrayList<AndroidPackageInfoDTO>();

    /**
     * These views are created from the session's context when the operation is constructed; each
     * buildPaymentDialog() call only sets their layout, text and style.
     */
    TextView titleView = new TextView(getData().getContext());

    TextView infoView = new TextView(getData().getContext());

    TextView walletDropdownView = new TextView(getData().getContext());

    TextView mobileDropdownView = new TextView(getData().getContext());

    /**
     * Both start null and are set to the last package of their list in buildPaymentDialog(); the
     * dropdown rows show the selected package's amount, unit, price and currency.
     */
    AndroidPackageInfoDTO selectedWalletPackage = null;

    AndroidPackageInfoDTO selectedMobilePackage = null;

    /**
     * Assigned at the start of buildPaymentDialog(); createStateDrawable() reads it, so it works
     * only after that assignment.
     */
    Context context;

    /**
     * Read from the right_to_left resource in buildPaymentDialog(). Together with sdkVersion it
     * decides layout direction and text formatting, and the dropdown builders rely on both being
     * set by then.
     */
    private boolean rightToLeft = false;

    private int sdkVersion;

    Button walletButton = null;

    Button mobileButton = null;

    /**
     * Loaded only on the pre-Honeycomb right-to-left path; otherwise it stays null, and the other
     * path still passes it to infoView.setTypeface.
     */
    Typeface droidSansTypeFace;

    /**
     * Each tab listener is created once per operation and attached to its tab button whenever the
     * tab bar is built.
     */
    View.OnClickListener walletClickListener = new WalletTabClickListener(this);

    View.OnClickListener mobileClickListener = new MobileTabClickListener(this);

    /**
     * Formats every displayed package price with the currency_format pattern and the grouping
     * separator set in the constructor.
     */
    DecimalFormat formatter;

    /**
     * Starts from the default locale's decimal symbols and replaces only the grouping separator
     * with the first character of currency_format_grouping_separator; an empty resource string
     * would make charAt(0) throw. Example: with a pattern of #,##0.00, a '.' grouping separator
     * and a locale decimal separator of ',', a price of 1234.5 prints as 1.234,50.
     */
    public ShowProductsOperation(OperationListener handler, PurchaseSession data) {
        super(handler, data);
        DecimalFormatSymbols symbols = ((DecimalFormat) DecimalFormat.getInstance())
                .getDecimalFormatSymbols();
        symbols.setGroupingSeparator(ResourceUtils.getString(data.getContext(),
                "currency_format_grouping_separator").charAt(0));
        formatter = new DecimalFormat(ResourceUtils.getString(data.getContext(), "currency_format"),
                symbols);
    }

    /**
     * Builds the payment dialog but does not show it, and stores state in fields on the way: the
     * package lists, each list's selected package, context, rightToLeft and sdkVersion. View ids
     * tie the RelativeLayout rules together: 6 is the tab bar, 4 the logo, 1 the title, 3 the
     * billing text and 2 the dropdown rows. It needs titleView and both dropdown views, so it must
     * not run after destroy() has nulled them.
     */
    private Dialog buildPaymentDialog() {
        context = getData().getContext();
        final AppDialog dialog = new AppDialog(context);
        final RelativeLayout containerLayout = new RelativeLayout(context);
        final LinearLayout mainContainer = new LinearLayout(context);
        containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        containerLayout.setPadding(0, Utils.dpToPx(context, 1.0f), 0, Utils.dpToPx(context, 1.0f));
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        // The logo, title and billing views go into containerLayout at the end, and the dropdown
        // rows are added to mainContainer below it.
        mainContainer.addView(containerLayout);

        // These replace the field lists for the rest of the operation; the dropdown builders and
        // their item listeners read them later.
        walletPackages = getData().getServiceInfo().getWalletPackages();
        mobilePackages = getData().getServiceInfo().getPackages();

        // Tab buttons appear only when both lists have packages. Otherwise there is no tab bar,
        // and the dialog title shows a product or service name instead.
        if ((walletPackages.size() > 0) && (mobilePackages.size() > 0)) {
            LinearLayout tabButtonsLayout = new LinearLayout(context);
            LinearLayout.LayoutParams tabButtonsParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams buttonParams;
            // Id 6 is the anchor that the later BELOW rules on the logo and title refer to.
            tabButtonsLayout.setId(6);
            tabButtonsLayout.setLayoutParams(tabButtonsParams);
            tabButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            tabButtonsLayout.setPadding(0, Utils.dpToPx(context, 3f), 0, 0);

            // Both buttons share these params: a base width of 10 px and a weight of 10 each, so
            // they split the bar's width equally.
            buttonParams = new LinearLayout.LayoutParams(10, ViewGroup.LayoutParams.MATCH_PARENT, 10f);
            walletButton = new Button(context);
            walletButton.setLayoutParams(buttonParams);
            walletButton.setText(ResourceUtils.getString(getData().getContext(), "wallet"));
            // The wallet tab starts in its inactive look and the mobile tab in its active look.
            // This matches the mobile package being written to the session last below when both
            // lists exist.
            walletButton.setBackgroundDrawable(createStateDrawable("notactive_left", "press_left"));
            walletButton.setTextColor(Color.BLACK);
            walletButton.setShadowLayer(1, 0, 1, Color.WHITE);
            walletButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            walletButton.setId(198001509);
            walletButton.setOnClickListener(walletClickListener);

            mobileButton = new Button(context);
            mobileButton.setLayoutParams(buttonParams);
            mobileButton.setText(ResourceUtils.getString(getData().getContext(), "mobile"));
            mobileButton.setBackgroundDrawable(createStateDrawable("active_right", "press_right"));
            mobileButton.setTextColor(Color.BLACK);
            mobileButton.setShadowLayer(1, 0, 1, Color.WHITE);
            mobileButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mobileButton.setId(198001508);
            mobileButton.setOnClickListener(mobileClickListener);

            // The wallet row starts hidden, so with both tabs only the mobile dropdown row is
            // visible at first.
            walletDropdownView.setVisibility(View.GONE);
            tabButtonsLayout.addView(walletButton);
            tabButtonsLayout.addView(mobileButton);
            containerLayout.addView(tabButtonsLayout);
        } else {
            // Title fallback order is the request's product name, then the service name, then the
            // app_name resource.
            String title = getData().getPurchaseRequest().getProductName();
            if (title == null) {
                if (getData().getServiceInfo().getName() == null) {
                    title = ResourceUtils.getString(context, "app_name");
                } else {
                    title = getData().getServiceInfo().getName();
                }
            }
            dialog.setTitle(title);
        }

        ImageView logo = new ImageView(context);
        // If reading right_to_left fails, the catch logs the failure and falls back to a
        // left-to-right layout.
        try {
            rightToLeft = "true".equalsIgnoreCase(ResourceUtils.getString(context, "right_to_left"));
        } catch (Exception ex) {
            Logger.debug("There is no right_to_left string in resources. Set false.",
                    "ShowProductsOperation");
            Logger.error(ex.getMessage(), "ShowProductsOperation");
            rightToLeft = false;
        }

        sdkVersion = Build.VERSION.SDK_INT;
        RelativeLayout.LayoutParams logoContainerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each list's last package is the default choice. When both lists have packages, the
        // mobile one is written to the session second, so getPackageInfo() below gives the mobile
        // price and type.
        if (walletPackages.size() > 0) {
            selectedWalletPackage = getData().getServiceInfo().getWalletPackages().get(
                    getData().getServiceInfo().getWalletPackages().size() - 1);
            getData().setPackageInfo(selectedWalletPackage);
        }

        if (mobilePackages.size() > 0) {
            selectedMobilePackage = getData().getServiceInfo().getPackages().get(
                    getData().getServiceInfo().getPackages().size() - 1);
            getData().setPackageInfo(selectedMobilePackage);
        }

        // Pre-Honeycomb right-to-left layouts use a bundled Arabic font and styled text
        if ((sdkVersion < Build.VERSION_CODES.HONEYCOMB) && rightToLeft) {
            // The font is also handed to TextFormatter, which formats the title, billing text and
            // dropdown rows on this path.
            droidSansTypeFace = FontLoader.loadFont(context, "DroidSansArabic.ttf");
            TextFormatter.setTypeface(droidSansTypeFace);
            // One params variable is rebuilt three times. First it pins the logo to the top right
            // below the tab bar, then it places the title to the logo's left, then it places the
            // billing text under the title.
            logoContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            logoContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            logoContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            logoContainerLayoutParams.addRule(RelativeLayout.BELOW, 6);
            logoContainerLayoutParams.setMargins(Utils.dpToPx(context, 10f), Utils
                    .dpToPx(context, 10f), 0, 0);
            logo.setLayoutParams(logoContainerLayoutParams);
            logo.setId(4);
            logo.setImageDrawable(ResourceUtils.getDrawable(context, "centili"));
            logoContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            logoContainerLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 4);
            logoContainerLayoutParams.addRule(RelativeLayout.LEFT_OF, 4);
            logoContainerLayoutParams.addRule(RelativeLayout.BELOW, 6);
            logoContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleView.setLayoutParams(logoContainerLayoutParams);
            titleView.setTypeface(droidSansTypeFace);
            titleView.setId(1);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setGravity(Gravity.RIGHT);
            titleView.setTextColor(Color.BLACK);
            titleView.setShadowLayer(1, 0, 1, Color.WHITE);
            // The title is pay_question filled with the formatted price and display currency of
            // the session's current package; on this path TextFormatter also formats the result.
            titleView.setText(TextFormatter.format(String.format(ResourceUtils.getString
                    (context, "pay_question"), formatter.format(getData().getPackageInfo()
                            .getPrice()), getData().getPackageInfo().getDisplayCurrency())));
            logoContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            logoContainerLayoutParams.addRule(RelativeLayout.BELOW, 1);
            logoContainerLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
            logoContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            infoView.setTypeface(droidSansTypeFace);
            infoView.setLayoutParams(logoContainerLayoutParams);
            infoView.setId(3);
            infoView.setGravity(Gravity.RIGHT);
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            infoView.setTextColor(Color.BLACK);
            infoView.setShadowLayer(1, 0, 1, Color.WHITE);
            // The billing text depends on the current package's type: a type of wallet, in any
            // letter case, selects the wallet charging text.
            if (this.getData().getPackageInfo().getType().equalsIgnoreCase
                    ("wallet")) {
                infoView.setText(TextFormatter.format(ResourceUtils.getString(getData().getContext(),
                        "payment_bill_charging_info_wallet")));
            } else {
                infoView.setText(TextFormatter.format(ResourceUtils.getString(getData().getContext(),
                        "payment_bill_charging_info")));
            }
        } else {
            // On other layouts the logo sits below the tab bar. The title uses
            // logoContainerLayoutParams, whose side rules are added at the end depending on
            // rightToLeft.
            RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            logoParams.setMargins(0, Utils.dpToPx(context, 10f), Utils
                    .dpToPx(context, 10f), 0);
            logo.setLayoutParams(logoParams);
            logo.setId(4);
            // The rule is added after setLayoutParams and still takes effect, because the logo
            // holds this same params object; the side rules added further down rely on the same
            // sharing.
            logoParams.addRule(RelativeLayout.BELOW, 6);
            logo.setImageDrawable(ResourceUtils.getDrawable(context, "centili"));
            logoContainerLayoutParams.addRule(RelativeLayout.BELOW, 6);
            titleView.setLayoutParams(logoContainerLayoutParams);
            titleView.setId(1);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTextColor(Color.BLACK);
            titleView.setShadowLayer(1, 0, 1, Color.WHITE);
            // Same pay_question text as the right-to-left branch, but as a plain string without
            // TextFormatter.
            titleView.setText(String.format(ResourceUtils.getString
                    (context, "pay_question"), formatter.format(getData()
                    .getPackageInfo().getPrice()), getData().getPackageInfo().getDisplayCurrency
                    ()));
            RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            infoParams.addRule(RelativeLayout.BELOW, 1);
            infoView.setTypeface(droidSansTypeFace);
            infoView.setLayoutParams(infoParams);
            infoView.setId(3);
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            infoView.setTextColor(Color.BLACK);
            infoView.setShadowLayer(1, 0, 1, Color.WHITE);

            if (this.getData().getPackageInfo().getType().equalsIgnoreCase
                    ("wallet")) {
                infoView.setText(ResourceUtils.getString(getData().getContext(),
                        "payment_bill_charging_info_wallet"));
            } else {
                infoView.setText(ResourceUtils.getString(getData().getContext(),
                        "payment_bill_charging_info"));
            }
            // Right-to-left mirrors the layout: the logo is at the right edge and the title and
            // billing text are to its left. Otherwise the logo is at the left and the text is to
            // its right.
            if (rightToLeft) {
                logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                logoParams.setMargins(Utils.dpToPx(context, 10f), Utils
                        .dpToPx(context, 10f), 0, 0);
                logoContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                infoParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
                infoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                logoContainerLayoutParams.addRule(RelativeLayout.LEFT_OF, 4);
            } else {
                logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                logoContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                infoParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
                infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                logoContainerLayoutParams.addRule(RelativeLayout.RIGHT_OF, 4);
            }
        }

        // A dropdown row appears only for a list with more than one package. With a single package
        // there is nothing to choose, and the selection made above stands.
        if (this.getData().getServiceInfo().getWalletPackages().size() > 1) {
            // The empty state array is added last because it matches any state and
            // StateListDrawable uses the first entry that matches; placed earlier, it would hide
            // the pressed image.
            int[] pressedState = {android.R.attr.state_pressed};
            int[] normalState = {-android.R.attr.state_pressed};
            StateListDrawable paymentDropdown = new StateListDrawable();
            if (rightToLeft) {
                paymentDropdown.addState(normalState, ResourceUtils.getDrawable(context,
                        "dropdown_rtl"));
                paymentDropdown.addState(pressedState, ResourceUtils.getDrawable(context,
                        "dropdown_pressed_rtl"));
                paymentDropdown.addState(new int[]{}, ResourceUtils.getDrawable(context,
                        "dropdown_rtl"));
            } else {
                paymentDropdown.addState(normalState, ResourceUtils.getDrawable(context, "dropdown"));
                paymentDropdown.addState(pressedState, ResourceUtils.getDrawable(context,
                        "dropdown_pressed"));
                paymentDropdown.addState(new int[]{}, ResourceUtils.getDrawable(context, "dropdown"));
            }

            if ((sdkVersion < Build.VERSION_CODES.HONEYCOMB) && rightToLeft) {
                walletDropdownView.setTypeface(droidSansTypeFace);
                walletDropdownView.setGravity(Gravity.RIGHT);
                // The row shows purchase_dropdown_item filled with the amount, unit, formatted
                // price and display currency of the selected package, which at first is the list's
                // last package.
                walletDropdownView.setText(TextFormatter.format(String.format(ResourceUtils.getString
                                (context, "purchase_dropdown_item"),
                        selectedWalletPackage.getAmount().toString(),
                        selectedWalletPackage.getUnit(),
                        formatter.format(selectedWalletPackage.getPrice()),
                        selectedWalletPackage.getDisplayCurrency())));
            } else {
                walletDropdownView.setGravity(Gravity.CENTER_VERTICAL);
                walletDropdownView.setText(String.format(ResourceUtils.getString
                                (context, "purchase_dropdown_item"),
                        selectedWalletPackage.getAmount().toString(),
                        selectedWalletPackage.getUnit(),
                        formatter.format(selectedWalletPackage.getPrice()),
                        selectedWalletPackage.getDisplayCurrency()));
            }
            LinearLayout.LayoutParams walletDropdownLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top margin of 15 dp and bottom margin of 5 dp separate the row from the billing
            // text above and the buttons below.
            walletDropdownLayoutParams.setMargins(0, Utils.dpToPx(context, 15f), 0, Utils.dpToPx(context, 5));
            walletDropdownView.setBackgroundDrawable(paymentDropdown);
            walletDropdownView.setLayoutParams(walletDropdownLayoutParams);
            // Both dropdown rows use id 2; no layout rule in this dialog refers to that id.
            walletDropdownView.setId(2);
            walletDropdownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            walletDropdownView.setTextColor(Color.BLACK);
            walletDropdownView.setSingleLine(true);
            // Single-line marquee ellipsizing keeps a long package description on one row.
            walletDropdownView.setEllipsize(TruncateAt.MARQUEE);
            walletDropdownView.setShadowLayer(1, 0, 1, Color.WHITE);
            // A click builds and shows the wallet package list.
            walletDropdownView.setOnClickListener(new
                    WalletDropdownClickListener(this));
            mainContainer.addView(walletDropdownView);
        }
        // Mirrors the wallet block, but a click opens the mobile package list through
        // MobileDropdownClickListener.
        if (this.getData().getServiceInfo().getPackages().size() > 1) {
            int[] pressedState = {android.R.attr.state_pressed};
            int[] normalState = {-android.R.attr.state_pressed};
            StateListDrawable paymentDropdown = new StateListDrawable();

            if (rightToLeft) {
                paymentDropdown.addState(normalState, ResourceUtils.getDrawable(context,
                        "dropdown_rtl"));
                paymentDropdown.addState(pressedState, ResourceUtils.getDrawable(context,
                        "dropdown_pressed_rtl"));
                paymentDropdown.addState(new int[]{}, ResourceUtils.getDrawable(context,
                        "dropdown_rtl"));
            } else {
                paymentDropdown.addState(normalState, ResourceUtils.getDrawable(context,
                        "dropdown"));
                paymentDropdown.addState(pressedState, ResourceUtils.getDrawable(context,
                        "dropdown_pressed"));
                paymentDropdown.addState(new int[]{}, ResourceUtils.getDrawable(context,
                        "dropdown"));
            }

            // Uses the same pre-Honeycomb right-to-left test as the wallet row, so both rows and
            // their list dialogs are formatted the same way.
            if ((sdkVersion < Build.VERSION_CODES.HONEYCOMB) && rightToLeft) {
                mobileDropdownView.setTypeface(droidSansTypeFace);
                mobileDropdownView.setGravity(Gravity.RIGHT);
                mobileDropdownView.setText(TextFormatter.format(String.format(ResourceUtils.getString
                                (context, "purchase_dropdown_item"),
                        selectedMobilePackage.getAmount().toString(),
                        selectedMobilePackage.getUnit(),
                        formatter.format(selectedMobilePackage.getPrice()), selectedMobilePackage
                                .getDisplayCurrency())));
            } else {
                mobileDropdownView.setGravity(Gravity.CENTER_VERTICAL);
                mobileDropdownView.setText(String.format(ResourceUtils.getString
                                (context, "purchase_dropdown_item"),
                        selectedMobilePackage.getAmount().toString(),
                        selectedMobilePackage.getUnit(),
                        formatter.format(selectedMobilePackage.getPrice()),
                        selectedMobilePackage.getDisplayCurrency()));
            }
            LinearLayout.LayoutParams mobileDropdownLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mobileDropdownLayoutParams.setMargins(0, Utils.dpToPx(context, 15f),
                    0, Utils.dpToPx(context, 5));
            mobileDropdownView.setBackgroundDrawable(paymentDropdown);
            mobileDropdownView.setLayoutParams(mobileDropdownLayoutParams);
            mobileDropdownView.setId(2);
            mobileDropdownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mobileDropdownView.setTextColor(Color.BLACK);
            mobileDropdownView.setSingleLine(true);
            mobileDropdownView.setEllipsize(TruncateAt.MARQUEE);
            mobileDropdownView.setShadowLayer(1, 0, 1, Color.WHITE);
            mobileDropdownView.setOnClickListener(new
                    MobileDropdownClickListener(this));
            // When both lists have several packages, both rows are added here, and the wallet row
            // stays hidden from the tab setup above.
            mainContainer.addView(mobileDropdownView);
        }

        // Pay and Cancel listeners receive this dialog as well as the operation.
        dialog.setView(mainContainer);
        dialog.setPositiveButton(ResourceUtils.getString(context, "pay"), new
                PayButtonClickListener(this, dialog));
        dialog.setNegativeButton(ResourceUtils.getString(context, "cancel"),
                new CancelButtonClickListener(this, dialog));
        // The Info button appears only when the request has non-empty info text.
        if (!TextUtils.isEmpty(getData().getPurchaseRequest().getInfo())) {
            dialog.setNeutralButton(ResourceUtils.getString(context, "info"), new
                    InfoButtonClickListener(this));
        }

        // Back on the payment dialog goes to ProductsBackCancelListener with the operation only.
        dialog.setOnCancelListener(new ProductsBackCancelListener(this));
        // Web, email, phone and map text in the billing info becomes clickable.
        Linkify.addLinks(infoView, Linkify.ALL);
        // The three views are added last, after their ids and layout rules are set.
        containerLayout.addView(logo);
        containerLayout.addView(titleView);
        containerLayout.addView(infoView);
        return dialog;
    }

    /**
     * Shows the request's info text with only a close button.
     */
    final Dialog buildInfoDialog() {
        final AppDialog dialog = new AppDialog(getData().getContext());
        dialog.setMessage(getData().getPurchaseRequest().getInfo());
        dialog.setNegativeButton(ResourceUtils.getString(getData().getContext(), "cancel"),
                new CloseButtonClickListener(this,
                        dialog));
        // Back on the info dialog is routed through DialogCancelListener, and the close button
        // through CloseButtonClickListener bound to this dialog.
        dialog.setOnCancelListener(new DialogCancelListener(this));
        return dialog;
    }

    /**
     * Builds one row per wallet package in list order, so a clicked row's position is that
     * package's index in walletPackages. It reads sdkVersion, rightToLeft and the lists stored by
     * buildPaymentDialog(), so it must run after that call. On the pre-Honeycomb right-to-left
     * path, rows are formatted with TextFormatter and the typeface-aware item listener is used.
     */
    final ListDialog buildWalletDropdownDialog() {
        ListDialog dialog = new ListDialog(getData().getContext());
        List<CharSequence> items = new ArrayList<CharSequence>();
        if ((sdkVersion < Build.VERSION_CODES.HONEYCOMB) && rightToLeft) {
            for (Iterator<AndroidPackageInfoDTO> it = walletPackages.iterator(); it.hasNext(); ) {
                AndroidPackageInfoDTO packageInfo = it.next();
                items.add(TextFormatter.format(String.format(ResourceUtils.getString
                                (getData().getContext(), "purchase_dropdown_item"),
                        packageInfo.getAmount().toString(),
                        packageInfo.getUnit(),
                        formatter.format(packageInfo.getPrice()),
                        packageInfo.getDisplayCurrency())));
            }
        } else {
            for (Iterator<AndroidPackageInfoDTO> it = walletPackages.iterator(); it.hasNext(); ) {
                AndroidPackageInfoDTO packageInfo = it.next();
                items.add(String.format(ResourceUtils.getString(getData().getContext(),
                                "purchase_dropdown_item"), packageInfo.getAmount()
                                .toString(), packageInfo.getUnit(),
                        formatter.format(packageInfo.getPrice()),
                        packageInfo.getDisplayCurrency()));
            }
        }

        // The item listener is chosen with the same test as the row formatting above, so each
        // listener receives rows in the format it expects.
        if ((sdkVersion < Build.VERSION_CODES.HONEYCOMB) && rightToLeft) {
            dialog.setItems(items, new WalletTypefaceItemClickListener(this));
        } else {
            dialog.setItems(items, new WalletItemClickListener(this));
        }
        // Backing out of the list goes to DropdownCancelListener, which the mobile list shares.
        dialog.setOnCancelListener(new DropdownCancelListener(this));
        return dialog;
    }

    /**
     * Works like the wallet builder but iterates mobilePackages and attaches the mobile item
     * listeners; row positions match indexes in mobilePackages.
     */
    final ListDialog buildMobileDropdownDialog() {
        ListDialog dialog = new ListDialog(getData().getContext());
        List<CharSequence> items = new ArrayList<CharSequence>();

        if ((sdkVersion < Build.VERSION_CODES.HONEYCOMB) && rightToLeft) {
            for (Iterator<AndroidPackageInfoDTO> it = mobilePackages.iterator(); it.hasNext(); ) {
                AndroidPackageInfoDTO packageInfo = it.next();
                items
                        .add(TextFormatter.format(String.format(ResourceUtils.getString
                                (getData().getContext(), "purchase_dropdown_item"),
                                packageInfo.getAmount().toString(), packageInfo
                                        .getUnit(), formatter.format(packageInfo.getPrice()),
                                packageInfo.getDisplayCurrency())));
            }
        } else {
            for (Iterator<AndroidPackageInfoDTO> it = mobilePackages.iterator(); it.hasNext(); ) {
                AndroidPackageInfoDTO packageInfo = it.next();
                items.add(String.format(ResourceUtils.getString
                                (getData().getContext(), "purchase_dropdown_item"),
                        packageInfo.getAmount().toString(), packageInfo.getUnit
                                (), formatter.format(packageInfo.getPrice()),
                        packageInfo.getDisplayCurrency()));
            }
        }
        if ((sdkVersion < Build.VERSION_CODES.HONEYCOMB) && rightToLeft) {
            dialog.setItems(items, new
                    MobileTypefaceItemClickListener(this));
        } else {
            dialog.setItems(items, new
                    MobileItemClickListener(this));
        }
        dialog.setOnCancelListener(new DropdownCancelListener(this));
        return dialog;
    }

    /**
     * Makes a button background from two named drawables: normalName when not pressed, pressedName
     * when pressed, and normalName again, fetched with false as the last argument, as the
     * catch-all entry. It reads the context field, so it works only after buildPaymentDialog() has
     * set that field.
     */
    final StateListDrawable createStateDrawable(String normalName, String pressedName) {
        int[] pressedState = {android.R.attr.state_pressed};
        int[] normalState = {-android.R.attr.state_pressed};
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(normalState, ResourceUtils.getStateDrawable(context, normalName, true));
        stateListDrawable.addState(pressedState, ResourceUtils.getStateDrawable(context, pressedName, true));
        stateListDrawable.addState(new int[]{}, ResourceUtils.getStateDrawable(context, normalName, false));
        return stateListDrawable;
    }

    @Override
    public void stop() {
    }

    /**
     * Dismisses every dialog still reachable, list dialogs first, then the payment and info
     * dialogs, clearing and dropping each reference. It then nulls titleView and both dropdown
     * views, so buildPaymentDialog() must not be called afterwards.
     */
    @Override
    public void destroy() {
        Logger.debug("Destroying.", "ShowProductsOperation");

        if (mobileDropdownDialogRef != null && mobileDropdownDialogRef.get() != null) {
            mobileDropdownDialogRef.get().dismiss();
            mobileDropdownDialogRef.clear();
            mobileDropdownDialogRef = null;
        }

        if (walletDropdownDialogRef != null && walletDropdownDialogRef.get() != null) {
            walletDropdownDialogRef.get().dismiss();
            walletDropdownDialogRef.clear();
            walletDropdownDialogRef = null;
        }

        if (dialogRef != null && dialogRef.get() != null) {
            dialogRef.get().dismiss();
            dialogRef.clear();
            dialogRef = null;
        }

        if (infoDialogRef != null && infoDialogRef.get() != null) {
            infoDialogRef.get().dismiss();
            infoDialogRef.clear();
            infoDialogRef = null;
        }

        titleView = null;
        walletDropdownView = null;
        mobileDropdownView = null;
    }

    @Override
    public void pause() {
        Logger.debug("Pausing", "ShowProductsOperation");
    }

    @Override
    public void resume() {
        Logger.debug("Resuming", "ShowProductsOperation");
        // Hiding and then showing the payment dialog brings it back to the front after a resume;
        // this happens only once run() has set dialogShown.
        if (dialogShown && (dialogRef != null)) {
            dialogRef.get().hide();
            dialogRef.get().show();
        }
    }

    @Override
    public void recreate() {
        Logger.debug("Recreating.", "ShowProductsOperation");
    }

    @Override
    public void run() {
        Logger.debug("Starting operation ...", "ShowProductsOperation");
        // Requires service info with at least one wallet or mobile package. Otherwise only a debug
        // line is logged, no dialog is shown and the listener gets no signal.
        if (this.getData().getServiceInfo() != null
                && getData().getServiceInfo().getWalletPackages().size() + getData()
                .getServiceInfo().getPackages().size() > 0) {
            // dialogShown is set together with creating the dialog, which resume() checks later.
            this.dialogRef = new WeakReference<>(this.buildPaymentDialog());
            dialogShown = true;
            this.dialogRef.get().show();
        } else {
            Logger.debug(
                    "Imposible state. There is no mobile nor wallet packages",
                    "ShowProductsOperation");

        }
    }

}
