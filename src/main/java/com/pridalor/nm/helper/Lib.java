/*
 * Gathers the static helpers that screens share: alert and progress dialogs, date and time
 * pickers, API date parsing and local formatting, view sizing and dark-mode colours, keyboard
 * control, image loading, intents and JSON list conversion. Every alert dialog goes through
 * showDialog, which wires each button after the dialog is shown. API dates are parsed in UTC by
 * ApiStringToDate, and each formatter builds on it, falling back to the raw string when parsing
 * fails. The progress dialog is the only state kept between calls.
 */
package com.pridalor.nm.helper;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pridalor.nm.R;
import com.pridalor.nm.util.LocStringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's shared helpers: dialogs, progress, keyboard, images, dates, intents.
 */
public class Lib {

    /**
     * The one progress dialog on screen; ShowProgress closes any earlier one first, so at most one
     * is open, and RemoveProgress may be called even when none is shown.
     */
    private static AlertDialog progressDialog;

    public interface SelectedDateListener {
        void onSelectedDate(Calendar date);

        void onNothingSelected();
    }

    /**
     * The app keeps some of its own strings encoded; they are handed back as they are.
     */
    public static String getString(String value) {
        return(value);
    }

    public static String getLanguage() {
        return(Locale.getDefault().getLanguage());
    }

    public static String getCountry() {
        return(Locale.getDefault().getCountry());
    }

    public static Locale getLocale() {
        return(Locale.getDefault());
    }

    public static boolean isLanguageEN() {
        // Only the language is compared, so any English locale counts, whatever its country.
        return("en".equals(getLanguage()));
    }

    /* DIALOGS: each button carries its Dialog in its tag; a button with no listener cancels it. */

    public static void ShowProgress(Context context) {
        RemoveProgress();
        // Not cancelable, so back or a tap outside does not close it; it stays until
        // RemoveProgress.
        progressDialog = new AlertDialog.Builder(context).setView(new ProgressBar(context)).setCancelable(false).show();
    }

    public static void RemoveProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void ShowSimpleAlertDialog(Context context, String msg) {
        ShowSimpleAlertDialog(context, null, msg, LocStringUtil.getString(context, R.string.OK_LBL_TAG));
    }

    public static void ShowSimpleAlertDialog(Context context, String title, String msg, String btn) {
        ShowAlertDialog(context, title, msg, btn, null);
    }

    public static void ShowErrorAlertDialog(Context context, String msg, boolean cancelable) {
        // A null message is replaced with the generic error text, and the title is always the
        // error label.
        AlertDialog dialog = ShowAlertDialog(context, LocStringUtil.getString(context, R.string.ERROR_LBL_TAG),
                msg != null ? msg : LocStringUtil.getString(context, R.string.GENERIC_ERROR_LBL_TAG), LocStringUtil.getString(context, R.string.OK_LBL_TAG), null);
        dialog.setCancelable(cancelable);
    }

    public static AlertDialog ShowAlertDialog(Context context, String title, String msg, String btn, View.OnClickListener onBtn) {
        return(showDialog(context, null, title, msg, null, btn, null, onBtn, null, null));
    }

    public static AlertDialog ShowAlertDialog(Context context, String title, String msg, String btn, View.OnClickListener onBtn, DialogInterface.OnDismissListener onDismiss) {
        return(showDialog(context, null, title, msg, null, btn, null, onBtn, null, onDismiss));
    }

    public static AlertDialog ShowAlertDialog(Context context, String title, String msg, String posBtn, String negBtn, View.OnClickListener onPos, View.OnClickListener onNeg) {
        return(showDialog(context, null, title, msg, null, posBtn, negBtn, onPos, onNeg, null));
    }

    /**
     * The check box is R.id.generalDialogMsgCB, read by the caller through the button's Dialog.
     */
    public static AlertDialog ShowAlertDialogWithCheckbox(Drawable icon, Context context, String msg, String checkboxText, String posBtn, String negBtn,
                                                          View.OnClickListener onPos, View.OnClickListener onNeg, DialogInterface.OnDismissListener onDismiss) {
        View view = View.inflate(context, R.layout.dialog_checkbox, null);
        ((CheckBox) view.findViewById(R.id.generalDialogMsgCB)).setText(checkboxText);
        return(showDialog(context, icon, null, msg, view, posBtn, negBtn, onPos, onNeg, onDismiss));
    }

    /**
     * The content view is reused by the caller, so it is taken out of the dialog it was last in.
     */
    public static AlertDialog ShowAlertDialogToFilter(Drawable icon, Context context, String title, View content, String posBtn, String negBtn,
                                                      View.OnClickListener onPos, View.OnClickListener onNeg) {
        // A view can have only one parent, so adding it to the new dialog while it is still in the
        // old one would throw.
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        return(showDialog(context, icon, title, null, content, posBtn, negBtn, onPos, onNeg, null));
    }

