/*
 * Renders the member privacy policy as native views built from a JSON asset. onCreateView inflates
 * the fragment layout and keeps its root in baseview. onStart, which runs after that, clears the
 * terms_layout container, reads the asset and appends one group of views per Content entry: a
 * title, a description, numbered rows with nested sub-rows, and a divider. Parsing and view
 * creation share one try block, so a malformed entry stops the build where it fails and leaves the
 * views already added. getAssetsFile is called again on every start.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass that builds the member privacy policy
 * from the bundled assets file.
 */
public class MemberPrivacyPolicyFragment extends Fragment {

    final String _TAG = BasicUtils.getClassTag(MemberServiceTermsFragment.class);

    /** 當前Fragment 根View */
    private View baseview = null;

    public MemberPrivacyPolicyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in baseview because onStart finds terms_layout and gets its Context
        // through it. onStart runs after this, so baseview is set by then. attachToRoot is false
        // because the fragment manager attaches the returned view itself.
        baseview = inflater.inflate(R.layout.fragment_member_privacy_policy, container, false);
        return baseview;
    }

    /**
     * Builds the policy from "member_privacy_policy.json" into terms_layout, adding views in file
     * order. Each Content entry adds a title, then a description, then numbered Sequences rows
     * with their SubSequences rows, then an optional divider. terms_layout is cleared first, so
     * each onStart builds the page anew.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The container is cleared before the asset is read, so when the read fails the page is
        // left empty rather than showing the views from an earlier start.
        LinearLayout layout = baseview.findViewById(R.id.terms_layout);
        layout.removeAllViews();

        // A null result and an object with no keys both take the else branch below.
        JSONObject oData = BasicUtils.getAssetsFile(baseview.getContext(), "member_privacy_policy.json");
        if( oData != null && oData.length() > 0 ) {
            try {
                // A missing or non-array Content key throws JSONException, which the catch below
                // logs, so nothing is drawn.
                JSONArray aData = oData.getJSONArray("Content");

                // An element that is not an object throws at its first access and ends the build,
                // leaving the earlier entries on screen.
                for (int i = 0; i < aData.length(); i++) {
                    // Title is required, and a missing key throws. getString returns a JSON null
                    // as the text "null", so both a null value and the literal string "null" skip
                    // the title view.
                    if (!aData.getJSONObject(i).getString("Title").equals("null")) {
                        TextView text = new TextView(baseview.getContext());
                        text.setText(aData.getJSONObject(i).getString("Title"));
                        text.setTextColor(getResources().getColor(R.color.gray_dark, null));
                        text.setTypeface(ResourcesCompat.getFont(baseview.getContext(), R.font.notosans_tc_medium));
                        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        text.setLineSpacing(4, 1);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // A 4dp gap keeps the title close to the description that follows it. The
                        // int cast drops any fraction of a pixel.
                        params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 4));

                        layout.addView(text, params);
                    }

                    // optString gives an empty string when Description is absent, so an absent or
                    // empty Description adds no view.
                    if (aData.getJSONObject(i).optString("Description").length() > 0) {

                        TextView text = new TextView(baseview.getContext());
                        text.setText(aData.getJSONObject(i).getString("Description"));
                        text.setTextColor(getResources().getColor(R.color.gray_dark_light, null));
                        text.setTypeface(ResourcesCompat.getFont(baseview.getContext(), R.font.notosans_tc_medium));
                        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        text.setLineSpacing(4, 1);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The bottom margin is chosen in this order: EOF true gives 40dp,
                        // otherwise a non-null MarginBottom gives that many dp, otherwise 10dp.
                        // For example, EOF false with MarginBottom 20 gives 20dp, and EOF false
                        // with MarginBottom absent gives 10dp. A missing EOF key throws here.
                        // isNull is true both for an absent key and for a JSON null.
                        if (aData.getJSONObject(i).getBoolean("EOF"))
                            params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 40));
                        else if (!aData.getJSONObject(i).isNull("MarginBottom"))
                            params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), aData.getJSONObject(i).getInt("MarginBottom")));
                        else
                            params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 10));

                        layout.addView(text, params);
                    }

                    // optJSONArray returns null when Sequences is absent or not an array, so such
                    // entries add no numbered rows instead of throwing.
                    if (aData.getJSONObject(i).optJSONArray("Sequences") != null) {

                        JSONArray jsonArray = aData.getJSONObject(i).getJSONArray("Sequences");
                        for (int j = 0; j < jsonArray.length(); j++) {

                            // Each row is a horizontal LinearLayout with the Number text first and
                            // the Description text after it, so the description sits to the right
                            // of its number.
                            LinearLayout ll = new LinearLayout(baseview.getContext());
                            ll.setOrientation(LinearLayout.HORIZONTAL);

                            TextView num_text = new TextView(baseview.getContext());
                            num_text.setText(jsonArray.getJSONObject(j).getString("Number"));
                            num_text.setTextColor(getResources().getColor(R.color.gray_dark_light, null));
                            num_text.setTypeface(ResourcesCompat.getFont(baseview.getContext(), R.font.notosans_tc_medium));
                            num_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            num_text.setLineSpacing(4, 1);

                            LinearLayout.LayoutParams num_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            ll.addView(num_text, num_params);

                            TextView des_text = new TextView(baseview.getContext());
                            des_text.setText(jsonArray.getJSONObject(j).getString("Description"));
                            des_text.setTextColor(getResources().getColor(R.color.gray_dark_light, null));
                            des_text.setTypeface(ResourcesCompat.getFont(baseview.getContext(), R.font.notosans_tc_medium));
                            des_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            des_text.setLineSpacing(4, 1);

                            LinearLayout.LayoutParams des_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            ll.addView(des_text, des_params);

                            // Only the last row of an entry gets the entry's bottom margin, chosen
                            // by the same EOF, MarginBottom and 10dp rule as the description;
                            // earlier rows get none. des_params is the same object already given
                            // to des_text and passed again to the row below, so this margin,
                            // although set after addView, applies to both.
                            if (j == jsonArray.length() - 1) {
                                if (aData.getJSONObject(i).getBoolean("EOF"))
                                    des_params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 40));
                                else if (!aData.getJSONObject(i).isNull("MarginBottom"))
                                    des_params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), aData.getJSONObject(i).getInt("MarginBottom")));
                                else
                                    des_params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 10));
                            }
                            layout.addView(ll, des_params);

                            // subSequences
                            if (jsonArray.getJSONObject(j).optJSONArray("SubSequences") != null) {

                                // SubSequences rows have the same number-and-text shape and no
                                // margins. They are added straight to terms_layout after their
                                // parent row, at the same left edge. Under the last Sequences row
                                // they come after that row's bottom margin.
                                JSONArray sArray = jsonArray.getJSONObject(j).getJSONArray("SubSequences");
                                for (int k = 0; k < sArray.length(); k++) {
                                    LinearLayout sll = new LinearLayout(baseview.getContext());
                                    sll.setOrientation(LinearLayout.HORIZONTAL);

                                    TextView snum_text = new TextView(baseview.getContext());
                                    snum_text.setText(sArray.getJSONObject(k).getString("Number"));
                                    snum_text.setTextColor(getResources().getColor(R.color.gray_dark_light, null));
                                    snum_text.setTypeface(ResourcesCompat.getFont(baseview.getContext(), R.font.notosans_tc_medium));
                                    snum_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                    snum_text.setLineSpacing(4, 1);

                                    LinearLayout.LayoutParams snum_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    sll.addView(snum_text, snum_params);

                                    TextView sdes_text = new TextView(baseview.getContext());
                                    sdes_text.setText(sArray.getJSONObject(k).getString("Description"));
                                    sdes_text.setTextColor(getResources().getColor(R.color.gray_dark_light, null));
                                    sdes_text.setTypeface(ResourcesCompat.getFont(baseview.getContext(), R.font.notosans_tc_medium));
                                    sdes_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                    sdes_text.setLineSpacing(4, 1);

                                    LinearLayout.LayoutParams sdes_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    sll.addView(sdes_text, sdes_params);

                                    // As in the Sequences loop, sdes_params serves both the inner
                                    // description and the row.
                                    layout.addView(sll, sdes_params);
                                }
                            }
                        }
                    }

                    // Underline is read for every entry, even one with nothing else to show, and a
                    // missing key throws and stops the build. The divider is a full-width view 1dp
                    // tall with a 10dp gap below it.
                    if (aData.getJSONObject(i).getBoolean("Underline")) {
                        View view = new View(baseview.getContext());
                        view.setBackgroundColor(getResources().getColor(R.color.gray_space_line, null));

                        LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 1));
                        viewparams.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 10));

                        layout.addView(view, viewparams);
                    }
                }
                // This line is reached only when every entry was built without a JSONException.
                Log.v(_TAG, "get privacy policy content to completed.");
            }
            catch (JSONException ex){
                // Views added before the failing entry stay in terms_layout, so the page can show
                // part of the policy.
                Log.e(_TAG, String.format("get privacy policy resource is failure, exception: %s", ex.getMessage()));
            }
        }
        else{
            // The container was already cleared above, so this case leaves the page empty.
            Log.wtf(_TAG, "get the assets resource is critical error failure. cannot to be continued.");
        }
    }
}
