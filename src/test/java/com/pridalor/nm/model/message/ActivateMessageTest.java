/*
 * Checks the JSON that ActivateMessage builds, read from its pridaLorApi.Message part. It covers
 * the bare form, the token form and the form built from lists of ActivationItem. In that last form
 * each item's value comes from its edit text, its chosen radio button, its spinner position or its
 * fixed value. The tests also pin which entries are dropped and which of two items with the same
 * name wins.
 */
package com.pridalor.nm.model.message;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.pridalor.nm.model.ActivationItem;
import com.pridalor.nm.model.Types;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivateMessageTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Every create returns the full request; these tests look only at its Message part.
     */
    private static JSONObject message(JSONObject request) throws Exception {
        return(request.getJSONObject("pridaLorApi").getJSONObject("Message"));
    }

    private static ActivationItem item(String name, String value) {
        ActivationItem item = new ActivationItem();
        item.name = name;
        item.value = value;
        return(item);
    }

    @Test
    public void bareAndTokenFormsCarryTypeOne() throws Exception {
        // The bare form holds exactly one key, Type.
        assertEquals(1, message(ActivateMessage.create()).length());
        JSONObject m = message(ActivateMessage.create(Types.RoleType.CUSTOMER, 4, "tok"));
        assertEquals(1, m.getInt("Type"));
        // CUSTOMER is expected to come out as AppMode 2, and DISTRIBUTOR as 1 in the next test.
        assertEquals(2, m.getInt("AppMode"));
        assertEquals(4, m.getInt("ActivationId"));
        assertEquals("tok", m.getString("WebUrlToken"));
    }

    @Test
    public void eachFieldKindGivesItsValue() throws Exception {
        ActivationItem text = item("Login", null);
        text.et = new EditText(ctx);
        // The trailing space must survive: edit-text values are sent untrimmed.
        text.et.setText("ann ");

        // The fixed value is overridden by the label of the selected radio button.
        ActivationItem radio = item("Plan", "ignored");
        radio.radioBtns = new ArrayList<>();
        for (String label : new String[]{"A", " B "}) {
            Button button = new Button(ctx);
            button.setText(label);
            radio.radioBtns.add(button);
        }
        // Index 1 picks the label " B ", which is sent trimmed as B, unlike the edit text.
        radio.selectedIndex = 1;

        ActivationItem spinner = item("Country", null);
        spinner.sp = new Spinner(ctx);
        spinner.sp.setAdapter(new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, Arrays.asList("x", "y", "z")));
        // Position 2 is sent as the string 2, not as the item text z.
        spinner.sp.setSelection(2);

        ArrayList<ActivationItem> view1 = new ArrayList<>(Arrays.asList(text, radio, spinner));
        // Besides the two Token items, this list holds an item with a name and no value or widget,
        // an item with no name, and a null entry. ContinueButton must come out as 1, and the last
        // two must add nothing.
        ArrayList<ActivationItem> view2 = new ArrayList<>(Arrays.asList(
                item("Token", "t1"), item("ContinueButton", null), new ActivationItem(), null, item("Token", "t2")));

        JSONObject m = message(ActivateMessage.create(Types.RoleType.DISTRIBUTOR, 9, Arrays.asList(view1, view2)));
        assertEquals(1, m.getInt("AppMode"));
        assertEquals(9, m.getInt("ActivationId"));
        JSONObject values = m.getJSONObject("Values");
        assertEquals("ann ", values.getString("Login"));
        assertEquals("B", values.getString("Plan"));
        assertEquals("2", values.getString("Country"));
        assertEquals("t2", values.getString("Token")); // a later item of the same name wins
        assertEquals("1", values.getString("ContinueButton"));
        // Five keys: Login, Plan, Country, Token and ContinueButton, with nothing from the
        // nameless item or the null entry.
        assertEquals(5, values.length());
    }
}
