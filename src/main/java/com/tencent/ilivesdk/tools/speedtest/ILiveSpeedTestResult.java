/*
 * Defines the read-only result of a network speed test against one server: round-trip delay
 * statistics, upstream and downstream loss and disorder rates, and carrier, province and country
 * values. Delay, loss and disorder values are plain ints, while carrier and location are nested
 * enums. Each enum turns a raw integer code into a constant through its static fromInteger. Every
 * code that a converter does not list, including 0, maps to UNKNOWN, so these converters never
 * throw and never return null.
 */
package com.tencent.ilivesdk.tools.speedtest;

public interface ILiveSpeedTestResult {

    ILiveServerInfo getServerInfo();

    // 往返时延
    int getMinRtt();
    int getAvgRtt();
    int getMaxRtt();

    // 上行丢包率
    int getUpLoss();

    // 上行乱序率
    int getUpDisorder();

    // 下行丢包率
    int getDownLoss();

    // 下行乱序率
    int getDownDisorder();

    /**
     * Carrier, province and country come back as enum constants rather than raw codes; code
     * holding a numeric code can get the constant through the matching fromInteger.
     */
    ISP getISP();

    Province getProvince();

    Country getCountry();

    /**
     * Declaration order does not match the integer codes: DIANXIN has ordinal 0 but code 1, and
     * UNKNOWN is declared last but has code 0. Never use ordinal() or values()[code] to convert
     * codes.
     */
    enum ISP{

        DIANXIN, //电信
        WANGTONG, //网通
        JIAOYU, // 教育网
        YIDONG, // 移动
        LIANTONG, // 联通
        TIETONG, // 铁通
        CHANGCHENGKUANDAI, // 长城宽带
        UNKNOWN; // 不能识别


        /**
         * Codes 1 to 7 follow the declaration order shifted by one, so fromInteger(4) gives
         * YIDONG, whose ordinal is 3.
         */
        public static ISP fromInteger(int x) {
            switch (x) {
                case 0:
                    return UNKNOWN;
                case 1:
                    return DIANXIN;
                case 2:
                    return WANGTONG;
                case 3:
                    return JIAOYU;
                case 4:
                    return YIDONG;
                case 5:
                    return LIANTONG;
                case 6:
                    return TIETONG;
                case 7:
                    return CHANGCHENGKUANDAI;
            }
            // Reached for negatives and for anything above 7, which resolve to UNKNOWN the same
            // way 0 does.
            return UNKNOWN;
        }
    }

    /**
     * Constants are declared in the same order as their codes, but the codes are sparse, not
     * consecutive. BEIJING has ordinal 0 yet code 11, so an ordinal cannot stand in for a code.
     */
    enum Province{
        BEIJING,
        TIANJIN,
        HEBEI,
        SHANXI,
        NEIMENG,
        LIAONING,
        JILIN,
        HEILONGJIANG,
        SHANGHAI,
        JIANGSU,
        ZHEJIANG,
        ANHUI,
        FUJIAN,
        JIANGXI,
        SHANDONG,
        HENAN,
        HUBEI,
        HUNAN,
        GUANGDONG,
        GUANGXI,
        HAINAN,
        CHONGQING,
        SICHUAN,
        GUIZHOU,
        YUNNAN,
        XIZANG,
        SHAANXI,
        GANSU,
        QINGHAI,
        NINGXIA,
        XINJIANG,
        TAIWAN,
        XIANGGANG,
        AOMEN,
        UNKNOWN;

        /**
         * Looks up a province code by exact match. Values in the gaps between listed codes, such
         * as 16 through 20 or 72 through 90, return UNKNOWN, as do 0 and negatives.
         */
        public static Province fromInteger(int x) {
            // The listed codes fall into groups by tens digit: 11-15, 21-23, 31-37, 41-46, 50-54
            // and 61-65, then the single codes 71, 91 and 92.
            switch (x) {
                case 0:
                    return UNKNOWN;
                case 11:
                    return BEIJING;
                case 12:
                    return TIANJIN;
                case 13:
                    return HEBEI;
                case 14:
                    return SHANXI;
                case 15:
                    return NEIMENG;
                case 21:
                    return LIAONING;
                case 22:
                    return JILIN;
                case 23:
                    return HEILONGJIANG;
                case 31:
                    return SHANGHAI;
                case 32:
                    return JIANGSU;
                case 33:
                    return ZHEJIANG;
                case 34:
                    return ANHUI;
                case 35:
                    return FUJIAN;
                case 36:
                    return JIANGXI;
                case 37:
                    return SHANDONG;
                case 41:
                    return HENAN;
                case 42:
                    return HUBEI;
                case 43:
                    return HUNAN;
                case 44:
                    return GUANGDONG;
                case 45:
                    return GUANGXI;
                case 46:
                    return HAINAN;
                case 50:
                    return CHONGQING;
                case 51:
                    return SICHUAN;
                case 52:
                    return GUIZHOU;
                case 53:
                    return YUNNAN;
                case 54:
                    return XIZANG;
                case 61:
                    return SHAANXI;
                case 62:
                    return GANSU;
                case 63:
                    return QINGHAI;
                case 64:
                    return NINGXIA;
                case 65:
                    return XINJIANG;
                case 71:
                    return TAIWAN;
                case 91:
                    return XIANGGANG;
                case 92:
                    return AOMEN;
            }
            // A new province needs both a constant and a case above; without the case its code
            // keeps resolving to UNKNOWN.
            return UNKNOWN;
        }

    }