    private static AlertDialog showDialog(Context context, Drawable icon, String title, String msg, View view, String posBtn, String negBtn,
                                          View.OnClickListener onPos, View.OnClickListener onNeg, DialogInterface.OnDismissListener onDismiss) {
        // Buttons are added with no listener and wired after show, because the dialog's buttons
        // only exist once it is shown. A null title, message, icon or view leaves that part out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(msg).setView(view)
                .setPositiveButton(posBtn, null).setOnDismissListener(onDismiss);
        if (negBtn != null) {
            builder.setNegativeButton(negBtn, null);
        }
        AlertDialog dialog = builder.show();
        setButton(dialog, DialogInterface.BUTTON_POSITIVE, onPos);
        setButton(dialog, DialogInterface.BUTTON_NEGATIVE, onNeg);
        return(dialog);
    }

    private static void setButton(AlertDialog dialog, int which, View.OnClickListener listener) {
        Button button = dialog.getButton(which);
        button.setTag(dialog);
        // A listener set on the button itself replaces the dialog's own click handling, so the
        // dialog no longer closes by itself; a supplied listener has to dismiss it, and it finds
        // the dialog in the button's tag.
        button.setOnClickListener(listener != null ? listener : v -> dialog.cancel());
    }

    /* DATE AND TIME PICKERS */

    public static void showDateTimePicker(Context context, Calendar start, SelectedDateListener listener) {
        showDateTimePicker(context, start, listener, true);
    }

    public static void showDateTimePickerPastAndPresent(Context context, Calendar start, SelectedDateListener listener) {
        showDateTimePicker(context, start, listener, false);
    }

    private static void showDateTimePicker(Context context, Calendar start, SelectedDateListener listener, boolean future) {
        // Works on a copy, so the caller's start Calendar is never changed.
        Calendar date = (Calendar) start.clone();
        DatePickerDialog datePicker = new DatePickerDialog(context, (view, year, month, day) -> {
            date.set(year, month, day);
            TimePickerDialog timePicker = new TimePickerDialog(context, (v, hour, minute) -> {
                date.set(Calendar.HOUR_OF_DAY, hour);
                date.set(Calendar.MINUTE, minute);
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);
                // Reached only after both a date and a time are set; seconds and milliseconds are
                // cleared, so picking 9:05 gives exactly 09:05:00.000.
                listener.onSelectedDate(date);
            }, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(context));
            // Cancelling either picker reports nothing selected; the time picker opens only after
            // a date is set.
            timePicker.setOnCancelListener(d -> listener.onNothingSelected());
            timePicker.show();
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // With future set, days before now are barred; otherwise days after now are barred, for
        // past and present picks.
        if (future) {
            datePicker.getDatePicker().setMinDate(System.currentTimeMillis());
        } else {
            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        datePicker.setOnCancelListener(d -> listener.onNothingSelected());
        datePicker.show();
    }

    /* DATES: the API sends "yyyy-MM-dd HH:mm" (seconds may follow) in UTC; they are shown in local time. */

    public static Date ApiStringToDate(String apiDate) {
        // A fresh formatter is made on each call, so nothing is shared between threads. parse
        // reads only the leading text, so trailing seconds are ignored and the result is cut to
        // the minute.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return(format.parse(apiDate));
        } catch (ParseException e) {
            // Text that does not start in the API layout gives null, which the formatters below
            // turn into showing the text as it is.
            return(null);
        }
    }

    public static String DateTimeStringToLocalPrintable2(String apiDate) {
        return(format(apiDate, DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale())));
    }

    public static String DateTimeStringToLocalPrintable3(String apiDate) {
        // English puts the month first; other languages put the day first.
        return(format(apiDate, new SimpleDateFormat(isLanguageEN() ? "MM/dd/yyyy" : "dd/MM/yyyy", getLocale())));
    }

    public static String DateTimeStringToLocalTime(String apiDate) {
        // The formatter uses the device's time zone, so an API time of 23:30 shows as 01:30 on a
        // device at UTC+2, on the following day.
        return(format(apiDate, new SimpleDateFormat(isLanguageEN() ? "h:mm a" : "HH:mm", getLocale())));
    }

    public static String DateTimeCalendarToLocalPrintable3(Calendar date) {
        return(new SimpleDateFormat(isLanguageEN() ? "MM/dd/yyyy" : "dd/MM/yyyy", getLocale()).format(date.getTime()));
    }

    public static String DateTimeCalendarToLocalTime2(Calendar date) {
        return(new SimpleDateFormat(isLanguageEN() ? "h:mm a" : "HH:mm", getLocale()).format(date.getTime()));
    }

