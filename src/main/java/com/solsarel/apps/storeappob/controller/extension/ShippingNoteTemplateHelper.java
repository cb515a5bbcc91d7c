/*
 * Builds a scrollable shipping-note screen in code from a list of content blocks. initViews wraps
 * each ShippingNoteContent in its own padded TableLayout, stacks those tables in one vertical
 * LinearLayout and adds that layout to the given ScrollView. Each item's template picks one of
 * four draw methods, and each of them appends one or more TableRows to the current table. The rows
 * share one column scheme: the title row's first cell sets the width of column 0, body text and
 * images start at column 1, and column 2 stretches and shrinks to take the width that is left.
 */
package com.solsarel.apps.storeappob.controller.extension;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.HyperlinkUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;
import com.solsarel.apps.storeappob.model.data.ShippingNoteContent;
import com.solsarel.apps.storeappob.model.model.ShippingNoteModel;

import java.util.List;

import javax.inject.Singleton;

/**
 * Description: ShippingNote view initialize helper
 */
public class ShippingNoteTemplateHelper {

    /**
     * Created lazily and shared by all callers; it is volatile so that the double-checked locking
     * in getInstance shows other threads a fully constructed object.
     */
    private static volatile ShippingNoteTemplateHelper _instance = null;
    private ShippingNoteTemplateHelper() {
    }
    @Singleton
    public static ShippingNoteTemplateHelper getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from each creating an instance.
        if(_instance == null) {
            synchronized (ShippingNoteTemplateHelper.class) {
                if(_instance == null) {
                    _instance = new ShippingNoteTemplateHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * Precondition: scroll has no child yet, because a ScrollView accepts only one direct child
     * and this method always adds one. An empty contentList still adds an empty LinearLayout.
     */
    public void initViews(ScrollView scroll, Context appContext, List<ShippingNoteContent> contentList) {
        scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout.LayoutParams scrollContentParams = new  LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
                );
        LinearLayout linearLayout = new LinearLayout(appContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(scrollContentParams);

        // Each block gets one table, in list order. A block with a null or empty item list still
        // yields an empty padded table.
        for (ShippingNoteContent shippingNoteContent : contentList){
            TableLayout tableLayout = new TableLayout(appContext);
            tableLayout.setPadding(
                    ScreenUtils.resizeViewSize(appContext, ScreenUtils.convertDpToPixel(appContext,5f)),
                    ScreenUtils.resizeViewSize(appContext, ScreenUtils.convertDpToPixel(appContext,5f)),
                    ScreenUtils.resizeViewSize(appContext, ScreenUtils.convertDpToPixel(appContext,5f)),
                    ScreenUtils.resizeViewSize(appContext, ScreenUtils.convertDpToPixel(appContext,5f))
            );
            // Later text cells go into column 2. Making it stretchable lets it fill the leftover
            // width, and making it shrinkable lets long text wrap instead of pushing the row past
            // the table's edge.
            tableLayout.setColumnStretchable(2, true);
            tableLayout.setColumnShrinkable(2, true);
            if(shippingNoteContent.getItemList() != null && shippingNoteContent.getItemList().size() > 0) {

                for (ShippingNoteContent.item item : shippingNoteContent.getItemList()) {
                    // Items that lack a template or values are skipped, so one incomplete item
                    // does not stop the rest of the block from drawing.
                    if (item.getTemplate() != null && item.getValues() != null) {
                        // Maps the item's template string to the enum constant that chooses the
                        // draw method below.
                        ShippingNoteModel.Template template = ShippingNoteModel.Template.getTemplate(item.getTemplate());
                        switch (template) {
                            case IMAGE:
                                drawImageView(appContext, item.getValues(), tableLayout);
                                break;
                            case SINGLE_TEXTVIEW:
                                drawSingleTextView(appContext, item.getValues(), item.getHyperlinkValues(), tableLayout);
                                break;
                            case MULTIPLE_TEXTVIEW:
                                drawMultipleTextView(appContext, item.getValues(), item.getHyperlinkValues(), tableLayout);
                                break;
                            case TITLE:
                                drawTitleTextView(appContext, item.getValues(), tableLayout);
                                break;
                        }
                    }
                }
            }
            // The table is added even when no rows were drawn, so the view keeps one table per
            // content block.
            linearLayout.addView(tableLayout);
        }
        scroll.addView(linearLayout);
    }

    /**
     * Returns the pixel height that keeps an image's aspect ratio once it is scaled to the usable
     * width: the screen width minus 50dp and minus the resized 35dp that the title's first cell
     * uses. Example: a bitmap 400 high and 800 wide gives a ratio of 0.5; on a 1080px screen with
     * 200px subtracted, the result is 0.5 × 880 = 440. The float division keeps the ratio from
     * truncating to zero.
     */
    private float getImageSize(Context appContext, int height, int width){
        return (float) ((height /(float)width) *
                (ScreenUtils.getScreenWidth() - (ScreenUtils.convertDpToPixel(appContext,50f) +
                        ScreenUtils.resizeViewSize(appContext, ScreenUtils.convertDpToPixel(appContext,35f))))
        );
    }

    /**
     * Reads the pixel width of a bitmap resource. The cast requires resID to resolve to a
     * BitmapDrawable, not a vector or any other drawable type.
     */
    private int getPictureWidth(Context appContext, int resID){
        Drawable drawable = ResourcesCompat.getDrawable(appContext.getResources(),resID, null);
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
        return bitmapDrawable.getBitmap().getWidth();
    }

    /**
     * Works like getPictureWidth but returns the height; it loads the drawable again instead of
     * sharing one instance.
     */
    private int getPictureHeight(Context appContext, int resID){
        Drawable drawable = ResourcesCompat.getDrawable(appContext.getResources(),resID, null);
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
        return bitmapDrawable.getBitmap().getHeight();
    }

    /**
     * Adds one title row. The first value goes in a cell of fixed width (a resized 35dp); each
     * later value spans three columns at full width. All cells use medium black text at base size
     * 16.
     */
    private void drawTitleTextView(Context appContext, List<String> values, TableLayout tableLayout){
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow tableRow = new TableRow(appContext);
        tableRow.setLayoutParams(params);
        for(short i = 0; i < values.size(); i++){
            TextView txt = new TextView(appContext);
            txt.setText(values.get(i));
            txt.setGravity(Gravity.START);
            txt.setTypeface(ResourcesCompat.getFont(appContext, R.font.notosans_tc_medium));
            txt.setTextColor(ResourcesCompat.getColor(appContext.getResources(), R.color.black,null));
            txt.setTextSize(ScreenUtils.adjustFontSize(appContext,16f));
            TableRow.LayoutParams txtParams;
            // No other row in this class places anything in column 0, so this fixed first cell is
            // what gives column 0 its width in the whole table.
            if(i == 0) {
                txtParams = new TableRow.LayoutParams(
                        ScreenUtils.resizeViewSize(appContext, ScreenUtils.convertDpToPixel(appContext,35f)),
                        TableRow.LayoutParams.WRAP_CONTENT
                );
            }else {
                txtParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                txtParams.span = 3;
            }
            txt.setLayoutParams(txtParams);
            tableRow.addView(txt);
        }
        tableLayout.addView(tableRow);
    }

    /**
     * Adds one row of label and value text. The first value sits in column 1 with weight 0.1, and
     * each later value goes in column 2, spanning two columns with weight 0.9. All cells use
     * regular gray text at base size 14 with a 5dp bottom margin.
     */
    private void drawMultipleTextView(Context appContext, List<String> values, List<Integer> hyperlinkValues, TableLayout tableLayout) {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow tableRow = new TableRow(appContext);
        tableRow.setLayoutParams(params);
        for (short i = 0; i < values.size(); i++) {
            TextView txt = new TextView(appContext);
            txt.setText(values.get(i));
            txt.setGravity(Gravity.START);
            txt.setTypeface(ResourcesCompat.getFont(appContext, R.font.notosans_tc_regular));
            txt.setTextColor(ResourcesCompat.getColor(appContext.getResources(), R.color.gray_dark,null));
            // Dropping the font padding keeps the text box tight, so the space between rows comes
            // from the bottom margin.
            txt.setIncludeFontPadding(false);
            txt.setTextSize(ScreenUtils.adjustFontSize(appContext,14f));

            TableRow.LayoutParams txtParams = new TableRow.LayoutParams();
            if(i == 0){
                txtParams.column = 1;
                txtParams.span = 1;
                txtParams.weight = 0.1f;
            }else{
                txtParams.column = 2;
                txtParams.span = 2;
                txtParams.weight = 0.9f;
            }
            txtParams.bottomMargin = ScreenUtils.resizeViewSize(appContext, ScreenUtils.convertDpToPixel(appContext,5f));
            txt.setLayoutParams(txtParams);
            // The same hyperlinkValues list is applied to every cell in the row, and it is passed
            // on only when it is non-empty.
            if (hyperlinkValues != null && hyperlinkValues.size() > 0) {
                HyperlinkUtils.add(appContext, txt, hyperlinkValues);
            }
            tableRow.addView(txt);
        }
        tableLayout.addView(tableRow);
    }

    /**
     * Adds one text row that starts at column 1 and spans three columns. values must hold at least
     * one entry; only the first is shown and any others are ignored.
     */
    private void drawSingleTextView(Context appContext, List<String> values, List<Integer> hyperlinkValues, TableLayout tableLayout) {
        TextView txt = new TextView(appContext);
        txt.setText(values.get(0));
        txt.setGravity(Gravity.START);
        txt.setTypeface(ResourcesCompat.getFont(appContext, R.font.notosans_tc_regular));
        txt.setIncludeFontPadding(false);
        txt.setTextSize(ScreenUtils.adjustFontSize(appContext,14f));
        txt.setTextColor(ResourcesCompat.getColor(appContext.getResources(), R.color.gray_dark,null));
        TableRow.LayoutParams txtParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        txtParams.column = 1;
        txtParams.span = 3;
        txtParams.bottomMargin = ScreenUtils.resizeViewSize(appContext, ScreenUtils.convertDpToPixel(appContext,5f));
        txt.setLayoutParams(txtParams);

        if (hyperlinkValues != null && hyperlinkValues.size() > 0) {
            HyperlinkUtils.add(appContext, txt, hyperlinkValues);
        }

        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow tableRow = new TableRow(appContext);
        tableRow.setLayoutParams(params);
        tableRow.addView(txt);
        tableLayout.addView(tableRow);
    }

    /**
     * Adds one row per value. Each value is the name of a drawable resource in this app's package;
     * getIdentifier returns 0 for an unknown name, so every name must match an existing bitmap
     * drawable.
     */
    private void drawImageView(Context appContext, List<String> values, TableLayout tableLayout) {
        for (short i = 0; i < values.size(); i++) {
            ImageView picture = new ImageView(appContext);
            int resID = appContext.getResources().getIdentifier(values.get(i), "drawable", appContext.getPackageName());
            Drawable drawable = ResourcesCompat.getDrawable(appContext.getResources(),resID, null);
            // The width wraps the content, and the height comes from the bitmap's aspect ratio
            // through getImageSize. The int cast drops the fractional pixel.
            TableRow.LayoutParams pictureParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    (int)getImageSize(appContext, getPictureHeight(appContext, resID), getPictureWidth(appContext, resID))
            );
            pictureParams.column = 1;
            pictureParams.span = 3;
            // Image rows get a 20dp bottom margin, larger than the 5dp that text rows use.
            pictureParams.bottomMargin = ScreenUtils.resizeViewSize(appContext, ScreenUtils.convertDpToPixel(appContext,20f));
            picture.setImageDrawable(drawable);
            picture.setLayoutParams(pictureParams);
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            TableRow tableRow = new TableRow(appContext);
            tableRow.setLayoutParams(params);
            tableRow.addView(picture);
            tableLayout.addView(tableRow);
        }
    }
}
