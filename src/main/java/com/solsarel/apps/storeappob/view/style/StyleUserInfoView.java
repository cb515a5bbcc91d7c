/*
 * Builds a profile header in code inside a caller-supplied LinearLayout, then keeps its pieces for
 * later updates. init must run first. It adds a root ConstraintLayout holding a padded top panel,
 * with the avatar on the left, a text column in the middle and a style button on the right. Below
 * the panel sits a rounded pill with two count columns. init stores the views that the getters and
 * setters use. Avatars load through Glide on the UI thread, counts are formatted by
 * StyleUtils.convertNumberUnit, and the info line joins height, weight, optional age and job.
 * Before init runs, every getter returns null.
 */
package com.solsarel.apps.storeappob.view.style;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.StyleUtils;
import com.solsarel.apps.storeappob.view.ComponentStyleButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;

import java.util.Locale;

import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.END;
import static androidx.constraintlayout.widget.ConstraintSet.START;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;
import static androidx.constraintlayout.widget.ConstraintSet.WRAP_CONTENT;

public class StyleUserInfoView {

    /**
     * Each view field is assigned exactly once, inside init; the setters below write into these
     * same instances.
     */
    private ShapeableImageView userAvatar;
    private ComponentStyleButton styleButton;
    private TextView userNicknameTv;
    private TextView userInfoTv;
    private TextView userIntroductionTv;
    private TextView fansCountTv;
    private TextView followCountTv;

    /**
     * Whole count columns (number plus label); loop index i == 0 in init yields fansLayout and i
     * == 1 yields followLayout.
     */
    private LinearLayout fansLayout;
    private LinearLayout followLayout;

