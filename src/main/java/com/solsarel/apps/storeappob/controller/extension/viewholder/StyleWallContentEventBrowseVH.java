package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.StyleUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.TimesUtils;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventContent;

import java.util.Locale;

public class StyleWallContentEventBrowseVH extends StyleWallContentEventBaseViewHolder {

    //1.畫面邏輯所用到的屬性
    private final TextView viewCountTv;
    private final TextView dateTv;

    public StyleWallContentEventBrowseVH(@NonNull View itemView) {
        super(itemView);
        //1.物件獲取畫面元件(findViewById)
        viewCountTv = itemView.findViewById(R.id.style_wall_content_browse_count_tv);
        dateTv = itemView.findViewById(R.id.style_wall_content_browse_date_tv);
    }

    public void bind(ResponseEventContent.result data) {
        if (data == null) return;
        // The count goes through StyleUtils.toMoneyFormat before the "次瀏覽" suffix is added.
        // Formatting uses the default locale.
        viewCountTv.setText(String.format(Locale.getDefault(), "%s次瀏覽", StyleUtils.toMoneyFormat(data.getBrowseCount())));
        // A post date of zero or less counts as absent and clears the date text.
        // Positive values are passed on as millis and shown as yyyy/MM/dd.
        if (data.getPostDate() > 0) {
            long millis = data.getPostDate();
            dateTv.setText(TimesUtils.convertDateTime(millis, "yyyy/MM/dd"));
        } else {
            dateTv.setText("");
        }
    }
}
