/*
 * These helpers restyle TextView text with spans. They build a two-line header and description,
 * bold the first occurrence of one or two keys, or make keys bold and clickable. Each key variant
 * reads the view's text as a plain String, so spans it already had are dropped. It then finds the
 * key with indexOf, spans the range [index, index + key.length()), and writes the result back with
 * setText. The clickable variants also install LinkMovementMethod, and the two-key one delegates
 * each key to initSpan.
 */
package com.dalvinor.datingly.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalvinor.datingly.R;

public class UtilText {

    public static SpannableStringBuilder getFormatSpannable(Context context, String header, String description){
        // The description's spans start at header.length(), which is the index of the newline. For
        // header "Age" and description "25" the text is "Age\n25", and indices 3 to 6 become 0.8
        // size and bold, while "Age" keeps its normal styling.
        SpannableStringBuilder formattedText = new SpannableStringBuilder(String.format("%1$s\n%2$s", header, description));
        Typeface selectedTypeface = Typeface.create(ResourcesCompat.getFont(context, R.font.prodisplay_regular), Typeface.BOLD);
        formattedText.setSpan(new RelativeSizeSpan(0.8f), header.length() , formattedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formattedText.setSpan(new CustomTypefaceSpan("", selectedTypeface), header.length(),formattedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return formattedText;
    }



    /**
     * Only the first occurrence is bolded. A null key or one not found leaves the view untouched,
     * without calling setText. For "Hi Ana, Ana" and key "Ana", only indices 3 to 6 become bold.
     */
    public static void passToBold(final TextView textView, String key){

        String text = textView.getText().toString();

        if(key != null && text.indexOf(key) != -1){
            Spannable spannable = new SpannableStringBuilder(text);

            spannable.setSpan(new StyleSpan(Typeface.BOLD),
                    text.indexOf(key),
                    text.indexOf(key) + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannable);
        }
    }

    /**
     * The first key must be non-null because it goes straight to indexOf, while key2 may be null.
     * setText runs even when neither key is found, which replaces any styled text with a plain
     * copy.
     */
    public static void passToBold(final TextView textView, String key, String key2){

        String text = textView.getText().toString();

        Spannable spannable = new SpannableStringBuilder(text);

        // A key that is not found is left plain.
        if(text.indexOf(key) != -1){
            spannable.setSpan(new StyleSpan(Typeface.BOLD),
                    text.indexOf(key),
                    text.indexOf(key) + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(key2 != null && text.indexOf(key2) != -1){
            spannable.setSpan(new StyleSpan(Typeface.BOLD),
                    text.indexOf(key2),
                    text.indexOf(key2) + key2.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannable);

    }

    /**
     * The click here only logs. The key must be non-null for indexOf.
     */
    public static void passToBold_clickable(final TextView textView, final String key){

        String text = textView.getText().toString();
        SpannableString spanString = new SpannableString(textView.getText().toString());
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Overriding the link defaults removes the underline and link color, so the
                // clickable key looks like plain black bold text.
                ds.setUnderlineText(false);
                ds.setColor(textView.getResources().getColor(R.color.colorBlack));
            }

            @Override
            public void onClick(View view) {
                Log.d("CLICK","YA FUNCIONA :)");
            }

        };

        // A key that is not found leaves the text plain.
        if(text.indexOf(key) != -1){
            spanString.setSpan(new StyleSpan(Typeface.BOLD),
                    text.indexOf(key),
                    text.indexOf(key) + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The click span covers the same range as the bold span, so exactly the bold
            // characters respond to taps.
            spanString.setSpan(clickableSpan, text.indexOf(key),
                    text.indexOf(key) + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spanString);
        textView.setClickable(true);
        // Without LinkMovementMethod, taps are not dispatched to ClickableSpan.onClick, and the
        // key would stay inert.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Makes key and key2 bold and clickable; a click shows the matching dialog.
     */
    public static void passToBold_clickable(final TextView textView, final String key, final String key2, AlertDialog alertDialog, AlertDialog alertDialog2){

        String text = textView.getText().toString();
        SpannableString spanString = new SpannableString(textView.getText().toString());

        // Both spans share the one SpannableString, so the keys are styled independently. If both
        // keys match the same range, both click spans end up on it.
        initSpan(spanString, text, key, textView.getResources().getColor(R.color.colorBlack), alertDialog);
        if(key2 != null)
            initSpan(spanString, text, key2, textView.getResources().getColor(R.color.colorBlack), alertDialog2);

        textView.setText(spanString);
        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adds bold and click spans over the first occurrence of key in text. spanString must hold
     * the same characters as text so the indices line up. A null dialog makes the click only log.
     */
    private static void initSpan(SpannableString spanString, String text, final String key, final int color, final AlertDialog alertDialog){
        // Color and dialog are captured as finals, so each key's span draws and reacts on its own.
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(color);
            }

            @Override
            public void onClick(View view) {
                if(alertDialog != null)
                    alertDialog.show();

                Log.d("CLICK","YA FUNCIONA :)");
            }

        };

        // With a null or absent key no span is attached, and the ClickableSpan built above goes
        // unused.
        if(key != null && text.indexOf(key) != -1){
            spanString.setSpan(new StyleSpan(Typeface.BOLD),
                    text.indexOf(key),
                    text.indexOf(key) + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanString.setSpan(clickableSpan, text.indexOf(key),
                    text.indexOf(key) + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
