/*
 * Builds two framed requests from the state held in one object: the first packs reader flags,
 * display text, amounts, keys, EMV tag lists and limits, and the second packs a status, codes, a
 * time, a name and tags. Callers fill public fields or use the setter groups
 * setEMVValidationAmounts, setTRN1Configuration, setTRN1Keys and setTRN1EMVTags, then call
 * execTRN1. execTRN1 reads every field into a run of tagged entries and hands the whole builder to
 * StringFunctions.formatStringToSend. execTRN2 later packs its stored values the same way.
 * getEntryMode maps a received input type to a string and may set the sign flag on the object it
 * is given.
 */
package csp.baccredomatic.com.middleware.models;

import csp.baccredomatic.com.middleware.enums.TrxError;
import csp.baccredomatic.com.middleware.helper.StringFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Fields persist between calls, so execTRN1 and execTRN2 send whatever the fields hold at that
 * moment, including values left over from an earlier transaction unless overwritten.
 */
public class TrnX {

    public TrnX()
    {

    }

    /**
     * May be null: the currencySymbol + "" step in execTRN1 turns null into the four-letter text
     * null before formatting.
     */
    public String         currencySymbol;
    /**
     * Hex text that must be non-null before execTRN1 runs; an empty string omits entry 0x13.
     */
    public String         emvCommTags;
    /**
     * Same rules as emvCommTags; sent as entry 0x14.
     */
    public String         emvPrintTags;
    /**
     * Must be non-null because execTRN1 calls length() on it; empty skips entry 0x09, otherwise it
     * is encoded with indexMagMasterKey through StringFunctions.EncodingKey.
     */
    public String         magWorkingKey;
    /**
     * Both display lines are sent as entries 0x03 and 0x04, each formatted to 18 characters with
     * space padding to match the declared length 18.
     */
    public String         trx1DisplayLine1;
    public String         trx1DisplayLine2;
    /**
     * Must be non-null; empty skips entry 0x08, otherwise it is encoded with indexPinMasterKey.
     */
    public String         pinWorkingKey;
    /**
     * Sent in every request as entry 0x23, formatted to ten characters.
     */
    public String         trn1SessionId;
    /**
     * Must be non-null when execTRN2 runs, since getValue() is called on it.
     */
    private TrxError      trn2CommStatus;
    private String        trn2ResponseCode;
    private String        trn2AuthorizationCode;
    private String        trn2CardHolderName;
    private String        trn2HostCommTags;
    /**
     * Must be non-null when execTRN2 runs; it is formatted into the seven-byte date entry.
     */
    private Calendar      trn2DateTime;
    /**
     * Overwritten with the current time on each execTRN1 call, so it records when the last request
     * was built.
     */
    public Calendar       trn1DateTime;
    /**
     * For these seven limits, -1.0 or lower means absent: execTRN1 sends a limit only when it is
     * above -1.0. A fresh instance holds 0.0, so without setEMVValidationAmounts all seven are
     * sent as zero.
     */
    public double         emvFloorLimit;
    public double         payPassTrxLimitAmt;
    public double         payPassCVMLimitAmt;
    public double         payPassFloorLimit;
    public double         payWaveTrxLimitAmt;
    public double         payWaveCVMLimitAmt;
    public double         payWaveFloorLimit;
    public double         trnAmount;
    public double         trnCashAmount;
    /**
     * Only set through setEMVValidationAmounts; unlike the limits it is tested with > 0.0, so zero
     * and negatives both omit entry 0x24.
     */
    private double         quickPaymentPin;
    /**
     * Entry 0x22 is sent only when this is zero or more; the value is padded with '0' to two
     * digits and packed into one BCD byte, so 0 to 99 fit.
     */
    public int            transactionType;