    /**
     * "5 minutes ago", "Yesterday", "Jan 5"...; a string that is no API date is shown as it is.
     */
    public static String dateToPrettyTime(Context context, String apiDate) {
        Date date = ApiStringToDate(apiDate);
        if (date == null) {
            return(apiDate);
        }
        // Compared with the current time at minute resolution.
        return(DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString());
    }

    private static String format(String apiDate, DateFormat format) {
        Date date = ApiStringToDate(apiDate);
        return(date != null ? format.format(date) : apiDate);
    }

    /* VIEWS */

    public static int convertDpToPixel(Context context, float dp) {
        // applyDimension scales by the screen density and the result is rounded: at density 1.5, 1
        // dp is 1.5 px, which rounds to 2.
        return(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics())));
    }

    public static void setLayoutWidth(View view, int width) {
        // Needs layout params to be set already, as they are once the view is in a layout;
        // requestLayout makes the new size take effect.
        view.getLayoutParams().width = width;
        view.requestLayout();
    }

    public static void setLayoutHeight(View view, int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    public static void setLayoutSize(View view, int width, int height) {
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    /**
     * A round shape filled with one "#RRGGBB" colour and ringed with the other.
     */
    public static Drawable getDrawableBorder(Context context, String fillColor, String strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on
        // anything else.
        drawable.setColor(Color.parseColor(fillColor));
        // The ring is 1 dp wide, turned into pixels for this screen.
        drawable.setStroke(convertDpToPixel(context, 1), Color.parseColor(strokeColor));
        return(drawable);
    }

    private static boolean isDarkMode(Context context) {
        // uiMode packs several settings together; the mask keeps only the night bits before
        // comparing.
        return((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
    }

    public static void setDarkModeBackgroundColor(Context context, View view) {
        view.setBackgroundColor(isDarkMode(context) ? 0xFF212121 : Color.WHITE);
    }

    public static void setDarkModeTextColor(Context context, TextView view) {
        view.setTextColor(isDarkMode(context) ? Color.WHITE : ContextCompat.getColor(context, R.color.black_common));
    }

    public static void fadeIn(View view) {
        // The view is made visible first, since a view that is not visible shows no fade; if alpha
        // is already 1, nothing changes on screen.
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(300);
    }

    /**
     * The view keeps its place (alpha 0), so an image can still load into it.
     */
    public static void fadeOut(View view) {
        view.animate().alpha(0f).setDuration(300);
    }

    public static void showSoftKeyboard(Context context, View view) {
        // The keyboard is shown only for a focused view, so focus is taken first.
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        hideSoftKeyboard(context, view, 0);
    }

    public static void hideSoftKeyboard(Context context, View view, int flags) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), flags);
    }

    /* IMAGES (Glide) */

    public static void loadImage(ImageView view, String url) {
        loadImage(view, url, false);
    }

    /**
     * With refresh, the picture is fetched again instead of taken from the caches.
     */
    public static void loadImage(ImageView view, String url, boolean refresh) {
        // Glide.with(view) ties the request to the view's screen, so the load stops when that
        // screen goes away.
        RequestBuilder<Drawable> request = Glide.with(view).load(url);
        if (refresh) {
            // Skips both the memory cache and the disk cache, so the image is fetched anew and is
            // not stored.
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        request.into(view);
    }

    /**
     * Leaves a GifDrawable in the view.
     */
    public static void loadAnimatedImage(Context context, ImageView view, String url) {
        Glide.with(context).asGif().load(url).into(view);
    }

    /* INTENTS, CLIPBOARD */

    public static void callPhoneIntent(Context context, String telephone) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone)));
    }

    public static void sendTextIntent(Context context, String telephone) {
        // SENDTO with an smsto: or mailto: URI limits the choice to messaging or email apps.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + telephone)));
    }

    public static void sendEmailIntent(Context context, String email) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    public static void copyTextToClipboard(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /* DATA */

    public static boolean IsEmailValid(String email) {
        // The whole string has to match the pattern, not just a part of it.
        return(Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    public static ArrayList<String> convertJsonArrayToListString(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getString returns non-string elements, such as numbers, as their text; a failure
            // throws JSONException and no list is returned.
            list.add(array.getString(i));
        }
        return(list);
    }

    public static ArrayList<JSONObject> copyToJsonArrayList(JSONArray array) throws JSONException {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Any element that is not an object makes getJSONObject throw.
            list.add(array.getJSONObject(i));
        }
        return(list);
    }

    /**
     * The position of value in the list, or the first one when it is not there.
     */
    public static int getIndexFromArray(ArrayList<String> list, String value) {
        // indexOf gives -1 when the value is missing, and max lifts that to 0: in [a, b, c], "c"
        // gives 2 and "z" gives 0.
        return(Math.max(list.indexOf(value), 0));
    }
}
