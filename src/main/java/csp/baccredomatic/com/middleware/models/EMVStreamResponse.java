/*
 * Holds the payment service's answer to one transaction as plain strings with getters only.
 * Nothing here converts or checks a value, so amounts, dates and codes reach callers exactly as
 * the service wrote them. Middleware reads three fields to build TRN2, the response code,
 * authorization number and ICC host tags, and replaces any null one with an empty string. A fresh
 * instance has every field null, and Middleware sends such an instance's values to the pin pad
 * when the service didn't answer.
 */
package csp.baccredomatic.com.middleware.models;

/**
 * The payment service's answer, read from its JSON by field name; every field is text.
 */
public class EMVStreamResponse {
    /**
     * This is the only field with an underscore. Because the mapping follows field names, renaming
     * any field here, this one included, changes the JSON key it is read from.
     */
    private String application_label;
    private String acqNumber;
    private String addressValidation;
    /**
     * Passed to TRN2 as the authorization number; it is null when the key is absent, and then
     * becomes an empty string there.
     */
    private String authorizationNumber;
    private String avsValidation;
    private String balanceAmount;
    private String cardBrand;
    private String cardHolderName;
    private String cashier;
    private String clientName;
    private String cobrandingCode;
    private String confirmNumber;
    /**
     * Kept apart from responseCode and responseCodeDescription; the class does not relate the two
     * pairs.
     */
    private String detResponseCode;
    private String detResponseCodeDescription;
    private String fraudScore;
    private String giftMessage;
    private String hostDate;
    private String hostTime;
    /**
     * Handed to the pin pad in TRN2 as text, unchanged.
     */
    private String iccHostTags;
    /**
     * The eight inquiry amounts and two inquiry currencies are separate fields, not arrays, so
     * each must come under its own numbered key.
     */
    private String inquiryAmount1;
    private String inquiryAmount2;
    private String inquiryAmount3;
    private String inquiryAmount4;
    private String inquiryAmount5;
    private String inquiryAmount6;
    private String inquiryAmount7;
    private String inquiryAmount8;
    private String inquiryCashPayDate;
    private String inquiryCurrency1;
    private String inquiryCurrency2;
    private String inquiryMinPayDate;
    private String inquiryType;
    private String invoice;
    /**
     * maskedCard and maskedCardNumber are two different keys, and either may be null while the
     * other is set.
     */
    private String maskedCard;
    private String maskedCardNumber;
    private String orderId;
    private String orderNumber;
    private String referenceNumber;
    private String refundsAmount;
    private String refundsTransactions;
    /**
     * Sent to the pin pad in TRN2 whatever its value; neither this class nor Middleware interprets
     * it.
     */
    private String responseCode;
    private String responseCodeDescription;
    /**
     * Amounts and counts here are text, so parsing them, and any rounding, is left to whoever
     * reads them.
     */
    private String salesAmount;
    private String salesTax;
    private String salesTaxDiscount;
    private String salesTip;
    private String salesTransactions;
    private String securityCodeValidation;
    private String systemTraceNumber;
    private String taxDiscount;
    private String till;
    private String transactionId;
    private String zipCodeValidation;
    private String entryMode;
    private String signature;
    private String voucher;
    private String errorDescription;
    /**
     * signature and signatureImage are filled independently; nothing here keeps them consistent.
     */
    private String signatureImage;
    private String accountNumber;
    private String expDate;
    private String discountAmount;
    private String discountPercentage;
    private String transactionType;
    /**
     * The spelling adquirerNumber is part of its JSON key, and acqNumber is a separate field with
     * its own key.
     */
    private String adquirerNumber;
    private String totalAmount;
    private String tip;
    private String tax;
    private String cash;
    private String inputMode;
    /**
     * Flags such as annulled and isInAISCampaign are strings too, so callers compare text, not
     * booleans.
     */
    private String annulled;
    private String isInAISCampaign;
    private String encryptedCard;

    /**
     * Getter names follow the field names, so this one keeps the underscore.
     */
    public String getApplication_label() {
        return application_label;
    }

    public String getAcqNumber() {
        return acqNumber;
    }

    public String getAddressValidation() {
        return addressValidation;
    }

    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    public String getAvsValidation() {
        return avsValidation;
    }

    public String getBalanceAmount() {
        return balanceAmount;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCashier() {
        return cashier;
    }

    public String getClientName() {
        return clientName;
    }

    public String getCobrandingCode() {
        return cobrandingCode;
    }

    public String getConfirmNumber() {
        return confirmNumber;
    }

    public String getDetResponseCode() {
        return detResponseCode;
    }

    public String getDetResponseCodeDescription() {
        return detResponseCodeDescription;
    }

    public String getFraudScore() {
        return fraudScore;
    }

    public String getGiftMessage() {
        return giftMessage;
    }

    public String getHostDate() {
        return hostDate;
    }

    public String getHostTime() {
        return hostTime;
    }

    public String getIccHostTags() {
        return iccHostTags;
    }

    public String getInquiryAmount1() {
        return inquiryAmount1;
    }

    public String getInquiryAmount2() {
        return inquiryAmount2;
    }

    public String getInquiryAmount3() {
        return inquiryAmount3;
    }

    public String getInquiryAmount4() {
        return inquiryAmount4;
    }

    public String getInquiryAmount5() {
        return inquiryAmount5;
    }

    public String getInquiryAmount6() {
        return inquiryAmount6;
    }

    public String getInquiryAmount7() {
        return inquiryAmount7;
    }

    public String getInquiryAmount8() {
        return inquiryAmount8;
    }

    public String getInquiryCashPayDate() {
        return inquiryCashPayDate;
    }

    public String getInquiryCurrency1() {
        return inquiryCurrency1;
    }

    public String getInquiryCurrency2() {
        return inquiryCurrency2;
    }

    public String getInquiryMinPayDate() {
        return inquiryMinPayDate;
    }

    public String getInquiryType() {
        return inquiryType;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getMaskedCard() {
        return maskedCard;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getRefundsAmount() {
        return refundsAmount;
    }

    public String getRefundsTransactions() {
        return refundsTransactions;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseCodeDescription() {
        return responseCodeDescription;
    }

    public String getSalesAmount() {
        return salesAmount;
    }

    public String getSalesTax() {
        return salesTax;
    }

    public String getSalesTaxDiscount() {
        return salesTaxDiscount;
    }

    public String getSalesTip() {
        return salesTip;
    }

    public String getSalesTransactions() {
        return salesTransactions;
    }

    public String getSecurityCodeValidation() {
        return securityCodeValidation;
    }

    public String getSystemTraceNumber() {
        return systemTraceNumber;
    }

    public String getTaxDiscount() {
        return taxDiscount;
    }

    public String getTill() {
        return till;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getZipCodeValidation() {
        return zipCodeValidation;
    }

    public String getEntryMode() {
        return entryMode;
    }

    public String getSignature() {
        return signature;
    }

    public String getVoucher() {
        return voucher;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getSignatureImage() {
        return signatureImage;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getExpDate() {
        return expDate;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getAdquirerNumber() {
        return adquirerNumber;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getTip() {
        return tip;
    }

    public String getTax() {
        return tax;
    }

    public String getCash() {
        return cash;
    }

    public String getInputMode() {
        return inputMode;
    }

    public String getAnnulled() {
        return annulled;
    }

    public String getIsInAISCampaign() {
        return isInAISCampaign;
    }

    public String getEncryptedCard() {
        return encryptedCard;
    }
}
