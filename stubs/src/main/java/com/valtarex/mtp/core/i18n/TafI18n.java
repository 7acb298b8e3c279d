// Stand-in for the host platform's localization service.
package com.valtarex.mtp.core.i18n;

public interface TafI18n {
    /** The message for the key in the current locale, or the key itself when there is none. */
    String getString(String key, Object... args);

    String getString(String key, Object[] args, String defaultMessage);
}