    public int            indexPinMasterKey;
    public int            indexMagMasterKey;
    /**
     * countryCode and currencyCode are each padded with '0' to four characters and packed into two
     * BCD bytes, matching the declared length 2; for example 188 becomes four digits in two bytes.
     */
    public int            countryCode;
    public int            currencyCode;
    /**
     * Each of these flags becomes one bit in tabControl1 or tabControl2 when execTRN1 runs, so a
     * change takes effect only on the next build.
     */
    public boolean        enableMSReader           = true;
    public boolean        enableICCReader          = true;
    public boolean        enableManualEntry        = false;
    public boolean        enableCLESSReader        = true;
    public boolean        checkServiceCode         = true;
    /**
     * Private and assigned by no method in this class, so it contributes its initializer value to
     * tabControl1.
     */
    private boolean       getExpDate               = true;
    public boolean        getCVV2                  = true;
    public boolean        get4DBC                  = true;
    public boolean        checkLast4Digits         = true;
    public boolean        getPinBlock              = false;
    /**
     * nonEncryptedTracks, maskPAN and maskExpDate are private with no setter here, so tabControl2
     * reads their initializer values.
     */
    private boolean       nonEncryptedTracks       = false;
    private boolean       maskPAN                  = true;
    public boolean        defaultContactLess       = false;
    private boolean       maskExpDate              = false;
    public boolean        ignoreTrack1Errors       = true;

    /**
     * Stores all eight values at once; pass -1 for any of the first seven to leave it out of the
     * request, and 0 or less for quick_payment_pin to leave out entry 0x24.
     */
    public void setEMVValidationAmounts(double emv_floor_limit
                                      , double pay_pass_limit_amount
                                      , double pay_pass_cvm_limit_amount
                                      , double pay_pass_floor_limit_amount
                                      , double pay_wave_limit_amount
                                      , double pay_wave_cvm_limit_amount
                                      , double pay_wave_floor_limit_amount
                                      , double quick_payment_pin) {
        emvFloorLimit           = emv_floor_limit;
        payPassTrxLimitAmt      = pay_pass_limit_amount;
        payPassCVMLimitAmt      = pay_pass_cvm_limit_amount;
        payPassFloorLimit       = pay_pass_floor_limit_amount;
        payWaveTrxLimitAmt      = pay_wave_limit_amount;
        payWaveCVMLimitAmt      = pay_wave_cvm_limit_amount;
        payWaveFloorLimit       = pay_wave_floor_limit_amount;
        quickPaymentPin         = quick_payment_pin;
    }

    /**
     * validate_secure_code drives both getCVV2 and get4DBC, so their two bits in tabControl1
     * differ only if a public field is changed afterwards; getExpDate, getPinBlock,
     * ignoreTrack1Errors and the masking flags are left as they are.
     */
    public void setTRN1Configuration(boolean enable_ms_reader
                                   , boolean enable_emv_icc
                                   , boolean enable_manual_entry
                                   , boolean enable_emv_cless
                                   , boolean validate_service_code
                                   , boolean validate_secure_code
                                   , boolean validate_last_4_digits
                                   , boolean default_contact_less
                                   , int country_code
                                   , int currency_code
                                   , String currency_symbol) {
        enableMSReader          = enable_ms_reader;
        enableICCReader         = enable_emv_icc;
        enableManualEntry       = enable_manual_entry;
        enableCLESSReader       = enable_emv_cless;
        checkServiceCode        = validate_service_code;
        getCVV2                 = validate_secure_code;
        get4DBC                 = validate_secure_code;
        checkLast4Digits        = validate_last_4_digits;
        defaultContactLess      = default_contact_less;
        countryCode             = country_code;
        currencyCode            = currency_code;
        currencySymbol          = currency_symbol;
    }

    /**
     * Also sets getPinBlock, which goes into tabControl2; pass empty strings rather than null for
     * unused working keys.
     */
    public void setTRN1Keys(boolean get_debit_pin
                          , int pin_master_key_index
                          , String pin_working_key
                          , int mag_master_key_index
                          , String mag_working_key) {
        getPinBlock           = get_debit_pin;
        indexPinMasterKey     = pin_master_key_index;
        pinWorkingKey         = pin_working_key;
        indexMagMasterKey     = mag_master_key_index;
        magWorkingKey         = mag_working_key;
    }

    /**
     * Both arguments are hex text; pass empty strings, not null, to omit the entries.
     */
    public void setTRN1EMVTags( String emv_comm_tags
                              , String emv_print_tags) {
        emvCommTags           = emv_comm_tags;
        emvPrintTags          = emv_print_tags;
    }

