package com.solsarel.apps.storeappob.model.data.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 *  此類別 - 僅供資料DB儲存方便做為區分，避免跟Model的資料產生混亂
 *  for GuessLikeDao
 *  \implNote:
 *  You can use entities with Room in two primary ways:
 *  \NOTE: All entities must have an annotation on the entity class.
 *  1.) Fields within an entity class should be single values. (default implement by JAVA)
 *  2.) Every entity must set at least 1 field as the primary key, even if no other field has a
 *   unique data type.
 */
@Entity(tableName = "guess_like")
public final class GuessLikeEntity{

    /**
     * productId is the row key, so two entities with the same productId refer to the same row.
     */
    @PrimaryKey
    private int productId;
    @ColumnInfo(name = "series")
    private final String series;
    @ColumnInfo(name = "color")
    private final String color;
    @ColumnInfo(name = "sku")
    private final String sku;
    @ColumnInfo(name = "image_path")
    private final String imagePath;
    /**
     * Score is not set by the constructor. It stays null until setScore is called, so this column
     * is nullable.
     */
    @ColumnInfo(name = "score")
    private Integer score;

    /**
     * Room builds rows through this constructor. The score column is then filled through setScore.
     */
    public GuessLikeEntity(@NonNull int productId,
                           @NonNull String series,
                           @NonNull String color,
                           @NonNull String sku,
                           @NonNull String imagePath){
        this.productId = productId;
        this.series = series;
        this.color = color;
        this.sku = sku;
        this.imagePath = imagePath;
    }

    /**
     * productId is not final, unlike the other columns, so it can be reassigned after
     * construction.
     */
    public void setProductId(@NonNull int productId) { this.productId = productId; }
    public int getProductId() { return this.productId; }
    public String getSeries() { return series; }
    public String getColor() {
        return color;
    }
    public String getSku() {
        return sku;
    }
    public String getImagePath() {
        return imagePath;
    }
    public void setScore(Integer score) { this.score = score; }
    public Integer getScore() { return this.score; }
}
