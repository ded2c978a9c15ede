/*
 * Builds the framed command strings a pin pad receives for a card transaction: TRN1 starts it,
 * TRN2 passes back the host's answer, and SYNC is a one-character message. One instance holds all
 * the settings. The set* methods and the execTRN1/execTRN2 overloads that take arguments store
 * values in fields, and the no-argument execTRN1 and execTRN2 read those fields and encode them as
 * a run of tagged records, which StringFunctions.formatStringToSend wraps with the command name.
 * The set* methods must run before execTRN1, because it reads the key and EMV tag strings without
 * a null check. trxSessionId is fixed when the object is built and is sent in both TRN1 and TRN2,
 * which ties the two messages together.
 */
package csp.baccredomatic.com.middleware.helper;

import csp.baccredomatic.com.middleware.enums.TrxError;
import csp.baccredomatic.com.middleware.models.PinPadTrnRx;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TRNHelper {
    /**
     * TRN1 attributes
     **/
    public boolean enableMSReader = true;
    public boolean enableICCReader = true;
    public boolean enableManualEntry = false;
    public boolean enableCLESSReader = true;
    public boolean checkServiceCode = true;
    /**
     * Private with no setter, so TRN1 always sends it as true.
     */
    private boolean getExpDate = true;
    public boolean getCVV2 = true;
    public boolean get4DBC = true;
    public boolean checkLast4Digits = true;
    public boolean getPinBlock = false;
    /**
     * nonEncryptedTracks, maskPAN and maskExpDate are private and never reassigned, so tabControl2
     * always sends their initial values.
     */
    private boolean nonEncryptedTracks = false;
    private boolean maskPAN = true;
    public String trx1DisplayLine1;
    public String trx1DisplayLine2;
    public boolean defaultContactLess = false;
    private boolean maskExpDate = false;
    public boolean ignoreTrack1Errors = true;
    /**
     * Amounts default to 0.0; the three-argument execTRN1 overload leaves the values from an
     * earlier call in place.
     */
    public double trnAmount;
    public double trnCashAmount;
    /**
     * Must be set, by setTRN1Keys or directly, before execTRN1: null here throws
     * NullPointerException at isEmpty, while an empty string just omits the key record.
     */
    public String pinWorkingKey;
    public String magWorkingKey;
    /**
     * Hex strings; null throws in execTRN1, and an empty string omits the record.
     */
    public String emvPrintTags;
    public String emvCommTags;
    /**
     * Each limit is sent only when greater than -1, so its 0.0 default is sent; set -1 or lower to
     * leave the record out.
     */
    public double emvFloorLimit;
    public double payPassTrxLimitAmt;
    public double payPassCVMLimitAmt;
    public double payPassFloorLimit;
    public double payWaveTrxLimitAmt;
    public double payWaveCVMLimitAmt;
    public double payWaveFloorLimit;
    /**
     * Unlike the other limits, sent only when strictly above zero.
     */
    private double quickPaymentPin;
    public int indexPinMasterKey;
    public int indexMagMasterKey;
    /**
     * Replaced with the current time on each execTRN1; the value taken here only seeds
     * trxSessionId.
     */
    public Calendar trn1DateTime = Calendar.getInstance();
    /**
     * Computed once per instance from construction time as ten digits, which matches the width of
     * 10 used when it is sent; execTRN1 does not refresh it, so every TRN1 and TRN2 from one
     * object carries the same id.
     */
    private String trxSessionId = new SimpleDateFormat("ddMMHHmmss").format(trn1DateTime.getTime());
    public boolean getAccType;
    public int countryCode;
    public int currencyCode;
    public String currencySymbol;
    public boolean keepCardDevice;
    /**
     * The default 0 passes the > -1 check, so tag 34 is sent unless a negative type is given.
     */
    public int transactionType;
    /**
     * TRN2 attributes
     **/
    private TrxError trn2CommStatus;
    private String trn2ResponseCode;
    private String trn2AuthorizationCode;
    private Calendar trn2DateTime;
    private String trn2CardHolderName;
    private String trn2HostCommTags;

    /**
     * Only stores the values. A limit of -1 keeps its record out of TRN1, while quick_payment_pin
     * needs a value above zero to be sent.
     */
    public void setEMVValidationAmounts(double emv_floor_limit, double pay_pass_limit_amount,
                                        double pay_pass_cvm_limit_amount, double pay_pass_floor_limit_amount,
                                        double pay_wave_limit_amount, double pay_wave_cvm_limit_amount,
                                        double pay_wave_floor_limit_amount, double quick_payment_pin) {
        emvFloorLimit = emv_floor_limit;
        payPassTrxLimitAmt = pay_pass_limit_amount;
        payPassCVMLimitAmt = pay_pass_cvm_limit_amount;
        payPassFloorLimit = pay_pass_floor_limit_amount;
        payWaveTrxLimitAmt = pay_wave_limit_amount;
        payWaveCVMLimitAmt = pay_wave_cvm_limit_amount;
        payWaveFloorLimit = pay_wave_floor_limit_amount;
        this.quickPaymentPin = quick_payment_pin;
    }

    /**
     * cvv drives both getCVV2 and get4DBC, and enable_lcd is stored in keepCardDevice; the private
     * flags such as getExpDate and maskPAN cannot be changed here.
     */
    public void setTRN1Configuration(boolean msr_reader, boolean chip_reader, boolean keyboard, boolean mifare,
                                     boolean service_code, boolean cvv, boolean last_4_digits,
                                     boolean default_contactless, int country_code, int currency_code,
                                     String currency_symbol, boolean enable_lcd, boolean get_account_type) {
        enableMSReader = msr_reader;
        enableICCReader = chip_reader;
        enableManualEntry = keyboard;
        enableCLESSReader = mifare;
        checkServiceCode = service_code;
        getCVV2 = cvv;
        get4DBC = cvv;
        checkLast4Digits = last_4_digits;
        defaultContactLess = default_contactless;
        getAccType = get_account_type;
        keepCardDevice = enable_lcd;
        countryCode = country_code;
        currencyCode = currency_code;
        currencySymbol = currency_symbol;
    }

    /**
     * Each key is sent only when non-empty, as record 8 or 9; its index is passed with it to
     * StringFunctions.EncodingKey.
     */
    public void setTRN1Keys(boolean get_pin_block, int pin_key_index, String pin_block_key, int cipher_key_index,
                            String cipher_block_key) {
        getPinBlock = get_pin_block;
        indexPinMasterKey = pin_key_index;
        pinWorkingKey = pin_block_key;
        indexMagMasterKey = cipher_key_index;
        magWorkingKey = cipher_block_key;
    }

    public void setTRN1EMVTags(String commTags, String printTags) {
        emvCommTags = commTags;
        emvPrintTags = printTags;
    }

    /**
     * Stores the display text, amounts and type, then builds TRN1 from all fields.
     */
    public String execTRN1(String line_1, String line_2, double total_amount, double cash_amount,
                           int transaction_type) {
        trx1DisplayLine1 = line_1;
        trx1DisplayLine2 = line_2;
        trnAmount = total_amount;
        trnCashAmount = cash_amount;
        transactionType = transaction_type;

        return execTRN1();
    }

    /**
     * Keeps the amounts from earlier calls or the 0.0 defaults.
     */
    public String execTRN1(String display_line_1, String display_line_2, int transaction_type) {
        trx1DisplayLine1 = display_line_1;
        trx1DisplayLine2 = display_line_2;
        transactionType = transaction_type;

        return execTRN1();
    }

    /**
     * Appends records in ascending tag order. Each record starts with the same marker characters
     * (3 in second place for TRN1) and a tag number; most then carry a length from
     * StringFunctions.toShort and the value. Optional records are skipped entirely rather than
     * sent empty.
     */
    public String execTRN1() {
        StringBuilder databuffer = new StringBuilder();
        String control_tab_1;
        String control_tab_2;

        control_tab_1 = tabControl1();
        control_tab_2 = tabControl2();

        // Tag 1: an all-zero control byte followed by control tab 1
        databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 1).append((char) 0)
                .append((char) 2).append(StringFunctions.char8ToByte("" + StringFunctions.booleanToBit(false)))
                .append(StringFunctions.char8ToByte(control_tab_1));

        // Tag 2 carries control tab 2 after a zero character.
        databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 2).append((char) 0)
                .append((char) 2).append((char) 0).append(StringFunctions.char8ToByte(control_tab_2));

        // Display lines are formatted to 18 characters with space padding so the value matches the
        // declared length of 18.
        databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 3)
                .append(StringFunctions.toShort(18))
                .append(StringFunctions.formatString(trx1DisplayLine1, 18, ' ', 1));

        databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 4)
                .append(StringFunctions.toShort(18))
                .append(StringFunctions.formatString(trx1DisplayLine2, 18, ' ', 1));

        // The timestamp is taken at build time, so each call sends a fresh time even though the
        // session id stays fixed. Fourteen digits packed two per byte by toBCD give the declared
        // length of 7.
        trn1DateTime = Calendar.getInstance();
        String tx_session_datetime = new SimpleDateFormat("yyyyMMddHHmmss").format(trn1DateTime.getTime());
        databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 5)
                .append(StringFunctions.toShort(7))
                .append(StringFunctions.toBCD(tx_session_datetime));

        // IsoDoubleFormat turns the amount into digits that toBCD packs into the declared 6 bytes,
        // room for twelve digits at two per byte.
        databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 6)
                .append(StringFunctions.toShort(6))
                .append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(trnAmount)));

        databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 7)
                .append(StringFunctions.toShort(6))
                .append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(trnCashAmount)));

        // The record length comes from the encoded data rather than the key string, so it follows
        // whatever EncodingKey returns.
        if (!pinWorkingKey.isEmpty()) {
            StringBuilder encode_pin_key_data = StringFunctions.EncodingKey(pinWorkingKey, indexPinMasterKey);
            databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 8)
                    .append(StringFunctions.toShort(encode_pin_key_data.length()));
            databuffer.append(encode_pin_key_data);
        }

        if (!magWorkingKey.isEmpty()) {
            StringBuilder encode_mag_key_data = StringFunctions.EncodingKey(magWorkingKey, indexMagMasterKey);
            databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 9)
                    .append(StringFunctions.toShort(encode_mag_key_data.length()));
            databuffer.append(encode_mag_key_data);
        }

        // Codes are padded with '0' to four digits, which toBCD packs into the declared two bytes.
        databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 16)
                .append(StringFunctions.toShort(2))
                .append(StringFunctions.toBCD(StringFunctions.formatString("" + countryCode, 4, '0', 2)));

        databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 17)
                .append(StringFunctions.toShort(2))
                .append(StringFunctions.toBCD(StringFunctions.formatString("" + currencyCode, 4, '0', 2)));

        // The symbol is sent as four plain characters padded with spaces, not as BCD.
        databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 18)
                .append(StringFunctions.toShort(4))
                .append(StringFunctions.formatString("" + currencySymbol, 4, ' ', 2));

        // The byte count is half the hex string's length: a 12-character tag list becomes 6 bytes
        // after hexToAscii.
        if (emvCommTags.length() > 0) {
            databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 19)
                    .append(StringFunctions.toShort(emvCommTags.length() / 2))
                    .append(StringFunctions.hexToAscii(emvCommTags));
        }

        if (emvPrintTags.length() > 0) {
            databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 20)
                    .append(StringFunctions.toShort(emvPrintTags.length() / 2))
                    .append(StringFunctions.hexToAscii(emvPrintTags));
        }

        // Each of the seven limit records (tags 21 to 25, 32 and 33) is skipped when its value is
        // -1 or lower.
        if (emvFloorLimit > -1) {
            databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 21)
                    .append(StringFunctions.toShort(6))
                    .append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(emvFloorLimit)));
        }

        if (payPassTrxLimitAmt > -1) {
            databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 22)
                    .append(StringFunctions.toShort(6))
                    .append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(payPassTrxLimitAmt)));
        }

        if (payPassCVMLimitAmt > -1) {
            databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 23)
                    .append(StringFunctions.toShort(6))
                    .append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(payPassCVMLimitAmt)));
        }

        if (payPassFloorLimit > -1) {
            databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 24)
                    .append(StringFunctions.toShort(6))
                    .append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(payPassFloorLimit)));
        }

        if (payWaveTrxLimitAmt > -1) {
            databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 25)
                    .append(StringFunctions.toShort(6))
                    .append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(payWaveTrxLimitAmt)));
        }

        if (payWaveCVMLimitAmt > -1) {
            databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 32)
                    .append(StringFunctions.toShort(6))
                    .append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(payWaveCVMLimitAmt)));
        }

        if (payWaveFloorLimit > -1) {
            databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 33)
                    .append(StringFunctions.toShort(6))
                    .append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(payWaveFloorLimit)));
        }

        // The type is padded with '0' to two digits and packed into one BCD byte, matching the
        // length of 1.
        if (transactionType > -1) {
            databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 34)
                    .append(StringFunctions.toShort(1))
                    .append(StringFunctions.toBCD(StringFunctions.formatString("" + transactionType, 2, '0', 2)));
        }

        // Tag 35 sends the per-instance session id; TRN2 repeats it as tag 16.
        databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 35)
                .append(StringFunctions.toShort(10))
                .append(StringFunctions.formatString(trxSessionId, 10, ' ', 2));

        if (quickPaymentPin > 0)
            databuffer.append((char) 255).append((char) 3).append((char) 0).append((char) 36)
                    .append(StringFunctions.toShort(6))
                    .append(StringFunctions.toBCD(StringFunctions.IsoDoubleFormat(quickPaymentPin)));

        return StringFunctions.formatStringToSend("TRN1", "TX", true, databuffer);
    }

    /**
     * Builds eight flag characters for tag 1. The append order fixes which bit each flag occupies,
     * so moving a line changes what the pin pad reads.
     */
    private String tabControl1() {
        String control_tab = "";

        control_tab = control_tab + StringFunctions.booleanToBit(get4DBC);
        control_tab = control_tab + StringFunctions.booleanToBit(getCVV2);
        control_tab = control_tab + StringFunctions.booleanToBit(getExpDate);
        control_tab = control_tab + StringFunctions.booleanToBit(checkServiceCode);

        control_tab = control_tab + StringFunctions.booleanToBit(enableCLESSReader);
        control_tab = control_tab + StringFunctions.booleanToBit(enableManualEntry);
        control_tab = control_tab + StringFunctions.booleanToBit(enableICCReader);
        control_tab = control_tab + StringFunctions.booleanToBit(enableMSReader);

        return control_tab;
    }

    /**
     * Second control value, in the same eight-flag form as tabControl1.
     */
    private String tabControl2() {
        String control_tab = "";

        control_tab = control_tab + StringFunctions.booleanToBit(getAccType); //1 incluye la entrada de <Tipo de Cuenta>
        control_tab = control_tab + StringFunctions.booleanToBit(defaultContactLess); //0 (NO) Se sugiere default CHIP (SI) Se sugiere default CLESS
        control_tab = control_tab + StringFunctions.booleanToBit(ignoreTrack1Errors); //0=Muestra error

        control_tab = control_tab + StringFunctions.booleanToBit(maskExpDate);
        control_tab = control_tab + StringFunctions.booleanToBit(maskPAN);

        control_tab = control_tab + StringFunctions.booleanToBit(nonEncryptedTracks);
        control_tab = control_tab + StringFunctions.booleanToBit(getPinBlock);
        control_tab = control_tab + StringFunctions.booleanToBit(checkLast4Digits);

        return control_tab;
    }

    /**
     * Stores the host's answer and builds TRN2; response_code goes through setTrn2ResponseCode,
     * the same field the getter reads.
     */
    public String execTRN2(TrxError comm_status, String response_code, String authorization_code,
                           Calendar response_time, String card_holder_name, String l_Host_AuthorizationCmd) {
        trn2CommStatus = comm_status;
        setTrn2ResponseCode(response_code);
        trn2AuthorizationCode = authorization_code;
        trn2DateTime = response_time;
        trn2CardHolderName = card_holder_name;
        trn2HostCommTags = l_Host_AuthorizationCmd;

        return execTRN2();
    }

    /**
     * Here the second marker character is 4. Tag 1 is one character taken from the comm status
     * value. Response code, authorization code, cardholder name and host tags are omitted when
     * empty, but throw if null.
     */
    public String execTRN2() {
        StringBuilder data = new StringBuilder();

        data.append((char) 255).append((char) 4).append((char) 0).append((char) 1)
                .append(StringFunctions.toShort(1)).append((char) trn2CommStatus.getValue());

        // The response code is formatted to two characters, and the authorization code below to
        // six.
        if (trn2ResponseCode.length() > 0)
            data.append((char) 255).append((char) 4).append((char) 0).append((char) 2)
                    .append(StringFunctions.toShort(2))
                    .append(StringFunctions.formatString(getTrn2ResponseCode(), 2, ' ', 2));

        if (trn2AuthorizationCode.length() > 0)
            data.append((char) 255).append((char) 4).append((char) 0).append((char) 3)
                    .append(StringFunctions.toShort(6)).append(StringFunctions.formatString(
                    trn2AuthorizationCode, 6, ' ', 2));

        data.append((char) 255).append((char) 4).append((char) 0).append((char) 4)
                .append(StringFunctions.toShort(7));
        // Tag 4 carries the host's response time given to execTRN2.
        String response_datetime = new SimpleDateFormat("yyyyMMddHHmmss").format(trn2DateTime.getTime());
        data.append(StringFunctions.toBCD(response_datetime));

        // The name's length is its character count, sent without padding.
        if (trn2CardHolderName.length() > 0)
            data.append((char) 255).append((char) 4).append((char) 0).append((char) 5)
                    .append(StringFunctions.toShort(trn2CardHolderName.length())).append(trn2CardHolderName);

        // Host tags arrive as hex, so the byte count is half the string length.
        if (trn2HostCommTags.length() > 0)
            data.append((char) 255).append((char) 4).append((char) 0).append((char) 6)
                    .append(StringFunctions.toShort(trn2HostCommTags.length() / 2))
                    .append(StringFunctions.hexToAscii(trn2HostCommTags));

        // Tag 7 is a fixed one-byte zero value in every TRN2.
        data.append((char) 255).append((char) 4).append((char) 0).append((char) 7)
                .append(StringFunctions.toShort(1)).append((char) 0);

        // Same session id as TRN1 tag 35, but formatted with 1 instead of 2 as formatString's last
        // argument.
        data.append((char) 255).append((char) 4).append((char) 0).append((char) 16)
                .append(StringFunctions.toShort(10))
                .append(StringFunctions.formatString(trxSessionId, 10, ' ', 1));

        return StringFunctions.formatStringToSend("TRN2", "TX", true, data);
    }

    /**
     * The payload is a single zero character.
     */
    public String execSYNC() {
        StringBuilder buffer = new StringBuilder();
        buffer.append((char) 0);

        return StringFunctions.formatStringToSend("SYNC", "TX", true, buffer);
    }

    /**
     * Maps the reply's input type to an entry-mode code. For types 3, 4 and 5 it also marks the
     * reply as needing a signature through setSign(true).
     */
    public String getEntryMode(PinPadTrnRx pinPadTrnRx) {
        String emode = "MSE";

        switch (pinPadTrnRx.getrTrnInputType()) {
            case 1:
                emode = "MNL";
                break;
            case 2:
                emode = "MSE";
                break;
            case 3:
                emode = "CHP";
                pinPadTrnRx.setSign(true);
                break;
            case 4:
                emode = "CLB";
                pinPadTrnRx.setSign(true);
                break;
            case 5:
                emode = "CLC";
                pinPadTrnRx.setSign(true);
                break;
            // Fallback gives "FBK" only when the service code starts with 2 or 6; any other first
            // digit leaves the starting "MSE". An empty service code throws
            // StringIndexOutOfBoundsException.
            case 6: //FALLBACK
                String start_code = pinPadTrnRx.getrServiceCode().substring(0, 1);
                if (start_code.equals("2") || start_code.equals("6"))
                    emode = "FBK";
                break;
            // Unknown types return an empty string rather than the "MSE" default.
            default:
                emode = "";
                break;
        }

        return emode;
    }

    public String getTrn2ResponseCode() {
        return trn2ResponseCode;
    }

    public void setTrn2ResponseCode(String trn2ResponseCode) {
        this.trn2ResponseCode = trn2ResponseCode;
    }
}
