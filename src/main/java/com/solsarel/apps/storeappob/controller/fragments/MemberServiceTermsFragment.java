/*
 * Renders the member service terms as native views built from a JSON asset, with the same entry
 * shape as the privacy policy page but without SubSequences. onCreateView inflates the layout and
 * stores its root in baseview, which onStart later uses to find terms_layout and to get a Context.
 * onStart clears the container, reads the asset and adds a title, a description, numbered rows and
 * a divider for each Content entry. All of this happens inside one try block, so a bad entry stops
 * the build after the views already added.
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
 * A simple {@link Fragment} subclass that builds the member service terms
 * from the bundled assets file.
 */
public class MemberServiceTermsFragment extends Fragment {

    final String _TAG = BasicUtils.getClassTag(MemberServiceTermsFragment.class);

    /** 當前Fragment 根View */
    private View baseview = null;

    public MemberServiceTermsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onStart depends on this field, and the fragment lifecycle runs onStart only after this
        // method has returned the view.
        baseview = inflater.inflate(R.layout.fragment_member_service_terms, container, false);
        return baseview;
    }

    /**
     * Builds the terms from "member_service_terms.json" into terms_layout, in file order. Each
     * Content entry adds a title, description, numbered Sequences rows and an optional divider.
     * The layout is cleared first, so each onStart builds the page anew.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Because the container is emptied before the read, a failed asset read leaves a blank
        // page rather than stale views.
        LinearLayout layout = baseview.findViewById(R.id.terms_layout);
        layout.removeAllViews();

        // A null object and an object with no keys both fall through to the Log.wtf branch.
        JSONObject oData = BasicUtils.getAssetsFile(baseview.getContext(), "member_service_terms.json");
        if( oData != null && oData.length() > 0 ) {
            try {
                // The Content array is required; without it the catch block logs the error and
                // nothing is drawn.
                JSONArray aData = oData.getJSONArray("Content");

                for (int i = 0; i < aData.length(); i++) {
                    // A missing Title throws, while a JSON null Title reads as the text "null" and
                    // is skipped like the literal string.
                    if (!aData.getJSONObject(i).getString("Title").equals("null")) {

                        TextView text = new TextView(baseview.getContext());
                        text.setText(aData.getJSONObject(i).getString("Title"));
                        text.setTextColor(getResources().getColor(R.color.gray_dark, null));
                        text.setTypeface(ResourcesCompat.getFont(baseview.getContext(), R.font.notosans_tc_medium));
                        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        text.setLineSpacing(4, 1);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The 4dp gap ties the title to the description below it.
                        params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 4));

                        layout.addView(text, params);
                    }

                    // optString returns an empty string for an absent key, so such entries add no
                    // description view.
                    if (aData.getJSONObject(i).optString("Description").length() > 0) {

                        TextView text = new TextView(baseview.getContext());
                        text.setText(aData.getJSONObject(i).getString("Description"));
                        text.setTextColor(getResources().getColor(R.color.gray_dark_light, null));
                        // Descriptions and sequence rows use the regular font weight, while titles
                        // use the medium one.
                        text.setTypeface(ResourcesCompat.getFont(baseview.getContext(), R.font.notosans_tc_regular));
                        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        text.setLineSpacing(4, 1);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // EOF takes priority over MarginBottom. For example, EOF true with
                        // MarginBottom 24 still gives 40dp, EOF false with MarginBottom 24 gives
                        // 24dp, and EOF false with no MarginBottom gives 10dp. A missing EOF key
                        // throws JSONException.
                        if (aData.getJSONObject(i).getBoolean("EOF"))
                            params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 40));
                        else if (!aData.getJSONObject(i).isNull("MarginBottom"))
                            params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), aData.getJSONObject(i).getInt("MarginBottom")));
                        else
                            params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 10));

                        layout.addView(text, params);
                    }

                    // An absent or non-array Sequences value gives null here, so the entry has no
                    // numbered rows and does not throw.
                    if (aData.getJSONObject(i).optJSONArray("Sequences") != null) {

                        JSONArray jsonArray = aData.getJSONObject(i).getJSONArray("Sequences");
                        for (int j = 0; j < jsonArray.length(); j++) {

                            // The number and the description sit side by side in one horizontal
                            // row.
                            LinearLayout ll = new LinearLayout(baseview.getContext());
                            ll.setOrientation(LinearLayout.HORIZONTAL);

                            TextView num_text = new TextView(baseview.getContext());
                            num_text.setText(jsonArray.getJSONObject(j).getString("Number"));
                            num_text.setTextColor(getResources().getColor(R.color.gray_dark_light, null));
                            num_text.setTypeface(ResourcesCompat.getFont(baseview.getContext(), R.font.notosans_tc_regular));
                            num_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            num_text.setLineSpacing(4, 1);

                            LinearLayout.LayoutParams num_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            ll.addView(num_text, num_params);

                            TextView des_text = new TextView(baseview.getContext());
                            des_text.setText(jsonArray.getJSONObject(j).getString("Description"));
                            des_text.setTextColor(getResources().getColor(R.color.gray_dark_light, null));
                            des_text.setTypeface(ResourcesCompat.getFont(baseview.getContext(), R.font.notosans_tc_regular));
                            des_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            des_text.setLineSpacing(4, 1);

                            LinearLayout.LayoutParams des_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            ll.addView(des_text, des_params);

                            // Only the last row carries the entry's bottom margin. Because
                            // des_params is shared by des_text and by the row added below, the
                            // margin set here after addView applies to both.
                            if (j == jsonArray.length() - 1) {
                                if (aData.getJSONObject(i).getBoolean("EOF"))
                                    des_params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 40));
                                else if (!aData.getJSONObject(i).isNull("MarginBottom"))
                                    des_params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), aData.getJSONObject(i).getInt("MarginBottom")));
                                else
                                    des_params.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 10));
                            }
                            layout.addView(ll, des_params);
                        }
                    }

                    // Underline must be present in every entry; a missing key ends the build. The
                    // divider is 1dp tall, full width, with 10dp below it.
                    if (aData.getJSONObject(i).getBoolean("Underline")) {
                        View view = new View(baseview.getContext());
                        view.setBackgroundColor(getResources().getColor(R.color.gray_space_line, null));

                        LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 1));
                        viewparams.setMargins(0, 0, 0, (int) ScreenUtils.convertDpToPixel(baseview.getContext(), 10));

                        layout.addView(view, viewparams);
                    }
                }
                // This is logged only when all entries were built.
                Log.v(_TAG, "get service terms content to completed.");
            }
            catch (JSONException ex){
                // Entries before the failing one stay on screen.
                Log.e(_TAG, String.format("get service terms resource is failure, exception: %s", ex.getMessage()));
            }
        }
        else{
            Log.wtf(_TAG, "get the assets resource is critical error failure. cannot to be continued.");
        }
    }
}
