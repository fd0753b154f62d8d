/*
 * Activity that only inflates the activity_picker_view layout in onCreate and holds no state or
 * further logic.
 */
package com.torveza.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ysxsoft.lock2.R;

public class PickerViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker_view);

    }
}
