/*
 * A Button that remembers where its text came from so it can reload it when the language changes.
 * The ids for text and hint are read from the layout attributes at construction. The three setters
 * record which source to use: a string resource, an array entry, or a literal string.
 */
package net.landelio.chinajoy.language;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class AppButton extends AppCompatButton implements LanguageChangableView {
  private int arrResId;
  private int arrResIndex;
  private int textId;
  private int hintId;

  public AppButton(Context context) {
    super(context);
    init(context, null);
  }

  public AppButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public AppButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    if(attrs != null) {
      // For a resource reference the value is one leading character followed by a numeric id;
      // dropping that character and parsing the rest gives the id, while literal text fails to
      // parse and leaves 0.
      String text = attrs.getAttributeValue(ANDROIDXML, "text");
      if(text != null && text.length() >= 2) {
        this.textId = StringUtil.string2int(text.substring(1, text.length()));
      }

      String hint = attrs.getAttributeValue(ANDROIDXML, "hint");
      if(hint != null && hint.length() >= 2) {
        this.hintId = StringUtil.string2int(hint.substring(1, hint.length()));
      }
    }
  }

  @Override
  public void setTextById(int id) {
    this.textId = id;
    setText(id);
  }

  @Override
  public void setTextWithString(String value) {
    // Both ids are cleared so that reLoadLanguage does not overwrite the literal text.
    this.textId = 0;
    this.arrResId = 0;
    setText(value);
  }

  @Override
  public void setTextByArrayAndIndex(int arrayId, int index) {
    this.textId = 0;
    this.arrResId = arrayId;
    this.arrResIndex = index;

    // Throws if index is outside the array; only reLoadLanguage catches such errors.
    String[] arr = getContext().getResources().getStringArray(arrayId);
    setText(arr[index]);
  }

  @Override
  public void reLoadLanguage() {
    try {
      // textId takes priority over the array source; setTextById leaves arrResId as it was, but a
      // positive textId still wins.
      if(this.textId > 0) {
        setText(this.textId);
      } else if(this.arrResId > 0) {
        String[] arr = getContext().getResources().getStringArray(this.arrResId);
        setText(arr[this.arrResIndex]);
      }

      if(this.hintId > 0)
        setHint(this.hintId);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
