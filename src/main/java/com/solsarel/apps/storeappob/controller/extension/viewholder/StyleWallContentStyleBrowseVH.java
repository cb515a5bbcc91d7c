/*
 * Shows a style post's view count and its post date in two text views, rebuilt on every bind from
 * the style result.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.StyleUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.TimesUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseStyleContent;

import java.util.Locale;

public class StyleWallContentStyleBrowseVH extends StyleWallContentStyleBaseViewHolder {

    //1.畫面邏輯所用到的屬性
    private final TextView viewCountTv;
    private final TextView dateTv;

    public StyleWallContentStyleBrowseVH(@NonNull View itemView) {
        super(itemView);
        //1.物件獲取畫面元件(findViewById)
        viewCountTv = itemView.findViewById(R.id.style_wall_content_browse_count_tv);
        dateTv = itemView.findViewById(R.id.style_wall_content_browse_date_tv);
    }

    public void bind(ResponseStyleContent.result data) {
        // A null browse count prints as 0, so it reads 0次瀏覽, and any other count goes through
        // StyleUtils.toMoneyFormat. The data itself must not be null because it is read without a
        // check.
        String viewCountText = String.format(Locale.getDefault(), "%s次瀏覽",
                data.getBrowseCount() == null ? 0 : StyleUtils.toMoneyFormat(data.getBrowseCount()));
        viewCountTv.setText(viewCountText);
        // Dates of zero or less count as absent and clear the date text.
        if (data.getPostDate() > 0) {
            // Positive values go to TimesUtils as milliseconds in the yyyy/MM/dd pattern.
            long millis = data.getPostDate();
            dateTv.setText(TimesUtils.convertDateTime(millis, "yyyy/MM/dd"));
        } else {
            dateTv.setText("");
        }
    }
}
