/*
 * Shows one prospect, passed in through the arguments, with its state icon, country, language,
 * follow-up reminder, notes and history. From this screen the user can call, text, email, share
 * content, change the state, set a reminder, add or delete history entries and ask the prospect
 * for details. onCreateView reads the arguments first; initViews then builds the lookup tables,
 * wires the listeners, starts the first history load and fills the views. Each server action sends
 * a request through ServiceApiHelper with its own callback. On success the code updates
 * detailMember, refills the views and reports the member through onModifiedMember; failures go to
 * onFailureResponse or onError. When the view is destroyed, pending calls are stopped and the
 * typed notes are handed to StartupActivity before every reference is cleared.
 */
package com.pridalor.nm.view.prospects;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.HistoryItem;
import com.pridalor.nm.model.HistoryItemAdd;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.message.MemberAskForInfo;
import com.pridalor.nm.model.message.MemberHistoryAddMessage;
import com.pridalor.nm.model.message.MemberHistoryDeleteMessage;
import com.pridalor.nm.model.message.MemberHistoryMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.message.MembersMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Countries;
import com.pridalor.nm.model.rest.response.Language;
import com.pridalor.nm.model.rest.response.MemberHistoriesResponse;
import com.pridalor.nm.model.rest.response.MemberHistory;
import com.pridalor.nm.model.rest.response.MemberUpdatedHistoriesResponse;
import com.pridalor.nm.model.rest.response.MembersResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetListView;
import com.pridalor.nm.view.commons.custom.CustomClientEditText;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.pridalor.nm.view.prospects.listener.MemberDetailsFragmentListener;
import com.pridalor.nm.view.prospects.listener.MemberEditFragmentListener;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberDetailsFragment extends ExtFragment {
	/**
	 * Tells showNewMemberHistory which action produced the server reply. ADD also overwrites the
	 * member's latest history with the locally built entry and may open the congratulations
	 * screen; DELETE does neither.
	 */
	private enum ActionCongratulation {
		ADD,
		DELETE,
	}
	
	/**
	 * Set through setListener. Every use is null-checked, so without a listener, updates stay
	 * inside this fragment.
	 */
	private MemberDetailsFragmentListener listener;
	/**
	 * Set in onAttach only when the context is a FragmentActivity. It is the context for strings,
	 * dialogs and requests, and onDestroyView casts it to StartupActivity.
	 */
	private FragmentActivity activity;

	private String flagBaseUrl;
	/**
	 * The member on screen. onGetMembers and onMemberChanged replace it; reminder, state, notes
	 * and history updates change it in place.
	 */
	private MemberItem detailMember;
	/**
	 * Choices for the add-history sheet; a row's position in the sheet is used directly as an
	 * index into this list.
	 */
	private ArrayList<HistoryItemAdd> addHistories;
	/**
	 * Last loaded history. Each item's stringIndex holds the offset of its delete label in
	 * tvHistory's text, or -1 when the item has no label.
	 */
	private ArrayList<HistoryItem> historyItems;
	/**
	 * Entry picked for deletion while the confirmation dialog is open; both the yes and the no
	 * button clear it.
	 */
	private HistoryItem historyItemToDelete;
	/**
	 * Chosen each time the add-history sheet opens and reused by the date picker callback, so the
	 * header is redrawn in the same pattern.
	 */
	private SimpleDateFormat memberHistoryAddHeaderDF;
	/**
	 * Date of the next history entry to add. It is reset to now when the sheet opens and replaced
	 * by the picker.
	 */
	private Calendar addHistoriesDate;

	public  String titleStr;

	private ImageView ivCall, ivSendEmail;
	private EditText etNotes;
	private TextView tvEdit, tvEmailLabel, tvCallLabel, tvTextLabel;
	private TextView tvHistory, tvAddHistory;
	private ImageView ivText, ivShare;

	private RelativeLayout  btnCall, btnText, btnEmail;
	private View btnShareContent, btnFollowUp;
	private ImageView ivState;
	private View backgroundState;
	private View parentState;

	/**
	 * languagesArray and countriesArray are the raw argument lists. languages holds one map per
	 * language with the keys "name" and "abbr"; countries maps each abbreviation to its name.
	 */
	private ArrayList<Language> languagesArray;
	private ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
	private ArrayList<Countries> countriesArray;
	private HashMap<StringSerializable, StringSerializable> countries;

	private Button btnViewDetails;
	private TextView tvProspectName;
	private TextView followUpTXDate;
	private CustomClientImageView ivBell;
	private TextView btnAddHistory;

	/**
	 * One helper field per kind of request, so that onDestroyView can stop each pending call
	 * separately.
	 */
	private ServiceApiHelper serviceApiHelperGetHistory,
			serviceApiHelperDeleteMemberHistory,
			serviceApiHelperAddMemberHistory,
			serviceApiHelperAddMemberNote,
			serviceApiHelperAskForUserDetails,
			serviceApiHelperModifyMembers,
			serviceApiHelperGetMembersList;

	/**
	 * Read from the arguments; setDataToViews shows btnViewDetails only when this is true.
	 */
	private boolean showProspectTransparency;
	private boolean sizeOnlyOneTime = false;

	/**
	 * Packs everything into the argument bundle under the keys that onCreateView reads back, so
	 * the keys on both sides must stay identical.
	 */
	public static MemberDetailsFragment newInstance(MemberItem member, ArrayList<HistoryItemAdd> addHistories,
													ArrayList<Language> languages, ArrayList<Countries> countries,
													String flagBaseUrl, boolean showProspectTransparency) {
		Bundle args = new Bundle();
		args.putParcelable("MemberItem", member);
		args.putString("FlagBaseURL", flagBaseUrl);
		args.putParcelableArrayList("AddHistories", addHistories);
		args.putBoolean("ShowProspectTransparency", showProspectTransparency);
		args.putParcelableArrayList("Languages", languages);
		args.putParcelableArrayList("Countries", countries);
		MemberDetailsFragment newFragment = new MemberDetailsFragment();
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// parentView must be set before initViews, because every findViewById in this class goes
		// through it.
		parentView = inflater.inflate(R.layout.fragment_member_details, container, false);

		Bundle args = getArguments();
		// The fields are read before initViews, which uses detailMember, countriesArray and
		// languagesArray right away.
		if (args != null) {
			detailMember = args.getParcelable("MemberItem");
			flagBaseUrl = args.getString("FlagBaseURL");
			addHistories = args.getParcelableArrayList("AddHistories");
			showProspectTransparency = args.getBoolean("ShowProspectTransparency");
			languagesArray = args.getParcelableArrayList("Languages");
			countriesArray = args.getParcelableArrayList("Countries");
		}

		initViews();
		return parentView;
	}

	@Override
	public void onDestroyView() {
		// Stops every pending request so that no callback runs against views and fields that are
		// about to be cleared.
		if(serviceApiHelperGetHistory != null)
			serviceApiHelperGetHistory.stopCall();

		if(serviceApiHelperDeleteMemberHistory != null)
			serviceApiHelperDeleteMemberHistory.stopCall();

		if(serviceApiHelperAddMemberHistory != null)
			serviceApiHelperAddMemberHistory.stopCall();

		if(serviceApiHelperAddMemberNote != null)
			serviceApiHelperAddMemberNote.stopCall();

		if(serviceApiHelperAskForUserDetails != null)
			serviceApiHelperAskForUserDetails.stopCall();

		if(serviceApiHelperModifyMembers != null)
			serviceApiHelperModifyMembers.stopCall();

		if(serviceApiHelperGetMembersList != null)
			serviceApiHelperGetMembersList.stopCall();

		// The typed notes go into the member and are handed to StartupActivity.modifyMember when
		// the view goes away, not on each edit.
		detailMember.setNotes(etNotes.getText().toString());
		((StartupActivity)activity).modifyMember(detailMember);

		// Drops the references to views, helpers and the activity so this fragment instance no
		// longer holds the destroyed hierarchy.
		addHistories = null;
		historyItems = null;
		flagBaseUrl = null;
		addHistoriesDate = null;
		detailMember = null;
		historyItemToDelete = null;
		activity = null;
		memberHistoryAddHeaderDF = null;
		listener = null;
		serviceApiHelperGetHistory = null;
		serviceApiHelperDeleteMemberHistory = null;
		serviceApiHelperAddMemberHistory = null;
		serviceApiHelperAddMemberNote = null;
		serviceApiHelperAskForUserDetails = null;
		serviceApiHelperModifyMembers = null;
		serviceApiHelperGetMembersList = null;
		followUpTXDate = null;
		ivBell = null;
		tvAddHistory = null;
		ivShare = null;
		ivState = null;
		backgroundState = null;
		parentState = null;
		tvProspectName = null;
		tvCallLabel = null;
		ivCall = null;
		tvTextLabel = null;
		ivText = null;
		tvEmailLabel = null;
		btnCall = null;
		btnText = null;
		btnEmail = null;
		btnShareContent = null;
		btnFollowUp = null;
		btnAddHistory = null;
		btnViewDetails = null;
		etNotes = null;
		tvHistory = null;
		ivSendEmail = null;
		tvEdit = null;
		parentView = null;
		super.onDestroyView();
	}

	@Override
	public void onBackPressed() {
		// Back navigation removes this fragment through FragmentUtil.
		FragmentUtil.remove(activity);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// If the host is not a FragmentActivity, activity stays null.
		if (context instanceof FragmentActivity) {
			activity = (FragmentActivity)context;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Masks the current configuration down to its night-mode bits. Both night and day re-apply
		// the follow-up and state colors; an undefined mode changes nothing.
		int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		switch (currentNightMode) {
			case Configuration.UI_MODE_NIGHT_NO:
			case Configuration.UI_MODE_NIGHT_YES:
				handleDarkMode();
				break;
		}
		super.onConfigurationChanged(newConfig);
	}

	private void initViews() {
		View btnTopBar = parentView.findViewById(R.id.fl_navigation_toolbar);
		View backArrowLayout = parentView.findViewById(R.id.view_back);
		View btnEdit = parentView.findViewById(R.id.view_action);
		tvEdit = parentView.findViewById(R.id.tv_label);

		followUpTXDate = parentView.findViewById(R.id.memberDetailFollowUpTVDate);
		ivBell = parentView.findViewById(R.id.memberDetailFollowUpRemindIV);
		tvAddHistory = parentView.findViewById(R.id.img_add_history);
		ivShare = parentView.findViewById(R.id.memberDetailHeaderShareIV);

		ivState = parentView.findViewById(R.id.icon_prospect_state);
		backgroundState = parentView.findViewById(R.id.background_prospect_state);
		parentState = parentView.findViewById(R.id.parent_prospect_state);

		tvProspectName = parentView.findViewById(R.id.memberDetailHeaderNameTV);

		tvCallLabel = parentView.findViewById(R.id.memberDetailHeaderCallTV);
		ivCall = parentView.findViewById(R.id.memberDetailHeaderCallIV);

		tvTextLabel = parentView.findViewById(R.id.memberDetailHeaderTextTV);
		ivText = parentView.findViewById(R.id.memberDetailHeaderTextIV);

		tvEmailLabel = parentView.findViewById(R.id.memberDetailHeaderEmailTV);
		ivSendEmail = parentView.findViewById(R.id.memberDetailHeaderEmailIV);

		btnCall = parentView.findViewById(R.id.memberDetailHeaderCallB);
		btnText = parentView.findViewById(R.id.memberDetailHeaderTextB);
		btnEmail = parentView.findViewById(R.id.memberDetailHeaderEmailB);
		btnShareContent = parentView.findViewById(R.id.memberDetailHeaderShareB);
		btnFollowUp = parentView.findViewById(R.id.memberDetailViewFollowUpB);
		btnAddHistory = parentView.findViewById(R.id.memberDetailAddHistoryButton);

		etNotes = parentView.findViewById(R.id.memberDetailNotesTV);
		tvHistory = parentView.findViewById(R.id.memberDetailHistoryTV);

		btnViewDetails = parentView.findViewById(R.id.btn_view_details);

		TextView titleLblFollowUpEdit = parentView.findViewById(R.id.memberDetailFollowUpEditTV);
		TextView tvTitleSpinnerCountry = parentView.findViewById(R.id.tv_title_spinner_country);
		TextView tvTitleSpinnerLanguage = parentView.findViewById(R.id.tv_title_spinner_language);

		tvTitleSpinnerCountry.setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));
		titleLblFollowUpEdit.setText(LocStringUtil.getString(activity, R.string.REMINDER_SET_LBL));
		tvTitleSpinnerLanguage.setText(LocStringUtil.getString(activity, R.string.LANGUAGE_LBL_TAG));
		btnViewDetails.setText(LocStringUtil.getString(activity, R.string.SEND_INFO_TO_PROSPECT_LBL));

		//paint background of button view details.
		ViewCompat.setBackgroundTintList(btnViewDetails, ColorStateList.valueOf(Branding.clientColor));

		btnFollowUp.setVisibility(View.INVISIBLE);

		btnTopBar.setBackgroundColor(Branding.appTopToolbarColor);
		ImageViewCompat.setImageTintList(ivShare, ColorStateList.valueOf(Branding.clientColor));

		// Runs setFollowUpInfo and setStateButton here; setDataToViews below runs them again with
		// the same data.
		setDarkModeColors();

		backArrowLayout.setVisibility(View.VISIBLE);
		tvEdit.setText(LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG));
		titleStr = LocStringUtil.getString(activity, R.string.PROSPECTS_TAG);

		// Maps abbreviation to name. For example, an entry with abbr "FR" and name "France" lets
		// getCountryFromAbbr turn "FR" into "France". Any exception, such as countriesArray being
		// null, leaves countries null, and lookups then return the abbreviation unchanged.
		try {
			countries = new HashMap<>();

			for (int i = 0; i < countriesArray.size(); i++) {
				countries.put(new StringSerializable(countriesArray.get(i).getAbbr()), new StringSerializable(countriesArray.get(i).getName()));
			}
		} catch (Exception e) {
			countries = null;
		}

		// Builds one two-key map per language. If this throws, languages becomes null and
		// getLanguageFromAbbr falls back to the abbreviation.
		try {
			languages = new ArrayList<>();

			for (int i = 0; i < languagesArray.size(); i++) {
				HashMap<StringSerializable, StringSerializable> languageEntry = new HashMap<>();

				languageEntry.put(new StringSerializable("name"), new StringSerializable(languagesArray.get(i).getName()));
				languageEntry.put(new StringSerializable("abbr"), new StringSerializable(languagesArray.get(i).getAbbr()));

				languages.add(languageEntry);
			}
		} catch (Exception e) {
			languages = null;
		}

		// The lambdas read detailMember only when clicked, so they follow any later replacement of
		// the field.
		backArrowLayout.setOnClickListener(v -> onBackPressed());
		btnEdit.setOnClickListener(v -> editMember());
		parentState.setOnClickListener(v -> showChangeProspectStateDialog(detailMember));

		btnCall.setOnClickListener(v -> Lib.callPhoneIntent(activity, detailMember.getTelephone()));
		btnText.setOnClickListener(v -> Lib.sendTextIntent(activity, detailMember.getTelephone()));
		btnEmail.setOnClickListener(v -> Lib.sendEmailIntent(activity, detailMember.getEmail()));
		btnShareContent.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				viewMemberShare(detailMember);
			}
		});
		btnFollowUp.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				// Opens the picker at the existing reminder. Otherwise it opens at the next whole
				// hour: at 14:25, adding one hour gives 15:25, and zeroing minutes, seconds and
				// milliseconds gives 15:00. When a reminder exists, the member's own Calendar
				// object is what goes to the picker.
				Calendar calendar = Calendar.getInstance();
				if (detailMember.getReminderScheduleDateTime() != null) {
					calendar = detailMember.getReminderScheduleDateTime();
				} else {
					calendar.add(Calendar.HOUR, 1);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
				}
				showDateTimeSliderDialog(calendar);
			}
		});
		btnAddHistory.setOnClickListener(v -> showAddHistoryDialog());
		btnViewDetails.setOnClickListener(v -> askForUserDetails(detailMember.getMemberId()));
		// The first history load shows the loader. Its handler calls initBranding, which fills the
		// views again once the history arrives.
		getMemberHistory(detailMember.getMemberId(), true);

		setDataToViews();
	}

	/**
	 * Fills every view from detailMember and is called repeatedly: from initViews, onMemberChanged
	 * and initBranding. A null language or null notes leave those fields showing whatever they
	 * already had.
	 */
	private void setDataToViews(){
		//set prospect state button.
		setStateButton(ProspectStateHelper.getInstance().getProspectStateByValue(detailMember.getState()));

		CustomClientEditText spCountry = parentView.findViewById(R.id.sp_country);
		// Shows the country name when the countries map has the abbreviation, and the raw
		// abbreviation otherwise.
		spCountry.setText(getCountryFromAbbr(detailMember.getCountry()));

		setFollowUpInfo();

		tvProspectName.setText(MessageFormat.format("{0} {1}", detailMember.getFirstName(), detailMember.getLastName()));

		if (detailMember.getLanguage() != null) {
			CustomClientEditText spLanguage = parentView.findViewById(R.id.sp_language);
			spLanguage.setText(getLanguageFromAbbr(detailMember.getLanguage()));
		}

		if (detailMember.getNotes() != null) {
			etNotes.setText(detailMember.getNotes());
		}

		if(!showProspectTransparency){
			btnViewDetails.setVisibility(View.GONE);
		}else{
			btnViewDetails.setVisibility(View.VISIBLE);
		}

		tvCallLabel.setText(LocStringUtil.getString(activity, R.string.CALL_LBL));
		tvTextLabel.setText(LocStringUtil.getString(activity, R.string.TEXT_LBL2_TAG));
		tvEmailLabel.setText(LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG));
		btnAddHistory.setText(LocStringUtil.getString(activity, R.string.ADD_HISTORY_LBL));
		btnAddHistory.setTextColor(Branding.clientColor);
		tvAddHistory.setTextColor(Branding.clientColor);

		TextView tvShareContentLbl = parentView.findViewById(R.id.tv_share_content_label);
		tvShareContentLbl.setText(LocStringUtil.getString(activity, R.string.SHARE_LBL_TAG));

		TextView tvNotesLBl = parentView.findViewById(R.id.memberDetailNotesLblTV);
		tvNotesLBl.setText(LocStringUtil.getString(activity, R.string.NOTES_LBL_TAG));

		TextView tvHistoryLbl = parentView.findViewById(R.id.tv_history_label);
		tvHistoryLbl.setText(LocStringUtil.getString(activity, R.string.HISTORY_LBL_TAG));

		// A null or empty phone number greys out both call and text; a null or empty email greys
		// out email. Otherwise the labels turn black and the icons take the client color.
		int iconColor = ContextCompat.getColor(activity, R.color.ltGray12);

		if (detailMember.getTelephone() == null || detailMember.getTelephone().length() == 0) {
			tvCallLabel.setTextColor(iconColor);
			ImageViewCompat.setImageTintList(ivCall, ColorStateList.valueOf(iconColor));

			tvTextLabel.setTextColor(iconColor);
			ImageViewCompat.setImageTintList(ivText, ColorStateList.valueOf(iconColor));
		} else {
			tvCallLabel.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
			ImageViewCompat.setImageTintList(ivCall, ColorStateList.valueOf(Branding.clientColor));

			tvTextLabel.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
			ImageViewCompat.setImageTintList(ivText, ColorStateList.valueOf(Branding.clientColor));
		}

		if (detailMember.getEmail() == null || detailMember.getEmail().length() == 0) {
			tvEmailLabel.setTextColor(iconColor);
			ImageViewCompat.setImageTintList(ivSendEmail, ColorStateList.valueOf(iconColor));
		} else {
			tvEmailLabel.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
			ImageViewCompat.setImageTintList(ivSendEmail, ColorStateList.valueOf(Branding.clientColor));
		}

		// Posted so it runs after layout, when the three labels report their final text sizes.
		tvEmailLabel.post(() -> {
			ArrayList<Float> textSizes = new ArrayList<>();
			textSizes.add(tvEmailLabel.getTextSize());
			textSizes.add(tvTextLabel.getTextSize());
			textSizes.add(tvCallLabel.getTextSize());

			// Order the sizes so the first one is used for all labels
			Collections.sort(textSizes, (size1, size2) -> Float.compare(size2, size1));

			// Sorting in descending order puts the largest size first. For example, sizes of 30,
			// 26 and 28 px sort to 30, 28, 26, and all three labels are set to 30 px.
			float commonTextSize = textSizes.get(0);

			// getTextSize returns pixels, so the size is set back in COMPLEX_UNIT_PX to avoid
			// being scaled a second time.
			tvEmailLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTextSize);
			tvTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTextSize);
			tvCallLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTextSize);
		});
	}

	/**
	 * The listener receives member updates, reminder changes for other members, and deletions.
	 */
	public void setListener(MemberDetailsFragmentListener listener) {
		this.listener = listener;
	}

	private void handleDarkMode() {
		setDarkModeColors();
	}

	/**
	 * Re-applies the parts drawn with branding colors. Any exception is caught and printed rather
	 * than thrown.
	 */
	private void setDarkModeColors() {
		try {
			setFollowUpInfo();

			//set prospect state button.
			setStateButton(ProspectStateHelper.getInstance().getProspectStateByValue(detailMember.getState()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens MemberEditFragment for the current member. An update refills this screen and
	 * re-applies branding; reminder changes and deletions are forwarded to this fragment's own
	 * listener.
	 */
	private void editMember() {
		MemberEditFragment memberEditFragment = MemberEditFragment.newInstance(detailMember, flagBaseUrl, languagesArray, countriesArray);

		memberEditFragment.setListener(new MemberEditFragmentListener() {
			@Override
			public void onMemberUpdated(MemberItem member, String msg) {
				// activity is null after onDestroyView, so an update that arrives once this view
				// is gone is dropped.
				if (activity != null) {
					onMemberChanged(member, msg);
					initBranding();
				}
			}

			@Override
			public void onMemberUpdatedReminder(int memberId, Calendar reminder) {
				if (listener != null) {
					listener.onMemberUpdatedReminder(memberId, reminder);
				}
			}

			@Override
			public void onMemberDeleted(MemberItem member) {
				if (listener != null) {
					listener.onMemberDeleted(member);
				}
			}
		});

		FragmentUtil.add(activity, memberEditFragment, true);
	}

	/**
	 * Opens the media grid for this member. When the grid's listener fires, progress is shown and
	 * the member list is fetched again, so onGetMembers can pick up the changes to this member.
	 */
	private void viewMemberShare(MemberItem member) {
		MediaGridFragment mediaGridFragment = MediaGridFragment.newInstance("1", null, LocStringUtil.getString(activity, R.string.SHARE_LBL_TAG), LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG), member, true);

		mediaGridFragment.setListener(() -> {
			Lib.ShowProgress(activity);
			getMembersMessage();
		});
		FragmentUtil.add(activity, mediaGridFragment, true);
	}

	/**
	 * The response goes to showMemberHistory and both kinds of failure go to onFailureResponse.
	 * Refreshes after an add, a delete or a member reload pass false for showLoader.
	 */
	private void getMemberHistory(int memberId, boolean showLoader) {
		RequestObject requestObject = new RequestObject(MemberHistoryMessage.create(memberId), 57);

		// The helper is kept in its field so onDestroyView can stop this call.
		serviceApiHelperGetHistory = ServiceApiHelper.getInstance(activity);
		serviceApiHelperGetHistory.enqueue(requestObject, showLoader, new ServiceApiHelper.CallBack<MemberHistoriesResponse>() {
			@Override
			public void onMsgReceive(MemberHistoriesResponse response) {
				showMemberHistory(response);
			}

			@Override
			public void onMsgFailure(String msg) {
				onFailureResponse();
			}

			@Override
			public void onHttpFailure() {
				onFailureResponse();
			}
		});
	}

	/**
	 * The server replies with the member's updated latest history. It is handled as DELETE, so the
	 * congratulations screen is never shown.
	 */
	private void deleteMemberHistory(int memberHistoryId, int memberId) {
		RequestObject requestObject = new RequestObject(MemberHistoryDeleteMessage.create(memberHistoryId, memberId), 88);

		serviceApiHelperDeleteMemberHistory = ServiceApiHelper.getInstance(activity);
		serviceApiHelperDeleteMemberHistory.enqueue(requestObject, true, new ServiceApiHelper.CallBack<MemberUpdatedHistoriesResponse>() {
			@Override
			public void onMsgReceive(MemberUpdatedHistoriesResponse response) {
				showNewMemberHistory(response, null, ActionCongratulation.DELETE);
			}

			@Override
			public void onMsgFailure(String msg) {
				onFailureResponse();
			}

			@Override
			public void onHttpFailure() {
				onFailureResponse();
			}
		});
	}

	/**
	 * Progress is shown here while the request itself runs without a loader. showMemberHistory
	 * removes the progress once the refreshed history renders, and onFailureResponse removes it on
	 * failure.
	 */
	private void addMemberHistory(HistoryItemAdd historyItemAdd, Calendar historyDate, int memberId) {
		Lib.ShowProgress(activity);

		RequestObject requestObject = new RequestObject(MemberHistoryAddMessage.create(historyItemAdd, historyDate, memberId), 87);

		serviceApiHelperAddMemberHistory = ServiceApiHelper.getInstance(activity);
		serviceApiHelperAddMemberHistory.enqueue(requestObject, false, new ServiceApiHelper.CallBack<MemberUpdatedHistoriesResponse>() {
			@Override
			public void onMsgReceive(MemberUpdatedHistoriesResponse response) {
				// Formats the chosen date as "yyyy-MM-dd HH:mm" in UTC with the US locale, so
				// showNewMemberHistory can parse it with the same API date helpers it uses for
				// server dates.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

				JsonObject jsonObject = new JsonObject();
				jsonObject.add("time", new JsonPrimitive(dateFormat.format(historyDate.getTime())));
				jsonObject.add("text", new JsonPrimitive(historyItemAdd.text));

				showNewMemberHistory(response, jsonObject, ActionCongratulation.ADD);
			}

			@Override
			public void onMsgFailure(String msg) {
				onFailureResponse();
			}

			@Override
			public void onHttpFailure() {
				onFailureResponse();
			}
		});
	}

	/**
	 * Sends the whole member. On success, onModifiedMember notifies the listener. Reminder and
	 * state changes go through here.
	 */
	private void modifyMember(MemberItem mi) {
		RequestObject requestObject = new RequestObject(MemberModifyMessage.create(mi), 42);

		serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(activity);
		serviceApiHelperModifyMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
			@Override
			public void onMsgReceive(JSONObject response) {
				onModifiedMember();
			}

			@Override
			public void onMsgFailure(String msg) {
				onFailureResponse();
			}

			@Override
			public void onHttpFailure() {
				onFailureResponse();
			}
		});
	}

	/**
	 * On success, the response's "Text" field is shown in an alert when present; a missing or
	 * unreadable field shows nothing. Failures go to onError, which also leaves the screen through
	 * backBtnCB.
	 */
	private void askForUserDetails(int memberId) {
		RequestObject requestObject = new RequestObject(MemberAskForInfo.create(memberId), 98);

		serviceApiHelperAskForUserDetails = ServiceApiHelper.getInstance(activity);
		serviceApiHelperAskForUserDetails.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
			@Override
			public void onMsgReceive(JSONObject response) {
				String msg = null;

				if (response.has("Text")) {
					try {
						msg = response.getString("Text");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (msg != null) {
					Lib.ShowAlertDialog(activity, null, msg, LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
				}
			}

			@Override
			public void onMsgFailure(String msg) {
				onError();
			}

			@Override
			public void onHttpFailure() {
				onError();
			}
		});
	}

	/**
	 * Fetches the full member list, with null passed to MembersMessage.create, and hands it to
	 * onGetMembers. No loader is used because the caller has already shown progress.
	 */
	private void getMembersMessage() {
		RequestObject requestObject = new RequestObject(MembersMessage.create(null), 9);
		serviceApiHelperGetMembersList = ServiceApiHelper.getInstance(activity);
		serviceApiHelperGetMembersList.enqueue(requestObject, false, new ServiceApiHelper.CallBack<MembersResponse>() {
			@Override
			public void onMsgReceive(MembersResponse response) {
				onGetMembers(response);
			}

			@Override
			public void onMsgFailure(String msg) {
				onFailureResponse();
			}

			@Override
			public void onHttpFailure() {
				onFailureResponse();
			}
		});
	}

	/**
	 * Builds a bottom sheet whose header shows the chosen date and whose rows are the texts from
	 * addHistories. Tapping a row posts that item with the current addHistoriesDate.
	 */
	private void showAddHistoryDialog() {
        final LinearLayout headerView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.row_header_add_history, null);
		addHistoriesDate = Calendar.getInstance();
		// English uses month before day; other languages use day before month. Both use a 12-hour
		// clock with a marker that is lowercased for display, so "3:05 PM" is shown as "3:05 pm".
		if(Lib.isLanguageEN())
			memberHistoryAddHeaderDF = new SimpleDateFormat("MM/dd h:mm a", Lib.getLocale());
		else
			memberHistoryAddHeaderDF = new SimpleDateFormat("dd/MM h:mm a", Lib.getLocale());
		TextView tvDate = headerView.findViewById(R.id.memberAddHistoryHeaderDateTimeTV);
		tvDate.setText(memberHistoryAddHeaderDF.format(addHistoriesDate.getTime()).toLowerCase());
		Button btnChangeDate = headerView.findViewById(R.id.memberAddHistoryHeaderEditDateTimeB);
		btnChangeDate.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				// The picker allows only past and present times. A pick replaces addHistoriesDate
				// and redraws the header. The row tap reads the field later, so the latest pick is
				// the one sent.
				Lib.showDateTimePickerPastAndPresent(activity, addHistoriesDate, new Lib.SelectedDateListener() {
					@Override
					public void onSelectedDate(Calendar date) {
						try {
							addHistoriesDate = date;
							TextView tvDate = headerView.findViewById(R.id.memberAddHistoryHeaderDateTimeTV);
							tvDate.setText(memberHistoryAddHeaderDF.format(addHistoriesDate.getTime()).toLowerCase());
						} catch (Exception e) {
							e.printStackTrace();
							onError();
						}
					}

					@Override
					public void onNothingSelected() {

					}
				});
			}
		});

		ArrayList<String> items = new ArrayList<String>();

		// Rows keep the order of addHistories, so the tapped position indexes it directly.
		for (HistoryItemAdd hia : addHistories) {
			items.add(hia.text);
		}

        CustomBottomSheetListView bottomSheetListView = new CustomBottomSheetListView(activity, headerView, LocStringUtil.getString(activity, R.string.ADD_HISTORY_LBL), items, null, null, false, true, false, -1,
                position -> addMemberHistory(addHistories.get(position), addHistoriesDate, detailMember.getMemberId()));

        bottomSheetListView.show();
	}

	/**
	 * Joins the history messages with blank lines between them, adds a delete label after each
	 * editable one, makes those labels clickable, then linkifies the text. It starts with
	 * initBranding, which refills every view.
	 */
	private void showMemberHistory(MemberHistoriesResponse historiesResponse) {
		initBranding();

		try {
			StringBuilder historyText = new StringBuilder();
			boolean isColorHistory = false;

			historyItems = historiesResponse.getMemberHistories();

			for (int i = 0; i < historyItems.size(); i++) {
				HistoryItem hi = historyItems.get(i);
				String m = hi.getMessage();
				int index = -1;

				// The offset is computed before the label is appended: the text length so far,
				// plus the message length, plus one for the space. With 20 characters already
				// present and the message "Called" (6 characters), the label starts at 27.
				if (hi.getIsEditable() == 1) {
					// position of the appended delete label
					index = historyText.length() + m.length() + 1;
					m += " " + LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG);
					isColorHistory = true;
				}

				// No separator is added after the last entry.
				if (i != historyItems.size() - 1) {
					m += "\n\n";
				}

				historyText.append(m);
				// Items without a delete label keep -1, so no span is created for them.
				hi.stringIndex = index;
			}

			// Without any editable entry, the text is set plainly with no spans.
			if (isColorHistory) {
				Spannable spannableHistory = Spannable.Factory.getInstance().newSpannable(historyText.toString());

				for (HistoryItem historyItem : historyItems) {
					if (historyItem.stringIndex != -1) {
						ClickableSpan clickableSpan = new ClickableSpan() {
							@Override
							public void onClick(View view) {
								// One span class serves every entry, so the tapped entry is found
								// by matching the span's start offset against each item's
								// stringIndex.
								int start = ((Spanned) ((TextView) view).getText()).getSpanStart(this);

								for (HistoryItem item : historyItems) {
									if (item.stringIndex == start) {
										historyItemToDelete = item;
										// Yes sends the delete for the stored item and then clears
										// it. Both buttons cancel the dialog stored in the clicked
										// view's tag.
										Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.MEMBER_HISTORY_DELETE_CONFIRM_LBL), LocStringUtil.getString(activity, R.string.YES_LBL_TAG), LocStringUtil.getString(activity, R.string.NO_LBL_TAG), new OnOneClickListener() {
											@Override
											public void onOneClick(View v) {
												deleteMemberHistory(historyItemToDelete.memberHistoryId, detailMember.getMemberId());
												historyItemToDelete = null;
												((Dialog)v.getTag()).cancel();
											}
										}, new OnOneClickListener() {
											@Override
											public void onOneClick(View v) {
												historyItemToDelete = null;
												((Dialog)v.getTag()).cancel();
											}
										});
										break;
									}
								}
							}
						};
						// The span covers exactly the delete label's length, starting at
						// stringIndex, and excludes text typed at either edge.
						spannableHistory.setSpan(clickableSpan, historyItem.stringIndex, historyItem.stringIndex + LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

				tvHistory.setText(spannableHistory);
				// LinkMovementMethod is what delivers taps to the ClickableSpans.
				tvHistory.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				tvHistory.setText(historyText.toString());
			}
			// Adds links for web addresses, email addresses and phone numbers found in the history
			// text.
			Linkify.addLinks(tvHistory, Linkify.ALL);

			// Progress is removed only after a successful render; if an exception occurs, it is
			// printed and progress is not removed here.
			Lib.RemoveProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the reply belongs to this member and has a date, a status and a text, those are copied
	 * into detailMember, the listener is notified and the history is reloaded without a loader.
	 * addInfo is read only for ADD and is null for DELETE.
	 */
	private void showNewMemberHistory(MemberUpdatedHistoriesResponse updatedHistoriesResponse, JsonObject addInfo, ActionCongratulation action) {
		try {
			MemberHistory memberHistory = updatedHistoriesResponse.getMemberHistory();

			// A member id of zero skips the update block.
			if (memberHistory.getMemberId() != 0) {
				int memberId = memberHistory.getMemberId();

				if (detailMember.getMemberId() == memberId) {
					if (memberHistory.getMemberHistoryDate() != null && memberHistory.getMemberHistoryStatus() != null && memberHistory.getMemberHistoryText() != null) {
						String dateApiStr = memberHistory.getMemberHistoryDate();

						// This all-zero date string is treated as no date, which clears both the
						// date-time and its text.
						if (!dateApiStr.equals("0000-00-00 00:00")) {
							detailMember.setMemberHistoryDateTime(Lib.ApiStringToDate(dateApiStr));
							// The display text is the printable local date and the local time,
							// joined by a space.
							String date = Lib.DateTimeStringToLocalPrintable3(dateApiStr) + " " + Lib.DateTimeStringToLocalTime(dateApiStr);
							detailMember.setMemberHistoryDateText(date);
						} else {
							detailMember.setMemberHistoryDateTime(null);
							detailMember.setMemberHistoryDateText("");
						}

						detailMember.setMemberHistoryStatusText(memberHistory.getMemberHistoryStatus());
						detailMember.setMemberHistoryText(memberHistory.getMemberHistoryText());

						onModifiedMember();
						getMemberHistory(detailMember.getMemberId(), false);
					}
				}
			}

			// For ADD, the locally built time and text overwrite what the block above set, even
			// when the id check failed, so the latest history matches the entry just added.
			if (action == ActionCongratulation.ADD) {
				String dateApiStr = addInfo.get("time").getAsString();
				detailMember.setMemberHistoryDateTime(Lib.ApiStringToDate(dateApiStr));
				String date = Lib.DateTimeStringToLocalPrintable3(dateApiStr) + " " + Lib.DateTimeStringToLocalTime(dateApiStr);
				detailMember.setMemberHistoryDateText(date);
				detailMember.setMemberHistoryText(addInfo.get("text").getAsString());

				showCongratulationsFirstAddHistoryProspect(detailMember);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A pick earlier than now is rejected with an alert. A future pick is stored on the member
	 * together with its display string, sent through modifyMember, and the follow-up row is
	 * redrawn. The null check drops picks that arrive after the view is destroyed.
	 */
	private void showDateTimeSliderDialog(Calendar startTime) {
		Lib.showDateTimePicker(activity, startTime, new Lib.SelectedDateListener() {
			@Override
			public void onSelectedDate(Calendar date) {
				try {
					if (date.before(Calendar.getInstance())) {
						Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.NEW_DATE_FUTURE_FAIL_MSG_TAG));
					} else {
						String txDate = Lib.DateTimeCalendarToLocalPrintable3(date) + " " + Lib.DateTimeCalendarToLocalTime2(date);

						if (detailMember != null) {
							detailMember.setReminderScheduleDateTime(date);
							detailMember.setReminderScheduleDateTimeStr(txDate);
							modifyMember(detailMember);

							setFollowUpInfo();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					onError();
				}
			}

			@Override
			public void onNothingSelected() {

			}
		});
	}

	/**
	 * Draws a circle in the client color behind the icon. A non-empty image URL is used first,
	 * then a drawable resource when it is not -1; either one is tinted white. With neither, the
	 * previous icon stays. Exceptions, such as a null state, are printed.
	 */
	private void setStateButton(ProspectState prospectState) {
		try {
			GradientDrawable drawableCircle = new GradientDrawable();
			drawableCircle.setColor(Branding.clientColor);
			drawableCircle.setShape(GradientDrawable.OVAL);
			backgroundState.setBackground(drawableCircle);
			if (prospectState.getImage() != null && !prospectState.getImage().isEmpty()) {
				Lib.loadImage(ivState, prospectState.getImage());
				ImageViewCompat.setImageTintList(ivState, ColorStateList.valueOf(Color.WHITE));
			} else if (prospectState.getImageDrawable() != -1) {
				Picasso.get().load(prospectState.getImageDrawable()).into(ivState);
				ImageViewCompat.setImageTintList(ivState, ColorStateList.valueOf(Color.WHITE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setFollowUpInfo() { // helps to calculate reminder linear width.
		TextView titleLblFollowUpEdit = parentView.findViewById(R.id.memberDetailFollowUpEditTV);

		if (detailMember.getReminderScheduleDateTimeStr() != null && !detailMember.getReminderScheduleDateTimeStr().equals("")) {
			// The " %s" format puts one leading space before the date or the "none" text.
			followUpTXDate.setText(String.format(" %s", detailMember.getReminderScheduleDateTimeStr()));
			followUpTXDate.setTextColor(Branding.clientColor);
			ivBell.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_bell_active));
			ivBell.setUseClientColor(true);
		} else {
			followUpTXDate.setText(String.format(" %s", LocStringUtil.getString(activity, R.string.NONE_LBL_TAG)));
			followUpTXDate.setTextColor(Branding.clientColor);
			ivBell.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_bell));
			ivBell.setUseClientColor(false);
		}

		followUpTXDate.post(() -> {
			int lineHeight = followUpTXDate.getHeight();
			// If the title is more than 5 px taller than the date line, its spaces become
			// newlines. For example, with a 40 px date line, a 90 px title is wrapped because 90 >
			// 45.
			if (titleLblFollowUpEdit.getHeight() > (lineHeight + 5)) {
				titleLblFollowUpEdit.setText(titleLblFollowUpEdit.getText().toString().replaceAll(" ", "\n"));
				// A second post waits for the wrapped text to be laid out before its width is read
				// and copied to the parent layout.
				titleLblFollowUpEdit.post(() -> {
					Lib.setLayoutWidth((View) titleLblFollowUpEdit.getParent(), titleLblFollowUpEdit.getWidth());
					btnFollowUp.setVisibility(View.VISIBLE);
					onReady();
				});
			} else {
				Lib.setLayoutWidth((View) titleLblFollowUpEdit.getParent(), titleLblFollowUpEdit.getWidth());
				btnFollowUp.setVisibility(View.VISIBLE);
				onReady();
			}
		});


	}

	/**
	 * Finds this member in the full list by id, replaces detailMember with it, notifies the
	 * listener and reloads the history. If no id matches, detailMember stays as it was.
	 */
	private void onGetMembers(MembersResponse membersResponse) {
		for (MemberItem item : membersResponse.getMembers()) {
			if (item.getMemberId() == detailMember.getMemberId()) {
				detailMember = item;
				onModifiedMember();

				//update History

				getMemberHistory(detailMember.getMemberId(), false);
				break;
			}
		}
	}

    /**
     * For this member, the reminder and its display string are updated (a null reminder clears
     * both), then the views are refilled and the listener is notified. Reminders for any other id
     * are forwarded to the listener.
     */
    public void onMemberChangedReminder(int memberId, Calendar reminder) {
        if (detailMember != null && detailMember.getMemberId() == memberId) {
            detailMember.setReminderScheduleDateTime(reminder);
            detailMember.setReminderScheduleDateTimeStr(reminder == null ? null : Lib.DateTimeCalendarToLocalPrintable3(reminder) + " " + Lib.DateTimeCalendarToLocalTime2(reminder));
            onMemberChanged(detailMember, null);
        } else {
			if (listener != null) {
				listener.onMemberUpdatedReminder(memberId, reminder);
			}
        }
    }

	/**
	 * Replaces the shown member and refills the views. An alert appears only for a non-empty
	 * message, and the listener is notified.
	 */
	private void onMemberChanged(MemberItem member, String msg) {
		detailMember = member;
		// Notes typed and not yet saved are kept over the refill.
		detailMember.setNotes(etNotes.getText().toString());
		setDataToViews();

		if (msg != null && !msg.isEmpty()) {
			Lib.ShowSimpleAlertDialog(activity, msg);
		}
		onModifiedMember();
	}

	/**
	 * Reports the current detailMember to the listener, if one is set.
	 */
	private void onModifiedMember() {
		if (listener != null) {
			listener.onMemberUpdated(detailMember);
        }
    }

	/**
	 * Shows a generic error alert. Both the OK button and dismissing the dialog call the inherited
	 * backBtnCB.
	 */
	private void onError() {
		Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.ERROR_MSG), LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				((Dialog)v.getTag()).cancel();
				backBtnCB();
			}
		}, (dialog) -> backBtnCB());
	}

	/**
	 * While the app is visible, this clears the loading state and shows an error. Otherwise it
	 * only sets the inherited pendingPop flag. Exceptions are printed.
	 */
	private void onFailureResponse() {
		try {
			if (NmApplication.isActivityVisible()) {
				onReady();
				Lib.RemoveProgress();
				Lib.ShowErrorAlertDialog(activity, null, false);
			} else {
				pendingPop = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A linear scan compares each key's text with the abbreviation and returns the matching name,
	 * or the input when nothing matches. A null abbreviation throws inside the loop; the exception
	 * is printed and null is returned.
	 */
	private String getCountryFromAbbr(String abbr) {
		try {
			if (countries != null) {
				for (Map.Entry<StringSerializable, StringSerializable> entry : countries.entrySet()) {
					StringSerializable key = entry.getKey();
					StringSerializable value = entry.getValue();

					if (abbr.equals(key.toString())) {
						abbr = value.toString();
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return abbr;
	}

	/**
	 * Scans the key sets of each map by their str text: a map whose "abbr" value equals the
	 * abbreviation supplies its "name" value. For "en" and an entry with abbr "en" and name
	 * "English", the result is "English". The scan stops at the first map that changed the name,
	 * and the input is returned when no map matches.
	 */
	private String getLanguageFromAbbr(String abbr) {
		String name = abbr;
		try {
			if (languages != null) {
				for (HashMap<StringSerializable, StringSerializable> languageEntry: languages) {
					for (StringSerializable key: languageEntry.keySet()) {
						if (key.str.equals("abbr")) {
							StringSerializable value = languageEntry.get(key);

							if (value != null && value.str.equals(abbr)) {
								for (StringSerializable k: languageEntry.keySet()) {
									if (k.str.equals("name")) {
										StringSerializable v = languageEntry.get(k);
										if (v != null) {
											name = v.str;
										}
										break;
									}
								}
							}
						}
					}

					// stop once the language name was found
					if (!name.equals(abbr)) {
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return name;
	}

	/**
	 * Builds labels and icons from the available states and preselects the index of the member's
	 * current state, or 0 when none matches.
	 */
	private void showChangeProspectStateDialog(MemberItem item) {
		ArrayList<String> states = new ArrayList<>();
		ArrayList<SelectableListAdapter.ListItemIcons> icons = new ArrayList<>();
		int prospectStatePosition = 0;
		ArrayList<ProspectState> prospectStates = ProspectStateHelper.getInstance().getAvailableStates();

		for (int i = 0; i < prospectStates.size(); i++) {
			ProspectState prospectState = prospectStates.get(i);

			states.add(prospectState.getLabel());
			if (prospectState.getImage() != null) {
				icons.add(new SelectableListAdapter.ListItemIcons(prospectState.getImage()));
			} else if (prospectState.getImageDrawable() != -1) {
				icons.add(new SelectableListAdapter.ListItemIcons(prospectState.getImageDrawable(), false));
			}

			if (item.getState() == prospectState.getValue()) {
				prospectStatePosition = i;
			}
		}

		ChangeStatusProspectDialog dialog = new ChangeStatusProspectDialog();
		// Picking a different state updates the member in place, sends modifyMember and redraws
		// the icon; picking the current state does nothing.
		dialog.setListener(position -> {
			ProspectState prospectState = prospectStates.get(position);

			if (item.getState() != prospectState.getValue()) {
				item.setState(prospectState.getValue());
				modifyMember(item);
				setStateButton(prospectState);
			}
		});
		dialog.setProspectStates(states, icons, prospectStatePosition);
		dialog.show(getChildFragmentManager(), ChangeStatusProspectDialog.class.getSimpleName());
	}

    /**
     * The congratulations screen opens only while the Globals flag for the first added history is
     * false; nothing in this class sets the flag.
     */
    private void showCongratulationsFirstAddHistoryProspect(MemberItem memberItem) {
        if(!Globals.getFirstAddHistoryProspect(activity)) {
            detailMember = memberItem;

            CongratulationsAddHistoryFragment congratulationsFragment = CongratulationsAddHistoryFragment.newInstance(memberItem);

            FragmentUtil.add(activity, congratulationsFragment, true);
        }
    }

    /**
     * Runs the base branding update, then re-applies this screen's colors and refills its views.
     */
    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

	/**
	 * Reapplies the toolbar and share colors, then refills every view from detailMember, keeping
	 * the notes typed so far. It runs after each history load and after an update from the edit
	 * screen.
	 */
	private void initBranding() {
		View btnTopBar = parentView.findViewById(R.id.fl_navigation_toolbar);
		btnTopBar.setBackgroundColor(Branding.appTopToolbarColor);
		ImageViewCompat.setImageTintList(ivShare, ColorStateList.valueOf(Branding.clientColor));

		setDarkModeColors();
		// The typed notes go into the member first, because setDataToViews writes the member's
		// notes back into etNotes.
		detailMember.setNotes(etNotes.getText().toString());
		setDataToViews();
	}
}
