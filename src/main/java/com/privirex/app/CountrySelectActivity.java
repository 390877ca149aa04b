/*
 * Lets the user pick a country and returns its name and code to the caller. onCreate builds one
 * Locale per ISO country code, sorts them by display name with a Collator, and shows those names
 * in a plain list. Because the name list is built from the sorted locales, a clicked position
 * indexes the countries list directly, and that Locale supplies both result extras.
 */
package com.privirex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the countries by their names in the current language. A pick returns RESULT_OK with the
 * extras "name" (the shown name) and "code" (the ISO 3166 two-letter code).
 */
public class CountrySelectActivity extends BaseActivity {

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CountrySelectActivity.class), requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        // Relies on the fragment being attached, since the Intent is built from its host activity.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CountrySelectActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);
        AppUtils.setupToolbar(this, R.string.title_activity_country_select, true);

        final List<Locale> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            // An empty language with only a country gives a locale whose display name is the
            // country name in the device's default locale.
            countries.add(new Locale("", code));
        }
        // The default-locale Collator orders names by language rules rather than raw character
        // codes, so accented names sort next to their base letters.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Locale>() {
            @Override
            public int compare(Locale a, Locale b) {
                return collator.compare(a.getDisplayCountry(), b.getDisplayCountry());
            }
        });

        // Built after sorting, so position n in names and in countries is the same country.
        List<String> names = new ArrayList<>();
        for (Locale country : countries) {
            names.add(country.getDisplayCountry());
        }

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The same display name the row showed, taken again from the Locale.
                data.putExtra("name", countries.get(position).getDisplayCountry());
                // Returns the ISO code that was passed to the Locale constructor.
                data.putExtra("code", countries.get(position).getCountry());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
