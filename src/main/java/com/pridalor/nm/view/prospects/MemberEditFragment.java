/*
 * Fills a form from the member in its arguments, lets the user change it, and sends the changes
 * with request 42; a confirmed delete sends request 63. Country and language each use a spinner of
 * names beside a list of abbreviations in the same order, with null and the "none" label at index
 * 0. A spinner position is therefore also an index into the abbreviations. save copies the form
 * back into the same MemberItem before sending, and both requests report success to the listener,
 * which must be set beforehand.
 */
package com.pridalor.nm.view.prospects;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.message.MemberDeleteMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Countries;
import com.pridalor.nm.model.rest.response.Language;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.prospects.listener.MemberEditFragmentListener;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Edits a prospect's name, email, telephone, country and language and saves them (42); can also
 * delete the prospect (63). Country and language offer "none" first.
 */
public class MemberEditFragment extends ExtFragment {

    private MemberEditFragmentListener listener;
    private MemberItem member;
    /**
     * Index i here is the abbreviation for spinner row i. Both lists are filled in onCreateView
     * and read in save.
     */
    private final ArrayList<String> countryAbbrs = new ArrayList<>();
    private final ArrayList<String> languageAbbrs = new ArrayList<>();

    /**
     * Stores the member, languages and countries under the keys onCreateView reads back.
     */
    public static MemberEditFragment newInstance(MemberItem member, String flagBaseUrl, ArrayList<Language> languages, ArrayList<Countries> countries) {
        Bundle args = new Bundle();
        args.putParcelable("MemberItem", member);
        args.putParcelableArrayList("Languages", languages);
        args.putParcelableArrayList("Countries", countries);
        MemberEditFragment fragment = new MemberEditFragment();
        fragment.setArguments(args);
        return(fragment);
    }

    public void setListener(MemberEditFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_member_edit, container, false);
        // save writes the form into this same object and hands it to the listener.
        member = getArguments().getParcelable("MemberItem");
        changeTitleToolbar(LocStringUtil.getString(getActivity(), R.string.PROSPECT_EDIT_LBL));

        field(R.id.tv_member_first_name, R.string.PROSPECT_FIRST_NAME_LBL, R.id.et_member_first_name, member.getFirstName());
        field(R.id.tv_member_last_name, R.string.PROSPECT_LAST_NAME_LBL, R.id.et_member_last_name, member.getLastName());
        field(R.id.tv_member_email, R.string.EMAIL_LBL_TAG, R.id.et_member_email, member.getEmail());
        field(R.id.tv_member_telephone, R.string.PROSPECT_TELEPHONE_LBL, R.id.et_member_telephone, member.getTelephone());

        ArrayList<Countries> countries = getArguments().getParcelableArrayList("Countries");
        // choices seeds both lists with the "none" entry, and the loop then appends in step.
        // Countries FR France and DE Germany give abbreviations null, FR, DE and names None,
        // France, Germany.
        ArrayList<String> countryNames = choices(R.id.tv_member_country, R.string.COUNTRY_LBL_TAG, countryAbbrs);
        // A missing list leaves only the "none" entry.
        for (Countries country : countries == null ? Collections.<Countries>emptyList() : countries) {
            countryAbbrs.add(country.getAbbr());
            countryNames.add(country.getName());
        }
        // A country not in the list gives -1, which spinner turns into 0. A null country also
        // lands on 0, since indexOf finds the leading null.
        spinner(R.id.sp_member_country, countryNames, countryAbbrs.indexOf(member.getCountry()));

        ArrayList<Language> languages = getArguments().getParcelableArrayList("Languages");
        ArrayList<String> languageNames = choices(R.id.tv_member_language, R.string.LANGUAGE_LBL_TAG, languageAbbrs);
        for (Language language : languages == null ? Collections.<Language>emptyList() : languages) {
            languageAbbrs.add(language.getAbbr());
            languageNames.add(language.getName());
        }
        spinner(R.id.sp_member_language, languageNames, languageAbbrs.indexOf(member.getLanguage()));

