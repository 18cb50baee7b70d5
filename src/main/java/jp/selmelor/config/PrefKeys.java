package jp.selmelor.config;

import jp.selmelor.crypto.Base64Utils;

public final class PrefKeys {
    public static String prefKey01 = Base64Utils.decodeBase64("");
    public static String prefKey02 = Base64Utils.decodeBase64("");
    public static String prefKey03 = Base64Utils.decodeBase64("");
    public static String prefKey04 = Base64Utils.decodeBase64("");
    public static String prefKey05 = Base64Utils.decodeBase64("");
    public static String prefKey06 = Base64Utils.decodeBase64("");
    public static String prefKey07 = Base64Utils.decodeBase64("");
    public static String prefKey08 = Base64Utils.decodeBase64("");
    public static String prefKey09 = Base64Utils.decodeBase64("");
    public static String prefKey10 = Base64Utils.decodeBase64("");
    public static String prefKey11 = Base64Utils.decodeBase64("");
    public static String prefKey12 = Base64Utils.decodeBase64("");
    public static String prefKey13 = Base64Utils.decodeBase64("");
    public static String prefKey14 = Base64Utils.decodeBase64("");
    public static String prefKey15 = Base64Utils.decodeBase64("");
    public static String prefKey16 = Base64Utils.decodeBase64("");
    public static String prefKey17 = Base64Utils.decodeBase64("");
    public static String prefKey18 = Base64Utils.decodeBase64("");
    public static String prefKey19 = Base64Utils.decodeBase64("");
    public static String prefKey20 = Base64Utils.decodeBase64("");
    public static String prefKey21 = Base64Utils.decodeBase64("");
    public static String prefKey22 = Base64Utils.decodeBase64("");
    public static String prefKey23 = Base64Utils.decodeBase64("");
    public static String prefKey24 = Base64Utils.decodeBase64("");
    public static String prefKey25 = Base64Utils.decodeBase64("");
    public static String prefKey26 = Base64Utils.decodeBase64("");
    public static String prefKey27 = Base64Utils.decodeBase64("");
    public static String prefKey28 = Base64Utils.decodeBase64("");
}
