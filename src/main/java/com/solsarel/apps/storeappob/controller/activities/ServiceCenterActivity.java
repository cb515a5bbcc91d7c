/*
 * Lists six help topics in a RecyclerView and opens ServiceCenterContentActivity for the tapped
 * one. The item position is passed as the content code, together with the account status received
 * in the intent. A chat icon is shown and made clickable only for the LOGIN status, and it opens
 * the contact-customer-service content. Back and the toolbar up arrow both close the screen with a
 * slide-out animation.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.adapter.ServiceCenterAdapter;
import com.solsarel.apps.storeappob.controller.extension.enumeration.AccountStatus;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.List;

public class ServiceCenterActivity extends BaseAppCompatActivity implements ServiceCenterAdapter.OnItemClickListener {
  private final String _TAG = BasicUtils.getClassTag(ServiceCenterActivity.class);

  private AccountStatus accountStatus = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_service_center);

    // A missing extra falls back to 0, which AccountStatus.getInstance turns into a status.
    accountStatus = AccountStatus.getInstance(getIntent()
                                                   .getIntExtra("ACCOUNT_STATUS", 0));

    init();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() { super.onStop(); }

  @Override
  public void onBackPressed() {
    // finishAfterTransition ends the activity after super, using the slide-right exit animation.
    super.onBackPressed();

    overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
    finishAfterTransition();
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Makes the toolbar up arrow behave exactly like the back key.
    onBackPressed();
    return true;
  }

  @Override
  public void onItemClick(int position) {
    Log.v(_TAG,
          String.format(" \nfun: onItemClick" +
                        " \nposition = %d",
                        position));

    // The position is passed on unchanged as the content code. For example, tapping the fourth row
    // (position 3) opens RETURN_AND_REFUND.
    goToContent(position);
  }


  /**
   * Init the view model and foundational elements.
   */
  private void init(){
      final MaterialToolbar    toolbar          = findViewById(R.id.appbar);
      final RecyclerView       recyclerView     = findViewById(R.id.recycler_view);
      final ImageView          chatImageView    = findViewById(R.id.action_view_img);

      final int visibility;
      // Every status other than LOGIN makes the icon INVISIBLE, so it keeps its space in the
      // layout.
      switch (accountStatus){
          case LOGIN:
              visibility = View.VISIBLE; break;

          default:
              visibility = View.INVISIBLE;
      }
      chatImageView.setVisibility(visibility);

      setSupportActionBar(toolbar);

      // set the recycler view's content
      List<String> itemDataset = new ArrayList<>();
      itemDataset.add(getString(R.string.activity_service_center_item_member_question));
      itemDataset.add(getString(R.string.activity_service_center_item_member_benefit));
      itemDataset.add(getString(R.string.activity_service_center_item_order_and_ship));
      itemDataset.add(getString(R.string.activity_service_center_item_return_and_refund));
      itemDataset.add(getString(R.string.activity_service_center_item_invoice_question));
      itemDataset.add(getString(R.string.activity_service_center_item_oversea_service));

      ServiceCenterAdapter adapter = new ServiceCenterAdapter(itemDataset, this);

      // set the layout
      recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
      recyclerView.setLayoutManager(new LinearLayoutManager(ServiceCenterActivity.this,
                                                            LinearLayoutManager.VERTICAL,
                                                            false));
      recyclerView.setAdapter(adapter);

      // The click listener is attached only for LOGIN, matching the icon's visibility, and it
      // sends code 11.
      if(accountStatus == AccountStatus.LOGIN)
          chatImageView.setOnClickListener(view -> goToContent(ServiceCenterContentActivity.CONTACT_TO_CUSTOMER_SERVICE));
  }

  /**
   * Go to the content
   *
   * @param value The value for spawning a special content fragment.
   */
  private void goToContent(int value){
    Intent intent = new Intent(this, ServiceCenterContentActivity.class);
    intent.putExtra(ServiceCenterContentActivity.VALUE, value);
    // The status travels as its int value and is rebuilt on the other side, for example for the
    // chat bot fragment.
    intent.putExtra("ACCOUNT_STATUS", accountStatus.getValue());
    startActivity(intent);
    overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
  }
}