    /**
     * Stores display text, both amounts and the type, then builds the request from all fields.
     */
    public String execTRN1( String display_line_1
                          , String display_line_2
                          , double total_amount
                          , double cash_amount
                          , int transaction_type) {
        trx1DisplayLine1      = display_line_1;
        trx1DisplayLine2      = display_line_2;
        trnAmount             = total_amount;
        trnCashAmount         = cash_amount;
        transactionType       = transaction_type;

        return execTRN1();
    }

    /**
     * Leaves trnAmount and trnCashAmount untouched, so both amount entries still go out with the
     * previous call's values, or 0.0 on a new instance.
     */
    public String execTRN1( String display_line_1
                          , String display_line_2
                          , int transaction_type) {
        trx1DisplayLine1      = display_line_1;
        trx1DisplayLine2      = display_line_2;
        transactionType       = transaction_type;

        return execTRN1();
    }

    /**
     * Appends entries in a fixed tag order. Entries 0x01 to 0x07, 0x10 to 0x12 and 0x23 are always
     * present; the others depend on non-empty strings, the -1 sentinels, a non-negative type or a
     * positive quickPaymentPin.
     */
    public String execTRN1() {
        StringBuilder    tlvSend    = new StringBuilder();

        String           tabCon1    = tabControl1()
                        ,tabCon2    = tabControl2();

        // Each entry: 0xFF 0x03, two-byte tag, two-byte length, value
        tlvSend.append((char) 0xFF);
        tlvSend.append((char) 3);
        tlvSend.append((char) 0);
        tlvSend.append((char) 0x01);
        tlvSend.append((char) 0);
        tlvSend.append((char) 2);
        tlvSend.append((char) 0);
        tlvSend.append(StringFunctions.char8ToByte(tabCon1));

        // Entry 0x02 uses the same layout with the seven-flag string of tabControl2.
        tlvSend.append((char) 0xFF);
        tlvSend.append((char) 3);
        tlvSend.append((char) 0);
        tlvSend.append((char) 0x02);
        tlvSend.append((char) 0);
        tlvSend.append((char) 2);
        tlvSend.append((char) 0);
        tlvSend.append(StringFunctions.char8ToByte(tabCon2));

        tlvSend.append((char) 0xFF);
        tlvSend.append((char) 3);
        tlvSend.append((char) 0);
        tlvSend.append((char) 0x03);
        tlvSend.append(StringFunctions.toShort(18));
        tlvSend.append(StringFunctions.formatString(trx1DisplayLine1, 18, ' ', 1));

        tlvSend.append((char) 0xFF);
        tlvSend.append((char) 3);
        tlvSend.append((char) 0);
        tlvSend.append((char) 0x04);
        tlvSend.append(StringFunctions.toShort(18));
        tlvSend.append(StringFunctions.formatString(trx1DisplayLine2, 18, ' ', 1));

        SimpleDateFormat sdf = new SimpleDateFormat("");
        // The timestamp is taken here, once per build, and also stored in the public field.
        trn1DateTime = Calendar.getInstance();
        String described_local_date_time = sdf.format(trn1DateTime.getTime());
        tlvSend.append((char) 0xFF);
        tlvSend.append((char) 3);
        tlvSend.append((char) 0);
        tlvSend.append((char) 0x05);
        tlvSend.append(StringFunctions.toShort(7));
        tlvSend.append(StringFunctions.toBCD(described_local_date_time));

        tlvSend.append((char) 0xFF);
        tlvSend.append((char) 3);
        tlvSend.append((char) 0);
        tlvSend.append((char) 0x06);
        tlvSend.append(StringFunctions.toShort(6));
        // Amount entries declare six bytes, room for twelve BCD digits at two per byte.
        tlvSend.append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(trnAmount)));

        tlvSend.append((char) 0xFF);
        tlvSend.append((char) 3);
        tlvSend.append((char) 0);
        tlvSend.append((char) 0x07);
        tlvSend.append(StringFunctions.toShort(6));
        tlvSend.append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(trnCashAmount)));

        if (pinWorkingKey.length() > 0) {
            StringBuilder encode_pin_key_data = StringFunctions.EncodingKey(pinWorkingKey, indexPinMasterKey);
            tlvSend.append((char) 0xFF);
            tlvSend.append((char) 3);
            tlvSend.append((char) 0);
            tlvSend.append((char) 0x08);
            // The length field follows the encoded data returned by EncodingKey, not the length of
            // the working key text.
            tlvSend.append(StringFunctions.toShort(encode_pin_key_data.length()));
            tlvSend.append(encode_pin_key_data);
        }

        if (magWorkingKey.length() > 0) {
            StringBuilder encode_mag_key_data = StringFunctions.EncodingKey(magWorkingKey, indexMagMasterKey);
            tlvSend.append((char) 0xFF);
            tlvSend.append((char) 3);
            tlvSend.append((char) 0);
            tlvSend.append((char) 0x09);
            tlvSend.append(StringFunctions.toShort(encode_mag_key_data.length()));
            tlvSend.append(encode_mag_key_data);
        }

        tlvSend.append((char) 0xFF);
        tlvSend.append((char) 3);
        tlvSend.append((char) 0);
        tlvSend.append((char) 0x10);
        tlvSend.append(StringFunctions.toShort(2));
        tlvSend.append(StringFunctions.toBCD(StringFunctions.formatString(countryCode + "", 4, '0', 2)));

        tlvSend.append((char) 0xFF);
        tlvSend.append((char) 3);
        tlvSend.append((char) 0);
        tlvSend.append((char) 0x11);
        tlvSend.append(StringFunctions.toShort(2));
        tlvSend.append(StringFunctions.toBCD(StringFunctions.formatString(currencyCode + "", 4, '0', 2)));

        tlvSend.append((char) 0xFF);
        tlvSend.append((char) 3);
        tlvSend.append((char) 0);
        tlvSend.append((char) 0x12);
        tlvSend.append(StringFunctions.toShort(4));
        // The + "" turns a null symbol into the text null, then formatString fits it to four
        // characters with space padding.
        tlvSend.append(StringFunctions.formatString(currencySymbol + "", 4, ' ', 2));

        if (emvCommTags.length() > 0) {
            tlvSend.append((char) 0xFF);
            tlvSend.append((char) 3);
            tlvSend.append((char) 0);
            tlvSend.append((char) 0x13);
            // hexToAscii turns each pair of hex characters into one character, so the length is
            // half the text; for example "9F0206" has six characters and gives length 3.
            tlvSend.append(StringFunctions.toShort(emvCommTags.length() / 2));
            tlvSend.append(StringFunctions.hexToAscii(emvCommTags));
        }

        if (emvPrintTags.length() > 0) {
            tlvSend.append((char) 0xFF);
            tlvSend.append((char) 3);
            tlvSend.append((char) 0);
            tlvSend.append((char) 0x14);
            tlvSend.append(StringFunctions.toShort(emvPrintTags.length() / 2));
            tlvSend.append(StringFunctions.hexToAscii(emvPrintTags));
        }

        // The -1.0 test lets a stored zero through, so a zero floor limit is still sent.
        if (emvFloorLimit > -1.0) {
            tlvSend.append((char) 0xFF);
            tlvSend.append((char) 3);
            tlvSend.append((char) 0);
            tlvSend.append((char) 0x15);
            tlvSend.append(StringFunctions.toShort(6));
            tlvSend.append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(emvFloorLimit)));
        }

        if (payPassTrxLimitAmt > -1.0) {
            tlvSend.append((char) 0xFF);
            tlvSend.append((char) 3);
            tlvSend.append((char) 0);
            tlvSend.append((char) 0x16);
            tlvSend.append(StringFunctions.toShort(6));
            tlvSend.append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(payPassTrxLimitAmt)));
        }

        if (payPassCVMLimitAmt > -1.0) {
            tlvSend.append((char) 0xFF);
            tlvSend.append((char) 3);
            tlvSend.append((char) 0);
            tlvSend.append((char) 0x17);
            tlvSend.append(StringFunctions.toShort(6));
            tlvSend.append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(payPassCVMLimitAmt)));
        }

        if (payPassFloorLimit > -1.0) {
            tlvSend.append((char) 0xFF);
            tlvSend.append((char) 3);
            tlvSend.append((char) 0);
            tlvSend.append((char) 0x18);
            tlvSend.append(StringFunctions.toShort(6));
            tlvSend.append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(payPassFloorLimit)));
        }

        if (payWaveTrxLimitAmt > -1.0) {
            tlvSend.append((char) 0xFF);
            tlvSend.append((char) 3);
            tlvSend.append((char) 0);
            tlvSend.append((char) 0x19);
            tlvSend.append(StringFunctions.toShort(6));
            tlvSend.append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(payWaveTrxLimitAmt)));
        }

        if (payWaveCVMLimitAmt > -1.0) {
            tlvSend.append((char) 0xFF);
            tlvSend.append((char) 3);
            tlvSend.append((char) 0);
            tlvSend.append((char) 0x20);
            tlvSend.append(StringFunctions.toShort(6));
            tlvSend.append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(payWaveCVMLimitAmt)));
        }

        if (payWaveFloorLimit > -1.0) {
            tlvSend.append((char) 0xFF);
            tlvSend.append((char) 3);
            tlvSend.append((char) 0);
            tlvSend.append((char) 0x21);
            tlvSend.append(StringFunctions.toShort(6));
            tlvSend.append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(payWaveFloorLimit)));
        }

        // A value of -1 or lower omits the type entry.
        if (transactionType > -1) {
            tlvSend.append((char) 0xFF);
            tlvSend.append((char)3);
            tlvSend.append((char) 0);
            tlvSend.append((char) 0x22);
            tlvSend.append(StringFunctions.toShort(1));
            tlvSend.append(StringFunctions.toBCD(StringFunctions.formatString(transactionType + "", 2, '0', 2)));
        }

        //Enviar trn1SessionId a terminal
        tlvSend.append((char) 0xFF);
        tlvSend.append((char) 3);
        tlvSend.append((char) 0);
        tlvSend.append((char) 0x23);
        tlvSend.append(StringFunctions.toShort(10));
        tlvSend.append(StringFunctions.formatString(trn1SessionId, 10, ' ', 1));

        // Entry 0x24 goes out only for a positive value, then takes the same six-byte BCD amount
        // layout.
        if (quickPaymentPin > 0.0) {
            tlvSend.append((char)0xFF);
            tlvSend.append((char)3);
            tlvSend.append((char) 0);
            tlvSend.append((char) 0x24);
            tlvSend.append(StringFunctions.toShort(6));
            tlvSend.append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(quickPaymentPin)));
        }

        // The whole builder is passed to formatStringToSend, whose result is returned unchanged.
        return StringFunctions.formatStringToSend("", "", true, tlvSend);
    }

    /**
     * Concatenates eight booleanToBit results with get4DBC first (leftmost) and enableMSReader
     * last; reordering these lines changes which bit each flag occupies in entry 0x01.
     */
    private String tabControl1() {
        String strTabControl = "";

        strTabControl = strTabControl + StringFunctions.booleanToBit(get4DBC);
        strTabControl = strTabControl + StringFunctions.booleanToBit(getCVV2);
        strTabControl = strTabControl + StringFunctions.booleanToBit(getExpDate);
        strTabControl = strTabControl + StringFunctions.booleanToBit(checkServiceCode);
        strTabControl = strTabControl + StringFunctions.booleanToBit(enableCLESSReader);
        strTabControl = strTabControl + StringFunctions.booleanToBit(enableManualEntry);
        strTabControl = strTabControl + StringFunctions.booleanToBit(enableICCReader);
        strTabControl = strTabControl + StringFunctions.booleanToBit(enableMSReader);

        return strTabControl;
    }

    /**
     * Builds seven bits, defaultContactLess first and checkLast4Digits last, one character fewer
     * than tabControl1.
     */
    private String tabControl2() {
        String strTabControl = "";

        strTabControl = strTabControl + StringFunctions.booleanToBit(defaultContactLess);
        strTabControl = strTabControl + StringFunctions.booleanToBit(ignoreTrack1Errors);
        strTabControl = strTabControl + StringFunctions.booleanToBit(maskExpDate);
        strTabControl = strTabControl + StringFunctions.booleanToBit(maskPAN);
        strTabControl = strTabControl + StringFunctions.booleanToBit(nonEncryptedTracks);
        strTabControl = strTabControl + StringFunctions.booleanToBit(getPinBlock);
        strTabControl = strTabControl + StringFunctions.booleanToBit(checkLast4Digits);

        return strTabControl;
    }

    /**
     * Stores the response values, the response code through its setter, then builds the second
     * request from the stored fields.
     */
    public String execTRN2( TrxError comm_status
                          , String response_code
                          , String authorization_code
                          , Calendar response_time
                          , String card_holder_name
                          , String host_comm_tags) {
        trn2CommStatus         = comm_status;
        setTrn2ResponseCode(response_code);
        trn2AuthorizationCode  = authorization_code;
        trn2DateTime           = response_time;
        trn2CardHolderName     = card_holder_name;
        trn2HostCommTags       = host_comm_tags;

        return execTRN2();
    }

    /**
     * The status and date entries are always present. The response code, authorization code,
     * cardholder name and host tags are added only when non-empty, so each of these fields must be
     * non-null.
     */
    public String execTRN2() {
        StringBuilder tlvSend = new StringBuilder();

        tlvSend.append("");
        tlvSend.append(StringFunctions.toShort(1));
        // The value from getValue() is cast to one char, matching the declared length 1.
        tlvSend.append((char)trn2CommStatus.getValue());

        if (getTrn2ResponseCode().length() > 0) {
            tlvSend.append("");
            tlvSend.append(StringFunctions.toShort(2));
            // Fitted to exactly two characters with space padding, so a one-character code is
            // padded with a space.
            tlvSend.append(StringFunctions.formatString(getTrn2ResponseCode(), 2, ' ', 1));
        }

        if (trn2AuthorizationCode.length() > 0) {
            tlvSend.append("");
            tlvSend.append(StringFunctions.toShort(6));
            // Fitted to six characters with space padding, matching the declared length.
            tlvSend.append(StringFunctions.formatString(trn2AuthorizationCode, 6, ' ', 1));
        }

        tlvSend.append("");
        tlvSend.append(StringFunctions.toShort(7));

        SimpleDateFormat sdf = new SimpleDateFormat("");
        // The formatted time goes through toBCD to fill the entry declared as seven bytes.
        String describedLocalDateTime = sdf.format(trn2DateTime.getTime());
        tlvSend.append(StringFunctions.toBCD(describedLocalDateTime));

        if (trn2CardHolderName.length() > 0) {
            tlvSend.append("");
            // The name is appended unchanged, with its own character count as the length field.
            tlvSend.append(StringFunctions.toShort(trn2CardHolderName.length()));
            tlvSend.append(trn2CardHolderName);
        }

        if (trn2HostCommTags.length() > 0) {
            tlvSend.append("");
            // Half the hex length, because hexToAscii packs each two hex characters into one.
            tlvSend.append(StringFunctions.toShort(trn2HostCommTags.length() / 2));
            tlvSend.append(StringFunctions.hexToAscii(trn2HostCommTags));
        }

        return StringFunctions.formatStringToSend("", "", true, tlvSend);
    }

    /**
     * Picks a result from getrTrnInputType(). Types 3, 4 and 5 also call setSign(true) on the
     * argument, so the caller's object changes. Type 2 keeps the initial value.
     */
    public String getEntryMode(PinPadTrnRx pinPadTrnRx) {
        String entry_mode = "";
        switch (pinPadTrnRx.getrTrnInputType()) {
            case 1:
                entry_mode = "";
                break;
            case 2:
                break;
            case 3:
            case 4:
                pinPadTrnRx.setSign(true);
                entry_mode = "";
                break;
            case 5:
                pinPadTrnRx.setSign(true);
                entry_mode = "";
                break;
            // substring(0, 1) needs a non-empty service code, or it throws
            // StringIndexOutOfBoundsException; both comparisons lead to the same assignment.
            case 6:
                // fallback swipe: entry mode depends on the first digit of the service code
                if ("".equals(pinPadTrnRx.getrServiceCode().substring(0, 1))
                        || "".equals(pinPadTrnRx.getrServiceCode().substring(0, 1))) {
                    entry_mode = "";
                }
                break;
            // Any input type other than 1 to 6 lands here.
            default:
                entry_mode = "";
        }
        return entry_mode;
    }

    public String getTrn2ResponseCode() {
        return trn2ResponseCode;
    }

    /**
     * execTRN2(…) stores the code through here and execTRN2() reads it back through the getter,
     * calling length() on it, so a null code makes that call throw.
     */
    public void setTrn2ResponseCode(String trn2ResponseCode) {
        this.trn2ResponseCode = trn2ResponseCode;
    }
}