    /**
     * The order of the constants has no relation to the codes that fromInteger accepts, so
     * conversion must always go through the switch, never through ordinals.
     */
    enum Country{
        CN, // China
        USA, // United States
        SG, // Singapore
        MY, // Malaysia
        AD, // Andorra
        AE, // United Arab Emirates
        AF, // Afghanistan
        AG, // Antigua and Barbuda
        AI, // Anguilla
        AL, // Albania
        AM, // Armenia
        AO, // Angola
        ANTARCTICA, // Antarctica
        AR, // Argentina
        AT, // Austria
        AU, // Australia
        BD, // Bangladesh
        BE, // Belgium
        BR, // Brazil
        BS, // Bahamas
        BY, // Belarus
        CA, // Canada
        CH, // Switzerland
        DE, // Germany
        DK, // Denmark
        EG, // Egypt
        ES, // Spain
        FI, // Finland
        FR, // France
        GR, // Greece
        HK, // Hong Kong
        ID, // Indonesia
        IE, // Ireland
        IN, // India
        IT, // Italy
        JP, // Japan
        KH, // Cambodia
        LK, // Sri Lanka
        MO, // Macao
        NL, // Netherlands
        NO, // Norway
        PH, // Philippines
        PK, // Pakistan
        RU, // Russia
        TH, // Thailand
        VN, // Vietnam
        GB, // United Kingdom
        TW, // Taiwan, Province of China
        NZ, // New Zealand
        KR, // South Korea
        UNKNOWN;

        /**
         * The 51 case labels map to 51 different constants, so every constant, including UNKNOWN
         * through code 0, comes from exactly one code. For example, fromInteger(156) returns CN
         * and fromInteger(840) returns USA.
         */
        public static Country fromInteger(int x) {

            // The case labels are listed in ascending numeric order. A duplicate label would not
            // compile, so a new code cannot silently override an existing one.
            switch (x) {
                case 0:
                    return UNKNOWN;
                case 4:
                    return AF;
                case 8:
                    return AL;
                case 10:
                    return ANTARCTICA;
                case 20:
                    return AD;
                case 24:
                    return AO;
                case 28:
                    return AG;
                case 32:
                    return AR;
                case 36:
                    return AU;
                case 40:
                    return AT;
                case 44:
                    return BS;
                case 50:
                    return BD;
                case 51:
                    return AM;
                case 56:
                    return BE;
                case 76:
                    return BR;
                case 112:
                    return BY;
                case 116:
                    return KH;
                case 124:
                    return CA;
                case 144:
                    return LK;
                case 156:
                    return CN;
                case 158:
                    return TW;
                case 208:
                    return DK;
                case 246:
                    return FI;
                case 250:
                    return FR;
                case 276:
                    return DE;
                case 300:
                    return GR;
                case 344:
                    return HK;
                case 356:
                    return IN;
                case 360:
                    return ID;
                case 372:
                    return IE;
                case 380:
                    return IT;
                case 392:
                    return JP;
                case 410:
                    return KR;
                case 446:
                    return MO;
                case 458:
                    return MY;
                case 528:
                    return NL;
                case 554:
                    return NZ;
                case 578:
                    return NO;
                case 586:
                    return PK;
                case 608:
                    return PH;
                case 643:
                    return RU;
                case 660:
                    return AI;
                case 702:
                    return SG;
                case 704:
                    return VN;
                case 724:
                    return ES;
                case 756:
                    return CH;
                case 764:
                    return TH;
                case 784:
                    return AE;
                case 818:
                    return EG;
                case 826:
                    return GB;
                case 840:
                    return USA;
            }
            // Any unlisted code, for example 999 or a negative value, lands here. Adding a country
            // therefore needs both a new constant and a new case above, or its code will keep
            // resolving to UNKNOWN.
            return UNKNOWN;
        }
    }

}
