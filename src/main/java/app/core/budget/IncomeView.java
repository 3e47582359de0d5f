/*
 * Builds the income tab from BudgetStore and adds to it. load() rebuilds the list and the total
 * from every stored income. onClick checks the source and the amount, stores the income, clears
 * both fields and calls load() again, so the list and total match the store after every add.
 */
package app.core.budget;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.personalbudget.PersonalBudgetActivity;
import com.alrorex.prayertime.R;

import java.util.ArrayList;

/**
 * The income tab (tab2): source and amount, Add, and the list of incomes with their total.
 */
public class IncomeView implements View.OnClickListener {
    public final PersonalBudgetActivity activity;
    public final EditText sourceText;
    public final EditText amountText;
    public final ListView incomeList;
    public final TextView totalText;

    public IncomeView(PersonalBudgetActivity activity) {
        this.activity = activity;
        sourceText = activity.findViewById(R.id.editIncomeSource);
        amountText = activity.findViewById(R.id.editIncomeAmount);
        incomeList = activity.findViewById(R.id.listIncomes);
        totalText = activity.findViewById(R.id.textIncomeTotal);
        activity.findViewById(R.id.btnAddIncome).setOnClickListener(this);
    }

    /** Reads the incomes and their total from the store. */
    public void load() {
        ArrayList<String> rows = new ArrayList<>();
        double total = 0;
        for (String[] income : activity.dataStore.getIncomes()) {
            // Amounts come back as text and are parsed; incomes of 100 and 50.5 give rows ending
            // in 100.00 and 50.50 and a total of 150.50.
            double amount = Double.parseDouble(income[1]);
            total += amount;
            rows.add(income[0] + ": " + String.format("%.2f", amount));
        }
        incomeList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        totalText.setText(activity.getString(R.string.budget_total, String.format("%.2f", total)));
    }

    @Override
    public void onClick(View v) {
        String source = sourceText.getText().toString().trim();
        // The source is trimmed first, so a source of only spaces counts as empty.
        if (source.length() == 0) {
            Toast.makeText(activity, R.string.budget_need_source, Toast.LENGTH_LONG).show();
            return;
        }
        double amount;
        try {
            // Checked only after the source, so when both are missing the source message is the
            // one shown.
            amount = Double.parseDouble(amountText.getText().toString().trim());
        } catch (NumberFormatException ex) {
            Toast.makeText(activity, R.string.budget_need_amount, Toast.LENGTH_LONG).show();
            return;
        }
        activity.dataStore.addIncome(source, amount);
        // Fields are cleared only after a valid entry was stored; a rejected entry keeps what was
        // typed.
        sourceText.setText("");
        amountText.setText("");
        load();
    }
}
