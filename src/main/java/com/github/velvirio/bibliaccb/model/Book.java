/*
 * Models one Bible book, chapter or verse position, and the list of book titles. Each constructor
 * fills only the fields it takes, so the rest keep Java defaults (0, null). The reference-string
 * constructor splits text such as "1 Samuel 3.5" into book name, chapter and verse. It then asks
 * BookOperations for that book's last chapter and ordination. Another constructor copies the
 * current reading position from SessionApplication, and getTestamentName derives a label from
 * testamentId.
 */
package com.github.velvirio.bibliaccb.model;

import android.app.Activity;

import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.operation.BookOperations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class Book {

    private int id;
    private String name;
    private String abbreviation;
    private String author;
    /**
     * Book position; setNextBookOrdination is the only method here that changes it other than the
     * setter.
     */
    private int ordination;
    private String date;
    private int testamentId;
    private String description;
    private int chapter;
    private int lastChapter;
    /**
     * 66 titles in canonical order, 39 before Mateus, so index 38 is Malaquias; getNames returns
     * this same list, so caller edits change it for this Book.
     */
    private List<String> names = new ArrayList<>(Arrays.asList("Gênesis", "Êxodo", "Levítico", "Números", "Deuteronômio",
            "Josué", "Juízes", "Rute", "1 Samuel", "2 Samuel", "1 Reis", "2 Reis", "1 Crônicas", "2 Crônicas",
            "Esdras", "Neemias", "Ester", "Jó", "Salmos", "Provérbios", "Eclesiastes", "Cânticos", "Isaías", "Jeremias",
            "Lamentações", "Ezequiel", "Daniel", "Oséias", "Joel", "Amós", "Obadias", "Jonas", "Miquéias", "Naum",
            "Habacuque", "Sofonias", "Ageu", "Zacarias", "Malaquias", "Mateus", "Marcos", "Lucas", "João",
            "Atos", "Romanos", "1 Aos Coríntios", "2 Aos Coríntios", "Gálatas", "Efésios", "Filipenses", "Aos Colossenses",
            "1 Aos Tessalonicenses", "2 Aos Tessalonicenses", "1 Timóteo", "2 Timóteo", "Tito", "Filemom", "Hebreus",
            "Tiago", "1 Pedro", "2 Pedro", "1 João", "2 João", "3 João", "Judas", "Apocalipse"));
    private int versicleId;
    private int versicle;
    private String versicleDescription;

    public Book(String name, String versicleDescription) {
        this.name = name;
        this.versicleDescription = versicleDescription;
    }

    /**
     * Expects "<book name> <chapter>.<verse>". The last space-separated token is the chapter and
     * verse, and the tokens before it, joined by single spaces, form the book name. Example "1
     * Samuel 3.5": tokens [1, Samuel, 3.5], chapterAndVersicle [3, 5], bookName "1 Samuel",
     * chapter 3, versicle 5. A non-numeric chapter or verse makes Integer.valueOf throw
     * NumberFormatException.
     */
    public Book(String versicleName, SessionApplication sessionApplication, Activity activity) {
        List<String> tokens = new ArrayList<String>(Arrays.asList(versicleName.split(" ")));
        // Pattern.quote is needed because split takes a regex, where a bare "." would match every
        // character. A token without a "." leaves chapterAndVersicle with one element, so
        // reading chapterAndVersicle[1] throws.
        String[] chapterAndVersicle = tokens.get(tokens.size() - 1).trim().split(Pattern.quote("."));

        // The chapter/verse token must be removed before the join below, or it would end up in the
        // book name.
        tokens.remove(tokens.size() - 1);

        // Each token is followed by a space, so the trailing one is trimmed afterwards; two spaces
        // in a row in the input leave an empty token and survive as a double space.
        String bookName = "";
        for (String item : tokens) {
            bookName += item + " ";
        }

        bookName = bookName.trim();

        BookOperations operations = new BookOperations(sessionApplication, activity);
        // Read by position: index 0 is the last chapter and index 1 the ordination, so a list
        // shorter than two throws IndexOutOfBoundsException.
        List<Integer> response = operations.getLastChapterAndOrdinationByBookName(bookName);

        this.name = bookName;
        this.chapter = Integer.valueOf(chapterAndVersicle[0]);
        this.lastChapter = response.get(0);
        this.ordination = response.get(1);
        this.versicle = Integer.valueOf(chapterAndVersicle[1]);
    }

    /**
     * Snapshots the session's current book, ordination, chapter and last chapter; later session
     * changes do not reach this object.
     */
    public Book(SessionApplication sessionApplication) {
        this.name = sessionApplication.getBookName();
        this.ordination = sessionApplication.getBookOrdination();
        this.chapter = sessionApplication.getChapterNumber();
        this.lastChapter = sessionApplication.getLastChapterNumber();
    }

    public Book() {

    }

    public Book(int ordination, String name, int chapter, int versicle, String versicleDescription, int versicleId) {
        this.ordination = ordination;
        this.name = name;
        this.chapter = chapter;
        this.versicle = versicle;
        this.versicleDescription = versicleDescription;
        this.versicleId = versicleId;
    }

    public Book(String name, int lastChapter) {
        this.name = name;
        this.lastChapter = lastChapter;
    }

    public Book(String name, int chapter, int lastChapter, int ordination) {
        this.name = name;
        this.chapter = chapter;
        this.lastChapter = lastChapter;
        this.ordination = ordination;
    }

    public Book(int ordination, int chapter, int versicle) {
        this.ordination = ordination;
        this.chapter = chapter;
        this.versicle = versicle;
    }

    /**
     * Only argument order separates this from Book(String, int, int): here the ints are
     * lastChapter and ordination, there they are chapter and versicle.
     */
    public Book(int lastChapter, String name, int ordination) {
        this.lastChapter = lastChapter;
        this.name = name;
        this.ordination = ordination;
    }

    public Book(String name, int chapter, int versicle) {
        this.name = name;
        this.chapter = chapter;
        this.versicle = versicle;
    }

    /**
     * Only ordination moves; name, chapter and lastChapter still describe the previous book until
     * the caller sets them.
     */
    public void setNextBookOrdination() {
        ordination += 1;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(int lastChapter) {
        this.lastChapter = lastChapter;
    }

    public int getTestamentId() {
        return testamentId;
    }

    public void setTestamentId(int testamentId) {
        this.testamentId = testamentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getOrdination() {
        return ordination;
    }

    public void setOrdination(int ordination) {
        this.ordination = ordination;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Only testamentId 1 gives "Velho"; every other value, including the default 0 of an unset id,
     * gives "Novo".
     */
    public String getTestamentName() {
        String testamentName = "Velho";
        if (testamentId != 1) {
            testamentName = "Novo";
        }
        return testamentName;
    }

    public int getVersicle() {
        return versicle;
    }

    public void setVersicle(int versicle) {
        this.versicle = versicle;
    }

    public String getVersicleDescription() {
        return versicleDescription;
    }

    public void setVersicleDescription(String versicleDescription) {
        this.versicleDescription = versicleDescription;
    }

    public List<String> getNames() {
        return names;
    }

    public int getVersicleId() {
        return versicleId;
    }

    public void setVersicleId(int versicleId) {
        this.versicleId = versicleId;
    }
}
