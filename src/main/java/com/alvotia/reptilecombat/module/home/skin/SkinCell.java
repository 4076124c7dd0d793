/*
 * Builds one cell of the skin grid. Both constructors store the context and call initViews, which
 * inflates merge_skin_cell into this LinearLayout and keeps its child views in public fields.
 * SkinView's adapter fills those fields on every bind.
 */
package com.alvotia.reptilecombat.module.home.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotia.reptilecombat.R;

/**
 * 皮肤
 */
public class SkinCell extends LinearLayout {

    public TextView nameText;
    public ImageView skinImage;
    public TextView priceText;
    public ImageView checkIcon;
    public TextView ownedLabel;
    public LinearLayout priceLayout;

    public Context context;

    public SkinCell(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SkinCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public final void initViews() {

        // Passing this as the root attaches the inflated children to the cell itself, so the
        // findViewById calls below search inside the cell.
        LayoutInflater.from(context).inflate(R.layout.merge_skin_cell, this);

        nameText = findViewById(R.id.cell_name);
        skinImage = findViewById(R.id.cell_skin_image);
        priceText = findViewById(R.id.price_text);
        checkIcon = findViewById(R.id.cell_check);
        ownedLabel = findViewById(R.id.cell_owned);
        priceLayout = findViewById(R.id.cell_price_layout);
    }
}
