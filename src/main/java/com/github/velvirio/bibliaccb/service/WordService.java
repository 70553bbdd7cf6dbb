/*
 * Works with the user's words kept in the Paper store under "words". listToSync collects the words
 * not yet synced, and syncLocalWords turns a JSON array of words into Word objects marked as
 * synced.
 */
package com.github.velvirio.bibliaccb.service;

import android.app.Activity;

import com.github.velvirio.bibliaccb.model.Word;
import com.github.velvirio.bibliaccb.utils.Util;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordService {

    private Activity activity;
    private Util util;

    public WordService(Activity activity, Util util){
        this.activity = activity;
        this.util = util;
    }

    public List<Word> listToSync(){
        List<Word> wordList = new ArrayList<>();
        List<Word> wordsListOfPaper;

        try{
            wordsListOfPaper = Paper.book().read("words", new ArrayList<Word>());
        }
        catch (Exception e) {
            // If the first read throws, Paper is initialised with the application context and the
            // read is retried once; a second failure propagates to the caller.
            Paper.init(activity.getApplicationContext());
            wordsListOfPaper = Paper.book().read("words", new ArrayList<Word>());
        }

        for(Word current : wordsListOfPaper){
            if (!current.isSynced()){
                wordList.add(current);
            }
        }
        return wordList;
    }

    public List<Word> syncLocalWords(JSONArray words){
        List<Word> wordList = new ArrayList<>();
        Word word;

        for(int i = 0; i < words.length(); i++) {
            try {
                JSONObject jsonObject = words.getJSONObject(i);
                word = new Word(jsonObject);
                word.setSynced(true);
                wordList.add(word);
            } catch (JSONException e) {
                // A malformed element is logged and left out, so the result can be shorter than
                // the array.
                e.printStackTrace();
            }
        }
        return wordList;
    }
}
