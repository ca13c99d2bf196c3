/*
 * Stand-in for the zzhoujay RichText library: told which image of the text was tapped.
 */
package com.zzhoujay.richtext.callback;

import java.util.List;

public interface OnImageClickListener {

    /** imageUrls: the src of every image in the text, in order; position: the tapped one. */
    void imageClicked(List<String> imageUrls, int position);
}
