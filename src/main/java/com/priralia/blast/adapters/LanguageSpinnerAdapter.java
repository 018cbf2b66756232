/*
 * Supplies spinner rows for a list of languages, each showing the language's image and name. The
 * closed spinner and its drop-down both build rows through initView, so they look the same.
 */
package com.priralia.blast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralia.blast.R;
import com.priralia.blast.models.Language;

import java.util.ArrayList;

public class LanguageSpinnerAdapter extends ArrayAdapter<Language> {


    public LanguageSpinnerAdapter(Context context, ArrayList<Language> languages) {
        // The resource id is 0 because ArrayAdapter's own inflation is bypassed; rows are inflated
        // in initView instead.
        super(context, 0, languages);
    }



    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        return initView(pos, view, parent);
    }

    @Override
    public View getDropDownView(int pos, View view, ViewGroup parent) {
        return initView(pos, view, parent);
    }

    private View initView(int pos, View view, ViewGroup parent) {
        // A recycled view is reused as it is and only its image and text are overwritten; when
        // getItem returns null the old content stays.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.language_spinner_item, parent, false);
        }

        ImageView spinnerItemImage = view.findViewById(R.id.spinnerItemImage);
        TextView spinnerItemText = view.findViewById(R.id.spinnerItemText);

        Language language = getItem(pos);

        if (language != null) {
            spinnerItemImage.setImageResource(language.getImageResId());
            spinnerItemText.setText(language.getName());
        }

        return view;
    }
}
