/*
 * Lists every phone number from the contacts provider, sorted by display name, one row per number,
 * and returns the tapped number to the caller. Rows and numbers are filled in the same loop, so a
 * list position indexes both.
 */
package com.quavotro.launcher.grandlauncher;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavotro.grandsms.R;

import java.util.ArrayList;

/**
 * The contact picker: the phone's contacts with their numbers; a pick finishes with RESULT_OK and
 * the number in BaseActivity.EXTRA_PHONE_NUMBER.
 */
public class ContactsActivity extends ListActivity {

    private final ArrayList<String> numbers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gl_contacts);
        ArrayList<String> items = new ArrayList<>();
        // try-with-resources closes the cursor, and a null cursor gives an empty list.
        try (Cursor c = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME)) {
            while (c != null && c.moveToNext()) {
                items.add(c.getString(0) + "\n" + c.getString(1));
                // Kept parallel to items so that onListItemClick can map a position to its number.
                numbers.add(c.getString(1));
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra(BaseActivity.EXTRA_PHONE_NUMBER, numbers.get(position)));
        finish();
    }
}