    /**
     * Adds one new child to headerLayout, so calling it twice stacks a second header. Each view is
     * added to its parent before the ConstraintSet that positions it is cloned, because clone
     * copies the constraints of the children present at that moment.
     */
    public void init(Context context,LinearLayout headerLayout){

        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        ConstraintLayout rootLayout = new ConstraintLayout(context);
        // ConstraintSet refers to views only by id, so every constrained view gets a generated id
        // before any connect call.
        rootLayout.setId(View.generateViewId());
        rootLayout.setLayoutParams(headerParams);
        headerLayout.addView(rootLayout);

        ConstraintLayout mainLayout = new ConstraintLayout(context);
        mainLayout.setId(View.generateViewId());
        mainLayout.setBackground(ResourcesCompat.getDrawable(context.getResources(),R.drawable.style_user_appbar_bg,null));
        mainLayout.setFitsSystemWindows(true);
        mainLayout.setPadding(ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,16)),ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,10)),ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,16)),0);
        rootLayout.addView(mainLayout);

        ConstraintSet appBarLayoutSet = new ConstraintSet();
        appBarLayoutSet.clone(rootLayout);
        // A width of 0 is match-constraint: with start and end tied to the root, the panel spans
        // the full width. No bottom constraint is set, so its height comes from its content.
        appBarLayoutSet.constrainWidth(mainLayout.getId(),0);
        appBarLayoutSet.constrainHeight(mainLayout.getId(), WRAP_CONTENT);
        appBarLayoutSet.connect(mainLayout.getId() , START, rootLayout.getId() , START);
        appBarLayoutSet.connect(mainLayout.getId() , END, rootLayout.getId() , END);
        appBarLayoutSet.connect(mainLayout.getId() , TOP, rootLayout.getId() , TOP);
        appBarLayoutSet.applyTo(rootLayout);

        styleButton = new ComponentStyleButton(context);
        styleButton.setId(View.generateViewId());
        // The radius is half the measured height, which only exists after a layout pass. A global
        // layout listener is used instead of a fixed value for that reason, and it reruns after
        // each layout.
        styleButton.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            styleButton.setCornerRadius((int) ScreenUtils.convertDpToPixel(context,styleButton.getHeight()/2f));
        });
        mainLayout.addView(styleButton);

        ConstraintSet styleButtonSet = new ConstraintSet();
        styleButtonSet.clone(rootLayout);
        styleButtonSet.constrainWidth(styleButton.getId(), ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,68)));
        styleButtonSet.constrainHeight(styleButton.getId(),WRAP_CONTENT);
        // Target id 0 is ConstraintSet.PARENT_ID; because the set is applied to mainLayout, the
        // button is pinned to mainLayout's top-end corner.
        styleButtonSet.connect(styleButton.getId(), TOP,0,TOP);
        styleButtonSet.connect(styleButton.getId(), END,0,END);
        styleButtonSet.applyTo(mainLayout);


        // The 70dp square container holds the 68dp avatar, leaving a small margin around it.
        FrameLayout avatarContainer = new FrameLayout(context);
        avatarContainer.setId(View.generateViewId());
        mainLayout.addView(avatarContainer);

        ConstraintSet avatarContainerSet = new ConstraintSet();
        avatarContainerSet.clone(mainLayout);
        avatarContainerSet.constrainHeight(avatarContainer.getId(), ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,70)));
        avatarContainerSet.constrainWidth(avatarContainer.getId(), ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,70)));
        avatarContainerSet.connect(avatarContainer.getId(), TOP, mainLayout.getId(),TOP);
        avatarContainerSet.connect(avatarContainer.getId(), START, mainLayout.getId(),START);
        avatarContainerSet.applyTo(mainLayout);

        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,68)), ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,68)));
        userAvatar = new ShapeableImageView(context);
        userAvatar.setId(View.generateViewId());
        userAvatar.setLayoutParams(avatarParams);
        userAvatar.setAdjustViewBounds(true);
        userAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userAvatar.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(),R.drawable.style_user_default_avatar,null));
        // A 34dp corner radius on a 68dp square is half its side, so the avatar is clipped to a
        // circle.
        userAvatar.setShapeAppearanceModel(userAvatar.getShapeAppearanceModel().toBuilder().setAllCorners(CornerFamily.ROUNDED, ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,34))).build());
        avatarContainer.addView(userAvatar);

        LinearLayout userInfoLayout = new LinearLayout(context);
        userInfoLayout.setId(View.generateViewId());
        userInfoLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(userInfoLayout);

        ConstraintSet headerContainerSet = new ConstraintSet();
        headerContainerSet.clone(mainLayout);
        headerContainerSet.constrainHeight(userInfoLayout.getId(), WRAP_CONTENT);
        // Match-constraint width lets the column fill exactly the gap between the avatar container
        // and the style button defined by the connections below.
        headerContainerSet.constrainWidth(userInfoLayout.getId(), ConstraintSet.MATCH_CONSTRAINT);
        headerContainerSet.connect(userInfoLayout.getId(), TOP, mainLayout.getId(),TOP);
        // The text column starts 12dp after the avatar. It ends at the style button's start edge, so
        // it stays clear of the button.
        headerContainerSet.connect(userInfoLayout.getId(), START, avatarContainer.getId(), END,ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,12)));
        headerContainerSet.connect(userInfoLayout.getId(), END, styleButton.getId(), START);
        headerContainerSet.applyTo(mainLayout);

        //Nickname
        LinearLayout.LayoutParams nicknameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        nicknameLayoutParams.bottomMargin = ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,6));
        TextView nicknameTv = new TextView(context);
        nicknameTv.setLayoutParams(nicknameLayoutParams);
        nicknameTv.setTypeface(ResourcesCompat.getFont(context,R.font.notosans_tc_medium));
        nicknameTv.setTextSize(ScreenUtils.adjustFontSize(context,16));
        nicknameTv.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.style_black_dark,null));
        nicknameTv.setIncludeFontPadding(false);
        userInfoLayout.addView(nicknameTv);
        userNicknameTv = nicknameTv;


        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.bottomMargin = ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,10));
        TextView userInfoTextview = new TextView(context);
        userInfoTextview.setLayoutParams(textViewLayoutParams);
        userInfoTextview.setTypeface(ResourcesCompat.getFont(context,R.font.notosans_tc_regular));
        userInfoTextview.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.style_gray,null));
        userInfoTextview.setTextSize(ScreenUtils.adjustFontSize(context,12));
        userInfoTextview.setIncludeFontPadding(false);
        userInfoLayout.addView(userInfoTextview);
        userInfoTv = userInfoTextview;


        // MATCH_PARENT width lets long introductions wrap within the column. The 42dp bottom
        // margin keeps room at the panel's bottom, which the pill overlaps.
        LinearLayout.LayoutParams userIntroductionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        userIntroductionLayoutParams.bottomMargin = ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,42));
        TextView userIntroductionTextview = new TextView(context);
        userIntroductionTextview.setLayoutParams(userIntroductionLayoutParams);
        userIntroductionTextview.setTextSize(ScreenUtils.adjustFontSize(context,12));
        userIntroductionTextview.setTypeface(ResourcesCompat.getFont(context,R.font.notosans_tc_regular));
        userIntroductionTextview.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.style_gray,null));
        userIntroductionTextview.setIncludeFontPadding(false);
        userInfoLayout.addView(userIntroductionTextview);
        userIntroductionTv = userIntroductionTextview;

        LinearLayout buttomLayout = new LinearLayout(context);
        buttomLayout.setId(View.generateViewId());
        buttomLayout.setId(View.generateViewId());
        buttomLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttomLayout.setPadding(ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,26)),ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,10)),ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,26)),ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,10)));
        // Same deferral as the style button: the fill shape is rebuilt after layout with a radius
        // of half the pill's height, so its ends are fully rounded.
        buttomLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            GradientDrawable shape =  new GradientDrawable();
            shape.setColor(ResourcesCompat.getColor(context.getResources(),R.color.style_pink_light,null));
            shape.setCornerRadius(ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,buttomLayout.getHeight()/2f)));
            buttomLayout.setBackground(shape);
        });
        rootLayout.addView(buttomLayout);


        ConstraintSet buttomLayoutSet = new ConstraintSet();
        buttomLayoutSet.clone(rootLayout);
        // Match-constraint width with a 90dp inset from each side of the root centers the pill
        // horizontally.
        buttomLayoutSet.constrainWidth(buttomLayout.getId(),0);
        buttomLayoutSet.constrainHeight(buttomLayout.getId(),WRAP_CONTENT);
        buttomLayoutSet.connect(buttomLayout.getId(), START,0,START,ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,90)));
        buttomLayoutSet.connect(buttomLayout.getId(), END,0,END,ScreenUtils.resizeViewSize(context,ScreenUtils.convertDpToPixel(context,90)));
        // The top and bottom are both tied to mainLayout's bottom edge, so the pill is vertically
        // centered on that edge and straddles the panel and the space below it.
        buttomLayoutSet.connect(buttomLayout.getId(),TOP,mainLayout.getId(),BOTTOM);
        buttomLayoutSet.connect(buttomLayout.getId(),BOTTOM, mainLayout.getId(),BOTTOM);
        buttomLayoutSet.applyTo(rootLayout);

        // Builds two equal-weight columns: i == 0 for fans and i == 1 for follows. Each column
        // stacks a count text over a label.
        for(short i =0; i< 2 ; i++){
            LinearLayout.LayoutParams countColumnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
            LinearLayout countColumn = new LinearLayout(context);
            countColumn.setLayoutParams(countColumnParams);
            countColumn.setOrientation(LinearLayout.VERTICAL);
            countColumn.setGravity(Gravity.CENTER);


            if(i == 0){
                fansLayout = countColumn;
            }else{
                followLayout = countColumn;
            }


            // j == 0 makes the count text, starting at "0" in semi-bold 14. j == 1 makes the
            // label, in regular 12, with its text chosen by column.
            for(short j =0; j <2 ; j++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
                TextView numTextView = new TextView(context);
                numTextView.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.style_black_dark,null));
                numTextView.setIncludeFontPadding(false);
                int fontRes = R.font.poppins_semi_bold;
                float fontSize = 14;
                String text  = "0";
                if(j == 1){
                    fontRes = R.font.notosans_tc_regular;
                    fontSize = 12;
                    text = i == 0 ? "粉絲" : "追蹤中";
                }

                numTextView.setLayoutParams(layoutParams);
                numTextView.setTypeface(ResourcesCompat.getFont(context,fontRes));
                numTextView.setTextSize(ScreenUtils.adjustFontSize(context,fontSize));
                numTextView.setText(text);
                numTextView.setGravity(Gravity.CENTER);

                // Only the count texts are kept; the labels are never changed after init.
                if(j == 0){
                    if(i == 0){
                        fansCountTv = numTextView;
                    }else{
                        followCountTv = numTextView;
                    }
                }

                countColumn.addView(numTextView);
            }
            buttomLayout.addView(countColumn);
        }
    }


    public ComponentStyleButton getStyleButton() {
        return styleButton;
    }

    public ShapeableImageView getUserAvatar() {
        return userAvatar;
    }

    public TextView getUserNicknameTv() {
        return userNicknameTv;
    }

    public TextView getUserInfoTv() {
        return userInfoTv;
    }

    public TextView getUserIntroductionTv() {
        return userIntroductionTv;
    }

    public TextView getFansCountTv() {
        return fansCountTv;
    }

    public TextView getFollowCountTv() {
        return followCountTv;
    }

    public LinearLayout getFansLayout() {
        return fansLayout;
    }

    public LinearLayout getFollowLayout() {
        return followLayout;
    }

    /**
     * The context must be an AppCompatActivity because it is cast to one to post work to the UI
     * thread. The url must be non-null because startsWith is called on it. The default avatar
     * shows while loading and after a load error.
     */
    public void setAvatar(Context context,String url){
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.style_user_default_avatar)
                .error(R.drawable.style_user_default_avatar);
        ((AppCompatActivity)context).runOnUiThread(() -> {
            String imageUrl = url;
            if(imageUrl.startsWith("http://")){
                imageUrl = "https://" + imageUrl.substring(7);
            }
            Glide.with(context).load(imageUrl).apply(requestOptions).skipMemoryCache(false).into(userAvatar);
        });
    }

    public void setNickName(String nickName) {
        userNicknameTv.setText(nickName);
    }

    public void setFansCount(int fansCount){
        String fansNumber = StyleUtils.convertNumberUnit(fansCount);
        fansCountTv.setText(fansNumber);
    }

    public void setFollowCount(int followCount){
        String followNumber = StyleUtils.convertNumberUnit(followCount);
        followCountTv.setText(followNumber);
    }

    /**
     * Clears the text first so repeated calls never accumulate. A positive height replaces the
     * text with "Ncm" plus two spaces; non-empty weight and job are appended. For example, (170,
     * "60kg", "Designer") gives "170cm  60kg  Designer", and (0, "", "Designer") gives "Designer".
     */
    public void setUserInfo(int height,String weight,String job) {
        userInfoTv.setText("");
        if(height > 0){
            userInfoTv.setText(String.format(Locale.getDefault(),"%dcm  ",height));
        }

        if(!TextUtils.isEmpty(weight)){
            userInfoTv.append(String.format("%s  ",weight));
        }

        if(!TextUtils.isEmpty(job)){
            userInfoTv.append(job);
        }

    }

    /**
     * Same as the three-argument form, with a non-empty age inserted between weight and job. For
     * example, (170, "60kg", "25", "Designer") gives "170cm  60kg  25  Designer".
     */
    public void setUserInfo(int height,String weight,String age,String job) {
        userInfoTv.setText("");
        if(height > 0){
            userInfoTv.setText(String.format(Locale.getDefault(),"%dcm  ",height));
        }

        if(!TextUtils.isEmpty(weight)){
            userInfoTv.append(String.format("%s  ",weight));
        }

        if(!TextUtils.isEmpty(age)){
            userInfoTv.append(String.format("%s  ",age));
        }

        if(!TextUtils.isEmpty(job)){
            userInfoTv.append(job);
        }

    }

    public void setUserIntroduction(String userIntroduction) {
        userIntroductionTv.setText(userIntroduction);
    }
}
