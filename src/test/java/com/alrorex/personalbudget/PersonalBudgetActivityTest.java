/*
 * Exercises the budget screen only through its views. EditFieldDialog adds category and pay-by
 * choices, the expense and income forms add entries, and blank input is refused. The first test
 * destroys the activity and builds a new one, so the lists and totals it reads must have outlived
 * the old instance. The helpers type into fields, click by id, and join an adapter's items and the
 * total label into one newline-separated string.
 */
package com.alrorex.personalbudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrorex.prayertime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalBudgetActivityTest {
    /**
     * Replaced when the screen is reopened; every helper reads from whichever instance is current.
     */
    PersonalBudgetActivity activity;

    void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Opens EditFieldDialog with the button, fills its fields (pay-by has no category) and presses OK. */
    Dialog newField(int button, String category, String item) {
        click(button);
        // The latest dialog is the one the button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (category != null) {
            ((EditText) dialog.findViewById(R.id.editTextCategory)).setText(category);
        }
        ((EditText) dialog.findViewById(R.id.editTextItemName)).setText(item);
        // The dialog is returned so callers can check isShowing: closed means the entry was
        // accepted.
        dialog.findViewById(R.id.btnOk).performClick();
        return dialog;
    }

    String listed(int list, int total) {
        ListView listView = activity.findViewById(list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            text.append(listView.getAdapter().getItem(i)).append('\n');
        }
        // For two entries the result reads "A\nB\nTotal: 12.50"; the total label has no trailing
        // newline.
        return text + ((TextView) activity.findViewById(total)).getText().toString();
    }

    @Test
    public void entriesAddedThroughTheScreenAreListedWithTotalsAfterReopening() {
        ActivityController<PersonalBudgetActivity> controller = Robolectric.buildActivity(PersonalBudgetActivity.class).setup();
        activity = controller.get();
        assertFalse(newField(R.id.btnNewCategory, "Food", "Bread").isShowing());
        assertFalse(newField(R.id.btnNewPayBy, null, "Card").isShowing());
        // A category choice is shown as category, " / ", item.
        assertEquals("Food / Bread", ((Spinner) activity.findViewById(R.id.spinnerCategory)).getSelectedItem());
        assertEquals("Card", ((Spinner) activity.findViewById(R.id.spinnerPayBy)).getSelectedItem());
        // 2.50 and 10 are listed with two decimals, as 2.50 and 10.00, and summed to 12.50.
        type(R.id.editExpenseAmount, "2.50");
        click(R.id.btnAddExpense);
        type(R.id.editExpenseAmount, "10");
        click(R.id.btnAddExpense);
        click(R.id.btnTab2);
        type(R.id.editIncomeSource, "Salary");
        type(R.id.editIncomeAmount, "1200.75");
        click(R.id.btnAddIncome);
        // Full teardown before rebuilding, so nothing carries over in the activity object.
        controller.pause().stop().destroy();

        activity = Robolectric.buildActivity(PersonalBudgetActivity.class).setup().get();
        assertEquals("Food / Bread (Card): 2.50\nFood / Bread (Card): 10.00\nTotal: 12.50",
                listed(R.id.listExpenses, R.id.textExpenseTotal));
        click(R.id.btnTab2);
        assertEquals("Salary: 1200.75\nTotal: 1200.75", listed(R.id.listIncomes, R.id.textIncomeTotal));
    }

    @Test
    public void emptyFieldsAreRefused() {
        activity = Robolectric.buildActivity(PersonalBudgetActivity.class).setup().get();
        // The dialog stays open and adds nothing while a field is blank.
        assertTrue(newField(R.id.btnNewCategory, "Food", "  ").isShowing());
        // The refused dialog added no category.
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinnerCategory)).getCount());

        // With no category or pay-by chosen, adding an expense gives the budget_need_choices
        // toast.
        click(R.id.btnAddExpense);
        assertEquals(activity.getString(R.string.budget_need_choices), ShadowToast.getTextOfLatestToast());

        click(R.id.btnTab2);
        type(R.id.editIncomeSource, "Gift");
        click(R.id.btnAddIncome);
        // A source with no amount is refused first; then an amount with a blank source. Neither
        // adds anything, so the total stays 0.00.
        assertEquals(activity.getString(R.string.budget_need_amount), ShadowToast.getTextOfLatestToast());
        type(R.id.editIncomeSource, "");
        type(R.id.editIncomeAmount, "5");
        click(R.id.btnAddIncome);
        assertEquals(activity.getString(R.string.budget_need_source), ShadowToast.getTextOfLatestToast());
        assertEquals("Total: 0.00", listed(R.id.listIncomes, R.id.textIncomeTotal));
    }
}
