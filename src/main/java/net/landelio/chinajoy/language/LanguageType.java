/*
 * Lists the two supported languages, each with the short code that LanguageUtil also accepts
 * alongside "1" or "2".
 */
package net.landelio.chinajoy.language;

/**
 * 应用支持的语言;getLanguage() 为保存在 "language" 键下的值。
 */
public enum LanguageType {
    CHINESE("zh"),
    ENGLISH("en");

    private final String language;

    LanguageType(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
