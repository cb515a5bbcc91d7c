/*
 * Builds a two-tab bar with an animated indicator under the selected tab. init reads the two
 * labels from style attributes, inflates the layout, collects the tabs into tabList tagged with
 * their index, and selects tab 0. Both setTabSelected overloads restyle every tab: bold, brown and
 * larger for the selected one, regular and gray for the rest. They then post the indicator slide
 * so it runs after layout, once tab positions are known.
 */
package com.solsarel.apps.storeappob.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ComponentStyleUserTabBar extends ConstraintLayout {

  private View indicator;

  /**
   * Index order matches the tags set in init: 0 for tab0 and 1 for tab1.
   */
  private List<TextView> tabList;


  /**
   * Null when the view is built without attributes or the style omits them, which leaves the tab
   * text empty.
   */
  private String tab0Text;
  private String tab1Text;

  public ComponentStyleUserTabBar(Context context) {
    super(context);
    // With no attributes, both tabs start without labels until setTabTitle is called.
    init(context, null);
  }

  public ComponentStyleUserTabBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, context.obtainStyledAttributes(attrs, R.styleable.ComponentStyleUserTabBar));
  }

  public ComponentStyleUserTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, context.obtainStyledAttributes(attrs, R.styleable.ComponentStyleUserTabBar));
  }

  private void init(Context context, TypedArray typedArray) {
    if (typedArray != null) {
      // indicator color is read but not applied
      typedArray.getColor(2, ResourcesCompat.getColor(getResources(), R.color.style_brown, null));

      tab0Text = typedArray.getString(0);
      tab1Text = typedArray.getString(1);

      typedArray.recycle();
    }

    // 加載畫面
    View.inflate(context, R.layout.view_style_user_tab, this);

    // tab
    TextView tab0 = findViewById(R.id.tab0);
    tab0.setText(tab0Text);

    TextView tab1 = findViewById(R.id.tab1);
    tab1.setText(tab1Text);


    tabList = new ArrayList<>();
    tabList.add(0, tab0);
    tabList.add(1, tab1);

    for (short i = 0; i < tabList.size(); i++) {
      // The tags are boxed as Short, not Integer, so a reader must cast getTag() to Short.
      tabList.get(i).setTag(i);
    }

    // init tab
    setTabSelected(context, 0);

    // init indicator
    indicator = findViewById(R.id.tab_indicator);


  }


  public List<TextView> getTabs() {
    return tabList;
  }

  public void setTabIndicatorAnim(TextView tab) {
    // Slides from the current offset to the tab's x, so tab.getX() must already reflect layout.
    // For example, a tab at x 540 moves the indicator from 0 to 540 over 300 ms.
    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(indicator, "translationX", indicator.getTranslationX(), tab.getX());
    objectAnimator.setDuration(300);
    objectAnimator.start();
  }

  /*
   * setTabSelected with View
   * */
  public void setTabSelected(Context context, TextView selectTab) {

    int textColor;
    float textSize;
    TextView tab;
    Typeface typeface;

    for (int i = 0; i < tabList.size(); i++) {
      tab = tabList.get(i);

      // Tabs are matched by reference; a tab not in tabList leaves every tab unselected, yet the
      // indicator still moves to it.
      if (tab == selectTab) {
        tab.setSelected(true);
        textColor = R.color.style_brown;
        typeface = ResourcesCompat.getFont(context, R.font.notosans_tc_bold);
        textSize = ScreenUtils.adjustFontSize(context, 14);
      } else {
        tab.setSelected(false);
        textColor = R.color.style_gray;
        typeface = ResourcesCompat.getFont(context, R.font.notosans_tc_regular);
        textSize = ScreenUtils.adjustFontSize(context, 12);
      }

      tab.setTextColor(ResourcesCompat.getColor(getResources(), textColor, null));
      tab.setTypeface(typeface);
      tab.setTextSize(textSize);

    }

    // Posted so tab.getX() is read after the pending layout pass.
    post(() -> {
      setTabIndicatorAnim(selectTab);
    });
  }


  /*
   * setTabSelected with Position
   * */

  public void setTabSelected(Context context, int position) {

    int textColor;
    float textSize;
    Typeface typeface;
    TextView tab;
    TextView selectTab = null;


    for (short i = 0; i < tabList.size(); i++) {
      tab = tabList.get(i);

      // An out-of-range position such as 2 unselects both tabs and leaves selectTab null, so the
      // posted block skips the animation.
      if (i == position) {
        tab.setSelected(true);
        textColor = R.color.style_brown;
        textSize = ScreenUtils.adjustFontSize(context, 14);
        typeface = ResourcesCompat.getFont(context, R.font.notosans_tc_bold);
        selectTab = tab;
      } else {
        tab.setSelected(false);
        typeface = ResourcesCompat.getFont(context, R.font.notosans_tc_regular);
        textSize = ScreenUtils.adjustFontSize(context, 12);
        textColor = R.color.style_gray;
      }

      tab.setTextColor(ResourcesCompat.getColor(getResources(), textColor, null));
      tab.setTypeface(typeface);
      tab.setTextSize(textSize);
    }

    // Copied into an effectively final local because the lambda cannot capture selectTab, which is
    // reassigned in the loop.
    TextView finalSelectTab = selectTab;
    post(() -> {
      if (finalSelectTab != null) {
        setTabIndicatorAnim(finalSelectTab);

      }
    });

  }

  /**
   * titles must hold at least as many entries as tabList, or get(i) throws; extra entries are
   * ignored.
   */
  public void setTabTitle(List<String> titles) {
    for (short i = 0; i < tabList.size(); i++) {
      TextView tab = tabList.get(i);
      tab.setText(titles.get(i));
    }
  }

}
