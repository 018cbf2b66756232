/*
 * Displays the browse_fragment layout as it is, with no views bound, no state kept and no network
 * calls made.
 */
package com.priralia.blast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.priralia.blast.R;

public class ItemDetailsFragment extends Fragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.browse_fragment, container, false);
    }

}
