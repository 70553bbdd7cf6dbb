/*
 * Merges favourites received as a JSON array into local storage through FavoriteOperations. Each
 * entry whose book, chapter and verse match no item of favoriteList is collected. The collected
 * entries are turned into verse ids, and those ids are written to the database. Then a generic
 * update sets _synced to 1. Any exception makes the method return false.
 */
package com.github.velvirio.bibliaccb.service;

import com.github.velvirio.bibliaccb.model.Favorite;
import com.github.velvirio.bibliaccb.operation.FavoriteOperations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteService {

    public boolean updateFavorites(FavoriteOperations opFavorite, List<Favorite> favoriteList, JSONArray jsonArray) {
        List<Favorite> updatedFaveList = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject favoriteObject = (JSONObject) jsonArray.get(i);
                // The JSON book_id runs one above the local ordination, so it is shifted down to
                // compare with it; for example, book_id 1 matches ordination 0.
                int bookId = favoriteObject.getInt("book_id")-1;
                int chapter = favoriteObject.getInt("chapter");
                int versicle = favoriteObject.getInt("versicle");

                boolean exist = false;
                // Linear scan of the local list for each JSON entry, so the cost is entries times
                // favourites; entries repeated inside the JSON are not checked against
                // updatedFaveList, so a verse listed twice is added twice.
                for (Favorite favorite : favoriteList) {
                    if (favorite.getOrdination() == bookId &&
                            favorite.getChapter() == chapter &&
                            favorite.getVersicleNumber() == versicle) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    updatedFaveList.add(new Favorite(bookId, favoriteObject.getInt("chapter"), favoriteObject.getInt("versicle")));
                }
            }

            // The database write is skipped when nothing is new, but the sync flag below is still
            // set.
            if (updatedFaveList.size() > 0){
                opFavorite.updateDatabase(opFavorite.getVersiclesIds(updatedFaveList));
            }

            opFavorite.genericUpdate("_synced = 1");
            return true;

        } catch (Exception e) {
            System.out.println(e.getMessage());
            System.out.println(e.getMessage());
            return false;
        }
    }
}
