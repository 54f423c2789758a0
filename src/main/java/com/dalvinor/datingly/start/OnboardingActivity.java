/*
 * Three-page intro that ends on the login screen. The first page comes from the layout. Each Next
 * tap increments nClickNext and swaps the image, title, text, progress indicator and background
 * for pages two and three. A later Next tap, or Skip at any time, opens LoginActivity with a scene
 * transition. The activity is not finished, so Back returns here.
 */
package com.dalvinor.datingly.start;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinor.datingly.R;

public class OnboardingActivity extends AppCompatActivity {

    //creating elements
    private ImageView ivOnboarding, bgColor, ivProgress;
    private Button btnNext;
    private TextView tvTitle, tvText, tvSkip;

    //common variables
    private int nClickNext = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        //make the status bar translucent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        //binds elements
        ivOnboarding = findViewById(R.id.ivOnboarding);
        bgColor = findViewById(R.id.bgColor);
        btnNext = findViewById(R.id.btnNext);
        tvTitle = findViewById(R.id.tvTitle);
        tvText = findViewById(R.id.tvText);
        tvSkip = findViewById(R.id.tvSkip);
        ivProgress = findViewById(R.id.ivProgress);

        //creating a reference to a new intent
        Intent intentLogin = new Intent(OnboardingActivity.this, LoginActivity.class);

        //next button functionality
        btnNext.setOnClickListener(view -> {
            // Trace: the counter starts at 1, the first tap makes 2 (page two), the second makes 3
            // (page three), and the third makes 4, which opens login. The counter is never reset,
            // so after coming back every tap gives 5 or more, which falls to default and opens
            // login again.
            nClickNext++;
            switch (nClickNext) {
                case 2:
                    ivOnboarding.setImageResource(R.drawable.imgb_onboarding2);
                    tvTitle.setText(getString(R.string.chat));
                    tvText.setText(getString(R.string.onboarding2_text));
                    ivProgress.setImageResource(R.drawable.progress2);
                    bgColor.setImageResource(R.drawable.bg_onboarding21);
                    break;
                case 3:
                    ivOnboarding.setImageResource(R.drawable.imgb_onboarding3);
                    tvTitle.setText(getString(R.string.meet));
                    tvText.setText(getString(R.string.onboarding3_text));
                    ivProgress.setImageResource(R.drawable.progress3);
                    bgColor.setImageResource(R.drawable.bg_onboarding31);
                    break;
                case 4:
                    // The scene transition bundle gives the move to login a shared-element style
                    // animation.
                    startActivity(intentLogin, ActivityOptions.makeSceneTransitionAnimation(OnboardingActivity.this).toBundle());
                    break;
                default:
                    startActivity(intentLogin, ActivityOptions.makeSceneTransitionAnimation(OnboardingActivity.this).toBundle());
                    break;
            }
        });

        // Skip goes straight to login from any page and leaves the counter unchanged.
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intentLogin, ActivityOptions.makeSceneTransitionAnimation(OnboardingActivity.this).toBundle());

            }
        });

    }
}
