/*
 * A fragment that only inflates the health_all layout. It finds no views and sets no listeners,
 * and its onClick is empty.
 */
package com.fs.fsfat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fs.fsfat.R;

public class Health_All extends Fragment implements View.OnClickListener {
    private Health_All context;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this;
        view = inflater.inflate(R.layout.health_all, container, false);
        return view;
    }

    @Override
    public void onClick(View view) {

    }
}
