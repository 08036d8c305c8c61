/*
 * Holds three-letter currency codes as string constants whose values equal their field names, plus
 * a marker annotation for elements meant to carry one of these codes. The codes follow ISO 4217,
 * including its fund codes and its X-prefixed codes for metals, settlement units and special
 * cases. Nothing here converts, validates or looks up a code; callers compare or pass the strings
 * themselves.
 */
package com.pelnoren.branch.analysis;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface ICurrencyType {

    /**
     * Interface fields are implicitly public static final, and these are compile-time constants,
     * so referencing classes inline the literal; changing a value only takes effect in callers
     * once they are recompiled. Being constants, they can also serve as case labels in a switch on
     * a String.
     */
    String AED = "AED";
    String AFN = "AFN";
    String ALL = "ALL";
    String AMD = "AMD";
    String ANG = "ANG";
    String AOA = "AOA";
    String ARS = "ARS";
    String AUD = "AUD";
    String AWG = "AWG";
    String AZN = "AZN";
    String BAM = "BAM";
    String BBD = "BBD";
    String BDT = "BDT";
    String BGN = "BGN";
    String BHD = "BHD";
    String BIF = "BIF";
    String BMD = "BMD";
    String BND = "BND";
    String BOB = "BOB";
    String BOV = "BOV";
    String BRL = "BRL";
    String BSD = "BSD";
    String BTN = "BTN";
    String BWP = "BWP";
    String BYN = "BYN";
    String BYR = "BYR";
    String BZD = "BZD";
    String CAD = "CAD";
    String CDF = "CDF";
    String CHE = "CHE";
    String CHF = "CHF";
    String CHW = "CHW";
    String CLF = "CLF";
    String CLP = "CLP";
    String CNY = "CNY";
    String COP = "COP";
    String COU = "COU";
    String CRC = "CRC";
    String CUC = "CUC";
    String CUP = "CUP";
    String CVE = "CVE";
    String CZK = "CZK";
    String DJF = "DJF";
    String DKK = "DKK";
    String DOP = "DOP";
    String DZD = "DZD";
    String EGP = "EGP";
    String ERN = "ERN";
    String ETB = "ETB";
    String EUR = "EUR";
    String FJD = "FJD";
    String FKP = "FKP";
    String GBP = "GBP";
    String GEL = "GEL";
    String GHS = "GHS";
    String GIP = "GIP";
    String GMD = "GMD";
    String GNF = "GNF";
    String GTQ = "GTQ";
    String GYD = "GYD";
    String HKD = "HKD";
    String HNL = "HNL";
    String HRK = "HRK";
    String HTG = "HTG";
    String HUF = "HUF";
    String IDR = "IDR";
    String ILS = "ILS";
    String INR = "INR";
    String IQD = "IQD";
    String IRR = "IRR";
    String ISK = "ISK";
    String JMD = "JMD";
    String JOD = "JOD";
    String JPY = "JPY";
    String KES = "KES";
    String KGS = "KGS";
    String KHR = "KHR";
    String KMF = "KMF";
    String KPW = "KPW";
    String KRW = "KRW";
    String KWD = "KWD";
    String KYD = "KYD";
    String KZT = "KZT";
    String LAK = "LAK";
    String LBP = "LBP";
    String LKR = "LKR";
    String LRD = "LRD";
    String LSL = "LSL";
    String LYD = "LYD";
    String MAD = "MAD";
    String MDL = "MDL";
    String MGA = "MGA";
    String MKD = "MKD";
    String MMK = "MMK";
    String MNT = "MNT";
    String MOP = "MOP";
    String MRO = "MRO";
    String MUR = "MUR";
    String MVR = "MVR";
    String MWK = "MWK";
    String MXN = "MXN";
    String MXV = "MXV";
    String MYR = "MYR";
    String MZN = "MZN";
    String NAD = "NAD";
    String NGN = "NGN";
    String NIO = "NIO";
    String NOK = "NOK";
    String NPR = "NPR";
    String NZD = "NZD";
    String OMR = "OMR";
    String PAB = "PAB";
    String PEN = "PEN";
    String PGK = "PGK";
    String PHP = "PHP";
    String PKR = "PKR";
    String PLN = "PLN";
    String PYG = "PYG";
    String QAR = "QAR";
    String RON = "RON";
    String RSD = "RSD";
    String RUB = "RUB";
    String RWF = "RWF";
    String SAR = "SAR";
    String SBD = "SBD";
    String SCR = "SCR";
    String SDG = "SDG";
    String SEK = "SEK";
    String SGD = "SGD";
    String SHP = "SHP";
    String SLL = "SLL";
    String SOS = "SOS";
    String SRD = "SRD";
    String SSP = "SSP";
    String STD = "STD";
    String SYP = "SYP";
    String SZL = "SZL";
    String THB = "THB";
    String TJS = "TJS";
    String TMT = "TMT";
    String TND = "TND";
    String TOP = "TOP";
    String TRY = "TRY";
    String TTD = "TTD";
    String TWD = "TWD";
    String TZS = "TZS";
    String UAH = "UAH";
    String UGX = "UGX";
    String USD = "USD";
    String USN = "USN";
    String UYI = "UYI";
    String UYU = "UYU";
    String UZS = "UZS";
    String VEF = "VEF";
    String VND = "VND";
    String VUV = "VUV";
    String WST = "WST";
    /**
     * The X-prefixed codes from here on name no single national currency; under ISO 4217 some are
     * precious metals, some are supranational or settlement units, and some are special codes.
     */
    String XAF = "XAF";
    /**
     * XAG, XAU, XPD and XPT are the ISO 4217 codes for silver, gold, palladium and platinum, each
     * quoted per troy ounce.
     */
    String XAG = "XAG";
    String XAU = "XAU";
    String XBA = "XBA";
    String XBB = "XBB";
    String XBC = "XBC";
    String XBD = "XBD";
    String XCD = "XCD";
    String XDR = "XDR";
    String XFU = "XFU";
    String XOF = "XOF";
    String XPD = "XPD";
    String XPF = "XPF";
    String XPT = "XPT";
    String XSU = "XSU";
    /**
     * ISO 4217 reserves XTS for testing, so it should not appear in real amounts.
     */
    String XTS = "XTS";
    String XUA = "XUA";
    /**
     * ISO 4217 uses XXX for transactions where no currency is involved.
     */
    String XXX = "XXX";
    String YER = "YER";
    String ZAR = "ZAR";
    String ZMW = "ZMW";

    /**
     * With SOURCE retention the annotation is dropped by the compiler, so it is absent from class
     * files and cannot be read by reflection; it only marks intent in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({
            // It may be placed on fields, methods, parameters and local variables; it declares no
            // members, so it lists no allowed values and nothing checks that an annotated string
            // is one of the codes above.
            ElementType.FIELD,
            ElementType.METHOD,
            ElementType.PARAMETER,
            ElementType.LOCAL_VARIABLE
    })
    @interface CurrencyTypeDef {
    }
}
