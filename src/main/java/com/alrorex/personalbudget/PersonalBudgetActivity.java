/*
 * Hosts a tabbed budget screen. onCreate finds the panel layouts and two tab buttons, creates the
 * data store and the expense and income views, and then selects the first tab. selectTab swaps the
 * chosen panel into the single container, highlights its button and asks the matching view to
 * load. Touching outside a focused text field clears its focus and hides the keyboard. The system
 * UI is hidden again on resume and whenever the window regains focus.
 */
package com.alrorex.personalbudget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alrorex.prayertime.R;

import app.ads.AdManager;
import app.ads.PrayerTimes;
import app.core.budget.ExpenseView;
import app.core.budget.IncomeView;
import app.core.data.BudgetStore;

public class PersonalBudgetActivity extends Activity {

    public LinearLayout tabContainer;
    public LinearLayout tabPanels[] = new LinearLayout[3];
    public Button tabButtons[] = new Button[2];
    /**
     * Starting at -1 means no tab is selected yet, so the first selectTab(FIRST_TAB) call passes
     * the early return.
     */
    public int selectedTab = -1;
    public static final int FIRST_TAB = 0;

    public BudgetStore dataStore;
    public ExpenseView expenseView;
    public IncomeView incomeView;

    public String tag = "@PersonalBudgetActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_budget);

        this.tabContainer = findViewById(R.id.tabContainer);
        this.tabPanels[0] = findViewById(R.id.tab1);
        this.tabPanels[1] = findViewById(R.id.tab2);
        this.tabPanels[2] = findViewById(R.id.tab3);

        this.tabButtons[0] = findViewById(R.id.btnTab1);
        this.tabButtons[1] = findViewById(R.id.btnTab2);
        this.tabButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(FIRST_TAB);
            }
        });
        this.tabButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });

        this.dataStore = new BudgetStore(this);

        // Both views must exist before selectTab runs, because selecting a tab calls load on one
        // of them.
        this.expenseView = new ExpenseView(this);
        this.incomeView = new IncomeView(this);
        selectTab(FIRST_TAB);

        AdManager.instance.showBanner(this, PrayerTimes.shared.daltaraEnabled);

        findViewById(R.id.btnReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        PrayerTimes.shared.hideSystemUi(this);
        AdManager.instance.showBanner(this, PrayerTimes.shared.daltaraEnabled);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Hiding again on every focus gain also covers returns that skip onResume, such as a
        // dialog closing.
        if (hasFocus) {
            PrayerTimes.shared.hideSystemUi(this);
        }
    }

    /**
     * The index must be 0 or 1, since it indexes the two-element tabButtons. Any other value
     * throws after selectedTab has already been changed.
     */
    public final void selectTab(int index) {
        // Tapping the tab that is already shown returns here, so its view is not reloaded.
        if (this.selectedTab == index) {
            return;
        }

        this.selectedTab = index;
        // Every button is reset first, so only the chosen one ends up with the selected
        // background.
        for (int i = 0; i < this.tabButtons.length; i++) {
            this.tabButtons[i].setBackgroundResource(R.drawable.tab_normal_bg);
        }

        // Clearing the container detaches the panel it holds. Adding a view that still has a
        // parent would throw IllegalStateException.
        this.tabContainer.removeAllViews();
        this.tabContainer.addView(this.tabPanels[selectedTab]);
        this.tabButtons[this.selectedTab].setBackgroundResource(R.drawable.tab_selected_bg);

        switch (selectedTab) {
            case FIRST_TAB:
                expenseView.load();
                break;
            case 1:
                incomeView.load();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hide the keyboard when touching outside the focused text field
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // This runs only on ACTION_DOWN, so moves and releases pass through untouched.
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outR = new Rect();
                // getGlobalVisibleRect gives screen coordinates, which match getRawX and getRawY.
                // Local getX and getY would compare against the wrong origin.
                view.getGlobalVisibleRect(outR);
                if (!outR.contains((int) event.getRawX(), (int) event.getRawY())) {
                    view.clearFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the touched view still receives it after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(event);
    }
}
