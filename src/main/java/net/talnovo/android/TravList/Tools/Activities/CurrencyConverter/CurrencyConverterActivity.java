/*
 * Holds two picked rates and an amount field, and recomputes the result after every pick and every
 * edit of the amount. Each currency row starts the picker with its own request code.
 * onActivityResult uses that code to decide which side the returned rate fills, then calls
 * convert, the only place that writes the result text.
 */
package net.talnovo.android.TravList.Tools.Activities.CurrencyConverter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;
import java.util.UUID;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.AddTrip.Activities.SearchListActivity;
import net.talnovo.android.TravList.Database.DatabaseHelper;
import net.talnovo.android.TravList.Helper.FormActivity;
import net.talnovo.android.TravList.Models.CurrencyRate;

/**
 * Converts an amount between two of the currency rates held in the database. Each currency is
 * picked in SearchListActivity (search type 5, currency rates), which returns the rate's guid.
 * Rates are units of each currency per one unit of the common base, so an amount goes from one
 * currency to the other as amount / from rate * to rate.
 */
public class CurrencyConverterActivity extends FormActivity {

    /**
     * Request codes that tell onActivityResult which side the picked rate belongs to.
     */
    private static final int PICK_FROM = 1;
    private static final int PICK_TO = 2;

    private EditText amountField;
    private TextView fromCurrencyView;
    private TextView toCurrencyView;
    private TextView resultView;

    /**
     * Both rates stay null until picked, and convert shows nothing while either is null.
     */
    private CurrencyRate fromRate;
    private CurrencyRate toRate;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_currency_converter;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.currency_converter);
    }

    @Override
    public boolean useSlideAnimation() {
        return false;
    }

    @Override
    public boolean showHomeButton() {
        return true;
    }

    @Override
    public void initViews() {
        amountField = findViewById(R.id.et_currency_amount);
        fromCurrencyView = findViewById(R.id.tv_currency_from);
        toCurrencyView = findViewById(R.id.tv_currency_to);
        resultView = findViewById(R.id.tv_currency_result);
    }

    /**
     * Nothing to load: both rates start unset and the result starts empty.
     */
    @Override
    public void loadData() {
    }

    @Override
    public void setupListeners() {
        fromCurrencyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCurrency(PICK_FROM);
            }
        });

        toCurrencyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCurrency(PICK_TO);
            }
        });

        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every keystroke. Partial input such as "-" fails to parse and just
                // clears the result.
                convert();
            }
        });
    }

    private void pickCurrency(int requestCode) {
        Intent intent = new Intent(this, SearchListActivity.class);
        intent.putExtra("searchType", 5);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a guid leaves both rates as they were.
        if (resultCode != RESULT_OK || data == null || data.getStringExtra("guid") == null) return;

        CurrencyRate rate = DatabaseHelper.getInstance()
                .getCurrencyRateByGuid(UUID.fromString(data.getStringExtra("guid")));
        // A guid with no stored rate is ignored, so the earlier pick stays.
        if (rate == null) return;

        if (requestCode == PICK_FROM) {
            fromRate = rate;
            fromCurrencyView.setText(rate.getCode() + " - " + rate.getName());
        } else if (requestCode == PICK_TO) {
            toRate = rate;
            toCurrencyView.setText(rate.getCode() + " - " + rate.getName());
        }
        // Recomputes right away so the result matches the new currency without another edit of the
        // amount.
        convert();
    }

    /**
     * Shows the converted amount once an amount and both currencies are there; otherwise the
     * result is left empty.
     */
    private void convert() {
        String text = amountField.getText().toString().trim();
        // A from rate of 0 is excluded because dividing by it would give Infinity or NaN.
        if (fromRate == null || toRate == null || text.length() == 0 || fromRate.getRate() == 0) {
            resultView.setText("");
            return;
        }

        double amount;
        try {
            // parseDouble always expects '.' as the decimal mark, so "12,5" fails and clears the
            // result.
            amount = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            resultView.setText("");
            return;
        }

        // Example: amount 100, from rate 2.0, to rate 5.0 gives 100 / 2.0 = 50 base units, then 50
        // × 5.0 = 250.0.
        double result = amount / fromRate.getRate() * toRate.getRate();
        // Two decimals in the device locale, followed by the target code. For example, 250.0
        // becomes "250.00" plus the code, with a comma instead of the point in some locales.
        resultView.setText(String.format(Locale.getDefault(), "%.2f %s", result, toRate.getCode()));
    }
}
