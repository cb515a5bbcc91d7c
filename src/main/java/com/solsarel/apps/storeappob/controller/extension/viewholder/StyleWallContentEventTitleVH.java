/*
 * Shows the title row of an event post, and the text it puts in the title view comes from the
 * result's post outline.
 */
package com.solsarel.apps.storeappob.controller.extension.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.model.api.stylewall.ResponseEventContent;

public class StyleWallContentEventTitleVH extends StyleWallContentEventBaseViewHolder{
    // 1.畫面元件物件
    private final TextView title;

    public StyleWallContentEventTitleVH(@NonNull View itemView) {
        super(itemView);
        //1.物件獲取畫面元件(findViewById)
        title = itemView.findViewById(R.id.style_wall_content_title_tv);
    }

    // 4.set畫面資料
    public void bind(ResponseEventContent.result data) {
        // A null result leaves the title as it was from any earlier binding of this recycled
        // holder.
        if (data == null) return;
        this.title.setText(data.getPostOutline());
    }
}
