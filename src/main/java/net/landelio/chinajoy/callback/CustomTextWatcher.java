/*
 * TextWatcher that collapses Android's three callbacks into one onTextChanged(String), fired after
 * each edit only when the text differs from the last seen value, or when that value was null or
 * empty. addEdits attaches one instance to several EditTexts, which then share the single lastStr.
 */
package net.landelio.chinajoy.callback;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 自定义文本寄听
 * 文本发生改变执行onTextChanged(String str)方法
 */
public abstract class CustomTextWatcher implements TextWatcher {

    String lastStr;

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public abstract void onTextChanged(String str);

    @Override
    public void afterTextChanged(Editable editable) {

        // Example: lastStr "ab" and new text "ab" is skipped; lastStr "" and new text "" still
        // fires.
        if (TextUtils.isEmpty(lastStr))
            onTextChanged(editable.toString());
        else if (!lastStr.equals(editable.toString()))
            onTextChanged(editable.toString());

        lastStr = editable.toString();

    }

    public static void addEdits(CustomTextWatcher customTextWatcher, EditText... editTexts) {
        if (customTextWatcher == null) return;
        if (editTexts == null) return;

        for (EditText editText : editTexts)
            editText.addTextChangedListener(customTextWatcher);
    }
}
