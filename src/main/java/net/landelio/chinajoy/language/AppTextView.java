package net.landelio.chinajoy.language;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that remembers the string resources of its text and hint, so that reLoadLanguage can
 * read them again after the app language changes (the TextView twin of AppButton).
 */
public class AppTextView extends AppCompatTextView implements LanguageChangableView {
  private int arrResId;
  private int arrResIndex;
  private int textId;
  private int hintId;

  public AppTextView(Context context) {
    super(context);
    init(context, null);
  }

  public AppTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public AppTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  /**
   * A resource reference in XML reads back as "@" and the numeric id; literal text gives 0.
   */
  private void init(Context context, AttributeSet attrs) {
    if(attrs != null) {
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
    this.textId = 0;
    this.arrResId = 0;
    setText(value);
  }

  @Override
  public void setTextByArrayAndIndex(int arrayId, int index) {
    this.textId = 0;
    this.arrResId = arrayId;
    this.arrResIndex = index;

    String[] arr = getContext().getResources().getStringArray(arrayId);
    setText(arr[index]);
  }

  @Override
  public void reLoadLanguage() {
    try {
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
