// Stand-in for CountryCodePicker, which can't be had here (not served): a tap chooses a country from a small table.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import java.util.Locale;

/**
 * Offers only 22 countries in a plain dialog, not the library's full list, starting on the first
 * entry matching the locale's country.
 */
public class CountryCodePicker extends TextView {
    private static final String[] COUNTRIES = {"US1", "CA1", "GB44", "IE353", "IN91", "PK92", "NG234", "ZA27", "KE254", "AU61", "NZ64", "DE49", "FR33", "ES34", "IT39", "AE971", "SA966", "BR55", "MX52", "JP81", "CN86", "PH63"};
    private int selected;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = COUNTRIES.length - 1; i >= 0; i--) if (COUNTRIES[i].startsWith(Locale.getDefault().getCountry())) selected = i;
        show();
        String[] names = new String[COUNTRIES.length];
        for (int i = 0; i < names.length; i++) names[i] = new Locale("", COUNTRIES[i].substring(0, 2)).getDisplayCountry() + " (+" + COUNTRIES[i].substring(2) + ")";
        setOnClickListener(v -> new AlertDialog.Builder(context).setItems(names, (d, i) -> { selected = i; show(); }).show());
    }

    private void show() { setText(COUNTRIES[selected].substring(0, 2) + " " + getSelectedCountryCodeWithPlus()); }

    public String getSelectedCountryCodeWithPlus() { return "+" + COUNTRIES[selected].substring(2); }
}
