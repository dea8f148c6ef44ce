package com.renvozo.library.util.ui.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Activity that knows how it was opened: the "default_open_type" extra that OpenTypeFragment and
 * OpenTypeDialogFragment put into the intents they start (3 when none was given).
 */
public class TypeOpenFragmentActivity extends FragmentActivity {

    public int getOpenType() {
        return getIntent().getIntExtra("default_open_type", 3);
    }
}
