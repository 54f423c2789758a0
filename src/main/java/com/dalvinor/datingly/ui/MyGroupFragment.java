package com.dalvinor.datingly.ui;

import android.support.v4.app.Fragment;

public class MyGroupFragment extends Fragment {

    /**
     * The system recreates fragments through a public no-argument constructor.
     */
    public MyGroupFragment() {
        // Required empty public constructor
    }

}
