/*
 * Builds the envelope that asks a helper onto a three-way call, taking only the distributor id
 * from the given ThreeWayCallItem.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.ThreeWayCallItem;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperRequestMessage {

    /**
     * Asks this helper to join a three-way call: Type 16.
     */
    public static JSONObject create(ThreeWayCallItem threeWayCallItem) {
        JSONObject mainObj = new JSONObject();
        JSONObject messageObj = null;

        try {
            messageObj = new JSONObject();
            messageObj.put("Id", new MessageWrapper().create());

            JSONObject object = new JSONObject();

            object.put("Type", 16);
            // No other field of the item is sent. A null item throws NullPointerException here,
            // which the JSONException catch does not handle.
            object.put("DistributorId", threeWayCallItem.distributorId);

            messageObj.put("Message", object);
            mainObj.put("pridaLorApi", messageObj);

        } catch (JSONException e) {
            // Failures are printed and never thrown, and the returned object is empty because
            // pridaLorApi is put last.
            e.printStackTrace();
        }

        return(mainObj);
    }
}
