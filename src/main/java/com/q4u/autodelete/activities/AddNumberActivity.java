/*
 * Hosts a three-page tabbed pager for picking numbers. The pager is built from the serialized item
 * list in the launching intent and handed to BlockViewpagerAdapter. The add button switches the
 * screen into an input mode: a text field appears, the title is hidden and the tabs stop
 * responding to clicks. Each edit in that field is forwarded to the adapter's searchPage for the
 * page currently showing. The inputMode flag ties onBackPressed to this state, so back first
 * leaves input mode, then returns to the first page, and only then closes the activity.
 */
package com.q4u.autodelete.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.q4u.autodelete.R;
import com.q4u.autodelete.adapters.BlockViewpagerAdapter;
import com.q4u.autodelete.models.BlockListItems;
import com.q4u.autodelete.utils.CustomViewPager;

import engine.app.analytics.AppAnalyticsKt;

import java.util.ArrayList;

public class AddNumberActivity extends BaseActivity implements View.OnClickListener {


    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private TextView titleView;
    private RelativeLayout inputLayout;
    private ImageView addButton;
    private EditText numberInput;
    private TextView cancelButton;
    private BlockViewpagerAdapter pagerAdapter;
    /**
     * True between enterInputMode and exitInputMode; onBackPressed reads it to decide whether back
     * should only close the input field.
     */
    private Boolean inputMode = false;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_add_number);
    }

    @Override
    public void initViews() {
        //for analytics custom events
        AppAnalyticsKt.logEvent(AddNumberActivity.this, "Auto_Delete_Add_Number_Page");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = findViewById(R.id.title_text);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);

        // The launching intent must carry a bundle under "bundle" holding an ArrayList of
        // BlockListItems under "itemlist", or this line throws. The same list object goes to the
        // pager adapter, which hands it to every page's fragment.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ArrayList<BlockListItems> items = (ArrayList<BlockListItems>) bundle.getSerializable("itemlist");

        LinearLayout ll = findViewById(R.id.banner_container);
        ll.addView(getBannerView());

        pagerAdapter = new BlockViewpagerAdapter(getSupportFragmentManager(), AddNumberActivity.this, items);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 2 is the "Add Number" tab in BlockViewpagerAdapter's page order, so the add
                // button is hidden there and shown on the other two pages.
                if (position == 2) {
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }

                refreshView();
                refreshPage();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // addButton is only looked up here, after the page listener that uses it has been
        // registered.
        bindViews();

    }


    @Override
    public void onBackPressed() {

        // The checks run in this order: an open input field is closed first, then any page other
        // than the first goes back to page 0, and only on page 0 outside input mode does the
        // activity close.
        if (inputMode) {
            inputMode = false;
            exitInputMode();
        } else if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {

            super.onBackPressed();
        }

    }

    private void bindViews() {

        inputLayout = findViewById(R.id.input_layout);
        addButton = findViewById(R.id.add_button);
        ImageView done = findViewById(R.id.done_button);
        numberInput = findViewById(R.id.number_input);
        cancelButton = findViewById(R.id.cancel_button);

        addButton.setOnClickListener(this);
        done.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_button) {
            // Each tap on add both opens input mode and registers another text watcher on
            // numberInput.
            enterInputMode();
            addNumberTextWatcher();
        } else if (id == R.id.cancel_button) {
            exitInputMode();
        }
    }

    /**
     * Calls setPagingEnabled(true) on the pager and makes every tab non-clickable. It then swaps
     * the title for the input layout and cancel button, shows the keyboard and focuses the field.
     */
    private void enterInputMode() {
        inputMode = true;
        viewPager.setPagingEnabled(true);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.view.setClickable(false);
            }
        }
        cancelButton.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        showKeyBoard();
        numberInput.requestFocus();
    }

    /**
     * Reverses enterInputMode step by step. Clearing the text also fires the registered watchers,
     * which search the current page with an empty query.
     */
    private void exitInputMode() {
        inputMode = false;
        viewPager.setPagingEnabled(false);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.view.setClickable(true);
            }
        }
        cancelButton.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        numberInput.setText("");
        hideKeyBoard(numberInput);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it follows the same three-step
        // order.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Before each change the current page is searched with the old text and status false. After
     * it, the page is searched with the new text and true, or with "" and false once the field is
     * empty. For example, typing "5" after "9" calls searchPage(p, "9", false) and then
     * searchPage(p, "95", true).
     */
    private void addNumberTextWatcher() {
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                pagerAdapter.searchPage( viewPager.getCurrentItem(),s.toString(), false);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {

                    pagerAdapter.searchPage( viewPager.getCurrentItem(),s.toString(), true);

                } else {
                    pagerAdapter.searchPage( viewPager.getCurrentItem(),"", false);

                }
            }
        });
    }


}
