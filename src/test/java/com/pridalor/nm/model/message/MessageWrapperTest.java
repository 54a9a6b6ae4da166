/*
 * Checks the envelope that MessageWrapper puts around every request. The App, User and Device ids
 * are taken from Globals and placed beside the Message. The App part gains one extra field, named
 * by Globals.str1 and holding str2, when both are set. The tests also check how getResponseObj
 * unwraps a reply.
 */
package com.pridalor.nm.model.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;


import com.pridalor.nm.helper.Globals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageWrapperTest {

    /**
     * Resets str1 and str2 so the extra App field cannot leak into the next test; the other
     * Globals set here are left as they are.
     */
    @After
    public void clear() {
        Globals.str1 = null;
        Globals.str2 = null;
    }

    @Test
    public void everyRequestCarriesAppUserAndDeviceThenItsMessage() throws Exception {
        Globals.userId = 7;
        Globals.userSignature = "sig";
        Globals.sessionId = "s1";
        Globals.deviceId = "d1";
        // PostMediaMessage serves only as a concrete request for inspecting the shared envelope.
        JSONObject api = PostMediaMessage.create("m9").getJSONObject("pridaLorApi");
        JSONObject id = api.getJSONObject("Id");

        JSONObject app = id.getJSONObject("App");
        assertEquals("DISTRIBUTOR", app.getString("Type"));
        assertEquals(4, app.length()); // str1/str2 unset: no extra field
        JSONObject user = id.getJSONObject("User");
        assertEquals(7, user.getInt("Id"));
        assertEquals("sig", user.getString("Signature"));
        assertEquals("s1", user.getString("SessionId"));
        JSONObject device = id.getJSONObject("Device");
        assertEquals("Android", device.getString("Type"));
        assertEquals("d1", device.getString("Id"));

        JSONObject message = api.getJSONObject("Message");
        assertEquals(149, message.getInt("Type"));
        assertEquals("m9", message.getString("MediaId"));
    }

    @Test
    public void extraAppFieldOnlyWhenBothValuesAreSet() throws Exception {
        Globals.str1 = "K";
        // With only the name set, App keeps its four fields.
        assertEquals(4, new MessageWrapper().create().getJSONObject("App").length());
        Globals.str2 = "V";
        // Once both are set, str1 becomes the key and str2 its value.
        assertEquals("V", new MessageWrapper().create().getJSONObject("App").getString("K"));
    }

    @Test
    public void replyIsUnwrappedOrGivenBackWhole() throws Exception {
        JSONObject reply = new JSONObject("{\"pridaLorApi\":{\"Response\":{\"A\":1}}}");
        assertEquals(1, MessageWrapper.getResponseObj(reply).getInt("A"));

        // For a missing wrapper, a missing Response, or a Response that is not an object, the very
        // object passed in comes back.
        for (String text : new String[]{"{}", "{\"pridaLorApi\":{}}", "{\"pridaLorApi\":{\"Response\":3}}"}) {
            JSONObject whole = new JSONObject(text);
            assertSame(whole, MessageWrapper.getResponseObj(whole));
        }
    }
}
