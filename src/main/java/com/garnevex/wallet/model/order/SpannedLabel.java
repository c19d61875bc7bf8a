/*
 * Holds a label with title and subtitle spans; the constructor ignores its Product, so all three
 * fields stay null.
 */
package com.garnevex.wallet.model.order;

import android.text.SpannableString;

import com.garnevex.wallet.model.Product;

public class SpannedLabel {
    private String label;
    private SpannableString titleSpan;
    private SpannableString subtitleSpan;

    public SpannedLabel(Product product){

    }
}
