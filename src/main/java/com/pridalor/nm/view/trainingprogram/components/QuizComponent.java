/*
 * Builds a quiz form inside a vertical LinearLayout from a Quiz model and reports the user's
 * answers through QuizComponentListener. setComponent stores the model and listener and requests
 * layout. The next onMeasure calls style, which creates the views once, guarded by isFirstTime.
 * For each question style adds an HTML text view, then, depending on the question type, a
 * RadioGroup of buttons, a column of checkboxes, or rows that pair a checkbox with a text field.
 * The handlers read the stored component and listener when they fire, and all text fields share
 * prevText for their focus comparisons.
 */
package com.pridalor.nm.view.trainingprogram.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.view.commons.custom.CustomEditText;
import com.pridalor.nm.view.trainingprogram.model.Answer;
import com.pridalor.nm.view.trainingprogram.model.Question;
import com.pridalor.nm.view.trainingprogram.model.Quiz;

public class QuizComponent extends LinearLayout {

    /**
     * Set by setComponent. Every handler reads this field at the moment it fires, so whichever
     * listener is stored then receives the event.
     */
    private QuizComponentListener listener;
    /**
     * The quiz being shown. While it is null, style returns at once, which is why the
     * constructors' calls build nothing. The handlers pass this field, as it stands when they
     * fire, to the listener.
     */
    private Quiz   component;
    /**
     * Text of the field involved in the latest focus change, shared by all text fields this
     * component creates. Each focus change overwrites it, so a field that loses focus compares its
     * text with whatever was recorded at the previous focus event of any field.
     */
    private String prevText      = null;
    /**
     * One-shot guard for style. It is cleared just before the first build and never set back, so
     * later measure passes and later setComponent calls add no views. It stays false even if the
     * build throws partway through.
     */
    private boolean isFirstTime = true;
    /**
     * Inflation constructor. The call to style returns immediately because component is still null
     * here; the views are built only after setComponent and the next measure pass.
     */
    public QuizComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context, attrs);
    }

    /**
     * Same as the two-argument constructor but with a default style attribute. Here style again
     * does nothing, since no quiz has been set yet.
     */
    public QuizComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style(context, attrs);
    }

    /**
     * Stores the quiz and the listener, then requests layout so that onMeasure runs style with the
     * model in place. A later call replaces the values the handlers report with, but it builds no
     * new views because isFirstTime is already false.
     */
    public void setComponent(Quiz comp, QuizComponentListener listener) {
        this.component = comp;
        this.listener = listener;
        requestLayout();
    }

    /**
     * Runs the parent measurement first, then attempts the one-time build on every pass. addView
     * requests a new layout, so the views added here are measured on a later pass. style does not
     * read the null AttributeSet.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        style(getContext(), null);
    }

    /**
     * Creates every child view from component in question order and attaches the answer handlers.
     * Nothing is added when component is null or when the build has already run. Any exception is
     * printed and ends the build, keeping the views added so far, and the build is not retried.
     * Examples are a color string that Color.parseColor rejects, a null type or justification
     * reaching a string switch, or a null answer text where it is not checked.
     */
    private void style(Context context, AttributeSet attrs) {
        try {
            if (component == null || !isFirstTime) {
                return;
            }
            isFirstTime = false;

            // Questions and answers stack from top to bottom. A row that needs a label beside its
            // control uses its own horizontal LinearLayout.
            setOrientation(LinearLayout.VERTICAL);

            // Width of the whole screen, taken from system resources rather than from this view or
            // its parent. Every percentage width below is a share of this value.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;

            LinearLayout.LayoutParams pLayoutParams;
            pLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            pLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // Replaces any layout params set by XML, so this component wraps its content. The
            // horizontal centering takes effect only inside a LinearLayout parent.
            setLayoutParams(pLayoutParams);

            /*
             * Create the "description" TextView
             */
            for (final Question question : component.getQuestions()) {

                // Question text view. LinkMovementMethod together with setLinksClickable makes
                // anchors in the HTML respond to taps.
                final TextView tv = new TextView(context);
                tv.setLinksClickable(true);
                tv.setMovementMethod(LinkMovementMethod.getInstance());

                /*
                 * Feed the description to the TextView
                 */
                String html = question.getText();
                // Null or empty text leaves the view blank, but the view is still added with its
                // width and margins. From Android N on, Html.fromHtml is called with
                // FROM_HTML_MODE_COMPACT; older versions use the one-argument form.
                if (html != null && !html.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tv.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        tv.setText(Html.fromHtml(html));
                    }
                }

                // Anchors parsed from the HTML take the shared link color resource, whatever text
                // color is chosen below.
                tv.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));
                /*
                 * Set up description TextView
                 */
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, question.getTextFontSizeAndroid());

                // The font is loaded from the app's assets at the given path. If loading throws,
                // the exception is printed and tf stays null, so the view keeps its default
                // typeface.
                Typeface tf = null;
                if (question.getTextFontAndroid() != null && !question.getTextFontAndroid().isEmpty()) {
                    String path = question.getTextFontAndroid();
                    try {
                        tf = Typeface.createFromAsset(context.getAssets(), path);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (tf != null) {
                    tv.setTypeface(tf);
                }

                // A non-empty color string goes to Color.parseColor, which throws
                // IllegalArgumentException on a format it does not know; that ends the build
                // through the outer catch. Without a color string the black_common resource
                // applies.
                if (question.getTextColor() != null && !question.getTextColor().isEmpty()) {
                    //The text color exists
                    tv.setTextColor(Color.parseColor(question.getTextColor()));
                } else {
                    tv.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                }

                // Multiplying before dividing keeps the integer result close to exact. At 80
                // percent of a 1080-pixel screen the width is 80 * 1080 / 100 = 864 px, and 33
                // percent gives 35640 / 100 = 356 px after truncation. The same formula sizes
                // every answer and post text below.
                int tvwidth = (question.getWidthPercent() * width / 100);
                LinearLayout.LayoutParams pTvParams;
                pTvParams = new LinearLayout.LayoutParams(tvwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Maps the justification word to the view's gravity within this vertical layout.
                // Any unknown word falls back to START, while a null value throws in the string
                // switch and is caught by the outer handler.
                switch (question.getJustification()) {
                    case "left":
                        pTvParams.gravity = Gravity.START;
                        break;
                    case "right":
                        pTvParams.gravity = Gravity.END;
                        break;
                    case "center":
                        pTvParams.gravity = Gravity.CENTER;
                        break;
                    default:
                        pTvParams.gravity = Gravity.START;
                        break;
                }

                // Top and bottom offsets from the model are passed through Lib.convertDpToPixel
                // and become the margins, so the spacing is set per question.
                pTvParams.topMargin = Lib.convertDpToPixel(context, question.getTopOffsetAndroid());
                pTvParams.bottomMargin = Lib.convertDpToPixel(context, question.getBottomOffsetAndroid());
                // The question text is added before its answers, so each question's controls
                // follow it directly.
                addView(tv, pTvParams);

                //Define the component according to the type
                switch (question.getType()) {
                    // One radio button per answer, all kept in a RadioGroup so that at most one of
                    // them is checked.
                    case "singleselect":

                        //Create the radio button group
                        RadioGroup radioGroup = new RadioGroup(context);
                        LinearLayout.LayoutParams pRgParams;
                        pRgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        pRgParams.gravity = Gravity.START;
                        // The group is added to this layout before its buttons. Every post text
                        // created in the loop below therefore lands after the whole group, not
                        // beside its own answer.
                        addView(radioGroup, pRgParams);
                        // Each button's id is set to its answer index, so the checked id i picks
                        // the same answer from getAnswers(). The listener is attached before
                        // buttons are checked further down, so a preset checked answer is reported
                        // while the views are still being built.
                        radioGroup.setOnCheckedChangeListener((group, i) -> QuizComponent.this.listener.onCheckedChangedListenerRadio(component, question, question.getAnswers().get(i)));

                        // The answers are walked by index because the index also serves as the
                        // button id that the group listener relies on.
                        for (int i = 0; i < question.getAnswers().size(); i++) {
                            final Answer option = question.getAnswers().get(i);

                            Typeface tfTmp = null;
                            if (option.getTextFontAndroid() != null && !option.getTextFontAndroid().isEmpty()) {
                                String path = option.getTextFontAndroid();
                                try {
                                    tfTmp = Typeface.createFromAsset(context.getAssets(), path);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // Final copy of the optional typeface, shared by the link label, the
                            // button and the post text below.
                            final Typeface tf1 = tfTmp;
                            // ContextThemeWrapper applies the TpSelectItems style to the button
                            // without an XML layout.
                            final RadioButton rb = new RadioButton(new ContextThemeWrapper(context,R.style.TpSelectItems));
                            // Ids run 0, 1, 2 in answer order. Groups built for other questions
                            // reuse the same numbers, since each lookup stays within its own
                            // group.
                            rb.setId(i);
                            LinearLayout lytLink = null;

                            String text = option.getText();
                            // Unlike in the multiselect branch, text is not null-checked here, so
                            // a null answer text throws and ends the build through the outer
                            // catch. An empty text leaves the button unlabeled and without the
                            // answer's styling.
                            if (!text.isEmpty()) {

                                // With an anchor, the label goes into a separate TextView whose
                                // LinkMovementMethod makes the link tappable, and the button keeps
                                // an empty label. The label's row follows the button in the group,
                                // which only tracks buttons that are its direct children.
                                if (text.contains("<a")) {
                                    rb.setText("");

                                    final TextView tvoption = new TextView(context);
                                    tvoption.setLinksClickable(true);
                                    tvoption.setMovementMethod(LinkMovementMethod.getInstance());

                                    // Horizontal row that holds only the link label, as wide as
                                    // the group. Its label gets the answer's font, size and color,
                                    // like a plain label would.
                                    lytLink = new LinearLayout(context);
                                    lytLink.setLayoutParams(new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT));
                                    lytLink.setOrientation(HORIZONTAL);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tvoption.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tvoption.setText(Html.fromHtml(text));
                                    }

                                    tvoption.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));

                                    tvoption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.getTextFontSizeAndroid());
                                    if (tf1 != null) {
                                        tvoption.setTypeface(tf1);
                                    }

                                    if (option.getTextColor() != null && !option.getTextColor().isEmpty()) {
                                        tvoption.setTextColor(Color.parseColor(option.getTextColor()));
                                    } else {
                                        tvoption.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                    }

                                    // The label fills its row, so the link text wraps across the
                                    // group's full width.
                                    ViewGroup.LayoutParams linkParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    tvoption.setLayoutParams(linkParams);
                                    lytLink.addView(tvoption);

                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        rb.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        rb.setText(Html.fromHtml(text));
                                    }
                                }


                                // These settings run for both kinds of label. With a link the
                                // button's own text is empty, so they only show on a plain HTML
                                // label.
                                rb.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));

                                rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.getTextFontSizeAndroid());
                                if (tf1 != null) {
                                    rb.setTypeface(tf1);
                                }

                                if (option.getTextColor() != null && !option.getTextColor().isEmpty()) {
                                    rb.setTextColor(Color.parseColor(option.getTextColor()));
                                } else {
                                    rb.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                }
                            }

                            // Answer width is a percentage of the screen width, computed the same
                            // way as the question width.
                            int optionwidth = (option.getWidthPercent() * width / 100);
                            LinearLayout.LayoutParams pOptionParams;
                            pOptionParams = new LinearLayout.LayoutParams(optionwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Same justification mapping as for questions, applied here to the
                            // button inside the group.
                            switch (option.getJustification()) {
                                case "left":
                                    pOptionParams.gravity = Gravity.START;
                                    break;
                                case "right":
                                    pOptionParams.gravity = Gravity.END;
                                    break;
                                case "center":
                                    pOptionParams.gravity = Gravity.CENTER;
                                    break;
                                default:
                                    pOptionParams.gravity = Gravity.START;
                                    break;
                            }
                            // The answer's own offsets set the button's margins within the group.
                            // The link row is added without these params.
                            pOptionParams.topMargin = Lib.convertDpToPixel(context, option.getTopOffsetAndroid());
                            pOptionParams.bottomMargin = Lib.convertDpToPixel(context, option.getBottomOffsetAndroid());
                            // The RadioGroup is vertical by default, so a link label row appears
                            // just below its button.
                            radioGroup.addView(rb, pOptionParams);
                            if (lytLink != null) {
                                radioGroup.addView(lytLink);
                            }

                            // A stored value of 1 checks the answer, any other number unchecks it,
                            // and null keeps the default unchecked state. Checking a button here
                            // fires the group listener set above.
                            if (option.getChecked() != null) {
                                if (option.getChecked() == 1) {
                                    rb.setChecked(true);
                                } else {
                                    rb.setChecked(false);
                                }
                            }

                            // Post text is plain text, not HTML. It reuses the answer's font,
                            // size, color and width.
                            if (option.getPostText() != null && !option.getPostText().isEmpty()) {
                                //Create textview with post text
                                final TextView tvPostText = new TextView(context);
                                tvPostText.setText(option.getPostText());
                                tvPostText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.getTextFontSizeAndroid());
                                if (tf1 != null) {
                                    tvPostText.setTypeface(tf1);
                                }
                                if (option.getTextColor() != null && !option.getTextColor().isEmpty()) {
                                    tvPostText.setTextColor(Color.parseColor(option.getTextColor()));
                                } else {
                                    tvPostText.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                }

                                LinearLayout.LayoutParams pPostTextParams;
                                pPostTextParams = new LinearLayout.LayoutParams(optionwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                                addView(tvPostText, pPostTextParams);
                            }
                        }
                        break;
                    // Each answer becomes a bare checkbox, or a horizontal row when it has a link
                    // or is an answer of type multiselect-text-textfield. Checkbox changes reach
                    // the listener only through click listeners and the text-field callbacks,
                    // never through a checked-change listener.
                    case "multiselect":

                        for (final Answer option : question.getAnswers()) {
                            final CheckBox chkbox;
                            final CustomEditText tpTextField;
                            LinearLayout lytLink;

                            // Same asset font loading as for questions: a failed load is printed
                            // and leaves tfTmp null.
                            Typeface tfTmp = null;
                            if (option.getTextFontAndroid() != null && !option.getTextFontAndroid().isEmpty()) {
                                String path = option.getTextFontAndroid();
                                try {
                                    tfTmp = Typeface.createFromAsset(context.getAssets(), path);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            final Typeface tf1 = tfTmp;

                            // Both views are created for every answer. The text field is only
                            // placed on screen for answers of type multiselect-text-textfield with
                            // non-empty text, but the click listener below can still read its
                            // text.
                            chkbox = new CheckBox(new ContextThemeWrapper(context,R.style.TpSelectItems));
                            // CustomEditText gets no attributes here; its size, font, color and
                            // input type are all set in code below.
                            tpTextField = new CustomEditText(context, null);

                            String text = option.getText();
                            // A null or empty answer text skips all labeling and styling and
                            // leaves lytLink null, so a bare checkbox is added.
                            if (text != null && !text.isEmpty()) {

                                // Inside a plain multiselect question, an answer of this type gets
                                // a horizontal row: the checkbox (with a link, followed by the link
                                // label) and a text field.
                                if (option.getType() != null && option.getType().equals("multiselect-text-textfield")) {
                                    lytLink = new LinearLayout(context);
                                    lytLink.setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                                    lytLink.setOrientation(HORIZONTAL);
                                    // With a link, the checkbox goes first in the row and the
                                    // separate link label follows it, so taps on the label reach
                                    // its LinkMovementMethod.
                                    if (text.contains("<a")) {
                                        chkbox.setText("");

                                        final TextView tvoption = new TextView(context);
                                        tvoption.setLinksClickable(true);
                                        tvoption.setMovementMethod(LinkMovementMethod.getInstance());

                                        lytLink.addView(chkbox);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            tvoption.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                        } else {
                                            tvoption.setText(Html.fromHtml(text));
                                        }

                                        tvoption.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));

                                        tvoption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.getTextFontSizeAndroid());
                                        if (tf1 != null) {
                                            tvoption.setTypeface(tf1);
                                        }

                                        if (option.getTextColor() != null && !option.getTextColor().isEmpty()) {
                                            tvoption.setTextColor(Color.parseColor(option.getTextColor()));
                                        } else {
                                            tvoption.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                        }

                                        lytLink.addView(tvoption);

                                    } else {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            chkbox.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                        } else {
                                            chkbox.setText(Html.fromHtml(text));
                                        }

                                        chkbox.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));

                                        lytLink.addView(chkbox);
                                    }

                                        // The field comes last in the row and takes the width left
                                        // after the checkbox and any link label.
                                        tpTextField.setLayoutParams(new ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT));
                                        if (tf1 != null) {
                                            tpTextField.setTypeface(tf1);
                                        }
                                        tpTextField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.getTextFontSizeAndroid());
                                        // Plain single-line text input with suggestions turned
                                        // off, using the filter variation.
                                        tpTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);

                                        if (option.getTextColor() != null && !option.getTextColor().isEmpty()) {
                                            tpTextField.setTextColor(Color.parseColor(option.getTextColor()));
                                        } else {
                                            tpTextField.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                        }

                                        // When the first character is typed the box is checked,
                                        // and when the field is cleared it is unchecked; any other
                                        // length leaves the box as it is. Every change, including
                                        // the setText below, is then reported with the answer's
                                        // component id, the full text and the resulting checked
                                        // state. setChecked does not fire the click listener, so
                                        // these box changes reach the listener only through this
                                        // call.
                                        tpTextField.addTextChangedListener(new TextWatcher() {
                                            public void afterTextChanged(Editable s) {

                                                // Typing 'a' into an empty field gives length 1 and
                                                // checks the box. Typing 'b' makes 'ab', length 2,
                                                // and the box stays checked. Deleting both
                                                // characters returns length 0 and unchecks it.
                                                // Pasting 'abc' into an empty field gives length 3
                                                // and leaves the box unchecked.
                                                if (s.length() == 1) {
                                                    chkbox.setChecked(true);
                                                } else if (s.length() == 0) {
                                                    chkbox.setChecked(false);
                                                }
                                                QuizComponent.this.listener.onTextChangeTextField(option.getComponentId(), s.toString(), chkbox.isChecked());
                                            }

                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                            }

                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            }
                                        });


                                        // On losing focus with text that differs from prevText,
                                        // the box is brought in line with the text without a
                                        // callback: empty text unchecks a checked box, and
                                        // non-empty text checks an unchecked one. If the box
                                        // already matches, onCheckedChangedListenerCheckTextFields
                                        // is called with the current text instead. Gaining focus
                                        // only updates prevText.
                                        tpTextField.setOnFocusChangeListener((v, hasFocus) -> {
                                            String currText = tpTextField.getText().toString();
                                            if (!hasFocus) {
                                                if (!currText.equals(prevText)) {
                                                    if (currText.isEmpty()) {
                                                        if (chkbox.isChecked()) {
                                                            chkbox.setChecked(false);
                                                        } else {
                                                            QuizComponent.this.listener.onCheckedChangedListenerCheckTextFields(component,
                                                                    question, option, chkbox.isChecked(), currText);
                                                        }
                                                    } else {
                                                        if (!chkbox.isChecked()) {
                                                            chkbox.setChecked(true);
                                                        } else {
                                                            QuizComponent.this.listener.onCheckedChangedListenerCheckTextFields(component,
                                                                    question, option, chkbox.isChecked(), currText);
                                                        }
                                                    }
                                                }
                                            }
                                            // Runs on every focus change, gained or lost, so the
                                            // next loss of focus compares against the text held at
                                            // the latest focus event.
                                            prevText = currText;
                                        });

                                        // CustomEditText's back-key hook hides the soft keyboard
                                        // through Lib.hideSoftKeyboard with HIDE_IMPLICIT_ONLY.
                                        tpTextField.setBackKeyI(() -> Lib.hideSoftKeyboard(context, tpTextField, InputMethodManager.HIDE_IMPLICIT_ONLY));
                                        lytLink.addView(tpTextField);

                                        // The stored answer text is restored after the watcher is
                                        // attached, so the watcher fires. A one-character stored
                                        // text checks the box, and the listener receives the text
                                        // either way. The checked value applied further down can
                                        // still override the box.
                                        if (option.getTextFieldMember() != null) {
                                            tpTextField.setText(option.getTextFieldMember());
                                        }

                                    // The checkbox gets the answer's size, font and color whether
                                    // or not its label moved to a separate link view.
                                    chkbox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.getTextFontSizeAndroid());
                                    if (tf1 != null) {
                                        chkbox.setTypeface(tf1);
                                    }

                                    if (option.getTextColor() != null && !option.getTextColor().isEmpty()) {
                                        chkbox.setTextColor(Color.parseColor(option.getTextColor()));
                                    } else {
                                        chkbox.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                    }

                                } else {
                                    // Reset so that a plain label keeps the checkbox on its own
                                    // and only a link builds a row.
                                    lytLink = null;
                                    if (text.contains("<a")) {
                                        chkbox.setText("");

                                        final TextView tvoption = new TextView(context);
                                        tvoption.setLinksClickable(true);
                                        tvoption.setMovementMethod(LinkMovementMethod.getInstance());

                                        // Row of checkbox then link label. Unlike the text-field
                                        // row, it has no input field.
                                        lytLink = new LinearLayout(context);
                                        lytLink.setLayoutParams(new LayoutParams(
                                                LayoutParams.MATCH_PARENT,
                                                LayoutParams.WRAP_CONTENT));
                                        lytLink.setOrientation(HORIZONTAL);

                                        lytLink.addView(chkbox);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            tvoption.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                        } else {
                                            tvoption.setText(Html.fromHtml(text));
                                        }

                                        tvoption.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));

                                        tvoption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.getTextFontSizeAndroid());
                                        if (tf1 != null) {
                                            tvoption.setTypeface(tf1);
                                        }

                                        if (option.getTextColor() != null && !option.getTextColor().isEmpty()) {
                                            tvoption.setTextColor(Color.parseColor(option.getTextColor()));
                                        } else {
                                            tvoption.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                        }

                                        lytLink.addView(tvoption);

                                    } else {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            chkbox.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                        } else {
                                            chkbox.setText(Html.fromHtml(text));
                                        }
                                    }

                                    // Set on the checkbox in both cases; it only shows when the
                                    // plain HTML label contains links.
                                    chkbox.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));

                                    chkbox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.getTextFontSizeAndroid());
                                    if (tf1 != null) {
                                        chkbox.setTypeface(tf1);
                                    }

                                    if (option.getTextColor() != null && !option.getTextColor().isEmpty()) {
                                        chkbox.setTextColor(Color.parseColor(option.getTextColor()));
                                    } else {
                                        chkbox.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                    }
                                }
                            } else {
                                lytLink = null;
                            }

                            // Same percentage width as the other answers. It applies to the row
                            // when one exists, otherwise to the checkbox.
                            int optionwidth = (option.getWidthPercent() * width / 100);
                            LayoutParams pOptionParams;
                            pOptionParams = new LinearLayout.LayoutParams(optionwidth, LayoutParams.WRAP_CONTENT);
                            switch (option.getJustification()) {
                                case "left":
                                    pOptionParams.gravity = Gravity.START;
                                    break;
                                case "right":
                                    pOptionParams.gravity = Gravity.END;
                                    break;
                                case "center":
                                    pOptionParams.gravity = Gravity.CENTER;
                                    break;
                                default:
                                    pOptionParams.gravity = Gravity.START;
                                    break;
                            }
                            pOptionParams.topMargin = Lib.convertDpToPixel(context, option.getTopOffsetAndroid());
                            pOptionParams.bottomMargin = Lib.convertDpToPixel(context, option.getBottomOffsetAndroid());
                            // The row, when one was built, takes the answer's width and margins;
                            // otherwise the checkbox itself does.
                            if (lytLink != null) {
                                addView(lytLink, pOptionParams);
                            } else {
                                addView(chkbox, pOptionParams);
                            }

                            // Same rule as for radio buttons: 1 checks, any other number unchecks,
                            // and null leaves the box alone. setChecked fires no click, so this
                            // preset state is not reported.
                            if (option.getChecked() != null) {
                                if (option.getChecked() == 1) {
                                    chkbox.setChecked(true);
                                } else {
                                    chkbox.setChecked(false);
                                }
                            }

                            // The click callback is chosen by answer type. A text-field answer
                            // reports the field's current text with the checked state, while any
                            // other type, or a null type, reports only the state. The click has
                            // already toggled the box by the time isChecked is read.
                            if (option.getType() != null) {
                                if (option.getType().equals("multiselect-text-textfield")) {
                                    chkbox.setOnClickListener(v -> QuizComponent.this.listener.onCheckedChangedListenerCheckTextFields(component,
                                            question, option, chkbox.isChecked(), tpTextField.getText().toString()));
                                } else {
                                    chkbox.setOnClickListener(v -> QuizComponent.this.listener.onCheckedChangedListenerCheck(component,
                                            question, option, chkbox.isChecked()));
                                }
                            } else {
                                chkbox.setOnClickListener(v -> QuizComponent.this.listener.onCheckedChangedListenerCheck(component,
                                        question, option, chkbox.isChecked()));
                            }

                            // Post text is added to this layout directly below the answer's row or
                            // checkbox.
                            if (option.getPostText() != null && !option.getPostText().isEmpty()) {
                                //Create textview with post text
                                final TextView tvPostText = new TextView(context);
                                tvPostText.setText(option.getPostText());
                                tvPostText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.getTextFontSizeAndroid());
                                if (tf1 != null) {
                                    tvPostText.setTypeface(tf1);
                                }
                                if (option.getTextColor() != null && !option.getTextColor().isEmpty()) {
                                    tvPostText.setTextColor(Color.parseColor(option.getTextColor()));
                                } else {
                                    tvPostText.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                }

                                LinearLayout.LayoutParams pPostTextParams;
                                pPostTextParams = new LinearLayout.LayoutParams(optionwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                                addView(tvPostText, pPostTextParams);
                            }
                        }
                        break;
                    // Every answer of this question gets a horizontal row of checkbox, optional
                    // link label and text field, whatever the answer's own type is.
                    case "multiselect-text-textfield":

                        for (final Answer option : question.getAnswers()) {
                            final CheckBox chkbox;
                            final CustomEditText tpTextField;
                            LinearLayout lytLink;

                            Typeface tfTmp = null;
                            if (option.getTextFontAndroid() != null && !option.getTextFontAndroid().isEmpty()) {
                                String path = option.getTextFontAndroid();
                                try {
                                    tfTmp = Typeface.createFromAsset(context.getAssets(), path);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            final Typeface tf1 = tfTmp;

                            chkbox = new CheckBox(new ContextThemeWrapper(context,R.style.TpSelectItems));
                            tpTextField = new CustomEditText(context, null);

                            // The row is created before the text check and is always added below.
                            // With empty text it stays empty, so neither the checkbox nor the
                            // field is shown, but the row still takes the answer's width and
                            // margins.
                            lytLink = new LinearLayout(context);
                            lytLink.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            lytLink.setOrientation(HORIZONTAL);

                            String text = option.getText();
                            // No null check here, so a null answer text throws and ends the build
                            // through the outer catch.
                            if (!text.isEmpty()) {

                                if (text.contains("<a")) {
                                    chkbox.setText("");

                                    final TextView tvoption = new TextView(context);
                                    tvoption.setLinksClickable(true);
                                    tvoption.setMovementMethod(LinkMovementMethod.getInstance());

                                    // The checkbox is added to the row before its link label, so
                                    // it sits at the start of the row.
                                    lytLink.addView(chkbox);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        tvoption.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        tvoption.setText(Html.fromHtml(text));
                                    }

                                    tvoption.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));

                                    tvoption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.getTextFontSizeAndroid());
                                    if (tf1 != null) {
                                        tvoption.setTypeface(tf1);
                                    }

                                    if (option.getTextColor() != null && !option.getTextColor().isEmpty()) {
                                        tvoption.setTextColor(Color.parseColor(option.getTextColor()));
                                    } else {
                                        tvoption.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                    }

                                    tvoption.setLayoutParams(new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                                    lytLink.addView(tvoption);

                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        chkbox.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        chkbox.setText(Html.fromHtml(text));
                                    }

                                    chkbox.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.link_text_color));
                                    lytLink.addView(chkbox);
                                }

                                // The field is added last in the row, so it takes the width left
                                // after the checkbox and any link label.
                                tpTextField.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                if (tf1 != null) {
                                    tpTextField.setTypeface(tf1);
                                }
                                tpTextField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.getTextFontSizeAndroid());
                                tpTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);

                                if (option.getTextColor() != null && !option.getTextColor().isEmpty()) {
                                    tpTextField.setTextColor(Color.parseColor(option.getTextColor()));
                                } else {
                                    tpTextField.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                }

                                // With a link the stored text is set before the watcher is attached, otherwise after it
                                if (text.contains("<a") && option.getTextFieldMember() != null) {
                                    // The watcher does not exist yet, so restoring this text
                                    // neither changes the box nor calls onTextChangeTextField.
                                    tpTextField.setText(option.getTextFieldMember());
                                }

                                // Same rule as the text-field answers inside a multiselect
                                // question: one character checks the box, an empty field unchecks
                                // it, and every change is reported with the component id.
                                tpTextField.addTextChangedListener(new TextWatcher() {
                                    public void afterTextChanged(Editable s) {

                                        if (s.length() == 1) {
                                            chkbox.setChecked(true);
                                        } else if (s.length() == 0) {
                                            chkbox.setChecked(false);
                                        }
                                        QuizComponent.this.listener.onTextChangeTextField(option.getComponentId(), s.toString(), chkbox.isChecked());
                                    }

                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }
                                });

                                // Same focus rule as in the multiselect branch. It compares
                                // against the shared prevText, then either aligns the box silently
                                // or reports the current text when the box already matches.
                                tpTextField.setOnFocusChangeListener((v, hasFocus) -> {
                                    String currText = tpTextField.getText().toString();
                                    if (!hasFocus) {
                                        if (!currText.equals(prevText)) {
                                            if (currText.isEmpty()) {
                                                if (chkbox.isChecked()) {
                                                    chkbox.setChecked(false);
                                                } else {
                                                    QuizComponent.this.listener.onCheckedChangedListenerCheckTextFields(component,
                                                            question, option, chkbox.isChecked(), currText);
                                                }
                                            } else {
                                                if (!chkbox.isChecked()) {
                                                    chkbox.setChecked(true);
                                                } else {
                                                    QuizComponent.this.listener.onCheckedChangedListenerCheckTextFields(component,
                                                            question, option, chkbox.isChecked(), currText);
                                                }
                                            }
                                        }
                                    }
                                    prevText = currText;
                                });

                                // Back key hides the soft keyboard, as for the other text fields.
                                tpTextField.setBackKeyI(() -> Lib.hideSoftKeyboard(context, tpTextField, InputMethodManager.HIDE_IMPLICIT_ONLY));

                                // Here the watcher is already attached, so each restore sends
                                // onTextChangeTextField. A stored 'yes' has length 3 and leaves
                                // the box unchecked but is still reported, while a stored 'y'
                                // checks the box.
                                if (!text.contains("<a") && option.getTextFieldMember() != null) {
                                    tpTextField.setText(option.getTextFieldMember());
                                }

                                lytLink.addView(tpTextField);

                                chkbox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.getTextFontSizeAndroid());
                                if (tf1 != null) {
                                    chkbox.setTypeface(tf1);
                                }

                                if (option.getTextColor() != null && !option.getTextColor().isEmpty()) {
                                    chkbox.setTextColor(Color.parseColor(option.getTextColor()));
                                } else {
                                    chkbox.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                }
                            }

                            // Percentage width of the screen, applied to the whole row.
                            int optionwidth = (option.getWidthPercent() * width / 100);
                            LayoutParams pOptionParams;
                            pOptionParams = new LinearLayout.LayoutParams(optionwidth, LayoutParams.WRAP_CONTENT);
                            switch (option.getJustification()) {
                                case "left":
                                    pOptionParams.gravity = Gravity.START;
                                    break;
                                case "right":
                                    pOptionParams.gravity = Gravity.END;
                                    break;
                                case "center":
                                    pOptionParams.gravity = Gravity.CENTER;
                                    break;
                                default:
                                    pOptionParams.gravity = Gravity.START;
                                    break;
                            }
                            pOptionParams.topMargin = Lib.convertDpToPixel(context, option.getTopOffsetAndroid());
                            pOptionParams.bottomMargin = Lib.convertDpToPixel(context, option.getBottomOffsetAndroid());
                            addView(lytLink, pOptionParams);

                            // Applied after the stored text is restored, so a stored value of 0
                            // unchecks a box that a one-character stored text has just checked.
                            if (option.getChecked() != null) {
                                if (option.getChecked() == 1) {
                                    chkbox.setChecked(true);
                                } else {
                                    chkbox.setChecked(false);
                                }
                            }

                            // A click always reports the field's current text together with the
                            // new checked state, whatever the answer's own type.
                            chkbox.setOnClickListener(v -> QuizComponent.this.listener.onCheckedChangedListenerCheckTextFields(component,
                                    question, option, chkbox.isChecked(), tpTextField.getText().toString()));

                            // Post text is added below the row in this layout, not inside the row.
                            if (option.getPostText() != null && !option.getPostText().isEmpty()) {
                                //Create textview with post text
                                final TextView tvPostText = new TextView(context);
                                tvPostText.setText(option.getPostText());
                                tvPostText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, option.getTextFontSizeAndroid());
                                if (tf1 != null) {
                                    tvPostText.setTypeface(tf1);
                                }
                                if (option.getTextColor() != null && !option.getTextColor().isEmpty()) {
                                    tvPostText.setTextColor(Color.parseColor(option.getTextColor()));
                                } else {
                                    tvPostText.setTextColor(ContextCompat.getColor(context, R.color.black_common));
                                }

                                LinearLayout.LayoutParams pPostTextParams;
                                pPostTextParams = new LinearLayout.LayoutParams(optionwidth, LayoutParams.WRAP_CONTENT);
                                addView(tvPostText, pPostTextParams);
                            }
                        }
                        break;
                    // Any other question type shows only its question text.
                    default:
                        break;
                }

            }
        } catch (Exception ex) {
            // Catches everything thrown while building. The views added up to that point stay, and
            // isFirstTime is already false, so the build is not retried.
            ex.printStackTrace();
        }

    }

    /**
     * Callbacks through which answers picked or typed in this component leave it. Three of the
     * four pass the model objects themselves, so the receiver can tell which question and answer
     * changed.
     */
    public interface QuizComponentListener {
        /**
         * Called by the RadioGroup with the answer whose index equals the checked button id,
         * including when a preset answer is checked during the build.
         */
        void onCheckedChangedListenerRadio(Quiz component, Question question, Answer answer);

        /**
         * Called on a user click of a checkbox whose answer is not a text-field answer, with the
         * state after the click.
         */
        void onCheckedChangedListenerCheck(Quiz component, Question question, Answer answer, boolean ischecked);

        /**
         * Called for text-field answers on a checkbox click, and on focus loss when the box
         * already agrees with the changed text. textFieldMember is the field's text at that
         * moment.
         */
        void onCheckedChangedListenerCheckTextFields(Quiz component, Question question, Answer answer, boolean isChecked, String textFieldMember);

        /**
         * Called after every text change of an answer field. It passes the answer's component id
         * instead of the model objects, and the checked state after the watcher's own update.
         */
        void onTextChangeTextField(int componentId, String text, boolean isChecked);
    }

}
