/*
 * Builds the expenses tab from BudgetStore and writes new rows back to it. load() fills both
 * spinners and the list afresh, and the categories and payByTypes lists it keeps are what spinner
 * positions index into. Every change follows the same order: write to the store, call load(), then
 * set the spinner selections again from positions saved before load() replaced the adapters.
 */
package app.core.budget;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.personalbudget.PersonalBudgetActivity;
import com.alrorex.prayertime.R;

import java.util.ArrayList;

import app.ads.DialogCallback;
import app.ads.EditFieldDialog;

/**
 * The expenses tab (tab1): category and item, pay-by type and amount, Add, and the list of
 * expenses with their total. New category/item pairs and pay-by types come from EditFieldDialog.
 */
public class ExpenseView implements View.OnClickListener, DialogCallback {
    public final PersonalBudgetActivity activity;
    public final Spinner categorySpinner;
    public final Spinner payBySpinner;
    public final EditText amountText;
    public final ListView expenseList;
    public final TextView totalText;
    /**
     * Rows {category, item} from BudgetStore; index i is spinner position i, because load() builds
     * the labels in the same order.
     */
    public ArrayList<String[]> categories = new ArrayList<>();
    public ArrayList<String[]> payByTypes = new ArrayList<>();
    /**
     * Kept so that onResult can dismiss the dialog that produced the result.
     */
    public EditFieldDialog dialog;

    public ExpenseView(PersonalBudgetActivity activity) {
        this.activity = activity;
        categorySpinner = activity.findViewById(R.id.spinnerCategory);
        payBySpinner = activity.findViewById(R.id.spinnerPayBy);
        amountText = activity.findViewById(R.id.editExpenseAmount);
        expenseList = activity.findViewById(R.id.listExpenses);
        totalText = activity.findViewById(R.id.textExpenseTotal);
        activity.findViewById(R.id.btnNewCategory).setOnClickListener(this);
        activity.findViewById(R.id.btnNewPayBy).setOnClickListener(this);
        activity.findViewById(R.id.btnAddExpense).setOnClickListener(this);
    }

    /** Reads the choices, the expenses and their total from the store. */
    public void load() {
        categories = activity.dataStore.getCategories();
        ArrayList<String> categoryNames = new ArrayList<>();
        for (String[] category : categories) {
            // Label "category / item"; onResult finds a new pair again by building this same
            // string.
            categoryNames.add(category[0] + " / " + category[1]);
        }
        categorySpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, categoryNames));

        payByTypes = activity.dataStore.getPayByTypes();
        ArrayList<String> payByNames = new ArrayList<>();
        for (String[] payBy : payByTypes) {
            payByNames.add(payBy[0]);
        }
        payBySpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, payByNames));

        ArrayList<String> rows = new ArrayList<>();
        double total = 0;
        for (String[] expense : activity.dataStore.getExpenses()) {
            // The store hands amounts back as text, so each is parsed again; a stored 12 shows as
            // 12.00 in its row and adds 12 to the total.
            double amount = Double.parseDouble(expense[3]);
            total += amount;
            rows.add(expense[0] + " / " + expense[1] + " (" + expense[2] + "): " + String.format("%.2f", amount));
        }
        expenseList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        totalText.setText(activity.getString(R.string.budget_total, String.format("%.2f", total)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNewCategory) {
            dialog = new EditFieldDialog(activity, activity.getString(R.string.budget_new_category), this, "category", -1);
            dialog.show();
        } else if (v.getId() == R.id.btnNewPayBy) {
            dialog = new EditFieldDialog(activity, activity.getString(R.string.budget_new_payby), this, "payby", -1);
            dialog.show();
        } else if (v.getId() == R.id.btnAddExpense) {
            int category = categorySpinner.getSelectedItemPosition();
            int payBy = payBySpinner.getSelectedItemPosition();
            // getSelectedItemPosition gives -1 when a spinner has no items, that is, before any
            // category or pay-by type has been added.
            if (category < 0 || payBy < 0) {
                Toast.makeText(activity, R.string.budget_need_choices, Toast.LENGTH_LONG).show();
                return;
            }
            double amount;
            try {
                // Blank or non-numeric text such as "12,5" throws here and only shows a toast;
                // nothing is stored.
                amount = Double.parseDouble(amountText.getText().toString().trim());
            } catch (NumberFormatException ex) {
                Toast.makeText(activity, R.string.budget_need_amount, Toast.LENGTH_LONG).show();
                return;
            }
            // The positions index the lists that load() last filled, so the names stored are the
            // ones the user sees selected.
            activity.dataStore.addExpense(categories.get(category)[0], categories.get(category)[1], payByTypes.get(payBy)[0], amount);
            amountText.setText("");
            load();
            // load() installed new adapters; the saved positions bring back the user's choices for
            // the next entry.
            categorySpinner.setSelection(category);
            payBySpinner.setSelection(payBy);
        }
    }

    /** EditFieldDialog's result: {"ok", type, index, values...} is stored and chosen; OK leaves closing to here. */
    @Override
    public void onResult(Object result) {
        String[] values = (String[]) result;
        // Any first value other than "ok" is ignored here, and the dialog is left as it is.
        if (!values[0].equals("ok")) {
            return;
        }
        dialog.dismiss();
        // Saved before load() so that the spinner this result does not touch keeps its current
        // choice.
        int category = categorySpinner.getSelectedItemPosition();
        int payBy = payBySpinner.getSelectedItemPosition();
        if (values[1].equals("category")) {
            activity.dataStore.addCategory(values[3], values[4]);
            load();
            // Because addCategory uses INSERT OR IGNORE, a pair that already exists is found at
            // its old position instead of being added again; pay-by names below work the same way.
            category = ((ArrayAdapter<String>) categorySpinner.getAdapter()).getPosition(values[3] + " / " + values[4]);
        } else {
            activity.dataStore.addPayBy(values[3]);
            load();
            payBy = ((ArrayAdapter<String>) payBySpinner.getAdapter()).getPosition(values[3]);
        }
        categorySpinner.setSelection(category);
        payBySpinner.setSelection(payBy);
    }
}
