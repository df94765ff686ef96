/*
 * Lets the user choose whether a scan gives vibration, a tone, both or neither, stored as a single
 * code in one SystemPrefs slot. onCreate loads that code into two checkboxes and then attaches
 * listeners. From then on, each change re-encodes both boxes and saves immediately.
 */
package com.taltario.activitycloud.management;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.taltario.activitycloud.R;

import app.download.SystemPrefs;

public class ScannerSettingActivity extends AppCompatActivity {
    private CheckBox vibrateBox;
    private CheckBox toneBox;
    private SystemPrefs settings;

    public void loadSettings() {
        // An empty stored value is replaced by "1" and written back, so both boxes start checked.
        String scanOption = this.settings.getSlotTwo();
        if (scanOption.equals("")) {
            this.settings.setSlotTwo("1");
            scanOption = "1";
        }
        // "1": vibrate + tone, "2": vibrate only, "3": tone only, "4": neither
        char c = 65535;
        // A one-character string's hashCode is its character code, so 49 to 52 match "1" to "4",
        // and equals rules out other strings with the same hash. Any other code leaves c at 65535
        // and the boxes unchanged.
        switch (scanOption.hashCode()) {
            case 49:
                if (scanOption.equals("1")) {
                    c = 0;
                    break;
                }
                break;
            case 50:
                if (scanOption.equals("2")) {
                    c = 1;
                    break;
                }
                break;
            case 51:
                if (scanOption.equals("3")) {
                    c = 2;
                    break;
                }
                break;
            case 52:
                if (scanOption.equals("4")) {
                    c = 3;
                    break;
                }
                break;
        }
        if (c == 0) {
            this.vibrateBox.setChecked(true);
            this.toneBox.setChecked(true);
        } else if (c == 1) {
            this.vibrateBox.setChecked(true);
            this.toneBox.setChecked(false);
        } else if (c == 2) {
            this.vibrateBox.setChecked(false);
            this.toneBox.setChecked(true);
        } else if (c == 3) {
            this.vibrateBox.setChecked(false);
            this.toneBox.setChecked(false);
        }
    }

    /**
     * The inverse of loadSettings, covering all four box combinations. For example, vibrate on and
     * tone off saves "2".
     */
    public void saveSettings() {
        String scanOption;
        if (this.vibrateBox.isChecked() && this.toneBox.isChecked()) {
            scanOption = "1";
        } else if (this.vibrateBox.isChecked() && !this.toneBox.isChecked()) {
            scanOption = "2";
        } else if (!this.vibrateBox.isChecked() && this.toneBox.isChecked()) {
            scanOption = "3";
        } else {
            scanOption = "4";
        }
        this.settings.setSlotTwo(scanOption);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_setting);
        this.settings = new SystemPrefs(this);
        this.vibrateBox = (CheckBox) findViewById(R.id.checkBoxVibrate);
        this.toneBox = (CheckBox) findViewById(R.id.checkBoxTone);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.action_scanner_setting);
        // Settings load before the listeners are attached, so checking the boxes here does not
        // trigger a save.
        loadSettings();
        this.vibrateBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override 
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ScannerSettingActivity.this.saveSettings();
            }
        });
        this.toneBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override 
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ScannerSettingActivity.this.saveSettings();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and super is still called for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