        parentView.findViewById(R.id.view_back).setOnClickListener(v -> onBackPressed());
        TextView save = parentView.findViewById(R.id.btn_member_edit_save);
        save.setText(LocStringUtil.getString(getActivity(), R.string.PROSPECT_SAVE_LBL));
        save.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                save();
            }
        });
        TextView delete = parentView.findViewById(R.id.btn_member_edit_delete);
        delete.setText(LocStringUtil.getString(getActivity(), R.string.DELETE_PROSPECT_LBL));
        // Delete asks for confirmation first, while save sends right away.
        delete.setOnClickListener(v -> confirmDelete());
        return(parentView);
    }

    private void field(int labelId, int labelRes, int editId, String value) {
        ((TextView) parentView.findViewById(labelId)).setText(LocStringUtil.getString(getActivity(), labelRes));
        ((EditText) parentView.findViewById(editId)).setText(value);
    }

    private String text(int editId) {
        // Surrounding spaces are dropped before saving.
        return(((EditText) parentView.findViewById(editId)).getText().toString().trim());
    }

    private ArrayList<String> choices(int labelId, int labelRes, ArrayList<String> abbrs) {
        ((TextView) parentView.findViewById(labelId)).setText(LocStringUtil.getString(getActivity(), labelRes));
        // A null abbreviation marks "none", so choosing it saves a null country or language.
        abbrs.add(null);
        ArrayList<String> names = new ArrayList<>();
        names.add(LocStringUtil.getString(getActivity(), R.string.NONE_LBL_TAG));
        return(names);
    }

    private void spinner(int id, ArrayList<String> names, int selected) {
        Spinner spinner = parentView.findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        // Clamps the not-found -1 from indexOf to the first row.
        spinner.setSelection(Math.max(selected, 0));
    }

    private String selectedAbbr(int id, ArrayList<String> abbrs) {
        // Works only while names and abbrs stay in the same order, as choices and the loops keep
        // them.
        return(abbrs.get(((Spinner) parentView.findViewById(id)).getSelectedItemPosition()));
    }

    /**
     * Every field is written onto member before the request is built, so the message carries the
     * edited values.
     */
    private void save() {
        member.setFirstName(text(R.id.et_member_first_name));
        member.setLastName(text(R.id.et_member_last_name));
        member.setEmail(text(R.id.et_member_email));
        member.setTelephone(text(R.id.et_member_telephone));
        member.setCountry(selectedAbbr(R.id.sp_member_country, countryAbbrs));
        member.setLanguage(selectedAbbr(R.id.sp_member_language, languageAbbrs));
        ServiceApiHelper.getInstance(getActivity()).enqueue(new RequestObject(MemberModifyMessage.create(member), 42), true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                // Closes the form first, then passes the updated member and the response's Text to
                // the listener.
                backBtnCB();
                listener.onMemberUpdated(member, response.optString("Text"));
            }

            @Override
            public void onMsgFailure(String msg) {
            }

            @Override
            public void onHttpFailure() {
                // Only an HTTP failure shows the generic error dialog, and the message-failure
                // branch does nothing.
                Lib.ShowErrorAlertDialog(getActivity(), null, false);
            }
        });
    }

    private void confirmDelete() {
        // First and last name are joined by one space, as in "A B", for the confirmation format.
        String name = member.getFirstName() + " " + member.getLastName();
        Lib.ShowAlertDialog(getActivity(), LocStringUtil.getString(getActivity(), R.string.DELETE_LBL_TAG),
                String.format(LocStringUtil.getString(getActivity(), R.string.DELETE_CONFIRM_FORMAT_MSG_TAG), name),
                LocStringUtil.getString(getActivity(), R.string.YES_LBL_TAG), LocStringUtil.getString(getActivity(), R.string.NO_LBL_TAG), v -> {
                    ((Dialog) v.getTag()).cancel();
                    // The delete message takes a list of ids, and this one holds only the member's
                    // id.
                    ArrayList<Integer> ids = new ArrayList<>();
                    ids.add(member.getMemberId());
                    ServiceApiHelper.getInstance(getActivity()).enqueue(new RequestObject(MemberDeleteMessage.create(ids), 63), true, new ServiceApiHelper.CallBack<JSONObject>() {
                        @Override
                        public void onMsgReceive(JSONObject response) {
                            // Unlike save, no backBtnCB runs here, so what happens after a delete
                            // is left to the listener.
                            listener.onMemberDeleted(member);
                        }

                        @Override
                        public void onMsgFailure(String msg) {
                        }

                        @Override
                        public void onHttpFailure() {
                            // As in save, only an HTTP failure raises the error dialog.
                            Lib.ShowErrorAlertDialog(getActivity(), null, false);
                        }
                    });
                }, null);
    }
}
