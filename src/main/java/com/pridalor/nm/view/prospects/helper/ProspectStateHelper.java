/*
 * Holds one shared list of ProspectState for the whole app: init stores the list, getInstance
 * reaches it, and getProspectStateByValue finds a state by its value.
 */
package com.pridalor.nm.view.prospects.helper;

import com.pridalor.nm.model.ProspectState;

import java.util.ArrayList;

/**
 * The prospect states that the server sent last, for every screen that shows or changes them.
 */
public class ProspectStateHelper {

    private static final ProspectStateHelper instance = new ProspectStateHelper();

    private ArrayList<ProspectState> availableStates = new ArrayList<>();

    public static ProspectStateHelper getInstance() {
        return(instance);
    }

    public static void init(ArrayList<ProspectState> states) {
        // The given list itself is kept, not copied; before the first init, every lookup finds
        // nothing.
        instance.availableStates = states;
    }

    public ArrayList<ProspectState> getAvailableStates() {
        return(availableStates);
    }

    /**
     * The state with this value, or null.
     */
    public ProspectState getProspectStateByValue(int value) {
        // A plain scan in list order, so when two states share a value the first one wins.
        for (ProspectState state : availableStates) {
            if (state.getValue() == value) {
                return(state);
            }
        }
        return(null);
    }
}
