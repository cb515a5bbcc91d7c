package com.solsarel.apps.storeappob.model.data.dao;

import androidx.room.Dao;
import androidx.room.Query;

/**
 * Rated products waiting to be uploaded. Rows of guess_like_rated_table are numbered from 1 by
 * productId, and resetRatedProdTable makes the numbering start at 1 again after the table is
 * emptied.
 */
@Dao
public interface GuessLikeDAO {

    @Query("INSERT INTO guess_like_rated_table (sku, score) VALUES (:sku, :score)")
    void insertRatedProd(String sku, int score);

    @Query("SELECT COUNT(*) FROM guess_like_rated_table")
    int getRatedProdCount();

    @Query("SELECT sku FROM guess_like_rated_table WHERE productId = :id")
    String getProductSKU(int id);

    @Query("SELECT score FROM guess_like_rated_table WHERE productId = :id")
    int getProductScore(int id);

    @Query("DELETE FROM guess_like_rated_table")
    void deleteRatedProdTable();

    @Query("DELETE FROM sqlite_sequence WHERE name = 'guess_like_rated_table'")
    void resetRatedProdTable();
}
