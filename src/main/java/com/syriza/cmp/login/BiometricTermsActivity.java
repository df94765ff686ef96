package com.syriza.cmp.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.taltario.activitycloud.R;

/**
 * Terms of biometric login, started by BiometricEnrollActivity for a result: agreeing returns
 * RESULT_OK, declining or going back returns RESULT_CANCELED.
 */
public class BiometricTermsActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_biometric_terms);

        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.disagree).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
