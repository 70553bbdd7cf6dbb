/*
 * Runs verse text searches against the SQLite Bible data and returns each hit as a line such as
 * "Name 3.16 - text". Every search joins books, chapters, titles and verses, appends the book or
 * testament filter built once in the constructor, and compares user text against a lowercased,
 * accent-folded copy of the verse or title made by a nested replace chain. Single-term modes build
 * one query and format its rows through executeQuery. The all, none and any modes first gather
 * verse ids per word with versicleIdQueryByText, combine them in Java, then fetch rows with
 * defaultQueryByVersiclesIds. Every query goes through rawQuery, which rebuilds the session
 * database once after an exception and retries.
 */
package com.github.velvirio.bibliaccb.operation;

import android.app.Activity;
import android.database.Cursor;

import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.utils.DataBaseHelper;
import com.github.velvirio.bibliaccb.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SearchOperations {

    /**
     * SQL fragment appended right after the main where condition: it starts with "and" for a book
     * or testament, or is empty for the whole Bible.
     */
    private String testamentCriteria;
    private String typedCriteria;
    private SessionApplication sessionApp;
    private Activity activity;
    private Util util;
    /**
     * User text after Util normalization, with single quotes doubled; the default, whole-word and
     * title searches embed it in like patterns.
     */
    private String searchTextNormalized;

    public SearchOperations(SessionApplication sessionApp, String testament, String livro, String typedCriteria, Activity activity){
        this.sessionApp = sessionApp;
        this.testamentCriteria = getTestamentCriteria(testament, livro);
        this.typedCriteria = typedCriteria;

        this.activity = activity;
        // util must exist before the next line, because normalizeText runs on it.
        // getTestamentCriteria above only needs escapeQuotes, so it can run first.
        this.util = new Util(this.activity);
        this.searchTextNormalized = escapeQuotes(util.normalizeText(this.typedCriteria));
    }

    public List<String> queryDefault() {
        // Substring match against the folded alias. For input "luz" with testament "Novo" the
        // clause becomes versicles_description like '%luz%' and _testament_id = 2.
        String criteria = "versicles_description like '%" + searchTextNormalized + "%' " + testamentCriteria;
        // The fourth column keeps the original description, so results show accents while matching
        // uses the folded fifth column.
        String sql = "select books._name, chapters._number, versicles._number, versicles._description, replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(versicles._description), \'á\',\'a\'), \'ã\',\'a\'), \'â\',\'a\'), \'é\',\'e\'), \'ê\',\'e\'), \'í\',\'i\'),\'ó\',\'o\') ,\'õ\',\'o\') ,\'ô\',\'o\'),\'ú\',\'u\'), \'ç\',\'c\') as versicles_description from books " + defaultJoins() + "where " + criteria + " order by books._ordination, chapters._number, versicles._number";
        return executeQuery(sql);
    }

    public List<String> queryWholeWord() {

        // Matches the term as a whole word: at the start followed by a space, at the end after a
        // space, or between spaces. The parenthesis is closed only after the optional patterns, so
        // the filter's "and" applies to all of them.
        String criterias = "(versicles_description like '" + searchTextNormalized + " %' or versicles_description like '% " + searchTextNormalized + "' or versicles_description like '% " + searchTextNormalized + " %'";
        // Terms longer than two characters also match before a comma or a period, so "paz" adds '%
        // paz,%' and '% paz.%'.
        if (searchTextNormalized.length() > 2){
            criterias += " or versicles_description like '% " + searchTextNormalized + ",%' or ";
            criterias += "versicles_description like '% " + searchTextNormalized + ".%' " ;
        }
        criterias += ")" + testamentCriteria;
        String sql = "select books._name, chapters._number, versicles._number, versicles._description, replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(versicles._description), \'á\',\'a\'), \'ã\',\'a\'), \'â\',\'a\'), \'é\',\'e\'), \'ê\',\'e\'), \'í\',\'i\'),\'ó\',\'o\') ,\'õ\',\'o\') ,\'ô\',\'o\'),\'ú\',\'u\'), \'ç\',\'c\') as versicles_description from books " + defaultJoins() + "where " + criterias + " order by books._ordination, chapters._number, versicles._number";
        return executeQuery(sql);
    }

    public List<String> queryOwnName() {
        // Uses the raw typed text instead of the normalized text, and the select returns the
        // unfolded description. The like patterns therefore run on the accented original, and
        // SQLite like ignores case only for ASCII letters.
        String escapedCriteria = escapeQuotes(typedCriteria);
        String criterias = "(versicles_description like '" + escapedCriteria + " %' or versicles_description like '% " + escapedCriteria + "'" ;
        criterias += " or versicles_description like '% " + escapedCriteria + " %'";
        criterias += " or versicles_description like '% " + escapedCriteria + ",%'";
        criterias += " or versicles_description like '% " + escapedCriteria + ";%'";
        criterias += " or versicles_description like '% " + escapedCriteria + ".%'" ;
        criterias += ")" + testamentCriteria;

        String sql = "select books._name, chapters._number, versicles._number, versicles._description as versicles_description from books " + defaultJoins() + "where " + criterias + " order by books._ordination, chapters._number, versicles._number";
        List<String> result = executeQuery(sql);

        List<String> fullMatch = new ArrayList<>();
        // The SQL match ignores case, so this Java pass keeps only records that contain the term
        // with its first letter upcased by Util.
        String typedCriteriaUpcased = util.upcaseFirstLetter(typedCriteria);
        for (String record : result) {
            if (record.contains(typedCriteriaUpcased)) {
                // Checks the whole formatted line, book name included. A record passes if it has
                // the term followed by a space; or the term after a space and before a space,
                // comma, semicolon or period; or the term after a space where "- term" does not
                // occur.
                if (record.contains(typedCriteriaUpcased + " ") || record.contains(" " + typedCriteriaUpcased + " ") || record.contains(" " + typedCriteriaUpcased + ",")
                        || record.contains(" " + typedCriteriaUpcased + ";") || record.contains(" " + typedCriteriaUpcased + ".") || (record.contains(" " + typedCriteriaUpcased) && !record.contains("- " + typedCriteriaUpcased))) {
                    fullMatch.add(record);
                }
            }
        }
        return fullMatch;
    }

    public List<String> queryOnTitle() {
        String criteria = "titles_description like '%" + searchTextNormalized + "%' " + testamentCriteria;
        // The inner query yields one row per verse under a matching title. The outer group by
        // collapses rows that share a folded title into one row, then sorts by book order, chapter
        // and verse. The columns stay in the name, chapter, verse, text order that executeQuery
        // reads, and the text shown is the title.
        String sql = "select _name, chapter_number, versicle_number, _description, titles_description from (select books._ordination as ordination, books._name, chapters._number as chapter_number, versicles._number as versicle_number, titles._description, replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(titles._description), \'á\',\'a\'), \'ã\',\'a\'), \'â\',\'a\'), \'é\',\'e\'), \'ê\',\'e\'), \'í\',\'i\'),\'ó\',\'o\') ,\'õ\',\'o\') ,\'ô\',\'o\'),\'ú\',\'u\'), \'ç\',\'c\') as titles_description from books " + defaultJoins() + "where " + criteria + "order by books._ordination, chapters._number, versicles._number desc) group by titles_description order by ordination, chapter_number, versicle_number";
        return executeQuery(sql);
    }

    public List<String> defaultQueryByVersiclesIds(ArrayList<Integer> versicleIds) {
        // The ids are joined into an in list by Util. No testament filter is added here; ids from
        // versicleIdQueryByText already had it applied.
        String criteria = "versicles._id in (" + util.joinElements(versicleIds) + ")";
        String sql = "select books._name, chapters._number, versicles._number, versicles._description from books " + defaultJoins() + "where " + criteria + " order by books._ordination, chapters._number, versicles._number";
        return executeQuery(sql);
    }

    /**
     * Returns verses that contain every word by intersecting each word's ids with the running
     * list. It stops as soon as a word has no hits or the intersection is empty, and then returns
     * an empty list without a final query. Example: [3,5,9] and [5,9,12] leave [5,9].
     */
    public List<String> queryAllWords(String[] wordsArray) {
        ArrayList<Integer> finalList = new ArrayList<>();
        for (String word : wordsArray) {
            ArrayList<Integer> versicleIds = versicleIdQueryByText(word);
            if (versicleIds.size() == 0){
                finalList.clear();
                break;
            }
            // Also true for the first word, which seeds the running list.
            if (finalList.size() == 0) {
                finalList.addAll(versicleIds);
            }
            else {
                ArrayList<Integer> versicleIdsIntersection = getIntegerArrayIntersection(finalList, versicleIds);
                // The nested-loop intersection repeats an id when a list holds it twice, so
                // duplicates are removed before the next word.
                finalList = util.removeDuplicates(versicleIdsIntersection);
                if (finalList.size() == 0) {
                    finalList.clear();
                    break;
                }
            }
        }
        List<String> result = new ArrayList<>();
        if (finalList.size() > 0){
            result = defaultQueryByVersiclesIds(finalList);
        }
        return result;
    }

    /**
     * Splits tokens into included and excluded words. A lone "-" marks the next token as excluded,
     * and any token containing "-" is excluded with its dashes removed. For "amor - odio" or "amor
     * -odio", verses with amor are fetched, and those whose normalized, lowercased line contains
     * odio are dropped.
     */
    public List<String> queryNoWords(String[] wordsArray) {
        Boolean isNextArgument = false;

        ArrayList<Integer> versicleIds = new ArrayList<>();
        List<String> whereWordExcluded = new ArrayList<>();

        for (String word : wordsArray) {
            if (word.equals("-")) {
                isNextArgument = true;
            }
            else {
                if (isNextArgument || word.contains("-")) {
                    whereWordExcluded.add(word.replace("-", ""));
                }
                else {
                    versicleIds.addAll(versicleIdQueryByText(word));
                }
                // Reset after every word token, so a lone "-" affects only the token right after
                // it.
                isNextArgument = false;
            }
        }

        versicleIds = util.removeDuplicates(versicleIds);
        List<String> originalResult = defaultQueryByVersiclesIds(versicleIds);
        List<String> result = new ArrayList<>();

        for(String desc : originalResult) {
            boolean isExcluded = false;
            // The test runs on the whole formatted line, so an excluded word found in the book
            // name also drops the record.
            String descNormalized = util.normalizeText(desc);
            for (String excludeWord : whereWordExcluded) {
                if (descNormalized.toLowerCase().contains(excludeWord)) {
                    isExcluded = true;
                    break;
                }
            }
            if (!isExcluded)
                result.add(desc);
        }

        return result;
    }

    /**
     * Returns the union of verses that match any token. A lone "~" is skipped and "~" is stripped
     * from other tokens, so "fe ~ esperanca" searches fe and esperanca.
     */
    public List<String> queryAnyWords(String[] wordsArray) {
        ArrayList<Integer> versicleIds = new ArrayList<>();
        for(String word : wordsArray) {
            if (!word.equals("~"))
                versicleIds.addAll(versicleIdQueryByText(word.replace("~", "")));
        }
        List<String> anyStrings = new ArrayList<>();
        versicleIds = util.removeDuplicates(versicleIds);
        if (versicleIds.size() > 0) {
            anyStrings = defaultQueryByVersiclesIds(versicleIds);
        }
        return anyStrings;
    }

    /**
     * Keeps each element of list2 that equals an element of list1, in list1 order. Each matching
     * pair adds one entry, so a value held twice in both lists appears four times.
     */
    public ArrayList<Integer> getIntegerArrayIntersection(ArrayList<Integer> list1, ArrayList<Integer> list2) {

        ArrayList<Integer> result = new ArrayList<>();

        for (int i = 0; i < list1.size(); i++){
            for (int j = 0; j < list2.size(); j++) {
                if (list1.get(i).equals(list2.get(j))){
                    result.add(list2.get(j));
                }
            }
        }
        return result;
    }

    /**
     * Reads columns by position (name, chapter, verse, text) and joins them as "Name 3.16 - text",
     * so every query passed here must select in that order.
     */
    public List<String> executeQuery(String sql) {
        List<String> list = new ArrayList<>();
        Cursor cursor = rawQuery(sql);
        // On an empty cursor isAfterLast is already true, so the loop adds nothing and an empty
        // list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getString(0) + " " + cursor.getInt(1) + "." + cursor.getInt(2) + " - " + cursor.getString(3));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }


    /**
     * Uses the same filter and fold as the default search but returns only verse ids, for the all,
     * none and any modes. The word is quote-escaped here but not normalized.
     */
    public ArrayList<Integer> versicleIdQueryByText(String searchText) {
        String criteria = "versicles_description like '%" + escapeQuotes(searchText) + "%' " + testamentCriteria;
        String sql = "select versicles._id, replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(versicles._description), \'á\',\'a\'), \'ã\',\'a\'), \'â\',\'a\'), \'é\',\'e\'), \'ê\',\'e\'), \'í\',\'i\'),\'ó\',\'o\') ,\'õ\',\'o\') ,\'ô\',\'o\'),\'ú\',\'u\'), \'ç\',\'c\') as versicles_description from books " + defaultJoins() + "where " + criteria + " order by books._ordination, chapters._number, versicles._number";

        ArrayList<Integer> list = new ArrayList<>();
        Cursor cursor = rawQuery(sql);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        return list;

    }

    /**
     * Maps the scope to a where fragment: "Livro" limits to the named book, "Novo" and "Velho" to
     * testament ids 2 and 1, and any other value adds nothing. A null testament throws
     * NullPointerException from the string switch.
     */
    private String getTestamentCriteria(String testament, String livro) {
        String testamentCriteria;
        switch(testament) {
            case "Livro": testamentCriteria = "and books._name = \'" + escapeQuotes(livro) + "\'"; break;
            case "Novo": testamentCriteria = "and _testament_id = 2 "; break;
            case "Velho": testamentCriteria = "and _testament_id = 1 "; break;
            default: testamentCriteria = ""; break;
        }
        return testamentCriteria;
    }

    // Doubles single quotes so the text stays inside an SQL string literal
    private String escapeQuotes(String text) {
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * Any exception rebuilds the database through DataBaseHelper with the flag true, stores it in
     * the session, and retries once. A second failure propagates to the caller.
     */
    private Cursor rawQuery(String sql) {
        Cursor cursor;
        try {
            cursor = sessionApp.getDatabase().rawQuery(sql, null);
        }
        catch(Exception e) {
            sessionApp.setDatabase(DataBaseHelper.prepareDatabaseAndSession(activity, sessionApp, true));
            cursor = sessionApp.getDatabase().rawQuery(sql, null);
        }

        return cursor;
    }

    private String defaultJoins() {
        // Ends with a space so callers can append "where" directly.
        return "join versicles on titles._id = versicles._title_id join chapters on books._id = chapters._book_id join titles on chapters._id = titles._chapter_id ";
    }
}
