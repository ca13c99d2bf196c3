/*
 * Views implementing this can set text by source and reload it when the language changes.
 */
package net.landelio.chinajoy.language;

public interface LanguageChangableView {
  /**
   * The standard Android attribute namespace, used to read text and hint from layout attributes.
   */
  String ANDROIDXML = "http://schemas.android.com/apk/res/android";

  void setTextById(int id);

  void setTextWithString(String value);

  void setTextByArrayAndIndex(int arrayId, int index);

  void reLoadLanguage();
}
