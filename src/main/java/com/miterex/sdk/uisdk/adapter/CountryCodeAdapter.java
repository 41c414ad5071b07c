/*
 * Backs a phone-code spinner from a country table that is read once into two static lists shared
 * by every instance. The lists are index-aligned. The constructor fills them only while they are
 * empty, so later instances reuse the first load. A failed load leaves them empty, and the spinner
 * then has no rows. The closed view shows only the phone code, and the dropdown shows name plus
 * code, both looked up by the same position.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.data.CountryDatabase;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeAdapter extends ArrayAdapter {
    /**
     * Parallel to countryNames: entry i of each list comes from the same cursor row, so the two
     * lists are always added to together.
     */
    private static List<CharSequence> phoneCodes = new ArrayList<>();
    private static List<CharSequence> countryNames = new ArrayList<>();

    public CountryCodeAdapter(Context context, int textViewResourceId) {
        // The string array only seeds the base class. The row count and the row text come from the
        // static lists through the overrides below.
        super(context, textViewResourceId, context.getResources().getStringArray(R.array.zip_code));
        super.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Because the lists are static, this guard makes the table load only once per process for
        // as long as the lists stay filled.
        if (countryNames.size() == 0) {
            countryNames.clear();
            phoneCodes.clear();
            try {
                CountryDatabase db = new CountryDatabase(context);
                db.createDatabase();
                db.open();

                Cursor cursor = db.queryCountries();
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        countryNames.add(cursor.getString(cursor.getColumnIndex("nicename")));
                        phoneCodes.add(cursor.getString(cursor.getColumnIndex("phonecode")));
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                db.close();
            } catch (Exception ex) {
                Logger.error(this, "Receive error when load zipcode db:" + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    public TextView getPhoneCodeView(int position, View convertView,
                              ViewGroup parent) {
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(phoneCodes.get(position));
        return label;
    }

    @Override
    public int getCount() {
        // The count follows the country list, not the array passed to super, so every position the
        // spinner asks for indexes both static lists.
        return countryNames.size();
    }

    @Override
    public View getDropDownView(int position, View convertView,
                         ViewGroup parent) {
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        // For a row with name Japan and code 81, the dropdown text is built as Japan(+81).
        label.setText(countryNames.get(position) + "(+" + phoneCodes.get(position) + ")");
        return label;
    }

    @Override
    public Object getItem(int position) {
        // The item is the phone code string, so a caller reading the selected item gets the code
        // without the country name.
        return phoneCodes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getPhoneCodeView(position, convertView, parent);
    }
}
