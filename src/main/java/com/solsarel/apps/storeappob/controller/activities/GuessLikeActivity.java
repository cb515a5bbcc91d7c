/*
 * Shows guess-like products one at a time for the user to rate. Products are fetched _COUNT per
 * page, and the current and total page numbers are kept through GuessLikeModel's Pref getters and
 * setters. loadProducts fills the model and resets position to 0. showProduct displays the product
 * at position, asks for the next page when this one is used up, or shows the end message after the
 * last page. rateProduct saves a score, uploads every stored score on the database executor, then
 * advances position and calls showProduct again. Both swipe layouts call reloadProduct.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.APIResultCode;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.LocalJsonResolutionUtils;
import com.solsarel.apps.storeappob.model.api.ResponseBaseHasResult;
import com.solsarel.apps.storeappob.model.data.OBDatabase;
import com.solsarel.apps.storeappob.model.data.dao.GuessLikeDAO;
import com.solsarel.apps.storeappob.model.model.GuessLikeModel;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;
import com.solsarel.apps.storeappob.view.ComponentProgressbar;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import per.wsj.library.AndRatingBar;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 猜你喜歡：逐一顯示商品圖片讓使用者評分。商品依頁讀取，評分先存入 guess_like_rated_table，
 * 再將表中所有評分上傳；上傳成功後由 GuessLikeResponseCallback 清空該表。
 */
public class GuessLikeActivity extends BaseAppCompatActivity {

    final String _TAG = BasicUtils.getClassTag(GuessLikeActivity.class);

    /**
     * 每頁商品數量
     */
    private static final int _COUNT = 5;

    /**
     * Swipe layout holding the failure and no-more-products message; it is brought to the front
     * over the image layout when shown.
     */
    SwipeRefreshLayout refreshLayoutForTv = null;

    /**
     * Swipe layout around the product image; its spinner is turned on while a page or an image is
     * loading.
     */
    SwipeRefreshLayout refreshLayoutForImg = null;

    /**
     * Hidden while a score is being saved and when loading fails.
     */
    View ratingLayout = null;

    /**
     * Used only inside the database-executor task in rateProduct, never on the UI thread.
     */
    GuessLikeDAO dao = null;

    ComponentProgressbar progressbar = null;

    private ImageView productImg = null;

    private TextView productTv = null;

    private TextView reloadTv = null;

    private AndRatingBar ratingBar = null;

    /**
     * Holds the last page response and reads and writes the stored page numbers.
     */
    private GuessLikeModel model = null;

