/*
 * Three-page onboarding pager whose dots, Next label and skip link are kept in step with the
 * current page by updatePageState. Next advances page by page and, on the last page, opens
 * PermissionActivity and records that the tutorial is complete; Skip opens PermissionActivity
 * without recording it. openActivity finishes this screen and copies click_type, click_value and
 * PackageName from the launching intent onto the new one only when the first two are both present.
 */
package com.zennolin.callhistory.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.app.autocallrecorder.views.OnBoardingViewPager
import com.zennolin.callhistory.R
import com.zennolin.callhistory.adapter.TutorialAdapter
import com.zennolin.callhistory.utils.Prefs

class Tutorial : AppCompatActivity() {
    private var viewPager: OnBoardingViewPager?=null
    private var nextButton: Button? = null
    private var skipButton: TextView? = null
    private var titleText: TextView? = null
    private var firstDot: ImageView? = null
    private var secondDot: ImageView? = null
    private var thirdDot: ImageView? = null

    /**
     * Only positions 0 to 2 are handled; position 2 leaves the Next label as set for the previous
     * page, and every page keeps Skip visible.
     */
    private fun updatePageState(position: Int) {
        when (position) {
            0 -> {
                nextButton!!.text = resources.getString(R.string.onBoarding_ButtonText_ONE)

                firstDot!!.setImageDrawable(resources.getDrawable(R.drawable.cirle_active))
                secondDot!!.setImageDrawable(resources.getDrawable(R.drawable.non_active_circle))
                thirdDot!!.setImageDrawable(resources.getDrawable(R.drawable.non_active_circle))

                skipButton!!.visibility = View.VISIBLE
            }
            1 -> {
                nextButton!!.text = resources.getString(R.string.onBoarding_ButtonText_ONE)
                secondDot!!.setImageDrawable(resources.getDrawable(R.drawable.cirle_active))
                firstDot!!.setImageDrawable(resources.getDrawable(R.drawable.non_active_circle))
                thirdDot!!.setImageDrawable(resources.getDrawable(R.drawable.non_active_circle))
                skipButton!!.visibility = View.VISIBLE
            }
            2 -> {
                thirdDot!!.setImageDrawable(resources.getDrawable(R.drawable.cirle_active))
                firstDot!!.setImageDrawable(resources.getDrawable(R.drawable.non_active_circle))
                secondDot!!.setImageDrawable(resources.getDrawable(R.drawable.non_active_circle))

                skipButton!!.visibility = View.VISIBLE
            }
        }
    }


    /**
     * pass on the click data and start activity
     */
    private fun startActivityWithClickData(
        cls: Class<*>?,
        click_type: String?,
        click_value: String?,
        packageName: String?
    ) {
        // The ads-type key and launch value from AppMapperConstant are added here as on every
        // other launch path in openActivity, so the target always receives them.
        startActivity(
            Intent(this, cls)
                .putExtra("click_type", click_type)
                .putExtra("click_value", click_value)
                .putExtra("PackageName", packageName)
                .putExtra(
                    AppMapperConstant.getInstance().adsTypeKey,
                    AppMapperConstant.getInstance().launchValue
                )
        )
        finish()
    }

    /**
     * open activity
     */
    fun openActivity(cls: Class<*>) {
        // These extras come from the intent that started this activity, so they are passed on from
        // whatever launched the tutorial.
        val intent = getIntent()
        val click_type = intent.getStringExtra("click_type")
        val click_value = intent.getStringExtra("click_value")
        val packageName = intent.getStringExtra("PackageName")
        try {
            // packageName may be null and is still forwarded; if either click extra is missing,
            // only the ads-type extra is sent.
            if (click_type != null && click_value != null) {
                startActivityWithClickData(cls, click_type, click_value, packageName)
            } else {
                startActivity(
                    Intent(this, cls).putExtra(
                        AppMapperConstant.getInstance().adsTypeKey,
                        AppMapperConstant.getInstance().launchValue
                    )
                )
                finish()
            }
        } catch (ee: Exception) {
            startActivity(
                Intent(this, cls).putExtra(
                    AppMapperConstant.getInstance().adsTypeKey,
                    AppMapperConstant.getInstance().launchValue
                )
            )
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.onboarding_screen)

        skipButton = findViewById<TextView>(R.id.skip)
        skipButton?.setOnClickListener {
            openActivity(PermissionActivity::class.java)
        }

        firstDot = findViewById(R.id.first_dot)
        secondDot = findViewById(R.id.second_dot)
        thirdDot = findViewById(R.id.third_dot)
        titleText = findViewById(R.id.title_text)
        nextButton = findViewById(R.id.bt_next)
        viewPager = findViewById(R.id.viewpager)

        // The page count of 3 has to match the three dots and positions that updatePageState
        // handles.
        val viewPagerAdapter = TutorialAdapter(supportFragmentManager, 3)
        viewPager?.adapter = viewPagerAdapter
        viewPager?.setPagingEnabled(true)

        // Swipes reach updatePageState through onPageSelected, so the dots stay right without the
        // Next button.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            override fun onPageSelected(position: Int) {
                updatePageState(position)
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })

        nextButton?.setOnClickListener {
            if (viewPager?.getCurrentItem() == 0) {
                viewPager?.setCurrentItem(1)
                // setCurrentItem also fires onPageSelected, so updatePageState runs a second time
                // here with the same result.
                updatePageState(1)
            } else if (viewPager?.getCurrentItem() == 1) {
                viewPager?.setCurrentItem(2)
                updatePageState(2)
            } else {
                Log.d("TAG", "onCreate: ")
                openActivity(PermissionActivity::class.java)
                // This still runs after openActivity because finish() only schedules the
                // activity's end; Skip never sets this flag.
                Prefs(this@Tutorial).setTutorialComplete(true)
            }
        }
    }
}
