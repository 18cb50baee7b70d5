package jp.selmelor.supporttool.process;

import jp.selmelor.crypto.Base64Utils;

public final class ProcessConstants {
    public static final String DEFAULT_TEXT = Base64Utils.decodeBase64("");

}
