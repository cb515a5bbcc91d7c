/*
 * Shows a single help topic chosen by an integer code from the intent. init maps the code to a
 * fragment and an app-bar title, then adds the fragment to the container. Codes 0 to 5 come from
 * list positions in ServiceCenterActivity and 11 from its chat icon. Code 12 builds the chat bot
 * fragment with the account status also carried in the intent. An unmatched code logs an error and
 * shows only the generic title.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.AccountStatus;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.fragments.member.ChatBotFragment;
import com.solsarel.apps.storeappob.controller.fragments.member.ContactServiceFragment;
import com.solsarel.apps.storeappob.controller.fragments.member.InvoiceQuestionsFragment;
import com.solsarel.apps.storeappob.controller.fragments.member.MemberBenefitsFragment;
import com.solsarel.apps.storeappob.controller.fragments.member.MemberQuestionsFragment;
import com.solsarel.apps.storeappob.controller.fragments.member.OrderShipFragment;
import com.solsarel.apps.storeappob.controller.fragments.member.OverseasServiceFragment;
import com.solsarel.apps.storeappob.controller.fragments.member.ReturnRefundFragment;
import com.google.android.material.appbar.MaterialToolbar;

public class ServiceCenterContentActivity extends BaseAppCompatActivity {
  private final String _TAG = BasicUtils.getClassTag(ServiceCenterContentActivity.class);

  /**
   * Intent extra key under which callers put the content code.
   */
  public static final String VALUE = "VALUE";


  /*
    The values for spawning the special fragments.
    0: Member Questions
    1: Member Benefits
    2: Order and Shipping
    3: Return and Refund
    4: Invoice Questions
    5: Overseas Service
    ...
    11: Contact to customer service
    12: Chat Robot
   */
  public static final int MEMBER_QUESTIONS = 0;
  public static final int MEMBER_BENEFITS = 1;
  public static final int ORDER_AND_SHIPPING = 2;
  public static final int RETURN_AND_REFUND = 3;
  public static final int INVOICE_QUESTIONS = 4;
  public static final int OVERSEAS_SERVICE = 5;
  /**
   * Codes 6 to 10 match no case in init and fall to the default branch.
   */
  public static final int CONTACT_TO_CUSTOMER_SERVICE = 11;
  public static final int CHAT_ROBOT = 12;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_service_center_content);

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
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    // The slide-right exit animation mirrors the slide-left entry used when this screen is opened.
    overridePendingTransition(R.anim.animation_none, R.anim.slide_right_out);
    finishAfterTransition();
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  /**
   * Init appbar. And set fragment.
   */
  private void init(){
    final MaterialToolbar  toolbar = findViewById(R.id.appbar);

    setSupportActionBar(toolbar);


    // A missing code defaults to 0, which opens the member questions topic.
    int position = getIntent().getIntExtra(VALUE, 0);
    int accountStatusValue = getIntent().getIntExtra("ACCOUNT_STATUS", 0);

    // For a negative code nothing below runs, so the title stays as it is and the container stays
    // empty.
    if(position >= 0) {
      Fragment fragment;

      String title;
      switch (position){
        case MEMBER_BENEFITS:
          fragment = MemberBenefitsFragment.newInstance();
          title = getString(R.string.activity_service_center_content_appbar_title_member_benefit);
          break;

        case ORDER_AND_SHIPPING:
          fragment = OrderShipFragment.newInstance();
          title = getString(R.string.activity_service_center_content_appbar_title_order_and_ship);
          break;

        case RETURN_AND_REFUND:
          fragment = ReturnRefundFragment.newInstance();
          title = getString(R.string.activity_service_center_content_appbar_title_return_and_refund);
          break;

        case INVOICE_QUESTIONS:
          fragment = InvoiceQuestionsFragment.newInstance();
          title = getString(R.string.activity_service_center_content_appbar_title_invoice_question);
          break;

        case OVERSEAS_SERVICE:
          fragment = OverseasServiceFragment.newInstance();
          title = getString(R.string.activity_service_center_content_appbar_title_oversea_service);
          break;

        case CONTACT_TO_CUSTOMER_SERVICE:
          fragment = ContactServiceFragment.newInstance();
          title = getString(R.string.activity_service_center_content_appbar_title_contact_service);
          break;

        case CHAT_ROBOT:
          // The int from the intent is turned back into an AccountStatus; when the extra is
          // missing, 0 is used.
          fragment = ChatBotFragment.newInstance(AccountStatus.getInstance(accountStatusValue));
          title = getString(R.string.activity_service_center_content_appbar_title_chat_robot);
          break;

        case MEMBER_QUESTIONS:
          fragment = MemberQuestionsFragment.newInstance();
          title    = getString(R.string.activity_service_center_content_appbar_title_member_question);
          break;

        default: {
          Log.e(_TAG,
                String.format(" \nfunc: init" +
                        " \nmsg: there is no matching position for showing fragment" +
                        " \nposition = %d",
                        position)
          );

          // A null fragment means no transaction is made; only the generic title is shown.
          fragment = null;
          title    = getString(R.string.activity_service_center_content_appbar_title);
        }
      }

      if (getSupportActionBar() != null)
        getSupportActionBar().setTitle(title);

      // The fragment is added without a back stack entry, so back goes straight to onBackPressed
      // and closes the activity. A recreated activity keeps the fragment restored for it.
      if (fragment != null && getSupportFragmentManager().findFragmentById(R.id.shipping_note_item_fragment_container) == null)
      getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(
                  R.anim.slide_left_in,
                        R.anim.animation_none,
                        R.anim.animation_none,
                        R.anim.slide_right_out)
            .add(R.id.shipping_note_item_fragment_container, fragment)
            .show(fragment)
            .commit();
    }
  }
}
