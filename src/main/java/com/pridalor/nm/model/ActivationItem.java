/*
 * Holds one activation form field: its server name and value, how it is prompted and checked, and
 * the view (text box, spinner or buttons) that collects its input.
 */
package com.pridalor.nm.model;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * One field of the activation form. ActivateMessage sends it by the first of et, radioBtns, sp,
 * value that is set, or as the flag "1" when only name is.
 */
public class ActivationItem {
    public String name;
    public String value;
    public String prompt;
    public boolean required;
    public boolean isEmail;
    public EditText et;
    public Spinner sp;
    public ArrayList<Button> radioBtns;
    public int selectedIndex;
}
