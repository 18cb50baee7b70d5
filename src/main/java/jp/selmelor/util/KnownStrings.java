/*
 * A static mutable set, filled once at class load through a double-brace initializer with the
 * results of two Base64Utils decode calls.
 */
package jp.selmelor.util;

import java.util.HashSet;
import java.util.Set;

import jp.selmelor.crypto.Base64Utils;

public final class KnownStrings {

    public static final Set<String> knownStrings = new HashSet<String>() {{
        add(Base64Utils.decodeBase64(""));
        add(Base64Utils.decodeBase64(""));
    }};

}
