/*
 * Turns fixed phrases inside a TextView into clickable links. The nested enum pairs each integer
 * code with a phrase and a target URL. add looks each requested code up through get and registers
 * a Linkify pattern for the phrase, whose transform always substitutes that entry's URL. It also
 * installs a click handler that sends the tapped URL either to HyperLinkActivity inside the app or
 * to an outside viewer, chosen by host. The context passed to add must be an Activity, because the
 * handler casts it to start the next screen.
 */
package com.solsarel.apps.storeappob.controller.extension.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.activities.HyperLinkActivity;
import com.solsarel.apps.storeappob.controller.extension.TextViewLinkHandler;

import java.util.List;
import java.util.regex.Pattern;

public class HyperlinkUtils {

    private static final String _TAG = BasicUtils.getClassTag(HyperlinkUtils.class);

    /**
     * Each constant holds a code, the literal phrase to find in text and the URL that phrase
     * opens. Codes run from 0 to 19 with no repeats, so get finds at most one entry.
     * HYPER_LINK_EINVOICE_ and HYPER_LINK_EINVOICE carry the same URL under different phrases.
     */
    public enum Hyperlink {
        HYPER_LINK_SIZE(
            0,
            "尺寸測量方式",
            "https://www.shop.example/Info/size.html"),
        HYPER_LINK_711(
            1,
            "7-11退貨申請流程",
            "https://www.shop.example/Info/7-11-1409.html"),
        HYPER_LINK_FAMI(
            2,
            "全家退貨便申請流程",
            "https://www.shop.example/Info/CVS.html"),
        HYPER_LINK_HI_LIFE(
            3,
            "萊爾富退貨申請流程",
            "https://www.shop.example/Info/HiLife.html"),
        HYPER_LINK_CARD_CANCEL(
            4,
            "信用卡取消訂單之刷退查詢說明",
            "https://www.shop.example/ProductDetail/Info/cardcancel.html"),
        HYPER_LINK_EDM(
            5,
            "信用卡取消訂單之刷退查詢",
            "http://cdn.shop.example/images/Banner/EDM/card-/800-visa-2.html"),
        HYPER_LINK_CREDITCARD_PAY(
            6,
            "信用卡付款",
            "https://www.shop.example/info/card.html"),
        HYPER_LINK_LINE_PAY(
            7,
            "LinePay付款",
            "https://pay.line.me/portal/tw/business/payment-service"),
        HYPER_LINK_APPLE_PAY(
            8,
            "Apple Pay付款",
            "https://support.apple.com/zh-tw/HT204506"),
        HYPER_LINK_JKOS(
            9,
            "街口支付",
            "https://www.jkopay.com/instructions.html"),
        HYPER_LINK_ALI_PAY(
            10,
            "支付寶",
            "https://www.shop.example/Info/pay.html"),
        HYPER_LINK_EC_PAY(
            11,
            "綠界電子載具系統",
            "https://einvoice.ecpay.com.tw/SearchInvoice/Invoice"),
        HYPER_LINK_EINVOICE_(
            12,
            "財政部電子發票整合服務平台",
            "https://www.einvoice.nat.gov.tw/"),

        HYPER_LINK_EINVOICE(
            13,
            "財政部電子整合服務平台",
            "https://www.einvoice.nat.gov.tw/"),
        HYPER_LINK_ETAX(
            14,
            "財政部統一發票中獎號碼",
            "https://invoice.etax.nat.gov.tw/"),
        HYPER_LINK_IBON_(
            15,
            "ibon中獎發票列印辦法",
            "https://www.ecpay.com.tw/Business/invoice_KIOSK"),
        HYPER_LINK_IBON_GENERAL(
            16,
            "ibon消費發票列印辦法",
            "https://www.ecpay.com.tw/Business/invoice_KIOSK_General"),
        HYPER_LINK_OB_SHOPPING_INFO(
            17,
            "完整購物教學",
            "https://www.shop.example/Info/shoppingstep_cht.html"),
        HYPER_LINK_SF(
            18,
            "順豐貨物保管附加費",
            "https://htm.sf-express.com/hk/tc/news/detail/Notice-of-Shipment-Storage-Surcharge/"),
        HYPER_LINK_SHIPPING_FEE(
            19,
            "運費計算表格",
            "https://www.shop.example/ShippingFee.aspx"),
        ;

        private final int value;
        /**
         * Compiled as a regular expression by add, so the phrase must appear in the TextView
         * exactly as written here to become a link.
         */
        private final String hyperText;
        private final String link;

        protected String getHyperText() { return hyperText; }
        protected String getLink() { return link; }

        Hyperlink(int value, String hyperText, String link) {
            this.value = value;
            this.hyperText = hyperText;
            this.link = link;
        }

        /**
         * Scans every constant in a line, comparing the stored code. An unknown code such as
         * get(20) returns null, and add then skips linking for it.
         */
        protected static Hyperlink get(int value) {
            for(Hyperlink h : Hyperlink.values()) {
                if(h.value == value) {
                    return h;
                }
            }
            return null;
        }
    }

    /**
     * @description
     *  新增超連結
     *  1. 設定超連結
     *  2. 如為本站連結，跳轉到HyperLinkActivity
     *  3. 如為其他網址，打開預設瀏覽器
     */
    public static void add(Context context, TextView tv, List<Integer> hyperlinks) {
        // Each code in the list adds one more link pattern to the same TextView. An empty list
        // leaves the view untouched.
        for(int hyperlinkCode : hyperlinks) {
            Hyperlink hyperlink = Hyperlink.get(hyperlinkCode);
            // A new handler with the same behaviour is installed on every pass, so the one from
            // the last iteration is the one in effect. The handler is set even when the code is
            // unknown.
            tv.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {
                    Uri uri = Uri.parse(url);
                    Log.v(_TAG, String.format(" \nfunc: onLinkClick \nschema = %s", uri.getHost()));
                    Intent i;
                    // Only the two site hosts compared here open inside the app, with the full URL
                    // handed over in the LINK extra. Any other host goes to the system ACTION_VIEW
                    // handler.
                    if (uri.getHost().equals("www.shop.example") ||
                            uri.getHost().equals("cdn.shop.example")) {
                        i = new Intent(((Activity) context), HyperLinkActivity.class);
                        i.putExtra("LINK", url);
                    } else {
                        i = new Intent(Intent.ACTION_VIEW, uri);
                    }
                    ((Activity) context).startActivity(i);
                    ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.animation_none);
                }
            });
            tv.setLinksClickable(true);
            tv.setLinkTextColor(ResourcesCompat.getColor(tv.getResources(), R.color.blue_light, null));
            if(hyperlink != null) {
                // The transform filter ignores the matched text and always returns this entry's
                // link, so every occurrence of the phrase points to the same URL.
                Linkify.addLinks(tv, Pattern.compile(hyperlink.getHyperText()), null, null, (match, url) -> hyperlink.getLink());
            }
        }
    }
}