    /**
     * 目前顯示的商品在本頁中的位置
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess_like);

        // init must run first, because loadProducts uses model and refreshLayoutForImg.
        init();

        loadProducts();
    }

    private void init() {
        model = new GuessLikeModel(this);
        dao = OBDatabase.getInstance(this).getGuessLikeDAO();

        progressbar = findViewById(R.id.loading_progressbar);
        refreshLayoutForImg = findViewById(R.id.guess_like_refresh_img);
        refreshLayoutForTv = findViewById(R.id.guess_like_refresh_tv);
        ratingLayout = findViewById(R.id.guess_like_rating_layout);
        productImg = findViewById(R.id.guess_like_img);
        productTv = findViewById(R.id.guess_like_product_tv);
        reloadTv = findViewById(R.id.guess_like_tv);
        ratingBar = findViewById(R.id.guess_like_rating_bar);

        //下拉重新載入目前的商品，本頁已無商品時重新讀取商品頁
        refreshLayoutForImg.setOnRefreshListener(this::reloadProduct);
        refreshLayoutForTv.setOnRefreshListener(this::reloadProduct);

        // The rating is truncated to an int, so 3.5 is sent as 3.
        ratingBar.setOnRatingChangeListener((bar, rating, fromUser) -> {
            // 評分後歸零時(0分)不動作
            if (rating > 0)
                rateProduct((int) rating);
        });
    }

    /**
     * 讀取 CURRENT_PAGE 這一頁的商品，並從該頁第一個商品開始顯示
     */
    private void loadProducts() {
        final String __funcName__ = "func: loadProducts";
        final String __api__ = "api: /api/guesslike/products";

        refreshLayoutForImg.setRefreshing(true);
        // Asks for the page stored in preferences, so the server is queried at whatever page the
        // last session reached.
        RetrofitManager
                .getInstance(this)
                .getHttpService()
                .getGuessLikeProducts(model.getAuthHeader(), _COUNT, model.getCurrentPagePref())
                .enqueue(new Callback<ResponseBaseHasResult>() {
                    @Override
                    public void onResponse(Call<ResponseBaseHasResult> call, Response<ResponseBaseHasResult> response) {
                        // The result updates views, so it is handled on the UI thread.
                        runOnUiThread(() -> {
                            // Success needs an HTTP success, a non-null body and a resultCode
                            // equal to APIResultCode.SUCCESS; anything else shows the failure
                            // view.
                            if (response.isSuccessful() && response.body() != null && response.body().resultCode == APIResultCode.SUCCESS.getValue()) {
                                model.setResponseGuessLikeProd(LocalJsonResolutionUtils.JsonToObject(response.body().getResult(), GuessLikeModel.ResponseGuessLikeModel.class));
                                // Stores the page and total that the server reports. The next
                                // showProduct then compares the server's numbers, not the page
                                // that was requested.
                                model.setCurrentPagePref(model.getResponseCurrentPage());
                                model.setTotalPagePref(model.getResponseTotalPage());
                                // A new page always starts at its first product.
                                position = 0;
                                Log.v(_TAG, String.format(" \n%s \n%s \npage: %d / %d \nmsg: get the products successful.", __funcName__, __api__, model.getResponseCurrentPage(), model.getResponseTotalPage()));
                                showProduct();
                            }
                            else {
                                // Logs the body's reasonCode when there is a body, otherwise the
                                // HTTP status code.
                                Log.e(_TAG, String.format(" \n%s \n%s \nresponse error: %s \nmsg: get the products failure.", __funcName__, __api__, response.body() != null ? response.body().reasonCode : response.code()));
                                reloadView();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<ResponseBaseHasResult> call, Throwable t) {
                        Log.e(_TAG, String.format(" \n%s \n%s \nserver error: %s", __funcName__, __api__, t.getLocalizedMessage()));
                        runOnUiThread(() -> reloadView());
                    }
                });
    }

    /**
     * 顯示目前位置的商品；本頁評完時讀取下一頁，最後一頁評完時顯示已無商品，下次從第一頁開始
     */
    private void showProduct() {
        List<GuessLikeModel.ResponseGuessLikeModel.product> products = model.getResponseGetProd().products;
        // A null product list is treated like a finished page.
        if (products != null && position < products.size()) {
            productTv.setText(String.format("%s %s", products.get(position).series, products.get(position).color));
            refreshLayoutForImg.setRefreshing(true);
            Glide.with(this)
                    .load(products.get(position).imagePath)
                    .listener(new GuessLikeRequestListener(this))
                    .into(productImg);
        }
        else if (model.getCurrentPagePref() < model.getTotalPagePref()) {
            // Pages remain: for example, on page 2 of 3 this stores 3 and calls loadProducts,
            // whose success calls showProduct again.
            model.setCurrentPagePref(model.getCurrentPagePref() + 1);
            loadProducts();
        }
        else {
            // After the last page, 1 is stored so that the next load starts over from the first
            // page.
            model.setCurrentPagePref(1);
            refreshLayoutForImg.setRefreshing(false);
            reloadTv.setText(R.string.activity_guess_like_no_more_products);
            refreshLayoutForTv.setRefreshing(false);
            refreshLayoutForTv.setVisibility(View.VISIBLE);
            // Raised above the image layout so the message is the visible view.
            refreshLayoutForTv.bringToFront();
        }
    }

    private void reloadProduct() {
        // Re-shows the current product when the page still has one left; otherwise it fetches the
        // stored page again.
        List<GuessLikeModel.ResponseGuessLikeModel.product> products = model.getResponseGetProd().products;
        if (products != null && position < products.size())
            showProduct();
        else
            loadProducts();
    }

    /**
     * 載入失敗時顯示提示，使用者下拉後重新載入
     */
    void reloadView() {
        refreshLayoutForImg.setRefreshing(false);
        ratingLayout.setVisibility(View.GONE);
        reloadTv.setText(R.string.activity_guess_like_load_failed);
        refreshLayoutForTv.setRefreshing(false);
        refreshLayoutForTv.setVisibility(View.VISIBLE);
        refreshLayoutForTv.bringToFront();
    }

    /**
     * 將評分存入 guess_like_rated_table，再上傳表中所有評分(列編號由1起)，然後顯示下一個商品
     */
    private void rateProduct(int score) {
        final String __funcName__ = "func: rateProduct";
        final String __api__ = "api: /api/guesslike/score";
        // The sku is read before position is incremented below. The lambda captures it, so the
        // increment does not change which product's score is saved.
        final String sku = model.getResponseGetProd().products.get(position).sku;

        ratingLayout.setVisibility(View.GONE);
        // Resetting the bar to 0 fires the change listener, but it ignores 0, so no second rating
        // is made.
        ratingBar.setRating(0);
        progressbar.show(this);
        // The insert comes before the count, so the new score is part of this upload.
        OBDatabase.databaseWriteExecutor.execute(() -> {
            dao.insertRatedProd(sku, score);
            List<GuessLikeModel.RequestUploadScore> body = new ArrayList<>();
            // Rows are read by productId from 1 to count. This matches the stored rows only while
            // ids run from 1 without gaps. For example, three saved scores are read as ids 1, 2
            // and 3.
            for (int i = 1; i <= dao.getRatedProdCount(); i++) {
                body.add(new GuessLikeModel.RequestUploadScore(dao.getProductSKU(i), dao.getProductScore(i)));
            }
            Log.d(_TAG, String.format(" \n%s \n%s \nrequest: %s", __funcName__, __api__, new GsonBuilder().setPrettyPrinting().create().toJson(body)));
            RetrofitManager
                    .getInstance(this)
                    .getHttpService()
                    .setGuessLikeProductScore(model.getAuthHeader(), body)
                    .enqueue(new GuessLikeResponseCallback(this, __funcName__, __api__));
        });

        // Advances at once, without waiting for the upload, so the next product shows while the
        // scores are still being sent.
        position++;
        showProduct();
    }
}
