/*
 * Turns a search request into one call on SearchOperations, which is built per call from the
 * session, range, book name and query. defaultQueries picks a single mode by flag priority.
 * advancedQueriesSkipValidation splits the query into tokens and runs the word-list searches
 * directly. advancedQueries first checks the tokens and the required - or ~ markers; when a check
 * fails, it shows an alert dialog and returns null.
 */
package com.github.velvirio.bibliaccb.service;

import android.app.Activity;

import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.operation.SearchOperations;
import com.github.velvirio.bibliaccb.utils.Util;

import java.util.List;

public class SearchService {

    private Activity activity;
    /**
     * Built from the activity in the constructor, and used both to normalise query text and to
     * show the alert dialogs.
     */
    private Util util;
    private SessionApplication sessionApp;

    public SearchService(Activity activity, SessionApplication sessionApp){
        this.activity = activity;
        this.sessionApp = sessionApp;
        util = new Util(this.activity);
    }

    public List<String> defaultQueries(String query, String range, String bookName, boolean isPhrase, boolean isTitle, boolean isOwnName){
        SearchOperations searchOperations = new SearchOperations(sessionApp, range, bookName, query, activity);

        // Flags are checked in a fixed priority: own name, then whole phrase, then title. If
        // several are set, only the first one counts, and with none set the default search runs.
        if(isOwnName)
            return searchOperations.queryOwnName();
        else if(isPhrase)
            return searchOperations.queryWholeWord();
        else if(isTitle)
            return searchOperations.queryOnTitle();
        else
            return searchOperations.queryDefault();

    }

    public List<String> advancedQueriesSkipValidation(String query, String range, String bookName, boolean isAll, boolean isNon){
        SearchOperations searchOperations = new SearchOperations(sessionApp, range, bookName, query, activity);
        String queryFormatted = util.normalizeText(query.toLowerCase());
        // The query is lowercased and normalised before splitting on single spaces, so repeated or
        // leading spaces yield empty tokens that are passed on unchanged.
        String[] params = queryFormatted.split( " " );

        if(isAll)
            return searchOperations.queryAllWords(params);
        else if(isNon)
            return searchOperations.queryNoWords(params);
        else
            return searchOperations.queryAnyWords(params);
    }

    public List<String> advancedQueries(String query, String range, String bookName, boolean isAll, boolean isNon){
        SearchOperations searchOperations = new SearchOperations(sessionApp, range, bookName, query, activity);
        String queryFormatted = util.normalizeText(query.toLowerCase());
        String[] params = queryFormatted.split( " " );

        // Each path that does not reach a SearchOperations call shows an alert, here or in
        // isValidExpression, and ends by returning null, so callers must handle a null result.
        if(isValidExpression(params, query)){
            if (isAll)
                return searchOperations.queryAllWords(params);
            else if (isNon) {
                // The dash test runs on the raw query, while the first-token test runs on the
                // normalised tokens. For "Paulo -apóstolo" the dash sits only on a later word, so
                // the no-words search runs.
                if (query.contains("-")) {
                    if(params[0].contains("-")){
                        util.alertbox("Ajuste na pesquisa 'Sem as palavras':","" +
                                "A primeira palavra não deve conter traço(-), apenas as subsequentes<br><br>" +
                                "Por exemplo: Paulo -apóstolo<br>");
                        return null;
                    }
                    else
                        return searchOperations.queryNoWords(params);
                }
                else {
                    util.alertbox("Ajuste na pesquisa: "+ query,"" +
                            "Pesquisar <b>'Sem as palavras'</b> exige a utilização de traço(-) para ser completa.<br>" +
                            "Por exemplo: Paulo -apóstolo<br><br>" +
                            "Use o símbolo -(menos) antes das palavras que <b>NÃO DEVEM OCORRER</b>:<br>" +
                            "Jesus -Cristo\u00a0(encontra versículos com a palavra Jesus, mas sem a palavra Cristo);<br><br>" +
                            "Útil para restringir sua busca.<br><br>");
                    return null;
                }
            }
            else {
                // Any-words mode only needs a ~ somewhere in the raw query; it does not check
                // which tokens carry it.
                if (query.contains("~"))
                    return searchOperations.queryAnyWords(params);
                else {
                    util.alertbox("Ajuste na pesquisa: "+ query,
                            "Pesquisar <b>'Quaisquer palavras'</b> exige a utilização de til(~) para ser completa.<br>" +
                                    "Por exemplo: ~Paulo ~Silas<br>" +
                                    "Use o símbolo ~ (til) antes das <b>PALAVRAS OPCIONAIS</b>:<br>" +
                                    "~Jesus ~Pedro\u00a0(encontra versículos com a palavra Jesus, ou a palavra Pedro, ou ambas);<br><br>" +
                                    "Útil para encontrar textos com palavras relacionadas ou sinônimos.<br>");
                }
            }

        }
        return null;
    }

    private boolean isValidExpression(String[] params, String query){
        boolean isValid = true;

        // Needs at least two tokens. Each must have three or more characters, counted after
        // normalisation and including any - or ~ prefix, unless the token is a bare - or ~.
        if(params.length > 1){
            for(String current : params)
                if(current.length() < 3 && !current.equals("-") && !current.equals("~")) {
                    isValid = false;
                    break;
                }
            if(!isValid) {
                util.alertbox("Ajuste na pesquisa: " + query,
                        "Essa pesquisa deve ter pelo menos duas palavras, e cada palavra possuir pelo menos três letras." +
                                "<br><br> Pesquisar usando a opção <b>'Todas as palavras'</b>: Paulo apóstolo" +
                                "<br><br> Pesquisar usando a opção <b>'Sem as palavras'</b>: Paulo -apóstolo" +
                                "<br><br> Pesquisar usando a opção <b>'Quaisquer palavras'</b>: Paulo ~apóstolo<br>");
            }
        }
        else {
            isValid = false;
            util.alertbox("Ajuste na pesquisa:",
                    "Digite pelo menos duas palavras para essas pesquisas: 'Todas, Sem ou Quaisquer palavras' ");
        }

        return isValid;
    }
}
