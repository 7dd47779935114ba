/*
 * Builds a country picker from the asset list, filters it live as the user types, and hands the
 * tapped country back to the caller. onAfterCreate reads the list once and makes one row per
 * country, with the Country stored as the row's tag. The rows list is shared by onSizeChanged,
 * which sizes the rows, and by onSearchTextChanged, which shows or hides them. onCountryClick
 * turns the tag into the result Intent and closes the activity.
 */
package com.activity.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.activity.ActBasic;
import com.almeDor.lxCountryBtn;
import com.almeDor.lxImg;
import com.almeDor.lxSearchIptView;
import com.mjx.hyper4wd.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.Logger;
import unnamed.ViewFactory;

/**
 * Country picker: a search box over the countries of assets/countries.csv (code, English name,
 * Chinese name). A tap on a country returns RESULT_OK with "elxCountryItemKey", the country as the
 * JSON that Country.parseJson reads.
 */
public class ActCountry extends ActBasic implements View.OnClickListener, lxSearchIptView.SearchIptListener,
        lxCountryBtn.OnCountryClickListener {
    private static final String TAG = "ActCountry";
    public static final String COUNTRY_ITEM_KEY = "elxCountryItemKey";
    private static final String LIST_FILE = "countries.csv";

    private ViewGroup rootView = null;
    private TextView titleView = null;
    private lxImg backButton = null;
    private lxSearchIptView searchView = null;
    private ScrollView scrollView = null;
    /**
     * Every country row in file order, filled only by onAfterCreate; each row's tag is its
     * Country, which the filter and the click handler read back.
     */
    private final List<lxCountryBtn> rows = new ArrayList<>();

    public static class Country {
        /**
         * Starts as "" so a default Country serialises to empty strings rather than nulls.
         */
        private String code = "", name = "";

        public Country() {}

        Country(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() { return code; }

        public String getName() { return name; }

        public String toJson() {
            try {
                return new JSONObject().put("code", code).put("name", name).toString();
            } catch (JSONException e) {
                // The "{}" fallback has no "code", so a receiver's parseJson returns -1 and keeps
                // its current country.
                return "{}";
            }
        }

        /** 0 when json holds a country; otherwise -1 and this one is left unchanged. */
        public int parseJson(String json) {
            if (TextUtils.isEmpty(json)) return -1;
            try {
                JSONObject o = new JSONObject(json);
                // getString throws when "code" is absent, so a failed parse returns before name or
                // code is touched; optString gives "" for a missing name.
                String c = o.getString("code");
                name = o.optString("name");
                code = c;
                return 0;
            } catch (JSONException e) {
                return -1;
            }
        }

        public void copyFrom(Country c) {
            code = c.code;
            name = c.name;
        }
    }

    /** The countries of the list, named in the app's language. */
    public static List<Country> loadCountries(Context ctx) {
        List<Country> list = new ArrayList<>();
        // Column 0 is the code; the name comes from column 2 when the app_language resource is
        // "zh", else column 1.
        int col = "zh".equals(ctx.getString(R.string.app_language)) ? 2 : 1;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getAssets().open(LIST_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                // A line is kept only if it has more than col fields: "XX,Name,名" gives three
                // fields and works for either column, while a blank line splits to one field and
                // is skipped.
                String[] f = line.split(",");
                if (f.length > col) list.add(new Country(f[0], f[col]));
            }
        } catch (IOException e) {
            Logger.warn(TAG, "%s: %s", LIST_FILE, e);
        }
        return list;
    }

    /**
     * Reads the whole file again on each call; null for an empty code or no match, case ignored.
     */
    public static Country findCountryByCode(Context ctx, String code) {
        if (TextUtils.isEmpty(code)) return null;
        for (Country c : loadCountries(ctx)) {
            if (c.code.equalsIgnoreCase(code)) return c;
        }
        return null;
    }

    @Override
    public void onAfterCreate() {
        // Without a root view nothing is built, and onSizeChanged checks the same field, so it
        // lays out nothing either.
        rootView = getViewGroup(0);
        if (rootView == null) return;
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(0xFFEDEDED);
        titleView = ViewFactory.createColorTextView(this, rootView, getString(R.string.register_selCountry), 0xFF333333, 0, null);
        titleView.setBackgroundColor(0xFFFFFFFF);
        backButton = ViewFactory.createImg(this, rootView, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
        searchView = new lxSearchIptView(this);
        searchView.listener = this;
        rootView.addView(searchView);
        scrollView = new ScrollView(this);
        rootView.addView(scrollView);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        for (Country c : loadCountries(this)) {
            lxCountryBtn row = new lxCountryBtn(this);
            list.addView(row);
            row.setContent(R.mipmap.ipt_country_icon, c.getName());
            row.setTag(c);
            row.listener = this;
            rows.add(row);
        }
    }

    @Override
    public void onSizeChanged(float w, float h) {
        if (rootView == null) return;
        // For h = 1000: itemHeight 80 and gap 16; the search box spans y 96 to 160, top = 144 + 32
        // = 176, and the list fills y 176 to 1000.
        float itemHeight = h * 0.08f, gap = itemHeight * 0.2f;
        ViewFactory.setViewFrame(0, 0, w, itemHeight, titleView);
        // The back button is a square over the left end of the title bar.
        ViewFactory.setViewFrame(0, 0, itemHeight, itemHeight, backButton);
        ViewFactory.setViewFrame(gap, itemHeight + gap, w - 2 * gap, itemHeight * 0.8f, searchView);
        float top = itemHeight * 1.8f + 2 * gap;
        ViewFactory.setViewFrame(0, top, w, h - top, scrollView);
        for (lxCountryBtn row : rows) {
            ViewFactory.setViewFrame(0, 0, w, itemHeight, row);
        }
    }

    @Override
    public void onSearchTextChanged(lxSearchIptView view, String text) {
        // An empty key matches every name, since contains("") is true, so a cleared box shows all
        // rows; "us" shows the row whose code is US plus any name containing "us".
        String key = text.trim().toLowerCase(Locale.ROOT);
        for (lxCountryBtn row : rows) {
            Country c = (Country) row.getTag();
            boolean shown = c.getName().toLowerCase(Locale.ROOT).contains(key) || c.getCode().equalsIgnoreCase(key);
            row.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCancel(lxSearchIptView view) {
        // Cancelling shows every row again.
        onSearchTextChanged(view, "");
    }

    @Override
    public void onCountryClick(lxCountryBtn view) {
        Country c = (Country) view.getTag();
        // Filter state is discarded when the activity finishes; the caller only gets the JSON.
        setResult(RESULT_OK, new Intent().putExtra(COUNTRY_ITEM_KEY, c.toJson()));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is given this listener, so other clicks do nothing.
        if (v == backButton) finish();
    }
}
