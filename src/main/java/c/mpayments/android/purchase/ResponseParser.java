/*
 * Converts JSON strings from the payment API into DTOs. Each public parse method returns null for
 * a null or empty string and throws JSONException on malformed JSON; all but parseTransaction also
 * throw when a required key is absent. Otherwise each builds a fresh DTO and copies only the keys
 * that are present. parseServiceInfo picks the price list for the device's MCC and MNC from a tree
 * of countries and operators, parsePackages splits and sorts packages with PackageComparator, and
 * the private parsePackage and parseInterval helpers build the per-item DTOs those methods
 * collect.
 */
package c.mpayments.android.purchase;

import android.text.TextUtils;

import c.mpayments.android.dto.AndroidInstructionDTO;
import c.mpayments.android.dto.AndroidIntervalInfoDTO;
import c.mpayments.android.dto.AndroidPackageInfoDTO;
import c.mpayments.android.dto.AndroidServiceInfoDTO;
import c.mpayments.android.dto.AndroidSubscriptionInfoDTO;
import c.mpayments.android.dto.AndroidTransactionInfoDTO;
import c.mpayments.android.util.ApiConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

	/**
	 * Returns null for a null object, otherwise a DTO with whatever keys exist. Numeric keys and
	 * most string keys are skipped when JSON null, but unit, currency, billingType, keyword and
	 * lowercase shortcode are read whenever the key is present, so a JSON null there is read
	 * through getString as well.
	 */
	private static AndroidPackageInfoDTO parsePackage(JSONObject json) throws JSONException {
		AndroidPackageInfoDTO result = null;
		if ( json != null ) {
			result = new AndroidPackageInfoDTO();
			if(json.has("id") && !json.isNull("id")){
				result.setId( json.getInt("id") );
			}
			if(json.has("unit")) {
				result.setUnit(json.getString("unit"));
			}
			if(json.has("amount") && !json.isNull("amount") ){
				result.setAmount( json.getInt("amount") );
			}
			if(json.has("price") && !json.isNull("price") ){
				result.setPrice( json.getDouble("price") );
			}
			if(json.has("currency")) {
				result.setCurrency(json.getString("currency"));
			}
			if(json.has("billingType")){
				result.setBillingType( json.getString("billingType"));
			}
			if(json.has("keyword")){
				result.setKeyword(json.getString("keyword"));
			}
			if(json.has("shortcode")){
				result.setShortCode(json.getString("shortcode"));
			}
			// When both spellings are present, camel-case shortCode is read second and wins unless
			// it is JSON null.
			if(json.has("shortCode") && ! json.isNull("shortCode")){
				result.setShortCode(json.getString("shortCode"));
			}
			if(json.has("operatorCode") && ! json.isNull("operatorCode")){
				result.setOperatorCode(json.getString("operatorCode"));
			}
			if(json.has("operatorName") && ! json.isNull("operatorName")){
				result.setOperatorName(json.getString("operatorName"));
			}
			if(json.has("currencySign") && ! json.isNull("currencySign")){
				result.setCurrencySymbol(json.getString("currencySign"));
			}
			// Lowercasing with Locale.US keeps the "wallet" comparison in parsePackages
			// independent of the device locale, so "WALLET" and "Wallet" both match.
			if(json.has("type") && ! json.isNull("type")){
				result.setType(json.getString("type").toLowerCase(Locale.US));
			}
			else{
				result.setType("mobile"); //by default it is mobile type.
			}
			if(json.has("country") && ! json.isNull("country")){
				result.setCountry(json.getString("country"));
			}
		}
		return result;
	}

	/**
	 * Returns null for a null object; id and price are skipped when JSON null, while interval is
	 * read whenever present.
	 */
	private static AndroidIntervalInfoDTO parseInterval(JSONObject json) throws JSONException {
		AndroidIntervalInfoDTO result = null;
		if ( json != null ) {
			result = new AndroidIntervalInfoDTO();
			if(json.has("id") && !json.isNull("id")){
				result.setId( json.getInt("id") );
			}
			if(json.has("interval")) {
				result.setInterval(json.getString("interval"));
			}
			if(json.has("price") && !json.isNull("price")){
				result.setPrice( json.getDouble("price") );
			}
		}
		return result;
	}

	/**
	 * Walks countries, then each country's mccs; on a case-insensitive MCC match it walks that
	 * country's mnos and their mncs. The first operator whose MNC matches supplies the service and
	 * merchant names and its prices, and the method returns at once with
	 * STATUS_OPERATOR_SUPPORTED. Example: mcc "001" listed but no operator under it lists mnc "02"
	 * gives STATUS_OPERATOR_NOT_SUPPORTED, and no country listing "001" gives
	 * STATUS_COUNTRY_NOT_SUPPORTED.
	 */
	public static AndroidServiceInfoDTO parseServiceInfo(String json, String mcc, String mnc) throws JSONException {
		AndroidServiceInfoDTO result = null;
		if(!TextUtils.isEmpty(json)){
			JSONObject parser = new JSONObject(json);
			result = new AndroidServiceInfoDTO();
			// Set as soon as any country lists the MCC, so the fallthrough can tell an unsupported
			// operator from an unsupported country.
			boolean operatorValid = false;
			// Both keys are required; beyond them every country needs mccs, a matched country
			// needs mnos, and each operator there needs mncs, or getJSONArray throws.
			if ( !parser.has("countries") || !parser.has("apiKey") ) {
				throw new JSONException("Bad JSON format");
			}
			JSONArray networks = parser.getJSONArray("countries");
			result.setApiKey(parser.getString("apiKey"));
			for ( int i = 0;i < networks.length(); i++ ){
				JSONObject network = networks.getJSONObject(i);
				JSONArray mccs = network.getJSONArray("mccs");
				for ( int j = 0; j < mccs.length(); j++ ) {
					// equalsIgnoreCase returns false for a null mcc, so a null MCC always ends as
					// STATUS_COUNTRY_NOT_SUPPORTED.
					if ( mccs.getString(j).equalsIgnoreCase(mcc) ) {
						operatorValid = true;
						JSONArray operators = network.getJSONArray("mnos");
						for ( int k = 0; k < operators.length(); k++ ){
							JSONObject operator = operators.getJSONObject(k);
							JSONArray mncs = operator.getJSONArray("mncs");
							for ( int l = 0; l < mncs.length(); l++ ) {
								if ( mncs.getString(l).equalsIgnoreCase(mnc) ) {
									if ( parser.has("serviceName")) {
										result.setName(parser.getString("serviceName"));
									}
									if ( parser.has("merchantName")) {
										result.setMerchant(parser.getString("merchantName"));
									}
									JSONArray packages = operator.getJSONArray("prices");
									// Every price goes into the first list in server order,
									// neither sorted nor split by type; the wallet list is set
									// empty here, unlike in parsePackages.
									List<AndroidPackageInfoDTO> recurrent = new ArrayList<AndroidPackageInfoDTO>();
									List<AndroidPackageInfoDTO> discrete = new ArrayList<AndroidPackageInfoDTO>();
									for ( int m = 0; m < packages.length(); m++ ){
										recurrent.add(ResponseParser.parsePackage(packages.getJSONObject(m)));
									}
									result.setPackages(recurrent);
									result.setWalletPackages(discrete);
									result.setStatus(ApiConstants.STATUS_OPERATOR_SUPPORTED);
									return result;
								}
							}
						}
					}
				}
			}
			if ( operatorValid ) {
				result.setStatus(ApiConstants.STATUS_OPERATOR_NOT_SUPPORTED);
			}
			else {
				result.setStatus(ApiConstants.STATUS_COUNTRY_NOT_SUPPORTED);
			}
		}
		return result;
	}

	/**
	 * Requires status; without a packages key neither package list is set, so both stay at
	 * whatever the new DTO holds.
	 */
	public static AndroidServiceInfoDTO parsePackages(String json) throws JSONException {
		AndroidServiceInfoDTO result = null;
		if(!TextUtils.isEmpty(json)){
			JSONObject parser = new JSONObject(json);
			result = new AndroidServiceInfoDTO();
			if ( !parser.has("status") ) {
				throw new JSONException("Bad JSON format");
			}
			result.setStatus(parser.getString("status"));
			// Any status other than STATUS_OK returns right away with only the status filled in.
			if ( !result.getStatus().equals(ApiConstants.STATUS_OK) ) {
				return result;
			}
			PackageComparator byPrice = new PackageComparator();
			if ( parser.has("name")) {
				result.setName(parser.getString("name"));
			}
			if ( parser.has("item")) {
				result.setItem(parser.getString("item"));
			}
			if ( parser.has("description")) {
				result.setDescription(parser.getString("description"));
			}
			if ( parser.has("merchant")) {
				result.setMerchant(parser.getString("merchant"));
			}
			if ( parser.has("support")) {
				result.setSupport(parser.getString("support"));
			}
			if ( parser.has("uuid")) {
				result.setUuid(parser.getString("uuid"));
			}
			if(parser.has("packages")){
				JSONArray packageArray = parser.getJSONArray("packages" );
				List<AndroidPackageInfoDTO> packages = new ArrayList<AndroidPackageInfoDTO>();
				List<AndroidPackageInfoDTO> discretePackages = new ArrayList<AndroidPackageInfoDTO>();
				for ( int i = 0; i < packageArray.length(); i++ ){
					final AndroidPackageInfoDTO packageInfo = ResponseParser.parsePackage(packageArray.getJSONObject(i));
					// getJSONObject throws rather than returning null and parsePackage always sets
					// a type, so packageInfo and its type are never null here.
					if("wallet".equals(packageInfo.getType())){// wallet packages are kept in a separate list.
						discretePackages.add(packageInfo);
					} else {
						packages.add(packageInfo);
					}
				}
				// Both lists are sorted after splitting, so each one is ordered by
				// PackageComparator on its own.
				Collections.sort(packages, byPrice);
				Collections.sort(discretePackages, byPrice);
				result.setPackages(packages);
				result.setWalletPackages(discretePackages);
			}
		}
		return result;
	}

	/**
	 * Works like parsePackages but for subscriptions: a status other than STATUS_SUCCESS returns
	 * with only the status set, otherwise top-level fields and each intervals entry are copied in
	 * server order, unsorted.
	 */
	public static AndroidSubscriptionInfoDTO parseSubscription(String json) throws JSONException {
		AndroidSubscriptionInfoDTO result = null;
		if(!TextUtils.isEmpty(json)){
			JSONObject parser = new JSONObject(json);
			result = new AndroidSubscriptionInfoDTO();
			if ( !parser.has("status") ) {
				throw new JSONException("Bad JSON format");
			}
			result.setStatus(parser.getString("status"));
			if ( !result.getStatus().equals(ApiConstants.STATUS_SUCCESS) ) {
				return result;
			}
			if ( parser.has("name")) {
				result.setName(parser.getString("name"));
			}
			if ( parser.has("currency")) {
				result.setCurrency(parser.getString("currency"));
			}
			if ( parser.has("item")) {
				result.setItem(parser.getString("item"));
			}
			if ( parser.has("merchant")) {
				result.setMerchant(parser.getString("merchant"));
			}
			if ( parser.has("support")) {
				result.setSupport(parser.getString("support"));
			}
			if ( parser.has("uuid")) {
				result.setUuid(parser.getString("uuid"));
			}
			if(parser.has("intervals")){
				JSONArray intervals = parser.getJSONArray("intervals" );
				List<AndroidIntervalInfoDTO> recurrentPackages = new ArrayList<AndroidIntervalInfoDTO>();
				// setIntervals is only called inside the loop, so an empty intervals array leaves
				// the intervals unset.
				for ( int i = 0; i < intervals.length(); i++ ){
					recurrentPackages.add(ResponseParser.parseInterval(intervals.getJSONObject(i)));
					result.setIntervals(recurrentPackages);
				}
			}
		}
		return result;
	}

	/**
	 * Requires no key at all, so an object with none of these keys yields an empty DTO instead of
	 * an exception. Keys are read in lowercase form, transactionid and clientid.
	 */
	public static AndroidInstructionDTO parseTransaction(String json) throws JSONException {
		AndroidInstructionDTO result = null;
		if(!TextUtils.isEmpty(json)){
			JSONObject parser = new JSONObject(json);
			result = new AndroidInstructionDTO();
			if ( parser.has("status")) {
				result.setStatus(parser.getString("status"));
			}
			if ( parser.has("errorMessage")) {
				result.setErrorMessage(parser.getString("errorMessage"));
			}
			if ( parser.has("transactionid")) {
				result.setTransactionId(parser.getString("transactionid"));
			}
			if ( parser.has("clientid")) {
				result.setClientId(parser.getString("clientid"));
			}
			if ( parser.has("urlRedirect")) {
				result.setRedirectUrl(parser.getString("urlRedirect"));
			}
			if ( parser.has("params")) {
				result.setParams(parser.getString("params"));
			}
		}
		return result;
	}

	public static AndroidTransactionInfoDTO parseSessionResponse(String json) throws JSONException {
		AndroidTransactionInfoDTO result = null;
		if(!TextUtils.isEmpty(json)){
			JSONObject parser = new JSONObject(json);
			result = new AndroidTransactionInfoDTO();
			// After this test status is known to exist, so the following has check always passes.
			// Keys use different casing from parseTransaction, such as transactionId and apikey,
			// and only shortCode and mtShortCode are skipped when JSON null.
			if ( !parser.has("status" ) ) {
				throw new JSONException("Bad JSON format");
			}
			if ( parser.has("status")) {
				result.setStatus(parser.getString("status"));
			}
			if ( parser.has("message")) {
				result.setMessage(parser.getString("message"));
			}
			if ( parser.has("sessionStatus")) {
				result.setSessionStatus(parser.getString("sessionStatus"));
			}
			if ( parser.has("mcc")) {
				result.setMcc(parser.getString("mcc"));
			}
			if ( parser.has("mnc")) {
				result.setMnc(parser.getString("mnc"));
			}
			if ( parser.has("transactionId")) {
				result.setTransactionId(parser.getString("transactionId"));
			}
			if ( parser.has("apikey")) {
				result.setApiKey(parser.getString("apikey"));
			}
			if ( parser.has("action")) {
				result.setAction(parser.getString("action"));
			}
			if ( parser.has("shortCode") && !parser.isNull("shortCode") ) {
				result.setShortCode(parser.getString("shortCode"));
			}
			if (parser.has("mtShortCode") && !parser.isNull("mtShortCode") ) {
				result.setMtShortCode(parser.getString("mtShortCode"));
			}
			if ( parser.has("smsBody")) {
				result.setSmsBody(parser.getString("smsBody"));
			}
			if ( parser.has("urlRedirect")) {
				result.setUrlRedirect(parser.getString("urlRedirect"));
			}
		}
		return result;
	}

	/**
	 * Reads the same keys as parseTransaction into the same DTO type, but throws when status is
	 * missing.
	 */
	public static AndroidInstructionDTO parsePaymentStatus(String json) throws JSONException {
		AndroidInstructionDTO result = null;
		if(!TextUtils.isEmpty(json)){
			JSONObject parser = new JSONObject(json);
			result = new AndroidInstructionDTO();
			if ( !parser.has("status") ) {
				throw new JSONException("Bad JSON format");
			}
			result.setStatus(parser.getString("status"));
			if ( parser.has("errorMessage")) {
				result.setErrorMessage(parser.getString("errorMessage"));
			}
			if ( parser.has("transactionid")) {
				result.setTransactionId(parser.getString("transactionid"));
			}
			if ( parser.has("clientid")) {
				result.setClientId(parser.getString("clientid"));
			}
			if ( parser.has("urlRedirect")) {
				result.setRedirectUrl(parser.getString("urlRedirect"));
			}
			if ( parser.has("params")) {
				result.setParams(parser.getString("params"));
			}
		}
		return result;
	}

}
