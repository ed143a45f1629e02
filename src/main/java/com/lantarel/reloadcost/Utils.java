/*
 * Static helpers shared by the app's screens: formatting and parsing numbers between text fields,
 * cursor columns and display strings, reading raw resources, permission checks, brief messages,
 * date stamps, and escaping text into bracket tokens. The number helpers round-trip, because
 * formatDouble writes US grouping commas and the parsing helpers strip commas before parsing.
 * adjustString is the inverse of the decoding in SharedLoad.unParse.
 */
package com.lantarel.reloadcost;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private final static String TAG = "UTILS";

    /**
     * Null in gives null out. With no pattern, up to four decimals are kept and thousands are
     * grouped, so 1234.56789 becomes "1,234.5679" and 5.0 becomes "5". US symbols are used in both
     * branches, so the separators are the comma and the point whatever the device locale.
     */
    public static String formatDouble(Double value, String pattern) {
        if (value == null) {
            return null;
        } else {
            DecimalFormat df;
            if (pattern == null) {
                pattern = "#,##0.####";
                DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
                df = new DecimalFormat(pattern, dfs);
            } else {
                DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
                df = new DecimalFormat(pattern, dfs);
            }
            return df.format((double) value);
        }
    }

    /**
     * Commas are stripped, so formatDouble output such as "1,234.5" parses back to 1234.5. Empty
     * or non-numeric text yields 0.0 instead of an exception.
     */
    public static double getDoubleValue(EditText value) {
        double ret = 0.0;
        try {
            ret = Double.parseDouble(value.getText().toString().replace(",", ""));
        } catch (Exception ex) {
            // Did nothing
        }
        return ret;
    }

    /**
     * Parses the same way as getDoubleValue, but text that does not parse, including an empty
     * field, gives null rather than zero.
     */
    public static Double getDoubleValueOrNull(EditText value) {
        Double ret = null;
        try {
            String displayValue = value.getText().toString();
            if (displayValue != null) {
                ret = Double.parseDouble(displayValue.replace(",", ""));
            }
        } catch (Exception ex) {
            // Did nothing
        }
        return ret;
    }

    /**
     * A SQL NULL gives null, and any exception while reading or formatting the value also gives
     * null.
     */
    public static String getCursorDoubleOrNull(Cursor cursor, String column_name) {
        if (cursor.isNull(cursor.getColumnIndex(column_name))) {
            return null;
        } else {
            try {
                return formatDouble(cursor.getDouble(cursor.getColumnIndex(column_name)), null);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Never returns null: if reading the column throws, the value stays 0.0 and the result is "0".
     */
    public static String getCursorDoubleOrZero(Cursor cursor, String column_name) {
        double dblValue = 0.0;

        try {
            dblValue = cursor.getDouble(cursor.getColumnIndex(column_name));
        } catch (Exception ex) {
            // Suppress any errors
        }

        return formatDouble(dblValue, null);
    }

    public static String getCursorCurrency(Cursor cursor, String column_name) {
        double dblValue = 0;
        // The result is preset to zero formatted as currency in the device's default locale. A
        // NULL column or any exception therefore returns that zero amount.
        String result = NumberFormat.getCurrencyInstance().format(dblValue);

        try {
            if (!cursor.isNull(cursor.getColumnIndex(column_name))) {
                dblValue = cursor.getDouble(cursor.getColumnIndex(column_name));
                result = NumberFormat.getCurrencyInstance().format(dblValue);
            }
        } catch (Exception ex) {
            // Suppress any errors
        }

        return result;
    }

    /**
     * Lines are appended with no separator, so the resource's line breaks are dropped; the callers
     * shown pass the text to fromHtml, where the markup sets the layout. An IOException returns
     * null, and the finally block still closes the reader.
     */
    public static String readRawTextFile(Context ctx, int resId) {
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Closing the reader closes the resource stream under it.
            try {
                buffreader.close();
            } catch (IOException ignored) {
            }
        }
        return text.toString();
    }

    public static boolean hasPermission(Context ctx, String permission) {
        int result = ContextCompat.checkSelfPermission(ctx, permission);
        String out = "permission: " + permission + " = \t\t";
        if (result == PackageManager.PERMISSION_GRANTED) {
            out = out + "GRANTED";
        } else {
            out = out + "DENIED";
        }
        Log.v(TAG, out);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasPermissions(Context ctx, String... permissions) {
        boolean result = true;
        // The loop does not stop at the first denial, so every permission is checked and logged.
        // An empty list returns true.
        for (String perm : permissions) {
            if (!hasPermission(ctx, perm)) {
                result = false;
            }
        }
        return result;
    }

    public static void toastIt(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void alert(String msg, Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (dialog, which) -> {
        });
        alertDialog.show();
    }

    public static String getDate() {
        return DateFormat.format("yyyy-MM-dd", new Date().getTime()).toString();
    }

    public static String getDateTime() {
        return DateFormat.format("yyyy-MM-dd kk:mm", new Date().getTime()).toString();
    }

    public static String getDateTimeStamp() {
        return DateFormat.format("yyyyMMddkkmmss", new Date().getTime()).toString();
    }

    /**
     * Replaces line breaks, double quotes and tabs with bracket tokens, for example "a\r\nb\"c"
     * becomes "a[CRLF]b[Q]c". Null is returned unchanged.
     */
    public static String adjustString(String orig) {
        if (orig != null) {
            // The two-character pairs are replaced before the single characters, so each pair
            // becomes one [CRLF] token rather than two. unParse restores every break style as
            // \r\n.
            orig = orig.replace("\r\n", "[CRLF]");

            orig = orig.replace("\n\r", "[CRLF]");
            orig = orig.replace("\n", "[CRLF]");
            orig = orig.replace("\r", "[CRLF]");

            orig = orig.replace("\"", "[Q]");

            orig = orig.replace("\t", "[TAB]");
        }

        return orig;
    }
}
