/*
 * Creates its four tables on construction through the shared DatabaseHelper, then offers plain
 * inserts and whole-table reads. Every read goes through rows(), which returns each row as a
 * String array in the query's column order, so numeric amounts reach callers as text.
 */
package app.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The personal budget's tables, kept in the app's database next to key_value_pairs: expenses,
 * incomes, and the category/item and pay-by choices the user has added.
 */
public class BudgetStore {
    public final DatabaseHelper databaseHelper;

    public BudgetStore(Context context) {
        databaseHelper = new DatabaseHelper(context);
        // IF NOT EXISTS makes construction repeatable: existing tables and their rows are kept,
        // and only missing tables are created.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS budget_expenses (category TEXT, item TEXT, payby TEXT, amount REAL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS budget_incomes (source TEXT, amount REAL)");
        // The UNIQUE pair is what lets INSERT OR IGNORE in addCategory drop a duplicate; UNIQUE on
        // name does the same for budget_payby.
        db.execSQL("CREATE TABLE IF NOT EXISTS budget_categories (category TEXT, item TEXT, UNIQUE (category, item))");
        db.execSQL("CREATE TABLE IF NOT EXISTS budget_payby (name TEXT UNIQUE)");
    }

    public void addExpense(String category, String item, String payBy, double amount) {
        // Values are passed as bound arguments, not spliced into the SQL text.
        databaseHelper.getWritableDatabase().execSQL("INSERT INTO budget_expenses (category, item, payby, amount) VALUES (?, ?, ?, ?)",
                new Object[]{category, item, payBy, amount});
    }

    public void addIncome(String source, double amount) {
        databaseHelper.getWritableDatabase().execSQL("INSERT INTO budget_incomes (source, amount) VALUES (?, ?)",
                new Object[]{source, amount});
    }

    /** A pair already there is not added twice. */
    public void addCategory(String category, String item) {
        databaseHelper.getWritableDatabase().execSQL("INSERT OR IGNORE INTO budget_categories (category, item) VALUES (?, ?)",
                new Object[]{category, item});
    }

    /** A type already there is not added twice. */
    public void addPayBy(String name) {
        databaseHelper.getWritableDatabase().execSQL("INSERT OR IGNORE INTO budget_payby (name) VALUES (?)",
                new Object[]{name});
    }

    /** Rows {category, item, payby, amount}, oldest first. */
    public ArrayList<String[]> getExpenses() {
        return rows("SELECT category, item, payby, amount FROM budget_expenses ORDER BY rowid");
    }

    /** Rows {source, amount}, oldest first. */
    public ArrayList<String[]> getIncomes() {
        return rows("SELECT source, amount FROM budget_incomes ORDER BY rowid");
    }

    /** Rows {category, item}, in the order they were added. */
    public ArrayList<String[]> getCategories() {
        return rows("SELECT category, item FROM budget_categories ORDER BY rowid");
    }

    /** Rows {name}, in the order they were added. */
    public ArrayList<String[]> getPayByTypes() {
        return rows("SELECT name FROM budget_payby ORDER BY rowid");
    }

    public ArrayList<String[]> rows(String sql) {
        ArrayList<String[]> rows = new ArrayList<>();
        // An empty table gives an empty list, and a NULL column arrives as null in the array.
        Cursor cursor = databaseHelper.getWritableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // The array length follows the query, so getPayByTypes yields one-element rows.
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            rows.add(row);
        }
        // Closed here, so callers get plain lists and never hold a cursor.
        cursor.close();
        return rows;
    }
}
