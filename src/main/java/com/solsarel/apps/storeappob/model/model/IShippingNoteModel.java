/*
 * Lists what a shipping-note model must offer: loading contents for a requestSOID string and
 * exposing the resulting list through a LiveData observer.
 */
package com.solsarel.apps.storeappob.model.model;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.model.data.ShippingNoteContent;

import java.util.List;

public interface IShippingNoteModel {
    MutableLiveData<List<ShippingNoteContent>> getObserver();
    void loadShippingNoteContent(Context context, String requestSOID);
}
