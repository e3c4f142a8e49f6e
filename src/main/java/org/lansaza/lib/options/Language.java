/*
 * Maps each language setting to a Locale. Constants without a ready Locale build one from a
 * language code, and PT_BR also adds a country. AUTO stores null.
 */
package org.lansaza.lib.options;

import java.util.Locale;

import org.lansaza.lib.serialization.Labeled;

/**
 * Language setting; AUTO uses the device locale.
 */
public enum Language implements Labeled {
    AUTO(null),
    EN(Locale.ENGLISH),
    DE(Locale.GERMAN),
    ES(new Locale("es")),
    FR(Locale.FRENCH),
    IT(Locale.ITALIAN),
    NL(new Locale("nl")),
    PL(new Locale("pl")),
    PT(new Locale("pt")),
    PT_BR(new Locale("pt", "BR")),
    RU(new Locale("ru")),
    TR(new Locale("tr")),
    UK(new Locale("uk")),
    JA(Locale.JAPANESE),
    KO(Locale.KOREAN),
    ZH_CN(Locale.SIMPLIFIED_CHINESE),
    ZH_TW(Locale.TRADITIONAL_CHINESE);

    private final Locale locale;

    Language(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        // AUTO reads the default locale on each call, so it follows any later change.
        return locale != null ? locale : Locale.getDefault();
    }
}
