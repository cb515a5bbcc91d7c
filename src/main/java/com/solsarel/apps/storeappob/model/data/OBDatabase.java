/*
 * Keeps one Room database per process, stored in OBDatabase.db, and exposes its two DAOs through
 * abstract getters that Room implements. getInstance creates the database on the first call and
 * returns the same object afterwards. The volatile field plus the second null check inside the
 * lock stop two racing first calls from building two instances.
 */
package com.solsarel.apps.storeappob.model.data;

import android.content.Context;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.model.data.dao.GuessLikeDAO;
import com.solsarel.apps.storeappob.model.data.dao.QuestionnaireDAO;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

public abstract class OBDatabase extends RoomDatabase {
    public abstract GuessLikeDAO getGuessLikeDAO();
    public abstract QuestionnaireDAO getQuestionnaireDAO();

    private static final String _TAG = BasicUtils.getClassTag(OBDatabase.class);
    private static volatile OBDatabase INSTANCE;
    private static final int NUMBER_OF_THREADS = 4;
    /**
     * Shared four-thread pool for running writes off the main thread; it is created with the
     * class, not with the database.
     */
    public static ExecutorService databaseWriteExecutor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);
    private static final String DATABASE_NAME = "OBDatabase.db";

    @Singleton
    public static OBDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (OBDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = create(context);
                }
            }
        }
        return INSTANCE;
    }

    private static OBDatabase create(Context context) {
        Log.v(_TAG, String.format("create database: GuessLikeDatabase -> class = %s", context.getClass().getSimpleName()));
        // Room resolves the concrete subclass at runtime; build does not open the file, which
        // happens on the first query.
        return Room.databaseBuilder(context, OBDatabase.class, DATABASE_NAME).build();
    }
}
